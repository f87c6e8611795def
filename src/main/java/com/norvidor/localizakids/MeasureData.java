/*
 * Plain holder for one device reading, with a getter and setter for each field and no validation
 * or conversion. Setters store the given references as they are. The measureDetails array and the
 * time Date are therefore shared with whoever passed them in, and later changes to either show
 * through the getters.
 */
package com.norvidor.localizakids;

import java.util.Date;

public class MeasureData 
{
    /**
     * No constructor assigns these fields, so unset numbers read as zero and unset objects as
     * null.
     */
    private String deviceId;		
    private float measure;
    private int filling;    
    
    private float temperature;
    private float batteryLevel;
    private Date time;
    private String deviceIMEI;
    private int networkSignal;
    private String firmwareVersion;
    /**
     * Holds the caller's array itself; it is null until setMeasureDetails is called.
     */
    private int[] measureDetails;
    private int type;

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}	
	public float getMeasure() {
		return measure;
	}
	public void setMeasure(float measure) {
		this.measure = measure;
	}
	public int getFilling() {
		return filling;
	}
	public void setFilling(int filling) {
		this.filling = filling;
	}
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	public float getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(float batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public String getDeviceIMEI() {
		return deviceIMEI;
	}
	public void setDeviceIMEI(String deviceIMEI) {
		this.deviceIMEI = deviceIMEI;
	}
	public int getNetworkSignal() {
		return networkSignal;
	}
	public void setNetworkSignal(int networkSignal) {
		this.networkSignal = networkSignal;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public int[] getMeasureDetails() {
		return measureDetails;
	}
	public void setMeasureDetails(int[] measureDetails) {
		this.measureDetails = measureDetails;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	 
}
