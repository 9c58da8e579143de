/*
 * Shows one work order ("WO") or service order, identified by extras on the host activity's
 * intent, and lets a field user tick tasks, pick fail reasons, causes, resolutions and conditions,
 * set safety flags, dates and comments, then send a close request. onCreateView reads extras and
 * preferences, setupUI binds the views, and a reliability-access check runs before getWorkDetails
 * builds the task rows. Saving runs saveWorkOrder, then saveWork, then showJSADialog,
 * closeWOTicket or closeTicket, and ends in a TaskCloseUpdateWork_c request. Many view fields are
 * static so the static callbacks can reach them, which means those callbacks need onCreateView to
 * have run first. The shared strings conditions_list, stringcheckboxarray and qand gather
 * selections and are reset around each use.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.ImageLoader;
import com.quaremex.v1306.imageupload.ImageSingleView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.CheckModuleAccess;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetMemberData_advanced;
import com.quaremex.v1306.tasks.GetSystemConfig;
import com.quaremex.v1306.tasks.GetWorkDetailTask;
import com.quaremex.v1306.tasks.GetWorkDetailTask_a;
import com.quaremex.v1306.tasks.SaveConditions;
import com.quaremex.v1306.tasks.SaveFailReason;
import com.quaremex.v1306.tasks.SaveJSA;
import com.quaremex.v1306.tasks.SaveReliabilityResults;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.SubmitMemberData;
import com.quaremex.v1306.tasks.TaskCloseUpdateWork;
import com.quaremex.v1306.tasks.TaskCloseUpdateWork_c;
import com.quaremex.v1306.tasks.TaskGetAssetInfo;
import com.quaremex.v1306.tasks.TaskGetImages;
import com.quaremex.v1306.tasks.TaskGetImages_a;
import com.quaremex.v1306.tasks.UpdateWorkOrderComments;
import com.quaremex.v1306.utilities.DatePickerFragment;
import com.quaremex.v1306.utilities.TimePickerFragment;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.assets.ChildAssetQueryListView;
import com.quaremex.v1306.v11.barcode.PartsScan_a;
import com.quaremex.v1306.v11.barcode.ScanNewBarcode;
import com.quaremex.v1306.v11.gis.GisActivityQuery3;
import com.quaremex.v1306.v11.gis.GisActivityTagAssets;
import com.quaremex.v1306.v11.gis.hwFragmentGisQuery_a;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement SaveStatusTask.FragmentCallback, which onAttach enforces.
 * getWorkDetails also casts it to WorkOrderMaster to recolour its action bar, so this fragment
 * works only inside that activity type. Pull-to-refresh arrives through onRefresh.
 */
public class WorkOrderDetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener 
{
	/**
	 * Holds the crew reassignment dialog. The list's item-click listener is created before the
	 * dialog exists, and it reads this field to cancel the dialog once a crew is picked.
	 */
	private Dialog dialog;
	/**
	 * Asset photo strip. It is static so the static image callback can fill it. A
	 * HorizontalScrollView holds one child, so each refill removes the old strip first.
	 */
	private static HorizontalScrollView scrollview;
	/**
	 * Shown in place of the asset photo strip when the server reports no asset images.
	 */
	private static TextView   txtPhotoMsg;
	/**
	 * Work order or service order image strip, refilled the same way as the asset strip.
	 */
	private static HorizontalScrollView scrollviewattach;
	private static TextView   txtAttachmentMsg;
	/**
	 * Hidden for service orders in both location branches of onCreateView.
	 */
	private LinearLayout llAssetAttachment;
	/**
	 * Tapping it opens UploadActivity with request code 9000. onActivityResult reloads the image
	 * strips on that code.
	 */
	private static ImageView icCamera;
	
	/**
	 * Action icons bound in setupUI. onCreateView gives each one a click listener that opens a
	 * server page, a scan screen, a dialog or a map.
	 */
	private ImageView 
	iconEquipment, 
	iconJE, 
	iconStreetCut,
	icNonstock,
	icMaterial,
	icLabor,
	icExpand,
	icExpandCIS,
	icHold,
	icAssign;
	
	/**
	 * Location panels. Which of them is visible depends on the module code and on whether a
	 * latitude extra was given.
	 */
	private LinearLayout llLocation, llLocationCIS, llStreetCut; 
	private TextView txtLocationActionLabel,txtLabelLoction;
	
	private ActionBar actionBar;
	private FragmentManager fragmentManager;
	
	/**
	 * Set in onCreate. Nearly every listener and task callback uses it in place of getActivity().
	 */
	private Activity                         mActivity;
	/**
	 * One progress dialog slot shared by the fail reason, cause and resolution pickers. Each tap
	 * replaces it, and the matching reply callback dismisses whichever dialog it finds there.
	 */
	private ProgressDialog                   mProgressDialog;
	/**
	 * Rebuilt at the size of each image reply. Entries skipped for a missing root url stay null.
	 */
	static  String                           imageIDs[];
	private static ProgressBar               mProgress;
	private static ProgressBar               mProgressAttachment;
	/**
	 * Hidden in onCreateView. Its listener runs the same saveWorkOrder path as the menu save item.
	 */
	private static Button 		             btnSubmit;
	/**
	 * Set to false when only comments are saved, and to true when a full completion starts.
	 */
	private static Boolean                   blnGoBack;
	private Button 		                     btnSaveComment;
	static  Activity                         activity;
	
	//ui fields....................
	private static TextView tvCode, 
	                        tvwo_desc,
	                        tvrequest_date,
	                        tvrequest_time,
	                        tvwo_due_date,
	                        tvwo_notes;
	
	/**
	 * The text typed here is the comment sent by every save and close path. saveWork refuses to go
	 * on while it is empty.
	 */
	private static EditText editComments;
	private static LinearLayout llAssetInfo;
	/**
	 * Task container. getWorkDetails clears and refills it, and loopTasks walks it to find the
	 * checked task boxes.
	 */
	private static LinearLayout LL; 
	
	//values-------------------------
	private boolean blnFailSelected;
	/**
	 * blnFailSelected, blnCauseSelected and blnResolutionSelected are rewritten for each task row
	 * in getWorkDetails, so after a load they hold the last row's state. saveWork checks them in
	 * that order when reliability access is on.
	 */
	private boolean blnCauseSelected;
	private boolean blnResolutionSelected;
	
	/**
	 * Set only by the CheckModuleAccess callback, which runs before getWorkDetails. The cause and
	 * resolution rows and the saveWork checks therefore see its final value.
	 */
	private boolean blnReliabilityAccess = false;
	
	/**
	 * Display text for the current row's cause and resolution. An empty server value becomes "
	 * Nothing Selected".
	 */
	private String sReliabilityCause = "";
	private String sReliabilityResolution = "";
	
	/**
	 * Record ids of the checked tasks, built by storeCheckBoxValues. For checked ids 101 and 102
	 * it reads "101,^102,". When it stays empty, the close status is "A".
	 */
	private String stringcheckboxarray    = "";
	
	//work detail values
	private String wo_code = "";
	/**
	 * Header values copied from the first work detail row each time getWorkDetails runs.
	 */
	private String priority = "";
	private String wo_desc = "";
	private String field_ops = "";
	private String so_wo_status_code = "";
	private String full_name = "";
	private String phone = "";
	private String e_mail = "";
	private String request_date = "";
	private String request_time = "";
	private String wo_due_date = "";
	private String completed = "";
	private String complete_date = "";
	private String complete_time = "";
	private String fop_name = "";
	private String asset_code = "";
	private String rec_source_ref = "";
	
	//dialog lists
	ArrayList<String> stringArrayList;
	/**
	 * Crew codes in the same order as the names shown in the reassign list, so a clicked position
	 * picks the matching code.
	 */
	private ArrayList<String> stringCrewArrayList;
	/**
	 * Adapter of whichever conditions dialog opened last. Both conditions dialogs replace it.
	 */
	MyCustomAdapter dataAdapter = null;
	ListView listView;
	/**
	 * Maps each radio button built in the fail reason, cause and resolution pickers to its server
	 * code. The shown code only adds to it. A button missing from it yields null, which stops the
	 * submit.
	 */
	private HashMap<RadioButton, String> radioButtonValues = new HashMap<RadioButton, String>();
	
	//globals--------
	private static String worecid1;
    /**
     * Work or service order id from the "wo_id" extra. It is used in every request and in every
     * server page url.
     */
    private static String woid1;
    /**
     * Starts as the module code from the extras and is then replaced by the server's wo_type. A
     * value of "PM" hides the fail reason rows, and alertDialogComments passes it to
     * SaveStatusTask.
     */
    private static String wo_type;
    private        String asset_code1;
    /**
     * Notes text from the "NOTES" extra. It is shown with the prefix "Notes: " only when it is
     * non-empty.
     */
    private 	   String lfopComment;
    
    /**
     * Number of task rows in the last load. saveWorkOrder compares it with inspectionCounter,
     * which grows by one for each tap on an Inspect link.
     */
    private int                  taskCounter;
    private int                  inspectionCounter;
    private int    			    ic;
    /**
     * Module code from the extras. "WO" selects the work order paths, and other values such as
     * "SO" take the service order paths.
     */
    private String module_code1  = "";
    private String service_type_code  = "";
    private String caller = "";
    /**
     * When it equals "INSPECTION_EXISTS", each WO task row gets an Inspect link. Saving then warns
     * until at least as many inspect taps as tasks have been counted.
     */
    private String sACTION;
    /**
     * Coordinates from the extras, kept as text. A non-null, non-empty latitude puts a map
     * fragment on a service order.
     */
    private String latitude;
    private String longitude;
    
    /**
     * Sent with each close request as "0" or "1". The radio listeners and the server's safety_flag
     * set it.
     */
    private String sSafetyFlag = "0";       //on or off
    private String sRegFlag    = "0";	    //on or off
    /**
     * Set to true when the system config enables the safety section.
     */
    private boolean blnShowSafetySection;   //is feature activated?
    private boolean blnShowRegSection;      //is feature activated?
    
    View v=null;
    
    private boolean 	 doubleBackToExitPressedOnce = false;
    
	/**
	 * Dialog ids. onCreateDialog returns null for every id.
	 */
	static final int 	       ARRIVAL_DATE_DIALOG_ID = 0;
	static final int 	       ARRIVAL_TIME_DIALOG_ID = 1;
	static final int 	       COMPLETE_DATE_DIALOG_ID = 2;
	static final int 	       COMPLETE_TIME_DIALOG_ID = 3;
	
	/**
	 * Bound only when mobile_show_time is "YES". Every read of these date and time fields sits
	 * under the same check.
	 */
	private EditText txtArrivalDate;
	private EditText txtArrivalTime;

	private EditText txtCompleteDate;
	private EditText txtCompleteTime;
	/**
	 * Today's date and time, filled in setupUI when the time section is shown.
	 */
	private int                month;
	private int                day;
	private int                year;
	/**
	 * Last hour and minute picked in either time picker. Both listeners write them.
	 */
	private int                mhour;
	private int                mminute;
	private Calendar           cal;
	
	/*Staff Reliability Code*/
	private String qand = "";
	/**
	 * Comma-joined codes of the conditions ticked in a conditions dialog. It is cleared when a
	 * dialog is backed out of, after a save, and after a comment save.
	 */
	private String conditions_list="";
	private LinearLayout.LayoutParams LOparamsTask;
	
	/**
	 * "SUPERVISOR" shows the close check box, which switches the close status from "CP" to "C".
	 */
	private String mobile_filter = "";
	/**
	 * "YES" shows the arrival and completion fields, makes all four required in saveWork, and
	 * sends them with the close request. Otherwise empty strings are sent.
	 */
	private String mobile_show_time = "";
	
    /**
     * "YES" opens the labor page on its own 1250 ms after the view is created.
     */
    private String DEF_MOBILELABOR;
    /**
     * Parts mode. "2" opens the parts scanner, "3" opens PostParts, and any other value opens the
     * stock web page.
     */
    private String DEF_MOBILE_PARTS;
	private String sArrivalDate = "";
	private String sCompleteDate = "";
	private String sArrivalTime = "";
	private String sCompleteTime = "";
    /**
     * login_data preferences. The close_work_order value read from them picks the close status.
     */
    private SharedPreferences prefsGeneral;
	private SharedPreferences prefsMemberShip;
    private LinearLayout llTimeContainer;
    private LinearLayout llRegulatoryIssue;
	private LinearLayout llSafetyIssue;
	private RadioGroup rgSafetyIssue;
	private RadioGroup rgRegulatoryIssue;
	private LinearLayout llCloseContainer;
	private CheckBox cbClose;
    /**
     * True when DEF_BARCODE_USE is "BOM_CODE" or "ASSET_CODE". It adds an Assign Barcode link to
     * each WO task row.
     */
    private boolean blnShowBarcode;
    /**
     * Last state of the supervisor close box, mirrored into the close_work_order preference.
     */
    private boolean blnClose;
    
	/**
	 * Closes a work order. It collects the checked task ids, picks the status, reads the dates
	 * when the time section is shown, and sends TaskCloseUpdateWork_c with an empty conditions
	 * list and the current safety and regulatory flags. The status is "A" when no task box is
	 * checked. Otherwise it is "C" if the supervisor close preference is set and "CP" if not.
	 */
	private void closeWOTicket(String woid, String module_code, String wo_comment)
	{
		String status_code = "";
		// The supervisor check box writes close_work_order, and setupUI resets it to false. "C" is
		// therefore chosen only after the box was ticked on this screen.
		String ticketStatusCode = prefsGeneral.getBoolean("close_work_order", false) ? "C" : "CP";
		//if crew lead , give option of closed vs complete
		qand="";
		// Both must be cleared before loopTasks. Otherwise ids from an earlier close attempt, and
		// a separator left over from it, would be put in front of the new list.
		stringcheckboxarray="";
		
		//collect checked tasks
		loopTasks(LL);
		
		// if no task checked, just close.
		status_code = "".equals(stringcheckboxarray) ? "A" : ticketStatusCode ;
		
		//added dates.
		if ("YES".equals(mobile_show_time))
		{
			// Not checked again here. saveWork has already required all four to be non-empty
			// before either path reaches this method.
			sArrivalDate  = txtArrivalDate.getText().toString();
			sCompleteDate = txtCompleteDate.getText().toString();
			sArrivalTime  = txtArrivalTime.getText().toString();
			sCompleteTime = txtCompleteTime.getText().toString();
		}
		else
		{
			// With the time section hidden, the request carries empty dates and times.
			sArrivalDate  = "";
			sCompleteDate = "";
			sArrivalTime  = "";
			sCompleteTime = "";
		}
		
		// Arguments run: id, module, status, comment, an empty conditions list, the four dates and
		// times, then the safety and regulatory flags. The callback handles the server's answer.
		new TaskCloseUpdateWork_c(mActivity, woid, module_code, status_code, wo_comment, "",
                sArrivalDate, sCompleteDate, sArrivalTime, sCompleteTime, sSafetyFlag, sRegFlag,
        new TaskCloseUpdateWork_c.TaskCloseUpdateWorkCallback() 
	    {	
		  @Override
		  public void onTaskCloseDone(String result) 
          {
		   // The server result is a JSON array. Wrapping it under one key lets JSONObject parse
		   // it, and org.json accepts the single-quoted key.
		   String JSONString="{'WorkOrderClose':" + result + "}";
		   try 
		   {
			   mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
			   // An empty array or a missing return_message throws JSONException, which is
			   // reported through the catch.
			   String message = new JSONObject(JSONString).getJSONArray("WorkOrderClose").getJSONObject(0).getString("return_message").toString();
			   // Compared upper-cased, so "Success" also counts.
			   if ("SUCCESS".equals(message.toUpperCase()))
			   {
				   // Passing true makes the OK button finish the activity.
				   alertConfirmed("Success","Work Order completed successfully",mActivity, true);
			   }
			   else
			   {
				   // Any other server message is shown as is, and the screen stays open.
				   alertConfirmed("Message",message,mActivity, false);
			   }
		      } 
		  catch (JSONException e){
			                          // Also covers a reply that is not valid JSON.
			                          e.printStackTrace();
			                          alertConfirmed("Message","There was an error creating this work order. Please contact Support",mActivity, false);
		                             }
	        }
	    }).execute();
        	        
	}
	
	/**
	 * Writes the arrival date as month/day/year with no zero padding. The picker's month is
	 * zero-based, so month 0 and day 5 give "1/5/" followed by the year.
	 */
	DatePickerDialog.OnDateSetListener ondateArrival = new DatePickerDialog.OnDateSetListener()
	{
	    @Override
	    public void onDateSet(DatePicker view, int y, int m, int d)
	    {
	    	txtArrivalDate.setText(String.valueOf(m + 1) + "/" + String.valueOf(d) + "/" + String.valueOf(y));
	    }
	};
	
	/**
	 * Same format as the arrival date, written to the completion field.
	 */
	DatePickerDialog.OnDateSetListener ondateComplete= new DatePickerDialog.OnDateSetListener()
	{
	    @Override
	    public void onDateSet(DatePicker view, int y, int m, int d)
	    {
	    	txtCompleteDate.setText(String.valueOf(m + 1) + "/" + String.valueOf(d) + "/" + String.valueOf(y));
	    }
	};

