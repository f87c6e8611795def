/*
 * Edits a single integer: it pre-fills the field from the "data" int extra and, on accept, returns
 * the parsed value as the int extra "result" with result code 5. Empty or non-integer input shows
 * a toast and keeps the form open, and back presses are ignored.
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
import android.widget.EditText;
import android.widget.Toast;

public class DataInputSingleIntActivity extends Activity {

	public DataInputSingleIntActivity currentActivity = null;
	
	Context context;
	SharedPreferences sharedPref; 
    CheckBox checkBoxRememberCredentials;
    public static int RESULT_DATA_INPUT_FORM = 5;
    Button btnLoginDialog;
    public int data = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_input_single_int_form);
        this.context = getApplicationContext();
        
        currentActivity = this;
        
        Button acceptButton = (Button) findViewById(R.id.accept_button);
        final EditText txtData = (EditText) findViewById(R.id.editTextData);
                
        //Recuperamos los datos y los cargamos. Sino se introducen datos damos valor 0.        
        try{
        	// A missing extra and an explicit 0 both read as 0 and leave the field empty.
        	int currentData = getIntent().getIntExtra("data", 0);
        	
	        if(currentData != 0){
	        	txtData.setText(String.valueOf(currentData));        	
	        }
        }
        catch(Exception ex){
        	        	
        }
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
	        	  
		    	//Comprobamos que los datos se rellenan correctamente
			      if(txtData.getText().toString().length() > 0){
        		  
			    	  try{
			    		  // Throws on non-integer text such as "12a" or on values beyond int
			    		  // range; the catch then shows the toast instead of finishing.
			    		  int dataResult = Integer.parseInt(txtData.getText().toString());			    				 			    		  
			    		  
		          	      Intent returnIntent = new Intent();
		          	      returnIntent.putExtra("result", dataResult);
		          	      // Result code 5 instead of RESULT_OK, so callers must check for this
		          	      // constant.
		          	      setResult(DataInputSingleIntActivity.RESULT_DATA_INPUT_FORM, returnIntent);
		          	      finish();
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInputSingleIntActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();
			    	  }
			     
			      } else {
			    	  Toast.makeText(DataInputSingleIntActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();			    	  
			      }
			      
	          	 
	        	  
		    }
		  });
    }
    
    /**
     * Empty so the back key cannot dismiss the form without a value.
     */
    @Override
    public void onBackPressed() {
       //No hacemos nada        
    }
}
