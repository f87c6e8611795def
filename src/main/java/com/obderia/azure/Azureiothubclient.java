/*
 * Builds a location telemetry message from a DeviceInfo and sends it to Azure IoT Hub over MQTT
 * using the Azure IoT device SDK. The static SendMessage copies the location fields into a
 * TelemetryDataPoint, serializes it, wraps the string in a Message with a random id, then creates,
 * opens, sends on and closes a DeviceClient. The connection string and protocol are class-level
 * fields shared by every call, while the client itself is local, so nothing stays connected
 * between calls.
 */
package com.obderia.azure;

import android.util.Log;

import com.obderia.utils.TelemetryDataPoint;
import com.norvidor.localizakids.DeviceInfo;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.Message;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;

public class Azureiothubclient {
    /**
     * Connection string made of semicolon-separated HostName, DeviceId and SharedAccessKey parts;
     * every DeviceClient built in SendMessage, including the one built to retry, connects with it.
     */
    private static String connString =
            "HostName=example-hub.azure-devices.example;DeviceId=myFirstDevice;SharedAccessKey=<SHARED_ACCESS_KEY>";
    private static String deviceId = "myFirstDevice";
    // Using the MQTT protocol to connect to IoT Hub
    private static IotHubClientProtocol protocol = IotHubClientProtocol.MQTT;

    /**
     * Copies the location fields of deviceInfo into a TelemetryDataPoint, serializes it and sends
     * it as one message. Each call creates and opens its own DeviceClient, and closes it once the
     * message is sent.
     */
    public static void SendMessage(DeviceInfo deviceInfo) {

        TelemetryDataPoint telemetryDataPoint = new TelemetryDataPoint();
        telemetryDataPoint.setDeviceId(deviceInfo.getDeviceId());
        telemetryDataPoint.setAltitude(deviceInfo.getAltitude());
        telemetryDataPoint.setLatitude(deviceInfo.getLatitude());
        telemetryDataPoint.setLongitude(deviceInfo.getLongitude());
        telemetryDataPoint.setBearing(deviceInfo.getBearing());
        telemetryDataPoint.setFix(deviceInfo.getFix());
        telemetryDataPoint.setGpsAccuracy(deviceInfo.getGpsAccuracy());
        telemetryDataPoint.setGpsDateTime(deviceInfo.getGpsDateTime());
        telemetryDataPoint.setHdop(deviceInfo.getHdop());
        telemetryDataPoint.setSatellitesInUse(deviceInfo.getSatellitesInUse());
        telemetryDataPoint.setSatellitesInView(deviceInfo.getSatellitesInView());
        telemetryDataPoint.setLocationSource(deviceInfo.getLocationSource());
        Log.i("Azure", "Init serialization");
        String msgStr = telemetryDataPoint.serialize();
        Message msg = new Message(msgStr);
        Log.i("Azure", "Serialization finished");
        // A new random UUID is set on each call, so two sends of identical location data still
        // carry distinct message ids; the retry in the IOException handler resends this same
        // Message, so it keeps the same id.
        msg.setMessageId(UUID.randomUUID().toString());

        // Declared before the try blocks so the IOException handler can check whether a client had
        // been constructed before the failure happened.
        DeviceClient cloudClient = null;

        try {
            try {
                // The inner try catches only URISyntaxException; an IOException thrown by open()
                // skips the send and goes to the outer handler, which retries.
                cloudClient = new DeviceClient(connString, protocol);
                Log.i("Azure", "DeviceClient created");

                cloudClient.open();
                Log.i("Azure", "DeviceClient opened. Going to send data");
            } catch (URISyntaxException e1) {
                Log.e("Azure", "Exception creating client: " + e1.getMessage());
            }

            // The send is asynchronous and has no callback, so delivery results are not reported;
            // close() returns once the queued message has been sent.
            cloudClient.sendEventAsync(msg, null, null);
            cloudClient.close();
            Log.i("Azure", "Frame sent");

        } catch (IOException e2) {
            // On an IOException from open or send, the client is rebuilt and reopened, and this
            // message is sent on it once.
            Log.e("Azure", "Exception sending data: " + e2.getMessage());
            // A client exists here when construction succeeded but open or send failed, so
            // closeNow() shuts it down before a replacement is built.
            if (cloudClient != null) {
                try {
                    cloudClient.closeNow();
                } catch (IOException e4) {
                    // A failure while shutting down the old client is only printed, so the retry
                    // below still runs.
                    e4.printStackTrace();
                }
                try {
                    cloudClient = new DeviceClient(connString, protocol);
                    Log.i("Azure", "DeviceClient created");

                    cloudClient.open();
                    Log.i("Azure", "DeviceClient opened. Going to send data");
                    cloudClient.sendEventAsync(msg, null, null);
                    cloudClient.close();

                } catch (URISyntaxException e5) {
                    Log.e("Azure", "Exception creating client: " + e5.getMessage());

                } catch (IOException e6) {
                    // A second IOException ends the attempt: it is logged and the message is not
                    // sent again.
                    Log.e("Azure", "Exception opening client: " + e6.getMessage());
                }
            } else {
                // Reached when no client was constructed before the failure; runs the same create,
                // open, send and close sequence without calling closeNow() first.
                try {
                    cloudClient = new DeviceClient(connString, protocol);
                    Log.i("Azure", "DeviceClient created");

                    cloudClient.open();
                    Log.i("Azure", "DeviceClient opened. Going to send data");
                    cloudClient.sendEventAsync(msg, null, null);
                    cloudClient.close();

                } catch (URISyntaxException e5) {
                    Log.e("Azure", "Exception creating client: " + e5.getMessage());

                } catch (IOException e6) {
                    Log.e("Azure", "Exception opening client: " + e6.getMessage());
                }
            }
        }

    }
}
