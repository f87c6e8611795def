/*
 * Immutable point of interest, fixed by the constructor. It holds a position, a text, and its
 * type's id and name, plus the type's image both as a string and as a Drawable. These type fields
 * repeat what a PoiType holds, but no PoiType object is kept.
 */
package com.norvidor.localizakids;

import android.graphics.drawable.Drawable;

public class PointInterest
{
	private int id;
	private int idTipo;
	private double latitud;
	private double longitud;
	private String texto;
	private String tipo;
	private String image;
	private Drawable imageDrawable;

	/**
	 * latitud precedes longitud and both are doubles, so a swap compiles silently.
	 */
	public PointInterest(int id, int idTipo, double latitud, double longitud, String texto, String tipo,
			String image, Drawable imageDrawable)
	{
		this.id = id;
		this.idTipo = idTipo;
		this.latitud = latitud;
		this.longitud = longitud;
		this.texto = texto;
		this.tipo = tipo;
		this.image = image;
		this.imageDrawable = imageDrawable;
	}

	public int getId()
	{
		return id;
	}

	public int getIdTipo()
	{
		return idTipo;
	}

	public double getLatitud()
	{
		return latitud;
	}

	public double getLongitud()
	{
		return longitud;
	}

	public String getTexto()
	{
		return texto;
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
