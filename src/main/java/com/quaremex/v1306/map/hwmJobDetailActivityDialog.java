/*
 * Shows one work item (a job, service request, service order, commercial or residential item, or a
 * damage assessment) as a panel of buttons, and posts the user's choice to the member's web
 * services. onCreate binds the views, then initUIDisplay copies the intent extras into fields and
 * picks the visible sections from the "action" extra. The job code and location fields are read
 * again whenever a request is built. A choice leads to one of three paths: a status update through
 * sendMemberDataCSR, a crew list loaded by getCrews_async, or button lists built at run time.
 * Those lists are tasks by job type, or service types then tasks then severities, and both end in
 * SendTaskQuickNotification. Each request reads the member key and web-service base URL from the
 * "login_data" and "membership_data" preferences.
 */
package com.quaremex.v1306.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.utilities.RestClient;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the launch extras in plain fields so that click listeners and background tasks created
 * later can read them. View fields are bound by findViews and setUpBtns and must be bound again
 * whenever the layout is replaced, as reinitView does.
 */
public class hwmJobDetailActivityDialog extends Activity {

    private static final String TAG = "HiperWeb";
    /**
     * Applied as both the connection timeout and the read timeout, 15000 ms = 15 s.
     */
    private static final int TIMEOUT_MILLISEC = 15000;
    /**
     * Set from the intent extras in initUIDisplay and left null when an extra is missing. action
     * picks the layout, sRecStatus picks the service order buttons and sJobType picks the job-type
     * task list. sJobCode is shown and sent as the work or reference id, and sDashboardMode is
     * handed back to the map.
     */
    String action, sJobAction, sJobCode, sJobType, sDashboardMode, sSeverity;
    String sServiceType, sServiceTypeCode, sRecStatus;
    Button btnCrew;
    String currentaddress, currentlat,currentlng,service_type;
    /**
     * Location of the item, copied from the Address, Locality, PostalCode, StateName and
     * CountryCode extras, with currentlat and currentlng from Latitude and Longitude. All are sent
     * as given with each task notification.
     */
    String currentpremise,currentstreetnumber,currentcity,currentcounty,currentstate,currentpostalcode,currentcountrycode,currentneighborhood;
    /**
     * The activity itself; getTasksByServiceType_Btns shows its configuration alert with it.
     * getCrews_async keeps its own context field of the same name.
     */
    Context mContext = this;

