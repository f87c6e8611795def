/*
 * Creates a POI from the launcher's create screen and reads it back from the server, checking the
 * type and name chosen, the GPS position and the device id. Also covers an unknown device and a
 * tap made before the type list arrives, both of which must show error_creating_poi.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class CreatePoiActivityTest extends ScreenTestBase {

    @Test
    public void thePoiIsCreatedWithTheChosenTypeAndNameAtTheGpsFix() throws Exception {
        CreatePoiActivity screen = open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class);
        Spinner types = (Spinner) screen.findViewById(R.id.spinnerPoiTypeCreatePoi);
        assertEquals(3, types.getCount());
        // The create button stays disabled until a GPS position arrives.
        assertFalse(screen.findViewById(R.id.create_poi_button).isEnabled());

        // Spinner position 2 is stored on the server as type id 7.
        types.setSelection(2);
        type(screen, R.id.editTextPoiName, "Farola 12");
        gpsFix(40.4101, -3.7102);
        assertTrue(screen.findViewById(R.id.create_poi_button).isEnabled());
        click(screen, R.id.create_poi_button);
        assertEquals(text(R.string.poi_created), message());

        JSONObject poi = record("pois", "Texto", "Farola 12");
        assertEquals(7, poi.getInt("IdTipo"));
        assertEquals(40.4101, poi.getDouble("Latitud"), 1e-9);
        assertEquals(-3.7102, poi.getDouble("Longitud"), 1e-9);
        assertEquals(DEVICE, poi.getString("deviceid"));
    }

    @Test
    public void anUnknownDeviceShowsTheError() {
        // An unknown device id gets the generic creation error.
        relaunch("000000000000000");
        CreatePoiActivity screen = open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class);
        gpsFix(40.0, -3.0);
        click(screen, R.id.create_poi_button);
        assertEquals(text(R.string.error_creating_poi), message());
    }

    @Test
    public void aCreateTappedBeforeTheTypesArriveIsRefusedNotACrash() {
        // Holding the background tasks keeps the types from loading, so the tap meets an empty
        // list and must show the error rather than crash.
        List<Runnable> later = holdTasks();
        CreatePoiActivity screen = open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class);
        gpsFix(40.0, -3.0);
        click(screen, R.id.create_poi_button);
        runHeld(later);
        assertEquals(text(R.string.error_creating_poi), message());
    }
}