	/**
	 * Writes the arrival time as four digits with no separator: 9 and 5 become "0905", and 14 and
	 * 30 become "1430". The empty append adds nothing.
	 */
	private TimePickerDialog.OnTimeSetListener mArrivalTimeSetListener =
        new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
            {
            	// Shared with the completion listener, so these hold whichever time was picked
            	// last.
            	mhour    = hourOfDay;
            	mminute  = minuteOfHour;
            	txtArrivalTime.setText(new StringBuilder().append(pad(mhour)).append("").append(pad(mminute))); 
            	
            }
        };
    
	/**
	 * Same four-digit format as the arrival time, written to the completion field.
	 */
	private TimePickerDialog.OnTimeSetListener mCompleteTimeSetListener =
	    new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
            {
            	mhour    = hourOfDay;
            	mminute  = minuteOfHour;
            	txtCompleteTime.setText(new StringBuilder().append(pad(mhour)).append("").append(pad(mminute))); 
            	
            }
        };	
        
	    /**
	     * hold a reference to our GUI controller.
		 */
		SaveStatusTask.FragmentCallback             mTab1Callback;
		
		
		/**
		 * Fails fast with ClassCastException when the host activity does not implement
		 * SaveStatusTask.FragmentCallback. The hold dialog needs that callback to hand to
		 * SaveStatusTask.
		 */
		@Override
		public void onAttach(Activity activity)
		{
		    super.onAttach(activity);		   
		    try {
		    	      mTab1Callback =(SaveStatusTask.FragmentCallback) activity;		
			       
		         }
		    catch (ClassCastException e) 
		    {
			      throw new ClassCastException(activity.toString() 
					                         + " must implement OnTab1Listener");
		    }
		}
		
		
		/**
		 * Pull-to-refresh reload. It uses GetWorkDetailTask rather than getWorkDetails, and does
		 * nothing when the id is the empty string.
		 */
		@Override
		public void onRefresh()
		{
			if(!"".equals(woid1))
			{
					
					// Any exception from starting the task is printed and dropped, so a failed
					// refresh leaves the screen as it was.
					try 
					  {
							//get data
						    new GetWorkDetailTask(mActivity, woid1, module_code1).execute();
					   }
					catch (Exception e) 
					{
							e.printStackTrace();
					}
				
			}
				
		}
   
        /**
         * setHasOptionsMenu lets onCreateOptionsMenu add the save item. The activity captured here
         * must be set before onCreateView reads preferences through it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            mActivity = this.getActivity();
           
        }

		@Override
		public void onResume() 
        { 	
			super.onResume();
		}
		
		/**
		 * Adds the save item from menu_save_right. Its id is handled in onOptionsItemSelected.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
		{      
			// Inflate the menu items for use in the action bar
			inflater.inflate(R.menu.menu_save_right, menu);
		   super.onCreateOptionsMenu(menu, inflater);
		}
		
		/**
		 * Only the save item is acted on, but every item still reaches the superclass.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem)
        {
        switch (menuItem.getItemId()) 
        {
            case R.id.menu_save_button:

            	saveWorkOrder();
		     break;
		     
            default:
		     break;
        }
        return super.onOptionsItemSelected(menuItem);
		}
		
		/**
		 * Warns before saving only when inspections are tracked and fewer inspect taps than tasks
		 * were counted. With 3 tasks and 1 inspect tap the warning shows, and its Proceed button
		 * still calls saveWork. The counter counts taps, so tapping one task's Inspect link three
		 * times also passes.
		 */
		private void saveWorkOrder()
		{
			//inspection completed?
			boolean blnCompleteInspection = ( ("INSPECTION_EXISTS".equals(sACTION) && inspectionCounter < taskCounter ) ? false : true );
			
			if (blnCompleteInspection)
				saveWork();
			else
				alertCompletedInspection(mActivity,"Warning","You have not completed all inspection on this work.");
			
		}
		
		/**
		 * Reads preferences and the host intent's extras, binds the views through setupUI, and
		 * places the map fragment. It then starts the reliability check that leads to
		 * getWorkDetails and wires every action icon. When the intent has no extras, none of this
		 * runs and the bare layout is returned.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			//Common Preferences
			prefsGeneral = this.mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);	
		    // Membership preferences supply the labor, parts and barcode modes read here and in
		    // the listeners.
		    prefsMemberShip = this.mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE);		  	
		    DEF_MOBILELABOR  = prefsMemberShip.getString("DEF_MOBILELABOR", ""); 
		    DEF_MOBILE_PARTS  = prefsMemberShip.getString("DEF_MOBILE_PARTS", ""); 		    
			
			
			// Inflated without a parent. The fragment framework attaches the returned view.
			v = inflater.inflate(R.layout.activity_detail, null);
			
			// Values come from the activity's intent, not from fragment arguments, so the activity
			// must be started with these extras.
			Bundle bundle = this.mActivity.getIntent().getExtras();
             
			if(bundle!=null)
			{
				woid1          = bundle.getString("wo_id");
				worecid1       = bundle.getString("wo_rec_id");
				// wo_type and module_code1 both start from "module_code". getWorkDetails later
				// replaces wo_type with the server's value.
				wo_type        = bundle.getString("module_code");      
				module_code1   = bundle.getString("module_code");
				service_type_code = bundle.getString("service_type_code");
				asset_code1    = bundle.getString("CODE");
				lfopComment    = bundle.getString("NOTES");
				sACTION        = bundle.getString("ACTION");
				caller         = bundle.getString("caller");
				latitude       = bundle.getString("latitude");
				longitude      = bundle.getString("longitude");
				
				
				// Reset for each view so inspection counting starts from zero.
				taskCounter       = 0;
				inspectionCounter = 0;
				ic                = 0;
				String barcodeVersion = prefsMemberShip.getString("DEF_BARCODE_USE", "");
				if ("BOM_CODE".equals(barcodeVersion) || "ASSET_CODE".equals(barcodeVersion))
				{
					blnShowBarcode = true;
					
				}
				else
				{
					blnShowBarcode = false;
				}
					

				//setup UI widgets
				setupUI();
				
				
				// add gis query fragment : assets by wo/so
				if ("WO".equals(module_code1) )
				{
			    	// Work orders place the asset query fragment into R.id.container, passing only
			    	// the id, and the location label reads "Asset(s)".
			    	llLocationCIS.setVisibility(View.GONE);

			    	// The activity's fragment manager is used, so R.id.container must be in the
			    	// activity's layout.
			    	fragmentManager = getActivity().getSupportFragmentManager();
			    	Bundle args = new Bundle();
			    	args.putString("wo_id", woid1);

			    	hwFragmentGisQuery_a fragment = new hwFragmentGisQuery_a();
		            fragment.setArguments(args);
		            
		            fragmentManager.beginTransaction()
		                   .replace(R.id.container, fragment)
		                   .commit();    
		            
		            txtLocationActionLabel.setText("Asset(s)");
		            
				}
				else // service orders
				{
					// A null latitude fails the second test and an empty one fails the first, so
					// both fall to the else branch.
					if (!("".equals(latitude)) && latitude != null ) 
					{
						// Service orders with coordinates show the location panel and pass the id,
						// record id and coordinates to the map fragment.
						llLocation.setVisibility(View.VISIBLE);
				    	llLocationCIS.setVisibility(View.GONE);
				    	llAssetAttachment.setVisibility(View.GONE);
				    	
				    	txtLocationActionLabel.setText("Location:");
				    	txtLabelLoction.setText("Tag Assets");

				    	fragmentManager = getActivity().getSupportFragmentManager();
				    	Bundle args = new Bundle();
				    	args.putString("wo_id", woid1);
				    	args.putString("wo_rec_id", worecid1);
				    	args.putString("latitude", latitude);
				    	args.putString("longitude", longitude);

				    	hwFragmentGisQuery_a fragment = new hwFragmentGisQuery_a();
			            fragment.setArguments(args);
			            
			            fragmentManager.beginTransaction()
			                   .replace(R.id.container, fragment)
			                   .commit();    
			            
					}
					else 
					{
				    	
						// Without coordinates, all three location panels are hidden.
						llLocation.setVisibility(View.GONE);
				    	llLocationCIS.setVisibility(View.GONE);
				    	llAssetAttachment.setVisibility(View.GONE);
				    	
				    	txtLocationActionLabel.setText("Location:");
				     
					}
		        }	
				
				//check reliability module access, then load the work order
				new CheckModuleAccess(mActivity, 
						                   "RELIABILITY", 
					 new CheckModuleAccess.FragmentCallback() 
		          {
                    // Runs when the module access reply arrives. The flag is set before the work
                    // detail request, so rows are built with the right access.
                    @Override
					public void onTaskDone(Context ctx,  String result_json) 
		            {
						// A malformed reply leaves access false and still loads the order.
						try 
						{
						    //get json array
							JSONArray jsonArray = new JSONObject(result_json).getJSONArray("SystemConfig");
							// Only the exact text "true" in the first entry grants access.
							boolean blnReliability = "true".equals(jsonArray.getJSONObject(0).getString("return_message")) ? true : false;
								
							if (blnReliability) 
							{
								blnReliabilityAccess = true;
							}
							
						} 
						catch (JSONException e) 
						{
							
						}
					
						// continue w/  workorder
						getWorkDetails();
					
					}
	    
				}).execute();
								
			    //Comments
			    if ("".equals(lfopComment) || lfopComment == null)
			    {
			    	
		     	}
			    else
			    {
			    	// Shown only when the "NOTES" extra is non-null and non-empty.
			    	tvwo_notes.setText("Notes: " + lfopComment);
			    }
				    
			   icCamera.setOnClickListener(new View.OnClickListener() 
			   {
					 public void onClick(View v) 
					 {
								// The upload screen receives the id and module. Its return with
								// request code 9000 triggers an image reload.
								Intent launchUploadActivity = new Intent(mActivity, UploadActivity.class);
								Bundle b = new Bundle();
								b.putString("wosoid",   woid1);
								b.putString("module",  module_code1);
							    launchUploadActivity.putExtras(b); 
							    startActivityForResult(launchUploadActivity, 9000);
                            
					 }
					
			});
			
			   iconEquipment.setOnClickListener(new View.OnClickListener() 
			   {

                @Override
                 public void onClick(View v) 
                 {
                	//from WO or SO
					String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
					String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
					Intent intent = new Intent(mActivity,hwmPopupWebView.class);
					Bundle bundle = new Bundle();
					// Work orders pass woID and woRecID, and service orders pass soID and soRecID.
					// deptID is sent empty.
					if ("WO".equals(module_code1))
					{
						// The url is the member_url preference, then the page path from resources,
						// then the query.
						bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_equipment) + "?action=MOBILE&woID=" + woid1 + "&woRecID=" + worecid1 + "&deptID=");
					}
					else
					{
						bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_equipment) + "?action=MOBILE&soID=" + woid1 + "&soRecID=" + worecid1 + "&deptID=");
					}
										
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
                    	   
                 }

			});
			
			 
			   // Journal entry page, built the same way as the equipment page.
			   iconJE.setOnClickListener(new View.OnClickListener() 
			   {

                @Override
                 public void onClick(View v) 
                 {
							//from WO or SO
							String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
							String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
							Intent intent = new Intent(mActivity,hwmPopupWebView.class);
							Bundle bundle = new Bundle();
							
							if ("WO".equals(module_code1))
							{
			                       bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_journal_entry) + "?action=MOBILE&woID=" + woid1 + "&woRecID=" + worecid1 + "&deptID=");
			                }
							else
							{
								 bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_journal_entry) + "?action=MOBILE&soID="  + woid1 + "&soRecID="  + worecid1 + "&deptID=");
							}
								intent.putExtras(bundle);
								mActivity.startActivity(intent);
                 }

			});
			
			   //street cut only on service orders
			   if ("WO".equals(module_code1))
			   {
				   // Street cut applies to service orders, so the panel is hidden for work orders.
				   llStreetCut.setVisibility(View.GONE);
			   }
			   
			   // Builds only the service order form of the url, with soID and soRecID.
			   iconStreetCut.setOnClickListener(new View.OnClickListener() 
			   {

                @Override
                 public void onClick(View v) 
                 {
					String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
					String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
					Intent intent = new Intent(mActivity,hwmPopupWebView.class);
					Bundle bundle = new Bundle();
					{
			                    bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_street_cut) + "?action=MOBILE&soID=" + woid1 + "&soRecID=" + worecid1 + "&deptID=");
			        }
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
                }

			});
			   
			   
			   // Labor page. Unlike the equipment page, it sends the id without a record id.
			   icLabor.setOnClickListener(new View.OnClickListener() 
			   {

                @Override
                 public void onClick(View v) 
                 {
							//from WO or SO
							String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
							String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
							Intent intent = new Intent(mActivity,hwmPopupWebView.class);
							Bundle bundle = new Bundle();
							
							if ("WO".equals(module_code1))
							{
			                       bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_labor) + "?action=MOBILE&woID=" + woid1 + "&deptID=");
							}
							else
							{
									bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_labor) + "?action=MOBILE&soID="  + woid1 + "&deptID=");
							}
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
                 }

			});
			   
			   // Chooses the parts screen from DEF_MOBILE_PARTS: "2" opens the scanner, "3" opens
			   // PostParts, and anything else opens the stock web page.
			   icMaterial.setOnClickListener(new View.OnClickListener() 
			   {

					 public void onClick(View v) 
					 {
						
						 // parts mode: scan, native post or webview
						 if ("2".equals(DEF_MOBILE_PARTS))
						 {
							
						      // The scanner is started for a result with request code 1.
						      Intent launchScanActivity = new Intent(mActivity, PartsScan_a.class);
						      Bundle b = new Bundle();
						      b.putString("wosoid",   woid1);
						      b.putString("module",  module_code1);
						      launchScanActivity.putExtras(b); 
						      startActivityForResult(launchScanActivity, 1);
						 }
						 else if ("3".equals(DEF_MOBILE_PARTS))
						 {
							 Intent intent = new Intent(mActivity,PostParts.class);
						      
							 Bundle bundle = new Bundle();
							 bundle.putString("wosoid",woid1);  
							 // PostParts receives the module as "WO" whatever module_code1 holds.
							 bundle.putString("module","WO");  
							 intent.putExtras(bundle);
						    
							 mActivity.startActivity(intent);
							 
						 }
						 else
						 {
							//webview
                             String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
                             String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
                        
                             Intent intent = new Intent(mActivity,hwmPopupWebView.class);
                             Bundle bundle = new Bundle();
                        
                             if ("WO".equals(module_code1))
                             {
                                    // Stock web page url in its WO or SO form, without a record
                                    // id.
                                    bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_stock) + "?action=MOBILE&woID=" + woid1 + "&deptID=");
                             }
                             else
                             {
                                      bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_stock) + "?action=MOBILE&soID="  + woid1 + "&deptID=");
                             }
                             intent.putExtras(bundle);
                             mActivity.startActivity(intent);
						 }
						 
					 }

			});
			   
			   // Non-stock page, built like the labor page.
			   icNonstock.setOnClickListener(new View.OnClickListener() 
			   {

                @Override
                 public void onClick(View v) 
                 {
							//from WO or SO
							String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
							String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
							Intent intent = new Intent(mActivity,hwmPopupWebView.class);
							Bundle bundle = new Bundle();
							
							if ("WO".equals(module_code1))
							{
			                       bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_nonstock) + "?action=MOBILE&woID=" + woid1 + "&deptID=");
							}
							else
							{
									bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_nonstock) + "?action=MOBILE&soID="  + woid1 + "&deptID=");
							}
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
                 }

			});
		   
			   // The submit button is hidden, so saving goes through the menu item. This listener
			   // reaches the same saveWorkOrder.
			   btnSubmit.setVisibility(View.GONE);
			   btnSubmit.setOnClickListener(new View.OnClickListener() 
			   {
					 public void onClick(View v) 
					 {
						 saveWorkOrder();
					 }
				});

			   icHold.setOnClickListener(new View.OnClickListener() 
			   {
					 // Opens the comment dialog with status "H". The host activity's callback is
					 // handed to SaveStatusTask there.
					 public void onClick(View v) 
					 {
						    //"H" for hold call comment dialog.
					        alertDialogComments(mActivity, WorkOrderDetailsFragment.woid1, "H",mTab1Callback);
					 }
			   });
			   
			   // Loads the department crew list and shows it in a list dialog. On a pick, it sends
			   // an ASSIGN request for this order with the chosen crew code.
			   icAssign.setOnClickListener(new View.OnClickListener() 
			   {
					 public void onClick(View v) 
					 {
						 //get data
							new GetMemberData(mActivity,"dept_crew","", 
							      new GetMemberData.FragmentCallback() 
				          {
						          @Override
						          public void onTaskDone(String result) 
						           {
							           try 
									   {
    										SharedPreferences prefsGeneral = mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);	
							            	// Uses the same single-key wrapping as the close
							            	// reply, so the reply must be a JSON array.
							            	JSONArray jsonArray = new JSONObject("{'MemberData':" + result + "}").getJSONArray("MemberData");
														
											// Index i fills both the display array and the code
											// list, keeping them aligned for the click handler.
											String[] ArrayString = new String[jsonArray.length()];
											final ListView listView = new ListView(mActivity);
											stringCrewArrayList    = new ArrayList<String>();
							        		// Cleared first so the click handler does not cancel a
							        		// dialog from an earlier open.
							        		dialog = null;
												
											for (int i=0;i < jsonArray.length();i++)
											{
								                    String rc  = jsonArray.getJSONObject(i).getString("return_code");
								                    String rd = jsonArray.getJSONObject(i).getString("return_description");
								                    stringCrewArrayList.add(rc);
								                    ArrayString[i] = rd;
												    
													//when user clicks an item
											    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
										         {
								                           // Set again on every loop pass. Each pass installs
								                           // an equivalent listener, and the last one stays.
								                           @Override
								                           public void onItemClick(AdapterView<?> parent, View view,
								                                                   int position, long id) 
								                           {
								                        	   String[] alStr = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
								                        	   // The clicked row position indexes the code list,
								                        	   // which was built in the same order as the names.
								                        	   String selectedItem01 =alStr[position];
								                        	   //dismiss .....
								                        	   if (dialog != null)
									                           {
								    	                       		// Closes the list before the reassign request, so a
								    	                       		// second pick cannot be made.
								    	                       		dialog.cancel();
								    	                       }
									                       
								                        	   //reassign crew
								                        	   new SubmitMemberData(mActivity,
								                        		                        module_code1,
								                        		                        "ASSIGN", //type
								                        		                        selectedItem01, //crew
								                        		                        "",
								                        		                        woid1,
								                        		                        new SubmitMemberData.MemberDataFragmentCallback()
													                      {

														                      @Override
												                          public void onSaveDone(String result, String info) 
														                      {
																              try 
																             {
												        	                         // Exact, case-sensitive match here, unlike the close
												        	                         // and comment replies.
												        	                         String message = new JSONObject(result).getString("return_message");
												        	                         if ("SUCCESS".equals(message))
												        	                        {
                                                                                     alertNotification(mActivity,"Confirmation","Work Order reassigned successfully.");
												        	                        }
												        	                         else
												        	                        {
                                                                                           alertNotification(mActivity,"Oops!",message);
												        	                            
												        	                        }
                                                                       
														                         } 
																             catch (JSONException e) 
																            {
												                                    e.printStackTrace();
																            }
														                      }
														
													             }).execute();
								                        	  
												          }
												    });
												} // for loop              
														
										    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
														
										    	builder.setTitle("Reassign Crew");
										  
										    	listView.setAdapter(new ArrayAdapter<String>(mActivity,
											                      android.R.layout.simple_list_item_1,
											                      android.R.id.text1, ArrayString) ); 	
										    	builder.setView(listView);
								                // Stored in the field so the click handler can
								                // cancel it.
								                dialog = builder.create();
								                dialog.show();

								        } 
								catch (JSONException e) {
									          e.printStackTrace();
								}

							 }	
				           }).execute();
					 }
			   });
				
			   // Saves the comment text without closing. blnGoBack is false, and the confirmation
			   // keeps the screen open.
			   btnSaveComment.setOnClickListener(new View.OnClickListener() 
			   {
					 public void onClick(View v) 
					{
						
					     String comment_type = "OS";
					     // Single quotes are turned into double quotes before sending.
					     String   wo_comment = editComments.getText().toString().replaceAll("'", "\"");
					     
				         blnGoBack = false;         
				         new UpdateWorkOrderComments(mActivity,woid1, module_code1, comment_type, wo_comment, "",
				      new UpdateWorkOrderComments.FragmentCallback() 
					     {

							@Override
							public void onTaskDone(String result) 
							{
								String JSONString="{'WorkOrderComments':" + result + "}";
								
								try {
											mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
											String message = new JSONObject(JSONString).getJSONArray("WorkOrderComments").getJSONObject(0).getString("return_message").toString();
										    
										    if ("SUCCESS".equals(message.toUpperCase()))
										    {
										        // false keeps the screen open after the message.
										        alertConfirmed("Message","Comments saved successfully.",mActivity, false);
										    }
										    else
										    {
										    	alertConfirmed("Message",message,mActivity, false);
										    	
										    }
										    
								        } 
								catch (JSONException e)
										{
			                                e.printStackTrace();
			                                alertConfirmed("Message","There was an error saving comments. Please contact support.",mActivity, false);
										}
								
								// Runs after every comment reply, so any ticked conditions not yet
								// saved are dropped.
								conditions_list="";
							}
							

					    }).execute();
						
					}
			   });
			   
			   
			   // On service orders the expand icon opens asset tagging with the record id and
			   // coordinates. On other modules it opens the asset query map with the id only. Both
			   // use request code 5.
			   if ("SO".equals(module_code1))
			   {
			      	icExpand.setOnClickListener(new View.OnClickListener() 
			      	{
			      		public void onClick(View v) 
				         {
											           Intent intent = new Intent(mActivity,GisActivityTagAssets.class);
						   			 			
											           Bundle bundle = new Bundle();
											           bundle.putString("wo_id", woid1); //required	
											           bundle.putString("wo_rec_id", worecid1); //required	
											           bundle.putString("module_code", "SO"); 
											           bundle.putString("latitude", latitude);
											           bundle.putString("longitude", longitude);
				
											           intent.putExtras(bundle);
											 	   
										                startActivityForResult(intent,5);
					 }
			      	});	  
			   }
			   else
			   {
				   icExpand.setOnClickListener(new View.OnClickListener() 
				   {
					 public void onClick(View v) 
					 {
										           Intent intent = new Intent(mActivity,GisActivityQuery3.class);
											 			
										           Bundle bundle = new Bundle();
										           bundle.putString("wo_id", woid1); //required	
	
										           intent.putExtras(bundle);
										 	   
									                startActivityForResult(intent,5);
                    }
				   });
			   }

			}// wo, so

	        // Opens the labor page on its own after 1250 ms when DEF_MOBILELABOR is "YES" and the
	        // module is "WO" or "SO". Without extras, module_code1 stays empty and this is
	        // skipped.
	        if ("YES".equals(DEF_MOBILELABOR)  && ("WO".equals(module_code1) || "SO".equals(module_code1)) )
			{		
			   //open labor after a short delay
	            Handler handler = new Handler();
	            // The Handler is created on the thread running onCreateView, so the runnable runs
	            // there after the delay. Any exception while building or starting the intent is
	            // caught and ignored.
	            handler.postDelayed(new Runnable() 
	            {
	                public void run() 
	                {
							try 
							{	
									String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
									String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
									Intent intent = new Intent(mActivity,hwmPopupWebView.class);
									Bundle bundle = new Bundle();
									
									if ("WO".equals(module_code1))
									{
					                    bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_labor) + "?action=MOBILE&woID=" + woid1 + "&deptID=");
									}
									else
									{
							            bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.wo_labor) + "?action=MOBILE&soID="  + woid1 + "&deptID=");
									}
									intent.putExtras(bundle);
									mActivity.startActivity(intent);
                                    	   
							}
							catch (Exception e) {
							   }
	                }
	            }, 1250);
			
			}  
		
        // The view is returned whether or not the extras were present.
        return v; //end of oncreateview
	   }
	
		/**
		 *  Validates the comments and dates, then completes the work order
		 *  (with JSA verification or reliability checks when required).
		 */
	   private void saveWork()
	   {
		   //required comments !
		    String wo_comment = editComments.getText().toString();
		    // Only an empty string is refused; text made only of spaces passes.
		    if ("".equals(wo_comment) )
		    {
			      alertDenied("Comments","You must enter comments on the work order before completion.");
			      return;
					
		    }
		    else // save confirmation
		    { 
		    	//captures new date values
		    	if ("YES".equals(mobile_show_time))
		    	{
		    		//gets user input --
			    	sArrivalDate = txtArrivalDate.getText().toString();
		    		// Checked in the order arrival date, arrival time, complete date, complete
		    		// time. The first empty one stops the save with its own message.
		    		sCompleteDate = txtCompleteDate.getText().toString();
		    		sArrivalTime = txtArrivalTime.getText().toString();
		    		sCompleteTime = txtCompleteTime.getText().toString();
		    		
		    		if ("".equals(sArrivalDate) || sArrivalDate == null)
		    		{
		    			alertNotification(mActivity,"Date Required", "You must enter an arrival date.");
		    			return;
		    		}
		    		else if ("".equals(sArrivalTime) || sArrivalTime == null)
		    		{
		    			alertNotification(mActivity,"Time Required", "You must enter an arrival time.");
		    			return;
		    		}
		    		else if ("".equals(sCompleteDate) || sCompleteDate == null)
		    		{
		    			alertNotification(mActivity,"Date Required", "You must enter a complete date.");
		    			return;
		    		}
			    	
		    		else if ("".equals(sCompleteTime) || sCompleteTime == null)
		    		{
		    			alertNotification(mActivity,"Time Required", "You must enter a complete time.");
		    			return;
		    		}
		    	}
		    	else
		    	{
		    		// With the time section hidden, empty values are kept, so the close request
		    		// sends none.
		    		sArrivalDate = "";
		    		sCompleteDate = "";
		    		sArrivalTime = "";
		    		sCompleteTime = "";
		    	}

		    	// Marks a full completion, as opposed to the comment-only save, which sets it to
		    	// false.
		    	blnGoBack  = true; //set to true, allows full close.
		    	SharedPreferences prefsMemberShip = mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE);		
                // "YES" sends the user through the JSA dialog, which closes the order itself and
                // skips the reliability checks below.
                String sReqJSA = prefsMemberShip.getString("JSA_VERIFICATION", null);
		    	if ("YES".equals(sReqJSA))
		    	{
		    		showJSADialog(woid1, module_code1, wo_comment);
		    	}
		    	else
		    	{
			    	// Work orders with reliability access need all three selections; for example,
			    	// a fail reason set but no cause stops with "Cause Required". Without access,
			    	// the order closes at once.
			    	if ("WO".equals(module_code1))
			    	{
				    	//reliability selections required when user has the module
				    	if (blnReliabilityAccess) 
				    	{
						   if (!blnFailSelected)
						   {
							   alertNotification(mActivity,"Fail Reason Required", "You must select a fail reason."); 
							   return;
						   }
						   else
						   {
							   if (!blnCauseSelected)
							   {
								   alertNotification(mActivity,"Cause Required", "You must select a cause.");
								   return;
							   }
							   else
							   {
							       if (!blnResolutionSelected)
							       {
								       alertNotification(mActivity,"Cause Required", "You must select a resolution."); 
                                       return;
									
								   }
							       else
							       {
							    	   closeWOTicket(  woid1,module_code1,wo_comment);
							       }
							}// if blnCause
						}// if blnFail
					}
					else
					{  
						closeWOTicket(  woid1,module_code1,wo_comment);
					}
				}
				else //so
				{
					 // Service orders go to the conditions dialog, which sends the close when it
					 // is saved.
					 closeTicket();
				}
				
			}
				
		 }
		    
	}
	   
	   /**
		 *  Shows the conditions list and closes the service order on save.
		 */
	   private void closeTicket()
	   {
			
			// Requests the conditions list for this service type, module and record id. The reply
			// fills a check box dialog whose Save button calls saveAndClose with the ticked codes.
			new GetMemberData_advanced(getActivity(),"conditions_list",this.service_type_code,this.module_code1,this.worecid1,
			new GetMemberData_advanced.FragmentCallback() 
			{
			
              @Override
			    public void onTaskDone(String result) {
		        try 
		           {
		        	        // Same wrapping as the other replies. An invalid reply prints the
		        	        // stack trace and shows no dialog.
		        	        JSONArray jsonArray = new JSONObject("{'Conditions':"  + result + "}").getJSONArray("Conditions");
						    stringArrayList    = new ArrayList<String>();
						    // Reset with one empty entry before each dialog.
						    stringArrayList.add("");
						
						    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);//open dialog.
						    LayoutInflater inflater = mActivity.getLayoutInflater(); // activity
						    View viewDialog = inflater.inflate(R.layout.listview_checkbox_custom, null); // LAYOUT
						    builder.setView(viewDialog);

						    builder.setTitle("Select Conditions and Close");
						    builder.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
						    {								
							       // saveAndClose reads conditions_list as ticked in this dialog,
							       // before the dialog is cancelled.
							       saveAndClose();
							       dialog.cancel();
						    }
						});
						
						  builder.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int id) 
							  {
								 // Clears the selections so they are not sent with a later close.
								 conditions_list="";
							     //close dialog
								 dialog.cancel();
						      }
						  });
						  
							ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
							// Placeholder that each loop pass replaces. Only items added to the
							// list are shown.
							GISLayer condition = new GISLayer("A", "A", "",false,null);
				
							for (int i=0;i < jsonArray.length();i++)
							{
			                    	String message = jsonArray.getJSONObject(i).getString("return_description").toString();
			                    	String return_code = jsonArray.getJSONObject(i).getString("return_code").toString();
			                    	
								    // org.json returns the text "null" for a JSON null. Such rows
								    // become a "No Conditions found" row with an empty code, and
								    // the list is cleared.
								    if (message != null && !("null".equals(message)))
				                    {
		                        		condition = new GISLayer(return_code, message, "",false,null);
		                        		conditionList.add(condition);
								    }
			                    	else
			                    	{
		                        	    condition = new GISLayer("", "No Conditions found", "",false,null);
		                        		conditionList.add(condition);
                        		        conditions_list="";	
                        		
			                    	}
								}
						
							    // The adapter keeps its own copy of the list for getView.
							    dataAdapter = new MyCustomAdapter(mActivity,R.layout.listview_checkbox_row,  conditionList);
							    listView = (ListView) viewDialog.findViewById(R.id.listView1);
						        listView.setAdapter(dataAdapter); 	
							
						        // show creates and displays the dialog in one step.
						        builder.show(); 		

					} catch (JSONException e) {
				       e.printStackTrace();
					}  
			}
	   }).execute();   
}
	 
	/**
	 * Fills an image strip from an image reply. For "WO" and "SO" it fills the attachment strip
	 * and stores the reply length in IMAGE_WO_LENGTH. For "hpm_asset" it fills the asset photo
	 * strip, and other codes change only the progress bars. An empty array or bad JSON throws
	 * before any view changes, and the catch still lets both progress bars be hidden.
	 */
	private void getImagesCompletedRequest(String  urls,  String moduleCode)
	{
   try 
   {
       JSONArray jsonArray = new JSONObject("{'Images':"  + urls + "}").getJSONArray("Images");
    	// Only the first entry decides whether any images exist.
    	String message_url = jsonArray.getJSONObject(0).getString("image_url");

    	String message = jsonArray.getJSONObject(0).getString("return_message");
    	
    	if ("WO".equals(moduleCode) || "SO".equals(moduleCode))
    	{
		   // "null" is what org.json gives for a JSON null image_url, and "Data Not Found." is the
		   // server's empty reply.
		   if ("null".equals(message_url) || "Data Not Found.".equals(message))
		   {
		     //view for images not found
	         scrollviewattach.setVisibility(View.GONE);
             txtAttachmentMsg.setVisibility(View.VISIBLE);
             txtAttachmentMsg.setText("no images attached for this work order");
		   }
		   else
		   {
		    	scrollviewattach.setVisibility(View.VISIBLE);
                txtAttachmentMsg.setVisibility(View.GONE);
            
		    	LinearLayout l;
		    	//create_array of images
		    	imageIDs = new String[jsonArray.length()];
		    	// store image count
		    	SharedPreferences pre = mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		    	// The full reply length is stored, including entries later skipped for a missing
		    	// root. For example, 3 entries with one null root store 3 and show 2.
		    	// onActivityResult needs this value to be at least 2 to close.
		    	SharedPreferences.Editor edit = pre.edit();		   
		        edit.putInt("IMAGE_WO_LENGTH", jsonArray.length());  
		    				    	
		        edit.commit();	
		    				    	   
		    	if (jsonArray.length() > 0)
   		        {
   			         	    l = new LinearLayout(mActivity);
   			                l.removeAllViews();
   			    	  	    // A HorizontalScrollView accepts one direct child, so the old strip is
   			    	  	    // removed before the new one is added.
   			    	  	    scrollviewattach.removeAllViews();
   			    	  	   
   				               for (int i=0;i < jsonArray.length();i++)
                               {
                           	     final String imageId = jsonArray.getJSONObject(i).getString("image_url");
                           	     final String imageRootUrl = jsonArray.getJSONObject(i).getString("root_url");
                           	 	 // Entries whose root is empty, null, "null" or "nullnull" are
                           	 	 // skipped and leave their imageIDs slot null.
                           	 	 if (("".equals(imageRootUrl)) || imageRootUrl == null || ("null".equals(imageRootUrl))||("nullnull".equals(imageRootUrl)) )
                                 {
                                        continue;
                                 }
                           	     // The full path is the root plus image_url, kept final for the
                           	     // click listener.
                           	     final String lImagePathFinal = imageRootUrl + imageId;
                           	     imageIDs[i] =  lImagePathFinal;
                                 ImageLoader imgLoader = new ImageLoader(mActivity);
                        
                                 ImageView imageViewImg = new ImageView(mActivity);
                        
                                 // ImageLoader fills the view, and the view is added to the strip
                                 // at once.
                                 imgLoader.DisplayImage(imageIDs[i], imageViewImg,70);
                                 l.addView(imageViewImg);
                                 // open full image on click
                                 imageViewImg .setOnClickListener(new View.OnClickListener() 
                                 {
                    		         @Override
                    		         public void onClick(View arg0) 
                    		         {
	                                     // Tapping a thumbnail opens ImageSingleView with the full
	                                     // path.
	                                     Intent intent = new Intent(mActivity, ImageSingleView.class);
	                                     intent.putExtra("image_path", lImagePathFinal);
	                                     mActivity.startActivity(intent);   
                    		         }
                                 });
                                 	 
                               }
   			    	  	
	                         scrollviewattach.addView(l);
				}
				
		    }
		    
		} // wo or SO
        else if ("hpm_asset".equals(moduleCode))
	    {
	    	// Asset images follow the same rules but store no count.
	    	if ("null".equals(message_url) || "Data Not Found.".equals(message))
		    {
		  	     //view for images not found
	             scrollview.setVisibility(View.GONE);
                 txtPhotoMsg.setVisibility(View.VISIBLE);
			     txtPhotoMsg.setText("no images attached for this asset");
				    
			}
			else
			{
		    	scrollview.setVisibility(View.VISIBLE);
                txtPhotoMsg.setVisibility(View.GONE);
		    	
		    	LinearLayout l;
		    	//create_array of images
		    	imageIDs = new String[jsonArray.length()];
		    				    	
		        if (jsonArray.length() > 0)
   		        {
   			         	    l = new LinearLayout(mActivity);
   			                l.removeAllViews();
		    	  	        scrollview.removeAllViews();
   			    	  	   
			               for (int i=0;i < jsonArray.length();i++)
                           {
                           	 final String imageId = jsonArray.getJSONObject(i).getString("image_url");
                           	 final String imageRootUrl = jsonArray.getJSONObject(i).getString("root_url");
                           	 if (("".equals(imageRootUrl)) || imageRootUrl == null || ("null".equals(imageRootUrl))||("nullnull".equals(imageRootUrl)) )
                             {
                                    continue;
			                  }
			                   // root url for asset image
                           	   final String lImagePathFinal  = imageRootUrl + imageId;

                                 imageIDs[i] =lImagePathFinal;
                                 ImageLoader imgLoader = new ImageLoader(mActivity);
                        
                                 ImageView imageViewImg = new ImageView(mActivity);
                        
                                 imgLoader.DisplayImage(imageIDs[i], imageViewImg,70);
                                 l.addView(imageViewImg);
                                 // open full image on click
                                 imageViewImg .setOnClickListener(new View.OnClickListener() 
                                 {
                    		            @Override
                    		            public void onClick(View arg0) 
                    		            {
	                                        Intent intent = new Intent(mActivity, ImageSingleView.class);
	                                        intent.putExtra("image_path", lImagePathFinal);
	                                        mActivity.startActivity(intent);   
                    		            }
                                 });
                                 	 
                               }
   			    	  	
	                         scrollview.addView(l);
				}
				
		    }
	    }
		    
		} catch (JSONException e) 
		{
	       //empty images
		} 
	    
	    // Reached after both success and a caught JSON error, so the spinners stop either way.
	    mProgress.setVisibility(View.GONE);
	    mProgressAttachment.setVisibility(View.GONE);
	}
	
	/**
	 * Handles two request codes. 12345 with RESULT_OK completes the order if enough images were
	 * counted. 9000, from the camera upload, reloads the images whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK && requestCode == 12345) 
        {  
         	      String   wo_comment = editComments.getText().toString().replaceAll("'", "\"");
         	   
         	      // Reads the count stored by the last work or service order image load. A count
         	      // of 2 or more sends a close with status "CP"; fewer shows a refusal.
         	      int iImageCount =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getInt("IMAGE_WO_LENGTH",0);
         	      if (iImageCount >= 2) 
         	      {   
               	        // This close sends no dates or flags and shows no reply.
               	        new TaskCloseUpdateWork(mActivity, woid1,module_code1, "CP", wo_comment, "").execute(); 
         	      }
         	      else // insufficient images
         	      {
         	    	 alertDenied("NOT ENOUGH IMAGES","You must attach 2 or more images in order to complete this job.");
         	      }
        }

        // Not tied to RESULT_OK, so backing out of the upload screen still refreshes the strips.
        if (requestCode == 9000)
        {
            	new TaskGetImages_a(mActivity,woid1,module_code1,new TaskGetImages_a.GetTaskGetImagesDetailsCallback() 
                {
					@Override
					public void onTaskGetImagesDone(String result) 
					{ 
					   getImagesCompletedRequest(result, module_code1);	
					}

		        }).execute();
		}
	
	}
 
 /**
  * Shows a message whose only button is OK. With btnGoBack true, OK leaves the screen: if the
  * caller extra was "MAP" the activity just finishes; otherwise it sets result code 4 with an
  * intent naming MainActivity and then finishes.
  */
 public void alertConfirmed(String title, String message,final Context cxt,final Boolean btnGoBack)
 {
	    
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(title);
        builder.setMessage(message)
	    .setCancelable(false)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    {

		   public void onClick(DialogInterface dialog, int id) 
		   {
		   	 if (btnGoBack)
	    	 {
			   //EXIT TO MAIN SCREEN
	   		   if ("MAP".equals(caller))
	   		   {
	   			   mActivity.finish();
	   		   }
		       else
		       {
  			      Intent intent = new Intent(cxt,MainActivity.class);
	    		  mActivity.setResult(4,intent);
  			      mActivity.finish();
		       }
	    	 }
		   }
		});

	    AlertDialog alert = builder.create();
	    alert.show();
	 
 }
	 
    /**
     * Shows a message with only a Go Back button, which just dismisses it. Back and outside taps
     * cannot cancel it.
     */
    public void alertDenied(String title, String message)
    {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	    builder.setTitle(title);
    	    builder.setMessage(message)
    	    .setCancelable(false)
    	    
    	    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() 
    	    {
    		
    			public void onClick(DialogInterface dialog, int id) 
    			{
    			  // close		
    			}
    	    });

    	    AlertDialog alert = builder.create();
            alert.show();
    	
    }
 
    /**
     * Two-digit form for times: 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) 
    {
	       if (c >= 10)
	           return String.valueOf(c);
	       else
	           return "0" + String.valueOf(c);
    }
  
    /**
     * Opens a time picker seeded with the current time. "ARRIVAL" and "COMPLETE" pick the listener
     * that writes the matching field; any other value leaves the picker with no callback.
     */
    private void showTimePicker(String matchType) 
	{
		TimePickerFragment timeFragment = new TimePickerFragment();
		final Calendar c = Calendar.getInstance();

        Bundle args = new Bundle();
        args.putInt("hourOfDay",c.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", c.get(Calendar.MINUTE));          
			
        timeFragment.setArguments(args);
			
        //Assign different listener depending on matchType
        if ("ARRIVAL".equals(matchType))
        {
        	timeFragment.setCallBack(mArrivalTimeSetListener);
        }
        else if ("COMPLETE".equals(matchType))
        {
        	timeFragment.setCallBack(mCompleteTimeSetListener);
        }
					          
		timeFragment.show(getFragmentManager(), "Time Picker");
	}
	
	
	/**
	 * Opens a date picker seeded with today. "ARRIVAL" and "COMPLETE" choose the field the picked
	 * date is written to.
	 */
	private void showDatePicker(String matchType) 
	{
		DatePickerFragment dateFragment = new DatePickerFragment();
		final Calendar c = Calendar.getInstance();

        Bundle args = new Bundle();
        args.putInt("year",c.get(Calendar.YEAR));
        args.putInt("month", c.get(Calendar.MONTH));           
        args.putInt("day", c.get(Calendar.DAY_OF_MONTH));			
        dateFragment.setArguments(args);
			
        //Assign different listener depending on edittext
        if ("ARRIVAL".equals(matchType))
        {
        	dateFragment.setCallBack(ondateArrival);
        }
        else if ("COMPLETE".equals(matchType))
        {
        	dateFragment.setCallBack(ondateComplete);
        }
					          
		dateFragment.show(getFragmentManager(), "Date Picker");
	}
	
	/**
	 * Reads the filter and time preferences, binds every view used later, and starts the safety
	 * config request. onCreateView calls it before touching any of these views, and v must already
	 * be inflated.
	 */
	protected void setupUI()
	{
		
		   //determine filter
		    SharedPreferences prefsMemberShip = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);		
	        // Both values are read here once for each view that is built.
	        mobile_filter = prefsMemberShip.getString("DEF_MOBILE_FILTER", "");
	        mobile_show_time = prefsMemberShip.getString("DEF_MOBILE_SHOW_TIME", "");
		
		    //date and time section
			llTimeContainer = (LinearLayout) v.findViewById(R.id.llTimeContainer);
			// Hidden by default. It is shown below only when mobile_show_time is "YES".
			llTimeContainer.setVisibility(View.GONE);
		    
			llCloseContainer = (LinearLayout) v.findViewById(R.id.llCloseContainer);
			cbClose = (CheckBox)v.findViewById(R.id.cbClose);
			llRegulatoryIssue = (LinearLayout) v.findViewById(R.id.llRegulatoryIssue);
			llSafetyIssue = (LinearLayout) v.findViewById(R.id.llSafetyIssue);
			rgSafetyIssue = (RadioGroup) v.findViewById(R.id.rgSafetyIssue);
			
		    // The first safety button means "0" and the second means "1". getWorkDetails checks
		    // child index 1 of this group, so the "1" button must stay second.
		    rgSafetyIssue.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            // checkedId is the RadioButton selected
		        	switch (checkedId)
		            {
		            	case R.id.rg_safety_issue_1:
		                    sSafetyFlag = "0";
		                    break;
		                case R.id.rg_safety_issue_2:
		                	sSafetyFlag = "1";
		                    break;
		                default:
		                    break;
		            }
		        }
		    });	
		    
		    
			rgRegulatoryIssue = (RadioGroup) v.findViewById(R.id.rgRegulatoryIssue);
			
		    // Same mapping for the regulatory group: the first button means "0" and the second
		    // means "1".
		    rgRegulatoryIssue.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            // checkedId is the RadioButton selected
		        	switch (checkedId)
		            {
		            	case R.id.regulatory_issue_1:
		                    sRegFlag = "0";
		                    break;

		                case R.id.regulatory_issue_2:
		                	sRegFlag = "1";
		                    break;

		                default:
		                    break;
		            }

		        }
		    });	

			// Picks the system config key: "SAFETY_ISSUE" for work orders, or one key per service
			// type for other modules. An unknown service type gives "" and no request, leaving
			// both sections as the layout sets them.
			String sShowFeature = "";

			if ("WO".equals(module_code1))
			{
				sShowFeature = "SAFETY_ISSUE";
			}
			else
			{
	            if ("WATER".equals(service_type_code) || "METERING".equals(service_type_code))
	            {
	                sShowFeature = "SAFETY_ISSUE_WATER";

	            }
	            else if ("SEWER".equals(service_type_code))
	            {
	            	sShowFeature = "SAFETY_ISSUE_SEWER";
    			}

				else if ("STORM".equals(service_type_code) || "STORMWATER".equals(service_type_code))
	            {
					sShowFeature = "SAFETY_ISSUE_STORM";

	            }
	            else if ("STREETS".equals(service_type_code))
	            {
	            	sShowFeature = "SAFETY_ISSUE_STREETS";
    			}
				
	            else
	            {
	            	sShowFeature = "";
	            }
			}
			
			
			if (!("".equals(sShowFeature)))
			{
			   // if true visible, else leave hidden w/ no flagging
			   new GetSystemConfig(mActivity, 
					                          sShowFeature, 
		                 new GetSystemConfig.FragmentCallback() 
	                     {
	                        @Override
						   public void onTaskDone(Context ctx,  String result_json) 
	                      {
							try 
							{
							    //get json array
								JSONArray jsonArray = new JSONObject(result_json).getJSONArray("SystemConfig");
								
								// Every entry sets the visibility of both sections, so the last
								// entry decides.
								for (int i=0; i < jsonArray.length(); i++)
								{
									// Only the exact text "YES" shows them.
									boolean blnShowSafety = "YES".equals(jsonArray.getJSONObject(i).getString("return_message")) ? true : false;
								
									if (blnShowSafety) //show or hide w/ boolean
									{
										// One config key controls both the safety and the
										// regulatory section.
										blnShowSafetySection = true;
										blnShowRegSection    = true;
										
										llSafetyIssue.setVisibility(View.VISIBLE);
										llRegulatoryIssue.setVisibility(View.VISIBLE);
			
									}
									else
									{
										llSafetyIssue.setVisibility(View.GONE);
										llRegulatoryIssue.setVisibility(View.GONE);
								
									}
							    
								}//for
					
							}// try 
							catch (JSONException e)
							{
                                // A bad reply hides both sections.
                                e.printStackTrace();
                                llSafetyIssue.setVisibility(View.GONE);
                                llRegulatoryIssue.setVisibility(View.GONE);
					
							}
					}// on task done
	    
				}).execute();
							
			}
		   
		   //date selectors
		   if ("YES".equals(mobile_show_time))
	       {
		       // When the time section is shown, its fields and picker buttons are bound here.
		       // When it is hidden they stay null.
		       llTimeContainer.setVisibility(View.VISIBLE);

		    	// Get current date / time
				final Calendar c  = Calendar.getInstance();
				day               = c.get(Calendar.DAY_OF_MONTH);
				month             = c.get(Calendar.MONTH);
				year              = c.get(Calendar.YEAR);
				mhour             = c.get(Calendar.HOUR_OF_DAY);
				mminute           = c.get(Calendar.MINUTE);
	
				//date button and text controls		
				txtArrivalDate       = (EditText) v.findViewById(R.id.txtArrivalDate);
				txtArrivalTime       = (EditText) v.findViewById(R.id.txtArrivalTime);
				txtCompleteDate      = (EditText) v.findViewById(R.id.txtCompleteDate);
				txtCompleteTime      = (EditText) v.findViewById(R.id.txtCompleteTime);
			
				// Button controls.
				ImageButton btnManualArrivalDate     = (ImageButton) v.findViewById(R.id.imageArrivalDateButton); 
				ImageButton btnManualArrivalTime     = (ImageButton) v.findViewById(R.id.imageArrivalTimeButton); 
				ImageButton btnManualCompleteDate    = (ImageButton) v.findViewById(R.id.imageCompleteDateButton); 
				ImageButton btnManualCompleteTime    = (ImageButton) v.findViewById(R.id.imageCompleteTimeButton); 
					  
				//date dialog listener
				btnManualArrivalDate.setOnClickListener
				(new View.OnClickListener()
			    {
					@Override
					public void onClick(View v){

					showDatePicker("ARRIVAL");
					
					}
			
			    });
			
			
				//time dialog listener
				btnManualArrivalTime.setOnClickListener
				(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						showTimePicker("ARRIVAL");
	
					}
	
	    		});
			
				//date dialog listener
				btnManualCompleteDate.setOnClickListener
				(new View.OnClickListener(){
					@Override
					public void onClick(View v){
							showDatePicker("COMPLETE");
	
						}
	
		    	});
			
				//time dialog listener
				btnManualCompleteTime.setOnClickListener
				(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						showTimePicker("COMPLETE");
	
					}
	
		       });
	 
	    }
				
	   //default the close work order flag to unselected
	    SharedPreferences prefRemoteCall = this.getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    // close_work_order is reset to false each time the view is set up, so a box ticked on an
	    // earlier order does not carry over.
	    SharedPreferences.Editor  editRemoteCall = prefRemoteCall.edit();
		
	    // set default value
	    editRemoteCall.putBoolean("close_work_order", false);
		editRemoteCall.commit();	    

	    // Only the "SUPERVISOR" filter sees the close box. Its state is written straight to
	    // close_work_order.
	    if ("SUPERVISOR".equals(mobile_filter))
		{
		    llCloseContainer.setVisibility(View.VISIBLE);
		    // The listener writes the preference at once, so the choice holds until setupUI resets
		    // it.
		    cbClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {
		        	
			    	//modify shared preference
			    	   SharedPreferences prefRemoteCall = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
			    	   SharedPreferences.Editor  editRemoteCall = prefRemoteCall.edit();
			    	   // get first boolean
					   blnClose = prefRemoteCall.getBoolean("close_work_order", false);
		        	
		        	// Checked means close with "C"; unchecked returns to "CP".
		        	if (isChecked)
		        		{
		        		    // set to true mark close ticket instead.
		        			blnClose = true;
		        			editRemoteCall.putBoolean("close_work_order", blnClose);
		        			editRemoteCall.commit();
		        			
		        		}
		        		else {
		        			blnClose = false;
		        			editRemoteCall.putBoolean("close_work_order",blnClose);
		        			editRemoteCall.commit();
		        			 
		        		}
		        	
		        }
		    });
		}
		else
		{
		    //supervisor only
		    llCloseContainer.setVisibility(View.GONE);
		}
				
		// These bindings must come before onCreateView sets labels, visibility and listeners on
		// them.
		txtLabelLoction           = (TextView) v.findViewById(R.id.txtLabelLoction);
		txtLocationActionLabel    = (TextView) v.findViewById(R.id.txtLocationActionLabel);
		llAssetAttachment         =  (LinearLayout) v.findViewById(R.id.llAssetAttachment);
		
		llLocation         	      =  (LinearLayout) v.findViewById(R.id.llLocation);
		llLocationCIS             =  (LinearLayout) v.findViewById(R.id.llLocationCIS);
		
		tvCode         =  (TextView) v.findViewById(R.id.wo_code);
		tvwo_desc      =  (TextView) v.findViewById(R.id.wo_desc);
		tvrequest_date =  (TextView) v.findViewById(R.id.request_date);
		tvrequest_time =  (TextView) v.findViewById(R.id.request_time);
		tvwo_due_date  =  (TextView) v.findViewById(R.id.wo_due_date);
		icCamera       =  (ImageView) v.findViewById(R.id.iconCamera);
		iconEquipment  =  (ImageView) v.findViewById(R.id.iconEquipment);
		iconJE         =  (ImageView) v.findViewById(R.id.iconJE);
		icNonstock     =  (ImageView) v.findViewById(R.id.iconNonstock);
		iconStreetCut  =  (ImageView) v.findViewById(R.id.iconStreetCut);
		llStreetCut  	  =  (LinearLayout) v.findViewById(R.id.llStreetCut);
		icExpand       =  (ImageView) v.findViewById(R.id.iconExpand);
		icExpandCIS    =  (ImageView) v.findViewById(R.id.iconExpandCIS);
		icMaterial     =  (ImageView) v.findViewById(R.id.iconMaterial);
		icLabor        =  (ImageView) v.findViewById(R.id.iconLabor);
		icHold         =  (ImageView) v.findViewById(R.id.iconHold);
		icAssign       =  (ImageView) v.findViewById(R.id.iconAssign);
		
		//attachments
		scrollview             = (HorizontalScrollView) v.findViewById(R.id.scrollview_layout);
		txtPhotoMsg            = (TextView) v.findViewById(R.id.txtPhotoMsg);
		
		
		scrollviewattach          = (HorizontalScrollView) v.findViewById(R.id.scrollview_attachment_layout);
		txtAttachmentMsg          = (TextView) v.findViewById(R.id.txtAttachmentMsg);

		// Both spinners are hidden after each image reply.
		mProgressAttachment       = (ProgressBar) v.findViewById(R.id.progressBarAttachment);
		mProgress                 = (ProgressBar) v.findViewById(R.id.progressBarUpload);

		btnSubmit    = (Button) v.findViewById(R.id.btnSubmit);
		// Task container, cleared and refilled by getWorkDetails and by onRemoteCallComplete.
		LL           = (LinearLayout) v.findViewById(R.id.llContent);
		llAssetInfo  = (LinearLayout) v.findViewById(R.id.llAssetInfo);
		editComments = (EditText) v.findViewById(R.id.etComments);
		tvwo_notes   = (TextView) v.findViewById(R.id.wo_notes);
		btnSaveComment = (Button) v.findViewById(R.id.btnSaveComment);

	}
	
	/**
	 * Static callback that rebuilds the task container with plain task and asset text rows from a
	 * work detail reply, sets the header labels and the comment box, and starts asset info and
	 * image requests. It uses the static views and woid1, so a fragment must have bound them
	 * first. It adds no task check boxes, so a close after it finds none checked and sends status
	 * "A".
	 */
	public static void  onRemoteCallComplete(String JSONString, Context cxt)
	{
		RelativeLayout.LayoutParams params;
		// Both containers are emptied even when the reply later fails to parse.
		LL.removeAllViews();
		LL.refreshDrawableState();
		llAssetInfo.removeAllViews();
		llAssetInfo.refreshDrawableState();
		
		try 
		{
			JSONArray jsonArray = new JSONObject("{'WorkDetail':" + JSONString + "}").getJSONArray("WorkDetail");
			String saasset_code = "";
			String asset_id = "";
			String task_desc = "";
			String wo_code = "";
			String priority = "";
			String wo_desc = "";
			String field_ops = "";
			String so_wo_status_code = "";
			String full_name = "";
			String phone = "";
			String e_mail = "";
			String request_date = "";
			String request_time = "";
			String wo_due_date = "";
			String completed = "";
			String complete_date = "";
			String complete_time = "";
			String rec_source_ref = "";
			String fop_name = "";
			String task_complete_date="";
			String crew_comment="";
			String asset_desc = "";
			// An empty reply leaves the containers empty, and the comment box is cleared because
			// crew_comment stays "".
			if (jsonArray.length() > 0) 
			{
		
			    // Updates the static wo_type used by the hold dialog.
			    wo_type = "";
			    wo_code = jsonArray.getJSONObject(0).getString("wo_code").toString();
				priority = jsonArray.getJSONObject(0).getString("priority").toString();
				wo_desc = jsonArray.getJSONObject(0).getString("wo_desc").toString();
				field_ops = jsonArray.getJSONObject(0).getString("field_ops").toString();
				so_wo_status_code = jsonArray.getJSONObject(0).getString("so_wo_status_code").toString();
				wo_type = jsonArray.getJSONObject(0).getString("wo_type").toString();
				full_name = jsonArray.getJSONObject(0).getString("full_name").toString();
				phone = jsonArray.getJSONObject(0).getString("phone").toString();
				e_mail = jsonArray.getJSONObject(0).getString("e_mail").toString();
				request_date = jsonArray.getJSONObject(0).getString("request_date").toString();
				request_time = jsonArray.getJSONObject(0).getString("request_time").toString();
				wo_due_date = jsonArray.getJSONObject(0).getString("wo_due_date").toString();
				completed = jsonArray.getJSONObject(0).getString("completed").toString();
				complete_date = jsonArray.getJSONObject(0).getString("complete_date").toString();
				complete_time = jsonArray.getJSONObject(0).getString("complete_time").toString();
				rec_source_ref = jsonArray.getJSONObject(0).getString("rec_source_ref").toString();
				fop_name = jsonArray.getJSONObject(0).getString("fop_name").toString();
				saasset_code = jsonArray.getJSONObject(0).getString("asset_code").toString();
				asset_id = jsonArray.getJSONObject(0).getString("asset_id").toString();
		
				// The code label is filled but hidden.
				tvCode.setVisibility(View.GONE);
			    tvCode.setText("W.O. #: " + wo_code);
   		        tvwo_desc.setText("Desc: " + wo_desc);
   		        tvrequest_date.setText("Request Date: " + request_date);
   		        
   		        // A request_time of "0" hides the time label. The shown code sets it hidden only,
   		        // never visible again.
   		        if ("0".equals(request_time))
   		        {
   		        	tvrequest_time.setVisibility(View.GONE);
   		        }
   		        else
   		        {
   		        	tvrequest_time.setText("Request Time: " + request_time);
   		        }
   		        tvwo_due_date.setText("Due Date: " + wo_due_date);
		
			        params = new RelativeLayout.LayoutParams(
				      		      RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			        
		            LL.setOrientation(LinearLayout.VERTICAL);
				    //separator line params
				    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				             RelativeLayout.LayoutParams.MATCH_PARENT, 2);

				    crew_comment = "";
				    for (int i=0;i < jsonArray.length();i++)
	                {
                                task_desc = jsonArray.getJSONObject(i).getString("task_desc").toString();
	                            task_complete_date= jsonArray.getJSONObject(i).getString("task_complete_date").toString();
	                            // The crew comments of all rows are joined with no separator.
	                            crew_comment = crew_comment + jsonArray.getJSONObject(i).getString("crew_comment").toString();
	                            asset_desc = jsonArray.getJSONObject(i).getString("asset_desc").toString();
	                            
                                TextView vTaskDesc= new TextView(cxt);
                                vTaskDesc.setText("Task: " + task_desc);
                                vTaskDesc.setTextColor(Color.rgb(68, 68, 68));
                                vTaskDesc.setTextSize(18);
          
                                params.bottomMargin += 20;
                                params.leftMargin += 10;
                                vTaskDesc.setLayoutParams(params);   
                                LL.addView(vTaskDesc,params);
                          
                                // asset desc
                                TextView vAssetDesc= new TextView(cxt);
                                vAssetDesc.setText("Asset Desc: " + asset_desc);
                                vAssetDesc.setTextColor(Color.rgb(68, 68, 68));
                                vAssetDesc.setTextSize(18);
                                  
                                params.bottomMargin += 20;
                                params.leftMargin += 10;
                                vAssetDesc.setLayoutParams(params);   
                                LL.addView(vAssetDesc,params);
                          
                                //no separator before the first row
                                if (i > 0 )
                                {
                                     // From the second row on, a 2-pixel grey line is added after
                                     // that row's asset line.
                                     View vLine= new View(cxt);
                                     vLine.setBackgroundColor(Color.LTGRAY);
                                     vLine.setLayoutParams(params2);   
                                     LL.addView(vLine,params2);
                                }
	                            
		               }// for loop              

		               // Requests asset info for the first row's asset code, then images for its
		               // asset and for the order.
		               new TaskGetAssetInfo(cxt, saasset_code)
	                   .execute();    
		    
		               new TaskGetImages(cxt,asset_id,"hpm_asset")
	                   .execute(); 
   
		               new TaskGetImages(cxt,woid1,"WO")
	                   .execute(); 
			}
		        
		        // Replaces the comment box text even when the user had typed something, unlike
		        // getWorkDetails.
		        editComments.setText(crew_comment);
			   
	      } 
		catch (JSONException e) 
		{
		     e.printStackTrace();
		     
		}
	}
	
	/**
	 * Static callback that adds warranty start and expiry lines to the asset info panel. When both
	 * dates are missing, it adds a "details are not available" line instead.
	 */
	public static void  onGetAssetCallComplete(Context cxt,String JSONString)
	{
		RelativeLayout.LayoutParams paramSub = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		llAssetInfo.setOrientation(LinearLayout.VERTICAL);
		String warranty_start_date ="";
		String warranty_expire_date ="";
		try 
		{
			JSONArray jsonArray = new JSONObject("{'AssetInfo':" + JSONString + "}").getJSONArray("AssetInfo");
			if (jsonArray.length() > 0) 
			{
			    warranty_start_date=jsonArray.getJSONObject(0).getString("warranty_start_date").toString();
				warranty_expire_date=jsonArray.getJSONObject(0).getString("warranty_expire_date").toString();
				
				// Empty or "null" means no start date.
				if ("".equals(warranty_start_date) || "null".equals(warranty_start_date))
				{  }
				else
				{  	
		      	    TextView tvInfo= new TextView(cxt);
		      	    tvInfo.setText("Warranty Start Date: " + warranty_start_date);
		      	    tvInfo.setTextColor(Color.WHITE);
		      	    tvInfo.setTextSize(18);

                    // Margins grow on the shared params. A start line is added with top 20 and
                    // left 10, and an expiry line after it with top 30 and left 20.
                    paramSub.topMargin += 20;
                    paramSub.leftMargin += 10;
                    tvInfo.setLayoutParams(paramSub);
	                llAssetInfo.addView(tvInfo,paramSub);
				}
				
				if ("".equals(warranty_expire_date) || "null".equals(warranty_expire_date))
				{  }
				else
				{  		
		      	    TextView tvInfo= new TextView(cxt);
		      	    tvInfo.setText("Warranty Expire Date: " + warranty_expire_date);
		      	    tvInfo.setTextColor(Color.WHITE);
		      	    tvInfo.setTextSize(18);
		      	    
                    paramSub.topMargin += 10;
                    paramSub.leftMargin += 10;
                    
                    tvInfo.setLayoutParams(paramSub);
	                llAssetInfo.addView(tvInfo,paramSub);
	            }
				
				// Only when both dates are missing.
				if (("".equals(warranty_expire_date) || "null".equals(warranty_expire_date)) && ("".equals(warranty_start_date) || "null".equals(warranty_start_date)))
				{ 
		      	    TextView tvInfo= new TextView(cxt);
		      	    tvInfo.setText("details are not available for this asset.");
		      	    tvInfo.setTextColor(Color.WHITE);
		      	    tvInfo.setTextSize(18);

                    paramSub.topMargin += 20;
                    paramSub.leftMargin += 10;
                    
                    tvInfo.setLayoutParams(paramSub);
	                llAssetInfo.addView(tvInfo,paramSub);
	            }
				
	        }
		        
	   } 
		catch (JSONException e)
		{
		    e.printStackTrace();
		}
	}
	
	
	 /**
	  * Static counterpart of getImagesCompletedRequest. "WO" fills the attachment strip and stores
	  * the image count; any other module fills the asset photo strip. Entries with a missing root
	  * are skipped the same way, and both spinners are hidden at the end, even after a JSON error.
	  */
	 public static void onGetImagesComplete(final Context cxt,String job,String module)
	 {
	  try 
	  {
	       JSONArray jsonArray = new JSONObject("{'Images':"  + job + "}").getJSONArray("Images");
	    	// An empty array throws here, so nothing after it runs, and the catch leads on to
	    	// hiding the spinners.
	    	String message_url = jsonArray.getJSONObject(0).getString("image_url");
			
	    	// Any module other than "WO", including "SO", goes to the asset photo strip here.
	    	if ("WO".equals(module)) 
	    	{
		         if ("null".equals(job) || job == null)
		         {
		        	txtAttachmentMsg.setVisibility(View.VISIBLE);
		            txtAttachmentMsg.setText("no images are available for this asset");
		         }
		         else
		         {
                   txtAttachmentMsg.setVisibility(View.GONE);
			    	
			    	LinearLayout l;
			    	//create_array of images
			    	imageIDs = new String[jsonArray.length()];
			    	// store image count
			    	SharedPreferences pre = cxt.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor edit = pre.edit();		   
			        // The stored count includes skipped entries, as in getImagesCompletedRequest.
			        edit.putInt("IMAGE_WO_LENGTH", jsonArray.length());  
			    				    	
			        edit.commit();
			    	if (jsonArray.length() > 0)
	   		        {
	   			         	    l = new LinearLayout(cxt);
	   			                l.removeAllViews();
	   			    	  	    // A HorizontalScrollView takes one child only, so the old strip
	   			    	  	    // goes first.
	   			    	  	    scrollviewattach.removeAllViews();
	   			    	  	   
	   				               for (int i=0;i < jsonArray.length();i++)
	                               {
	                           	     final String imageId = jsonArray.getJSONObject(i).getString("image_url");
	                           	     final String imageRootUrl = jsonArray.getJSONObject(i).getString("root_url");
	                           	 	 if (("".equals(imageRootUrl)) || imageRootUrl == null || ("null".equals(imageRootUrl))||("nullnull".equals(imageRootUrl)) )
	                                 {
	                                        continue;
	                                 }
	                           	     final String lImagePathFinal = imageRootUrl + imageId;
	                           	     imageIDs[i] =  lImagePathFinal;
	                                 ImageLoader imgLoader = new ImageLoader(cxt);
	                        
	                                 ImageView imageViewImg = new ImageView(cxt);
	                        
	                                 imgLoader.DisplayImage(imageIDs[i], imageViewImg,70);
	                                 l.addView(imageViewImg);
	                                 // open full image on click
	                                 imageViewImg .setOnClickListener(new View.OnClickListener() 
	                                 {
	                                            @Override
	                                            public void onClick(View arg0) {
		                                        // The given context starts the viewer.
		                                        Intent intent = new Intent(cxt, ImageSingleView.class);
		                                        intent.putExtra("image_path", lImagePathFinal);
		                                        cxt.startActivity(intent);   
	                                            }
	                                 });
	                                 	 
	                               }
	   			    	  	
		                         scrollviewattach.addView(l);
					}
					
			    }
	         
	    } // wo
	    else
	    {
	    	if ("null".equals(job) || job == null)
	    	{
	    		txtPhotoMsg.setVisibility(View.VISIBLE); 
	    		txtPhotoMsg.setText("no images are available for this asset");   	    	
	    	}
			else
			{
	    		txtPhotoMsg.setVisibility(View.GONE); 
		    	
		    	LinearLayout l;
		    	//create_array of images
		    	imageIDs = new String[jsonArray.length()];
		    				    	
		        if (jsonArray.length() > 0)
   		        {
   			         	    l = new LinearLayout(cxt);
   			                l.removeAllViews();
		    	  	        scrollview.removeAllViews();
   			    	  	   
			               for (int i=0;i < jsonArray.length();i++)
                           {
                           	 final String imageId = jsonArray.getJSONObject(i).getString("image_url");
                           	 final String imageRootUrl = jsonArray.getJSONObject(i).getString("root_url");
                           	 if (("".equals(imageRootUrl)) || imageRootUrl == null || ("null".equals(imageRootUrl))||("nullnull".equals(imageRootUrl)) )
                             {
                                    continue;
			                  }
			                   // root url for asset image
                           	   final String lImagePathFinal  = imageRootUrl + imageId;

                                 imageIDs[i] =lImagePathFinal;
                                 ImageLoader imgLoader = new ImageLoader(cxt);
                        
                                 ImageView imageViewImg = new ImageView(cxt);
                        
                                 imgLoader.DisplayImage(imageIDs[i], imageViewImg,70);
                                 l.addView(imageViewImg);
                                 // open full image on click
                                 imageViewImg .setOnClickListener(new View.OnClickListener() 
                                 {
                    		         @Override
                    		         public void onClick(View arg0) 
                    		         {
	                                     Intent intent = new Intent(cxt, ImageSingleView.class);
	                                     intent.putExtra("image_path", lImagePathFinal);
	                                     cxt.startActivity(intent);   
                    		         }
                                 });
                                 	 
                               }
   			    	  	
	                         scrollview.addView(l);
				}
				
		    }
	    }
		    
	  } 
	  catch (JSONException e) 
	  {
          //
	  } 
	    
	  mProgress.setVisibility(View.GONE);
	  mProgressAttachment.setVisibility(View.GONE);
	 }
 
 /**Status change comment dialog**/
 public void alertDialogComments(final Context context,final String woid, final String status,final SaveStatusTask.FragmentCallback Tab1Callback)
 {
	 	    // Builds the status change dialog. Its own button validates the comment and sends
	 	    // SaveStatusTask with this order's id, the static wo_type, the status and the
	 	    // upper-cased comment. Cancel just closes it.
	 	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 	    
		    LayoutInflater li = LayoutInflater.from(context);
		    final View textEntryView = li.inflate(R.layout.popup_comment_a, null);
	 	    
	 	    builder.setView(textEntryView);
	 	    builder.setCancelable(false)
	 		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	 		    {

	 					public void onClick(DialogInterface dialog, int id) 
	 					{
                           // close
	 						dialog.cancel();
	 					}
	 		    });

	 	    // Created before the button listener so the listener can dismiss it.
	 	    final AlertDialog dialog = builder.create();
		  
		   Button button = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
		   button.setOnClickListener(new View.OnClickListener() 
		   {

				public void onClick(View v) 
				{
					
				  // Upper-cased, then single quotes become double quotes: "can't reach" becomes
				  // "CAN"T REACH".
				  String   wo_comment = ((EditText) textEntryView.findViewById(R.id.statusComments)).getText().toString().toUpperCase().replaceAll("'", "\"");
					
				  //call task with comments
				  if (!("".equals(wo_comment) ))
				  {
				      // The request is sent and the dialog dismissed without waiting for a reply.
				      new  SaveStatusTask( context,  woid,  wo_type,  status,  wo_comment,Tab1Callback).execute();
						
					  dialog.dismiss();
				  }
				  else
				  {
		    	       // An empty reason closes the dialog and shows a warning, so the user must
		    	       // reopen it.
		    	       dialog.dismiss();
				       alertNotification(context,"Warning","You must enter a reason before submitting a status change.");
				       
				  }	
				}

		   });
                    
                  dialog.show();
                } 
 
	  
 /**
  * Non-cancellable message with one Cancel button that closes it.
  */
 public void alertNotification(Context cxt,String title, String message)
 {
	 	    AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
	 	    builder.setTitle(title);
	 	    builder.setMessage(message )
		       .setCancelable(false)
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		    {

					public void onClick(DialogInterface dialog, int id) 
					{
					  dialog.cancel();
						
					}
		    });

		   AlertDialog alert = builder.create();
		   alert.show();
  }
  
  
  /**
   * Shows or hides the location panel.
   */
  public void updateUI(boolean flag)
  {
    
        if (flag) 
        {
              //show locater at bottom of screen
      		  llLocation.setVisibility(View.VISIBLE);
       } 
       else 
       {
              //hide locater
      		  llLocation.setVisibility(View.GONE);
       }
  }  
    
    /**
     * Sends the ticked conditions for one task row's record id. The list is read when the task is
     * built, so the caller clearing conditions_list right afterwards does not change what is sent.
     */
    private void saveConditionsList(String woid, String wo_rec_id)
    {
      	   new SaveConditions(mActivity,module_code1,woid, wo_rec_id, conditions_list,"",
      	   new SaveConditions.SaveConditionWorkCallback() 
      	   {	
      		  @Override
      		  public void onSaveConditionDone(String result) 
      	      {
                   // The raw reply is shown as the message, whether the save worked or not.
                   alertConfirmed("Message", result,mActivity, false);
                   conditions_list="";
      	      }
      	      
      	  }).execute();
      	   
    }
    
    /**
     * Closes a service order with the conditions ticked in the closeTicket dialog. The status rule
     * matches closeWOTicket: "A" with no checked task box, otherwise "C" or "CP". Dates are read
     * without being checked again, since saveWork already required them.
     */
    private void saveAndClose()
    {
    	String ticketStatusCode = prefsGeneral.getBoolean("close_work_order", false) ? "C" : "CP";
    	String status_code ="";
		// Cleared before loopTasks so only this attempt's checked ids are collected.
		qand="";
		stringcheckboxarray="";
		
		loopTasks(LL);
		// if no task checked, just close.
		status_code = "".equals(stringcheckboxarray) ? "A" : ticketStatusCode ;
        // Shows the codes about to be sent.
        Toast.makeText(mActivity, "Save Conditions " + conditions_list , Toast.LENGTH_LONG).show();
				// Single quotes are turned into double quotes before sending.
				String wo_comment = editComments.getText().toString().replaceAll("'", "\"");
				
                if ("YES".equals(mobile_show_time))
    	    	{
    	    		//gets user input --
    		    	sArrivalDate = txtArrivalDate.getText().toString();
    	    		sCompleteDate = txtCompleteDate.getText().toString();
    	    		sArrivalTime = txtArrivalTime.getText().toString();
    	    		sCompleteTime = txtCompleteTime.getText().toString();
    	    	}
    	    	else
    	    	{
    	    		sArrivalDate = "";
    	    		sCompleteDate = "";
    	    		sArrivalTime = "";
    	    		sCompleteTime = "";
    	    	}

				// Same request as in closeWOTicket, with conditions_list in the conditions slot.
				new TaskCloseUpdateWork_c(mActivity, woid1, this.module_code1,status_code, wo_comment, conditions_list, sArrivalDate, sCompleteDate,
						                  sArrivalTime, sCompleteTime,sSafetyFlag, sRegFlag,new TaskCloseUpdateWork_c.TaskCloseUpdateWorkCallback() 
			           {	
				  
					         @Override
					         public void onTaskCloseDone(String result) 
				             {
				    	
				                 String JSONString="{'WorkOrderClose':" + result + "}";
				                 try 
				                 {
				                    mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
				                    // Parsed like the work order close reply. "SUCCESS" in any
				                    // case finishes the screen through alertConfirmed.
				                    String message = new JSONObject(JSONString).getJSONArray("WorkOrderClose").getJSONObject(0).getString("return_message").toString();
					                if ("SUCCESS".equals(message.toUpperCase()))
					                {
						                alertConfirmed("Success","Work Order completed successfully",mActivity, true);
					                }
					                else
					                {
						                alertConfirmed("Message",message,mActivity, false);
					                }
					
			                  } 
				                 catch (JSONException e)
				                 {
				            	   e.printStackTrace();
				            	   alertConfirmed("Message","There was an error saving this work order. Please contact Support",mActivity, false);
				             }
					
				        }
		        }).execute();
    	
    	}
    
    /**
     * Asks how the job safety analysis was handled (created, reviewed or not) and takes optional
     * comments. It then closes the order and records the answer with saveJSA. Choosing "NO" needs
     * a comment, and choosing nothing shows a warning.
     */
    private void showJSADialog(final String woid, final String module_code, final String wo_comment)
	{
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	LayoutInflater inflater = mActivity.getLayoutInflater();
    	final View textEntryView= inflater.inflate(R.layout.popup_jsa_verification, null);
    	builder.create();
    	
   		builder.setView(textEntryView);
		
		// Not cancelable, so only Submit or Cancel closes it.
		builder.setCancelable(false)
		         .setPositiveButton("Submit", new DialogInterface.OnClickListener() {	
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before validation, so after a failed check the user
						// must start the save again.
						dialog.cancel();
						mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
						
						// Single quotes in the JSA comments become double quotes.
						String   sComments = ((EditText) textEntryView.findViewById(R.id.txtCommentText)).getText().toString().replaceAll("'", "\"");
						
				        RadioGroup radioGroup= (RadioGroup) textEntryView.findViewById(R.id.radioGroup);
				        int selectedId=radioGroup.getCheckedRadioButtonId();
				         
				        String sSelected = "";
				         
				        // Each radio id maps to the text saved with the JSA record. With no
				        // selection the text stays "".
				        if(selectedId==R.id.radioButtonCreated)
				        {
				        	sSelected="CREATED";
				        	
				        }
				          else if(selectedId==R.id.radioButtonReviewed)
				          {
				        	  sSelected="REVIEWED";
				          }
				          else if(selectedId==R.id.radioButtonNo)
				          {
				        	  sSelected="NO";
				          }
				        	  
				          // "NO" with empty comments stops here. "NO" with comments, or either of
				          // the other answers, goes on.
				          if ("NO".equals(sSelected) && "".equals(sComments))
				          {
					       	   alertNotification(mActivity,"Comments Required","You must enter comments if the JSA has not been reviewed.");
					       
						        return;
						
				          }
				          else
				          {
				        	  if (!("".equals(sSelected)))
			                  {
				        		 if ("WO".equals(module_code))
				        		 {
				        			 // close and save JSA 
					        		 closeWOTicket(woid, module_code, wo_comment);	
					        		 // closeWOTicket only starts its request, so the JSA record is
					        		 // sent right away without waiting for the close reply.
					        		 saveJSA(woid, "WO", sSelected, sComments);
				        		 }
				        		 else
				        		 {
				        			 //SO
				        			 closeTicket();
				        			 // closeTicket only fetches conditions and shows its dialog,
				        			 // so the JSA record is sent before the user saves that
				        			 // dialog.
				        			 saveJSA(woid, "SO", sSelected, sComments);

				        		 }
			                  }
			                  else
			                  {
	                              // Shown when Submit is pressed with no answer chosen. The dialog
	                              // is already closed by then.
	                              alertNotification(mActivity,"JSA Selection Required","You must a JSA value.");
			                  }
				          }// else 
						 
					 }// jsa
		     })
		     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
		                 dialog.cancel();
			             }
		    });
		
		// The layout's own save button is hidden, since Submit does the work.
		Button button = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
	    button.setVisibility(View.GONE);
		
    	builder.show();
	}
 
 
