/*
 * Fetches a filtered asset list from a web service, shows it in a swipe-to-refresh list, and
 * starts inspection or status actions on the chosen asset. Background tasks fill the facility and
 * class spinners when the view is created, and fill the location spinner once a facility is
 * picked. Spinner selections, the search box, the not-inspected checkbox and swipe refresh all
 * write the shared filter fields and start syncToDoData, which posts them to GetPavementAssets and
 * rebuilds the list from the JSON reply. Each request built here reads the member key from
 * login_data and the service base URL from membership_data, then posts a JSON object made from
 * name/value pairs.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.map.ROWMapInspection;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.UpdateAssetStatus;
import com.quaremex.v1306.utilities.MyInterface;
import com.quaremex.v1306.utilities.ROWValues;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.pavement.PavementRating;
import com.quaremex.v1306.v11.utils.Helper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener and click listener, and passes itself to each new
 * ROWAdapter as the MyInterface callback.
 */
public class ROWDashboard extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyInterface {

	/**
	 * Log tag used for the JSON and HTTP failures caught by the network calls below.
	 */
	private static final String TAG = "HiperWeb";
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * pick out the location permission reply.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;

    /**
     * Its refresh indicator is switched on in syncToDoData.onPreExecute and off at the end of
     * onPostExecute, so it shows while an asset query runs.
     */
    SwipeRefreshLayout swipeLayout;
    private ListView lv;	   
	ROWAdapter adapter;
	private LinearLayout llParentAsset;
	private LinearLayout llPageAvatar;
	/**
	 * Replaced with a new list on each successful asset reply and handed to a new ROWAdapter.
	 */
	private List<ROWRowItemGeneral> rowItems;
	private ArrayList<String> stringCrewArrayList;	
	/**
	 * Town, class, location and parent code lists run parallel to their spinner adapters: index 0
	 * holds "" for the placeholder entry, so spinner position n maps to code list index n.
	 */
	ArrayList<String> stringTownsCodeArrayList;
	ArrayList<String> stringArrayList;
	ArrayList<String> stringClassArrayList;
	ArrayList<String> stringLocationArrayList;
	ArrayList<String> stringParentArrayList;
	/**
	 * Current filters shared by every listener and passed as arguments to syncToDoData; facility,
	 * location and class codes may also be restored from the saved state bundle.
	 */
	private String sFacilityID;
	private String sClassCode;
	private String sLocationCode;
    private String sKeyWordSearch;
    private String sParentID;
    ActionBar actionBar;

	private Menu mainMenu;
	SubMenu subMenu1;
	/**
	 * qand and conditions_list are written by MyCustomAdapter's checkbox handler to build a
	 * comma-separated list of code;value selections.
	 */
	private String qand = "";
	private String conditions_list = "";
	MyCustomAdapter dataAdapter = null;
	boolean enabled = true;
	/**
	 * Holds the action picker opened by a row tap, so the picker's own item handler can cancel it
	 * once a choice is made.
	 */
	private AlertDialog dialog;

	//Communication link to parent Fragment Activity
	SaveStatusTask.FragmentCallback mTab1Callback; 

    public String tempTasks;

	private EditText txtComments;
	private EditText txtRating;

    private EditText inputSearch;

	private Spinner spinner_class;
	private Spinner spinner_parent;
	private Spinner spinner_location;
	private Spinner spinner_townslist;
	private CheckBox cbShowNotInspected;

	/**
	 * Built in onAttach from the host activity.
	 */
	private Helper mHelper;

