/*
 * Registers a new account from a form of email, password, repeated password, name and surname. The
 * register button checks the email with Utils.isEmailValid, then checks that both passwords match.
 * It then builds a User with the account type read from a string resource and passes it to
 * RegisterUserDataTask. The task calls ApiManager.createAccount off the main thread and reduces
 * the answer to "0" or "-1". onPostExecute shows a success alert whose OK closes the screen, or an
 * error alert that leaves the form open for another try.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obderia.utils.Utils;

public class RegisterActivity extends Activity {

	private ApiManager mApiManager;
	/**
	 * This activity, kept for building alert dialogs from inside listeners and the task.
	 */
	private Activity currentActivity;
	
	private EditText userEmailEditText;
	private EditText userPasswordEditText;
	private EditText userPasswordRepeatEditText;
	private EditText userNameEditText;
	private EditText userSurNameEditText;

	private Button buttonRegister;
	private Button buttonCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mApiManager = new ApiManager();
		
		// The server address is set once here, before any task can run, so every createAccount
		// call from this screen goes to it.
		mApiManager.setServerURL("https://tracker.example/Utilidades/APIManager.aspx");
		
		currentActivity = this;
		
		userEmailEditText = (EditText)findViewById(R.id.user_id_email);
		userPasswordEditText = (EditText)findViewById(R.id.user_password);
		userPasswordRepeatEditText = (EditText)findViewById(R.id.repeat_user_password);
		userNameEditText = (EditText)findViewById(R.id.user_name);
		userSurNameEditText = (EditText)findViewById(R.id.user_surname);
		
		buttonRegister = (Button)findViewById(R.id.buttonRegister);
		buttonCancel = (Button)findViewById(R.id.buttonCancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		buttonRegister.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String userId = userEmailEditText.getText().toString();
				String userPassword = userPasswordEditText.getText().toString();
				String userPasswordRepeat = userPasswordRepeatEditText.getText().toString();
				String userName = userNameEditText.getText().toString();
				String userSurName = userSurNameEditText.getText().toString();
				
				String accountType;
				
				// The email check runs first and returns early, so a bad address is reported even
				// when the passwords also differ.
				if (Utils.isEmailValid(userId) == false)
					{    	
				    	AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				    	builder.setMessage(getResources().getString(R.string.wrong_email_address));
				    	builder.setTitle(getResources().getString(R.string.app_name));
				    	builder.setPositiveButton("OK", null);
				       	// Not cancelable, so the alert closes only through its OK button.
				       	builder.setCancelable(false);			    			   
				    	builder.create().show();		    	
						return;
					}
				
				// Exact, case-sensitive comparison; empty name and surname, and two matching empty
				// passwords, are not rejected here.
				if (userPassword.equals(userPasswordRepeat) == true)
				{
					// The account type comes from a resource string and must hold a whole number,
					// since Integer.valueOf throws NumberFormatException otherwise.
					accountType = getResources().getString(R.string.account_type);
					
					User userData = new User(userId, userPassword, userName, userSurName, Integer.valueOf(accountType));
					
					BeginRegisterUser(userData);
				}
				else
				{
			    	AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			    	builder.setMessage(getResources().getString(R.string.passwords_doesnt_match));
			    	builder.setTitle(getResources().getString(R.string.app_name));
			    	builder.setPositiveButton("OK", null);
			       	builder.setCancelable(false);			   			    
			    	builder.create().show();

				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	 public void BeginRegisterUser(User userData) 
	 {
	     new RegisterUserDataTask().execute(userData);
	 }
	  
	  public class RegisterUserDataTask extends AsyncTask<User, Void, String> 
	  {
	    private final ProgressDialog dialog = new ProgressDialog(RegisterActivity.this);
	    
	    protected void onPreExecute() 
	    {
			dialog.setMessage(getResources().getString(R.string.registering_user));
			dialog.show();
		  }

	  	@Override	  	
	    protected String doInBackground(final User... values)  
	    {    	
	  		Log.v("LocalizaMovil", "RegisterUserDataTask");	
	  		Boolean bRegistered = false;
	    	try
	    	{   		
	    		// Only the first User is used. A true reply gives "0", while false or any
	    		// exception gives "-1".
	    		bRegistered = mApiManager.createAccount(values[0]);
		  	     
		  	     if (bRegistered == true)
		  	     {
		  	    	 return "0";
		  	     }
		  	     else
		  	     {
		  	    	 return "-1";
		  	     }			
	    	}
	    	catch (Exception ex)
		      {
	    		 Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage());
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
		      
		      // On success the alert cannot be dismissed except by OK, whose listener finishes the
		      // activity.
		      if (result1 == "0")
		      {
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	  builder.setMessage(getResources().getString(R.string.user_register));
		    	  builder.setTitle(getResources().getString(R.string.app_name));
		    	  builder.setCancelable(false);  
		    	  builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    		  public void onClick(DialogInterface dialog, int which) { 
		    			  finish();
		    		  }
		    	  });
		    	  builder.create().show();
		      }
		      else
		      {
		    	  // Any other result keeps the form filled so the user can correct it and press
		    	  // register again.
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		    	  builder.setMessage(getResources().getString(R.string.error_registering_user));
		    	  builder.setTitle(getResources().getString(R.string.app_name));
		    	  builder.setPositiveButton("OK", null);
		       	  builder.setCancelable(false);			   			    
		    	  builder.create().show();		    	  
		      }		      	     
	   		} 
		    catch (Exception e) 
	    	{
	    		// Errors while showing the result are only logged; no alert follows.
	    		Log.e("localizaMovil", "Excepcion onPostExecute CreateFamilyMemberDataTask" + e.getMessage());	    		
	    	}
	    }
	  }
}
