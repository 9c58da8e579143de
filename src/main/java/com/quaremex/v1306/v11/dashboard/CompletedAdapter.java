/*
 * Turns a list of completed job rows into list_group views and lets the user search them, open
 * their photos or details, or change their status. getView binds one row and sets its icon
 * handlers. The camera icon opens UploadActivity, and the details icon opens hwmPopupWebView with
 * a close-form URL. The hold icon fetches status codes and shows them in a picker dialog; the
 * chosen code leads to alertDialogComments. That method saves the status, reloads the completed
 * orders into both lists, and then applies the current search text again. The nested AsyncTask
 * posts an access check as JSON and shows a toast unless the reply is SUCCESS.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.GetCompletedWorkOrders;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.SubmitMemberData;
import com.quaremex.v1306.utilities.RestClient;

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

/**
 * List adapter for completed jobs with a search filter. rowItem holds the full list and
 * filteredRows holds what is shown; the filter reads rowItem and writes filteredRows.
 */
public class CompletedAdapter extends BaseAdapter implements Filterable {

	// Declare Variables
	private FragmentActivity mContext;
	/**
	 * The status picker dialog from the most recent hold click; an item click cancels it before
	 * the comment dialog opens.
	 */
	private Dialog dialog;
	/**
	 * Full list the filter searches; it is replaced when alertDialogComments reloads the orders.
	 */
	private List<RowItemGeneral> rowItem;
	/**
	 * Rows currently displayed; getCount, getItem and getView all index into this list, never into
	 * rowItem.
	 */
	private List<RowItemGeneral> filteredRows;
	private String return_code;
	public static String newline = System.getProperty("line.separator");
	private SaveStatusTask.FragmentCallback Tab1Callback;
	/**
	 * Looked up from the activity on each getView call; alertDialogComments reads its text after a
	 * reload, so a row must have been bound first.
	 */
	private EditText inputSearch;
	private SubmitMemberData.MemberDataFragmentCallback MemberDataTab1Callback;
	private ArrayList<String> stringTaskArrayList, stringCrewArrayList, stringJobTypeArrayList, stringMarkerStatusArrayList;

	/**
	 * Both list fields start as the same list object, so until a filter publishes results the
	 * adapter shows rowItem unchanged.
	 */
	public CompletedAdapter(FragmentActivity context, 
			List<RowItemGeneral> rowItem, 
			SaveStatusTask.FragmentCallback Tab1Callback) {
		
		this.mContext = context;
		
		this.rowItem = rowItem;
		this.filteredRows = rowItem;
		
		this.Tab1Callback = Tab1Callback;
		
	}

	@Override
	public int getCount() {
		return filteredRows.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredRows.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row's position in the filtered list, so the same job can get a different
		// id after filtering.
		return position;
	}

