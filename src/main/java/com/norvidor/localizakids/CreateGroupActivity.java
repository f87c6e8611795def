package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Screen that creates an element group for this device. Opened from CaptureActivity, which
 * downloads the groups again when it closes.
 */
public class CreateGroupActivity extends Activity {

	public CreateGroupActivity currentActivity = null;

	private EditText editTextGroupName;

	private String deviceId;

	private ApiManager mApiManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);

		editTextGroupName = (EditText)findViewById(R.id.editTextGroupName);
		Button buttonCreateGroup = (Button)findViewById(R.id.create_group_button);
		Button buttonCancel = (Button)findViewById(R.id.create_group_cancel_button);

		currentActivity = this;
		mApiManager = new ApiManager();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			deviceId = extras.getString("deviceid");
		}

		buttonCreateGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BeginCreateGroup(new ElementGroup(0, editTextGroupName.getText().toString()));
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void BeginCreateGroup(ElementGroup group) {
		new CreateGroupDataTask().execute(group);
	}

	/**
	 * Sends the new group to the API off the UI thread. The result is the API return code as a
	 * string, or "-1" when the call throws.
	 */
	public class CreateGroupDataTask extends AsyncTask<ElementGroup, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(CreateGroupActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.group_creating));
			dialog.show();
		}

		@Override
		protected String doInBackground(ElementGroup... params) {
			try {
				return String.valueOf(mApiManager.createServicesManagerGroup(deviceId, params[0]));
			}
			catch (Exception ex) {
				Log.e("LocalizaMovil", "Excepcion CreateGroupDataTask" + ex.getMessage());
			}
			return "-1";
		}

		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// "1" shows the success message and closes the screen on OK; anything else shows the
			// error and stays open.
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setCancelable(false);
			if (result.equals("1")) {
				builder.setMessage(getResources().getString(R.string.group_created));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
			else {
				builder.setMessage(getResources().getString(R.string.error_creating_group));
				builder.setPositiveButton("OK", null);
			}
			builder.create().show();
		}
	}
}
