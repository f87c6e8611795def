package com.norvidor.localizakids;

import android.graphics.drawable.Drawable;

/**
 * One row of a list: an image, a name and a date.
 */
public class ListModel
{
	private String name;
	private String data;
	private Drawable image;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public Drawable getImage()
	{
		return image;
	}

	public void setImage(Drawable image)
	{
		this.image = image;
	}
}
