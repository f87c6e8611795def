/*
 * Write-only holder filled through its setters and turned into JSON by serialize. It has no
 * getters, so Gson reads the private fields directly. Unset numbers come out as 0 and false, while
 * null strings are left out under Gson's default settings.
 */
package com.obderia.utils;

import com.google.gson.Gson;

/**
 * One telemetry message for the IoT hub: a device's location, serialized as JSON.
 */
public class TelemetryDataPoint
{
	private String deviceId;
	private double altitude;
	private double latitude;
	private double longitude;
	private float bearing;
	private boolean fix;
	private float gpsAccuracy;
	private String gpsDateTime;
	private double hdop;
	private int satellitesInUse;
	private int satellitesInView;
	private String locationSource;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setFix(boolean fix) {
		this.fix = fix;
	}

	public void setGpsAccuracy(float gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public void setGpsDateTime(String gpsDateTime) {
		this.gpsDateTime = gpsDateTime;
	}

	public void setHdop(double hdop) {
		this.hdop = hdop;
	}

	public void setSatellitesInUse(int satellitesInUse) {
		this.satellitesInUse = satellitesInUse;
	}

	public void setSatellitesInView(int satellitesInView) {
		this.satellitesInView = satellitesInView;
	}

	public void setLocationSource(String locationSource) {
		this.locationSource = locationSource;
	}

	/**
	 * The JSON object of every field, named as the field.
	 */
	public String serialize() {
		// A fresh default Gson per call: keys are the field names as written, so renaming a field
		// changes the JSON sent.
		return new Gson().toJson(this);
	}
}