/**
 * Inspection warning. Proceed goes straight to saveWork, skipping the inspection test, and Go Back
 * just closes.
 */
public void alertCompletedInspection(Context context,String title, String message)
 {
	 	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 	    builder.setTitle(title);
	 	    builder.setMessage(message )
		       .setCancelable(false)
		       .setPositiveButton("Proceed", new DialogInterface.OnClickListener() 
		       {

					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						// Proceed runs saveWork directly, so the comment, date and reliability
						// checks still apply.
						saveWork();						
					}
		    })
		    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() 
		    {

					public void onClick(DialogInterface dialog, int id) 
					{
					  dialog.cancel();
						
					}
		    });

		   AlertDialog alert = builder.create();
		   alert.show();
	  
 }


/**
 * Saves a cause or resolution code for one task row, with type "CAUSE" or "RESOLUTION". It then
 * reloads the order so the row text and the selection flags reflect the save.
 */
private void saveReliabilityResult(String work_record,String module_code, String ref,String type)
{

	   new SaveReliabilityResults(mActivity, module_code, work_record, ref, type,
	   new SaveReliabilityResults.FragmentCallback() 
	   {
           @Override
          public void onTaskDone(String result) 
		   {
              // The reload refreshes blnCauseSelected and blnResolutionSelected, which saveWork
              // tests.
              getWorkDetails();
           }
        
       }).execute();    
}

