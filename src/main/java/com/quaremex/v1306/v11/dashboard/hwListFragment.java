/*
 * Loads the signed-in user's dashboard work items from a web service and shows them in a
 * searchable list with swipe-to-refresh. onAttach keeps the host activity as a callback, then
 * onActivityCreated wires the views and starts getWorkOrders. That task posts stored credentials
 * in the background and, on the UI thread, turns the returned JSON array into RowItemGeneral rows,
 * leaving out finished or cancelled statuses, and installs a new CustomAdapter. Pull-to-refresh
 * repeats that full load, while onActivityResult reloads through GetWorkOrdersPostResponse and
 * swaps rows into the existing adapter. mContext is set only when a getWorkOrders is constructed,
 * which onActivityCreated always does before any result can arrive.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetWorkOrdersPostResponse;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.utils.Helper;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwListFragment extends ListFragment implements StartActivityForResultInterface, AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,  SaveStatusTask.FragmentCallback {
	// UI variables
	ListView listView;
	private ProgressBar mProgress;
	private SwipeRefreshLayout swipeLayout;
	private EditText inputSearch;
	String[] menutitles;
	TypedArray menuIcons;
	TextView tvStatus;
	private Handler handler;

	// data variables
	private List<RowItemGeneral> rowItems;
	/**
	 * Null until the first full load finishes; onActivityResult and the search watcher both check
	 * this before using it.
	 */
	CustomAdapter adapter;
	/**
	 * List scroll state captured in onPause and reapplied only after a full load builds a new
	 * adapter.
	 */
	Parcelable state;
	/**
	 * The host activity, cast in onAttach and handed to every CustomAdapter this fragment creates.
	 */
	SaveStatusTask.FragmentCallback mTab1Callback;
	
	// variables for scanning bar code
	private static final int REQUEST_BARCODE = 1;
	
	private Helper mHelper;
	/**
	 * Assigned by the getWorkOrders constructor rather than by lifecycle callbacks; doInBackground
	 * and onActivityResult both read it.
	 */
	FragmentActivity mContext;
	public hwListFragment() {
	}
	
	@Override
	public void myStartActivityForResult(Intent i, int requestCode){
		// Starting from the fragment, not the activity, routes the result back to this fragment's
		// onActivityResult, where it triggers a reload.
		startActivityForResult(i, requestCode);  
	}
	
	@Override
	public void myDataInterface(String returned_description6, String returned_description4, String returned_description23, String returned_description2, String returned_description21) {
		
	}

	@Override
	public void onTaskDone(String val1, String val2, String val3) {
		// Only a second value of "OS" opens the work order screen; val1 is ignored and any other
		// value does nothing.
		if ("OS".equals(val2)) {
			// go to wo screen
			Intent i = new Intent(getActivity(), WorkOrderMaster.class);
			Bundle bundle = new Bundle();
			// WorkOrderMaster receives the module, a STATUSCHANGED action and the work order id
			// from val3.
			bundle.putString("module_code", "WO");
			bundle.putString("ACTION", "STATUSCHANGED");
			bundle.putString("wo_id", val3);
			i.putExtras(bundle);
            startActivity(i);
		}
	}
	
	public static Fragment _tempFragment = null;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {
		// Makes the host rebuild its options menu each time this view is created.
		getActivity().invalidateOptionsMenu();
			  // Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.list_group_main, null, false);
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mHelper = new Helper(activity);
		try {
			// A host that does not implement the callback fails fast here with a
			// ClassCastException carrying a descriptive message.
			mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTab1Listener");
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView has already returned the inflated layout.
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
        
        // ListFragment expects its list under android.R.id.list.
        listView= (ListView) getView().findViewById(android.R.id.list);

        // Rows may hold focus while the list itself is neither focusable nor clickable;
        // onItemClick and onListItemClick are empty, so any interaction comes from the row views.
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        
        
		mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
		mProgress.setVisibility(View.INVISIBLE);
		
        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				if(adapter!=null){
					// Filters on every keystroke; text typed before the first load finishes is not
					// lost, because each load reapplies the current search text.
					adapter.getFilter().filter(cs);   
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
        });

        // Walks the whole inflated tree so that touching anything other than a text box hides the
        // keyboard.
        setupOnTouchUI(getView());
		
		// move the refresh indicator below the action bar
		TypedValue typed_value = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
		
		// Uses the resolved actionBarSize resource as the spinner's end offset, e.g. a 56dp action
		// bar at density 3 yields 168 pixels.
		swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
		
        // First load; later full loads come only from onRefresh.
        new getWorkOrders(getActivity()).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code except 5 triggers a reload, including a cancelled result.
		if (resultCode != 5) {
			// reload the list in place, keeping the current adapter
			new GetWorkOrdersPostResponse(mContext, new GetWorkOrdersPostResponse.FragmentCallback() {
				@Override
				public void onGetWorkOrdersPostResponseDone(String result) {
					// The first load has not built an adapter yet; it fills the list itself.
					if (adapter == null) {
						return;
					}
					try {
						// Wraps the raw array text in an object with a single-quoted key, which
						// org.json accepts; "[{...}]" becomes "{'MyWork':[{...}]}", while an empty
						// or non-array response makes parsing throw and falls to the catch.
						String myNewJson = "{'MyWork':" + result + "}";
						JSONArray jArray = (new JSONObject(myNewJson)).getJSONArray("MyWork");
						String service_code = "";
						String spec_location = "";
						String accounting_code = "";
						String asset_class_code = "";
						String wo_code = "";
						String specialty_code = "";
						String parent_specialty_code = "";
						String json_service_type = "";
						String shift = "";
						String completed_work = "";
						String status = "";
						String service_type_code = "";
						String description_asset = "";
						String begin_actual_value = "";
						String priority_level = "";
						String rec_status = "";
						String entered_date = "";
						String description = "";

						rowItems = new ArrayList<RowItemGeneral>();
						for(int i=0;i<jArray.length();i++){
							// getString throws when a key is absent, so one element missing any of
							// these fields abandons the whole list for the catch branch.
							service_code = (jArray.getJSONObject(i).getString("return_description6"));
							spec_location = (jArray.getJSONObject(i).getString("return_description4"));
							accounting_code = (jArray.getJSONObject(i).getString("return_description3"));
							asset_class_code =  (jArray.getJSONObject(i).getString("return_description22"));
							wo_code =  (jArray.getJSONObject(i).getString("return_code"));
							specialty_code =  (jArray.getJSONObject(i).getString("return_description11"));
							parent_specialty_code =  (jArray.getJSONObject(i).getString("return_description10"));
							json_service_type = (jArray.getJSONObject(i).getString("return_description10"));
							shift = (jArray.getJSONObject(i).getString("return_description2"));
							completed_work  =  (jArray.getJSONObject(i).getString("completed"));
							status = (jArray.getJSONObject(i).getString("return_description21"));
							service_type_code = (jArray.getJSONObject(i).getString("service_type_code"));
							description_asset = (jArray.getJSONObject(i).getString("return_description10"));
							begin_actual_value = (jArray.getJSONObject(i).getString("return_description5"));
							priority_level = (jArray.getJSONObject(i).getString("priority_level"));
							rec_status = (jArray.getJSONObject(i).getString("rec_status"));
							entered_date = (jArray.getJSONObject(i).getString("return_description23"));

							// WO and WR items describe the asset: with return_description10 "PUMP"
							// and return_description9 "Main pump" the text is "Asset: (PUMP) Main
							// pump". All other items show the location and drop the parent
							// specialty.
							if("WO".equals(service_code) || "WR".equals(service_code)){
								description = "Asset: (" + description_asset + ") " + (jArray.getJSONObject(i).getString("return_description9")); // Asset Name
							}else {
								description = "Location: " + (jArray.getJSONObject(i).getString("return_description")); // Location
								parent_specialty_code = "";
							}

							// Items with these statuses are skipped, but the rest keep their index
							// in the JSON array, so if element 1 is "C" the rows carry positions 0
							// and 2.
							if("CP".equals(status) || "C".equals(status) || "CA".equals(status) || "DA".equals(status) || "DF".equals(status)) {
								// dont show complete, cancelled workorders
							} else {
								RowItemGeneral item = new RowItemGeneral(
										wo_code,				// return_code
										service_code,			// return_description6
										service_type_code,		// service_type_code
										i,						// position
										description,			// description
										shift,					// return_description2
										parent_specialty_code,	// return_description10
										accounting_code,		// return_description3
										status,					// return_description21
										description_asset,		// return_description10
										spec_location,			// return_description4
										begin_actual_value,		// return_description5
										priority_level,			// priority_level
										rec_status,				// rec_status
										entered_date			// return_description23
										);
								rowItems.add(item);
							}
						}

						// Keeps the existing adapter, so no saved scroll state is restored. Unlike
						// a full load, an empty result here leaves the list empty with no blank
						// placeholder row.
						adapter.setRowItems(rowItems);
						adapter.notifyDataSetChanged();

						String temp = inputSearch.getText().toString();
						// getText never yields null, so only the empty check matters; a non-empty
						// search is reapplied to the replaced rows.
						if(!"".equals(temp) && temp != null){
							adapter.getFilter().filter(inputSearch.getText().toString());
						}
					}catch (JSONException e){
						// invalid or empty response, show an empty entry
						rowItems = new ArrayList<RowItemGeneral>();
						// A single row with every field empty and position 0 stands in for an
						// unreadable response.
						RowItemGeneral item = new RowItemGeneral(
								"", "", "", 0, "", "", "", "", "", "", "", "", "", "", "");
						rowItems.add(item);
						adapter.setRowItems(rowItems);
						adapter.notifyDataSetChanged();
					}
				}
			}).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3){
	}
	
	 @Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
     }

	public static void hideSoftKeyboard(Activity activity) {
		// Without a focused view there is no window token to hide the keyboard from.
		if(activity != null && activity.getCurrentFocus() != null){
		    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE);
		    
		    if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
				// A flags value of 0 hides the keyboard whether it was opened explicitly or
				// implicitly.
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		    }
		}
	}

	public void setupOnTouchUI(View view) {
		// Set up touch listener for touch data that is not text edit box.
		if (!(view instanceof EditText)) {
			// Returning false lets the touch continue to the view's normal handling after the
			// keyboard is hidden.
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
			// Recurses into each child so nested containers are covered to any depth.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupOnTouchUI(innerView);
			}
		}
	}  
	
	/**
	 * Inner, non-static task so it can read and replace the fragment's views, adapter and rows.
	 */
	public class getWorkOrders extends AsyncTask<String, Void, String> {
		String facilityid;
		String results;
		Paint paint = new Paint();
		Point screenPixelLocation = new Point();
		
		public getWorkOrders(FragmentActivity context) {
			// Besides building the task, this sets the fragment-wide mContext that later reloads
			// depend on.
			mContext = context;
		}
	 
		@Override
		protected void onPreExecute() {
			// Shows the swipe spinner for both the first load and pull-to-refresh.
			swipeLayout.setRefreshing(true);
		}
	 
		@Override
		protected String doInBackground(String... aurl) {
			// Member key and user code come from login_data and the base URL from membership_data;
			// a missing key or user code reads as null, and org.json drops a key put with a null
			// value.
			SharedPreferences pReferences = mContext.getSharedPreferences("login_data",Context.MODE_PRIVATE);
			String memberKey = pReferences.getString("memberKey", null);
			String userCode = pReferences.getString("userCode", null);
			SharedPreferences pMembership = mContext.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
			String url = pMembership.getString("member_url_web_services", null);
	 		
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("member_key", memberKey));
			params.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
			params.add(new BasicNameValuePair("member_request_filter", ""));
			params.add(new BasicNameValuePair("user_code", userCode));
			String result="";
			
			HttpClient httpClient = new DefaultHttpClient();
			// Both connecting and waiting for data give up after 15 seconds.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
			JSONObject json = new JSONObject();
			try {
				HttpPost httpPost = new HttpPost(url+"hwServices/CISService.svc/MemberDataA");
				HttpEntity entity = null;
				// The name/value pairs are sent as one JSON object body, not as a form, matching
				// the JSON content-type header.
				for (NameValuePair nv : params) {
					json.put(nv.getName(), nv.getValue());
				}

				httpPost.setEntity(new StringEntity(json.toString()));
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpPost);
				entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					result = RestClient.convertStreamToString(instream);
				}
			} catch (JSONException e) {
			} catch (IOException e) {
			} finally {
				// Runs on success and failure alike, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}	 
		@Override
		protected void onPostExecute(String result) {
			// Stops the spinner before parsing so it clears even when parsing fails.
			swipeLayout.setRefreshing(false);
			try{
				String myNewJson = "{'MyWork':" + result + "}";
				JSONArray jArray = (new JSONObject(myNewJson)).getJSONArray("MyWork");
				String service_code = "";
				String spec_location = "";
				String accounting_code = "";
				String asset_class_code = "";
				String wo_code = "";
				String specialty_code = "";
				String parent_specialty_code = "";
				String json_service_type = "";
				String shift = "";
				String completed_work = "";
				String status = "";
				String service_type_code = "";
				String description_asset = "";
				String begin_actual_value = "";
				String priority_level = "";
				String rec_status = "";
				String entered_date = "";
				String description = "";
				
				rowItems = new ArrayList<RowItemGeneral>();	
				for(int i=0;i<jArray.length();i++){
				 
					service_code = (jArray.getJSONObject(i).getString("return_description6"));
					spec_location = (jArray.getJSONObject(i).getString("return_description4"));
					accounting_code = (jArray.getJSONObject(i).getString("return_description3"));
					asset_class_code =  (jArray.getJSONObject(i).getString("return_description22"));
					wo_code =  (jArray.getJSONObject(i).getString("return_code"));
					specialty_code =  (jArray.getJSONObject(i).getString("return_description11"));
					parent_specialty_code =  (jArray.getJSONObject(i).getString("return_description10"));
					json_service_type = (jArray.getJSONObject(i).getString("return_description10"));
					shift = (jArray.getJSONObject(i).getString("return_description2"));
					completed_work  =  (jArray.getJSONObject(i).getString("completed")); 
					status = (jArray.getJSONObject(i).getString("return_description21"));
					service_type_code = (jArray.getJSONObject(i).getString("service_type_code"));
					description_asset = (jArray.getJSONObject(i).getString("return_description10"));
					begin_actual_value = (jArray.getJSONObject(i).getString("return_description5"));
					priority_level = (jArray.getJSONObject(i).getString("priority_level"));
					rec_status = (jArray.getJSONObject(i).getString("rec_status"));
					entered_date = (jArray.getJSONObject(i).getString("return_description23"));
					
					if("WO".equals(service_code) || "WR".equals(service_code)){
					  description = "Asset: (" + description_asset + ") " + (jArray.getJSONObject(i).getString("return_description9")); // Asset Name
					}else {
							description = "Location: " + (jArray.getJSONObject(i).getString("return_description")); // Location
							parent_specialty_code = "";
					}
					
					if("CP".equals(status) || "C".equals(status) || "CA".equals(status) || "DA".equals(status) || "DF".equals(status)) {
						// dont show complete, cancelled workorders
					} else {
						RowItemGeneral item = new RowItemGeneral(
								wo_code,				// return_code
								service_code,			// return_description6
								service_type_code,		// service_type_code
								i,						// position
								description,			// description
								shift,					// return_description2
								parent_specialty_code,	// return_description10
								accounting_code,		// return_description3
								status, 				// return_description21
				                description_asset,		// return_description10
				                spec_location, 			// return_description4
				                begin_actual_value, 	// return_description5
				                priority_level,			// priority_level
				                rec_status,				// rec_status
				                entered_date 			// return_description23
								);
						rowItems.add(item);
					}
				}
				// if no rows returned create an empty entry
				if (!(rowItems.size()>0)) {
					rowItems = new ArrayList<RowItemGeneral>();
					RowItemGeneral item = new RowItemGeneral(
							"", "", "", 0, "", "", "", "", "", "", "", "", "", "", "");
					rowItems.add(item);
				}
				
				// Each full load replaces the adapter, passing the host callback and this fragment
				// as its callback.
				adapter = new CustomAdapter(mContext, rowItems,mTab1Callback); 
				adapter.setCallback(hwListFragment.this);
	            listView.setAdapter(adapter);
	            // Reapplies the scroll position saved at the last pause so the list does not jump
	            // back to the top.
	            if(state != null) {
	                listView.onRestoreInstanceState(state);
	            }
				
				// Reapplies the current search text to the new adapter, which starts unfiltered.
				String temp = inputSearch.getText().toString();
				if(!"".equals(temp) && temp != null){
					adapter.getFilter().filter(inputSearch.getText().toString());	
				}
				
			}catch (JSONException e){
				// invalid or empty response, show an empty entry
				rowItems = new ArrayList<RowItemGeneral>();	
				RowItemGeneral item = new RowItemGeneral(
						"", "", "", 0, "", "", "", "", "", "", "", "", "", "", "");
				rowItems.add(item);
				
				// Same blank-row adapter as above, but the saved scroll state and the search
				// filter are not applied on this path.
				adapter = new CustomAdapter(mContext, rowItems,mTab1Callback); 
				adapter.setCallback(hwListFragment.this);
	            listView.setAdapter(adapter);
			}
		}
 	}	
	
	private void setIndicator(boolean loading){		
		if(getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(loading);
	}
	
	@Override
    public void onRefresh() {
		 // Pull-to-refresh runs the full load again, building a new adapter.
		 new getWorkOrders(getActivity()).execute();
	 }
	
	@Override
	public void onResume() {
		super.onResume();
	} 
	
	@Override
	public void onPause() {
        // Saved before the superclass call while the list view still exists, for restoring after
        // the next full load.
        state = listView.onSaveInstanceState();
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
