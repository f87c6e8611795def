/*
 * Lets the user register a scanned code together with a chosen point type, container type and
 * current GPS position. onCreate starts GPS updates and two background downloads that fill the two
 * spinners, and it keeps the scan button disabled until the first location arrives. Pressing the
 * button opens an external scanner app. Its result comes back through onActivityResult and starts
 * a task that sends the code, the matched type ids and mSelectedPlaceLatLng to ApiManager. The UI
 * thread and the background tasks share the type lists, deviceId and the last position through
 * fields.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.ArrayList;

public class WamaInstallerActivity extends Activity {

	private Button buttonCaptureCode;
	private TextView info;
	private Spinner spinnerPoiType;
	private Spinner spinnerContainerType;
	
	private String deviceId;
	private String mUser;
	private String mPassword;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Starts at (0, 0) in onCreate and is replaced by every location update; its latitude and
	 * longitude are sent with each registration.
	 */
	private LatLng mSelectedPlaceLatLng;
	
	/**
	 * Assigned on a background thread by DownloadPoiTypesDataTask and stays null until that
	 * download succeeds; it is later searched to turn the selected label back into an id.
	 */
	private List<PoiType> poiTypeList;  // lista de tipos de POIs
	
	/**
	 * Set to this in onCreate and used as the context for the result dialogs that the registration
	 * task builds.
	 */
	public WamaInstallerActivity currentActivity = null;
	
	private ApiManager mApiManager;
	
	/**
	 * Filled by DownloadContainerTypesDataTask and read back when the selected container name is
	 * mapped to its id.
	 */
	private List<ContainerType> containerTypeList;
	
	private TextView gpsSignalIndicator;
	
	final Context context = this;  // este contexto
	
	/**
	 * The request in onCreate and the removal in onDestroy must both use this same instance.
	 */
	private LocationListener gpsLocationListener = new GpsLocationListener();
	private LocationManager locationManager = null; // manager de acceso al GPS

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wama_installer);
		
		// Recuperamos controles UI
		spinnerPoiType = (Spinner)this.findViewById(R.id.spinnerPoiTypeCreatePoi);
		spinnerContainerType = (Spinner)this.findViewById(R.id.spinnerContainerTypeCreatePoi);
		buttonCaptureCode = (Button)this.findViewById(R.id.capture_code_button);
		gpsSignalIndicator = (TextView)this.findViewById(R.id.gps_signal_indicator);
		
		// Stays disabled until the first location update, so no code can be scanned before
		// mSelectedPlaceLatLng holds a reported position.
		buttonCaptureCode.setEnabled(false);
		
		// Recuperamos datos del intent
			Bundle extras = getIntent().getExtras();
			
			// Listener GPS
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// A minimum time and distance of zero ask for every GPS update, and each one refreshes
			// the indicator and the stored position.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
	    
		currentActivity = this;
		mSelectedPlaceLatLng = new LatLng(0, 0);
		mApiManager = new ApiManager();

		// Recuperamos identificador usuario y password
		if (extras != null) {
			// These are read only when extras exist; without them deviceId stays null and is
			// passed to the API calls unchanged.
			this.deviceId = extras.getString("deviceid");
			this.mUser = extras.getString("user");
			this.mPassword = extras.getString("password");
		}
		
		// Recuperamos del servidor los listados de tipos de POIs y de tipos de contenedores
		this.BeginPoiTypeDownload();
		// The two downloads run as separate tasks and may finish in either order; each one fills
		// only its own spinner.
		this.BeginContainerTypeDownload();
		
		buttonCaptureCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// This is the action of the external barcode scanner app. Request code 0 is
				// checked again in onActivityResult.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				try {
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					// When no app handles the action, the user gets a toast instead of a crash.
					Toast.makeText(WamaInstallerActivity.this, getResources().getString(R.string.scanner_not_installed), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		info = (TextView)this.findViewById(R.id.textViewInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    // Only a successful result for request 0 goes on; a cancelled scan does nothing.
	    if (requestCode == 0) {
	        if (resultCode == RESULT_OK) {
	            // SCAN_RESULT holds the decoded text, which is shown and then sent for
	            // registration.
	            String contents = intent.getStringExtra("SCAN_RESULT");
	            info.setText(contents);
	            BeginRegisterWamaDeviceInstallation(contents);
	        }
	    }
	}
	
	/**
	 * A new task object is needed for each scan because an AsyncTask instance can be executed only
	 * once.
	 */
	public void BeginRegisterWamaDeviceInstallation(String code) {
		// Lanzamos el AsycnTask para enviar los datos al servidor
		new RegisterWamaDeviceInstallationDataTask().execute(code);
	}
	
	public void BeginPoiTypeDownload() {
		// Lanzamos el AsycnTask para descargar el listado de tipos de POIs del servidor
	    new DownloadPoiTypesDataTask().execute("", "");
	}
	
	// Rellenar spinner con el listado de tipos de puntos de interes
	public void FillPoiTypeSpinner() {
		
		List<String> lables = new ArrayList<String>();

        // If the download failed, the list is still null and this loop throws; the caller's catch
        // only logs it, so the spinner stays empty.
        for (PoiType poi : poiTypeList) {
            lables.add(poi.getTipo());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, lables);

        // attaching data adapter to spinner
        spinnerPoiType.setAdapter(dataAdapter);
    }
	
	public void BeginContainerTypeDownload() {
		// Lanzamos el AsycnTask para descargar el listado de tipos de Contenedores del servidor
	    new DownloadContainerTypesDataTask().execute("", "");	    
	}
	
	// Rellenar spinner con el listado de tipos de contenedores
	public void FillContainerTypeSpinner() {
		
		List<String> lables = new ArrayList<String>();

        for (ContainerType container : containerTypeList) {
            // Container names fill the spinner in list order, and the same null case applies as
            // for point types.
            lables.add(container.getName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, lables);

        // attaching data adapter to spinner
        spinnerContainerType.setAdapter(dataAdapter);
    }
	
	
	public class DownloadContainerTypesDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params)
		{
			try {
				
				// Runs off the UI thread and assigns the field directly; FillContainerTypeSpinner
				// reads it later from onPostExecute.
				containerTypeList = mApiManager.getContainerTypesList(deviceId);
				
				Log.i("MobileTracker", "ContainerTypeList: " + containerTypeList.size());
				
				return "0";
				
			} catch (Exception ex) {
				Log.e("LocalizaMovil", "Excepcion DownloadContainerTypesDataTask" + ex.getMessage());
				// onPostExecute ignores this status and always tries to fill the spinner.
				return "-1";
			}
			
		}

		@Override
		protected void onPostExecute(String results) 
		{	
    		try {				
    			FillContainerTypeSpinner();
    		}
    		catch (Exception ex)
    		{
    			Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
    		}
		}
	}
	
	public class DownloadPoiTypesDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params)
		{
			try {
				
				// Like the container download, a failure leaves the list null; the returned status
				// is never checked.
				poiTypeList = mApiManager.getPoiTypesList(deviceId);
				
				return "0";
				
			} catch (Exception ex) {
				Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage());
				return "-1";
			}
			
		}

		@Override
		protected void onPostExecute(String results) 
		{	
    		try {
    			
    			FillPoiTypeSpinner();
    		}
    		catch (Exception ex)
    		{
    			Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
    		}
		}
	}
	
