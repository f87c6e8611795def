/*
 * Lists the user's terminals and deletes the family member of the row the user picks. onCreate
 * reads the User and Password extras, then DownloadInitialTerminalDataTask fetches terminalList in
 * the background and, back on the UI thread, builds ListModel rows and a
 * DeleteFamilyMemberListAdapter from it. onItemClick maps a row position back to its Terminal,
 * stores it in deviceIdToDelete and starts DeleteFamilyMemberDataTask. That task calls
 * ApiManager.deleteFamilyMember and shows the outcome in a dialog. After a successful delete, OK
 * returns RELOAD_DEVICES and closes the screen.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.norvidor.localizakids.util.DeleteFamilyMemberListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class DeleteFamilyMemberActivity extends Activity {

	DeleteFamilyMemberListAdapter adapter;
	/**
	 * The login and password come from the launching intent and stay null when it has no extras;
	 * both server calls send them unchanged.
	 */
	private String mUser;
	private String mPassword;	
	private List<Terminal> terminalList;
	private ListView mDevicesList;
	private Activity currentActivity;
	private ApiManager mApiManager;
	private HashMap<Integer, String> mTerminalImageMap;
	private int  screenX;
	private int  screenY;
	/**
	 * Rows shown by the adapter, rebuilt by fillDeviceList in the same order as terminalList;
	 * onItemClick relies on that order.
	 */
	public ArrayList<ListModel> mCustomListViewValuesArr  = new ArrayList<ListModel>();
	/**
	 * The terminal picked in onItemClick; it must be set before DeleteFamilyMemberDataTask starts,
	 * since both its background and UI steps read it.
	 */
	private Terminal deviceIdToDelete;
	/**
	 * Result code sent after a successful delete, with an empty intent.
	 */
	public static final int RELOAD_DEVICES = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_family_member);


        currentActivity = this;
        mApiManager = new ApiManager();

        loadActivityParameters();
        // Starts empty, so if the download fails fillDeviceList builds no rows instead of failing
        // on null.
        terminalList = new ArrayList<Terminal>();

		BeginDeviceDataDownload();
        
		// onPostExecute runs on the UI thread after onCreate returns, so mDevicesList is assigned
		// before setAdapter uses it even though the download started first.
		mDevicesList = (ListView) findViewById(R.id.listviewdeletedevices);
		currentActivity = this;
		mDevicesList.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_family_member, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_back:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


    protected void loadActivityParameters() {
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		mUser = extras.getString("User");
    		mPassword = extras.getString("Password");
    	}
    }
    
	public void BeginDeviceDataDownload(){
		new DownloadInitialTerminalDataTask().execute("", "");
	 }
	 
	public void BeginDeleteFamilyMember(){
		new DeleteFamilyMemberDataTask().execute("", "");
	 }

	protected void fillDeviceList() {
		// Clearing first keeps exactly one row per terminal if the list is filled again.
		mCustomListViewValuesArr.clear();
		for (Terminal item : terminalList) {
			ListModel sched = new ListModel();

			sched.setName(item.getNombre());
			sched.setData(item.getFechaGPS());
			sched.setImage(item.getImageDrawable());
			mCustomListViewValuesArr.add(sched);
		}
	}
	
	
	public class DownloadInitialTerminalDataTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog  = new ProgressDialog(DeleteFamilyMemberActivity.this);
		@Override
        protected void onPreExecute() {
			 this.dialog.setMessage("Cargando. Espere por favor...");
	         this.dialog.show();
        }
        
		@Override
		protected String doInBackground(String... params) {
			try {
				// A failure is logged and leaves terminalList as the empty list from onCreate;
				// onPostExecute ignores the result and shows no rows.
				terminalList = mApiManager.getTerminalList(mUser, mPassword, getApplicationContext(), mTerminalImageMap);
				return "0";
			} catch (Exception ex) {
				Log.e("LocalizaMovilex", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage());
				return "-1";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog.isShowing()) {
		            dialog.dismiss();
		        }
				// Must run before the adapter is built, because the adapter is given
				// mCustomListViewValuesArr.
				fillDeviceList();
				Display display = getWindowManager().getDefaultDisplay();  
				Point size = new Point();  
				display.getSize(size);  
				screenX = size.x;
				screenY = size.y;
				
				// The ratio grows with screen height: a screenY of 1920 gives 2.3, and 960 gives
				// 1.15.
				double ratio = 2.3 * screenY / 1920;
				adapter = new DeleteFamilyMemberListAdapter( currentActivity, mCustomListViewValuesArr, ratio);
				mDevicesList.setAdapter( adapter );
			} catch (Exception ex) {
				Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
			}
		}
	}
	
	public class DeleteFamilyMemberDataTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog  = new ProgressDialog(DeleteFamilyMemberActivity.this);
		FamilyMember familyMember;
		@Override
        protected void onPreExecute() {
			 this.dialog.setMessage("Elminando. Espere por favor...");
	         this.dialog.show();
        }
        
		@Override
		protected String doInBackground(String... params) {
			try {
				// Only the credentials are taken from this activity; the other User fields are
				// passed as empty strings and 0.
				User mUser2 = new User(mUser, mPassword,"","",0);
				// The family member is named by the terminal's _id as a string, plus its name.
				familyMember = new FamilyMember(String.valueOf(deviceIdToDelete.get_id()), deviceIdToDelete.getNombre(), "", 0);
				// A false reply and an exception both become "-1", so the same error dialog
				// follows either way.
				boolean insert = mApiManager.deleteFamilyMember(mUser2, familyMember);
				if (insert) {
					return "0";
				} else {
					return "-1";
				}
			} catch (Exception ex) {
				Log.e("LocalizaMovilex", "Excepcion DownloadInitialTerminalDataTask" + ex.getMessage());
				return "-1";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog.isShowing()) {
		            dialog.dismiss();
		        }
				if (result == "0") {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
					alertDialogBuilder.setMessage(getResources().getString(R.string.the_family_member) + " " + deviceIdToDelete.getNombre() + " " + getResources().getString(R.string.has_been_deleted));
					alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
					// Not cancelable, so the user must press OK, which sends RELOAD_DEVICES and
					// closes the screen.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	Intent data = new Intent();
						
           				setResult(RELOAD_DEVICES, data);
				    	finish();
				    }
					});
					alertDialogBuilder.create().show();
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
					alertDialogBuilder.setMessage(getResources().getString(R.string.error_deleting_family_member));
					alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
					alertDialogBuilder.setPositiveButton(getResources().getString(R.string.drawer_close),null);
					// On failure the dialog can be dismissed and the screen stays open, so another
					// row can be picked.
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.create().show();
				} 
			} catch (Exception ex) {
				Log.e("localizaMovil", "Excepcion refrescando mapa async" + ex.getMessage());
			}
		}
	}

	
	public void onItemClick(int mPosition)
	{
		// Rows are built from terminalList in order, so the tapped row's terminal is the one at
		// its position; its name must still be the row's.
		String customName = mCustomListViewValuesArr.get(mPosition).getName();
		
		boolean found = false;
		try {
			deviceIdToDelete = terminalList.get(mPosition);
			// A name mismatch shows the error dialog without any server call.
			found = deviceIdToDelete.getNombre().equals(customName);
			if (found) {
				BeginDeleteFamilyMember();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
				alertDialogBuilder.setMessage(getResources().getString(R.string.error_deleting_family_member));
				alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
				alertDialogBuilder.setPositiveButton("OK",null);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			} 
		} catch (Exception ex) {
			// Reached when mPosition is outside terminalList or the terminal has no name; the same
			// error dialog is shown and nothing is deleted.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
			alertDialogBuilder.setMessage(getResources().getString(R.string.error_deleting_family_member));
			alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
			alertDialogBuilder.setPositiveButton("OK",null);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.create().show();
		}
	}
}
