/*
 * Collects and submits a request or work order for the address saved in the "login_data"
 * preferences, then optionally uploads a photo. onCreate builds the form only when a premise
 * address exists and starts two background loads: task details that set the mandatory-contact
 * flags and special notes, and the crew list for the spinner. Camera or gallery results set
 * tempFile, fullImagePath and sFinalFileName and trigger a thumbnail. Submitting validates contact
 * fields, posts the form as JSON through SendTask, and when the reply has a record id and a photo
 * path, uploadFileBase64 sends the photo before the confirmation closes the activity.
 */
package com.quaremex.v1306.v11.workorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quaremex.v1306.R;
import com.quaremex.v1306.imageupload.ImageProcessor;
import com.quaremex.v1306.imageupload.ImageUploader;
import com.quaremex.v1306.imageupload.UploadsDbAdapter;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.UploadPhotoTask_b;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw-type warnings come from the untyped ArrayAdapter and ArrayList built when the crew list
 * arrives in getCrews_Spinner.
 */
@SuppressWarnings("rawtypes")
public class WorkOrderSubmit extends AppCompatActivity {

    private NfcAdapter mNfcAdapter;
    private Button mGalleryButton, mShareButton, mConfirmButton,mTakePicButton,mUploadImageButton;
    Button btnclear;
    private ImageView mThumbnailView;
    private TextView mMimeTypeTextView, mFilePathTextView, mUploadDateTextView, mImageURLTextView, mCameraTextView;
    private EditText mTapTextView;
    private String mImageURL, mFilePath, mMimeType, mUploadDate, mComment;
    public String serviceType;
    private byte[] mThumbnail;
    Context mContext = this;
    ActionBar actionBar;
    private Calendar cal;
    private int day;
    private int month;
    private int year;
    private int mhour;
    private int mminute;
    private ImageButton ib;
    /**
     * Crew ids in the same order as the crew spinner's entries; index 0 holds "" to match the
     * "Assign a Crew..." placeholder, so a spinner position maps straight to an id. Replaced on
     * each crew load.
     */
    ArrayList<String> crewArrayList;
    private String sComments;
    private String sFullName;
    private String sEmail;
    private String sPhoneNo;
    private String sJobID;
    private String sRequestTaskDesc;
    private String sServiceAction;
    private String leakGrade;
    /**
     * Due date text read from txtDueDate at submit time; sent only when sModule is not "SR".
     */
    private String sDueDate = "";
    private TextView txtRequestTypeDesc;
    private String sNoisePresent;
    private Uri imageUri;
    private String sTaskDesc;
    private TextView txtTaskDesc, txtAddress, txtTaskSpecialNotes;
    private EditText txtFullName, txtEmail, txtPhoneNo, txtComments, txtDueDate;
    private String cbNoiseFlag, cbFlag;
    private Button submit_service_request;
    /**
     * Static, so these login values are shared by every instance of this activity and overwritten
     * by each onCreate that finds a premise address.
     */
    static String userCode, memberID, employeeID, userName, member_url_executive;
    public static String defaultModule;
    private Spinner spinner_crew, spinner_leak_source;
    CheckBox cb_leak_flag;
    CheckBox cb_noise_flag;
    TextView lblLeakGrade;
    RatingBar leakrating;
    final int PLACES = 0;
    final int PLACES_DETAILS = 1;
    private String lRootUrl2;
    public static String memberKey, usercode, member_url_web_services;
    String action, currentaddress, currentpremise, currentcity, currentstate, currentpostalcode, currentcountrycode, currentneighborhood, currentcounty, currentstreetnumber;
    Double currentlat, currentlng;
    /**
     * Request code for the read-storage request; its value equals the literal 34 used by the
     * gallery button, so onRequestPermissionsResult handles both in case 34.
     */
    private int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;
    public String tempCrews, tempTasks, sCurrentCity ="";
    String service_type;
    private String sModule;
    TextView titleUi, snippetUi;
    String[] SavedFiles;
    File get_FILENAME_SAN_PU;
    /**
     * sCrewID is written by crewSelectedListener and sent by SendTask; sTaskID comes from the
     * launching intent and drives both getTaskDetails and the submitted TaskID.
     */
    String  FILENAME_SAN_PU = "XML_SAN_PU", sServiceType, sCrewID, sTaskFromSpinner, sCrewFromSpinner, sURL, sTaskID, sJobCode;
    public int tapFlag = 0, intOnLoad = 0;
    String mCurrentPhotoPath;
    /**
     * sFinalFileName is built in createTempImageFile or taken from a picked file's name, then used
     * to rebuild the capture path and passed to the photo upload.
     */
    String sRecSource, sPath, sFinalFileName;
    private ProgressDialog progressDialog;
    /**
     * Set from a successful SendTask reply and passed to the confirmation by the upload callback,
     * so they must be assigned before uploadFileBase64 starts.
     */
    private String globalHttpMsg, globalRetMsg;
    /**
     * Filled from the task details reply and compared with the exact text "True"; while they are
     * still "", SubmitRequest enforces nothing.
     */
    private String mandatory_name = "", mandatory_phone = "", mandatory_email = "", mandatory_anonymous = "";

    boolean isGPSEnabled = false;
    boolean blndone = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int ACTIVITY_PICK_IMAGE = 2;
    private static final String TAG = "FieldApp";
    /**
     * Camera temp file or the picked gallery file; saved across recreation as an absolute path and
     * passed to the thumbnail and upload steps.
     */
    private File tempFile;
    /**
     * Absolute path of the current photo; null after a cancelled capture, which makes SendTask
     * skip the photo upload.
     */
    private String fullImagePath;

    public static String[] imageIDs;

    private UploadsDbAdapter mDbHelper;

    public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";

    String markerID;

    /**
     * Set true only by decodeIntent when a shared stream resolves to a file path; onCreate shows
     * mFilePath only when it is true.
     */
    private boolean mIntentOk;
    private Intent mIntent;
    /**
     * Row id of the stored upload, or null when none exists; onCreate maps a restored 0 to null.
     */
    private Long mUploadRowId;
    /**
     * Managed-dialog ids passed to showDialog; onCreateDialog builds a picker for
     * DUE_DATE_DIALOG_ID.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    static final int DUE_DATE_DIALOG_ID = 2;

    /**
     * Profile values read from "login_data"; the name and e-mail prefill the form and
     * public_user_id is sent with every request.
     */
    private String public_user_id, facebook_name, facebook_email;

    private ImageButton imgDueDate;

    /**
     * Maps the chosen spinner position to a crew id through crewArrayList. Example: a reply with
     * codes "C1" and "C2" gives crewArrayList ["", "C1", "C2"], so position 2 yields sCrewID "C2"
     * and the placeholder at position 0 yields "".
     */
    private Spinner.OnItemSelectedListener crewSelectedListener = new Spinner.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {

            String[] mysCrewList = crewArrayList.toArray(new String[crewArrayList.size()]);
            // Get crew ID
            sCrewID = mysCrewList[position];

            // Grab crew name
            sCrewFromSpinner = "";
            // The display text is read from the spinner itself, so sCrewFromSpinner holds the crew
            // description or the placeholder, not the code.
            sCrewFromSpinner = spinner_crew.getSelectedItem().toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };




