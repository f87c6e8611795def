/*
 * Stores preferences, relaunches the launcher with DEVICE, and checks that each launcher button
 * opens its screen, with settings showing the stored values and four screens receiving the device
 * id extra.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;

public class ChildActivityTest extends ScreenTestBase {

    @Test
    public void eachButtonOpensItsScreenWithTheExtrasItReads() {
        // commit() rather than apply() writes the values before relaunch reads them.
        prefs().edit().putInt("trackingperiod", 30).putString("serverurl", "tracker.example").putInt("serverport", 5002)
                .putInt("workingmode", Terminal.LOCATION_MODE_GSM).commit();
        relaunch(DEVICE);

        SettingsActivity settings = open(launcher, R.id.buttonSettings, SettingsActivity.class);
        assertEquals(DEVICE, shown(settings, R.id.editTextDeviceId));
        assertEquals("30", shown(settings, R.id.editTextReportPeriod));
        assertEquals("tracker.example", shown(settings, R.id.editTextServerUrl));
        assertEquals("5002", shown(settings, R.id.editTextServerPort));
        // A GSM working mode appears in the spinner as the entry "GSM".
        assertEquals("GSM", ((Spinner) settings.findViewById(R.id.spinnerWorkingMode)).getSelectedItem());

        // Register and delete-member screens are only checked to open, since they read no deviceid
        // extra here.
        assertEquals(DEVICE, open(launcher, R.id.buttonLogin, LoginMtActivity.class).getIntent().getStringExtra("deviceid"));
        assertEquals(DEVICE, open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class).getIntent().getStringExtra("deviceid"));
        assertEquals(DEVICE, open(launcher, R.id.buttonCapture, CaptureActivity.class).getIntent().getStringExtra("deviceid"));
        assertEquals(DEVICE, open(launcher, R.id.buttonWamaInstaller, WamaInstallerActivity.class).getIntent().getStringExtra("deviceid"));
        open(launcher, R.id.buttonRegister, RegisterActivity.class);
        open(launcher, R.id.buttonDeleteFamilyMember, DeleteFamilyMemberActivity.class);
    }
}
