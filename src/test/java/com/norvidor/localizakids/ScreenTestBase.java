package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.TrackingApiServer;

/** Starts the API stand-in and the launcher, as the app starts; AsyncTasks run at once. */
@RunWith(AppTestRunner.class)
public abstract class ScreenTestBase {
    static final String DEVICE = "356938035643809";
    static final String USER = "ana@example.com";
    static final String PASSWORD = "ana-1234";

    TrackingApiServer api;
    ChildActivity launcher;

    @Before
    public void startApp() throws Exception {
        api = TrackingApiServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
        relaunch(DEVICE);
    }

    /** Saves deviceId as the tracker's config and starts the launcher again. */
    void relaunch(String deviceId) {
        prefs().edit().putString("deviceid", deviceId).commit();
        launcher = Robolectric.setupActivity(ChildActivity.class);
    }

    /** Logs in from the launcher, which keeps the user and password. */
    void login(String user, String password) {
        LoginMtActivity login = open(launcher, R.id.buttonLogin, LoginMtActivity.class);
        type(login, R.id.txtUsername, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        assertEquals(LoginMtActivity.RESULT_MT_LOGIN, shadowOf(login).getResultCode());
        deliver(login, launcher);
    }

    /** From now on AsyncTasks wait, as on a slow network, until runHeld runs them. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void runHeld(List<Runnable> held) {
        held.forEach(Runnable::run);
        idle();
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps a button of from and builds the screen it starts, with the intent it sent. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return started(from, screen);
    }

    /** Builds the screen that caller started last, with the intent it sent. */
    static <T extends Activity> T started(Activity caller, Class<T> screen) {
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void deliver(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The text a screen's field or label shows. */
    static String shown(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Plays the GPS: a fix with an accuracy at lat, lon. */
    static void gpsFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** Captures an element with description at a GPS fix; it must be created. Returns its record. */
    JSONObject captureElement(CaptureActivity capture, String description, double lat, double lon) throws Exception {
        type(capture, R.id.editTextElementDescription, description);
        gpsFix(lat, lon);
        click(capture, R.id.capture_element_button);
        assertEquals(text(R.string.element_created), message());
        return record("elements", "description", description);
    }

    JSONObject record(String list, String key, Object value) throws Exception {
        String json = api.record(list, key, value);
        return json == null ? null : new JSONObject(json);
    }
}
