package com.norvidor.localizakids;

/**
 * An item of a list the server keeps, known by its id and shown by its name.
 */
public class NamedItem
{
	private int id;
	private String name;

	public NamedItem(int id, String name)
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
