package com.norvidor.localizakids;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * The launcher: one button per screen. It keeps the tracker's config, which SettingsActivity
 * saves in the default SharedPreferences, and the user and password of the last login, and hands
 * them to the screens it opens; each screen reads the extras it needs.
 */
public class ChildActivity extends Activity {

	/**
	 * Returned by SettingsActivity once the config is saved; no other screen returns this value.
	 */
	public static final int RESULT_RELOAD_CONFIG = 12;

	private static final String API_URL = "https://tracker.example/Utilidades/APIManager.aspx";

	private String deviceId;
	private int trackingPeriod;
	private String serverUrl;
	private int serverPort;
	private int workingMode;

	private String mUser;
	private String mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);

		new ApiManager().setServerURL(API_URL);
		loadConfig();

		// The capture and GPS screens need these granted before they start.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.CAMERA }, 0);
		}

		bind(R.id.buttonLogin, LoginMtActivity.class);
		bind(R.id.buttonSettings, SettingsActivity.class);
		bind(R.id.buttonCreatePoi, CreatePoiActivity.class);
		bind(R.id.buttonCapture, CaptureActivity.class);
		bind(R.id.buttonWamaInstaller, WamaInstallerActivity.class);
		bind(R.id.buttonRegister, RegisterActivity.class);
		bind(R.id.buttonDeleteFamilyMember, DeleteFamilyMemberActivity.class);
	}

	private void loadConfig() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		deviceId = sharedPref.getString("deviceid", "");
		trackingPeriod = sharedPref.getInt("trackingperiod", 60);
		serverUrl = sharedPref.getString("serverurl", "");
		serverPort = sharedPref.getInt("serverport", 0);
		workingMode = sharedPref.getInt("workingmode", Terminal.LOCATION_MODE_GPS);
	}

	private void bind(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChildActivity.this, screen);
				intent.putExtra("deviceid", deviceId);
				intent.putExtra("trackingperiod", String.valueOf(trackingPeriod));
				intent.putExtra("serverurl", serverUrl);
				intent.putExtra("serverport", String.valueOf(serverPort));
				intent.putExtra("workingmode", String.valueOf(workingMode));
				intent.putExtra("user", mUser);
				intent.putExtra("password", mPassword);
				intent.putExtra("User", mUser);
				intent.putExtra("Password", mPassword);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_RELOAD_CONFIG) {
			loadConfig();
		}
		else if (resultCode == LoginMtActivity.RESULT_MT_LOGIN) {
			mUser = data.getStringExtra("result");
			mPassword = data.getStringExtra("password");
		}
	}
}
