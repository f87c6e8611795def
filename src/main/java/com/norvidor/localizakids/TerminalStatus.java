/*
 * Immutable snapshot of a terminal's changing state, all fixed by the constructor. It holds
 * latitud and longitud, velocidad, satelites, rumbo, validez, fechaGPS, battery level,
 * temperature, location mode and the engine flag.
 */
package com.norvidor.localizakids;

/**
 * The changing part of a Terminal, as the device status list reports it.
 */
public class TerminalStatus
{
	private int id;
	private double latitud;
	private double longitud;
	private int velocidad;
	private int satelites;
	private int rumbo;
	private String validez;
	/**
	 * validez and fechaGPS are plain text; nothing here parses or checks them.
	 */
	private String fechaGPS;
	private int batteryLevel;
	private double temperature;
	private int locationMode;
	private boolean engineStart;

	/**
	 * Twelve arguments in field order; velocidad, satelites and rumbo are adjacent ints, and
	 * latitud and longitud adjacent doubles, so a misordered call compiles.
	 */
	public TerminalStatus(int id, double latitud, double longitud, int velocidad, int satelites, int rumbo,
			String validez, String fechaGPS, int batteryLevel, double temperature, int locationMode,
			boolean engineStart)
	{
		this.id = id;
		this.latitud = latitud;
		this.longitud = longitud;
		this.velocidad = velocidad;
		this.satelites = satelites;
		this.rumbo = rumbo;
		this.validez = validez;
		this.fechaGPS = fechaGPS;
		this.batteryLevel = batteryLevel;
		this.temperature = temperature;
		this.locationMode = locationMode;
		this.engineStart = engineStart;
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

	public int getVelocidad()
	{
		return velocidad;
	}

	public int getSatelites()
	{
		return satelites;
	}

	public int getRumbo()
	{
		return rumbo;
	}

	public String getValidez()
	{
		return validez;
	}

	public String getFechaGPS()
	{
		return fechaGPS;
	}

	public int getBatteryLevel()
	{
		return batteryLevel;
	}

	public double getTemperature()
	{
		return temperature;
	}

	public int getLocationMode()
	{
		return locationMode;
	}

	public boolean isEngineStart()
	{
		return engineStart;
	}
}