/**
 * Saves a fail reason code for one task row, then reloads the order.
 */
private void saveFailReason(String work_record,String module_code, String ref)
{
	   new SaveFailReason(mActivity, module_code, work_record, ref,
	   new SaveFailReason.FragmentCallback() 
	   {
        @Override
       public void onTaskDone(String result) 
		   {
           // The reload refreshes blnFailSelected for saveWork.
           getWorkDetails();
           }
        
       }).execute();    
}

/**
 * Records the JSA answer and comment for the order. Nothing is done with the reply.
 */
private void saveJSA(String work_record,String module_code, String ref,String result)
{
   
   new SaveJSA(mActivity, module_code, work_record, ref, result,
   new SaveJSA.FragmentCallback() 
   {
    @Override
     public void onTaskDone(String result) {
       }
   }).execute();    
}

/**
 * Conditions list adapter. Each row shows the code in brackets and a check box with the name.
 * Ticking or unticking a box adds its code to conditions_list or removes it.
 */
private class  MyCustomAdapter extends ArrayAdapter<GISLayer> 
{
	
	  private ArrayList<GISLayer> conditionList = new  ArrayList<GISLayer>();	  
		   /*******************
		   *  
		   * @param context : calling context
		   * @param textViewResourceId : row layout id
		   * @param conditionList : items to display
		   * ****************/
		   
