/*
 * Immutable record of one event of a terminal. The constructor takes all nine values in field
 * order, and only getters follow, so nothing changes after construction.
 */
package com.norvidor.localizakids;

public class Event
{
	private int id;
	private int idTerminal;
	private int tipo;
	private String descripcion;
	private String fecha;
	private int estado;
	private double latitud;
	private double longitud;
	private String parametros;

	/**
	 * latitud comes before longitud and both are doubles, so swapping them still compiles; fecha
	 * and parametros are stored as given, unparsed.
	 */
	public Event(int id, int idTerminal, int tipo, String descripcion, String fecha, int estado, double latitud,
			double longitud, String parametros)
	{
		this.id = id;
		this.idTerminal = idTerminal;
		this.tipo = tipo;
		this.descripcion = descripcion;
		this.fecha = fecha;
		this.estado = estado;
		this.latitud = latitud;
		this.longitud = longitud;
		this.parametros = parametros;
	}

	public int getId()
	{
		return id;
	}

	public int getIdTerminal()
	{
		return idTerminal;
	}

	public int getTipo()
	{
		return tipo;
	}

	public String getDescripcion()
	{
		return descripcion;
	}

	public String getFecha()
	{
		return fecha;
	}

	public int getEstado()
	{
		return estado;
	}

	public double getLatitud()
	{
		return latitud;
	}

	public double getLongitud()
	{
		return longitud;
	}

	public String getParametros()
	{
		return parametros;
	}
}
