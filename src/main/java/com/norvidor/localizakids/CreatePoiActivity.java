/*
 * Lets the user name a point of interest, pick its type and submit it at the device's current GPS
 * position. onCreate wires the views, starts GPS updates and launches DownloadPoiTypesDataTask,
 * whose completion fills the type spinner from poiTypeList. GpsLocationListener stores each new
 * fix in mSelectedPlaceLatLng and enables the create button. The create button maps the spinner
 * text back to a PoiType, builds a PointInterest and hands it to CreatePoiDataTask, which calls
 * the API off the main thread and shows a dialog chosen by the returned code. GPS updates run from
 * onCreate until onDestroy removes the listener.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CreatePoiActivity  extends Activity {
	
	final Context context = this;
	
	/**
	 * Set in onCreate and used as the context for the result dialogs built in CreatePoiDataTask.
	 */
	public CreatePoiActivity currentActivity = null;
	
	private EditText editTextPoiName;
	private Spinner spinnerPoiType;
	private TextView gpsSignalIndicator;
	
	private Button buttonCreatePoi;
	private Button buttonCancel;
	
	private String deviceId;
	private String mUser;
    private String mPassword;
    
    private ApiManager mApiManager;
    
    /**
     * Starts empty and is replaced by the list the download task returns; the spinner labels and
     * the click handler's name lookup both read it.
     */
    private List<PoiType> poiTypeList = new ArrayList<PoiType>();
    
    /**
     * Holds the most recent GPS fix and stays null until the first onLocationChanged, which is why
     * the create button starts disabled.
     */
    private LatLng mSelectedPlaceLatLng;
    
    //SERVICIO GPS
    private LocationManager locationManager = null;
    private LocationListener gpsLocationListener = new GpsLocationListener();
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poi);
        
        editTextPoiName = (EditText)findViewById(R.id.editTextPoiName);
        spinnerPoiType = (Spinner)findViewById(R.id.spinnerPoiTypeCreatePoi);
        
        buttonCreatePoi = (Button)findViewById(R.id.create_poi_button);
        buttonCancel = (Button)findViewById(R.id.create_poi_cancel_button);
        
        gpsSignalIndicator = (TextView)findViewById(R.id.gps_signal_indicator);
        
        // Kept disabled until GpsLocationListener receives a fix, so the click handler does not
        // read a null mSelectedPlaceLatLng.
        buttonCreatePoi.setEnabled(false);
        
        //Levantamos servicio
	    Bundle extras = getIntent().getExtras(); 
        
	    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);			    			    				
    	// A minimum time and distance of 0 ask for every GPS update; onDestroy removes this
    	// listener so it stops receiving updates once the screen is gone.
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);;
		
        currentActivity = this;
        
        //Generamos el objeto para acceder al API
        mApiManager = new ApiManager();
        
        // Without extras, deviceId stays null and is still passed to both API calls.
        if (extras != null) {
        	deviceId = extras.getString("deviceid");
			mUser = extras.getString("user");
			mPassword = extras.getString("password");
        }
        
        
        
        // Runs asynchronously, so the spinner stays empty until the task's onPostExecute fills it.
        BeginPoiTypeDownload();
        
        buttonCreatePoi.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) { 
		    	  
		    	  //recuperamos el tipo de poi		    	  
		    	  String poiTypeName = (String)spinnerPoiType.getSelectedItem();
		    	  
		    	  //primero asignamos una iamgen y tipo por defector por si no se puede leer del string. No deberia pasar.
		    	  int realPoiType = 0;
		    	  String poiImageName = "";
		    	  Drawable poiImageDrawable = null;
		    			  
		    	  // The first exact label match wins; if nothing matches, for example when
		    	  // poiTypeList is still empty, the defaults above are sent: type 0, an empty
		    	  // image name and a null drawable.
		    	  for(PoiType poiType : poiTypeList){
		    		  if(poiType.getTipo().equals(poiTypeName)){
		    			  realPoiType = poiType.getId();
		    			  poiImageName = poiType.getImage();
		    			  poiImageDrawable = poiType.getImageDrawable();
		    			  break;
		    		  }
		    	  }		    	  	    	 
		    	  
		    	  String poiName = editTextPoiName.getText().toString();
		    	  
	    		  // The first and sixth constructor arguments are always 0 and an empty string;
	    		  // the coordinates come from the latest fix at the moment of the click, not from
	    		  // when the form was opened.
	    		  PointInterest newPoi = new PointInterest(0, realPoiType, mSelectedPlaceLatLng.latitude, mSelectedPlaceLatLng.longitude, poiName, "", poiImageName, poiImageDrawable);
		                 		                 
		          BeginCreatePoi(newPoi);
		    }
		  });
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
					finish();		    	  
		    	  
		    }
		  });
        
    }

   
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Stops the zero-interval GPS updates registered in onCreate.
    	locationManager.removeUpdates(gpsLocationListener);
    	
    }

    
    /************************MODULO DE BAJADA DE DATOS*************************/
    
    
    /**
     * Iniciamos la creación del punto de interés
     */
    public void BeginCreatePoi(PointInterest newPoi){
    	CreatePoiDataTask downloadTask = new CreatePoiDataTask();
    	downloadTask.execute(newPoi);
    }
    
    /**
     * Its result string is the API's integer code as text, or "-1" when the call throws; the
     * progress dialog stays up for the whole call.
     */
    public class CreatePoiDataTask extends AsyncTask<PointInterest, Void, String> {
   	 
    	private final ProgressDialog dialog = new ProgressDialog(CreatePoiActivity.this);
    	
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.poi_creating));
		    dialog.show();
		}

		@Override
	    protected String doInBackground(PointInterest... params) {	   	        
   	        
    		try{
    			// params[0] is the PointInterest passed by BeginCreatePoi; only that first element
    			// is used.
    			int result = mApiManager.createNewPoi(deviceId, params[0]);
    			
    			String mensaje = String.valueOf(result);
   	        
	   	        return mensaje;
    		}
    		catch(Exception ex){
    			Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage() );    			
    		}
    		
    		// Reached only after an exception, so "-1" falls through to the generic error dialog
    		// below.
    		return "-1";
	    }
		
		
		protected void onPostExecute(String result) {
			try{
  				// Dismissed first so the progress dialog does not stay behind the result dialog.
  				if (dialog.isShowing()) {
		            dialog.dismiss();
		        }

  				// "1" shows the created message, "3" the permissions error, and every other value,
  				// including "-1", the generic creation error.
  				if(result.equals("1"))
				{
		           	// This local builder shadows the progress dialog field inside the branch.
		           	AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
			           dialog.setMessage(getResources().getString(R.string.poi_created));
			           dialog.setTitle(getResources().getString(R.string.app_name));
			           dialog.setPositiveButton("OK", null);
			           dialog.setCancelable(false);
			           dialog.create().show();
				} 
				else if(result.equals("3")){
					 AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
			           dialog.setMessage(getResources().getString(R.string.error_permisions_creating_poi));
			           dialog.setTitle(getResources().getString(R.string.app_name));
			           dialog.setPositiveButton("OK", null);
			           dialog.setCancelable(false);
			           dialog.create().show();	
				}
				else
		        {		           	
					AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
		           dialog.setMessage(getResources().getString(R.string.error_creating_poi));
		           dialog.setTitle(getResources().getString(R.string.app_name));
		           dialog.setPositiveButton("OK", null);
		           dialog.setCancelable(false);
		           dialog.create().show();	
		        }
        		
	        }
	        catch(Exception ex){
	        	Log.e("localizaMovil", "Excepcion refrescando mapa async" +ex.getMessage() );
	        }               		
		}
	}
    
    
    /***
     * INICIA LA DESCARGA DE LOS TIPOS DE POI
     */
    public void BeginPoiTypeDownload(){
    	DownloadPoiTypesDataTask downloadTask = new DownloadPoiTypesDataTask();
    	// The two empty strings are ignored by doInBackground.
    	downloadTask.execute("","");
    }
    
    /**
     * Descarga los tipos de POI y rellena el spinner al terminar
     */
    public class DownloadPoiTypesDataTask extends AsyncTask<String, Void, String> {
    	
		@Override
		protected void onPreExecute() {
			
		}

		/**
		 * Runs on a background thread and replaces poiTypeList with whatever the API returns.
		 */
		@Override
	    protected String doInBackground(String... params) {	   	        
   	        
    		try{
    			
   	        	poiTypeList = mApiManager.getPoiTypesList(deviceId); 
   	 	        
	   	        return "0";
    		}
    		catch(Exception ex){
    			Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage() );    			
    		}
    		
    		return "-1";
	    }
		
			
		/**
		 * The "0" or "-1" result is not checked: after a failed download the spinner is filled
		 * from the previous, initially empty, list.
		 */
		protected void onPostExecute(String result) {
			try{
  				
				FillPoiTypeSpinner();
        		
	        }
	        catch(Exception ex){
	        	Log.e("localizaMovil", "Excepcion refrescando mapa async" +ex.getMessage() );
	        }               		
		}
	}
    
    
    /**
     * Labels are taken in list order from getTipo, so the click handler can map a selected label
     * back to its PoiType by text.
     */
    public void FillPoiTypeSpinner(){

    	List<String> list = new ArrayList<String>();
    	for(PoiType poiType : poiTypeList)
    	{
    		list.add(poiType.getTipo());
    	}
  
    	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
    	spinnerPoiType.setAdapter(dataAdapter);
    }    
    
   
	
	public class GpsLocationListener implements LocationListener {
		
        @Override
        public void onLocationChanged(Location realLocation) { 
            Log.i("MobileTracker","OnLocationchanged");
            try{
                // Shows green "fix" text when the location reports an accuracy and red "no fix"
                // text otherwise; in both cases the position is stored and the button is enabled
                // below.
                if (realLocation.hasAccuracy()) {
                	gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_fix));
                	gpsSignalIndicator.setTextColor(Color.GREEN);
                } else {
                	gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_no_fix));
                	gpsSignalIndicator.setTextColor(Color.RED);
                } 
                
                double latitude= realLocation.getLatitude();
                double longitude = realLocation.getLongitude();
                
                
                // Overwritten on every update, so a later fix replaces the point the user will
                // submit.
                mSelectedPlaceLatLng = new LatLng(latitude, longitude);
                
                // Exceptions in this handler are swallowed, so if anything above throws, the
                // button keeps its previous state.
                buttonCreatePoi.setEnabled(true);
            	
            }
            catch(Exception ex){            	
            }
        }

        @Override
        public void onProviderDisabled(String provider) {          
        }

        @Override
        public void onProviderEnabled(String provider) {            
        }
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	
        }

	}
}
