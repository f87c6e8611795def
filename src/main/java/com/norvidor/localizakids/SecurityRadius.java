/*
 * Immutable circle around a point: centre latitud and longitud, a whole-number radius and a text
 * label, all set by the constructor, with no unit or range checked.
 */
package com.norvidor.localizakids;

public class SecurityRadius
{
	private int id;
	private double latitud;
	private double longitud;
	private int radius;
	private String texto;

	public SecurityRadius(int id, double latitud, double longitud, int radius, String texto)
	{
		this.id = id;
		this.latitud = latitud;
		this.longitud = longitud;
		this.radius = radius;
		this.texto = texto;
	}

	public int getId()
	{
		return id;
	}

	public double getLatitud()
	{
		return latitud;
	}

	public double getLongitud()
	{
		return longitud;
	}

	public int getRadius()
	{
		return radius;
	}

	public String getTexto()
	{
		return texto;
	}
}
