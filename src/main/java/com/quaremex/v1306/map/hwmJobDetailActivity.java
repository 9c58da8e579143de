/*
 * Shows one job's detail screen and sends quick task notifications for that job to a web service.
 * onCreate wires the fixed buttons first, then initUIDisplay copies intent extras into fields and
 * picks which buttons to show by the "action" extra, building extra controls in code for
 * RESIDENTIAL. The history and large-load buttons call getTasksByJobType, which fetches a task
 * list on the calling thread and turns each entry into a button. Those buttons, the no-pickup
 * button and the residential buttons start SendTaskQuickNotification, which posts the job fields
 * plus stored login data and toasts the reply. The home item restores the action's layout, and
 * pausing finishes the activity.
 */
package com.quaremex.v1306.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaremex.v1306.R;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwmJobDetailActivity extends Activity {
	Context mContext = this;
	private ActionBar actionbar;
	private RelativeLayout llMain;
	private LinearLayout llTasks;
	private Button btn_job_inspection, btn_job_close, btn_job_history,
			btn_job_no_pickup, btn_job_large_load;
	private TextView txt_job_code;
	
	/**
	 * Filled from the intent extras in initUIDisplay and read later by SendTaskQuickNotification
	 * in the background, so they are null when the intent carried no extras.
	 */
	String currentpremise, currentcity, currentpostalcode, currentstate, currentcountrycode,
	currentlat, currentlng, currentneighborhood, currentcounty, currentaddress, currentstreetnumber;
	/**
	 * action chooses the button layout both in initUIDisplay and on home; sJobCode is shown in
	 * txt_job_code and sent as rec_source_ref_no.
	 */
	String sJobCode, sJobType, sTaskCode, action;

	String service_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hwm_job_detail);
		actionbar = getActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		setUpBtns();
		
		initUIDisplay();
	}
	
	/**
	 * Has to run before initUIDisplay, which changes the visibility of every view looked up here.
	 */
	private void setUpBtns() {
		ButtonsClickListener listener = new ButtonsClickListener();

		llTasks = (LinearLayout) findViewById(R.id.btnTaskLayout);
		llMain = (RelativeLayout)findViewById(R.id.main_view);
		
		btn_job_inspection = (Button) findViewById(R.id.btn_job_inspection);
		btn_job_close = (Button) findViewById(R.id.btn_job_close);
		btn_job_history = (Button) findViewById(R.id.btn_job_history);
		btn_job_no_pickup = (Button) findViewById(R.id.btn_job_no_pickup);
		btn_job_large_load = (Button) findViewById(R.id.btn_job_large_load);

		txt_job_code = (TextView) findViewById(R.id.txt_job_code);

		btn_job_inspection.setOnClickListener(listener);
		btn_job_close.setOnClickListener(listener);
		btn_job_history.setOnClickListener(listener);
		btn_job_no_pickup.setOnClickListener(listener);
		btn_job_large_load.setOnClickListener(listener);
	}

	private final class ButtonsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences prefs_login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String sUserCode = prefs_login_data.getString("userCode", null);
			String sMemberKey = prefs_login_data.getString("memberKey", null);
			String sMemberID = prefs_login_data.getString("memberID", null);
			String sEmployeeID = prefs_login_data.getString("employeeID", null);
			String sUserName = prefs_login_data.getString("userName", null);
			String sDefaultModule = prefs_login_data.getString("defaultModule", null);

			SharedPreferences prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String sMemberXMLConfig = prefs.getString("member_url", null);
			String sMemberXMLInspectionsConfig = prefs.getString("member_url_inspections", null);

			// The home case is reached only through onOptionsItemSelected's detached view; the
			// inspection and close buttons have no case and land in default, doing nothing.
			switch (v.getId()) {
			// Restores the button layout that initUIDisplay sets for each action, shows the job
			// code again, and also hides llTasks.
			case android.R.id.home:
				txt_job_code.setVisibility(View.VISIBLE);
				// When action matches none of the three values, only the job code view is shown
				// again, and llTasks and the buttons stay as getTasksByJobType left them.
				if("JOB".equals(action))
				{
					txt_job_code.setText(sJobCode);
					llTasks.setVisibility(View.GONE);
					btn_job_inspection.setVisibility(View.VISIBLE);
					btn_job_close.setVisibility(View.VISIBLE);
					btn_job_history.setVisibility(View.VISIBLE);
					btn_job_no_pickup.setVisibility(View.GONE);
					btn_job_large_load.setVisibility(View.GONE);
				}
				else if("COMMERCIAL".equals(action))
				{
					txt_job_code.setText(sJobCode);
					llTasks.setVisibility(View.GONE);
					btn_job_inspection.setVisibility(View.GONE);
					btn_job_close.setVisibility(View.GONE);
					btn_job_history.setVisibility(View.GONE);
					btn_job_no_pickup.setVisibility(View.VISIBLE);
					btn_job_large_load.setVisibility(View.VISIBLE);
				}
				else if("RESIDENTIAL".equals(action))
				{
					txt_job_code.setText(sJobCode);
					llTasks.setVisibility(View.GONE);
					btn_job_inspection.setVisibility(View.GONE);
					btn_job_close.setVisibility(View.GONE);
					btn_job_history.setVisibility(View.GONE);
					btn_job_no_pickup.setVisibility(View.GONE);
					btn_job_large_load.setVisibility(View.GONE);
				}

				break;
			// History and large-load both request the LARGE_LOAD task list, so the two buttons
			// produce the same task buttons.
			case R.id.btn_job_history:
				getTasksByJobType("LARGE_LOAD");
				break;
			case R.id.btn_job_large_load:
				getTasksByJobType("LARGE_LOAD");
				break;
			case R.id.btn_job_no_pickup:
				// "SNT-NP" goes out as both TaskID and ConditionCode; the base context is passed
				// so the reply toast does not depend on this activity.
				new SendTaskQuickNotification(getBaseContext()).execute("SNT-NP");
				break;	
			default:
				break;
			}
		}

	}
	
	/**
	 * Without extras nothing below runs: the layout keeps its default visibility and every job
	 * field stays null.
	 */
	private void initUIDisplay() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			action = extras.getString("action");
			sJobCode = extras.getString("job_code");
			sJobType = extras.getString("job_type");
			sTaskCode = extras.getString("task_code");
			
			currentpremise = extras.getString("Address");
			currentcity = extras.getString("Locality");
			currentpostalcode = extras.getString("PostalCode");
			currentstate = extras.getString("StateName");
			currentcountrycode = extras.getString("CountryCode");
			currentlat = extras.getString("Latitude");
			currentlng = extras.getString("Longitude");

			
			if("JOB".equals(action))
			{
				txt_job_code.setText(sJobCode);
				btn_job_inspection.setVisibility(View.VISIBLE);
				btn_job_close.setVisibility(View.VISIBLE);
				btn_job_history.setVisibility(View.VISIBLE);
				btn_job_no_pickup.setVisibility(View.GONE);
				btn_job_large_load.setVisibility(View.GONE);
			}
			else if("COMMERCIAL".equals(action))
			{
				txt_job_code.setText(sJobCode);
				btn_job_inspection.setVisibility(View.GONE);
				btn_job_close.setVisibility(View.GONE);
				btn_job_history.setVisibility(View.GONE);
				btn_job_no_pickup.setVisibility(View.VISIBLE);
				btn_job_large_load.setVisibility(View.VISIBLE);
			}
			else if("RESIDENTIAL".equals(action))
			{
				txt_job_code.setText(sJobCode);
				btn_job_inspection.setVisibility(View.GONE);
				btn_job_close.setVisibility(View.GONE);
				btn_job_history.setVisibility(View.GONE);
				btn_job_no_pickup.setVisibility(View.GONE);
				btn_job_large_load.setVisibility(View.GONE);
				
				// This one params object is attached to the spinner and to all five buttons, so
				// the bottomMargin change further down applies to every one of them; a view that
				// needs a different margin needs its own params object.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// A null task code is not "YARD", so the day spinner is added in that case too.
				if(!"YARD".equals(sTaskCode))
				{
					ArrayList<String> spinnerArray = new ArrayList<String>();
					spinnerArray.add(new String("Monday"));
					spinnerArray.add(new String("Wednesday"));
					
					Spinner s = new Spinner(this);
					
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
				        (this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
					s.setAdapter(spinnerArrayAdapter);
					
					llTasks.addView(s,params);
				}
		        
				Button btnField = new Button(this);
				Button btnStone = new Button(this);
				Button btnLake = new Button(this);
				Button btnWood = new Button(this);
				Button btnHill = new Button(this);
				
				btnField.setText("ADAM FIELD");
				btnStone.setText("BEN STONE");
				btnLake.setText("CHRIS LAKE");
				btnWood.setText("DAN WOOD");
				btnHill.setText("HILL, EVAN");
				
				btnField.setTextColor(Color.WHITE);
				btnStone.setTextColor(Color.WHITE);
				btnLake.setTextColor(Color.WHITE);
				btnWood.setTextColor(Color.WHITE);
				btnHill.setTextColor(Color.WHITE);
				
				// layout params for the buttons themselves, taken from the
				// LinearLayout they are added to
		        params.bottomMargin += 20;
		        btnField.setLayoutParams(params);
		        btnStone.setLayoutParams(params);
		        btnLake.setLayoutParams(params);
		        btnWood.setLayoutParams(params);
		        btnHill.setLayoutParams(params);
		        
		        btnField.setBackgroundResource(R.drawable.btn_style_blue);
		        btnStone.setBackgroundResource(R.drawable.btn_style_blue);
		        btnLake.setBackgroundResource(R.drawable.btn_style_blue);
		        btnWood.setBackgroundResource(R.drawable.btn_style_blue);
		        btnHill.setBackgroundResource(R.drawable.btn_style_blue);
		        
		        llTasks.addView(btnField, params);
		        llTasks.addView(btnStone, params);
		        llTasks.addView(btnLake, params);
		        llTasks.addView(btnWood, params);
		        llTasks.addView(btnHill, params);
		        
		        btnField.setText("ADAM FIELD");
		        btnStone.setText("BEN STONE");
		        btnLake.setText("CHRIS LAKE");
		        btnWood.setText("DAN WOOD");
		        btnHill.setText("HILL, EVAN");
		        
		        // Each residential button sends its own fixed code and closes the screen at once;
		        // the started task keeps running after finish and still shows its toast through
		        // the base context.
		        btnField.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v){   		
		        		new SendTaskQuickNotification(getBaseContext()).execute("S05");
		        		finish();
		        	}
		        });
		        
		        btnStone.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v){   		
		        		new SendTaskQuickNotification(getBaseContext()).execute("S02");
		        		finish();
		        	}
		        });
		        
		        btnLake.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v){   		
		        		new SendTaskQuickNotification(getBaseContext()).execute("S04");
		        		finish();
		        	}
		        });
		        
		        btnWood.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v){   		
		        		new SendTaskQuickNotification(getBaseContext()).execute("S01");
		        		finish();
		        	}
		        });
		        
		        btnHill.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v){   		
		        		new SendTaskQuickNotification(getBaseContext()).execute("S03");
		        		finish();
		        	}
		        });
			}
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The home press goes to the buttons' listener, which restores the job's buttons.
		if (id == android.R.id.home) {
			// The view is never attached; it only carries the home id so the shared listener's
			// switch selects the home case.
			View home = new View(this);
			home.setId(id);
			new ButtonsClickListener().onClick(home);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends one task code per execute call and toasts the server reply when done; only the first
	 * argument is read, so execute needs at least one.
	 */
	private class SendTaskQuickNotification extends AsyncTask<String, Void, String> {

		Context mContext;
		public SendTaskQuickNotification(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... TaskID) {
			String taskID = TaskID[0];
			CookieSyncManager.createInstance(mContext); 
			CookieManager cookieManager = CookieManager.getInstance(); 

			// Preferences are read through the enclosing activity when the task runs, not when it
			// is constructed.
			SharedPreferences prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String sMemberWebServicesConfig = prefs.getString("member_url_web_services", null);

			SharedPreferences prefs_login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String sMemberKey = prefs_login_data.getString("memberKey", null);
			String sMemberID = prefs_login_data.getString("memberID", null);
			String sUserCode = prefs_login_data.getString("userCode", null);
			String sEmployeeID = prefs_login_data.getString("employeeID", null);
			String sUserName = prefs_login_data.getString("userName", null);
			boolean isValidUser = prefs_login_data.getBoolean("loginValid", true);

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("member_key",sMemberKey));
			params.add(new BasicNameValuePair("user_code",sUserCode));
			params.add(new BasicNameValuePair("TaskID",taskID));
			params.add(new BasicNameValuePair("Address",currentpremise));

			params.add(new BasicNameValuePair("Locality",currentcity)); 
			params.add(new BasicNameValuePair("PostalCode",currentpostalcode)); 
			params.add(new BasicNameValuePair("StateName",currentstate));
			params.add(new BasicNameValuePair("CountryCode",currentcountrycode));
			params.add(new BasicNameValuePair("Latitude",currentlat));
			params.add(new BasicNameValuePair("Longitude",currentlng));
			
			params.add(new BasicNameValuePair("Northernly", ""));
			params.add(new BasicNameValuePair("Easterly", ""));
			// The task code is sent twice, as TaskID and as ConditionCode, and the two grid fields
			// go out as empty strings.
			params.add(new BasicNameValuePair("ConditionCode",taskID));
			
			params.add(new BasicNameValuePair("SvcType", "SANITATION"));
			params.add(new BasicNameValuePair("rec_source", "SR"));
			params.add(new BasicNameValuePair("rec_source_ref_no", sJobCode));
			
			RestClient client = RestClient.getInstance();
			// The endpoint is the stored base URL with a fixed path appended; if no base is
			// stored, Java string concatenation makes the URL start with "null".
			String sResponse = client.sendJson(params, sMemberWebServicesConfig + "hwServices/CISService.svc/GPSTracker");
			
			// The toast shows the server's reply.
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
		}

		

	}

	/**
	 * Hides the job code and all five fixed buttons and shows llTasks before the request, so a
	 * failed request leaves the task area showing with no new buttons. The request runs on the
	 * calling thread, here the click handler's thread.
	 */
	private void getTasksByJobType(String job_type)
	{
		SharedPreferences prefs_login_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		String sMemberKey = prefs_login_data.getString("memberKey", null);
		String sUserCode = prefs_login_data.getString("userCode", null);
		
		SharedPreferences prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		String sMemberWebServicesConfig = prefs.getString("member_url_web_services", null);

		llTasks.setVisibility(View.VISIBLE);
		txt_job_code.setVisibility(View.GONE);
		
		btn_job_inspection.setVisibility(View.GONE);
		btn_job_close.setVisibility(View.GONE);
		btn_job_history.setVisibility(View.GONE);
		btn_job_no_pickup.setVisibility(View.GONE);
		btn_job_large_load.setVisibility(View.GONE);


		try
		{
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("member_key",sMemberKey));
			params.add(new BasicNameValuePair("user_code",sUserCode));
			params.add(new BasicNameValuePair("member_request","task_by_default_job_type"));
			params.add(new BasicNameValuePair("member_request_filter",job_type));
			
			String result = RestClient.getInstance().sendJson(params, sMemberWebServicesConfig + "hwServices/CISService.svc/MemberData");
			
			// The reply is expected to be a bare JSON array, which is wrapped into an object: a
			// reply of [{...},{...}] becomes {'Tasks':[{...},{...}]}. A null or non-array reply
			// makes getJSONArray throw, and the empty catch below ends the method quietly.
			JSONObject response_parse = new JSONObject("{'Tasks':" + result + "}");
			JSONArray arrayTasks = response_parse.getJSONArray("Tasks");

			
			// Each entry needs return_code and return_description; a missing key throws and stops
			// the loop, keeping the buttons already added.
			for (int i=0; i < arrayTasks.length() ; i++) {
				final String sCode = arrayTasks.getJSONObject(i).getString("return_code");
				final String sDescription = arrayTasks.getJSONObject(i).getString("return_description");
				
				LinearLayout.LayoutParams params_task = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				Button btn = new Button(this);
				// Button ids are the task indices 0, 1, 2 and so on, and the click listener is
				// attached through a lookup of that id among the activity's views rather than
				// directly on btn.
				btn.setId(i);
				final int id = btn.getId();
				btn.setText(sDescription);
				// Unlike the residential buttons, each task button gets its own params object with
				// a 20 pixel bottom margin.
				params_task.bottomMargin += 20;
				btn.setLayoutParams(params_task);
				btn.setBackgroundResource(R.drawable.btn_style_blue);
				llTasks.addView((View)btn,params_task);

				Button button = ((Button) findViewById(id));
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// sCode is a fresh final per iteration, so each button sends the code of
						// its own entry.
						new SendTaskQuickNotification(getBaseContext()).execute(sCode);
						finish();
					}
				});    		
			}
		}
		catch (JSONException e) {
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause means the screen does not resume once it is covered or left,
		// while any notification task already started keeps running.
		finish();
	}
}
