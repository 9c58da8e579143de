/*
 * Runs a map screen for inspecting one asset: it centres a Google Map on the device fix, the
 * member's stored coordinates or the member's city, lets the user pick a point by tapping or by an
 * address search, and turns that point into address fields by geocoding. Depending on the
 * inspection toggle, a picked point or a tapped info window then either opens the inspection form
 * under request code 500 or shows a checklist of conditions whose saved selection is posted back
 * to the server. The current* fields filled by the geocoding paths are the shared state that the
 * two send tasks read, and conditions_list with its separator qand is built by the checklist rows
 * and cleared after a send or a Go Back. onCreate must run first: it loads the login and
 * membership preferences and the asset extras, and its asset lookup starts the work-order strip
 * and, in SO mode, the asset markers, while every map call depends on onMapReady having assigned
 * mMap.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaremex.v1306.R;
import com.quaremex.v1306.ReverseGeocodingResult;
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.hwmPopupWebViewInspectionWorkOrder;
import com.quaremex.v1306.hwmServiceTypes;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.DoesInspectionExist;
import com.quaremex.v1306.tasks.GetAssetDataDetail;
import com.quaremex.v1306.tasks.GetMarkers;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrdersByModule;
import com.quaremex.v1306.tasks.SaveAssetCondition;
import com.quaremex.v1306.utilities.Locations;
import com.quaremex.v1306.utilities.PlacesAutoCompleteAdapter;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.ReverseGeocodingHelperV2;
import com.quaremex.v1306.v11.inspection.InspectionForm;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the map's click, long-click, camera, marker and info-window
 * listener in onMapReady. onMapLoaded, onMapLongClick and onCameraChange have empty bodies, and
 * onMarkerClick returns false, so the map library's default marker handling (centring on the
 * marker and opening its info window) stays in effect and an info-window tap reaches
 * onInfoWindowClick.
 */
