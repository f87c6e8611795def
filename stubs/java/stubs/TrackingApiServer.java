/*
 * STAND-IN, not the real server. The tracking API server (APIManager.aspx and EventManager.aspx
 * beside it) commands real devices and can't be had here, so this small HTTP server answers every
 * "fn" that ApiManager posts, from its own state: accounts, terminals, POI types and POIs, security
 * radii, element groups and catalogues, elements, container sensors, events and positions, seeded
 * from stubs/tracking-seed.json. It serves the images whose addresses it hands out under /img/.
 *
 * It listens on 127.0.0.1, port 443 with TLS only (https://api.example/... and
 * https://tracker.example/...); the test JVM resolves both names here through its hosts file and
 * trusts the self-signed certificate in the key store that javax.net.ssl.trustStore names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingApiServer implements HttpHandler {

    private static final int EVENT_SOS = 1;
    private static final int EVENT_QR = 2;

    private static TrackingApiServer running;

    private final JSONObject state;

    private TrackingApiServer(JSONObject seed) {
        this.state = seed;
    }

    /** Starts the stand-in once per JVM, seeded from stubs/tracking-seed.json; later calls return it. */
    public static synchronized TrackingApiServer start() throws Exception {
        if (running == null) {
            TrackingApiServer server = new TrackingApiServer(new JSONObject(
                    new String(Files.readAllBytes(Paths.get("stubs/tracking-seed.json")), StandardCharsets.UTF_8)));
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", server);
            https.start();
            running = server;
        }
        return running;
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The JSON text of the first record of list whose key equals value (compared as text), or null. */
    public synchronized String record(String list, String key, Object value) {
        JSONObject found = find(list, key, value);
        return found == null ? null : found.toString();
    }

    /** Sets one field of the first record of list whose key equals value. */
    public synchronized void update(String list, String key, Object value, String field, Object newValue) throws JSONException {
        find(list, key, value).put(field, newValue);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/img/")) {
                body = image(path.substring(5));
                type = "image/png";
            } else {
                Map<String, String> form = form(exchange);
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
                Object reply;
                synchronized (this) {
                    reply = path.endsWith("EventManager.aspx") ? events(form) : api(form, base, path);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private Object api(Map<String, String> p, String base, String path) throws JSONException {
        String fn = p.get("fn");
        JSONObject account = account(p, "pas");
        String login = login(p, "pas");
        JSONObject tracker = find("terminals", "deviceid", p.containsKey("id") ? p.get("id") : p.get("deviceid"));
        switch (String.valueOf(fn)) {
            case "get_server":
                return code(account == null ? "ERROR" : account.getString("api"));
            case "mt_rights":
                if (account == null || tracker == null || !owns(account, tracker)) return code("ERROR");
                return new JSONObject().put("PermisosMobileTracker", join(tracker.getJSONArray("rights")));
            case "validate_user":
            case "validate_user_mt":
                return code(login);
            case "change_password":
                if (account != null) account.put("pas", p.get("new_pas"));
                return code(login);
            case "create_account":
                if (find("accounts", "usr", p.get("usr")) != null) return code("ERROR");
                state.getJSONArray("accounts").put(new JSONObject().put("usr", p.get("usr")).put("pas", p.get("pas"))
                        .put("name", p.get("name")).put("surname", p.get("surname")).put("accounttype", p.get("accounttype"))
                        .put("maxradius", 0).put("api", base + path).put("rights", new JSONArray()));
                return code("OK");
            case "gcm_registration_id":
                if (account == null) return code("ERROR");
                account.put("registration_id", p.get("registration_id")).put("device_data", p.get("device_data"));
                return code("OK");
            case "associate_device_in_account": {
                String refused = refused(account, fn);
                if (refused != null) return code(refused);
                if (find("terminals", "deviceid", p.get("deviceid")) != null) return code("ERROR_PERMISIONS_JOINING");
                add("terminals", "id", new JSONObject().put("account", account.getString("usr")).put("deviceid", p.get("deviceid"))
                        .put("rights", new JSONArray()).put("IdTerminal", p.get("deviceid"))
                        .put("Telefono", p.get("devicephone")).put("Nombre", p.get("devicename")).put("Modelo", "")
                        .put("Image", "member" + p.get("deviceimageid") + ".png").put("Sd1", 0));
                return code("OK");
            }
            case "devicelist":
            case "devicestatus": {
                if (account == null) return code("ERROR");
                JSONArray list = new JSONArray();
                for (JSONObject terminal : all("terminals", "account", account.getString("usr"))) {
                    JSONObject copy = new JSONObject(terminal.toString());
                    copy.put("ImageURL", base + "/img/" + copy.remove("Image"));
                    list.put(copy);
                }
                return list;
            }
            case "delete_device": {
                JSONObject terminal = find("terminals", "id", p.get("device_id"));
                if (account == null || terminal == null || !owns(account, terminal)) return code("ERROR");
                remove("terminals", terminal);
                return code("OK");
            }
            case "tipopuntos": {
                if (account == null && tracker == null) return code("ERROR");
                JSONArray list = new JSONArray();
                for (JSONObject type : all("poiTypes", null, null)) {
                    list.put(new JSONObject(type.toString()).put("Image", base + "/img/" + type.getString("Image")));
                }
                return list;
            }
            case "poilist": {
                if (account == null) return code("ERROR");
                JSONArray list = new JSONArray();
                for (JSONObject poi : all("pois", "account", account.getString("usr"))) {
                    JSONObject type = find("poiTypes", "Id", poi.get("IdTipo"));
                    list.put(new JSONObject(poi.toString()).put("Tipo", type.getString("Tipo"))
                            .put("Image", base + "/img/" + type.getString("Image")));
                }
                return list;
            }
            case "createpoi": {
                JSONObject owner = p.containsKey("deviceid") ? tracker : account;
                String refused = refused(owner, fn);
                if (refused != null) return code(refused);
                if (find("poiTypes", "Id", p.get("poiType")) == null) return code("ERROR");
                add("pois", "Id", new JSONObject().put("account", owner.has("usr") ? owner.get("usr") : owner.get("account"))
                        .put("deviceid", p.get("deviceid")).put("IdTipo", Integer.parseInt(p.get("poiType")))
                        .put("Latitud", Double.parseDouble(p.get("latitude"))).put("Longitud", Double.parseDouble(p.get("longitude")))
                        .put("Texto", p.get("poiname")).put("checkpoints", Boolean.parseBoolean(p.get("checkpoints"))));
                return code("OK");
            }
            case "deletepoi": {
                JSONObject poi = find("pois", "Id", p.get("poiid"));
                if (account == null || poi == null) return code("ERROR");
                if (refused(account, fn) != null || !owns(account, poi)) return code("ERROR_PERMISIONS");
                remove("pois", poi);
                return code("OK");
            }
            case "security_radius_list":
                if (account == null) return code("ERROR");
                return new JSONArray(all("radii", "account", account.getString("usr")));
            case "create_security_radius": {
                String refused = refused(account, fn);
                if (refused != null) return code(refused);
                int radius = Integer.parseInt(p.get("radius"));
                if (radius > account.getInt("maxradius")) return code("ERROR_PERMISIONS_RADIUS");
                add("radii", "Id", new JSONObject().put("account", account.getString("usr")).put("Texto", p.get("srname"))
                        .put("Latitud", Double.parseDouble(p.get("latitude"))).put("Longitud", Double.parseDouble(p.get("longitude")))
                        .put("Radius", radius));
                return code("OK");
            }
            case "delete_security_radius": {
                // This one answers in plain text.
                JSONObject radius = find("radii", "Id", p.get("radiusid"));
                if (account == null || radius == null || !owns(account, radius)) return "ERROR";
                remove("radii", radius);
                return "OK";
            }
            case "service_manager_groups":
                return state.getJSONArray("groups");
            case "service_manager_categories":
                return state.getJSONArray("categories");
            case "service_manager_cleanningmethods":
                return state.getJSONArray("cleaningMethods");
            case "service_manager_cleanningtools":
                return state.getJSONArray("cleaningTools");
            case "service_manager_addtionalinfoelements":
                return state.getJSONArray("additionalInfo");
            case "service_manager_create_group": {
                String name = p.get("groupname");
                if (refused(tracker, fn) != null || name == null || name.trim().isEmpty()
                        || find("groups", "Name", name) != null) return code("ERROR");
                add("groups", "ServiceManagerGroupID", new JSONObject().put("Name", name));
                return code("OK");
            }
            case "service_manager_create_element": {
                // The app reads ResponseData before ResponseCode, so every reply to this call carries it.
                String refused = refused(tracker, fn);
                if (refused == null && (find("groups", "ServiceManagerGroupID", p.get("elementgroup")) == null
                        || find("categories", "ServiceManagerCategoryID", p.get("elementcategory")) == null)) refused = "ERROR";
                if (refused != null) return code(refused).put("ResponseData", "");
                JSONObject element = add("elements", "id", new JSONObject(p));
                // Every element gets a code name from the server; the app keeps it as the element's name.
                element.put("code", "EL" + element.getInt("id"));
                return code("OK").put("ResponseData", element.getString("code"));
            }
            case "wama_tipo_contenedor":
                return tracker == null ? code("ERROR") : state.getJSONArray("containerTypes");
            case "register_wama_device": {
                String refused = refused(tracker, fn);
                if (refused != null) return code(refused);
                if (find("sensors", "wamadeviceid", p.get("wamadeviceid")) != null) return code("ALREADY EXISTS");
                add("sensors", "id", new JSONObject(p));
                return code("OK");
            }
            case "routes": {
                JSONObject terminal = find("terminals", "id", p.get("deviceid"));
                if (account == null || terminal == null || !owns(account, terminal)) return code("ERROR");
                JSONArray list = new JSONArray();
                for (JSONObject position : all("positions", "IdTerminal", terminal.get("id"))) {
                    String date = position.getString("Fecha");
                    if (date.compareTo(p.get("startdate")) >= 0 && date.compareTo(p.get("enddate")) <= 0) list.put(position);
                }
                return list;
            }
            case "disable_start":
            case "open_vehicle":
            case "close_vehicle": {
                JSONObject terminal = find("terminals", "id", p.get("deviceid"));
                if (account == null || terminal == null || !owns(account, terminal)) return code("ERROR");
                if (refused(account, fn) != null) return code("ERROR_PERMISIONS");
                if (fn.equals("disable_start")) terminal.put("Sd1", Boolean.parseBoolean(p.get("disable")) ? 1 : 0);
                if (!terminal.has("commands")) terminal.put("commands", new JSONArray());
                terminal.getJSONArray("commands").put(fn);
                return code("OK");
            }
            case "send_qr_capture":
                if (tracker == null) return code("ERROR");
                event(tracker, EVENT_QR, "Código QR leído", Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")),
                        p.get("qrtext"));
                return code("OK");
            case "send_sos_event":
                if (tracker == null) return code("ERROR");
                event(tracker, EVENT_SOS, "Alarma SOS", Math.toDegrees(tracker.getDouble("Latitud")),
                        Math.toDegrees(tracker.getDouble("Longitud")), "");
                return code("OK");
            default:
                return code("ERROR");
        }
    }

    /** EventManager.aspx: the events of the account's terminals, from the date "dt" on when it is given. */
    private Object events(Map<String, String> p) throws JSONException {
        JSONObject account = account(p, "pwd");
        if (account == null || !"e".equals(p.get("fn"))) return code("ERROR");
        JSONArray list = new JSONArray();
        for (JSONObject event : all("events", null, null)) {
            JSONObject terminal = find("terminals", "id", event.get("IdTerminal"));
            if (terminal != null && owns(account, terminal)
                    && (p.get("dt") == null || event.getString("Fecha").compareTo(p.get("dt")) >= 0)) list.put(event);
        }
        return list;
    }

    private void event(JSONObject terminal, int type, String description, double lat, double lon, String parameters)
            throws JSONException {
        add("events", "Id", new JSONObject().put("IdTerminal", terminal.getInt("id")).put("Tipo", type)
                .put("Descripcion", description).put("Fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("Estado", 0).put("Latitud", lat).put("Longitud", lon).put("Parametros", parameters));
    }

    /** "OK", "WRONG USER" or "WRONG PASSWORD" for the form's usr and its password field. */
    private String login(Map<String, String> p, String passwordField) throws JSONException {
        JSONObject account = find("accounts", "usr", p.get("usr"));
        if (account == null) return "WRONG USER";
        return account.getString("pas").equals(p.get(passwordField)) ? "OK" : "WRONG PASSWORD";
    }

    private JSONObject account(Map<String, String> p, String passwordField) throws JSONException {
        return login(p, passwordField).equals("OK") ? find("accounts", "usr", p.get("usr")) : null;
    }

    /** Why owner (an account or a tracker) may not call fn: "ERROR" when unknown, "ERROR_PERMISIONS" without the right. */
    private static String refused(JSONObject owner, String fn) throws JSONException {
        if (owner == null) return "ERROR";
        JSONArray rights = owner.getJSONArray("rights");
        for (int i = 0; i < rights.length(); i++) {
            if (rights.getString(i).equals(fn)) return null;
        }
        return "ERROR_PERMISIONS";
    }

    private static boolean owns(JSONObject account, JSONObject record) throws JSONException {
        return account.getString("usr").equals(record.optString("account"));
    }

    private static JSONObject code(String responseCode) throws JSONException {
        return new JSONObject().put("ResponseCode", responseCode);
    }

    private static String join(JSONArray values) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length(); i++) {
            text.append(i == 0 ? "" : ",").append(values.getString(i));
        }
        return text.toString();
    }

    private JSONObject find(String list, String key, Object value) {
        List<JSONObject> found = all(list, key, value);
        return value == null || found.isEmpty() ? null : found.get(0);
    }

    /** The records of list whose key equals value as text; all of them when key is null. */
    private List<JSONObject> all(String list, String key, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray records = state.optJSONArray(list);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (key == null || (record.has(key) && record.opt(key).toString().equals(String.valueOf(value)))) found.add(record);
        }
        return found;
    }

    /** Adds record to list under the next free number in its idKey field. */
    private JSONObject add(String list, String idKey, JSONObject record) throws JSONException {
        int next = 1;
        for (JSONObject other : all(list, null, null)) {
            next = Math.max(next, other.getInt(idKey) + 1);
        }
        state.getJSONArray(list).put(record.put(idKey, next));
        return record;
    }

    private void remove(String list, JSONObject record) throws JSONException {
        JSONArray records = state.getJSONArray(list);
        for (int i = 0; i < records.length(); i++) {
            if (records.get(i) == record) {
                records.remove(i);
                return;
            }
        }
    }

    /** Decodes a form in the charset its Content-Type names, or in HTTP's default ISO-8859-1 when it names none. */
    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher named = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
        String charset = named.find() ? named.group(1) : "ISO-8859-1";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return form;
    }

    /** A 32 x 32 PNG in one colour, taken from the file name, so that each image address shows its own picture. */
    private static byte[] image(String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
