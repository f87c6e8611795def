/*
 * Immutable family member entry: device id, name, phone number and an image id, set once by the
 * constructor and read only through getters.
 */
package com.norvidor.localizakids;

public class FamilyMember
{
	private String deviceId;
	private String name;
	private String phoneNumber;
	private int imageId;

	public FamilyMember(String deviceId, String name, String phoneNumber, int imageId)
	{
		this.deviceId = deviceId;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.imageId = imageId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public int getImageId()
	{
		return imageId;
	}
}
