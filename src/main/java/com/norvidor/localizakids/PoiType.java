/*
 * Immutable point-of-interest type: an id, its tipo text, an image string and a Drawable, both
 * held as given; nothing here derives one from the other.
 */
package com.norvidor.localizakids;

import android.graphics.drawable.Drawable;

public class PoiType
{
	private int id;
	private String tipo;
	private String image;
	private Drawable imageDrawable;

	public PoiType(int id, String tipo, String image, Drawable imageDrawable)
	{
		this.id = id;
		this.tipo = tipo;
		this.image = image;
		this.imageDrawable = imageDrawable;
	}

	public int getId()
	{
		return id;
	}

	public String getTipo()
	{
		return tipo;
	}

	public String getImage()
	{
		return image;
	}

	public Drawable getImageDrawable()
	{
		return imageDrawable;
	}
}
