package com.norvidor.localizakids;

public class ElementAdditionalInfoElement
{
	private int id;
	private String name;

	public ElementAdditionalInfoElement(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
