/*
 * Holds the state of one tracked terminal as read from the server, together with the map objects
 * drawn for it. The constructor routes every argument through its setter, converting latitude and
 * longitude from radians to degrees on the way. The setters themselves store values unchanged. The
 * map marker, arrow marker and info-window text view are not constructor arguments, so they stay
 * null until their setters are called. getBatteryLevel caps the stored value at 100 on read.
 */
package com.norvidor.localizakids;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class Terminal 
{
    private int _id;
    /**
     * Terminal identifier held as a double, separate from the int _id.
     */
    private double idTerminal;        
    private String telefono;    
    private String nombre;
    private String modelo;    
    private double latitud;    
    private double longitud;
    private int velocidad;    
    private int satelites  ;    
    private int rumbo;    
    private String validez;    
    private String fechaGPS;    
    private String imageURL;
    private int batteryLevel;
    private int locationMode; 
    private Drawable imageDrawable;
    private Marker mapMarker;
    private TextView textViewInfoWindowLocationString;
    private Marker arrowMarker;
    private boolean engineStart;  
    private int peripherals;
    private double temperature;
    
    /**
     * Named values for locationMode: 0 for GPS and 1 for GSM.
     */
    public static int LOCATION_MODE_GPS=0;
    public static int LOCATION_MODE_GSM=1;	    
   
    public Terminal(int id, double idTerminal, String telefono, String nombre, String modelo, double latitud, double longitud, int velocidad,
    		int satelites, int rumbo, String validez, String fechaGPS, String imageURL, int batteryLevel, double temperature, int locationMode, 
    		boolean engineStart, Drawable imageDrawable, int peripherals) 		
			
	{
		super();
		this.set_id(id);
		this.setIdTerminal(idTerminal);
		this.setTelefono(telefono);
		this.setNombre(nombre);
		this.setModelo(modelo);
		// Incoming coordinates are in radians, and multiplying by 180/π gives degrees, so 0.7
		// becomes about 40.107. Only the constructor converts; setLatitud and setLongitud expect
		// degrees already.
		this.setLatitud(latitud * 180 / Math.PI);
		this.setLongitud(longitud * 180 / Math.PI);
		this.setVelocidad(velocidad);
		this.setSatelites(satelites);
		this.setRumbo(rumbo);
		this.setValidez(validez);
		this.setFechaGPS(fechaGPS);
		this.setImageURL(imageURL);		
		this.setBatteryLevel(batteryLevel);		
		this.setTemperature(temperature);
		this.setLocationMode(locationMode);
		this.setImageDrawable(imageDrawable);;
		this.setEngineStart(engineStart);
		this.setPeripherals(peripherals);
	}
    
    
	public int get_id() 
	{
		return _id;
	}

	public void set_id(int _id) 
	{
		this._id = _id;
	}
	
	public double getIdTerminal() 
	{
		return idTerminal;
	}

	public void setIdTerminal(double idTerminal) 
	{
		this.idTerminal = idTerminal;
	}

	public String getTelefono() 
	{
		return telefono;
	}

	public void setTelefono(String telefono) 
	{
		this.telefono = telefono;
	}

	public String getNombre() 
	{
		return nombre;
	}

	public void setNombre(String nombre) 
	{
		this.nombre = nombre;
	}

	public String getModelo() 
	{
		return modelo;
	}

	public void setModelo(String modelo) 
	{
		this.modelo = modelo;
	}

	public double getLatitud() 
	{
		return latitud;
	}

	public void setLatitud(double latitud) 
	{
		this.latitud = latitud;
	}

	public double getLongitud() 
	{
		return longitud;
	}

	public void setLongitud(double longitud) 
	{
		this.longitud = longitud;
	}

	public int getVelocidad() 
	{
		return velocidad;
	}

	public void setVelocidad(int velocidad) 
	{
		this.velocidad = velocidad;
	}

	public int getSatelites() 
	{
		return satelites;
	}

	public void setSatelites(int satelites) 
	{
		this.satelites = satelites;
	}

	public int getRumbo() 
	{
		return rumbo;
	}

	public void setRumbo(int rumbo) 
	{
		this.rumbo = rumbo;
	}

	public String getValidez() 
	{
		return validez;
	}

	public void setValidez(String validez) 
	{
		this.validez = validez;
	}

	public String getFechaGPS() 
	{
		return fechaGPS;
	}

	public void setFechaGPS(String fechaGPS) 
	{
		this.fechaGPS = fechaGPS;
	}

	public String getImageURL() 
	{
		return imageURL;
	}

	public void setImageURL(String imageURL) 
	{
		this.imageURL = imageURL;
	}  

	/**
	 * Values above 100 are reported as 100, so a stored 120 reads back as 100. Values at or below
	 * 100, negatives included, pass through unchanged, and the field itself keeps the raw value.
	 */
	public int getBatteryLevel() 
	{
		int nBatteryLevel;
		if (batteryLevel > 100)
		{
			nBatteryLevel = 100;
		}
		else
		{
			nBatteryLevel = batteryLevel;
		}
		return nBatteryLevel; 
		
		
	}

	/**
	 * Stores the raw level; the cap at 100 is applied only in getBatteryLevel.
	 */
	public void setBatteryLevel(int batteryLevel) 
	{
		this.batteryLevel = batteryLevel;
	}


	public int getLocationMode() 
	{
		return locationMode;
	}


	public void setLocationMode(int locationMode) 
	{
		this.locationMode = locationMode;
	}


	public Drawable getImageDrawable() 
	{
		return imageDrawable;
	}


	public void setImageDrawable(Drawable imageDrawable) 
	{
		this.imageDrawable = imageDrawable;
	}


	public Marker getMapMarker() 
	{
		return mapMarker;
	}


	public void setMapMarker(Marker mapMarker) 
	{
		this.mapMarker = mapMarker;
	}


	public TextView getTextViewInfoWindowLocationString() 
	{
		return textViewInfoWindowLocationString;
	}


	public void setTextViewInfoWindowLocationString(
			TextView textViewInfoWindowLocationString) 
	{
		this.textViewInfoWindowLocationString = textViewInfoWindowLocationString;
	}


	public Marker getArrowMarker() 
	{
		return arrowMarker;
	}


	public void setArrowMarker(Marker arrowMarker) 
	{
		this.arrowMarker = arrowMarker;
	}


	public boolean isEngineStart() 
	{
		return engineStart;
	}


	public void setEngineStart(boolean engineStart) 
	{
		this.engineStart = engineStart;
	}


	public int getPeripherals() 
	{
		return peripherals;
	}


	public void setPeripherals(int peripherals) 
	{
		this.peripherals = peripherals;
	}


	public double getTemperature() 
	{
		return temperature;
	}


	public void setTemperature(double temperature) 
	{
		this.temperature = temperature;
	}
	


}