public class ROWMapInspection extends AppCompatActivity implements
		GoogleMap.OnInfoWindowClickListener,
			GoogleMap.OnMarkerClickListener,
			GoogleMap.OnMapLoadedCallback,
			GoogleMap.OnMapClickListener,
			GoogleMap.OnMapLongClickListener,
			GoogleMap.OnCameraChangeListener,
			OnMapReadyCallback
{
	public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
	private static final String TAG = "HiperWeb";
	/**
	 * The index order of these labels is what showMapTypeSelectorDialog relies on: 0 maps to
	 * MAP_TYPE_NORMAL through the switch's default, 1 to satellite, 2 to hybrid and 3 to terrain,
	 * and the pre-checked index is computed back from the current map type with the same order.
	 */
	private static final CharSequence[] MAP_TYPE_ITEMS =
			{ "Road Map", "Satellite", "Hybrid", "Terrain" };
	/**
	 * Request code passed to ActivityCompat.requestPermissions and compared in
	 * onRequestPermissionsResult; any other code returning there is ignored.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;
	SupportMapFragment mapFragment;
	private GoogleMap mMap;
	LatLng latLng;
	MarkerOptions markerOptions;
	public String serviceType;
	String service_type;
	String action;
	ActionBar actionBar;
	private TextView mCameraTextView;
	private EditText mTapTextView;
	private Button submit_san_ll;
	LinearLayout transparentbar;
	LinearLayout transparentbar2;
	Button btnclear;
	private String stID;
	private String stCode;
	private String stDesc;
	/**
	 * Filled from the intent extras in onCreate; asset_id and asset_code are then overwritten by
	 * the GetAssetDataDetail callback. asset_id and asset_class_id go into every InspectionForm
	 * bundle, asset_id becomes rec_source_ref_no in the quick notification, and asset_code keys
	 * the work-order and condition-save requests.
	 */
	private String asset_id, asset_code, asset_class_id;
	private Button btn_inspection;
	private Button mapLayers;
	private Button submit_service_request;
	private Spinner spinner_job_types, spinner_tasks;
	public String tempCrews, tempTasks;
	private Spinner spinner_crew;
	private Spinner spinner_leak_source;
	private LocationSource.OnLocationChangedListener mListener;
	Bitmap mapBitmapDisplay;
	private int day;
	private int month;
	private int year;
	private int mhour;
	private int mminute;
	private Calendar cal;
	LayoutInflater factory;
	View textEntryView;
	private ImageButton ib ;
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;
	private HorizontalScrollView hsv;
	private LinearLayout action_dashboard;
	public String sCurrentCity = "";
	String FILENAME_SAN_PU = "XML_SAN_PU";
	File get_FILENAME_SAN_PU;
	/**
	 * Set to 1 by each geocoding path once it has written the current* address fields, and set
	 * back to 0 by the service-request button after it has acted.
	 */
	public int tapFlag = 0;
	/**
	 * Guards onLocationChanged so the camera is moved to a fresh fix at most once; it flips to 1
	 * the first time a fix lies outside the visible region.
	 */
	public int intOnLoad = 0;
	String[] SavedFiles;
	boolean isGPSEnabled = false;
	boolean blndone = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	private LinearLayout llhsv;
	private LocationManager locationManager;

	String townsList = "";
	private ProgressDialog progressDialog;
	AutoCompleteTextView autoCompView ;
	Context mContext = this;
	ROWMapInspection item = null;
	String currentcity;
	String currentcounty;
	String currentneighborhood;
	String currentstreetnumber;
	String currentpremise;
	String currentstate;
	String currentpostalcode;
	String currentcountrycode;
	Double currentlat;
	Double currentlng;
	String currentaddress;
	LatLng currentmarkerposition;
	Marker tappedmarker;
	String markerID;
	String sProjecCode;
	String sProjectDesc;
	private String provider;
	private String sServiceAction;
	String sJobTypeCode;
	String sTaskFromSpinner;
	String sTaskID;
	String sCrewID;
	String sLeakSourceID;
	String sLeakSourceFromSpinner;
	String sCrewFromSpinner;
	String sJobTypeFromSpinner;
	private String sFullName;
	String sDashboardMode;
	SubMenu subMenu1;
	private LinearLayout llCrews;
	Marker lastOpenned = null;
	Boolean blnTraffic = false;
	/**
	 * Inspection mode flag, toggled by btn_inspection. When true, a tapped point or info window
	 * goes straight to InspectionForm; when false, the conditions checklist is shown instead. It
	 * also decides whether SendTaskQuickNotification finishes the activity or reloads the asset
	 * markers.
	 */
	private boolean blnStartInspection;
	/**
	 * Comma-joined condition codes built by the checklist rows: qand is "" before the first code
	 * and "," afterwards, so checking A and then B gives "A,B". Both are reset together on Go Back
	 * and after a quick notification completes.
	 */
	private String conditions_list = "";
	private String leakGrade;
	private String sNoisePresent;
	private String qand = "";
	private EditText txtComments;
	private EditText txtRating;
	String sComments;
	private String sLeakDate;
	private String sLeakTime;
	RatingBar leakrating;
	private String cbNoiseFlag;
	CheckBox cb_noise_flag;
	private String[] cb_leak_source_spinner;
	private String sRequestTaskDesc;
	private String sEmail;
	private String sPhoneNo;
	TextView lblLeakGrade;
	TextView snippetAddress;
	TextView snippetCode;
	TextView snippetCrew;
	TextView snippetTask;
	TextView snippetUi;
	TextView titleUi;
	private String cbFlag;
	CheckBox cb_leak_flag;
	/**
	 * These four fields are static, so they are shared by every instance of the activity and are
	 * refreshed from the preferences each time onCreate runs.
	 */
	public static String defaultModule;
	public static String memberKey;
	public static String usercode;
	public static String member_url_web_services;
	String memberState;
	String memberCity;
	private String member_latitude;
	private String member_longitude;
	AlertDialog dialog;
	ArrayList<String> crewArrayList;
	ArrayList<String> stringArrayList;
	ArrayList<String> leaksourceArrayList;
	ArrayList<String> stringJobTypeArrayList;
	private String crew_id;
	private boolean locationPermissionsAccepted;
	ListView listView;
	MyCustomAdapter dataAdapter = null;
	private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();
	/**
	 * Ids handed to showDialog and switched on in onCreateDialog to build the date and the time
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_row);
		// Preference keys are read with explicit defaults: missing values come back as null for
		// the module, key, user code and service URL, and as "" for the rest.
		setProgressBarVisibility(false);

		// Module, key and user code default to null, while the state, city, coordinates and crew
		// default to "", which the "".equals checks further on depend on.
		SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		defaultModule = sharedPref.getString("defaultModule", null);
		memberKey = sharedPref.getString("memberKey", null);
		usercode = sharedPref.getString("userCode", null);
		memberState = sharedPref.getString("memberState", "");
		memberCity = sharedPref.getString("memberCity", "");
		member_latitude = sharedPref.getString("member_latitude", "");
		member_longitude = sharedPref.getString("member_longitude", "");
		crew_id = sharedPref.getString("crew_id", "");
		// The membership preferences hold the base service URL; each request appends its service
		// path to it directly, so any separator has to be part of the stored value.
		SharedPreferences sharedPref2 = getSharedPreferences("membership_data",
				Context.MODE_PRIVATE);
		member_url_web_services = sharedPref2.getString("member_url_web_services", null);

		SupportMapFragment myFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives asynchronously in onMapReady, which is the only place mMap is assigned;
		// any code that touches mMap before then sees null.
		myFragment.getMapAsync(this);

		autoCompView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		// The item listener set up here uses mTapTextView, which setUpBtns assigns a few lines
		// later; this is fine because a suggestion can only be picked after onCreate has returned.
		setupAutoComplete();

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF4585F0));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The extras are read further down, so at this point sServiceAction still holds its
		// default of null; both branches set the same title in any case.
		if ("SR".equals(sServiceAction)) {
			actionBar.setTitle("ROW Inspection");
		} else {
			actionBar.setTitle("ROW Inspection");
		}
		// setUpBtns also tests sServiceAction before the extras are read, and both of its paths
		// leave the job-type spinner hidden.
		setUpBtns();

		Bundle extras = getIntent().getExtras();
		// Without extras no asset lookup is made, so the asset fields stay null, the work-order
		// strip stays empty and no asset markers are loaded.
		if (extras != null) {
			sServiceAction = extras.getString("action");
			String service_type = extras.getString("service_type");
			sDashboardMode = extras.getString("dashboard_mode");
			this.service_type = service_type;
			stCode = extras.getString("service_type_code");
			stID = extras.getString("service_type_id");
			stDesc = extras.getString("service_type_desc");
			asset_id = extras.getString("asset_id");
			asset_code = extras.getString("asset_code");
			asset_class_id = extras.getString("asset_class_id");
			// Looks the asset up by the asset_code extra; the callback runs later and replaces
			// asset_id and asset_code with the server's values before the dependent requests are
			// started.
			new GetAssetDataDetail(this, asset_code,
					new GetAssetDataDetail.FragmentCallback() {
						@Override
						public void onTaskDone(String response) {
							JSONArray records = null;
							try {
								JSONObject jsonObject = new JSONObject(
										"{'Asset':" + response + "}");
								records = jsonObject.getJSONArray("Asset");
								// Each record overwrites the asset fields and starts its own
								// work-order request (and marker request in SO mode), so with
								// several records the last one decides the stored asset and the
								// requests run once per record.
								for (int i = 0; i < records.length(); i++) {
									String asset_id2 = records.getJSONObject(i).getString("asset_id");
									String asset_code2 = records.getJSONObject(i).getString("asset_code");
									asset_code = asset_code2;
									asset_id = asset_id2;

									// org.json's getString turns a JSON null into the text "null",
									// which is why that literal is tested alongside null and the
									// empty string.
									if (asset_id == null || "null".equals(asset_id) || "".equals(asset_id)) {
										alertError("Asset Does not exist in HiperWeb.");
											// Returning leaves the whole callback, so later
											// records are not read and neither the work-order
											// strip nor the markers are requested.
											return;
									}

									get_work_orders_horizontal_upload_list();
									// Asset markers are only loaded when the screen was opened
									// with action "SO".
									if ("SO".equals(sServiceAction)) {
										addMarkersToMap();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).execute();

		}
		setProgressBarVisibility(false);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// The ui settings object returned here is not kept; the listener registrations below are
		// what wire the map to this activity.
		mMap.getUiSettings();

		mMap.setOnMapLongClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		// Hybrid is the starting map type, which showMapTypeSelectorDialog shows as checked item
		// 2.
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);


		// Get the location manager
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Location location = null;

		// checkLocationPermissions returns false and starts the permission request when fine
		// location is not granted; location then stays null and the camera falls back to the
		// member's location. A later grant does not re-run this setup.
		if (checkLocationPermissions()) {
			try {
				// setMyLocationEnabled throws SecurityException when the permission is missing;
				// the empty catch lets that case fall through to the member-location fallback.
				mMap.setMyLocationEnabled(true);
				this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				Criteria criteria = new Criteria();
				// getBestProvider with enabledOnly false may return a provider that is currently
				// switched off; the name is only stored in the provider field.
				provider = this.locationManager.getBestProvider(criteria, false);
				location = Locations.currentLocation(this);
			} catch (SecurityException se) {

			}
		}

		if (location != null) {
			double latitud = location.getLatitude();
			double longitud = location.getLongitude();
			// A longitude of exactly 0 is treated as no usable fix, so a device reading of (0, 0)
			// sends the camera to the member's location instead.
			if (longitud==0){
				getMemberLocation();
			} else {
				LatLng myLatLng = new LatLng(latitud, longitud);
				mMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
				// moveCamera jumps to the fix first and the animation then brings the zoom to 19,
				// which is street level, matching the member-location path.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myLatLng, 19);
				mMap.animateCamera(center);
			}

		} else {
			getMemberLocation();
		}
	}

	/**
	 * Prefers the member's stored coordinates and falls back to geocoding the member's city and
	 * state. Only the latitude text is checked: it must be non-empty, not the text "null" and not
	 * null. A non-numeric latitude or longitude makes parseDouble throw NumberFormatException,
	 * which nothing here catches.
	 */
	private void getMemberLocation() {
		if (!"".equals(member_latitude) && (!"null".equals(member_latitude))) {
			if(member_latitude != null) {
				double latitud = Double.parseDouble(member_latitude);
				double longitud = Double.parseDouble(member_longitude);
				LatLng memberLatLng = new LatLng(latitud, longitud);
				mMap.moveCamera(CameraUpdateFactory.newLatLng(memberLatLng));
				// Zoom 19 here against 17 in zoomToMemberCity: an exact member point is shown
				// closer than a city centre.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(memberLatLng, 19);
				mMap.animateCamera(center);
			} else {
				zoomToMemberCity();
			}
		} else {
			zoomToMemberCity();
		}
	}

	private void setupAutoComplete() {
		autoCompView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item));
		// Suggestions start after 4 typed characters; the first touch drops the threshold to 1,
		// and after an address is picked or set by code it is raised to 1000 or 10000 so setting
		// the text does not pop the suggestion list open again.
		autoCompView.setThreshold(4);
		autoCompView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				autoCompView.setThreshold(1);
				return false;
			}
		});

		// The chosen suggestion text is geocoded again to get coordinates and address parts; the
		// lookup runs synchronously inside the click handler and an IOException only prints its
		// trace, leaving the map and fields unchanged.
		autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			String sAddress = autoCompView.getText().toString();
			Toast.makeText(getBaseContext(), sAddress, Toast.LENGTH_SHORT).show();
			autoCompView.setText(sAddress);

			// Creating an instance of GeoCoder to get the Latitude and Longitude
			Geocoder geoCoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;

			try {
				// Getting a maximum of 1 Address that matches the input text
				addresses = geoCoder.getFromLocationName(sAddress, 1);
				if (addresses.size() > 0) {
					double latitude = addresses.get(0).getLatitude();
					double longitude = addresses.get(0).getLongitude();
					Address returnedAddress = addresses.get(0);
					String projectPremiseNumber = returnedAddress.getSubThoroughfare();
					String projectPremiseToStreet = returnedAddress.getThoroughfare();
					String projectPremise;
					// The premise is built from the street name and house number: no street gives
					// "", a missing or empty number gives just the street, otherwise e.g. number
					// "12" and street "Main St" give "12 Main St".
					if (projectPremiseToStreet == null) {
						projectPremise = "";
					} else {
						if ("".equals(projectPremiseNumber) || projectPremiseNumber == null) {
							projectPremise = projectPremiseToStreet;
						} else {
							projectPremise = (projectPremiseNumber + " " + projectPremiseToStreet);
						}
					}

					// String.format prints a null locality or country as the text "null", so a
					// partial address reads like "12 Main St, null, United States".
					String strAdd = String.format("%s, %s, %s", projectPremise,
							returnedAddress.getLocality(),
							returnedAddress.getCountryName());

					String city = returnedAddress.getLocality();

					String sCurrentCity = returnedAddress.getLocality();
					String sCurrentCountry = returnedAddress.getSubAdminArea();
					String sStreetNumber = returnedAddress.getSubThoroughfare();
					String sNeighborHood = returnedAddress.getSubLocality();
					String sStreetName = projectPremise;
					String sCurrentState = returnedAddress.getAdminArea();
					String sPostalord = returnedAddress.getPostalCode();
					String sCountryCode = returnedAddress.getCountryCode();
					double lat = addresses.get(0).getLatitude();
					double lng = addresses.get(0).getLongitude();

					// These fields are the shared address state that SendTask and
					// SendTaskQuickNotification read when they post; a later tap or search
					// overwrites them.
					currentcity = sCurrentCity;
					currentcounty = sCurrentCountry;
					currentstreetnumber = sStreetNumber;
					currentneighborhood = sNeighborHood;
					currentpremise = sStreetName;
					currentstate = sCurrentState;
					currentpostalcode = sPostalord;
					currentcountrycode = sCountryCode;
					tapFlag = 1;
					currentlat = lat;
					currentlng = lng;
					currentaddress = strAdd;

					autoCompView.setThreshold(1000);
					// mTapTextView is assigned in setUpBtns, so this handler needs setUpBtns to
					// have run, which onCreate guarantees.
					mTapTextView.setSelected(false);

					double dest_latitude = currentlat;
					double dest_longitude = currentlng;
					latLng = new LatLng(dest_latitude, dest_longitude);

					// mMap is null until onMapReady has run, so a search made before the map is
					// ready only updates the fields. clear removes every marker, including the
					// asset markers, before the searched point is marked.
					if (mMap != null) {
						mMap.clear();
						mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.title(strAdd);
						Marker mark = mMap.addMarker(markerOptions);
						mark.showInfoWindow();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			hideKeyBoard(autoCompView);
			}

		});
	}

	/**
	 * A single ButtonsClickListener is attached to the inspection, map-layers, service-request and
	 * clear buttons and dispatches on the view id; the other views found here are only kept in
	 * fields.
	 */
	private void setUpBtns() {
		ButtonsClickListener btnClickListener = new ButtonsClickListener();

		submit_san_ll = (Button) findViewById(R.id.btn_san_ll);
		action_dashboard = (LinearLayout) findViewById(R.id.action_dashboard);
		btn_inspection = (Button) findViewById(R.id.btn_inspection);
		btn_inspection.setOnClickListener(btnClickListener);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		llhsv = (LinearLayout) findViewById(R.id.llhsv);
		mapLayers = (Button) findViewById(R.id.mapLayers);
		mapLayers.setOnClickListener(btnClickListener);

		// TextViews to display details about the map
		mTapTextView = (EditText) findViewById(R.id.tap_text);
		mCameraTextView = (TextView) findViewById(R.id.camera_text);
		// Clear button
		btnclear = (Button) findViewById(R.id.btn_clear);
		submit_service_request = (Button) findViewById(R.id.btn_service_request);
		spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
		spinner_job_types = (Spinner) findViewById(R.id.jobtypeSpinner);
		// The job-type spinner is hidden on every path; the SR test below sets the same visibility
		// again.
		spinner_job_types.setVisibility(View.GONE);
		if ("SR".equals(sServiceAction)) {
			spinner_job_types.setVisibility(View.GONE);
		}

		transparentbar = (LinearLayout) findViewById(R.id.transparent_panel);
		transparentbar2 = (LinearLayout) findViewById(R.id.transparent_panel2);
		submit_service_request.setOnClickListener(btnClickListener);
		btnclear.setOnClickListener(btnClickListener);
	}

    /**
     * A tap clears the map, drops a marker at the point and starts ReverseGeocodingTask. That task
     * later reuses the markerOptions field to add a titled marker at the same point, so a second
     * tap before it finishes replaces the options it will use.
     */
    @Override
    public void onMapClick(LatLng arg0) {
		latLng = arg0;
		mMap.clear();
		mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

		markerOptions = new MarkerOptions();
		markerOptions.position(latLng);

		Marker mark = mMap.addMarker(markerOptions);
		mark.showInfoWindow();
		// The base context is only used to construct the Geocoder inside the task; its dialogs are
		// built on the activity itself.
		new ReverseGeocodingTask(getBaseContext()).execute(latLng);
    }

    /**
     * Asks the public geocoding endpoint for the given address and returns its reply parsed as
     * JSON. Each byte read is appended as one char. On a protocol or IO error the builder stays
     * empty, the parse then fails, and an empty JSONObject is returned instead of an exception.
     */
    public JSONObject getLocationInfo(String address) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            HttpGet httpget = new HttpGet(
            		"http://maps.google.com/maps/api/geocode/json?address=" +
            		URLEncoder.encode(String.valueOf(address), "UTF-8") + "&sensor=true");
            HttpClient client = new DefaultHttpClient();
            // Only the read timeout is set here (15000 ms); the spinner-loading tasks also set a
            // connection timeout.
            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
            stringBuilder = new StringBuilder();

            InputStream stream = client.execute(httpget).getEntity().getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each of these three starters creates a fresh AsyncTask; an AsyncTask instance can only be
     * executed once. Their results fill the job-type or task spinner found by id in the activity
     * layout.
     */
    public void runGetJobTypeThread() {
    	getJobTypeList gsdt = new getJobTypeList(getBaseContext());
		gsdt.execute();
    }

    public void runGetTasksThread(String sJobType) {
    	getServiceTasks gsdt = new getServiceTasks(getBaseContext());
		gsdt.execute(sJobType);
    }

    public void runGetServiceRequestTaskThread() {
    	getRequestTasks gsdt = new getRequestTasks(getBaseContext());
		gsdt.execute();
    }

	/**
	 * Re-registers the map listeners and zooms to the member's city. setMyLocationEnabled here
	 * runs without a permission check, so without fine location it throws SecurityException, which
	 * this method does not catch.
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
		// The string always contains ", ", so the guard below always passes; with an empty city
		// and state the geocoder is given just ", ". For a city "Austin" and state "TX" the query
		// is "Austin, TX".
		String location = memberCity + ", " + memberState;
		if(location!=null && !location.equals("")) {
			Geocoder geoCoder = new Geocoder(getBaseContext());
			List<Address> addresses;
			try {
				addresses = geoCoder.getFromLocationName(location, 1);
				// Only the first match is used; no match or an IOException leaves the camera where
				// it is.
				if (addresses.size() > 0) {
					double latitude = addresses.get(0).getLatitude();
					double longitude = addresses.get(0).getLongitude();
					latLng = new LatLng(latitude, longitude);
					if (mMap != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17);
						mMap.animateCamera(center);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a short toast and returns false while mMap is still null, so callers can bail out
	 * before touching the map.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(mContext, "Maps Not Ready. Please Wait.",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void onTrafficToggled(View view) {
		if (!checkReady()) {
			return;
		}
		// The clicked view is taken as a CheckBox and the traffic layer follows its checked state.
		CheckBox checkBox = (CheckBox) view;
		mMap.setTrafficEnabled(checkBox.isChecked());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		switch (itemId) {
			// The action bar's up arrow simply finishes the activity, as setDisplayHomeAsUpEnabled
			// was turned on in onCreate.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// markerID is reset to "" on every info-window tap; SendTask later sends it as
		// rec_source_ref_no.
		markerID = "";

		// In inspection mode the form is opened for a result with code 500, which onActivityResult
		// turns into a quick notification carrying the returned inspection_id.
		if (blnStartInspection) {
			Intent i = new Intent(this, InspectionForm.class);
			Bundle bundle = new Bundle();
			bundle.putString("module", "ASSET");
			bundle.putString("task_id", "");
			bundle.putString("wo_rec_id", "");
			bundle.putString("wo_id", "");
			bundle.putString("asset_id", asset_id);
			bundle.putString("asset_class_id", asset_class_id);
			bundle.putString("crew_name", crew_id);
			i.putExtras(bundle);
			startActivityForResult(i, 500);
		} else {
			// Outside inspection mode the condition list for stCode is fetched and shown as a
			// checklist dialog; the same dialog is built in getConditionInspectionSelection and in
			// ReverseGeocodingTask.
			new GetMemberData(this, "conditions_list",
					stCode,
					new GetMemberData.FragmentCallback() {
						@Override
						public void onTaskDone(String response) {
							try {
								// The condition reply is an array, wrapped under a "Conditions"
								// key so it can be read back with getJSONArray.
								JSONObject jsonObject = new JSONObject("{'Conditions':" + response + "}");
								JSONArray condition_list = jsonObject.getJSONArray("Conditions");

								// stringArrayList is reset here to a single blank entry; the task
								// spinners also rebuild it with a blank first entry so list
								// positions match spinner positions.
								stringArrayList = new ArrayList<String>();
								stringArrayList.add("");
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(ROWMapInspection.this);
								LayoutInflater layoutInflater = getLayoutInflater();
								View container_selection = layoutInflater.inflate(R.layout.listview_checkbox_custom_comments, null);
								txtComments = (EditText) container_selection.findViewById(R.id.etComments);
								alertDialog.setView(container_selection);
								alertDialog.setTitle("Select Conditions and Close");

								// Save hands the comment text to saveAssetCondition, which checks
								// that a comment and at least one condition are present before
								// posting; the dialog is closed either way.
								alertDialog.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String etComments = txtComments.getText().toString();
										saveAssetCondition(etComments);
										dialog.cancel();
									}
								});
								// Go Back discards the selection so the next checklist starts from
								// an empty list with no leading comma.
								alertDialog.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										conditions_list = "";
										qand = "";
										dialog.cancel();
									}
								});

								// Each condition becomes a GISLayer with code, description and
								// unselected state; the first placeholder object is replaced on
								// the first loop pass.
								ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
								GISLayer layerModel = new GISLayer("A", "A", "", false, null);

								for (int i = 0; i < condition_list.length(); i++) {
									String condition_desc = condition_list.getJSONObject(i).getString("return_description").toString();
									String condition_code = condition_list.getJSONObject(i).getString("return_code").toString();
									layerModel = new GISLayer(condition_code, condition_desc, "", false, null);
									conditionList.add(layerModel);
								}
								new ListView(ROWMapInspection.this);

								// The adapter keeps its own copy of the list, and its row
								// checkboxes write into conditions_list and qand as they are
								// ticked.
								dataAdapter = new MyCustomAdapter(ROWMapInspection.this,
										R.layout.listview_checkbox_row, conditionList);
								ListView listView = (ListView) container_selection.findViewById(R.id.listView1);
								listView.setAdapter(dataAdapter);

								alertDialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).execute();
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The field locationManager is only set in onMapReady after the permission check
		// succeeded, so mMap exists and the permission was granted whenever this branch runs.
		if (locationManager != null) {
			mMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * Offers two actions in a list dialog: "Complete Inspection" opens the form with plain
	 * startActivity, so no result and no quick notification follow, while "Enter Condition" loads
	 * the checklist with the fixed filter "STREETS" instead of stCode.
	 */
	private void getConditionInspectionSelection() {

		ListView listView = new ListView(this);

		// dialog is cleared first and set again after create, so the item handler closes only the
		// dialog built by this call.
		dialog = null;

		String[] stringArray = new String[] { "Complete Inspection",
				"Enter Condition" };

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				stringArray);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The picker dialog is cancelled before either action so it does not stay
					// behind the form or the checklist.
					if (dialog != null) {
						dialog.cancel();
					}

					if (position == 0) {
						Intent i = new Intent(ROWMapInspection.this, InspectionForm.class);
						Bundle bundle = new Bundle();
						bundle.putString("module", "ASSET");
						bundle.putString("task_id", "");
						bundle.putString("wo_rec_id", "");
						bundle.putString("wo_id", "");
						bundle.putString("asset_id", asset_id);
						bundle.putString("asset_class_id", asset_class_id);
						bundle.putString("crew_name", crew_id);

						i.putExtras(bundle);
						startActivity(i);
					} else {
						new GetMemberData(ROWMapInspection.this, "conditions_list",
								"STREETS",
								new GetMemberData.FragmentCallback() {
									@Override
									public void onTaskDone(String response) {
										try {
											JSONObject jsonObject = new JSONObject("{'Conditions':" + response + "}");
											JSONArray condition_list = jsonObject.getJSONArray("Conditions");
											stringArrayList = new ArrayList<String>();
											stringArrayList.add("");
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(ROWMapInspection.this);
											LayoutInflater layoutInflater = getLayoutInflater();
											View container_selection = layoutInflater.inflate(R.layout.listview_checkbox_custom_comments, null);
											txtComments = (EditText) container_selection.findViewById(R.id.etComments);
											alertDialog.setView(container_selection);
											alertDialog.setTitle("Select Conditions and Close");

											alertDialog.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													String etComments = txtComments.getText().toString();

													saveAssetCondition(etComments);
													dialog.cancel();
												}
											});
											alertDialog.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													conditions_list = "";
													qand = "";
													dialog.cancel();
												}
											});

											ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
											GISLayer layerModel = new GISLayer("A", "A", "", false, null);

											for (int i = 0; i < condition_list.length(); i++) {
												String condition_desc = condition_list.getJSONObject(i).getString("return_description").toString();
												String condition_code = condition_list.getJSONObject(i).getString("return_code").toString();
												layerModel = new GISLayer(condition_code, condition_desc, "", false, null);
												conditionList.add(layerModel);
											}
											new ListView(ROWMapInspection.this);

											dataAdapter = new MyCustomAdapter(ROWMapInspection.this,
													R.layout.listview_checkbox_row, conditionList);
											ListView listView = (ListView) container_selection.findViewById(R.id.listView1);
											listView.setAdapter(dataAdapter);

											alertDialog.show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).execute();
					}
			}
		});

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Select an Action");
		listView.setAdapter(modeAdapter);
		builderSingle.setView(listView);
		dialog = builderSingle.create();
		dialog.show();

	}

	/**
	 * Forwards a new fix to mListener when one is set. The camera jumps to the fix at zoom 18 only
	 * while intOnLoad is not 1 and the fix lies outside the visible bounds; after that jump later
	 * fixes no longer move the camera.
	 */
	public void onLocationChanged(Location location) {

		if (mListener != null) {
			mListener.onLocationChanged(location);
			LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;

			if (intOnLoad != 1) {
				if (!curScreen.contains(
						new LatLng(location.getLatitude(),
								location.getLongitude()))) {

					mMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(
											location.getLatitude(),
											location.getLongitude()), 18));
					intOnLoad = 1;
				}
			}
		}
	}

	// Generate the Alert Dialog
	public void alertDialogInvalidConfigurationTasks(Context context, String message) {
				// Non-cancelable dialog for missing server configuration: "Back to Map" only
				// closes it, while "Done" also finishes the activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
				// set title
				alertDialogBuilder.setTitle("Invalid Configuration");

				// set dialog message
				alertDialogBuilder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Back to Map", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setNegativeButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
	}

	
	/**
	 * Opens the dashboard web view with FLAG_ACTIVITY_CLEAR_TOP; a negative request code means no
	 * result is delivered, so this behaves like startActivity, and the activity then finishes.
	 */
	public void initOperationsDashboard() {
		Intent intent = new Intent(this, hwmWebViewC.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Start the Intent
		startActivityForResult(intent, -1);
		finish();
	}

	/**
	 * Any action other than "SO", including a null one, is passed on as "SR".
	 */
	public void initServiceTypes() {
		Intent i = new Intent(this, hwmServiceTypes.class);
		Bundle bundle = new Bundle();
		if ("SO".equals(sServiceAction)) {
			bundle.putString("action", "SO");
		} else {
			bundle.putString("action", "SR");
		}
		i.putExtras(bundle);
		// Start the Intent
		startActivity(i);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Posts the current location plus a task code and a payload to the GPSTracker service after an
	 * inspection or a condition save. params[0] is the task code ("INSPECTION" or
	 * "ASSET_CONDITION") and params[1] is the inspection id or the condition list. On completion
	 * it resets the condition selection, clears the map, and either finishes (inspection mode) or
	 * reloads the asset markers.
	 */
	private class SendTaskQuickNotification extends
			AsyncTask<String, Void, String> {
		private Context mContext;
		ProgressDialog progressDialog;
		public SendTaskQuickNotification(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is built on the activity because the context passed in is the
			// base context, which cannot host a dialog window.
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Sending Data", true);
		}

		@Override
		protected String doInBackground(String... params) {

			String sTaskID = params[0];
			String sCondition_List = params[1];

			// Make sure the cookies are synced between the local storage and web view
			CookieSyncManager.createInstance(mContext);

			// Credentials and the service URL are read from the preferences again on the worker
			// thread rather than from the static fields set in onCreate.
			SharedPreferences sharedPref = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref.getString("member_url_web_services", null);

			SharedPreferences sharedPref2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref2.getString("memberKey", null);
			String memberID = sharedPref2.getString("memberID", null);
			String userCode = sharedPref2.getString("userCode", null);
			String employeeID = sharedPref2.getString("employeeID", null);
			String userName = sharedPref2.getString("userName", null);
			Boolean loginValid = sharedPref2.getBoolean("loginValid", true);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
			nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
			nameValuePairs.add(new BasicNameValuePair("PostalCode", currentpostalcode));
			nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
			nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
			// String.valueOf on a null Double yields "null", so before any geocoding has run the
			// coordinates are sent as the text "null".
			nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
			nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));

			nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
			nameValuePairs.add(new BasicNameValuePair("Easterly", ""));

			// A null sComments also passes this test, since "".equals(null) is false, so the
			// comments pair is then added with a null value; only an empty string is left out.
			if(!"".equals(sComments)) {
				nameValuePairs.add(new BasicNameValuePair("comments", sComments));
			}
			nameValuePairs.add(new BasicNameValuePair("TaskID",
					sTaskID));
			nameValuePairs.add(new BasicNameValuePair("SvcType",
					service_type));
			nameValuePairs.add(new BasicNameValuePair("ConditionCode",
					sCondition_List));

			// rec_source carries the same task code as TaskID, while rec_source_ref_no below
			// carries asset_id.
			nameValuePairs.add(new BasicNameValuePair("rec_source",
					sTaskID));
			// markerID is shared with SendTask, which sends it as its rec_source_ref_no; after a
			// quick notification it holds "0".
			markerID = "0";
			nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", asset_id));
			String result = null;
			if(String.valueOf(currentlat) != "") {
				result = RestClient.getInstance().sendJson(nameValuePairs,
						member_url_web_services +
								"hwServices/CISService.svc/GPSTracker");
			}

			// The value shown to the user is the GPSTracker response.
			return result;
		}



		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			conditions_list = "";
			qand = "";
			if(currentpremise != "") {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "Please Try Again", Toast.LENGTH_LONG).show();
			}
			// The map is cleared in both cases; in inspection mode the activity finishes,
			// otherwise addMarkersToMap reloads the asset markers from the server.
			mMap.clear();
			if (blnStartInspection) {
				finish();
			} else {
				addMarkersToMap();
			}
		}
	}

	// Submits the request to the web service
	private class SendTask extends AsyncTask<String, Void, String> {
		public SendTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			String sTaskID = params[0];
			String address = params[1];
			String comment = params[2];
			String full_name = params[3];
			String phone_no = params[4];
			String email = params[5];
			String leak_date = params[6];
			String leak_time = params[7];

			// Make sure the cookies are synced between the local storage and web view
			CookieSyncManager.createInstance(mContext);
			// Remove any previous cookie
			CookieManager.getInstance().removeAllCookie();

			SharedPreferences sharedPref = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref.getString("member_url_web_services", null);

			SharedPreferences sharedPref2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref2.getString("memberKey", null);
			String memberID = sharedPref2.getString("memberID", null);
			String userCode = sharedPref2.getString("userCode", null);
			String employeeID = sharedPref2.getString("employeeID", null);
			String userName = sharedPref2.getString("userName", null);
			Boolean loginValid = sharedPref2.getBoolean("loginValid", true);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("Address",
					currentpremise));
			nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
			nameValuePairs.add(new BasicNameValuePair("PostalCode",
					currentpostalcode));
			nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
			nameValuePairs.add(new BasicNameValuePair("CountryCode",
					currentcountrycode));
			nameValuePairs.add(new BasicNameValuePair("Latitude", String
					.valueOf(currentlat)));
			nameValuePairs.add(new BasicNameValuePair("Longitude", String
					.valueOf(currentlng)));
			nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
			nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
			nameValuePairs.add(new BasicNameValuePair("TaskID",
					sTaskID));
			nameValuePairs.add(new BasicNameValuePair("SvcType",
					service_type));
			nameValuePairs.add(new BasicNameValuePair("SvcTypeID",
					stID));
			nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
			// rec_source is the screen's action ("SO" or "SR") and rec_source_ref_no is markerID,
			// which an info-window tap resets to "" and a quick notification sets to "0".
			nameValuePairs.add(new BasicNameValuePair("rec_source", sServiceAction));
			nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", markerID));

			nameValuePairs.add(new BasicNameValuePair("full_name", full_name));
			nameValuePairs.add(new BasicNameValuePair("phone_no", phone_no));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("comments", comment));
			nameValuePairs.add(new BasicNameValuePair("crew_id", sCrewID));
			// cbFlag holds "1" or "0" as set by the leak checkbox. With "1" the leak fields are
			// added only when sLeakSourceID passes the test against "0" and "", and then no
			// leak_flag "0" is sent; with any other value only leak_flag "0" goes.
			if (cbFlag == "1") {
				if (sLeakSourceID != "0" && sLeakSourceID != "") {
					nameValuePairs.add(new BasicNameValuePair("leak_flag", "1"));
					nameValuePairs.add(new BasicNameValuePair("leak_source_id", sLeakSourceID));
					nameValuePairs.add(new BasicNameValuePair("leak_grade", leakGrade));
					nameValuePairs.add(new BasicNameValuePair("noise_present_flag", cbNoiseFlag));
					nameValuePairs.add(new BasicNameValuePair("leak_date", leak_date));
					nameValuePairs.add(new BasicNameValuePair("leak_time", leak_time));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair("leak_flag", "0"));
			}
	

			// The job type code is sent for every action except "SR".
			if (!"SR".equals(sServiceAction)) {
				nameValuePairs.add(new BasicNameValuePair("job_type_code",
						sJobTypeCode));
			}

			String result = RestClient.getInstance().sendJson(nameValuePairs,
						member_url_web_services +
								"hwServices/CISService.svc/GPSTracker");

			return result;
		}



		@Override
		protected void onPostExecute(String result) {
			// This progress dialog is the activity's field, shown by the SUBMIT button; the submit
			// thread also dismisses it after its 5000 ms wait.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
			// A null reply shows nothing; a reply that is not JSON only prints the parse error.
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String result_msg = jsonObj.getString("return_message");
					String recID = jsonObj.getString("rec_id");
					// A rec_id of "null" (a JSON null read with getString) means the server did
					// not create a record, and its return_message is shown with the error text.
					if ("null".equals(recID) || recID == null) {
						alertError(result_msg + ". There was an error submitting your request. Contact support or try again.");
					} else {
						// The SO confirmation also offers editing the work order; the SR one only
						// offers returning to the map or finishing.
						if ("SO".equals(sServiceAction)) {
							alertDialogJobSuccessSO(mContext, result_msg + " Submit another service request or go back to your dashboard.", result, recID);
						} else {
							alertDialogJobSuccessSR(mContext, result_msg + " Submit another service request or go back to your dashboard.", result, recID);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Confirmation after an SO submit with three buttons: "Back to Map" just closes it, "Done"
	 * finishes the activity, and "Edit Work Order" first asks DoesInspectionExist whether recID
	 * already has an inspection before choosing the screen to open.
	 */
	public void alertDialogJobSuccessSO(Context mContext2, String message,
			final String responseXML, final String recID) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
		// set title
		alertDialogBuilder.setTitle("Confirmation");

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setNeutralButton("Back to Map",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton("Edit Work Order",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new DoesInspectionExist(ROWMapInspection.this, "SO",
										recID,
										new DoesInspectionExist.FragmentCallback() { @Override public void onTaskDone(String response) { int record_exists_flag = 0;
								SharedPreferences sharedPref = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
								// member_url is a separate key from member_url_web_services and is
								// the base of the inspection web page URL.
								String member_url = sharedPref.getString("member_url", null);
								SharedPreferences sharedPref2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);

								JSONObject jsonObj;
								try {
									jsonObj = new JSONObject(response);
									JSONArray jsonArr = jsonObj.getJSONArray("InspectionExist");
									// The reply is expected as
									// {"InspectionExist":[{"return_value":"n"}]}; any n above 0
									// opens the inspection web view. A non-numeric value makes
									// parseInt throw NumberFormatException, which the
									// JSONException handler below does not catch.
									record_exists_flag = Integer.parseInt(jsonArr.getJSONObject(0).getString("return_value").toString());

									if (record_exists_flag > 0) {
										Intent i = new Intent(ROWMapInspection.this, hwmPopupWebViewInspectionWorkOrder.class);
										// Send relevant information back to the Intent
										Bundle bundle = new Bundle();
										// For recID 123 and action SO the query part is
										// "?module=SO&action=INSPECTION&uReq=123", appended to
										// member_url plus the path from R.string.inspect.
										bundle.putString("requested_job_cost_url", member_url + getString(R.string.inspect) + "?module=" + sServiceAction + "&action=INSPECTION&uReq=" + recID);
										bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
										bundle.putString("jobcode", recID);
										bundle.putString("module", sServiceAction);
										i.putExtras(bundle);
										// Start the Intent
										startActivity(i);
									} else {
										// Create the new intent to switch to the
										// activity for more feature information
										Intent intent = new Intent(ROWMapInspection.this, WorkOrderMaster.class);
										// Send relevant information back to the Intent
										Bundle bundle = new Bundle();
										bundle.putString("module_code", sServiceAction);
										// A Double never equals "", so only the null test decides
										// whether the coordinates are added; currentlng is written
										// together with currentlat by every geocoding path.
										if (!"".equals(currentlat)
												&& currentlat != null) {
											bundle.putString("latitude", currentlat.toString());
											bundle.putString("longitude", currentlng.toString());
										}
										bundle.putString("ACTION", "STATUSCHANGED");
										bundle.putString("service_type_code", service_type);
										bundle.putString("wo_id", recID);
										// The work order editor opens with status code "A" and the
										// STATUSCHANGED action for the new record.
										bundle.putString("so_wo_status_code", "A");

										intent.putExtras(bundle);
										// Start the Intent
										startActivity(intent);
									}
								} catch (JSONException e) {
									// A malformed existence reply falls back to opening the work
									// order editor, and this path also passes wo_rec_id.
									Intent intent = new Intent(ROWMapInspection.this, WorkOrderMaster.class);
									// Send relevant information back to the Intent
									Bundle bundle = new Bundle();
									bundle.putString("module_code", sServiceAction);
									if (!"".equals(currentlat)
											&& currentlat != null) {
										bundle.putString("latitude", currentlat.toString());
										bundle.putString("longitude", currentlng.toString());
									}
									bundle.putString("service_type_code", service_type);
									bundle.putString("ACTION", "STATUSCHANGED");
									bundle.putString("wo_id", recID);
									bundle.putString("wo_rec_id", recID);
									bundle.putString("so_wo_status_code", "A");
									intent.putExtras(bundle);
									// Start the Intent
									startActivity(intent);
								}
								}
								}).execute();

							}
						})
				.setNegativeButton("Done",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, close current activity
								finish();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/**
	 * Confirmation after an SR submit: "Back to Map" only closes the dialog and "Done" finishes
	 * the activity.
	 */
	public void alertDialogJobSuccessSR(Context mContext2, String message,
			final String responseXML, final String recID) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
		// set title
		alertDialogBuilder.setTitle("Confirmation");

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setNeutralButton("Back to Map",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("Done",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, close current activity
								finish();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/**
	 * Non-cancelable error dialog whose single "Back to Map" button just closes it; validation and
	 * server failures throughout the screen report through it.
	 */
	public void alertError(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
		// set title
		alertDialogBuilder.setTitle("Error:");

		// set dialog message
		alertDialogBuilder
				.setMessage(
						message)
				.setCancelable(false)
				.setNegativeButton("Back to Map",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/**
	 * Same non-cancelable single-button dialog as alertError, but with a caller-supplied title and
	 * an "Okay" button.
	 */
	public void alertNotification(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(
						message)
				.setCancelable(false)
				.setNegativeButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	public void alertDialogJobSuccess(Context context, String message, String responseXML) {
		AlertDialog.Builder alertDialogBuilder;
		// On API 21 and later the dialog uses the Material light alert theme; older versions use
		// the default builder theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(ROWMapInspection.this);
		}

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	public void hideKeyBoard(AutoCompleteTextView view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Loads the department crews for the crew spinner in the request dialog. The request body is a
	 * JSON object built from the name/value pairs with member_request "dept_crew"; the reply array
	 * is wrapped under "Crew". On the UI thread the spinner gets a placeholder plus one
	 * description per crew, while crewArrayList keeps the matching ids so that a spinner position
	 * is also a list index.
	 */
	private class getCrews_Spinner extends AsyncTask<String, String, String> {
		private Context mContext;
		ProgressDialog progressDialog;
		String results;
		public getCrews_Spinner(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Data", true);
		}

		@Override
		protected String doInBackground(String... args) {
			SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref.getString("memberKey", null);
			String userCode = sharedPref.getString("userCode", null);
			SharedPreferences sharedPref2 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref2.getString("member_url_web_services", null);

			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("member_request", "dept_crew"));
			nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));

			JSONObject holder = new JSONObject();
			// The map created here is not kept; only holder carries the request body.
			new HashMap<String, String>();
			String result = "";
			HttpClient client = new DefaultHttpClient();
			// 15000 ms limits both connection setup and the wait for the response body.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			try {
				HttpPost post = new HttpPost(
						member_url_web_services + "hwServices/CISService.svc/MemberData");
				// holder.put can throw JSONException, which is why that exception is caught below
				// alongside the HTTP errors.
				for(NameValuePair pair : nameValuePairs){ holder.put(pair.getName(), pair.getValue()); }
				StringEntity se = new StringEntity( holder.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpEntity httpEntity = client.execute(post).getEntity();


				if (httpEntity != null) {
					// retrieve the response information into a string
					result = RestClient.convertStreamToString(httpEntity.getContent());
					// Left as "" when any exception occurs or the reply has no entity, which
					// onPostExecute treats as a failed load.
					result = "{'Crew':" + result + "}";
				}
			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final ClientProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result means the request failed, so an error dialog is shown and the
			// spinner keeps whatever adapter it had.
			if ("".equals(result)) {
				alertError("Unable to retrieve crews. Please try again.");
			} else {
				try {
					Log.i("Read from server", result);
					JSONObject jObject = new JSONObject(result);
			        JSONArray records = jObject.getJSONArray("Crew");
			        
			        Spinner spinner = spinner_crew;
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// Index 0 is the placeholder in both the adapter and crewArrayList, so
					// choosing it selects crew id "". For records C1 "North" and C2 "South",
					// position 2 maps to id "C2".
					adapter.add("Assign a Crew...");
					crewArrayList = new ArrayList<String>();
					crewArrayList.add("");
					for (int i = 0; i < records.length(); i++) {
						String taskID = records.getJSONObject(i).getString("return_code").toString();
						crewArrayList.add(taskID);

						String taskDesc = records.getJSONObject(i).getString("return_description").toString();
						adapter.add(taskDesc);
						
						// The test runs after the entry has been added, so a "null" description is
						// followed by a "No crews exist" item with a matching "" id, and reading
						// stops there.
						if("null".equals(taskDesc)) {
							adapter.add("No crews exist");
							crewArrayList.add("");
							break;
						}
					}
					spinner.setAdapter( adapter );
					spinner.setOnItemSelectedListener(crewSelectedListener);

					// Whatever tempCrews holds at this point is written under "crewids" in the
					// CREW_IDS preferences.
					SharedPreferences sharedPrefs = getSharedPreferences("CREW_IDS", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("crewids", tempCrews);
					editor.commit();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Loads leak sources filtered by service_type for the leak source spinner, using the same
	 * request and wrapping pattern as getCrews_Spinner with the key "LeakSource". An empty result
	 * leaves the spinner as it was without any message.
	 */
	private class getLeakSource_Spinner extends AsyncTask<String, String, String> {
		private Context mContext;
		ProgressDialog progressDialog;
		String results;
		public getLeakSource_Spinner(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Tasks", true);
		}

		@Override
		protected String doInBackground(String... args) {

			String result = "";

			SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref.getString("memberKey", null);
			String userCode = sharedPref.getString("userCode", null);
			SharedPreferences sharedPref2 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref2.getString("member_url_web_services", null);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("member_request", "leak_source"));
			nameValuePairs.add(new BasicNameValuePair("member_request_filter",
					service_type));

			JSONObject holder = new JSONObject();
			new HashMap<String, String>();
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			try {
				HttpPost post = new HttpPost(
						member_url_web_services + "hwServices/CISService.svc/MemberData");
				for(NameValuePair pair : nameValuePairs){ holder.put(pair.getName(), pair.getValue()); }
				StringEntity se = new StringEntity( holder.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpEntity httpEntity = client.execute(post).getEntity();


				if (httpEntity != null) {
					// retrieve the response information into a string
					result = RestClient.convertStreamToString(httpEntity.getContent());
					result = "{'LeakSource':" + result + "}";
				}
			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final ClientProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("".equals(result)) {
			} else {
				try {
					Log.i("Read from server", result);
					JSONObject jObject = new JSONObject(result);
			        JSONArray records = jObject.getJSONArray("LeakSource");
			        
			        Spinner spinner = spinner_leak_source;
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// As with crews, index 0 is a placeholder whose id is "", and each later
					// spinner position maps to the leak source id at the same index of
					// leaksourceArrayList.
					adapter.add("Select a Leak Source...");
					leaksourceArrayList = new ArrayList<String>();
					leaksourceArrayList.add("");
					for (int i = 0; i < records.length(); i++) {
						String taskID = records.getJSONObject(i).getString("return_code").toString();
						leaksourceArrayList.add(taskID);

						String taskDesc = records.getJSONObject(i).getString("return_description").toString();
						adapter.add(taskDesc);
						
						if("null".equals(taskDesc)) {
							adapter.add("No Leak Sources exist");
							break;
						}
					}
					spinner.setAdapter( adapter );
					spinner.setOnItemSelectedListener(leaksourceeSelectedListener);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			progressDialog.dismiss();

		}
	}

	/**
	 * Maps the spinner position to the crew id kept at the same index of crewArrayList. A spinner
	 * also reports its initial selection after an adapter is set, so sCrewID starts as "" from the
	 * placeholder row.
	 */
	private AdapterView.OnItemSelectedListener crewSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			String array[] = crewArrayList.toArray(new String[crewArrayList.size()]);
			sCrewID = array[pos];
			sCrewFromSpinner = "";
			sCrewFromSpinner = spinner_crew.getSelectedItem().toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)	{
		}
	};

	/**
	 * Same position-to-id mapping for leak sources; sLeakSourceID is "" while the placeholder row
	 * is selected.
	 */
	private AdapterView.OnItemSelectedListener leaksourceeSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			String array[] = leaksourceArrayList.toArray(new String[leaksourceArrayList.size()]);
			sLeakSourceID = array[pos];
			sLeakSourceFromSpinner = "";
			sLeakSourceFromSpinner = spinner_leak_source.getSelectedItem().toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	};

	/**
	 * Builds and shows the request form dialog from the sr_new layout. The leak controls start
	 * hidden and appear only for SO requests on WATER or GAS through the leak checkbox; the crew
	 * spinner is loaded only for SO. The dialog is shown only when sTaskID is set, and SUBMIT
	 * gathers the fields and starts SendTask.
	 */
	private void setAlert_ServiceRequest() {
		factory = LayoutInflater.from(mContext);
		textEntryView = factory.inflate(R.layout.sr_new, null);
		ib = (ImageButton)textEntryView.findViewById(R.id.imageButton1);
		// The current date and time seed the date and time pickers that showDialog opens.
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		mhour = cal.get(Calendar.HOUR_OF_DAY);
		mminute = cal.get(Calendar.MINUTE);

		final EditText et = (EditText) textEntryView.findViewById(R.id.editText);
		final EditText mTimeDisplay = (EditText) textEntryView.findViewById(R.id.time);
		final LinearLayout llLeakDateInfo = (LinearLayout) textEntryView.findViewById(R.id.llLeakDateInfo);

		ib.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// showDialog builds the picker through onCreateDialog with DATE_DIALOG_ID; the
				// date listener then opens the time picker.
				showDialog(DATE_DIALOG_ID);
			}

		});


		ImageButton timePickerButton = (ImageButton) textEntryView.findViewById(R.id.timepicker);
		timePickerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		final EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
		final TextView tvRequestTypeDesc = (TextView) textEntryView.findViewById(R.id.requesttype);
		final EditText txtFullName = (EditText) textEntryView.findViewById(R.id.txtFullName);
		final EditText txtEmail = (EditText) textEntryView.findViewById(R.id.txtEmail);
		final EditText txtPhoneNo = (EditText) textEntryView.findViewById(R.id.txtPhoneNo);
		spinner_crew =  (Spinner)textEntryView.findViewById(R.id.crew_spinner);
		spinner_leak_source =  (Spinner)textEntryView.findViewById(R.id.leak_source_spinner);
		CheckBox cbLeakFlag = (CheckBox) textEntryView.findViewById(R.id.cbLeakFlag);
		lblLeakGrade = (TextView) textEntryView.findViewById(R.id.lblleakgrade);
		cb_noise_flag = (CheckBox) textEntryView.findViewById(R.id.cbGasNoiseFlag);
		leakrating =  (RatingBar)textEntryView.findViewById(R.id.ratingBar1);

		spinner_leak_source.setVisibility(View.GONE);
		lblLeakGrade.setVisibility(View.GONE);
		leakrating.setVisibility(View.GONE);
		cb_noise_flag.setVisibility(View.GONE);
		llLeakDateInfo.setVisibility(View.GONE);

		// The label says grade 1 is the most hazardous, matching the number of stars picked on the
		// rating bar.
		lblLeakGrade.setText("Leak Grade/(1 most hazardous)");
		tvRequestTypeDesc.setText(sTaskFromSpinner);
		leakrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// Round to nearest integer
				DecimalFormat df = new DecimalFormat("#");
				// DecimalFormat("#") rounds half-even to a whole number, so 2.5 becomes "2" and
				// 3.5 becomes "4". leakGrade is only set when the rating changes, so an untouched
				// bar leaves it as it was.
				leakGrade = String.valueOf(df.format(ratingBar.getRating()));
			}
		});
		// Both flags are reset each time the form is built, so no leak or noise state carries over
		// from an earlier form.
		cbFlag = "0";
		cbNoiseFlag = "0";
		if ("SO".equals(sServiceAction)) {
			getCrews_Spinner gst = new getCrews_Spinner(getBaseContext());
			gst.execute();
			spinner_crew.setVisibility(View.VISIBLE);
			// Only WATER and GAS service types offer the leak checkbox; other SO types hide it
			// together with its grade, noise and date controls.
			if("WATER" .equals(service_type) || "GAS" .equals(service_type)) {
				cbLeakFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cbFlag = "1";
							spinner_leak_source.setVisibility(View.VISIBLE);
							lblLeakGrade.setVisibility(View.VISIBLE);
							leakrating.setVisibility(View.VISIBLE);
							cb_noise_flag.setVisibility(View.VISIBLE);
							// The noise listener is attached each time the leak box is checked and
							// keeps cbNoiseFlag as "1" or "0" to match the noise box.
							cb_noise_flag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if(isChecked) {
										cbNoiseFlag = "1";
									} else {
										cbNoiseFlag = "0";
									}

								}
							});
							// A WATER leak hides the noise box and the date and time block; a GAS
							// leak shows the date and time block.
							if ("WATER".equals(service_type)) {
								cb_noise_flag.setVisibility(View.GONE);
								llLeakDateInfo.setVisibility(View.GONE);
							} else {
								llLeakDateInfo.setVisibility(View.VISIBLE);
							}

							// The leak sources are fetched again each time the box is checked,
							// refilling the spinner.
							getLeakSource_Spinner gsd = new getLeakSource_Spinner(getBaseContext());
							gsd.execute();

						} else {
							cbFlag = "0";
							spinner_leak_source.setVisibility(View.GONE);
							cb_noise_flag.setVisibility(View.GONE);
							lblLeakGrade.setVisibility(View.GONE);
							leakrating.setVisibility(View.GONE);

						}
					}
				});
			}  else {
				cbLeakFlag.setVisibility(View.GONE);
				cb_noise_flag.setVisibility(View.GONE);
				lblLeakGrade.setVisibility(View.GONE);
				leakrating.setVisibility(View.GONE);
				llLeakDateInfo.setVisibility(View.GONE);
			}
		} else {
			spinner_crew.setVisibility(View.GONE);
			cbLeakFlag.setVisibility(View.GONE);
		}
		// The form needs a task id; without one only an error dialog is shown.
		if (!"".equals(sTaskID) && sTaskID != null) {
			AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(mContext);
			alert_dialog_builder.setView(textEntryView);
			alert_dialog_builder.setMessage("Location: " + currentaddress);
			alert_dialog_builder.setPositiveButton("SUBMIT",
					new DialogInterface.OnClickListener() {
						@SuppressWarnings("unused")
						public void onClick(DialogInterface dialog, int whichButton) {

							// Create a ProgressDialog and display it
							progressDialog = ProgressDialog.show(mContext, "",
									"Loading...", true);

							sFullName = txtFullName.getText().toString();
							sEmail = txtEmail.getText().toString();
							sPhoneNo = txtPhoneNo.getText().toString();
							sComments = txtComments.getText().toString();
							// currentaddress is replaced with the search box text, which is passed
							// to SendTask as its address parameter.
							currentaddress = autoCompView.getText().toString();
							sLeakDate = et.getText().toString();
							sLeakTime = mTimeDisplay.getText().toString();


							if ((cbFlag == "1") && (sLeakSourceID == "0" || sLeakSourceID == "")) {
								progressDialog.dismiss();
								alertError("If there is a leak, you must select a leak source." );
							} else {
								// The thread starts SendTask, waits 5000 ms and then dismisses the
								// progress dialog; any exception from these steps is swallowed.
								Thread thread = new Thread() {
									@Override
									public void run() {
										try {
											// Submit the request to the web service
											SendTask gsdt = new SendTask(getBaseContext());
											gsdt.execute(sTaskID, currentaddress, sComments, sFullName, sPhoneNo, sEmail, sLeakDate, sLeakTime);
											sleep(5000);
										} catch (Exception e) {
										}
										progressDialog.dismiss();
									}
								};
								thread.start();
							}
						}
					});

			alert_dialog_builder.setNegativeButton("Back to Map",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { }
					});
			alert_dialog_builder.show();
		} else {
			alertError("Please select a task first.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 500 is the InspectionForm started from the info window, a map tap in
		// inspection mode or the service-request button. A returned intent with an inspection_id
		// extra triggers a quick notification with task code "INSPECTION"; when the form returns
		// no intent nothing happens.
		if (requestCode == 500) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String inspection_id = extras.getString("inspection_id");
					//Submit Quick Notification
					SendTaskQuickNotification gsdt = new SendTaskQuickNotification(getBaseContext());
					gsdt.execute("INSPECTION", inspection_id);
				} else {
					alertError("Error occurred submitting inspection. Please contact support.");
				}
			}

		}

	}

	/**
	 * Routes clicks from the four buttons wired in setUpBtns by view id.
	 */
	private final class ButtonsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_inspection:
					// Entering inspection mode clears the map and explains that a tap opens the
					// form; pressing again leaves the mode. The button label always offers the
					// opposite action.
					if (blnStartInspection == false) {
						mMap.clear();
						alertNotification("Enter the inspection", "Tap on the map to select a segment side and complete the inspection.");
						blnStartInspection = true;
						btn_inspection.setText("Exit without Entering an Inspection");
					} else {
						blnStartInspection = false;
						btn_inspection.setText("Complete Segment and Enter Inspection");
					}

					break;
				case R.id.btn_service_request:
					// The button needs an address in the search box; it then opens the inspection
					// form under request code 500 like the other entry points. tapFlag is reset
					// afterwards whichever branch ran.
					String street = autoCompView.getText().toString(); if ("".equals(street) || street == null) { alertError("Address not selected. Please try again."); } else {
							Intent i = new Intent(ROWMapInspection.this, InspectionForm.class);
							Bundle bundle = new Bundle();
							bundle.putString("module", "ASSET");
							bundle.putString("task_id", "");
							bundle.putString("wo_rec_id", "");
							bundle.putString("wo_id", "");
							bundle.putString("asset_id", asset_id);
							bundle.putString("asset_class_id", asset_class_id);
							bundle.putString("crew_name", crew_id);
							i.putExtras(bundle);
							startActivityForResult(i, 500);
					} if (tapFlag == 1) { tapFlag = 0; } break;
				case R.id.btn_clear:
					// Only the search text is cleared; the markers and the current* address fields
					// stay as they are.
					autoCompView.setText("");
					break;
				case R.id.mapLayers:
					showMapTypeSelectorDialog();
					break;
			}

		}

	}

	/**
	 * Displays a dialog with radio buttons for all the possible map types. The
	 * types match {@link com.google.android.gms.maps.GoogleMap}'s
	 * MAP_TYPE_... constants.
	 */
	private void showMapTypeSelectorDialog() {
		// Prepare the dialog by setting up a Builder.
		final String fDialogTitle = "Select Map Type";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(fDialogTitle);

		// Find the current map type to pre-check the item representing the
		// current state.
		int checkItem = mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 2
				: mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? 3 : mMap.getMapType() - 1;

		// Add an OnClickListener to the dialog, so that the selection will be
		// handled.
		builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkItem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Perform an action depending on which item was
						// selected.
						switch (item) {
						// The switch reverses that mapping, and item 0 falls to the default, which
						// selects the normal road map.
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
				});

		// Build the dialog and show it.
		AlertDialog fMapTypeDialog = builder.create();
		// Touching outside cancels the dialog and keeps the current map type.
		fMapTypeDialog.setCanceledOnTouchOutside(true);
		fMapTypeDialog.show();
	}

	/**
	 * Loads job types (member_request "job_type") into the jobtypeSpinner of the activity layout,
	 * which setUpBtns keeps hidden. stringJobTypeArrayList keeps the codes in step with the
	 * spinner positions, with "" for the placeholder. A "null" description opens the
	 * invalid-configuration dialog and stops the loop.
	 */
	private class getJobTypeList extends AsyncTask<String, String, String> {

		private Context mContext;
		ProgressDialog progressDialog;
		String results;

		public getJobTypeList(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Job Types", true);
		}

		@Override
		protected String doInBackground(String... args) {

			String result = "";

			SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref.getString("memberKey", null);
			String userCode = sharedPref.getString("userCode", null);
			SharedPreferences sharedPref2 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref2.getString("member_url_web_services", null);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("member_request", "job_type"));

			JSONObject holder = new JSONObject();
			new HashMap<String, String>();
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			try {
				HttpPost post = new HttpPost(
						member_url_web_services + "hwServices/CISService.svc/MemberData");
				for(NameValuePair pair : nameValuePairs){ holder.put(pair.getName(), pair.getValue()); }
				StringEntity se = new StringEntity( holder.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpEntity httpEntity = client.execute(post).getEntity();


				if (httpEntity != null) {
					// retrieve the response information into a string
					result = RestClient.convertStreamToString(httpEntity.getContent());
					result = "{'JobTypes':" + result + "}";
				}
			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final ClientProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			JSONObject jObject;
			try {
				// An empty result from a failed request is not valid JSON, so this throws and the
				// catch shows the retry message.
				jObject = new JSONObject(result);
		        JSONArray records = jObject.getJSONArray("JobTypes");
		        
		        Spinner spinner = (Spinner) findViewById( R.id.jobtypeSpinner );
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				adapter.add("Select a Job Type...");
				stringJobTypeArrayList = new ArrayList<String>();
				stringJobTypeArrayList.add("");
				for (int i = 0; i < records.length(); i++) {
					String jobTypeID = records.getJSONObject(i).getString("return_code").toString();
					stringJobTypeArrayList.add(jobTypeID);

					String jobTypeDesc = records.getJSONObject(i).getString("return_description").toString();
					adapter.add(jobTypeDesc);
					
					if("null".equals(jobTypeDesc)) {
						alertDialogInvalidConfigurationTasks(mContext, "There are no assigned Job Types available.");
						break;
					}

				}
				spinner.setAdapter( adapter );

			} catch (JSONException e1) {
				e1.printStackTrace();
				alertError("Unable to retrieve job types. Please try again.");
			}
		}
	}

	/**
	 * Loads the tasks for one job type (member_request "task_by_job_type", filtered by args[0])
	 * into the taskSpinner, keeping the codes in stringArrayList at matching positions with ""
	 * first. A failed request leaves result "", whose parse error is only printed and leaves the
	 * spinner unchanged.
	 */
	private class getServiceTasks extends AsyncTask<String, String, String> {

		private Context mContext;
		ProgressDialog progressDialog;
		String results;

		public getServiceTasks(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Leak Source Data", true);
		}

		@Override
		protected String doInBackground(String... args) {

			String result = "";

			String sJobType = args[0];
			SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref.getString("memberKey", null);
			String userCode = sharedPref.getString("userCode", null);
			SharedPreferences sharedPref2 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref2.getString("member_url_web_services", null);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
			nameValuePairs.add(new BasicNameValuePair("member_request", "task_by_job_type"));
			nameValuePairs.add(new BasicNameValuePair("member_request_filter", sJobType));

			JSONObject holder = new JSONObject();
			new HashMap<String, String>();
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			try {
				HttpPost post = new HttpPost(
						member_url_web_services + "hwServices/CISService.svc/MemberData");
				for(NameValuePair pair : nameValuePairs){ holder.put(pair.getName(), pair.getValue()); }
				StringEntity se = new StringEntity( holder.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpEntity httpEntity = client.execute(post).getEntity();


				if (httpEntity != null) {
					// retrieve the response information into a string
					result = RestClient.convertStreamToString(httpEntity.getContent());
					result = "{'ServiceRequestTasks':" + result + "}";
				}
			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final ClientProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
		        JSONArray records = jObject.getJSONArray("ServiceRequestTasks");
		        
		        Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				adapter.add("Select a Task...");
				stringArrayList = new ArrayList<String>();
				stringArrayList.add("");
				for (int i = 0; i < records.length(); i++) {
					String taskID = records.getJSONObject(i).getString("return_code").toString();
					stringArrayList.add(taskID);

					String taskDesc = records.getJSONObject(i).getString("return_description").toString();
					adapter.add(taskDesc);
					
					if("null".equals(taskDesc)) {
						alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
						break;
					}

				}
				spinner.setAdapter( adapter );

				// Whatever tempTasks holds at this point is stored under "taskids" in the TASK_IDS
				// preferences; getRequestTasks writes the same key.
				SharedPreferences sharedPrefs = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("taskids", tempTasks);
				editor.commit();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Loads request tasks for the current service type from the GetTaskByServiceType service into
	 * the same taskSpinner. Unlike the MemberData lookups, the request has no user code, and each
	 * record is read from TaskID and TaskDesc instead of return_code and return_description.
	 */
	private class getRequestTasks extends AsyncTask<String, String, String> {

		private Context mContext;
		ProgressDialog progressDialog;
		String results;

		public getRequestTasks(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Request Tasks", true);
		}

		@Override
		protected String doInBackground(String... args) {

			String result = "";

			SharedPreferences sharedPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = sharedPref.getString("memberKey", null);
			SharedPreferences sharedPref2 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = sharedPref2.getString("member_url_web_services", null);
			ArrayList<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("service_type", service_type));
			nameValuePairs.add(new BasicNameValuePair("service_type_id", stID));

			JSONObject holder = new JSONObject();
			new HashMap<String, String>();
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			try {
				HttpPost post = new HttpPost(
						member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");
				for(NameValuePair pair : nameValuePairs){ holder.put(pair.getName(), pair.getValue()); }
				StringEntity se = new StringEntity( holder.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpEntity httpEntity = client.execute(post).getEntity();


				if (httpEntity != null) {
					// retrieve the response information into a string
					result = RestClient.convertStreamToString(httpEntity.getContent());
					result = "{'ServiceRequestTasks':" + result + "}";
				}
			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final ClientProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
		        JSONArray records = jObject.getJSONArray("ServiceRequestTasks");
		        
		        Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				adapter.add("Select a Task...");
				stringArrayList = new ArrayList<String>();
				stringArrayList.add("");
				for (int i = 0; i < records.length(); i++) {
					String taskID = records.getJSONObject(i).getString("TaskID").toString();
					stringArrayList.add(taskID);

					String taskDesc = records.getJSONObject(i).getString("TaskDesc").toString();
					adapter.add(taskDesc);
					
					if("null".equals(taskDesc)) {
						alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
						break;
					}

				}
				spinner.setAdapter( adapter );

				SharedPreferences sharedPrefs = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("taskids", tempTasks);
				editor.commit();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Turns a tapped point into address fields and then continues the tap flow. It asks the
	 * platform Geocoder first and falls back to ReverseGeocodingHelperV2 when the Geocoder fails
	 * or finds nothing. On the UI thread it titles and shows a marker for the point and opens
	 * either the inspection form or the conditions checklist, depending on inspection mode.
	 */
	private class ReverseGeocodingTask extends
			AsyncTask<LatLng, Void, String>
	{
		Context mContext;
		ProgressDialog progressDialog;
		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		// Finding address using reverse geocoding
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Data", true);
		}

		@Override
		protected String doInBackground(LatLng... params) {
			setProgressBarVisibility(true);
			Geocoder geocoder = new Geocoder(mContext);

			double latitude = params[0].latitude;
			double longitude = params[0].longitude;

			List<Address> addresses = null;
			String addressText = "";

			try {
				// Only one result is requested; an IOException leaves addresses null, which sends
				// the lookup to the fallback helper.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {

				Address address = addresses.get(0);
				String projectPremiseNumber = address.getSubThoroughfare();
				String projectPremiseToStreet = address.getThoroughfare();
				String projectPremise;
				if (projectPremiseToStreet == null) {
					projectPremise = "";
				} else {
					if ("".equals(projectPremiseNumber) || projectPremiseNumber == null) {
						projectPremise = projectPremiseToStreet;
					} else {
						projectPremise = (projectPremiseNumber + " " + projectPremiseToStreet);
					}
				}

				// Same premise rule and "premise, locality, country" format as the search path,
				// e.g. "12 Main St, Springfield, United States".
				addressText = String.format("%s, %s, %s", projectPremise,
						address.getLocality(),
						address.getCountryName());

				String city = address.getLocality();

				String sCurrentCity = address.getLocality();
				String sCurrentCountry = address.getSubAdminArea();
				String sStreetNumber = address.getSubThoroughfare();
				String sNeighborHood = address.getSubLocality();
				String sStreetName = projectPremise;
				String sCurrentState = address.getAdminArea();
				String sPostalord = address.getPostalCode();
				String sCountryCode = address.getCountryCode();

				currentcity = sCurrentCity;
				currentcounty = sCurrentCountry;
				currentstreetnumber = sStreetNumber;
				currentneighborhood = sNeighborHood;
				currentpremise = sStreetName;
				currentstate = sCurrentState;
				currentpostalcode = sPostalord;
				currentcountrycode = sCountryCode;
				tapFlag = 1;
				currentlat = latitude;
				currentlng = longitude;
				currentaddress = addressText;

			} else {
				// In the fallback the premise is the helper's street number and street name joined
				// by a space, so null parts appear as the text "null". currentstreetnumber and
				// currentneighborhood are not written on this path and keep their earlier values.
				ReverseGeocodingResult reverseGeocodingResult = ReverseGeocodingHelperV2.getGeocodingResult(latitude, longitude);
				currentcity = reverseGeocodingResult.getCurrentCity();
				currentcounty = reverseGeocodingResult.getCurrentCounty();
				String streetNumber = reverseGeocodingResult.getStreetNo();
				String streetName = reverseGeocodingResult.getStreetName();
				currentpremise = streetNumber + " " + streetName;
				currentstate = reverseGeocodingResult.getState();
				currentpostalcode = reverseGeocodingResult.getPostalCode();
				currentcountrycode = reverseGeocodingResult.getCountry();
				tapFlag = 1;
				currentlat = latitude;
				currentlng = longitude;
				currentaddress = reverseGeocodingResult.getAddress();
			}
			setProgressBarVisibility(false);
			// The Geocoder path always returns a formatted string, so null can only come back when
			// the fallback helper's address is null.
			return currentaddress;
		}

		// Interacts with the UI
		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);

			progressDialog.dismiss();

			// Setting address of the touched Position
			if (address == null) {
				alertError( "Address was not found. Please try again.");
			} else {
				// markerOptions is the object onMapClick created for this point, so a second
				// marker, now titled, is added at the same position.
				markerOptions.title(address);
				autoCompView.setText(address);
				// A threshold of 10000 keeps the suggestion list from opening when the address is
				// written into the search box by code.
				autoCompView.setThreshold(10000);
				Marker mark = mMap.addMarker(markerOptions);
				mark.showInfoWindow();

				// Inspection mode goes straight to the form under request code 500; otherwise the
				// conditions checklist for stCode is fetched and shown, as in onInfoWindowClick.
				if (blnStartInspection) {
					Intent i = new Intent(ROWMapInspection.this, InspectionForm.class);
					Bundle bundle = new Bundle();
					bundle.putString("module", "ASSET");
					bundle.putString("task_id", "");
					bundle.putString("wo_rec_id", "");
					bundle.putString("wo_id", "");
					bundle.putString("asset_id", asset_id);
					bundle.putString("asset_class_id", asset_class_id);
					bundle.putString("crew_name", crew_id);
					i.putExtras(bundle);
					startActivityForResult(i, 500);
				} else {
					new GetMemberData(ROWMapInspection.this, "conditions_list",
							stCode,
							new GetMemberData.FragmentCallback() {
								@Override
								public void onTaskDone(String response) {
									try {
										JSONObject jsonObject = new JSONObject("{'Conditions':" + response + "}");
										JSONArray condition_list = jsonObject.getJSONArray("Conditions");

										stringArrayList = new ArrayList<String>();
										stringArrayList.add("");
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(ROWMapInspection.this);
										LayoutInflater layoutInflater = getLayoutInflater();
										View container_selection = layoutInflater.inflate(R.layout.listview_checkbox_custom_comments, null);
										txtComments = (EditText) container_selection.findViewById(R.id.etComments);
										alertDialog.setView(container_selection);
										alertDialog.setTitle("Select Conditions and Close");

										alertDialog.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												String etComments = txtComments.getText().toString();
												saveAssetCondition(etComments);
												dialog.cancel();
											}
										});
										alertDialog.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												conditions_list = "";
												qand = "";
												dialog.cancel();
											}
										});

										ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
										GISLayer layerModel = new GISLayer("A", "A", "", false, null);

										for (int i = 0; i < condition_list.length(); i++) {
											String condition_desc = condition_list.getJSONObject(i).getString("return_description").toString();
											String condition_code = condition_list.getJSONObject(i).getString("return_code").toString();
											layerModel = new GISLayer(condition_code, condition_desc, "", false, null);
											conditionList.add(layerModel);
										}
										new ListView(ROWMapInspection.this);

										dataAdapter = new MyCustomAdapter(ROWMapInspection.this,
												R.layout.listview_checkbox_row, conditionList);
										ListView listView = (ListView) container_selection.findViewById(R.id.listView1);
										listView.setAdapter(dataAdapter);

										alertDialog.show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).execute();
				}
			}
		}
	}

	/**
	 * Reverse-geocodes a latitude and longitude given as two Double params, writes the address
	 * fields, recentres the map on a marker and then hands the same point to ReverseGeocodingTask,
	 * which repeats the lookup and continues the tap flow.
	 */
	private class ReverseGeocodingTaskLatLong extends AsyncTask<Double, Void, String> {
		Context mContext;
		ProgressDialog progressDialog;
		public ReverseGeocodingTaskLatLong(Context context) {
			super();
			mContext = context;
		}

		// Finding address using reverse geocoding
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Data", true);
		}

		@Override
		protected String doInBackground(Double... params) {
			setProgressBarVisibility(true);
			Geocoder geocoder = new Geocoder(mContext);
			double latitude = params[0];
			double longitude = params[1];
			List<Address> addresses = null;
			String addressText;
			// projectPremise stays "" unless the Geocoder returns a street name.
			String projectPremise = "";
			String sCurrentCity;
			String sCurrentCountry;
			String sStreetNumber;
			String sNeighborHood;
			String sCurrentState;
			String sPostalord;
			String sCountryCode;

			try {
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				// Auto fill the state,city,zip fields based on the geo coded
				// result
				Address address = addresses.get(0);
				String projectPremiseNumber = address.getSubThoroughfare();
				String projectPremiseToStreet = address.getThoroughfare();
				if (projectPremiseToStreet != null) {
					if ("".equals(projectPremiseNumber) || projectPremiseNumber == null) {
						projectPremise = projectPremiseToStreet;
					} else {
						projectPremise = (projectPremiseNumber + " " + projectPremiseToStreet);
					}
				}

				addressText = String.format("%s, %s, %s", projectPremise,
						address.getLocality(),
						address.getCountryName());

				String city = address.getLocality();

				sCurrentCity = address.getLocality();
				sCurrentCountry = address.getSubAdminArea();
				sStreetNumber = address.getSubThoroughfare();
				sNeighborHood = address.getSubLocality();
				sCurrentState = address.getAdminArea();
				sPostalord = address.getPostalCode();
				sCountryCode = address.getCountryCode();

				// Logs the values held before this lookup
				Log.i("Read from server", currentstreetnumber + currentpremise + currentcity + currentstate + currentpostalcode);
			} else {
				// What the fallback writes into the current fields is overwritten after this
				// if/else: on this path the city, state, postal code and country code become "",
				// and currentpremise becomes the empty projectPremise. Only addressText keeps the
				// helper's result.
				ReverseGeocodingResult reverseGeocodingResult = ReverseGeocodingHelperV2.getGeocodingResult(latitude, longitude);
				currentcity = reverseGeocodingResult.getCurrentCity();
				currentcounty = reverseGeocodingResult.getCurrentCounty();
				String streetNumber = reverseGeocodingResult.getStreetNo();
				String streetName = reverseGeocodingResult.getStreetName();
				currentpremise = streetNumber + " " + streetName;
				currentstate = reverseGeocodingResult.getState();
				currentpostalcode = reverseGeocodingResult.getPostalCode();
				currentcountrycode = reverseGeocodingResult.getCountry();
				addressText = reverseGeocodingResult.getAddress();
				sCurrentCity = "";
				sCurrentCountry = "";
				sStreetNumber = "";
				sNeighborHood = "";
				sCurrentState = "";
				sPostalord = "";
				sCountryCode = "";
			}
			// These assignments run for both branches, so the locals decide the final field values
			// on every path.
			currentcity = sCurrentCity;
			currentcounty = sCurrentCountry;
			currentstreetnumber = sStreetNumber;
			currentneighborhood = sNeighborHood;
			currentpremise = projectPremise;
			currentstate = sCurrentState;
			currentpostalcode = sPostalord;
			currentcountrycode = sCountryCode;
			tapFlag = 1;
			currentlat = latitude;
			currentlng = longitude;
			currentaddress = addressText;
			setProgressBarVisibility(false);
			return addressText;
		}

		// Interacts with the UI
		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);


			progressDialog.dismiss();
			// Setting address of the touched Position
			if (address == null) {
				alertError("Address was not found. Please try again.");

			}
			// The box text is rebuilt from the fields as "premise,city, state zip", e.g. "12 Main
			// St,Springfield, IL 62701", and is written even after the not-found dialog.
			autoCompView.setText(currentpremise + "," + currentcity + ", " + currentstate + " " + currentpostalcode);

			autoCompView.setThreshold(1000);
			mTapTextView.setSelected(false);

			double dest_latitude = currentlat;
			double dest_longitude = currentlng;
			latLng = new LatLng(dest_latitude, dest_longitude);

			mMap.clear();
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			Marker mark = mMap.addMarker(markerOptions);
			mark.showInfoWindow();
			// The chained task repeats the reverse lookup for the same point and, when it
			// succeeds, adds the titled marker and opens the form or checklist.
			ReverseGeocodingTask rgt = new ReverseGeocodingTask(
					getBaseContext());
			rgt.execute(latLng);
		}
	}

	/**
	 * Takes an address list that has already been geocoded and copies its first entry into the
	 * current* fields; an empty or null list leaves the fields untouched and returns null. The UI
	 * step then recentres the map on currentlat and currentlng and adds a titled marker there.
	 */
	private class ReverseGeocodingTaskAutoComplete extends
			AsyncTask<List<Address>, Void, String> {
		Context mContext;
		ProgressDialog progressDialog;
		public ReverseGeocodingTaskAutoComplete(Context context) {
			super();
			mContext = context;
		}

		// Finding address using reverse geocoding
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ROWMapInspection.this, "",
					"Retrieving Data", true);

		}

		@Override
		protected String doInBackground(List<Address>... params) {
			setProgressBarVisibility(true);
			Geocoder geocoder = new Geocoder(mContext);
			double latitude = 0;
			double longitude = 0;

			List<Address> addresses = params[0];

			String addressText = null;

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String projectPremiseNumber = address.getSubThoroughfare();
				String projectPremiseToStreet = address.getThoroughfare();
				String projectPremise;
				if (projectPremiseToStreet == null) {
					projectPremise = "";
				} else {
                                            if ("".equals(projectPremiseNumber) || projectPremiseNumber == null) {
                                                projectPremise = projectPremiseToStreet;
                                            } else {
                                                projectPremise = (projectPremiseNumber + " " + projectPremiseToStreet);
                                            }
				}

				addressText = String.format("%s, %s, %s", projectPremise,
						address.getLocality(),
						address.getCountryName());

				String city = address.getLocality();
				String sCurrentCity = address.getLocality();
				String sCurrentCountry = address.getSubAdminArea();
				String sStreetNumber = address.getSubThoroughfare();
				String sNeighborHood = address.getSubLocality();
				String sStreetName = projectPremise;
				String sCurrentState = address.getAdminArea();
				String sPostalord = address.getPostalCode();
				String sCountryCode = address.getCountryCode();

				latitude = addresses.get(0).getLatitude();
				longitude = addresses.get(0).getLongitude();

				currentcity = sCurrentCity;
				currentcounty = sCurrentCountry;
				currentstreetnumber = sStreetNumber;
				currentneighborhood = sNeighborHood;
				currentpremise = sStreetName;
				currentstate = sCurrentState;
				currentpostalcode = sPostalord;
				currentcountrycode = sCountryCode;
				tapFlag = 1;
				currentlat = latitude;
				currentlng = longitude;
				currentaddress = addressText;
				setProgressBarVisibility(false);
			}
			return addressText;
		}

		// Interacts with the UI
		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);


			progressDialog.dismiss();
			// Setting address of the touched Position
			if (address == null) {
				// After the not-found dialog the map still recentres on the coordinates stored by
				// an earlier lookup.
				alertError( "Address was not found. Please try again.");

			}

			autoCompView.setThreshold(1000);
			mTapTextView.setSelected(false);

			double dest_latitude = currentlat;
			double dest_longitude = currentlng;
			latLng = new LatLng(dest_latitude, dest_longitude);

			mMap.clear();
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.title(address);
			Marker mark = mMap.addMarker(markerOptions);
			mark.showInfoWindow();
		}
	}

	/**
	 * Row adapter for the conditions checklist. It keeps its own copy of the list it is given, and
	 * each row's checkbox adds or removes the row's code in conditions_list and qand, so the
	 * selection to be saved is built as the user ticks rows.
	 */
	private class MyCustomAdapter extends ArrayAdapter<GISLayer> {

		private ArrayList<GISLayer> conditionList;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<GISLayer> conditionList) {
			super(context, textViewResourceId, conditionList);
			this.conditionList = new ArrayList<GISLayer>();
			this.conditionList.addAll(conditionList);
		}

		/**
		 * Caches the row's code label and checkbox so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView code;
			CheckBox name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// The click listener is attached only when a row view is first inflated; it reads the
			// condition from the checkbox tag, which getView resets on every bind, so a recycled
			// row acts on the condition it currently shows.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.listview_checkbox_row, null);

				holder = new ViewHolder();
				holder.code = (TextView) convertView
						.findViewById(R.id.code);
				holder.name = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);

				holder.name.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						GISLayer condition = (GISLayer) cb.getTag();
						if (cb.isChecked()) {
							Toast.makeText(ROWMapInspection.this,
									"Condition Selections: " + condition.getCode(),
									Toast.LENGTH_LONG).show();

							condition.setSelected(cb.isChecked());
							// Codes are appended in tick order, so ticking A and then B gives
							// "A,B"; ticking A, unticking it and ticking it again gives "A".
							conditions_list = conditions_list + qand + condition.getCode();
							qand = ",";
						} else {
							// Removal drops the entries equal to the code and rejoins the rest.
							// With "A,B", unchecking "B" leaves "A".
							conditions_list = removeCode(conditions_list, condition.getCode());
							// The separator is recomputed so a later tick adds a comma only when
							// codes remain: removing "A" from "A" leaves "" and qand "", so
							// ticking "B" next gives "B".
							qand = "".equals(conditions_list) ? "" : ",";
							Toast.makeText(ROWMapInspection.this,
									"Condition Removed", Toast.LENGTH_LONG).show();
							condition.setSelected(cb.isChecked());
						}
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GISLayer condition = conditionList.get(position);
			holder.code.setText(" (" + condition.getCode() + ")");
			holder.name.setText(condition.getName());
			// The checked state comes from the condition's selected flag, so recycled rows show
			// each condition's own state instead of the previous row's.
			holder.name.setChecked(condition.isSelected());
			holder.name.setTag(condition);

			return convertView;

		}
	}
	
	/**
	 * Pads to two digits for the time text: 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Returns the comma-separated list without the entries equal to code.
	 */
	private static String removeCode(String list, String code) {
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty pieces and the empty-piece test drops the rest, so removing
		// "A" from "A,,B,A" gives "B", and an empty list stays "".
		for (String part : list.split(",")) {
			if (!"".equals(part) && !part.equals(code)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}
	/**
	 * Writes the picked time as hour and minute with no separator, so 9:05 becomes "0905". It
	 * reads the time field of textEntryView, so it needs setAlert_ServiceRequest to have built
	 * that view first.
	 */
	public void updatetime() {
		EditText mTimeDisplay = (EditText) textEntryView.findViewById(R.id.time);
		mTimeDisplay.setText(
                new StringBuilder()
                        .append(pad(mhour)).append("")
                        .append(pad(mminute)));
	}
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				// Stores the picked hour and minute before refreshing the form field, so
				// updatetime shows the new values.
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mhour = hourOfDay;
					mminute = minute;
					updatetime();
				}
			};


	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each id's dialog once and reuses it afterwards, so the pickers open
		// with the date and time held when they were first built.
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, datePickerListener, year, month,
						day);
			case TIME_DIALOG_ID:
				return new TimePickerDialog(this, mTimeSetListener,mhour,mminute,false);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			EditText et = (EditText) textEntryView.findViewById(R.id.editText);
			// The picker's month is zero-based and gets 1 added, so month index 0 is shown as 1 in
			// a month/day/year text. The time picker is opened next so date and time are picked in
			// one pass.
			et.setText((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
			showDialog(TIME_DIALOG_ID);
		}
	};

	/**
	 * Returns true only when fine location is already granted; otherwise it starts the permission
	 * request and returns false without waiting for the answer.
	 */
	private boolean checkLocationPermissions() {
		int permissionState = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// If the permission is granted, return true.
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// Otherwise, request permission
		requestPermissions();
		return false;

	}

	private void requestPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				REQUEST_FINE_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_FINE_LOCATION) {
			return;
		}
		// A denial for this request code is not asked again. A grant does not re-run the location
		// setup done in onMapReady.
	}

	/**
	 * Loads the inspected markers for asset_id and draws each as a pilot icon titled "Inspecteds"
	 * with the record's feature_class_id as snippet. Records whose latitude is "" or the text
	 * "null" are skipped. A JSONException stops the loop silently, leaving the markers drawn so
	 * far on the map.
	 */
	private void addMarkersToMap() {
	new GetMarkers(this, "active_markers", asset_id, "STREETS", "INSPECTION","INSPECTION",
			new GetMarkers.FragmentCallback() {
				@Override
				public void onTaskDone(String response) {
					JSONArray records = null;

					Paint paint = new Paint();
					new Point();
					LatLng latLngMarker;

					try {
						// The marker reply is an array wrapped under a "Markers" key so it can be
						// read with getJSONArray.
						JSONObject jsonObject = new JSONObject("{'Markers':" + response + "}");
						records = jsonObject.getJSONArray("Markers");
						LatLngBounds.Builder builderBounds = new LatLngBounds.Builder();

						for (int i = 0; i < records.length(); i++) {
							String strLocation = records.getJSONObject(i).getString("latitude");
							String strLocation2 = records.getJSONObject(i).getString("longitude");

							if(strLocation.equals("") || "null".equals(strLocation)){

							} else {

								latLngMarker = new LatLng(records.getJSONObject(i).getDouble("latitude"),
										records.getJSONObject(i).getDouble("longitude"));

								String kind = records.getJSONObject(i).getString("priority_level");
								mapBitmapDisplay = BitmapFactory
										.decodeResource(
												getResources(),
												R.drawable.icn_map_pilot);

								// The icon is drawn onto a new ARGB_8888 bitmap of the same size
								// because a bitmap decoded from resources may be immutable, and a
								// Canvas needs a mutable bitmap to draw into.
								Bitmap workingBitmap = Bitmap.createBitmap(
										mapBitmapDisplay.getWidth(),
										mapBitmapDisplay.getHeight(),
										Bitmap.Config.ARGB_8888);

								paint.setTextAlign(Paint.Align.CENTER);
								paint.setTextSize(12);
								paint.setAntiAlias(true);
								paint.setTextAlign(Paint.Align.CENTER);
								paint.setARGB(255, 0, 0, 0);
								paint.setColor(Color.BLACK);
								paint.setStyle(Paint.Style.FILL);
								paint.setStrokeWidth(8);

								Canvas canvas = new Canvas(workingBitmap);
								canvas.drawBitmap(mapBitmapDisplay, 0, 0,
										null);

								// draw marker to map
								mMap.addMarker(new MarkerOptions()
								.position(latLngMarker)
								.title("Inspecteds")
								.snippet(records.getJSONObject(i).getString("feature_class_id"))
								.icon(BitmapDescriptorFactory.fromBitmap(workingBitmap)));
							}
						}
					} catch (JSONException e) {
					}

				}
			}).execute();
	}

	/**
	 * Saves the ticked conditions with the comment text for asset_code. The comment is checked
	 * before the condition list, so an empty comment is reported first. On success a quick
	 * notification with code "ASSET_CONDITION" is posted and the work-order strip is reloaded.
	 */
	private void saveAssetCondition(String etComments) {
		if ("".equals(etComments)) {
			alertError( "you must enter comments before saving.");
		} else {
			if ("".equals(conditions_list)) {
				alertError( "You must select a condition first.");
			} else {
				// The comment is kept in sComments because the quick notification sends it as its
				// comments pair.
				this.sComments = etComments;
				new SaveAssetCondition(this, "0", asset_code,
						conditions_list, etComments,
						new SaveAssetCondition.SaveConditionWorkCallback() { @Override public void onSaveConditionDone(String response) {
							// Submit Quick Notification
							SendTaskQuickNotification gsdt = new SendTaskQuickNotification(getBaseContext());
							// conditions_list is read here, when the save callback runs, and is
							// only cleared in the notification's onPostExecute, so the posted list
							// is the one that was saved.
							gsdt.execute("ASSET_CONDITION", conditions_list);

						get_work_orders_horizontal_upload_list();
								}
				}).execute();
			}
		}
	}

	/**
	 * Rebuilds the horizontal work-order strip for asset_code from the "CMMS" module. The strip is
	 * emptied first, then each work order becomes a 150 px wide column showing its id and task
	 * description, and tapping a column opens UploadActivity for that work order with module "WO".
	 */
	private void get_work_orders_horizontal_upload_list() {
		new GetWorkOrdersByModule(this, "CMMS", asset_code, new GetWorkOrdersByModule.GetWorkOrdersFragmentCallback() { @Override public void onGetWorkTaskDone(String response) {

		try {
			//Sets the LinearLayout to be used for the horizontal bar
			llhsv.invalidate();
			llhsv.removeAllViews();
            // The reply array is wrapped under a "Conditions" key to be read with getJSONArray.
            JSONObject jsonObject = new JSONObject("{'Conditions':" + response + "}");
            JSONArray condition_list = jsonObject.getJSONArray("Conditions");
            RelativeLayout.LayoutParams linearLayoutParam = new RelativeLayout.LayoutParams(150,RelativeLayout.LayoutParams.WRAP_CONTENT);

				for (int i = 0; i < condition_list.length(); i++) {
				String wo_id = condition_list.getJSONObject(i).getString("so_wo_id").toString();
				//get wo desc
				String task_desc = condition_list.getJSONObject(i).getString("task_desc").toString();
					// The first record whose so_wo_id is the text "null" ends the callback, so
					// only the work orders before it are shown.
					if ("null".equals(wo_id)) {
						return;
					} else {
						//create new Linear Layout to hold the textviews- one for History and one for Desc
						LinearLayout llWorkOrder = new LinearLayout(ROWMapInspection.this);
						llWorkOrder.setOrientation(LinearLayout.VERTICAL);
						llWorkOrder.setLayoutParams(linearLayoutParam);
						llWorkOrder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(ROWMapInspection.this, UploadActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("wosoid", wo_id);
								bundle.putString("module", "WO");
								i.putExtras(bundle);
								// Start the Intent
								startActivity(i);
							}
						});
						//add to LinearLayout the New LinearLayout
						llhsv.addView(llWorkOrder, linearLayoutParam);
						//create a new Textview dynamically to hold the history text
						TextView txtValue = new TextView(ROWMapInspection.this);
						//dynamically set it's location so they are horizontally aligned...
						float TextXaxis = i * 3;
						// setX works in pixels, so each column's texts are shifted by 3 px per
						// index: the third work order (i = 2) starts 6 px into its own column.
						txtValue.setX(TextXaxis);
						//dynamically populate the value within with the History text value and add spaces on each side of value
						txtValue.setText("    " + wo_id + "    |");
						//set the font size
						txtValue.setTextSize(22);
						//add the textview to the New LinearLayout
						llWorkOrder.addView(txtValue);
						//create a new Textview dynamically to hold the desc text
						TextView tvDesc = new TextView(ROWMapInspection.this);
						//dynamically set it's location so they are horizontally aligned...
						tvDesc.setX(TextXaxis);
						//dynamically populate the value with the Desc text value and add spaces on each side of value
						tvDesc.setText("    " + task_desc + "    |");
						//set the desc font size
						tvDesc.setTextSize(16);
						//add the Desc textview to the New Linear Layout
						llWorkOrder.addView(tvDesc);
					}
				}


		} catch (JSONException e1) {
			e1.printStackTrace();
		}

			}
		}).execute();
		}
}
