/*
 * Runs a map screen that reads login and membership settings, builds the layout, adds a menu
 * fragment and reacts to map, marker, button and location events. A map tap stores the position
 * and sets tapFlag to 1. The sanitation buttons and the damage-assessment info-window branch act
 * only while tapFlag is 1; they open a job dialog with the current* address fields as extras and
 * then reset the flag. The activity is its own LocationSource. The map's listener arrives through
 * activate, and onLocationChanged forwards each fix to it and may recentre the camera once.
 * Location updates are requested in onResume and removed in onPause.
 */
package com.quaremex.v1306.map;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.login.LoginActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements every map, location and menu-fragment callback itself, so all handlers read and write
 * the same instance fields, chiefly action, tapFlag and the current* address values.
 */
public class hwmMapInspectionActivity extends FragmentActivity 
									  implements 
									  GoogleMap.OnMapClickListener,
									  GoogleMap.OnMapLongClickListener,
									  GoogleMap.OnCameraChangeListener,
									  MenuListFragment.OnMenufragListener,
									  LocationListener,LocationSource,
									  GoogleMap.OnMarkerClickListener,
									  GoogleMap.OnInfoWindowClickListener {

	 	private static final String TAG = "HiperWeb";   
	 	
	 	// Google Map
	    private GoogleMap mMap;
	    
	    /**
	     * Maps a Marker id to its detail record; both the info-window renderer and
	     * onInfoWindowClick look it up, and a missing key means the details stay blank.
	     */
	    private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();
	    
	    // Map Information
	    String markerID;
	    /**
	     * Address parts for the selected spot, copied into dialog extras by the button and
	     * info-window handlers; a null value goes into the Bundle as null.
	     */
	    String 	currentstreetnumber;
	    String 	currentpremise;
	    String	currentneighborhood;
	    String 	currentcity;
	    public String sCurrentCity = "";
	    String 	currentcounty;
	    String 	currentstate;
	    String 	currentpostalcode;
	    String 	currentcountrycode;
	    /**
	     * Boxed Doubles, so String.valueOf turns a null coordinate into the four-letter text
	     * "null" rather than throwing.
	     */
	    Double 	currentlat;
	    Double 	currentlng;
    	String 	currentaddress;
    	LatLng 	currentmarkerposition;
	    
	    String FILENAME_SAN_PU = "XML_SAN_PU";
	    
	    /**
	     * Position of the last map tap, written by onMapClick and read by
	     * initServiceRequestFeature to place its marker.
	     */
	    LatLng latLng;

		/**
		 * Static values loaded from preferences in onCreate; because they are static, each new
		 * instance overwrites them.
		 */
		public static String defaultModule;
		public static String member_url_web_services;
		
		public static String memberKey;
		public static String usercode;

		SubMenu subMenu1;
		
	    MarkerOptions markerOptions;
	    
	    /**
	     * Set to 1 by onMapClick and set back to 0 by the handlers that use a tap, so each tap
	     * allows at most one dialog launch.
	     */
	    public int tapFlag = 0;
	    /**
	     * Becomes 1 after the first automatic camera move in onLocationChanged and blocks any
	     * further automatic moves.
	     */
	    public int intOnLoad = 0;
	    	    
	    boolean isGPSEnabled = false;
    	boolean isNetworkEnabled = false;
    	boolean canGetLocation = false;
		
	    private Button btn_p;
	    private Button btn_c;
	    private Button btn_u;
	    private Button btn_f;
	    
		File get_FILENAME_SAN_PU;
		
        private LocationManager locationManager;
        private String provider;
        private TextView mCameraTextView;
        private TextView mTapTextView;

	    /**
	     * Map-supplied listener, stored by activate and cleared by deactivate; onLocationChanged
	     * forwards fixes only while it is non-null.
	     */
	    private LocationSource.OnLocationChangedListener mListener;
	    
	    public String serviceType;
        
		Context mContext = this;

		hwmMapInspectionActivity item = null;

		private HashMap<String, hwmMapInspectionActivity> markers = new HashMap<String, hwmMapInspectionActivity>();
		
		private HashMap<Integer, Marker> nMarkers = new HashMap<Integer, Marker>();

		Marker lastOpenned = null;

	    SupportMapFragment mapFragment;
	    Bitmap mapBitmapDisplay;
	    private LinearLayout llTasks;
	    private Spinner spinner_tasks;
	    private ProgressDialog progressDialog;
	    private String sRecSourceNo;
	    private LinearLayout action_dashboard;
	    private String sTrackingID;
	    
	    /**
	     * These strings choose branches in onMarkerClick, onInfoWindowClick and the home button;
	     * while null, every equals check against them is false.
	     */
	    String service_type, action;
	    
	    private Button submit_san_ll;
	    
	    private Button submit_san_other;
	    private Button submit_san_pu;
	    private Button submit_service_request;
	    /**
	     * Set from the spinner by position, so it depends on stringArrayList being in the same
	     * order as the spinner's items.
	     */
	    String sTaskID;
	    String sProjecCode;
	    String sProjectDesc;
	    String sComments;

	    
	    // these properties shall be used on dashboard targets
	    String sDashboardMode;
	    
        String sTaskFromSpinner;

	    /**
	     * Backing list for spinner positions; it must be non-null and at least as long as the
	     * spinner's item count before a selection happens.
	     */
	    ArrayList<String> stringArrayList;
	    LinearLayout transparentbar;
	    LinearLayout transparentbar2;
	    String[] SavedFiles;
	    
	    // User Location Information
    	String memberState;
    	String memberCity;
	 	Marker tappedmarker;

	 	// Info window views
	 	TextView titleUi;
	 	TextView snippetUi;
	 	TextView snippetAddress;
	 	TextView snippetCode;
	 	TextView snippetTask;
	 	TextView snippetCrew;
			   	
	    // End Map Information.

	 	public static String now() {
			// Builds a fresh SimpleDateFormat on each call, which avoids sharing that
			// non-thread-safe class, and formats with the default time zone and locale.
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			return sdf.format(cal.getTime());
		}
		 
		/**
		 * Static and final, so now() can read it even though it is declared below the method.
		 */
		public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
		 
		/**
		 * Loads the saved settings first and then inflates the layout. Buttons are wired last,
		 * after the menu fragment, the action bar and the location setup, because setUpBtns looks
		 * up views from the inflated layout.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setProgressBarVisibility(false);
	        
	        // Missing keys give null for the module, key and user code, but an empty string for
	        // the state and city.
	        SharedPreferences prefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			defaultModule = prefs.getString("defaultModule", null);
			
			SharedPreferences prefs2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			memberKey = prefs2.getString("memberKey", null);

			SharedPreferences prefs3 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			usercode = prefs3.getString("userCode", null);
			
			// Read the member state
			SharedPreferences prefs7 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			memberState = prefs7.getString("memberState", "");

			// Read the member city
			SharedPreferences prefs8 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			memberCity = prefs8.getString("memberCity", "");	    	

			// Read the web services URL
			SharedPreferences prefs4 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			// Read from the separate membership_data file; logout clears both files.
			member_url_web_services = prefs4.getString("member_url_web_services", null);

			// Display MAP and Interface **************************************************
	        // Set Map Fragment xml and onto view.
			setContentView(R.layout.main_fragment_activity);
			
			// If GPS is off or not correctly enabled, display the settings menu for the user.
       	    // to make adjustments accordingly
			checkGpsEnabled();
			
	        // Set the map transparent
	        this.setMapTransparent((ViewGroup) this.findViewById(R.id.mapHost));
	        
	        // These lookups need main_fragment_activity to be the content view already, so they
	        // must stay after setContentView.
	        mTapTextView = (TextView) findViewById(R.id.tap_text);
	        mCameraTextView = (TextView) findViewById(R.id.camera_text);

            // Asks the activity to rebuild its options menu, which runs onCreateOptionsMenu again.
            ActivityCompat.invalidateOptionsMenu(this);

	        // Add the menu fragment into the 'frame' view group
	        // ---------------------
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        
	        // Commit is asynchronous, so MenuListFragment is attached to R.id.frame later, not
	        // before the next line runs.
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        
	        fragmentTransaction.add(R.id.frame, new MenuListFragment());

	        fragmentTransaction.commit();
	        
	        // Set up Menu ----------------
	        // ----------------------------
	        actionBar = getActionBar();
	        // Shows the up arrow; a tap on it arrives in onOptionsItemSelected as
	        // android.R.id.home.
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
	        
	        // Enable my location layer
	        mMap.setMyLocationEnabled(true);
	        
	        // Getting LocationManager object from System Service LOCATION_SERVICE
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			 
			new Criteria();

			 // Fixes the provider name that onResume later passes to requestLocationUpdates.
			 provider = "gps";
			// Getting Current Location From GPS
			Location location = locationManager.getLastKnownLocation("gps");
			
			// A null result means no cached GPS fix exists, and the camera keeps its current
			// position.
			if(location!=null){
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                LatLng userLocation = new LatLng(lat, lng);

                // Zoom 20 is close street level; the live-update path in onLocationChanged uses 18
                // instead.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 20));
				
				// Replays the cached fix through the same path as live updates, so it reaches the
				// map only if activate has already supplied a listener.
				onLocationChanged(location);
             }		
								
	        // Set up Buttons --------------
	        // ----------------------------
	        this.setUpBtns();
	    	
	    	// Init screens
			setProgressBarVisibility(false);
			
	    }

		 /**
		  * Walks the view tree depth first, recursing into every ViewGroup, and gives each
		  * SurfaceView found the fully transparent ARGB colour 0; other leaf views stay unchanged.
		  */
		 private void setMapTransparent(ViewGroup group)
		  {
		    int childCount = group.getChildCount();
		    for (int i = 0; i < childCount; i++)  {
		      View child = group.getChildAt(i);
		      if( child instanceof ViewGroup)
		        this.setMapTransparent((ViewGroup) child);
		      else if (child instanceof SurfaceView)
		        child.setBackgroundColor(0x00000000);
		    }
		  }
	    
		/**
	     * Sets up the map if it has not already been instantiated.
	     * Called from {@link #onResume()}.
	     */
	    private void setUpMapIfNeeded() {
	        // Do a null check to confirm that we have not already instantiated the map.
	        if (mMap == null) {
	                if (mMap != null) {
	                    setUpMap();
		                // Zoom In'''''''''''''''''''''
	                    mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
	                }
	            // Registers this activity as the map's location source, which leads the map to
	            // call activate with its listener.
	            mMap.setLocationSource(this);
	        }
	    }

	
	    /**
	     * Registers the map listeners.
	     */
	    private void setUpMap() {
	    	mMap.getUiSettings();
	    	
	    	mMap.setMyLocationEnabled(true);
	    	
            // All five map events go back to this same activity, so handlers share its fields.
            mMap.setOnMapLongClickListener(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapClickListener(this);
            mMap.setOnMarkerClickListener(this);
	        mMap.setOnInfoWindowClickListener(this);

	    }
	    
	    /**
	     * Shows a short toast and returns false while mMap is null; callers return early on false.
	     */
	    private boolean checkReady() {
	        if (mMap == null) {
	            Toast.makeText(mContext, "Maps Not Ready. Please Wait.", Toast.LENGTH_SHORT).show();
	            return false;
	        }
	        return true;
	    }
		
	    /**
	     * Expects the clicked view to be a CheckBox; any other view type throws ClassCastException
	     * at the cast.
	     */
	    public void onTrafficToggled(View view) {
	        if (!checkReady()) {
	            return;
	        }
	        mMap.setTrafficEnabled(((CheckBox) view).isChecked());
	    }
	    
        /**
         * Returning true consumes the tap, so the map skips its default centring and info window.
         * Only PILOT mode does this, recording the marker id and opening the window by hand.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
        	boolean result 		= false;
        	
        	if ("PILOT".equals(action)) {
                markerID = "";
        		markerID = marker.getId();
                marker.showInfoWindow();
                result = true;
            } 
        	return result;
        }


        /**
         * Assigned in onCreate and used by the filter buttons to change the title.
         */
        ActionBar actionBar;

        /************************************************************************/
		private void setUpBtns() {
			// One listener object handles all eight buttons and tells them apart by view id in
			// onClick.
			ButtonsClickListener button_listener = 
			          new ButtonsClickListener();
			
			// Every id must exist in the current layout; a missing one returns null and the
			// setOnClickListener calls below throw.
			submit_san_ll 	= (Button) findViewById(R.id.btn_san_ll);
            action_dashboard = (LinearLayout) findViewById(R.id.action_dashboard);

            btn_p 			= (Button) findViewById(R.id.btn_p);
            btn_c 			= (Button) findViewById(R.id.btn_c);
            btn_u 			= (Button) findViewById(R.id.btn_u);
            btn_f 			= (Button) findViewById(R.id.btn_f);
			submit_san_pu 	= (Button) findViewById(R.id.btn_san_pu);
			submit_san_other= (Button) findViewById(R.id.btn_san_OTHER);
			submit_service_request = (Button) findViewById(R.id.btn_service_request);
			spinner_tasks 	= (Spinner) findViewById(R.id.taskSpinner);
			transparentbar 	= (LinearLayout) findViewById(R.id.transparent_panel);
			transparentbar2 = (LinearLayout) findViewById(R.id.transparent_panel2);

			btn_p.setOnClickListener(button_listener);
			btn_c.setOnClickListener(button_listener);
			btn_u.setOnClickListener(button_listener);
			btn_f.setOnClickListener(button_listener);

			submit_san_pu.setOnClickListener(button_listener);
			submit_san_ll.setOnClickListener(button_listener);
			submit_san_other.setOnClickListener(button_listener);
			submit_service_request.setOnClickListener(button_listener);
			
			spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				  @Override
				  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                      // Copies the list to an array on each selection. Position 2, for example,
                      // picks the third entry as sTaskID.
                      String[] strArray = stringArrayList.toArray(new String[stringArrayList.size()]);

                      sTaskID = strArray[position];
                      
                      // Cleared first so that a failure in the following read leaves an empty
                      // value, not the previous task.
                      sTaskFromSpinner = "";
{
						sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
}
				  }

				  @Override
				  public void onNothingSelected(AdapterView<?> parent) {

				  }
			});
			

					
		}
		
			/**
			 * Non-static inner class, so it reads and writes the outer activity's map, action bar,
			 * tap flag and address fields.
			 */
			private final class ButtonsClickListener implements View.OnClickListener {
				
			@Override
			public void onClick(View v) {
	
				switch ( v.getId() ){				
                    // Each of the four job filter buttons removes every marker and shape from the
                    // map and only retitles the action bar.
                    case R.id.btn_c:
                        mMap.clear();
                        actionBar.setTitle("Current Jobs");
                        break;
                    case R.id.btn_f:
                        mMap.clear();
                        actionBar.setTitle("Future Jobs");
                        break;
                    case R.id.btn_p:
                        mMap.clear();
                        actionBar.setTitle("Past Due Jobs");
                        break;
                    case R.id.btn_u:
                        mMap.clear();
                        actionBar.setTitle("Unassigned Jobs");
                        break;
                    // Only uses up a pending tap; no dialog is opened here.
                    case R.id.btn_san_pu:
                        if (tapFlag == 1) {
                            tapFlag = 0;
                            tapFlag = 0;
                        }
                        break;
					// Runs only after a map tap. It opens the job dialog with job_type
					// DEF_LARGE_LOAD and the current address fields, then clears the flag so a
					// second press needs a new tap.
					case R.id.btn_san_ll :
						if (tapFlag == 1) {
						    Intent i = new Intent(hwmMapInspectionActivity.this, hwmJobDetailActivityDialog.class);

						        Bundle bundle = new Bundle();

						        bundle.putString("action", "GET_TASKS_BY_JOBTYPE");
						        bundle.putString("service_type", "SANITATION");
						        bundle.putString("job_type", "DEF_LARGE_LOAD");
		 		    			bundle.putString("job_action", "SR");
					    		bundle.putString("Address", currentpremise);
					    		bundle.putString("Locality", currentcity );
					    		bundle.putString("PostalCode", currentpostalcode);
					    		bundle.putString("StateName", currentstate);
					    		bundle.putString("CountryCode", currentcountrycode);
					    		bundle.putString("Latitude", String.valueOf(currentlat));
					    		bundle.putString("Longitude", String.valueOf(currentlng));
					    		        
					    		i.putExtras(bundle);
						        startActivity(i);

                            tapFlag = 0;
						}
						break;
					// Same path as the large-load button, with job_type DEF_NO_PICKUP.
					case R.id.btn_san_OTHER:
                        if (tapFlag == 1) {
						    Intent i = new Intent(hwmMapInspectionActivity.this, hwmJobDetailActivityDialog.class);

						        Bundle bundle = new Bundle();

						        bundle.putString("action", "GET_TASKS_BY_JOBTYPE");
						        bundle.putString("service_type", "SANITATION");
						        bundle.putString("job_action", "SR");
						        bundle.putString("job_type", "DEF_NO_PICKUP");
					    		bundle.putString("Address", currentpremise);
					    		bundle.putString("Locality", currentcity );
					    		bundle.putString("PostalCode", currentpostalcode);
					    		bundle.putString("StateName", currentstate);
					    		bundle.putString("CountryCode", currentcountrycode);
					    		bundle.putString("Latitude", String.valueOf(currentlat));
					    		bundle.putString("Longitude", String.valueOf(currentlng));
					    		        
					    		i.putExtras(bundle);

						        startActivity(i);
                            tapFlag = 0;

                            tapFlag = 0;
						}
						break;
                    // Only uses up a pending tap.
                    case R.id.btn_service_request:
                        if (tapFlag == 1) {
                            tapFlag = 0;
                        }
                        break;
		        }
			}		
		}


	    /**
	     * The home arrow closes the screen unless service_type is SANITATION. A null service_type
	     * fails the equals check, so the screen finishes. The event is reported as handled either
	     * way.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch (item.getItemId()) {
	    	case android.R.id.home:
	    		if (!"SANITATION".equals(service_type)) {
	    			this.finish();
	    		}
	    		
	    		return true;
	    	}
	    	return super.onOptionsItemSelected(item);
	    }
	    
	    /**
	     * Inflates menu_main and then adds a seven-entry submenu whose order matters: getItem(0)
	     * through getItem(6) are HOME, Normal, Hybrid, Satellite, Terrain, Traffic and LOGOUT.
	     * Inserting an entry shifts every listener onto the wrong item.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu_main, menu);
	        
	        CookieSyncManager.createInstance(this);

	        // Created with an empty title and renamed to MENU once the submenu's parent item is
	        // fetched below.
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
	        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        
	        // HOME opens hwmWebViewC in a new activity on top of this one.
	        MenuItem item1 = subMenu1.getItem(0);
	        item1.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent myIntent = new Intent(mContext, hwmWebViewC.class);
                    startActivity(myIntent);
                    return true;
				}
	        });
	        	      
	        // Entries 1 to 4 each switch the map to one base type and report the click as handled.
	        MenuItem item2 = subMenu1.getItem(1);
	        item2.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    return true;
				}
	        });

	        
	        MenuItem item3 = subMenu1.getItem(2);
	        item3.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    return true;
				}
	        });

	        
	        MenuItem item4 = subMenu1.getItem(3);
	        item4.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    return true;
				}
	        });
	        
	        MenuItem item5 = subMenu1.getItem(4);
	        item5.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    return true;
				}
	        });

            // Flips traffic on each press using blnTraffic. Because the field starts false, the
            // first press turns traffic on and the second turns it off.
            final MenuItem item6 = subMenu1.getItem(5);
            item6.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
            item6.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item6.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                     {
                        if (blnTraffic)
                        {
                            mMap.setTrafficEnabled(false);
                            blnTraffic = false;
                            return true;
                        }
                        mMap.setTrafficEnabled(true);
                        blnTraffic = true;
                        return true;
                    }
                }
            });

	        

	        // Runs the same logout path as onActivityResult with request code 100.
	        MenuItem item7 = subMenu1.getItem(6);
	        item7.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
	        item7.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	        item7.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
                    logout();
                    return true;
				}
	        });	  	        
            
	        // Returning true tells the system to show the menu.
	        return true;
	    }

		/**
		 * Boxed but initialised to false, so the toggle's unboxing never meets null.
		 */
		Boolean blnTraffic = false;
	    
	    private void checkGpsEnabled() {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The alert appears when either provider is off; both GPS and network must be enabled
			// to skip it. The check runs only from onCreate.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				this.showSettingsAlert(); 
			}	  
	    }
	    /**
	     * Function to show settings alert dialog
	     * On pressing Settings button will launch Settings Options
	     * */
	    public void showSettingsAlert(){
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        
	        alertDialog.setTitle("GPS Settings");
	  
	        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	  
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,int which) {
	                // Opens the system location settings screen.
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                hwmMapInspectionActivity.this.startActivity(intent);
	            }
	        });
	  
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	  
	        alertDialog.show();
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		 
		@Override
		public void onPause() {
           // Location updates stop while the screen is in the background; the null check covers a
           // pause before onCreate has set locationManager.
           if (locationManager != null) {
               locationManager.removeUpdates(this);
           }
    	   super.onPause();
    	}
		 
		@Override
		public void onResume() {
			super.onResume();
            // Requests updates from the provider chosen in onCreate at most every 400 ms and only
            // after a move of at least 1 metre; onPause removes them again.
            setUpMapIfNeeded();
	        if (locationManager != null) {
                mMap.setMyLocationEnabled(true);
                locationManager.requestLocationUpdates(provider, 400, 1, this);
				}
		}
				
		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void deactivate() {
			mListener = null;
		}
		
		/**
		 * Forwards each fix to the map's listener and then recentres at most once. The camera
		 * moves to zoom 18 only while intOnLoad is not 1 and the fix lies outside the visible
		 * bounds. A first fix inside the view leaves the flag at 0, so a later fix that leaves the
		 * view still causes the one move.
		 */
		@Override
		public void onLocationChanged(Location location) {
			
			if (mListener != null) {
                mListener.onLocationChanged(location);
				// Move the camera to the user's location once it's available!
                final LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

				if (intOnLoad != 1) {
				    if (!bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
					    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
                        intOnLoad = 1;
                    }
                }
			}
		}

		/**
		 * Empty bodies that satisfy the LocationListener interface.
		 */
		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		/**
		 * Sets result code 100 for a caller that used startActivityForResult, clears cookies and
		 * both preference files, and then returns to login.
		 */
		public void logout() {
			this.setResult(100);
			
			SharedPreferences prefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// And now it will remove all cookies
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieManager.getInstance().removeAllCookie();
			
			// Clear login_data and membership_data.
			editor.remove("memberKey");
			editor.remove("memberID");
			editor.remove("employeeID");
			editor.remove("userCode");
			editor.remove("userName");
			editor.remove("loginValid");
			// clear() removes every key in the file, not just the ones listed, and commit writes
			// synchronously before login opens.
			editor.clear().commit();
			
			prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			editor = prefs.edit();
			editor.remove("member_url");
			editor.remove("member_url_inspections");
			editor.remove("member_url_executive");
			editor.remove("member_url_web_services");
			editor.remove("userName");
			editor.remove("membershipValid");
			editor.clear().commit();	
			
			logoutintent();
		}
		 
		public void logoutintent() {
		    Intent i = new Intent(mContext, LoginActivity.class);
		    // With CLEAR_TOP, an existing LoginActivity in the task has the activities above it
		    // finished; finish() also closes this one.
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
		}
		
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 // Only request code 100 is handled, and it logs out whatever the result code is.
			 if (requestCode == 100) {
				 logout();
			 }
		 }
		 
		 @Override
		 public void onMapLongClick(LatLng latLng) {
			 return;
		 }

        @Override
        public void onMapClick(LatLng latLng) {
            // A map tap records the position and marks a pending tap; nothing is drawn here.
            this.latLng = latLng;
            // Stays 1 until a sanitation button or the damage-assessment info window uses it.
            tapFlag = 1;
        }

		 /**
		  * Replaces everything on the map with a single default marker at the last tap and opens
		  * its info window, which goes through CustomInfoWindowAdapter. It needs onMapClick to
		  * have set latLng first.
		  */
		 private void initServiceRequestFeature() {
			 mMap.clear();

	         mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			 
			 markerOptions = new MarkerOptions();	
             markerOptions.position(latLng);
      
			 mMap.addMarker(markerOptions).showInfoWindow();
		 }
		 
		@Override
		public void onInfoWindowClick(Marker marker) {
			
			markerID = "";
			
			// Without an entry for this marker, all the detail strings below stay empty, so in
			// dashboard mode the else branch opens an SR dialog with blank codes.
			hwmMarkerContentHelper contents = contentMarkerMap.get(marker.getId()); 
			
			String strAddress 	= "";
			String strCode    	= "";
			String strTask 		= "";
			String strCrew 		= "";
			String strRecStatus = "";
			String strStatus = "";
			String strModuleCode = "";
			String strServiceTypeCode = "";
			String strJobReportNo = "";
			
			if (contents != null) {
				strAddress 		= contents.getAddress();
				strCode 		= contents.getCode();
				strTask			= contents.getTaskDesc();
				strCrew 		= contents.getCrew();
				strRecStatus 	= contents.getRecStatus();
				strStatus		= contents.getStatus();
				strServiceTypeCode = contents.getServiceTypeCode();
				strModuleCode 	= contents.getModuleCode();
				strJobReportNo	= contents.getJobReportNo();
			}
			
			// In these modes and BARHOLE, a click only records the marker's code in markerID.
			if ("PILOT".equals(action) ||
				"VALVE".equals(action) ||
				"INCIDENT".equals(action)) {
					markerID = strCode;
			} 
			else if ("BARHOLE".equals(action)) {
					markerID = strCode; 
			} else if ("COMMERCIAL".equals(action) ||
					   "RESIDENTIAL".equals(action)) {
				
				// Job and task codes come from the marker's own title and snippet, not from
				// contentMarkerMap.
				String sJobCode = marker.getTitle();
				String sTaskCode = marker.getSnippet();
                
				Intent jobDetailsIntent = new Intent(this, hwmJobDetailActivity.class);
					
				Bundle bundle = new Bundle();
				bundle.putString("action", 		action);
				bundle.putString("job_code", 	sJobCode);
				bundle.putString("task_code", 	sTaskCode);
						
				jobDetailsIntent.putExtras(bundle);
				startActivity(jobDetailsIntent);
			
			} else if ("DAMAGE_ASSESSMENT".equals(action)) {
				// Opens the dialog only after a map tap and then resets the flag, in the same way
				// as the sanitation buttons.
				if (tapFlag == 1) {
					Intent i = new Intent(this, hwmJobDetailActivityDialog.class);

				        Bundle bundle = new Bundle();

	                    bundle.putString("action", "DAMAGE_ASSESSMENT");
	                    bundle.putString("service_type", service_type);
		 		    	    
		 		    	bundle.putString("job_action", "DAMAGE_ASSESSMENT");
		 		    	bundle.putString("job_type", service_type);        
			        
		 		    	bundle.putString("job_code", sProjecCode);
		    		    bundle.putString("Address", currentpremise);
	    		    	bundle.putString("Locality", currentcity );
	    		    	bundle.putString("PostalCode", currentpostalcode);
	    		    	bundle.putString("StateName", currentstate);
	    		    	bundle.putString("CountryCode", currentcountrycode);
			    		bundle.putString("Latitude", String.valueOf(currentlat));
			    		bundle.putString("Longitude", String.valueOf(currentlng));
		        
			    		i.putExtras(bundle);
				        startActivity(i);

						tapFlag = 0;
				}
			} else if ("DASHBOARD".equals(action)) {
				
				// Status CP opens a web page whose address is member_url plus the so_close string
				// resource and a query string.
				if ("CP".equals(strStatus)) {
					SharedPreferences prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
					String member_url = prefs.getString("member_url", null);

					SharedPreferences loginPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
					String memberID = loginPrefs.getString("memberID", null);
				
					Intent myIntent = new Intent(this, hwmPopupWebView.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("dashboard_mode", 	sDashboardMode);
						
						// An empty report number gives "?mode=edit&wo=" plus the code; a report
						// number such as 42 gives "?mode=edit&jrno=42" instead.
						if (!"".equals(strJobReportNo)) {
							bundle.putString("requested_job_cost_url", 	member_url + getString(R.string.so_close) + "?mode=edit&jrno=" + strJobReportNo);						
						
						} else {
							bundle.putString("requested_job_cost_url", 	member_url + getString(R.string.so_close) + "?mode=edit&wo=" + strCode);						
						}

						myIntent.putExtras(bundle);
						startActivity(myIntent);

					} else if ("R".equals(strStatus) ||
						   	   "C".equals(strStatus) ||
						   	   "DEFAULT_CITY".equals(strStatus)) {
							
					// Nothing to open for these statuses.
					
				} else {
					Intent i = new Intent(this, hwmJobDetailActivityDialog.class);

				        Bundle bundle = new Bundle();

				        // Precedence: rec_status A chooses SO first, then module SO, and otherwise
				        // SR. For example, rec_status B with module SO gives SO.
				        if ("A".equals(strRecStatus)) {
				        	bundle.putString("action", "SO");
				        } else if ("SO".equals(strModuleCode)) {
				        	bundle.putString("action", "SO");
				        } else {
				        	bundle.putString("action", "SR");
				        }
		 		    	bundle.putString("rec_status", strRecStatus);
				    	bundle.putString("dashboard_mode", 	sDashboardMode);
			    	    bundle.putString("service_type_code", strServiceTypeCode);
			    	    
			    	    bundle.putString("job_code", strCode);       
				    	bundle.putString("task_code", strTask);       
			        
				    	i.putExtras(bundle);
				        startActivity(i);
					}
					
			} // end if ("DASHBOARD".equals(action)) {

		} // end onInfoWindowClick

		/**
		 * Inflates one content view and reuses it for every marker. Because getInfoWindow returns
		 * null, the map keeps its default window frame and puts this view inside it.
		 */
		class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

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
			 * Re-finds the child views on each call and stores them in the activity's fields. It
			 * blanks every text first so that data from the previous marker never shows.
			 */
			private void render(Marker marker, View view) {
				// Set the title.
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
		        
		        if (title != null) {
		            titleUi.setText(title);
		        } else {
		        	titleUi.setText("");
		        }
		        
				// Set the snippet.
		        String snippet = marker.getSnippet();
		        // The snippet view ends up hidden in every branch, whatever the snippet holds.
		        snippetUi.setVisibility(View.GONE);
		        
		        if (!"".equals(snippet) && !"null".equals(snippet)) {
			        snippetUi.setVisibility(View.GONE);
		        } else {
		            snippetUi.setText("");
			        snippetUi.setVisibility(View.GONE);
		        }
		        
		        // With no entry, the four detail views keep the visibility from the previous
		        // render but show empty text.
		        hwmMarkerContentHelper contents = contentMarkerMap.get(marker.getId()); 
				if (contents != null) {
					String strAddress 	= contents.getAddress();
					String strCode    	= contents.getCode();
					String strTask 		= contents.getTaskDesc();
					String strCrew 		= contents.getCrew();
					
					if (!"".equals(strAddress)) {
				        snippetAddress.setVisibility(View.VISIBLE);
				        snippetAddress.setText(strAddress);
					} else {
						snippetAddress.setText("");
				        snippetAddress.setVisibility(View.GONE);
					}

					if (!"".equals(strCode)) {
				        snippetCode.setVisibility(View.VISIBLE);
				        snippetCode.setText(strCode);
					} else {
						snippetCode.setText("");
				        snippetCode.setVisibility(View.GONE);
					}

					if (!"".equals(strTask)) {
				        snippetTask.setVisibility(View.VISIBLE);
				        snippetTask.setText(strTask);
					} else {
						snippetTask.setText("");
				        snippetTask.setVisibility(View.GONE);
					}

					// The crew name is shown as "assigned to " followed by the name.
					if (!"".equals(strCrew)) {
				        snippetCrew.setVisibility(View.VISIBLE);
				        snippetCrew.setText("assigned to " + strCrew);
					} else {
						snippetCrew.setText("");
				        snippetCrew.setVisibility(View.GONE);
					}
				}
			}
		}
		
		/**
		 * Camera moves need no handling here.
		 */
		@Override
		public void onCameraChange(CameraPosition position) {
			return;
		}

		// Global vars needed for menu functions
		String st;
	    public String tempTasks;
	    
	    String townsList = "";

	    /**
	     * Callback from MenuListFragment; it ignores all three values.
	     */
	    @Override
		public void onMenufrag(String value, String value1, String value2) {
			return;
		}
}