    private ActionBar actionbar;
    /**
     * llTasks, llCrews, llServiceTypes and llSeverity receive buttons built at run time, one per
     * list entry. llSOOptions and llSROptions are shown only for service orders and service
     * requests respectively.
     */
    private LinearLayout llSOOptions, llSROptions, llTasks, llSeverity,llCrews,llServiceTypes;
    private EditText txtComments; 
    private Button btn_job_inspection,btn_job_close, btn_job_history,btn_job_no_pickup, btn_job_large_load, btn_enter_job_details;
    private Button btn_assign_so,btn_completed_so, btn_reject_sr,btn_upload_so,btn_approve_sr;
    private TextView txt_job_code;
    private Spinner sp_severity;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwm_job_detail);

        actionbar = getActionBar();

        // The order matters: initUIDisplay changes the visibility of views bound by these two
        // calls, and for some actions it starts building task or service-type buttons at once.
        findViews();
        setUpBtns();
        initUIDisplay();
    }

    /**
     * Binds only the section containers; getTasksByJobType calls it again before adding buttons,
     * which simply rebinds the same views.
     */
    private void findViews() {
        llSOOptions = (LinearLayout) findViewById(R.id.llSOOptions);
        llTasks = (LinearLayout) findViewById(R.id.btnTaskLayout);
        llSeverity = (LinearLayout) findViewById(R.id.llSeverity);
        llCrews = (LinearLayout) findViewById(R.id.llCrews);
        llServiceTypes = (LinearLayout) findViewById(R.id.btnServiceTypeLayout);
        llSROptions = (LinearLayout) findViewById(R.id.llSROptions);
    }

    /**
     * Binds the fixed buttons, the job code label, the comments box and the severity spinner. All
     * eleven fixed buttons share one listener that dispatches on the clicked view's id.
     */
    private void setUpBtns() {
        ButtonsClickListener btnClickListen = new ButtonsClickListener();

        btn_job_inspection = (Button) findViewById(R.id.btn_job_inspection);
        btn_job_close = (Button) findViewById(R.id.btn_job_close);
        btn_job_history = (Button) findViewById(R.id.btn_job_history);
        btn_job_no_pickup = (Button) findViewById(R.id.btn_job_no_pickup);
        btn_job_large_load = (Button) findViewById(R.id.btn_job_large_load);

        btn_enter_job_details = (Button) findViewById(R.id.btn_enter_job_details);
        btn_completed_so = (Button) findViewById(R.id.btn_completed_so);
        btn_upload_so = (Button) findViewById(R.id.btn_upload_so);
        txt_job_code = (TextView) findViewById(R.id.txt_job_code);
        btn_reject_sr = (Button) findViewById(R.id.btn_reject_sr);
        btn_assign_so = (Button) findViewById(R.id.btn_assign_so);
        btn_approve_sr = (Button) findViewById(R.id.btn_approve_sr);
        txtComments = (EditText) findViewById(R.id.txtComments);
        sp_severity = (Spinner) findViewById(R.id.spSeverity);

        btn_assign_so.setOnClickListener(btnClickListen);
        btn_reject_sr.setOnClickListener(btnClickListen);
        btn_upload_so.setOnClickListener(btnClickListen);
        btn_completed_so.setOnClickListener(btnClickListen);
        btn_enter_job_details.setOnClickListener(btnClickListen);
        btn_approve_sr.setOnClickListener(btnClickListen);

        btn_job_inspection.setOnClickListener(btnClickListen);
        btn_job_close.setOnClickListener(btnClickListen);
        btn_job_history.setOnClickListener(btnClickListen);
        btn_job_no_pickup.setOnClickListener(btnClickListen);
        btn_job_large_load.setOnClickListener(btnClickListen);
    }

    // Read the intent extras and show the layout for the requested action
    private void initUIDisplay() {
        // With no extras no field is set and the layout keeps the visibility it was inflated with.
        // An action that matches none of the branches below has the same effect, after the fields
        // are set.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            action = extras.getString("action");
            sJobAction = extras.getString("job_action");
            sJobCode = extras.getString("job_code");
            sJobType = extras.getString("job_type");
            sServiceType = extras.getString("service_type");
            sServiceTypeCode = extras.getString("service_type_code");
            sDashboardMode = extras.getString("dashboard_mode");
            sRecStatus = extras.getString("rec_status");

            currentpremise = extras.getString("Address");
            currentcity = extras.getString("Locality");
            currentpostalcode = extras.getString("PostalCode");
            currentstate = extras.getString("StateName");
            currentcountrycode = extras.getString("CountryCode");
            currentlat = extras.getString("Latitude");
            currentlng = extras.getString("Longitude");

            // A job shows its code with the inspection, close and history buttons.
            if ("JOB".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.VISIBLE);
                txt_job_code.setText(sJobCode);
                btn_job_inspection.setVisibility(View.VISIBLE);
                btn_job_close.setVisibility(View.VISIBLE);
                btn_job_history.setVisibility(View.VISIBLE);
                btn_job_no_pickup.setVisibility(View.GONE);
                btn_job_large_load.setVisibility(View.GONE);
                sp_severity.setVisibility(View.GONE);
            } else if ("SR".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                llSROptions.setVisibility(View.VISIBLE);
                llTasks.setVisibility(View.GONE);
                llSeverity.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.VISIBLE);
                txt_job_code.setText(sJobCode);
                btn_job_inspection.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.GONE);
                btn_job_large_load.setVisibility(View.GONE);
                sp_severity.setVisibility(View.GONE);
            } else if ("SO".equals(action)) {
                llSROptions.setVisibility(View.GONE);
                llSOOptions.setVisibility(View.VISIBLE);

                // A service order whose rec_status is "U" can only be assigned. Any other status,
                // including a missing one, can also be marked completed.
                if ("U".equals(sRecStatus)) {
                    btn_assign_so.setVisibility(View.VISIBLE);
                    btn_completed_so.setVisibility(View.GONE);
                } else {
                    btn_assign_so.setVisibility(View.VISIBLE);
                    btn_completed_so.setVisibility(View.VISIBLE);
                }

                llTasks.setVisibility(View.GONE);
                llSeverity.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.VISIBLE);
                txt_job_code.setText(sJobCode);
                btn_job_inspection.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.GONE);
                btn_job_large_load.setVisibility(View.GONE);
                sp_severity.setVisibility(View.GONE);
            } else if ("COMMERCIAL".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.VISIBLE);
                txt_job_code.setText(sJobCode);
                btn_job_inspection.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.VISIBLE);
                btn_job_large_load.setVisibility(View.VISIBLE);
                sp_severity.setVisibility(View.GONE);
            } else if ("RESIDENTIAL".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.VISIBLE);
                txt_job_code.setText(sJobCode);
                btn_job_inspection.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.VISIBLE);
                btn_job_large_load.setVisibility(View.VISIBLE);
                sp_severity.setVisibility(View.GONE);
            } else if ("GET_TASKS_BY_JOBTYPE".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                llTasks.setVisibility(View.VISIBLE);
                llSeverity.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                sp_severity.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.GONE);
                btn_job_inspection.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.GONE);
                btn_job_large_load.setVisibility(View.GONE);

                getTasksByJobType(sJobType);
            } else if ("DAMAGE_ASSESSMENT".equals(action)) {
                llSOOptions.setVisibility(View.GONE);
                llTasks.setVisibility(View.VISIBLE);
                llSeverity.setVisibility(View.GONE);
                llCrews.setVisibility(View.GONE);
                sp_severity.setVisibility(View.GONE);
                txt_job_code.setVisibility(View.GONE);
                btn_job_inspection.setVisibility(View.GONE);
                btn_job_close.setVisibility(View.GONE);
                btn_job_history.setVisibility(View.GONE);
                btn_job_no_pickup.setVisibility(View.GONE);
                btn_job_large_load.setVisibility(View.GONE);

                getServiceTypes();
            }
        }
    }

    // Click handling for the job, SR and SO buttons
    private final class ButtonsClickListener implements OnClickListener {

        /**
         * Reads the stored login and membership values, then acts on the id of the clicked button.
         */
        @Override
        public void onClick(View v) {

            // Login
            SharedPreferences myPrefs = getSharedPreferences(
                    "login_data", Context.MODE_PRIVATE);
            String userCode = myPrefs.getString("userCode", null);
            String memberKey = myPrefs.getString("memberKey", null);
            String memberID = myPrefs.getString("memberID", null);
            String employeeID = myPrefs.getString("employeeID", null);
            String userName= myPrefs.getString("userName", null);
            String defaultModule = myPrefs.getString("defaultModule", null);

            // Membership
            SharedPreferences myPrefsMember = getSharedPreferences(
                    "membership_data", Context.MODE_PRIVATE);
            String member_url = myPrefsMember.getString("member_url", null);
            String member_url_inspections = myPrefsMember.getString(
                    "member_url_inspections", null);

            switch (v.getId()) {
                // History and large load both ask for the LARGE_LOAD task list, and no pickup asks
                // for NO_PICKUP. Each replaces the fixed buttons with the returned tasks.
                case R.id.btn_job_history:
                    getTasksByJobType("LARGE_LOAD");
                    break;
                case R.id.btn_job_no_pickup:

                    getTasksByJobType("NO_PICKUP");

                    break;
                case R.id.btn_job_large_load:

                    getTasksByJobType("LARGE_LOAD");

                    break;

                // Assign and approve do not post yet: they open the crew list, and the crew picked
                // there is sent with SO/ASSIGN or SR/APPROVE.
                case R.id.btn_assign_so:
                    getSOAssignLayout();
                    break;
                // Reject and complete post at once with an empty crew code and the job code as
                // work id, for example SR/REJECT. They then return to the map, which also finishes
                // this activity.
                case R.id.btn_reject_sr:
                    sendMemberDataCSR("SR", "REJECT", "", "", sJobCode, "");
                    intentMapActivity();
                    break;
                case R.id.btn_completed_so:
                    sendMemberDataCSR("SO", "CP", "", "", sJobCode, "");
                    intentMapActivity();
                    break;
                case R.id.btn_approve_sr:
                    getSRApproveLayout();
                    break;
                // Opens the job costing web page for this job code and ends this screen.
                case R.id.btn_enter_job_details:
                    intentJobCostingActivity();
                    finish();
                    break;
                // Opens the upload screen for this service order, with the job code as wosoid and
                // module SO. Leaving the foreground then triggers onPause, which finishes this
                // activity.
                case R.id.btn_upload_so:
                    Intent i = new Intent(hwmJobDetailActivityDialog.this, UploadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", sJobCode);
                    bundle.putString("module", "SO");
                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                // Restores the first panel of the three actions that start with fixed job buttons,
                // hiding the task and severity lists; for other actions nothing changes.
                case android.R.id.home:
                    if ("JOB".equals(action)) {
                        txt_job_code.setText(sJobCode);
                        llTasks.setVisibility(View.GONE);
                        llSeverity.setVisibility(View.GONE);
                        btn_job_inspection.setVisibility(View.VISIBLE);
                        btn_job_close.setVisibility(View.VISIBLE);
                        btn_job_history.setVisibility(View.VISIBLE);
                        btn_job_no_pickup.setVisibility(View.GONE);
                        btn_job_large_load.setVisibility(View.GONE);
                    } else if ("COMMERCIAL".equals(action)) {
                        txt_job_code.setText(sJobCode);
                        llTasks.setVisibility(View.GONE);
                        llSeverity.setVisibility(View.GONE);
                        btn_job_inspection.setVisibility(View.GONE);
                        btn_job_close.setVisibility(View.GONE);
                        btn_job_history.setVisibility(View.GONE);
                        btn_job_no_pickup.setVisibility(View.VISIBLE);
                        btn_job_large_load.setVisibility(View.VISIBLE);
                    } else if ("RESIDENTIAL".equals(action)) {
                        txt_job_code.setText(sJobCode);
                        llTasks.setVisibility(View.GONE);
                        llSeverity.setVisibility(View.GONE);
                        btn_job_inspection.setVisibility(View.GONE);
                        btn_job_close.setVisibility(View.GONE);
                        btn_job_history.setVisibility(View.GONE);
                        btn_job_no_pickup.setVisibility(View.VISIBLE);
                        btn_job_large_load.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }

    }

    // intent MapActivity
    private void intentMapActivity() {

        // Returns to the map with CLEAR_TOP. If a map activity already exists in this task, the
        // activities above it are closed instead of a new one being stacked on them.
        Intent intent;
        Bundle bundle = new Bundle();

        intent = new Intent(hwmJobDetailActivityDialog.this,
                hwmMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The map opens in dashboard mode with the dashboard_mode extra this activity received,
        // which may be null.
        bundle.putString("service_type", "DASHBOARD");
        bundle.putString("dashboard_mode", sDashboardMode);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    // intent Job Costing Activity
    private void intentJobCostingActivity() {

        String sQUrl = "";
        // Preferences
        SharedPreferences myPrefsMember = getSharedPreferences(
                "membership_data", Context.MODE_PRIVATE);
        SharedPreferences myPrefs = getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);

        String member_url = myPrefsMember.getString("member_url", null);
        String userCode = myPrefs.getString("userCode", null);
        String memberKey = myPrefs.getString("memberKey", null);
        String memberID = myPrefs.getString("memberID", null);
        String employeeID = myPrefs.getString("employeeID", null);
        String userName= myPrefs.getString("userName", null);

        Intent intent;
        Bundle bundle = new Bundle();

        intent = new Intent(hwmJobDetailActivityDialog.this, hwmPopupWebView.class);
        // PREVIOUS_IS_TOP tells the launch not to treat this activity as the top one, which
        // matches the finish() that follows.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // The URL is the member URL, the so_close string resource, then the job code: job code
        // 1042 gives member_url + so_close + "?mode=edit&wo=1042". A missing member_url makes the
        // text start with "null".
        sQUrl = member_url + getString(R.string.so_close) + "?mode=edit&wo=" + sJobCode;

        bundle.putString("dashboard_mode", sDashboardMode);
        bundle.putString("requested_job_cost_url", sQUrl);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the action bar home item included, goes to the default handling.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Requests the tasks for a job type code and adds one button per task to llTasks; picking a
     * task posts it without a severity and ends the activity. The reply is read and parsed on the
     * calling thread before this method returns.
     */
    private void getTasksByJobType(String sJobTypeCode) {
        String title;

        // Rebinds the containers before use; the fixed buttons keep their earlier bindings.
        findViews();

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data",
                MODE_PRIVATE);
        String memberKey = myPrefs.getString("memberKey", null);
        String userCode = myPrefs.getString("userCode", null);


        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

        // Only the task list stays visible; the job code and every fixed job button are hidden.
        llTasks.setVisibility(View.VISIBLE);
        txt_job_code.setVisibility(View.GONE);
        llSeverity.setVisibility(View.GONE);
        btn_job_inspection.setVisibility(View.GONE);
        btn_job_close.setVisibility(View.GONE);
        btn_job_history.setVisibility(View.GONE);
        btn_job_no_pickup.setVisibility(View.GONE);
        btn_job_large_load.setVisibility(View.GONE);

        try {
            // Sent as member_key, user_code, member_request "task_by_default_job_type" and
            // member_request_filter set to the job type code, for example "NO_PICKUP".
            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("member_request",
                    "task_by_default_job_type"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter",
                    sJobTypeCode));

            String response =  RestClient.getInstance().sendJson(nameValuePairs,
                    member_url_web_services + "hwServices/CISService.svc/MemberData");

            // The reply is expected to be a bare JSON array. Wrapping turns
            // [{"return_code":"T1","return_description":"Pickup"}] into {'Tasks':[...]}, which the
            // lenient org.json parser accepts despite the single quotes. Anything else, null
            // included, makes getJSONArray throw and the toast below appear.
            title = "{'Tasks':" + response + "}";

            JSONObject jsonObj = new JSONObject(title);

            JSONArray jsonArray = jsonObj.getJSONArray("Tasks");
            // One slot per task; each slot holds the view found by the id given to that task's
            // button.
            final Button[] btnTasks = new Button[jsonArray.length()];
            LinearLayout.LayoutParams layoutParams;

            for (int i = 0; i < jsonArray.length(); i++) {

                final String tasks = jsonArray.getJSONObject(i).getString("return_code");
                String taskname = jsonArray.getJSONObject(i).getString("return_description");

                layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                final Button dynamicButton = new Button(this);

                // The id is the loop index, so the first task button gets id 0, the second 1, and
                // so on.
                dynamicButton.setId(i);
                final int id_ = dynamicButton.getId();
                dynamicButton.setText(taskname);
                dynamicButton.setTextColor(Color.WHITE);

                // Adds a 20 pixel gap under each button on top of the default margin of 0.
                layoutParams.bottomMargin += 20;
                dynamicButton.setLayoutParams(layoutParams);
                dynamicButton.setBackgroundResource(R.drawable.btn_style_blue);
                llTasks.addView(dynamicButton, layoutParams);

                btnTasks[i] = (Button) findViewById(id_);
                btnTasks[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The task is given the base context, which it uses for its result toast
                        // after this activity has ended.
                        SendTaskQuickNotification trunk = new SendTaskQuickNotification(hwmJobDetailActivityDialog.this.getBaseContext());
                        trunk.execute(tasks, "");
                        // Ends the activity right after starting the upload; the background task
                        // runs on and shows the server reply when done.
                        finish();

                    }
                });

            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
            Toast.makeText(hwmJobDetailActivityDialog.this, "Unable to retrieve tasks.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fixes the crew request as SR/APPROVE; getCrews_async sends these values with the crew the
     * user picks.
     */
    private void getSRApproveLayout() {

        String rec_source = "SR";
        String rec_action = "APPROVE";

        getCrews (rec_source,rec_action);
    }

    /**
     * Fixes the crew request as SO/ASSIGN for the crew the user picks next.
     */
    private void getSOAssignLayout() {

        String rec_source = "SO";
        String rec_action = "ASSIGN";

        getCrews (rec_source,rec_action);
    }

    /**
     * Shows only the crew list, hiding the upload button and every other section, then loads the
     * crews in the background. The source and action travel as task parameters.
     */
    private void getCrews(
            String rec_source, String rec_action) {

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data",
                MODE_PRIVATE);
        String memberKey = myPrefs.getString("memberKey", null);
        String userCode = myPrefs.getString("userCode", null);

        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

        llCrews.setVisibility(View.VISIBLE);
        llTasks.setVisibility(View.GONE);
        llSeverity.setVisibility(View.GONE);
        llSROptions.setVisibility(View.GONE);

        txt_job_code.setVisibility(View.GONE);
        btn_job_inspection.setVisibility(View.GONE);
        btn_job_close.setVisibility(View.GONE);
        btn_job_history.setVisibility(View.GONE);
        btn_job_no_pickup.setVisibility(View.GONE);
        btn_job_large_load.setVisibility(View.GONE);
        btn_upload_so.setVisibility(View.GONE);

        // The two parameters must stay in this order: doInBackground reads the source at index 0
        // and the action at index 1.
        new getCrews_async (hwmJobDetailActivityDialog.this).execute(rec_source, rec_action);
    }

    /**
     * Loads the department crews off the UI thread behind a progress dialog and adds one button
     * per crew to llCrews. A crew click posts the stored source and action with that crew's code,
     * then returns to the map.
     */
    private class getCrews_async extends AsyncTask<String, Void, String> {

        ProgressDialog dialog_result;
        Context mContext;
        /**
         * Set in doInBackground and read by the crew click listeners, which exist only after
         * onPostExecute, so they always see the values of this run.
         */
        String rec_source="", rec_action="";

        public getCrews_async(Context context) { mContext = context; }

        protected void onPreExecute() {
            // Indeterminate progress dialog, dismissed at the start of onPostExecute before the
            // reply is parsed.
            dialog_result = ProgressDialog.show(mContext, "", "Retrieving Crews", true);
        }

        // Call after onPreExecute method
        protected String doInBackground(String... sparams) {

            // Parameter 0 is the record source, "SR" or "SO" from the callers here, and parameter
            // 1 the action, "APPROVE" or "ASSIGN".
            rec_source = sparams[0];
            rec_action = sparams[1];

            // Login
            SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = myPrefs.getString("memberKey", null);
            String userCode = myPrefs.getString("userCode", null);

            // Preferences
            SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

            // Request fields: member_key, user_code, member_request "dept_crew" and an empty
            // member_request_filter.
            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("member_request", "dept_crew"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));

            String result = "";
            String response =  RestClient.getInstance().sendJson(nameValuePairs,
                    member_url_web_services + "hwServices/CISService.svc/MemberData");

            // Both the connect and the read timeout are 15 s, so a silent server ends the call
            // with an IOException after that time, leaving result empty.
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);
            JSONObject dataObjtoSend = new JSONObject();

            try {
                // Posts the fields as a JSON body to the MapData endpoint.
                HttpPost request_httpost = new HttpPost(member_url_web_services +"hwServices/CISService.svc/MapData");

                // Copies each pair into one JSON object, giving for example
                // {"member_key":"K","user_code":"U","member_request":"dept_crew","member_request_filter":""}.
                for (NameValuePair cursor : nameValuePairs) {
                    dataObjtoSend.put(cursor.getName(), cursor.getValue());
                }

                StringEntity se = new StringEntity(dataObjtoSend.toString());
                request_httpost.setEntity(se);
                request_httpost.setHeader("Accept", "application/json");
                request_httpost.setHeader("Content-type", "application/json");

                HttpResponse serverResponse_httpost = httpclient.execute(request_httpost);
                HttpEntity entity = serverResponse_httpost.getEntity();

                // A reply without a body leaves result as "".
                if (entity != null) {
                    result = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException e1) {
                Log.e(TAG, "JSON parse error: " + e1.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                // io exception -cannot connect
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                // Runs on success and failure alike, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            // On any failure result stays "". onPostExecute then parses "{'Crew':}", which throws
            // JSONException inside its own try, so the crew list stays empty and a message shows.
            return result;
        }

        /**
         * Runs on the UI thread, so it can dismiss the dialog and add buttons to the layout.
         */
        protected void onPostExecute(String result) {

            String title;

            // Here you are done with the task
            dialog_result.dismiss();
            super.onPostExecute(result);

            // A reply [{"return_code":"C7","return_description":"Crew 7"}] becomes {'Crew':[...]}
            // and yields one button labeled Crew 7 that sends C7.
            title = "{'Crew':" + result + "}";

            try {
                JSONObject jsonObj = new JSONObject(title);

                JSONArray jsonArray = jsonObj.getJSONArray("Crew");

                LinearLayout.LayoutParams layoutParams;

                for (int i = 0; i < jsonArray.length(); i++) {

                    final String cd = jsonArray.getJSONObject(i).getString("return_code");
                    String cdvp = jsonArray.getJSONObject(i).getString("return_description");

                    layoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    // btnCrew is reused for every row; after the loop it refers to the last crew
                    // button.
                    btnCrew = new Button(mContext);
                    btnCrew.setId(i);
                    final int id_ = btnCrew.getId();
                    btnCrew.setText(cdvp);
                    btnCrew.setTextColor(Color.WHITE);

                    layoutParams.bottomMargin += 20;
                    btnCrew.setLayoutParams(layoutParams);
                    btnCrew.setBackgroundResource(R.drawable.btn_style_blue);
                    llCrews.addView(btnCrew, layoutParams);

                    // The listener goes on the view that findViewById returns for id i.
                    btnCrew = (Button) findViewById(id_);
                    btnCrew.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // A click posts the stored pair, for example SO/ASSIGN, with cd as
                            // crew_code and the job code as work id, then returns to the map.
                            sendMemberDataCSR(rec_source, rec_action, "", "", sJobCode, cd);
                            intentMapActivity();

                        }
                    });

                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
                Toast.makeText(mContext, "Unable to retrieve crews.", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows a fixed list of service types, one button each, without any request. A click loads
     * that type's tasks and removes this list from the screen.
     */
    private void getServiceTypes() {
        String title;

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
        String memberKey = myPrefs.getString("memberKey", null);
        String userCode = myPrefs.getString("userCode", null);

        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

        llCrews.setVisibility(View.GONE);
        llTasks.setVisibility(View.GONE);
        llSeverity.setVisibility(View.GONE);
        llSROptions.setVisibility(View.GONE);
        llServiceTypes.setVisibility(View.VISIBLE);

        txt_job_code.setVisibility(View.GONE);
        btn_job_inspection.setVisibility(View.GONE);
        btn_job_close.setVisibility(View.GONE);
        btn_job_history.setVisibility(View.GONE);
        btn_job_no_pickup.setVisibility(View.GONE);
        btn_job_large_load.setVisibility(View.GONE);

        try {
            // fixed list of service types
            title = "{'SERVICE_TYPES': [{'service_type'='ANIMAL_CONTROL','service_type_desc'='ANIMAL CONTROL'},{'service_type'='ELECTRIC','service_type_desc'='ELECTRIC'},{'service_type'='GAS','service_type_desc'='GAS'},{'service_type'='WATER','service_type_desc'='WATER'},{'service_type'='SEWER','service_type_desc'='SEWER'}," +
                    "\t\t\t\t\t\t\t\t\t{'service_type'='SANITATION','service_type_desc'='SANITATION'},{'service_type'='STREETS','service_type_desc'='STREETS'},{'service_type'='VM','service_type_desc'='FLEET'},{'service_type'='FACILITIES','service_type_desc'='FACILITIES'}]     }";

            // The fixed text uses single quotes and = between key and value, both accepted by the
            // lenient org.json parser; the tabs in the joined string count as whitespace. It
            // yields nine entries, and the code VM is labeled FLEET.
            JSONObject jsonObj = new JSONObject(title);
            JSONArray jsonArray = jsonObj.getJSONArray("SERVICE_TYPES");

            LinearLayout.LayoutParams layoutParams;

            for (int i = 0; i < jsonArray.length(); i++) {

                final String sSvcCode = jsonArray.getJSONObject(i).getString("service_type");
                String sSvcDesc = jsonArray.getJSONObject(i).getString("service_type_desc");

                layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                Button btnServiceType = new Button(this);
                // Ids run from 0 to 8, the loop index.
                btnServiceType.setId(0+i);
                final int id_ = btnServiceType.getId();
                btnServiceType.setText(sSvcDesc);
                btnServiceType.setTextColor(Color.WHITE);

                layoutParams.bottomMargin += 20;
                btnServiceType.setLayoutParams(layoutParams);
                btnServiceType.setBackgroundResource(R.drawable.btn_style_blue);
                llServiceTypes.addView(btnServiceType, layoutParams);

                btnServiceType = (Button) findViewById(id_);
                btnServiceType.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Loads the tasks for the chosen code, for example "GAS", then detaches
                        // the service type list from its parent. Only a fresh layout from
                        // reinitView brings it back.
                        getTasksByServiceType_Btns(sSvcCode);

                        ViewGroup viewgroup = (ViewGroup) llServiceTypes.getParent();

                        if (viewgroup != null) {

                            viewgroup.removeView(llServiceTypes);
                        }

                    }
                });

            }

        } catch (JSONException e) {
        }
    }

    /**
     * Posts the member key and service type to GetTaskByServiceType and adds one button per
     * returned task to llTasks; a click opens the severity list for that task. A task whose
     * description is null stops the build and shows an alert that offers the service types again.
     */
    private Map<String, String> getTasksByServiceType_Btns(String sSvcCode) {

        JSONObject json;
        String webResult = null;

        String memberKey;
        String member_url_web_services;

        llSROptions.setVisibility(View.GONE);
        llServiceTypes.setVisibility(View.GONE);
        llTasks.setVisibility(View.VISIBLE);
        llCrews.setVisibility(View.GONE);
        llSeverity.setVisibility(View.GONE);
        sp_severity.setVisibility(View.GONE);

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = myPrefs.getString("memberKey", null);

        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
        member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

        // Only member_key and service_type are sent, with no user code.
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("service_type", sSvcCode));

        JSONObject dataObjtoSend = new JSONObject();
        final Map<String, String> returnVal = new HashMap<String, String>();

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);

        try {

            // JSON body and headers are built the same way as for the crew request.
            HttpPost request  		=  new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");

            for (NameValuePair cursor : nameValuePairs) {
                dataObjtoSend.put(cursor.getName(), cursor.getValue());
            }

            StringEntity se = new StringEntity(dataObjtoSend.toString());
            request.setEntity(se);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse serverResponse = httpclient.execute(request);
            HttpEntity entity = serverResponse.getEntity();

            if(entity != null) {
                InputStream instream = entity.getContent();
                webResult = RestClient.convertStreamToString(instream);

                // get string from server
                webResult = "{'ServiceRequestTasks':"  + webResult + "}";

                // The bare array reply, wrapped as {'ServiceRequestTasks':[...]}, is logged and
                // read by key. A reply that is not an array throws JSONException, which is logged
                // and leaves the list as built so far.
                Log.i("Read from server", webResult);

                // Json
                json = new JSONObject(webResult);

                JSONArray jsonArray = json.getJSONArray("ServiceRequestTasks");

                LinearLayout.LayoutParams layoutParams;

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry needs TaskID and TaskDesc; a missing key throws JSONException and
                    // ends the loop.
                    final String taskID = jsonArray.getJSONObject(i).getString("TaskID");
                    String taskDesc = jsonArray.getJSONObject(i).getString("TaskDesc");

                    // A JSON null TaskDesc reads back from getString as the text "null", which
                    // here means the service type has no tasks to offer.
                    if ("null".equals(taskDesc)){

                        // The alert offers a way back to the service types or to the map; buttons
                        // added for earlier entries stay in place.
                        alertDialogInvalidConfigurationTasks(mContext, "There are no tasks available for this service type.");

                        return returnVal;
                    }
                    else {
                        layoutParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                        final Button btnTask = new Button(this);
                        // Ids are the loop index, so the first task button gets id 0.
                        btnTask.setId(i);
                        final int id_ = btnTask.getId();
                        btnTask.setText(taskDesc);
                        btnTask.setTextColor(Color.WHITE);

                        layoutParams.bottomMargin += 20;
                        btnTask.setLayoutParams(layoutParams);
                        btnTask.setBackgroundResource(R.drawable.btn_style_blue);
                        llTasks.addView(btnTask, layoutParams);

                        ((Button)llTasks.findViewById(id_)).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // go to severity
                                getSeverityBtns(taskID);

                                // Shows the severity list for this task, then detaches the task
                                // list from its parent so its buttons are gone.
                                ViewGroup viewgroup = (ViewGroup) llTasks.getParent();

                                if (viewgroup != null) {

                                    viewgroup.removeView(llTasks);
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return returnVal;
    }

    /**
     * Shows four fixed severity levels for the chosen task, one button each; a click posts the
     * task with that severity and opens the map menu.
     */
    private void getSeverityBtns(String sTask) {

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = myPrefs.getString("memberKey", null);
        String userCode = myPrefs.getString("userCode", null);

        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences( "membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = myPrefsMembership.getString( "member_url_web_services", null);

        // Only the severity list stays visible.
        llCrews.setVisibility(View.GONE);
        llTasks.setVisibility(View.GONE);
        llSROptions.setVisibility(View.GONE);
        llServiceTypes.setVisibility(View.GONE);
        llTasks.setVisibility(View.GONE);
        llSeverity.setVisibility(View.VISIBLE);

        txt_job_code.setVisibility(View.GONE);
        btn_job_inspection.setVisibility(View.GONE);
        btn_job_close.setVisibility(View.GONE);
        btn_job_history.setVisibility(View.GONE);
        btn_job_no_pickup.setVisibility(View.GONE);
        btn_job_large_load.setVisibility(View.GONE);

        try {
            // fixed list of severities
            String title = "{'SEVERITY': [{'servitity_code'='1','servitity_desc'='Good'},{'servitity_code'='2','servitity_desc'='Fair'},{'servitity_code'='3','servitity_desc'='Satisfactory'},{'servitity_code'='4','servitity_desc'='Unsatisfactory'}]}";

            // The fixed text uses the same lenient single-quote and = syntax; it yields codes "1"
            // to "4", labeled Good, Fair, Satisfactory and Unsatisfactory.
            JSONObject jsonObj = new JSONObject(title);
            JSONArray jsonArray = jsonObj.getJSONArray("SEVERITY");

            LinearLayout.LayoutParams layoutParams;

            for (int i = 0; i < jsonArray.length(); i++) {

                final String severityCode = jsonArray.getJSONObject(i).getString("servitity_code");
                // Copied into a final local so each click listener can capture it.
                final String taskID = sTask;
                final String severityValue = jsonArray.getJSONObject(i).getString("servitity_desc");

                layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                final Button btnSeverity = new Button(this);
                // Ids run from 0 to 3, the loop index.
                btnSeverity.setId(0+i);
                final int id_ = btnSeverity.getId();
                btnSeverity.setText(severityValue);
                btnSeverity.setTextColor(Color.WHITE);

                layoutParams.bottomMargin += 20;
                btnSeverity.setLayoutParams(layoutParams);
                btnSeverity.setBackgroundResource(R.drawable.btn_style_blue);
                llSeverity.addView(btnSeverity, layoutParams);

                ((Button)llSeverity.findViewById(id_)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // save severity
                        Context baseContext = getBaseContext();
                        // Posts the task with the level's code as severity, for example "2" for
                        // Fair; the task keeps running after finish() below.
                        SendTaskQuickNotification q =  new SendTaskQuickNotification(baseContext);
                        q.execute(taskID, severityCode);

                        // go back to map activity
                        Intent intent;
                        Bundle bundle = new Bundle();

                        // Opens the map with action OPEN_MENU and no flags, then ends this
                        // activity.
                        intent = new Intent(hwmJobDetailActivityDialog.this, hwmMapActivity.class);
                        bundle.putString("action", "OPEN_MENU");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                });

            }

        } catch (JSONException e) {
        }
    }

    /**
     * Shows a non-cancelable "Missing Value" alert; its Okay button only closes it.
     */
    public void alertDialogInvalidValue(Context context, String errormessage) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Missing Value");
        builder.setMessage(errormessage)
                .setCancelable(false)
                .setNegativeButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        builder.create().show();
    }

    /**
     * Posts the chosen task with the current location and job data, then shows the server response
     * as a toast. Parameters are the task code, then a severity code or "".
     */
    private class SendTaskQuickNotification extends AsyncTask<String, Void, String> {

        /**
         * Used for the cookie manager setup and the result toast.
         */
        Context mContext = null;

        public SendTaskQuickNotification(Context c) {
            mContext = c;
        }

        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected String doInBackground(String... sparams) {

            // Index 0 is the task code and index 1 the severity code or "".
            String item_code = sparams[0];
            String bridge_value = sparams[1];

            String member_url_web_services = "";
            String memberKey = "", memberID = "", userCode = "", employeeID="", userName="";
            boolean isLoginValid;

            // Sets up the shared cookie sync manager with this context before the request.
            CookieSyncManager.createInstance(mContext);

            // Preferences
            SharedPreferences myPrefsMembership = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            member_url_web_services = myPrefsMembership.getString("member_url_web_services", null);
            SharedPreferences myPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);

            memberKey = myPrefs.getString("memberKey", null);
            memberID = myPrefs.getString("memberID", null);
            userCode = myPrefs.getString("userCode", null);
            employeeID = myPrefs.getString("employeeID", null);
            userName = myPrefs.getString("userName", null);
            // loginValid defaults to true when it was never stored.
            isLoginValid = myPrefs.getBoolean("loginValid", true);

            // Build the list of name/value pairs to be sent to the server in your POST request.
            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Each pair becomes a field of the posted JSON; a null value, such as a location extra
            // that was absent, is passed to RestClient as given.
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("TaskID", item_code));
            nameValuePairs.add(new BasicNameValuePair("Address", currentpremise));
            nameValuePairs.add(new BasicNameValuePair("Locality", currentcity));
            nameValuePairs.add(new BasicNameValuePair("PostalCode",currentpostalcode));
            nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
            nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
            nameValuePairs.add(new BasicNameValuePair("Latitude", currentlat));
            nameValuePairs.add(new BasicNameValuePair("Longitude", currentlng));
            // Northernly, Easterly and ConditionCode are always sent empty.
            nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
            nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
            nameValuePairs.add(new BasicNameValuePair("ConditionCode", ""));
            nameValuePairs.add(new BasicNameValuePair("SvcType", sServiceType));
            // rec_source carries the job_action extra, and the job code fills both
            // rec_source_ref_no and project_code.
            nameValuePairs.add(new BasicNameValuePair("rec_source", sJobAction));
            nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", sJobCode));
            nameValuePairs.add(new BasicNameValuePair("project_code", sJobCode));

            // severity is added only for a non-empty, non-null code. The job-type task buttons
            // pass "" and so send no severity field, while a severity button sends for example
            // "4".
            if (!"".equals(bridge_value) && bridge_value != null){
                nameValuePairs.add(new BasicNameValuePair("severity", bridge_value));
            }

            // Save Location
            String result =  RestClient.getInstance().sendJson(nameValuePairs,
                    member_url_web_services + "hwServices/CISService.svc/GPSTracker");

            // result is the server response
            return result;
        }

        /**
         * Shows whatever text the GPSTracker endpoint returned, as a long toast.
         */
        protected void onPostExecute(String result) {
            // Here you are done with the task
            super.onPostExecute(result);
            Toast toast = Toast.makeText(mContext, result, Toast.LENGTH_LONG);
            toast.show();
        }
    }// class

    /**
     * Non-cancelable alert with two ways out: "Service Types" rebuilds the panel and lists the
     * service types again, while "Back to Map" ends the activity.
     */
    public void alertDialogInvalidConfigurationTasks(Context context, String errormessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Invalid Configuration");
        builder.setMessage(errormessage)
                .setCancelable(false)
                .setPositiveButton("Service Types", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Rebuilds the whole panel because the service type list was detached from
                        // the layout when a type was picked.
                        reinitView("DAMAGE_ASSESSMENT");
                    }
                })
                .setNegativeButton("Back to Map",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                finish();
                            }
                        });
        builder.create().show();
    }

    /**
     * Replaces the layout with a fresh copy and restores one action's panel; only
     * DAMAGE_ASSESSMENT is handled.
     */
    private void reinitView(String sAction) {
        this.action = sAction;

        // Inflating again brings back the lists that earlier clicks detached and drops every
        // button added at run time.
        setContentView(R.layout.hwm_job_detail);

        actionbar = getActionBar();

        // Must follow setContentView, because the fields still point at views of the replaced
        // layout.
        findViews();
        setUpBtns();

        if ("DAMAGE_ASSESSMENT".equals(action)) {
            sp_severity.setVisibility(View.GONE);
            llTasks.setVisibility(View.VISIBLE);
            llSeverity.setVisibility(View.GONE);
            llCrews.setVisibility(View.GONE);

            txt_job_code.setVisibility(View.GONE);
            btn_job_inspection.setVisibility(View.GONE);
            btn_job_close.setVisibility(View.GONE);
            btn_job_history.setVisibility(View.GONE);
            btn_job_no_pickup.setVisibility(View.GONE);
            btn_job_large_load.setVisibility(View.GONE);

            // go back to service type list
            getServiceTypes();
        }
    }


    /**
     * Posts a status change for a service request or order to updateCSRMemberData and returns the
     * reply text. It returns "" when there is no body or an I/O or JSON error is caught. The last
     * argument is sent as crew_code and strRecID as work_id.
     */
    public String sendMemberDataCSR(String sRec_Source,
                                    String sRec_Source_Action,
                                    String sCrewCode, String job_desc, String strRecID, String sServiceType) {
        String member_url_web_services;
        String result = "";

        // Login
        SharedPreferences myPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = myPrefs.getString("memberKey", null);
        String userCode = myPrefs.getString("userCode", null);

        // Preferences
        SharedPreferences myPrefsMembership = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = myPrefsMembership.getString("member_url_web_services", null);

        // For a crew picked under SO/ASSIGN this yields member_request "SO", member_request_filter
        // "ASSIGN", crew_code set to the crew and work_id set to the job code.
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", sRec_Source));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", sRec_Source_Action));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("crew_code", sServiceType));
        nameValuePairs.add(new BasicNameValuePair("work_id", strRecID));

        HttpClient httpclient = new DefaultHttpClient();

        // Same 15 s connect and read limits as the other requests.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),TIMEOUT_MILLISEC);
        JSONObject dataObjtoSend = new JSONObject();

        try {
            HttpPost request_httpost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/updateCSRMemberData");

            for (NameValuePair cursor : nameValuePairs) {
                dataObjtoSend.put(cursor.getName(), cursor.getValue());
            }

            StringEntity se = new StringEntity(dataObjtoSend.toString());
            request_httpost.setEntity(se);
            request_httpost.setHeader("Accept", "application/json");
            request_httpost.setHeader("Content-type", "application/json");

            // Runs on the calling thread, so the caller waits for the reply before it moves on to
            // the map.
            HttpResponse serverResponse_httpost = httpclient.execute(request_httpost);
            HttpEntity entity = serverResponse_httpost.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                result = RestClient.convertStreamToString(instream);
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // io exception -cannot connect
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            // Releases the connections whether or not the post succeeded.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

	/**
	 * Finishes the activity whenever it loses the foreground. Opening UploadActivity or any other
	 * screen from here therefore also ends it, and going back never returns to this panel.
	 */
	@Override
	public void onPause(){
		super.onPause();
		finish();
	}
}
