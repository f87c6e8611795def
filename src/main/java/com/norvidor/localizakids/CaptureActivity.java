/*
 * Records geolocated elements: it waits for a GPS fix, downloads element types, groups and
 * categories into spinners, and sends an element built from the selected names, the text fields,
 * the current position and an optional photo to the server through ApiManager on background tasks.
 * A photo taken with the camera app is scaled to 1024 pixels wide, written again as a smaller
 * JPEG, and uploaded by FTP when the next element is captured. Multipoint capture is a two-click
 * mode. The first click asks for a street name and starts collecting each single capture into a
 * list. The second click chains three form activities through onActivityResult, and the last
 * form's result sends one MULTIPLE_ELEMENT that embeds the collected list. Form answers are kept
 * in fields shared by onActivityResult and CaptureElement, and they survive from one multipoint
 * round to the next.
 */
package com.norvidor.localizakids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class CaptureActivity extends Activity {


    /**
     * Taken from the "deviceid" intent extra and passed to every ApiManager call and form
     * activity; it stays null when the intent has no extras.
     */
    private String deviceId;
    final Context context = this;
    /**
     * Request code for the camera intent, matched first in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for CreateGroupActivity; when it returns in any way, the groups are downloaded
     * again.
     */
    public static final int RESULT_CREATE_GROUP = 2;
    private File file;
    /**
     * Set by createImageFile; CaptureElement hands the path and name to the FTP task, and a null
     * or empty name means there is no photo to upload.
     */
    private String mCurrentPhotoPath;
    private String mCurrentPhotoFile;
    private ImageView mImageView;

    private static final String TAG = "AndroidCameraApi";
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    private TextureView textureView;
    private String cameraId;
    protected CameraDevice cameraDevice;
    protected CameraCaptureSession cameraCaptureSessions;
    protected CaptureRequest captureRequest;
    protected CaptureRequest.Builder captureRequestBuilder;
    private Size imageDimension;
    private ImageReader imageReader;
    private boolean mFlashSupported;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;


    /**
     * Values for the type argument of CaptureElement.
     */
    public static int SINGLE_ELEMENT = 1;
    public static int MULTIPLE_ELEMENT = 2;

    /**
     * Set in onCreate and used as the context of the result dialogs shown by
     * CaptureElementDataTask.
     */
    public CaptureActivity currentActivity = null;
    private String multipointElementName;
    /**
     * Position saved when multipoint capture starts; its coordinates are sent as the last two
     * values of the multiple element.
     */
    private LatLng multiElementStartLatLng;

    private Spinner spinnerElementGroup;
    private Spinner spinnerElementCategory;
    private Spinner spinnerElementType;
    private Button buttonCaptureElement;
    private Button buttonCaptureMultiPointElement;
    private Button buttonCaptureWithPhoto;
    private TextView textViewStreetName;

    private Button buttonCreateGroup;
    private Button buttonModifyStreet;
    private TextView gpsSignalIndicator;
    private EditText editTextElementName;
    private EditText editTextElementDescription;

    private ImageView gpsSignalIcon;
    private ImageView gpsSignalIconOk;

    /**
     * Request codes for the form activities; they differ from 1 and 2 so onActivityResult can tell
     * every caller apart.
     */
    public static int RESULT_DATA_INPUT_FORM = 5;
    public static int RESULT_DATA_INPUT_SINGLE_INT = 6;
    public static int RESULT_DATA_INPUT_STRING_ARRAY = 7;
    public static int RESULT_DATA_INPUT_STRING_ARRAY_2 = 8;
    public static int RESULT_DATA_INPUT_STRING_ARRAY_3 = 9;
    public static int RESULT_DATA_STRING_INPUT_FORM = 10;


    private ApiManager mApiManager;
    /**
     * Each list is replaced whole by its download task and read by CaptureElement to turn a
     * selected name back into an id; until a download succeeds the list is empty, so lookups give
     * id 0.
     */
    private List<ElementCategory> elementCategoryList = new ArrayList<ElementCategory>();
    private List<ElementGroup> elementGroupList = new ArrayList<ElementGroup>();
    private List<PoiType> poiTypeList = new ArrayList<PoiType>();
    /**
     * Single elements captured while multipoint mode is on; cleared when the mode starts.
     */
    private List<ServiceManagerElement> multiPointElements;
    /**
     * Latest position from a fix with accuracy; stays at 0,0 until the first such fix.
     */
    private LatLng mSelectedPlaceLatLng;
    private boolean capturingMultipoint;

    private String mUser;
    private String mPassword;
    private LocationManager locationManager = null;
    private LocationListener gpsLocationListener = new GpsLocationListener();

    /**
     * A Boolean object, null until one of the buttons that start a form sets it; true only when
     * the chain was started by closing multipoint, which makes the last form's result send the
     * multiple element.
     */
    private Boolean closingMultipoint;

    /**
     * Answers from the form activities; they keep their values between rounds and go only into
     * multiple elements.
     */
    private int mCurrentFormSingleIntElementData;
    private int mCurrentFormElementData;
    private String mCurrentFormStringArrayElementData;
    private String mCurrentFormStringArray2ElementData;
    private String mCurrentFormStringArray3ElementData;

    /**
     * Street name from the single-string form; used as the name of the multiple element.
     */
    private String mStreetName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        editTextElementName = (EditText) findViewById(R.id.editTextElementName);
        editTextElementDescription = (EditText) findViewById(R.id.editTextElementDescription);
        spinnerElementGroup = (Spinner) findViewById(R.id.spinnerElementGroup);
        spinnerElementCategory = (Spinner) findViewById(R.id.spinnerElementCategory);
        spinnerElementType = (Spinner) findViewById(R.id.spinnerElementType);
        buttonCaptureElement = (Button) findViewById(R.id.capture_element_button);
        buttonCaptureMultiPointElement = (Button) findViewById(R.id.capture_multipoint_element_button);
        buttonCaptureWithPhoto = (Button) findViewById(R.id.capture_element_with_photo_button);
        buttonCreateGroup = (Button) findViewById(R.id.capture_element_create_group);
        gpsSignalIndicator = (TextView) findViewById(R.id.gps_signal_indicator);

        mImageView = (ImageView) findViewById(R.id.photopreview);

        // Placeholder icon shown until a photo is taken.
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_monochrome_photos_black_24dp));

        gpsSignalIcon = (ImageView) findViewById(R.id.gpssignalicon);
        gpsSignalIconOk = (ImageView) findViewById(R.id.gpssignaliconok);

        textViewStreetName = (TextView)findViewById(R.id.textViewStreetName);
        buttonModifyStreet = (Button) findViewById(R.id.modify_street_name_button);


        // 0,0 placeholders until the GPS listener reports a fix.
        mSelectedPlaceLatLng = new LatLng(0.0, 0.0);
        multiElementStartLatLng = new LatLng(0.0, 0.0);

        // Capture stays off until the listener sees a location with accuracy; the street views
        // show only during multipoint mode.
        buttonCaptureElement.setEnabled(false);
        buttonCaptureMultiPointElement.setEnabled(false);
        textViewStreetName.setVisibility(View.GONE);
        buttonModifyStreet.setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every update; the listener runs on this
        // thread's looper, so it can touch views directly.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
        capturingMultipoint = false;

        currentActivity = this;

        mApiManager = new ApiManager();
        multiPointElements = new ArrayList<ServiceManagerElement>();

        // Without extras, deviceId and the credentials stay null.
        if(b!=null) {
            deviceId = b.getString("deviceid");
            mUser = b.getString("user");
            mPassword = b.getString("password");
        }


        // The three downloads are separate AsyncTasks; with the default serial executor they run
        // one after another, and each fills its own spinner when done.
        BeginPoiTypeDownload();
        BeginElementGroupsDownload();
        BeginElementCategoriesDownload();

        buttonCaptureElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureElement(SINGLE_ELEMENT);
            }
        });

        buttonCaptureMultiPointElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click: enter multipoint mode, reset the collected list, save the start
                // position and ask for the street name, which comes back as
                // RESULT_DATA_STRING_INPUT_FORM.
                if(capturingMultipoint == false)
                {
                    capturingMultipoint =  true;
                    multipointElementName = editTextElementName.getText().toString();
                    multiPointElements.clear();
                    buttonCaptureMultiPointElement.setText(getResources().getString(R.string.close_multipoint));
                    buttonModifyStreet.setVisibility(View.VISIBLE);
                    textViewStreetName.setVisibility(View.VISIBLE);
                    multiElementStartLatLng = mSelectedPlaceLatLng;
                    Intent intent = new Intent(CaptureActivity.this, DataInputSingleStringActivity.class);
                    intent.putExtra("deviceid", deviceId);
                    startActivityForResult(intent, RESULT_DATA_STRING_INPUT_FORM);
                }
                else
                {
                    // Second click: leave the mode and start the chain single int, then string
                    // array, then string array 2; closingMultipoint set to true makes the last
                    // step call CaptureElement(MULTIPLE_ELEMENT).
                    capturingMultipoint = false;
                    buttonCaptureMultiPointElement.setText(getResources().getString(R.string.capture_multipoint));
                    buttonModifyStreet.setVisibility(View.GONE);
                    textViewStreetName.setVisibility(View.GONE);
                    Intent intent = new Intent(CaptureActivity.this, DataInputSingleIntActivity.class);
                    closingMultipoint = true;
                    intent.putExtra("deviceid", deviceId);
                    startActivityForResult(intent, RESULT_DATA_INPUT_SINGLE_INT);
                }
            }
        });

        buttonCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaptureActivity.this, CreateGroupActivity.class);
                intent.putExtra("deviceid", deviceId);
                startActivityForResult(intent,RESULT_CREATE_GROUP);
            }
        });

        buttonCaptureWithPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        // Opens DataInput1Activity with the current string-array-3 data; its result is parsed in
        // the RESULT_DATA_INPUT_FORM branch and does not change mStreetName. Setting
        // closingMultipoint to false keeps a later string-array-2 result from sending an element.
        buttonModifyStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaptureActivity.this, DataInput1Activity.class);
                closingMultipoint = false;
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("data", mCurrentFormStringArray3ElementData);
                startActivityForResult(intent, RESULT_DATA_INPUT_FORM);
            }
        });

        // Hides the soft keyboard if a view already has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Builds one element from the spinners, the text fields and the last fix, then starts the
     * photo upload and the server call, which run on separate background tasks.
     */
    public void CaptureElement(int type)
    {

        // Each spinner holds plain strings; with an empty spinner the selection is null, no name
        // matches it, and the ids stay 0.
        String selectedElementGroup = (String)spinnerElementGroup.getSelectedItem();
        String selectedElementCategory = (String)spinnerElementCategory.getSelectedItem();
        String selectedElementType =(String) spinnerElementType.getSelectedItem();
        int elementCategoryId = 0;
        PointInterest pointInterest;
        int elementTypeId = 0;
        String elementTypeImage = "";
        Drawable elementTypeImageDrawable = null;

        // No break here, so when two categories share a name the last match gives the id; the
        // group loop below works the same way.
        for(ElementCategory elementCategory : elementCategoryList)
        {
            if(elementCategory.getName().equals(selectedElementCategory))
            {
                elementCategoryId = elementCategory.getId();
            }
        }

        ElementCategory elementCategory = new ElementCategory(elementCategoryId, selectedElementCategory);

        int elementGroupId = 0;

        for(ElementGroup elementGroup : elementGroupList)
        {
            if(elementGroup.getName().equals(selectedElementGroup))
            {
                elementGroupId = elementGroup.getId();
            }
        }

        ElementGroup elementGroup = new ElementGroup(elementGroupId, selectedElementGroup);

        // The type loop stops at the first match; with no match the id is 0, the image is empty
        // and the drawable is null.
        for(PoiType poiType : poiTypeList)
        {
            if(poiType.getTipo().equals(selectedElementType))
            {
                elementTypeId = poiType.getId();
                elementTypeImage = poiType.getImage();
                elementTypeImageDrawable = poiType.getImageDrawable();
                break;
            }
        }

        pointInterest = new PointInterest(0, elementTypeId, mSelectedPlaceLatLng.latitude, mSelectedPlaceLatLng.longitude, "autonamexxxxxx", "", elementTypeImage,elementTypeImageDrawable);

        ServiceManagerElement element;

        String description = editTextElementDescription.getText().toString();
        String photoName = mCurrentPhotoFile;

        // A multiple element lists its collected elements as "name,typeId;" pairs: collected
        // elements whose names are A and B, with type ids 3 and 7, give "A,3;B,7;".
        if(type == MULTIPLE_ELEMENT)
        {
            String multiPointName = "";
            for(ServiceManagerElement sM : multiPointElements)
            {
                multiPointName += sM.getName() + "," + sM.getPointInterest().getIdTipo() + ";";
            }

            // Takes the street name, the form answers and the saved start coordinates; a single
            // element gets zero or empty form values.
            element = new ServiceManagerElement(mStreetName, elementGroup, elementCategory, pointInterest, description, photoName,
                    mCurrentFormElementData, multiPointName,mCurrentFormSingleIntElementData, mCurrentFormStringArrayElementData, mCurrentFormStringArray2ElementData,
                    mCurrentFormStringArray3ElementData, multiElementStartLatLng.latitude, multiElementStartLatLng.longitude);

        }
        else
            element = new ServiceManagerElement("autonamexxxxxx", elementGroup, elementCategory, pointInterest, description, photoName,
                    0, "",0, "", "", "");

        // execute copies the current path and name into the task's arguments when it is called, so
        // clearing mCurrentPhotoFile next does not affect this upload.
        BeginSendFileViaFTP();
        // The photo goes with this element only.
        mCurrentPhotoFile = null;
        // By default AsyncTask runs tasks one at a time, so the element is sent after the upload
        // task finishes.
        BeginCaptureElement(element);
        // Only single captures made during multipoint mode are collected, and they are added
        // whatever the server later answers; the multiple element itself is not added.
        if(type != MULTIPLE_ELEMENT && capturingMultipoint)
            multiPointElements.add(element);
    }

    public void BeginSendFileViaFTP() {
        SendFileViaFTP sendFileViaFTPDataTask = new SendFileViaFTP();
        sendFileViaFTPDataTask.execute(mCurrentPhotoPath, mCurrentPhotoFile);
    }

    /**
     * Runs on the SendFileViaFTP background thread. It connects to the server named by the
     * "ftpserver" preference, logs in, and stores the local file under its bare name. Any
     * exception is logged here and not passed on.
     */
    public void sendFileViaFTP(String photoPath, String photoFile) {
        // Returns when the element has no photo.
        if(photoFile == null || photoFile.length() == 0)
            return;

        try {
            FTPClient client = new FTPClient();
            client.connect(InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(this).getString("ftpserver", "203.0.113.10")));
            boolean success = false;
            success = client.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
            if (success) {
                // Binary mode keeps the JPEG bytes unchanged; ASCII mode could rewrite line
                // endings inside the image.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                //SET LOCAL FILE PATH
                File f = new File(photoPath);
                FileInputStream in = new FileInputStream(f);
                // The file is stored in the server's working directory after login, named by the
                // local file name alone.
                boolean result = client.storeFile(photoFile, in);
                in.close();
                if (result)
                    Log.v("upload result", "succeeded");
                client.logout();
                client.disconnect();
            }
        }catch(Exception e)
        {
            Log.v("count", "error");
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera app only if one can handle the intent. createImageFile has already set the
     * photo path and name before the camera writes to the file.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // getUriForFile gives a content URI for the FileProvider registered under this
                    // authority, so the camera app can write into this app's pictures directory.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.norvidor.mobiletracker.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
        catch(Exception e)
        {
            Log.e("MobileTracker", "Excepcion dispatchTakePictureIntent" + e.getMessage());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Makes an empty file in the app's external pictures directory and records its path and name
     * for the upload. If that directory is null, createTempFile falls back to the system temp
     * directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PNG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile puts random characters between the prefix and the suffix, so two calls in
        // the same second still give different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path and name for the upload
        mCurrentPhotoPath = image.getAbsolutePath();
        mCurrentPhotoFile = image.getName();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Target width of the stored photo in pixels.
        final int width = 1024;


        // The camera reported success, so read back the full-size file it wrote.
        if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath);
            if (bmp == null) {
                // The camera saved nothing readable: no photo goes with the next element.
                mCurrentPhotoFile = null;
                return;
            }
            // Keeps the aspect ratio: a 4000x3000 photo gives 3000*1024/4000 = 768. Multiplying
            // before dividing avoids integer truncation of the ratio.
            int nh = bmp.getHeight() * width / bmp.getWidth();
            // The false filter argument scales without bilinear filtering.
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, nh, false);

            mImageView.setImageBitmap(scaled);
            FileOutputStream out = null;

            try {
                // A second createImageFile call points mCurrentPhotoPath and mCurrentPhotoFile at
                // a new file, so the quality-30 copy written here is the one uploaded; the
                // full-size file stays on disk.
                File imageFile = createImageFile();
                out = new FileOutputStream(imageFile);
                // Use the compress method on the BitMap object to write image to the OutputStream
                scaled.compress(Bitmap.CompressFormat.JPEG, 30, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    if (out != null) {
                        out.close();
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(requestCode == REQUEST_IMAGE_CAPTURE)
        {
            // No photo was taken: the empty file made for it goes with no element.
            mCurrentPhotoFile = null;
        }
        else if(requestCode == RESULT_CREATE_GROUP)
        {
            // Refreshes the group spinner after the create-group screen closes, even if it was
            // cancelled.
            BeginElementGroupsDownload();
        } else if(resultCode == RESULT_CANCELED)
        {
            // A form closed without a result, as when its list could not be downloaded.
        } else if(requestCode == RESULT_DATA_INPUT_FORM)
        {
            // Reached only when the result is not RESULT_CANCELED, because that branch comes
            // first; the result extra is a comma-separated string.
            String resultString = (String)intent.getExtras().get("result");
            String[] resultArray = resultString.split(",");

            try
            {
                // The sixth value is an integer; it becomes 0 when it is missing or not a number.
                mCurrentFormElementData = Integer.parseInt(resultArray[5]);
            }catch(Exception e)
            {
                mCurrentFormElementData = 0;
            }

            mCurrentFormStringArray3ElementData = "";
            // Each of the first five values that is a positive integer adds "position,value;".
            // With "2,0,3,x,1,7" this gives "1,2;3,3;5,1;" and 7 for the field above; missing
            // entries or entries that are not numbers are skipped.
            for(int i = 1; i <= 5; i++)
            {

                try {
                    int res = Integer.parseInt(resultArray[i - 1]);

                    if (res > 0) {
                        mCurrentFormStringArray3ElementData = mCurrentFormStringArray3ElementData + String.valueOf(i) + "," + String.valueOf(res) + ";";
                    }
                }catch(Exception e)
                {

                }
            }


        }
        else if(requestCode == RESULT_DATA_INPUT_SINGLE_INT)
        {
            // The result extra must be an Integer here. The chain goes on with the string array
            // form, which gets the value kept from the last round as "data".
            mCurrentFormSingleIntElementData = (Integer)intent.getExtras().get("result");
            Intent intentForm = new Intent(CaptureActivity.this, DataInputStringArrayActivity.class);
            intentForm.putExtra("deviceid", deviceId);
            intentForm.putExtra("data", mCurrentFormStringArrayElementData);
            startActivityForResult(intentForm, RESULT_DATA_INPUT_STRING_ARRAY);
        } else if(requestCode == RESULT_DATA_INPUT_STRING_ARRAY)
        {
            // Next step of the chain, with the same hand-over of the previous value.
            mCurrentFormStringArrayElementData = (String)intent.getExtras().get("result");
            Intent intentForm = new Intent(CaptureActivity.this, DataInputStringArray2Activity.class);
            intentForm.putExtra("deviceid", deviceId);
            intentForm.putExtra("data", mCurrentFormStringArray2ElementData);
            startActivityForResult(intentForm, RESULT_DATA_INPUT_STRING_ARRAY_2);
        } else if(requestCode == RESULT_DATA_INPUT_STRING_ARRAY_2)
        {
            mCurrentFormStringArray2ElementData = (String)intent.getExtras().get("result");
            // Ends the chain; an element is sent only when the chain was started by closing
            // multipoint.
            if(closingMultipoint)
                CaptureElement(MULTIPLE_ELEMENT);
        } else if(requestCode == RESULT_DATA_INPUT_STRING_ARRAY_3)
        {
            mCurrentFormStringArray3ElementData = (String)intent.getExtras().get("result");
        } else if(requestCode == RESULT_DATA_STRING_INPUT_FORM)
        {
            // Shows the street name, with a prefix, in the label made visible by multipoint mode.
            mStreetName = (String)intent.getExtras().get("result");
            textViewStreetName.setText("Capt. contínua: " + mStreetName);
        }
    }

    /**
     * Tracks fix quality. A location with accuracy updates the saved position and enables both
     * capture buttons. A location without accuracy disables the buttons but keeps the last
     * position.
     */
    public class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Log.i("MobileTracker", "OnLocationchanged");

            try {

                // hasAccuracy is the only test for a fix here; any exception while updating the
                // views is ignored.
                if (loc.hasAccuracy()) {
                    gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_fix));
                    gpsSignalIndicator.setTextColor(Color.parseColor("#FF2E8417"));
                    gpsSignalIcon.setVisibility(View.GONE);
                    gpsSignalIconOk.setVisibility(View.VISIBLE);
                    mSelectedPlaceLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    buttonCaptureElement.setEnabled(true);
                    buttonCaptureMultiPointElement.setEnabled(true);
                } else {
                    gpsSignalIndicator.setText(getResources().getString(R.string.gps_signal_no_fix));
                    gpsSignalIndicator.setTextColor(Color.RED);
                    gpsSignalIcon.setVisibility(View.VISIBLE);
                    gpsSignalIconOk.setVisibility(View.GONE);
                    buttonCaptureElement.setEnabled(false);
                    buttonCaptureMultiPointElement.setEnabled(false);
                }
            } catch (Exception e) {

            }

        }

        /**
         * Provider and status changes leave the indicator as it is; only onLocationChanged updates
         * it.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates so the listener, an inner class holding this activity, gets no more
        // locations after destroy.
        locationManager.removeUpdates(gpsLocationListener);
    }

    /**
     * Each capture gets a new task, because an AsyncTask instance can be executed only once.
     */
    public void BeginCaptureElement(ServiceManagerElement element) {
        CaptureElementDataTask captureElementDataTask = new CaptureElementDataTask();
        captureElementDataTask.execute(element);
    }

    /**
     * The two strings are ignored by doInBackground; the same holds for the other download tasks
     * below.
     */
    public void BeginPoiTypeDownload() {
        DownloadPoiTypesDataTask downloadTask = new DownloadPoiTypesDataTask();
        downloadTask.execute("", "");
    }

    public void BeginElementGroupsDownload() {
        DownloadElementGroupsDataTask downloadTask = new DownloadElementGroupsDataTask();
        downloadTask.execute("", "");
    }

    public void BeginElementCategoriesDownload() {
        DownloadElementCategoriesDataTask downloadTask = new DownloadElementCategoriesDataTask();
        downloadTask.execute("", "");
    }

    /**
     * Builds a new adapter from poiTypeList in list order, so the selection goes back to the first
     * item; an empty list leaves the spinner empty.
     */
    public void FillElementTypeSpinner() {
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();

        for(PoiType poiType : poiTypeList)
        {
            list.add(poiType.getTipo());
        }


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        spinnerElementType.setAdapter(dataAdapter);
    }

    /**
     * Same as the type spinner, but from elementGroupList; it runs again after a group is created.
     */
    public void FillElementGroupSpinner() {
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();

        for(ElementGroup elementGroup : elementGroupList)
        {
            list.add(elementGroup.getName());
        }


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        spinnerElementGroup.setAdapter(dataAdapter);
    }

    /**
     * Same as the type spinner, but from elementCategoryList.
     */
    public void FillElementCategorySpinner() {
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();

        for(ElementCategory elementCategory: elementCategoryList)
        {
            list.add(elementCategory.getName());
        }


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        spinnerElementCategory.setAdapter(dataAdapter);
    }

    public class DownloadPoiTypesDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Downloading the element types in background
         *
         */
        @Override
        protected String doInBackground(String... args) {
            try
            {
                // Replaces the list from the background thread. On an exception the old list
                // stays, and onPostExecute still refills the spinner from it.
                poiTypeList = mApiManager.getPoiTypesList(deviceId);
                return String.valueOf(0);
            }
            catch (Exception e) {
                Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + e.getMessage());
                return String.valueOf(-1);
            }
        }

        /**
         * After completing background task fill the spinner **
         */
        protected void onPostExecute(String result) {

            try {

                // Runs on the UI thread whatever the result; the download result is not checked.
                FillElementTypeSpinner();
            }
            catch (Exception e)
            {
                Log.e("localizaMovil", "Excepcion refrescando mapa async" + e.getMessage());
            }
        }
    }

    public class DownloadElementGroupsDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Downloading the element groups in background
         *
         */
        @Override
        protected String doInBackground(String... args) {
            try
            {
                // On failure the previous groups stay, so a refresh after creating a group can
                // show the old list.
                elementGroupList = mApiManager.getElementGroups(deviceId);
                return String.valueOf(0);
            }
            catch (Exception e) {
                Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + e.getMessage());
                return String.valueOf(-1);
            }
        }

        /**
         * After completing background task fill the spinner **
         */
        protected void onPostExecute(String result) {

            try {

                FillElementGroupSpinner();
            }
            catch (Exception e)
            {
                Log.e("localizaMovil", "Excepcion refrescando mapa async" + e.getMessage());
            }
        }
    }

    public class DownloadElementCategoriesDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Downloading the element categories in background
         *
         */
        @Override
        protected String doInBackground(String... args) {
            try
            {
                // Same pattern for categories: the field is reassigned only if the call returns.
                elementCategoryList = mApiManager.getElementCategories(deviceId);
                return String.valueOf(0);
            }
            catch (Exception e) {
                Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + e.getMessage());
                return String.valueOf(-1);
            }
        }

        /**
         * After completing background task fill the spinner **
         */
        protected void onPostExecute(String result) {

            try {

                FillElementCategorySpinner();
            }
            catch (Exception e)
            {
                Log.e("localizaMovil", "Excepcion refrescando mapa async" + e.getMessage());
            }
        }
    }

    public class CaptureElementDataTask extends AsyncTask<ServiceManagerElement, Void, String> {

        /**
         * Created with the task in BeginCaptureElement on the UI thread, and shown in onPreExecute
         * until the server answers.
         */
        private final ProgressDialog dialog = new ProgressDialog(CaptureActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.element_creating));
            dialog.show();

        }

        /**
         * Creating the element in background
         *
         */
        @Override
        protected String doInBackground(ServiceManagerElement... args) {
            try
            {
                // The server's return value becomes a string; "-1" marks an exception in this
                // call.
                return String.valueOf(mApiManager.createNewElement(deviceId, args[0]));
            }
            catch (Exception e) {
                Log.e("LocalizaMovil", "Excepcion DownloadInitialTerminalDataTask" + e.getMessage());
                return String.valueOf(-1);
            }
        }

        /**
         * After completing background task Dismiss the progress dialog **
         */
        protected void onPostExecute(String result) {

            try {
                if (dialog.isShowing())
                {
                    dialog.dismiss();


                }

                // "1" means created, "3" means a permission error, and any other value, "-1"
                // included, shows the generic error. Each alert can be closed only with its OK
                // button.
                if(result.equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setMessage(getResources().getString(R.string.element_created));
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else if (result.equals("3")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setMessage(getResources().getString(R.string.error_permisions_creating_poi));
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else   {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setMessage(getResources().getString(R.string.error_creating_poi));
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
            catch(Exception e)
            {
                Log.e("localizaMovil", "Excepcion refrescando mapa async" + e.getMessage());
            }
        }
    }

    /**
     * Calls sendFileViaFTP with the path in args[0] and the file name in args[1]; its result is
     * not used.
     */
    public class SendFileViaFTP extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Uploading the photo in background
         *
         */
        @Override
        protected String doInBackground(String... args) {
            try
            {
                sendFileViaFTP(args[0], args[1]);
                return String.valueOf(0);
            }
            catch (Exception e) {
                Log.e("LocalizaMovil", "Excepcion sendFileViaFTP" + e.getMessage());
                return String.valueOf(-1);
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