		  public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<GISLayer> conditionList) 
			{
			     super(context, textViewResourceId, conditionList);
			     // Keeps its own list, which getView reads by position.
			     this.conditionList.addAll(conditionList);
			}

			private class ViewHolder  {
			   TextView code;
			   CheckBox name;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{

			    ViewHolder holder = null;
			    
			    // A row view is inflated only when none is recycled, and its click listener is
			    // attached once. The listener reads the item from the box's tag, which getView
			    // resets on every bind, so a reused row acts on the item it shows now.
			    if (convertView == null) {
				    LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    convertView = vi.inflate(R.layout.listview_checkbox_row, null);
			
				    holder = new ViewHolder();
				    holder.code = (TextView) convertView.findViewById(R.id.code);
				    holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				    convertView.setTag(holder);
			
				    holder.name.setOnClickListener(new View.OnClickListener() {  
				
							    public void onClick(View v) 
							    {  
								    CheckBox cb = (CheckBox) v ;  
								    GISLayer condition = (GISLayer) cb.getTag(); 
								    
								    // Ticking appends the code, with a comma unless the list is
								    // empty: ticking 12 then 15 gives "12,15".
								    if (cb.isChecked())
								     {
								    	   Toast.makeText(mActivity,"Condition Selections: " + condition.getCode(), Toast.LENGTH_LONG).show();
								    	   // The model's selected state keeps the tick when the
								    	   // row is recycled.
								    	   condition.setSelected(cb.isChecked());
								    	   // Codes are joined with a comma.
								    	   conditions_list+= ("".equals(conditions_list) ? "" : ",") + condition.getCode();
								    	   
								    	   // Leaves qand as ",". Both close paths reset it before
								    	   // collecting task ids.
								    	   qand = ",";
								     }
									else
									{
									   // REMOVE FROM LIST .
									   condition.setSelected(false);
									   // Unticking removes every occurrence of the code.
									   conditions_list = removeConditionCode(conditions_list, condition.getCode());
									}
							
							  } // onClick  
				    }); // listener
	   
			    }// if null 
			    else 
			    {
				    holder = (ViewHolder) convertView.getTag();
			    }
		
			    // Data comes from the adapter's own copy, by position.
			    GISLayer condition = conditionList.get(position);
			    holder.code.setText(" (" +  condition.getCode() + ")");
			    holder.name.setText(condition.getName());
			    // setChecked does not fire the click listener, so binding a row does not change
			    // conditions_list.
			    holder.name.setChecked(condition.isSelected());
			    holder.name.setTag(condition);
		
			    return convertView;
		    
			}

}


