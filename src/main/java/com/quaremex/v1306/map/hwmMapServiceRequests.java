/*
 * Lets a user pick a place on a Google map and file a service request (action "SR") or a work
 * order (action "SO") for it against the member's web services, with optional camera photos
 * uploaded once the record exists. onCreate reads the session from shared preferences and the
 * intent, starts the map, and fills the spinners with either job types, which in turn load tasks,
 * or with tasks for the service type. A place is chosen by tapping the map, picking an address
 * suggestion or passing coordinates in, and each path ends in a geocoding step that writes the
 * shared current* fields that SendTask later sends. The submit button opens a form dialog whose OK
 * button runs SendTask, and a successful reply starts UploadPhotoTask2 with the "~"-joined photo
 * list kept by takePicture and onActivityResult. A task must be selected before the form opens,
 * and the form checks the leak details before anything is sent.
 */
package com.quaremex.v1306.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaremex.v1306.R;
import com.quaremex.v1306.ReverseGeocodingResult;
import com.quaremex.v1306.hwmPopupWebViewInspectionWorkOrder;
import com.quaremex.v1306.hwmServiceTypes;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.imageupload.ImageProcessor;
import com.quaremex.v1306.tasks.DoesInspectionExist;
import com.quaremex.v1306.utilities.Base64;
import com.quaremex.v1306.utilities.Locations;
import com.quaremex.v1306.utilities.PlacesAutoCompleteAdapter;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.ReverseGeocodingHelperV2;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the map callbacks this activity registers in onMapReady, only onMapReady and onMapClick do
 * work; the others are empty, and onMarkerClick returns false so the map keeps its default marker
 * behaviour.
 */
public class hwmMapServiceRequests extends AppCompatActivity implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback {

    private static final String TAG = "Hiperweb";
    public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
    final int PLACES = 0;
    final int PLACES_DETAILS = 1;
    private LinearLayout llCrews ;
    /**
     * Static session values copied from the "login_data" and "membership_data" preferences in
     * onCreate; being static, they are shared with any other instance of this activity.
     */
    public static String defaultModule;
    public static String memberKey;
    public static String usercode;
    public static String member_url_web_services;
    public static String employeeid ;
    public String sCurrentCity="";
    Marker lastOpenned = null;
    hwmMapServiceRequests item = null;
    /**
     * Context for dialogs and for SendTask's cookie setup; DataLongOperationAsynchTask's
     * constructor also assigns it, and in the shown calls it is always given this activity.
     */
    Context mContext = this;
    Boolean blnTraffic = false;
    boolean blndone = false;

    /**
     * Set to 1 by every lookup that fills the current* fields, and put back to 0 after the submit
     * button is pressed.
     */
    public int tapFlag = 0;
    /**
     * Stays 0 until onLocationChanged has moved the camera once, after which it is 1 and further
     * fixes no longer move the camera.
     */
    public int intOnLoad = 0;

    /**
     * The chosen place, written by whichever lookup finished last (address suggestion, web
     * geocoding or one of the reverse-geocoding tasks) and read by SendTask; currentlat and
     * currentlng stay null until one of them succeeds.
     */
    LatLng currentmarkerposition;
    String currentpremise;
    String currentcity;
    String currentstate;
    String currentpostalcode;
    String currentcountrycode;
    String currentstreetnumber;
    String currentneighborhood;
    String currentcounty;
    String currentaddress;
    Double currentlat;
    Double currentlng;
    String townsList = "";
    String memberCity;
    String memberState;

    /**
     * Index order matches the switch in showMapTypeSelectorDialog: 0 road, 1 satellite, 2 hybrid,
     * 3 terrain.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Hybrid", "Terrain"};
    /**
     * Request code for the camera intent; onActivityResult tests it before removing a photo entry,
     * and takePicture also passes it to setResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private String fullImagePath;
    private Uri imageUri;
    private File tempFile;
    String FILENAME_SAN_PU = "XML_SAN_PU";
    /**
     * Number of photos queued for upload; it is part of each photo's file name and is shown in
     * txtAttachments.
     */
    private Integer attachmentCount;
    private String stringanswerarray = "";
    /**
     * Separator put before the next photo entry: empty before the first one and "~" afterwards, so
     * the list never starts with "~".
     */
    private String qand = "";
    /**
     * Photo list as "name$path" entries joined by "~", split again in UploadPhotoTask2 after a
     * successful submit.
     */
    private String stringfilearray = "";
    private TextView txtAttachments;
    ActionBar actionBar;
    private AlertDialog alertDialog;

    //variables for San LL
    private Spinner spinner_crew;
    private Spinner spinner_leak_source;
    private Spinner spinner_tasks;
    private Spinner spinner_job_types;
    TextView lblLeakGrade;
    RatingBar leakrating;
    CheckBox cb_leak_flag;
    /**
     * "1" while the leak checkbox is ticked, otherwise "0"; SendTask adds the leak fields only
     * when it is "1".
     */
    private String cbFlag;
    CheckBox cb_noise_flag;
    /**
     * "1" while the noise checkbox is ticked; reset to "0" each time the form opens.
     */
    private String cbNoiseFlag;
    private String[] cb_leak_source_spinner;
    private String sNoisePresent;
    private String sFullName;
    private String sEmail;
    private String sPhoneNo;
    String sComments;
    private String sLeakDate;
    private String sLeakTime;
    private String sDueDate = "";


    String[] SavedFiles;
    File get_FILENAME_SAN_PU;
    public String serviceType;
    /**
     * "SR" or "SO" from the intent extras; it picks the title, which spinners and form rows are
     * shown, which lists are loaded and which fields SendTask adds.
     */
    private String sServiceAction;
    String sDashboardMode;
    /**
     * Task code from the task spinner; an empty value (the placeholder row) keeps the form from
     * opening.
     */
    String sTaskID;
    String sJobTypeCode;
    String sCrewID;
    String sLeakSourceID;
    String sJobTypeFromSpinner;
    String sCrewFromSpinner;
    String sLeakSourceFromSpinner;
    String sTaskFromSpinner;
    private String sRequestTaskDesc;
    String sProjecCode;
    String sProjectDesc;
    private String stCode;
    private String stID;
    private String stDesc;
    String sFinalFileName;
    /**
     * These lists run parallel to their spinner adapters: index 0 holds "" for the placeholder
     * row, so a spinner position indexes its code directly.
     */
    ArrayList<String> stringArrayList;
    ArrayList<String> stringJobTypeArrayList;
    ArrayList<String> leaksourceArrayList;
    ArrayList<String> crewArrayList;
    private ArrayList<String> stringSurveyIDArrayList;
    public String tempCrews;
    public String tempTasks;
    Button btnclear;
    private LocationManager locationManager;
    private String provider;
    private GoogleMap mMap;
    LatLng latLng;
    MarkerOptions markerOptions;
    Marker tappedmarker;
    private Button mapLayers;
    private Button submit_service_request;
    private Button submit_san_ll;
    private ImageButton icn_attachment;
    private EditText mTapTextView;
    private TextView mCameraTextView;
    LayoutInflater factory;
    View textEntryView;
    private ImageButton ib;
    private ImageButton imgDueDate;
    private Calendar cal;
    private int day;
    private int month;
    private int year;	// current date information
    private int mhour;
    private int mminute;	// current time information
    private ProgressDialog progressDialog ;
    /**
     * Dialog IDs passed to showDialog and switched on in onCreateDialog.
     */
    final static int TIME_DIALOG_ID = 1;
    final static int DATE_DIALOG_ID = 0;
    final static int DUE_DATE_DIALOG_ID = 2;
    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;

    boolean canGetLocation = false;
    SupportMapFragment mapFragment ;
    SubMenu subMenu1;
    AutoCompleteTextView autoCompView;
    private String leakGrade;
    LinearLayout transparentbar;
    LinearLayout transparentbar2;
    TextView snippetUi;
    TextView titleUi;
    TextView snippetAddress;
    TextView snippetCode;
    TextView snippetTask;
    TextView snippetCrew;
    Bitmap mapBitmapDisplay;
    private String current_latitude="";
    private String current_longitude="";

    private String member_latitude;
    private String member_longitude;

    private LinearLayout action_dashboard;
    String service_type;

    /**
     * True only between onActivityResult and the following onPostResume.
     */
    boolean mReturningWithResult;