public class RegisterWamaDeviceInstallationDataTask extends AsyncTask<String, Void, String> {
	
		/**
		 * Built with the activity as context when the task is created, shown before the network
		 * call and dismissed after it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(WamaInstallerActivity.this);
		
		// can use UI thread here

	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage(getResources().getString(R.string.sending_information));
	        this.dialog.show();
	        
	    }
		

		@Override
		protected String doInBackground(String... params) {
			try {
				
				// The spinner item is the label string, so it is matched back by text. If the
				// entry with that label has id 7, categoryId becomes 7. With no selection or no
				// match it stays 0, and with duplicate labels the first one wins.
				String category = (String) spinnerPoiType.getSelectedItem();
				int categoryId = 0;
				for (PoiType poiType : poiTypeList)
				{
					if (poiType.getTipo().equals(category))
					{
						categoryId = poiType.getId();
						break;
					}
				}
				
				String containertype = (String) spinnerContainerType.getSelectedItem();
				int containerTypeId = 0;
				// Same lookup for the container type: the first matching name gives the id,
				// otherwise 0 is sent.
				for (ContainerType containerType : containerTypeList)
				{
					
					if (containerType.getName().equals(containertype))
					{
						containerTypeId = containerType.getId();
						break;
					}
				}
				
				
				// params[0] is the scanned code, and the server's reply string is passed unchanged
				// to onPostExecute.
				return mApiManager.registerWamaDevice(deviceId, params[0], categoryId, containerTypeId, mSelectedPlaceLatLng.latitude, mSelectedPlaceLatLng.longitude);
				
			} catch (Exception ex) {
				Log.e("LocalizaMovil", "Excepcion SendQRDataTask" + ex.getMessage());
				// "-1" matches neither known reply, so onPostExecute shows the generic
				// registration error.
				return "-1";
			}
		}
		
		@Override
		protected void onPostExecute(String results) {
			try	{
				
				// The progress dialog is removed first so it never stays on top of the result
				// dialog.
				if (this.dialog.isShowing()) {
		            this.dialog.dismiss();
		        }
				
				// The exact reply text picks the message: "OK" means registered, "ALREADY EXISTS"
				// means a duplicate, and anything else means a registration error.
				if (results.equals("OK")){
					// Construimos el dialog box de dispositivo registrado
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
					dialogBuilder.setMessage(getResources().getString(R.string.device_registered));
					dialogBuilder.setTitle(getResources().getString(R.string.app_name));
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.setCancelable(false);
					dialogBuilder.create().show();
				
				}
				else if (results.equals("ALREADY EXISTS")){
					// Construimos el dialog box de dispositivo ya existente
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
					dialogBuilder.setMessage(getResources().getString(R.string.error_registering_device_already_exists));
					dialogBuilder.setTitle(getResources().getString(R.string.app_name));
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.setCancelable(false);
					dialogBuilder.create().show();
				}
				else {
					// Ha habido algun error en el envio
					// Construimos el dialog box de error de registro
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
					dialogBuilder.setMessage(getResources().getString(R.string.error_registering_device));
					dialogBuilder.setTitle(getResources().getString(R.string.app_name));
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.setCancelable(false);
					dialogBuilder.create().show();
				}
    		}
    		catch (Exception ex) {
    			// Construimos el dialog box de error de envio
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
				// A null result makes equals throw, which ends up here and shows the send error
				// instead.
				dialogBuilder.setMessage(getResources().getString(R.string.error_sending_qr));
				dialogBuilder.setTitle(getResources().getString(R.string.app_name));
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.setCancelable(false);
				dialogBuilder.create().show();
	
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wama_installer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy () {
		
		// After the base call the listener is removed, so the location manager stops calling into
		// the destroyed activity.
		super.onDestroy();
		
		// Desregistramos el listener del GPS
		locationManager.removeUpdates(gpsLocationListener);
		
	}

/**
 * An inner class, so it can update the indicator, the position field and the button directly.
 */
public class GpsLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			Log.i("MobileTracker", "OnLocationchanged");

			try {

				// Comprobamos si tiene señal GPS
				if (location.hasAccuracy()) {
					// hasAccuracy only chooses the indicator text and colour; the position is
					// stored and the button enabled in both cases.
					gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_fix));
					gpsSignalIndicator.setTextColor(Color.GREEN);
				} else {
					gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_no_fix));
					gpsSignalIndicator.setTextColor(Color.RED);
				}

				mSelectedPlaceLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				// The first update enables the button, and later updates leave it enabled.
				buttonCaptureCode.setEnabled(true);
			}

			catch (Exception ex) {

			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	}
}