/**
 * Returns the comma-separated list without the given code.
 */
private String removeConditionCode(String list, String code)
{
	// Rebuilds the list without the code: "12,15,12" minus "12" gives "15". Empty parts are
	// dropped, so "" stays "".
	StringBuilder sb = new StringBuilder();
	for (String s : list.split(","))
	{
		if (!s.isEmpty() && !s.equals(code))
		{
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(s);
		}
	}
	return sb.toString();
}

/**
 * Walks the view tree under viewgroup depth first and records the mapped record id of every
 * checked check box through storeCheckBoxValues.
 */
private void loopTasks(ViewGroup viewgroup)
{
	
    for (int i = 0; i < viewgroup.getChildCount(); i++)
    {
    	 View view = viewgroup.getChildAt(i);
    	 
         if (view instanceof CheckBox) 
         {
        	 CheckBox v = (CheckBox)view;
        	    if (v.isChecked())
                {
        	        // A check box missing from checkboxValues gives null, which
        	        // storeCheckBoxValues ignores.
        	        storeCheckBoxValues( checkboxValues.get(v),"");
                }
         }
         
         // CheckBox is not a ViewGroup, so a box is never both recorded and descended into.
         if (view instanceof ViewGroup) 
         {
             loopTasks((ViewGroup)view);
         }
    
    }
    
 }


/**
 * Each task box built by getWorkDetails maps to its row's wo_rec_id. Entries are only ever added,
 * but boxes removed from the task container are no longer reached by loopTasks.
 */
private HashMap<CheckBox, String> checkboxValues = new HashMap<CheckBox, String>();
/**
 * Appends one "id,desc" entry to stringcheckboxarray, preceded by qand, then sets qand to "^".
 * With desc "", the ids 101 then 102 give "101,^102,". Null or empty ids add nothing.
 */
private void storeCheckBoxValues(String id,String desc) 
{	
	String checkstring = desc;
	
	if ("".equals(desc))
	{
		checkstring = "";
	}
	
	if ("".equals(id) || id == null ) { }
	else
	{
		// qand is "" for the first entry of a collection and "^" after it.
		stringcheckboxarray += qand + id + "," + checkstring;
		qand = "^";
	}
	
}


 /****************************
 * Get Work Order Details Task
 ******************/

