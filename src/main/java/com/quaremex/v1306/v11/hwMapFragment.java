/*
 * Shows a map of work records inside a custom layout and switches its title, panels and markers
 * between modes chosen from the login_data preferences and the launching intent's extras.
 * onCreateView embeds the map view and requests the map. onMapReady stores the map, registers this
 * fragment as listener and calls initDefaultModules, which starts the AsyncTasks for the chosen
 * mode. Those tasks post JSON bodies to endpoints appended to the stored member_url_web_services
 * value; syncAddMarkers draws one labelled bitmap per located record and fills contentMarkerMap,
 * which the info window adapter and onInfoWindowClick read by marker id. Fields such as action,
 * service_type, st, sTrackingID, markerID, tapFlag and the current* address values carry state
 * from one step to the next, so the send tasks depend on what earlier steps stored. A second,
 * cursor-driven path keeps per-floor tile overlays and markers for one indoor building and shows
 * only the active level.
 */
package com.quaremex.v1306.v11;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadsListActivity;
import com.quaremex.v1306.map.hwmJobDetailActivity;
import com.quaremex.v1306.map.hwmJobDetailActivityDialog;
import com.quaremex.v1306.map.hwmMapUtils;
import com.quaremex.v1306.map.hwmMarkerContentHelper;
import com.quaremex.v1306.utilities.Locations;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.gps.GPSTracker;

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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map listeners among these interfaces are attached in onMapReady and setupMap, so none of
 * them fires before getMapAsync has delivered the map; the loader callbacks receive cursors keyed
 * by loader id.
 */
