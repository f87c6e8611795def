package com.norvidor.localizakids;

public class ElementCategory
{
	private int id;
	private String name;

	public ElementCategory(int id, String name)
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