    /**
     * Only the action bar's up button is handled here, and it simply closes the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Closes the form directly; onPause still runs saveState on the way out.
     */
    @Override
    public void onBackPressed() {
        finish();
        return;
    }
    /**
     * Reads location, module and service type from "login_data" first, since the form and SendTask
     * depend on them. Everything after the intent extras, including setContentView, happens only
     * when a premise address exists; otherwise an error dialog appears whose button finishes the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences getPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        sModule = getPref.getString("sr_so_action", "");
        this.currentpremise = getPref.getString("sr_so_current_premise", "");
        currentcity = getPref.getString("sr_so_current_city", "");
        currentpostalcode = getPref.getString("sr_so_current_postal_code","");
        currentstate = getPref.getString("sr_so_current_state", "");

        // Coordinates stay as strings until the check below decides they are usable.
        String sr_so_lat = getPref.getString("sr_so_current_latitude", "");
        String sr_so_long = getPref.getString("sr_so_current_longitude", "");
        service_type = getPref.getString("sr_so_service_type_code", "");

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // Without extras, the task fields and both coordinates stay null.
        if (extra != null) {
            sTaskID = extra.getString("task_id");
            sTaskID = extra.getString("task_code");
            sTaskDesc = extra.getString("task_desc");
            // Coordinates are parsed only when latitude is non-null, not the text "null", not ""
            // and not "0", and longitude is neither "" nor "0". Otherwise currentlat and
            // currentlng stay null, and SendTask later sends them as the text "null".
            if (sr_so_lat != null && !"null".equals(sr_so_lat) && !"".equals(sr_so_lat) && !"".equals(sr_so_long) && !"0".equals(sr_so_lat) && !"0".equals(sr_so_long)) {
                currentlat = Double.parseDouble(sr_so_lat);
                currentlng = Double.parseDouble(sr_so_long);
            }
        }


        if (currentpremise != null && !"".equals(currentpremise)) {
            SharedPreferences retget = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            // These static fields are refreshed from "login_data" on every qualifying onCreate;
            // missing keys give null.
            userCode = retget.getString("userCode", null);
            memberKey = retget.getString("memberKey", null);
            memberID = retget.getString("memberID", null);
            employeeID = retget.getString("employeeID", null);
            userName = retget.getString("userName", null);
            String fb_first_name = retget.getString("first_name", "");
            String fb_last_name = retget.getString("last_name", "");
            String fb_phone_no = retget.getString("phone_no", "");
            String fb_email = retget.getString("e_mail", "");
            // Joining then trimming keeps a missing part from leaving a stray space: first name
            // "A" with an empty last name gives "A " and trims to "A", and two empty parts give
            // "", which later leaves the name field unfilled.
            facebook_name = (fb_first_name + " " + fb_last_name).trim();
            public_user_id = retget.getString("public_user_id", "");
            facebook_email = fb_email;
            SharedPreferences getPrefsData = getSharedPreferences(
                    "membership_data", Context.MODE_PRIVATE);
            member_url_executive = getPrefsData.getString("member_url_executive", null);
            // The comment starts empty and is replaced by the saved one below when the activity is
            // recreated.
            mComment = "";

            // Restore values if saved instance state is available.
            if (savedInstanceState != null) {
                Log.d("onCreate", "got saved instance state");
                mImageURL = savedInstanceState.getString("mImageURL");
                mFilePath = savedInstanceState.getString("mFilePath");
                mMimeType = savedInstanceState.getString("mMimeType");
                // getLong returns 0 when the key is absent, which happens because
                // onSaveInstanceState writes it only for a non-null row id.
                mUploadRowId = savedInstanceState.getLong("mUploadId");
                // mUploadRowId is a long but functions require a Long
                if (mUploadRowId == 0) {
                    mUploadRowId = null;
                }
                mComment = savedInstanceState.getString("mComment");
                mUploadDate = savedInstanceState.getString("mUploadDate");
                mThumbnail = savedInstanceState.getByteArray("mThumbnail");
                imageUri = savedInstanceState.getParcelable("imageUri");
                String savedTempFile = savedInstanceState.getString("tempFile");
                // The temp file is rebuilt from its saved absolute path so the thumbnail step
                // further down can read it again after recreation.
                tempFile = savedTempFile != null ? new File(savedTempFile) : null;
                fullImagePath = savedInstanceState.getString("fullImagePath");
                sFinalFileName = savedInstanceState.getString("sFinalFileName");
            }

            mIntent = getIntent();

            // The intent's "_id" extra is consulted only when no row id was restored; without it
            // the row id stays null.
            if (mUploadRowId == null) {
                Log.d("onCreate", "no mUploadRowId, tring to get it from the intent");
                Bundle extras = mIntent.getExtras();
                mUploadRowId = (extras != null && extras.containsKey("_id")) ? extras
                        .getLong("_id") : null;
            }

            // The layout must be set before the findViewById calls that follow, and initUI then
            // configures the action bar for it.
            setContentView(R.layout.request_submit);
            initUI();

            mThumbnailView = (ImageView) findViewById(R.id.largeThumbnailView);
            mMimeTypeTextView = (TextView) findViewById(R.id.mimeType);
            mFilePathTextView = (TextView) findViewById(R.id.filePath);
            mUploadDateTextView = (TextView) findViewById(R.id.uploadDate);
            mImageURLTextView = (TextView) findViewById(R.id.imageURL);
            mGalleryButton = (Button) findViewById(R.id.buttonGallery);
            mShareButton = (Button) findViewById(R.id.buttonShare);
            mConfirmButton = (Button) findViewById(R.id.buttonSave);
            mTakePicButton = (Button) findViewById(R.id.buttonTakePic);
            mUploadImageButton = (Button) findViewById(R.id.buttonUploadImage);



            txtAddress = (TextView) findViewById(R.id.txtAddress);
            txtAddress.setText(currentpremise);

            txtTaskDesc = (TextView) findViewById(R.id.txtTaskDesc);
            txtTaskDesc.setText(sTaskDesc);

            // Display date
            ib = (ImageButton) findViewById(R.id.imageButton1);

            // get the current date
            cal = Calendar.getInstance();
            // Today's year, month and day seed the due-date picker in onCreateDialog; month is
            // zero-based, as Calendar returns it.
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
            // Get the current time
            mhour = cal.get(Calendar.HOUR_OF_DAY);
            mminute = cal.get(Calendar.MINUTE);
            EditText et = (EditText) findViewById(R.id.editText);
            EditText time = (EditText) findViewById(R.id.time);
            LinearLayout llLeakDateInfo = (LinearLayout) findViewById(R.id.llLeakDateInfo);

            ib.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID);
                }
            });


            ImageButton imghead = (ImageButton) findViewById(R.id.timepicker);

            // add a click listener to the button
            imghead.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    showDialog(TIME_DIALOG_ID);
                }
            });



            txtComments = (EditText) findViewById(R.id.txtComments);
            txtRequestTypeDesc = (TextView) findViewById(R.id.requesttype);

            txtFullName = (EditText) findViewById(R.id.txtFullName);
            txtTaskSpecialNotes = (TextView) findViewById(R.id.txtTaskSpecialNotes);
            txtEmail = (EditText) findViewById(R.id.txtEmail);
            txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
            spinner_crew = (Spinner) findViewById(R.id.crew_spinner);

            spinner_leak_source = (Spinner) findViewById(R.id.leak_source_spinner);

            cb_leak_flag = (CheckBox) findViewById(R.id.cbLeakFlag);
            lblLeakGrade = (TextView) findViewById(R.id.lblleakgrade);
            cb_noise_flag = (CheckBox) findViewById(R.id.cbGasNoiseFlag);
            leakrating = (RatingBar) findViewById(R.id.ratingBar1);

            txtDueDate = (EditText) findViewById(R.id.txtDueDate);

            imgDueDate = (ImageButton) findViewById(R.id.imgDueDate);

            // add a click listener to the button
            imgDueDate.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    showDialog(DUE_DATE_DIALOG_ID);
                }
            });

            // Tapping the field and giving it focus both open the same picker as the button, so
            // the due date is normally entered through the picker.
            txtDueDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(DUE_DATE_DIALOG_ID);
                }
            });

            txtDueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showDialog(DUE_DATE_DIALOG_ID);
                    }
                }
            });

            // Stored profile values prefill the contact fields only when non-empty, so empty ones
            // keep their hints, which getTaskDetails may recolour.
            if (!"".equals(facebook_name)) {
                txtFullName.setText(facebook_name);
            }

            if (!"".equals(facebook_email)) {
                txtEmail.setText(facebook_email);
            }

            if (!"".equals(fb_phone_no)) {
                txtPhoneNo.setText(fb_phone_no);
            }

            // Load mandatory contact settings and special notes for the task
            getTaskDetails();

            // Retrieve all crews for request
            new getCrews_Spinner(getBaseContext()).execute();

            // Leak controls and the leak date row start hidden, and cb_leak_flag is hidden below;
            // SendTask always sends leak_flag "0".
            spinner_leak_source.setVisibility(View.GONE);
            lblLeakGrade.setVisibility(View.GONE);
            leakrating.setVisibility(View.GONE);
            cb_noise_flag.setVisibility(View.GONE);
            llLeakDateInfo.setVisibility(View.GONE);
            lblLeakGrade.setText("Leak Grade/(1 most hazardous)");

            txtRequestTypeDesc.setText(sTaskFromSpinner);

            // Stores the rating as a whole-number string. DecimalFormat "#" rounds half-even, so
            // 2.5 stars gives "2" and 3.5 gives "4".
            leakrating
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            DecimalFormat _f = new DecimalFormat("#");
                            leakGrade = null;
                            leakGrade = String.valueOf(_f.format(ratingBar
                                    .getRating()));
                        }
                    });

            cbFlag = "0";
            cbNoiseFlag = "0";

            spinner_crew.setVisibility(View.VISIBLE);
            cb_leak_flag.setVisibility(View.GONE);
            // Button states and listeners are set before the branch below, which may move the
            // buttons to the done state.
            guiEmpty();
            setupGuiElements();


            // show the stored upload, or generate a thumbnail for the current image
            if (mUploadRowId != null && (mThumbnail == null || mFilePath == null || mImageURL == null || mComment == null)) {
                // Any stored row id, or in the last branch a restored image URL, shows the current
                // thumbnail and enables share and confirm.
                populateFields();
                guiDone();
            } else if(mImageURL == null){
                // With neither a row id nor an image URL, the thumbnail is rebuilt from tempFile,
                // which is null on a first launch and then does nothing; the buttons stay in the
                // processing state.
                generateThumbnail(tempFile);
                // mIntentOk is set true only by decodeIntent, so the file path appears only after
                // a shared stream was decoded.
                if(mIntentOk){
                    mFilePathTextView.setText(mFilePath);
                }
                guiProcessing();
            } else {
                Log.d("onCreate", "recovered from saved instance nothing to do");
                populateFields();
                guiDone();
            }
        }else{
            alertError("Address was not found. Please try again.");
        }
    }

    /**
     * Reports only whether READ_PHONE_STATE is granted; it requests nothing.
     */
    private boolean checkPhoneStatePermissions() {
        int resultPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (resultPhone == PackageManager.PERMISSION_GRANTED ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the options menu and sets the action bar title and up arrow; the up arrow is
     * handled by onOptionsItemSelected.
     */
    private void initUI() {
        ActivityCompat.invalidateOptionsMenu(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Enter Request Details");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Persists the upload only once mImageURL is known: the first call creates a row and keeps its
     * id, and later calls only update the comment on that row. mDbHelper must be open whenever
     * mImageURL is set, since both branches use it.
     */
    private void saveState() {
        if (mImageURL != null) {
            Log.d("saveState", "mImageURL: " + mImageURL);
            if (mUploadRowId == null) {
                Log.d("saveState", "stored new upload");
                generateThumbnail(tempFile);
                mUploadRowId = mDbHelper.createUpload(mImageURL, mFilePath, mMimeType, mThumbnail, mComment);
            } else {
                Log.d("saveState", "mUploadRowId: " + mUploadRowId);
                mDbHelper.updateCommentOnUpload(mUploadRowId, mComment);
                Log.d("saveState", "update comment");
            }
        } else {
            Log.d("saveState", "mImageURL: null, nothing to be done");
        }
    }

    /**
     * Saves the upload first, then writes the keys onCreate reads back. The image URL and row id
     * are written only when non-null, and tempFile is stored as an absolute path string.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("persistance", "onSaveInstanceState");
        // save upload if db is open
        if (mDbHelper != null) {
            Log.d("persistance", "onSaveInstanceState, savestate.");
            saveState();
        }
        if (mImageURL != null) {
            outState.putString("mImageURL", mImageURL);
        }
        outState.putString("mMimeType", mMimeType);
        outState.putString("mFilePath", mFilePath);
        if (mUploadRowId != null) {
            outState.putLong("mUploadId", mUploadRowId);
        }
        outState.putString("mComment", mComment);
        outState.putByteArray("mThumbnail", mThumbnail);
        outState.putString("mUploadDate", mUploadDate);
        outState.putParcelable("imageUri", imageUri);
        outState.putString("tempFile", tempFile != null ? tempFile.getAbsolutePath() : null);
        outState.putString("fullImagePath", fullImagePath);
        outState.putString("sFinalFileName", sFinalFileName);
    }

    /**
     * Nulling the helper after closing makes the guard in onSaveInstanceState see it as closed.
     */
    @Override
    protected void onDestroy() {
        Log.d("persistance", "onDestroy");
        super.onDestroy();
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;

        }
    }

    /**
     * Saves before super.onPause so the upload is stored whenever the activity leaves the
     * foreground, including via finish.
     */
    @Override
    protected void onPause() {
        Log.d("persistance", "onPause");
        saveState();
        super.onPause();
    }


    /**
     * Last exception passed to errorDialogue.
     */
    private Exception ex;
    /**
     * Picks the title and message pair that errorDialogue shows.
     */
    public enum Error {
        FILE_NOT_FOUND, HOST_NOT_FOUND, NETWORK, BAD_URL, BAD_INTENT
    }

    // presents the Alert Dialog displaying the error
    protected void errorDialogue(Exception ex, Error error) {

        // The exception is kept on the activity and also logged with the error name.
        this.ex = ex;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        Log.d("errorDialogue", "error: " + error.toString(), ex);
        // set dialog titles and messages depending on the error type
        switch (error) {
            case HOST_NOT_FOUND:
                builder.setTitle(R.string.errorTitleHostNotFound);
                builder.setMessage(R.string.errorMessageHostNotFound);
                break;

            case NETWORK:
                builder.setTitle(R.string.errorTitleNetwork);
                builder.setMessage(R.string.errorMessageNetwork);
                break;

            case FILE_NOT_FOUND:
                builder.setTitle(R.string.errorTitleFileNotFound);
                builder.setMessage(R.string.errorMessageFileNotFound);
                break;

            case BAD_URL:
                builder.setTitle(R.string.errorTitleBadURL);
                builder.setMessage(R.string.errorMessageBadURL);
                break;

            case BAD_INTENT:
                builder.setTitle(R.string.errorTitleBadIntent);
                builder.setMessage(R.string.errorMessageBadIntent);
                break;

            default:
                builder.setTitle(R.string.errorTitle);
                builder.setMessage(R.string.errorMessage);
        }

        // Exceptions come with different signatures of the error dialog
        if (ex != null) {
            // Both buttons only close the dialog; no action is attached to either.
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setNegativeButton(android.R.string.no, null);

        } else {
            // without an exception we just say okay
            builder.setNeutralButton("Ok", null);
        }

        builder.show();

    }

    // send an email with error stack trace included
    private void sendError(String subject, String body) {

        // Builds a send intent to the support address from resources with the app name prefixing
        // the subject, and always goes through a chooser so the user picks the mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        // carbon copy to a second support address
        intent.putExtra(Intent.EXTRA_CC, "support-cc@fieldapp.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intent, getString(R.string.errorSendAction)));

    }


    /**
     * Loads the stored upload row into the fields when a row id exists; startManagingCursor lets
     * the activity manage the cursor's lifecycle.
     */
    private void fetchFromDb() {
        if (mUploadRowId != null) {
            Cursor uploadCursor = mDbHelper.fetchUpload(mUploadRowId);
            startManagingCursor(uploadCursor);
            mComment = uploadCursor.getString(uploadCursor.getColumnIndexOrThrow("comment"));
            mImageURL = uploadCursor.getString(uploadCursor.getColumnIndexOrThrow("url"));
            mFilePath = uploadCursor.getString(uploadCursor.getColumnIndexOrThrow("filename"));
            mMimeType = uploadCursor.getString(uploadCursor.getColumnIndexOrThrow("mimetype"));
            mUploadDate = uploadCursor.getString(uploadCursor.getColumnIndexOrThrow("upload_date"));
            mThumbnail = uploadCursor.getBlob(uploadCursor.getColumnIndex("thumbnail"));
        }
    }

    /**
     * Shows the file path and decodes mThumbnail into the image view; with no thumbnail, the
     * platform's gallery icon is shown instead.
     */
    private void populateFields() {
        mFilePathTextView.setText(mFilePath);

        if (mThumbnail != null) {
            mThumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(mThumbnail, 0, mThumbnail.length));
        } else {
            mThumbnailView.setImageResource(android.R.drawable.ic_menu_gallery);
        }

    }

    /**
     * A null file does nothing; otherwise the thumbnail is built off the UI thread and lands in
     * mThumbnail when GenerateThumbnailTask finishes.
     */
    private void generateThumbnail(File imageFile) {
        if(imageFile != null) {
            String photoPath = imageFile.getAbsolutePath();

            if (photoPath != null) {
                new GenerateThumbnailTask().execute(new String[]{photoPath});
            }
        }
    }


    /**
     * Of the gallery, share and confirm buttons only gallery is enabled; guiProcessing sets the
     * same state.
     */
    private void guiEmpty(){
        mGalleryButton.setEnabled(true);
        mShareButton.setEnabled(false);
        mConfirmButton.setEnabled(false);
    }

    private void guiProcessing(){
        mGalleryButton.setEnabled(true);
        mShareButton.setEnabled(false);
        mConfirmButton.setEnabled(false);
    }

    /**
     * Enables share and confirm once an upload exists and makes any URL in mImageURLTextView
     * clickable.
     */
    private void guiDone(){
        mGalleryButton.setEnabled(true);
        mShareButton.setEnabled(true);
        mConfirmButton.setEnabled(true);
        Linkify.addLinks(mImageURLTextView, Linkify.ALL);
    }

    private void setupBeam(){
    }


    /**
     * Wires the upload, gallery, share, confirm and camera buttons; it needs the button fields
     * found in onCreate first.
     */
    private void setupGuiElements() {

        // Upload submits the whole form; any photo is sent afterwards by SendTask, not by this
        // button directly.
        mUploadImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SubmitRequest();
            }

        });

        // When the rationale should be shown, the permission is requested again. A grant
        // arrives under code 34.
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            // With permission, the picker opens here; without it, the request is made and the
            // picker opens from onRequestPermissionsResult after a grant.
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(WorkOrderSubmit.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WorkOrderSubmit.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(WorkOrderSubmit.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                34);
                    } else {
                        ActivityCompat.requestPermissions(WorkOrderSubmit.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                34);
                    }
                } else {
                    // Permission has already been granted
                    Intent i=new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i,ACTIVITY_PICK_IMAGE);
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares mImageURL as plain text through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, mImageURL);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // store changes before finishing
                saveState();
                // RESULT_OK tells the caller the upload was confirmed before the activity closes.
                setResult(RESULT_OK);
                finish();
            }
        });

        mTakePicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Camera permission uses request code 123, handled in onRequestPermissionsResult;
                // with permission already held, takePicture runs at once.
                if (ContextCompat.checkSelfPermission(WorkOrderSubmit.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WorkOrderSubmit.this,
                            Manifest.permission.CAMERA)) {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(WorkOrderSubmit.this,
                                new String[]{Manifest.permission.CAMERA},
                                123);
                    } else {
                        ActivityCompat.requestPermissions(WorkOrderSubmit.this,
                                new String[]{Manifest.permission.CAMERA},
                                123);
                    }
                }else{
                    takePicture();
                }
            }
        });
    }
    /**
     * Requests READ_EXTERNAL_STORAGE only when it is missing and no rationale is due. The request
     * code equals 34, so a grant opens the image picker through the same case as the gallery
     * button.
     */
    public void checkPermissionReadStorage(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // rationale case: nothing is requested
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        }
    }
    /**
     * Code 34 opens the image picker on a grant and shows a toast otherwise; code 123 starts the
     * camera on a grant and stays silent otherwise. An empty results array, as on cancel, counts
     * as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 34: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i=new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i,ACTIVITY_PICK_IMAGE);
                } else {
                    Toast.makeText(this, "We Need permission Storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
            }
        }
    }
    /**
     * Older capture path: the photo goes to a folder on shared external storage through a file
     * URI. The name is "IMG_" + sModule + sJobID + "_" + a yyyyMMdd_HHmmss stamp + ".jpg", with
     * sModule defaulting to "CM"; before a job exists sJobID is "", giving "IMG_CM_<stamp>.jpg".
     */
    private void takePicture_old() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            setResult(REQUEST_IMAGE_CAPTURE);
            if ("".equals(sModule) || sModule == null) {
                sModule = "CM";
            }
            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sFinalFileName = "IMG_" + sModule + sJobID + "_" + simpleDateFormat.format(new Date()) + ".jpg";
            // creating path for image
            File dir = new File(Environment.getExternalStorageDirectory() + "/FieldApp Assets/");
            // mkdirs creates the folder and any missing parents on first use.
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(dir, sFinalFileName);
            fullImagePath = file.getAbsolutePath();
            imageUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            MediaScannerConnection.scanFile(getBaseContext(), new String[]{fullImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Launches the camera writing into a new app-specific temp file. The file is shared through a
     * FileProvider URI whose authority is the package name plus ".profileimage.fileprovider",
     * which must match the provider declared for the app. Nothing happens when no camera app
     * resolves the intent.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            setResult(REQUEST_IMAGE_CAPTURE);
            tempFile = createTempImageFile();
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".profileimage.fileprovider", tempFile);
            // grant the camera apps on the device access to the temp file
            List<ResolveInfo> resInfoList=
                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the capture intent is granted read and write on the
            // URI, since the camera app writes the photo into it.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            }
            // EXTRA_OUTPUT makes the camera save the full image to the temp file rather than
            // return a small bitmap in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            MediaScannerConnection.scanFile(getBaseContext(), new String[]{fullImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // The result arrives in onActivityResult under REQUEST_IMAGE_CAPTURE, where imageUri
            // must still be set.
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }
    /**
     * Creates the camera's target file in the app's "images" external files directory and sets
     * sFinalFileName and fullImagePath as side effects. Returns null when creation throws an
     * IOException.
     */
    private File createTempImageFile(){
        File image = null;
        try {
            if ("".equals(sModule) || sModule == null) {
                sModule = "CM";
            }
            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // sJobID is "" until SendTask stores a record id, so photos taken before submission
            // carry only the module in their name.
            sFinalFileName = "IMG_"+ sModule + sJobID + "_" + simpleDateFormat.format(new Date()) + ".jpg";
            // Create an image file name
            String imageFileName = sFinalFileName;
            fullImagePath = this.getExternalFilesDir("images")+"/"+imageFileName;
            // File.createTempFile adds generated characters between the prefix and the ".jpg"
            // suffix to keep each name unique.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    this.getExternalFilesDir("images")      /* directory */
            );
        } catch (IOException e) {
            // Error occurred while creating the File

        }
        return image;
    }

    /**
     * Reads a shared image from an ACTION_SEND intent in mIntent, which onCreate assigns. A
     * content URI is resolved to a file path through the media store's DATA column and a file URI
     * gives its path directly; any other scheme, a missing stream or another action shows the
     * BAD_INTENT dialog. mIntentOk becomes true only on the two successful paths.
     */
    private void decodeIntent() {
        Log.d("decodeIntent", "decoding...");
        if (Intent.ACTION_SEND.equals(mIntent.getAction())) {
            Bundle extras = mIntent.getExtras();

            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri fileUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                String scheme = fileUri.getScheme();
                // Both are cleared first, so a failed decode leaves them null rather than stale.
                mMimeType = null;
                mFilePath = null;

                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    mMimeType = mIntent.getType();
                    // get the real file path from the media store
                    Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
                    // The cursor must be moved to its first row before any column can be read.
                    cursor.moveToFirst();
                    mFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    mIntentOk = true;
                } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    mMimeType = mIntent.getType();
                    mFilePath = fileUri.getPath();
                    mIntentOk = true;
                } else {
                    Log.d("decodeIntent", "no content scheme, is: " + scheme);
                    errorDialogue(null, Error.BAD_INTENT);
                }
            } else {
                Log.d("decodeIntent", "no EXTRA_STREAM");
                errorDialogue(null, Error.BAD_INTENT);
            }
        } else {
            Log.d("decodeIntent", "no ACTION_SEND");
            errorDialogue(null, Error.BAD_INTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            // Uses imageUri from takePicture. A capture that is not RESULT_OK clears the photo
            // path.
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode != RESULT_OK) {
                    fullImagePath = null;
                    break;
                }
                // The path is rebuilt from sFinalFileName in the same "images" directory used by
                // createTempImageFile, then the media scan and thumbnail run; the thumbnail is
                // read from tempFile.
                if (imageUri != null) {
                    File file = new File(getExternalFilesDir("images"), sFinalFileName);
                    fullImagePath = file.getAbsolutePath();
                    mCurrentPhotoPath = fullImagePath;
                    galleryAddPic();
                    generateThumbnail(tempFile);
                } else {
                    Toast.makeText(this, "There is an issue with taking photos on this device. Please contact FieldApp support.", Toast.LENGTH_LONG).show();
                }

                break;
            case ACTIVITY_PICK_IMAGE:
                //if the Result was ok
                if (resultCode == RESULT_OK)
                {
                    //get the Uri for the selected image
                    mUploadImageButton.setEnabled(true);
                    // A successful pick enables the upload button before the URI is checked, so it
                    // is enabled even when the URI is null.
                    imageUri = imageReturnedIntent.getData();

                    if(imageUri!=null){
                        // A picked image becomes tempFile through its media-store path, and its
                        // own file name becomes sFinalFileName for the later upload.
                        tempFile = new File(getRealPathFromURI(imageUri));
                        sFinalFileName = tempFile.getName();
                        fullImagePath = tempFile.getAbsolutePath();
                        mCurrentPhotoPath = fullImagePath;
                        generateThumbnail(tempFile);
                    }else{
                        Toast.makeText(this, "There is an issue with selecting from your gallery on this device. Please contact FieldApp support.", Toast.LENGTH_LONG).show();
                    }

                }
                else if(resultCode == RESULT_CANCELED){
                    // A cancel and any other non-OK code show the same toast.
                    Toast.makeText(this,getString(R.string.noGalleryToast),Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this,getString(R.string.noGalleryToast),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Broadcasts a media scan for mCurrentPhotoPath, which must be set before the call, so the
     * photo appears in gallery apps.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f=new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    /**
     * A null cursor falls back to the URI's own path. Otherwise the DATA column of the first row
     * is used, and a missing column or null value also falls back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null)
        {
            result = contentUri.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = idx >= 0 ? cursor.getString(idx) : null;
            // The cursor is closed before the fallback so it is released on both the found and
            // not-found paths.
            cursor.close();
            if (result == null) {
                result = contentUri.getPath();
            }
        }
        return result;
    }

    /**
     * Starts UploadPhotoTask_b with the file, its path, sFinalFileName, sModule and the new
     * sJobID. Its callback toasts the result when it contains "success" in any case, then always
     * shows the confirmation built from globalRetMsg, whose button finishes the activity. The int
     * returned is Log.i's own result, produced right after the task starts, so it says nothing
     * about the upload.
     */
    public int uploadFileBase64(File finalFile, String sourceFileUri) {
        UploadPhotoTask_b uploadPhotoTask = new UploadPhotoTask_b(this, finalFile, sourceFileUri, sFinalFileName, sModule, sJobID, new UploadPhotoTask_b.GetPhotoUploadDone() {
            @Override
            public void onPhotoUploadDone(String results) {
                if (results != null && results.toLowerCase().contains("success")) {
                    Toast.makeText(WorkOrderSubmit.this, results, Toast.LENGTH_SHORT).show();
                }
                alertDialogJobSuccess(mContext,globalRetMsg, globalHttpMsg, true);

            }
        });

        uploadPhotoTask.execute();
        return Log.i("Data fline_Image ", "Status--> Completed");
    }

    /**
     * Decodes filePath scaled down by a power of two. A bounds-only pass reads the size; the
     * sample is based on whichever dimension is further from its target. Example: a 4000x3000
     * image with target 800x600 differs by 3200 in width and 2400 in height, so width wins,
     * 4000/800 = 5 by integer division, floor(log2 5) = 2 and the sample is 4, giving 1000x750.
     * Returns null when decoding fails or anything throws.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
                                            int targetHeight) {
        Bitmap bitMapImage = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            double sampleSize = 0;
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                    .abs(options.outWidth - targetWidth);

            // Images whose area times 2 is below 1638 keep a sample of 0, which BitmapFactory
            // treats as 1. An image smaller than its target gives an integer quotient of 0, log2
            // of 0 is negative infinity, and 2 to that power is 0, so it too decodes at full size.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                sampleSize = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                sampleSize = (int) Math.pow(2d,
                        Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }

            // Do the actual decoding with the sample size
            // determined above
            options.inJustDecodeBounds = false;
            // inTempStorage gives the decoder a scratch buffer of 128 bytes.
            options.inTempStorage = new byte[128];

            // Retries until a decode call returns without throwing. Any Throwable, such as running
            // out of memory, doubles the sample after raising it to at least 1: 0 becomes 2, then
            // 4, 8 and so on. A decode that returns null without throwing also ends the loop.
            while (true) {
                try {
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Throwable ex) {
                    try {
                        sampleSize = Math.max(sampleSize, 1) * 2;
                    } catch (Exception ex1) {
                    }
                }
            }

        } catch (Exception ex) {
        }

        return bitMapImage;
    }


    /**
     * Reads the form, checks mandatory contact fields unless the task allows anonymous requests,
     * and starts SendTask. Only the first missing field is reported, in the order name, phone,
     * email, and each check is an exact empty-string test. The argument order must match the
     * indexes SendTask reads, 0 to 5.
     */
    private void SubmitRequest() {

        sFullName = txtFullName.getText().toString();
        sEmail = txtEmail.getText().toString();
        sPhoneNo = txtPhoneNo.getText().toString();
        sComments = txtComments.getText().toString();
        sDueDate =  txtDueDate.getText().toString();

        // Mandatory contact fields
        if(!mandatory_anonymous.equals("True")){

            if(mandatory_name.equals("True") && "".equals(sFullName)){
                alertNotification("Name is a mandatory field for this request.");
                return;
            }
            else if(mandatory_phone.equals("True") && "".equals(sPhoneNo)){
                alertNotification("Phone # is a mandatory field for this request.");
                return;
            }
            else if(mandatory_email.equals("True") && "".equals(sEmail)){
                alertNotification("Email is a mandatory field for this request.");
                return;
            }
        }

        new SendTask(this).execute(sTaskID, currentaddress, sComments, sFullName, sPhoneNo, sEmail);
    }

    /**
     * Shows the non-cancelable confirmation with aMsg; its Done button finishes the activity for
     * either bolFlag value, so every path through here ends the form.
     */
    public void alertDialogJobSuccess(Context context, String aMsg, final String aJSonMsg, Boolean bolFlag) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation");
        final Boolean blnMenu = bolFlag;
        alertDialogBuilder.setMessage(aMsg).setCancelable(false).setNegativeButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (blnMenu) {
                    finish();
                } else {
                    finish();
                }
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Error dialog that cannot be dismissed by back or outside touch; its only button finishes the
     * activity.
     */
    public void alertError(String aMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Error:");

        alertDialogBuilder.setMessage(aMsg).setCancelable(false).setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                    finish();

            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Non-cancelable notice whose button only closes the dialog, leaving the form open for
     * correction.
     */
    public void alertNotification(String aMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Oops!");

        alertDialogBuilder.setMessage(aMsg).setCancelable(false).setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Builds the thumbnail bytes off the UI thread and stores them in mThumbnail on completion.
     */
    private class GenerateThumbnailTask extends AsyncTask<String, Integer, byte[]> {
        private Exception ex;
        private Error error;



        @Override
        protected byte[] doInBackground(String... filePath) {
            byte[] thumbnail = null;
            try {
                // scale to screen size
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // The target width is 100 density-independent pixels converted to pixels;
                // multiplying before dividing keeps precision in integer math. At 480 dpi that is
                // 100*480/160 = 300, and at 213 dpi it is 21300/160 = 133, where dividing first
                // would give 100.
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                int width = 100 * displaymetrics.densityDpi / 160;
                thumbnail = ImageProcessor.thumbnail(filePath[0], width);
            } catch (Exception ex) {
            }

            // Any exception during scaling is swallowed and yields null, which onPostExecute
            // ignores, leaving the previous thumbnail in place.
            return thumbnail;
        }

        @Override
        protected void onPostExecute(byte[] thumbnail) {
            if (ex != null || error != null) {
                // handle the error notifying the user
                errorDialogue(ex, error);
            } else if (thumbnail != null) {
                // display the returned thumbnail
                mThumbnail = thumbnail;
                // Redraws the path and the new thumbnail; this runs on the UI thread, so views may
                // be touched.
                populateFields();

            }

        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Uploads the file at filePath[0] through ImageUploader and, on success, records the returned
     * URL as mImageURL and switches the buttons to the done state.
     */
    private class ImageUploadTask extends AsyncTask<String, Integer, URL> {
        private Exception ex;
        private Error error;

        @Override
        protected URL doInBackground(String... filePath) {
            URL url = null;

            try {
                // Catch order matters: the four specific exceptions are subclasses of IOException
                // and must be caught before it. A ProtocolException or any other exception sets
                // only ex, while file, host and network failures set only error; a malformed URL
                // sets both.
                url = ImageUploader.upload(mContext, filePath[0],sServiceType, "", "", "SO",sJobCode);
            } catch (FileNotFoundException ex) {
                // the provided filePath is bad
                error = Error.FILE_NOT_FOUND;
            } catch (UnknownHostException ex) {
                // likely wrong URL, or DNS configuration problem
                error = Error.HOST_NOT_FOUND;
            } catch (MalformedURLException ex) {
                // bad URL from ImageUploader
                error = Error.BAD_URL;
                this.ex = ex;
            } catch (ProtocolException ex) {
                this.ex = ex;
            } catch (IOException ex) {
                // generic IO problem
                error = Error.NETWORK;
            } catch (Exception ex) {
                this.ex = ex;
            }

            return url;
        }

        @Override
        protected void onPostExecute(URL url) {
            // Any recorded failure goes to errorDialogue; a null URL with no failure recorded
            // shows the generic failure toast.
            if (ex != null || error != null) {
                // handle the error notifying the user
                errorDialogue(ex, error);
            } else if (url != null) {
                // display the returned URL to the user
                mImageURL = url.toString();
                populateFields();
                guiDone();
                Toast.makeText(mContext, getString(R.string.image_success), Toast.LENGTH_LONG).show();
            } else {
                // don't know what happened
                Toast.makeText(mContext, getString(R.string.image_failed), Toast.LENGTH_LONG).show();
            }
        }


        @Override
        protected void onPreExecute() {
        }
    }



    /**
     * Builds managed dialogs for showDialog; only the due-date id gets a picker here, seeded with
     * the date read in onCreate. The activity caches a managed dialog after its first creation, so
     * reopening it shows the date last chosen.
     */
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DUE_DATE_DIALOG_ID:
                return new DatePickerDialog(this, duedatePickerListener, year, month,
                        day);
        }
        return null;
    }

    /**
     * Writes the picked date as month/day/year without zero padding. selectedMonth + 1 is summed
     * as ints before the first "/" starts string concatenation, so month 0 and day 5 give "1/5/"
     * followed by the year.
     */
    private DatePickerDialog.OnDateSetListener duedatePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            EditText txtDueDate = (EditText) findViewById(R.id.txtDueDate);
            txtDueDate.setText(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);
        }
    };

    /**
     * Loads the crew list: posts member_key, user_code, member_request "dept_crew" and an empty
     * filter as JSON to the MemberData service, fills the crew spinner and sets its listener. A
     * progress dialog stays up from onPreExecute until onPostExecute. An empty reply shows a retry
     * notice; a reply that fails to parse leaves the spinner unfilled.
     */
    private class getCrews_Spinner extends AsyncTask<String, String, String> {

        Context mContext;
        ProgressDialog progressDialog;
        String results;

        /**
         * The passed context is used to build the spinner adapter; the progress dialog uses the
         * activity itself.
         */
        public getCrews_Spinner(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WorkOrderSubmit.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Credentials and the service base URL are reread from preferences here, shadowing the
            // activity's fields of the same names.
            SharedPreferences retget = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = retget.getString("memberKey", null);
            String userCode = retget.getString("userCode", null);

            SharedPreferences getPrefsData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = getPrefsData.getString("member_url_web_services", null);

            String returnString = "";

            // Get Crew info from member table
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("member_request", "dept_crew"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));

            JSONObject json = new JSONObject();
            HashMap<String, String> nameValue = new HashMap<String, String>();
            HttpClient httpClient = new DefaultHttpClient();

            // The connection and read timeouts (15000 ms each) are set.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

                // Fill json object with key value pairs
                Iterator<NameValuePair> i = nameValuePairs.iterator();
                // Copies each pair into one flat JSON object sent as the body.
                while (i.hasNext()) {
                    BasicNameValuePair nameValue2 = (BasicNameValuePair) i.next();
                    json.put(nameValue2.getName(), nameValue2.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                // Set HTTP parameters
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpentity = response.getEntity();
                if (httpentity != null) {
                    returnString = RestClient.convertStreamToString(httpentity.getContent());
                    // The reply is a bare array, so it is wrapped as the value of key Crew to
                    // parse as a JSONObject; org.json accepts the single-quoted key.
                    returnString = "{'Crew':" + returnString + "}";
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                // The connection manager is shut down on every path, including failures.
                httpClient.getConnectionManager().shutdown();
            }

            return returnString;
        }

        @Override
        protected void onPostExecute(String returnString) {
            super.onPostExecute(returnString);

            // Only a non-empty reply is parsed; "" comes back when the entity is null or a request
            // step threw.
            if (!"".equals(returnString)) {
                try {
                    Log.i("Read from server", returnString);
                    JSONObject reader = new JSONObject(returnString);
                    JSONArray jsonArray = reader.getJSONArray("Crew");
                    String retCode = "";
                    String retDesc = "";
                    ArrayAdapter crewAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
                    crewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // The placeholder takes position 0, matched by "" at index 0 of crewArrayList.
                    String tmpCrew = "Assign a Crew...";
                    crewAdapter.add(tmpCrew);
                    crewArrayList = new ArrayList();
                    crewArrayList.add("");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        retCode = jsonArray.getJSONObject(i).getString("return_code").toString();
                        crewArrayList.add(retCode);
                        retDesc = jsonArray.getJSONObject(i).getString("return_description").toString();
                        crewAdapter.add(retDesc);
                        // A description equal to the text "null" adds "No crews exist" with an
                        // empty id and stops the loop. That round adds two entries to each list,
                        // keeping the adapter and crewArrayList the same length.
                        if ("null".equals(retDesc)) {
                            crewAdapter.add("No crews exist");
                            crewArrayList.add("");
                            break;
                        }
                    }
                    spinner_crew.setAdapter(crewAdapter);
                    spinner_crew.setOnItemSelectedListener(crewSelectedListener);

                    // tempCrews is written to the "CREW_IDS" preferences under "crewids"; commit
                    // writes synchronously on the UI thread.
                    SharedPreferences prefs = getSharedPreferences("CREW_IDS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("crewids", tempCrews);
                    prefsEditor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                alertNotification("Unable to retrieve crews. Please try again.");
            }



            // Dismissed after both branches, including a parse failure.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the request as JSON to the GPSTracker service and, in onPostExecute, either shows the
     * confirmation or starts the photo upload for the new record.
     */
    private class SendTask extends AsyncTask<String, Void, String> {

        Context mContext;
        ProgressDialog progressDialog;

        JSONObject json;

        public SendTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "", "Sending Request", true);
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            // Arguments are read by position, in the order SubmitRequest passes them.
            String sTaskID = params[0];
            String sServiceAddress = params[1];
            String sComments = params[2];
            String full_name = params[3];
            String phone_no = params[4];
            String email = params[5];
            String webServices = null;

            SharedPreferences getPrefsData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            webServices = getPrefsData.getString("member_url_web_services", null);

            SharedPreferences userPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = userPrefs.getString("memberKey", null);
            String userCode = userPrefs.getString("userCode", null);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

            // The address fields and coordinates come from the activity's fields loaded in
            // onCreate, which this background thread reads.
            nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
            nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
            nameValuePairs.add(new BasicNameValuePair("PostalCode", currentpostalcode));
            nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
            nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
            // String.valueOf on a null Double gives the text "null", which is sent when onCreate
            // skipped the coordinates.
            nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
            nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
            nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
            nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
            nameValuePairs.add(new BasicNameValuePair("TaskID", sTaskID));
            nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));
            nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
            nameValuePairs.add(new BasicNameValuePair("public_user_id", public_user_id));
            nameValuePairs.add(new BasicNameValuePair("device_type", "ANDROID"));
            // sModule is both the record source sent here and the switch for crew and due date
            // below.
            nameValuePairs.add(new BasicNameValuePair("rec_source", sModule));
            nameValuePairs.add(new BasicNameValuePair("full_name", full_name));
            nameValuePairs.add(new BasicNameValuePair("phone_no", phone_no));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("comments", sComments));

            // Crew and due date apply to everything but service requests
            if(!"SR".equals(sModule))
            {
                nameValuePairs.add(new BasicNameValuePair("crew_id", sCrewID));
                nameValuePairs.add(new BasicNameValuePair("due_date", sDueDate));
            }

            nameValuePairs.add(new BasicNameValuePair("leak_flag", "0"));

            try {

                HttpClient httpClient = new DefaultHttpClient();


                // Connection and read timeouts are 15000 ms each, as in getCrews_Spinner.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
                HttpResponse httpResponse = null;
                json = new JSONObject();
                HttpPost httpPost = new HttpPost(webServices + "hwServices/CISService.svc/GPSTracker");

                Iterator<NameValuePair> i = nameValuePairs.iterator();
                while (i.hasNext()) {
                    BasicNameValuePair nameValue2 = (BasicNameValuePair) i.next();
                    json.put(nameValue2.getName(), nameValue2.getValue());
                }
                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                // Set HTTP parameters
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // An entity-less reply leaves response as "", handled the same as a failure.
                httpResponse = httpClient.execute(httpPost);

                HttpEntity httpentity = httpResponse.getEntity();
                if (httpentity != null) {
                    response = RestClient.convertStreamToString(httpentity.getContent());
                }
                httpClient.getConnectionManager().shutdown();

            } catch (JSONException e) {


            } catch (IOException e) {

            }

            // Returns "" on any JSON or IO failure. onPostExecute then shows a notification.
            return response;
        }

        @Override
        protected void onPostExecute(String returnString) {
            super.onPostExecute(returnString);
            // The progress dialog closes before parsing, so a non-empty reply without
            // "return_message" or "rec_id" leaves the user on the form with no message.
            progressDialog.dismiss();
            if ("".equals(returnString)) {
                alertNotification("The request could not be sent. Please check your connection and try again.");
                return;
            }


            // Get Return Code
            JSONObject reader = null;
            try {
                reader = new JSONObject(returnString);
                String retJobDesc = reader.getString("return_message");
                String sWorkOrderNo = reader.getString("rec_id");



                // Both values are passed to alertDialogJobSuccess by uploadFileBase64's callback
                // after the photo upload.
                globalRetMsg = retJobDesc;
                globalHttpMsg = returnString;
                if(!"".equals(sWorkOrderNo) && sWorkOrderNo!=null){
                    sJobID = sWorkOrderNo;
                }
                else{
                    sJobID = "";
                }


            // The photo upload runs only when there is both a record id and a photo path;
            // otherwise the confirmation shows now. Example: rec_id "" means no upload, whatever
            // the photo state; after a cancelled capture fullImagePath is null, so even a new
            // record skips the upload.
            if("".equals(sJobID) || "".equals(fullImagePath) || sJobID == null || fullImagePath == null){
                if(!"".equals(sWorkOrderNo) && sWorkOrderNo!=null) {
                    alertDialogJobSuccess(mContext, "" + retJobDesc, returnString, true);
                }
                else{
                    alertDialogJobSuccess(mContext, "" + retJobDesc, returnString, false);
                }
            }
            else{
                // upload the attached image for the new job
                uploadFileBase64(tempFile,fullImagePath);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the "task" data for sTaskID through GetMemberData. The callback wraps the returned
     * array as key events, and for each row sets the four mandatory flags, the special-notes view
     * and the hint colours; with several rows the last one decides the flags and notes. A row
     * missing any of return_description to return_description6 throws, ending the loop with
     * earlier values kept.
     */
    private void getTaskDetails(){

        new GetMemberData(WorkOrderSubmit.this, "task", sTaskID, new GetMemberData.FragmentCallback() {
            public void onTaskDone(String returnData) {
                try {
                    returnData = "{'events':" + returnData + "}";

                    JSONObject reader = new JSONObject(returnData);
                    JSONArray jsonArray = reader.getJSONArray("events");
                    String retCode = "";
                    String retDesc = "";
                    String sRetrieveIDCode = "";


                    for (int i = 0; i < jsonArray.length(); i++) {
                        retCode = jsonArray.getJSONObject(i).getString("return_code");
                        retDesc = jsonArray.getJSONObject(i).getString("return_description");
                        sRetrieveIDCode = jsonArray.getJSONObject(i).getString("return_description2");
                        mandatory_name = jsonArray.getJSONObject(i).getString("return_description3");
                        mandatory_phone = jsonArray.getJSONObject(i).getString("return_description4");
                        mandatory_email = jsonArray.getJSONObject(i).getString("return_description5");
                        mandatory_anonymous = jsonArray.getJSONObject(i).getString("return_description6");
                        // Task special notes
                        String specialNotes = "";
                        // return_description7 is optional; without it, or when it is "" or the
                        // text "null", the notes view is hidden.
                        if(jsonArray.getJSONObject(i).has("return_description7")) {
                            specialNotes = jsonArray.getJSONObject(i).getString("return_description7");
                        }

                        if("".equals(specialNotes) || "null".equals(specialNotes)){
                            txtTaskSpecialNotes.setVisibility(View.GONE);
                        }
                        else{
                            txtTaskSpecialNotes.setVisibility(View.VISIBLE);
                            txtTaskSpecialNotes.setText(specialNotes);
                        }

                        // mark mandatory customer info
                        if(!mandatory_anonymous.equals("True")){

                            // Required fields show their hint in the bbutton_danger colour,
                            // matching the checks SubmitRequest applies with the same flags.
                            if(mandatory_name.equals("True")){
                                txtFullName.setHintTextColor(getResources().getColor(R.color.bbutton_danger));
                            }

                            if(mandatory_phone.equals("True")){
                                txtPhoneNo.setHintTextColor(getResources().getColor(R.color.bbutton_danger));
                            }

                            if(mandatory_email.equals("True")){
                                txtEmail.setHintTextColor(getResources().getColor(R.color.bbutton_danger));
                            }

                        }
                    }
                } catch (JSONException e) {

                }

            }
        }).execute();
    }

}
