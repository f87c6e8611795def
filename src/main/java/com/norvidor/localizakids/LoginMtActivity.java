/*
 * Shows a login form that checks a username and password against the server for the terminal id
 * passed in the "deviceid" extra, and hands the credentials back to the caller on success.
 * onCreate reads that extra and, when the "storedcredentials" flag is set, refills the fields from
 * this activity's private preferences. The login button saves or clears that flag and then starts
 * VerifyUserDataTask. The task holds no copy of the input: it reads sUser, sPassword and
 * sIdTerminal from the activity and calls ApiManager off the main thread. onPostExecute then
 * either returns the credentials with RESULT_MT_LOGIN and finishes, or shows an alert.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class LoginMtActivity extends Activity 
{
	Button btnLoginDialog;
	CheckBox checkBoxRememberCredentials;
    /**
     * Current credentials, set from stored preferences in onCreate and overwritten from the fields
     * on each login click, then read by the background task.
     */
    String sUser = "";
    String sPassword = "";
    /**
     * Terminal id from the "deviceid" extra; it stays empty when the activity is started without
     * extras.
     */
    String sIdTerminal = "";
    private ApiManager mApiManager;
	 Context context;
	 SharedPreferences sharedPref;
	 
	 /**
	  * Points at this activity so the inner task can build alert dialogs with an activity context
	  * rather than the application context held in context.
	  */
	 public LoginMtActivity currentActivity = null;
	 /**
	  * Result code sent with setResult on a successful login; the caller can tell this result
	  * apart from others by its value 4.
	  */
	 public static int RESULT_MT_LOGIN = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_mt);
		
		context = getApplicationContext();
		mApiManager = new ApiManager();	
		currentActivity = this;
		
		// getPreferences gives a file private to this activity class, so the stored credentials
		// are not shared with other activities.
		sharedPref = getPreferences(Context.MODE_PRIVATE);		
		
		Bundle extras = getIntent().getExtras();
	
		if (extras != null) 
		{
				sIdTerminal = extras.getString("deviceid");
		}
		
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		checkBoxRememberCredentials = (CheckBox) findViewById(R.id.checkBoxRememberCredentials);
		final EditText txtUsername = (EditText) findViewById(R.id.txtUsername);
		final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
		
		try
		{
			// Credentials are restored only when the flag was saved as true; a missing flag
			// defaults to false and leaves the fields empty. Any exception here is swallowed and
			// the form simply starts blank.
			if (Boolean.valueOf(sharedPref.getBoolean("storedcredentials", false)) == true)
			{
				sUser = sharedPref.getString("user", "");
				sPassword = sharedPref.getString("password", "");

				txtUsername.setText(sUser);
				txtPassword.setText(sPassword);
				checkBoxRememberCredentials.setChecked(true);
			}
		}
		catch (Exception ex)
		{
					
		}
		
		 btnLogin.setOnClickListener(new View.OnClickListener() 
	    	{
	            @Override
	            public void onClick(View view) 
	            {	    
	            	// Both fields must contain something other than whitespace, but the values
	            	// stored and sent are the untrimmed text, so " bob " keeps its spaces.
	            	if (txtUsername.getText().toString().trim().length() > 0 && txtPassword.getText().toString().trim().length() > 0)
	    			{
	            		sUser = txtUsername.getText().toString();
	    				sPassword = txtPassword.getText().toString();
	    	
	    				if (checkBoxRememberCredentials.isChecked())
	    				{ 					
	    					SharedPreferences.Editor editor = sharedPref.edit();
	    					editor.putBoolean("storedcredentials", true);		
	    					editor.putString("user", sUser);
	    					editor.putString("password", sPassword);
	    					editor.commit();		    						
	    				}
	    				else
	    				{
	    					// Unchecking only writes the flag as false; the user and password keys
	    					// keep their earlier values but are no longer loaded on the next
	    					// start.
	    					SharedPreferences.Editor editor = sharedPref.edit();
	    					editor.putBoolean("storedcredentials", false);			    					
	    					editor.commit();		    				
	    				}
	    				
	    				// Preferences are committed before the task starts, so the remember choice
	    				// is kept even if verification fails.
	    				BeginVerifyUser();	
	    			}
	    			else
	    				Toast.makeText(LoginMtActivity.this, "Please enter Username and Password", Toast.LENGTH_LONG).show();
	            }
	    	});
		 
		 btnCancel.setOnClickListener(new View.OnClickListener() 
		    {
		            @Override
		            public void onClick(View view) 
		            {
		            	finish();
		            }
		    });
	}
  
	public void BeginVerifyUser() 
	{
        // The two empty arguments are not used; doInBackground reads the activity fields instead.
        new VerifyUserDataTask().execute("", "");
    }
  
	  public class VerifyUserDataTask extends AsyncTask<String, Void, String> 
	  {
	    private final ProgressDialog dialog = new ProgressDialog(LoginMtActivity.this);
	    /**
	     * Raw server reply; onPostExecute decides the outcome from its prefix rather than from the
	     * "0" or "-1" result string.
	     */
	    private String response;
	    
	    protected void onPreExecute() 
	    {
			dialog.setMessage(getResources().getString(R.string.validating_user));
			dialog.show();
		  }

	  	@Override	  	
	    protected String doInBackground(final String... params)  
	    {    	
	    	try
	    	{   		
	  	     // Runs off the main thread. On success the reply is kept in response and "0" is
	  	     // returned; on any exception response stays null and "-1" is returned.
	  	     response = mApiManager.verifyUserMt(sUser, sPassword, sIdTerminal);
	  	     return "0";	
	    	}
	    	catch (Exception ex)
		      {
	    		 Log.e("LocalizaMovil", "Excepcion VerifyUserDataTask" + ex.getMessage());
	    		 return "-1";
		      }
	    }

	    protected void onPostExecute(String result1) 
	    {		      
	    	try 
	   	    { 	
		      if (dialog.isShowing()) 
		      {
		        dialog.dismiss();
		      }
		      
		      // Prefixes are tested in the order OK, WRONG USER, WRONG PASSWORD, and any other
		      // reply is shown as an internet connection problem. If the call threw, response is
		      // null, startsWith throws, and the catch block below shows the server connection
		      // alert instead.
		      if (response.startsWith("OK"))
		      {
		    	  Intent returnIntent = new Intent();
		    	  // The username travels under the "result" key and the password under "password"
		    	  // in the returned intent.
		    	  returnIntent.putExtra("result",sUser);
		    	  returnIntent.putExtra("password",sPassword);
		    	  setResult(RESULT_MT_LOGIN,returnIntent);     
		    	  finish();
		      }
		      else if (response.startsWith("WRONG USER"))
		      {
			      AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	  builder.setMessage(getResources().getString(R.string.wrong_user_data));
		    	  builder.setTitle(getResources().getString(R.string.app_name)); 
		    	  builder.setPositiveButton(getResources().getString(R.string.close), null);
		    	  builder.setCancelable(true);								    	 
		    	  builder.create().show();
		      }
		      else if (response.startsWith("WRONG PASSWORD"))
		      {
			      AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	  builder.setMessage(getResources().getString(R.string.wrong_password));
		    	  builder.setTitle(getResources().getString(R.string.app_name));
		    	  builder.setPositiveButton(getResources().getString(R.string.close), null);
		    	  builder.setCancelable(true);								    	 
		    	  builder.create().show();
		      }
		      else
		      {
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	  builder.setMessage(getResources().getString(R.string.internet_connection_problem));
		    	  builder.setTitle(getResources().getString(R.string.app_name));
		    	  builder.setPositiveButton(getResources().getString(R.string.close), null);
		    	  builder.setCancelable(true);								    	 
		    	  builder.create().show();
		      }
		     
	   		} 
		    catch (Exception e) 
	    	{
	    		Log.e("localizaMovil", "Excepcion refrescando mapa async" + e.getMessage());
	    		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	builder.setMessage(getResources().getString(R.string.server_connection_problem));
		    	builder.setTitle(getResources().getString(R.string.app_name));
		    	builder.setPositiveButton(getResources().getString(R.string.close), null);
		    	builder.setCancelable(true);								    	 
		    	builder.create().show();	    		
	    	}
	    }
	  }
	  
	  /**
	   * Back is ignored, so the screen is left only through Cancel or a successful login.
	   */
	  @Override
	  public void onBackPressed() 
	  {
	   //Don't do anything
	  }
}
