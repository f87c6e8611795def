package com.norvidor.localizakids;

public class ElementCleaningTool
{
	private int id;
	private String name;

	public ElementCleaningTool(int id, String name)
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
