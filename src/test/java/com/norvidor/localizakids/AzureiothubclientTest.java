/*
 * Covers two pieces of the Azure telemetry path: SendMessage on a DeviceInfo, judged only by what
 * it logs under the "Azure" tag, and TelemetryDataPoint.serialize, parsed back as JSON to check
 * that every set field is present. The tests run under AppTestRunner, which sets up the class
 * loading these clients use.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obderia.azure.Azureiothubclient;
import com.obderia.utils.TelemetryDataPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class AzureiothubclientTest {

    @Test
    public void sendMessageRunsToTheConnectionAndReturnsThroughItsErrorPath() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId("356938035643809");
        info.setLatitude(40.4168);
        // SendMessage returns nothing and reports failures through the log rather than by
        // throwing, so the assertions read ShadowLog.
        Azureiothubclient.SendMessage(info);
        // Joining all messages lets contains match across separate entries, and passing logs as
        // the assertion message shows the whole log on failure.
        String logs = ShadowLog.getLogsForTag("Azure").stream().map(log -> log.msg).reduce("", String::concat);
        assertTrue(logs, logs.contains("Serialization finished") && logs.contains("Exception sending data")
                && logs.contains("Exception opening client"));
    }

    @Test
    public void theTelemetryPointSerializesEveryField() throws Exception {
        TelemetryDataPoint point = new TelemetryDataPoint();
        point.setDeviceId("356938035643809");
        point.setAltitude(650.5);
        point.setLatitude(40.4168);
        point.setLongitude(-3.7038);
        point.setBearing(90f);
        point.setFix(true);
        point.setGpsAccuracy(4.5f);
        point.setGpsDateTime("2026-12-01 08:00:00");
        point.setHdop(0.9);
        point.setSatellitesInUse(8);
        point.setSatellitesInView(12);
        point.setLocationSource("gps");
        JSONObject json = new JSONObject(point.serialize());
        // Twelve keys, one per setter called above, so a missing or extra field changes the count.
        assertEquals(12, json.length());
        assertEquals("356938035643809", json.getString("deviceId"));
        assertEquals(-3.7038, json.getDouble("longitude"), 1e-9);
        assertTrue(json.getBoolean("fix"));
        assertEquals(12, json.getInt("satellitesInView"));
        assertEquals("gps", json.getString("locationSource"));
    }
}
