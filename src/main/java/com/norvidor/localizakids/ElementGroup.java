package com.norvidor.localizakids;

public class ElementGroup
{
	private int id;
	private String name;

	public ElementGroup(int id, String name)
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