private void getWorkDetails()
{
		    // Fetches the work detail rows and rebuilds the screen. It takes the header values
		    // from row 0, colours the action bar from the status, and fills the completion date
		    // and time when they are shown. For each row it adds a task line, an asset line, a
		    // completion box, optional fail reason, cause and resolution pickers, and link icons.
		    // It then requests the asset and order images and fills the comment box if it is
		    // empty.
		    new GetWorkDetailTask_a(mActivity, woid1, module_code1,
		    new GetWorkDetailTask_a.GetWorkOrdersFragmentDetailsCallback() 
		    {
			
			   @Override
			   public void onGetWorkTaskDone(String job) 
			   {
					// Returns when the fragment was detached while the request ran, since
					// everything below touches the activity and views.
					if (getActivity() == null) return;
					LL.removeAllViews();
					LL.refreshDrawableState();
					llAssetInfo.removeAllViews();
					llAssetInfo.refreshDrawableState();
					
					try 
					{
						// The reply must be a JSON array. A bad reply prints the error and leaves
						// the containers empty.
						JSONArray jsonArray = new JSONObject("{'WorkDetail':" + job + "}").getJSONArray("WorkDetail");
						String crew_comment="";

						if (jsonArray.length() > 0) 
						{
	                        wo_code = "";
	                        priority = "";
	                        wo_desc = "";
	                        field_ops = "";
	                        so_wo_status_code = "";
	                        wo_type = "";
	                        full_name = "";
	                        phone = "";
	                        e_mail = "";
	                        request_date = "";
	                        request_time = "";
	                        wo_due_date = "";
	                        completed = "";
	                        complete_date = "";
	                        complete_time = "";
	                        fop_name= "";
	                        asset_code = "";
	                        
	                        // Header values come from the first row. getString throws
	                        // JSONException for any missing key, which stops the whole rebuild
	                        // through the catch.
	                        wo_code = jsonArray.getJSONObject(0).getString("wo_code").toString();
							priority = jsonArray.getJSONObject(0).getString("priority").toString();
							wo_desc = jsonArray.getJSONObject(0).getString("wo_desc").toString();
							field_ops = jsonArray.getJSONObject(0).getString("field_ops").toString();
							so_wo_status_code = jsonArray.getJSONObject(0).getString("so_wo_status_code").toString();
							wo_type = jsonArray.getJSONObject(0).getString("wo_type").toString();
							full_name = jsonArray.getJSONObject(0).getString("full_name").toString();
							phone = jsonArray.getJSONObject(0).getString("phone").toString();
							e_mail = jsonArray.getJSONObject(0).getString("e_mail").toString();
							request_date = jsonArray.getJSONObject(0).getString("request_date").toString();
							request_time = jsonArray.getJSONObject(0).getString("request_time").toString();
							wo_due_date = jsonArray.getJSONObject(0).getString("wo_due_date").toString();
							completed = jsonArray.getJSONObject(0).getString("completed").toString();
							complete_date = jsonArray.getJSONObject(0).getString("complete_date").toString();
							complete_time = jsonArray.getJSONObject(0).getString("complete_time").toString();
							rec_source_ref = jsonArray.getJSONObject(0).getString("rec_source_ref").toString();
							fop_name = jsonArray.getJSONObject(0).getString("fop_name").toString();
							asset_code = jsonArray.getJSONObject(0).getString("asset_code").toString();
							// The first row's asset id is used for the asset image request after
							// the loop.
							String asset_id = jsonArray.getJSONObject(0).getString("asset_id").toString();
					
							//status color: completed/closed vs open
			                if ("CP".equals(so_wo_status_code) || "AC".equals(so_wo_status_code) || "C".equals(so_wo_status_code))
			                {
					             ((WorkOrderMaster) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(17, 148, 32)));
			    		    }
			    		    else
			    		    {
					             ((WorkOrderMaster) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(69, 133, 240)));
			    		    }
			                
					        //prefill complete date/time
					        if ("YES".equals(mobile_show_time))
							{
								  // When no completion date is stored, today's date and the
								  // current time are filled in, for example 9:05 as "0905".
								  if ("".equals(complete_date) || complete_date == null || "null".equals(complete_date))
								  {
								      Calendar c = Calendar.getInstance();
							    	  // Calendar months are zero-based, hence the +1. There is no
							    	  // zero padding, as in the picker listeners.
							    	  String sCurrentDate =  String.valueOf(c.get(Calendar.MONTH) + 1) + "/" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(c.get(Calendar.YEAR));
							    	  txtCompleteDate.setText(sCurrentDate);
			    				
							    	  // Hours and minutes are padded and joined, so 14:07 gives
							    	  // "1407", matching the picker format.
							    	  String sCurrentTime = pad(c.get(Calendar.HOUR_OF_DAY)) + pad(c.get(Calendar.MINUTE));
							    	  txtCompleteTime.setText(sCurrentTime);
							      }
			    			      else
			    			      {
							          //get whole date, not time--
									  complete_date = complete_date.substring(0, Math.min(10, complete_date.length()));
									  // A stored date is cut to its first 10 characters, so a
									  // value that includes a time keeps only the date.
									  txtCompleteDate.setText(complete_date);
									    	
									  // complete_time is shown as sent. An empty one leaves the
									  // field as it was.
									  if ("".equals(complete_time) || complete_time == null)
									  {
									  }
									  else
									  {
									      txtCompleteTime.setText(complete_time);
									  }
			    			      }
					        }

							tvCode.setVisibility(View.GONE);
							tvCode.setText("W.O. #: " + wo_code);
							tvwo_desc.setText("Desc: " + wo_desc);
							tvrequest_date.setText("Request Date: " + request_date);
   		        
							if ("0".equals(request_time))
							{
								tvrequest_time.setVisibility(View.GONE);
							}
							else
							{
								tvrequest_time.setText("Request Time: " + request_time);
							}
							tvwo_due_date.setText("Due Date: " + wo_due_date);
						
							// params is shared by many text views, and its margins are set again
							// before each use.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							      		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							    
						    // 250 by 250 size for the task check box.
						    RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(250, 250);
						    RelativeLayout.LayoutParams paramsArrowImage = new RelativeLayout.LayoutParams(
							      		      RelativeLayout.LayoutParams.WRAP_CONTENT, 250);
						    
						    LL.setOrientation(LinearLayout.VERTICAL);
							//separator params
							RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams(
							  	             RelativeLayout.LayoutParams.MATCH_PARENT, 3);
							
							RelativeLayout.LayoutParams paramsLineV = new RelativeLayout.LayoutParams(3,RelativeLayout.LayoutParams.MATCH_PARENT);
							RelativeLayout.LayoutParams paramSub = new RelativeLayout.LayoutParams(
							  	             RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
							RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(250,RelativeLayout.LayoutParams.WRAP_CONTENT);
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(320,RelativeLayout.LayoutParams.WRAP_CONTENT);
				        
							crew_comment = "";
							for (int i=0; i < jsonArray.length(); i++)
			                {
								// After the loop this equals the number of rows, the total that
								// saveWorkOrder compares inspect taps against.
								taskCounter = i + 1;
				                 final String sub_asset_id   = jsonArray.getJSONObject(i).getString("asset_id").toString();
				                 final String sub_asset_code   = jsonArray.getJSONObject(i).getString("asset_code").toString();
				                 final String wo_rec_id = jsonArray.getJSONObject(i).getString("wo_rec_id").toString();
				           	     // Only the first row fills an empty record id, since after that
				           	     // it is no longer empty.
				           	     if ("".equals(worecid1) || worecid1 == null )
				           	     {
				           			    worecid1 = wo_rec_id;
				           	     }
	
                                 String task_desc = jsonArray.getJSONObject(i).getString("task_desc").toString();
		                         String task_complete_date= jsonArray.getJSONObject(i).getString("task_complete_date").toString();
		                         crew_comment = crew_comment + jsonArray.getJSONObject(i).getString("crew_comment").toString();
		                         final String asset_desc = jsonArray.getJSONObject(i).getString("asset_desc").toString();
		                         String fail_reason_desc;
		                         
		                   	     // fail_reason_desc is optional, and a missing key counts as
		                   	     // nothing selected.
		                   	     if (jsonArray.getJSONObject(i).has("fail_reason_desc"))
			                     {
		                   	    	 fail_reason_desc = jsonArray.getJSONObject(i).getString("fail_reason_desc");
			                     }
		                   	     else
		                   	     {
		                   	    	 fail_reason_desc = "";
		                   	     }
		                   	     
                                 /*default all fail reasons */
					            if ("".equals(fail_reason_desc))
				                {
		                      	    // The leading space is part of the shown text. An empty value
		                      	    // means no selection.
		                      	    fail_reason_desc = " Nothing Selected";
		                      	    
		                      	    blnFailSelected = false;
					            }
					            else
					            {
					              	blnFailSelected = true;
					            }

		                   	    //  get root cause if exists
		                   	    sReliabilityCause = "";
		                   	    // Same handling for the cause: absent or empty shows " Nothing
		                   	    // Selected" and clears the flag.
		                   	    if (jsonArray.getJSONObject(i).has("rel_cause_desc"))
			                    {
		                   	    	sReliabilityCause = jsonArray.getJSONObject(i).getString("rel_cause_desc");
			                    }
		                   	    
					            if ("".equals(sReliabilityCause))
				                {
		                      	    sReliabilityCause = " Nothing Selected";
		                      	    
		                      	    blnCauseSelected = false;
					            }
					            else
					            {
		                      	    blnCauseSelected = true;
					            }

		                        // get resolution if exists
		                   	    sReliabilityResolution = "";
		                   	    // Same handling for the resolution.
		                   	    if (jsonArray.getJSONObject(i).has("resolution_desc"))
			                    {
		                   	    	sReliabilityResolution = jsonArray.getJSONObject(i).getString("resolution_desc");
			                    }
		                   	    
					            if ("".equals(sReliabilityResolution))
				                {
		                      	    sReliabilityResolution = " Nothing Selected";
		                      	    
		                      	    blnResolutionSelected = false;
					            }
					            else
					            {
		                      	    blnResolutionSelected = true;
					            }

		                   	    // When safety_flag is absent, the value set by the radio listener
		                   	    // or by an earlier row is kept, then normalised below.
		                   	    if (jsonArray.getJSONObject(i).has("safety_flag"))
			                    {
		                   	    	sSafetyFlag = jsonArray.getJSONObject(i).getString("safety_flag");
			                    }
		                   	    if (jsonArray.getJSONObject(i).has("regulatory_flag"))
			                    {
		                   	    	sRegFlag    = jsonArray.getJSONObject(i).getString("regulatory_flag");
			                    }
					            
					            // The server may send "1", "True" or "true"; the flag is
					            // normalized to "1" or "0" for the close request. A true flag
					            // checks the group's second radio button, whose listener writes
					            // the same "1". A false flag unchecks nothing and keeps the radio's
					            // current choice.
					            if ("1".equals(sSafetyFlag) || "True".equals(sSafetyFlag) || "true".equals(sSafetyFlag))
					            { 
					            	//toggle safety issue
					            	RadioButton rbSafety = (RadioButton)rgSafetyIssue.getChildAt(1);
					            	rbSafety.setChecked(true);
					            	sSafetyFlag = "1";
					            }
					            else
					            { 
					            	sSafetyFlag = ((RadioButton)rgSafetyIssue.getChildAt(1)).isChecked() ? "1" : "0";
					            }
					            
					            if ("1".equals(sRegFlag) || "True".equals(sRegFlag) || "true".equals(sRegFlag))
					            {
					            	RadioButton rbRegulatory = (RadioButton)rgRegulatoryIssue.getChildAt(1);
					            	rbRegulatory.setChecked(true);
					            	sRegFlag = "1";
					            }
					            else
					            {
					            	sRegFlag = ((RadioButton)rgRegulatoryIssue.getChildAt(1)).isChecked() ? "1" : "0";
					            }		    						
					            
					            //task row
					            LinearLayout llTaskRow = new LinearLayout(mActivity);
					            // Each task row goes into the task container at full width with 10
					            // pixels of top padding.
					            llTaskRow.setOrientation(LinearLayout.HORIZONTAL);
					            llTaskRow.setLayoutParams(paramSub);
					            llTaskRow.setPadding(0, 10, 0, 0);
					            LL.addView(llTaskRow,paramSub);
					            
					            TextView vTitleTaskDesc = new TextView(mActivity);
					            vTitleTaskDesc.setText("Task Desc: ");
					            vTitleTaskDesc.setTextColor(Color.rgb(68, 68, 68));
					            vTitleTaskDesc.setTypeface(null, Typeface.BOLD);
					            vTitleTaskDesc.setTextSize(16);
					           
					            params.setMargins(10, 0, 0,  5);
	                            vTitleTaskDesc.setLayoutParams(params);   
	                            // Titles use the 320-pixel-wide param2 so their values line up.
	                            llTaskRow.addView(vTitleTaskDesc,param2);
		                          
					            TextView vTaskDesc= new TextView(mActivity);
					            vTaskDesc.setText(task_desc);
					            vTaskDesc.setTextColor(Color.rgb(68, 68, 68));
					            vTaskDesc.setTextSize(16);
					            params.setMargins(5, 0, 0,  5);
					            vTaskDesc.setLayoutParams(params);   
					            llTaskRow.addView(vTaskDesc,params);
					            
					            //asset row
					            LinearLayout llAssetRow = new LinearLayout(mActivity);
					            llAssetRow.setOrientation(LinearLayout.HORIZONTAL);
					            llAssetRow.setLayoutParams(paramSub);
					            llAssetRow.setPadding(0, 10, 0, 0);
					            LL.addView(llAssetRow,paramSub);
						               
					            TextView vTitleaAsset= new TextView(mActivity);
					            
					            //wo = link to asset view
   				                if ("WO".equals(module_code1))
   				                {
   				                	// On work orders, both the title and the description open the
   				                	// asset page for this row's asset code. On service orders the
   				                	// title reads "Address: " and nothing is clickable.
   				                	vTitleaAsset.setText("Asset Desc: ");
   				                	 vTitleaAsset.setOnClickListener(new View.OnClickListener()
	                                  {
	                                    @Override
	                                    public void onClick(View v) {
                    		 		            String neWMmbr_url =  getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
                    		 		            SharedPreferences prefsLogin = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
	    										String neWMmbr_code = prefsLogin.getString("userCode", null);
	    							            String sLoggedMemberId =  prefsLogin.getString("memberID", null);
	    							            String strMBR_EMPLOYEEID =  prefsLogin.getString("employeeID", null);
	    							            String neWMmbr_name = prefsLogin.getString("userName", null);
	    										
	    							            Intent intent = new Intent(getActivity(),hwmPopupWebView.class);
	    							            Bundle bundle = new Bundle();
	    							            bundle.putString( "dashboard_mode", "GIS");
	    							            // Asset page url: member_url, the asset view path,
	    							            // then the member id and employee id from login_data
	    							            // and this row's asset code.
	    							            bundle.putString( "requested_job_cost_url", neWMmbr_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + sLoggedMemberId + "&empID=" + strMBR_EMPLOYEEID + "&assetcode=" + sub_asset_code);
	    							            intent.putExtras(bundle);
	                                    	   
	    				    			        startActivity(intent);  
	                                    }
	    						});
				                }
				                else
				                {
				                	vTitleaAsset.setText("Address: ");
				                }
					            vTitleaAsset.setTextColor(Color.rgb(68, 68, 68));
					            vTitleaAsset.setTypeface(null, Typeface.BOLD);
					            vTitleaAsset.setTextSize(16);
					  
					            params.setMargins(20,0, 0,  5);
					            vTitleaAsset.setLayoutParams(params);   
					            llAssetRow.addView(vTitleaAsset,param2);
		                          
					            // asset description
					            TextView vAsset= new TextView(mActivity);
   				                if ("WO".equals(module_code1))
   				                {
						            vAsset.setText(asset_desc);
						            vAsset.setOnClickListener(new View.OnClickListener()
				                    {
	                                	@Override
	                                	public void onClick(View v) 
	                                	{
    							            String neWMmbr_url =  getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
    							            SharedPreferences prefsLogin = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
    										String neWMmbr_code = prefsLogin.getString("userCode", null);
    										String sLoggedMemberId =  prefsLogin.getString("memberID", null);
    										String strMBR_EMPLOYEEID =  prefsLogin.getString("employeeID", null);
    								        String neWMmbr_name = prefsLogin.getString("userName", null);
    										
    								        Intent intent = new Intent(getActivity(),hwmPopupWebView.class);
    								        Bundle bundle = new Bundle();
    								        bundle.putString( "dashboard_mode", "GIS");
    								        bundle.putString( "requested_job_cost_url", neWMmbr_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + sLoggedMemberId + "&empID=" + strMBR_EMPLOYEEID + "&assetcode=" + sub_asset_code);
    								        intent.putExtras(bundle);
                                    	   
    							        	startActivity(intent);  
	                                    }
                                });
				                }
				                else
				                {
				                	 vAsset.setText(asset_desc);
				                }
					            vAsset.setTextColor(Color.rgb(68, 68, 68));
					            vAsset.setTextSize(16);
					 
					            params.setMargins(5, 0, 0,  5);
					            vAsset.setLayoutParams(params);   
					            llAssetRow.addView(vAsset,params);
					            
					            //task completed row
					            LinearLayout li = new LinearLayout(mActivity);
					            // Completion row: a left block holding the check box, followed by
					            // the label "Task Completed?".
					            li.setOrientation(LinearLayout.HORIZONTAL);
					            li.setLayoutParams(paramSub);
					            li.setPadding(0, 0, 0, 0);
					            LL.addView(li,paramSub);
					            
					            LinearLayout liLeft = new LinearLayout(mActivity);
					            liLeft.setOrientation(LinearLayout.HORIZONTAL);
					            liLeft.setLayoutParams(paramSub);
					            liLeft.setPadding(0, 0, 0, 0);
					            li.addView(liLeft,param2);

					            //checkbox
				                final CheckBox checkBox = new CheckBox(mActivity);
				                // The listener does nothing. The box's state is read later by
				                // loopTasks.
				                checkBox.setOnCheckedChangeListener
				                	      (new CompoundButton.OnCheckedChangeListener() 
				                {
					                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
							          {
					                  }
			                    });
			         
			                        // The theme's multiple-choice indicator becomes the box's
			                        // background, and the button drawable is replaced by an empty
			                        // StateListDrawable, so only the themed indicator shows, at
			                        // 250 by 250.
			                        int[] attrs = new int[] {android.R.attr.listChoiceIndicatorMultiple};
			                        
			                        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
			                        Drawable drawableFromTheme = ta.getDrawable(0);
			                        ta.recycle();
				            
			                        checkBox.setBackground(drawableFromTheme);
				            
			                        checkBox.setLayoutParams( paramsImage );
			                        checkBox.setButtonDrawable(new StateListDrawable());
			                        checkBox.setPadding( 0, 0, 10,0);
			                        // Starts checked, so a close sends every task as completed
			                        // unless the user unticks it.
			                        checkBox.setChecked(true);
			                        // The id is parsed from wo_rec_id, so it must be numeric. A
			                        // non-numeric id throws NumberFormatException, which the
			                        // JSONException catch does not handle.
			                        checkBox.setId(Integer.parseInt( wo_rec_id ));
			                        // Links the box to its record id for loopTasks.
			                        checkboxValues.put(checkBox, wo_rec_id);
			                        liLeft.addView(checkBox,paramsImage);
			               
					           TextView checkboxlabel = new TextView(mActivity);
							
			                   checkboxlabel.setTextColor(Color.rgb(68, 68, 68));
				               checkboxlabel.setTextSize(16);
				               checkboxlabel.setText("Task Completed?");
				               checkboxlabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				           
				               params.setMargins(5,0,0,0);
				               checkboxlabel.setLayoutParams(params);
				               li.addView(checkboxlabel,paramsArrowImage);
			               
				            // Fail reason rows appear only for work orders whose server wo_type is
				            // not "PM". Cause and resolution rows are added inside this block, and
				            // only with reliability access.
				            if (!("PM".equals(wo_type)) && "WO".equals(module_code1))
			                {
				                //fail reason row
				                LinearLayout llFailRow = new LinearLayout(mActivity);
				                llFailRow.setOrientation(LinearLayout.HORIZONTAL);
				                llFailRow.setLayoutParams(paramSub);
				                llFailRow.setPadding(0, 10, 0, 0);
				                LL.addView(llFailRow,paramSub);
				               
				                TextView vTitleFail= new TextView(mActivity);
				                vTitleFail.setText("Fail Reason: ");
				                vTitleFail.setTypeface(null, Typeface.BOLD);
				                vTitleFail.setTextColor(Color.rgb(68, 68, 68));
				                vTitleFail.setTextSize(16);
				                vTitleFail.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				                vTitleFail.setLayoutParams(param2);   
				                llFailRow.addView(vTitleFail,param2);
			                          
				                //show reason
				                TextView vFailReason = new TextView(mActivity);
				                vFailReason.setText(fail_reason_desc);
				                vFailReason.setTextColor(Color.rgb(68, 68, 68));
				                vFailReason.setTextSize(16);
				                vFailReason.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				                vFailReason.setLayoutParams(param1);   
				                llFailRow.addView(vFailReason,params);
				                
				                //expand image
				                LinearLayout.LayoutParams paramArrowImageFail= new LinearLayout.LayoutParams(90,90);
				                // Tapping this expand icon fetches the fail reasons for this row's
				                // asset and lets the user pick one.
				                ImageView imageViewArrow3 = new ImageView(mActivity);
				                imageViewArrow3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_expand));
				                imageViewArrow3.setMaxWidth(20);
				                imageViewArrow3.setPadding(30, 0, 0, 0);
				                paramArrowImageFail.leftMargin = 15;
				                paramArrowImageFail.bottomMargin = 15;
				                paramArrowImageFail.topMargin = 0;
				                imageViewArrow3.setLayoutParams(paramArrowImageFail);
				               
				                imageViewArrow3.setOnClickListener(new View.OnClickListener()
				                {
	                                	@Override
	                                	public void onClick(View v) 
	                                	{
				                		// Stored in the shared field and dismissed at the end of
				                		// the reply callback, also after a JSON error.
				                		mProgressDialog = ProgressDialog.show(getActivity(), "", "loading...", true);
		                       	 
				                		//get fail reasons
				                		new GetMemberData(mActivity, "fail_reason",sub_asset_id,
				                	    new GetMemberData.FragmentCallback() 
					                    {
				                			@Override
				                			public void onTaskDone(String result) 
				                			{
				                	           try 
				                	           {
						                	        // Built inside the callback, so each tap makes a new
						                	        // dialog.
						                	        JSONArray jsonArray = new JSONObject("{'FailReason':" + result + "}").getJSONArray("FailReason");
						                	        final Dialog dialog2 = new Dialog(mActivity);
						                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
						                            dialog2.setContentView(R.layout.listview_radiobutton_custom);
							
							        		        List<String> listCode = new ArrayList<String>();
						                        	List<String> listFail = new ArrayList<String>();
				
                                                    // listCode collects the description texts and
                                                    // listFail the codes. A "null" description puts an
                                                    // empty placeholder into both.
                                                    for (int i=0; i < jsonArray.length(); i++)
						                            {
						                        	   String sReturnDesc =jsonArray.getJSONObject(i).getString("return_description").toString();
	                                                   String sReturnCode =jsonArray.getJSONObject(i).getString("return_code").toString();
	                                               
							                           if (("null").equals(sReturnDesc))
							                           { 
							                        	  listCode.add("");
							                        	  listFail.add("");
							                           }
							                           else
							                           {  
							                        	     listCode.add(sReturnDesc);
							                        	     listFail.add(sReturnCode);
							                           }
				                                    }//for
                                 
				                                    final RadioGroup radioGroup = (RadioGroup) dialog2.findViewById(R.id.radio_group);
				                                    // Placeholders are skipped. Each real entry becomes
				                                    // a radio button whose id is its code parsed as an
				                                    // int, so codes must be numeric.
				                                    for(int i=0;i< listCode.size();i++)
				                                    {
				                                    	  //skip placeholder rows without a code
				                                    	  if ("".equals(listFail.get(i)))
				                                    	  {
				                                    		  continue;
				                                    	  }
				                            	          RadioButton radioBtn = new RadioButton(mActivity);
				                            	          radioBtn.setId(Integer.parseInt(listFail.get(i)));
				                            	          radioBtn.setText(listCode.get(i));
                                                          // Lets the submit handler recover the code from the
                                                          // checked button.
                                                          radioButtonValues.put(radioBtn, listFail.get(i));
				                            	       
				                            	          radioGroup.removeView(radioBtn);
				                            	          radioGroup.addView(radioBtn);
				                                     }
                    
							                         Button btnCancel = (Button) dialog2.findViewById(R.id.btnCancel);
					                                 Button btnSubmit = (Button) dialog2.findViewById(R.id.btnSubmit);
						                             btnCancel.setOnClickListener(new View.OnClickListener() 
							                         {
							                              @Override
	                                                      public void onClick(View v) {
	                                                            dialog2.cancel();
						                                  }
						                            });
                     
					                                btnSubmit.setOnClickListener(new View.OnClickListener() 
					                                {
							                            @Override
											            public void onClick(View v) 
											            {
					                                      // With nothing checked the id is -1 and findViewById
					                                      // gives null. The map lookup is then null, and the
					                                      // handler returns with the dialog still open.
					                                      int selectedId = radioGroup.getCheckedRadioButtonId();
					                                      RadioButton radioButton = (RadioButton) dialog2.findViewById(selectedId);
					                                      String getErc = radioButtonValues.get(radioButton);
			                        				      if (getErc == null) return;
			                        				      Toast.makeText(mActivity,getErc,Toast.LENGTH_SHORT).show();
			                        	                  // The save reloads the order, so the row shows the
			                        	                  // new reason.
			                        	                  saveFailReason(wo_rec_id,"WO",getErc);
				   
	                                                      dialog2.cancel();
											            }
						                                });
					
                                                        //show only when reasons exist
                                                        if (!listCode.isEmpty() && !( listCode.get(0).equals("")) )
                                                        {
						                                    // Shown only when the list is non-empty and its
						                                    // first entry is not a placeholder. A reply of one
						                                    // "null" row shows the message instead.
						                                    dialog2.show();
			                                            }
			                                            else
			                                            {
			                                                alertNotification(mActivity,"Message","Fail reasons not activated or no fail reasons exist for this class of asset.");
			                                            }
				                	   } // try 
				                	   catch (JSONException e)
				                	   {
				                		  e.printStackTrace();
				                       }
				                		
				                    // Runs after the dialog or message is shown, and also after a
				                    // caught JSON error.
				                    mProgressDialog.dismiss();
				
				                			}
                              	}).execute();
				                	   
				                }
                            });

				            llFailRow.addView(imageViewArrow3,paramArrowImageFail);          
				            
				            // Cause and resolution rows with their pickers, shown when the
				            // reliability module is on.
				            if (blnReliabilityAccess)
				            {
				                //cause row
				                LinearLayout llRowRootCause = new LinearLayout(mActivity);
				                llRowRootCause.setOrientation(LinearLayout.HORIZONTAL);
				                llRowRootCause.setLayoutParams(paramSub);
				                llRowRootCause.setPadding(0, 20, 0, 0);
				                LL.addView(llRowRootCause,paramSub);
				               
				                TextView vTitleRootCause= new TextView(mActivity);
				                
                                vTitleRootCause.setText("Cause: ");
				                vTitleRootCause.setTypeface(null, Typeface.BOLD);
				                vTitleRootCause.setTextColor(Color.rgb(68, 68, 68));
				                vTitleRootCause.setTextSize(16);
				                vTitleRootCause.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				                vTitleRootCause.setLayoutParams(param2);   
				                llRowRootCause.addView(vTitleRootCause,param2);
				                
				                TextView vRootCause = new TextView(mActivity);
				                
				                vRootCause.setText(sReliabilityCause);
				                vRootCause.setTextColor(Color.rgb(68, 68, 68));
				                vRootCause.setTextSize(16);
				                vRootCause.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				                vRootCause.setLayoutParams(param1);   
				                llRowRootCause.addView(vRootCause,params);
				                
				                //expand image
				                LinearLayout.LayoutParams paramArrowImage5= new LinearLayout.LayoutParams(90,90);
				                ImageView imageViewArrow5 = new ImageView(mActivity);
				                imageViewArrow5.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_expand));
				                imageViewArrow5.setMaxWidth(20);
				                imageViewArrow5.setPadding(30, 0, 0, 0);
				                paramArrowImage5.leftMargin = 15;
				                paramArrowImage5.bottomMargin = 15;
				                paramArrowImage5.topMargin = 0;
				                imageViewArrow5.setLayoutParams(paramArrowImage5);
				                
				                imageViewArrow5.setOnClickListener(new View.OnClickListener()
				                {
	                                	@Override
	                                	public void onClick(View v) 
	                                	{
				                		// Same flow as the fail reason picker, fetching
				                		// "reliability_root_cause" entries and saving the pick
				                		// with type "CAUSE".
				                		mProgressDialog = ProgressDialog.show(getActivity(), "", "loading...", true);
		                       	 
				                		//get root causes
				                		new GetMemberData(mActivity, "reliability_root_cause",sub_asset_id,
				                	    new GetMemberData.FragmentCallback() 
					                    {
				                			@Override
				                			public void onTaskDone(String result) 
				                			{
				                	           try 
				                	           {
						                	        JSONArray jsonArray = new JSONObject("{'RootCause':" + result + "}").getJSONArray("RootCause");
						                	        final Dialog dialog2 = new Dialog(mActivity);
						                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
						                            dialog2.setContentView(R.layout.listview_radiobutton_custom);
							
							        		        List<String> listCode = new ArrayList<String>();
						                        	List<String> listFail = new ArrayList<String>();
				
                                                    for (int i=0; i < jsonArray.length(); i++)
						                            {
						                        	   String sReturnDesc =jsonArray.getJSONObject(i).getString("return_description").toString();
	                                                   String sReturnCode =jsonArray.getJSONObject(i).getString("return_code").toString();
	                                               
							                           if (("null").equals(sReturnDesc))
							                           { 
							                        	  listCode.add("");
							                        	  listFail.add("");
							                           }
							                           else
							                           {  
							                        	     listCode.add(sReturnDesc);
							                        	     listFail.add(sReturnCode);
							                           }
				                                    }//for
                                 
				                                    final RadioGroup radioGroup = (RadioGroup) dialog2.findViewById(R.id.radio_group);
				                                    for(int i=0;i< listCode.size();i++)
				                                    {
				                                    	  //skip placeholder rows without a code
				                                    	  if ("".equals(listFail.get(i)))
				                                    	  {
				                                    		  continue;
				                                    	  }
				                            	          RadioButton radioBtn = new RadioButton(mActivity);
				                            	          radioBtn.setId(Integer.parseInt(listFail.get(i)));
				                            	          radioBtn.setText(listCode.get(i));
                                                          radioButtonValues.put(radioBtn, listFail.get(i));
				                            	       
				                            	          radioGroup.removeView(radioBtn);
				                            	          radioGroup.addView(radioBtn);
				                                     }
                    
							                         Button btnCancel = (Button) dialog2.findViewById(R.id.btnCancel);
					                                 Button btnSubmit = (Button) dialog2.findViewById(R.id.btnSubmit);
						                             btnCancel.setOnClickListener(new View.OnClickListener() 
							                         {
							                              @Override
	                                                      public void onClick(View v) {
	                                                            dialog2.cancel();
						                                  }
						                            });
                     
					                                btnSubmit.setOnClickListener(new View.OnClickListener() 
					                                {
							                            @Override
											            public void onClick(View v) 
											            {
					                                      int selectedId = radioGroup.getCheckedRadioButtonId();
					                                      RadioButton radioButton = (RadioButton) dialog2.findViewById(selectedId);
					                                      String getErc = radioButtonValues.get(radioButton);
			                        				      if (getErc == null) return;
			                        				      Toast.makeText(mActivity,getErc,Toast.LENGTH_SHORT).show();
			                        	                  saveReliabilityResult(wo_rec_id,"WO",getErc,"CAUSE");
				   
	                                                      dialog2.cancel();
											            }
						                                });
					
                                                        //show only when causes exist
                                                        if (!listCode.isEmpty() && !( listCode.get(0).equals("")) )
                                                        {
						                                    dialog2.show();
			                                            }
			                                            else
			                                            {
			                                                alertNotification(mActivity,"Message","Cause feature not activated or no cuases exist for this class of asset.");
			                                            }
				                	   } // try 
				                	   catch (JSONException e)
				                	   {
				                		  e.printStackTrace();
				                       }
				                		
				                    mProgressDialog.dismiss();
				
				                			}
                              	}).execute();
				                	   
				                }
                            });

				            llRowRootCause.addView(imageViewArrow5,paramArrowImage5);          
				            
				            //resolution row
				            LinearLayout llRowRootResolution = new LinearLayout(mActivity);
				            llRowRootResolution.setOrientation(LinearLayout.HORIZONTAL);
				            llRowRootResolution.setLayoutParams(paramSub);
				            llRowRootResolution.setPadding(0, 20, 0, 0);
				            LL.addView(llRowRootResolution,paramSub);
				               
				            TextView vTitleResolution = new TextView(mActivity);
				            
                            vTitleResolution.setText("Resolution: ");
				            vTitleResolution.setTypeface(null, Typeface.BOLD);
				            vTitleResolution.setTextColor(Color.rgb(68, 68, 68));
				            vTitleResolution.setTextSize(16);
				            vTitleResolution.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				            vTitleResolution.setLayoutParams(param2);   
				            llRowRootResolution.addView(vTitleResolution,param2);
				            
				            TextView vRootResolution = new TextView(mActivity);
				            
				            vRootResolution.setText(sReliabilityResolution);
				            vRootResolution.setTextColor(Color.rgb(68, 68, 68));
				            vRootResolution.setTextSize(16);
				            vRootResolution.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				            vRootResolution.setLayoutParams(param1);   
				            llRowRootResolution.addView(vRootResolution,params);
				            
				            //expand image
				            LinearLayout.LayoutParams paramArrowImage6= new LinearLayout.LayoutParams(90,90);
				            ImageView imageViewArrow6 = new ImageView(mActivity);
				            imageViewArrow6.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_expand));
				            imageViewArrow6.setMaxWidth(20);
				            imageViewArrow6.setPadding(30, 0, 0, 0);
				            paramArrowImage6.leftMargin = 15;
				            paramArrowImage6.bottomMargin = 15;
				            paramArrowImage6.topMargin = 0;
				            imageViewArrow6.setLayoutParams(paramArrowImage6);
				            
				            imageViewArrow6.setOnClickListener(new View.OnClickListener()
				            {
				            	@Override
				            	public void onClick(View v) 
				            	{
			                		// Same flow again for "reliability_resolutions", saved with
			                		// type "RESOLUTION".
			                		mProgressDialog = ProgressDialog.show(getActivity(), "", "loading...", true);
	                       	 
			                		//get resolutions
			                		new GetMemberData(mActivity, "reliability_resolutions",sub_asset_id,
			                	    new GetMemberData.FragmentCallback() 
				                    {
			                			@Override
			                			public void onTaskDone(String result) 
			                			{
			                	           try 
			                	           {
					                	        JSONArray jsonArray = new JSONObject("{'RootResolution':" + result + "}").getJSONArray("RootResolution");
					                	        final Dialog dialog2 = new Dialog(mActivity);
					                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
					                            dialog2.setContentView(R.layout.listview_radiobutton_custom);
						
						        		        List<String> listCode = new ArrayList<String>();
					                        	List<String> listFail = new ArrayList<String>();
			
	                                            for (int i=0; i < jsonArray.length(); i++)
					                            {
					                        	   String sReturnDesc =jsonArray.getJSONObject(i).getString("return_description").toString();
                                                   String sReturnCode =jsonArray.getJSONObject(i).getString("return_code").toString();
                                               
						                           if (("null").equals(sReturnDesc))
						                           { 
						                        	  listCode.add("");
						                        	  listFail.add("");
						                           }
						                           else
						                           {  
						                        	     listCode.add(sReturnDesc);
						                        	     listFail.add(sReturnCode);
						                           }
			                                    }//for
                             
			                                    final RadioGroup radioGroup = (RadioGroup) dialog2.findViewById(R.id.radio_group);
			                                    for(int i=0;i< listCode.size();i++)
			                                    {
			                                    	  //skip placeholder rows without a code
			                                    	  if ("".equals(listFail.get(i)))
			                                    	  {
			                                    		  continue;
			                                    	  }
			                            	          RadioButton radioBtn = new RadioButton(mActivity);
			                            	          radioBtn.setId(Integer.parseInt(listFail.get(i)));
			                            	          radioBtn.setText(listCode.get(i));
                                                      radioButtonValues.put(radioBtn, listFail.get(i));
			                            	       
			                            	          radioGroup.removeView(radioBtn);
			                            	          radioGroup.addView(radioBtn);
			                                     }
                
						                         Button btnCancel = (Button) dialog2.findViewById(R.id.btnCancel);
				                                 Button btnSubmit = (Button) dialog2.findViewById(R.id.btnSubmit);
					                             btnCancel.setOnClickListener(new View.OnClickListener() 
						                         {
						                              @Override
                                                      public void onClick(View v) {
                                                            dialog2.cancel();
					                                  }
					                            });
                 
				                                btnSubmit.setOnClickListener(new View.OnClickListener() 
				                                {
						                            @Override
										            public void onClick(View v) 
										            {
				                                      int selectedId = radioGroup.getCheckedRadioButtonId();
				                                      RadioButton radioButton = (RadioButton) dialog2.findViewById(selectedId);
				                                      String getErc = radioButtonValues.get(radioButton);
		                        				      if (getErc == null) return;
		                        				      Toast.makeText(mActivity,getErc,Toast.LENGTH_SHORT).show();
		                        	                  saveReliabilityResult(wo_rec_id,"WO",getErc,"RESOLUTION");
			   
                                                      dialog2.cancel();
										            }
					                                });
				
                                                    //show only when resolutions exist
                                                    if (!listCode.isEmpty() && !( listCode.get(0).equals("")) )
                                                    {
					                                    dialog2.show();
		                                            }
		                                            else
		                                            {
		                                                alertNotification(mActivity,"Message","Resolutions feature not activated or no resolutions exist for this class of asset.");
		                                            }
			                	   } // try 
			                	   catch (JSONException e)
			                	   {
			                		  e.printStackTrace();
			                       }
			                		
			                    mProgressDialog.dismiss();
			
			                			}
                          	}).execute();
			                	   
			                }
                        });

			            llRowRootResolution.addView(imageViewArrow6,paramArrowImage6);          
                        }
			            }
				            
				            //links row
				            LinearLayout llLinks = new LinearLayout(mActivity);
				            // Link icons row with 30 pixels of top and 10 of bottom padding. Its
				            // contents are added only for work orders.
				            llLinks.setOrientation(LinearLayout.HORIZONTAL);
				            llLinks.setLayoutParams(paramSub);
				            llLinks.setPadding(0, 30, 0, 10);
				            LL.addView(llLinks,paramSub);
                            
				            if ("WO".equals(module_code1))
				            {  
				            	// The Inspect link appears only when the extras' action is
				            	// "INSPECTION_EXISTS".
				            	if ("INSPECTION_EXISTS".equals(sACTION) )
				            	{
			                    LinearLayout vertLLInspect = new LinearLayout(mActivity);
			                    vertLLInspect.setOrientation(LinearLayout.VERTICAL);
			                    vertLLInspect.setLayoutParams(param1);
			                    llLinks.addView(vertLLInspect,param1);
				            
			                    ImageView imageViewInspect= new ImageView(mActivity);
			                    imageViewInspect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_magnify_sm));
			                    imageViewInspect.setMaxWidth(50);
			                    imageViewInspect.setOnClickListener(new View.OnClickListener() 
	                            {
	    	        	            @Override
	    	        	            public void onClick(View arg0) 
	    	        	            {
    						        String neWMmbr_url =  mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url", null);
    								String sLoggedMemberId =  mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberID", null);
    										
    								Intent intent = new Intent(mActivity,hwmPopupWebView.class);
    								Bundle bundle = new Bundle();
    								
    								// The inspection page url carries this row's record id and the
    								// order id.
    								bundle.putString("requested_job_cost_url", neWMmbr_url + mActivity.getString(R.string.inspect) + "?action=INSPECTION&wo_rec_id=" + wo_rec_id + "&uReq=" + woid1);
    								
    								intent.putExtras(bundle);
    								
    								mActivity.startActivity(intent);
    								
    								// Counted on each tap, not per task, so saveWorkOrder can only
    								// compare total taps with the task count.
    								inspectionCounter = inspectionCounter + 1;
    	        	               }
			                    });
                    
                                vertLLInspect.addView(imageViewInspect,param1);
						            
						        TextView vTitleInspect= new TextView(mActivity);
				                vTitleInspect.setText("Inspect");
				                vTitleInspect.setTextColor(Color.rgb(68, 68, 68));
				                vTitleInspect.setTypeface(null, Typeface.BOLD);
				                vTitleInspect.setTextSize(12);
				                // param1 is shared, and each task's inspect label raises its top
				                // and bottom margins by 2 before the add. The third task's label
				                // is therefore added with 6 more than param1 started with, and
				                // later links inherit the grown margins.
				                param1.topMargin   =  param1.topMargin + 2;
			                    param1.bottomMargin = param1.bottomMargin  + 2;
			                    vTitleInspect.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						        vTitleInspect.setLayoutParams(param1);   
				                vertLLInspect.addView(vTitleInspect,param1);
				            	}
				            	
				            	if ("INSPECTION_EXISTS".equals(sACTION) )
				            	{
                                // add sep
	                            View v1 = new View(mActivity);
	                            v1.setBackgroundColor(Color.LTGRAY);
	                            v1.setPadding(20,0,20,0);
	                            paramsLineV.rightMargin = 20;
	                            paramsLineV.leftMargin = 20;
	                            v1.setLayoutParams(paramsLineV);
	                            llLinks.addView(v1,paramsLineV);
				            	}

				                // The Child Assets link opens the child asset list for this row's
				                // asset, with action "WORKORDER".
				                LinearLayout vertLLChild = new LinearLayout(mActivity);
                         	    vertLLChild.setOrientation(LinearLayout.VERTICAL);
                        	    vertLLChild.setLayoutParams(param1);
                        	    llLinks.addView(vertLLChild,param1);
                            
                        	    ImageView imageViewChild= new ImageView(mActivity);
                        	    imageViewChild.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_childasset));
                        	    imageViewChild.setMaxWidth(70);
                        	    imageViewChild.setOnClickListener(new View.OnClickListener() 
                                {
    	        	                @Override
    	        	                public void onClick(View arg0) 
    	        	                {
	                                Intent intent = new Intent(mActivity, ChildAssetQueryListView.class);
	                                Bundle b = new Bundle();
	                                b.putString("wo_id", woid1);
	                                b.putString("asset_id", sub_asset_id);
	                                b.putString("action", "WORKORDER");
	                                intent.putExtras(b);
                					mActivity.startActivity(intent);
    	        	               }
                                });
                    
                                vertLLChild.addView(imageViewChild,param1);
										            
				                TextView vTitleChild = new TextView(mActivity);
				                vTitleChild.setText("Child Assets");
				                vTitleChild.setTextColor(Color.rgb(68, 68, 68));
				                vTitleChild.setTypeface(null, Typeface.BOLD);
				                vTitleChild.setTextSize(12);
				                vTitleChild.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				                vTitleChild.setLayoutParams(param1);   
				                vertLLChild.addView(vTitleChild,param1);
				            
	                            // add sep
	                            View v2 = new View(mActivity);
	                            v2.setBackgroundColor(Color.LTGRAY);
	                            v2.setPadding(20,0,20,0);
	                            paramsLineV.rightMargin = 20;
	                            paramsLineV.leftMargin = 20;
	                            v2.setLayoutParams(paramsLineV);
	                            llLinks.addView(v2,paramsLineV);
				            
				                LinearLayout vertLL = new LinearLayout(mActivity);
                         	    vertLL.setOrientation(LinearLayout.VERTICAL);
                        	    vertLL.setLayoutParams(param1);
                        	    llLinks.addView(vertLL,param1);
                            
                        	    ImageView imageView= new ImageView(mActivity);
                        	    imageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_condition));
                        	    imageView.setMaxWidth(50);
                        	    // Conditions link. It loads the "FACILITY" conditions list, lets
                        	    // the user tick conditions for this task row, and saves them with
                        	    // saveConditionsList.
                        	    imageView.setOnClickListener(new View.OnClickListener() 
                                {
    	        	                @Override
    	        	                public void onClick(View arg0) 
    	        	                {
		                      	    //reset for assets
                	   	    	    conditions_list = "";
            				        // Cleared before loading so ticks from another row or dialog
            				        // are not sent.
            				        new GetMemberData(mActivity,"conditions_list","FACILITY", 
  			                        new GetMemberData.FragmentCallback() {
  			                        
      	                                @Override
                                        public void onTaskDone(String result) {
		                                   try {
					                            JSONArray jsonArray = new JSONObject("{'Conditions':"  + result + "}").getJSONArray("Conditions");
					                            stringArrayList    = new ArrayList<String>();
					                            stringArrayList.add("");
						
					                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);//open dialog.
					                            LayoutInflater inflater = mActivity.getLayoutInflater(); // activity
					                            View viewDialog = inflater.inflate(R.layout.listview_checkbox_custom, null); // LAYOUT
					                            builder.setView(viewDialog);
								
					                            builder.setTitle("Select Conditions and Submit");
					                            builder.setPositiveButton("Save Conditions", new DialogInterface.OnClickListener() {
					                            public void onClick(DialogInterface dialog, int id) {
					      						   // Sends this row's ticked codes. The list is cleared
					      						   // right after, which does not affect the request
					      						   // already built.
					      						   saveConditionsList(woid1,wo_rec_id);
    			    				
					    						   //reset for assets
					    						   conditions_list = "";
	    				    			
					                               dialog.cancel();
					                           }
												});
      				 			    
					                            builder.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
						                        public void onClick(DialogInterface dialog, int id) 
						                        {
						 	                      conditions_list="";
						                          dialog.cancel();
						                         }
											});
					  
							                   ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
							                   GISLayer condition = new GISLayer("A", "A", "",false,null);
							                   String message = "";
				
							                   for (int i=0;i < jsonArray.length();i++)
					                           {
			                                         // Unlike the service order close dialog, "null"
			                                         // descriptions are not filtered here.
			                                         message = jsonArray.getJSONObject(i).getString("return_description").toString();
			                                         String return_code = jsonArray.getJSONObject(i).getString("return_code").toString();
					                                 condition = new GISLayer(return_code, message, "",false,null);
			                                         conditionList.add(condition);
								                   }
						
							                    dataAdapter = new MyCustomAdapter(mActivity,R.layout.listview_checkbox_row,  conditionList);
							                    listView = (ListView) viewDialog.findViewById(R.id.listView1);
						                        listView.setAdapter(dataAdapter); 	
							
						                        builder.show(); 		
					                    } 
             	                       catch (JSONException e) 
                       	               {
				 	                        e.printStackTrace();
      	                               }  
		                         }
        	                }).execute();   
    	        	        }
                           });
                    
                            vertLL.addView(imageView,param1);
										            
				            TextView vText= new TextView(mActivity);
				            vText.setText("Conditions");
				            vText.setTextColor(Color.rgb(68, 68, 68));
				            vText.setTextSize(12);
				            vText.setTypeface(null, Typeface.BOLD);
				            vText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				            vText.setLayoutParams(param1);   
				            vertLL.addView(vText,param1);
				        
				            // Assign Barcode link, added when the barcode preference is "BOM_CODE"
				            // or "ASSET_CODE".
				            if (blnShowBarcode)
    		        		{
    				        	// add sep
	                            View v3 = new View(mActivity);
	                            v3.setBackgroundColor(Color.LTGRAY);
	                            v3.setPadding(20,0,20,0);
	                            paramsLineV.rightMargin = 20;
	                            paramsLineV.leftMargin = 20;
	                            v3.setLayoutParams(paramsLineV);
	                            llLinks.addView(v3,paramsLineV);
	                            
				                LinearLayout vertLLAssignBarcode = new LinearLayout(mActivity);
				                vertLLAssignBarcode.setOrientation(LinearLayout.VERTICAL);
				                vertLLAssignBarcode.setLayoutParams(param1);
				                llLinks.addView(vertLLAssignBarcode,param1);
                            
				                ImageView imageAssignBcode = new ImageView(mActivity);
				                imageAssignBcode.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_childasset));
				                imageAssignBcode.setMaxWidth(50);
				                imageAssignBcode.setOnClickListener(new View.OnClickListener() 
				                {
	    	        	                @Override
	    	        	                public void onClick(View arg0) 
	    	        	                {
	                					//open scan activity
	            					    Intent intent = new Intent(getActivity(), ScanNewBarcode.class);
	      				 			    // The scan screen gets this row's asset id and description
	      				 			    // and an empty asset class id.
	      				 			    Bundle bundle = new Bundle();
	      				 			    bundle.putString("asset_class_id", "");
	      				 			    bundle.putString("asset_id", sub_asset_id);
	      				 			    bundle.putString("asset_desc", asset_desc);
      				    			    
      				                    intent.putExtras(bundle);
	     		        	            startActivity(intent);
	    	        	                }
	                            });
	                    
	                            vertLLAssignBarcode.addView(imageAssignBcode,param1);
											            
				                TextView vAssignBcode= new TextView(mActivity);
				                vAssignBcode.setText("Assign Barcode");
				                vAssignBcode.setTextColor(Color.rgb(68, 68, 68));
				                vAssignBcode.setTypeface(null, Typeface.BOLD);
				                vAssignBcode.setTextSize(12);
				                vAssignBcode.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				                vAssignBcode.setLayoutParams(param1);   
				                vertLLAssignBarcode.addView(vAssignBcode,param1);
    		        		}// barcode tracking                            
				        } // wo
                        
						 // add sep
			            View v5 = new View(mActivity);
			            // A grey 3-pixel line after each task, with top margin 5 and bottom margin
			            // 10.
			            v5.setBackgroundColor(Color.LTGRAY);
			            paramsLine.topMargin = 5;
			            paramsLine.bottomMargin = 10;
			            v5.setLayoutParams(paramsLine);
			            LL.addView(v5,paramsLine);
			        } //foreach task
				    
			          // Asset images for the first row's asset, requested on work orders only.
			          if ("WO".equals(module_code1))
		              {
		            	  new TaskGetImages_a(mActivity,asset_id,"hpm_asset",
	                            new TaskGetImages_a.GetTaskGetImagesDetailsCallback() 
	                        {
						       @Override
      						   public void onTaskGetImagesDone(String result) 
      						  {
		                          getImagesCompletedRequest(result,"hpm_asset");
	                          }

		            }).execute();
		              }
				        
		              // Order images for both modules. Each reply goes to
		              // getImagesCompletedRequest.
		              new TaskGetImages_a(mActivity,woid1,module_code1,
	                            new TaskGetImages_a.GetTaskGetImagesDetailsCallback() 
	                        {
						       @Override
   						       public void onTaskGetImagesDone(String result) 
   						       {
       		                     getImagesCompletedRequest(result,module_code1);
	                        }

		            }).execute();
		           }
       
					// The comment box is filled with the server crew comments only while it is
					// empty, so text not yet saved survives the reloads after a fail reason or
					// reliability save.
					if ("".equals(editComments.getText().toString()))
					{
						editComments.setText(crew_comment);
					}
			    
		       } 
							 
			   catch (JSONException e) {
				 // A JSONException stops the rebuild where it occurred, and rows added up to that
				 // point stay.
				 e.printStackTrace();
			   }//catch 
			   }// OnTaskDone	
        
		}).execute();
		     
}

	/**
	 * Returns no dialog for any id.
	 */
	protected Dialog onCreateDialog(int id) {
		return null;
	}

}
