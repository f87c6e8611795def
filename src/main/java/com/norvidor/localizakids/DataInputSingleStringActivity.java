/*
 * Asks for one line of text and, when it is non-empty, returns it as the string extra "result"
 * with result code 10; otherwise a toast asks again. No starting value is read from the intent,
 * and back presses are ignored, so accepting with text is the only way out.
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

public class DataInputSingleStringActivity extends Activity {

	public DataInputSingleStringActivity currentActivity = null;
	
	Context context;
	SharedPreferences sharedPref; 
    CheckBox checkBoxRememberCredentials;
    public static int RESULT_DATA_STRING_INPUT_FORM = 10;
    Button btnLoginDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_input_single_string_form);
        this.context = getApplicationContext();
        
        currentActivity = this;
        
        Button acceptButton = (Button) findViewById(R.id.accept_button);
        final EditText txtData = (EditText) findViewById(R.id.editTextDataStreetName);
         
        acceptButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
	        	  
		    	  //Comprobamos que los datos se rellenan correctamente
			      if(txtData.getText().toString().length() > 0){
        		  
			    	  try{
			    		  			    		 		    
			          	  Intent returnIntent = new Intent();
			          	  returnIntent.putExtra("result",txtData.getText().toString());
			          	  // Code 10, not the 5 used by the numeric forms, so callers must check
			          	  // for this constant.
			          	  setResult(DataInputSingleStringActivity.RESULT_DATA_STRING_INPUT_FORM,returnIntent);
			          	  finish();
			    	  }
			    	  catch(Exception ex2){			    		  
			    		  Toast.makeText(DataInputSingleStringActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();
			    	  }
			     
			      } else {
			    	  Toast.makeText(DataInputSingleStringActivity.this, "Por favor, introduzca un valor válido", Toast.LENGTH_LONG).show();			    	  
			      }
			      
	          	 
	        	  
		    }
		  });
    }
    
    /**
     * Empty, so the back key cannot close the form.
     */
    @Override
    public void onBackPressed() {
       //No hacemos nada        
    }
}
