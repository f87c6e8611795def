/*
 * Saves tracker settings on the settings screen, hands its RESULT_RELOAD_CONFIG result to the
 * launcher, and checks the values stored in the default preferences. It then shows that the
 * create-POI screen opened afterwards sends the newly saved device id, which the server answers
 * with the POI permissions error.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;

public class SettingsActivityTest extends ScreenTestBase {

    @Test
    public void savedConfigIsReloadedAndItsDeviceIsWhatTheScreensSend() {
        SettingsActivity settings = open(launcher, R.id.buttonSettings, SettingsActivity.class);
        type(settings, R.id.editTextDeviceId, "356938035643810");
        type(settings, R.id.editTextReportPeriod, "15");
        type(settings, R.id.editTextServerUrl, "gps.example");
        type(settings, R.id.editTextServerPort, "5001");
        ((Spinner) settings.findViewById(R.id.spinnerWorkingMode)).setSelection(Terminal.LOCATION_MODE_GSM);
        click(settings, R.id.buttonSave);
        confirm();
        assertEquals(ChildActivity.RESULT_RELOAD_CONFIG, shadowOf(settings).getResultCode());
        deliver(settings, launcher);

        assertEquals(15, prefs().getInt("trackingperiod", 0));
        assertEquals("gps.example", prefs().getString("serverurl", ""));
        assertEquals(5001, prefs().getInt("serverport", 0));
        assertEquals(Terminal.LOCATION_MODE_GSM, prefs().getInt("workingmode", 0));

        // The stand-in's tracker 356938035643810 may not create points of interest.
        CreatePoiActivity poi = open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class);
        // The id typed on the settings screen, not the DEVICE value the base class saved at
        // launch, must reach the new screen.
        assertEquals("356938035643810", poi.getIntent().getStringExtra("deviceid"));
        gpsFix(40.0, -3.0);
        click(poi, R.id.create_poi_button);
        assertEquals(text(R.string.error_permisions_creating_poi), message());
    }
}
