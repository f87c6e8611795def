/*
 * Immutable single tracking point, set by the constructor: latitud, longitud, velocidad, fecha and
 * validez as text, rumbo, idTerminal and tipoPosicion. Route collects these in its positions list.
 */
package com.norvidor.localizakids;

public class TrackingPosition
{
	private double latitud;
	private double longitud;
	/**
	 * A double here but an int in TerminalStatus, so copying between the two needs a cast.
	 */
	private double velocidad;
	private String fecha;
	private String validez;
	private int rumbo;
	private int idTerminal;
	private int tipoPosicion;

	public TrackingPosition(double latitud, double longitud, double velocidad, String fecha, String validez,
			int rumbo, int idTerminal, int tipoPosicion)
	{
		this.latitud = latitud;
		this.longitud = longitud;
		this.velocidad = velocidad;
		this.fecha = fecha;
		this.validez = validez;
		this.rumbo = rumbo;
		this.idTerminal = idTerminal;
		this.tipoPosicion = tipoPosicion;
	}

	public double getLatitud()
	{
		return latitud;
	}

	public double getLongitud()
	{
		return longitud;
	}

	public double getVelocidad()
	{
		return velocidad;
	}

	public String getFecha()
	{
		return fecha;
	}

	public String getValidez()
	{
		return validez;
	}

	public int getRumbo()
	{
		return rumbo;
	}

	public int getIdTerminal()
	{
		return idTerminal;
	}

	public int getTipoPosicion()
	{
		return tipoPosicion;
	}
}
