/*
 * Edits five optional integer values, each shown by a checkbox that toggles its text field, and
 * returns them together with their sum. onCreate hides the fields, attaches the five toggle
 * listeners, then pre-fills them from the "data" extra, a list of "type,value" pairs separated by
 * semicolons. The accept button reads the checked, non-empty fields in order 1 to 5. It returns a
 * comma-joined string of the five values plus their total under "result" with result code 5. Back
 * presses are ignored, so accept is the only way to leave the form.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class DataInput1Activity extends Activity {

	public DataInput1Activity currentActivity = null;
	
	Context context;
	SharedPreferences sharedPref; 
    CheckBox checkBoxRememberCredentials;
    /**
     * Sent as the result code by setResult instead of Activity.RESULT_OK, so the caller must
     * compare against this value.
     */
    public static int RESULT_DATA_INPUT_FORM = 5;
    Button btnLoginDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_input_form);
        this.context = getApplicationContext();
        
        currentActivity = this;
        
        Button acceptButton = (Button) findViewById(R.id.accept_button);
        
        final EditText txtData1 = (EditText) findViewById(R.id.editTextDataSubElement1);
        final EditText txtData2 = (EditText) findViewById(R.id.editTextDataSubElement2);
        final EditText txtData3 = (EditText) findViewById(R.id.editTextDataSubElement3);        
        final EditText txtData4 = (EditText) findViewById(R.id.editTextDataSubElement4);
        final EditText txtData5 = (EditText) findViewById(R.id.editTextDataSubElement5);
        
        final CheckBox chkData1 = (CheckBox)findViewById(R.id.checkBoxSubElement1);
        final CheckBox chkData2 = (CheckBox)findViewById(R.id.checkBoxSubElement2);
        final CheckBox chkData3 = (CheckBox)findViewById(R.id.checkBoxSubElement3);        
        final CheckBox chkData4 = (CheckBox)findViewById(R.id.checkBoxSubElement4);
        final CheckBox chkData5 = (CheckBox)findViewById(R.id.checkBoxSubElement5);
        
        // All fields start hidden; only a checked box or a pre-filled positive value makes one
        // visible.
        txtData1.setVisibility(View.INVISIBLE);
        txtData2.setVisibility(View.INVISIBLE);
        txtData3.setVisibility(View.INVISIBLE);
        txtData4.setVisibility(View.INVISIBLE);
        txtData5.setVisibility(View.INVISIBLE);
        
        // Unchecking hides the field but keeps its text; the accept handler ignores the text of
        // any unchecked box, and the four listeners below follow the same rule.
        chkData1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					txtData1.setVisibility(View.VISIBLE);
				else
					txtData1.setVisibility(View.INVISIBLE);
				
			}
		});
        
        chkData2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					txtData2.setVisibility(View.VISIBLE);
				else
					txtData2.setVisibility(View.INVISIBLE);
				
			}
		});
        
        chkData3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					txtData3.setVisibility(View.VISIBLE);
				else
					txtData3.setVisibility(View.INVISIBLE);
				
			}
		});
        
        chkData4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					txtData4.setVisibility(View.VISIBLE);
				else
					txtData4.setVisibility(View.INVISIBLE);
				
			}
		});
        
        chkData5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					txtData5.setVisibility(View.VISIBLE);
				else
					txtData5.setVisibility(View.INVISIBLE);
				
			}
		});
        
        
        
        final String currentData;
        //Recuperamos los datos y los cargamos. Sino se introducen datos damos valor 0.        
        try{
        	// Example: "1,3;4,2" checks box 1 with 3 and box 4 with 2, leaving the rest unchecked
        	// and hidden.
        	currentData = getIntent().getStringExtra ("data");
        	
	        if(currentData != null && currentData != ""){
	        	String [] currentDataWarray = currentData.split(";");
	        	
	        	for(String currentSubElementData : currentDataWarray){
	        		String [] currentSingleDataArray = currentSubElementData.split(",");
	        		
	        		// A pair without a comma or with a non-integer part throws; the catch below
	        		// stops the loop, so pairs already applied stay and later ones are skipped.
	        		int subElementType = Integer.parseInt(currentSingleDataArray[0]);
	        		int subElementValue = Integer.parseInt(currentSingleDataArray[1]);
	        		
	        		// Types outside 1 to 5 match no case and are ignored; a repeated type
	        		// overwrites the earlier text.
	        		switch(subElementType){
	        			case 1:
	        				// Zero or negative values leave the box unchecked and its field
	        				// hidden.
	        				if(subElementValue > 0){
	        					chkData1.setChecked(true);
	        					txtData1.setVisibility(View.VISIBLE);
	        					txtData1.setText(String.valueOf(subElementValue));
	        				}
	        				break;
	        			case 2:
	        				if(subElementValue > 0){
		        					chkData2.setChecked(true);
		        					txtData2.setVisibility(View.VISIBLE);
		        					txtData2.setText(String.valueOf(subElementValue));
		        				}
		        				break;
	        			case 3:
	        				if(subElementValue > 0){
	        					chkData3.setChecked(true);
	        					txtData3.setVisibility(View.VISIBLE);
	        					txtData3.setText(String.valueOf(subElementValue));
	        				}
	        				break;
	        			case 4:
	        				if(subElementValue > 0){
	        					chkData4.setChecked(true);
	        					txtData4.setVisibility(View.VISIBLE);
	        					txtData4.setText(String.valueOf(subElementValue));
	        				}
	        				break;
	        			case 5:
	        				if(subElementValue > 0){
		        					chkData5.setChecked(true);
		        					txtData5.setVisibility(View.VISIBLE);
		        					txtData5.setText(String.valueOf(subElementValue));
		        				}
		        				break;
	        		}
	        	}
	        	
	        }
        }
        catch(Exception ex){
        	
        }
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
	        	  
	        	  // Sum of the parsed values of checked, non-empty fields; unchecked or empty
	        	  // fields add 0.
	        	  int totalDataValue = 0;
		    	  String resultData = "";
			      
			      //Comprobamos que los datos se rellenan correctamente
			      if(txtData1.getText().toString().length() > 0 && chkData1.isChecked()){
        		  
			    	  // If parsing fails, the toast is shown and the form stays open.
			    	  // Negative numbers parse and count towards the total.
			    	  try{
			    		  int subValue = Integer.parseInt(txtData1.getText().toString());
			    		  totalDataValue += subValue;
			    		  resultData += String.valueOf(subValue) + ",";
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInput1Activity.this, "Por favor, introduzca un valor válido para la acera izquierda", Toast.LENGTH_LONG).show();
			    		  return;
			    	  }
			     
			      } else {
			    	  resultData += "0,";
			    	  
			      }
			      
			      // Same rule as the first field, with its own message on a parse failure.
			      if(txtData2.getText().toString().length() > 0 && chkData2.isChecked()){
			    	  try{
			    		  int subValue = Integer.parseInt(txtData2.getText().toString());
			    		  totalDataValue += subValue;
			    		  resultData += String.valueOf(subValue) + ",";
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInput1Activity.this, "Por favor, introduzca un valor válido para la acera derecha", Toast.LENGTH_LONG).show();
			    		  return;
			    	  }
			      } else {
			    	  resultData += "0,";
			      }
			    
			      if(txtData3.getText().toString().length() > 0 && chkData3.isChecked()){
			    	  try{
			    		  int subValue = Integer.parseInt(txtData3.getText().toString());
			    		  totalDataValue += subValue;
			    		  resultData += String.valueOf(subValue) + ",";
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInput1Activity.this, "Por favor, introduzca un valor válido para el parking izquierdo", Toast.LENGTH_LONG).show();
			    		  return;
			    	  }			    	  
			      } else {
			    	  resultData += "0,";
			      }
			      
			      if(txtData4.getText().toString().length() > 0 && chkData4.isChecked()){
			    	  try{
			    		  int subValue = Integer.parseInt(txtData4.getText().toString());
			    		  totalDataValue += subValue;
			    		  resultData += String.valueOf(subValue) + ",";
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInput1Activity.this, "Por favor, introduzca un valor válido para el parking derecho", Toast.LENGTH_LONG).show();
			    		  return;
			    	  }			    	  
			      } else {
			    	  resultData += "0,";
			      }
			      
			      if(txtData5.getText().toString().length() > 0 && chkData5.isChecked()){
			    	  try{
			    		  int subValue = Integer.parseInt(txtData5.getText().toString());
			    		  totalDataValue += subValue;
			    		  resultData += String.valueOf(subValue) + ",";
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInput1Activity.this, "Por favor, introduzca un valor válido para la zona de rodadura", Toast.LENGTH_LONG).show();
			    		  return;
			    	  }			    	  
			      } else {
			    	  resultData += "0,";
			      }     			            				     

			      // The total goes last, giving six numbers: with box 1 at 3 and box 3 at 2, the
			      // result is "3,0,2,0,0,5".
			      resultData += String.valueOf(totalDataValue);			     			      
			      
	          	  Intent returnIntent = new Intent();
	          	  returnIntent.putExtra("result",resultData);
	          	  // Nothing is returned if any checked field fails to parse, because each catch
	          	  // above returns before this point.
	          	  setResult(DataInput1Activity.RESULT_DATA_INPUT_FORM,returnIntent);
	          	  finish();
	        	  
		    }
		  });
    }
    
    /**
     * Left empty so the back key cannot close the form without a result.
     */
    @Override
    public void onBackPressed() {
       //No hacemos nada        
    }
}
