package com.norvidor.localizakids;

public class ElementCleaningMethod
{
	private int id;
	private String name;

	public ElementCleaningMethod(int id, String name)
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
