/*
 * A mutable holder for one device's position reading, with a plain getter and setter per field and
 * no checks, so any value, null strings included, is stored as given. Its twelve fields match
 * TelemetryDataPoint's one for one in name and type, so a reading can be copied across field by
 * field.
 */
package com.norvidor.localizakids;

/**
 * Where a device is, as its GPS reports it: the fields Azureiothubclient sends as telemetry.
 */
public class DeviceInfo
{
	/**
	 * Null until set; the numeric fields below start at 0 and fix at false, so an unset reading
	 * looks like a real one at latitude 0, longitude 0.
	 */
	private String deviceId;
	private double altitude;
	private double latitude;
	private double longitude;
	private float bearing;
	private boolean fix;
	private float gpsAccuracy;
	/**
	 * Kept as text; no format is checked here.
	 */
	private String gpsDateTime;
	private double hdop;
	private int satellitesInUse;
	private int satellitesInView;
	private String locationSource;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public boolean getFix() {
		return fix;
	}

	public void setFix(boolean fix) {
		this.fix = fix;
	}

	public float getGpsAccuracy() {
		return gpsAccuracy;
	}

	public void setGpsAccuracy(float gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public String getGpsDateTime() {
		return gpsDateTime;
	}

	public void setGpsDateTime(String gpsDateTime) {
		this.gpsDateTime = gpsDateTime;
	}

	public double getHdop() {
		return hdop;
	}

	public void setHdop(double hdop) {
		this.hdop = hdop;
	}

	public int getSatellitesInUse() {
		return satellitesInUse;
	}

	public void setSatellitesInUse(int satellitesInUse) {
		this.satellitesInUse = satellitesInUse;
	}

	public int getSatellitesInView() {
		return satellitesInView;
	}

	public void setSatellitesInView(int satellitesInView) {
		this.satellitesInView = satellitesInView;
	}

	public String getLocationSource() {
		return locationSource;
	}

	public void setLocationSource(String locationSource) {
		this.locationSource = locationSource;
	}
}
