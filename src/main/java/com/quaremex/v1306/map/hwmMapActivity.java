/*
 * Runs a Google Maps screen for field work. It picks a mode from saved login data and the
 * launching intent's extras, loads job or feature markers from the web service, and lets the user
 * tap the map to resolve an address and send it back. onCreate reads credentials and requests the
 * map. onMapReady wires the listeners, binds the buttons and only then calls initDefaultModules,
 * which needs both. Taps store latLng and start a reverse-geocoding task that fills the current*
 * address fields and sets tapFlag, which the send buttons and dialogs require. The string field
 * action decides how taps, marker clicks and info-window clicks behave, and contentMarkerMap
 * attaches extra details to each marker by id.
 */
package com.quaremex.v1306.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.imageupload.UploadsListActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.utilities.Locations;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.ReverseGeocodingHelperV2;
import com.quaremex.v1306.v11.gps.GPSTracker;

import cz.msebera.android.httpclient.HttpEntity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for map clicks, long clicks, marker clicks, info-window clicks,
 * camera changes and map readiness, and it also receives the solid-waste menu choices through
 * onMenufrag. Nearly all state lives in plain instance fields shared by the UI thread and the
 * AsyncTask workers declared below.
 */
public class hwmMapActivity extends AppCompatActivity 
    implements 
	GoogleMap.OnInfoWindowClickListener,
	GoogleMap.OnMarkerClickListener,
	GoogleMap.OnMapLoadedCallback,				
	GoogleMap.OnMapClickListener,
	GoogleMap.OnMapLongClickListener,
	GoogleMap.OnCameraChangeListener, OnMapReadyCallback, MenuListFragment.OnMenufragListener {
	
	/**
	 * Null until onMapReady runs. checkReady is the only guard against that, so code reached from
	 * onCreate must not touch the map before the async map callback has fired.
	 */
	private GoogleMap mMap;
	public String tempTasks;
	
	private LinearLayout llTasks;
	
	private Spinner spinner_tasks;
	/**
	 * Task ids kept parallel to the spinner adapter. Index 0 holds an empty id for the "Select a
	 * Task..." placeholder, so spinner position n maps to stringArrayList.get(n). Each task loader
	 * rebuilds it before calling setAdapter.
	 */
	ArrayList<String> stringArrayList; 
	
	ActionBar actionBar;
	SubMenu subMenu1;
	
	Context mContext = this;
	public String serviceType;
	
	private TextView mTapTextView; 
	private TextView mCameraTextView; 
	
	String service_type;	
	String action;
	String sDashboardMode;
	public String sCurrentCity = "";
	String memberState;
	String memberCity;
	
	private Button btn_p;
	private Button btn_c;
	private Button btn_u;
	private Button btn_f;
 
	private Button submit_san_pu;
	private Button submit_san_ll;
	private Button submit_san_other;
	
	private Button submit_service_request;
	private LinearLayout action_dashboard;
	
	LinearLayout transparentbar;
	LinearLayout transparentbar2;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Maps a Google Maps marker id to the extra details shown by CustomInfoWindowAdapter and read
	 * back in onInfoWindowClick. Only markers added with a put here have details; the rest get the
	 * plain title only.
	 */
	private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();
	
	TextView titleUi;
	TextView snippetUi;
	TextView snippetAddress; 
	TextView snippetCode; 
	TextView snippetTask; 
	TextView snippetCrew;
	
	/**
	 * Pattern used by now(); the same formatted string goes into the service-request "date" field.
	 */
	public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
	String FILENAME_SAN_PU = "XML_SAN_PU";
	
	SupportMapFragment mapFragment;
	Bitmap mapBitmapDisplay;
	
	File get_FILENAME_SAN_PU;
	String [] SavedFiles;
	
	/**
	 * Starts as "" rather than null because the incident task buttons test it with "".equals to
	 * decide whether an address has been picked yet.
	 */
	String currentaddress = ""; 
	String currentcity; 
	String currentcounty;
	String currentstreetnumber; 
	String currentneighborhood;
	String currentpremise; 
	String currentstate;
	String currentpostalcode; 
	String currentcountrycode;
	/**
	 * Boxed Doubles that stay null until a reverse-geocoding task runs. String.valueOf on a null
	 * Double yields the text "null", which is what the send methods post before any tap.
	 */
	Double currentlat; 
	Double currentlng;
	String sTaskID;
	String sComments;
	
	/**
	 * Work-order id taken from the "tracking_id" extra. It can be null when the extra is absent.
	 * In that case the !"".equals checks still add a tracking_id pair, and JSONObject.put with a
	 * null value then leaves the key out of the body.
	 */
	private String sTrackingID;
	
	LatLng currentmarkerposition;
	
	/**
	 * Set to 1 by each reverse-geocoding task once an address is known. The send buttons require 1
	 * and reset it to 0, so every submission needs a fresh map tap.
	 */
	public int tapFlag = 0;
	String sProjecCode;
	String sProjectDesc;

	LatLng latLng;	
	
	private GPSTracker gps;
	/**
	 * Gate for onLocationChanged. While it is not 1 the camera may jump to a location outside the
	 * visible region, and the first such jump sets it to 1. Callers reset it to 0 to allow one
	 * more recentre.
	 */
	public int intOnLoad = 0;
	
	private LocationManager locationManager;
	private String provider;
	String sTaskFromSpinner;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	String townsList = "";
	
	/**
	 * Static copies of login and membership values, filled in onCreate.
	 * getTasks_HorizontalBtns_async reads memberKey from here instead of from the preferences.
	 */
	public static String memberKey;
	public static String usercode;
	public static String defaultModule;
	public static String member_url_web_services;
	
	/**
	 * Marker or feature reference sent as rec_source_ref_no. It is overwritten by marker taps,
	 * info-window clicks, feature creation, and by SendTaskQuickNotification, which sets it to "0"
	 * for any task other than "OFF".
	 */
	String markerID;
	MarkerOptions markerOptions;	
	
	/**
	 * Receives the id of the first marker that initGasPilotFeature or initWaterValveFeature adds.
	 * The value stored is item, which this class never assigns.
	 */
	private HashMap<String, hwmMapActivity> markers = new HashMap<String, hwmMapActivity>();
	private HashMap<Integer, Marker> nMarkers = new HashMap<Integer, Marker>();	
	private static final String TAG = "HiperWeb";
	
	private LocationSource.OnLocationChangedListener mListener;
	
	Marker tappedmarker;	
    hwmMapActivity item = null;
    Marker lastOpenned = null;
    
    /**
     * Tracks the traffic layer state so the "Traffic" menu entry can toggle it. onTrafficToggled
     * sets the layer directly and does not update this flag.
     */
    Boolean blnTraffic = false;
    
    /**
     * Details of the last info-window click, copied from contentMarkerMap. All of them are reset
     * to "" first, so a marker without stored content leaves them empty. alertDialogCloseMarker
     * reads sTaskDesc from this set.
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
    private String sRecSourceNo;
    
    private String st;
    
	/**
	 * Chooses the screen mode once the map and the buttons exist. The forced solid-waste default
	 * modules win first. Otherwise the "action" extra is checked for special modes, then the
	 * "service_type" extra, and anything else falls through to the dashboard. Each mode sets
	 * titles, panel visibility and the action field, and most start a marker or task load.
	 */
	public void initDefaultModules(){
	
        SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String defaultMod = loginPreferences.getString("defaultModule", null);
        // A missing loginValid key counts as valid because of the true default; only an explicit
        // false logs out.
        Boolean loginStatus = loginPreferences.getBoolean("loginValid", true);
        if (loginStatus == false){
        	// logout() starts the login screen and finishes the activity, but it returns normally,
        	// so the module setup below still runs afterwards.
        	logout();
        }
        
		// forced modules 
		if ("SOLIDWASTE".equals(defaultMod)){
	        // SOLIDWASTE and SOLIDWASTE_CREW users always open on the current-work dashboard,
	        // whatever extras the intent carried.
	        service_type = "SANITATION";
	        mMap.clear();
	        action = "DASHBOARD";	
	        action_dashboard.setVisibility(LinearLayout.VISIBLE);
	        actionBar.setTitle("    Current Work");			        
	        new syncAddMarkers(this.getBaseContext()).execute("CURRENT");			        
		}
		else if ("SOLIDWASTE_CREW".equals(defaultMod)){
	        service_type = "SANITATION";
	        mMap.clear();
	        action = "DASHBOARD";		
	        action_dashboard.setVisibility(LinearLayout.VISIBLE);
	        actionBar.setTitle("    Current Work");			        
	        new syncAddMarkers(this.getBaseContext()).execute("CURRENT");			        
		}		
		// based on which button was pressed from main dashboard
		else{
			// get bundle from previous window
			Bundle extras = getIntent().getExtras();		 
			// No extras at all means the dashboard in "current" mode, handled in the else branch
			// at the end.
			if(extras !=null)
			{
				// smMode comes from the "action" extra and st from "service_type". The special
				// smMode values are tested first, so an intent carrying both, such as BARHOLE with
				// service_type WATER, takes the BARHOLE branch.
				String smMode = extras.getString("action");
				st = extras.getString("service_type");
				sDashboardMode = extras.getString("dashboard_mode");
				sTrackingID = "";
				// Reset to "" and then overwritten, so a missing extra leaves null and not "".
				sTrackingID = extras.getString("tracking_id");
				
				// The GAS_ and bare forms, like GAS_BARHOLE and BARHOLE, lead to the same feature
				// mode. The work-order number is shown in a toast first.
				if ("GAS_BARHOLE".equals(smMode) || "BARHOLE".equals(smMode)){
					Toast.makeText(mContext, "WO#" + sTrackingID, Toast.LENGTH_SHORT).show();
					initOnOffFeatureUI("GAS", "BARHOLE");
				}
				else if ("LEAK_DETECTION".equals(smMode)){
					Toast.makeText(mContext, "WO#" + sTrackingID, Toast.LENGTH_SHORT).show();
					initOnOffFeatureUI("WATER", "LEAK_DETECTION");
				}
				else if ("GAS_PILOT".equals(smMode) || "PILOT".equals(smMode)){
					initOnOffFeatureUI("GAS", "PILOT");
				}
				else if ("WATER_VALVE".equals(smMode)){
					initOnOffFeatureUI("WATER", "VALVE");
				}				
				else if ("PROJECT".equals(smMode)){
					// Resetting intOnLoad lets onLocationChanged recentre once on the device
					// position. This branch does not assign action, so map taps later take the
					// default branch in onMapClick.
					intOnLoad = 0;
					provider = LocationManager.GPS_PROVIDER;
					Location location = Locations.currentLocation(this);
					if(location!=null){
						onLocationChanged(location);
					}					
					actionBar.setTitle("   Project Assessment");
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.GONE);
					mMap.clear();							
				}	
				else if ("INCIDENT".equals(smMode)){
					intOnLoad = 0;
					provider = LocationManager.GPS_PROVIDER;
					Location location = Locations.currentLocation(this);
					if(location!=null){
						onLocationChanged(location);
					}					
					// Incident mode clears the map, loads incident markers asynchronously and
					// builds the task buttons. getTasks_HorizontalBtns runs its HTTP call directly
					// on this thread.
					service_type = "INCIDENT";
					action = "INCIDENT";
					actionBar.setTitle("   Incident Tracker");
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.GONE);
					spinner_tasks.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.VISIBLE);
					transparentbar2.setVisibility(LinearLayout.GONE);
					mMap.clear();						
					// load markers from database
					new syncAddMarkers(this.getBaseContext()).execute("INCIDENT");					
					// load the horizontal task buttons
					getTasks_HorizontalBtns("INCIDENT");					
				}
				else if ("DAMAGE_ASSESSMENT".equals(smMode)){
					// Only the action is set. The info-window handler uses it to open the
					// damage-assessment dialog once a tap has resolved an address.
					action = smMode;
				}												
				
				// Gas Service  
				else if ("GAS".equals(st)){
					// The service-type branches do not assign action, so a map tap takes
					// onMapClick's default branch. That branch geocodes the point and sets
					// tapFlag, and submit_service_request then sends it with rec_source "GOOGLE"
					// unless action is SR or SO. The title depends on whether the "action" extra
					// was "SO".
					actionBar.setTitle("Gas | New S.O.");
					service_type = "GAS";	
					if ("SO".equals(smMode)){
						actionBar.setTitle("GAS | New SO");
					}
					else{
						actionBar.setTitle("GAS | New SR");
					}	
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					// Fills the task spinner after a 2 s pause. Until that finishes
					// stringArrayList is still null.
					runGetTasksThread();
				}
				// Electric Service  
				else if ("ELECTRIC".equals(st)){
					actionBar.setTitle("ELECTRIC | New S.R.");
					service_type = "ELECTRIC";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("ELECTRIC | New SO");
					}
					else{
						actionBar.setTitle("ELECTRIC | New SR");
					}					
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Sewer Service
				else if ("SEWER".equals(st)){
					service_type = "SEWER";

					if ("SO".equals(smMode)){
						actionBar.setTitle("SEWER | New SO");
					}
					else{
						actionBar.setTitle("SEWER | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Water Service  
				else if ("WATER".equals(st)){
					service_type = "WATER";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("WATER | New SO");
					}
					else{
						actionBar.setTitle("WATER | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Sanitation Service  
				else if ("SANITATION".equals(st)){
					service_type = "SANITATION";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("SANITATION | New SO");
					}
					else{
						actionBar.setTitle("SANITATION | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Streets Service  
				else if ("STREETS".equals(st)){
					service_type = "STREETS";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("STREETS | New SO");
					}
					else{
						actionBar.setTitle("STREETS | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Streets Service  
				else if ("STREETS".equals(st)){
					service_type = "STREETS";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("STREETS | New SO");
					}
					else{
						actionBar.setTitle("STREETS | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Storm Water Service  
				else if ("STORMWATER".equals(st)){
					service_type = "STORMWATER";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("STORMWATER | New SO");
					}
					else{
						actionBar.setTitle("STORMWATER | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// Telecom Service  
				else if ("TELECOM".equals(st)){
					service_type = "TELECOM";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("TELECOM | New SO");
					}
					else{
						actionBar.setTitle("TELECOM | New SR");		
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}
				// VEHICLE MAINTENANCE
				else if ("VM".equals(st)){
					service_type = "VM";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("FLEET | New SO");
					}
					else{
						actionBar.setTitle("FLEET | New SR");		
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}				
				// VEHICLE MAINTENANCE
				else if ("VM".equals(st)){
					service_type = "VM";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("FLEET | New SO");
					}
					else{
						actionBar.setTitle("FLEET | New SR");		
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}					
				// Compliance 
				else if ("COMPLIANCE".equals(st)){
					service_type = "COMPLIANCE";
					
					if ("SO".equals(smMode)){
						actionBar.setTitle("COMPLIANCE | New SO");
					}
					else{
						actionBar.setTitle("COMPLIANCE | New SR");	
					}						
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.VISIBLE);
					spinner_tasks.setVisibility(LinearLayout.VISIBLE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.VISIBLE);
					runGetTasksThread();
				}				
				else if ("OPEN_MENU".equals(smMode)){
					intOnLoad = 0;
					provider = LocationManager.GPS_PROVIDER;
					Location location = Locations.currentLocation(this);
					if(location!=null){
						onLocationChanged(location);
					}										
					submit_san_pu.setVisibility(LinearLayout.GONE);
					submit_san_ll.setVisibility(LinearLayout.GONE);
					submit_san_other.setVisibility(LinearLayout.GONE);
					submit_service_request.setVisibility(LinearLayout.GONE);
					spinner_tasks.setVisibility(LinearLayout.GONE);
					action_dashboard.setVisibility(LinearLayout.GONE);
					transparentbar.setVisibility(LinearLayout.GONE);
					transparentbar2.setVisibility(LinearLayout.GONE);
					mMap.clear();							
				}	
				
				// DASHBOARD Service  
				else {
					// Dashboard modes map from the lower-case dashboard_mode extra to the
					// upper-case request strings syncAddMarkers understands. For example,
					// "pastdue" loads the "PASTDUE" set and titles the bar "Past Due Work".
					mMap.clear();
			        action = "DASHBOARD"; 
			        action_dashboard.setVisibility(LinearLayout.VISIBLE);
					if ("current".equals(sDashboardMode)){
				        actionBar.setTitle("    Current Work");			        
				        new syncAddMarkers(this.getBaseContext()).execute("CURRENT");							
					}
					else if ("pastdue".equals(sDashboardMode)){
				        actionBar.setTitle("    Past Due Work");			        
				        new syncAddMarkers(this.getBaseContext()).execute("PASTDUE");
					}
					else if ("unassigned".equals(sDashboardMode)){
				        actionBar.setTitle("    Unassigned Work");			        
				        new syncAddMarkers(this.getBaseContext()).execute("UNASSIGNED");	
					}
					else if ("future".equals(sDashboardMode)){
				        actionBar.setTitle("    Future Work");			        
				        new syncAddMarkers(this.getBaseContext()).execute("FUTURE");	
					}
					else {
						// An unknown or missing dashboard_mode is normalised to "current" before
						// loading. syncAddMarkers then clears sDashboardMode again in its
						// background step.
						sDashboardMode = "current";
						actionBar.setTitle("    Current Work");			        
				        new syncAddMarkers(this.getBaseContext()).execute("CURRENT");	
					}
					
				}
				
			}
			else {
				// goto dashboard
		        mMap.clear();
		        // Same dashboard start as the final else above, used when the intent carried no
		        // extras.
		        action = "DASHBOARD"; 
		        action_dashboard.setVisibility(LinearLayout.VISIBLE);
		        sDashboardMode = "current";
		        actionBar.setTitle("    Current Work");			        
		        new syncAddMarkers(this.getBaseContext()).execute("CURRENT");					
			}
		}   
		
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. The mapFragment local here hides the field of the
        // same name, which keeps its default null.
        mapFragment.getMapAsync(this);
        
        setProgressBarVisibility(false);
        
        // Get credentials that were saved during login
        SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        //set globals for helper functions
        defaultModule = loginPreferences.getString("defaultModule", null);  
        // These statics feed later calls that read them without going back to the preferences.
        memberKey = loginPreferences.getString("memberKey", null);
        usercode = loginPreferences.getString("userCode", null); 
        memberState = loginPreferences.getString("memberState", "");
        memberCity = loginPreferences.getString("memberCity", "");
        
        // get membership url 
        SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = membershipPreferences.getString("member_url_web_services", null);        
        // Shows a settings prompt unless both the GPS and the network provider are enabled.
        checkGpsEnabled();
        
        // Make the map's surface views transparent
        setMapTransparent((ViewGroup) findViewById(R.id.mapHost));
        mTapTextView = (TextView) findViewById(R.id.tap_text);
        mCameraTextView = (TextView) findViewById(R.id.camera_text); 
        ActivityCompat.invalidateOptionsMenu(this);
        // solid-waste users switch between their map modes from the menu list
        if ("SOLIDWASTE".equals(defaultModule) || "SOLIDWASTE_CREW".equals(defaultModule)) {
            // The solid-waste menu list is added only for solid-waste default modules. Its choices
            // come back through onMenufrag.
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new MenuListFragment()).commit();
        }
        // actionBar must be set before initDefaultModules runs from onMapReady, because every mode
        // sets its title through it.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    
    @Override
    public void onMapReady(GoogleMap map) {
        // Configures the map once it exists, centres on the best known position, then binds the
        // buttons and runs the mode setup. The order matters: initDefaultModules uses the buttons
        // and panels that setUpBtns looks up, and the map held in mMap.
        mMap = map;
        mMap.getUiSettings();
        mMap.getUiSettings().setZoomControlsEnabled(true);  
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Starting zoom of 15 before any recentring.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        mMap.setMyLocationEnabled(true);
		// Every marker's info window is drawn by CustomInfoWindowAdapter from here on.
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		
		LocationManager mService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mService.isProviderEnabled(LocationManager.GPS_PROVIDER);
		mService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
        // Getting LocationManager object from System Service LOCATION_SERVICE
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
 
        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();
 
        // Getting the name of the best provider
        provider = locationManager.getBestProvider(criteria, false);
 
        // Getting Current Location
        Location location = Locations.currentLocation(this);
 
        // With a known location the camera centres there. Otherwise the fallback below is used.
        if(location!=null){
            double lat = location.getLatitude();
            double lng = location.getLongitude();
 
            LatLng latLng = new LatLng(lat, lng);           
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }       
        else{
            // start up GPS in case device is not ready
            SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            
            // GPSTracker is started so the device begins a fix. A latitude of exactly 0 is treated
            // as no fix.
            gps = new GPSTracker(this);  
        	double latitude = gps.getLatitude() ;
        	double longitude = gps.getLongitude();
        	
        	// fall back to the last saved camera position
        	if (latitude == 0){
				// These keys are written by onCameraChange, so the fallback is the camera target
				// from the last session. If none was saved, the camera goes to 0,0. Both keys are
				// written together, so a present latitude implies a present longitude.
				String pickup_latitude = loginPreferences.getString("pickup_latitude", null);
				String pickup_longitude = loginPreferences.getString("pickup_longitude", null);				            		
        		if (pickup_latitude != null && !"".equals(pickup_latitude)){
        			latitude = Double.parseDouble(pickup_latitude);
        			longitude = Double.parseDouble(pickup_longitude);
        		}
        	}         
        	
			MarkerOptions options = new MarkerOptions();
			options.draggable(true);			
			options.position(new LatLng(latitude, longitude));
			options.icon(BitmapDescriptorFactory.defaultMarker());
			getApplicationContext();
			// Zoom 20 is used for the fallback position, closer than the 15 used when a live
			// location exists.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),20));
        }
        
        // setUpBtns must run first, because initDefaultModules changes the visibility of the views
        // it binds.
        setUpBtns();
        initDefaultModules(); 
        // Registered only after the startup camera moves have been issued. From then on every
        // camera change overwrites the saved pickup position.
        mMap.setOnCameraChangeListener(this);
        setProgressBarVisibility(false);
    }
    
    @Override
    public void onMapLoaded() {
    }   
          
    /**
     * Walks the view tree under the map host depth-first. Every SurfaceView found, at any depth,
     * gets a transparent background.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                // As an ARGB colour int, 0x000000 has alpha 0, so the background is fully
                // transparent, not black.
                child.setBackgroundColor(0x000000);
            }
        }
    }

    /**
     * Registers the same listeners onMapReady sets, apart from the info-window adapter and the
     * zoom controls.
     */
    private void setUpMap() {
        mMap.getUiSettings();
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
    }
    
    /**
     * Returns false and shows a toast while the map has not been delivered yet.
     */
    private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(mContext, "Maps Not Ready. Please Wait.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The view passed in must be a CheckBox; its checked state turns the traffic layer on or off.
     */
    public void onTrafficToggled(View view) {
        if (!checkReady()) {
            return;
        }
        mMap.setTrafficEnabled(((CheckBox) view).isChecked());
    }

    @Override
	public void onMapClick(LatLng point) {
    	
    	// The tapped point is kept in latLng for the geocoding tasks and the confirmation dialogs.
    	// What happens next depends on action.
    	latLng = point;
		
    	// gas pilot
    	if ("PILOT".equals(action) ){
            // The on/off feature modes resolve the address without placing a marker.
            // ReverseGeocodingTaskNoMarker then asks for confirmation, and the marker is created
            // only if the user agrees.
            new ReverseGeocodingTaskNoMarker(this.getBaseContext()).execute(new LatLng[]{latLng});
    	}
    	// barhole and leak detection
    	else if ("BARHOLE".equals(action) || "LEAK_DETECTION".equals(action)){
            new ReverseGeocodingTaskNoMarker(this.getBaseContext()).execute(new LatLng[]{latLng});
    	}
    	// water valve
    	else if ("VALVE".equals(action)){
            new ReverseGeocodingTaskNoMarker(this.getBaseContext()).execute(new LatLng[]{latLng});
    	}    	
    	// service request
    	else if ("SR".equals(action)){
    		// SR mode places a marker and geocodes it, so the service-request button can send the
    		// address.
    		initServiceRequestFeature();
    	}
    	// no marker creation for the dashboard
    	else if ("DASHBOARD".equals(action)){
    	}
    	else if ("COMMERCIAL".equals(action)){
    	}    	
    	// Incident Notifications
    	else if ("INCIDENT".equals(action)){
			// Incident taps reload the incident markers and place an incident-content marker at
			// the tap. The reload finishes asynchronously and does not clear the map again, so the
			// tap marker stays next to the reloaded ones.
			if (latLng != null){
				mMap.clear();				
				
				// load markers from database
				new syncAddMarkers(this.getBaseContext()).execute("INCIDENT");
				markerID = "";
				mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));			      
		        markerOptions = new MarkerOptions();
		        markerOptions.position(latLng);		        
		        
                // Stored under the new marker's id so the custom info window and onInfoWindowClick
                // can find it.
                hwmMarkerContentHelper mMarkerContent = new hwmMarkerContentHelper("", 
                		"", "", "", "", "", "INCIDENT", "INCIDENT", "");
                Marker addedMarker = mMap.addMarker(markerOptions);
                contentMarkerMap.put(addedMarker.getId(), mMarkerContent);
    			
		        new ReverseGeocodingTask(this.getBaseContext()).execute(new LatLng[]{latLng});    
			} 
		}  
		// default actions with the map  
    	else{
			// Reached when action is null, "SO" or any value not tested above. It places an
			// untitled marker and geocodes the point. ReverseGeocodingTask later adds a second,
			// titled marker at the same position.
			mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));			      
            markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            mMap.addMarker(markerOptions).showInfoWindow();
            new ReverseGeocodingTask(this.getBaseContext()).execute(new LatLng[]{latLng});    
		}
	}

	@Override
	public void onMapLongClick(LatLng point) {
	}   

	/**
	 * An adapter that shows only the latitude and longitude of the marker. It replaces
	 * CustomInfoWindowAdapter for as long as it is set.
	 */
	private void setInfoWindowAdapter_AddRemoveMarkers() {
	    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	            @Override
	            public View getInfoWindow(Marker marker) {
	                // A null window makes Google Maps draw its default frame around the view
	                // returned by getInfoContents.
	                return null;
	            }

	            @Override
	            public View getInfoContents(Marker marker) {

	            	View v = getLayoutInflater().inflate(R.layout.info_remove_marker, null);

	    			// Getting the position from the marker
	    			LatLng latLng = marker.getPosition();

	    			// Getting reference to the TextView to set latitude
	    			TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);

	    			// Getting reference to the TextView to set longitude
	    			TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);

	    			// Setting the latitude
	    			tvLat.setText("Latitude:" + latLng.latitude);

	    			// Setting the longitude
	    			tvLng.setText("Longitude:" + latLng.longitude);

	                // Returning the view containing InfoWindow contents
	                return v;

	            }
	        });
	}

	/** Custom info window contents for the map markers. */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	    /**
	     * One inflated view is reused for every marker, so render has to reset every field each
	     * time.
	     */
	    private final View mContents;

	    CustomInfoWindowAdapter() {
	        mContents = getLayoutInflater().inflate(R.layout.hwm_custom_info_contents, null);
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
	     * Fills the shared view from the marker title and from contentMarkerMap. It writes into
	     * the activity's titleUi and snippet* fields, so they always refer to this reused view.
	     */
	    private void render(Marker marker, View view) {
	        // Add the marker title.
	        String title = marker.getTitle();
	        titleUi = ((TextView) view.findViewById(R.id.title));
	        snippetUi = ((TextView) view.findViewById(R.id.snippet)); 
	        snippetAddress = ((TextView) view.findViewById(R.id.snipAddress));	        
	        snippetCode = ((TextView) view.findViewById(R.id.snipCode));
	        snippetTask = ((TextView) view.findViewById(R.id.snipTask));
	        snippetCrew = ((TextView) view.findViewById(R.id.snipCrew));	        
	        
	        // Cleared first so text from the previously shown marker cannot leak into this one.
	        snippetUi.setText("");
	        snippetAddress.setText("");	        
	        snippetCode.setText("");
	        snippetTask.setText("");
	        snippetCrew.setText("");
	        
	        if (title != null) {
	        	titleUi.setText(title);
	        } else {
	            titleUi.setText("");
	        }

	        // The marker snippet is kept hidden.
	        String snippet = marker.getSnippet();      
	        snippetUi.setVisibility(View.GONE);
	        if (!"".equals(snippet) && !"null".equals(snippet)) {
	        	snippetUi.setVisibility(View.GONE);
	        } else {
	            snippetUi.setText("");
	            snippetUi.setVisibility(View.GONE);
	        }	    
	        
	        // extended content
	        hwmMarkerContentHelper mMarkerContent = contentMarkerMap.get(marker.getId());
	        // Markers without stored content show only the title. Each detail line is shown only
	        // when its value is non-empty.
	        if (mMarkerContent != null){
	        	String sAddressContent = mMarkerContent.getAddress();
		        String sCodeContent = mMarkerContent.getCode();
		        String sTaskContent = mMarkerContent.getTaskDesc();
		        String sCrewContent = mMarkerContent.getCrew();
		        
	            if (!"".equals(sAddressContent)){
	            	snippetAddress.setVisibility(View.VISIBLE);
		            snippetAddress.setText(sAddressContent);	                
	            } else {
	            	snippetAddress.setText("");
	            	snippetAddress.setVisibility(View.GONE);
	            }	      
	            
	            if (!"".equals(sCodeContent)){
	            	snippetCode.setVisibility(View.VISIBLE);
	            	snippetCode.setText(sCodeContent);	                
	            } else {
	        		snippetCode.setText("");
	            	snippetCode.setVisibility(View.GONE);
	            }		        
	            
	            if (!"".equals(sTaskContent)){
		            snippetTask.setVisibility(View.VISIBLE);
		            snippetTask.setText(sTaskContent);	                
	            } else {
	            	snippetTask.setText("");
	            	snippetTask.setVisibility(View.GONE);
	            }	 
	            
	            if (!"".equals(sCrewContent)){
		            snippetCrew.setVisibility(View.VISIBLE);
		            // Example: a crew value of "Crew 4" is shown as "assigned to Crew 4".
		            snippetCrew.setText("assigned to " + sCrewContent);	                		            	
	            } else {
	            	snippetCrew.setText("");
	            	snippetCrew.setVisibility(View.GONE);
	            }			     
	        }
	        
	    }
	}
  


    /**
     * Posts a JSON body to the MemberData endpoint and returns the raw response text. Any failure
     * returns "". It runs on the caller's thread, with 15 s connect and read timeouts. Credentials
     * and the base URL are read fresh from the preferences on every call.
     */
    public String getMemberData(String sRequest, String sCODE){

		SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		String memberKey = loginPreferences.getString("memberKey", null);
		String userCode = loginPreferences.getString("userCode", null);

	   	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	  	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);
	  	
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", sRequest));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("rec_source", sCODE));
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// connection and read timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
		
		JSONObject params = new JSONObject();
		String responseBody = "";
        try {
        	HttpPost httpPost = new HttpPost(hiperWeb_Url_WebServices + "hwServices/CISService.svc/MemberData");
        	
			// JSONObject.put with a null value removes the key, so a missing memberKey or userCode
			// simply drops that field from the body.
			for (NameValuePair nvp : nameValuePairs) {
				params.put(nvp.getName(), nvp.getValue());
			}
	        httpPost.setEntity(new StringEntity(params.toString()));	  
	        
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
	  		// A blocking call; the caller's thread waits up to the timeouts.
	  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
	  		if (entity != null){
	  			responseBody = RestClient.convertStreamToString(entity.getContent());
	  		} 
        } catch (JSONException e) {
        	Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException ex){
      	  Log.e(TAG, "HttpPost error: " + ex.toString());   
        } finally {
            // The client is shut down in finally, so a failed request also releases its
            // connections.
            httpClient.getConnectionManager().shutdown();
        }		    		      		
		
        // Stays "" on any caught failure or an empty entity. Callers that wrap it as
        // {'Markers':...} then get a JSONException.
        return responseBody;
    }
    
    /**
     * Same request pattern as getMemberData, but against the MapData endpoint, with the filter,
     * service type and task code added. A tracking_id is added when one came with the intent.
     */
    public String getMarkerData(String sRequest, String sRequestFilter, String sServiceType, String sCODE, String sTaskCode){

		SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		String memberKey = loginPreferences.getString("memberKey", null);
		String userCode = loginPreferences.getString("userCode", null);

	   	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	  	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);
	  	
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", sRequest));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", sRequestFilter));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("service_type_code", sServiceType));
        nameValuePairs.add(new BasicNameValuePair("rec_source", sCODE));
        nameValuePairs.add(new BasicNameValuePair("task_code", sTaskCode));
        
        // When sTrackingID is null the pair is still added, but its null value keeps the key out
        // of the JSON body.
        if (!"".equals(sTrackingID)){
        	nameValuePairs.add(new BasicNameValuePair("tracking_id", sTrackingID)); 	
        }
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// connection and read timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
		
		JSONObject params = new JSONObject();
		String responseBody = "";
        try {
        	HttpPost httpPost = new HttpPost(hiperWeb_Url_WebServices + "hwServices/CISService.svc/MapData");
        	
			for (NameValuePair nvp : nameValuePairs) {
				params.put(nvp.getName(), nvp.getValue());
			}
	        httpPost.setEntity(new StringEntity(params.toString()));	  
	        
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
	  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
	  		if (entity != null){
	  			responseBody = RestClient.convertStreamToString(entity.getContent());
	  		} 
        } catch (JSONException e) {
        	Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException ex){
      	  Log.e(TAG, "HttpPost error: " + ex.toString());   
        } finally {
            httpClient.getConnectionManager().shutdown();
        }		    		      		
		
        return responseBody;
    }    
    
    /**
     * Fetches markers for the given request synchronously and draws a labelled icon for each one.
     * It is used by runGetJobs, which calls it on the UI thread. The camera is fitted to the
     * markers only when action is DASHBOARD.
     */
    private void addMarkersToMap(String sMarkerRequest) {
    	 
  	  Paint mTextPaint = new Paint();
  	  Point screenPixelLocation = new Point();
  	  
  	  // Text size for the dashboard labels; the PILOT, VALVE and INCIDENT labels use 12 instead.
  	  final int mTextSize = 23; 
	  
        try {
      	  
      	  String strResultFromWS = "";
      	  
      	  //Query the service
      	  if ("PILOT".equals(sMarkerRequest)){
      		// PILOT and VALVE ask MapData for active markers of their feature. Note the empty
      		// filter here, where syncAddMarkers sends "ON".
      		strResultFromWS = getMarkerData("active_markers", "", "GAS", "PILOT", "ON");
      	  }
      	  else if ("VALVE".equals(sMarkerRequest)){
        	  strResultFromWS = getMarkerData("active_markers", "", "WATER", "VALVE", "ON");
      	  }  
      	  else if ("PASTDUE".equals(sMarkerRequest)){
        	  // The four dashboard sets come from MemberData with rec_source DASHBOARD. Any
        	  // unknown request, INCIDENT included, gets the "current" set.
        	  strResultFromWS = getMemberData("pastdue", "DASHBOARD");
      	  }  
      	  else if ("CURRENT".equals(sMarkerRequest)){
        	  strResultFromWS = getMemberData("current", "DASHBOARD");
      	  }  
      	  else if ("FUTURE".equals(sMarkerRequest)){
        	  strResultFromWS = getMemberData("future", "DASHBOARD");
      	  }  
      	  else if ("UNASSIGNED".equals(sMarkerRequest)){
        	  strResultFromWS = getMemberData("unassigned", "DASHBOARD");
      	  }  	      	  
      	  else if ("COMMERCIAL".equals(sMarkerRequest)){
        	  // Commercial pickups come from the route detail of the SANITATION service, filtered
        	  // by COMMERCIAL.
        	  strResultFromWS = getMarkerData("my_route_detail", "COMMERCIAL", "SANITATION", "", "PICKUP");
      	  }        	     	    
      	  else {
      		  strResultFromWS = getMemberData("current", "DASHBOARD");
      	  }
      	  
      	  //Parse the result
            JSONObject responsetxt = new JSONObject("{'Markers':" + strResultFromWS + "}");
            // The response is expected to be a JSON array and is wrapped as {'Markers':[...]}.
            // org.json accepts the single quotes. An empty response gives {'Markers':}, which
            // throws and is reported in the toast below.
            JSONArray markersArray = responsetxt.getJSONArray("Markers");
    		LatLngBounds.Builder builder = new LatLngBounds.Builder();
    		String markerTitle = "";
    		LatLng point=null;
    		String lTaskDesc = null;

    		for (int i=0; i < markersArray.length(); i++)
    		{
    			// getString turns a JSON null into the text "null", which is why that string is
    			// skipped as well as "".
    			String lat = markersArray.getJSONObject(i).getString("latitude");
    			markersArray.getJSONObject(i).getString("longitude");
    			
    			if  ( lat.equals("") || "null".equals(lat)) {
    				// skip markers without a position
    			}
    			else {
    				// Kept after the loop as the last placed point. A non-null value means at
    				// least one marker was placed.
    				point = new LatLng(markersArray.getJSONObject(i).getDouble("latitude"), markersArray.getJSONObject(i).getDouble("longitude"));
    			      	
    				// get the priority level and service type to use the right color maker image
    				String priorityLevel = markersArray.getJSONObject(i).getString("priority_level");	
    				
                	// pass data based on what labels user needs to see 
    		        if ("PILOT".equals(sMarkerRequest)){
    	                mapBitmapDisplay = BitmapFactory.decodeResource(this.getResources(), R.drawable.icn_map_pilot);
    		        }
    		        else if ("VALVE".equals(sMarkerRequest)){
    		        	mapBitmapDisplay = BitmapFactory.decodeResource(this.getResources(), R.drawable.icn_map_valve);
    		        }
    		        else if ("INCIDENT".equals(sMarkerRequest)){
    		        	// INCIDENT keeps the task description for the marker title and picks the
    		        	// icon by task code.
    		        	lTaskDesc = markersArray.getJSONObject(i).getString("task_desc");
    		        	String lTaskCode = markersArray.getJSONObject(i).getString("task_code");
    		        	mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, lTaskCode);
    		        }
    		        else{
    		        	// Dashboard and commercial icons depend on the service type and priority.
    		        	// Types other than the four listed use the generic set.
    		        	String serviceType = markersArray.getJSONObject(i).getString("service_type_code");
    		        	
    		        	if ("WATER".equals(serviceType)){
    		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Water(mContext, priorityLevel);
    		        	}
    		        	else if ("SEWER".equals(serviceType)){
    		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer(mContext, priorityLevel);
    		        	}
    		        	else if ("ELECTRIC".equals(serviceType)){
    		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric(mContext, priorityLevel);
    		        	}
    		        	else if ("GAS".equals(serviceType)){
    		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas(mContext, priorityLevel);
    		        	}		    		        	
    		        	else {
    		        		// generic icon
    			        	mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, priorityLevel);	
    		        	}
    		        }		        
    		        
    		        // now we need a new bitmap where we can hook writeable stuff on
    		        Bitmap bitmapWriteable = Bitmap.createBitmap(mapBitmapDisplay.getWidth(), mapBitmapDisplay.getHeight(), Bitmap.Config.ARGB_8888);
    		        
    		        // PILOT and VALVE draw the base icon, stamp a short black status word at
    		        // 20,15, and keep feature_class_id as the snippet.
    		        if ("PILOT".equals(sMarkerRequest) || "VALVE".equals(sMarkerRequest)){
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setTextSize(12);
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setARGB(255, 0, 0, 0); 
                        mTextPaint.setColor(Color.BLACK);
                        mTextPaint.setStyle(Paint.Style.FILL);
                        mTextPaint.setStrokeWidth(8);
                        Canvas mapCanvas = new Canvas(bitmapWriteable);
                        //Draw Icon
                        mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
                        
    			        if ("PILOT".equals(sMarkerRequest)){
                        	markerTitle = "RELIGHT PILOT";
                			mapCanvas.drawText( "OFF", 20, 15, mTextPaint);  			        		
    			        }
    			        else if ("VALVE".equals(sMarkerRequest)){
                        	markerTitle = "OPEN VALVE";
    		    			mapCanvas.drawText( "CLOSED" , 20,15, mTextPaint);
    			        }        		                        
                        
                        mMap.addMarker(new MarkerOptions()
                        .position(point)
                        .title(markerTitle)
                        .snippet(markersArray.getJSONObject(i).getString("feature_class_id"))  
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable)));    			        
    		        }
    		        else if ("INCIDENT".equals(sMarkerRequest)){
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setTextSize(12);
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setARGB(255, 0, 0, 0); 
                        mTextPaint.setColor(Color.BLACK);
                        mTextPaint.setStyle(Paint.Style.FILL);
                        mTextPaint.setStrokeWidth(8);
                        Canvas mapCanvas = new Canvas(bitmapWriteable);
                        //Draw Icon
                        mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
                        mapCanvas.drawText("", 20, 15, mTextPaint);
    			        
                        mMap.addMarker(new MarkerOptions()
                                .position(point)
                                .title(lTaskDesc)
                                .snippet(markersArray.getJSONObject(i).getString("feature_class_id"))                				
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable))); 
                        markerTitle = lTaskDesc;
    		        }    		        
    		        else {
    		        	// Dashboard label: the job code, or the return code when the job code is
    		        	// empty. The description goes into the snippet.
    		        	String lReturnCode = markersArray.getJSONObject(i).getString("return_code");
    		        	markerTitle = markersArray.getJSONObject(i).getString("job_code");
    		        	String lDesc = markersArray.getJSONObject(i).getString("return_description2");
    		        	
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setTextSize(mTextSize);
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);                   
                        mTextPaint.setStrokeWidth(2);
                        Canvas mapCanvas = new Canvas(bitmapWriteable);
                        //Draw Icon
                        mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
                        
                        // use the return code when there is no job code
                        if (markerTitle == null || "".equals(markerTitle)){
                        	markerTitle = lReturnCode;
                        }
                        // screenPixelLocation is never moved from 0,0, so the label is always
                        // centred at x 52 and baseline y 80 on the icon bitmap.
                        mapCanvas.drawText(markerTitle, screenPixelLocation.x + 52, screenPixelLocation.y + 80, mTextPaint);
                        
                        mMap.addMarker(new MarkerOptions()
		                        .position(point)
		                        .title(markerTitle)
		                        .snippet(lDesc)
		                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable)));  
    		        } 		
        			// Only positioned markers extend the bounds, so skipped rows cannot pull the
        			// camera to 0,0.
        			builder.include(point);
    			}
    		}

    		// With at least one point, the camera fits all markers with 70 px padding. A single
    		// marker gives zero-size bounds, and the camera centres on it.
    		if ("DASHBOARD".equals(action) && point != null){
            	LatLngBounds bounds = builder.build();
        		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
    		}
    		
        } 

        catch (JSONException e) {
			// Covers both malformed responses and missing keys, because getString and getDouble
			// throw on absent names. Markers placed before the failing row stay on the map.
			Log.e(TAG, "JSON parse error: "+e.toString());
			Toast.makeText(mContext, "Result from HiperWeb was unexpected: "+e.toString(), Toast.LENGTH_LONG).show();
        }  
    }


    /**
     * Used for PILOT, BARHOLE and LEAK_DETECTION after the confirmation dialog. It places the
     * pilot icon at the tapped point, then geocodes it. ReverseGeocodingTask_NoInfoBox posts the
     * "ON" record once the address fields are filled.
     */
    private void initGasPilotFeature(LatLng myLatLng) {
    	markerID = "";
    	markerOptions = new MarkerOptions();
		markerOptions.position(myLatLng);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_pilot));
	    if(myLatLng != null){   
	        // add a marker
	    	markers.put(mMap.addMarker(markerOptions).getId(), item);	    	
	    	markerID = mMap.addMarker(markerOptions).getId();
            // The notification waits for the address fields, because it is started from that
            // task's onPostExecute.
            new ReverseGeocodingTask_NoInfoBox(this.getBaseContext()).execute(new LatLng[]{myLatLng});
	    }
	}    
    // **************************************************************
    // Valve
    // **************************************************************    
    
	private void initWaterValveFeature(LatLng myLatLng) {
    	// Same flow as initGasPilotFeature, but with the valve icon; VALVE is the only caller.
    	markerID = "";
    	markerOptions = new MarkerOptions();
		markerOptions.position(myLatLng);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_valve));
	    if(myLatLng != null){   
	        // add a marker
	    	markers.put(mMap.addMarker(markerOptions).getId(), item);
	    	markerID = mMap.addMarker(markerOptions).getId();
            new ReverseGeocodingTask_NoInfoBox(this.getBaseContext()).execute(new LatLng[]{myLatLng});
	    }
	}


    /**
     * Binds every button, panel and the spinner to fields. All buttons share one click listener,
     * which switches on the view id. This must run before anything that changes their visibility.
     */
    private void setUpBtns() {
    	ButtonsClickListener listener = new ButtonsClickListener();
        
    	// San LL
    	submit_san_ll = (Button)findViewById(R.id.btn_san_ll);
    	
    	// Action btns
    	action_dashboard = (LinearLayout)findViewById(R.id.action_dashboard);
    	btn_p = (Button)findViewById(R.id.btn_p);
    	btn_c = (Button)findViewById(R.id.btn_c);
    	btn_u = (Button)findViewById(R.id.btn_u);
    	btn_f = (Button)findViewById(R.id.btn_f);

    	// San PU
    	submit_san_pu = (Button)findViewById(R.id.btn_san_pu);
    	
    	// San OTHER
    	submit_san_other = (Button)findViewById(R.id.btn_san_OTHER);

    	// Service Request
    	submit_service_request = (Button)findViewById(R.id.btn_service_request);
    	
        // The spinner's selection listener below reads stringArrayList, which a task loader must
        // have filled before an adapter is attached.
        spinner_tasks = (Spinner)findViewById(R.id.taskSpinner);

    	// Service Request Panels
    	transparentbar = (LinearLayout)findViewById(R.id.transparent_panel);
    	transparentbar2 = (LinearLayout)findViewById(R.id.transparent_panel2);
    	
        btn_p.setOnClickListener(listener);
        btn_c.setOnClickListener(listener);
        btn_u.setOnClickListener(listener);
        btn_f.setOnClickListener(listener);
        submit_san_pu.setOnClickListener(listener);
        submit_san_ll.setOnClickListener(listener);
        submit_san_other.setOnClickListener(listener);
        submit_service_request.setOnClickListener(listener);
        
        // Service Request Spinner
        spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		   // Example: tasks 7 "Pothole" and 9 "Sign" give the adapter "Select a Task...",
		   // "Pothole", "Sign" and the ids "", "7", "9". Choosing "Sign" at position 2 sets
		   // sTaskID to "9". The placeholder at position 0 gives "".
		   @Override
		   public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    // arg2 is the selected position; map it to the task id
		    String [] taskids = stringArrayList.toArray(new String[stringArrayList.size()]);
		    // Works because each loader fills stringArrayList in the same order as the adapter,
		    // before calling setAdapter.
		    sTaskID = taskids[arg2];
		    
		    sTaskFromSpinner = "";
		    sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
		}
		   @Override
		   public void onNothingSelected(AdapterView<?> arg0) {
		}

		  });        
    }
    
    
    /**
     * One listener for all action buttons. The dashboard buttons reload markers. The send buttons
     * require tapFlag 1, meaning a map tap has been geocoded, and otherwise show the tap prompt.
     */
    private final class ButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_service_request:
            	// Posts the last geocoded address with the selected task id. tapFlag goes back to
            	// 0, so the next request needs a new tap.
            	if (tapFlag == 1){
            		// run data and refresh service request list
                    new SendTask(hwmMapActivity.this.getBaseContext()).execute(new String[]{sTaskID});
                    tapFlag = 0;
				}
				else {
	            	alertDialogInvalidCredentials("Please tap the map. Then send this location.");		
				}
            	break;
            case R.id.btn_c:
            	// Each dashboard button clears the map, loads its marker set in the background and
            	// retitles the bar.
            	mMap.clear();
            	new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute(new String[]{"CURRENT"});
            	actionBar.setTitle("Current Jobs");
            	break;              	
            case R.id.btn_u:
            	mMap.clear();
            	new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute(new String[]{"UNASSIGNED"});
            	actionBar.setTitle("Unassigned Jobs");
            	break;            	
            case R.id.btn_f:
            	mMap.clear();
            	new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute(new String[]{"FUTURE"});
            	actionBar.setTitle("Future Jobs");
            	break;            	            	
            case R.id.btn_p:
            	mMap.clear();
            	new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute(new String[]{"PASTDUE"});
            	actionBar.setTitle("Past Due Jobs");
            	break;  
            	
            case R.id.btn_san_pu:
            	// Pickup sends a quick notification whose TaskID is "PICKUP". Any TaskID other
            	// than "OFF" is sent with ConditionCode "ON".
            	if (tapFlag == 1){   
	            	tapFlag = 0;	    
	                new SendTaskQuickNotification(hwmMapActivity.this.getBaseContext()).execute(new String[]{"PICKUP"});
	                tapFlag = 0;
				}
				else {
	            	alertDialogInvalidCredentials("Please tap the map. Then send this location.");		
				}	              	
            	break;   
            	
            case R.id.btn_san_OTHER:
            	if (tapFlag == 1){
	                // Opens the job dialog for a sanitation no-pickup request, prefilled with the
	                // geocoded address fields of the last tap.
	                Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivityDialog.class);
	                Bundle extras = new Bundle();      
	            	extras.putString("action", "GET_TASKS_BY_JOBTYPE");
	                extras.putString("service_type", "SANITATION");   
	                extras.putString("job_action", "SR");
	                extras.putString("job_type", "DEF_NO_PICKUP");
	                extras.putString("Address", hwmMapActivity.this.currentpremise);             
	                extras.putString("Locality", hwmMapActivity.this.currentcity);
	                extras.putString("PostalCode", hwmMapActivity.this.currentpostalcode);
	                extras.putString("StateName", hwmMapActivity.this.currentstate);
	                extras.putString("CountryCode", hwmMapActivity.this.currentcountrycode);         
	                // currentlat and currentlng are Doubles, so these extras hold numbers as text,
	                // or "null" if no tap was ever geocoded.
	                extras.putString("Latitude", String.valueOf(hwmMapActivity.this.currentlat));
	                extras.putString("Longitude", String.valueOf(hwmMapActivity.this.currentlng));
	               
	                i.putExtras(extras);        	
					startActivity(i);
					tapFlag = 0;
					tapFlag = 0;
				}
				else {
	            	alertDialogInvalidCredentials("Please tap the map. Then send this location.");		
				}
            	
            	break; 
            case R.id.btn_san_ll:
            	if (tapFlag == 1){   
	                // Same as the OTHER button but with job type DEF_LARGE_LOAD.
	                Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivityDialog.class);
	                Bundle extras = new Bundle();      
	            	extras.putString("action", "GET_TASKS_BY_JOBTYPE");
	                extras.putString("service_type", "SANITATION");   
	                extras.putString("job_type", "DEF_LARGE_LOAD");
	                extras.putString("job_action", "SR");
	                extras.putString("Address", hwmMapActivity.this.currentpremise);             
	                extras.putString("Locality", hwmMapActivity.this.currentcity);
	                extras.putString("PostalCode", hwmMapActivity.this.currentpostalcode);
	                extras.putString("StateName", hwmMapActivity.this.currentstate);
	                extras.putString("CountryCode", hwmMapActivity.this.currentcountrycode);         
	                extras.putString("Latitude", String.valueOf(hwmMapActivity.this.currentlat));
	                extras.putString("Longitude", String.valueOf(hwmMapActivity.this.currentlng));
	               
	                i.putExtras(extras);        	
					startActivity(i);
					tapFlag = 0;
				}
				else {
	            	alertDialogInvalidCredentials("Please tap the map. Then send this location.");		
				}
            	break;            	
            default:
            	break;
            }
        }
    }
    

    public void runServiceRequestThread(){
    	
    	if ("null".equals(sTaskFromSpinner) && "Select a Task...".equals(sTaskFromSpinner) && "".equals(sTaskFromSpinner)) {    		
    		// Service type and geocoded address must both be present before anything is posted;
    		// otherwise the user gets the matching warning dialog.
    		if (!"null".equals(service_type)  && !"".equals(service_type) && null != service_type){	
    			if (!"null".equals(currentpremise)  && null != currentpremise && !"".equals(currentpremise) ){	
		    		progressDialog = ProgressDialog
					.show(mContext, "", "Sending Data...", true);
		
					// The post and a 2 s pause run off the UI thread; the progress dialog is
					// dismissed from the worker once both are done.
					new Thread(new Runnable() {
						public void run() {
							try {
								postDataRouteInfo(sTaskID);
								Thread.sleep(2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						}
					}).start();
    			}
    			else {
    	        	alertDialogInvalidCredentials("Go back to the map and select a address.");	    				
    			}         		    			
    		}
    		else {
    			alertDialogInvalidConfigurationTasks(mContext, "You must go back to the menu and select a service type.");	
    		}  		
    	}
    	else {
        	alertDialogInvalidCredentials("You must select a task.");  		
        }
    } 
    /**
     * Posts the current address with the fixed task id "SNT-LL" in the background, provided a
     * premise was geocoded.
     */
    public void runLargeLoadThread(){
    	
		// Rejects null, empty and the literal "null" premise.
		if (!"null".equals(currentpremise)  && null != currentpremise && !"".equals(currentpremise) ){	
    		progressDialog = ProgressDialog
			.show(mContext, "", "Sending Data...", true);

			new Thread(new Runnable() {
				public void run() {
					try {
						postDataRouteInfo("SNT-LL");
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}).start();
		}
		else {
        	alertDialogInvalidCredentials("Go back to the map and select a address.");	    				
		}       
        
    } 
    
    /**
     * Same flow as runLargeLoadThread, with task id "PICKUP".
     */
    public void runPickUpThread(){
		if (!"null".equals(currentpremise)  && null != currentpremise && !"".equals(currentpremise) ){	
    		progressDialog = ProgressDialog
			.show(mContext, "", "Sending Data...", true);

			new Thread(new Runnable() {
				public void run() {
					try {
						postDataRouteInfo("PICKUP");
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}).start();
		}
		else {
        	alertDialogInvalidCredentials("Go back to the map and select a address.");	    				
		}         
    } 
    
    /**
     * Same flow again, with task id "SNT-BLOCKED".
     */
    public void runNoPickUpThread(){
		if (!"null".equals(currentpremise)  && null != currentpremise && !"".equals(currentpremise) ){	
    		progressDialog = ProgressDialog
			.show(mContext, "", "Sending Data...", true);

			new Thread(new Runnable() {
				public void run() {
					try {
						postDataRouteInfo("SNT-BLOCKED");
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}).start();	     
		}
		else {
        	alertDialogInvalidCredentials("Go back to the map and select a address.");	    				
		}         
    } 
    
    
    /**
     * Sends the last geocoded address with the given task id to the GPSTracker endpoint, through
     * RestClient on the calling thread. rec_source follows action: SR and SO are passed through,
     * everything else becomes GOOGLE.
     */
    public void postDataRouteInfo(String sTaskSPartibID){
	   	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	  	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);

        SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = loginPreferences.getString("memberKey", null);
        loginPreferences.getString("memberID", null);
        String userCode = loginPreferences.getString("userCode", null);
        loginPreferences.getString("employeeID", null);
        loginPreferences.getString("userName", null);
        loginPreferences.getBoolean("loginValid", true);
				
	 	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 	nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
	 	nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
	 	nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
		nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
        nameValuePairs.add(new BasicNameValuePair("PostalCode", currentpostalcode));
        nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
        nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
        nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
        nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
        nameValuePairs.add(new BasicNameValuePair("Northernly",""));
        nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
        nameValuePairs.add(new BasicNameValuePair("TaskID", sTaskSPartibID));
        nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));   
        nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
        
        // Example: after initServiceOrderUI action is "SO", so rec_source is "SO". In the
        // service-type modes set by initDefaultModules action stays null, so it is "GOOGLE".
        if ("SR".equals(action)){
            nameValuePairs.add(new BasicNameValuePair("rec_source", "SR"));	        	
        }
        else if ("SO".equals(action)){
            nameValuePairs.add(new BasicNameValuePair("rec_source", "SO"));	        	
        }
        else {
            nameValuePairs.add(new BasicNameValuePair("rec_source", "GOOGLE"));	
        }
        // markerID refers to whichever marker or feature was touched or created last.
        nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", markerID));        
        
        // Blocks until RestClient finishes; callers run this on a worker thread.
        RestClient.getInstance().sendJson(nameValuePairs, hiperWeb_Url_WebServices + "hwServices/CISService.svc/GPSTracker");
    }       
    
    
    
    /**
     * Builds a service-request record with the fixed task code "LARGE LOAD" and posts it to the
     * ServiceRequest endpoint.
     */
    public void postData_createServiceRequest(String sPriority, String sComments) {
	   	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	  	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);

        // The date is formatted with DATE_FORMAT_NOW.
        String date = now();
        getIntent().getExtras();
        SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = loginPreferences.getString("memberKey", null);
        loginPreferences.getString("memberName", null);
        String userCode = loginPreferences.getString("userCode", null);
        loginPreferences.getString("employeeID", null);
        loginPreferences.getString("userName", null);
        loginPreferences.getBoolean("loginValid", true);	
        
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("date", date));
        nameValuePairs.add(new BasicNameValuePair("whole_Street", currentaddress));
        nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(currentlat)));
        nameValuePairs.add(new BasicNameValuePair("longtitude", String.valueOf(currentlng)));
        nameValuePairs.add(new BasicNameValuePair("streetno", "1"));
        nameValuePairs.add(new BasicNameValuePair("streetname", ""));
        nameValuePairs.add(new BasicNameValuePair("city", currentcity));
        nameValuePairs.add(new BasicNameValuePair("state", currentstate));
        nameValuePairs.add(new BasicNameValuePair("postalcode", currentpostalcode));
        nameValuePairs.add(new BasicNameValuePair("department_code", ""));
        nameValuePairs.add(new BasicNameValuePair("jobtype_code", ""));
        nameValuePairs.add(new BasicNameValuePair("task_code", "LARGE LOAD"));
        nameValuePairs.add(new BasicNameValuePair("priority", sPriority));
        // sCurrentCity is the upper-cased city that checkAddressInTownship last stored, or "" if
        // it never ran.
        nameValuePairs.add(new BasicNameValuePair("city", sCurrentCity));
        nameValuePairs.add(new BasicNameValuePair("state", ""));      
        nameValuePairs.add(new BasicNameValuePair("service_type_code", service_type));  
        nameValuePairs.add(new BasicNameValuePair("comment", sComments));  
        
    	RestClient.getInstance().sendJson(nameValuePairs, hiperWeb_Url_WebServices + "hwServices/CISService.svc/ServiceRequest");

    }       
    
	/**
	 * A confirmation dialog with a comment box. On Yes the comment is read and the request is
	 * posted with an empty priority, on a worker thread behind a progress dialog.
	 */
	private void setAlert_san_ll(){
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View textEntryView = factory.inflate(R.layout.sr_new,
			null);
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setView(textEntryView);
		alert.setMessage("Create Service Request: " + currentaddress)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog = ProgressDialog.show(mContext, "", "Loading...", true);
				new Thread() {
					public void run() {
						try {			
		        	    	// The comment is read only after Yes, so it holds what the user typed.
		        	    	EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
		        	    	sComments = txtComments.getText().toString();														
							postData_createServiceRequest("",sComments);
							sleep(5000);
						} catch (Exception e) {
						}
						progressDialog.dismiss();
					}
				}.start();
				}
			})
		.setNegativeButton("Back to Map",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}    
	/**
	 * Same dialog as setAlert_san_ll, but it posts with priority "PRIORITY" and sends the value in
	 * sComments.
	 */
	private void setAlert_ServiceRequest(){
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View textEntryView = factory.inflate(R.layout.sr_new,
			null);
    	EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
    	sComments = txtComments.getText().toString();						
		
    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setView(textEntryView);
		alert.setMessage("Create Service Request: " + currentaddress)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog = ProgressDialog.show(mContext, "", "Loading...", true);
				new Thread() {
					public void run() {
						try {			
							postData_createServiceRequest("PRIORITY",sComments);
							sleep(5000);
						} catch (Exception e) {
						}
						progressDialog.dismiss();
					}
				}.start();
				}
			})
		.setNegativeButton("Back to Map",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
    
    
    
    /**
     * A warning dialog used for every precondition message. Back only closes it. Refresh Location
     * zooms in and lets the camera recentre once on the current position.
     */
    public void alertDialogInvalidCredentials(String sMessage){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Warning");
    	builder.setMessage(sMessage)
    	.setCancelable(false)
    	.setPositiveButton("Back", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       })
    	 .setNegativeButton("Refresh Location", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	
                	// refresh the current location
                	mMap.moveCamera(CameraUpdateFactory.zoomTo(18));   	
                	// setMyLocationEnabled throws SecurityException without location permission,
                	// which is turned into a toast here.
                	try {
                	mMap.setMyLocationEnabled(true);
                	
                	// Resetting intOnLoad allows onLocationChanged one more camera move.
                	intOnLoad = 0;
                	provider = LocationManager.GPS_PROVIDER;
                	Location location = Locations.currentLocation(hwmMapActivity.this);
                	if(location!=null){
                		onLocationChanged(location);
                	}
                	} catch (SecurityException ex) {
                		Toast.makeText(hwmMapActivity.this, "Sorry, application does not have permissions for location.", Toast.LENGTH_SHORT).show();
                	}
                    
                    dialog.cancel();
               }
           });
    	AlertDialog alert = builder.create();
    	alert.show();    	
    	
    }     
    
    /**
     * Shows the server reply after a successful send and offers Home, Upload or staying on the
     * map. For Upload it pulls the id out of a key:value style reply.
     */
    public void alertDialogJobSuccess(final Context context, String sMessage, String sValue){

    	String sRequestedValue = sValue;
    	// Example: the reply "Id":"4521" splits into "Id" and "4521" with its quotes, and
    	// substring strips the first and last character to give 4521. A reply without a colon, or
    	// with one at index 0, is used whole.
    	if (sValue.indexOf(':') > 0){
    		String [] sRequested = sValue.split(":");
    		sRequestedValue = sRequested[1].substring(1, sRequested[1].length() -1);
    	}
    	
    	final String sResults = sRequestedValue;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Requested Result");
    	builder.setMessage(sMessage)
    	.setCancelable(false)
    	.setPositiveButton("Home", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // Home opens the web dashboard and closes this map.
    	        	   initOperationsDashboard();
    	          		finish();
    	           }
    	       })
      .setNeutralButton("Upload", new DialogInterface.OnClickListener() {		    	
     	    	  public void onClick(DialogInterface dialog, int id) {
        	 		// Upload passes the current action, service type and parsed id to the uploads
        	 		// list.
        	 		Intent intent = new Intent(hwmMapActivity.this, UploadsListActivity.class);   
            		Bundle extras = new Bundle();
            		extras.putString("recsource", action);
            		extras.putString("servicetype", service_type);
            		extras.putString("wosoid", sResults.trim());
            		intent.putExtras(extras);
        	 		startActivity(intent);
                   }
                })              
    	
          .setNegativeButton("Back to Menu", new DialogInterface.OnClickListener() {
    	    	           public void onClick(DialogInterface dialog, int id) {
    	                   }
    	                });
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }  
    
    /**
     * Like the job-success dialog without Upload. Home leaves the map for the web dashboard.
     */
    public void alertDialogInvalidConfigurationTasks(Context context, String sMessage){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Invalid Configuration");
    	builder.setMessage(sMessage)
    	.setCancelable(false)
    	.setPositiveButton("Home", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {    	  
    	        	   initOperationsDashboard();
    	          		finish();
    	           }
    	       })
          .setNegativeButton("Back to Menu", new DialogInterface.OnClickListener() {
    	    	           public void onClick(DialogInterface dialog, int id) {
    	                   }
    	                });
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }      
    
    /**
     * Informational dialog with a single dismiss button.
     */
    public void alertDialogInvalidConfiguration(String sMessage){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Note:");
    	builder.setMessage(sMessage)
    	.setCancelable(false)
          .setNegativeButton("Back to Map", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   }
                });
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }        
    
    /**
     * Checks the geocoded city and county against the saved towns list, enabling or disabling the
     * send buttons to match. Nothing happens unless the list was stored as valid.
     */
    private void checkAddressInTownship() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String jTownsList = sharedPreferences.getString("townsList", null);

        // Read with a false default, so a missing flag skips the whole check.
        Boolean isTiwnsListExecuted = sharedPreferences.getBoolean("isTownsListValid", false);
        boolean foundMatch = false;
        if (isTiwnsListExecuted){
    		try
    	    {	   
    			// The saved list is a JSON array and is wrapped the same way as the marker
    			// responses.
    			String sTowns = "{'TownsList':" + jTownsList + "}";
              	Log.i("Read from towns list", sTowns);
              	
                JSONObject townsObject = new JSONObject(sTowns);           		
        		
        		String lCode = "";
        		
        		JSONArray townArray;
                townArray = townsObject.getJSONArray("TownsList");

                for (int i=0; i < townArray.length(); i++)
                {
                    // Compared in upper case, so "springfield" matches "SPRINGFIELD".
                    lCode = townArray.getJSONObject(i).getString("return_description").toString().toUpperCase();
                    // check against the current location criteria
                    sCurrentCity = currentcity.toUpperCase();
                    // currentcity and currentcounty must be non-null here, because toUpperCase is
                    // called on both for every town. sCurrentCity is also kept as the upper-cased
                    // city for postData_createServiceRequest.
                    String sCurrentCounty = currentcounty.toUpperCase();
                    
                    if (sCurrentCity.equals(lCode)){
                    	foundMatch = true;
                    }
                    if (sCurrentCounty.equals(lCode)){
                    	foundMatch = true;
                    }                    
                }
                
        		// With no matching town, the pickup, large-load and service-request buttons are
        		// disabled after the warning. A later match enables them again.
        		if (!foundMatch){
        			alertDialogInvalidCredentials("Alert. You are outside your city limitations. Contact customer support or your city administrator to increase you limitations.");
        			submit_san_pu.setEnabled(false);
        			submit_san_ll.setEnabled(false);
        			submit_service_request.setEnabled(false);
        		}
        		else{
        			submit_san_pu.setEnabled(true);
        			submit_san_ll.setEnabled(true);
        			submit_service_request.setEnabled(true);
        		}
    		}
    		 catch (JSONException e)
    		 {
    			Log.e("HiperWeb", "JSON parse error: " + e.toString());
    		 }
        } 		
	} 

	/**
	 * Today's date formatted with DATE_FORMAT_NOW in the default locale and time zone.
	 */
	public static String now() {
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	    return sdf.format(cal.getTime());
	}	
    
	  /**
	   * After a 2 s pause, the task lookup is started from the UI thread; it fetches in the
	   * background. The dialog is dismissed from the worker right after posting.
	   */
	  public void runGetTasksThread() {
		
			// This progress dialog covers only the 2 s pause. The spinner task shows its own
			// dialog while it fetches.
			progressDialog = ProgressDialog.show(this, "",
					"Fetching Data...", true);
		
			new Thread() {
				public void run() {
					try {
						sleep(2000);
						// The AsyncTask is started from the UI thread, as AsyncTask requires, even
						// though the pause runs on a worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {		
								// get the tasks drop down list
								new getTasksByServiceType_Spinner(hwmMapActivity.this).execute();
							}
						});
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Dismissed straight after posting, not when the tasks arrive.
					progressDialog.dismiss();
				}
			}.start();	
	  }   
	  
	  /**
	   * Shows a progress dialog for 2 s and does nothing else.
	   */
	  public void runDummy() {
			progressDialog = ProgressDialog.show(mContext, "", "Excellence...",
					true);

			new Thread() {
				public void run() {
					try {
						sleep(2000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {		

							}
						});
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}.start();				
	  } 
	  
	  /**
	   * After a 2 s pause, loads the requested marker set through addMarkersToMap on the UI
	   * thread.
	   */
	  public void runGetJobs(final String sJobMode) {
			progressDialog = ProgressDialog.show(mContext, "", "Searching for Jobs...",
					true);

			new Thread() {
				public void run() {
					try {
						sleep(2000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {										
								// addMarkersToMap makes its HTTP request on whatever thread calls
								// it, here the UI thread.
								addMarkersToMap(sJobMode);
							}
						});
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}.start();				
	  }   
	  
	  // get the task list for the horizontal buttons
	  private class getTasks_HorizontalBtns_async extends
	    AsyncTask<String, String, String> {
		  
		  /**
		   * This class's mContext and progressDialog hide the activity fields of the same names.
		   */
		  JSONObject json;
		  String authResult;
	      String btnsCode;
	      Context mContext;
	      ProgressDialog progressDialog;
		
	      public getTasks_HorizontalBtns_async(Context context)
	      {
	          mContext = context;
	      }	      
		
		  @Override
		  protected void onPreExecute() {
		  // The activity is used for the dialog because a ProgressDialog needs an activity window.
		  progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Loading UI...",
					true);
		  }
		
		  @Override
		  protected String doInBackground(String... urlCodes) {
			authResult = "";
			// The first argument is the service type sent in the request.
			btnsCode = urlCodes[0];
		    	
	    	SharedPreferences loginPreferences = hwmMapActivity.this.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services  = loginPreferences.getString("member_url_web_services", null);
			loginPreferences.getBoolean("membershipValid", false);	    	
			
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // The static memberKey set in onCreate is used here, not a fresh read of the
	        // preferences.
	        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
	        nameValuePairs.add(new BasicNameValuePair("service_type", btnsCode));   

			// Create a new HttpClient and Post Header
			HttpClient httpClient = new DefaultHttpClient();
			
			// connection and read timeouts
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
			
			json = new JSONObject();
	        try {
	        	HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");
	        	
				for (NameValuePair nvp : nameValuePairs) {
					json.put(nvp.getName(), nvp.getValue());
				}
		        httpPost.setEntity(new StringEntity(json.toString()));	  
		        
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");
		  		// Failures are swallowed and leave authResult as "", which onPostExecute skips.
		  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
		  		if (entity != null){
		  			authResult = RestClient.convertStreamToString(entity.getContent());
		  		}
	        } catch (JSONException e) {
	        } catch (IOException ex){
	        } finally {
	        	httpClient.getConnectionManager().shutdown();
	        }		    	    				
			
	        return authResult;
		  }
		
		  @Override
		  protected void onPostExecute(String results) {
		    super.onPostExecute(results);
			// An empty result leaves the buttons and the spinner untouched, but the dialog is
			// still dismissed.
			if (!"".equals(results)){
				try {
	    		    // Existing horizontal buttons are removed, although this task adds no new
	    		    // buttons.
	    		    LinearLayout LL = (LinearLayout) findViewById(R.id.horizontal_btns);
	    		    LL.removeAllViews();
					
	    			// Unlike the spinner task, the response is not wrapped here, so it must
	    			// already be an object with a ServiceRequestTasks array.
	    			JSONArray taskArray = new JSONObject(results).getJSONArray("ServiceRequestTasks");
	    	        
	    	        Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);					
					
	    	        ArrayAdapter<String> taskList = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
	    	        taskList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	        taskList.add("Select a Task...");	    	        
	    	        
	    	        // Rebuilt with the placeholder id first, keeping it aligned with the adapter.
	    	        stringArrayList = new ArrayList<String>();
	    	        stringArrayList.add("");
	    	        
	    	        for (int i=0; i < taskArray.length(); i++)
	    	        {
	    	        	stringArrayList.add(taskArray.getJSONObject(i).getString("TaskID").toString());
	    	        	String lTaskDesc = taskArray.getJSONObject(i).getString("TaskDesc").toString();	    	       	
	    	        	taskList.add(lTaskDesc);
	    	        	
	                    // A row whose TaskDesc is JSON null means no tasks. The alert is shown and
	                    // the loop stops, with that row already added.
	                    if ("null".equals(lTaskDesc))
	                    {
	                    	// close loop if no task found!
	                    	alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");	    
	                    	break;
	                    }
	    	        }
	    	        // The adapter is attached only after stringArrayList is complete, so the
	    	        // selection callback finds matching ids.
	    	        spinner.setAdapter(taskList);
	    	        
	            	SharedPreferences keyless = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
	            	SharedPreferences.Editor editor = keyless.edit();
	            	editor.putString("taskids", tempTasks);
	            	editor.commit();    
				 } catch (JSONException e) {
	  	    		  	e.printStackTrace();
					}	    	
			}
		    
		    // Runs on every path, including JSON errors caught above.
		    progressDialog.dismiss();
		  }
	}	  	    
	  
	  
	  // get the drop down task list
	  private class getTasksByServiceType_Spinner extends
	    AsyncTask<String, String, String> {
		  
	      /**
	       * mContext here is the context passed by the caller, used for the adapter. Dialogs use
	       * the activity.
	       */
	      Context mContext;
	      String results;
	      ProgressDialog progressDialog;
		
	      public getTasksByServiceType_Spinner(Context context)
	      {
	          mContext = context;
	      }	      
		
		  @Override
		  protected void onPreExecute() {
			  // Covers the HTTP request. runGetTasksThread's own dialog has usually been dismissed
			  // by now.
			  progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Fetching Data",	true);
		  }
		
		  @Override
		  protected String doInBackground(String... params) { 
			String responseBody = "";
	    	
	    	SharedPreferences loginPreferences = hwmMapActivity.this.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        String memberKey = loginPreferences.getString("memberKey", null);
	        
	    	SharedPreferences membershipPreferences = hwmMapActivity.this.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String member_url_web_services  = membershipPreferences.getString("member_url_web_services", null);
	        
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
	        // The activity's service_type is read in the background when the task runs, so it must
	        // be set before execute.
	        nameValuePairs.add(new BasicNameValuePair("service_type", service_type));   

			JSONObject json = new JSONObject();
			Map<String, String> results = new HashMap<String, String>();
						
			// Create a new HttpClient and Post Header
			HttpClient httpClient = new DefaultHttpClient();
			
			// connection and read timeouts
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
	        try {
	        	HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");
	        	
				for (NameValuePair nvp : nameValuePairs) {
					json.put(nvp.getName(), nvp.getValue());
				}
		        httpPost.setEntity(new StringEntity(json.toString()));	  
		        
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");
		  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
		  		if (entity != null){
		  			responseBody = RestClient.convertStreamToString(entity.getContent());
		  			
		  			// The array is wrapped as {'ServiceRequestTasks':[...]}, and org.json accepts
		  			// the single quotes. An empty entity leaves "".
		  			responseBody = "{'ServiceRequestTasks':" + responseBody + "}";
		  		}

	        } catch (JSONException e) {
	        	Log.e(TAG, "JSON parse error: " + e.toString());
	        } catch (UnsupportedEncodingException e) {
	        } catch (ClientProtocolException e) {
	        } catch (IOException ex){
	        	Log.e(TAG, "HttpPost error: " + ex.toString());            	
	        } finally {
	        	httpClient.getConnectionManager().shutdown();
	        }
	        return responseBody;

		  }
		
		  @Override
		  protected void onPostExecute(String results) {
		    super.onPostExecute(results);
		    
			// An empty response, from a failure or a missing entity, skips the spinner update.
			if (!"".equals(results)){
				try {
					Log.i("Read from server", results);
		    		
					// JSON
					JSONObject servicerequestObject = new JSONObject(results);  
					
	    			JSONArray servicerequestArray = servicerequestObject.getJSONArray("ServiceRequestTasks");
	   	    	
                    Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);					
					
	    	        ArrayAdapter<String> serviceRequestList = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
	    	        serviceRequestList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	        serviceRequestList.add("Select a Task...");

	    	        // Index 0 is the empty id for the placeholder, keeping the ids aligned with
	    	        // the adapter positions.
	    	        stringArrayList = new ArrayList<String>();
	    	        stringArrayList.add("");
	    			String lTaskID = "";
                    
	    	        for (int i=0; i < servicerequestArray.length(); i++)
	    	        {
	    	        	lTaskID = servicerequestArray.getJSONObject(i).getString("TaskID").toString();
                    
	    	        	stringArrayList.add(lTaskID);
	                
	    	        	String lTaskDesc = servicerequestArray.getJSONObject(i).getString("TaskDesc").toString();	    	       	
	    	        	serviceRequestList.add(lTaskDesc);
                    
                    // A JSON-null TaskDesc arrives as "null". The alert is raised and the loop
                    // stops, with that row already added.
                    if ("null".equals(lTaskDesc)){
                    	// close loop if no task found!
                    	alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");	    
                    	break;
                    }
	    		}
		    	// Attached after both lists are complete.
		    	spinner.setAdapter(serviceRequestList);
		    	
            	SharedPreferences keyless = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = keyless.edit();
            	
            	editor.putString("taskids", tempTasks);
            		                		
            	editor.commit();    
				 } catch (JSONException e) {
	  	    		  	e.printStackTrace();
					}
			}

		    // Dismissed whether or not parsing succeeded.
		    progressDialog.dismiss();
		  }
	}	 
	  
      
      /**
       * Fetches the tasks and fills the spinner on the calling thread.
       */
      private Map<String, String> getServiceTasks()
      {
		// get login data 
    	SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Does the same fetch and spinner fill as getTasksByServiceType_Spinner, but synchronously
        // on the calling thread. That thread must be able to touch views.
        String memberKey = loginPreferences.getString("memberKey", null);
        
    	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		String member_url_web_services  = membershipPreferences.getString("member_url_web_services", null);
		
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("service_type", service_type));   

		JSONObject json = new JSONObject();
		// The method returns this map as created; the fetched tasks go to the spinner and
		// stringArrayList instead.
		Map<String, String> results2 = new HashMap<String, String>();
		
		// Create a new HttpClient and Post Header
		HttpClient httpClient = new DefaultHttpClient();
		
		// connection and read timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        try {
        	HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");
        	
			for (NameValuePair nvp : nameValuePairs) {
				json.put(nvp.getName(), nvp.getValue());
			}
	        httpPost.setEntity(new StringEntity(json.toString()));	  
	        
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
	  		// Blocks up to the 15 s timeouts.
	  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
	  		String responseBody = "";
	  		if (entity != null){
	  			responseBody = RestClient.convertStreamToString(entity.getContent());
	  			
	  			responseBody = "{'ServiceRequestTasks':" + responseBody + "}";
	  			Log.i("Read from server", responseBody);
	  			
					// JSON
					JSONObject servicerequestObject = new JSONObject(responseBody);  
					
	    			JSONArray servicerequestArray = servicerequestObject.getJSONArray("ServiceRequestTasks");
	   	    	
                    // Views are changed directly, so the caller must be on the UI thread.
                    Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);					
					
	    	        ArrayAdapter<String> serviceRequestList = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
	    	        serviceRequestList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	        serviceRequestList.add("Select a Task...");
	    	        
	    	        stringArrayList = new ArrayList<String>();
	    	        stringArrayList.add("");
	    			String lTaskID = "";
                    
	    	        for (int i=0; i < servicerequestArray.length(); i++)
	    	        {
	    	        	lTaskID = servicerequestArray.getJSONObject(i).getString("TaskID").toString();
                    
	    	        	stringArrayList.add(lTaskID);
	                
	    	        	String lTaskDesc = servicerequestArray.getJSONObject(i).getString("TaskDesc").toString();	    	       	
	    	        	serviceRequestList.add(lTaskDesc);
                    
                    if ("null".equals(lTaskDesc)){
                    	// close loop if no task found!
                    	alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please login to HiperWeb desktop to create tasks.");	    
                    	break;
                    }
	    		}
		    	spinner.setAdapter(serviceRequestList);
		    	
            	SharedPreferences keyless = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = keyless.edit();
            	
            	editor.putString("taskids", tempTasks);
            		                		
            	editor.commit();    
            	// Returns from inside try, so finally still shuts the client down.
            	return results2;
	  		} 
        } catch (JSONException e) {
        	Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException ex){
        	Log.e(TAG, "HttpPost error: " + ex.toString());            	
        } finally {
            httpClient.getConnectionManager().shutdown();
        }		    	    		      		
		
        return results2;
      }  

      @Override
      public boolean onOptionsItemSelected(MenuItem item) {

          // Handles only the up button. Every other item, including the submenu entries, is left
          // to their own click listeners or to the superclass.
          switch (item.getItemId()) {

          	case android.R.id.home:

          		// In SANITATION mode the up button is consumed and does nothing; every other mode
          		// closes the map.
          		if ("SANITATION".equals(service_type)){
          			
          		}
          		else{
                	finish();
          		}
                return true;
          }

          return super.onOptionsItemSelected(item);
      }    
      
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
          // Inflates the base menu and adds a submenu shown as MENU. CookieSyncManager is created
          // here before the web view can be opened from HOME.
          getMenuInflater().inflate(R.menu.menu_main, menu);
    	  CookieSyncManager.createInstance(this); 
          
          // Entries are added in the fixed order HOME, Normal, Hybrid, Satellite, Terrain,
          // Traffic, LOGOUT.
          subMenu1 = menu.addSubMenu("");
          
          subMenu1.add("HOME");

          subMenu1.add("Normal");
          subMenu1.add("Hybrid");
          subMenu1.add("Satellite");
          subMenu1.add("Terrain");
          subMenu1.add("Traffic");
          subMenu1.add("LOGOUT");

          MenuItem subMenu1Item = subMenu1.getItem();
          subMenu1Item.setTitle("MENU");

          subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          
          // getItem indices 0 to 6 depend on that order; adding or reordering entries means
          // renumbering the listeners below.
          MenuItem subMu1 = subMenu1.getItem(0);
          subMu1.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  // HOME opens the web dashboard on top of the map without finishing it.
            	  Intent i = new Intent(mContext, hwmWebViewC.class);
            	  startActivity(i);
              return true;
              }
            });    

          MenuItem subMu2 = subMenu1.getItem(1);
          subMu2.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
              return true;
              }
            });              
          
          MenuItem subMu3 = subMenu1.getItem(2);
          subMu3.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
              return true;
              }
            });      

          MenuItem subMu4 = subMenu1.getItem(3);
          subMu4.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
              return true;
              }
            });     
          
          MenuItem subMu5 = subMenu1.getItem(4);
          subMu5.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
              return true;
              }
            });            

          MenuItem subMu6 = subMenu1.getItem(5);
          subMu6.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu6.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu6.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
                	// Flips the traffic layer according to blnTraffic and keeps the flag in step.
                	if (blnTraffic){
                		mMap.setTrafficEnabled(false);
                		blnTraffic = false;
                	}
                	else {  
                		mMap.setTrafficEnabled(true);
                		blnTraffic = true;
                	}
              return true;
              }
            });            
          
          MenuItem subMu7 = subMenu1.getItem(6);
          subMu7.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
          subMu7.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
          subMu7.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  // Clears stored credentials and returns to the login screen.
            	  logout();
              return true;
              }
            });            
          
          return true;
      }     
      
      /**
       * Switches to the dashboard layout and clears the map. The caller starts the marker load.
       */
      private void initDashboardUI(String extra_action) {
  		actionBar.setTitle("    " + extra_action + " Work");
  		action = "DASHBOARD";
      				
  		submit_service_request.setVisibility(LinearLayout.GONE);
  		spinner_tasks.setVisibility(LinearLayout.GONE);
  		submit_san_pu.setVisibility(LinearLayout.GONE);
  		submit_san_ll.setVisibility(LinearLayout.GONE);
  		submit_san_other.setVisibility(LinearLayout.GONE);
  		transparentbar.setVisibility(LinearLayout.GONE);
  		transparentbar2.setVisibility(LinearLayout.VISIBLE);      			
  		action_dashboard.setVisibility(LinearLayout.VISIBLE);
      	mMap.clear();
    }      
      
      /**
       * Sets up an on/off feature mode (barhole, leak detection, pilot or valve). It resets the
       * service type and action, recentres on the device once, hides every send control, and
       * reloads the markers for the new action.
       */
      private void initOnOffFeatureUI(String myService_Type, String myAction) {
      	if ("BARHOLE".equals(myAction)){
      		actionBar.setTitle(myService_Type + " | Bar Hole Recording");      				
      	}
      	else if ("LEAK_DETECTION".equals(myAction)){
      		actionBar.setTitle(myService_Type + " | LEAK DETECTION");      				
      	}
      	else {
      		actionBar.setTitle(myService_Type + " | Valves Open/Closed");      				
      	}
      	
      	service_type = myService_Type;
      	action = myAction;	                	
	        
	    // Allows one camera jump to the current position.
	    intOnLoad = 0;
      	provider = LocationManager.GPS_PROVIDER;
      	Location location = Locations.currentLocation(this);
      	if(location!=null){
      		onLocationChanged(location);
      	}        	
              
  		submit_san_pu.setVisibility(LinearLayout.GONE);
  		submit_san_ll.setVisibility(LinearLayout.GONE);
  		submit_san_other.setVisibility(LinearLayout.GONE);
  		submit_service_request.setVisibility(LinearLayout.GONE);
  		spinner_tasks.setVisibility(LinearLayout.GONE);
  		action_dashboard.setVisibility(LinearLayout.GONE);
  		transparentbar.setVisibility(LinearLayout.GONE);
  		transparentbar2.setVisibility(LinearLayout.GONE);

  		// The map is cleared before the async load so old markers cannot mix with the new ones.
  		mMap.clear();
  		
    	checkReady();
        // load the markers for this feature
        new syncAddMarkers(this.getBaseContext()).execute(new String[]{action});
      	// Applied right after the load is started, before its markers arrive.
      	mMap.moveCamera(CameraUpdateFactory.zoomTo(18));
    }  
      
      /**
       * Switches to service-request mode and fills the task spinner immediately, without the 2 s
       * pause.
       */
      private void initServiceRequestUI(String myService_Type) {
	        intOnLoad = 0;
	      	provider = LocationManager.GPS_PROVIDER;
	      	Location location = Locations.currentLocation(this);
	      	if(location!=null){
	      		onLocationChanged(location);
	      	}        	
	      	
        	actionBar.setTitle(myService_Type + " | New S.R.");
    		
        	service_type = myService_Type;
	        // With action SR, map taps go to initServiceRequestFeature and SendTask posts
	        // rec_source "SR".
	        action = "SR";
        
  		submit_san_pu.setVisibility(LinearLayout.GONE);
  		submit_san_ll.setVisibility(LinearLayout.GONE);
  		submit_san_other.setVisibility(LinearLayout.GONE);
  		submit_service_request.setVisibility(LinearLayout.VISIBLE);
  		spinner_tasks.setVisibility(LinearLayout.VISIBLE);
  		action_dashboard.setVisibility(LinearLayout.GONE);
  		transparentbar.setVisibility(LinearLayout.GONE);
  		transparentbar2.setVisibility(LinearLayout.VISIBLE);

  		// Cleared after the location recentre above has been requested.
  		mMap.clear();
  		
        // immediately populate drop down list of tasks
        new getTasksByServiceType_Spinner(this.getBaseContext()).execute(new String[]{});
    }     
      
      /**
       * Like initServiceRequestUI, but sets action SO and loads the tasks through
       * runGetTasksThread.
       */
      private void initServiceOrderUI(String myService_Type) {
  	      intOnLoad = 0;
  	      provider = LocationManager.GPS_PROVIDER;
  	      Location location = Locations.currentLocation(this);
  	      if(location!=null){
  	      		onLocationChanged(location);
  	      }        	
  	      actionBar.setTitle(myService_Type + " | New S.R.");
  	      service_type = myService_Type;
          // SO is not one of onMapClick's named cases, so taps in this mode take the default
          // branch, which geocodes the point and places a marker.
          action = "SO";
    		submit_san_pu.setVisibility(LinearLayout.GONE);
    		submit_san_ll.setVisibility(LinearLayout.GONE);
    		submit_san_other.setVisibility(LinearLayout.GONE);
    		submit_service_request.setVisibility(LinearLayout.VISIBLE);
    		spinner_tasks.setVisibility(LinearLayout.VISIBLE);
    		action_dashboard.setVisibility(LinearLayout.GONE);
    		transparentbar.setVisibility(LinearLayout.GONE);
    		transparentbar2.setVisibility(LinearLayout.VISIBLE);

    		mMap.clear();
    		
    		// immediately populate drop down list of tasks
            runGetTasksThread();
      }       
      /**
       * Shows the three solid-waste send buttons. It neither clears nor loads markers.
       */
      private void initResidentialPickups() {
	    	actionBar.setTitle("Solid Waste | Residential");
	    	action = "RESIDENTIAL";
  			submit_service_request.setVisibility(LinearLayout.GONE);
  			action_dashboard.setVisibility(LinearLayout.GONE);
  			spinner_tasks.setVisibility(LinearLayout.GONE);
  			
  			submit_san_pu.setVisibility(LinearLayout.VISIBLE);
  			submit_san_ll.setVisibility(LinearLayout.VISIBLE);
  			submit_san_other.setVisibility(LinearLayout.VISIBLE);	
			service_type = "SANITATION";			
	}	

      /**
       * Clears the map and loads the commercial route stops. In this mode an info-window click
       * opens the job detail for the stop.
       */
      private void initCommerialPickups() {
	    	actionBar.setTitle("Solid Waste | Commercial");
	    	action = "COMMERCIAL";
	    	mMap.clear();
	    	// Mapped to MapData my_route_detail with filter COMMERCIAL and task code PICKUP.
	    	new syncAddMarkers(this.getBaseContext()).execute("COMMERCIAL");
  			submit_service_request.setVisibility(LinearLayout.GONE);
  			action_dashboard.setVisibility(LinearLayout.GONE);
  			spinner_tasks.setVisibility(LinearLayout.GONE);
  			
  			submit_san_pu.setVisibility(LinearLayout.VISIBLE);
  			submit_san_ll.setVisibility(LinearLayout.VISIBLE);
  			submit_san_other.setVisibility(LinearLayout.VISIBLE);	
			service_type = "SANITATION";			
	}  
      
	  /** The rows of the solid-waste menu list that onCreate adds. */
	  @Override
	  public void onMenufrag(String value, String value1, String value2) {
		  // DASHBOARD resets the layout to current work and reloads; the other values switch
		  // solid-waste modes or open the web list.
		  if ("DASHBOARD".equals(value)){
			  initDashboardUI("Current");
			  new syncAddMarkers(this.getBaseContext()).execute("CURRENT");
		  }
		  else if ("TODOLIST".equals(value)){
			  startActivity(new Intent(mContext, hwmWebViewC.class));
		  }
		  else if ("SOLIDWASTE_COMMERCIAL".equals(value)){
			  initCommerialPickups();
		  }
		  else if ("SOLIDWASTE_RESIDENTIAL".equals(value)){
			  initResidentialPickups();
		  }
		  else if ("SOLIDWASTE_ROUTES".equals(value)){
			  initRouteConfiguration();
		  }
	  }

	  /**
	   * Only the layout and the service type change. action keeps whatever the previous mode set.
	   */
	  private void initRouteConfiguration() {
	    	actionBar.setTitle("Solid Waste | Route Config");
  			submit_service_request.setVisibility(LinearLayout.GONE);
  			action_dashboard.setVisibility(LinearLayout.GONE);
  			spinner_tasks.setVisibility(LinearLayout.GONE);
  			
  			submit_san_pu.setVisibility(LinearLayout.VISIBLE);
  			submit_san_ll.setVisibility(LinearLayout.VISIBLE);
  			submit_san_other.setVisibility(LinearLayout.VISIBLE);	
			service_type = "SANITATION";			
		} 		  
	  
	    /** 
	     * Function to show settings alert dialog 
	     * On pressing Settings button will lauch Settings Options
	     * */
	    public void showSettingsAlert(){
	        // A dialog offering a jump to the system location settings. Cancel just closes it.
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        // Setting Dialog Title
	        alertDialog.setTitle("GPS Settings");
	        // Setting Dialog Message
	        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	        // On pressing Settings button
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(intent);
	            }
	        });
	        // on pressing cancel button
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	        // Showing Alert Message
	        alertDialog.show();
	    }   
	    
	    /**
	     * Reads both providers' state from the LocationManager.
	     */
	    private void  checkGpsEnabled() {
	    	LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    // The prompt appears if either GPS or network location is off, not only when both are.
		    if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    	showSettingsAlert();
		    }
	    }    
	    
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
		}
	    
		@Override
		public void onPause()
		{
			super.onPause();
		}
	    
		@Override
		public void onResume()
		{
			super.onResume();
		}

	/**
	 * Forwards the location to mListener when it is set. The camera recentres at zoom 18 once;
	 * intOnLoad is set to 1 after the move and stops further moves until a caller resets it.
	 */
	public void onLocationChanged(Location location) {
		LocationSource.OnLocationChangedListener listener = mListener;
		if (listener != null) {
			listener.onLocationChanged(location);
		}
		// Uses the current projection, so mMap must already be set when this runs.
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		// move the camera once if the location is outside the visible region
		if (intOnLoad != 1 && !bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
					location.getLongitude()), 18));
			intOnLoad = 1;
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 logs out. This check and the RESULT_OK check are independent, so both
        // can run for one result.
        if (requestCode == 100) {
            logout();
        } 
        
        // Any OK result reloads the current-work markers, whatever mode is active.
        if (resultCode == RESULT_OK) {  
        	new syncAddMarkers(this.getBaseContext()).execute("CURRENT");        	
       }         
    }   
    
    
	/**
	 * Relaunches this activity with action "SANITATION". That matches no special mode and carries
	 * no service_type, so initDefaultModules opens the dashboard in current mode.
	 */
	public void initSanitationMap() {
        Intent intent = new Intent(mContext, hwmMapActivity.class);
        Bundle extras = new Bundle();
        extras.putString("action", "SANITATION");
        intent.putExtras(extras);        
        startActivity(intent);
	}
	
    /**
     * Opens the web dashboard without finishing this activity; initOperationsDashboard2 does
     * exactly the same.
     */
    public void initOperationsDashboard(){
        Intent intent = new Intent(mContext, hwmWebViewC.class);
        startActivity(intent);
   }
    
    public void initOperationsDashboard2(){
        Intent intent = new Intent(mContext, hwmWebViewC.class);
        startActivity(intent);
   }    
    
    /**
     * Sets result 100 for the caller, clears web cookies, wipes both preference files, then opens
     * the login screen and finishes.
     */
    public void logout() {
    	setResult(100);
        
    	SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);		
        SharedPreferences.Editor memberLoginEntry = loginPreferences.edit();	
	    
        CookieSyncManager.createInstance(this); 
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        
        cookieManager.removeAllCookie();
        
        memberLoginEntry.remove("memberKey");
        memberLoginEntry.remove("memberID");
        memberLoginEntry.remove("employeeID");
        memberLoginEntry.remove("userCode");
        memberLoginEntry.remove("userName");
        memberLoginEntry.remove("loginValid");
        // clear() removes every key in login_data, including the saved pickup position, so the
        // individual removes above add nothing extra.
        memberLoginEntry.clear();
        memberLoginEntry.commit();

        // reset membership data
        SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);		
        SharedPreferences.Editor memberEntry = membershipPreferences.edit();	        
        
        memberEntry.remove("member_url");
        memberEntry.remove("member_url_inspections");
        memberEntry.remove("member_url_executive");
        memberEntry.remove("member_url_web_services");
        memberEntry.remove("userName");
        memberEntry.remove("membershipValid");
        // The membership file is wiped the same way, so the web-service URL is gone until the next
        // login.
        memberEntry.clear();
        memberEntry.commit();

	        logoutintent();
	}
	/**
	 * Starts the login screen and finishes this map.
	 */
	public void logoutintent(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
       
        finish();
	}    
    

    /**
     * Confirms creating a feature at the tapped address. On Yes it stores the reference number and
     * comment in fields that SendTaskQuickNotification later reads, then creates the marker or
     * sends the incident. The sTaskID parameter hides the field of the same name.
     */
    public void alertDialogCreateMarker(String sMessage, final String sTaskID){
    	sComments = "";
    	sRecSourceNo = "";
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.popup_comment,
		    null);
		final EditText txtRefNo = (EditText) textEntryView.findViewById(R.id.txtRecSourceNo);
		
    	// The reference box is labelled for voltage in BARHOLE mode and serial number in
    	// LEAK_DETECTION mode; other modes hide it.
    	if ("BARHOLE".equals(action)){
    		txtRefNo.setHint("Enter Voltage");
        }    	
    	else if ("LEAK_DETECTION".equals(action)){
    		txtRefNo.setHint("Enter Serial #");
        }
    	else{
    		txtRefNo.setVisibility(View.GONE);
    	}
		
		builder.setView(textEntryView);
    	
    	builder.setTitle("Confirmation");
    	builder.setMessage(sMessage)
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // Read on Yes so the values are what the user typed; they are posted as
    	        	   // rec_source_ref_no and comments.
    	        	   sRecSourceNo = txtRefNo.getText().toString();
    	        	   
    	        	   EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
    	        	   sComments = txtComments.getText().toString();
    	        	   
    	        	// PILOT, BARHOLE and LEAK_DETECTION all place the pilot icon; VALVE places the
    	        	// valve icon.
    	        	if ("PILOT".equals(action)) {
                    	initGasPilotFeature(latLng);
                    }
    	        	else if ("BARHOLE".equals(action)){
    	            	initGasPilotFeature(latLng);
    	            }
    	        	else if ("LEAK_DETECTION".equals(action)){
    	            	initGasPilotFeature(latLng);
    	            }
    	            else if ("VALVE".equals(action)){
                    	initWaterValveFeature(latLng);
                    }
    	            else if ("INCIDENT".equals(action)){
    	        		// Incidents are sent straight away with the chosen task id; no marker is
    	        		// created here.
    	        		Context context = getBaseContext();  	 
    	        		String tasks = sTaskID;  	      
                        new SendTaskQuickNotification(context).execute(tasks);
    	            }
    	           }
    	       })
     .setNegativeButton("Back to Map",new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	dialog.cancel();
    	           }
    	       })
    	 ;
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }     

    /**
     * Confirms switching a feature off or closing it. With "OFF" no comment box is shown and no
     * comment is sent.
     */
    public void alertDialogCloseMarker(String sMessage, final String sTaskID){
    	sComments = "";
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.popup_comment,
		    null);
		
		// no comment box when turning a feature off
		if (!"OFF".equals(sTaskID)){
			// The comment box is attached only when the task is not "OFF".
			builder.setView(textEntryView);
		}
    	
    	builder.setTitle("Confirmation");
    	builder.setMessage(sMessage)
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   if ("OFF".equals(sTaskID)){
    	        		   sComments = "";
    	        	   }
    	        	   else{
    	        		   EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
    	        		   sComments = txtComments.getText().toString();
    	        		   // Example: sTaskDesc "Gas smell" and the typed text "Fixed" give the
    	        		   // comment "Before: Gas smell; After: Fixed".
    	        		   if (!"".equals(sTaskDesc)){
    	        			   sComments = "Before: " + sTaskDesc + "; After: " + sComments;
    	        		   }
    	        	   }
    	        	   // The task id doubles as the on/off switch: "OFF" sends ConditionCode OFF,
    	        	   // anything else ON.
    	        	   new SendTaskQuickNotification(getBaseContext()).execute(sTaskID);
    	           }
    	       })
     .setNegativeButton("Back to Map",new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	dialog.cancel();
    	           }
    	       });
    	builder.show();
    }

    /**
     * Posts one quick feature or incident record to the GPSTracker endpoint. It reads the address
     * fields, action, sComments, sRecSourceNo, sTrackingID and markerID from the activity at run
     * time, then toasts the reply and reloads the markers for the current action.
     */
    private class SendTaskQuickNotification extends
	AsyncTask<String, Void, String> {
	
	  ProgressDialog progressDialog;	  
      Context mContext;
	
      public SendTaskQuickNotification(Context context)
      {
          mContext = context;
      }	
  @Override
  protected void onPreExecute() {
	  progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Sending Data",
				true);
  }

  @Override
  protected String doInBackground(String... tasks) {
  	// "OFF", "ON", "PICKUP" or an incident task id.
  	String customTask = tasks[0];
    
  	// The values read below from the preferences are current at the time the task runs, not when
  	// it was created.
  	CookieSyncManager.createInstance(mContext); 
  	
	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);

    String memberKey = "";
    String memberID = "";
    String userCode = "";
    String employeeID = "";
    String userName = "";
    Boolean loginStatus;
    
    SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
    memberKey = loginPreferences.getString("memberKey", null);
    memberID = loginPreferences.getString("memberID", null);
    userCode = loginPreferences.getString("userCode", null);
    employeeID = loginPreferences.getString("employeeID", null);
    userName = loginPreferences.getString("userName", null);
    loginStatus = loginPreferences.getBoolean("loginValid", true);
    
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));                
    nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
    nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
    nameValuePairs.add(new BasicNameValuePair("PostalCode", currentpostalcode));
    nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
    nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
    nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
    nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
    nameValuePairs.add(new BasicNameValuePair("Northernly",""));
    nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
    // An empty comment sends no comments key at all.
    if (!"".equals(sComments)){
        nameValuePairs.add(new BasicNameValuePair("comments", sComments));    	
    }
    nameValuePairs.add(new BasicNameValuePair("TaskID", customTask));
    nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));     
    
    // Example: "OFF" sends ConditionCode OFF; "ON" or "PICKUP" sends ON.
    if ("OFF".equals(customTask)){
        nameValuePairs.add(new BasicNameValuePair("ConditionCode", "OFF"));
    }
    else{
        nameValuePairs.add(new BasicNameValuePair("ConditionCode", "ON"));
    }
    
    // Otherwise rec_source carries the action itself, such as PILOT or INCIDENT. A null action
    // gives a null value, which JSONObject.put leaves out.
    if (" ".equals(action)){
        nameValuePairs.add(new BasicNameValuePair("rec_source", "GOOGLE"));
    }
    else {
    	nameValuePairs.add(new BasicNameValuePair("rec_source", action));
    }

    // When present, the tracking id ties the record to the work order this map was opened for.
    if (!"".equals(sTrackingID)){
    	nameValuePairs.add(new BasicNameValuePair("tracking_id", sTrackingID));
    }
    
    // An OFF record refers to the feature being closed through markerID, taken from the
    // info-window click.
    if ("OFF".equals(customTask)){
        nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", markerID));    	
    }
    else{
    	// New records use the typed reference number, and markerID is reset to "0".
    	markerID = "0";
        nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", sRecSourceNo));    	
    }    
    
    String cookieEntry = null;
    if (String.valueOf(currentlat) != ""){
        // sendJson returns the server reply, which becomes the toast text.
        cookieEntry = RestClient.getInstance().sendJson(nameValuePairs, hiperWeb_Url_WebServices + "hwServices/CISService.svc/GPSTracker");
    }
    
    // The toast shows the server's reply.
  	  return cookieEntry;
    }    
    
  @Override
  protected void onPostExecute(String cookieEntry) {
    super.onPostExecute(cookieEntry);
    // Dismissed before the toast and the reload.
    progressDialog.dismiss();
    
    if (currentpremise != ""){
        Toast.makeText(mContext, cookieEntry, Toast.LENGTH_LONG).show();
    }
    else{
        Toast.makeText(mContext, "Please Try Again", Toast.LENGTH_LONG).show();
    }
    
    // reload the markers for the current feature
    if ("PILOT".equals(action)){
		// Each on/off mode and INCIDENT reloads its own marker set so the change is visible. Other
		// modes leave the map as it is.
		mMap.clear();
        new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute("PILOT");        	
    }
    else if ("BARHOLE".equals(action)){
		mMap.clear();
        new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute("BARHOLE");        	
    }    
    else if ("LEAK_DETECTION".equals(action)){
		mMap.clear();
        new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute("LEAK_DETECTION");        	
    }    
    else if ("VALVE".equals(action)){
		mMap.clear();
        new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute("VALVE");        	
    }
    else if ("INCIDENT".equals(action)){
		mMap.clear();
        new syncAddMarkers(hwmMapActivity.this.getBaseContext()).execute("INCIDENT");           
    }    
  }
}  
    
    /**
     * Posts a service request or order record for the selected task to the GPSTracker endpoint,
     * then shows the job-success dialog with the reply.
     */
    private class SendTask extends
		AsyncTask<String, Void, String> {
	
	  ProgressDialog progressDialog;
	  
	  /**
	   * The context argument is not kept. mContext in this class refers to the activity's field.
	   */
	  public SendTask(Context context) {
	  }
	
	  @Override
	  protected void onPreExecute() {
		  progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Sending Data",
					true);
	 }
	
	  @Override
	  protected String doInBackground(String... tasks) {
	  	  String customTask = tasks[0];
	  	  
	    	// All web cookies are cleared before the post.
	    	CookieSyncManager.createInstance(mContext); 
	        CookieManager cookieManager = CookieManager.getInstance();
	        // Cookies are cleared before posting; the server's reply is handed to
	        // alertDialogJobSuccess.
	        cookieManager.removeAllCookie();    	  	           
			
	    	SharedPreferences loginPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	        String hiperWeb_Url_WebServices = loginPreferences.getString("member_url_web_services", null);
	      
	      String memberKey = "";
	      String memberID = "";
	      String userCode = "";
	      String employeeID = "";
	      String userName = "";
	      Boolean loginStatus;
	      
	      SharedPreferences loginPreferences2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
	      memberKey = loginPreferences2.getString("memberKey", null);
	      memberID = loginPreferences2.getString("memberID", null);
	      userCode = loginPreferences2.getString("userCode", null);
	      employeeID = loginPreferences2.getString("employeeID", null);
	      userName = loginPreferences2.getString("userName", null);
	      loginStatus = loginPreferences2.getBoolean("loginValid", true);
	      
	      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	      nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
	      nameValuePairs.add(new BasicNameValuePair("user_code", userCode));                
	      nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
	      nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
	      nameValuePairs.add(new BasicNameValuePair("PostalCode", currentpostalcode));
	      nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
	      nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
	      nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
	      nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
	      nameValuePairs.add(new BasicNameValuePair("Northernly",""));
	      nameValuePairs.add(new BasicNameValuePair("Easterly", ""));           
	      
	      nameValuePairs.add(new BasicNameValuePair("TaskID", customTask));
	      nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));
	      nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
	      
	      // Same rec_source rule as postDataRouteInfo: SR and SO are passed through, everything
	      // else is GOOGLE.
	      if ("SR".equals(action)){
	          nameValuePairs.add(new BasicNameValuePair("rec_source", "SR"));	        	
	      }
	      else if ("SO".equals(action)){
	          nameValuePairs.add(new BasicNameValuePair("rec_source", "SO"));	        	
	      }
	      else {
	          nameValuePairs.add(new BasicNameValuePair("rec_source", "GOOGLE"));	
	      }
	      
	      nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", markerID));        
	    	// Blocks in the background until RestClient returns the reply text.
	    	String cookieEntry = RestClient.getInstance().sendJson(nameValuePairs, hiperWeb_Url_WebServices + "hwServices/CISService.svc/GPSTracker");

		  return cookieEntry;
	  }
	
	  @Override
	  protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    progressDialog.dismiss();
	    // The reply is shown and also parsed for the Upload id.
	    alertDialogJobSuccess(mContext, result + " Submit another service request or go back to your dashboard.", result);
	  }
	}  
    
    // ***********************************************************
    // Search Address By Tapping the Map or Generate a new marker
    // ***********************************************************    
    
    private void initServiceRequestFeature() {
    	// Used in SR mode. It clears the map, marks the tapped point and geocodes it;
    	// ReverseGeocodingTask then adds the titled marker and sets tapFlag.
    	mMap.clear();
    	
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));			      
        markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        mMap.addMarker(markerOptions).showInfoWindow();
        new ReverseGeocodingTask(this.getBaseContext()).execute(new LatLng[]{latLng});  
	}  
    
    /**
     * Turns latLng into address fields on the activity. It tries the platform Geocoder first and
     * then ReverseGeocodingHelperV2. The fields and tapFlag are written in the background;
     * onPostExecute titles and adds a marker from the shared markerOptions.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
	  ProgressDialog progressDialog;	  
      Context mContext;
	
      public ReverseGeocodingTask(Context context)
      {
          mContext = context;
      }    	
    	 
      @Override
      protected void onPreExecute() 
      {
          progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Retrieving Data",
					true);
      }        
      
	  @Override
	  protected String doInBackground(LatLng... params) {
	      setProgressBarVisibility(true);
	 
	      // mContext is the base context the caller passed in.
	      Geocoder geocoder = new Geocoder(mContext);       
	      double latitude = params[0].latitude;
	      double longitude = params[0].longitude;
	      
	      List<Address> addresses = null;
	      String addressText;
	  
	      try {
	          // Only the best single match is requested. An IOException leaves addresses null,
	          // which sends the work to the helper fallback.
	          addresses = geocoder.getFromLocation(latitude, longitude,1);
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
	  
	      // An empty or null result also takes the fallback branch.
	      if (addresses != null && addresses.size() > 0 ){      
	          Address address = addresses.get(0);
	  
	          // A null locality prints as "null".
	          addressText = String.format(
	              "%s, %s, %s",
	              address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
	              address.getLocality(),
	              address.getCountryName());   
	          
	          address.getLocality();
	  
	          // Each field may be null when the geocoder does not know it.
	          currentcity = address.getLocality();
	          currentcounty = address.getSubAdminArea(); 
	          currentstreetnumber = address.getSubThoroughfare();
	          currentneighborhood = address.getSubLocality();
	          currentpremise = address.getAddressLine(0);
	          currentstate = address.getAdminArea();
	          currentpostalcode = address.getPostalCode();
	          currentcountrycode = address.getCountryCode();    
	      }
	      else {
	          // fall back to the reverse geocoding helper
	          ReverseGeocodingResult geocodingResult = ReverseGeocodingHelperV2.getGeocodingResult(latitude, longitude);
	          // The helper fills the same fields from its own result. Here currentpremise is built
	          // as street number plus a space plus street name.
	          currentcity = geocodingResult.getCurrentCity();
	          currentcounty = geocodingResult.getCurrentCounty();
	          String streetNo = geocodingResult.getStreetNo();
	          String streetName = geocodingResult.getStreetName();
	          currentpremise = streetNo + " " + streetName;
	          currentstate = geocodingResult.getState();
	          currentpostalcode = geocodingResult.getPostalCode();
	          currentcountrycode = geocodingResult.getCountry();
	          addressText = geocodingResult.getAddress();
	      }
	  
	      // Set on both paths, so the send buttons accept the location once the task has run.
	      tapFlag = 1;
	      currentlat = latitude;
	      currentlng = longitude;
	      // currentaddress stays null if the fallback address was null.
	      currentaddress = addressText;
	  
	      setProgressBarVisibility(false);
	      return addressText;
	  }  
	  
	    @Override
	    protected void onPostExecute(String addressText) {
	        super.onPostExecute(addressText);
	        
	        // Dismissed before any dialog so the two do not overlap.
	        progressDialog.dismiss();
	        
	        // A null address means neither lookup produced one, and the user is asked to tap
	        // again.
	        if (addressText == null) {
	        	alertDialogInvalidConfigurationTasks(mContext, "Address was not found. Please try again.");
	        }
	        else {
		        // Setting the title for the marker. 
		        // This will be displayed on taping the marker
		        markerOptions.title(addressText);
		        // The resolved address is also shown in the tap text view.
		        mTapTextView.setText(addressText);
		        
		        // Placing a marker on the touched position
		        mMap.addMarker(markerOptions).showInfoWindow();
	        }
	    }	  	  
    }
    
    /**
     * Same Geocoder lookup as ReverseGeocodingTask, without the helper fallback. When geocoding
     * finds nothing it still sets tapFlag and the coordinates, with an empty address. Its
     * onPostExecute posts an "ON" record for the feature just created.
     */
    private class ReverseGeocodingTask_NoInfoBox extends AsyncTask<LatLng, Void, String> {
  	  ProgressDialog progressDialog;	  
        Context mContext;
  	
        public ReverseGeocodingTask_NoInfoBox(Context context)
        {
            mContext = context;
        }    	
      	 
        @Override
        protected void onPreExecute() 
        {
            progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Retrieving Data",
  					true);
        }        
        
  	  @Override
  	  protected String doInBackground(LatLng... params) {
  	      setProgressBarVisibility(true);
  	 
  	      Geocoder geocoder = new Geocoder(mContext);       
  	      double latitude = params[0].latitude;
  	      double longitude = params[0].longitude;
  	      
  	      List<Address> addresses = null;
  	      // Starts as "", so a failed lookup posts an empty address, not null.
  	      String addressText = "";
  	  
  	      try {
  	          addresses = geocoder.getFromLocation(latitude, longitude,1);
  	      } catch (IOException e) {
  	          e.printStackTrace();
  	      }
  	  
  	      if (addresses != null && addresses.size() > 0 ){      
  	          Address address = addresses.get(0);
  	  
  	          addressText = String.format(
  	              "%s, %s, %s",
  	              address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
  	              address.getLocality(),
  	              address.getCountryName());   
  	          
  	          address.getLocality();
  	  
  	          currentcity = address.getLocality();
  	          currentcounty = address.getSubAdminArea(); 
  	          currentstreetnumber = address.getSubThoroughfare();
  	          currentneighborhood = address.getSubLocality();
  	          currentpremise = address.getAddressLine(0);
  	          currentstate = address.getAdminArea();
  	          currentpostalcode = address.getPostalCode();
  	          currentcountrycode = address.getCountryCode();    
  	      }
  	  
  	      // Set on every path, including a failed lookup.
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
  	        
  	        // Setting the title for the marker. 
  	        // This will be displayed on taping the marker
  	        markerOptions.title(addressText);
  	        mTapTextView.setText(addressText);
  	        // The ON notification starts only after the address fields are written, because this
  	        // runs after doInBackground.
  	        new SendTaskQuickNotification(hwmMapActivity.this.getBaseContext()).execute(new String[]{"ON"});
  	    }	  	  
      }    
    
    /**
     * Same lookup as ReverseGeocodingTask_NoInfoBox. It places no marker and instead opens the
     * confirmation dialog for the current on/off mode.
     */
    private class ReverseGeocodingTaskNoMarker extends AsyncTask<LatLng, Void, String> {
  	  ProgressDialog progressDialog;	  
        Context mContext;
  	
        public ReverseGeocodingTaskNoMarker(Context context)
        {
            mContext = context;
        }    	
    	 
        @Override
        protected void onPreExecute() 
        {
            progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Retrieving Data",
  					true);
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
  	          addresses = geocoder.getFromLocation(latitude, longitude,1);
  	      } catch (IOException e) {
  	          e.printStackTrace();
  	      }
  	  
  	      if (addresses != null && addresses.size() > 0 ){      
  	          Address address = addresses.get(0);
  	  
  	          addressText = String.format(
  	              "%s, %s, %s",
  	              address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
  	              address.getLocality(),
  	              address.getCountryName());   
  	          
  	          address.getLocality();
  	  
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
  	  
  	      setProgressBarVisibility(false);
  	      return addressText;
  	  }  	  
  	  
  	    @Override
  	    protected void onPostExecute(String addressText) {
  	        super.onPostExecute(addressText);
  	        
  	        progressDialog.dismiss();
  	        
  	        // ask for confirmation before creating the marker
  	        if ("PILOT".equals(action)) {
  	        	// The dialog text carries the address just resolved. The marker is created only if
  	        	// the user agrees.
  	        	alertDialogCreateMarker("Turn off Pilot for " + currentaddress, "");
            }
  	        else if ("BARHOLE".equals(action)){
  	        	alertDialogCreateMarker("Add Barhole Recording for " + currentaddress, "");
            }
  	        else if ("LEAK_DETECTION".equals(action)){
  	        	alertDialogCreateMarker("Add Leak Detection Recording for " + currentaddress, "");
            }
  	        else if ("VALVE".equals(action)){
  	        	alertDialogCreateMarker("Close Valve for " + currentaddress, "");
            }
  	        else if ("INCIDENT".equals(action)){
            }
  	    }	  	  
      }
    
    /**
     * Loads one marker set in the background and draws it on the map. doInBackground turns the
     * request name into either a MemberData or a MapData call. onPostExecute chooses an icon,
     * title, label and detail record for each row, adds the markers and fits the camera.
     */
    private class syncAddMarkers extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        String results;
        String markerrequest;
        
        /**
         * Shared by every marker in one run. In dashboard mode it is replaced by a paint from
         * hwmMapUtils, and the feature branches then reconfigure whichever object is current.
         */
        Paint paint = new Paint();
  	    Point screenPixelLocation = new Point();
        
        public syncAddMarkers(Context context) {
           	// This class declares no mContext field, so the assignment sets the activity's
           	// mContext field.
           	mContext = context;
        }
        
	    /**
	     * Not used by the drawing below, which takes its sizes from resources and fixed values.
	     */
	    int mTextSize = 23; 
	  	  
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
        
        @Override
        protected void onPreExecute() {
	          // The dialog cannot be cancelled by the user; onPostExecute always dismisses it.
	          progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "", true, false);
	    }

        @Override
        protected String doInBackground(String... params) {   
            
        	// Kept in a field so onPostExecute draws in the same mode that was fetched.
        	markerrequest = params[0];
      		// This clears the activity's sDashboardMode, so later info-window clicks pass an empty
      		// dashboard_mode unless something sets it again.
      		sDashboardMode = "";
      		
        	SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
    		String memberKeyPreference = loginPreferences.getString("memberKey", null);
    		String userCodePreference = loginPreferences.getString("userCode", null);
    	   	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    	  	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);                

    		String member_request;
    		String member_request_filter;
    		String service_type_code;
    		String rec_source;
    		String task_code;
        	
      		// The on/off features ask MapData for active markers with filter and task code ON.
      		// PILOT and BARHOLE use service type GAS; LEAK_DETECTION and VALVE use WATER.
      		if ("PILOT".equals(markerrequest)){
                member_request = "active_markers";
                member_request_filter = "ON";
                service_type_code = "GAS";
                rec_source = "PILOT";
                task_code = "ON";
            }
      		else if ("BARHOLE".equals(markerrequest)){
                member_request = "active_markers";
                member_request_filter = "ON";
                service_type_code = "GAS";
                rec_source = "BARHOLE";
                task_code = "ON";                
          	  }
      		else if ("LEAK_DETECTION".equals(markerrequest)){
                member_request = "active_markers";
                member_request_filter = "ON";
                service_type_code = "WATER";
                rec_source = "LEAK_DETECTION";
                task_code = "ON";                
          	  }            
            else if ("VALVE".equals(markerrequest)){
                member_request = "active_markers";
                member_request_filter = "ON";
                service_type_code = "WATER";
                rec_source = "VALVE";
                task_code = "ON";
            }
            else if ("COMMERCIAL".equals(markerrequest)){
                member_request = "my_route_detail";
                member_request_filter = "COMMERCIAL";
                service_type_code = "SANITATION";
                rec_source = "";
                task_code = "PICKUP";
            }
            // everything else is loaded from the dashboard data
            else{
                // Every other request, INCIDENT included, is fetched as a dashboard set from
                // MemberData. Example: "FUTURE" becomes member_request "future", and "INCIDENT"
                // becomes "current".
                if ("PASTDUE".equals(markerrequest)){
                    member_request = "pastdue";
                }
                else if ("FUTURE".equals(markerrequest)){
                    member_request = "future";
                }
                else if ("UNASSIGNED".equals(markerrequest)){
                    member_request = "unassigned";
                }
                else {
                    member_request = "current";
                }
                member_request_filter = "";
                service_type_code = "";
                rec_source = "DASHBOARD";
                task_code = "";
            }                       
        	
    		// create http post
    		HttpClient httpClient = new DefaultHttpClient();
    		// Both the connect timeout and the read timeout (15 000 ms each) are set.
    		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
    		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        	
    		// if dashboard, 
        	if ("DASHBOARD".equals(rec_source)){
        		// The dashboard call sends only the key, request, user and rec_source.
        		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        		nameValuePairs.add(new BasicNameValuePair("member_key", memberKeyPreference));
        		nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
                nameValuePairs.add(new BasicNameValuePair("user_code", userCodePreference));
                nameValuePairs.add(new BasicNameValuePair("rec_source", rec_source));

        		JSONObject json = new JSONObject();
                try {
                    HttpPost httpPost2 = new HttpPost(hiperWeb_Url_WebServices + "hwServices/CISService.svc/MemberData");
                    
        			for (NameValuePair nvp : nameValuePairs) {
        				json.put(nvp.getName(), nvp.getValue());
        			}
        	        httpPost2.setEntity(new StringEntity(json.toString()));         
        	        
        	        httpPost2.setHeader("Accept", "application/json");
        	        httpPost2.setHeader("Content-type", "application/json");
        	  		HttpEntity entity = httpClient.execute(httpPost2).getEntity();
        	  		if (entity != null){
        	  			// results stays null if the request fails or the entity is missing.
        	  			results = RestClient.convertStreamToString(entity.getContent());
        	  		} 
                } catch (JSONException e) {
                	Log.e(TAG, "JSON parse error: " + e.toString());            	
                } catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException ex){
                	Log.e(TAG, "HttpPost error: " + ex.toString());            	
                }		    	    				
        	}
            else {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("member_key", memberKeyPreference));
                nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
                nameValuePairs.add(new BasicNameValuePair("member_request_filter", member_request_filter));                    
                nameValuePairs.add(new BasicNameValuePair("user_code", userCodePreference));
                nameValuePairs.add(new BasicNameValuePair("service_type_code", service_type_code));
                nameValuePairs.add(new BasicNameValuePair("rec_source", rec_source));
                nameValuePairs.add(new BasicNameValuePair("task_code", task_code));
                
                // to get results for a specific tracking id
                if (!"".equals(sTrackingID)){
                	// Only the MapData branch sends the tracking id.
                	nameValuePairs.add(new BasicNameValuePair("tracking_id", sTrackingID)); 	
                }                
                
        		JSONObject json = new JSONObject();
                try {
                	HttpPost httpPost = new HttpPost(hiperWeb_Url_WebServices + "hwServices/CISService.svc/MapData");
                	
        			for (NameValuePair nvp : nameValuePairs) {
        				json.put(nvp.getName(), nvp.getValue());
        			}
        	        httpPost.setEntity(new StringEntity(json.toString()));      
        	        httpPost.setHeader("Accept", "application/json");
        	        httpPost.setHeader("Content-type", "application/json");
        	  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
        	  		if (entity != null){
        	  			results = RestClient.convertStreamToString(entity.getContent());
        	  		} 
                } catch (JSONException e) {
                	Log.e(TAG, "JSON parse error: " + e.toString());            	
                } catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException ex){
                	Log.e(TAG, "HttpPost error: " + ex.toString());            	
                }		    	    				
            }
              
            // Shut down after either branch; an exception thrown by the try blocks is caught
            // above, so this still runs.
            httpClient.getConnectionManager().shutdown();
            // May be null; onPostExecute then builds {'Markers':null}, getJSONArray throws, and
            // the error is logged with no markers drawn.
            return results;            
        }

        @Override
        protected void onPostExecute(String results) {
        	try {
        		  // The response is expected to be a JSON array, wrapped the same way as in
        		  // addMarkersToMap.
        		  JSONObject responsetxt = new JSONObject("{'Markers':" + results + "}");
                  JSONArray markersArray = responsetxt.getJSONArray("Markers");
          		LatLng point=null;
          		LatLngBounds.Builder builder = new LatLngBounds.Builder();
          	    Marker mMarker;
          		
          		for (int i=0; i < markersArray.length(); i++)
          		{
          			// A JSON null arrives as the text "null"; both that and "" mean no position,
          			// and the row is skipped.
          			String lat = markersArray.getJSONObject(i).getString("latitude");
          			markersArray.getJSONObject(i).getString("longitude");
          			
          			if  ( lat.equals("") || "null".equals(lat)) {
          				// skip markers without a position
          			}
          			else {
          				// Kept after the loop; a non-null value means at least one marker was
          				// drawn.
          				point = new LatLng(markersArray.getJSONObject(i).getDouble("latitude"), markersArray.getJSONObject(i).getDouble("longitude"));
          				
          				String sTitle = "";
          				String sIncidentDesc = "";
          				String sMarkerComments = "";
          				String sRefNo = "";
          				String sModule = "";
          				String sAddressDesc = "";
          				String sJobDesc = "";
          				String sMarkerStatus = "";
          				String sServiceType = "";
          				String sReportNo = "";
          				String sJobCode = "";
          				String sReturnCode = "";
          				String sPriority = "";
          				String sRec = "";
          				String sCrewDesc = "";
          				
                    	// pass data based on what labels user needs to see 
          		        if ("PILOT".equals(markerrequest)){
          	                // Pilot markers carry their comments into the detail record.
          	                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
          	                sMarkerComments = markersArray.getJSONObject(i).getString("comments");
          		        }
          		        else if ("BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)){
          	                // BARHOLE and LEAK_DETECTION reuse the pilot icon and also carry the
          	                // reference number and comments.
          	                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
                        	sRefNo = markersArray.getJSONObject(i).getString("rec_source_ref_no");	
                        	sMarkerComments = markersArray.getJSONObject(i).getString("comments");
          		        }
          		        else if ("VALVE".equals(markerrequest)){
          		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_valve);
          		        } 
          		        else if ("INCIDENT".equals(markerrequest)){
          		        	// Incident rows supply the title from task_desc and the icon from
          		        	// task_code.
          		        	sIncidentDesc = markersArray.getJSONObject(i).getString("task_desc");
          		        	String sTaskCode = markersArray.getJSONObject(i).getString("task_code");
          		        	mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, sTaskCode);
          		        }          		        
          		        else{
          		        	// Dashboard rows map the return_description columns to report number,
          		        	// module, address and crew. getString throws if any column is missing,
          		        	// which stops the whole loop.
          		        	sReportNo = markersArray.getJSONObject(i).getString("return_description7");
          		        	sModule = markersArray.getJSONObject(i).getString("return_description6");
          		        	sReturnCode = markersArray.getJSONObject(i).getString("return_code");
          		        	sJobCode = markersArray.getJSONObject(i).getString("job_code");
          		        	sJobDesc = markersArray.getJSONObject(i).getString("return_description2");
          		        	sAddressDesc = markersArray.getJSONObject(i).getString("return_description");
          		        	sServiceType = markersArray.getJSONObject(i).getString("service_type_code");
          		        	sPriority = markersArray.getJSONObject(i).getString("priority_level");
          		        	sRec = markersArray.getJSONObject(i).getString("rec_status");
                      		String completed = markersArray.getJSONObject(i).getString("completed");
                      		sCrewDesc = markersArray.getJSONObject(i).getString("return_description4");
                      		
                      		// determines color of marker
                      		if ("R".equals(sRec)){
          		        		// rec_status R is drawn with the rejected icon and titled
          		        		// REJECTED, regardless of service type.
          		        		mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sr_rejected);	
          		        		sTitle = "REJECTED";
          		        		sMarkerStatus = "R";
                      		}
                      		else if ("U".equals(sRec)){        		
          		        		// U uses the priority-based icon of its service type.
          		        		sMarkerStatus = "U";
          		        		sTitle = "UNASSIGNED";
          		        		
              		        	if ("WATER".equals(sServiceType)){
              		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Water(mContext, sPriority);
              		        	}
              		        	else if ("SEWER".equals(sServiceType)){
              		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer(mContext, sPriority);
              		        	}
              		        	else if ("ELECTRIC".equals(sServiceType)){
              		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric(mContext, sPriority);
              		        	}
              		        	else if ("GAS".equals(sServiceType)){
              		        		mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas(mContext, sPriority);
              		        	}		    		        	
              		        	else {
              		        		// generic icon
              			        	mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, sPriority);	
              		        	}            		        	
                      		}
                      		else if ("A".equals(sRec) || "P".equals(sRec)){        
              		        	// completed work orders are waiting for job costing
                      			if ("1".equals(completed)){
                      				// An A or P row whose completed value is "1" gets status CP.
                      				// The info-window click then opens job costing instead of the
                      				// job dialog.
                      				sMarkerStatus = "CP";
      			        			sTitle = "COMPLETED - PENDING JOB COSTING";

                      		        if ("WATER".equals(sServiceType)){
                      		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);
                      		        }
                      		        else if ("SEWER".equals(sServiceType)){
                      		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                      		        }
                      		        else if ("ELECTRIC".equals(sServiceType)){
                      		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                      		        }
                      		        else if ("GAS".equals(sServiceType)){
                      		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                      		        }		    		        	
                      		        else {
                      		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                      		        }    			        			
                      			}
                      			else {
                      		        // Other A or P rows use the assigned icon set, with the job
                      		        // description as title.
                      		        if ("WATER".equals(sServiceType)){
              		            		mapBitmapDisplay = hwmMapUtils.getMapIcons_Water_Assigned(mContext, sPriority);
              		            	}
              		            	else if ("SEWER".equals(sServiceType)){
              		            		mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer_Assigned(mContext, sPriority);
              		            	}
              		            	else if ("ELECTRIC".equals(sServiceType)){
              		            		mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric_Assigned(mContext, sPriority);
              		            	}
              		            	else if ("GAS".equals(sServiceType)){
              		            		mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas_Assigned(mContext, sPriority);
              		            	}		    		        	
              		            	else {
              		            		// generic icon
              		            		mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic_Assigned(mContext, sPriority);	
              		            	}    
                      		        sMarkerStatus = "A";
                      		        sTitle = sJobDesc;
                      			}
                      		}
                      		else if ("C".equals(sRec)){
                  		        // C rows use the completed icon of their service type and are
                  		        // titled CLOSED.
                  		        if ("WATER".equals(sServiceType)){
                  		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);
                  		        }
                  		        else if ("SEWER".equals(sServiceType)){
                  		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                  		        }
                  		        else if ("ELECTRIC".equals(sServiceType)){
                  		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                  		        }
                  		        else if ("GAS".equals(sServiceType)){
                  		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                  		        }		    		        	
                  		        else {
                  		        	mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                  		        }
                  		        sMarkerStatus = "C";
                  		        sTitle = "CLOSED";
                      		}
          		        }		        
          		        
          		        // now we need a new bitmap where we can hook writeable stuff on
          		        Bitmap bitmapWriteable = Bitmap.createBitmap(mapBitmapDisplay.getWidth(), mapBitmapDisplay.getHeight(), Bitmap.Config.ARGB_8888);
          		        
          		        // The feature icons are stamped with a short black word at 20,15, and the
          		        // detail record keeps feature_class_id. onInfoWindowClick sends that back
          		        // as the marker reference.
          		        if ("PILOT".equals(markerrequest) || "VALVE".equals(markerrequest)
          		        		|| "BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)){
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(12);
                            paint.setAntiAlias(true);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setARGB(255, 0, 0, 0); 
                            paint.setColor(Color.BLACK);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(8);
                            Canvas mapCanvas = new Canvas(bitmapWriteable);
                            //Draw Icon
                            mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
                            
        			        if ("PILOT".equals(markerrequest)){
        			        	// Pilot markers are titled for relighting and their comment is
        			        	// prefixed for display.
        			        	sTitle = "RELIGHT PILOT";
        			        	sMarkerComments = "Comments: " + sMarkerComments;
                    			mapCanvas.drawText( "OFF", 20, 15, paint);  			        		
        			        }
        			        else if ("BARHOLE".equals(markerrequest)){
        			        	sTitle = "Tap to Remove Barhole";
        			        	// Example: a stored reference of 120 is shown as "Voltage: 120".
        			        	sRefNo = "Voltage: " + sRefNo;
        			        	sMarkerComments = "Comments: " + sMarkerComments;    		            	
            			        mapCanvas.drawText( "BARHOLE" , 20, 15, paint);  			        		
        			        }  
        			        else if ("LEAK_DETECTION".equals(markerrequest)){
        			        	sTitle = "Tap to Remove Leak Detection";
        			        	sRefNo = "Serial #: " + sRefNo;
        			        	sMarkerComments = "Comments: " + sMarkerComments;    		           		            	
            			        mapCanvas.drawText( "LEAK" , 20, 15, paint);  			        		
        			        }        			        
        			        else if ("VALVE".equals(markerrequest)){
        		    			mapCanvas.drawText( "CLOSED" , 20,15, paint);
        		    			sTitle = "OPEN VALVE";
        			        }        		                        
                            
        			        // The feature id is read once for the detail record; the snippet
        			        // repeats the same lookup.
        			        String sFeatureId = markersArray.getJSONObject(i).getString("feature_class_id");
        			        hwmMarkerContentHelper mMarkerContent = new hwmMarkerContentHelper("", 
        			        		sRefNo, sFeatureId, sMarkerComments, "", "", "", "", "");
                            mMarker = mMap.addMarker(new MarkerOptions()
                            .position(point)
                            .title(sTitle)
                            .snippet(markersArray.getJSONObject(i).getString("feature_class_id"))  
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable)));    			        
                            // Stored under the marker id so the info window and the click handler
                            // can find the feature.
                            contentMarkerMap.put(mMarker.getId(), mMarkerContent);
          		        }
          		        else if ("INCIDENT".equals(markerrequest)){
              		        // Incident markers draw the icon only, with an empty text stamp, and
              		        // are titled with the incident description.
              		        paint.setTextAlign(Paint.Align.CENTER);
              		        paint.setTextSize(12);
              		        paint.setAntiAlias(true);                        
              		        paint.setTextAlign(Paint.Align.CENTER);
              		        paint.setARGB(255, 0, 0, 0); 
              		        paint.setColor(Color.BLACK);
              		        paint.setStyle(Paint.Style.FILL);
              		        paint.setStrokeWidth(8);
              		        Canvas mapCanvas = new Canvas(bitmapWriteable);
                            // Draw Icon
              		        mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
                            mapCanvas.drawText("", 20, 15, paint);                          

              		        String sFeatureId = markersArray.getJSONObject(i).getString("feature_class_id");				        			     	            
              		        // The description column goes into the detail record next to the
              		        // feature id.
              		        String sJobType = markersArray.getJSONObject(i).getString("description");

                            // extended content
                            hwmMarkerContentHelper mMarkerContent = new hwmMarkerContentHelper("", 
                            		sJobType, sFeatureId, "", "", "", "", "INCIDENT", "");
                            
                            mMarker = mMap.addMarker(new MarkerOptions()
                                    .position(point)
                                    .title(sIncidentDesc)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable))); 
                                    
                            contentMarkerMap.put(mMarker.getId(), mMarkerContent);          		        	
          		        }
          		        else {
          			        // The plot label, when present, is drawn before the return code.
          			        String sPlotLabel = markersArray.getJSONObject(i).getString("return_description5");
          			        
          			        //Set the font color to be dependent upon the priority of the event
          		            paint = hwmMapUtils.getMapTextPaintColor(sPriority, sRec);
          		            // The colour comes from priority and status, and the paint replaces
          		            // the shared field for the rest of this run.
          		            paint.setTextAlign(Paint.Align.CENTER);
          		            paint.setAntiAlias(true);
          		            paint.setTextAlign(Paint.Align.CENTER);
          		            paint.setStyle(Paint.Style.FILL_AND_STROKE);
          		            paint.setStrokeWidth(2);
          		            Canvas mapCanvas = new Canvas(bitmapWriteable);
          		            // Integer division before the conversion to float: a 61 px wide icon
          		            // gives 30.0, not 30.5.
          		            float tdX = mapCanvas.getWidth() / 2 ;
          		            float tdY = mapCanvas.getHeight() / 2 ;
          		            
          		            // service requests that already have a job code are shown as service orders
          		            if ("SR".equals(sModule) && !"".equals(sJobCode)){
          		            	// A service request that already has a job code is labelled as a
          		            	// service order.
          		            	sModule = "SO";
          		            }
          		            
          		            //Draw Icon
          		            mapCanvas.drawBitmap(mapBitmapDisplay, 0f, 0f, null);
          		            
          		            // Example of the second size: at density 2.0, 2.0 times 14.67 plus 0.5
          		            // is 29.84, cast to 29 px. That value is used only as the vertical
          		            // offset of the fallback label.
          		            int fontsize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
          		            int myFontSize = (int) (mContext.getResources().getDisplayMetrics().density * 14.67f + 0.5f);
          		            
          		            // Draw text
          		            if ("C".equals(sRec)){
          		            	// Closed items show "CLOSED" at 16 px, 30 px below the centre.
          		            	paint.setTextSize(16);
          		            	mapCanvas.drawText("CLOSED", tdX, tdY + 30 , paint);
          		            }
          		            else{
          		            	paint.setTextSize(fontsize);
          		            	// Example: label "B12" with return code "884" draws "B12-884".
          		            	// Without a label it draws return code plus module, such as
          		            	// "884SO".
          		            	if (!"".equals(sPlotLabel)){
          		            		mapCanvas.drawText(sPlotLabel + "-" + sReturnCode, tdX, tdY + 30 , paint);
          		            	}
          		            	else{
          		            		mapCanvas.drawText(sReturnCode + sModule, tdX, tdY + myFontSize, paint);
          		            	}
          		            }
          		            
          		            // extended content
          		            hwmMarkerContentHelper mMarkerContent;
          		            // The detail record keeps the job code when there is one and the
          		            // return code otherwise; onInfoWindowClick sends that value as
          		            // job_code.
          		            if (!"".equals(sJobCode)){
          		            	mMarkerContent = new hwmMarkerContentHelper(
          		            			sModule, sAddressDesc, sJobCode, sJobDesc, sCrewDesc, sRec, 
          		            			sMarkerStatus, sServiceType, sReportNo);
          		            }
          		            else{
          		            	mMarkerContent = new hwmMarkerContentHelper(
          		            			sModule, sAddressDesc, sReturnCode, sJobDesc, sCrewDesc, sRec, 
          		            			sMarkerStatus, sServiceType, sReportNo);
          		            }
          		            
          		            mMarker = mMap.addMarker(new MarkerOptions()
          		            .position(point)
          		            .title(sTitle)
          		            .icon(BitmapDescriptorFactory.fromBitmap(bitmapWriteable)));
          		            
          		            contentMarkerMap.put(mMarker.getId(), mMarkerContent);
          		        }
          		        // Only drawn markers extend the bounds.
          		        builder.include(point);
          			}
          		}

          		// In every mode the camera fits all drawn markers with 70 px padding. A single
          		// marker is simply centred, and no markers leave the camera where it was.
          		if ("DASHBOARD".equals(action)){
          			if (null == point){
          				// no markers, nothing to fit
          			}
          			else{
          				LatLngBounds bounds = builder.build();
          				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
          			}
          		}
          		else {
          			if (null == point){
          				// no markers, nothing to fit
          			}
          			else{
                		LatLngBounds bounds = builder.build();
                		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    }		
          		}
              } 
              catch (JSONException e) {
          			// A parse failure stops the loop; markers already added stay on the map.
          			Log.e(TAG, "JSON parse error: " + e.toString());
  			}  
              
              // Outside the try, so the dialog always closes.
              progressDialog.dismiss();
        }
    }    
    
    
    /**
     * Forward-geocodes a place name and marks up to three matches with star markers, moving the
     * camera to the first one.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
    	ProgressDialog progressDialog; 
        Context mContext;
    	
        public GeocoderTask(Context context) {
        	this.mContext = context;
        }
        @Override
        protected void onPreExecute() {
        	progressDialog = ProgressDialog.show(hwmMapActivity.this, "", "Sending Data",
    				true);
        }
    	 
        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(hwmMapActivity.this);
            // Stays null on IOException, which onPostExecute treats as no matches.
            List<Address> addresses = null;
    	 
            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }
    	 
        @Override
        protected void onPostExecute(List<Address> addresses) {
            if(addresses != null && addresses.size() != 0){
	            // Adding Markers on Google Map for each matching address
	            for(int i=0;i<addresses.size();i++){
	            	
	            	Address address = addresses.get(i);
	                
	               // latLng ends up at the last match, so a later confirmation dialog would use
	               // that point.
	               latLng = new LatLng(address.getLatitude(), address.getLongitude());
	               
	               // The first address line is used only when getMaxAddressLineIndex is above 0.
	               // An address with a single line gives an empty first part, such as ", Canada".
	               String addressText = String.format("%s, %s",
	            		   address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
	            				   address.getCountryName());
	                
	               markerOptions = new MarkerOptions();
	               markerOptions.position(latLng);
	               markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.star));
	               markerOptions.title(addressText);
	               
	               // extended content
	               hwmMarkerContentHelper mMarkerContent = new hwmMarkerContentHelper("", 
	               		"", "", "", "", "", "DEFAULT_CITY", "", "");
	               
	               // Each star gets a DEFAULT_CITY detail record. The dashboard click handler
	               // ignores that status.
	               Marker addedMarker = mMap.addMarker(markerOptions);
	               contentMarkerMap.put(addedMarker.getId(), mMarkerContent);
	                
	               // Locate the first location
	               if(i==0){
	            	   // The camera moves only to the first match; the others stay off-centre.
	            	   mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	               }      
	            }  
            }
            // Dismissed even when nothing matched.
            progressDialog.dismiss();
        }
    }     

    @Override
    public boolean onMarkerClick(Marker ev) {
        // Only PILOT mode consumes the click, remembering the marker id and opening its window
        // itself. In other modes false lets Google Maps do its default: show the window and centre
        // the marker.
        boolean result = false;

        // used for the Gas Pilot Feature
        if ("PILOT".equals(action)) {
        	markerID = "";
        	markerID = ev.getId();
            ev.showInfoWindow();
            result = true;
        }
 
        return result;
    }

	@Override
	public void onCameraChange(CameraPosition cam) {
		// remember the camera target as the last pickup position
		LatLng movedTo = mMap.getCameraPosition().target;
		// Every camera move overwrites the saved position that onMapReady falls back to when there
		// is no GPS fix.
		if (movedTo != null){
		    SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		    SharedPreferences.Editor memberLoginEntry = loginPreferences.edit();	
		      
		    // Stored as strings because the preferences hold no doubles; onMapReady parses them
		    // back with Double.parseDouble.
		    memberLoginEntry.putString("pickup_latitude", Double.toString(movedTo.latitude));  	
		    memberLoginEntry.putString("pickup_longitude", Double.toString(movedTo.longitude));  	
		    memberLoginEntry.commit();		   			    	    	
		}
	}

    @Override
	public void onInfoWindowClick(Marker marker) {
    	// Loads the clicked marker's detail record into the s* fields, then acts on action:
    	// closing a feature, opening a route stop, damage assessment, job costing or job details.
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
        
        // default to normal functionality
  		hwmMarkerContentHelper mMarkerContent = contentMarkerMap.get(marker.getId());
  		// A marker without a record leaves every s* field "".
  		if (mMarkerContent != null){
  			sAddress = mMarkerContent.getAddress();
  			sCode = mMarkerContent.getCode();
  			sTaskDesc = mMarkerContent.getTaskDesc();
  			sCrew = mMarkerContent.getCrew();    
  			sRecStatus = mMarkerContent.getRecStatus();
  			sStatus = mMarkerContent.getStatus();
  			sServiceTypeCode = mMarkerContent.getServiceTypeCode();
  			sModuleCode = mMarkerContent.getModuleCode();
  			sJobReportNo = mMarkerContent.getJobReportNo();
  		}        	
        
  		// pilot, valve and incident tracker actions
    	if ("PILOT".equals(action) || "VALVE".equals(action) || "INCIDENT".equals(action)) {
    		// The marker's code becomes markerID and is sent as the reference of the OFF record.
    		// An empty code opens no dialog. PILOT, VALVE and INCIDENT share this prompt text.
    		if (!"".equals(markerID = sCode)){
    			alertDialogCloseMarker("Turn On Pilot for " + sAddress, "OFF");
        	}
    	}
    	// barhole
    	else if ("BARHOLE".equals(action)) {
    		if (!"".equals(markerID = sCode)){
	        	alertDialogCloseMarker("Remove Barhole Recording for " + sAddress, "OFF");
        	}
    	}  
    	// leak detection
    	else if ("LEAK_DETECTION".equals(action)) {
    		if (!"".equals(markerID = sCode)){
	        	alertDialogCloseMarker("Remove Leak Detection Recording for " + sAddress, "OFF");
        	}
    	}  
    	else if ("COMMERCIAL".equals(action)){
			// Commercial stops pass the marker title as job code and the snippet as task code.
			String markerTitle = marker.getTitle();
			String markerSnippet = marker.getSnippet();
			
			Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivity.class);
            Bundle extras = new Bundle();		                		 
            extras.putString("action", "COMMERCIAL");
            extras.putString("job_code", markerTitle);
            extras.putString("task_code", markerSnippet);

            i.putExtras(extras);        		
	        startActivity(i);     		
    	}
    	else if ("RESIDENTIAL".equals(action)){
			String markerTitle = marker.getTitle();
			String markerSnippet = marker.getSnippet();
			
			Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivity.class);
            Bundle extras = new Bundle();		                		 
            extras.putString("action", "RESIDENTIAL");
            extras.putString("job_code", markerTitle);
            extras.putString("task_code", markerSnippet);

            i.putExtras(extras);        		
	        startActivity(i);     		
    	}    	
    	// Damage assessment
    	else if ("DAMAGE_ASSESSMENT".equals(action)){
	        // Damage assessment needs a geocoded tap first and consumes it, like the send buttons.
	        if (tapFlag == 1){   		
	    		Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivityDialog.class);
	            Bundle extras = new Bundle();        	
	            extras.putString("action", "DAMAGE_ASSESSMENT");
	            extras.putString("service_type", service_type);
	            
	        	extras.putString("job_action", "DAMAGE_ASSESSMENT");
	            extras.putString("job_type", service_type);          
	            extras.putString("job_code", sProjecCode);
	            
	            extras.putString("Address", currentpremise);             
	            extras.putString("Locality", currentcity);
	            extras.putString("PostalCode", currentpostalcode);
	            extras.putString("StateName", currentstate);
	            extras.putString("CountryCode", currentcountrycode);         
	            extras.putString("Latitude", String.valueOf(currentlat));
	            extras.putString("Longitude", String.valueOf(currentlng));
	            
	            i.putExtras(extras);        	
	    		startActivity(i);
	    		tapFlag = 0;
	        }
	        else {
	        	alertDialogInvalidCredentials("Please tap the map. Then send this location.");		
	        }     		
    	}  
    	// dashboard work orders
    	else if ("DASHBOARD".equals(action)) {
        	// completed work orders open the job costing page
        	if ("CP".equals(sStatus)){
        	  	// Completed work awaiting costing opens the web costing page in a popup web view.
        	  	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        	  	String memberWebUrl = membershipPreferences.getString("member_url", null);
        	  	
        		SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        		loginPreferences.getString("memberID", null);

        		Intent i = new Intent(hwmMapActivity.this, hwmPopupWebView.class);
                Bundle extras = new Bundle();
                extras.putString("dashboard_mode", sDashboardMode);
                if (!"".equals(sJobReportNo)){
                	// Example: report number 55 adds the query "mode=edit&jrno=55"; without one,
                	// the work code is used as "wo=".
                	extras.putString("requested_job_cost_url", memberWebUrl + getString(R.string.so_close) + "?mode=edit&jrno=" + sJobReportNo);
                }
                else{
                	extras.putString("requested_job_cost_url", memberWebUrl + getString(R.string.so_close) + "?mode=edit&wo=" + sCode);
                }
                
                i.putExtras(extras);        	
                startActivity(i);
            }
        	else if (!"R".equals(sStatus) && !"C".equals(sStatus) && !"DEFAULT_CITY".equals(sStatus)){
        		Intent i = new Intent(hwmMapActivity.this, hwmJobDetailActivityDialog.class);
                Bundle extras = new Bundle();               		 
                // Assigned items, and items whose module is SO, open as service orders; everything
                // else opens as a service request.
                if ("A".equals(sRecStatus)){
                	extras.putString("action", "SO");   
                }
                else if ("SO".equals(sModuleCode)){
                	extras.putString("action", "SO");   
                }
                else{
                	extras.putString("action", "SR");  	
                }

                extras.putString("rec_status", sRecStatus);
                extras.putString("dashboard_mode", sDashboardMode);
                extras.putString("service_type_code", sServiceTypeCode);
                
                // The code here is the job code or, when that was empty, the return code, as
                // chosen in syncAddMarkers.
                extras.putString("job_code", sCode);    
                
                // this serves as label on service request and solid waste
                extras.putString("task_code", sTaskDesc);
                
                i.putExtras(extras);        		
                startActivity(i); 
        	}
    	}	
    }
       

	private void setMapLimits() {
	}

	public void initExecutiveDashboard() {
	}
   
	  /**
	   * Builds one button per incident task in the horizontal strip, each with an icon from
	   * hwmMapUtils. The HTTP request and the view changes both run on the calling thread. A
	   * button opens the create-marker dialog for its task once an address is known.
	   */
	  private void  getTasks_HorizontalBtns(String myService_Type) {

		  	// Old buttons are removed before the request, so a failed request leaves the strip
		  	// empty.
		  	LinearLayout linearRemover = (LinearLayout)findViewById(R.id.horizontal_btns);
		    linearRemover.removeAllViews();
	      
		  	LinearLayout cc = (LinearLayout) findViewById(R.id.horizontal_btns);
	    	SharedPreferences loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String sMemberKey = loginPreferences.getString("memberKey", null);
	    	SharedPreferences membershipPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	    	String hiperWeb_Url_WebServices = membershipPreferences.getString("member_url_web_services", null);
	        
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
	        nameValuePairs.add(new BasicNameValuePair("service_type", myService_Type));   

			JSONObject json = new JSONObject();
			Map<String, String> results = new HashMap<String, String>();
			
			// Create a new HttpClient and Post Header
			HttpClient httpClient = new DefaultHttpClient();
			
			// connection and read timeouts
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
	        try {
	        	HttpPost httpPost = new HttpPost(hiperWeb_Url_WebServices + "hwServices/CISService.svc/GetTaskByServiceType");
	        	
				for (NameValuePair nvp : nameValuePairs) {
					json.put(nvp.getName(), nvp.getValue());
				}
		        httpPost.setEntity(new StringEntity(json.toString()));	  
		        
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");
		  		// Blocks the calling thread for up to the 15 s timeouts.
		  		HttpEntity entity = httpClient.execute(httpPost).getEntity();
		  		if (entity != null){
		  			// The raw array is wrapped as {'Tasks':[...]} before parsing.
		  			String responseBody = "{'Tasks':" + RestClient.convertStreamToString(entity.getContent()) + "}";
	              Log.i("Read from server", responseBody);

	  	    		JSONArray taskArray = new JSONObject(responseBody).getJSONArray("Tasks");
	  	    	    
	  	    	    for (int i=0; i < taskArray.length(); i++)
	  	    	    {
	  	    	        final String taskID = taskArray.getJSONObject(i).getString("TaskID");
	  	    	        final String tasks = taskArray.getJSONObject(i).getString("TaskDesc");	    	       	
	  	    	        String lTaskIcon = taskArray.getJSONObject(i).getString("TaskIcon");
	  	    	        			        	
	  	                // A JSON-null TaskDesc means no tasks are configured. The alert is shown
	  	                // and the method returns, keeping any buttons already added.
	  	                if ("null".equals(tasks))
	  	                {
	  	                	// stop if no task found!
	  	                	alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type. Please contact a HiperWeb Administor to activate this feature.");	    
	  	                	return;
	  	                }
	  	    			// The icon is chosen by the task's TaskIcon value.
	  	    			Drawable d = hwmMapUtils.getIncidentMapIcons(mContext, lTaskIcon);
	  	    			d.setBounds(5, 0, 5, 0);
	  	    				
	  	    			Button btn = new Button(this);
	  	    			
	  	    			// Fixed 170 px height and 15 sp text for every task button.
	  	    			btn.setHeight(170);
	  	    			btn.setTextSize(15);
	  	    			
	  	    			btn.setText(tasks);	
					    btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);	
	  	    		    cc.addView(btn);	    		            
	  	    		    
	  	    		    // taskID and tasks are final locals, so each button keeps its own task.
	  	    		    btn.setOnClickListener(new View.OnClickListener() {
	  	    		        @Override
	  	    		        public void onClick(View v) {  
	  	    		        	// A tap must have produced an address first. currentaddress starts
	  	    		        	// as "" for this check.
	  	    		        	if ("".equals(currentaddress)){
	  	    		        		alertDialogInvalidCredentials("Please tap the map to retrieve an address first.");	 
	  	    		        	}
	  	    		        	else{	   
	  	    		        		alertDialogCreateMarker("Do you want to create an incident for " + tasks + " at " + currentaddress, taskID);
	  	    		        	} 	    		                	
	  	    		        }
	  	    		    });
	  	    	    }
	  	    	    // The return inside try still runs finally, so the client is shut down.
	  	    	    return;
		  		} 
	        } catch (JSONException e) {
	        	Log.e(TAG, "JSON parse error: " + e.toString());
	        } catch (UnsupportedEncodingException e) {
	        } catch (ClientProtocolException e) {
	        } catch (IOException ex){
	        	Log.e(TAG, "HttpPost error: " + ex.toString());            	
	        } finally {
	        	// Runs on every path, including the early return for an empty task list.
	        	httpClient.getConnectionManager().shutdown();
	        }		    	    				
	  }
    
}