	/**
	 * Binds one row. A placeholder row with an empty title returns early after showing a message;
	 * every other row gets its priority colour, completion mark, icon handlers and text fields.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Declare Variables
		View view;
		
		inputSearch = (EditText) mContext.findViewById(R.id.inputSearch);
		
		SharedPreferences loginPrefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		final String member_key = loginPrefs.getString("access_barcode", null);

	    // Recycles convertView when given; otherwise inflates list_group with no parent.
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.list_group, null);
	    } else {
	        view = convertView;
	    }

	    // Read from filteredRows so the position matches what the filtered list shows.
	    final RowItemGeneral rowItemDetail = filteredRows
                .get(position);
	
	    
	 // Locate the views in list_group.xml
		TextView txtWorkType = (TextView) view.findViewById(R.id.title);
		TextView txtWorkStatusCode = (TextView) view.findViewById(R.id.txt1); // status code
	TextView txtTask = (TextView) view.findViewById(R.id.txt2);
		TextView txtWorkStatus = (TextView) view.findViewById(R.id.txt3);
		TextView txtPriority = (TextView) view.findViewById(R.id.txt4);
		TextView txtCrew = (TextView) view.findViewById(R.id.txt7);
		TextView txtWorkDesc = (TextView) view.findViewById(R.id.txt8);

		LinearLayout priorityColor = (LinearLayout) view.findViewById(R.id.llPriority);
		

	    ImageView iconCamera = (ImageView) view.findViewById(R.id.iconCamera);
		ImageView iconBarcode = (ImageView) view.findViewById(R.id.iconBarcode);
		ImageView iconDetails = (ImageView) view.findViewById(R.id.iconDetails);
		ImageView iconHold = (ImageView) view.findViewById(R.id.iconHold);

		LinearLayout llActions = (LinearLayout) view.findViewById(R.id.llActions);
		
		LinearLayout llStatusBar = (LinearLayout) view.findViewById(R.id.llStatusBar);
		
		TextView txtstatuscode = (TextView) view.findViewById(R.id.txtstatuscode);
		

		

		View llview = view.findViewById(R.id.llview);
		
		TextView txtstatus = (TextView) view.findViewById(R.id.txtstatus);		

		final String lTask = rowItemDetail.getTxt5();
		final String lTaskDisplay = "Task: " + rowItemDetail.getTxt2();
		final String lPriorityCodeDisplay = "Priority: " + rowItemDetail.getTxt4();
		final String lStatus = rowItemDetail.getStatus();
		final String lWOStatusCodeDisplay = rowItemDetail.getTxt1();
    	final String lWOID = rowItemDetail.getTitle();

    	final String lJobCode = rowItemDetail.getServiceTypeCode();
    	final String lModuleCode = rowItemDetail.getModuleCode();
    	// The rec_status value acts as a completion flag: "1" shows the check mark below.
    	final String lWONumberDisplay = rowItemDetail.getRec_status();

		final String lTitleDisplay; 
	// Appends a suffix chosen by module code: title "1234" shows "1234SR" for SR, "1234WO" for SO,
	// "1234CM" for WO and "1234WR" for WR. Any other code, including null, shows "1234SO"; the
	// constant-first equals avoids a null dereference.
	if("SR".equals(lModuleCode)){
		lTitleDisplay = rowItemDetail.getTitle() + "SR";
 	}else if("SO".equals(lModuleCode)){
		lTitleDisplay = rowItemDetail.getTitle() + "WO";
		}else if("WO".equals(lModuleCode)){
			lTitleDisplay = rowItemDetail.getTitle() + "CM";
			}else if("WR".equals(lModuleCode)){
				lTitleDisplay = rowItemDetail.getTitle() + "WR";
        	} else {
		lTitleDisplay = rowItemDetail.getTitle() + "SO";
	}
		final String lAssignedCode = rowItemDetail.getTxt6();
		final String lAssignedCodeDisplay = rowItemDetail.getTxt7();
		final String lMarkerCode = rowItemDetail.getTxt8();

		final String lJobTypeCode = rowItemDetail.getPriority();

		// An empty title marks the placeholder row: actions and icons are hidden, the status bar
		// shows a fixed message, and the text fields are not set.
		if("".equals(lWOID)){
			
			llActions.setVisibility(LinearLayout.GONE);
			llStatusBar.setVisibility(LinearLayout.VISIBLE);			
			iconCamera.setVisibility(ImageView.GONE);
			iconDetails.setVisibility(ImageView.GONE);	
			iconBarcode.setVisibility(ImageView.GONE);
			txtstatus.setVisibility(TextView.GONE);
	        txtstatuscode.setText("You have no assigned jobs");
			return view;
	
			
	    } else {

	    	iconBarcode.setVisibility(ImageView.GONE);
	    	iconCamera.setVisibility(ImageView.VISIBLE);
	    	iconDetails.setVisibility(ImageView.VISIBLE);
	    	llActions.setVisibility(LinearLayout.VISIBLE);
	    	
	    	// Priority colour: E is red, P is argb(255,255,204,51) and R is argb(255,0,61,245);
	    	// any other code leaves the background unchanged.
	    	if("E".equals(lJobTypeCode)){
				 	priorityColor.setBackgroundColor(Color.RED);
				} else if("P".equals(lJobTypeCode)){
					priorityColor.setBackgroundColor(Color.argb(255, 255, 204, 51));
				} else if("R".equals(lJobTypeCode)){
				 	priorityColor.setBackgroundColor(Color.argb(255, 0, 61, 245));
				}
	    	
	    	
	    	
	    	
	    	// Completed rows hide the status bar and llview and show the check drawable at the end
	    	// of txtstatus.
	    	if("1".equals(lWONumberDisplay)){
	    		llActions.setVisibility(LinearLayout.VISIBLE);
	    		llStatusBar.setVisibility(LinearLayout.GONE);			
    			llview.setVisibility(LinearLayout.GONE);			
    			
	    		txtstatus.setVisibility(TextView.VISIBLE);
	    		txtstatus.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_check, 0);
        	}
	        
	        // Camera Button
	        iconCamera.setOnClickListener(new OnClickListener(){
	    		
	    		public void onClick(View v){
		    			// UploadActivity receives the job id under "wosoid" and the module code
		    			// under "module".
		    			Intent intent = new Intent(mContext, UploadActivity.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putString("wosoid", lWOID);
		    			bundle.putString("module", lModuleCode);
		    			intent.putExtras(bundle);
		    			
		    			mContext.startActivity(intent);
	    		}
	    	});
	    	
	    	
	    	// The row is attached as the icon's tag; the click handler below uses the captured row
	    	// values instead.
	    	iconDetails.setTag(rowItemDetail);
	    	iconDetails.setClickable(true);
	    	iconDetails.setFocusable(true);
	    	// Details Button
	        iconDetails.setOnClickListener(new OnClickListener(){
	        	
	    		public void onClick(View v){
	    			// Builds the details URL from the stored member_url, the wo_close or so_close
	    			// string resource, and the id. For module WO and id 1234 it is memberURL +
	    			// wo_close + "?mode=edit&wo=1234"; every other module uses so_close.
	    			SharedPreferences membershipPrefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	                String memberURL = membershipPrefs.getString("member_url", null);
	               	
	                SharedPreferences loginPrefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	        		String sMemberID = loginPrefs.getString("memberID", null);
	               
Intent intentlookup = new Intent(mContext, hwmPopupWebView.class);
					                            
	                Bundle basket6Bundle = new Bundle();
	                basket6Bundle.putString("dashboard_mode", "COMPLETED");
	               	if("WO".equals(lModuleCode)){
	               		basket6Bundle.putString("requested_job_cost_url",  memberURL + mContext.getString(R.string.wo_close) + "?mode=edit" + "&wo=" + lWOID);
	               	} else {
		               	basket6Bundle.putString("requested_job_cost_url",  memberURL + mContext.getString(R.string.so_close) + "?mode=edit" + "&wo=" + lWOID);
	               	}
	               	
	                intentlookup.putExtras(basket6Bundle);
	                // Request code 24 is returned to the hosting activity's onActivityResult, not
	                // to this adapter.
	                mContext.startActivityForResult(intentlookup, 24);	    			
	    	}
	    	});

	        
	        
	        // Hold Button
	    	iconHold.setVisibility(ImageView.VISIBLE);
	        
	       	iconHold.setOnClickListener(new OnClickListener(){
	
	    		public void onClick(View b){
	    			
	    			// Fetches the "status" list in the background; onTaskDone then builds the
	    			// picker dialog from the response.
	    			new GetMemberData(mContext,"status", "",new GetMemberData.FragmentCallback(){
						@Override
						public void onTaskDone(String response) {

							try{
								
								SharedPreferences prefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
								Editor edit = prefs.edit();
								// Wraps the reply, which must be a JSON array, under a
								// single-quoted key that org.json accepts. A missing return_code
								// or return_description throws JSONException, and the catch below
								// then skips the dialog.
								JSONObject json = new JSONObject("{'MemberData':"+response+"}");
								JSONArray nameArray = json.getJSONArray("MemberData");
						  		int length = nameArray.length();
								String[] items = new String[length];
					            ListView modeList = new ListView(mContext);
					            stringMarkerStatusArrayList = new ArrayList<String>();	        	
						  		dialog = null;
								
								// Codes and descriptions are stored at the same index, so a list
								// position maps back to its code. Each pass sets the item listener
								// again, replacing the previous one; all of them read the shared
								// code list at click time.
								for (int i = 0; i < nameArray.length(); i++)
								{								    
									JSONObject userDetail = nameArray.getJSONObject(i);
									final String sReturnCode = userDetail.getString("return_code");
									String sReturnDescription = userDetail.getString("return_description");
							
									stringMarkerStatusArrayList.add(sReturnCode);	    			
									items[i] = sReturnDescription;
		
					            	modeList.setOnItemClickListener(new OnItemClickListener() {
					
					                    @Override
					                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					                    	// Clicking the second entry gives position 1, which
					                    	// selects the code at index 1 of
					                    	// stringMarkerStatusArrayList.
					                    	String[] stringTaskArray = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
					
					                    	String sCode = stringTaskArray[position];	                
					
					                    	//Dismiss Dialog
					                        if(dialog != null)
					                            dialog.cancel();
					                        
					                        
					                        
					                       	alertDialogComments(mContext, lWOID, lModuleCode, sCode, Tab1Callback);
					
					                    }
					
					                });
								}
					            
								// Built after the loop so that every description is in the list;
								// an empty array shows an empty picker.
								AlertDialog.Builder addModeDialog = new AlertDialog.Builder(mContext);  
							    addModeDialog.setTitle("Select a Status");
							    modeList.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, items));
							    addModeDialog.setView(modeList);    
							    dialog = addModeDialog.create();
							    dialog.show();

							}catch(JSONException e){
								e.printStackTrace();
							}


					}
	    			}).execute();
	    		}
	    	});
	    	
	    }
	    
	 // Capture position and set to the TextViews
	    txtWorkType.setText(lTitleDisplay);
		txtWorkStatusCode.setText(lWOStatusCodeDisplay);
	txtTask.setText(lTaskDisplay);
		txtWorkStatus.setVisibility(TextView.VISIBLE);
		txtWorkStatus.setText("Status: " + lStatus);
		txtPriority.setText(lPriorityCodeDisplay);
		
		
		// Both an empty string and the literal text "null" show as UNASSIGNED.
		if(!"".equals(lAssignedCodeDisplay) && !"null".equals(lAssignedCodeDisplay)){
			txtCrew.setText("Crew: " + lAssignedCodeDisplay);	
	    } else {
			txtCrew.setText("Crew: UNASSIGNED");		    	
	    }

		// The description line is shown only when the marker text is neither empty nor "null";
		// otherwise it is hidden.
		if(!"".equals(lMarkerCode)&& !"null".equals(lMarkerCode)){
			txtWorkDesc.setVisibility(TextView.VISIBLE);
			txtWorkDesc.setText("Desc: " + lMarkerCode);	
			
	    } else {
	    	txtWorkDesc.setVisibility(TextView.GONE);
				    	
	    }
	    
	    
	    
		return view;


	}
	
	/**
	 * Asks for a reason and then saves the chosen status code. The save button belongs to
	 * popup_comment_a, not to the dialog builder, so its handler closes the dialog itself. The
	 * dialog can't be cancelled by tapping outside it, only by the Cancel button.
	 */
	public void alertDialogComments(Context ctx, final String woid, final String wotype, final String sStatus, final SaveStatusTask.FragmentCallback Tab1Callback){
		final Context context = ctx;

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.popup_comment_a, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setCancelable(false)
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});                   

		// create an alert dialog
		final AlertDialog alertD = alertDialogBuilder.create();


		final Button btnMarkerCommands = (Button) promptsView.findViewById(R.id.btnSaveStatus);
		btnMarkerCommands.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {		            			

				EditText result = (EditText)promptsView.findViewById(R.id.statusComments);        								
				// Uppercases the input and turns each single quote into a double quote; for
				// example, can't start becomes CAN"T START.
				String userInput = result.getText().toString().toUpperCase().replaceAll("'", "\"");

				if(!"".equals(userInput)){
					// Saves the status, then reloads the completed orders once the save reports
					// back. The new list replaces both rowItem and filteredRows, and the current
					// search text is applied to it again.
					new SaveStatusTask(mContext, woid, wotype, sStatus, userInput, new SaveStatusTask.FragmentCallback() {
						public void onTaskDone(String return_code, String return_barcode,  String return_image) {
							
							new GetCompletedWorkOrders(mContext, filteredRows, new GetCompletedWorkOrders.GetWorkOrdersFragmentCallback() {
								public void onGetWorkTaskDone(List<RowItemGeneral> jobs) {
									filteredRows = jobs;  
									rowItem= jobs;
									
									// The filter runs asynchronously, so the notifyDataSetChanged
									// below first shows the whole reloaded list, and
									// publishResults then narrows it.
									getFilter().filter(inputSearch.getText().toString());
									notifyDataSetChanged();
									
								}
							}).execute();
							
						}
					}).execute();
					// The dialog closes as soon as the save task starts, without waiting for its
					// result.
					alertD.dismiss();
				} else {
					alertD.dismiss();
					// An empty reason closes the comment dialog and shows a warning instead;
					// nothing is saved.
					alertNotification(mContext, "Warning", "You must enter a reason before submitting a status change.");
				}
			}
		});


		// show it
		alertD.show();	

	}
	
	/**
	 * Shows a non-cancellable message dialog with a single OK button that closes it.
	 */
	public void alertNotification(Context ctx, String dialog_title, String dialog_message){
		final Context context = ctx;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);						
		alertbox.setTitle(dialog_title);
		alertbox.setMessage(dialog_message)
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
	}
	
	/**
	 * After confirmation, saves status "IR" with an empty comment and passes the given callback to
	 * SaveStatusTask.
	 */
	public void alertConfirmed(String module, String msg, final String woid, final String wotype, final SaveStatusTask.FragmentCallback Tab1Callback)
	{                       
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setTitle(module);
		alertbox.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Confirm Status", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();
				
				new SaveStatusTask(mContext, woid, wotype, "IR", "", Tab1Callback).execute();
				
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
	}
	
	@Override
	public Filter getFilter() {
		
		// A new Filter is created on each call. performFiltering runs off the UI thread and reads
		// rowItem; publishResults runs on the UI thread and replaces filteredRows.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<RowItemGeneral> filteredItems;
				// A null or empty constraint returns the rowItem list object itself, not a copy.
				if (constraint == null || constraint.length() == 0) {
					filteredItems = rowItem;
				} else {
					filteredItems = new ArrayList<RowItemGeneral>();
					// Keeps a row when any non-empty field among title, txt1, status, service type
					// code, txt7 and txt2 contains the constraint, ignoring case. For example,
					// "hold" matches a status of "On Hold".
					for (RowItemGeneral item : rowItem) {
						if ((!"".equals(item.getTitle()) && item.getTitle().toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (!"".equals(item.getTxt1()) && item.getTxt1().toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (!"".equals(item.getStatus()) && item.getStatus().toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (!"".equals(item.getServiceTypeCode()) && item.getServiceTypeCode().toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (!"".equals(item.getTxt7()) && item.getTxt7().toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (!"".equals(item.getTxt2()) && item.getTxt2().toUpperCase().contains(constraint.toString().toUpperCase()))){
							
							filteredItems.add(item);
						}
					}
				}
				results.count = filteredItems.size();
				results.values = filteredItems;
				return results;
			}
	
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filteredRows = (List<RowItemGeneral>) results.values;
				// With no matches the data set is reported as invalidated; otherwise as changed.
				if (results.count == 0) {
					notifyDataSetInvalidated();
				} else {
					notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	
	/**
	 * Posts the member key, module, job id and employee id as JSON to the CheckWorkOrderAccess
	 * service. A progress dialog shows while the request runs, and a toast appears if the reply is
	 * not SUCCESS.
	 */
	public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String>
    {
		ProgressDialog dialog;
		/**
		 * Shadows the adapter's mContext, so inside this task mContext means the context passed to
		 * the constructor.
		 */
		Context mContext;
		private String module;
		private String member_key;
		private String wo_id;
		private String crew_id;
		private String module_code;

	   public TaskCheckWorkOrderAccess(Context c, String m, String w_id)
	   {
		   this.mContext = c;
		   this.wo_id = w_id;
		   this.module = m;
		   
	   }

	@Override
      protected void onPreExecute() {
         // Start Progress Dialog (Message)

         dialog = ProgressDialog.show(mContext, "", "Checking Access", true);
      }

      /**
       * Reads the credentials and the service base URL from SharedPreferences. A JSONException or
       * IOException leaves the result as an empty string.
       */
      @Override
      protected String doInBackground(String... params) {

    	  String sresult = "";
          SharedPreferences loginPrefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);

		  String key = loginPrefs.getString("memberKey", null);
		  String crew = loginPrefs.getString("employeeID", null);


		  SharedPreferences prefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		  String member_url_WEB_SERVICES = prefs.getString("member_url_web_services", null);
          
		  ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();

		  urlParams.add(new BasicNameValuePair("member_key", key)); 
		  urlParams.add(new BasicNameValuePair("module", this.module)); 
		  urlParams.add(new BasicNameValuePair("wo_id", this.wo_id));
		  urlParams.add(new BasicNameValuePair("employee_id", crew));

		  HttpClient client = new DefaultHttpClient();
	      // The connect and read timeouts are both set, to 15 seconds.
	      HttpConnectionParams.setConnectionTimeout(client.getParams(),15000);
	      HttpConnectionParams.setSoTimeout(client.getParams(),15000);
		 
		  JSONObject holder = new JSONObject();
		  
		  try {
			  
			  HttpPost post = new HttpPost(member_url_WEB_SERVICES + "hwServices/CISService.svc/CheckWorkOrderAccess");
		      
			  // Copies each name/value pair into the JSON body, so the request carries exactly
			  // four keys.
			  for (NameValuePair p : urlParams) {
				   String s = p.getValue();   
				   holder.put(p.getName(), s);
              }

			  StringEntity se = new StringEntity(holder.toString());
		      post.setEntity(se);   
		      post.setHeader("Accept", "application/json");
		      post.setHeader("Content-type", "application/json");
		     
		      HttpResponse response =  client.execute(post);
		 
		      HttpEntity entity = response.getEntity();
		 
		      if (entity != null) {
		          InputStream instream = entity.getContent();
		          sresult = RestClient.convertStreamToString(instream);
		      }
		
		 
		   } catch (JSONException e) {
			   
		   } catch (IOException ex) {

		   } finally {
			   // Runs in finally, so the connection manager shuts down on success and on every
			   // failure.
			   client.getConnectionManager().shutdown();
		   }
          
          // Return Response
          return sresult;
      }

      @Override
      protected void onPostExecute(String result) {

         super.onPostExecute(result);
         // Close progress dialog
         dialog.dismiss();
         
         String return_message = "";
		
			
		try {
			
			JSONObject json;
				// Wraps the reply, which must be an array, and reads return_message from its first
				// element. Any parse error leaves return_message empty.
				json = new JSONObject("{'CheckAccessResults':"+result+"}");
		  
			JSONArray nameArray = json.getJSONArray("CheckAccessResults");
						    
			JSONObject userDetail = nameArray.getJSONObject(0);
			return_message = userDetail.getString("return_message");
			
		} catch (JSONException e) {
			
			e.printStackTrace();

		}
	         
         
        // The comparison ignores case, so "success" passes; an empty or failed reply always shows
        // the toast.
        if(!return_message.toUpperCase().equals("SUCCESS")){
        	
        	Toast error = Toast.makeText(mContext, "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
      		error.setGravity(Gravity.CENTER, 0, 0);
      		error.show();
        	
        }
		
      }
      
    }
	
}
