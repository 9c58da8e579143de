/*
 * Shows the member's work list from a web service in a swipe-to-refresh list, with saved filters
 * and a barcode shortcut. If the device is offline when the activity is created, it swaps itself
 * for hwListFragment_offline. Otherwise it binds the views, wires the filter controls, starts the
 * member-data lookups that fill the spinners, and then runs getWorkOrders. Each filter control
 * writes its value to the "login_data" preferences and then reruns getWorkOrders. That task reads
 * the filters back from the preferences, filters the rows on the device, copies them into the
 * local active table and installs a new CustomAdapter_native. Results from started activities
 * refresh the list in place through GetWorkOrdersPostResponse.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.SoWoActiveMaster;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrdersPostResponse;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.barcode.BarcodeCaptureActivityManualEntry;
import com.quaremex.v1306.v11.utils.Helper;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, swipe-refresh, status-callback and activity-launch handler, so the host
 * activity, SaveStatusTask and each CustomAdapter_native can call back into it.
 */
public class hwListFragment_native extends ListFragment
		implements View.OnClickListener,
		StartActivityForResultInterface,
		AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		SaveStatusTask.FragmentCallback {
	/*** FRAGMENT VARIABLE *****/
	private static final int RC_BARCODE_CAPTURE = 9001;
	/**
	 * Bound and hidden in onActivityCreated; loading is shown by the swipe layout's own indicator
	 * instead.
	 */
	private ProgressBar mProgress;
	public static Fragment _tempFragment;

	/**
	 * Supervisor id picked in the supervisor spinner. getIndex also overwrites it while it
	 * searches, so after a lookup it holds the matched id, or the last id compared when none
	 * matched.
	 */
	private String sFOPID 			= "";
	private String sFOPName 		= "";

	/***********************/
	private LinearLayout LLOFFLINECONTAINER;
	private Helper mHelper;
	private DatabaseHandler dbhand;

	/**
	 * The host activity, cast in onAttach and handed to every CustomAdapter_native that
	 * getWorkOrders creates.
	 */
	SaveStatusTask.FragmentCallback mTab1Callback;
	
	/**
	 * Local database whose active work-order table getWorkOrders replaces on each successful
	 * parse.
	 */
	private DatabaseHandler db;
	
	static final private int REQUEST_BARCODE = 1;
	private Handler handler;
	
	/*** CUSTOM ADAPTER VARIABLE *****/
	CustomAdapter_native adapter;
	
	TypedArray menuIcons;

	/**
	 * Activity stored by the getWorkOrders constructor; read by that task and later by
	 * onActivityResult for toasts and the refresh task.
	 */
	FragmentActivity mContext;

	Parcelable state;

	String[] menutitles;
    /**
     * Rows of the current list, replaced by a new list on every load. getWorkOrders fills it on
     * the background thread and hands it to a new adapter in onPostExecute, while the refresh in
     * onActivityResult hands it to the existing adapter.
     */
    private List<RowItemGeneral> rowItems;
    
    private boolean blnFirstTimeLoading;
	/**
	 * Filter state copied from the "login_data" preferences. The spinners use the saved ids to
	 * restore their selection, but row filtering rereads the preferences at load time rather than
	 * using these fields.
	 */
	public boolean blnFilterSR 			= false;
	private boolean blnShowCP;
	private boolean blnShowPM 			= false;
	private boolean blnShowCM 			= false;
	private String filter_facility_id;
	private String filter_fops_id 		= "";
	private String filter_crew_name 	= "";
	private String filter_job_type 		= "";
	private String filter_location_id;

	/**
	 * Values last picked in each spinner; the listeners save them under the matching filter_*
	 * preference keys.
	 */
	private String sCrewCode 		= "";
	private String sJobType 		= "";
	private String sFacilityID 		= "";
	private String sLocationID 		= "";
	private String sFacilityName 	= "";
	private String sLocationName 	= "";
	
	/**
	 * Scan button, shown or hidden by setBarcodeUI according to the member's barcode setting.
	 */
	private ImageView btnBarcode;
	/**
	 * Search box whose text filters the current adapter and is reapplied after every load.
	 */
	private EditText inputSearch;
	/**
	 * The ListFragment's list view, found through android.R.id.list; each load sets a new adapter
	 * on it.
	 */
	ListView listView;
	
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Puts the section number in the arguments Bundle, so it survives the framework recreating the
	 * fragment.
	 */
	public static hwListFragment_native newInstance(int sectionNumber) {
		hwListFragment_native fragment = new hwListFragment_native();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Public no-argument constructor that the framework needs to recreate the fragment.
	 */
	public hwListFragment_native() {
	}

	/**
	 * Starts the activity from the fragment rather than from the activity, so the result is
	 * delivered to this fragment's onActivityResult.
	 */
	@Override
	public void myStartActivityForResult(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Called when a status save finishes. Only module code "OS" leads anywhere: it opens
	 * WorkOrderMaster for the returned id as a "WO" with action "STATUSCHANGED". Any other module
	 * code is ignored.
	 */
	@Override
	public void onTaskDone(String ACTION, String MODULE_CODE, String service_order_id) {
		if ("OS".equals(MODULE_CODE)){
			Intent newIntent = new Intent(getActivity(),WorkOrderMaster.class);
			Bundle bundle_new = new Bundle();
			bundle_new.putString("module_code", "WO");					
			bundle_new.putString("ACTION", "STATUSCHANGED");
			bundle_new.putString("wo_id", service_order_id);
			newIntent.putExtras(bundle_new);
			startActivity(newIntent);
		}
	}

	/**
	 * Pull-to-refresh container. getWorkOrders turns its indicator on in onPreExecute and off in
	 * onPostExecute.
	 */
	private SwipeRefreshLayout swipeLayout;
    
    /**
     * A swipe gesture reruns the full load from the web service.
     */
    @Override
	public void onRefresh() {
		new getWorkOrders(getActivity()).execute();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

		// Inflated without a parent. The layout has to contain android.R.id.list for the
		// ListFragment and the list lookup below.
		return inflater.inflate(R.layout.list_group_main, null, false);
	}

	/**
	 * The host activity must implement SaveStatusTask.FragmentCallback; otherwise attaching fails
	 * at once with a ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHelper = new Helper(activity);
		
		try {
			mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTab1Listener");
		}
	}

	/**
	 * Filter controls, bound only on the online path of onActivityCreated.
	 */
	private Spinner spinner_fops, spinnerCrew, jobtypeSpinner, facilitySpinner, locationSpinner;
	private LinearLayout llSupervisorfilters;
	private CheckBox cbSR, cbShowCompleted, cbShowPM, cbShowCM;
	private String sFOPSFromSpinner;
	/**
	 * Each list holds the id for the spinner entry at the same position, with an empty string at
	 * index 0 for the prompt. A spinner position therefore maps straight to an id, and position 0
	 * means no filter.
	 */
	ArrayList<String> sFOPSArrayList;
	ArrayList<String> stringCrewNameArrayList;
	ArrayList<String> stringJobTypeArrayList;
	ArrayList<String> stringFacilityArrayList;
	ArrayList<String> stringLocationArrayList;
    TextView tvStatus;
    
    /**
     * Counts how many times each filter listener has fired. The first call comes from setup,
     * either attaching the adapter or restoring saved state, so a reload starts only from the
     * second call.
     */
    private int check_crew      = 0;
	private int check_facility   = 0;
	private int check_location   = 0;
	
    private int check_cb_cm      = 0;
    private int check_cb_pm      = 0;
    private int check_cb_completed      = 0;
	private int check_fop      = 0;
	private int check_request      = 0;
	private int check_job_type      = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		blnFirstTimeLoading = true;
		// Created before the online check, so it exists on both paths.
		db = new DatabaseHandler(getActivity());
		
		LLOFFLINECONTAINER = (LinearLayout) getView()
				.findViewById(R.id.LLOFFLINECONTAINER);
		// Hidden on both paths.
		LLOFFLINECONTAINER.setVisibility(View.GONE);
		
		// When offline at this moment, the container is handed to hwListFragment_offline and none
		// of the views below are bound. onResume relies on this by checking cbShowCompleted for
		// null.
		if (!Utils.isOnline(getActivity())) {
			// if no internet screen with message and button
			FragmentManager fmoffline = getActivity()
					.getSupportFragmentManager();
			Fragment newFragment = new hwListFragment_offline();
			fmoffline.beginTransaction()
					.replace(R.id.container, newFragment).commit();
		} else {
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Records under CURRENT_FRAGMENT which list variant is showing.
			editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
			editor.commit();
			SharedPreferences sharedPreferences2 = getActivity()
					.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			// Role setting from membership_data. "CREW" and "SUPERVISOR" show the filter bar, and
			// "SUPERVISOR" also adds the supervisor spinner and the completed and request
			// checkboxes. Any other value hides the bar, but saved filters still apply when rows
			// are loaded.
			String DEF_MOBILE_FILTER = sharedPreferences2
					.getString("DEF_MOBILE_FILTER", "");
			
			// Booleans default to false and strings to empty; both mean the filter is off.
			blnFilterSR = sharedPreferences.getBoolean("filter_requests", false);
    		blnShowCP = sharedPreferences.getBoolean("show_completed", false);
    		blnShowCM = sharedPreferences.getBoolean("show_cm", false);
    		blnShowPM = sharedPreferences.getBoolean("show_pm", false);
    		
    		filter_fops_id = sharedPreferences.getString("filter_fops_id", "");
    		filter_crew_name = sharedPreferences.getString("filter_crew_name", "");
    		filter_job_type = sharedPreferences.getString("filter_job_type", "");
			
			this.filter_facility_id = sharedPreferences.getString("filter_facility_id", "");
			this.filter_location_id = sharedPreferences.getString("filter_location_id", "");
			
			setBarcodeUI();

			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
			// Colors that the refresh indicator cycles through.
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
		                android.R.color.holo_green_light,
		                android.R.color.holo_orange_light,
		                android.R.color.holo_red_light);


	        listView = (ListView) getView().findViewById(android.R.id.list);

	        // Row children may take focus while the list itself is neither focusable nor
	        // clickable; the list-level click handlers below are empty.
	        listView.setItemsCanFocus(true);
		    listView.setFocusable(false);
		    listView.setFocusableInTouchMode(false); 
		    listView.setClickable(false);

			this.mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
	        
	        this.mProgress.setVisibility(View.INVISIBLE);
	        

	        llSupervisorfilters = (LinearLayout) getView()
					.findViewById(R.id.llSupervisorfilters);
	        
	        this.cbSR  = (CheckBox) getView().findViewById(R.id.cbSR);
	        this.cbShowCompleted  = (CheckBox) getView().findViewById(R.id.cbShowCompleted);
	        this.cbShowPM  = (CheckBox) getView().findViewById(R.id.cbShowPM);
	        this.cbShowCM  = (CheckBox) getView().findViewById(R.id.cbShowCM);
	        this.spinner_fops = (Spinner) getView().findViewById(R.id.spinner_fops);
	        this.spinnerCrew = (Spinner) getView().findViewById(R.id.crewSpinner);
	        this.jobtypeSpinner = (Spinner) getView().findViewById(R.id.jobtypeSpinner);
	        this.facilitySpinner = (Spinner) getView().findViewById(R.id.facilitySpinner);
	        this.locationSpinner = (Spinner) getView().findViewById(R.id.assetlocationSpinner);
	        
			HorizontalScrollView hsv = (HorizontalScrollView) getView().findViewById(R.id.hsv);
			// Touching the filter strip hides the keyboard and clears focus from any spinner. It
			// returns false so the scroll view still scrolls.
			final View.OnTouchListener hsvTouchListener = new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	hideSoftKeyboard(getActivity());
	            	if (spinner_fops.hasFocus()) 
	            		spinner_fops.clearFocus();

	        		if (spinnerCrew.hasFocus()) 
	        			spinnerCrew.clearFocus();

	        		if (jobtypeSpinner.hasFocus()) 
	        			jobtypeSpinner.clearFocus();

	        		if (facilitySpinner.hasFocus()) 
	        			facilitySpinner.clearFocus();
	        		
	        		if (locationSpinner.hasFocus()) 
	        			locationSpinner.clearFocus();

	                return false;
	            }
	        };
	        
	        // Both roles share these filters. The supervisor-only controls are hidden here and
	        // shown again further down for "SUPERVISOR".
	        if ("CREW".equals(DEF_MOBILE_FILTER) || "SUPERVISOR".equals(DEF_MOBILE_FILTER)){
	        	llSupervisorfilters.setVisibility(View.VISIBLE);
	        	
	        	spinner_fops.setVisibility(View.GONE);
	        	cbShowCompleted.setVisibility(View.GONE);
	        	cbShowCM.setVisibility(View.VISIBLE);
	        	cbShowPM.setVisibility(View.VISIBLE);
	        	cbSR.setVisibility(View.GONE);
	        	

	        	// facility filter
				this.facilitySpinner.setVisibility(View.VISIBLE);
	        	// Each selection recolours the spinner's first child, the selected item's text
	        	// view, white. It then maps the position to the facility id at the same index,
	        	// saves that id and keeps the shown name. From the second call on, it also clears
	        	// the saved location, reloads the location spinner for the new facility and
	        	// reloads the list.
	        	this.facilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v,
	                    int position, long id) {
	                	
	                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	                	// Position 0 is the prompt and yields the empty id; the id list must hold
	                	// one entry per adapter entry for this lookup.
	                	String[] array_spinner = stringFacilityArrayList.toArray(new String[stringFacilityArrayList.size()]);  
	                    
	                    sFacilityID = array_spinner[position];
	                    
	                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor editor = sharedPreferences.edit();
	    				editor.putString("filter_facility_id", sFacilityID);
	    				editor.commit();
	                   	
	    				sFacilityName = "";
	    				sFacilityName = facilitySpinner.getSelectedItem().toString();
	                   	
	    				// the first call comes from setting up the spinner
	    				if (++check_facility > 1){
		    				// a location of the previous facility no longer applies
		    				filter_location_id = "";
		    				// Committed before the reload, because getWorkOrders reads the filters
		    				// from preferences, not from fields.
		    				editor.putString("filter_location_id", filter_location_id);
		    				editor.commit();
		    				// reload the locations of the selected facility
		    				getLocationFilter(sFacilityID);

	    					// Starts right after the location lookup is started, not after it
	    					// finishes, so this load already uses the cleared location filter.
	    					new getWorkOrders(getActivity()).execute();
	    				}

	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {}
	            });
	        	// eof facility filter
	        	
	        	// location filter
				this.spinner_fops.setVisibility(View.GONE);
	        	this.locationSpinner.setVisibility(View.VISIBLE);
	        	// Saves the picked location id. The location spinner is filled only by
	        	// getLocationFilter, which runs from the facility listener with the chosen
	        	// facility id.
	        	this.locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v,
	                    int position, long id) {
	                	
	                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	                	String[] array_spinner = stringLocationArrayList.toArray(new String[stringLocationArrayList.size()]);  
	                    
	                    sLocationID = array_spinner[position];
	                    
	                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor editor = sharedPreferences.edit();
	    				editor.putString("filter_location_id", sLocationID);
	    				editor.commit();
	                   	
	    				sLocationName = "";
	    				sLocationName = locationSpinner.getSelectedItem().toString();


	    				// The first call is the one caused by attaching the adapter in
	    				// getLocationFilter.
	    				if (++check_location > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}

	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {}
	            });
	        	// eof location filter
	    		
	        	// job type filter
				this.jobtypeSpinner.setVisibility(View.VISIBLE);
	        	// Job types are kept as description text, so the saved filter is compared as text
	        	// with each row's return_description29.
	        	this.jobtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v,
	                    int position, long id) {
	                	
	                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	                	
	                	String[] array_spinner = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);  
	                    
	                    sJobType = array_spinner[position];
	                    
	                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor editor = sharedPreferences.edit();
	    				editor.putString("filter_job_type", sJobType);
	    				editor.commit();

	    				if (++check_job_type > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}

	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                } 
	            });
	        	// eof job type filter
	        	
	        	// crew filter
				this.spinnerCrew.setVisibility(View.VISIBLE);
	        	// Crews are also kept as description text, compared with each row's
	        	// return_description4.
	        	this.spinnerCrew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v,
	                    int position, long id) {
	                	
	                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	                	
	                	String[] array_spinner = stringCrewNameArrayList.toArray(new String[stringCrewNameArrayList.size()]);  
	                    
	                    sCrewCode = array_spinner[position];
	                    
	                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor editor = sharedPreferences.edit();
	    				editor.putString("filter_crew_name", sCrewCode);
	    				editor.commit();

	    				if (++check_crew > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}

	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                } 
	            });
	        	// eof crew filter
	        	
	        	/** CM */
	        	cbShowCM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        		// Saves the new state. When checking, it also unchecks the PM box: a row's
	        		// return_description26 cannot equal both "PM" and "CM", so with both on no row
	        		// would pass. That uncheck runs the PM listener too if PM was checked.
	        		@Override
	        		public void onCheckedChanged(CompoundButton buttonView,
	        				boolean isChecked) {
	        			SharedPreferences sharedPreferences = getActivity()
	        					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = sharedPreferences.edit();
	        			blnShowCM = sharedPreferences.getBoolean("show_cm", false);
	        			if (isChecked) {
	        				blnShowCM = true;
	        				editor.putBoolean("show_cm", blnShowCM);
	        				editor.commit();
	        				
	        				cbShowPM.setChecked(false);
	        			} else {
	        				blnShowCM = false;
	        				editor.putBoolean("show_cm", blnShowCM);
	        				editor.commit();
	        			}

	    				// A checkbox only calls its listener when its state changes, so an
	    				// unchecked box at setup is counted below instead.
	    				if (++check_cb_cm > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}
	        		}
	        	});
	        	// Example: a saved true state fires the listener here, the counter becomes 1 and
	        	// nothing reloads. The next tap by the user makes it 2 and reloads.
	        	if (blnShowCM){
	        		cbShowCM.setChecked(true);
	        	} else check_cb_cm++;
	        	/** EOF CM */
	        	
	        	/** PM */
	        	cbShowPM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        		// Mirror of the CM listener with the roles swapped: checking PM unchecks CM.
	        		@Override
	        		public void onCheckedChanged(CompoundButton buttonView,
	        				boolean isChecked) {
	        			SharedPreferences sharedPreferences = getActivity()
	        					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = sharedPreferences.edit();
	        			blnShowPM = sharedPreferences.getBoolean("show_pm", false);
	        			if (isChecked) {
	        				blnShowPM = true;
	        				editor.putBoolean("show_pm", blnShowPM);
	        				editor.commit();
	        				
	        				cbShowCM.setChecked(false);
	        			} else {
	        				blnShowPM = false;
	        				editor.putBoolean("show_pm", blnShowPM);
	        				editor.commit();
	        			}

	    				if (++check_cb_pm > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}
	        		}
	        	});
	        	if (blnShowPM){
	        		cbShowPM.setChecked(true);
	        	} else check_cb_pm++;
	        	/** EOF PM */

    			this.getLocateCrewFilter();
    			// These lookups run asynchronously. Each fills its spinner when the member data
    			// arrives, and attaching the adapter then makes that spinner's first, uncounted
    			// listener call.
    			this.getJobTypeFilter();
    			this.getFacilityFilter();
	        } else {
	        	llSupervisorfilters.setVisibility(View.GONE);
	        }


			// Adds the supervisor-only controls on top of the filters set up above.
			if ("SUPERVISOR".equals(DEF_MOBILE_FILTER)){
				spinner_fops.setVisibility(View.VISIBLE);
				cbShowCompleted.setVisibility(View.VISIBLE);
				cbSR.setVisibility(View.VISIBLE);

	        	// Maps the position to the supervisor id, saves it and reloads from the second
	        	// call on. The saved id is compared with each row's return_description13.
	        	this.spinner_fops.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v,
	                    int position, long id) {
	                	
	                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	                	
	                	String[] array_spinner = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()]);  
	                    
	                    sFOPID = array_spinner[position];
	                    
	                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor editor = sharedPreferences.edit();
	    				editor.putString("filter_fops_id", sFOPID);
	    				editor.commit();

	    				sFOPSFromSpinner = "";
	                   	sFOPSFromSpinner = spinner_fops.getSelectedItem().toString();
	                   	
	    				if (++check_fop > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}

	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                } 
	            });
	        	this.spinner_fops.setVisibility(View.VISIBLE);
	    		// Fills the supervisor spinner asynchronously; the saved selection is restored
	    		// with getIndex once the list arrives.
	    		runGetFOPSList(this.sFOPID);

	        	/** REQUESTS FILTER */
	        	this.cbSR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        		// When on, only rows whose return_description6 is "SR" or "WR" are kept.
	        		@Override
	        		public void onCheckedChanged(CompoundButton buttonView,
	        				boolean isChecked) {
	        			SharedPreferences sharedPreferences = getActivity()
	        					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = sharedPreferences.edit();
	        			blnFilterSR = sharedPreferences.getBoolean("filter_requests", false);
	        			if (isChecked) {
	        				blnFilterSR = true;
	        				editor.putBoolean("filter_requests", blnFilterSR);
	        				editor.commit();
	        			} else {
	        				blnFilterSR = false;
	        				editor.putBoolean("filter_requests", blnFilterSR);
	        				editor.commit();
	        			}

	    				if (++check_request > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}
	        		}
	        	});
	        	if (blnFilterSR){
	        		this.cbSR.setChecked(true);
	        	} else check_request++;
	        	/** EOF REQUESTS FILTER */

	        	/** COMPLETED */
	        	cbShowCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        		// When on, the list shows only rows with status CP, CA, DA or DF in
	        		// return_description21. When off, it hides those and also "C".
	        		@Override
	        		public void onCheckedChanged(CompoundButton buttonView,
	        				boolean isChecked) {
	        			SharedPreferences sharedPreferences = getActivity()
	        					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = sharedPreferences.edit();
	        			blnShowCP = sharedPreferences.getBoolean("show_completed", false);
	        			if (isChecked) {
	        				blnShowCP = true;
	        				editor.putBoolean("show_completed", blnShowCP);
	        				editor.commit();
	        			} else {
	        				blnShowCP = false;
	        				editor.putBoolean("show_completed", blnShowCP);
	        				editor.commit();
	        			}

	    				if (++check_cb_completed > 1){
	    					new getWorkOrders(getActivity()).execute();
	    				}
	        		}
	        	});
	        	if (blnShowCP){
	        		cbShowCompleted.setChecked(true);
	        	} else check_cb_completed++;
	        	/** EOF COMPLETED */
	        }
			
			this.inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
			
	        // Filters the current adapter on each keystroke. Before the first load finishes there
	        // is no adapter and typing filters nothing, but the text is reapplied when each load
	        // completes.
	        inputSearch.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	                // When user changed the Text
	            	if (adapter != null)
	            		adapter.getFilter().filter(cs);   
	            }

	            @Override
	            public void beforeTextChanged(CharSequence arg0, int arg1, 
	                    int arg2, int arg3) {

	            }

	            @Override
	            public void afterTextChanged(Editable arg0) {

	            }
	        });
	        
	        // Runs before the scroll view's listener is set. A view keeps only one touch listener,
	        // so the later call replaces the keyboard-only listener given to the scroll view here
	        // with the one that also clears spinner focus.
	        setupOnTouchUI(getView());
	        hsv.setOnTouchListener(hsvTouchListener);
	        
	        TypedValue tv = new TypedValue();
	        // Resolves the action bar height, so the refresh indicator travels from 0 down to just
	        // below the action bar.
	        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
	        swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
	        // First load, started once every view it touches is bound.
	        new getWorkOrders(getActivity()).execute();
	        
		}
	}
	
	/**
	 * Starts the supervisor list task, which reads its own inputs from preferences.
	 */
	public void runGetFOPSList(String srtFOPID){
		new getFOPSList(getActivity()).execute();
	}

	/**
	 * Returns the position whose id equals myString, ignoring case, or 0 (the prompt) when none
	 * matches; for example, ids "", "A12", "B7" and input "b7" give 2. Walks spinner.getCount()
	 * positions, which equals the id list length since both get one entry per loaded row plus the
	 * prompt. Assigns each id to sFOPID as it goes.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			String[] array_spinner = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()]);  
            sFOPID = array_spinner[i];
			if (sFOPID
					.equalsIgnoreCase(myString)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Same search over the crew names, without touching any field. An empty saved name matches the
	 * empty entry at 0.
	 */
	private int getCrewIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			String[] array_spinner = stringCrewNameArrayList.toArray(new String[stringCrewNameArrayList.size()]);  
            
			if (array_spinner[i]
					.equalsIgnoreCase(myString)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Shows the scan button only when DEF_BARCODE_USE is "BOM_CODE" or "ASSET_CODE"; the click
	 * listener is attached either way.
	 */
	private void setBarcodeUI(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		String myBarcode = sharedPreferences.getString("DEF_BARCODE_USE", "");
		
		this.btnBarcode = (ImageView) getView().findViewById(R.id.btnBarcode);
		this.btnBarcode.setOnClickListener(this);
		
		if ("BOM_CODE".equals(myBarcode) || "ASSET_CODE".equals(myBarcode)){
			this.btnBarcode.setVisibility(View.VISIBLE);
		} else {
			this.btnBarcode.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard through the focused view's window token. With nothing focused, nothing is
	 * done.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
	        Activity.INPUT_METHOD_SERVICE);
	    View currentFocusedView = activity.getCurrentFocus();
	    if (currentFocusedView != null) {
	        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	    }
	}
	/**
	 * Walks the view tree depth first and gives every view except an EditText a listener that
	 * hides the keyboard. Containers get the listener too, before their children are visited. The
	 * listener returns false so the touch still reaches the view's normal handling.
	 */
	public void setupOnTouchUI(View view) {
	    // Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	hideSoftKeyboard(getActivity());
	                return false;
	            }
	        });
	    }

	    // If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupOnTouchUI(innerView);
	       }
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_BARCODE_CAPTURE) {
	        if (resultCode == CommonStatusCodes.SUCCESS) {
	            if (data != null) {
	            	// The code is looked for in three places in turn: a BarcodeText extra read as
	            	// a parcelable, then the raw value of a Barcode parcelable, then BarcodeText
	            	// read as a string. If none gives text, the scan is dropped.
	            	String mBarcode = (String) (Object) data.getParcelableExtra("BarcodeText");
	            	if ("".equals(mBarcode) || null == mBarcode){
		                Barcode barcode = data.getParcelableExtra("Barcode");
		                if (null != barcode){
		                	mBarcode = barcode.rawValue;
		                } else {
		                	 Bundle extras = data.getExtras();
			                 if (null != extras){
			                	 mBarcode = extras.getString("BarcodeText");
			                 } else {
				                 mBarcode = "";
			                 }
		                }
	   
	            	}
					if (!"".equals(mBarcode) && null != mBarcode){
						// mContext is the activity given to the most recent getWorkOrders task.
						Toast.makeText(mContext, mBarcode,
								   Toast.LENGTH_SHORT).show();

		                Intent intent = new Intent(getActivity(), WorkOrder_New.class);

						// Pass the scanned asset code to WorkOrder_New.
						Bundle bundle = new Bundle();
						bundle.putString("module", "BARCODE"); 
						bundle.putString("asset_code", mBarcode);
						intent.putExtras(bundle);
						
						// 4321 is not RC_BARCODE_CAPTURE, so when the new work order closes, the
						// refresh branch below runs unless its result code is 5.
						startActivityForResult(intent, 4321);
					}
	            } 
	        }
		} else {
			
			if (resultCode != 5){
				// refresh the list
				new GetWorkOrdersPostResponse(mContext, new GetWorkOrdersPostResponse.FragmentCallback() {
			        @Override
			        public void onGetWorkOrdersPostResponseDone(String parResult) {
		        		SharedPreferences sharedPreferences2;
						try {
							sharedPreferences2 = mContext
									.getSharedPreferences("login_data", Context.MODE_PRIVATE);
							
							boolean blnFilterSR = sharedPreferences2.getBoolean("filter_requests", false);
				    		boolean blnShowCP = sharedPreferences2.getBoolean("show_completed", false);
				    		boolean blnShowCM = sharedPreferences2.getBoolean("show_cm", false);
				    		boolean blnShowPM = sharedPreferences2.getBoolean("show_pm", false);
				    		
				    		String filter_fops_id = sharedPreferences2.getString("filter_fops_id", "");
				    		String filter_crew_name = sharedPreferences2.getString("filter_crew_name", "");
				    		String filter_job_type = sharedPreferences2.getString("filter_job_type", "");
				    		
				    		String filter_facility_id = sharedPreferences2.getString("filter_facility_id", "");
				    		String filter_location_id = sharedPreferences2.getString("filter_location_id", "");
		        		
					    	// The response body is expected to be a JSON array, wrapped under a
					    	// single-quoted key that org.json accepts. An empty or broken body
					    	// throws JSONException, which the catch below turns into a single row
					    	// of empty fields.
					    	JSONObject jResults = new JSONObject("{'MyWork':" + parResult +"}");
					    	JSONArray jArrayResults = jResults.getJSONArray("MyWork");
				        	
				            rowItems = new ArrayList<RowItemGeneral>();

							// A row is skipped when its return_code equals that of the last row
							// that passed the filter conditions. Consecutive repeats of one work
							// order therefore show once, but a repeat after a different code is
							// not caught.
							String return_code_prev = "";
							
							for (int i2 = 0; i2 < jArrayResults.length(); i2++) {
								String return_description6 	= jArrayResults.getJSONObject(i2).getString("return_description6");
								String return_description4 	= jArrayResults.getJSONObject(i2).getString("return_description4"); // crew
								String return_description3 	= jArrayResults.getJSONObject(i2).getString("return_description3");
								String return_description22 	= jArrayResults.getJSONObject(i2).getString("return_description22");

								String return_code 		= jArrayResults.getJSONObject(i2).getString("return_code");
								String return_description11 	= jArrayResults.getJSONObject(i2).getString("return_description11");
								String return_description10 	= jArrayResults.getJSONObject(i2).getString("return_description10");
								String return_description10a = jArrayResults.getJSONObject(i2).getString("return_description10");

								String return_description2 	= jArrayResults.getJSONObject(i2).getString("return_description2");
								String completed 		= jArrayResults.getJSONObject(i2).getString("completed");
								String return_description21		= jArrayResults.getJSONObject(i2).getString("return_description21");
								String return_desc_6_service_type		= jArrayResults.getJSONObject(i2).getString("service_type_code");
								String asset_code_new		= jArrayResults.getJSONObject(i2).getString("return_description10");
								String return_description5		= jArrayResults.getJSONObject(i2).getString("return_description5");
								String priority_level		= jArrayResults.getJSONObject(i2).getString("priority_level");
								String rec_status		= jArrayResults.getJSONObject(i2).getString("rec_status");
								String return_description23		= jArrayResults.getJSONObject(i2).getString("return_description23");
								String latitude		= jArrayResults.getJSONObject(i2).getString("latitude");
								String longitude		= jArrayResults.getJSONObject(i2).getString("longitude");

								String return_description13		= jArrayResults.getJSONObject(i2).getString("return_description13");
								String return_description16		= jArrayResults.getJSONObject(i2).getString("return_description16");
								String return_description17		= jArrayResults.getJSONObject(i2).getString("return_description17");
								
								
								// Keys 26 to 31 are optional and default to empty. The keys read
								// above are required: a row missing one makes getString throw, and
								// the whole refresh falls to the catch.
								String return_description26 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description26"))
								{
									return_description26		= jArrayResults.getJSONObject(i2).getString("return_description26");
								}
								String return_description27 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description27"))
								{
									return_description27		= jArrayResults.getJSONObject(i2).getString("return_description27");
								}
								
								String return_description28 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description28"))
								{
									return_description28		= jArrayResults.getJSONObject(i2).getString("return_description28");
								}
								
								String return_description29 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description29"))
								{
									return_description29		= jArrayResults.getJSONObject(i2).getString("return_description29");
								}

								String return_description30 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description30"))
								{
									return_description30		= jArrayResults.getJSONObject(i2).getString("return_description30");
								}

								String return_description31 = "";
								if (jArrayResults.getJSONObject(i2).has("return_description31"))
								{
									return_description31		= jArrayResults.getJSONObject(i2).getString("return_description31");
								}
								
								
								if (!return_code.equals(return_code_prev)){
									String variable_3_new = "";
	                            	// WO and WR rows are labelled with the asset code and
	                            	// return_description9. Other rows are labelled with
	                            	// return_description as a location, and their asset field is
	                            	// cleared.
	                            	if ("WO".equals(return_description6) || "WR".equals(return_description6)){
										variable_3_new = "Asset: (" + return_description10 + ") " + jArrayResults.getJSONObject(i2).getString("return_description9");
	                            	} else{
										variable_3_new = "Location: " + jArrayResults.getJSONObject(i2).getString("return_description");
										return_description10 = "";
	                            	}
	                            	
	                            	String myLatitude_new = latitude;
	                            	String myLongitude_new = longitude;
	
									// A filter applies only when it is set: an empty string
									// matches every row, and facility and location also treat "0"
									// as unset. Example: filter_facility_id "0" keeps all rows,
									// while "12" keeps only rows whose return_description30 is
									// "12".
									if ((!blnFilterSR || "SR".equals(return_description6) || "WR".equals(return_description6)) &&
											(!blnShowPM || "PM".equals(return_description26)) &&
											(!blnShowCM || "CM".equals(return_description26)) &&
											("".equals(filter_fops_id) || filter_fops_id.equals(return_description13)) &&
											("".equals(filter_crew_name) || filter_crew_name.equals(return_description4)) &&
											("".equals(filter_job_type) || filter_job_type.equals(return_description29)) &&
											("".equals(filter_facility_id) || "0".equals(filter_facility_id) || filter_facility_id.equals(return_description30)) &&
											("".equals(filter_location_id) || "0".equals(filter_location_id) || filter_location_id.equals(return_description31))){

		                            	// The completed-status test runs after the filters. With
		                            	// show-completed on, only CP, CA, DA and DF rows are kept;
		                            	// with it off, those and C are dropped.
		                            	if (blnShowCP){
	                            			if ("CP".equals(return_description21) || "CA".equals(return_description21) || "DA".equals(return_description21) || "DF".equals(return_description21)){
	                                			RowItemGeneral item = new RowItemGeneral(return_code, return_description6, return_desc_6_service_type, i2, variable_3_new, return_description2, return_description10, return_description3, return_description21,asset_code_new, return_description4, return_description5, priority_level, rec_status, return_description23, myLatitude_new, myLongitude_new, return_description11, return_description16, return_description17, return_description26, return_description27); 
					                            rowItems.add(item);
	                            			}
		                            	} else {
	                            			if (!"CP".equals(return_description21) && !"C".equals(return_description21) && !"CA".equals(return_description21) && !"DA".equals(return_description21) && !"DF".equals(return_description21)){
	                                			RowItemGeneral item = new RowItemGeneral(return_code, return_description6, return_desc_6_service_type, i2, variable_3_new, return_description2, return_description10, return_description3, return_description21, asset_code_new, return_description4, return_description5, priority_level, rec_status, return_description23, myLatitude_new, myLongitude_new, return_description11, return_description16, return_description17, return_description26, return_description27); 
					                            rowItems.add(item);
	                            			}
		                            	}
		                            	
		                            	return_code_prev = return_code;
			    		    		}
								}
			      	  		}
	          		
							// Updates the existing adapter in place; only getWorkOrders creates a
							// new one.
							adapter.setRowItems(rowItems);
							adapter.notifyDataSetChanged();
			    	        // keep the search box filter applied after the refresh
			    	        String search_entry = inputSearch.getText().toString();
			    	        if (!"".equals(search_entry) && null != search_entry){
			    	        	adapter.getFilter().filter(inputSearch.getText().toString());
			    	        }
						} catch (JSONException e) {
				            // On a parse failure the list becomes a single row of empty fields.
				            rowItems = new ArrayList<RowItemGeneral>();
				            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", ""); 
				            rowItems.add(item);
							adapter.setRowItems(rowItems);
							adapter.notifyDataSetChanged();
						}
			        	
			        	}
					}).execute();
			}
		}
	}
	/**
	 * Toggles the host's title-bar progress indicator while attached; does nothing when detached.
	 */
	private void setIndicator(boolean indicate) {
	    if(getActivity() != null) {
	    	getActivity(). setProgressBarIndeterminateVisibility(indicate);
	    }
	}
	@Override
	public void onResume() {
		super.onResume();
		if (cbShowCompleted == null) return; // offline: replaced by the offline list, views not bound
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		this.blnFilterSR = sharedPreferences.getBoolean("filter_requests", false);
		this.blnShowCP = sharedPreferences.getBoolean("show_completed", false);
		this.blnShowPM = sharedPreferences.getBoolean("show_pm", false);
		this.blnShowCM = sharedPreferences.getBoolean("show_cm", false);
		this.filter_fops_id = sharedPreferences.getString("filter_fops_id", "");
		this.filter_crew_name = sharedPreferences.getString("filter_crew_name", "");
		this.filter_job_type = sharedPreferences.getString("filter_job_type", "");
		this.filter_facility_id = sharedPreferences.getString("filter_facility_id", "");
		this.filter_location_id = sharedPreferences.getString("filter_location_id", "");
		
		if (!this.blnShowCP)
			this.cbShowCompleted.setChecked(false);
		if (!this.blnShowCM)
			this.cbShowCM.setChecked(false);
		if (!this.blnShowPM)
			this.cbShowPM.setChecked(false);
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	   
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBarcode) {
			// launch barcode activity.
			Intent intent = new Intent(getActivity(), BarcodeCaptureActivityManualEntry.class);
			intent.putExtra("AutoFocus", true);
			intent.putExtra("UseFlash", false);
			intent.putExtra("AutoDetect", true);

			startActivityForResult(intent, RC_BARCODE_CAPTURE);
		}
	}
	
	/**
	 * Empty; the list is made non-clickable in onActivityCreated.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View v,
			int position, long arg3) {
	}
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
	}

	/**
	 * Required by StartActivityForResultInterface; does nothing here.
	 */
	@Override
	public void myDataInterface(String doNothing1, String doNothing2, String doNothing3, String doNothing4, String doNothing5) {
	}
	
    /**
     * Fetches "job_type" member data and fills the job type spinner. The spinner gets a prompt
     * first, then each return_description; the same text goes into stringJobTypeArrayList behind a
     * leading empty entry. The loop starts at -1 to add that entry. A description equal to "null"
     * is added and then ends the loop. A parse failure is only logged and leaves the spinner as it
     * was.
     */
    private void getJobTypeFilter() {
		new GetMemberData(getActivity(), "job_type", "", new GetMemberData.FragmentCallback() {
	        @Override
	        public void onTaskDone(String results) {
		        try {
		        	Context myContext = getActivity();
	        		SharedPreferences sharedPreferences = myContext
							.getSharedPreferences("login_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
		        	
		        	JSONObject jResults = new JSONObject("{'MemberData':" + results +"}");
			    	JSONArray jArrayResults = jResults.getJSONArray("MemberData");
			    	
			    	
			    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
			    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		    		adapter.add("Job Type Filter...");
			    	
		    		stringJobTypeArrayList = new ArrayList<String>();
		    		for (int i2=-1; i2 < jArrayResults.length(); i2++) {
		    			String mystring = "";
		    			if (i2 == -1){
		            		mystring = "";
		            		stringJobTypeArrayList.add(mystring);
		            		
		    			} else {
		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_description").toString();
		    				stringJobTypeArrayList.add(jArrayResults.getJSONObject(i2)
									.getString("return_description").toString());

			    			adapter.add(mystring);
		            		
		            		if ("null".equals(mystring))break;
		    			}
		        	 
		        	} 
		    		// Attaching the adapter triggers the listener's first, uncounted call.
		    		jobtypeSpinner.setAdapter(adapter); 
		    		// When the saved job type is not listed, the prompt at position 0 is selected.
		    		jobtypeSpinner.setSelection(Math.max(0, stringJobTypeArrayList.indexOf(filter_job_type)));
		    		

				} catch (JSONException e) {
					e.printStackTrace();
				}

	        	
	        }
		}).execute();
	}
    
    /**
     * Same pattern for facilities, except the spinner shows return_description2 while the id list
     * keeps return_code, so the saved filter is an id. Both values are added before the "null"
     * check, so the two lists stay the same length.
     */
    private void getFacilityFilter() {
		new GetMemberData(getActivity(), "facility", "", new GetMemberData.FragmentCallback() {
	        @Override
	        public void onTaskDone(String results) {
		        try {
		        	Context myContext = getActivity();
	        		SharedPreferences sharedPreferences = myContext
							.getSharedPreferences("login_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
		        	
		        	JSONObject jResults = new JSONObject("{'MemberData':" + results +"}");
			    	JSONArray jArrayResults = jResults.getJSONArray("MemberData");
			    	
			    	
			    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
			    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		    		adapter.add("Facility Filter...");
			    	
		    		stringFacilityArrayList = new ArrayList<String>();
		    		for (int i2=-1; i2 < jArrayResults.length(); i2++) {
		    			String mystring = "";
		    			if (i2 == -1){
		            		mystring = "";
		            		stringFacilityArrayList.add(mystring);
		            		
		    			} else {
		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_code").toString();
		    				stringFacilityArrayList.add(jArrayResults.getJSONObject(i2)
									.getString("return_code").toString());

		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_description2").toString();
		            		
			    			adapter.add(mystring);
		            		
		            		if ("null".equals(mystring))break;
		    			}
		        	 
		        	} 
		    		facilitySpinner.setAdapter(adapter); 
		    		// indexOf gives -1 for a saved id that is no longer listed. Math.max turns it
		    		// into 0, so the prompt is selected and the listener then saves an empty
		    		// facility id.
		    		facilitySpinner.setSelection(Math.max(0, stringFacilityArrayList.indexOf(filter_facility_id)));
		    		

				} catch (JSONException e) {
					e.printStackTrace();
				}

	        	
	        }
		}).execute();
	}
    
    /**
     * Same as the facility lookup but limited to parFacilityCode. An empty code is what the
     * facility listener passes when the prompt is picked.
     */
    private void getLocationFilter(String parFacilityCode) {
		new GetMemberData(getActivity(), "location", parFacilityCode, new GetMemberData.FragmentCallback() {
	        @Override
	        public void onTaskDone(String results) {
		        try {
		        	Context myContext = getActivity();
	        		SharedPreferences sharedPreferences = myContext
							.getSharedPreferences("login_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
		        	
		        	JSONObject jResults = new JSONObject("{'MemberData':" + results +"}");
			    	JSONArray jArrayResults = jResults.getJSONArray("MemberData");
			    	
			    	
			    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
			    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		    		adapter.add("Location Filter...");
			    	
		    		stringLocationArrayList = new ArrayList<String>();
		    		for (int i2=-1; i2 < jArrayResults.length(); i2++) {
		    			String mystring = "";
		    			if (i2 == -1){
		            		mystring = "";
		            		stringLocationArrayList.add(mystring);
		            		
		    			} else {
		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_code").toString();
		    				stringLocationArrayList.add(jArrayResults.getJSONObject(i2)
									.getString("return_code").toString());

		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_description2").toString();
		            		
			    			adapter.add(mystring);
		            		
		            		if ("null".equals(mystring))break;
		    			}
		        	 
		        	} 
		    		locationSpinner.setAdapter(adapter); 
		    		locationSpinner.setSelection(Math.max(0, stringLocationArrayList.indexOf(filter_location_id)));
		    		

				} catch (JSONException e) {
					e.printStackTrace();
				}

	        	
	        }
		}).execute();
	}
    
    /**
     * Fetches "dept_crew" member data. Crews are kept by description text, and the saved crew is
     * restored with getCrewIndex, which falls back to position 0.
     */
    private void getLocateCrewFilter() {
		new GetMemberData(getActivity(), "dept_crew", "", new GetMemberData.FragmentCallback() {
	        @Override
	        public void onTaskDone(String results) {
		        try {
		        	JSONObject jResults = new JSONObject("{'MemberData':" + results +"}");
			    	JSONArray jArrayResults = jResults.getJSONArray("MemberData");
	

			    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
			    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		    		adapter.add("Crew Filter...");
			    	
		    		stringCrewNameArrayList = new ArrayList<String>();
		    		for (int i2=-1; i2 < jArrayResults.length(); i2++) {
		    			String mystring = "";
		    			if (i2 == -1){
		            		mystring = "";
		            		stringCrewNameArrayList.add(mystring);
		            		
		    			} else {
		            		mystring = jArrayResults.getJSONObject(i2)
									.getString("return_description").toString();
		    				stringCrewNameArrayList.add(jArrayResults.getJSONObject(i2)
									.getString("return_description").toString());

			    			adapter.add(mystring);
		            		
		            		if ("null".equals(mystring))break;
		    			}
		        	 
		        	} 
		    		spinnerCrew.setAdapter(adapter); 
		    		spinnerCrew.setSelection(getCrewIndex(spinnerCrew, filter_crew_name));
		    		

				} catch (JSONException e) {
					e.printStackTrace();
				}

	        	
	        }
		}).execute();
	}
    
	
    /**
     * Loads the whole dashboard list in one request and applies every filter on the device. The
     * constructor stores the activity in the fragment's mContext, which onActivityResult also uses
     * later. onPreExecute and onPostExecute run on the main thread and drive the refresh
     * indicator. doInBackground does the network call, the filtering and the database writes.
     */
    public class getWorkOrders extends AsyncTask<String, Void, String> {

    	String facilityid;
    	String results;
    	Paint paint = new Paint();
    	Point screenPixelLocation = new Point();
		
		String member_id = "";
		
    	public getWorkOrders(FragmentActivity homeFragment) {
			// Writes the outer fragment's field, not a field of the task.
			hwListFragment_native.this.mContext = homeFragment;
		}
    	@Override
    	protected void onPreExecute() {
    		swipeLayout.setRefreshing(true);
    	}
    	@Override
        protected String doInBackground(String... params) {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			// Session values from "login_data"; missing keys come back as null.
			String memberKey = sharedPreferences.getString("memberKey", null);
			member_id = sharedPreferences.getString("memberID", null);
			String userCode = sharedPreferences.getString("userCode", null);
			
			sharedPreferences = mContext.getSharedPreferences(
					"membership_data", Context.MODE_PRIVATE);
			String MEMBER_URL_WEB_SERVICES = sharedPreferences.getString(
					"member_url_web_services", null);
			
		  	String WEB_JSON = "";
    		
		  	List<NameValuePair> variables = new ArrayList<NameValuePair>();
			variables.add(new BasicNameValuePair("member_key", memberKey));
			variables.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
			// No filter is sent to the service; all narrowing happens in the loop below.
			variables.add(new BasicNameValuePair("member_request_filter", ""));
			variables.add(new BasicNameValuePair("user_code", userCode));
			
	    	HttpClient client = new DefaultHttpClient();
			// The connect and read timeouts are both set, at 15000 ms (15 s).
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					15000); // Timeout Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

	        JSONObject json_data = new JSONObject();
	        int i = 0;
		    try{
		    	HttpPost post;
				post = new HttpPost(MEMBER_URL_WEB_SERVICES + "hwServices/CISService.svc/MemberDataA");
		    	
		        // The pairs are copied into one flat JSON object, such as member_key,
		        // member_request "map_dashboard_all", an empty member_request_filter and
		        // user_code, and posted as the request body.
		        for (i=0; i<variables.size(); i++) 
		        {
		        	json_data.put(variables.get(i).getName(), variables.get(i).getValue());
		        }
		        StringEntity se = new StringEntity( json_data.toString());
		        post.setEntity(se);
		        
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        
    			// Blocks until the response arrives or a 15-second timeout fires.
    			HttpEntity httpEntity = client.execute(post).getEntity();
    			
    			if (httpEntity != null) {
    				// A missing entity, a JSON error or an I/O error all leave WEB_JSON empty,
    				// which onPostExecute reports with a toast.
    				WEB_JSON = RestClient.convertStreamToString(httpEntity.getContent());
    			} else {
    				WEB_JSON = "";
    			}
		    } catch (JSONException e) {
				WEB_JSON = "";
			} catch (IOException e) {
				WEB_JSON = "";
			}
			// Shuts the client down whatever the outcome of the request.
			client.getConnectionManager().shutdown();
			
			SharedPreferences sharedPreferences2;
			JSONObject jResults2;
		    JSONArray jArrayResults2;
			String return_code_new = "";
			try {
				// The local active table is emptied once the response has parsed, so a response
				// that fails to parse leaves it as it was. Only rows that pass the filters are
				// written back.
				
				jResults2 = new JSONObject("{'MyWork':" + WEB_JSON +"}");
		    	jArrayResults2 = jResults2.getJSONArray("MyWork");
				db.deleteAllSoWoActive();
				sharedPreferences2 = mContext
						.getSharedPreferences("login_data", Context.MODE_PRIVATE);
				// The filters are reread from preferences here rather than taken from the
				// fragment's fields, so a listener's commit just before the reload is seen.
				boolean blnFilterSR = sharedPreferences2.getBoolean("filter_requests", false);
	    		boolean blnShowCP = sharedPreferences2.getBoolean("show_completed", false);
	    		boolean blnShowCM = sharedPreferences2.getBoolean("show_cm", false);
	    		boolean blnShowPM = sharedPreferences2.getBoolean("show_pm", false);
	    		
	    		String filter_fops_id = sharedPreferences2.getString("filter_fops_id", "");
	    		String filter_crew_name = sharedPreferences2.getString("filter_crew_name", "");
	    		String filter_job_type = sharedPreferences2.getString("filter_job_type", "");
	    		
	    		String filter_facility_id = sharedPreferences2.getString("filter_facility_id", "");
	    		String filter_location_id = sharedPreferences2.getString("filter_location_id", "");
	    		
	            rowItems = new ArrayList<RowItemGeneral>();
				String return_code_prev = "";
				// Set when any row reaches the list. If none does, the list gets one row of empty
				// fields and the local table is cleared again, dropping rows that passed the
				// filters but not the completed test.
				boolean thereIsaWorkOrderRow = false;
				for (int i2 = 0; i2 < jArrayResults2.length(); i2++) {
					String return_description6 	= jArrayResults2.getJSONObject(i2).getString("return_description6"); // WO/SR
					String return_description4 	= jArrayResults2.getJSONObject(i2).getString("return_description4");
					String return_description3 	= jArrayResults2.getJSONObject(i2).getString("return_description3");
					String return_description22 	= jArrayResults2.getJSONObject(i2).getString("return_description22");
					return_code_new = jArrayResults2.getJSONObject(i2).getString("return_code");
					String return_description11 	= jArrayResults2.getJSONObject(i2).getString("return_description11");
					String return_description10 	= jArrayResults2.getJSONObject(i2).getString("return_description10");

					String return_description10a 	= jArrayResults2.getJSONObject(i2).getString("return_description10");

					String return_description2 	= jArrayResults2.getJSONObject(i2).getString("return_description2");
					String completed 		= jArrayResults2.getJSONObject(i2).getString("completed");
					String return_description21		= jArrayResults2.getJSONObject(i2).getString("return_description21");
					String return_desc_6_service_type		= jArrayResults2.getJSONObject(i2).getString("service_type_code");
					String asset_code_new		= jArrayResults2.getJSONObject(i2).getString("return_description10");
					String return_description5		= jArrayResults2.getJSONObject(i2).getString("return_description5");
					String priority_level		= jArrayResults2.getJSONObject(i2).getString("priority_level");
					String rec_status		= jArrayResults2.getJSONObject(i2).getString("rec_status");
					String return_description23		= jArrayResults2.getJSONObject(i2).getString("return_description23");
					String latitude		= jArrayResults2.getJSONObject(i2).getString("latitude");
					String longitude		= jArrayResults2.getJSONObject(i2).getString("longitude");

					String return_description13		= jArrayResults2.getJSONObject(i2).getString("return_description13"); // supervisor
					
					String return_description16		= jArrayResults2.getJSONObject(i2).getString("return_description16");
					String return_description17		= jArrayResults2.getJSONObject(i2).getString("return_description17");
					// As in onActivityResult, only these later keys are optional; any other
					// missing key throws and sends the whole load to the catch.
					String return_description26 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description26"))
					{
						return_description26		= jArrayResults2.getJSONObject(i2).getString("return_description26"); // PM or CM
					}
					String return_description27 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description27"))
					{
						return_description27		= jArrayResults2.getJSONObject(i2).getString("return_description27");
					}
					
					String return_description28 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description28"))
					{
						return_description28		= jArrayResults2.getJSONObject(i2).getString("return_description28");
					}

					String return_description29 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description29"))
					{
						return_description29		= jArrayResults2.getJSONObject(i2).getString("return_description29"); // job type
					}

					String return_description30 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description30"))
					{
						return_description30		= jArrayResults2.getJSONObject(i2).getString("return_description30"); // facility
					}

					String return_description31 = "";
					if (jArrayResults2.getJSONObject(i2).has("return_description31"))
					{
						return_description31		= jArrayResults2.getJSONObject(i2).getString("return_description31"); // location
					}
					
					// Consecutive rows with the same return_code are treated as one work order.
					if (!return_code_new.equals(return_code_prev)){
						if ((!blnFilterSR || "SR".equals(return_description6) || "WR".equals(return_description6)) &&
								(!blnShowPM || "PM".equals(return_description26)) &&
								(!blnShowCM || "CM".equals(return_description26)) &&
								("".equals(filter_fops_id) || filter_fops_id.equals(return_description13)) &&
								("".equals(filter_crew_name) || filter_crew_name.equals(return_description4)) &&
								("".equals(filter_job_type) || filter_job_type.equals(return_description29)) &&
								("".equals(filter_facility_id) || "0".equals(filter_facility_id) || filter_facility_id.equals(return_description30)) &&
								("".equals(filter_location_id) || "0".equals(filter_location_id) || filter_location_id.equals(return_description31))){

							String variable_3_new = "";
                            if ("WO".equals(return_description6) || "WR".equals(return_description6)){
								variable_3_new = "Asset: (" + return_description10 + ") " + jArrayResults2.getJSONObject(i2).getString("return_description9");
                            } else{
                            	variable_3_new = "Location: " + jArrayResults2.getJSONObject(i2).getString("return_description");
								return_description10 = "";
                            }
                        	String myLatitude_new = latitude;
                        	String myLongitude_new = longitude;
                            	
	                        // The completed-status test decides only what the list shows. The
	                        // database row below is written for every row that passes the filters,
	                        // whatever its status.
	                        if (blnShowCP){
                            	if ("CP".equals(return_description21) || "CA".equals(return_description21) || "DA".equals(return_description21) || "DF".equals(return_description21)){
                        			RowItemGeneral item = new RowItemGeneral(return_code_new, return_description6, return_desc_6_service_type, i2, variable_3_new, return_description2, return_description10, return_description3, return_description21, asset_code_new, return_description4, return_description5, priority_level, rec_status, return_description23, myLatitude_new, myLongitude_new, return_description11, return_description16, return_description17, return_description26, return_description27);
                        			thereIsaWorkOrderRow = true;
			                        rowItems.add(item);
                            	}
	                        } else {
                            	if (!"CP".equals(return_description21) && !"C".equals(return_description21) && !"CA".equals(return_description21) && !"DA".equals(return_description21) && !"DF".equals(return_description21)){
                        			RowItemGeneral item = new RowItemGeneral(return_code_new, return_description6, return_desc_6_service_type, i2, variable_3_new, return_description2, return_description10, return_description3, return_description21, asset_code_new, return_description4, return_description5, priority_level, rec_status, return_description23, myLatitude_new, myLongitude_new, return_description11, return_description16, return_description17, return_description26, return_description27);
                        			thereIsaWorkOrderRow = true;
			                        rowItems.add(item);
                            	}
		                    }
	                        
	                        // update db with latest information
							db.addSoWoActiveRow(new SoWoActiveMaster(member_id, 
									return_code_new, 
									return_description11, 
									return_description6, // WO/SR 
									return_description21, 
									rec_status, 
									return_description22, 
									return_description2, 
									asset_code_new, 
									variable_3_new, 
									priority_level, 
									return_description3, 
									return_desc_6_service_type, 
									return_description5, 
									"", 
									return_description4, 
									latitude, 
									longitude, 
									return_description16, 
									return_description17));

						} else {
							// a filtered-out row does not count as the previous return code
							return_code_new = return_code_prev;
						}
			      	}
                    // Example: codes A (kept), B (filtered out), B (kept). The filtered B leaves
                    // prev at A, so the second B is still checked and can be listed.
                    return_code_prev = return_code_new;
		      	}

				if (!thereIsaWorkOrderRow)
				{
		            rowItems = new ArrayList<RowItemGeneral>();
		            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "","", "", "", "", "", "", "", "", "", "", ""); 
		            rowItems.add(item);
		
		            db.deleteAllSoWoActive();
				}

			} catch (JSONException e) {
				// runs in the background, so only the rows are prepared here
	            rowItems = new ArrayList<RowItemGeneral>();
	            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "","", "", "", "", "", "", "", "", "", ""); 
	            rowItems.add(item);
			}
            
    	    // The adapter is created and attached in onPostExecute. Until then the list keeps the
    	    // previous adapter, and any earlier search filter stays on that old one.
    	    
    		return WEB_JSON;
    		
    	}
    	
    	@Override
        protected void onPostExecute(String result) {
        	// An empty result means the request failed or returned nothing. The list is still
        	// replaced by the rows that doInBackground prepared.
        	if ("".equals(result))
        		Toast.makeText(mContext, "Unable to load work orders.", Toast.LENGTH_SHORT).show();

    	    // A new adapter is built on every load with the host callback and this fragment as its
    	    // callback. The current search text is then reapplied to it.
    	    adapter = new CustomAdapter_native(mContext, rowItems, mTab1Callback);
    	    adapter.setCallback(hwListFragment_native.this);
        	listView.setAdapter(adapter);
	        String search_entry = inputSearch.getText().toString();
	        if (!"".equals(search_entry) && null != search_entry){
	        	adapter.getFilter().filter(inputSearch.getText().toString());
	        }
        	
        	swipeLayout.setRefreshing(false);
    	}
    }

    /**
     * Opens hwmPopupWebView with requested_job_cost_url set to a URL built from the stored web
     * services root, a string resource and "?action=SO".
     */
    private void openReviewAndCloseDashboard(){
		SharedPreferences sharedPreferences2 = getActivity()
				.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

	    String MEMBER_URLROOT_WEB_SERVICES = sharedPreferences2.getString(
				"member_url_web_services", null);
		
		sharedPreferences2 = getActivity().getSharedPreferences("login_data",
				Context.MODE_PRIVATE);

		String memberID = sharedPreferences2.getString("memberID", null);
		
		
		Intent i = new Intent(getActivity(), hwmPopupWebView.class);
        Bundle bundle = new Bundle();
        bundle.putString("requested_job_cost_url", MEMBER_URLROOT_WEB_SERVICES + getActivity().getString(R.string.review_and_close) + "?action=SO");
        
        i.putExtras(bundle);
	    getActivity().startActivity(i);
    }
    
    /**
     * Fetches the supervisor list with request "fops_by_profile" in the background and fills the
     * supervisor spinner on the main thread.
     */
    private class getFOPSList extends AsyncTask<String, String, String> {

    	String results;
    	Context mContext;
		
    	public getFOPSList(Context myHome) {
			this.mContext = myHome;
		}
    	@Override
    	protected void onPreExecute() {
    	}
    	@Override
        protected String doInBackground(String... params) {
    		String WEB_JSON = "";
    		try {
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("login_data", Context.MODE_PRIVATE);
				String memberKey = sharedPreferences.getString("memberKey", null);
				String userCode = sharedPreferences.getString("userCode", null);
				
				sharedPreferences = getActivity().getSharedPreferences(
						"membership_data", Context.MODE_PRIVATE);
				String MEMBER_URL_WEB_SERVICES = sharedPreferences.getString(
						"member_url_web_services", null);

		    	List<NameValuePair> variables = new ArrayList<NameValuePair>();
				variables.add(new BasicNameValuePair("member_key", memberKey));
				variables.add(new BasicNameValuePair("user_code", userCode));
				variables.add(new BasicNameValuePair("member_request", "fops_by_profile"));

		        JSONObject json_data = new JSONObject();
		        int i = 0;
		        Map<String,String> variables_new = new HashMap<String,String>();
		        
		    	HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						15000); // Timeout Limit
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

			    HttpPost post;
				post = new HttpPost(MEMBER_URL_WEB_SERVICES + "hwServices/CISService.svc/MemberDataA");
		    
		        for (i=0; i<variables.size(); i++) 
		        {
		        	json_data.put(variables.get(i).getName(), variables.get(i).getValue());
		        }
		        
		        StringEntity se = new StringEntity( json_data.toString());
		        post.setEntity(se);
		        
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        
				HttpEntity entity = client.execute(post).getEntity();
	
    		    if (entity != null) {
					WEB_JSON = RestClient.convertStreamToString(entity.getContent());
    				// Wrapped so onPostExecute can read the array under the key FOPS. On any
    				// failure WEB_JSON stays empty, the JSONObject constructor throws and the
    				// spinner is not filled.
    				WEB_JSON = "{'FOPS':" + WEB_JSON +"}";						
    			}
    			client.getConnectionManager().shutdown();
			    
			} catch (JSONException e) {
			} catch (IOException e) {
			} 
    		
    		return WEB_JSON;
    		
    	}
    	
    	@Override
        protected void onPostExecute(String WEB_JSON) {
        	
        	super.onPostExecute(WEB_JSON);
        	try {
				JSONObject jResults = new JSONObject(WEB_JSON);
		    	JSONArray jArrayResults = jResults.getJSONArray("FOPS");
		    	
		      	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
	            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	            adapter.add("Supervisor Filter...");
	            // Same layout as the other filter lists: the prompt plus each return_description
	            // is shown, and an empty entry plus each return_code is kept, so the saved filter
	            // is an id.
	            sFOPSArrayList = new ArrayList<String>();
	            String mystring = "";
	    		for (int i2=-1; i2 < jArrayResults.length(); i2++) {

        			if (i2 == -1){

	            		mystring = "";
	            		sFOPSArrayList.add(mystring);
	            		
        			} else {
		            	
	            		mystring = jArrayResults.getJSONObject(i2)
								.getString("return_code").toString();
	
	            		sFOPSArrayList.add(jArrayResults.getJSONObject(i2)
								.getString("return_code").toString());
	    		
	            		mystring = jArrayResults.getJSONObject(i2)
								.getString("return_description").toString();
	            		
		    			adapter.add(mystring);
	            		
	            		if ("null".equals(mystring))break;
        			}
	        	 
	        	} 
	          spinner_fops.setAdapter(adapter); 
	          // Restores the saved supervisor id; getIndex also overwrites sFOPID while it
	          // searches.
	          spinner_fops.setSelection(getIndex(spinner_fops, filter_fops_id));

			} catch (JSONException e) {
				e.printStackTrace();
			}   
            
		}
    }
    
    
}