public class hwMapFragment extends MapFragment implements
			GoogleMap.OnInfoWindowClickListener, 
			GoogleMap.OnMarkerClickListener, 
			GoogleMap.OnIndoorStateChangeListener, 
			LoaderManager.LoaderCallbacks<Cursor>, 
			GoogleMap.OnMapLoadedCallback, 
			GoogleMap.OnMapClickListener, 
			GoogleMap.OnMapLongClickListener,
			GoogleMap.OnCameraChangeListener, 
			OnMapReadyCallback  {
	
	/**
	 * Marker type values; onMarkerLoaderComplete compares the session, plain-session, partner and
	 * label values against the type column of each cursor row.
	 */
	public static final String SCREEN_LABEL = "Map";
	public static final String TYPE_PARTNER = "partner";
	public static final String TYPE_SESSION = "session";
	public static final String TYPE_LABEL = "label";
	public static final String TYPE_MOSCONE = "moscone";
	public static final String TYPE_PLAIN_SESSION = "plainsession";
	private static final String TAG = "HiperWeb";
	
	/**
	 * Point that must lie inside the visible bounds for onIndoorBuildingFocused to adopt the
	 * focused building as mMosconeBuilding.
	 */
	private static final LatLng MOSCONE = new LatLng(37.783107, -122.403789);
	
	/**
	 * Request code passed with the location permission request and matched in
	 * onRequestPermissionsResult; any other code there is ignored.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;
	
	/**
	 * Camera target used by centerOnLocation together with the bearing and zoom below, with tilt
	 * fixed at 0.
	 */
	private static final LatLng MOSCONE_CAMERA = new LatLng(37.78308931536713, -122.40409433841705);
	private static final float CAMERA_BEARING = 234.2f;
	private static final float CAMERA_ZOOM = 18.19f;
	/**
	 * Level index that onFocusMoscone activates when no room highlight is pending.
	 */
	private static final int MOSCONE_DEFAULT_LEVEL_INDEX = 1;
	/**
	 * Sentinel for no floor shown; neither per-floor SparseArray holds an entry for it, so
	 * isValidFloor rejects it and showFloorElementsIndex(INVALID_FLOOR) only hides the current
	 * floor.
	 */
	private static final int INVALID_FLOOR = Integer.MIN_VALUE;
	/**
	 * Initial capacity for the three per-floor SparseArrays; they grow past it as floors are
	 * added.
	 */
	private static final int INITIAL_FLOOR_COUNT = 3;
	public static final String TYPE_INACTIVE = "inactive";
	/** The menu items for the different map types */
	private static final CharSequence[] MAP_TYPE_ITEMS =	
			new CharSequence[] { "Road Map", "Satellite", "Hybrid", "Terrain" };
	
	/**
	 * Location provider name, set to the best provider in onMapReady and setMyLocationEnabled and
	 * to "gps" by each mode switch; the Refresh Location button reads it.
	 */
	private String provider;
	private LocationManager locationManager;
	/**
	 * When not null, onLocationChanged passes every location on to it before any camera logic
	 * runs.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	
	/**
	 * Last geocoded member-city position, stored by zoomToMemberCity.
	 */
	LatLng latLng;
	
	/**
	 * Info window views; render looks them up again for each marker, so they always point into the
	 * single reused contents view.
	 */
	TextView titleUi;
	TextView snippetUi;
	TextView snippetAddress;
	TextView snippetCode;
	TextView snippetTask;
	TextView snippetCrew;
	
	 /**
	  * Set to 1 only by ReverseGeocodingTask_NoInfoBox once a position and address are stored; the
	  * send buttons and the DAMAGE_ASSESSMENT info window click require 1 and put it back to 0
	  * after acting.
	  */
	 public int tapFlag = 0;
	 /**
	  * 0 lets onLocationChanged recentre on an out-of-view location and 1 blocks it; every mode
	  * switch writes 0.
	  */
	 public int intOnLoad = 0;

	/**
	 * No-op Callbacks so mCallbacks is never null; onDetach reinstalls it.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onShowPartners() {}

		@Override
		public void onSessionRoomSelected(String sessionId, String roomName) {}
	};
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Per-floor tile providers and overlays keyed by level index; clearMap empties both.
	 */
	private SparseArray<TileProvider> mTileProviders = new SparseArray<TileProvider>(INITIAL_FLOOR_COUNT);
	private SparseArray<TileOverlay> mTileOverlays = new SparseArray<TileOverlay>(INITIAL_FLOOR_COUNT);
	/**
	 * Room markers keyed by room id; highlightRoom, onFocusMoscone and the info window query
	 * handler look entries up here.
	 */
	private HashMap<String, MarkerModel> mMarkers = new HashMap<String, MarkerModel>();
	/**
	 * Markers grouped by level index, shown and hidden together with that level's overlay.
	 */
	private SparseArray<ArrayList<Marker>> mMarkersFloor = new SparseArray<ArrayList<Marker>>(INITIAL_FLOOR_COUNT);
	/**
	 * Both flags must be true before enableMapElements does anything; mObserver sets them false
	 * before forcing the two loaders to run again.
	 */
	private boolean mOverlaysLoaded = false;
	private boolean mMarkersLoaded = false;

	/**
	 * Pixel offsets applied by centerMap; setCenterPadding derives both from mWidth.
	 */
	private int mShiftRight = 0;
	private int mShiftTop = 0;
	private int mWidth;
	private int mHeight;

	/**
	 * Density factor set in onCreate as densityDpi / 160, e.g. 480 dpi gives 3.0 and 160 dpi gives
	 * 1.0.
	 */
	private float mDPI = 0f;
	private GoogleMap mMap;
	/**
	 * Indoor building adopted by onIndoorBuildingFocused; once set it is not replaced, and
	 * isValidFloor reads its level count.
	 */
	private IndoorBuilding mMosconeBuilding = null;
	//  Floor displayed.
	private int mFloor = INVALID_FLOOR;
	private boolean mShowMarkers = true;
	
	/**
	 * True while the adopted building is the focused one; showFloorElementsIndex shows floor
	 * elements only when it is true.
	 */
	private boolean mAtMoscone = false;
	/**
	 * Building marker that showFloorElementsIndex hides while a valid floor is shown and shows
	 * otherwise.
	 */
	private Marker mMosconeMaker = null;
	
	/**
	 * Room id to highlight when the building next gains focus; onFocusMoscone uses it once and
	 * sets it back to null.
	 */
	private String mHighlightedRoom = null;
	/**
	 * Latest insets applied as map padding, kept so they are still available once the map exists.
	 */
	private Rect mMapInsets = new Rect();
	
	/**
	 * Initialised while the fragment is constructed, before any activity is attached; onAttach
	 * overwrites it with the activity, and the syncAddMarkers constructor also assigns it.
	 */
	Context mContext = getActivity(); 
	
	hwMapFragment item = null;
	private HashMap<String, hwMapFragment> markers = new HashMap<String, hwMapFragment>();
	private HashMap<Integer, Marker> nMarkers = new HashMap<Integer, Marker>();
	
	SupportMapFragment mapFragment;
	Marker lastOpenned = null;
	
	Boolean blnTraffic= false;
	
	private Button mapLayers;
	/**
	 * s1 and spinner_tasks are bound to the same R.id.taskSpinner view, so the adapter set on s1
	 * by either task loader is the one whose selections onItemSelected reads.
	 */
	private Spinner s1;
	
	/*  Code / ID and Record Status Related VARIABLES */
	String markerID;
	/**
	 * Details of the last clicked marker; onInfoWindowClick resets all of them to "" and refills
	 * them from the marker's hwmMarkerContentHelper.
	 */
	private String sCode = "";
	private String sAddress = "";
	private String sTaskDesc = "";
	private String sCrew = "";
	private String sRecStatus = "";
	private String sStatus = "";
	private String sServiceTypeCode = "";
	private String sModuleCode = "";
	private String sJobReportNo = "";
	/**
	 * Dashboard mode from the intent extras; syncAddMarkers sets it to "" on every load, and
	 * onInfoWindowClick passes it on to the detail screens.
	 */
	private String sDashboardMode;
	/**
	 * Comment typed in the close-marker dialog, possibly prefixed with the before and after task
	 * text; SendTaskQuickNotification sends it only when it is not "".
	 */
	String sComments;
	/**
	 * Tracking id from the tracking_id extra; syncAddMarkers (MapData path) and
	 * SendTaskQuickNotification add it to their requests when it is not "".
	 */
	private String sTrackingID;
	/**
	 * Service type from the service_type extra; it selects the service branch of
	 * initDefaultModules, is the service_type sent by getTasksByServiceType_Spinner, and is
	 * SendTask's SvcType when service_type is null.
	 */
	private String st;
	
	/**
	 * Task id of the selected spinner row; position 0 maps to "" because index 0 of
	 * stringArrayList is the placeholder's empty id.
	 */
	String sTaskID;
	String sProjectDesc;
	String sProjecCode;
	String sTaskFromSpinner;
	
	public static String defaultModule;
	
	/**
	 * Marker id to content helper; syncAddMarkers adds one entry per marker it creates, and render
	 * and onInfoWindowClick read it with marker.getId().
	 */
	private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();
	
	private String confirmation_id;
	    	
	/*  ActionBar */
	ActionBar actionBar;
	
	private AsyncQueryHandler mQueryHandler;
	
	private RadioGroup rg_car_type;
    private RadioButton radioCarTypeSelected;
    
    /**
     * lls and ll reference the same horizontal_btns container; getTasks_HorizontalBtns_async
     * removes all of its child views.
     */
    private LinearLayout lls;
    private LinearLayout ll;
    
    private LinearLayout llDriverInfoSection;
    private LinearLayout llDriverTypeSection;
    private LinearLayout llDriverStatus;
    private LinearLayout llTasks; 
    private LinearLayout action_dashboard;
    /**
     * Two panels toggled by initDefaultModules: INCIDENT shows the first, the service-type
     * branches show the second, and PROJECT, OPEN_MENU, initOnOffFeatureUI and the fallback
     * branches hide both.
     */
    LinearLayout transparentbar;
    LinearLayout transparentbar2;
    
    private TextView txtETA;
    private TextView txtDriverStatus;
    private TextView txtRequestStatus;
    private TextView txtCurrentAddress;
    /**
     * Task spinner; onItemSelected maps its position into stringArrayList.
     */
    private Spinner spinner_tasks;
    /**
     * Value written under "taskids" in the TASK_IDS preferences after each task list load.
     */
    public String tempTasks;
    /**
     * Task ids in the same order as the spinner adapter's entries, with "" at index 0 for the
     * placeholder row.
     */
    ArrayList<String> stringArrayList;    
    private Button submit_service_request;
    private Button submit_san_pu;
    private Button submit_san_ll;
    private Button submit_san_other;
    
    private Button btn_p;
    private Button btn_c;
    private Button btn_f;
    private Button btn_u;
    
    /* Members of the Routing Process */
    private String request_status;
    /**
     * Service type for the on/off recording modes, set by initOnOffFeatureUI and sent as SvcType.
     */
    String service_type;
    /**
     * Mode key read by marker clicks, info window clicks, the send tasks and the upload dialog;
     * initOnOffFeatureUI is the only method that assigns it, and initDefaultModules reads its own
     * local variable of the same name instead.
     */
    String action;
    
    /**
     * Sent as rec_source_ref_no by SendTaskQuickNotification for any task id other than "OFF".
     */
    private String sRecSourceNo;
    
    /**
     * Pickup values reloaded from login_data in onActivityResult for request code 100.
     */
    private String pickup_latitude;
    private String pickup_longitude;
    private String pickup_address;
    private String pickup_city;
    private String pickup_county;
    private String pickup_street_no;
    private String pickup_street_name;
    private String pickup_postal_code;
    private String pickup_state;
    private String pickup_country_code;
    private String pickup_neighborhood;
    private String dest_latitude;
    private String dest_longitude;
    private String dest_address;
    private String dest_city;
    private String dest_county;
    private String dest_street_no;
    private String dest_street_name;
    private String dest_postal_code;
    private String dest_state;
    private String dest_country_code;
    private String dest_neighborhood;
        
    /**
     * Static, so every instance shares them; getTasks_HorizontalBtns_async reads memberKey from
     * here, while the other tasks read memberKey from login_data.
     */
    public static String usercode;
    public static String memberKey;
    public static String member_url_web_services;

    GPSTracker gps;
    
	/**
	 * Base icon chosen for the current row in syncAddMarkers; it is copied onto a fresh bitmap
	 * before any text is drawn, and keeps its value from row to row until a branch assigns it.
	 */
	Bitmap mapBitmapDisplay;

	MarkerOptions markerOptions;
	LatLng currentmarkerposition;
	/**
	 * Coordinates stored by ReverseGeocodingTask_NoInfoBox and sent with each location submission;
	 * String.valueOf gives "null" while they are unset.
	 */
	Double currentlat;
	Double currentlng;
	/**
	 * City and state joined by zoomToMemberCity into the place name to geocode.
	 */
	String memberCity;
	String memberState;
	
    private Marker mMarker; 
    
    /**
     * Address parts from the first reverse-geocoding result; they keep their previous values when
     * the lookup finds nothing, and the send tasks and detail dialogs read them.
     */
    String currentaddress;
    String currentcity;
    String currentcounty;
    String currentstreetnumber;
    String currentneighborhood;
    String currentpremise;
    String currentstate;
    String currentpostalcode;
    String currentcountrycode;

    /**
     * Creates an instance with no arguments, so getArguments() in setupMap returns null for an
     * instance made here.
     */
    public static hwMapFragment newInstance() {
        return new hwMapFragment();
    }
    
    /**
     * Starts the GPSTracker service on every creation, before the map exists; startService on a
     * running service delivers another start request rather than creating a second service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getActivity().startService(new Intent(getActivity(), GPSTracker.class));

        mDPI = getActivity().getResources().getDisplayMetrics().densityDpi / 160f;
    }

	/**
	 * Wraps the view built by MapFragment in the fragment_map layout so buttons and panels can sit
	 * beside the map.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View mapView = super.onCreateView(inflater, container, savedInstanceState);
		 final View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		 
		 ((FrameLayout)rootView.findViewById(R.id.container)).addView(mapView,0);
		 
		 // The map view goes in at index 0 of container, behind its other children. The lookup
		 // finds whatever fragment the activity's fragment manager holds under R.id.container and
		 // casts it, so it must be an hwMapFragment; getMapAsync then calls onMapReady on this
		 // instance later on the main thread.
		 final hwMapFragment mapFragment = ((hwMapFragment) getActivity().getFragmentManager().findFragmentById(R.id.container));
		 mapFragment.getMapAsync(this);
		 // setUpUI runs before onMapReady, so all views and click listeners exist by the time
		 // initDefaultModules changes their visibility.
		 setUpUI(rootView);
		 return rootView;
    }

	 /**
	  * Looks up every button, spinner and panel from the inflated layout, routes all buttons
	  * through one ButtonsClickListener that switches on view id, and stores spinner selections in
	  * sTaskID and sTaskFromSpinner.
	  */
	 private void setUpUI(View view) 
	 {
		 SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
		
		lls = (LinearLayout) view.findViewById(R.id.horizontal_btns);
        ll = (LinearLayout) view.findViewById(R.id.horizontal_btns);
        
        s1= (Spinner)view.findViewById(R.id.taskSpinner);
        mapLayers= (Button) view.findViewById(R.id.mapLayers);
        ButtonsClickListener mMenuItemsSelected = new ButtonsClickListener();
        
        submit_san_ll = (Button) view.findViewById(R.id.btn_san_ll);
        
        action_dashboard = (LinearLayout) view.findViewById(R.id.action_dashboard);
        btn_p = (Button) view.findViewById(R.id.btn_p);
        btn_c = (Button) view.findViewById(R.id.btn_c);
        btn_u = (Button) view.findViewById(R.id.btn_u);
        btn_f = (Button) view.findViewById(R.id.btn_f);
        submit_san_pu = (Button) view.findViewById(R.id.btn_san_pu);
        submit_san_other = (Button) view.findViewById(R.id.btn_san_OTHER);
        submit_service_request = (Button) view.findViewById(R.id.btn_service_request);
        spinner_tasks = (Spinner) view.findViewById(R.id.taskSpinner);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        transparentbar = (LinearLayout) view.findViewById(R.id.transparent_panel);
        transparentbar2 = (LinearLayout) view.findViewById(R.id.transparent_panel2);
                    
        mapLayers.setOnClickListener(mMenuItemsSelected);
        btn_p.setOnClickListener(mMenuItemsSelected);
        btn_c.setOnClickListener(mMenuItemsSelected);
        btn_u.setOnClickListener(mMenuItemsSelected);
        btn_f.setOnClickListener(mMenuItemsSelected);
        submit_san_pu.setOnClickListener(mMenuItemsSelected);
        submit_san_ll.setOnClickListener(mMenuItemsSelected);
        submit_san_other.setOnClickListener(mMenuItemsSelected);
        submit_service_request.setOnClickListener(mMenuItemsSelected);
 
        // Example: tasks A with id 7 and B with id 9 give adapter rows [placeholder, A, B] and
        // stringArrayList ["", "7", "9"]; choosing B (position 2) sets sTaskID to "9" and
        // sTaskFromSpinner to "B".
        spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
    			// On selecting a spinner item
    			 String[] stringArray = stringArrayList.toArray(new String[stringArrayList.size()]);
    			 // Indexes the list copy by adapter position, which holds because both lists are
    			 // built in the same loop with the placeholder first.
    			 sTaskID = stringArray[position];
    			 sTaskFromSpinner = "";
    			 sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
    		}

    		public void onNothingSelected(AdapterView<?> arg0) {
    		}

        });
	 }
    
    /**
     * Stores the map first because initDefaultModules and everything after it use mMap. The tasks
     * initDefaultModules starts cannot run their onPostExecute until this method returns, since
     * both run on the main thread, so the info window adapter set below is in place before any
     * marker appears.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
    	mMap = map;
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		initDefaultModules();
		
		mMap.getUiSettings();
		mMap.setOnMapLongClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Turn on the My Location layer.
				if (checkPermissions()) {
					// Enables the location layer only when permission is already granted;
					// otherwise checkPermissions has just asked for it, and
					// onRequestPermissionsResult enables the layer if the user agrees.
					setMyLocationEnabled();
				}

		// Custom Info Window
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		// Set up location manager
				locationManager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);

				// An empty Criteria with enabledOnly false lets getBestProvider return a provider
				// even if it is disabled.
				Criteria criteria = new Criteria();

				provider = locationManager.getBestProvider(criteria, false);
				Location location = Locations.currentLocation(getActivity());

				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();

					// Example: a location at latitude 37.7 centres the camera there at zoom 15 and
					// then goes through onLocationChanged; a latitude of 0 or below, or no
					// location at all, falls back to zoomToMemberCity.
					if (lat > 0) {
						LatLng currentLocation = new LatLng(lat, lng);
						
						mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
						// moveCamera jumps to the point and the zoom then animates to 15;
						// onLocationChanged may start another animation to zoom 18 if the point
						// lies outside the visible bounds.
						mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
						onLocationChanged(location);
					} else {
							zoomToMemberCity();
					}

				} else {
					
						zoomToMemberCity();

				}
    }
    
    /**
     * Geocodes memberCity + ", " + memberState, e.g. "Springfield, IL", and animates to the first
     * result at zoom 14. String concatenation turns unset parts into "null". An empty result list
     * or an IOException leaves the camera where it is; the exception is only printed.
     */
    private void zoomToMemberCity() {
		String m_city = memberCity + ", "  + memberState;

		if (m_city != null && "".equals(m_city) != true) {

			Geocoder geocoder = new Geocoder(getActivity());
			try {
				// Asks for at most one match.
				List<Address> addresses = geocoder.getFromLocationName(m_city, 1);
				if (addresses.size() > 0) {

					double b_lat = addresses.get(0).getLatitude();
					double b_lng = addresses.get(0).getLongitude();

					LatLng c_position = new LatLng(b_lat, b_lng);
					latLng = c_position;

					if (null != mMap) {
						mMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(latLng, 14));
					}

				}

			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}
    	
    
    /**
     * Copies the insets into mMapInsets with Rect.set, so later changes to the caller's Rect have
     * no effect; padding is applied now only when the map exists.
     */
    public void setMapInsets(Rect insets) {
        mMapInsets.set(insets);
        if (mMap != null) {
            mMap.setPadding(mMapInsets.left, mMapInsets.top, mMapInsets.right, mMapInsets.bottom);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
        
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes everything drawn on the map and empties the per-floor caches and room markers.
     * mFloor returns to INVALID_FLOOR so the next showFloorElementsIndex call counts as a change.
     * mObserver calls this just before setupMap.
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
        mTileProviders.clear();
        mTileOverlays.clear();
        mMarkers.clear();
        mMarkersFloor.clear();
        mFloor = INVALID_FLOOR;
    }
    
    /**
     * Registers the marker, info window, indoor and map-loaded listeners, optionally jumps to the
     * fixed camera position without animation, and turns indoor maps off until onMapLoaded turns
     * them back on. The location layer is switched off; without permission the SecurityException
     * is caught and a toast is shown.
     */
    private void setupMap(boolean centerToLocation) {
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnIndoorStateChangeListener(this);
        mMap.setOnMapLoadedCallback(this);

        if (centerToLocation) {
            centerOnLocation(false);
        }
        mMap.setIndoorEnabled(false);        
        mMap.getUiSettings().setZoomControlsEnabled(false);              
        
        try {
          	mMap.setMyLocationEnabled(false);
        } catch (SecurityException ex) {
        		Toast.makeText(getContext(),"Sorry, application does not have permissions for location.",Toast.LENGTH_SHORT).show();
        }
        
        final Bundle args = getArguments();


    }
    
	/**
	 * Re-enables indoor maps once the map has loaded, pairing with setIndoorEnabled(false) in
	 * setupMap.
	 */
	@Override
	public void onMapLoaded() {
	        mMap.setIndoorEnabled(true);
	}

	
	/**
	 * Replaces the value set at construction with the activity now attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
    	SharedPreferences prefs_loc = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		// A confirmation_id that was never stored reads as null.
		confirmation_id = prefs_loc.getString("confirmation_id", null);
		
		if ("".equals(confirmation_id))
		{
		}
		else
		{
		}
	}
	
	/**
	 * For request code 100, recentres at zoom 18 on the pickup coordinates stored in login_data
	 * and reloads the pickup address fields. Both coordinate strings must be present, otherwise
	 * nothing moves. onCameraChange writes the same two keys, so they hold the last camera target
	 * unless another screen has overwritten them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode,resultCode,intent);
		SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		
		String pickup_address_latitude = "";
		String pickup_address_longitude = "";
		
		if (requestCode == 100)
		{
			prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			pickup_latitude = prefs.getString("pickup_latitude", null);
			pickup_longitude = prefs.getString("pickup_longitude", null);
			
			if (pickup_latitude == null || pickup_longitude == null)
			{}
			else
			{
				pickup_address_latitude = pickup_latitude;
				pickup_address_longitude = pickup_longitude;
				
				pickup_city = prefs.getString("pickup_city", null);
		    	pickup_county = prefs.getString("pickup_county", null);
		        pickup_street_no = prefs.getString("pickup_street_no", null);
		        pickup_neighborhood = prefs.getString("pickup_neighborhood", null);
		        pickup_street_name = prefs.getString("pickup_street_name", null);
		        pickup_state = prefs.getString("pickup_state", null);
		        pickup_postal_code = prefs.getString("pickup_postal_code", null);
		        pickup_country_code = prefs.getString("pickup_country_code", null);
		        pickup_address = prefs.getString("pickup_address", null);
		        
		        // Double.parseDouble turns "37.5" into 37.5 and throws NumberFormatException on
		        // text that is not a number.
		        double p_latitude = Double.parseDouble(pickup_address_latitude);
				double p_longitude = Double.parseDouble(pickup_address_longitude);
				
				LatLng position = new LatLng(p_latitude, p_longitude);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 18));
			}
			        
		}
		else if (requestCode == 300)
		{
			String otp_passcode = prefs.getString("confirmation_id", null);
		}
	}

   /**
    * Restores the no-op callbacks and unregisters mObserver from the activity's content resolver.
    */
   @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
         
    /**
     * Builds one fixed camera position (MOSCONE_CAMERA, bearing 234.2, zoom 18.19, tilt 0);
     * animated chooses animateCamera over an immediate moveCamera.
     */
    private void centerOnLocation(boolean animated) {
        
        CameraPosition.Builder cpBuilder = new CameraPosition.Builder();
        cpBuilder.bearing(CAMERA_BEARING);
        cpBuilder.target(MOSCONE_CAMERA);
        cpBuilder.zoom(CAMERA_ZOOM);
        cpBuilder.tilt(0);

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cpBuilder.build());
        if (animated) {
            mMap.animateCamera(update);
        } else {
            mMap.moveCamera(update);
        }
    }
    
    /**
     * Switches which floor's overlay and markers are visible. Example: with mFloor 1, calling it
     * with INVALID_FLOOR hides floor 1, stores INVALID_FLOOR and shows the building marker;
     * calling it again with INVALID_FLOOR returns at once.
     */
    private void showFloorElementsIndex(int floor) {
        
        // No change.
        if (mFloor == floor) {
            return;
        }

        // Hide previous.
        if (isValidFloor(mFloor)) {
            setFloorElementsVisible(mFloor, false);
        }

        // Show new.
        mFloor = floor;
        // A new floor is shown only when it is valid and the building has focus; any other case
        // shows the building marker instead, while mFloor still records the requested value.
        if (isValidFloor(floor) && mAtMoscone) {
            mMosconeMaker.setVisible(false);
            setFloorElementsVisible(mFloor, true);
        } else {
            mMosconeMaker.setVisible(true);
        }
    }
    
    /**
     * If the requested level is already active, updates the floor elements directly; otherwise
     * activates the level and lets onIndoorLevelActivated call showFloorElementsIndex. Invalid
     * floors and an unfocused building are ignored.
     */
    private void showFloorIndex(int floor) {
        if (isValidFloor(floor) && mAtMoscone) {
            if (mMap.getFocusedBuilding().getActiveLevelIndex() == floor) {
                showFloorElementsIndex(floor);
            } else {
                mMap.getFocusedBuilding().getLevels().get(floor).activate();
            }
        }
    }
        
    /**
     * Either part may be absent: SparseArray.get returns null for a floor with no overlay or no
     * markers, and that part is skipped.
     */
    private void setFloorElementsVisible(int floor, boolean visible) 
    {
        TileOverlay overlay = mTileOverlays.get(floor);
        if (overlay != null) {
            overlay.setVisible(visible);
        }

        // Get markers on the current floor
        ArrayList<Marker> markers = mMarkersFloor.get(floor);
        // If there are markers
        if (markers != null) {
            // Iterate through them
            for (Marker marker : markers) {
                // And set if they should be visible
                marker.setVisible(visible);
                
            }
        }
    }
    
	/**
	 * Valid only when the floor has both a marker list and a tile overlay and its index is below
	 * the building's level count. The && chain stops at the first false test, so mMosconeBuilding
	 * is read only for floors present in both arrays.
	 */
	private boolean isValidFloor(int floor) 
	{
		return mMarkersFloor.get(floor) != null && mTileOverlays.get(floor) != null
	                && floor < mMosconeBuilding.getLevels().size();
	}
	
    /**
     * Called after each of its preconditions may become true (each loader finishing, the building
     * being adopted), so whichever arrives last enables indoor display and shows the active level.
     */
    private void enableMapElements() 
    {
		if (mOverlaysLoaded && mMarkersLoaded) 
		{
		    if (mWidth > 0 && mHeight > 0) 
		    {
		        if (mMosconeBuilding != null) 
		        {
		            mMap.setIndoorEnabled(true);
		            if (mAtMoscone) 
		            {
		                showFloorIndex(mMosconeBuilding.getActiveLevelIndex());
		            }
		        }
		    }
		}
    }
    
    /**
     * Switching to INVALID_FLOOR hides the shown floor's markers as well as its overlay and makes
     * the building marker visible.
     */
    private void onDefocusMoscone() 
    {
        // Hide all tile overlays.
        showFloorElementsIndex(INVALID_FLOOR);
    }
    
    /**
     * A pending highlight wins when its room marker is known; otherwise level index 1 is shown.
     * The pending id is cleared only in the first case.
     */
    private void onFocusMoscone() {
        if (mHighlightedRoom != null && mMarkers.containsKey(mHighlightedRoom)) {
            highlightRoom(mHighlightedRoom);
            mHighlightedRoom = null;
        } else {
            showFloorIndex(MOSCONE_DEFAULT_LEVEL_INDEX);
        }

    }
            
	/**
	 * Adopts the focused building once, and only if the fixed MOSCONE point lies in the visible
	 * region at that moment. Afterwards it tracks entering and leaving focus: equality with the
	 * adopted building sets mAtMoscone and shows a floor, and losing focus after having it hides
	 * the floor elements.
	 */
	@Override
	public void onIndoorBuildingFocused() 
	{
		IndoorBuilding building = mMap.getFocusedBuilding();

		if (building != null && mMosconeBuilding == null && mMap.getProjection().getVisibleRegion().latLngBounds.contains(MOSCONE)) 
		{
		    mMosconeBuilding = building;
		    enableMapElements();
		}

		if ((building != null && mMosconeBuilding.equals(building))) {
		    mAtMoscone = true;
		    onFocusMoscone();
		} else if (mAtMoscone) {
		    mAtMoscone = false;
		    onDefocusMoscone();
		}
	}

    /**
     * Level changes on other buildings are ignored.
     */
    @Override
	public void onIndoorLevelActivated(IndoorBuilding building) 
    {
        if (building.equals(mMosconeBuilding)) 
        {
            showFloorElementsIndex(building.getActiveLevelIndex());
        }
    }

    void addTileProvider(int floor, File tileDir) 
    {
        if (!tileDir.exists()) 
        {
        }
    }
    
    /**
     * Centers the map on a given LatLng. The x,y coordinates are determined by {@code mShiftRight} and
     * {@code mShiftTop}
     */
    private void centerMap(LatLng latLng) {
        Point screenPixelLocation = mMap.getProjection().toScreenLocation(latLng);
        // Example: mWidth 1080, mHeight 1920, both shifts 0 and the point at screen (700, 900)
        // give a scroll of (160, -60), which puts the point at the centre. With mShiftRight 100
        // the x scroll is 260, so the point ends 100 px left of centre; mShiftTop likewise places
        // it above centre. Math.round returns a long, and -= narrows the result back to int.
        screenPixelLocation.x -= Math.round(0.5 * mWidth) - mShiftRight;
        screenPixelLocation.y -= Math.round(0.5 * mHeight) - mShiftTop;

        mMap.animateCamera(CameraUpdateFactory
                .scrollBy(screenPixelLocation.x, screenPixelLocation.y));
    }
    
    /**
     * Sets the padding fractions.
     *
     * @param centerHorizontalFrac the fraction of the width to shift to the right
     * @param centerVerticalFrac   the fraction of the width to shift to the top
     */
    public void setCenterPadding(float centerHorizontalFrac, float centerVerticalFrac) {
        // Both shifts are computed from mWidth. Example: mWidth 1000, previous shifts 0, fractions
        // 0.1 and 0.2 give mShiftRight 100 and mShiftTop 200, and the camera scrolls by (100, 200)
        // so the current view moves by the change. Without a map the new shifts are only stored.
        int originalShiftRight = mShiftRight;
        int originalShiftTop = mShiftTop;
        mShiftRight = Math.round(centerHorizontalFrac * mWidth);
        mShiftTop = Math.round(centerVerticalFrac* mWidth);
        if (null != mMap)
            mMap.animateCamera(CameraUpdateFactory.scrollBy(mShiftRight - originalShiftRight,
                    mShiftTop - originalShiftTop));
    }

    /**
     * Shows the room's floor, makes its marker visible, routes it through onMarkerClick (which
     * opens the info window only in PILOT mode) and scrolls it to the shifted centre. Unknown room
     * ids do nothing.
     */
    private void highlightRoom(String roomId) {
        MarkerModel m = mMarkers.get(roomId);
        if (m != null) {
            showFloorIndex(m.floor);
            m.marker.setVisible(true);
            onMarkerClick(m.marker);
            centerMap(m.marker.getPosition());
        }
    }
				
    /**
     * Returning true consumes the click, so the map skips its default of moving the camera to the
     * marker and opening the info window. That happens only when action is "PILOT", after markerID
     * has been set to the marker's id and the info window opened here; in every other mode the
     * default behaviour runs.
     */
    @Override
	public boolean onMarkerClick(Marker marker) 
    {
	  	Marker lastOpenMarker = marker;
		boolean clickHandled = false;
		
		if ("PILOT".equals(action))
		{
	    	markerID = "";
	    	markerID = marker.getId();
	    	marker.showInfoWindow();
	    	
	    	clickHandled = true;
		}
		return clickHandled;
	}
    
    
	/**
	 * Every camera change saves the target as strings under pickup_latitude and pickup_longitude
	 * in login_data, e.g. "37.5" and "-122.1", and onActivityResult later reads the same keys.
	 * commit writes synchronously and its result is ignored.
	 */
	@Override
	public  void onCameraChange(CameraPosition position) {

		LatLng pos = mMap.getCameraPosition().target;
		
		if (pos != null)
		{
			SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("pickup_latitude", Double.toString(pos.latitude));
	        editor.putString("pickup_longitude", Double.toString(pos.longitude));
	        editor.commit();	
		}
		
	}
        
   /**
    * Builds a query handler whose completion looks up the MarkerModel stored under the query
    * cookie and reopens its info window, so the window redraws with fresh contents. Nothing
    * happens when the cookie is not in mMarkers or the cursor is null.
    */
   private AsyncQueryHandler createInfowindowHandler(ContentResolver cr) {
        return new AsyncQueryHandler(cr) {

            // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the int product fits before widening
            // to long.
            final static long SHOW_UPCOMING_TIME = 1000*60*60*24; // 1 day 

            StringBuilder mBuffer = new StringBuilder();
            Formatter mFormatter = new Formatter(mBuffer, Locale.getDefault());


            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                final MarkerModel m = mMarkers.get(cookie);
                if (m != null && cursor != null) {
                    // Update the infowindow.
                    m.marker.showInfoWindow();
                }
            }

            // Reads the first row's start and end; when now lies between them, both ends
            // inclusive, it moves past that row and reads the next row's start if there is one.
            private void extractSession(Cursor cursor, MarkerModel m, long now) {
                
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long startTime = cursor.getLong(SessionAfterQuery.SESSION_START);
                    long endTime = cursor.getLong(SessionAfterQuery.SESSION_END);
                    boolean happeningNow = now >= startTime && now <= endTime;
                    if (happeningNow) {
                        cursor.getString(SessionAfterQuery.SESSION_TITLE);
                        cursor.moveToNext();
                    }
                    
                    if (!cursor.isAfterLast()) {
                        cursor.getLong(SessionAfterQuery.SESSION_START);
                    }
                }
            }
        };
    }

   /**
    * Walks the marker cursor, reading each column by its MarkerQuery index, and compares the type
    * against the TYPE_* values. mMarkersLoaded becomes true only when the cursor has rows; a null
    * or empty cursor leaves it false, so enableMapElements stays blocked.
    */
   private void onMarkerLoaderComplete(Cursor data) 
   {
        if (data != null && data.getCount() > 0) 
        {
            data.moveToFirst();

            while (!data.isAfterLast()) 
            {
                String markerId = data.getString(MarkerQuery.MARKER_ID);
                int floor = data.getInt(MarkerQuery.MARKER_FLOOR);
                float lat = data.getFloat(MarkerQuery.MARKER_LATITUDE);
                float lng = data.getFloat(MarkerQuery.MARKER_LONGITUDE);
                String type = data.getString(MarkerQuery.MARKER_TYPE);
                String markerLabel = data.getString(MarkerQuery.MARKER_LABEL);
                LatLng position = new LatLng(lat, lng);
                if (TYPE_SESSION.equals(type)) {
                
                } else if (TYPE_PLAIN_SESSION.equals(type)) {

                } else if (TYPE_PARTNER.equals(type)) {
                  
                } else if (TYPE_LABEL.equals(type)) {

                }
                data.moveToNext();

            }
            mMarkersLoaded = true;
            enableMapElements();
        }
    }

   /**
    * Unlike the marker loader, marks overlays loaded even for a null or empty cursor, then retries
    * enableMapElements.
    */
   private void onOverlayLoaderComplete(Cursor data) 
   {
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                int floor = data.getInt(OverlayQuery.TILE_FLOOR);
                final String tileFilename = data.getString(OverlayQuery.TILE_FILE);
                data.moveToNext();
            }
        }
        mOverlaysLoaded = true;
        enableMapElements();
    }
   
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		return null;
	}

	/**
	 * Results arriving after the fragment has left its activity are dropped. The loader id selects
	 * the handler and must equal one of the _TOKEN values; other ids are ignored.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (getActivity() == null) {
            return;
        }
        final int token = loader.getId();
        switch (token) {
            case MarkerQuery._TOKEN:
                onMarkerLoaderComplete(data);
                break;
            case OverlayQuery._TOKEN:
                onOverlayLoaderComplete(data);
                break;

        }

		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * _TOKEN is the loader id; the other constants are cursor column indexes in projection order.
	 */
	private interface MarkerQuery 
	{
	    int _TOKEN = 0x1;
	        int MARKER_ID = 0x0;
	        int MARKER_FLOOR = 0x1;
	        int MARKER_LATITUDE = 0x2;
	        int MARKER_LONGITUDE = 0x3;
	        int MARKER_TYPE = 0x4;
	        int MARKER_LABEL = 0x5;
	        
	    }

	    /**
	     * Loader id 3, with the floor and tile file name in columns 0 and 1.
	     */
	    private interface OverlayQuery 
	    {
	    	int _TOKEN = 0x3;
	        int TILE_FLOOR = 0x0;
	        int TILE_FILE = 0x1;
	    }

	    /**
	     * Column indexes read by extractSession; _TOKEN 5 is its query token.
	     */
	    private interface SessionAfterQuery 
	    {
	    	int _TOKEN = 0x5;
	        int SESSION_TITLE = 0x0;
	        int SESSION_START = 0x1;
	        int SESSION_END = 0x2;
	        int ROOM_NAME = 0x3;
	    }
	    
	    /**
	     * On any content change while the fragment is added, wipes the map and caches,
	     * re-registers map listeners without moving the camera, clears both load flags and forces
	     * the marker and overlay loaders to reload. Loaders never started under those ids return
	     * null and are skipped. The Handler binds to the looper of the thread that constructs the
	     * fragment.
	     */
	    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
	        @Override
	        public void onChange(boolean selfChange) {
	            if (!isAdded()) {
	                return;
	            }
	            clearMap();
	            setupMap(false);

	            final LoaderManager lm = getActivity().getLoaderManager();
	            mMarkersLoaded = false;
	            mOverlaysLoaded = false;
	            final Loader loader = lm.getLoader(MarkerQuery._TOKEN);
	            if (loader != null) {
	                loader.forceLoad();
	            }
	            final Loader eformLoader = lm.getLoader(OverlayQuery._TOKEN);
	            if (eformLoader != null) {
	                eformLoader.forceLoad();
	            }
	            
	        }
	    };
	    
    @Override
    public void onResume() 
    {
    	super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	/**
     * A class to store Marker information for infowindow display.
     */
    public static class MarkerModel {
        String id;
        /**
         * Level index passed to showFloorIndex by highlightRoom.
         */
        int floor;
        String type;
        String label;
        Marker marker;

        public MarkerModel(String id, int floor, String type, String label, Marker marker) {
            this.id = id;
            this.floor = floor;
            this.type = type;
            this.label = label;
            this.marker = marker;
        }
    }

	/**
	 * Shows a non-cancelable dialog with one OK button; the empty listener is enough because the
	 * dialog closes itself when a button is pressed.
	 */
	public static void alertNotification( String title, String message,
			final Context myContext) {
		android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				myContext);

		// Setting Dialog Title
		alertDialog.setTitle(title);
		alertDialog
				.setMessage(message)

				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
							}
						});
		
		AlertDialog alert11 = alertDialog.create();
        alert11.show();

	}
	
    /*******************
     * MAIN FEATURE SETTINGS
     **********************/
	 
	public void initDefaultModules() 
    {
    	// Chooses the screen mode. SOLIDWASTE and SOLIDWASTE_CREW show the dashboard bar and load
    	// CURRENT markers. Otherwise the intent extras decide: action values are tested first,
    	// then service types in st, then OPEN_MENU, so an intent with action OPEN_MENU and
    	// service_type GAS takes the GAS branch. No extras, or an unmatched combination, loads
    	// CURRENT markers with the dashboard bar and both panels hidden.
    	SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		String defaultModule = prefs.getString("defaultModule", null);
		
		boolean isLoginValid;
		isLoginValid = prefs.getBoolean("loginValid", true);
		
		if ("SOLIDWASTE".equals(defaultModule))
      	{
            mMap.clear();
            action_dashboard.setVisibility(View.VISIBLE);
		
            actionBar.setTitle("    Current Work");
            // "CURRENT" makes syncAddMarkers post to MemberDataA with member_request
            // map_dashboard_all.
            new syncAddMarkers(getActivity()).execute(new String[] { "CURRENT" });
      	}
		else if ("SOLIDWASTE_CREW".equals(defaultModule))
      	{
	      		mMap.clear();
	          	action_dashboard.setVisibility(View.VISIBLE);
	        			
	          	actionBar.setTitle("    Current Work");
	          	new syncAddMarkers(getActivity()).execute(new String[] { "CURRENT" });
      	}
		else
		{     
			
			Bundle extras = getActivity().getIntent().getExtras();
		     
			if (extras != null) 
			{	    
				// A local that shadows the field of the same name; this method never assigns the
				// field, initOnOffFeatureUI does.
				String action = extras.getString("action");
				st = extras.getString("service_type");
				sDashboardMode = extras.getString("dashboard_mode");
				
				sTrackingID = "";
				// getString returns null when tracking_id is absent, and the "".equals checks
				// downstream treat null as non-empty.
				sTrackingID = extras.getString("tracking_id");
				
		        // These four actions map to service and action pairs: GAS_BARHOLE to GAS/BARHOLE,
		        // LEAK_DETECTION to WATER/LEAK_DETECTION, GAS_PILOT to GAS/PILOT and WATER_VALVE
		        // to WATER/VALVE; initOnOffFeatureUI then sets the field action, which later
		        // drives clicks and sends.
		        if ("GAS_BARHOLE".equals(action)) 
		        {
		        	// The toast shows the work order number taken from tracking_id.
		        	Toast.makeText(mContext,"WO#" + sTrackingID, Toast.LENGTH_SHORT).show();
		        	initOnOffFeatureUI("GAS","BARHOLE");
		        }
		        else if ("LEAK_DETECTION".equals(action)) 
		        {
		        	Toast.makeText(mContext, "WO#" + sTrackingID, Toast.LENGTH_SHORT).show();
		        	initOnOffFeatureUI("WATER","LEAK_DETECTION");
		        }
		        else if ("GAS_PILOT".equals(action)) 
		        {
		        	initOnOffFeatureUI("GAS","PILOT");
		        }
		        else if ("WATER_VALVE".equals(action)) 
		        {
		            initOnOffFeatureUI("WATER","VALVE");
		        }
		        else if ("PROJECT".equals(action)) 
		        {
		        	// PROJECT resets intOnLoad so the last GPS location may recentre, shows the SR
		        	// button and task spinner, hides the other panels and clears the map without
		        	// loading markers.
		        	intOnLoad = 0;
		    		provider = "gps";
		    		// getLastKnownLocation may return null, in which case the camera stays.
		    		Location location = locationManager.getLastKnownLocation("gps");
		    		
		    		if (location != null)
		    		{
		    			onLocationChanged(location);
		    		}
		    		
		    		actionBar.setTitle("   Project Assessment");
		            
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
			            
			        action_dashboard.setVisibility(View.GONE);
			        transparentbar.setVisibility(View.GONE);
			        transparentbar2.setVisibility(View.GONE);
		    		
			        mMap.clear();
		        }
		        else if ("INCIDENT".equals(action)) 
		        {
		        	// INCIDENT loads incident markers and also fetches the task list for service
		        	// type INCIDENT, which fills the spinner and empties the horizontal_btns
		        	// container.
		        	intOnLoad = 0;
		        	provider = "gps";
		    		Location location = locationManager.getLastKnownLocation("gps");
		    		
		    		if (location != null)
		    		{
		    			onLocationChanged(location);
		    		}
		    		
		    		actionBar.setTitle("   Incident Tracker");
		            
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.GONE);
		            spinner_tasks.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.VISIBLE);
			        transparentbar2.setVisibility(View.GONE);
		    		
			        mMap.clear();
		            new syncAddMarkers(getActivity()).execute(new String[] { "INCIDENT" });
		            new getTasks_HorizontalBtns_async(getActivity()).execute(new String[]{"INCIDENT"});
		        }
		        else if ("GAS".equals(st)) 
		        {
		        	// Each service branch sets the title from the action extra ("SO" gives New SO,
		        	// anything else New SR), shows the SR button and task spinner, hides the
		        	// dashboard bar, shows the second panel and loads the task list for st. This
		        	// first setTitle is replaced right away by the SO or SR title.
		        	actionBar.setTitle("Gas | New S.O.");
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("GAS | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("GAS | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            transparentbar.setVisibility(View.GONE);
			        transparentbar2.setVisibility(View.VISIBLE);
			            
			        action_dashboard.setVisibility(View.GONE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        } 
		        else if ("ELECTRIC".equals(st)) 
		        {
		        	// Same flow for ELECTRIC; the initial title is likewise replaced.
		        	actionBar.setTitle("ELECTRIC | New S.R.");
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("ELECTRIC | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("ELECTRIC | New SR");
		        	}
		        	
			        submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("SEWER".equals(st)) 
		        {
		        	// SEWER sets only the SO or SR title before the shared steps.
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("SEWER | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("SEWER | New SR");
		        	}
		        	
		        	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        } 
		        else if ("WATER".equals(st)) 
		        {
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("WATER | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("WATER | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("SANITATION".equals(st)) 
		        {
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("SANITATION | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("SANITATION | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("STREETS".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("STREETS | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("STREETS | New SR");
		        	}
		        	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        } 
		        else if ("STREETS".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		            	actionBar.setTitle("STREETS | New SO");
		        	}
		        	else
		        	{
		        	   	actionBar.setTitle("STREETS | New SR");
		        	}
		        	
		        	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("STORMWATER".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("STORMWATER | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("STORMWATER | New SR");
		        	}
		        	
		        	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("TELECOM".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("TELECOM | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("TELECOM | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("VM".equals(st)) 
		        {
		        	
		        	// VM labels its titles FLEET.
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("FLEET | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("FLEET | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("VM".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("FLEET | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("FLEET | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }
		        else if ("COMPLIANCE".equals(st)) 
		        {
		        	
		        	if ("SO".equals(action))
		        	{
		        		actionBar.setTitle("COMPLIANCE | New SO");
		        	}
		        	else
		        	{
		        		actionBar.setTitle("COMPLIANCE | New SR");
		        	}
		        	
			    	submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.VISIBLE);
		            spinner_tasks.setVisibility(View.VISIBLE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.VISIBLE);
		            
		            new getTasksByServiceType_Spinner(getActivity()).execute();
		        }

		        else if ("OPEN_MENU".equals(action)) 
		        {
		        	// OPEN_MENU recentres on the last GPS location if needed, hides every panel
		        	// and button, and clears the map without loading markers.
		        	intOnLoad = 0;
		        	provider = "gps";
		    		Location location = locationManager.getLastKnownLocation("gps");
		    		
		    		if (location != null)
		    		{
		    			onLocationChanged(location);
		    		}
		    		
		    		submit_san_pu.setVisibility(View.GONE);
			        submit_san_ll.setVisibility(View.GONE);
			        submit_san_other.setVisibility(View.GONE);
		            submit_service_request.setVisibility(View.GONE);
		            spinner_tasks.setVisibility(View.GONE);
		            
		            action_dashboard.setVisibility(View.GONE);
		            transparentbar.setVisibility(View.GONE);
		            transparentbar2.setVisibility(View.GONE);
		    		
			        mMap.clear();
		        }
		        else
		        {
		        	// Any other combination falls back to the CURRENT dashboard markers.
		        	mMap.clear();
		            
		        	action_dashboard.setVisibility(View.GONE);            
		        	transparentbar.setVisibility(View.GONE);
		        	transparentbar2.setVisibility(View.GONE);
		        
		        	new syncAddMarkers(getActivity()).execute(new String[] { "CURRENT" });
		        }
			}
			else
			{
				mMap.clear();
            
				action_dashboard.setVisibility(View.GONE);            
				transparentbar.setVisibility(View.GONE);
				transparentbar2.setVisibility(View.GONE);
	        
				new syncAddMarkers(getActivity()).execute(new String[] { "CURRENT" });
			}
		}
	}
			
	/**
	 * Fetches the task list for one service type from GetTaskByServiceType and fills the shared
	 * task spinner; used in INCIDENT mode. The progress dialog opens in onPreExecute and closes at
	 * the end of onPostExecute.
	 */
	private class getTasks_HorizontalBtns_async extends AsyncTask<String, String, String> 
	{
		String authResult;
		String btnsCode;
		ProgressDialog progressDialog;
		JSONObject json;
		Context mContext;
		
		public getTasks_HorizontalBtns_async(Context context){
		    mContext = context;
			}

		@Override
		protected void onPreExecute() 
		{
    		progressDialog = ProgressDialog.show(getActivity(), "", "Loading UI...", true);
		}

		@Override
		protected String doInBackground(String... args) 
		{
			authResult = "";
			// args[0] is the service type sent to the server, e.g. "INCIDENT".
			btnsCode = args[0];

			// The endpoint base comes from membership_data; concatenation turns an absent base
			// into the text "null" in front of the path.
			SharedPreferences prefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services = prefs.getString("member_url_web_services", null);
			boolean membership_status;
			membership_status = prefs.getBoolean("membershipValid", false);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Uses the static memberKey field rather than the stored preference.
			params.add(new BasicNameValuePair("member_key", memberKey));
			params.add(new BasicNameValuePair("service_type", btnsCode));

			HttpClient httpclient = new DefaultHttpClient();
			// The 15000 ms limit covers connecting and waiting for the reply. On a JSONException or
			// IOException authResult stays "", and onPostExecute then skips parsing and only
			// closes the dialog.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

			json = new JSONObject();
			
			try {
				// The path is appended with no separator, so any slash between base and path comes
				// from the stored base.
				HttpPost httppost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");

				for (NameValuePair nvp : params) 
				{
					String name = nvp.getName();
					String value = nvp.getValue();

					// Each pair becomes a string member of the JSON body.
					json.put(name, value);

				}

				// StringEntity(String) encodes the body as ISO-8859-1; the headers declare JSON in
				// both directions.
				httppost.setEntity(new StringEntity(json.toString()));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) 
				{
					authResult = RestClient
							.convertStreamToString(resEntity.getContent());
				}

			} catch (JSONException e) {
			} catch (IOException e) {
			} finally {
				// Releases the client's connections on every path, including after a caught
				// exception.
				httpclient.getConnectionManager().shutdown();
			}

			return authResult;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply skips parsing; the dialog is still dismissed below.
			if ("".equals(result)) 
			{
			} else {
				JSONObject jsonObj;
				
				try {
					
				final String TAG_LinesData = "ServiceRequestTasks";
						
				final String TAG_TaskCode = "TaskID";
				
				// Clears the horizontal_btns container before parsing; if parsing then throws, the
				// container stays empty.
				lls.removeAllViews();
				
				//Creating JSONObject from String
				jsonObj = new JSONObject(result);
				
				//Creating JSONArray from JSONObject
				JSONArray arrayTasks = jsonObj.getJSONArray(TAG_LinesData);
				
				// Adapter rows and stringArrayList entries are appended together, so adapter
				// position equals list index.
				final ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
				
				adapter.add("Select a Task...");
				stringArrayList = new ArrayList<String>();
				stringArrayList.add("");	    
				
			    // Example: [{"TaskID":"7","TaskDesc":"Leak"}] yields rows ["Select a Task...",
			    // "Leak"] and ids ["", "7"]. A TaskDesc that reads as "null" (getString turns a
			    // JSON null into that text) is added first, then the configuration warning opens
			    // and the loop stops.
			    for (int j=0; j<arrayTasks.length(); j++)
			    { 
			    	JSONObject myTasks = arrayTasks.getJSONObject(j);
			    	String tempStr = myTasks.getString(TAG_TaskCode).toString();
			    	stringArrayList.add(tempStr);
			    	 
					String noTasks = myTasks.getString("TaskDesc").toString();
					adapter.add(noTasks);

                    if ("null".equals(noTasks))
                    {
                    	alertDialogInvalidConfigurationTasks(mContext,"There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
                    	break;
                    }
			    }
			    
                // s1 is the taskSpinner view, the same one spinner_tasks refers to.
                s1.setAdapter(adapter);
                
    			// Saving the loggedin session information
            	SharedPreferences tasks = getActivity().getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = tasks.edit();
        		
        		editor.putString("taskids", tempTasks);
        		editor.commit();   
				} 
				catch (JSONException e) {
				     // On a JSON error the stack trace is printed; the adapter is not set and the
				     // preference is not written, but the dialog still closes.
				     e.printStackTrace();
				}
			}
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Host-side hooks; sDummyCallbacks provides empty versions.
	 */
	public interface Callbacks {

		/**
		 * Callback for when a session has been selected.
		 */
		void onSessionRoomSelected(String sesssionId, String roomName);

		/**
		 * Callback to show the currently attending partners.
		 */
		void onShowPartners();
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
	}
		
    /**
     * getInfoWindow returns null, so the map draws its default window frame around the view from
     * getInfoContents. One contents view is inflated once and refilled for each marker.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
     
       private final View mContents;
        
       CustomInfoWindowAdapter() {
           mContents = getActivity().getLayoutInflater().inflate(R.layout.hwm_custom_info_contents, null);
       }
        
       @Override
       public View getInfoWindow(Marker marker) {
            
         return null;
       }
        
       @Override
       public View getInfoContents(Marker marker) {
           render(marker, mContents);
           return mContents;
       }
        
       /**
        * Clears every text first so nothing from the previously rendered marker remains. The
        * snippet view ends hidden on every path; the address, code, task and crew views show the
        * helper values, each hidden when its value is "".
        */
       private void render(Marker marker, View view) {
            
           String title = marker.getTitle();
           
           titleUi = ((TextView) view.findViewById(R.id.title));
           snippetUi = ((TextView) view.findViewById(R.id.snippet));
           snippetAddress = ((TextView) view.findViewById(R.id.snipAddress));
           snippetCode = ((TextView) view.findViewById(R.id.snipCode));
           snippetTask = ((TextView) view.findViewById(R.id.snipTask));
           snippetCrew = ((TextView) view.findViewById(R.id.snipCrew));
           
           snippetUi.setText("");
           snippetAddress.setText("");
           snippetCode.setText("");
           snippetTask.setText("");
           snippetCrew.setText("");
           
           if(title != null){
               titleUi.setText(title);
           }else{
               titleUi.setText("");
           }
           
           String snippet = marker.getSnippet();

           snippetUi.setVisibility(View.GONE);
           
           if("".equals(snippet) || "null".equals(snippet)){
            	snippetUi.setText("");
            	snippetUi.setVisibility(View.GONE);
           }else{
               snippetUi.setVisibility(View.GONE);
           }
           
           // Markers without a helper entry show only their title; the cleared detail views keep
           // whatever visibility the previous render left.
           hwmMarkerContentHelper markerContent = contentMarkerMap.get(marker.getId());
           
           if (markerContent != null)
           {
        	   String address = markerContent.getAddress();
        	   String code = markerContent.getCode();
        	   String taskDesc = markerContent.getTaskDesc();
        	   String crew = markerContent.getCrew();
        	   
        	   if ("".equals(address) != true)
        	   {
        		   snippetAddress.setVisibility(View.VISIBLE);
        		   snippetAddress.setText(address);
        	   }
        	   else
        	   {
        		   snippetAddress.setText("");
        		   snippetAddress.setVisibility(View.GONE);
        	   }
            
        	   if ("".equals(code) != true)
        	   {
        		   snippetCode.setVisibility(View.VISIBLE);
        		   snippetCode.setText(code);
        		}
        	   else
        	   {
        		   snippetCode.setText("");
        		   snippetCode.setVisibility(View.GONE);
        	   }
        	   
        	   if ("".equals(taskDesc) != true)
        	   {
        		   snippetTask.setVisibility(View.VISIBLE);
        		   snippetTask.setText(taskDesc);
        	   }
        	   else
        	   {
        		   snippetTask.setText("");
        		   snippetTask.setVisibility(View.GONE);
        	   }
        	   
        	   if ("".equals(crew) != true)
        	   {
        		   snippetCrew.setVisibility(View.VISIBLE);
        		   // Crew is shown as "assigned to " followed by the crew value.
        		   snippetCrew.setText("assigned to " + crew);
        	   }
        	   else
        	   {
        		   snippetCrew.setText("");
        		   snippetCrew.setVisibility(View.GONE);
        	   }
           }
       }
       
    }

	/**
	 * Resets the details, refills them from the marker's helper, then dispatches. The field action
	 * is tested first (PILOT, VALVE or INCIDENT, then BARHOLE, LEAK_DETECTION, COMMERCIAL,
	 * RESIDENTIAL, DAMAGE_ASSESSMENT); only when none matches does the marker status decide: CP
	 * opens the job costing web view, and any status other than R, C or DEFAULT_CITY, including
	 * "", opens the job detail dialog.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) 
	{
		markerID = "";
		sCode = "";
		sAddress = "";
		sTaskDesc = "";
		sCrew = "";
		sRecStatus = "";
		sStatus = "";
		sServiceTypeCode = "";
		sModuleCode = "";
		sJobReportNo = "";
		
		hwmMarkerContentHelper markerContent = contentMarkerMap.get(marker.getId());
		
		if (markerContent != null)
 		{
         	   sAddress = markerContent.getAddress();
         	   sCode = markerContent.getCode();
         	   sTaskDesc = markerContent.getTaskDesc();
         	   sCrew = markerContent.getCrew();
         	   sRecStatus = markerContent.getRecStatus();
         	   sStatus = markerContent.getStatus();
         	   sServiceTypeCode = markerContent.getServiceTypeCode();
         	   sModuleCode = markerContent.getModuleCode();
         	   sJobReportNo = markerContent.getJobReportNo();
 		}
		
		if ("PILOT".equals(action) || "VALVE".equals(action) || "INCIDENT".equals(action))
        {
			// The marker's code becomes markerID, which SendTaskQuickNotification sends as
			// rec_source_ref_no for "OFF"; a code of "" opens no dialog.
			markerID = sCode;
	    	if (("".equals(markerID)) != true)
	    	{
	    		alertDialogCloseMarker("Turn On Pilot for " + sAddress,"OFF");
	    	}
        }
		else if ("BARHOLE".equals(action))
		{
			// Marker Removal
			markerID = sCode;
	    	if (("".equals(markerID)) != true)
	    	{
	    		alertDialogCloseMarker("Remove Barhole Recording for " + sAddress,"OFF");
	    	}
		}
		else if ("LEAK_DETECTION".equals(action))
		{
			// Marker Removal
			markerID = sCode;
	    	if (("".equals(markerID)) != true)
	    	{
	    		alertDialogCloseMarker("Remove Leak Detection Recording for " + sAddress,"OFF");
	    	}
		}
		else if ("COMMERCIAL".equals(action))
        {
			// Title and snippet of the marker are passed on as job and task codes.
			String job_code = marker.getTitle();
			String task_code = marker.getSnippet();
			Intent iJobDetail = new Intent(getActivity(), hwmJobDetailActivity.class);
			Bundle bJobDetail = new Bundle();

			bJobDetail.putString("action", "COMMERCIAL");
			bJobDetail.putString("job_code", job_code);
			bJobDetail.putString("task_code", task_code);
		       
			iJobDetail.putExtras(bJobDetail);
			startActivity(iJobDetail);
            
        }
        else if (("RESIDENTIAL".equals(action)) == true) 
        {
        	String job_code = marker.getTitle();
			String task_code = marker.getSnippet();

			Intent iJobDetail = new Intent(getActivity(), hwmJobDetailActivity.class);
			Bundle bJobDetail = new Bundle();

			bJobDetail.putString("action", "RESIDENTIAL");
			bJobDetail.putString("job_code", job_code);
			bJobDetail.putString("task_code", task_code);
		       
			iJobDetail.putExtras(bJobDetail);
			startActivity(iJobDetail);            
        }        
        
        else if (("DAMAGE_ASSESSMENT".equals(action)) == true) 
        {
        	// Requires a stored tapped location; tapFlag returns to 0 only after the dialog
        	// activity has been started.
        	if (tapFlag == 1)
    		{
    			Intent iJobDetail = new
    					Intent(getActivity(), hwmJobDetailActivityDialog.class);
    			Bundle bJobDetail = new Bundle();

    			bJobDetail.putString("action", action);
    			bJobDetail.putString("service_type", service_type);
    			
    			bJobDetail.putString("job_action", action);
    			bJobDetail.putString("job_type", service_type);
    			
    			bJobDetail.putString("job_code", sProjecCode);
    			
    			bJobDetail.putString("Address", currentpremise);
    			bJobDetail.putString("Locality", currentcity);
    			bJobDetail.putString("PostalCode", currentpostalcode);
    			bJobDetail.putString("StateName", currentstate);
    			bJobDetail.putString("CountryCode", currentcountrycode);
    			bJobDetail.putString("Latitude", String.valueOf(currentlat));
    			bJobDetail.putString("Longitude", String.valueOf(currentlng));

    			iJobDetail.putExtras(bJobDetail);
    			startActivity(iJobDetail);
    			
    			tapFlag = 0;
    		}
    		else
    		{
    			alertDialogInvalidCredentials("Please tap the map. Then send this location.");
    		}
        	
        }
        else if ("CP".equals(sStatus)) 
        {
        	// The base comes from membership_data member_url and the page from R.string.so_close.
        	// Example: sJobReportNo "" and sCode "123" give a query of mode=edit&wo=123; a
        	// non-empty job report number uses jrno instead.
        	SharedPreferences prefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    		String member_url = prefs.getString("member_url", null);
    		
            prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

    		String memberID = prefs.getString("memberID", null);
    		String ticketID = sCode;
    		
    		Intent iPopupWebView = new Intent(getActivity(), hwmPopupWebView.class);
    		Bundle bPopupWebView = new Bundle();
    		bPopupWebView.putString("dashboard_mode", sDashboardMode);
    		
    		if (("".equals(sJobReportNo)) != true)
    		{
    			bPopupWebView.putString("requested_job_cost_url", member_url + getString(R.string.so_close) + "?mode=edit&jrno=" + sJobReportNo);	
    		}
    		else
    		{
    			bPopupWebView.putString("requested_job_cost_url", member_url + getString(R.string.so_close) + "?mode=edit&wo=" + ticketID);    			
    		}

    		iPopupWebView.putExtras(bPopupWebView);
			
			startActivity(iPopupWebView);
    		
        }
        else if (!"R".equals(sStatus) && !"C".equals(sStatus) && !"DEFAULT_CITY".equals(sStatus)) 
		{
			String job_code = sCode;
			String task_code = sTaskDesc;

			Intent iJobDetail = new Intent(getActivity(), hwmJobDetailActivityDialog.class);
			Bundle bJobDetail = new Bundle();
			
			// Action sent to the detail dialog: SO when the record status is A, else SO when the
			// module code is SO, otherwise SR; e.g. status P with module SR gives SR.
			if (("A".equals(sRecStatus)) == true) 
			{
				bJobDetail.putString("action", "SO");
			}
			
			else if ("SO".equals(sModuleCode))
			{
				bJobDetail.putString("action", "SO");
			}
			else
			{
				bJobDetail.putString("action", "SR");
			}
			
			bJobDetail.putString("rec_status", sRecStatus);
			bJobDetail.putString("dashboard_mode", sDashboardMode);
			bJobDetail.putString("service_type_code", sServiceTypeCode);
			bJobDetail.putString("job_code", job_code);
			bJobDetail.putString("task_code", task_code);
		       
			iJobDetail.putExtras(bJobDetail);
			startActivity(iJobDetail);
		}
	}    
	
	/**
	 * Asks for confirmation with a comment box. On Yes the comment is read, prefixed with the task
	 * text when sTaskDesc is not "" ("Valve 4" and "closed" give "Before: Valve 4; After:
	 * closed"), and sent with taskID, which every caller passes as "OFF".
	 */
	public void alertDialogCloseMarker(String title, String taskID) 
	{
		sComments = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
        final View textEntryView = factory.inflate(R.layout.popup_comment, null);    	  
    	    	  
    	builder.setView(textEntryView);
		builder.setTitle("Confirmation");
		builder.setMessage(title);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				EditText txtComment = (EditText) textEntryView.findViewById(R.id.txtComments);
				
    	    	sComments = txtComment.getText().toString();
    	    	
    	    	if ("".equals(sTaskDesc)!=true)
    	    	{
    	    	   	sComments = "Before: " + sTaskDesc + "; After: " + sComments;
    	    	}

		    	new SendTaskQuickNotification(getActivity()).execute(new String[] {taskID });
         	}
		});
		builder.setNegativeButton("Back to Map",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
						dialog.cancel();
					}
				});
		builder.show();

	}
	 
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	};
	
	/**
	 * Forwards the fix to mListener when it is set. With intOnLoad 0, a fix outside the visible
	 * region recentres at zoom 18 and sets intOnLoad to 1, so later fixes do not recentre until a
	 * mode switch or Refresh Location sets it back to 0. A fix already in view leaves intOnLoad at 0.
	 */
	public void onLocationChanged(Location location) 
	{
	    if(mListener != null) 
	    {
            mListener.onLocationChanged(location);
        }

        LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

    	if (intOnLoad != 1)
    	{
    		if(!latLngBounds.contains(new LatLng(location.getLatitude(), location.getLongitude())))
	    	{
	    		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
	    		intOnLoad = 1;
	    	}
    	}
	}
	 
	/**
	 * Sets up one of the on/off recording modes. The title depends on action: BARHOLE and
	 * LEAK_DETECTION have their own, and every other action, PILOT included, gets Valves
	 * Open/Closed. The fields service_type and action set here drive marker clicks, info window
	 * clicks and SendTaskQuickNotification.
	 */
	private void initOnOffFeatureUI(String service_type, String action) 
	{
		if ("BARHOLE".equals(action))
		{
			actionBar.setTitle(service_type + " | Bar Hole Recording");
		}
		else if ("LEAK_DETECTION".equals(action))
		{
			actionBar.setTitle(service_type + " | LEAK DETECTION");
		}
		else
		{
			actionBar.setTitle(service_type + " | Valves Open/Closed");
		}
		
        this.service_type = service_type;
        this.action = action;
        
        intOnLoad = 0;
        provider = "gps";
		// The last GPS location, if any, may recentre the map before markers for the action are
		// requested.
		Location location = locationManager.getLastKnownLocation("gps");
		
		if (location != null)
		{
			onLocationChanged(location);
		}
        
    	mMap.clear();
                    
    	submit_san_pu.setVisibility(View.GONE);
        submit_san_ll.setVisibility(View.GONE);
        submit_san_other.setVisibility(View.GONE);
		submit_service_request.setVisibility(View.GONE);
        spinner_tasks.setVisibility(View.GONE);
        
        action_dashboard.setVisibility(View.GONE);
        transparentbar.setVisibility(View.GONE);
        transparentbar2.setVisibility(View.GONE);
        
        new syncAddMarkers(getActivity()).execute(new String[] { action });
        // Zooms to 18 at once; when markers arrive, syncAddMarkers replaces this view with one
        // fitting their bounds.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}
	
	/**
	 * Non-cancelable prompt. Back only closes it. Refresh Location zooms to 18, turns on the
	 * location layer, resets intOnLoad and recentres on the last GPS location; without permission
	 * the SecurityException skips the rest of that block and shows a toast. The dialog closes
	 * either way.
	 */
	public void alertDialogInvalidCredentials( String title) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage(title);
		builder.setCancelable(false)
				.setPositiveButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.cancel();
					}
				})
				.setNegativeButton("Refresh Location",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
						        mMap.moveCamera(CameraUpdateFactory.zoomTo(18));
						        try {
						        mMap.setMyLocationEnabled(true);
					            
								intOnLoad = 0;
						        provider = "gps";
								Location location = locationManager.getLastKnownLocation(provider);
								
								if (location != null)
								{
									onLocationChanged(location);
								}
						        } catch (SecurityException ex) {
						        	Toast.makeText(getActivity(),"Sorry, application does not have permissions for location.",Toast.LENGTH_SHORT).show();
						        }

								dialog.cancel();
							}
						});

		builder.create().show();

	}
	
	/**
	 * Both buttons only close the dialog, since an AlertDialog dismisses itself on any button
	 * press; myContext is not used, the builder takes getActivity().
	 */
	public void alertDialogInvalidConfigurationTasks(Context myContext, String title) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Invalid Configuration");
		builder.setMessage(title);
		builder.setCancelable(false)
				.setPositiveButton("Home", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton("Back to Menu",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		builder.create().show();

	}
	
	/**
	 * Extracts the id from a reply whose first colon is after index 0: the text between the first
	 * and second colon loses its first and last characters. Example: x:"123" gives 123. A reply
	 * with no colon, or whose first colon is at index 0, is used whole. Upload sends action,
	 * service_type and the trimmed id to UploadsListActivity.
	 */
	public void alertDialogJobSuccess(final Context myContext, String title, String wo_so) 
	{
		if (wo_so.indexOf(':') > 0)
		{
			String parts[] = wo_so.split(":");
			wo_so = parts[1].substring(1,parts[1].length()-1);
		}
		
		final String successresults = wo_so;
 	   	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Requested Result");
		builder.setMessage(title);
		builder.setCancelable(false)
				.setPositiveButton("Home", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNeutralButton("Upload",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent iJobDetail = new Intent(getActivity(),
				  						UploadsListActivity.class);
				  				Bundle bJobDetail = new Bundle();

				  				bJobDetail.putString("recsource", action);
				  				bJobDetail.putString("servicetype", service_type);
				  				bJobDetail.putString("wosoid", successresults.trim());
				  				
				  				iJobDetail.putExtras(bJobDetail);
				  				startActivity(iJobDetail);
							}
						})
				.setNegativeButton("Back to Menu",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		
		builder.create().show();

	}
	
	/**
	 * Fetches tasks for the service type in st from GetTaskByServiceType, reading memberKey and
	 * the base from preferences, and fills the shared task spinner in the same way as
	 * getTasks_HorizontalBtns_async.
	 */
	private class getTasksByServiceType_Spinner extends AsyncTask<String, String, String> 
	{
		 ProgressDialog progressDialog;
		 Context mContext;
		 String results;
		 
		 public getTasksByServiceType_Spinner(Context context){
		 mContext = context; 
		}
		 
	    @Override
	    protected void onPreExecute()
	    {
	    	progressDialog = ProgressDialog.show(getActivity(), "", "Fetching Data", true); 
	    }
	    
	    protected String doInBackground( String... param ) 
	    {
	    	results = "";
	    	
	    	SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
    		String memberKey = prefs.getString("memberKey", null);
    		
    		prefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    		String member_url_web_services = prefs.getString("member_url_web_services", null);
    		
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("member_key",memberKey));
    		params.add(new BasicNameValuePair("service_type",st));

			JSONObject json = new JSONObject();
			HashMap<String, String> list = new HashMap<String, String>();
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
			15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);
			
			try {
				HttpPost httppost = new HttpPost(member_url_web_services
				+ "hwServices/CISService.svc/GetTaskByServiceType");				

				// Add your data
				for (NameValuePair nvp : params) {
					String name = nvp.getName();
					String value = nvp.getValue();
					list.put(name, value);

					json.put(name, value);

				}

				httppost.setEntity(new StringEntity(json.toString()));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
			
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {
					results = RestClient.convertStreamToString(resEntity.getContent());	
					// The raw reply is wrapped in an object before parsing; Android's org.json
					// accepts the single-quoted key. Example: [{"TaskID":"7","TaskDesc":"Leak"}]
					// becomes {'ServiceRequestTasks':[...]}. With no entity, or after an
					// exception, results stays "" and onPostExecute skips parsing.
					results = "{'ServiceRequestTasks':" + results + "}";					
				}

			} catch (JSONException e) {
				Log.e("HiperWeb", "JSON parse error: " + e.toString());
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				Log.e("HiperWeb", "HttpPost error: " + e.toString());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
			return results;
		}
	    
	    @Override
	    protected void onPostExecute(String results)
	    {	
	    	
	    	super.onPostExecute(results);
	    	JSONObject jsonObj;
			
			// An empty reply leaves the spinner as it was.
			if ("".equals(results)) 
			{
			} 
			else 
			{  
				try
				{
					// Creating JSONObject from String
					Log.i("Read from server", results);
					
					jsonObj = new JSONObject(results);
					
					final String TAG_LinesData = "ServiceRequestTasks";
					final String TAG_TaskCode = "TaskID";
					
					final ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
					
					//Creating JSONArray from JSONObject
					JSONArray arrayTasks = jsonObj.getJSONArray(TAG_LinesData);
					
					adapter.add("Select a Task...");
					stringArrayList = new ArrayList<String>();
					stringArrayList.add("");	    
				    
				    for (int j=0; j<arrayTasks.length(); j++){ 
				    	JSONObject myTasks = arrayTasks.getJSONObject(j);
				    	String tempStr = myTasks.getString(TAG_TaskCode).toString();
				    	stringArrayList.add(tempStr);
						
						String noTasks = myTasks.getString("TaskDesc").toString();
						adapter.add(noTasks);
						
						// A TaskDesc of "null" opens the configuration warning after the row has
						// been added, and stops the loop.
						if ("null".equals(noTasks))
	                    {
	                    	alertDialogInvalidConfigurationTasks(mContext,"There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");
	                    	break;
	                    }
				    }
				    
				    s1.setAdapter(adapter);
		            
	    			// Saving the loggedin session information
	            	SharedPreferences tasks = getActivity().getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = tasks.edit();
	        		
	        		editor.putString("taskids", tempTasks);
	        		editor.commit();   	
	        		
				} catch (JSONException e) {
				     e.printStackTrace();
				}

			}
	    	
	    	progressDialog.dismiss();
	    }
	     
	}
	
	/**
	 * Reverse-geocodes one position in the background and stores its address parts, its
	 * coordinates and tapFlag 1 for the send buttons, then sends an "ON" quick notification.
	 * tapFlag and the coordinates are set even when the lookup fails or finds nothing.
	 */
	private class ReverseGeocodingTask_NoInfoBox extends AsyncTask<LatLng, Void, String> 
	{
		ProgressDialog progressDialog;
		Context mContext;
		 
		public ReverseGeocodingTask_NoInfoBox(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(getActivity(), "", "Retrieving Data", true); 
		}
		
		@Override
		protected String doInBackground(LatLng... params) 
		{
			Geocoder geocoder = new Geocoder(mContext);
		    double latitude = params[0].latitude;
		    double longitude = params[0].longitude;
		    
		    List<Address> addresses = null;
		    
		    try 
		    {
		    	// An IOException leaves addresses null; the stack trace is printed.
		    	addresses = geocoder.getFromLocation(latitude, longitude, 1);
		    } 
		    catch (IOException e1) 
		    {
		    	e1.printStackTrace();
		    }
		    
		    String addressText = "";
		 
		    if (addresses != null && addresses.size() > 0 ) 
		    {            
		        Address address = addresses.get(0);
		        // Example: address lines ["1 Main St", "Town"] give max index 1, so the text
		        // starts with "1 Main St"; a single-line address has max index 0 and starts with
		        // an empty first part, as in ", Town, Country". A null locality or country appears
		        // as "null".
		        addressText = String.format("%s, %s, %s",
		            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
		            address.getLocality(),
		            address.getCountryName());
		             
		        String locality = address.getLocality();
		        currentcity = address.getLocality();
		        currentcounty = address.getSubAdminArea();
		        currentstreetnumber = address.getSubThoroughfare();
		        currentneighborhood = address.getSubLocality();
		        currentpremise = address.getAddressLine(0);
		        currentstate = address.getAdminArea();
		        currentpostalcode = address.getPostalCode();
		        currentcountrycode = address.getCountryCode();
		    }
		 
		    tapFlag = 1;
            
		    currentlat = latitude;
		    currentlng = longitude;
		    currentaddress = addressText;
            
		    return addressText;
		}
		 
		@Override
		protected void onPostExecute(String addressText) {
			super.onPostExecute(addressText);
			
			progressDialog.dismiss();
			
	    	// Sends ConditionCode ON for the newly stored location.
	    	new SendTaskQuickNotification(getActivity()).execute(new String[] { "ON" });
		}
	}
		
	/**
	 * Posts the current tapped location, task and mode to the GPSTracker endpoint. The text shown
	 * afterwards is the server's reply.
	 */
	private class SendTaskQuickNotification extends AsyncTask<String, Void, String> 
	{
		ProgressDialog progressDialog;
		Context mContext;
		 
		public SendTaskQuickNotification(Context context){
		    mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
    		progressDialog = ProgressDialog.show(getActivity(), "", "Sending Data", true);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			// params[0] is "OFF" from the close-marker dialog, "ON" after reverse geocoding or
			// "PICKUP" from the pickup button; it is sent as TaskID.
			String sTaskID = params[0];
			
            // Sets up CookieSyncManager for the given context before the request.
            CookieSyncManager.createInstance(mContext);
     		
            SharedPreferences prefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    		String member_url_web_services = prefs.getString("member_url_web_services", null);
            
            prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
    		String memberKey = prefs.getString("memberKey", null);
    		String memberID = prefs.getString("memberID", null);
    		String userCode = prefs.getString("userCode", null);
    		String employeeID = prefs.getString("employeeID", null);
    		String name = prefs.getString("userName", null);    	
        	
    		boolean isLoginValid;
    		isLoginValid = prefs.getBoolean("loginValid", true);
              
            List<NameValuePair> custom_parameters = new ArrayList<NameValuePair>();
            custom_parameters.add(new BasicNameValuePair("member_key", memberKey));
            custom_parameters.add(new BasicNameValuePair("user_code", userCode));
            custom_parameters.add(new BasicNameValuePair("Address",currentpremise));
            custom_parameters.add(new BasicNameValuePair("Locality",currentcity));
            custom_parameters.add(new BasicNameValuePair("PostalCode",currentpostalcode));
            custom_parameters.add(new BasicNameValuePair("StateName",currentstate));
            custom_parameters.add(new BasicNameValuePair("CountryCode",currentcountrycode));
            custom_parameters.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
            custom_parameters.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
            custom_parameters.add(new BasicNameValuePair("Northernly",""));
            custom_parameters.add(new BasicNameValuePair("Easterly",""));
            
            if (("".equals(sComments)) != true)
			{
                custom_parameters.add(new BasicNameValuePair("comments",sComments));
			}
            
            custom_parameters.add(new BasicNameValuePair("TaskID",sTaskID));
            custom_parameters.add(new BasicNameValuePair("SvcType",service_type));
            
            // Only "OFF" gives ConditionCode OFF; "ON" and "PICKUP" both give ON.
            if ("OFF".equals(sTaskID))
            {
            	 custom_parameters.add(new BasicNameValuePair("ConditionCode","OFF"));  
            }
            else
            {
            	 custom_parameters.add(new BasicNameValuePair("ConditionCode","ON"));  
            }
            
            // An action of a single space maps to rec_source GOOGLE; any other value, null
            // included, is sent as is.
            if (" ".equals(action))
            {
                custom_parameters.add(new BasicNameValuePair("rec_source","GOOGLE"));
            }
            else
            {
                custom_parameters.add(new BasicNameValuePair("rec_source",action));
            }
            
            if (("".equals(sTrackingID)) != true)
			{
            	custom_parameters.add(new BasicNameValuePair("tracking_id",sTrackingID));	
			}
            
            // For "OFF" the clicked marker's code in markerID identifies the record; otherwise
            // markerID is set to "0" and sRecSourceNo is sent.
            if ("OFF".equals(sTaskID))
            {
                custom_parameters.add(new BasicNameValuePair("rec_source_ref_no",markerID));
            }
            else
            {
            	markerID = "0";
            	custom_parameters.add(new BasicNameValuePair("rec_source_ref_no",sRecSourceNo));
            }
            
			String sessionid = null;
        	if (String.valueOf(currentlat) != "")
    		{
        		// The value returned by sendJson is the text onPostExecute shows.
        		sessionid = RestClient.getInstance().sendJson(custom_parameters,
    					member_url_web_services + "hwServices/CISService.svc/GPSTracker");
    		}
			CookieManager cookieManager = CookieManager.getInstance();
			return sessionid;
		}
		
		@Override
		protected void onPostExecute(String sessionid)
		{
			super.onPostExecute(sessionid);
			
			progressDialog.dismiss();
	        
			if (currentpremise != "")
			{
				Toast.makeText(mContext,sessionid,Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(mContext,"Please Try Again",Toast.LENGTH_LONG).show();
			}
			
			// After a send in an on/off or incident mode the map is cleared and that mode's
			// markers are reloaded, so the markers reflect the server's current data.
			if ("PILOT".equals(action))
			{
				mMap.clear();
        		new syncAddMarkers(getActivity()).execute(new String[] { "PILOT" });
			}
			else if ("BARHOLE".equals(action))
			{
				mMap.clear();
        		new syncAddMarkers(getActivity()).execute(new String[] { "BARHOLE" });				
			}
			else if ("LEAK_DETECTION".equals(action))
			{
				mMap.clear();
        		new syncAddMarkers(getActivity()).execute(new String[] { "LEAK_DETECTION" });				
			}
			else if ("VALVE".equals(action))
			{
				mMap.clear();
				new syncAddMarkers(getActivity()).execute(new String[] { "VALVE" });                    
            }
			else if ("INCIDENT".equals(action))
			{
				mMap.clear();
				new syncAddMarkers(getActivity()).execute(new String[] { "INCIDENT" });                    
            }
		}
	}
	
	/**
	 * Submits a new SR or SO for the stored location and selected task to the GPSTracker endpoint,
	 * then shows the reply in alertDialogJobSuccess. The constructor ignores its argument, so
	 * mContext here is the fragment's field.
	 */
	private class SendTask extends AsyncTask<String, Void, String> 
	{
		ProgressDialog progressDialog;
		 
		public SendTask(Context context){
		}
		
		@Override
		protected void onPreExecute() 
		{
    		progressDialog = ProgressDialog.show(getActivity(), "", "Sending Data", true);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
            
            String sTaskID = params[0];
			
            CookieSyncManager.createInstance(mContext);
     		CookieManager cookieManager = CookieManager.getInstance();
            // All cookies are removed before the send.
            cookieManager.removeAllCookie();
     		
            SharedPreferences prefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    		String member_url_web_services = prefs.getString("member_url_web_services", null);
            
            prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
    		String memberKey = prefs.getString("memberKey", null);
    		String memberID = prefs.getString("memberID", null);
    		String userCode = prefs.getString("userCode", null);
    		String employeeID = prefs.getString("employeeID", null);
    		String name = prefs.getString("userName", null);    	
        	boolean isLoginValid;
    		isLoginValid = prefs.getBoolean("loginValid", true);
		
            List<NameValuePair> custom_parameters = new ArrayList<NameValuePair>();
            custom_parameters.add(new BasicNameValuePair("member_key", memberKey));
            custom_parameters.add(new BasicNameValuePair("user_code", userCode));
            custom_parameters.add(new BasicNameValuePair("Address",currentpremise));
            custom_parameters.add(new BasicNameValuePair("Locality",currentcity));
            custom_parameters.add(new BasicNameValuePair("PostalCode",currentpostalcode));
            custom_parameters.add(new BasicNameValuePair("StateName",currentstate));
            custom_parameters.add(new BasicNameValuePair("CountryCode",currentcountrycode));
            custom_parameters.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
            custom_parameters.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
            custom_parameters.add(new BasicNameValuePair("Northernly",""));
            custom_parameters.add(new BasicNameValuePair("Easterly",""));
            custom_parameters.add(new BasicNameValuePair("TaskID",sTaskID));
            // SvcType falls back to st when service_type is null, as in the service-type modes
            // where initOnOffFeatureUI never ran.
            custom_parameters.add(new BasicNameValuePair("SvcType", service_type != null ? service_type : st));
            custom_parameters.add(new BasicNameValuePair("SOConditionCode",""));
            
            // rec_source follows action: SR or SO as is, anything else GOOGLE.
            if ("SR".equals(action))
            {
               	custom_parameters.add(new BasicNameValuePair("rec_source","SR"));
            }
            else if ("SO".equals(action))
            {
               	custom_parameters.add(new BasicNameValuePair("rec_source","SO"));
            }
            else
            {
            	custom_parameters.add(new BasicNameValuePair("rec_source","GOOGLE"));	
            }
            
            // rec_source_ref_no is the current markerID, as last set by a marker click, an info
            // window click or a quick notification.
            custom_parameters.add(new BasicNameValuePair("rec_source_ref_no",markerID));
        		
			String sessionid = RestClient.getInstance().sendJson(custom_parameters,member_url_web_services + "hwServices/CISService.svc/GPSTracker");
			
			return sessionid;
		}
		
		@Override
		protected void onPostExecute(String sessionid) 
		{
			super.onPostExecute(sessionid);
			
			progressDialog.dismiss();
	        
			// The reply is both the message prefix and the text from which alertDialogJobSuccess
			// extracts the id.
			alertDialogJobSuccess(mContext,sessionid + " Submit another service request or go back to your dashboard.", sessionid);
		}
	}
	
	/**
	 * Loads markers for one request key and draws them. doInBackground maps the key to an endpoint
	 * and parameters; onPostExecute builds one icon per located record, labels it, stores its
	 * details in contentMarkerMap and fits the camera to all of them. The constructor assigns the
	 * fragment's mContext.
	 */
	private class syncAddMarkers extends AsyncTask<String, Void, String> 
	{
		ProgressDialog progressDialog;
		String results;
		/**
		 * Shared Paint; dashboard rows replace it with the one from
		 * hwmMapUtils.getMapTextPaintColor, and the on/off and incident branches set the
		 * properties they draw with.
		 */
		Paint paint = new Paint();
		Point screenPixelLocation = new Point();
        
		int mTextSize = 23;
		
	    String markerrequest;
	    String markerTitle = "";
          
	    String lTaskDesc = "";
	    String lTaskCode = "";
	    String lPriorityLevel = "";
	    String lCode = "";
	    String lTask = "";
	    String lDesc = "";
	    String lServiceType = "";
	    String lRecStatus = "";
	    String lCrew = "";
	    String sStatus = "";
	    
	    public syncAddMarkers(Context context){
		    mContext = context;
		}
		
		@Override
		 protected void onPreExecute() 
		 {
		 	// Indeterminate and not cancelable by the user; onPostExecute dismisses it.
		 	progressDialog = ProgressDialog.show(getActivity(), "", "", true, false); 
		 }
		 
		 
		 protected String doInBackground( String... args ) 
		 {
			 markerrequest = args[0];
			 
			 // Cleared before each load.
			 sDashboardMode = "";

		     SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

			 String memberKey = prefs.getString("memberKey", null);
			 String user_code = prefs.getString("userCode", null);
			 String member_url_web_services = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE)
					 .getString("member_url_web_services", null);
			
			String member_request = "";
			String member_request_filter = "";
			
			String service_type_code = "";
			String rec_source = "";
			
			String task_code = "";

		    // Request keys: PILOT and BARHOLE query GAS, LEAK_DETECTION and VALVE query WATER, all
		    // as active_markers filtered ON with task ON; PASTDUE, CURRENT, FUTURE and UNASSIGNED
		    // ask for map_dashboard_all; COMMERCIAL asks for my_route_detail; anything else,
		    // INCIDENT included, asks for current with rec_source DASHBOARD.
		    if ("PILOT".equals(markerrequest))
            {
            	service_type_code = "GAS";
            	member_request = "active_markers";
            	member_request_filter = "ON";
            	rec_source = "PILOT";
            	
            	task_code = "ON";
            }
		    else if ("BARHOLE".equals(markerrequest))
            {
            	service_type_code = "GAS";
            	member_request = "active_markers";
            	member_request_filter = "ON";
            	rec_source = "BARHOLE";
            	task_code = "ON";
            }
		    else if ("LEAK_DETECTION".equals(markerrequest))
            {
            	service_type_code = "WATER";
            	member_request = "active_markers";
            	member_request_filter = "ON";
            	rec_source = "LEAK_DETECTION";
            	task_code = "ON";
            }
            else if ("VALVE".equals(markerrequest))
            {
            	
            	service_type_code = "WATER";
            	member_request = "active_markers";
            	member_request_filter = "ON";
            	rec_source = "VALVE";
            	task_code = "ON";
            }
            else if ("PASTDUE".equals(markerrequest) || 
            		 "CURRENT".equals(markerrequest) || 
            		 "FUTURE".equals(markerrequest) || 
            		 "UNASSIGNED".equals(markerrequest))
            {
            	member_request = "map_dashboard_all";
            	member_request_filter = "";
            	rec_source = "DASHBOARD";
            	service_type_code = "";
            	task_code = "";
            }
		    else if ("COMMERCIAL".equals(markerrequest))
            {
            	member_request = "my_route_detail";
            	member_request_filter = "COMMERCIAL";
            	rec_source = "";
            	service_type_code = "SANITATION";
            	task_code = "PICKUP";
            }
		    else
		    {
		    	member_request = "current";
            	member_request_filter = "";
            	rec_source = "DASHBOARD";
            	service_type_code = "";
            	task_code = "";
		    }
			
				
			// DASHBOARD requests go to MemberDataA with four parameters; all others go to MapData
			// with seven, plus tracking_id when sTrackingID is not "".
			if (("DASHBOARD".equals(rec_source)) == true)
			{
				List<NameValuePair> parmaters = new ArrayList<NameValuePair>();
	
				parmaters.add(new BasicNameValuePair("member_key",memberKey));
				parmaters.add(new BasicNameValuePair("member_request",member_request));

				parmaters.add(new BasicNameValuePair("user_code",user_code));
				parmaters.add(new BasicNameValuePair("rec_source",rec_source));
				
				HttpClient httpclient = new DefaultHttpClient();
	
				// Setting the Connection timeout as 15 seconds
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),15000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(),15000);
				
				JSONObject json = new JSONObject();
				
				try {
					HttpPost httppost = new HttpPost(member_url_web_services
					+ "hwServices/CISService.svc/MemberDataA");
	
					// Add your data
					for (NameValuePair nvp : parmaters) 
					{
						String name = nvp.getName();
						String value = nvp.getValue();		
						
						json.put(name, value);
					}
	
					// Execute HTTP Post Request
					
					httppost.setEntity(new StringEntity(json.toString()));
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Content-type", "application/json");
	
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
	
					if (resEntity != null) 
					{
						// results starts as null and stays null when there is no entity or an
						// exception is caught; onPostExecute then parses {'Markers':null},
						// getJSONArray throws, the error is logged and no marker is added.
						results = RestClient.convertStreamToString(resEntity.getContent());
					}
				} catch (JSONException e) 
				{
					Log.e("HiperWeb", "JSON parse error: " + e.toString());
				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					Log.e("HiperWeb", "HttpPost error: " + e.toString());
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
			else
			{
				List<NameValuePair> parmaters = new ArrayList<NameValuePair>();
	
				parmaters.add(new BasicNameValuePair("member_key",memberKey));
				parmaters.add(new BasicNameValuePair("member_request",member_request));
				parmaters.add(new BasicNameValuePair("member_request_filter",member_request_filter));
				parmaters.add(new BasicNameValuePair("user_code",user_code));
				parmaters.add(new BasicNameValuePair("service_type_code",service_type_code));
				parmaters.add(new BasicNameValuePair("rec_source",rec_source));
				parmaters.add(new BasicNameValuePair("task_code",task_code));
				
				if (("".equals(sTrackingID)) != true)
				{
					parmaters.add(new BasicNameValuePair("tracking_id",sTrackingID));	
				}
				
				HttpClient httpclient = new DefaultHttpClient();
	
				// Setting the Connection timeout as 15 seconds
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),15000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(),15000);
				
				JSONObject json = new JSONObject();
				
				try {
					HttpPost httppost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MapData");
	
					// Add your data
					for (NameValuePair nvp : parmaters) 
					{
						String name = nvp.getName();
						String value = nvp.getValue();		
						
						json.put(name, value);
					}
	
					// Execute HTTP Post Request
					
					httppost.setEntity(new StringEntity(json.toString()));
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Content-type", "application/json");
	
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
	
					if (resEntity != null) 
					{
						results = RestClient.convertStreamToString(resEntity.getContent());				
					}
	
				} catch (JSONException e) 
				{
					Log.e("HiperWeb", "JSON parse error: " + e.toString());
				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					Log.e("HiperWeb", "HttpPost error: " + e.toString());
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
			
			return results;
		 }
		      
		 protected void onPostExecute(String results)
		 {	
		    final JSONObject jsonObj;
			
			try
			{
				
				final String TAG_LinesData = "Markers";
				final String TAG_Latitude = "latitude";
				final String TAG_Longitude = "longitude";
			
				// The reply is expected to be a JSON array and is wrapped under Markers before
				// parsing.
				results = "{'Markers':" + results + "}";
				
				//Creating JSONObject from String
				jsonObj = new JSONObject(results);
							
				//Creating JSONArray from JSONObject
				final JSONArray arrayMarkers = jsonObj.getJSONArray(TAG_LinesData);
				
				// position holds the last added point; it stays null when no row had a usable
				// latitude, and then the camera is left alone.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				LatLng position = null;
				 
			    for (int i=0; i<arrayMarkers.length(); i++)
			    { 
			    	String tempLat = arrayMarkers.getJSONObject(i).getString(TAG_Latitude);
			    	String tempLng = arrayMarkers.getJSONObject(i).getString(TAG_Longitude);
			        
			        // Filter only the locations that have lat and lng
			    	if (!tempLat.equals("") && !"null".equals(tempLat)) 
			    	{
					
			    		position = new LatLng(arrayMarkers.getJSONObject(i).getDouble(TAG_Latitude),
			    				arrayMarkers.getJSONObject(i).getDouble(TAG_Longitude));
			    		
			    		String lDetail = "";
			    		
			    		// Each branch first resets every per-row field so nothing carries over
			    		// from the previous row.
			    		if ("PILOT".equals(markerrequest))
					    {
			    			mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
					    	
			    			lDesc = arrayMarkers.getJSONObject(i).getString("comments");
					    }
			    		else if ("BARHOLE".equals(markerrequest))
			    		{
			    			mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
					    	
			    			// BARHOLE and LEAK_DETECTION rows carry rec_source_ref_no as their
			    			// code.
			    			lCode = arrayMarkers.getJSONObject(i).getString("rec_source_ref_no");
			    			lDesc = arrayMarkers.getJSONObject(i).getString("comments");
			    		}
			    		else if ("LEAK_DETECTION".equals(markerrequest))
			    		{
			    			mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
					    	
			    			lCode = arrayMarkers.getJSONObject(i).getString("rec_source_ref_no");
			    			lDesc = arrayMarkers.getJSONObject(i).getString("comments");
			    		}
			    		else if ("VALVE".equals(markerrequest))
			    		{
			    			// VALVE rows read no extra columns.
			    			mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_valve);
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
			    		}
			    		else if ("INCIDENT".equals(markerrequest))
			    		{
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
					    	
					    	lTaskDesc = arrayMarkers.getJSONObject(i).getString("task_desc");
			    			lTaskCode = arrayMarkers.getJSONObject(i).getString("task_code");
			    			
			    			// The incident icon is chosen from the task code.
			    			mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, lTaskCode);
			    		}
			    		else
			    		{
			    			markerTitle = "";
			    			lTaskDesc = "";
			    			lTaskCode = "";
					    	lPriorityLevel = "";
					    	lCode = "";
					    	lTask = "";
					    	lDesc = "";
					    	lServiceType = "";
					    	lRecStatus = "";
					    	lCrew = "";
					    	sStatus = "";
					    	
			    			// Dashboard rows read their fields from the numbered
			    			// return_description columns and the status columns.
			    			lTaskDesc = arrayMarkers.getJSONObject(i).getString("return_description7");
			    			lTask = arrayMarkers.getJSONObject(i).getString("return_description6");
			    			lPriorityLevel = arrayMarkers.getJSONObject(i).getString("priority_level");
			    			lCode = arrayMarkers.getJSONObject(i).getString("return_code");
			    			lTaskCode = arrayMarkers.getJSONObject(i).getString("job_code");
			    			lCrew = arrayMarkers.getJSONObject(i).getString("return_description2");
			    			lDesc = arrayMarkers.getJSONObject(i).getString("return_description");
			    			lServiceType = arrayMarkers.getJSONObject(i).getString("service_type_code");
			    			lPriorityLevel = arrayMarkers.getJSONObject(i).getString("priority_level");
			    			lRecStatus = arrayMarkers.getJSONObject(i).getString("rec_status");
			    			String l_completed = arrayMarkers.getJSONObject(i).getString("completed");
			    			lDetail = arrayMarkers.getJSONObject(i).getString("return_description4");
				    		          
		            		// Status mapping: R gives the rejected icon, title REJECTED and status
		            		// R; U gives a priority icon per service type and title UNASSIGNED; A
		            		// or P with completed "1" gives CP with a completed icon, otherwise
		            		// status A, an assigned icon and the crew as title; C gives CLOSED.
		            		// Any other value keeps markerTitle "" and whatever icon
		            		// mapBitmapDisplay last held.
		            		if ("R".equals(lRecStatus))
		            		{
		            			mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sr_rejected);	            			
		            			markerTitle = "REJECTED";
		            			
		            			sStatus = "R";
		            		}
		            		else if ("U".equals(lRecStatus))
		            		{
		            			sStatus = "U";
		            			
		            			markerTitle = "UNASSIGNED";
		            			
		            			if ("WATER".equals(lServiceType))
				                {
		            				mapBitmapDisplay = hwmMapUtils.getMapIcons_Water(mContext,lPriorityLevel);		    
				                }
				                else if ("SEWER".equals(lServiceType))
				                {
				                	mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer(mContext,lPriorityLevel);				    
				                }
				                else if ("ELECTRIC".equals(lServiceType))
				                {
				                	mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric(mContext,lPriorityLevel);				    
				                }
				                else if ("GAS".equals(lServiceType))
				                {
				                	mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas(mContext,lPriorityLevel);				    
				                }
				                else
				                {
				                	mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext,lPriorityLevel);				    
				                }
		            		}
		            		else if ("A".equals(lRecStatus) || ("P".equals(lRecStatus)))
		            		{
		            			// completed must equal the text "1".
		            			if ("1".equals(l_completed))
		            			{
		            				sStatus = "CP";
		            				
		            				markerTitle = "COMPLETED - PENDING JOB COSTING";
		            				
		            				if ("WATER".equals(lServiceType))
				                    {
		            					mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);
				                    }
				                    else if ("SEWER".equals(lServiceType))
				                    {
				                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);		    
				                    }
				                    else if ("ELECTRIC".equals(lServiceType))
				                    {
				                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);	    
				                    }
				                    else if ("GAS".equals(lServiceType))
				                    {
				                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);				    
				                    }
				                    else
				                    {
				                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);				    
				                    }
		            			}
		            			else
		            			{  
		            				if ("WATER".equals(lServiceType))
				                    {
		            					mapBitmapDisplay = hwmMapUtils.getMapIcons_Water_Assigned(mContext,lPriorityLevel);		    
				                    }
				                    else if ("SEWER".equals(lServiceType))
				                    {
			                    		mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer_Assigned(mContext,lPriorityLevel);		    
				                    }
				                    else if ("ELECTRIC".equals(lServiceType))
				                    {
			                    		mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric_Assigned(mContext,lPriorityLevel);			    
				                    }
				                    else if ("GAS".equals(lServiceType))
				                    {
			                    		mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas_Assigned(mContext,lPriorityLevel);				    
				                    }
				                    else
				                    {
			                    		mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic_Assigned(mContext,lPriorityLevel);				    
				                    }
		            				sStatus = "A";
		            				markerTitle = lCrew;
		            			}	
		            		}
		            		else if ("C".equals(lRecStatus))
		            		{
		            			sStatus = "C";
		            			
		            			markerTitle = "CLOSED";
		            			if ("WATER".equals(lServiceType))
			                    {
			                        mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);  
			                    }
			                    else if ("SEWER".equals(lServiceType))
			                    {
			                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);		    
			                    }
			                    else if ("ELECTRIC".equals(lServiceType))
			                    {
			                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);		    
			                    }
			                    else if ("GAS".equals(lServiceType))
			                    {
			                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);		    
			                    }
			                    else
			                    {
			                    	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);		    
			                    }
		            		}
			    		}
			    		
			    		// A new mutable ARGB_8888 bitmap of the icon's size receives the icon and
			    		// the label, so the decoded icon itself is never drawn on.
			    		Bitmap bitmap = Bitmap.createBitmap(mapBitmapDisplay.getWidth(), mapBitmapDisplay.getHeight(), Bitmap.Config.ARGB_8888);

			    		// On/off markers get 12 px black text centred on x 20 at baseline y 15, a
			    		// fixed label per mode, and feature_class_id as snippet.
			    		if ("PILOT".equals(markerrequest) || "VALVE".equals(markerrequest) || "BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest))
            			{	
			    			paint.setTextAlign(Paint.Align.CENTER);
			    			paint.setTextSize(12);
							paint.setAntiAlias(true);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setARGB(255, 0, 0, 0);
							paint.setColor(Color.BLACK);
							paint.setStyle(Paint.Style.FILL);
							paint.setStrokeWidth(8.0f);
				    		
							Canvas canvas = new Canvas(bitmap);
			    		
							canvas.drawBitmap(mapBitmapDisplay, 0F, 0F, null);
			    		
							// PILOT shows OFF and RELIGHT PILOT; BARHOLE and LEAK_DETECTION show
							// short labels and prefix their code (Voltage: or Serial #:) and
							// comments; VALVE shows CLOSED and OPEN VALVE.
							if ("PILOT".equals(markerrequest))
                            {
                            	lDesc = "Comments: " + lDesc;
                            	canvas.drawText("OFF", 20, 15, paint);
                            	markerTitle = "RELIGHT PILOT";
                            	
                            }
                            else if ("BARHOLE".equals(markerrequest))
                            {
                            	markerTitle = "Tap to Remove Barhole";
                            	lCode = "Voltage: " + lCode;
                            	lDesc = "Comments: " + lDesc;
                            	canvas.drawText("BARHOLE", 20, 15, paint);
                            	
                            }
                            else if ("LEAK_DETECTION".equals(markerrequest))
                            {
                            	markerTitle = "Tap to Remove Leak Detection";
                            	lCode = "Serial #: " + lCode;
                            	lDesc = "Comments: " + lDesc;
                            	canvas.drawText("LEAK", 20, 15, paint);
                            	
                            }
                            else if ("VALVE".equals(markerrequest))
                            {
                            	canvas.drawText("CLOSED", 20, 15, paint);
                            	markerTitle = "OPEN VALVE";
                    		}

            				final String feature_class_id = arrayMarkers.getJSONObject(i).getString("feature_class_id");
            				hwmMarkerContentHelper lMarkerContent = new hwmMarkerContentHelper("",lCode,feature_class_id,lDesc,"","","","","");
	                            	 	 
	                        Marker mapMarker = mMap.addMarker(new MarkerOptions()
	            					.position(position).title(markerTitle).snippet(arrayMarkers.getJSONObject(i).getString("feature_class_id"))
	            					.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    	            		
	                        // The map's marker id is the key render and onInfoWindowClick use to
	                        // find these details.
	                        contentMarkerMap.put(mapMarker.getId(), lMarkerContent);
            			}
			    		else if ("INCIDENT".equals(markerrequest))
            			{	
			    			paint.setTextAlign(Paint.Align.CENTER);
			    			paint.setTextSize(12);
							paint.setAntiAlias(true);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setARGB(255, 0, 0, 0);
							paint.setColor(Color.BLACK);
							paint.setStyle(Paint.Style.FILL);
							paint.setStrokeWidth(8.0f);
				    		
							Canvas canvas = new Canvas(bitmap);
							canvas.drawBitmap(mapBitmapDisplay, 0F, 0F, null);
							canvas.drawText("", 20, 15, paint);
							
		            		final String feature_class_id = arrayMarkers.getJSONObject(i).getString("feature_class_id");
		            		final String description = arrayMarkers.getJSONObject(i).getString("description");
		            		
		            		// Incident markers are titled with the task description and carry
		            		// description and feature_class_id in their helper.
		            		hwmMarkerContentHelper lMarkerContent = new hwmMarkerContentHelper("",description,feature_class_id,"","","","","INCIDENT", "");
		                    		
		                    Marker mapMarker = mMap.addMarker(new MarkerOptions()
								.position(position).title(lTaskDesc)
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				            		
		                    contentMarkerMap.put(mapMarker.getId(), lMarkerContent);
				            }
			    		else
			    		{
			    			int nImageWidth = mapBitmapDisplay.getWidth();
							int nImageHeight = mapBitmapDisplay.getHeight();
					    		
				    		Point screenPixelLocation = new Point();
				    		
				            // Text colour comes from priority and status; the style is then set to
				            // fill and stroke at 2 px.
				            paint = hwmMapUtils.getMapTextPaintColor(lPriorityLevel,lRecStatus);
						    paint.setTextAlign(Paint.Align.CENTER);
							paint.setAntiAlias(true);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setStyle(Paint.Style.FILL_AND_STROKE);
							paint.setStrokeWidth(2.0f);
							
							Canvas canvas = new Canvas(bitmap);
			                // Integer division happens before the float conversion; e.g. a 61 x 80
			                // icon gives 30 and 40.
			                float xPos_Bitmap = (canvas.getWidth() / 2);
			                float yPos_Bitmap = (canvas.getHeight() / 2);
				                
			                // An SR that already has a job code is shown as an SO
			                if ("SR".equals(lTask) && ("".equals(lTaskCode) != true))
			                {
			                    lTask = "SO";
			                }
                            
                            canvas.drawBitmap(mapBitmapDisplay, 0F, 0F, null);
                            
                            int nTextSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                            // 14.67 dp in pixels, rounded: density 3.0 gives 14.67 * 3 + 0.5 =
                            // 44.51, cast to 44.
                            int nMapAdjustmentSharp = (int)(14.67f * mContext.getResources().getDisplayMetrics().density + 0.5f);
                            

			                // Closed records draw CLOSED at 16 px, 30 px below the centre; others
			                // draw code plus task at the myFontSize dimension, e.g. "12" and "SR"
			                // give "12SR".
			                if ("C".equals(lRecStatus))
                            { 
				                paint.setTextSize(16);
				                canvas.drawText("CLOSED", xPos_Bitmap, yPos_Bitmap + 30, paint);
				                
			                }
			                else
			                {
			                	paint.setTextSize(nTextSize);
				                canvas.drawText(lCode+lTask, xPos_Bitmap , yPos_Bitmap + nMapAdjustmentSharp, paint);
			                }

			            	hwmMarkerContentHelper lMarkerContent;
			            	// The helper's third value is the job code when present, otherwise the
			            	// return code.
			            	if (("".equals(lTaskCode)) != true)
		            		{
			            		lMarkerContent = new hwmMarkerContentHelper(lTask,lDesc,lTaskCode,lCrew,lDetail,lRecStatus, sStatus, lServiceType, lTaskDesc);	
		            		}
			            	else
			            	{
			            		lMarkerContent = new hwmMarkerContentHelper(lTask,lDesc,lCode,lCrew,lDetail,lRecStatus, sStatus, lServiceType, lTaskDesc);
			            	}
	                    		
			                Marker mapMarker = mMap.addMarker(new MarkerOptions()
								.position(position).title(markerTitle)
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				            		
			                contentMarkerMap.put(mapMarker.getId(), lMarkerContent);
			    		}
                  
			            // Every added point extends the bounds used below.
			            builder.include(position);
					}
			    }

			    if ("DASHBOARD".equals(action))
				{
			    	if (position != null)
					{
			    		// Fits the camera to every added point with 70 px padding.
			    		LatLngBounds bounds = builder.build();
			    		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
					}
				}
				else
				{
					if (position != null)
					{

			    		LatLngBounds bounds = builder.build();
			    		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
					}
				}
            } 
			catch (JSONException e) 
			{
				 Log.e("HiperWeb", "JSON parse error: " + e.toString());
			}
			
			// Dismissed after parsing whether or not a JSON error occurred.
			progressDialog.dismiss();
		 }
	}
	
	/**
	 * Dispatches every dashboard, send and layer button by view id.
	 */
	private final class ButtonsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
			// The four dashboard buttons clear the map, start an async load for their category and
			// set the title at once, before the markers arrive.
			case R.id.btn_p:
	        	mMap.clear();
	        	new syncAddMarkers(getActivity()).execute(new String[] { "PASTDUE" });
	        	actionBar.setTitle("Past Due Jobs");	
				break;
	        case R.id.btn_u:
	        	mMap.clear();
	        	new syncAddMarkers(getActivity()).execute(new String[] { "UNASSIGNED" });
	        	actionBar.setTitle("Unassigned Jobs");
	            break;
	        case R.id.btn_c:
	        	mMap.clear();
	        	new syncAddMarkers(getActivity()).execute(new String[] { "CURRENT" });
	        	actionBar.setTitle("Current Jobs");
	            break;
	        case R.id.btn_f:
	        	mMap.clear();
	        	new syncAddMarkers(getActivity()).execute(new String[] { "FUTURE" });
	        	actionBar.setTitle("Future Jobs");
	            break;
	        case R.id.btn_san_pu:
            	// Pickup needs a stored tapped location; it sends PICKUP, which
            	// SendTaskQuickNotification turns into ConditionCode ON.
            	if (tapFlag == 1)
        		{
            		tapFlag = 0;
            		new SendTaskQuickNotification(getActivity()).execute(new String[] { "PICKUP" });
        			tapFlag = 0;
        		}
        		else
        		{
        			alertDialogInvalidCredentials("Please tap the map. Then send this location.");
        		}
            	
	        	break;
	        case R.id.mapLayers:
	            showMapTypeSelectorDialog();
	            break;
	        // Sends the spinner's sTaskID: "" if the placeholder is selected, or null if nothing
	        // has been chosen yet.
	        case R.id.btn_service_request:
            	// Start new SR
            	if (tapFlag == 1)
        		{
            		new SendTask(getActivity()).execute(new String[] { sTaskID });
        			tapFlag = 0;
        		}
        		else
        		{
        			alertDialogInvalidCredentials("Please tap the map. Then send this location.");
        		}
            	
	            break;
	        // Both sanitation buttons open the job detail dialog with the stored address and
	        // coordinates; they differ only in job_type, DEF_LARGE_LOAD here and DEF_NO_PICKUP
	        // below.
	        case R.id.btn_san_ll:
            	if (tapFlag == 1)
        		{
	           		Intent iJobDetail = new Intent(getActivity(),hwmJobDetailActivityDialog.class);
	           		Bundle bJobDetail = new Bundle();
	           		bJobDetail.putString("action", "GET_TASKS_BY_JOBTYPE");
	           		bJobDetail.putString("service_type", "SANITATION");
	           		bJobDetail.putString("job_type", "DEF_LARGE_LOAD");
	           		bJobDetail.putString("job_action", "SR");
           				
           			bJobDetail.putString("Address", currentpremise);
           			bJobDetail.putString("Locality", currentcity);
           			bJobDetail.putString("PostalCode", currentpostalcode);
           			bJobDetail.putString("StateName", currentstate);
           			bJobDetail.putString("CountryCode", currentcountrycode);
           			bJobDetail.putString("Latitude", String.valueOf(currentlat));
           			bJobDetail.putString("Longitude", String.valueOf(currentlng));

           			iJobDetail.putExtras(bJobDetail);
           			startActivity(iJobDetail);
        			tapFlag = 0;
        		}
        		else
        		{
        			alertDialogInvalidCredentials("Please tap the map. Then send this location.");
        		}
            	break;
	            
	        case R.id.btn_san_OTHER:
            	if (tapFlag == 1)
        		{
            		Intent iJobDetail = new Intent(getActivity(),hwmJobDetailActivityDialog.class);
               		Bundle bJobDetail = new Bundle();
               		bJobDetail.putString("action", "GET_TASKS_BY_JOBTYPE");
               		bJobDetail.putString("service_type", "SANITATION");
               		bJobDetail.putString("job_action", "SR");
               		bJobDetail.putString("job_type", "DEF_NO_PICKUP");
               		
               		bJobDetail.putString("Address", currentpremise);
               		bJobDetail.putString("Locality", currentcity);
               		bJobDetail.putString("PostalCode", currentpostalcode);
               		bJobDetail.putString("StateName", currentstate);
               		bJobDetail.putString("CountryCode", currentcountrycode);
               		bJobDetail.putString("Latitude", String.valueOf(currentlat));
               		bJobDetail.putString("Longitude", String.valueOf(currentlng));

               		iJobDetail.putExtras(bJobDetail);
               		startActivity(iJobDetail);
            		tapFlag = 0;
        			tapFlag = 0;
        		}
        		else
        		{
        			alertDialogInvalidCredentials("Please tap the map. Then send this location.");
        		}
            	break;
		}
		
	}
	
}

	/**
	 * Adds no menu items of its own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The map_action_settings item opens the map type dialog and consumes the selection.
		if (item.getItemId() == R.id.map_action_settings) {
			showMapTypeSelectorDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows an alert dialog with a list of available map types to select from */
	private void showMapTypeSelectorDialog() 
	{
	    // Prepare the dialog by setting up a Builder.
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Set the dialog title
	    builder.setTitle("Select Map Type");

	    // Specify the list array, the item selected by default,
	    // and the listener through which to receive callbacks when items are selected
	    builder.setSingleChoiceItems(MAP_TYPE_ITEMS, mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 2
	    		: mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? 3 : mMap.getMapType() - 1,
	    new DialogInterface.OnClickListener() 
	    {
	        // The initially checked row maps the current type to an index: HYBRID (4) to 2,
	        // TERRAIN (3) to 3, otherwise type - 1, so NORMAL (1) gives 0, SATELLITE (2) gives 1,
	        // and NONE (0) gives -1, which checks no row.
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            // Row order follows MAP_TYPE_ITEMS; the dialog closes after any choice.
	            switch (which)
	            {
	            case 0:
	                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	                break;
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
	    
	    // Create the dialog and show it
	    AlertDialog dialog = builder.create();
	    // Touching outside closes the dialog with the map type unchanged.
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show();
	}

	//
	// Entry point of the permissions logic
	//
	private boolean checkPermissions() {
		// Returns true only when fine location is already granted; otherwise it starts the request
		// and returns false.
		int permissionState = ContextCompat.checkSelfPermission(this.getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION);
	
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			requestPermissions();
		}
	
		return false;
	}

	//
	// Requests fine location permission to continue.
	//
	private void requestPermissions() {
		// Uses the fragment's own requestPermissions, so the answer arrives in this fragment's
		// onRequestPermissionsResult with code 11.
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
	}

	//
	// This is called once a permission that was requested through the
	// requestPermissions method, is responded to. If the request is
	// accepted we will enable the my location layer.
	//
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// An empty grantResults, as on a cancelled request, or a denial leaves the location layer
		// off.
		switch (requestCode) {
			case REQUEST_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setMyLocationEnabled();
				}
			}
		}
	}

	/**
	 * Turns on the location button and layer, then jumps to the last location of the best
	 * provider, disabled ones included, and animates to zoom 15; no last location leaves the
	 * camera alone.
	 */
	private void setMyLocationEnabled() {
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.setMyLocationEnabled(true);
		LocationManager systemService = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			final double latitude = location.getLatitude();
			final double longitude = location.getLongitude();
			LatLng point = new LatLng(latitude, longitude);
			mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		}
	}

}
