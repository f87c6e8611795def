/*
 * Offers the ElementCleaningMethod entries from ApiManager as a multi-select list and returns the
 * ticked ids to the caller. The starting ticks come from the "data" extra, a ";"-separated id
 * string, which fillMultiSpinner matches against each entry's id once the background download
 * ends. Accept walks multiSpinner.selected by index against the same list and returns the ids
 * joined with ";" under "result", with result code 7. A failed download shows a toast and closes
 * the form with no result.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DataInputStringArrayActivity extends Activity
		implements MultiSpinner.MultiSpinnerListener{
	public static int RESULT_DATA_INPUT_STRING_ARRAY		= 7;
	private ApiManager mApiManager;
	SharedPreferences sharedPref;
	Context context;
	/**
	 * Written by the download task off the UI thread; null until it succeeds, and its order is the
	 * order of the spinner rows.
	 */
	List<ElementCleaningMethod> elementCleaningMethodList;
	MultiSpinner multiSpinner;
    private String selectedString;
	
	Button btnLoginDialog;
	CheckBox checkBoxRememberCredentials;
	public DataInputStringArrayActivity currentActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.data_input_string_array_form);
    	context = getApplicationContext();
    	currentActivity = this;
    	
    	mApiManager = new ApiManager();
		
		Button buttonAccept = (Button) findViewById(R.id.accept_button);
		EditText editTextData = (EditText) findViewById(R.id.editTextData);
		multiSpinner = (MultiSpinner) findViewById(R.id.simpleMultiSpinner);
        try {
        	Intent intent = getIntent();
            selectedString = intent.getStringExtra("data");
        } catch (Exception e){
        	
        }
        
        // Asynchronous, so selectedString is already read when fillMultiSpinner uses it after the
        // download.
        BeginElementCleaningMethodsDownload();
        
		buttonAccept.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// An exception here, such as a null list while the download is still running,
				// shows the toast and keeps the form open.
				try{
					// Ticked rows with ids 3 and 8 produce "3;8;"; no ticks produce "", which is
					// still returned.
					String selectedIds = "";
					int i =0; 
					for (i = 0; i < multiSpinner.selected.length; i++) {
						if (multiSpinner.selected[i]) {
							selectedIds = selectedIds + String.valueOf(elementCleaningMethodList.get(i).getId());
							selectedIds = selectedIds + ";";
						}
					}
					
					
        			Intent data = new Intent();
           			data.putExtra("result", selectedIds);
           			setResult(RESULT_DATA_INPUT_STRING_ARRAY, data);
					finish();
				 } catch (Exception ex){
		    			Toast.makeText(DataInputStringArrayActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();
				 }
			}
		});
		

    }
	
	
	public void BeginElementCleaningMethodsDownload(){
		new DownloadElementCleaningMethodsDataTask().execute("", "");
	 }
	 
	 
	 public class DownloadElementCleaningMethodsDataTask extends AsyncTask<String, Void, String> {
		 @Override
		 protected void onPreExecute() {
			
		 }
		 
		 @Override
		 protected String doInBackground(String... params) {
			 try {
				 // On failure the exception is logged and "-1" makes onPostExecute close the form.
				 elementCleaningMethodList = mApiManager.getElementCleaningMethods("");
				 return "0";
			 } catch (Exception ex) {
				 Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage());
				 return "-1";
			 }
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			 try {
				 // A failed download leaves no list to choose from: the form says so and closes
				 // without a result.
				 if (result.equals("-1")) {
					 Toast.makeText(DataInputStringArrayActivity.this, getResources().getString(R.string.server_connection_problem), Toast.LENGTH_LONG).show();
					 finish();
					 return;
				 }
				 fillMultiSpinner();
			 } catch (Exception ex) {
				 Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
			 }
		 }
	 }
	 
	public void fillMultiSpinner(){
		List<String> listOfStrings = new ArrayList<String>();
		for (ElementCleaningMethod item :elementCleaningMethodList ){
			listOfStrings.add(item.getName());
		}

		// Any exception not caught inside, for example from setItemsSelections, is logged and the
		// spinner is left unfilled.
		try
		{
        // With no "data" extra, split throws and selectedItems keeps this array of nulls;
        // parseInt(null) then throws inside the row loop, so every row stays unticked.
        String[] selectedItems= new String[listOfStrings.size()];
        try{
        	selectedItems =selectedString.split(";");
        } catch (Exception ex){
        } 
        
        List<Boolean> listOfBooleans = new ArrayList<Boolean>();
        for (int i = 0; i < listOfStrings.size(); i++) {
        	Boolean isDayContained = false;
        	if (selectedItems != null){
        		// Caught per row, so one bad entry such as "x" leaves just that row unticked and
        		// the others are still checked.
        		try{
	        		for (int j = 0 ; j < selectedItems.length ; j++){
	     				// Compares the row's id: "3;8" ticks the rows of ids three and eight.
	     				if (elementCleaningMethodList.get(i).getId() == (Integer.parseInt(selectedItems[j]))){
	         				isDayContained = true;
	         			}
	         		}
        		} catch (Exception ex){
        		  	
        		  }
        	}
			if (isDayContained ){
				listOfBooleans.add(true);
			} else {
				listOfBooleans.add(false);
			}
		}
		
		multiSpinner.setItemsSelections(listOfStrings, listOfBooleans, "Seleccione", this);
	}catch (Exception e){
		Log.e(e.getMessage(), "MasiveCapture");
	}
	}
	 
	@Override
	public void onItemsSelected(boolean[] selected) {
	}
	/**
	 * Empty, so the back key does nothing; the form closes through Accept or after a failed
	 * download.
	 */
	@Override
	public void onBackPressed() {
	}
}
