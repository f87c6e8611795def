/*
 * Holds one captured element together with what it links to: its group, category and point of
 * interest as objects, plus description, image, child list and several extra values. The
 * twelve-argument constructor forwards to the fourteen-argument one with null start coordinates.
 * So startLatitude and startLongitude are null exactly for elements built through the shorter
 * constructor.
 */
package com.norvidor.localizakids;

/**
 * An element captured in the street. A multipoint element carries its children's names in childList
 * and the position where its capture started.
 */
public class ServiceManagerElement
{
	private String name;
	private ElementGroup group;
	private ElementCategory category;
	private PointInterest pointInterest;
	private String description;
	private String image;
	private int extra_data;
	private String childList;
	private int extra_int_data;
	private String extra_string_array_data;
	private String extra_string_array_data_2;
	private String extra_string_array_data_3;
	/**
	 * Boxed Double rather than double so null can mean no start position; unboxing a null getter
	 * result into a double throws NullPointerException.
	 */
	private Double startLatitude;
	private Double startLongitude;

	/**
	 * The extra_string_array_data values are each stored as one String exactly as passed, and no
	 * argument is checked for null.
	 */
	public ServiceManagerElement(String name, ElementGroup group, ElementCategory category, PointInterest pointInterest, String description, String image,
			int extra_data, String childList, int extra_int_data, String extra_string_array_data, String extra_string_array_data_2, String extra_string_array_data_3,
			Double startLatitude, Double startLongitude)
	{
		this.name = name;
		this.group = group;
		this.category = category;
		this.pointInterest = pointInterest;
		this.description = description;
		this.image = image;
		this.extra_data = extra_data;
		this.childList = childList;
		this.extra_int_data = extra_int_data;
		this.extra_string_array_data = extra_string_array_data;
		this.extra_string_array_data_2 = extra_string_array_data_2;
		this.extra_string_array_data_3 = extra_string_array_data_3;
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
	}

	/**
	 * A single element: it has no start position.
	 */
	public ServiceManagerElement(String name, ElementGroup group, ElementCategory category, PointInterest pointInterest, String description, String image,
			int extra_data, String childList, int extra_int_data, String extra_string_array_data, String extra_string_array_data_2, String extra_string_array_data_3)
	{
		this(name, group, category, pointInterest, description, image, extra_data, childList, extra_int_data, extra_string_array_data,
				extra_string_array_data_2, extra_string_array_data_3, null, null);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The only setter, so name alone can be replaced after construction; every other field keeps
	 * its constructed value.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public ElementGroup getGroup()
	{
		return group;
	}

	public ElementCategory getCategory()
	{
		return category;
	}

	public PointInterest getPointInterest()
	{
		return pointInterest;
	}

	public String getDescription()
	{
		return description;
	}

	public String getImage()
	{
		return image;
	}

	public int getExtra_data()
	{
		return extra_data;
	}

	public String getChildList()
	{
		return childList;
	}

	public int getExtra_int_data()
	{
		return extra_int_data;
	}

	public String getExtra_string_array_data()
	{
		return extra_string_array_data;
	}

	public String getExtra_string_array_data_2()
	{
		return extra_string_array_data_2;
	}

	public String getExtra_string_array_data_3()
	{
		return extra_string_array_data_3;
	}

	public Double getStartLatitude()
	{
		return startLatitude;
	}

	public Double getStartLongitude()
	{
		return startLongitude;
	}
}
