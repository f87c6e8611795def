/*
 * Lets the user edit device id, report period, server URL, server port and working mode, then
 * stores them in the app's default shared preferences. onCreate fills the fields from string
 * extras. The save button parses the two numeric fields and writes all five values. After the user
 * confirms the alert, it returns ChildActivity.RESULT_RELOAD_CONFIG to the caller.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class SettingsActivity extends Activity
{
	private EditText editTextDeviceId;
	private EditText editTextReportPeriod;
	private EditText editTextServerUrl;
	private EditText editTextServerPort;
	private Spinner spinnerWorkingMode;
	
	private Button buttonSave;
	private Button buttonCancel;
	
	/**
	 * The activity itself, used as the context for the confirmation dialog.
	 */
	final Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		editTextDeviceId = (EditText)findViewById(R.id.editTextDeviceId);
		editTextReportPeriod = (EditText)findViewById(R.id.editTextReportPeriod);
		editTextServerUrl = (EditText)findViewById(R.id.editTextServerUrl);
		editTextServerPort = (EditText)findViewById(R.id.editTextServerPort);
		spinnerWorkingMode = (Spinner)findViewById(R.id.spinnerWorkingMode);
		
		buttonSave = (Button)findViewById(R.id.buttonSave);
		buttonCancel = (Button)findViewById(R.id.buttonCancel);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			editTextDeviceId.setText(extras.getString("deviceid"));
			editTextReportPeriod.setText(extras.getString("trackingperiod"));
			editTextServerUrl.setText(extras.getString("serverurl"));
			editTextServerPort.setText(extras.getString("serverport"));
			
			// When extras are present, workingmode must be a numeric string; a missing or
			// non-numeric value makes parseInt throw here. The number is used directly as the
			// spinner position, so 2 selects the third entry.
			int nWorkingMode = Integer.parseInt(extras.getString("workingmode"));
			
			
			spinnerWorkingMode.setSelection(nWorkingMode);
	    }
		
		
		buttonSave.setOnClickListener(new View.OnClickListener() 
    	{
            @Override
            public void onClick(View view) 
            {	            	
            	String nombreDeviceID;
        		int nTrackingPeriod;
        		String nombreServerUrl;
        		int nServerPort;
        		int nWorkingMode;
        		
        		try
        		{	
        			nombreDeviceID = editTextDeviceId.getText().toString();
        			// Period and port must parse as int. Text like "30s" or an empty field lands
        			// in the catch, shows a toast and saves nothing.
        			nTrackingPeriod = Integer.parseInt(editTextReportPeriod.getText().toString());
        			nombreServerUrl = editTextServerUrl.getText().toString();
        			nServerPort = Integer.parseInt(editTextServerPort.getText().toString());	
        			
        			// The mode is stored as the spinner position, matching how onCreate restores
        			// it.
        			nWorkingMode = spinnerWorkingMode.getSelectedItemPosition();
        		}
        		catch (Exception ex)
        		{
        			Toast.makeText(SettingsActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();
        			return;
        		}
        			
        		try
        		{
        			// Default preferences are shared across the app; period, port and mode are
        			// written as ints although they arrive as string extras.
        			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        			editor.putString("deviceid", nombreDeviceID);
        			editor.putInt("trackingperiod", nTrackingPeriod);
        			editor.putString("serverurl", nombreServerUrl);
        			editor.putInt("serverport", nServerPort);
        			editor.putInt("workingmode", nWorkingMode);
        			editor.commit();
        		}
        		catch (Exception ex)
        		{
        			// If writing fails, the click ends silently with no dialog and no result.
        			return;
        		}
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Información");
                builder.setMessage("Parámetros grabados correctamente");
                builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() 
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	// The result is set only when Aceptar is pressed; dismissing the dialog
	                	// any other way leaves the activity open.
	                	setResult(ChildActivity.RESULT_RELOAD_CONFIG);
	                	finish();
	                  }
	            });
               builder.create().show();
            }
    	});
		
		buttonCancel.setOnClickListener(new View.OnClickListener()
    	{
            @Override
            public void onClick(View view) 
            {
            	// No setResult call here, so the caller receives Android's default
            	// RESULT_CANCELED.
            	finish();
            }	
    	});
	}

	
    

}
