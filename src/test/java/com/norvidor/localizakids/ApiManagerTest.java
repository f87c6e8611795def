/*
 * Calls ApiManager's network methods directly, with no screen involved, against the server that
 * ScreenTestBase prepares along with USER, PASSWORD and DEVICE. Each test covers one group of
 * calls: accounts, terminals and their images, POIs, security radii, events, routes and vehicle
 * commands. Each test checks the codes or strings the methods return, and in places reads records
 * back through the base's record and api helpers. Names and ids built from System.nanoTime() give
 * each run fresh records, so lookups by name find only this run's data.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The calls no screen makes, each group through the API stand-in. */
public class ApiManagerTest extends ScreenTestBase {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * ApiManager.
     */
    private final ApiManager apiManager = new ApiManager();

    /**
     * clear() runs before set so that the current time's milliseconds and other fields drop out,
     * and two calls with the same arguments give equal calendars at the given day and hour of the
     * fixed month and year.
     */
    private static Calendar day(int day, int hour) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2026, Calendar.DECEMBER, day, hour, 0, 0);
        return date;
    }

    /**
     * Linear search by id that returns null when no terminal matches, so a caller that
     * dereferences the result fails with a NullPointerException rather than an assertion message.
     */
    private Terminal terminal(List<Terminal> terminals, int id) {
        for (Terminal terminal : terminals) {
            if (terminal.get_id() == id) return terminal;
        }
        return null;
    }

    @Test
    public void theServerAddressAndTheTrackerRightsComeFromTheFixedAddress() {
        // Clearing the address first shows that the credentialed getServerURL call fills it in,
        // rather than an earlier test having left a value behind.
        apiManager.setServerURL(null);
        // The returned value is ignored here, and the no-argument getter below reads the stored
        // address.
        apiManager.getServerURL(USER, PASSWORD);
        assertEquals("https://tracker.example/Utilidades/APIManager.aspx", apiManager.getServerURL());
        // assertArrayEquals checks both the order and the count of the rights, four here.
        assertArrayEquals(new String[] { "createpoi", "service_manager_create_element", "service_manager_create_group",
                "register_wama_device" }, apiManager.getMTRights(USER, PASSWORD, DEVICE));
    }

    @Test
    public void accountCallsMapTheServersCodes() {
        // The nanoTime suffix gives an address no earlier run has used, so createAccount meets a
        // new account.
        String user = "pedro" + System.nanoTime() + "@example.com";
        assertTrue(apiManager.createAccount(new User(user, "uno", "Pedro", "Gil", 1)));
        assertEquals("OK", apiManager.verifyUser(user, "uno"));
        // Wrong password, then wrong user, then the real change; after that, verifyUser, which
        // returns the server's text rather than a code, rejects the old password and accepts the
        // new one.
        assertEquals(ApiManager.WRONG_PASSWORD_RESPONSE_CODE, apiManager.changePassword(user, "mal", "dos"));
        assertEquals(ApiManager.WRONG_USER_RESPONSE_CODE, apiManager.changePassword("x" + user, "uno", "dos"));
        assertEquals(ApiManager.OK_RESPONSE_CODE, apiManager.changePassword(user, "uno", "dos"));
        assertEquals("WRONG PASSWORD", apiManager.verifyUser(user, "uno"));
        assertEquals("OK", apiManager.verifyUser(user, "dos"));

        // A nanoTime id makes the first association below a new one.
        FamilyMember member = new FamilyMember(String.valueOf(System.nanoTime()), "Juan", "600999000", 3);
        assertEquals(ApiManager.WRONG_PASSWORD_RESPONSE_CODE, apiManager.associateDeviceInAccount(user, "dos", member));
        assertEquals(ApiManager.WRONG_USER_RESPONSE_CODE, apiManager.associateDeviceInAccount(USER, "mal", member));
        // Associating the same member a second time returns 4 instead of OK, so a repeat can be
        // told apart from the first call.
        assertEquals(ApiManager.OK_RESPONSE_CODE, apiManager.associateDeviceInAccount(USER, PASSWORD, member));
        assertEquals(4, apiManager.associateDeviceInAccount(USER, PASSWORD, member));

        // Only the account's current password ("dos" after the change) is accepted, so the stale
        // one returns false.
        assertTrue(apiManager.sendGCMRegistrationId(user, "dos", "reg-1", "Pixel"));
        assertFalse(apiManager.sendGCMRegistrationId(user, "uno", "reg-1", "Pixel"));
    }

    @Test
    public void terminalImagesAreCachedInTheFilesFolderUntilTheirAddressChanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<Integer, String> fileNames = new HashMap<Integer, String>();
        // getTerminalList fills fileNames with terminal id to image file name, saves each image
        // under filesDir and also writes hashmap.dat there.
        apiManager.getTerminalList(USER, PASSWORD, context, fileNames);
        assertEquals("camion.png", fileNames.get(1));
        File saved = new File(context.getFilesDir(), "camion.png");
        assertTrue(saved.exists());
        assertTrue(new File(context.getFilesDir(), "hashmap.dat").exists());

        // A second call reads the saved file, not the server's 32 x 32 image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(5, 7, 1), "png", saved);
        // The name in fileNames still matches the server's, so the saved 5 x 7 file is decoded and
        // no new download happens, which the width of 5 proves.
        Terminal truck = terminal(apiManager.getTerminalList(USER, PASSWORD, context, fileNames), 1);
        assertEquals(5, ((BitmapDrawable) truck.getImageDrawable()).getBitmap().getWidth());

        // Once the server's Image name differs from the map entry, getTerminalList deletes the old
        // file, downloads the new 32-pixel-wide image and updates the map.
        api.update("terminals", "id", 1, "Image", "camion-azul.png");
        truck = terminal(apiManager.getTerminalList(USER, PASSWORD, context, fileNames), 1);
        assertEquals("camion-azul.png", fileNames.get(1));
        assertFalse(saved.exists());
        assertTrue(new File(context.getFilesDir(), "camion-azul.png").exists());
        assertEquals(32, ((BitmapDrawable) truck.getImageDrawable()).getBitmap().getWidth());
        // Puts the original name back so that the tests that follow see camion.png again.
        api.update("terminals", "id", 1, "Image", "camion.png");
    }

    @Test
    public void terminalsAreInDegreesWithTheBatteryCappedAt100() {
        // A null map is accepted, and the terminal still gets an image drawable (checked below).
        Terminal lucia = terminal(apiManager.getTerminalList(USER, PASSWORD, RuntimeEnvironment.getApplication(), null), 2);
        // The server's coordinates are in radians and are converted to degrees, so 0.7053 rad
        // becomes about 40.41 degrees.
        assertEquals(Math.toDegrees(0.7053), lucia.getLatitud(), 1e-9);
        assertEquals(Math.toDegrees(-0.0647), lucia.getLongitud(), 1e-9);
        assertEquals(100, lucia.getBatteryLevel());
        assertEquals(Terminal.LOCATION_MODE_GSM, lucia.getLocationMode());
        assertNotNull(lucia.getImageDrawable());

        // get(1) is the second status in the list, which belongs to terminal 2; its GPS time comes
        // back as day/month/year with seconds.
        TerminalStatus status = apiManager.getTerminalStatusList(USER, PASSWORD).get(1);
        assertEquals(2, status.getId());
        assertEquals("01/12/2026 09:15:00", status.getFechaGPS());
    }

    @Test
    public void poisAreListedCreatedAndDeletedWithThePermissionsCodes() {
        // The server knows three POI types.
        assertEquals(3, apiManager.getPoiTypesList(USER, PASSWORD).size());
        String name = "Fuente " + System.nanoTime();
        // Id 0 is passed, and the test later finds the POI by its unique text rather than by id.
        PointInterest fountain = new PointInterest(0, 2, 40.5, -3.5, name, "", "", null);
        assertEquals(ApiManager.OK_RESPONSE_CODE, apiManager.createNewPoi(USER, PASSWORD, fountain));
        // The second user's create is answered with WRONG_PASSWORD_RESPONSE_CODE, while the same
        // credentials get ERROR_PERMISIONS_RESPONSE_CODE on delete below, so the two calls map the
        // server's answers differently.
        assertEquals(ApiManager.WRONG_PASSWORD_RESPONSE_CODE, apiManager.createNewPoi("luis@example.com", "luis-1234", fountain));

        PointInterest created = null;
        // getPoiList returns every POI of the account, so the match is made on text; if none
        // matches, created stays null and the next line throws.
        for (PointInterest poi : apiManager.getPoiList(USER, PASSWORD)) {
            if (poi.getTexto().equals(name)) created = poi;
        }
        // Type id 2 comes back from getPoiList as its type name.
        assertEquals("Papelera", created.getTipo());
        assertNotNull(created.getImageDrawable());
        assertEquals(ApiManager.ERROR_PERMISIONS_RESPONSE_CODE, apiManager.deletePoi("luis@example.com", "luis-1234", created.getId()));
        assertEquals(ApiManager.OK_RESPONSE_CODE, apiManager.deletePoi(USER, PASSWORD, created.getId()));
        // The id no longer exists, so a second delete gives ERROR_RESPONSE_CODE.
        assertEquals(ApiManager.ERROR_RESPONSE_CODE, apiManager.deletePoi(USER, PASSWORD, created.getId()));
    }

    @Test
    public void securityRadiiAreCreatedWithinTheAllowedRadiusAndDeleted() {
        String name = "Parque " + System.nanoTime();
        // A 9000 radius returns 4 while 400 succeeds, so the allowed limit lies between the two.
        assertEquals(4, apiManager.createNewRadius(USER, PASSWORD, new SecurityRadius(0, 40.4, -3.7, 9000, name)));
        assertEquals(ApiManager.WRONG_PASSWORD_RESPONSE_CODE,
                apiManager.createNewRadius("luis@example.com", "luis-1234", new SecurityRadius(0, 40.4, -3.7, 100, name)));
        assertEquals(ApiManager.OK_RESPONSE_CODE, apiManager.createNewRadius(USER, PASSWORD, new SecurityRadius(0, 40.4, -3.7, 400, name)));

        SecurityRadius created = null;
        for (SecurityRadius radius : apiManager.getRadiusList(USER, PASSWORD)) {
            if (radius.getTexto().equals(name)) created = radius;
        }
        assertEquals(400, created.getRadius());
        // deleteRadius reports success as a boolean: true the first time, false once the radius is
        // gone.
        assertTrue(apiManager.deleteRadius(USER, PASSWORD, created.getId()));
        assertFalse(apiManager.deleteRadius(USER, PASSWORD, created.getId()));
    }

    @Test
    public void alertsLeaveEventsThatTheEventListShowsFromTheGivenDate() {
        Calendar now = Calendar.getInstance();
        // Moving the start one minute back keeps the events sent below after the date passed to
        // getEventList.
        now.add(Calendar.MINUTE, -1);
        // The QR text embeds the start time's millis, which makes it unique and lets the test find
        // it below.
        assertEquals("OK", apiManager.sendQRCapture(DEVICE, "QR-" + now.getTimeInMillis(), 40.1, -3.1));
        assertEquals("OK", apiManager.sendSOSEvent(DEVICE));
        // An unknown device gives "ERROR".
        assertEquals("ERROR", apiManager.sendSOSEvent("000"));

        ArrayList<Event> recent = apiManager.getEventList(USER, PASSWORD, now);
        // This relies on events coming back in ascending time order, with the QR capture second to
        // last and the SOS last, and nothing else arriving in between.
        Event qr = recent.get(recent.size() - 2);
        assertEquals("QR-" + now.getTimeInMillis(), qr.getParametros());
        assertEquals(40.1, qr.getLatitud(), 1e-9);
        assertEquals(1, qr.getIdTerminal());
        assertEquals(1, recent.get(recent.size() - 1).getTipo());
        // The date filter drops the server's older events from the listed day.
        for (Event event : recent) assertFalse(event.getFecha().startsWith("2026-12-01"));
        // Without a date every event is returned, and the first is the server's low-battery event.
        assertEquals("Batería baja", apiManager.getEventList(USER, PASSWORD).get(0).getDescripcion());
    }

    @Test
    public void routesSplitAtTheirPositionTypesWithTheDistanceDriven() {
        assertEquals(5, apiManager.getPositionList(USER, PASSWORD, 1, day(1, 0), day(1, 23)).size());
        // Over two days the positions split into three routes at their position types; the last
        // route has no closing position, so its end date stays null.
        ArrayList<Route> routes = apiManager.getRouteList(USER, PASSWORD, 1, day(1, 0), day(2, 23));
        assertEquals(3, routes.size());
        assertEquals(3, routes.get(0).getPositions().size());
        // Route dates use year/month/day with slashes, unlike the status dates above.
        assertEquals("2026/12/01 08:20:00", routes.get(0).getEndDate());
        assertEquals(7.5, routes.get(0).getDistance(), 1e-9);
        assertEquals(2, routes.get(1).getPositions().size());
        assertEquals(11.5, routes.get(1).getDistance(), 1e-9);
        assertEquals("2026/12/02 08:00:00", routes.get(2).getStartDate());
        assertNull(routes.get(2).getEndDate());
    }

    @Test
    public void vehicleCommandsAreRecordedAgainstTheDevice() throws Exception {
        assertEquals("OK", apiManager.disableVehicleStart(USER, PASSWORD, 1, true));
        // Disabling start makes the terminal report isEngineStart() as false.
        assertFalse(terminal(apiManager.getTerminalList(USER, PASSWORD, RuntimeEnvironment.getApplication(), null), 1).isEngineStart());
        // Re-enabling leaves the terminal able to start for later tests.
        assertEquals("OK", apiManager.disableVehicleStart(USER, PASSWORD, 1, false));
        assertEquals("OK", apiManager.openVehicle(USER, PASSWORD, 1));
        assertEquals("OK", apiManager.closeVehicle(USER, PASSWORD, 1));
        assertEquals("ERROR", apiManager.openVehicle("luis@example.com", "luis-1234", 1));
        // Only the tail of the commands array is checked, since earlier runs append to it; enable
        // and disable both record "disable_start", and the refused open adds nothing, so
        // close_vehicle is last.
        String commands = record("terminals", "id", 1).getJSONArray("commands").toString();
        assertTrue(commands.endsWith("\"disable_start\",\"disable_start\",\"open_vehicle\",\"close_vehicle\"]"));
    }
}
