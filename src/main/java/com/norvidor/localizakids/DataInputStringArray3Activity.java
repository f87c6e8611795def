/*
 * Lets the user pick several ElementAdditionalInfoElement entries, downloaded through ApiManager,
 * and hands their ids back to the caller. The ids already chosen come in as the "data" extra, for
 * example "2;5", and are kept in selectedString until the download ends.
 * DownloadElementAdditionalInfoElementsDataTask fills the list off the UI thread, then
 * fillMultiSpinner shows one row per entry, ticking those whose id is in selectedString. Accept
 * maps each ticked row back to the entry at the same index and returns the ids as a ";"-joined
 * string under "result" with result code 9.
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

public class DataInputStringArray3Activity extends Activity
		implements MultiSpinner.MultiSpinnerListener{
	/**
	 * Result code 9 goes with the "result" extra when Accept closes this form.
	 */
	public static int RESULT_DATA_INPUT_STRING_ARRAY_3		= 9;
	private ApiManager mApiManager;
	SharedPreferences sharedPref;
	Context context;
	/**
	 * Null until doInBackground assigns it; its order fixes the row order of the spinner and the
	 * index used by Accept.
	 */
	List<ElementAdditionalInfoElement> elementAdditionalInfoElementList;
	MultiSpinner multiSpinner;
    /**
     * Stays null when the intent has no "data" extra; fillMultiSpinner then leaves every row
     * unticked.
     */
    private String selectedString;
	
	Button btnLoginDialog;
	CheckBox checkBoxRememberCredentials;
	public DataInputStringArray3Activity currentActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.data_input_string_array_form_3);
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
        
        // Runs asynchronously: onCreate finishes and Accept can be pressed before the list
        // arrives.
        BeginElementAdditionalInfoElementsDownload();
        
		buttonAccept.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Any exception here shows the toast and leaves the screen open. For example, the
				// list is still null while the download is running.
				try{
					// Each ticked row adds its id and a ";": ticked rows with ids 2 and 7 give
					// "2;7;". With nothing ticked the empty string is returned and the form still
					// closes.
					String selectedIds = "";
					int i =0; 
					// multiSpinner.selected is indexed in step with
					// elementAdditionalInfoElementList because both come from the same ordered
					// list in fillMultiSpinner.
					for (i = 0; i < multiSpinner.selected.length; i++) {
						if (multiSpinner.selected[i]) {
							selectedIds = selectedIds + String.valueOf(elementAdditionalInfoElementList.get(i).getId());
							selectedIds = selectedIds + ";";
						}
					}
					
					
        			Intent data = new Intent();
           			data.putExtra("result", selectedIds);
           			setResult(RESULT_DATA_INPUT_STRING_ARRAY_3, data);
					finish();
				 } catch (Exception ex){
		    			Toast.makeText(DataInputStringArray3Activity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();
				 }
			}
		});
		

    }
	
	
	public void BeginElementAdditionalInfoElementsDownload(){
		new DownloadElementAdditionalInfoElementsDataTask().execute("", "");
	 }
	 
	 
	 public class DownloadElementAdditionalInfoElementsDataTask extends AsyncTask<String, Void, String> {
		 @Override
		 protected void onPreExecute() {
			
		 }
		 
		 @Override
		 protected String doInBackground(String... params) {
			 try {
				 // Exceptions are logged and reported as "-1"; the list keeps its earlier value,
				 // null on the first run.
				 elementAdditionalInfoElementList = mApiManager.getElementAddtionalInfoElements("");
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
					 Toast.makeText(DataInputStringArray3Activity.this, getResources().getString(R.string.server_connection_problem), Toast.LENGTH_LONG).show();
					 finish();
					 return;
				 }
				 // Reached only on success, so fillMultiSpinner always sees a list returned by
				 // ApiManager.
				 fillMultiSpinner();
			 } catch (Exception ex) {
				 Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
			 }
		 }
	 }
	 
	public void fillMultiSpinner(){
		List<String> listOfStrings = new ArrayList<String>();
		for (ElementAdditionalInfoElement item :elementAdditionalInfoElementList ){
			listOfStrings.add(item.getName());
		}

        String[] selectedItems;
        
        try{
        	// split throws on a null selectedString; the catch substitutes an empty array so every
        	// row is unticked. Trailing empty parts are dropped, so "2;7;" gives two entries.
        	selectedItems =selectedString.split(";");
        } catch (Exception ex){
        	selectedItems = new String[0];
        } 
        
        List<Boolean> listOfBooleans = new ArrayList<Boolean>();
        for (int i = 0; i < listOfStrings.size(); i++) {
        	Boolean isDayContained = false;
        	if (selectedItems != null){
        		// A bad entry is caught per row. It leaves that row unticked and the spinner is still filled.
        		try{
        		for (int j = 0 ; j < selectedItems.length ; j++){
     				// Compares the row's id: "2" ticks the row of id two.
     				if (elementAdditionalInfoElementList.get(i).getId() == (Integer.parseInt(selectedItems[j]))){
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
		
		// "Seleccione" is passed together with the names and flags; the two lists line up by
		// index.
		multiSpinner.setItemsSelections(listOfStrings, listOfBooleans, "Seleccione", this);
	}
	 
	@Override
	public void onItemsSelected(boolean[] selected) {
	}
	/**
	 * Empty on purpose, so the back key is ignored: Accept, or a failed download, closes the screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
