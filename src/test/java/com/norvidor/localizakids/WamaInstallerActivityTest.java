/*
 * Tests the installer screen for container sensors, whose capture button starts a barcode scan by
 * intent. scan plays the scanner's answer, and the tests check the sensor record the server keeps
 * and the messages shown. Scanning the same code a second time must be refused as already
 * existing. When no app can handle the scan intent, a toast must tell the user.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WamaInstallerActivityTest extends ScreenTestBase {

    /** Plays the barcode scanner: taps the button and answers the scan intent with code. */
    private static void scan(WamaInstallerActivity screen, String code) {
        screen.findViewById(R.id.capture_code_button).performClick();
        // getNextStartedActivity also removes the intent from the started list, so each later scan
        // reads the intent of its own tap.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The answer goes back to the screen as an activity result with RESULT_OK and the code in
        // the SCAN_RESULT extra.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    @Test
    public void aScannedCodeIsRegisteredOnceWithTheChosenTypesAndPosition() throws Exception {
        WamaInstallerActivity screen = open(launcher, R.id.buttonWamaInstaller, WamaInstallerActivity.class);
        ((Spinner) screen.findViewById(R.id.spinnerPoiTypeCreatePoi)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerContainerTypeCreatePoi)).setSelection(1);
        gpsFix(40.4202, -3.6903);
        String code = "WAMA-" + System.nanoTime();

        scan(screen, code);
        assertEquals(text(R.string.device_registered), message());
        JSONObject sensor = record("sensors", "wamadeviceid", code);
        assertEquals(DEVICE, sensor.getString("deviceid"));
        // Position 1 of each spinner is expected to reach the server as id 2.
        assertEquals("2", sensor.getString("poitypeid"));
        assertEquals("2", sensor.getString("containertypeid"));
        assertEquals("40.4202", sensor.getString("latitude"));
        assertEquals("-3.6903", sensor.getString("longitude"));

        scan(screen, code);
        assertEquals(text(R.string.error_registering_device_already_exists), message());
    }

    @Test
    public void withoutAScannerAppTheUserIsToldSo() {
        WamaInstallerActivity screen = open(launcher, R.id.buttonWamaInstaller, WamaInstallerActivity.class);
        // checkActivities(true) makes starting an activity that no installed app resolves fail, as
        // on a device without a scanner, and the screen must answer that failure with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(screen, R.id.capture_code_button);
        assertEquals(text(R.string.scanner_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