	/**
	 * Swipe refresh reruns the asset query with the current filters and the live text of the
	 * search box.
	 */
	@Override
	public void onRefresh() {
		
		sKeyWordSearch = inputSearch.getText().toString();

		// A null location code becomes "", so the all-empty check in syncToDoData.doInBackground
		// can recognise a query with no filters.
		if (("".equals(sLocationCode)) || (sLocationCode == null)){
			sLocationCode = "";
		}
		
		new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, sKeyWordSearch, sParentID);
		
	}
	
	/**
	 * Creates the Helper and requires the host activity to implement
	 * SaveStatusTask.FragmentCallback.
	 */
	@Override
	public void onAttach(Activity activity) { // called when fragment attached to activity
		super.onAttach(activity);
		
		mHelper = new Helper(activity);
		
		// A host that does not implement the callback fails here with a ClassCastException
		// carrying the activity's name, so the mismatch surfaces at attach time.
		try {
			mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTab1Listener");
		}

	}	
		
	/**
	 * Asks the activity to rebuild its options menu, then inflates the list layout with no parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		return inflater.inflate(R.layout.row_list, null, false);
	}

	/**
	 * Wires the whole screen in order: permission check, list setup, restoring filters, row tap
	 * handling, starting the spinner loaders, then attaching the spinner, search, checkbox and
	 * button listeners.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Requests fine location if it is not already granted; the result only leads to a toast
		// and another request on denial.
		checkLocationPermissions();
		
		adapter = new ROWAdapter(this);
		
		lv = (ListView) getView().findViewById(android.R.id.list);

		// Letting items take focus while the list itself stays unfocusable and unclickable lets
		// focusable widgets inside each row receive input.
		lv.setItemsCanFocus(true);
		lv.setFocusable(false);
		lv.setFocusableInTouchMode(false);
		lv.setClickable(false);
		
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
		llPageAvatar = (LinearLayout) getView().findViewById(R.id.page_avatar);
		
		swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		
		// Each filter is restored only if the bundle exists and holds a non-null value for its
		// key; otherwise the field keeps its current value.
		if ((savedInstanceState != null) && (savedInstanceState.getSerializable("facility_id") != null)){
			sFacilityID = (String)savedInstanceState.getSerializable("facility_id");
		}
	
		if ((savedInstanceState != null) && (savedInstanceState.getSerializable("location_code") != null)){
			sLocationCode = (String)savedInstanceState.getSerializable("location_code");
		}
		
		if ((savedInstanceState != null) && (savedInstanceState.getSerializable("class_code") != null)){
			sClassCode = (String)savedInstanceState.getSerializable("class_code");
		}

		// A row tap reads the asset's values from the row's hidden text views and offers three
		// actions in a dialog built from a plain ListView.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Values come from the tapped row's views rather than from rowItems, so they
				// reflect whatever the adapter bound into that row.
				String lAssetID = ((TextView)view.findViewById(R.id.txtAssetID)).getText().toString();
				String lAssetDesc = ((TextView)view.findViewById(R.id.txt_asset_desc)).getText().toString();
				String lAssetRouteAhead = ((TextView)view.findViewById(R.id.txt_route_ahead)).getText().toString();
				String lAssetRouteBehind = ((TextView)view.findViewById(R.id.txt_route_behind)).getText().toString();
				String lAssetCode = ((TextView)view.findViewById(R.id.txtAssetCode)).getText().toString();
				String lAssetClassID = ((TextView)view.findViewById(R.id.txtAssetClassID)).getText().toString();
				String lParentAssetID = ((TextView)view.findViewById(R.id.txtParentAssetID)).getText().toString();
				String sIntAssetClassName = ((TextView)view.findViewById(R.id.txtInterfaceAssetClassId)).getText().toString();

				SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = loginData.edit();

				// A new ListView and choice list are built on every tap.
				final ListView listview = new ListView(getActivity());
				stringCrewArrayList = new ArrayList<>();
				// Cleared first, so the inner handler never cancels a dialog from an earlier tap
				// before the new one is assigned.
				dialog = null;

				stringCrewArrayList.add("Pavement Rating");
                stringCrewArrayList.add("Sidewalk Inspection");
				stringCrewArrayList.add("Resurfaced");
				// Same labels and order as stringCrewArrayList, so a position in this adapter
				// indexes the same label there.
				String[] values = new String[] { "Pavement Rating", "Sidewalk Inspection", "Resurfaced" };

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						// Picks the label by position from the list built above, e.g. position 2
						// gives "Resurfaced".
						String item = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()])[position];

                        // Closes the action picker before starting the chosen action.
                        if (dialog != null) {
                            dialog.cancel();
                        }

						// "Pavement Rating" opens PavementRating with the asset's id, code and
						// class id plus fixed service type values.
						if (item.equals("Pavement Rating")){
							Intent intent = new Intent(getActivity(), PavementRating.class);

							Bundle dataBundle = new Bundle();

							// The service type values here match those put in the map branch
							// below; only the target screen differs.
							dataBundle.putString("action", "SO");
							dataBundle.putString("service_type_id", "1");
							dataBundle.putString("service_type", "STREETS");
							dataBundle.putString("service_type_code", "STREETS");
							dataBundle.putString("service_type_desc", "ROW");

							dataBundle.putString("asset_id", lAssetID);

							dataBundle.putString("asset_code", lAssetCode);

							dataBundle.putString("asset_class_id", lAssetClassID);

							intent.putExtras(dataBundle);
							startActivity(intent);
						}else if(item.equals("Resurfaced")){

                            // "Resurfaced" opens the comment dialog and submits status code "RS"
                            // for this asset.
                            alertResurfaced(getActivity(), lAssetID, "RS");

						}else{

                            // Any other choice, which here is only "Sidewalk Inspection", opens
                            // ROWMapInspection with the same bundle as the rating branch.
                            Intent intent = new Intent(getActivity(), ROWMapInspection.class);

                            Bundle dataBundle = new Bundle();

                            dataBundle.putString("action", "SO");
                            dataBundle.putString("service_type_id", "1");
                            dataBundle.putString("service_type", "STREETS");
                            dataBundle.putString("service_type_code", "STREETS");
                            dataBundle.putString("service_type_desc", "ROW");

                            dataBundle.putString("asset_id", lAssetID);

                            dataBundle.putString("asset_code", lAssetCode);

                            dataBundle.putString("asset_class_id", lAssetClassID);

                            intent.putExtras(dataBundle);

                            startActivity(intent);
                        }
					}
				});

				// The picker shows the three labels; the handler set above decides what each one
				// does.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Select an Action");
				listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
						android.R.id.text1, values));
				builder.setView(listview);
				// Assigned before show so the item handler can cancel this dialog.
				dialog = builder.create();
				dialog.show();

			}

		});

		// Starts loading the facility and class spinners; their results arrive on the main thread
		// after this method returns, by which point the selection listeners below are attached.
		new getTownsList_Spinner(getActivity()).execute();
		new getClass_Spinner(getActivity()).execute();

		// Hides the add section on this screen.
		RelativeLayout rlTags = (RelativeLayout) getView().findViewById(R.id.rlAddSection);
		rlTags.setVisibility(View.GONE); 

		if (!"".equals(sFacilityID) && sFacilityID != null) {

				@SuppressWarnings("rawtypes")
				ArrayAdapter myAdap = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);

			if (myAdap.getPosition(sFacilityID) > 0) {
				int spinnerPosition = myAdap.getPosition(sFacilityID);

				//set the default according to value
				spinner_location.setSelection(spinnerPosition);
			}

		}

		// Facility spinner; its listener sets sFacilityID, loads that facility's locations and
		// reloads assets with no location filter.
		spinner_townslist = (Spinner) getView().findViewById(R.id.layerSpinner);
		
		spinner_townslist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

		    	((TextView) parentView.getChildAt(0)).setTextColor(0xFFFFFFFF);
		        //On selecting a spinner item
		        sKeyWordSearch = inputSearch.getText().toString();
		        
		        // Maps the spinner position to the facility code list, so position 0, the
		        // "Facility..." placeholder, gives "".
		        String strName = stringTownsCodeArrayList.toArray(new String[stringTownsCodeArrayList.size()])[position];
	
		        sFacilityID = strName;
		        
		        // With code "F1" the locations for F1 are fetched and assets reloaded with
		        // location ""; with the placeholder "" neither branch starts a request, since both
		        // tests fail on an empty string.
		        if (!"".equals(sFacilityID) && sFacilityID != null){
		        	new getLocation_Spinner(getActivity()).execute(sFacilityID);
		        	new syncToDoData(getActivity()).execute(sFacilityID, "", sClassCode, sKeyWordSearch, sParentID);
		        }else{
		        	if (!"".equals(sFacilityID)){
						new syncToDoData(getActivity()).execute(sFacilityID, "", "", sKeyWordSearch, sParentID);
		        	}
		        }
		       
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});
		
		// Location spinner; a non-empty location code reruns the asset query with the current
		// facility, class, keyword and parent.
		spinner_location = (Spinner) getView().findViewById(R.id.locationSpinner);
		
		spinner_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	
		    	((TextView) parentView.getChildAt(0)).setTextColor(0xFFFFFFFF);
		    	//On selecting a spinner item
		        sKeyWordSearch = inputSearch.getText().toString();
		    	
		        // Position 0 is the "Location..." placeholder and yields "", which starts no
		        // request.
		        String strName = stringLocationArrayList.toArray(new String[stringLocationArrayList.size()])[position];
	
		        sLocationCode = strName;
		        
		        if (!"".equals(sLocationCode) && sLocationCode != null){
		                new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, sKeyWordSearch, sParentID);
		        }else{
		        	if ("".equals(sFacilityID)){
		        	}
		        }
		       
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});

		// Class spinner; choosing a class reruns the query, while the "Class..." placeholder hides
		// the list and shows the empty page view.
		spinner_class = (Spinner) getView().findViewById(R.id.classSpinner);
		
		spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	((TextView) parentView.getChildAt(0)).setTextColor(0xFFFFFFFF);
		    	//On selecting a spinner item

		        sKeyWordSearch = inputSearch.getText().toString();
		    	
		        // Indexes the class code list in step with the adapter, whose first entry is the
		        // placeholder.
		        String strName = stringClassArrayList.toArray(new String[stringClassArrayList.size()])[position];
	
		        sClassCode = strName;
		        
		        // An empty class code takes the else branch, which hides the list and shows the
		        // empty-page view without querying.
		        if (!"".equals(sClassCode)){
		                new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, sKeyWordSearch, sParentID);
		        }else{
		        	lv.setVisibility(View.GONE);
		        	llPageAvatar.setVisibility(View.VISIBLE);
		        }
		       
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});

	    // Search box; each text change decides from the keyword's length whether to query with it.
	    inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
	    
	    inputSearch.addTextChangedListener(new TextWatcher() {
	    	 
            @Override
            public void afterTextChanged(Editable arg0) {

            }
 
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
 
            }
 
            @Override
            public void onTextChanged(CharSequence keyword, int arg1, int arg2, int arg3) {

        		// Keeps a null location code from reaching the all-empty check as null.
        		if ("".equals(sLocationCode) || (sLocationCode == null)){
        			sLocationCode = "";
        		}
            	
                // A keyword longer than three characters is sent, e.g. "abcd"; one shorter than
                // three, e.g. "ab", reloads with no keyword; exactly three characters starts no
                // request.
                if (keyword.length() > 3){
                	new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, keyword.toString(), sParentID);
                }else if(keyword.length() < 3){
                	new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, "", sParentID);
				}
            }
        });

	    // Toggling the checkbox reruns the query; syncToDoData reads the checkbox state itself in
	    // onPreExecute.
	    cbShowNotInspected = (CheckBox) getView().findViewById(R.id.cbShowNotInspected);
	    cbShowNotInspected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	   @Override
	    	   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		   
				   sKeyWordSearch = inputSearch.getText().toString();
					
				   if (("".equals(sLocationCode)) || (sLocationCode == null)){
					   sLocationCode = "";
				   }
				   
				   // Sends the search box text at the moment of the toggle as the keyword.
				   new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, sKeyWordSearch, sParentID);
	    	   }
	    	});

	    // The parent asset section is hidden here.
	    llParentAsset = (LinearLayout) getView().findViewById(R.id.llParentAsset);
	    llParentAsset.setVisibility(View.GONE);

	    // Parent spinner; a non-empty parent id reruns the query, while an empty one hides the
	    // list and shows the empty-page view.
	    spinner_parent = (Spinner) getView().findViewById(R.id.parentSpinner);
		
	    spinner_parent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	((TextView) parentView.getChildAt(0)).setTextColor(0xFFFFFFFF);
		    	//On selecting a spinner item
		    	
		        String strID = stringParentArrayList.toArray(new String[stringParentArrayList.size()])[position];

		        // Stored even when empty, so later queries send that value as parent_asset_id.
		        sParentID = strID;
		        
		        if (!"".equals(sParentID)){
		        		
		                new syncToDoData(getActivity()).execute(sFacilityID, sLocationCode, sClassCode, sKeyWordSearch, sParentID);
		        }else{
		        	lv.setVisibility(View.GONE);
        			llPageAvatar.setVisibility(View.VISIBLE);

		        }
		       
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});
	    
	    // The barcode button reports to this fragment's onClick.
	    Button button = (Button) getView().findViewById(R.id.read_barcode);
	    button.setOnClickListener(this);
		
	}

	/**
	 * Posts the current order of the listed to-do ids to SaveSortOrderList on the calling thread,
	 * then shows a success dialog or a "List did not save" toast.
	 */
	public void SaveList(View v){
		SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		String memberKey = loginData.getString("memberKey", null); 
		String userCode = loginData.getString("userCode", null); 

	    SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	    String url = membershipData.getString("member_url_web_services", null);

	    String qand = "";

	    String theIdList = "";
	    
		// Reads one row view per item from the adapter to collect each row's to-do id in list
		// order.
		int itemCount = lv.getCount();
		
		for(int i=0; i < itemCount; i++){
			
			   // Passing a null convertView makes the adapter build a fresh view for each
			   // position.
			   View vi = lv.getAdapter().getView(i, null, null);
			   
			    TextView aaTitle = (TextView) vi.findViewById(R.id.artist_albums_textview);
			    TextView idTitle = (TextView) vi.findViewById(R.id.txtToDoID);

			    // qand starts empty, so ids 7, 9 and 12 join as "7,9,12" with no leading comma.
			    theIdList += qand + idTitle.getText().toString();
			    qand = ",";
			    
		}

	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		nameValuePairs.add(new BasicNameValuePair("id_list", theIdList));

	    // Each call makes its own client with 15 second connect and read timeouts; the finally
	    // block shuts it down whether or not the post succeeds.
	    HttpClient client = new DefaultHttpClient();
	    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
	    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

	    JSONObject json = new JSONObject();

	    try {

	        // The base URL from membership_data is used as a prefix, so it must end with a
	        // separator for the path to join correctly.
	        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/SaveSortOrderList");
	        
	        // org.json removes a key when put with a null value, so a missing member key is left
	        // out of the body rather than sent as null.
	        for (NameValuePair n : nameValuePairs) {
	        	json.put(n.getName(), n.getValue());
			}
			
	        StringEntity se = new StringEntity(json.toString());
		
			post.setEntity(se);

	        post.setHeader("Accept", "application/json");
	        post.setHeader("Content-type", "application/json");
	        // A null entity skips the reply handling and the method ends without any message.
	        HttpEntity entity = client.execute(post).getEntity();

			//Checking response
	        if(entity!=null){
	            InputStream inputStream = entity.getContent();

				String el_string = RestClient.convertStreamToString(inputStream);
				
				el_string = "{'SortOrder':"+ el_string +"}"; //fix return from HW
				
				// org.json accepts single-quoted names, so the wrapped text parses as an object
				// whose one key holds the array the service returned.
				JSONObject jobj = new JSONObject(el_string);
				 
				JSONArray InFoFeedL = jobj.getJSONArray("SortOrder");

	     		String sSaved = "";
	    		
	    		// Only the first element's return_message is read, upper-cased so any letter case
	    		// of "success" counts; an empty array throws JSONException and shows the failure
	    		// toast.
	    		sSaved = InFoFeedL.getJSONObject(0).getString("return_message").toUpperCase(); 
				
	    		if (sSaved.equals("SUCCESS")){
					alertDialogInvalidConfigurationTasks(getActivity(), "Saved Successfully", "Sort Order Saved Successfully. Proceed to your To Do List or return to sort more activities.");
					
	    		}else{
	    			Toast.makeText(getActivity(), "List did not save", Toast.LENGTH_SHORT).show();
	    		}

			}
    	
	    } catch (final JSONException e) {
			// JSON failures are logged; HTTP and encoding failures below only show the toast,
			// except IOException, which is logged too.
			Log.e(TAG, "JSON parse error: " + e.toString());
			Toast.makeText(getActivity(), "List did not save", Toast.LENGTH_SHORT).show();
		} catch (final UnsupportedEncodingException e) {
			Toast.makeText(getActivity(), "List did not save", Toast.LENGTH_SHORT).show();
		} catch (final ClientProtocolException e) {
			Toast.makeText(getActivity(), "List did not save", Toast.LENGTH_SHORT).show();
		} catch (final IOException e) {
			Log.e(TAG, "HttpPost error: " + e.toString());
			Toast.makeText(getActivity(), "List did not save", Toast.LENGTH_SHORT).show();
		} finally {
			// Releases the client's connections on success and on every caught failure.
			client.getConnectionManager().shutdown();
		}

		return;
	}
	
	/**
	 * Shows a non-cancelable message dialog whose single button only closes it, using the Material
	 * light alert theme on Lollipop and later.
	 */
	public void alertDialogInvalidConfigurationTasks(Context context, String sTitle, String sBody) {
		AlertDialog.Builder altDialog;

		// Before Lollipop the default dialog theme is used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			altDialog = new AlertDialog.Builder(getActivity());
		}else {
			altDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		}

		altDialog.setTitle(sTitle);

		altDialog.setMessage(sBody)
				.setCancelable(false)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alert = altDialog.create();
		alert.show();
	}

	/**
	 * Returns true if fine location is granted; otherwise starts a permission request and returns
	 * false straight away, before the user answers.
	 */
	private boolean checkPermissions() {
		if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestPermissions();
		return false;
	}

	/**
	 * Same check as checkPermissions, called from onActivityCreated and again after a denial.
	 */
	private boolean checkLocationPermissions() {
		if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestPermissions();
		return false;
	}

	/**
	 * The request goes through the host activity with request code REQUEST_FINE_LOCATION.
	 */
	private void requestPermissions() {
		ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_FINE_LOCATION);
	}

	/**
	 * On a denial for the location request, warns that maps need location access and asks again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array counts as a denial, as does a first result other than
		// PERMISSION_GRANTED.
		if (requestCode == REQUEST_FINE_LOCATION && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(getActivity(), "Location permission was NOT granted. Maps require location access.", Toast.LENGTH_LONG).show();
			checkLocationPermissions();
		}
	}

	/**
	 * Runs one asset query: args are facility, location, class, keyword and parent id, in that
	 * order; the reply is parsed into rowItems on the main thread.
	 */
	public class syncToDoData extends AsyncTask<String, Void, String> {
		
		Context mContext;
		/**
		 * Keeps the last raw reply, or "" when the query was skipped.
		 */
		String results;
		ProgressDialog progressDialog;
        /**
         * "1" when the checkbox was ticked at the start of the task, otherwise "".
         */
        String sShowNotInspected;

		public syncToDoData(Context context) {
			mContext = context;
		}

		/**
		 * Reads the checkbox here, on the main thread, so the background step only uses the stored
		 * string.
		 */
		@Override
		protected void onPreExecute() {
			swipeLayout.setRefreshing(true);
			
			if (cbShowNotInspected.isChecked()) {
				sShowNotInspected = "1";
			}else{
				sShowNotInspected = "";
			}
		}

		@Override
		protected String doInBackground(String... args) {
			
			// Each argument is read by position, so callers must pass all five in the documented
			// order.
			String sFacilityID_local = args[0];
			String sLocationCode_local = args[1];
			String sClassCode_local = args[2];
			String sKeyword_local = "";
			
			// A null or empty keyword becomes "", so getToDoData sees an empty string rather than
			// null.
			if (!"".equals(args[3]) && args[3] != null){
				sKeyword_local = args[3];
			}

			String sParentID_local = args[4];
			
			// Nothing to search for
			if ("".equals(sFacilityID_local) && "".equals(sLocationCode_local) && "".equals(sClassCode_local) && "".equals(sKeyword_local)){
				// With facility, location, class and keyword all "", no request is made; parent id
				// does not count toward this check.
				results = "";
				return "";
			}
			
			// Stores the reply in results as well as returning it to onPostExecute.
			return results = getToDoData("current", sFacilityID_local, sLocationCode_local, sClassCode_local, sKeyword_local, sShowNotInspected, sParentID_local);
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty reply, from a skipped query or any network failure in getToDoData, hides
			// the list and shows the empty-page view.
			if ("".equals(result)) {
				lv.setVisibility(View.GONE);
				llPageAvatar.setVisibility(View.VISIBLE);
				swipeLayout.setRefreshing(false);
				return;
			} else {
				
	     		ROWRowItemGeneral item = null;

				try {

					// Wraps the bare array under a single-quoted key so it can be read as a
					// JSONObject, as in SaveList.
					result = "{'MyAssets':"+ result +"}";
					
					JSONObject jobj = new JSONObject(result);
					
					JSONArray InFoFeedL = jobj.getJSONArray("MyAssets");
					
					// Built fresh, so a reply replaces the earlier list instead of adding to it.
					rowItems = new ArrayList<ROWRowItemGeneral>();
	
					// Each record must have every key read with getString below; a missing key
					// throws and leaves the previous list on screen.
					for (int i = 0; i < InFoFeedL.length(); i++) {

						String sAssetID = "";
						String sAssetCode = "";
						String sModelNo = "";
						String sAssetDesc = "";
						String iAssetClassID = "";
						String facilityName = "";
						String sParentID = "";
						String parentAssetCode = "";
						String parentAssetDesc = "";
						String lastInspectedDate = "";
						String sInterfaceAssetClassID = "";

						String ratingPavement = "";
						String lengthPavement = "";
						String widthPavement = "";
						String routeAhead = "";
						String routeBehind = "";
						String yearBuilt = "";
						
						// org.json's getString returns the text "null" for a JSON null, which the
						// "null" checks further down rely on.
						sAssetID = InFoFeedL.getJSONObject(i).getString("asset_id");
						sAssetCode = InFoFeedL.getJSONObject(i).getString("asset_code");
						// serial_no is not shown, but the record must carry it
						InFoFeedL.getJSONObject(i).getString("serial_no");
						sModelNo = InFoFeedL.getJSONObject(i).getString("model_no");
						sAssetDesc = InFoFeedL.getJSONObject(i).getString("asset_desc");
						iAssetClassID = InFoFeedL.getJSONObject(i).getString("asset_class_id");

						if (InFoFeedL.getJSONObject(i).has("interface_asset_class_id")) {
							sInterfaceAssetClassID = InFoFeedL.getJSONObject(i).getString("interface_asset_class_id");
						}else {
							sInterfaceAssetClassID = "";
						}

						lastInspectedDate = InFoFeedL.getJSONObject(i).getString("last_inspected_date");
						sParentID = InFoFeedL.getJSONObject(i).getString("parent_id");
						parentAssetCode = InFoFeedL.getJSONObject(i).getString("parent_asset_code");
						parentAssetDesc = InFoFeedL.getJSONObject(i).getString("parent_asset_desc");
						facilityName = InFoFeedL.getJSONObject(i).getString("facility_name");
						ratingPavement = InFoFeedL.getJSONObject(i).getString("asset_rating");
						routeAhead = InFoFeedL.getJSONObject(i).getString("route_ahead");
						routeBehind = InFoFeedL.getJSONObject(i).getString("route_behind");
						lengthPavement = InFoFeedL.getJSONObject(i).getString("length");
						widthPavement = InFoFeedL.getJSONObject(i).getString("width");
						yearBuilt = InFoFeedL.getJSONObject(i).getString("year_built");

						if (ratingPavement == null){
							ratingPavement = "";
						}

						if (routeAhead == null){
							routeAhead = "";
						}

						if (routeBehind == null){
							routeBehind = "";
						}

						if (lengthPavement == null){
							lengthPavement = "";
						}

						if (widthPavement == null){
							widthPavement = "";
						}

						if (yearBuilt == null){
							yearBuilt = "";
						}

						if (sParentID == null) {
							sParentID = "";
						}

						if (lastInspectedDate == null) {
							lastInspectedDate = "";
						}

						if (parentAssetCode == null) {
							parentAssetCode = "";
						}

						if (parentAssetDesc == null) {
							parentAssetDesc = "";
						}

						// Model numbers of "", "null" or null all become "".
						if (sModelNo == null || "".equals(sModelNo) || "null".equals(sModelNo)){
							sModelNo = "";
						}

						// A null description is shown as "N/A".
						if (sAssetDesc == null){
							sAssetDesc = "N/A";
						}

						if (facilityName == null){ facilityName = ""; }

						if (sInterfaceAssetClassID == null){ sInterfaceAssetClassID = ""; }

						// Builds the row with the code line prefixed "Asset Code: " and four
						// further fields set to "".
						item = new ROWRowItemGeneral(sAssetID, sAssetCode, 0, "Asset Code: " + sAssetCode, sAssetDesc, sModelNo, iAssetClassID, facilityName, sParentID, parentAssetCode, parentAssetDesc, lastInspectedDate, "", "", "", "", sInterfaceAssetClassID, ratingPavement, routeAhead, routeBehind, lengthPavement, widthPavement, yearBuilt);

						// Records whose asset id is "" or "null" are dropped, so rowItems may end
						// up empty even when the reply had elements.
						if (!"".equals(sAssetID)){
							if (!"null".equals(sAssetID) && sAssetID != null){

								rowItems.add(item);
							}
						}

					}

					// With no usable records, the empty-page view is shown in place of the list.
					if (rowItems.size() != 0){
						lv.setVisibility(View.VISIBLE);
						llPageAvatar.setVisibility(View.GONE);     
			    		// A new adapter per reply binds the new rows; mContext is the activity
			    		// passed when the task was created.
			    		adapter = new ROWAdapter(mContext, rowItems);

			    		// Lets the adapter call back into this fragment through MyInterface.
			    		adapter.setCallback(ROWDashboard.this);

						lv.setAdapter(adapter);
					}else{
						lv.setVisibility(View.GONE);
						llPageAvatar.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					// The parse error is also shown in a long toast.
					Log.e(TAG, "JSON parse error: " + e.toString());
					Toast.makeText(mContext, "Result from HiperWeb was unexpected: " + e.toString(), Toast.LENGTH_LONG).show();
				}
	    		
			}

			// Reached after both the filled and the empty-record cases; the empty-reply branch
			// above turns the indicator off itself and returns early.
			swipeLayout.setRefreshing(false);
		}
		
		/**
		 * Posts the search filters to GetPavementAssets
		 * @return the raw response, or "" on failure
		 */
		public String getToDoData(String sMode, String sFacilityID, String sLocationCode, String sClassCode, String sKeyword, String sShowNotInspected, String sParentID){
			
		    // Posts the filters to GetPavementAssets with the member key and the employeeID
		    // preference; returns the raw reply, or "" if no entity came back or the post failed.
		    SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginData.getString("memberKey", null); 
			String userCode = loginData.getString("employeeID", null);
			
		    SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		    String url = membershipData.getString("member_url_web_services", null);
		
		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    
		    // Location, facility, class and parent id are always sent; a null value among them is
		    // dropped from the JSON body by org.json.
		    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		    nameValuePairs.add(new BasicNameValuePair("location_id", sLocationCode));
		    nameValuePairs.add(new BasicNameValuePair("facility_id", sFacilityID));
		    nameValuePairs.add(new BasicNameValuePair("employee_id", userCode));
			nameValuePairs.add(new BasicNameValuePair("asset_class_id", sClassCode));
			nameValuePairs.add(new BasicNameValuePair("parent_asset_id", sParentID));

		    // A keyword wins: mode KEYWORD with asset_desc; otherwise parent id and facility both
		    // non-empty give mode PARENTANDASSET with parent_id; otherwise no mode key is sent.
		    if (!"".equals(sKeyword) && sKeyword != null){
		    	nameValuePairs.add(new BasicNameValuePair("mode", "KEYWORD"));
		    	nameValuePairs.add(new BasicNameValuePair("asset_desc", sKeyword));
			}else if (!"".equals(sParentID) && sParentID != null) {
		    	if (!"".equals(sFacilityID) && sFacilityID != null) {
			    	nameValuePairs.add(new BasicNameValuePair("mode", "PARENTANDASSET"));
			    	nameValuePairs.add(new BasicNameValuePair("parent_id", sParentID));
		    	}
			}

            // Added only when the checkbox was ticked, so an unticked box leaves the key out
            // rather than sending "".
            if (!"".equals(sShowNotInspected) && sShowNotInspected != null) {
                nameValuePairs.add(new BasicNameValuePair("showNotInspected", "1"));
            }

		    // A new client per call, shut down in the finally block below.
		    HttpClient client = new DefaultHttpClient();
		    // The connection and read timeouts are both set, to 15 seconds.
		    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); // Timeout Limit
		    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

		    JSONObject json = new JSONObject();

		    String el_string = "";

		    try {
	
		        // Same base URL prefix as the other service calls in this file.
		        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/GetPavementAssets");
		        
				for (NameValuePair n : nameValuePairs) {
					json.put(n.getName(), n.getValue());
				}
	
				StringEntity se = new StringEntity(json.toString());
	
				post.setEntity(se);
	
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				HttpEntity entity = client.execute(post).getEntity();
		  
				// Checking response
				if (entity != null) {
					InputStream inputStream = entity.getContent();

					// The reply is returned unparsed; onPostExecute wraps and parses it.
					el_string = RestClient.convertStreamToString(inputStream);
				}

			} catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final UnsupportedEncodingException e) {
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				// Runs on success and after any caught failure.
				client.getConnectionManager().shutdown();
			}

			// Still "" when the post failed or the reply had no entity, which onPostExecute treats
			// like an empty search.
			return el_string;
		}
		
	}

	/**
	 * MyInterface callbacks; this fragment takes no action for either.
	 */
	@Override
	public void startTracking() {

	}

	@Override
	public void stopTracking() {

	}

	/**
	 * Posts an image file name to SaveImageFilename; args[0] is sent as parent_feature_id and
	 * args[1] as both image_file and image_desc.
	 */
	public class saveFileName extends AsyncTask<String, Void, String> {

		Context mContext;
		String results;

		public saveFileName(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {

			// args[1] fills both the file name and the description.
			String sFileNameRef = args[0];
			String sFileName = args[1];
			String fileDescription = args[1];


			// employee_id comes from the employeeID preference.
			SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginData.getString("memberKey", null);
			String employeeID = loginData.getString("employeeID", null);
			String userCode = loginData.getString("userCode", null);

			SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String url = membershipData.getString("member_url_web_services", null);

			// An optional separate base URL for photo requests, "" when the preference is absent.
			String photoURL = membershipData.getString("member_url_photo", "");

		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("image_file", sFileName));
			nameValuePairs.add(new BasicNameValuePair("image_desc", fileDescription));
			nameValuePairs.add(new BasicNameValuePair("parent_feature", "hpm_asset"));
			nameValuePairs.add(new BasicNameValuePair("parent_feature_id", sFileNameRef));
			nameValuePairs.add(new BasicNameValuePair("employee_id", employeeID));

		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
		    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

			String el_string = "";

		    JSONObject json = new JSONObject();

		    try {

			    // The photo URL replaces the web services URL unless it is "" or the text "null".
			    if (!"".equals(photoURL) && !"null".equals(photoURL)) {
					url = photoURL;
				}

		        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/SaveImageFilename");

		        for (NameValuePair n : nameValuePairs) {
		        	json.put(n.getName(), n.getValue());
				}

		        StringEntity se = new StringEntity(json.toString());

				post.setEntity(se);

		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        // The reply, if any, is read into el_string.
		        HttpEntity entity = client.execute(post).getEntity();

				//Checking response
		        if(entity!=null){
		            InputStream inputStream = entity.getContent();
					el_string = RestClient.convertStreamToString(inputStream);
				}

		    } catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final UnsupportedEncodingException e) {
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}

			// Returns the raw reply, or "" on failure; onPostExecute takes no action with it.
			return el_string;

		}

		@Override
		protected void onPostExecute(String result) {
		}
		
	}
	
	/**
	 * Receives the barcode button's clicks; only the view id is read here.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();

	}

	/**
	 * Shows a non-cancelable error dialog whose "Back to Map" button only closes it.
	 */
	public void alertError(String message) {
		AlertDialog.Builder altDialog = new AlertDialog.Builder(getActivity());

		altDialog.setTitle("Error:");

		altDialog.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Back to Map",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alert = altDialog.create();
		alert.show();
	}

	/**
	 * Shows a non-cancelable, untitled message with an Ok button that cancels the dialog, themed
	 * as in alertDialogInvalidConfigurationTasks.
	 */
	public void alertDialogJobSuccess(Context context, String message, String title) {
		AlertDialog.Builder altDialog;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			altDialog = new AlertDialog.Builder(getActivity());
		}else {
			altDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		}


		altDialog.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = altDialog.create();
		alert.show();
	}





	/**
	 * Class List Spinner
	 */
	private class getClass_Spinner extends AsyncTask<String, String, String> {
		/**
		 * Loads the class list from MemberDataA and fills the class spinner, keeping the codes in
		 * stringClassArrayList.
		 */
		Context mContext;
		ProgressDialog progressDialog;

		public getClass_Spinner(Context context) {
			mContext = context;
		}

		/**
		 * A progress dialog blocks the screen until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), "", "Retrieving Data", true);
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = "";
			
		    SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginData.getString("memberKey", null); 
			String userCode = loginData.getString("userCode", null); 
			
		    SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		    String url = membershipData.getString("member_url_web_services", null);

		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		    // member_request "asset_classes" selects the class list from the shared MemberDataA
		    // endpoint.
		    nameValuePairs.add(new BasicNameValuePair("member_request", "asset_classes"));
		    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
		 
		    JSONObject json = new JSONObject();
		    HashMap<String, String> newRequest = new HashMap<String, String>();

		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
		    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

		    try {
		        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/MemberDataA");

		        for (NameValuePair n : nameValuePairs) {
		        	json.put(n.getName(), n.getValue());
		        }

		        StringEntity se = new StringEntity(json.toString());
		        post.setEntity(se);
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        HttpEntity entity = client.execute(post).getEntity();
		      
				//Checking response
		        if(entity!=null){
		            InputStream inputStream = entity.getContent();

		    		result = RestClient.convertStreamToString(inputStream);
		    		// Wraps the reply under 'ClassList' so it parses as an object; the result
		    		// stays "" if no entity came back or the post failed.
		    		result = "{'ClassList':"+ result +"}";

		        }
			      
		    } catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final UnsupportedEncodingException e) {
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
					
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			
			// An empty result leaves the spinner without an adapter; the dialog is still dismissed
			// below.
			if ("".equals(result)){
				
			}else{

				try {
					   Log.i("Read from server", result);
					   
					   JSONObject jsonObject = new JSONObject(result);
					   JSONArray jsonArray = jsonObject.getJSONArray("ClassList");
					   // The spinner is looked up again here; its listener was attached in
					   // onActivityCreated.
					   Spinner spinner = (Spinner) getView().findViewById(R.id.classSpinner);

					   ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
		  
					   adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					   // Position 0 shows "Class..." and matches the "" code added to
					   // stringClassArrayList.
					   adapter.add("Class...");

					   // Each spinner loader resets stringArrayList to a single "" entry.
					   stringArrayList = new ArrayList<String>();
					   stringArrayList.add("");
					   stringClassArrayList = new ArrayList<String>();
					   stringClassArrayList.add("");
					   
					   // Each record adds its return_code to the code list and its
					   // return_description to the adapter, keeping the two lists in step.
					   for (int i = 0; i < jsonArray.length(); i++) {
						   					   
						   stringClassArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString()); 
						   			   
						   String inspName = jsonArray.getJSONObject(i).getString("return_description").toString();          
				   
						   // A description of "null" ends the loop, so records after it are not
						   // offered.
						   if ("null".equals(inspName)) { break; }
						   adapter.add(inspName);
					   }
					   
					   spinner.setAdapter(adapter); 

				} catch (JSONException e) {
					   e.printStackTrace();
				}
				
			}
			
			// Reached on every path, including an empty reply or a JSON error.
			progressDialog.dismiss();	     	

		}

	}
	
	/**
	 * Get Location for this Town
	 */
	private class getLocation_Spinner extends AsyncTask<String, String, String> {
		/**
		 * Loads the locations for the facility id given as the first argument and fills the
		 * location spinner.
		 */
		Context mContext;
		ProgressDialog progressDialog;

		public getLocation_Spinner(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), "", "Retrieving Data", true);
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = "";
			
			String sFacilityID = arg0[0];
			
		    SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginData.getString("memberKey", null); 
			String userCode = loginData.getString("userCode", null); 
			
		    SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		    String url = membershipData.getString("member_url_web_services", null);

		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		    nameValuePairs.add(new BasicNameValuePair("member_request", "location"));
		    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
		    // The facility id is sent as member_request_filter to limit the location list.
		    nameValuePairs.add(new BasicNameValuePair("member_request_filter", sFacilityID));
		 
		    JSONObject json = new JSONObject();
		    HashMap<String, String> newRequest = new HashMap<String, String>();

		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
		    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

		    try {
		        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/MemberDataA");

		        for (NameValuePair n : nameValuePairs) {
		        	json.put(n.getName(), n.getValue());
		        }

		        StringEntity se = new StringEntity(json.toString());
		        post.setEntity(se);
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        HttpEntity entity = client.execute(post).getEntity();
		      
				//Checking response
		        if(entity!=null){
		            InputStream inputStream = entity.getContent();

		    		result = RestClient.convertStreamToString(inputStream);
		    		// Wrapped under 'LocationList' for parsing, as in the class loader.
		    		result = "{'LocationList':"+ result +"}";

		        }
			      
		    } catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final UnsupportedEncodingException e) {
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
					
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			
			if ("".equals(result)){
				
			}else{

				try {
					   Log.i("Read from server", result);
					   
					   JSONObject jsonObject = new JSONObject(result);
					   JSONArray jsonArray = jsonObject.getJSONArray("LocationList");
					   Spinner spinner = (Spinner) getView().findViewById(R.id.locationSpinner);

					   ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
		  
					   adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					   // Position 0 shows "Location..." and matches the "" code at index 0 of
					   // stringLocationArrayList.
					   adapter.add("Location...");

					   stringArrayList = new ArrayList<String>();
					   stringArrayList.add("");
					   stringLocationArrayList = new ArrayList<String>();
					   stringLocationArrayList.add("");
					   
					   for (int i = 0; i < jsonArray.length(); i++) {
						   					   
						   stringLocationArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString()); 
						   			   
						   // Locations show return_description2, while classes use
						   // return_description.
						   String inspName = jsonArray.getJSONObject(i).getString("return_description2").toString();          
				   
						   if ("null".equals(inspName)) { break; }
						   adapter.add(inspName);
					   }
					   
					   spinner.setAdapter(adapter); 

				} catch (JSONException e) {
					   e.printStackTrace();
				}
				
			}
			
			// Dismissed on every path, as in the class loader.
			progressDialog.dismiss();	     	

		}

	}
	
	/**
	 * Get TownsList - Spinner Items
	 */
	private class getTownsList_Spinner extends AsyncTask<String, String, String> {
		/**
		 * Loads the facility list for the first spinner; its selection later drives the location
		 * loader.
		 */
		Context mContext;
		ProgressDialog progressDialog;

		public getTownsList_Spinner(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), "", "Retrieving Data", true);
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = "";
	
		    SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginData.getString("memberKey", null); 
			String userCode = loginData.getString("userCode", null); 
			
		    SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		    String url = membershipData.getString("member_url_web_services", null);

		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		    // member_request "facility" with empty rec_source and town_code returns the facilities
		    // shown in the spinner.
		    nameValuePairs.add(new BasicNameValuePair("member_request", "facility"));
		    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
		    nameValuePairs.add(new BasicNameValuePair("rec_source", ""));
		    nameValuePairs.add(new BasicNameValuePair("town_code", ""));
		    
		    JSONObject json = new JSONObject();
		    HashMap<String, String> newRequest = new HashMap<String, String>();

		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
		    HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

		    try {
		        HttpPost post = new HttpPost(url + "hwServices/CISService.svc/MemberDataA");

		        for (NameValuePair n : nameValuePairs) {
		        	json.put(n.getName(), n.getValue());
		        }

		        StringEntity se = new StringEntity(json.toString());
		        post.setEntity(se);
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        HttpEntity entity = client.execute(post).getEntity();
		      
				//Checking response
		        if(entity!=null){
		            InputStream inputStream = entity.getContent();

		    		result = RestClient.convertStreamToString(inputStream);
		    		// Wrapped under 'TownsList' for parsing.
		    		result = "{'TownsList':"+ result +"}";

		        }
			      
		    } catch (final JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (final UnsupportedEncodingException e) {
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
					
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			
			if ("".equals(result)){
				
			}else{

				try {
					   Log.i("Read from server", result);
					   
					   JSONObject jsonObject = new JSONObject(result);
					   JSONArray jsonArray = jsonObject.getJSONArray("TownsList");
					   Spinner spinner = (Spinner) getView().findViewById(R.id.layerSpinner);

					   ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
		  
					   adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					   // Position 0 shows "Facility..." and matches the "" code at index 0 of
					   // stringTownsCodeArrayList.
					   adapter.add("Facility...");

					   stringArrayList = new ArrayList<String>();
					   stringArrayList.add("");
					   stringTownsCodeArrayList = new ArrayList<String>();
					   stringTownsCodeArrayList.add("");
					   
					   for (int i = 0; i < jsonArray.length(); i++) {
						   
						   stringTownsCodeArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString()); 
						   
						   String inspName = jsonArray.getJSONObject(i).getString("return_description2").toString();          
				   
						   // A description of "null" ends the loop, as in the other loaders.
						   if ("null".equals(inspName)) { break; }
						   adapter.add(inspName);
					   }
					   
					   spinner.setAdapter(adapter); 

				} catch (JSONException e) {
					   e.printStackTrace();
				}
				
			}
			
			// Dismissed on every path.
			progressDialog.dismiss();	     	

		}

	}

	/**
	 * Shows a comment dialog; submitting sends the asset id, status code and comment through
	 * UpdateAssetStatus and shows the first return_message of the reply.
	 */
	public void alertResurfaced(Context context, final String assetid, final String statuscode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);

        // Reuses the popup_comment layout; the record number field is hidden and the save button
        // is relabelled for this use.
        final View textEntryView = factory.inflate(R.layout.popup_comment, null);

		builder.setView(textEntryView)
				.setCancelable(false)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

        // Created before the button is wired, and only shown at the end.
        final AlertDialog alert = builder.create();

        // The record source field is hidden, so only the comment field is offered here.
        EditText txtRecSourceNo = (EditText) textEntryView.findViewById(R.id.txtRecSourceNo);
        txtRecSourceNo.setVisibility(View.GONE);

        Button btnSaveStatus = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        btnSaveStatus.setText("Submit Resurfaced Status");

        btnSaveStatus.setVisibility(View.VISIBLE);

		btnSaveStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                EditText editIn = (EditText) textEntryView.findViewById(R.id.txtComments);

                // The comment is upper-cased and each single quote becomes a double quote, so
                // "it's ok" is sent as IT"S OK.
                String sComments = editIn.getText().toString().toUpperCase().replaceAll("'", "\"");

                // The callback receives the raw reply and handles it as the SaveList reply is
                // handled.
                new UpdateAssetStatus(getActivity(), assetid, statuscode, sComments, new UpdateAssetStatus.FragmentCallback() {

                                    @Override
                                    public void onTaskDone(String result) {

                                        JSONArray InFoFeedL = null;
                                        try {

                                            // Wrapped under a single-quoted key so the bare array
                                            // parses as an object.
                                            result = "{'ReturnString':" + result + "}";

                                            JSONObject jobj = new JSONObject(result);

                                            InFoFeedL = jobj.getJSONArray("ReturnString");
                                            // An empty array shows nothing; otherwise the first
                                            // return_message is shown as-is.
                                            if (InFoFeedL.length() > 0) {

                                                String returnString = InFoFeedL.getJSONObject(0).getString("return_message").toString();
                                                alertDialogInvalidConfigurationTasks(getActivity(), "Message", returnString);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Any parse failure shows a generic error dialog.
                                            alertError("An error has occurred. Please contact support asap.");
                                        }
                                    }

                                }
                        ).execute();

			}
		});

        // Shown last, after the save button's handler is attached.
        alert.show();

	}

    /**
     * Checkbox list adapter over ROWValues; ticking or unticking a row edits the fragment's
     * conditions_list.
     */
    private class MyCustomAdapter extends ArrayAdapter<ROWValues> {
        /**
         * Caches a row's views so recycled rows skip findViewById.
         */
        private class ViewHolder{

            CheckBox name;
            TextView code;
            EditText value;

        }

        /**
         * Keeps its own list of the given items, which getView reads by position.
         */
        private ArrayList<ROWValues> rowList = new ArrayList<>();
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<ROWValues> list){

            super(context, textViewResourceId, list);
            rowList = new ArrayList<ROWValues>();
            this.rowList.addAll(list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView){

            ViewHolder holder = null;
            // Inflates and wires a row only when no recycled view is supplied; otherwise the
            // cached holder is reused.
            if(convertView == null){

                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row_with_value, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.value = (EditText) convertView.findViewById(R.id.value);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);


                // Attached once per inflated view; it reads the row's current ROWValues from the
                // checkbox tag at click time.
                holder.name.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v){
                        CheckBox cb = (CheckBox) v;
                        // The tag is set on every bind below, so a recycled checkbox always points
                        // at the row it now shows.
                        ROWValues values =(ROWValues) cb.getTag();

                        if(cb.isChecked()){

                            // Appends "code;value", e.g. ticking code A with value 1, then B with
                            // 2, gives "A;1,B;2".
                            conditions_list += qand + values.getCode() + ";" + values.getValue();
                            // Shares the fragment's qand field, so a tick on an empty list adds no
                            // leading comma.
                            qand = ",";

                            Toast.makeText(getActivity(), "Condition Selections: " + conditions_list, Toast.LENGTH_LONG).show();
                            values.setSelected(cb.isChecked());

                        }else{

                            // Rebuilds the list without this code's entries and empty parts:
                            // unticking B in "A;1,B;2" leaves "A;1"; "AB;3" survives unticking A
                            // because matching needs "A;". qand then becomes "" only when nothing
                            // is left.
                            StringBuilder kept = new StringBuilder();
                            for (String part : conditions_list.split(",")) {
                                if (part.length() == 0 || part.startsWith(values.getCode() + ";")) {
                                    continue;
                                }
                                if (kept.length() > 0) {
                                    kept.append(",");
                                }
                                kept.append(part);
                            }
                            conditions_list = kept.toString();
                            qand = conditions_list.length() == 0 ? "" : ",";

                            Toast.makeText(getActivity(), "Condition Removed", Toast.LENGTH_LONG).show();
                            values.setSelected(cb.isChecked());

                        }

                    }

                });

            } else {
                // A recycled view brings its holder and click listener with it.
                holder = (ViewHolder) convertView.getTag();
            }

            // Binds the item for this position from the adapter's own list.
            ROWValues values = rowList.get(position);

            // The code view is blanked; only the name and checked state are shown.
            holder.code.setText("");
            holder.name.setText(values.getName());
            holder.name.setChecked(values.isSelected());
            // Refreshes the tag on every bind so the shared click listener edits the item this row
            // now shows.
            holder.name.setTag(values);

            return convertView;
        }

    }

}