    /**
     * Request code for the fine-location permission, checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 11;
    private boolean locationPermissionsAccepted;
    String markerID;

    /**
     * Receives each fix passed to onLocationChanged when it has been set.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Order matters: the preferences and extras are read first because the title, setUpBtns and
     * the choice of list to load all depend on sServiceAction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_service_request) ;
        txtAttachments = (TextView)findViewById(R.id.txt_attachments);

        mReturningWithResult = false;

        setProgressBarVisibility(false);
        // Keys used in requests default to null, while the location keys default to "" so
        // getMemberLocation can test for an empty value.
        SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        defaultModule = login_data.getString("defaultModule", null);
        memberKey = login_data.getString("memberKey", null);
        usercode = login_data.getString("userCode", null);
        employeeid = login_data.getString("employeeID",null);
        memberState = login_data.getString("memberState","");
        memberCity = login_data.getString("memberCity","");
        member_latitude = login_data.getString("member_latitude","");
        member_longitude = login_data.getString("member_longitude","");

        SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        member_url_web_services = membership_data.getString("member_url_web_services", null);

        // Without extras sServiceAction stays null, so the title reads "New Work Order" while the
        // request-task list ("SR" path) is loaded, since neither "SR" nor "SO" equals null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sServiceAction = extras.getString("action");
            service_type = extras.getString("service_type");
            sDashboardMode = extras.getString("dashboard_mode");
            stCode = extras.getString("service_type_code");
            stID = extras.getString("service_type_id");
            stDesc = extras.getString("service_type_desc");
            current_latitude = extras.getString("current_latitude");
            current_longitude = extras.getString("current_longitude");
        }

        // The map arrives later in onMapReady; until then mMap is null, which is why several
        // callers test it before use.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        autoCompView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        setupAutoComplete();

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(-12220944));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Only "SR" gets the service-request title; every other action, including null, is shown
        // as a work order.
        if ("SR".equals(sServiceAction)) {
            actionBar.setTitle(" New Service Request");
        }
        else
        {
            actionBar.setTitle(" New Work Order");
        }
        setUpBtns();

        // "SO" loads job types first and each chosen job type then loads its tasks; every other
        // action loads tasks for the service type directly.
        if ("SO".equals(sServiceAction)) {
            runGetJobTypeThread();
        }
        else
        {
            runGetServiceRequestTaskThread();
        }
        setProgressBarVisibility(false);
    }

    // auto complete text view implementation
    private void setupAutoComplete()
    {
        // Suggestions start after 4 typed characters; touching the box drops this to 1, and once a
        // place is filled in the threshold is raised to 1000 (or 10000) so setting the text does
        // not reopen the list.
        autoCompView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item));
        autoCompView.setThreshold(4);
        // Returning false lets the touch go on to the text box as usual after the threshold is
        // lowered.
        autoCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                autoCompView.setThreshold(1);
                return false;
            }
        });
        // Picking a suggestion geocodes its text on the device, keeps the first of up to 4
        // matches, fills the current* fields and marks the spot; when nothing matches it falls
        // back to the web geocoding task.
        autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = autoCompView.getText().toString();
                Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                autoCompView.setText(str);
                // Try searching by address.
                Double latitude = null ;
                Double longitude = null;
                //------------------------------------
                //geodecoding..
                Geocoder fwdGeocoder = new Geocoder(getBaseContext());
                List<Address> estimatedLocations = null;

                try {
                    // The geocoder runs on the main thread here; an IOException skips all of the
                    // below except hiding the keyboard.
                    estimatedLocations = fwdGeocoder.getFromLocationName(str, 4 );
                    if (estimatedLocations.size() > 0) {
                        estimatedLocations.get(0).getLatitude();
                        estimatedLocations.get(0).getLongitude();
                        Address address = estimatedLocations.get(0);
                        // This is the desired markup:
                        String premise = address.getSubThoroughfare();
                        String street = address.getThoroughfare();
                        String addr = "";
                        if ( street == null) {
                            addr = "";
                        } else {
                            if ("".equals(premise) || premise == null) {
                                addr = street;
                            }
                            else
                            {
                                addr = premise + " " + street;
                            }

                        }

                        // For example "12 Main St, Springfield, United States"; a missing locality
                        // or country is printed as "null".
                        String addrFull = String.format("%s, %s, %s",
                                addr,
                                address.getLocality(),
                                address.getCountryName());

                        latitude = estimatedLocations.get(0).getLatitude();
                        longitude = estimatedLocations.get(0).getLongitude();

                        currentcity = address.getLocality();
                        currentcounty = address.getSubAdminArea();
                        currentstreetnumber = address.getSubThoroughfare();
                        currentneighborhood = address.getSubLocality();
                        currentpremise = addr;
                        currentstate = address.getAdminArea();
                        currentpostalcode = address.getPostalCode();
                        currentcountrycode = address.getCountryCode();
                        // From here on the place counts as chosen; currentaddress holds the
                        // formatted text, not the typed text.
                        tapFlag = 1;
                        currentlat = latitude;
                        currentlng = longitude;
                        currentaddress = addrFull;

                        // A large threshold keeps the suggestion list closed after the text was
                        // set by code.
                        autoCompView.setThreshold(1000);
                        mTapTextView.setSelected(false);

                        double lat1 =  currentlat;
                        double lng1 =  currentlng;

                        latLng = new LatLng(lat1, lng1);

                        // Without a ready map the fields are still stored but no marker is drawn;
                        // the clear call removes any earlier marker first.
                        if (mMap!=null) {
                            mMap.clear();
                            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                            markerOptions = new MarkerOptions();
                            // Setting the position for the marker
                            markerOptions.position(latLng);
                            markerOptions.title(addrFull);
                            mMap.addMarker(markerOptions).showInfoWindow();
                        }
                    } else {
                        // the device geocoder found nothing, ask the geocoding web service instead
                        DataLongOperationAsynchTask myTask = new DataLongOperationAsynchTask(hwmMapServiceRequests.this);
                        // The web task only fills the current* fields; its onPostExecute does
                        // nothing, so neither the map nor the text box change on this path.
                        myTask.execute(str);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs on every path, including after an IOException.
                hideKeyBoard(autoCompView);
            }
        });
    }

    /**
     * Falls back to geocoding the member's city and state when no member coordinates were stored.
     */
    private void getMemberLocation() {
        // Empty, the text "null" and a real null all count as missing coordinates.
        if ("".equals(member_latitude) || "null".equals(member_latitude) || member_latitude == null) {
            zoomToMemberCity();
        }
        else
        {
            // Parses both stored strings and centres at zoom 17, the same zoom used for every
            // other place in this activity.
            Double lat1 = Double.parseDouble(member_latitude);
            Double lng1 = Double.parseDouble(member_longitude);
            LatLng memberLatLng = new LatLng(lat1, lng1);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(memberLatLng));
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(memberLatLng, 17.0f);
            mMap.animateCamera(center);
        }
    }

    /**
     * The camera moves at once; the reverse lookup then runs in the background and its
     * onPostExecute adds the marker and fills the address box.
     */
    private void  FindAddressByCoordinates(String swLat, String swLng)
    {
        Double lat1 = Double.parseDouble(swLat);
        Double lng1 = Double.parseDouble(swLng);

        final LatLng NEW = new LatLng(lat1, lng1);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(NEW));
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(NEW, 17.0f);
        mMap.animateCamera(center);

        // The task takes two Double values in the order latitude, longitude.
        ReverseGeocodingTaskLatLong task = new ReverseGeocodingTaskLatLong(getBaseContext());
        task.execute(lat1, lng1);
    }

    /**
     * Wires all map listeners, then centres the camera by priority: coordinates handed in through
     * the intent, then the device location, then the member's stored location or city.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings();
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LocationManager lManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        lManager.isProviderEnabled(LocationManager.GPS_PROVIDER );
        lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER );
        Location location = null;
        // When the permission is missing this also asks for it and returns false, so the device
        // location stays null and the member location is used.
        if (checkLocationPermissions()) {
            try {
                mMap.setMyLocationEnabled(true);

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // Setting locationManager here is what lets onResume re-enable the my-location
                // layer later.
                provider = locationManager.getBestProvider(criteria, false);
                location = Locations.currentLocation(this);
            } catch (SecurityException e) { /*( ACCESS_FINE or ACCESS_COARSE ) * permission is required. */ }
        }

        // Coordinates from the intent win over the device location.
        if ("".equals(current_latitude) || current_latitude == null) {
            // no coordinates were passed in
        } else {
            FindAddressByCoordinates(current_latitude,current_longitude);
            // The values used came from the intent; the matching "login_data" keys are reset to ""
            // so they are not reused.
            SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // clear the stored coordinates so they are used only once
            editor.putString("current_latitude","" );
            editor.putString("current_longitude","" );

            // Apply the edits!
            editor.commit();
            // Returning here keeps the camera on the handed-in point instead of the device
            // location.
            return;
        }

        if (location != null) {
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            // A longitude of exactly 0 is taken as no usable fix, so the member location is used
            // instead.
            if ( currentLongitude == 0) {
                getMemberLocation();
            } else {
                LatLng latLng = new LatLng(currentLatitude, currentLongitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
                mMap.animateCamera(center);
            }
        } else {
            getMemberLocation();
        }
    }

    /**
     * Asks the Google Maps geocoding web service for the typed address and returns the parsed
     * reply, or an empty JSONObject when the request or the parsing fails.
     */
    public JSONObject getLatLongByURL(String requestURL) {
        StringBuilder result = new StringBuilder();
        StringBuilder url = new StringBuilder();

        HttpURLConnection conn = null;
        try {
            // Only spaces are turned into "+": "12 Main St" becomes "12+Main+St"; no other
            // character is encoded.
            requestURL = requestURL.replaceAll(" ", "+");
            url.append("https://maps.google.com/maps/api/geocode/json?address=" + requestURL);
            url.append("&sensor=false&key="+getString(R.string.google_key_map_service_requests));
            URL url2 = new URL(url.toString());
            conn = (HttpURLConnection) url2.openConnection();

            //Get the data from the server
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            // The reply is read one character at a time with the platform's default charset.
            while ((read = in.read()) != -1) {
                result.append((char) read);
            } //end while

        } //end try
        catch (ClientProtocolException e) {
            //html error
        } //end catch
        catch (IOException e) {
            //Server not available
        } //end catch
        finally {
            //disconnect from server
            if (conn != null) {
                conn.disconnect();
            } //end if
        } //end finally

        // If nothing was read, parsing "" throws, the empty object is returned, and a caller
        // asking for "status" gets a JSONException.
        JSONObject jResult = new JSONObject();

        try {
            jResult = new JSONObject(result.toString());
        } //end try
        catch (JSONException e) {
            //Error creating json
            e.printStackTrace();
        } //end catch
        return jResult;
    }

    /**
     * Must run before the list tasks finish, because their results feed spinners whose listeners
     * are set here.
     */
    private void setUpBtns()
    {
        // The photo counter starts at zero each time the activity is created.
        attachmentCount = 0;
        ButtonsClickListener listener = new ButtonsClickListener();

        submit_san_ll = (Button)findViewById(R.id.btn_san_ll);
        action_dashboard = (LinearLayout)findViewById(R.id.action_dashboard);
        mapLayers = (Button) findViewById(R.id.mapLayers);
        mapLayers.setOnClickListener(listener);

        mTapTextView = (EditText)findViewById(R.id.tap_text);
        mCameraTextView = (TextView)findViewById(R.id.camera_text);

        btnclear= (Button) findViewById(R.id.btn_clear);

        submit_service_request= (Button) findViewById(R.id.btn_service_request);
        spinner_tasks = (Spinner)findViewById(R.id.taskSpinner);
        spinner_job_types = (Spinner)findViewById(R.id.jobtypeSpinner);
        // Service requests have no job type, so the job type spinner is hidden for "SR".
        if ("SR".equals(sServiceAction)) {
            spinner_job_types.setVisibility(View.GONE);
        }
        transparentbar = (LinearLayout)findViewById(R.id.transparent_panel);
        transparentbar2 = (LinearLayout)findViewById(R.id.transparent_panel2);

        submit_service_request.setOnClickListener(listener);
        btnclear.setOnClickListener(listener);

        // Maps the chosen row to its code and loads that job type's tasks: row 0 is the
        // placeholder and gives "", so nothing is loaded; row 2 gives the second code sent by the
        // server.
        spinner_job_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
                String[] jobType =stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
                sJobTypeCode = jobType[pos];
                sJobTypeFromSpinner ="";
                sJobTypeFromSpinner = spinner_job_types.getSelectedItem().toString();
                if (!"".equals(sJobTypeCode) && sJobTypeCode != null) {
                    runGetTasksThread(sJobTypeCode);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Another interface callback
            }
        });
        // Stores the task code and label; row 0 gives an empty sTaskID, which
        // setAlert_ServiceRequest rejects.
        spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {

                String[] tasks =stringArrayList.toArray(new String[stringArrayList.size()]);
                sTaskID = tasks[pos];
                sTaskFromSpinner ="";
                sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Another interface callback
            }
        });

        // With the camera permission granted a photo is taken at once; otherwise the permission is
        // requested with code 123 and no photo is taken on this tap.
        icn_attachment = 	((ImageButton)findViewById(R.id.icn_attachment));
        icn_attachment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(hwmMapServiceRequests.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(hwmMapServiceRequests.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(hwmMapServiceRequests.this, new String[]{Manifest.permission.CAMERA}, 123);
                    }
                    else {
                        ActivityCompat.requestPermissions(hwmMapServiceRequests.this, new String[]{Manifest.permission.CAMERA}, 123);
                    }
                }
                else
                {
                    takePicture();
                }
            }
        });
    }



    // Launches the camera and records the photo file for upload after the request is saved.
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing is queued when no camera app can handle the intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Sets this activity's own result code for its caller to 1.
            setResult(REQUEST_IMAGE_CAPTURE);

            // Must run first: it sets sFinalFileName, which the list entry below uses.
            tempFile = createTempImageFile();
            // Replaces the path built in createTempImageFile with the real file's path, since
            // File.createTempFile puts random digits between the prefix and the suffix.
            fullImagePath = tempFile.getAbsolutePath();

            // The counter grows after the name was built, so the first photo's name ends in 0 and
            // the second in 1.
            attachmentCount = attachmentCount + 1;

            // First photo: "" + "" + "IMG_...0.jpg" + "$" + path; second photo appends
            // "~IMG_...1.jpg$" + path2.
            stringfilearray = stringfilearray + qand + sFinalFileName + "$" + fullImagePath;

            qand = "~";

            // The authority must match a FileProvider declared with this name, or getUriForFile
            // throws.
            imageUri = FileProvider.getUriForFile(hwmMapServiceRequests.this,
                    getApplicationContext().getPackageName() + ".profileimage.fileprovider",
                    tempFile);

            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Each camera app that could answer gets read and write access to the file URI.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The camera writes the full-size picture to this URI, which is the path later
            // uploaded.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Asks the media scanner to index the path; the completion callback does nothing.
            MediaScannerConnection.scanFile(getBaseContext(),
                    new String[] { fullImagePath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            // The result comes back in onActivityResult, which counts the photo or removes its
            // entry.
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Builds the photo name and creates an empty file for it in the app's "images" folder; it
     * returns null if the file cannot be created.
     */
    private File createTempImageFile() {
        File image = null;
        try {
            SimpleDateFormat df =  new SimpleDateFormat("yyyyMMdd_HHmmss");
            // For example action "SO", employee "42" and a counter of 0 give "IMG_SO42_" +
            // yyyyMMdd_HHmmss + "0.jpg".
            sFinalFileName = "IMG_" + sServiceAction  + employeeid + "_" + df.format(new Date()) + attachmentCount.toString() + ".jpg";
            fullImagePath = this.getExternalFilesDir("images") + "/" + sFinalFileName;
            // The whole name is only the prefix, so the file on disk is that name, then random
            // digits, then ".jpg".
            image = File.createTempFile(sFinalFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    this.getExternalFilesDir("images"));      /* directory */
        } catch (IOException e) {    /* Error occurred while creating the File */    }
        return image;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Returning false keeps the map's default behaviour of centring on the marker and showing its
     * info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    /**
     * Draws an untitled marker at the tapped point at once; ReverseGeocodingTask later adds a
     * titled one at the same spot and fills the address box.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        this.latLng = latLng;

        // Clears the previously touched position
        mMap.clear();
        // Animating to the touched position
        mMap.animateCamera(CameraUpdateFactory.newLatLng(this.latLng));

        // Creating a marker
        markerOptions = new MarkerOptions();
        // Setting the position for the marker
        markerOptions.position(this.latLng);
        // Placing a marker on the touched position
        mMap.addMarker(markerOptions).showInfoWindow();
        // The field value is passed, so a later tap does not change the point this task looks up.
        new ReverseGeocodingTask(getBaseContext()).execute(this.latLng);
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Fallback geocoding through the web service for text the device geocoder could not place; it
     * only fills the current* fields.
     */
    private class DataLongOperationAsynchTask extends AsyncTask<String, String, String> {

        /**
         * Assigns the outer activity's mContext, not a field of this task.
         */
        public DataLongOperationAsynchTask(Context mContext) {
            hwmMapServiceRequests.this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {

            String postalCode="";

            try {
                String currentAddress = params[0];
                // get JSONObject from URL
                JSONObject jsonObj = getLatLongByURL(currentAddress);

                // A reply without "status" throws here and the catch below returns null.
                String status = jsonObj.getString("status").toString();
                Log.i("status",status);

                // Any other status leaves every current* field as it was.
                if(status.equalsIgnoreCase("OK")){
                    JSONArray jArray = jsonObj.getJSONArray("results");
                    Log.i("i", "0," + jArray.length());

                    //Iterate the jsonArray and read the address parts of each result
                    for(int i=0; i < jArray.length(); i++){
                        // Every result overwrites the same fields, so the last result's values are
                        // the ones kept.
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        String formatted_address = jsonObject.getJSONArray("types").getString(0);

                        JSONArray jArray2 = jsonObject.getJSONArray("address_components");

                        JSONObject jsonObject2;

                        // Components are read by fixed position 0 to 6 as number, street,
                        // locality, county, state, country code and postal code; a result with
                        // fewer than seven throws, and the values from earlier results are kept.
                        jsonObject2 = jArray2.getJSONObject(0);
                        JSONObject jsonObject3 = jArray2.getJSONObject(1);
                        JSONObject jsonObject4 = jArray2.getJSONObject(2);
                        JSONObject jsonObject5 = jArray2.getJSONObject(3);
                        JSONObject jsonObject6 = jArray2.getJSONObject(4);
                        JSONObject jsonObject7 = jArray2.getJSONObject(5);
                        JSONObject jsonObject8 = jArray2.getJSONObject(6);

                        String number = jsonObject2.getString("long_name");
                        String street = jsonObject3.getString("long_name");
                        String locality = jsonObject4.getString("long_name");
                        String county = jsonObject5.getString("long_name");
                        String state = jsonObject6.getString("long_name");
                        String countrycode = jsonObject7.getString("short_name");
                        postalCode = jsonObject8.getString("long_name");

                        currentstreetnumber = number;
                        currentcity = locality;
                        currentcounty = county;
                        currentpremise = street;
                        currentstate = state ;
                        currentpostalcode = postalCode;
                        currentcountrycode = countrycode;

                        tapFlag = 1;

                        // Holds the typed text, not a formatted address.
                        currentaddress = currentAddress;

                        // The coordinates come from the same result i as the address parts above.
                        double lng1 = ((JSONArray) jsonObj.get("results")).getJSONObject(i)
                                .getJSONObject("geometry")
                                .getJSONObject("location")
                                .getDouble("lng");

                        double lat1 = ((JSONArray) jsonObj.get("results")).getJSONObject(i)
                                .getJSONObject("geometry")
                                .getJSONObject("location")
                                .getDouble("lat");

                        currentlat=lat1;
                        currentlng=lng1;
                    }

                    Log.i("JSON Geo Locatoin =>","testing");
                }
                // The same marker string is returned whether or not the status was "OK";
                // onPostExecute ignores it.
                return "testing";
            } catch (Exception ex){
                // Any exception, including a missing component, ends the lookup with null.
                return null;
            }
        }

        /**
         * Nothing is drawn after the web lookup, so the map keeps its previous state.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Any request that returns RESULT_OK refreshes the photo count; a cancelled camera shot has
     * its list entry and file removed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( resultCode == RESULT_OK) {
            // txtAttachmentCount
            txtAttachments.setText(attachmentCount.toString());
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && tempFile != null) {
            // no photo was taken: drop the entry added for this shot
            String lastEntry = sFinalFileName + "$" + fullImagePath;
            // Example: "A.jpg$/p/A~B.jpg$/p/B" with B cancelled becomes "A.jpg$/p/A~", then
            // "A.jpg$/p/A" once the trailing "~" is cut, and the count goes from 2 to 1.
            if (stringfilearray.endsWith(lastEntry)) {
                stringfilearray = stringfilearray.substring(0, stringfilearray.length() - lastEntry.length());
                if (stringfilearray.endsWith("~")) {
                    stringfilearray = stringfilearray.substring(0, stringfilearray.length() - 1);
                }
                // With the list empty again the next entry must not start with "~", so the
                // separator is reset.
                if ("".equals(stringfilearray)) {
                    qand = "";
                }
                // The count only drops when the entry was actually found at the end of the list.
                attachmentCount = attachmentCount - 1;
            }
            // The empty file made for the cancelled shot is deleted.
            tempFile.delete();
        }

        // Set on every result, whichever branch ran.
        mReturningWithResult = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

       // Cleared once the activity is showing again after the result.
       mReturningWithResult = false;
    }

    /**
     * Geocodes an address with the old HTTP client, with a 15 second read timeout; the address is
     * put into the query unencoded, and on failure an empty JSONObject is returned.
     */
    public JSONObject getLocationInfo(String Address) {

        HttpGet HttpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + Address + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            response = client.execute(HttpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (IOException ex) {
        } finally {
            client.getConnectionManager().shutdown();
        }
        // If nothing was read, parsing "" throws and this empty object is what is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each run...Thread method starts one background task; its onPostExecute fills a spinner on
     * the main thread.
     */
    public void runGetJobTypeThread()
    {
        getJobTypeList task = new getJobTypeList(getBaseContext());
        task.execute();
    }

    /**
     * Called by the job type spinner with the chosen job type code.
     */
    public void runGetTasksThread(String sJobID)
    {
        getServiceTasks task = new getServiceTasks(getBaseContext());
        task.execute(sJobID);
    }

    /**
     * Used when the action is not "SO": tasks are fetched by service type and service type id.
     */
    public void runGetServiceRequestTaskThread()
    {
        getRequestTasks task = new getRequestTasks(getBaseContext());
        task.execute();
    }

    /**
     * Sets the same listeners as onMapReady, enables the my-location layer, which needs the
     * location permission to be granted, and zooms to the member's city.
     */
    private void setUpMap() {
        mMap.getUiSettings();
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        zoomToMemberCity();
    }

    private void zoomToMemberCity() {
        // The text always contains ", ", so the test below always passes; with both preferences
        // empty the geocoder is asked for ", ".
        String cityState = memberCity + ", " + memberState;
        if (cityState != null && !cityState.equals("")) {
            Geocoder geocoder = new Geocoder(getBaseContext());
            try {
                // Runs the geocoder on the main thread and keeps only one match; an IOException is
                // printed and the camera stays put.
                List<Address> cityLocations = geocoder.getFromLocationName(cityState, 1);
                if (cityLocations.size() > 0) {
                    double latitude = cityLocations.get(0).getLatitude();
                    double longitude = cityLocations.get(0).getLongitude();
                    // Also overwrites the shared latLng field with the city's position.
                    LatLng cityLatLng = latLng = new LatLng(latitude, longitude);
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(cityLatLng));
                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
                        mMap.animateCamera(center);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast and returns false while the map has not arrived yet.
     */
    private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(mContext, "Maps Not Ready. Please Wait.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The view must be a CheckBox; its checked state switches the traffic layer on or off.
     */
    public void onTrafficToggled(View view) {
        if (!checkReady()) {
            return;
        }
        mMap.setTrafficEnabled(((CheckBox) view).isChecked());
    }

    /**
     * Only the up arrow is handled here; it closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // locationManager is only set in onMapReady after the permission was granted, so mMap is
        // ready and the layer may be enabled again.
        if (locationManager != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Passes each fix on and moves the camera to it once, at zoom 18, if it lies outside the
     * visible area.
     */
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            // move the camera to the first fix that lies outside the visible area
            if (intOnLoad != 1 && !bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 18.0f));
                // Later fixes are passed on but no longer move the camera.
                intOnLoad = 1;
            }
        }
    }

    /**
     * Sends the form and the chosen place to the GPSTracker service and reacts to its reply with a
     * confirmation or an error dialog.
     */
    private class SendTask extends AsyncTask <String,Void,String > {
        /**
         * The context argument is not kept; the outer activity's fields are used instead.
         */
        public SendTask (Context context) {}

        /**
         * The nine parameters arrive in the order used in setAlert_ServiceRequest: task, address,
         * comments, name, phone, email, leak date, leak time, due date.
         */
        protected String doInBackground(String... params) {
            String _task_id= params[0];
            String address= params[1];
            String comments = params[2];
            String full_name = params[3];
            String phone_no = params[4];
            String email = params[5];
            String leakdate = params[6];
            String leaktime = params[7];
            String due_date = params[8];

            // The cookie sync manager is created before the cookie manager is used, then every
            // WebView cookie is removed before sending.
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            // The service URL and session keys are read fresh from preferences here rather than
            // from the static fields.
            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);

            SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String mmemberkey = settings.getString("memberKey", null);
            String memberid = settings.getString("memberID", null);
            String mempoyeecode = settings.getString("userCode", null);
            String employeeid = settings.getString("employeeID",null);
            final String username = settings.getString("userName", null);
            boolean mvalidLogin = settings.getBoolean("loginValid", true);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", mmemberkey));
            nameValuePairs.add(new BasicNameValuePair("user_code",mempoyeecode));
            // The address parts come from the current* fields of the last lookup; the address
            // passed in as params[1] is not added to the request.
            nameValuePairs.add(new BasicNameValuePair("Address",currentpremise));
            nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
            nameValuePairs.add(new BasicNameValuePair("PostalCode",currentpostalcode));
            nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
            nameValuePairs.add(new BasicNameValuePair("CountryCode",currentcountrycode));
            // A lookup that never succeeded leaves currentlat null, which String.valueOf turns
            // into "null".
            nameValuePairs.add(new BasicNameValuePair("Latitude",String.valueOf(currentlat)));
            nameValuePairs.add(new BasicNameValuePair("Longitude",String.valueOf(currentlng)));
            nameValuePairs.add(new BasicNameValuePair("Northernly",""));
            nameValuePairs.add(new BasicNameValuePair("Easterly",""));

            nameValuePairs.add(new BasicNameValuePair("TaskID", _task_id));
            nameValuePairs.add(new BasicNameValuePair("SvcType",service_type));
            nameValuePairs.add(new BasicNameValuePair("SvcTypeID", stID));
            nameValuePairs.add(new BasicNameValuePair("SOConditionCode",""));
            nameValuePairs.add(new BasicNameValuePair("rec_source",sServiceAction));
            // markerID is sent as the source reference; it is null unless it was assigned.
            nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no",markerID));
            nameValuePairs.add(new BasicNameValuePair("full_name",full_name));
            nameValuePairs.add(new BasicNameValuePair("phone_no",phone_no));
            nameValuePairs.add(new BasicNameValuePair("email",email));
            nameValuePairs.add(new BasicNameValuePair("comments",comments));
            nameValuePairs.add(new BasicNameValuePair("crew_id",sCrewID));
            // Service requests send no due date and no job type; only other actions do.
            if (!"SR".equals(sServiceAction)){
                nameValuePairs.add(new BasicNameValuePair("due_date",due_date));
            }

            // Leak fields are only sent with the box ticked and a leak source that is neither "0"
            // nor ""; with no leak, "0" is sent as the flag.
            if ("1".equals(cbFlag)) {
                if (!"0".equals(sLeakSourceID) && !"".equals(sLeakSourceID)) {
                    nameValuePairs.add(new BasicNameValuePair("leak_flag", "1"));
                    nameValuePairs.add(new BasicNameValuePair("leak_source_id",sLeakSourceID));
                    nameValuePairs.add(new BasicNameValuePair("leak_grade",leakGrade));
                    nameValuePairs.add(new BasicNameValuePair("noise_present_flag",  cbNoiseFlag));
                    nameValuePairs.add(new BasicNameValuePair("leak_date", leakdate ));
                    nameValuePairs.add(new BasicNameValuePair("leak_time", leaktime ));
                }
            }
            else {
                nameValuePairs.add(new BasicNameValuePair("leak_flag","0"));
            }

            if (!"SR".equals(sServiceAction)){
                nameValuePairs.add(new BasicNameValuePair("job_type_code",sJobTypeCode));
            }

            // The reply text, or whatever RestClient returns on failure, goes straight to
            // onPostExecute.
            String responseString = RestClient.getInstance().sendJson(nameValuePairs, member_url_web_services+"hwServices/CISService.svc/GPSTracker");

            return responseString;
        }
        /**
         * Closes the progress dialog, then shows the outcome and, on success, starts the photo
         * upload.
         */
        protected void onPostExecute(String result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
            // A null reply shows no dialog at all.
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String returnmessage=jObject.getString("return_message");
                    String rec_id=jObject.getString("rec_id");

                    // The text "null" as rec_id means the record was not saved.
                    if (!"null".equals(rec_id)&& rec_id != null) {
                        if ("SO".equals(sServiceAction)) {
                            alertDialogJobSuccessSO(mContext, returnmessage + " Submit another service request or go back to your dashboard.", result, rec_id);
                        }
                        else
                        {
                            alertDialogJobSuccessSR(mContext, returnmessage + " Submit another service request or go back to your dashboard.", result, rec_id);
                        }

                        // Photos are only uploaded once the record exists, so the upload can be
                        // tied to rec_id; the list and counter are reset right away so a second
                        // submit does not send them again, while the files stay on disk.
                        if (!"".equals(stringfilearray)) {
                            UploadPhotoTask2 task = new UploadPhotoTask2(mContext, stringfilearray, sServiceAction,rec_id);
                            task.execute();
                            stringfilearray = "";
                            qand = "";
                            attachmentCount = 0;
                            txtAttachments.setText(attachmentCount.toString());
                        }
                    } else {
                        // The server's own message is shown in front of the generic text.
                        alertError(returnmessage + ". There was an error submitting your request. Contact support or try again.");
                    }
                }catch (JSONException e) {
                    // A reply without return_message or rec_id ends up here.
                    e.printStackTrace();
                    alertError("There was an error submitting your request. Contact support or try again.");
                }
            }
        }
        protected void onPreExecute(){}
    }

    /**
     * Opens the dashboard screen on top of a cleared stack and closes this activity; a negative
     * request code means no result is expected.
     */
    public void initOperationsDashboard()
    {
        Intent intent = new Intent(this, hwmWebViewC.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, -1);
        finish();
    }

    /**
     * Any action other than "SO" is passed on as "SR".
     */
    public void initServiceTypes()
    {
        Intent intent = new Intent(this, hwmServiceTypes.class);

        Bundle bundle = new Bundle();
        if ("SO".equals(sServiceAction)) {
            bundle.putString("action", "SO");
        } else {
            bundle.putString("action", "SR");
        }

        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * The work order confirmation: "Back to Map" only closes the dialog, "Done" closes the
     * activity, and "Edit Work Order" asks whether an inspection exists before picking the next
     * screen.
     */
    public void alertDialogJobSuccessSO(Context mContext, String returnmessage, String result, final String jobid){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Confirmation");
        dialog.setMessage(returnmessage)
                .setCancelable(false)
                .setNeutralButton("Back to Map",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .setPositiveButton("Edit Work Order",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The callback gets the check's raw reply, which is read as JSON
                                // below.
                                new DoesInspectionExist(hwmMapServiceRequests.this, "SO", jobid, new DoesInspectionExist.FragmentCallback() {
                                    @Override
                                    public void onTaskDone(String result) {

                                        SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url   = membership_data.getString("member_url", null);
                                        SharedPreferences login = getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            JSONArray jArray = jsonObject.getJSONArray("InspectionExist");
                                            // The count comes from the first row of
                                            // "InspectionExist"; a value above 0 opens the
                                            // inspection page, otherwise the work order screen.
                                            int inspection_exist = Integer.parseInt(jArray.getJSONObject(0).getString("return_value"));

                                            if (inspection_exist > 0) {
                                                Intent intent = new Intent(hwmMapServiceRequests.this, hwmPopupWebViewInspectionWorkOrder.class);
                                                Bundle bundle = new Bundle();
                                                // The page address is the member URL plus the
                                                // inspect resource string, with the module, an
                                                // INSPECTION action and the job id as query values.
                                                bundle.putString("requested_job_cost_url", member_url + getString(R.string.inspect) + "?module=" + sServiceAction + "&action=INSPECTION" + "&uReq=" + jobid);
                                                bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                                                bundle.putString("jobcode", jobid);
                                                bundle.putString("module", sServiceAction);
                                                intent.putExtras(bundle);
                                                startActivity(intent);

                                            } else {
                                                Intent intent = new Intent(hwmMapServiceRequests.this, WorkOrderMaster.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("module_code", sServiceAction);
                                                // Coordinates are only added when a lookup has set
                                                // currentlat.
                                                if (!"".equals(currentlat) && currentlat != null) {
                                                    bundle.putString("latitude", currentlat.toString());
                                                    bundle.putString("longitude", currentlng.toString());
                                                }
                                                bundle.putString("ACTION", "STATUSCHANGED");
                                                bundle.putString("service_type_code", service_type);
                                                bundle.putString("wo_id", jobid);
                                                bundle.putString("so_wo_status_code", "A");
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } catch (JSONException e) {
                                            // unreadable answer: open the work order screen
                                            Intent intent = new Intent(hwmMapServiceRequests.this, WorkOrderMaster.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("module_code", sServiceAction);
                                            if (!"".equals(currentlat) && currentlat != null) {
                                                bundle.putString("latitude", currentlat.toString());
                                                bundle.putString("longitude", currentlng.toString());
                                            }
                                            bundle.putString("service_type_code", service_type);
                                            bundle.putString("ACTION", "STATUSCHANGED");
                                            bundle.putString("wo_id", jobid);
                                            // This path also passes the job id as "wo_rec_id",
                                            // which the other work order path does not.
                                            bundle.putString("wo_rec_id", jobid);
                                            bundle.putString("so_wo_status_code", "A");
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }
                                }).execute();
                            }
                        })
                .setNegativeButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Service requests get only "Back to Map", which keeps the activity open, and "Done", which
     * closes it.
     */
    public void alertDialogJobSuccessSR(Context mContext, String returnmessage, String result, final String jobid){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Confirmation");
        dialog.setMessage(returnmessage)
                .setCancelable(false)
                .setNeutralButton("Back to Map",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .setNegativeButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Error dialog with a single button that only closes it.
     */
    public void alertError(String errorMessage){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Error:");
        dialog.setMessage(errorMessage)
                .setCancelable(false)
                .setNegativeButton("Back to Map",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Hides the soft keyboard for the window of the given view.
     */
    public void hideKeyBoard(AutoCompleteTextView view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds a new form view each time; textEntryView points at the newest one, and the date and
     * time listeners write into it.
     */
    private void setAlert_ServiceRequest () {

        factory = LayoutInflater.from(mContext);
        textEntryView = factory.inflate(R.layout.sr_new_2, null);
        Button okButton = ((Button) textEntryView.findViewById(R.id.btnSubmit));
        Button cancelButton = ((Button) textEntryView.findViewById(R.id.btnCancel));
        ib = (ImageButton) textEntryView.findViewById(R.id.imageButton1);
        imgDueDate = (ImageButton)   textEntryView.findViewById(R.id.imgDueDate);
        // Today's date and the current time seed the pickers, but showDialog keeps each picker
        // after first use, so later forms reuse the first values.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // current time
        mhour = cal.get(Calendar.HOUR_OF_DAY);
        mminute = cal.get(Calendar.MINUTE);

        // Leak date field, filled by datePickerListener.
        final EditText et = (EditText) textEntryView.findViewById(R.id.editText);
        final EditText mTimeDisplay = (EditText) textEntryView.findViewById(R.id.time);
        final LinearLayout llLeakDateInfo = (LinearLayout) textEntryView.findViewById(R.id.llLeakDateInfo);
        LinearLayout llDueDate = (LinearLayout) textEntryView.findViewById(R.id.llDueDate);
        final EditText txtDueDate = (EditText) textEntryView.findViewById(R.id.txtDueDate);
        //add listener to the image button to handle the event.
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // on button click show date dialog
                showDialog(DATE_DIALOG_ID);
            }
        });

        imgDueDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DUE_DATE_DIALOG_ID);
            }
        });

        final ImageButton timePickerButton = (ImageButton) textEntryView.findViewById(R.id.timepicker);

        timePickerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // show the time picker
                showDialog(TIME_DIALOG_ID);
            }
        });

        final EditText txtComments = ((EditText) textEntryView.findViewById(R.id.txtComments));
        final TextView requestType = ((TextView) textEntryView.findViewById(R.id.requesttype));
        final EditText txtFullName = ((EditText) textEntryView.findViewById(R.id.txtFullName));
        final EditText txtEmail = ((EditText) textEntryView.findViewById(R.id.txtEmail));
        final EditText txtPhoneNo = ((EditText) textEntryView.findViewById(R.id.txtPhoneNo));
        // Crew and leak source spinners are stored in fields because their list tasks fill them
        // later.
        spinner_crew = (Spinner)textEntryView.findViewById(R.id.crew_spinner);
        spinner_leak_source = (Spinner)textEntryView.findViewById(R.id.leak_source_spinner);
        final CheckBox cbLeakFlag = (CheckBox) textEntryView.findViewById(R.id.cbLeakFlag);
        lblLeakGrade = ((TextView) textEntryView.findViewById(R.id.lblleakgrade));
        cb_noise_flag = (CheckBox) textEntryView.findViewById(R.id.cbGasNoiseFlag);
        leakrating = (RatingBar) textEntryView.findViewById(R.id.ratingBar1);

        //hides
        spinner_leak_source.setVisibility(View.GONE);
        lblLeakGrade.setVisibility(View.GONE);
        leakrating.setVisibility(View.GONE);
        cb_noise_flag.setVisibility(View.GONE);
        llLeakDateInfo.setVisibility(View.GONE);

        lblLeakGrade.setText("Leak Grade/(1 most hazardous)");

        // Shows the label of the task chosen on the map screen.
        requestType.setText(sTaskFromSpinner);
        leakrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The "#" format rounds to a whole number: a rating of 3.0 gives "3", and 0 gives
                // "0", which the submit check rejects.
                DecimalFormat df = new DecimalFormat("#");
                leakGrade = String.valueOf(df.format(ratingBar.getRating()));
            }
        });

        // Leak state is reset whenever the form opens; leakGrade stays null until the rating bar
        // changes.
        cbFlag = "0";
        cbNoiseFlag = "0";
        leakGrade = null;

        // Work orders show the due date and crew rows and fetch the crew list each time the form
        // opens.
        if ("SO".equals(sServiceAction)) {
            llDueDate.setVisibility(View.VISIBLE);
            new getCrews_Spinner(getBaseContext()).execute();
            spinner_crew.setVisibility(View.VISIBLE);

            // Only WATER and GAS work orders offer the leak checkbox; other types hide every leak
            // row.
            if ("WATER".equals(service_type) || "GAS".equals(service_type)) {
                cbNoiseFlag = "0";
                cbLeakFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ticking shows the leak rows and fetches leak sources for the service
                        // type; unticking hides the source, grade and noise rows and sets the flag
                        // back to "0".
                        if (isChecked) {
                            cbFlag = "1";
                            spinner_leak_source.setVisibility(View.VISIBLE);
                            lblLeakGrade.setVisibility(View.VISIBLE);
                            leakrating.setVisibility(View.VISIBLE);
                            cb_noise_flag.setVisibility(View.VISIBLE);
                            // The noise listener is set again on each tick; it only writes
                            // cbNoiseFlag.
                            cb_noise_flag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        cbNoiseFlag = "1";
                                    } else {
                                        cbNoiseFlag = "0";
                                    }
                                }
                            });

                            // water leaks have no noise flag and no leak date/time
                            if ("WATER".equals(service_type))
                            {
                                cb_noise_flag.setVisibility(View.GONE);
                                llLeakDateInfo.setVisibility(View.GONE);
                            }
                            else
                            {
                                llLeakDateInfo.setVisibility(View.VISIBLE);
                            }

                            // The leak source list is fetched again on every tick.
                            new getLeakSource_Spinner(getBaseContext()).execute();

                        } else {
                            cbFlag = "0";
                            spinner_leak_source.setVisibility(View.GONE);
                            cb_noise_flag.setVisibility(View.GONE);
                            lblLeakGrade.setVisibility(View.GONE);
                            leakrating.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                cbLeakFlag.setVisibility(View.GONE);
                cb_noise_flag.setVisibility(View.GONE);
                lblLeakGrade.setVisibility(View.GONE);
                leakrating.setVisibility(View.GONE);
                llLeakDateInfo.setVisibility(View.GONE);
            }
        } else {
            // Service requests hide the due date, crew and leak rows.
            llDueDate.setVisibility(View.GONE);
            spinner_crew.setVisibility(View.GONE);
            cbLeakFlag.setVisibility(View.GONE);
        }


            // Without a task only the error shows; the form is built but never opened.
            if ("".equals(sTaskID) || sTaskID == null) {
                alertError("Please select a task first.");
            } else {
                // OK reads every field, checks the leak details, then sends on a separate thread.
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        progressDialog = ProgressDialog.show(mContext, "", "Loading...", true);
                        sFullName = txtFullName.getText().toString();
                        sEmail = txtEmail.getText().toString();
                        sPhoneNo = txtPhoneNo.getText().toString();
                        sComments = txtComments.getText().toString();
                        // The text in the address box replaces the formatted address from the last
                        // lookup.
                        currentaddress = autoCompView.getText().toString();
                        sLeakDate = et.getText().toString();
                        sLeakTime = mTimeDisplay.getText().toString();
                        sDueDate = txtDueDate.getText().toString();

                        // With a leak ticked, a source and a grade are required, and a time and
                        // date unless the type is WATER (its date/time row is hidden); "0", empty
                        // or an unset grade is rejected. The progress dialog is dismissed before
                        // each early return.
                        if ("1".equals(cbFlag)) {
                            if ("0".equals(sLeakSourceID) || "".equals(sLeakSourceID)) {
                                progressDialog.dismiss();
                                alertError("If there is a leak, you must select a leak source.");
                                return;
                            } else if (!"WATER".equals(service_type) && ("0".equals(sLeakTime) || "".equals(sLeakTime))) {
                                progressDialog.dismiss();
                                alertError("If there is a leak, you must a leak time.");
                                return;
                            } else if (!"WATER".equals(service_type) && ("0".equals(sLeakDate) || "".equals(sLeakDate))) {
                                progressDialog.dismiss();
                                alertError("If there is a leak, you must a leak date.");
                                return;
                            } else if (leakGrade == null || "0".equals(leakGrade) || "".equals(leakGrade)) {
                                progressDialog.dismiss();
                                alertError("If there is a leak, you must a leak grade.");
                                return;
                            }
                        }

                        // The progress dialog closes either in SendTask.onPostExecute or after
                        // this thread's five second sleep, whichever is first; the later dismiss
                        // has no effect.
                        Thread splashTread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    SendTask task = new SendTask(getBaseContext());
                                    // Argument order must match the parameter order read in
                                    // SendTask.doInBackground.
                                    task.execute(sTaskID, currentaddress, sComments, sFullName, sPhoneNo, sEmail, sLeakDate, sLeakTime, sDueDate);
                                    sleep(5000);
                                } catch (Exception e) {
                                }
                                progressDialog.dismiss();
                            }
                        };
                        splashTread.start();
                    }
                });

                // Cancel closes the form; OK leaves it open while the request runs.
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setView(textEntryView);

                final AlertDialog dialog = alert.create();
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

    }

    // Shows the picked time in the time field.
    public void updatetime(){
        ((EditText) textEntryView.findViewById(R.id.time)).setText(new StringBuilder().append(pad(mhour)).append("").append(pad(mminute)));	// hour is 0-23
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12"; with no separator between them, 9:05 is
     * shown as "0905".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
    {

        // Months arrive zero-based, so month 2, day 5 is written as "3/5/" plus the year; the time
        // picker opens right after.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            ((EditText)textEntryView.findViewById(R.id.editText)).setText((month+1) + "/" + dayOfMonth + "/" + year);
            showDialog(TIME_DIALOG_ID);
        }
    };

    private DatePickerDialog.OnDateSetListener duedatePickerListener = new DatePickerDialog.OnDateSetListener()
    {

        // Same format as the leak date, for the due date field, without opening the time picker.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            ((EditText)textEntryView.findViewById(R.id.txtDueDate)).setText((month+1) + "/" + dayOfMonth + "/" + year);
        }
    };

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Stores the picked time in the fields the time dialog was created from, then
                // writes it to the form.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mhour = hourOfDay;
                    mminute = minute;
                    updatetime();
                }
            };


    /**
     * showDialog calls this once per ID and reuses the dialog afterwards, so the start values are
     * those at the first call.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
            case TIME_DIALOG_ID:
                // The picker shows a 12-hour clock, but the hour it reports is 0-23.
                return new TimePickerDialog(this, mTimeSetListener, mhour, mminute, false);

            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, datePickerListener, year, month, day);

            case DUE_DATE_DIALOG_ID:
                return new DatePickerDialog(this, duedatePickerListener, year, month, day);
        }
        return null ;
    }


    /**
     * Loads the job types into the job type spinner; choosing one starts getServiceTasks.
     */
    private class getJobTypeList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getJobTypeList (Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {
            // The progress dialog belongs to the activity, so it stays until onPostExecute runs.
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Job Types", true);
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays "" when the request fails or the reply has no body.
            String responseStr = "";
            final SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberkey = login_data.getString("memberKey", null);
            String mempoyeecode = login_data.getString("userCode", null);

            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));
            nameValuePairs.add(new BasicNameValuePair("user_code", mempoyeecode));
            // "job_type" picks which list the MemberData service returns.
            nameValuePairs.add(new BasicNameValuePair("member_request", "job_type"));

            JSONObject json = new JSONObject();
            HashMap<String, String> hashMap = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            // Both the connection wait and the wait for the reply are limited, to 15 seconds.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(member_url_web_services+"hwServices/CISService.svc/MemberData");

                // The pairs are sent as one JSON object body, not as a form.
                for (NameValuePair nameValuePair : nameValuePairs) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = RestClient.convertStreamToString(entity.getContent());
                    // The reply is wrapped as {'JobTypes': ...} so it can be read as an object
                    // holding an array; org.json accepts the single quotes.
                    responseStr= "{'JobTypes':"+responseString+"}";
                }
            } catch (JSONException e) {
                Log.e("Hiperweb", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("Hiperweb", "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseStr;
        }

        /**
         * An empty or unreadable reply fails to parse and shows the retry error.
         */
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            JSONObject jsonRootObject = null;
            try {
                jsonRootObject = new JSONObject(results);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONArray("JobTypes");

                // The local name points at the job type spinner, not the task spinner.
                Spinner spinner_tasks = (Spinner) findViewById(R.id.jobtypeSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.add("Select a Job Type...");  //default position

                // Index 0 is "" for the placeholder row, keeping list and adapter aligned.
                stringJobTypeArrayList = new ArrayList<String>();
                stringJobTypeArrayList.add("");
                //Iterate the jsonArray and print the info of JSONObjects
                for (int i = 0; i < jsonArray.length(); i++) {
                    //code
                    stringJobTypeArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                    String filter = jsonArray.getJSONObject(i).getString("return_description").toString();
                    adapter.add(filter);
                    // A row whose description is the text "null" means there is nothing to show;
                    // the loop stops after adding it and a dialog offers to leave.
                    if ("null".equals(filter)) {
                        alertDialogInvalidConfigurationTasks(mContext, "There are no assigned Job Types available.");
                        break;
                    }
                }
                spinner_tasks.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
                alertError("Unable to retrieve job types. Please try again.");
            }
        }
    }

    /**
     * Loads the tasks of one job type into the task spinner; a failed request or reply is only
     * logged and the spinner keeps its old list.
     */
    private class getServiceTasks extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getServiceTasks (Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "", true);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String job_code = params[0];

            final SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberkey = login_data.getString("memberKey", null);
            String mempoyeecode = login_data.getString("userCode", null);

            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));
            nameValuePairs.add(new BasicNameValuePair("user_code", mempoyeecode));
            nameValuePairs.add(new BasicNameValuePair("member_request", "task_by_job_type"));
            // The job type code is sent as the filter for "task_by_job_type".
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", job_code));

            JSONObject json = new JSONObject();
            HashMap<String, String> hashMap = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(member_url_web_services+"hwServices/CISService.svc/MemberData");

                for (NameValuePair nameValuePair : nameValuePairs) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = RestClient.convertStreamToString(entity.getContent());
                    // Wrapped under "ServiceRequestTasks", the key read back in onPostExecute.
                    responseStr= "{'ServiceRequestTasks':"+responseString+"}";
                }
            } catch (JSONException e) {
                Log.e("Hiperweb", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("Hiperweb", "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            JSONObject jsonRootObject = null;
            try {
                jsonRootObject = new JSONObject(results);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONArray("ServiceRequestTasks");

                Spinner spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.add("Select a Task...");  //default position

                // Same layout as the job type list: "" at index 0 for the placeholder row.
                stringArrayList = new ArrayList<String>();
                stringArrayList.add("");
                //Iterate the jsonArray and print the info of JSONObjects
                for (int i = 0; i < jsonArray.length(); i++) {
                    //code
                    stringArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                    String filter = jsonArray.getJSONObject(i).getString("return_description").toString();
                    adapter.add(filter);
                    if ("null".equals(filter)) {
                        alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
                        break;
                    }
                }
                spinner_tasks.setAdapter(adapter);

                // Stores the current tempTasks value under "taskids" in the "TASK_IDS"
                // preferences.
                SharedPreferences settings = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("taskids", tempTasks);
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports an empty list: "Back to Map" keeps the activity, "Done" closes it.
     */
    public void alertDialogInvalidConfigurationTasks(Context mContext, String returnmessage){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Invalid Configuration");
        dialog.setMessage(returnmessage)
                .setCancelable(false)
                .setPositiveButton("Back to Map",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .setNegativeButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Loads tasks by service type and service type id for the non-"SO" path; the rows use "TaskID"
     * and "TaskDesc" instead of return_code and return_description.
     */
    private class getRequestTasks extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getRequestTasks (Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Request Tasks", true);
        }

        @Override
        protected String doInBackground(String... params) {

            String responseStr = "";
            final SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberkey = login_data.getString("memberKey", null);

            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Unlike the other list requests, no user code is sent.
            nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));

            nameValuePairs.add(new BasicNameValuePair("service_type",service_type));
            nameValuePairs.add(new BasicNameValuePair("service_type_id",stID));

            JSONObject json = new JSONObject();
            HashMap<String, String> hashMap = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);


            try {
                HttpPost httpPost = new HttpPost(member_url_web_services+"hwServices/CISService.svc/GetTaskByServiceType");

                for (NameValuePair nameValuePair : nameValuePairs) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = RestClient.convertStreamToString(entity.getContent());
                    responseStr= "{'ServiceRequestTasks':"+responseString+"}";
                }
            } catch (JSONException e) {
                Log.e("Hiperweb", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("Hiperweb", "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            JSONObject jsonRootObject = null;
            try {
                jsonRootObject = new JSONObject(results);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONArray("ServiceRequestTasks");

                Spinner spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.add("Select a Task...");  //default position

                stringArrayList = new ArrayList<String>();
                stringArrayList.add("");
                //Iterate the jsonArray and print the info of JSONObjects
                for (int i = 0; i < jsonArray.length(); i++) {
                    //code
                    stringArrayList.add(jsonArray.getJSONObject(i).getString("TaskID").toString());
                    // Task codes are collected in the same loop, so a "null" row still gets its
                    // code before the loop stops.
                    String filter = jsonArray.getJSONObject(i).getString("TaskDesc").toString();
                    adapter.add(filter);
                    if ("null".equals(filter)) {
                        alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
                        break;
                    }
                }
                spinner_tasks.setAdapter(adapter);

                SharedPreferences settings = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("taskids", tempTasks);

                // Commit the edits!
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the leak sources for the service type into the form's leak source spinner.
     */
    private class getLeakSource_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getLeakSource_Spinner (Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Tasks", true);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";

            final SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberkey = login_data.getString("memberKey", null);
            String mempoyeecode = login_data.getString("userCode", null);

            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));
            nameValuePairs.add(new BasicNameValuePair("user_code", mempoyeecode));
            nameValuePairs.add(new BasicNameValuePair("member_request", "leak_source"));
            // The service type is the filter, so WATER and GAS get their own lists.
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", service_type));

            JSONObject json = new JSONObject();
            HashMap<String, String> hashMap = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(member_url_web_services+"hwServices/CISService.svc/MemberData");

                for (NameValuePair nameValuePair : nameValuePairs) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = RestClient.convertStreamToString(entity.getContent());
                    responseStr= "{'LeakSource':"+responseString+"}";
                }
            } catch (JSONException e) {
                Log.e("Hiperweb", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("Hiperweb", "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            JSONObject jsonRootObject = null;
            // An empty reply skips parsing and leaves the spinner unchanged.
            if (!"".equals(results)) {
                try {
                    Log.i("Read from server",results);
                    jsonRootObject = new JSONObject(results);

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("LeakSource");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item );
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.add("Select a Leak Source...");  //default position

                    leaksourceArrayList = new ArrayList<String>();
                    leaksourceArrayList.add("");
                    //Iterate the jsonArray and print the info of JSONObjects
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //code
                        leaksourceArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                        String filter = jsonArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(filter);
                        // After a "null" row the text "No Leak Sources exist" is appended and the
                        // loop stops.
                        if ("null".equals(filter)) {
                            adapter.add("No Leak Sources exist");
                            break;
                        }
                    }
                    // The listener is attached after the adapter, so each choice is read from
                    // leaksourceArrayList.
                    spinner_leak_source.setAdapter(adapter);
                    spinner_leak_source.setOnItemSelectedListener(leaksourceeSelectedListener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The progress dialog closes on every path, including a failed parse.
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the submit, clear and map layers buttons set up in setUpBtns.
     */
    private final class ButtonsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.btn_service_request:
                    String theAddress = autoCompView.getText().toString();
                    // The form only opens with text in the address box; the text itself is checked
                    // later in SendTask's form.
                    if ("".equals(theAddress) || theAddress == null) {
                        alertError("Address not selected. Please try again.");
                    }
                    else
                    {
                        setAlert_ServiceRequest();

                    }
                    // The place flag is cleared whichever branch ran.
                    if (tapFlag == 1) {
                        tapFlag = 0;
                    }
                    break;
                // Clears only the box text; the map marker and the current* fields stay.
                case R.id.btn_clear: {
                    autoCompView.setText("");
                    break;
                }
                case R.id.mapLayers: {
                    showMapTypeSelectorDialog();
                    break;
                }
            }
        }
    }

    /**
     * Reverse-geocodes a tapped point with the device geocoder, falling back to
     * ReverseGeocodingHelperV2, then titles the marker and fills the address box.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        ProgressDialog progressDialog;
        Context mContext;

        public ReverseGeocodingTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(LatLng... params) {
            // Runs on the background thread with the rest of doInBackground.
            setProgressBarVisibility(true);
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText;

            try {
                // An IOException leaves addresses null, which sends the lookup to the helper
                // below.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // from search on lat long.
            if (null != addresses && addresses.size() > 0) {
                // Same street line and "%s, %s, %s" format as the suggestion path.
                Address address = addresses.get(0);
                // This is the desired markup:
                String premise = address.getSubThoroughfare();
                String street1 = address.getThoroughfare();
                String addr = "";
                if ( street1 == null) {
                    addr = "";
                } else {
                    if ("".equals(premise) || premise == null) {
                        addr = street1;
                    }
                    else
                    {
                        addr = premise + " " + street1;
                    }

                }

                addressText = String.format("%s, %s, %s",
                        addr,
                        address.getLocality(),
                        address.getCountryName());

                currentcity = address.getLocality();
                currentcounty = address.getSubAdminArea();
                currentstreetnumber = address.getSubThoroughfare();
                currentneighborhood = address.getSubLocality();
                currentpremise = addr;
                currentstate = address.getAdminArea();
                currentpostalcode = address.getPostalCode();
                currentcountrycode = address.getCountryCode();
            }
            else { // get it from API callbacks when address not Found.
                // Used when the device geocoder found nothing or failed.
                ReverseGeocodingResult result = ReverseGeocodingHelperV2.getGeocodingResult(latitude,longitude);
                currentcity = result.getCurrentCity();
                currentcounty = result.getCurrentCounty();
                String number = result.getStreetNo();
                String route = result.getStreetName();
                // The street number and street name are joined with a space; a missing part shows
                // as "null".
                currentpremise = number +" "+route;
                currentstate =result.getState() ;
                currentpostalcode = result.getPostalCode();
                currentcountrycode = result.getCountry();

                addressText =result.getAddress();
            }

            // Both branches end here, so the fields always describe this point.
            tapFlag = 1;

            currentlat = latitude;
            currentlng = longitude;
            currentaddress = addressText;
            setProgressBarVisibility(false);
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            progressDialog.dismiss();
            // A null address only shows an error; no marker is added.
            if (addressText == null)
            {
                alertError("Address was not found. Please try again.");
            }
            else
            {
                // Normally holds the tapped position from onMapClick; a new, empty one is only
                // made when none exists.
                if (markerOptions == null) {
                    markerOptions = new MarkerOptions();
                }

                markerOptions.title(addressText);
                autoCompView.setText(addressText);
                // Raised so setting the text does not reopen the suggestion list.
                autoCompView.setThreshold(10000);
                // Adds a second, titled marker on top of the untitled one placed at the tap.
                mMap.addMarker(markerOptions).showInfoWindow();
            }
        }
    }

    /**
     * Reverse-geocodes coordinates handed in through the intent, marks the spot, then runs
     * ReverseGeocodingTask on the same point.
     */
    private class ReverseGeocodingTaskLatLong extends AsyncTask<Double, Void, String> {
        ProgressDialog progressDialog;
        Context mContext;

        public ReverseGeocodingTaskLatLong(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(Double... params) {
            setProgressBarVisibility(true);
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0];
            double longitude = params[1];

            List<Address> addresses = null;
            // The results go into locals first and are copied to the shared fields in one block at
            // the end.
            String addressText = "";
            String city="";
            String county="";
            String state="";
            String zip="";
            String countrycode="";
            String premise="";
            String neighborhood="";
            String addr="";


            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // from search on lat long.
            if (null != addresses && addresses.size() > 0) {
                // premise ends up as the street number, stored below as currentstreetnumber, while
                // addr holds the full street line.
                Address address = addresses.get(0);
                // This is the desired markup:
                premise = address.getSubThoroughfare();
                String street1 = address.getThoroughfare();
                addr = "";
                if ( street1 == null) {
                    addr = "";
                } else {
                    if ("".equals(premise) || premise == null) {
                        addr = street1;
                    }
                    else
                    {
                        addr = premise + " " + street1;
                    }

                }

                addressText = String.format("%s, %s, %s",
                        addr,
                        address.getLocality(),
                        address.getCountryName());

                city = address.getLocality();
                county = address.getSubAdminArea();
                premise = address.getSubThoroughfare();
                neighborhood = address.getSubLocality();
                state = address.getAdminArea();
                zip = address.getPostalCode();
                countrycode = address.getCountryCode();

                Log.i("Read from server",currentstreetnumber+currentpremise+currentcity+currentstate+currentpostalcode);
            }
            else { // get it from API callbacks when address not Found.
                // In this branch premise and neighborhood stay "" and are stored that way.
                ReverseGeocodingResult result = ReverseGeocodingHelperV2.getGeocodingResult(latitude,longitude);
                city = result.getCurrentCity();
                county = result.getCurrentCounty();
                String number = result.getStreetNo();
                String route = result.getStreetName();
                addr = number +" "+route;
                state =result.getState() ;
                zip = result.getPostalCode();
                countrycode = result.getCountry();

                addressText =result.getAddress();
            }

            // Each field is replaced, so values from an earlier place do not survive.
            currentcity = city;
            currentcounty = county;
            currentstreetnumber = premise;
            currentneighborhood = neighborhood;
            currentpremise = addr;
            currentstate = state;
            currentpostalcode = zip;
            currentcountrycode = countrycode;
            tapFlag = 1;

            currentlat = latitude;
            currentlng = longitude;
            currentaddress = addressText;
            setProgressBarVisibility(false);
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            progressDialog.dismiss();
            // The error dialog shows, but the map and text box are still updated with the stored
            // fields.
            if (addressText == null)
            {
                alertError("Address was not found. Please try again.");
            }

            // For example "12 Main St,Springfield, IL 62701"; missing parts show as "null".
            autoCompView.setText(currentpremise+","+currentcity +", " +currentstate+" " + currentpostalcode);
            autoCompView.setThreshold(1000);
            mTapTextView.setSelected(false);

            double lat =  currentlat;
            double lng =  currentlng;

            latLng = new LatLng(lat, lng);

            // Earlier markers are removed before the new one is placed.
            mMap.clear();
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
            mMap.animateCamera(center);

            markerOptions = new MarkerOptions();
            // Setting the position for the marker
            markerOptions.position(latLng);
            mMap.addMarker(markerOptions).showInfoWindow();

            // The second lookup titles the marker and replaces the box text with the "%s, %s, %s"
            // address.
            new ReverseGeocodingTask(getBaseContext()).execute(latLng);

        }
    }

    /**
     * Fills the current* fields from a list of addresses that were already geocoded, then marks
     * the first one on the map.
     */
    private class ReverseGeocodingTaskAutoComplete extends AsyncTask<List<Address>, Void, String> {
        ProgressDialog progressDialog;
        Context mContext;

        public ReverseGeocodingTaskAutoComplete(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(List<Address>... params) {
            setProgressBarVisibility(true);
            Geocoder geocoder = new Geocoder(mContext);

            List<Address> addresses = null;
            String addressText = null;
            String city="";
            String county="";
            String state="";
            String zip="";
            String countrycode="";
            String premise="";
            String addr="";

            // from search on lat long.
            if (params[0] != null && params[0].size() > 0) {
                // An empty or null list leaves every field unchanged and returns null.
                addresses = params[0];
                Address address = addresses.get(0);
                // This is the desired markup:
                premise = address.getSubThoroughfare();
                String street1 = address.getThoroughfare();
                addr = "";
                if ( street1 == null) {
                    addr = "";
                } else {
                    if ("".equals(premise) || premise == null) {
                        addr = street1;
                    }
                    else
                    {
                        addr = premise + " " + street1;
                    }

                }

                addressText = String.format("%s, %s, %s",
                        addr,
                        address.getLocality(),
                        address.getCountryName());

                city = address.getLocality();
                county = address.getSubAdminArea();
                premise = address.getSubThoroughfare();
                String  neighborhood = address.getSubLocality();
                state = address.getAdminArea();
                zip = address.getPostalCode();
                countrycode = address.getCountryCode();

                double latitude = addresses.get(0).getLatitude();
                double longitude = addresses.get(0).getLongitude();

                currentcity = city;
                currentcounty = county;
                currentstreetnumber = premise;
                currentneighborhood = neighborhood;
                currentpremise = addr;
                currentstate = state;
                currentpostalcode = zip;
                currentcountrycode = countrycode;
                tapFlag = 1;

                currentlat = latitude;
                currentlng = longitude;
                currentaddress = addressText;
                setProgressBarVisibility(false);
            }
            // null when the list was empty, which onPostExecute reports.
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            progressDialog.dismiss();
            if (addressText == null)
            {
                alertError("Address was not found. Please try again.");
            }

            // The map still moves to the stored coordinates even after the error dialog.
            autoCompView.setThreshold(1000);
            mTapTextView.setSelected(false);

            double lat =  currentlat;
            double lng =  currentlng;

            latLng = new LatLng(lat, lng);

            mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

            markerOptions = new MarkerOptions();
            // Setting the position for the marker
            markerOptions.position(latLng);
            markerOptions.title(addressText);
            mMap.addMarker(markerOptions).showInfoWindow();
        }
    }

    /**
     * Single-choice dialog that switches the map type and closes itself after a choice.
     */
    private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Select Map Type";
        // The checked row follows the map's type constants: normal 1 gives 0, satellite 2 gives 1,
        // hybrid 4 gives 2 and terrain 3 gives 3.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        int checkItem = mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 2
                : mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? 3 : mMap.getMapType() - 1;

        // Add an OnClickListener to the dialog, so that the selection will be handled.
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS,
                checkItem,
                new DialogInterface.OnClickListener() {
                    // Rows 1 to 3 pick satellite, hybrid and terrain; row 0 and any other value
                    // give the normal road map.
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Perform an action depending on which item was selected.
                        switch (item) {
                            case 1:
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            case 3:
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        dialog.dismiss();
                    }
                }
        );
        // Build the dialog and show it.
        AlertDialog fMapTypeDialog = builder.create();
        // Tapping outside closes the dialog without a change.
        fMapTypeDialog.setCanceledOnTouchOutside(true);

        fMapTypeDialog.show();
    }

    /**
     * Uploads each queued photo, shrunk, turned upright and Base64-encoded, to the upload form for
     * the saved record.
     */
    private class UploadPhotoTask2 extends AsyncTask<String, Void, String> {

        String sJobID;
        String sModule;
        String sFullFileName;
        Context context;
        String sFileName;

        /**
         * Receives the "~"-joined photo list, the module and the record id from
         * SendTask.onPostExecute.
         */
        public UploadPhotoTask2(Context context, String sFullFileName2, String sModule2, String sJobID2) {
            this.context = context;
            this.sFullFileName = sFullFileName2;
            this.sModule = sModule2;
            this.sJobID = sJobID2;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Holds the reply to the last upload only; null if none had a body.
            String responseStr = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            JSONObject json = new JSONObject();

            try {
                // Preferences are read through the context given to this task.
                String member_url_web_services = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);
                SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberkey = login_data.getString("memberKey", null);
                String mempoyeecode = login_data.getString("userCode", null);
                login_data.getString("userName", null);

                // entries are "name$path", separated by "~"
                String[] SavedPhotoFiles = sFullFileName.split("\\~");
                for (String savedphotofname : SavedPhotoFiles) {
                    if (!"".equals(savedphotofname)) {
                        // "$" must be escaped because split takes a regular expression, where "$"
                        // marks the end of the text.
                        String[] TempSliceFiles = savedphotofname.split("\\$");
                        sFileName = TempSliceFiles[0];
                        String sInFile = TempSliceFiles[1];
                        // The query always says type=SO and filename image001.jpg; the real file
                        // name is sent in the form body as "FileName".
                        String sRequestString = member_url_web_services + "hwServices/WSUploadForm.aspx/?memberkey=" + memberkey + "&empcode=" + mempoyeecode + "&type=SO&id=" + sJobID + "&filename=image001.jpg";

                        // Decoded near 1000 by 800 to keep memory low before rotating.
                        Bitmap bitmap = resizeBitMapImage1(sInFile, 1000, 800);
                        // The rotation angle comes from ImageProcessor for the saved file, so the
                        // upload is turned upright.
                        final int orientation = ImageProcessor.getCameraPhotoOrientation(context, sInFile);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Compressed as JPEG at quality 90 into memory before encoding.
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                        // Relaxes the thread policy of the thread doing the upload.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        String image_str = Base64.encodeBytes(baos.toByteArray());
                        nameValuePairs.add(new BasicNameValuePair("image_data", image_str));

                        if ("".equals(sModule) || sModule == null) {
                            sModule = "CM";
                        }

                        if ("".equals(sJobID) || sJobID == null) {
                            sJobID = "";
                        }

                        baos.flush();
                        baos.close();
                        rotatedBitmap.recycle();

                        nameValuePairs.add(new BasicNameValuePair("FileName", sFileName));

                        nameValuePairs.add(new BasicNameValuePair("memberkey", memberkey));
                        nameValuePairs.add(new BasicNameValuePair("empcode", mempoyeecode));
                        // The module code comes from the activity's current action, not from
                        // sModule.
                        String _modulecode = sServiceAction;
                        nameValuePairs.add(new BasicNameValuePair("modulecode", _modulecode));
                        nameValuePairs.add(new BasicNameValuePair("recid", sJobID));

                        HttpClient httpClient2 = httpClient;
                        HttpPost httpPost = new HttpPost(sRequestString);
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        // The same client sends every photo and is shut down once, in finally.
                        HttpResponse response = httpClient2.execute(httpPost);
                        HttpEntity entity = response.getEntity();

                        // Each reply replaces the previous one, so only the last is returned.
                        if (entity != null) {
                            responseStr = RestClient.convertStreamToString(entity.getContent());
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                // An IOException ends the loop, so the remaining photos are not sent.
                httpClient.getConnectionManager().shutdown();
            }

            return responseStr;
        }

        // Decodes the image with a power-of-two sample size that brings it close to the target size.
        private Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
            // Two passes: the first reads only the size to pick a sample size, the second decodes
            // with it.
            Bitmap bitMapImage = null;
            BitmapFactory.Options options;
            double sampleSize;
            try {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                sampleSize = 0.0;
                // Scale by height when the height is at least as far from its target as the width:
                // 4000 wide by 3000 tall against 1000 by 800 gives 2200 against 3000, so the width
                // is used.
                Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
                if (options.outHeight * options.outWidth * 2 >= 1638) {
                    // Rounds the integer ratio down to a power of two: 4000 / 1000 = 4 gives 4,
                    // 5000 / 1000 = 5 also gives 4; a ratio of 0 gives 0, which BitmapFactory
                    // treats like 1.
                    sampleSize = (int) Math.pow(2.0d, Math.floor(Math.log(scaleByHeight.booleanValue()
                            ? (double) (options.outHeight / targetHeight)
                            : options.outWidth / targetWidth) / Math.log(2.0d)));
                }
                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[128];
            } catch (Exception ex) {
                return bitMapImage;
            }
            // Retries after any error, such as running out of memory: the sample size goes from 0
            // to 2, then 4, 8 and so on.
            while (true) {
                int inSampleSize = (int) sampleSize;
                try {
                    options.inSampleSize = inSampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Throwable ex) {
                    sampleSize = Math.max(sampleSize, 1) * 2;
                }
            }
            return bitMapImage;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Loads the crews into the form's crew spinner for work orders.
     */
    private class getCrews_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getCrews_Spinner (Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmMapServiceRequests.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... params) {
            final SharedPreferences login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberkey = login_data.getString("memberKey", null);
            String mempoyeecode = login_data.getString("userCode", null);

            SharedPreferences membership_data = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services   = membership_data.getString("member_url_web_services", null);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));
            nameValuePairs.add(new BasicNameValuePair("user_code", mempoyeecode));
            nameValuePairs.add(new BasicNameValuePair("member_request", "dept_crew"));
            String responseStr = "";
            // An empty filter is sent with "dept_crew".
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));


            JSONObject json = new JSONObject();
            HashMap<String, String> hashMap = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(member_url_web_services+"hwServices/CISService.svc/MemberData");

                for (NameValuePair nameValuePair : nameValuePairs) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = RestClient.convertStreamToString(entity.getContent());
                    responseStr= "{'Crew':"+responseString+"}";
                }
            } catch (JSONException e) {
                Log.e("Hiperweb", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("Hiperweb", "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            JSONObject jsonRootObject = null;

            // An empty reply shows an error; a reply that fails to parse is only logged.
            if (!"".equals(results)) {
                try {
                    Log.i("Read from server",results);
                    jsonRootObject = new JSONObject(results);

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("Crew");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.add("Assign a Crew...");  //default position

                    crewArrayList = new ArrayList<String>();
                    crewArrayList.add("");
                    //Iterate the jsonArray and print the info of JSONObjects
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //code
                        crewArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                        String filter = jsonArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(filter);
                        // "No crews exist" is paired with "" in crewArrayList, so positions stay
                        // aligned.
                        if ("null".equals(filter)) {
                            adapter.add("No crews exist");
                            crewArrayList.add("");
                            break;
                        }
                    }
                    spinner_crew.setAdapter(adapter);

                    spinner_crew.setOnItemSelectedListener(crewSelectedListener);

                    // Stores the current tempCrews value under "crewids" in the "CREW_IDS"
                    // preferences.
                    SharedPreferences settings = getSharedPreferences("CREW_IDS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("crewids", tempCrews);

                    // Commit the edits!
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                alertError("Unable to retrieve crews. Please try again.");
            }
            // The progress dialog closes on every path.
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only with fine location granted; otherwise it starts the permission request and
     * returns false at once, before the user answers.
     */
    private boolean checkLocationPermissions()
    {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // If permission not granted then request permission
        requestPermissions();
        return false;
    }

    /**
     * The answer arrives in onRequestPermissionsResult with REQUEST_FINE_LOCATION.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE_LOCATION);
    }

    /**
     * Only location results are acted on; after a camera grant (code 123) a photo is taken on the
     * next tap of the attachment button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
        int[] grantResults) {
        // A denial of the location permission asks for it again while the system still allows
        // asking; a grant does nothing further here.
        if( requestCode == REQUEST_FINE_LOCATION ) {
            if( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                // location permission granted
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                checkLocationPermissions();
            }
        }
    }

    /**
     * The placeholder row gives an empty crew id, which is sent as it is.
     */
    private AdapterView.OnItemSelectedListener crewSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String[] crews =crewArrayList.toArray(new String[crewArrayList.size()]);
            sCrewID = crews[pos];
            sCrewFromSpinner ="";
            sCrewFromSpinner = spinner_crew.getSelectedItem().toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            //Another interface callback
        }
    };

    /**
     * The placeholder row gives "", which the form's leak check rejects.
     */
    private AdapterView.OnItemSelectedListener leaksourceeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String[] leaksource =leaksourceArrayList.toArray(new String[leaksourceArrayList.size()]);
            sLeakSourceID = leaksource[pos];
            sLeakSourceFromSpinner ="";
            sLeakSourceFromSpinner = spinner_leak_source.getSelectedItem().toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            //Another interface callback
        }
    };
}
