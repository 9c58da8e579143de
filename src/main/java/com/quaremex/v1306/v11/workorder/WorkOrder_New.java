/*
 * Lets the user pick an asset (from launch extras, a typed asset code or a barcode scan) and
 * submit a new work order or work request for it to the member web service. onCreate reads the
 * login and membership preferences and the launch extras, binds the views in setUpBtns, then
 * starts asynchronous loads for the asset details, task groups, job types and crews. Each list
 * load fills a spinner whose labels line up by index with a parallel code list that starts with an
 * empty entry for the prompt, and the spinner listeners copy the chosen code into activity fields.
 * Choosing a job type starts a load of that type's tasks. The submit button checks the looked-up
 * asset and the selections, sends them through CreateWorkOrder_VM and shows a result dialog that
 * opens the next screen.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmPopupWebViewMenu;
import com.quaremex.v1306.tasks.CreateWorkOrder_VM;
import com.quaremex.v1306.tasks.GetMemberData_orig;
import com.quaremex.v1306.tasks.TaskGetAssetInfo_a;
import com.quaremex.v1306.tasks.TaskGetAssetInfo_barcode;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.assets.ChildAssetQueryListView;
import com.quaremex.v1306.v11.barcode.BarcodeCaptureActivityManualEntry;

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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields that the asynchronous callbacks, the spinner listeners and the click
 * handler all read and write on the main thread, so a lookup callback can change asset_id,
 * asset_code or st between two user actions.
 */
public class WorkOrder_New extends AppCompatActivity {

    private static final String TAG = "HiperWeb";
    /**
     * Overwritten from the "login_data" preferences on every onCreate and shared by all instances
     * because they are static; the background tasks below read the preferences again instead of
     * these fields.
     */
    public static String usercode, memberKey;
    private Spinner spinner_crew, spinner_task_group, spinner_tasks, spinner_job_types;
    /**
     * Each code list runs parallel to the labels of one spinner adapter: index 0 is "" for the
     * prompt label, and index i+1 holds the code for label i+1, so a spinner position can be used
     * directly as an index into it.
     */
    ArrayList<String> stringArrayList = null, stringJobTypeArrayList = null, crewArrayList = null, taskGroupArrayList = null, leaksourceArrayList = null;
    /**
     * sJobTypeCode, sTaskID and sCrewID receive the codes chosen in the spinners and are what the
     * submit step sends; the FromSpinner strings keep the matching labels.
     */
    String sCrewFromSpinner, sTaskFromSpinner, sJobTypeFromSpinner, sCrewID, sTaskID, sJobTypeCode, tempCrews, tempTasks;
    /**
     * asset_id, asset_code and asset_desc are replaced by every successful asset lookup, and
     * submit sends these rather than the text field. MODULE is "WO" or "WR" and decides how the
     * create reply is read; XCOORD and YCOORD are built from the launch extras as strings.
     */
    private String sAssetCode, asset_code, asset_id, MODULE, sProblem, asset_desc, XCOORD, YCOORD, latitude_tapped, longitude_tapped;
    /**
     * Starts as the "module" extra ("BARCODE", "VM" or anything else) and is reset to "VM" or ""
     * after a scanned asset is looked up; it controls the odometer check on submit and which
     * screen opens after success.
     */
    private String st;
    private String sOdometerReading;
    private LinearLayout llWorkInfo, llOdometer, llAssetInput;
    private TextView txtAssetDesc;
    private Button btnRequest, btnWork, submit_work, submit_asset_lookup, btn_asset_history, btn_asset_history2, btn_child_assets;
    /**
     * True after the request tab is tapped: submit then uses MODULE "WR" and skips the job type,
     * task and odometer checks.
     */
    private boolean blnCreateRequest = false;
    private ActionBar actionBar;
    public static String member_url_web_services;
    private EditText edAssetCode, txtOdometerReading, txtProblem;
    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private ImageView btnBarcode;
    /**
     * Copied into the extras for WorkOrderMaster when a work order is created, so that screen
     * receives the value this one was launched with.
     */
    private String caller = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_work);

        // The activity starts in work order mode with MODULE "WO" until the user taps the request
        // tab.
        setProgressBarVisibility(false);
        blnCreateRequest = false;
        MODULE = "WO";

        // Assumes the theme provides an action bar; the up arrow is handled in
        // onOptionsItemSelected by finishing.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("New Work Order");

        // A missing key leaves the value null, and the null is then sent as is in the request
        // bodies.
        SharedPreferences pref2 = getSharedPreferences("login_data", MODE_PRIVATE);
        memberKey = pref2.getString("memberKey", null);
        usercode = pref2.getString("userCode", null);

        SharedPreferences pref3 = getSharedPreferences("membership_data", MODE_PRIVATE);
        member_url_web_services = pref3.getString("member_url_web_services", null);

        // Without extras, st, asset_id, asset_code and the coordinates all stay null, so the flow
        // falls into the branch that asks the user to find an asset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            st = extras.getString("module");
            asset_id = extras.getString("asset_id");
            asset_code = extras.getString("asset_code");
            asset_desc = extras.getString("asset_desc");
            caller = extras.getString("caller");

            // getDouble returns 0 for a missing key, so with no coordinate extras XCOORD becomes
            // "0.0" below.
            double latitude = extras.getDouble("XCOORD", 0);
            double longitude = extras.getDouble("YCOORD", 0);

            latitude_tapped = extras.getString("latitude_tapped", "");
            longitude_tapped = extras.getString("longitude_tapped", "");
            // Tapped coordinates win over the double extras whenever latitude_tapped is non-empty;
            // YCOORD is then taken from longitude_tapped even if that one is empty.
            if (latitude_tapped != null && !"".equals(latitude_tapped)) {
                XCOORD = latitude_tapped;
                YCOORD = longitude_tapped;
            } else {
                XCOORD = Double.toString(latitude);
                YCOORD = Double.toString(longitude);
            }

        }
        // Must run before the branches below, which use llOdometer, spinner_task_group,
        // edAssetCode and the history buttons that setUpBtns looks up.
        setUpBtns();

        // Barcode launch: odometer and task group are hidden and the asset is read through the
        // barcode lookup task, which fills the code field and shows the second history button.
        if ("BARCODE".equals(st)) {
            if (!"".equals(asset_code) && asset_code != null) {
                llOdometer.setVisibility(View.GONE);
                spinner_task_group.setVisibility(View.GONE);

                sAssetCode = asset_code;

                TaskGetAssetInfo_barcode task = new TaskGetAssetInfo_barcode(WorkOrder_New.this, sAssetCode, new TaskGetAssetInfo_barcode.TaskGetAssetCallback() {
                    @Override
                    public void onTaskGetAssetDone(String json) {
                        try {
                            String newString = "";

                            // The reply is expected to be a JSON array; wrapping it as the value
                            // of a key lets it be read with getJSONArray, and the JSON parser
                            // accepts the single-quoted key.
                            newString = "{'AssetInfo':" + json + "}";
                            JSONObject wrapper = new JSONObject(newString);
                            JSONArray json_array = wrapper.getJSONArray("AssetInfo");

                            // A return_message equal to the text "null" marks a found asset; an
                            // empty array makes getJSONObject(0) throw, which is only printed, so
                            // no dialog appears in that case.
                            if ("null".equals(json_array.getJSONObject(0).getString("return_message").toString())) {

                                asset_id = json_array.getJSONObject(0).getString("asset_id").toString();
                                asset_code = json_array.getJSONObject(0).getString("asset_code").toString();
                                asset_desc = json_array.getJSONObject(0).getString("asset_desc").toString();

                                edAssetCode.setText(asset_code);
                                txtAssetDesc.setText(asset_desc);
                                // The barcode flow reveals btn_asset_history2, while the
                                // typed-code flows reveal btn_asset_history; both open the same
                                // history page.
                                btn_asset_history2.setVisibility(View.VISIBLE);

                            } else {
                                alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
                task.execute();
            }
        } else {

            // Runs only when no asset id was passed; with an asset id and a non-barcode module
            // neither lookup runs, and the screen shows only the extras set in setUpBtns.
            if ("".equals(asset_id) || asset_id == null) {
                showAssetInputFields();
                // The task group list is loaded whenever the asset input is shown, even when it is
                // hidden again below for a non-"VM" module.
                runGetTaskGroups();

                if (asset_code != null && !"".equals(asset_code)) {

                    // Odometer and task group are shown only for module "VM"; other modules hide
                    // both even though showAssetInputFields just made the task group visible.
                    if ("VM".equals(st)) {
                        llOdometer.setVisibility(View.VISIBLE);
                        spinner_task_group.setVisibility(View.VISIBLE);
                    } else {
                        llOdometer.setVisibility(View.GONE);
                        spinner_task_group.setVisibility(View.GONE);
                    }

                    sAssetCode = asset_code;
                    edAssetCode.setText(asset_code);

                    // Same reply handling as the barcode lookup, but it leaves the code field as
                    // already set and reveals the first history button.
                    TaskGetAssetInfo_a task = new TaskGetAssetInfo_a(WorkOrder_New.this, sAssetCode, new TaskGetAssetInfo_a.TaskGetAssetCallback() {
                        @Override
                        public void onTaskGetAssetDone(String json) {
                            try {
                                String newString = "";

                                newString = "{'AssetInfo':" + json + "}";
                                JSONObject wrapper = new JSONObject(newString);
                                JSONArray json_array = wrapper.getJSONArray("AssetInfo");

                                if ("null".equals(json_array.getJSONObject(0).getString("return_message").toString())) {

                                    asset_id = json_array.getJSONObject(0).getString("asset_id").toString();
                                    asset_code = json_array.getJSONObject(0).getString("asset_code").toString();
                                    asset_desc = json_array.getJSONObject(0).getString("asset_desc").toString();

                                    txtAssetDesc.setText(asset_desc);
                                    btn_asset_history.setVisibility(View.VISIBLE);

                                } else {

                                    alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    });
                    task.execute();
                }
            }
        }


        //To populate job type spinner
        runGetJobTypeThread();

        //To populate crews spinner
        new getCrews_Spinner(getBaseContext()).execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen; the call to super still runs for every item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The history button stays hidden until a successful lookup reveals it again, so it never
     * points at an asset that has not been confirmed.
     */
    private void showAssetInputFields() {

        llAssetInput.setVisibility(View.VISIBLE);
        spinner_task_group.setVisibility(View.VISIBLE);
        btn_asset_history.setVisibility(View.GONE);

    }

    /**
     * Requests the "task_group" list with an empty filter through GetMemberData_orig and fills
     * spinner_task_group from the reply in its callback.
     */
    private void runGetTaskGroups() {

        final String str_member_request_task_group = "task_group";
        final String str_member_request_filter = "";


        GetMemberData_orig task = new GetMemberData_orig(WorkOrder_New.this, str_member_request_task_group, str_member_request_filter, new GetMemberData_orig.FragmentCallback() {
            @Override
            public void onTaskDone(String json) {
                try {
                    String newString = json;

                    // The raw array reply is wrapped under "TaskGroup" so it can be read as an
                    // array; a reply that is not an array makes the parse throw, which is only
                    // printed, leaving the spinner as it was.
                    newString = "{'TaskGroup':" + json + "}";
                    JSONObject wrapper = new JSONObject(newString);
                    JSONArray json_array = wrapper.getJSONArray("TaskGroup");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(WorkOrder_New.this, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    adapter.add("Select a Task Group...");

                    // The list is replaced on each call, so a second load after a barcode scan
                    // starts again from the prompt entry.
                    taskGroupArrayList = new ArrayList<>();
                    taskGroupArrayList.add("");

                    for (int i = 0; i < json_array.length(); i++) {

                        // The code is added before the label check, so an entry whose description
                        // is the text "null" still lands in both lists and the loop stops after
                        // it. Example: codes A, B, C with labels "Pumps", "null", "X" give labels
                        // prompt, Pumps, null and codes "", A, B; C is dropped.
                        taskGroupArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());

                        String TaskGroup = json_array.getJSONObject(i).getString("return_description").toString();

                        adapter.add(TaskGroup);

                        if ("null".equals(TaskGroup)) {
                            break;
                        }
                    }
                    spinner_task_group.setAdapter(adapter);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * Binds every view once and routes all button clicks to one ButtonsClickListener that switches
     * on the view id.
     */
    private void setUpBtns() {
        ButtonsClickListener btnListener = new ButtonsClickListener();

        llOdometer = (LinearLayout) findViewById(R.id.llOdometer);

        btnBarcode = (ImageView) findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(btnListener);
        // Uses st as read from the extras; for a null st the odometer row is hidden.
        if ("VM".equals(st)) {
            llOdometer.setVisibility(View.VISIBLE);
        } else {
            llOdometer.setVisibility(View.GONE);
        }

        txtOdometerReading = (EditText) findViewById(R.id.txtOdometerReading);
        llAssetInput = (LinearLayout) findViewById(R.id.llAssetInput);

        edAssetCode = (EditText) findViewById(R.id.input_asset_code);
        txtProblem = (EditText) findViewById(R.id.txtProblem);
        txtAssetDesc = (TextView) findViewById(R.id.txtAssetDesc);

        submit_work = (Button) findViewById(R.id.btn_service_request);
        btnRequest = (Button) findViewById(R.id.btnRequest);
        btnWork = (Button) findViewById(R.id.btnWork);
        btnWork.setOnClickListener(btnListener);
        btnRequest.setOnClickListener(btnListener);
        llWorkInfo = (LinearLayout) findViewById(R.id.llWorkInfo);
        submit_asset_lookup = (Button) findViewById(R.id.btn_asset_code_lookup);

        btn_asset_history = (Button) findViewById(R.id.btn_asset_history);
        btn_asset_history2 = (Button) findViewById(R.id.btn_asset_history2);

        btn_child_assets = (Button) findViewById(R.id.btn_child_assets);

        spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
        // The task spinner stays hidden until a job type with a non-empty code is chosen.
        spinner_tasks.setVisibility(View.GONE);

        spinner_job_types = (Spinner) findViewById(R.id.jobtypeSpinner);
        spinner_task_group = (Spinner) findViewById(R.id.taskGroupSpinner);

        submit_work.setOnClickListener(btnListener);
        submit_asset_lookup.setOnClickListener(btnListener);
        btn_asset_history.setOnClickListener(btnListener);
        btn_asset_history2.setOnClickListener(btnListener);
        btn_child_assets.setOnClickListener(btnListener);

        // Shows whatever asset code and description came in the extras before any lookup runs.
        txtAssetDesc.setText(asset_desc);
        edAssetCode.setText(asset_code);

        // Android calls onItemSelected for the first position once an adapter is set, so position
        // 0 maps to the "" code and keeps the task spinner hidden. The job type list is filled in
        // the same onPostExecute that sets the adapter, so it exists by the time this runs.
        spinner_job_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Looks up the code at the spinner position in the parallel list; with the prompt
                // at 0, position 2 picks the second code returned by the server.
                String[] array = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
                sJobTypeCode = array[position];
                sJobTypeFromSpinner = "";
                sJobTypeFromSpinner = spinner_job_types.getSelectedItem().toString();

                // Every non-empty job type starts a new task request, which replaces
                // stringArrayList and the task adapter; going back to the prompt only hides the
                // task spinner.
                if (!"".equals(sJobTypeCode) && sJobTypeCode != null) {
                    spinner_tasks.setVisibility(View.VISIBLE);
                    runGetTasksThread(sJobTypeCode);
                } else {
                    spinner_tasks.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Same index mapping as for job types, against the task code list built in
                // getServiceTasks.
                String[] array = stringArrayList.toArray(new String[stringArrayList.size()]);
                sTaskID = array[position];
                sTaskFromSpinner = "";
                sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Only found here; its listener is attached after the crews load, so crew selection has no
        // effect until then.
        spinner_crew = (Spinner) findViewById(R.id.crew_spinner);

    }

    /**
     * Shows the result of a work request: the "Success" title gets a Done button that closes this
     * screen, any other title gets an Okay button that only closes the dialog. The dialog cannot
     * be dismissed with back or an outside tap.
     */
    public void alertDialogRequestConfirmation(String alertTitle, String alertText, final String ret_code) {
        AlertDialog.Builder alertDialog;

        // From API 21 the dialog uses the light Material alert theme; older devices get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setTitle(alertTitle);

        if ("Success".equals(alertTitle)) {
            alertDialog.setMessage(alertText).setCancelable(false)
                    .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
        } else {
            alertDialog.setMessage(alertText).setCancelable(false)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Shows errors and the result of a work order. For a "Success" title the positive button opens
     * the follow-up screen for work order ret_code and both buttons finish this activity; other
     * titles only get an Okay button that closes the dialog.
     */
    public void alertDialogConfirmation(String alertTitle, String alertText, final String ret_code) {
        AlertDialog.Builder alertDialog;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setTitle(alertTitle);

        if ("Success".equals(alertTitle)) {
            alertDialog.setMessage(alertText).setCancelable(false)
                    .setPositiveButton("Complete Work Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent returnIntent;

                            // st is read when the button is pressed, so a barcode scan that set st
                            // to "VM" sends the user to the web page path.
                            if ("VM".equals(st)) {

                                String member_url, memberID;
                                SharedPreferences pref;

                                // Reads member_url and memberID fresh from the preferences at the
                                // time the button is pressed.
                                pref = getSharedPreferences("membership_data", MODE_PRIVATE);
                                member_url = pref.getString("member_url", null);

                                pref = getSharedPreferences("login_data", MODE_PRIVATE);
                                memberID = pref.getString("memberID", null);

                                returnIntent = new Intent(WorkOrder_New.this, hwmPopupWebViewMenu.class);
                                Bundle params = new Bundle();

                                // Builds the page URL from member_url, the vm_close string
                                // resource and the work order id; ret_code "123" gives a URL
                                // ending in "?mode=edit&wo=123".
                                params.putString("requested_job_cost_url", member_url + getString(R.string.vm_close) + "?mode=edit&wo=" + ret_code);
                                params.putString("module", "WO");
                                params.putString("asset_code", asset_code);
                                params.putString("jobcode", ret_code);
                                // The asset type is sent as the fixed "36" on this path, matching
                                // the type_id that onActivityResult uses to choose "VM".
                                params.putString("asset_type", "36");

                                returnIntent.putExtras(params);
                                startActivity(returnIntent);

                            } else {
                                // Other modules open WorkOrderMaster with ACTION "STATUSCHANGED"
                                // and the new work order id.
                                returnIntent = new Intent(WorkOrder_New.this, WorkOrderMaster.class);
                                Bundle params = new Bundle();
                                params.putString("module_code", "WO");
                                params.putString("ACTION", "STATUSCHANGED");
                                params.putString("caller", caller);
                                params.putString("service_type_code", "");
                                params.putString("wo_id", ret_code);

                                // Status "A" goes with a chosen crew and "U" with none; leaving
                                // the crew spinner on its prompt sets sCrewID to "", which gives
                                // "U".
                                if (!"".equals(sCrewID) && sCrewID != null) {
                                    params.putString("so_wo_status_code", "A");
                                } else {
                                    params.putString("so_wo_status_code", "U");
                                }

                                returnIntent.putExtras(params);
                                startActivity(returnIntent);
                            }
                            // This screen closes after starting the next one, so back does not
                            // return to the finished form.
                            finish();
                        }
                    })
                    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
        } else {
            alertDialog.setMessage(alertText).setCancelable(false)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    //Add types with descriptions to spinner from database
    public void runGetTasksThread(String job_type) {

        // Runs one task request per call; several quick job type changes can leave more than one
        // request in flight, and whichever finishes last fills the spinner.
        new getServiceTasks(getBaseContext()).execute(job_type);
    }

    /**
     * Posts a "task_by_job_type" request with the job type code as filter on a background thread
     * and rebuilds the task spinner and code list from the reply.
     */
    private class getServiceTasks extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getServiceTasks(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(WorkOrder_New.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... params) {
            String sUrlResponse = "";
            String sUrlResponse2 = "";
            // The single argument is the job type code passed by runGetTasksThread.
            String job_type = params[0];

            // The credentials and service URL are read again from the preferences inside the
            // background call instead of using the static fields.
            SharedPreferences pref2 = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = pref2.getString("memberKey", null);
            String userCode = pref2.getString("userCode", null);

            final String str_member_request = "task_by_job_type";
            final String str_member_request_filter = job_type;

            SharedPreferences pref3 = getSharedPreferences("membership_data", MODE_PRIVATE);
            String member_url_web_services = pref3.getString("member_url_web_services", null);

            // The pairs are copied one by one into the JSON object below, so the body is a flat
            // JSON object with these four keys.
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("member_key", memberKey));
            parameters.add(new BasicNameValuePair("user_code", userCode));
            parameters.add(new BasicNameValuePair("member_request", str_member_request));
            parameters.add(new BasicNameValuePair("member_request_filter", str_member_request_filter));

            JSONObject holder = new JSONObject();
            Map<String, String> map = new HashMap<String, String>();
            NameValuePair nameValuePair = null;

            // A new client is made for each request and its connection manager is shut down in
            // finally, whatever the outcome.
            HttpClient client = new DefaultHttpClient();
            cz.msebera.android.httpclient.params.HttpParams httpParameters = client.getParams();
            // The connect and read timeouts are both set (15000 ms, that is 15 s).
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);

            try {
                // The service base URL is joined to the endpoint path with no separator added; a
                // null base gives a URL starting with "null".
                HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

                Iterator<NameValuePair> it = parameters.iterator();
                while (it.hasNext()) {
                    nameValuePair = it.next();
                    holder.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                // The JSON text becomes the body, and both headers declare JSON.
                post.setEntity(new StringEntity(holder.toString()));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                HttpResponse reponse = client.execute(post);
                HttpEntity resEntity = reponse.getEntity();

                // The reply is wrapped under "ServiceRequestTasks" only when it has a body; with
                // no body, or after any caught error, the task returns "".
                if (resEntity != null) {
                    sUrlResponse = RestClient.convertStreamToString(resEntity.getContent());
                    sUrlResponse2 = "{'ServiceRequestTasks':" + sUrlResponse + "}";
                }

            } catch (JSONException e) {
                // A JSONException here can only come from holder.put; the other caught errors
                // leave the result as "", and two of them are not logged.
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
            return sUrlResponse2;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);
            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // read.
            progressDialog.dismiss();

            try {
                // An empty result throws here, is only printed, and leaves the task spinner and
                // code list as they were.
                JSONObject json = new JSONObject(sResponse);

                JSONArray json_array = json.getJSONArray("ServiceRequestTasks");

                spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The prompt label sits at position 0 to match the "" entry added to the code
                // list.
                adapter.add("Select a Task...");

                stringArrayList = new ArrayList<>();
                stringArrayList.add("");

                for (int i = 0; i < json_array.length(); i++) {
                    stringArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());

                    String TaskGroup = json_array.getJSONObject(i).getString("return_description").toString();

                    adapter.add(TaskGroup);

                    // Same stop rule as the task group loop: an entry labelled "null" is kept in
                    // both lists and ends the loop.
                    if ("null".equals(TaskGroup)) {
                        break;
                    }
                }
                spinner_tasks.setAdapter(adapter);

                // Stores tempTasks under "taskids"; commit writes synchronously on the main
                // thread.
                SharedPreferences taskPref = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor userpref = taskPref.edit();
                userpref.putString("taskids", tempTasks);
                userpref.commit();

            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }


    //Add types with descriptions to spinner from database
    public void runGetJobTypeThread() {

        // Called once from onCreate; the reply fills the job type spinner, whose listener then
        // drives the task load.
        new getJobTypeList(getBaseContext()).execute();
    }

    /**
     * Posts a "job_type" request with no filter key and fills the job type spinner and
     * stringJobTypeArrayList from the reply.
     */
    private class getJobTypeList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getJobTypeList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // Shown on top of the other progress dialogs that onCreate may start at the same time;
            // each task dismisses only its own.
            progressDialog = ProgressDialog.show(WorkOrder_New.this, "", "Retrieving Job Types", true);
        }

        @Override
        protected String doInBackground(String... params) {
            String sUrlResponse = "";
            String sUrlResponse2 = "";

            SharedPreferences pref2 = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = pref2.getString("memberKey", null);
            String userCode = pref2.getString("userCode", null);

            // Unlike the other requests, no member_request_filter key is sent for job types.
            final String str_member_request = "job_type";

            SharedPreferences pref3 = getSharedPreferences("membership_data", MODE_PRIVATE);
            String member_url_web_services = pref3.getString("member_url_web_services", null);

            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("member_key", memberKey));
            parameters.add(new BasicNameValuePair("user_code", userCode));
            parameters.add(new BasicNameValuePair("member_request", str_member_request));

            JSONObject holder = new JSONObject();
            Map<String, String> map = new HashMap<String, String>();
            NameValuePair nameValuePair = null;

            HttpClient client = new DefaultHttpClient();
            cz.msebera.android.httpclient.params.HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);

            try {
                HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

                Iterator<NameValuePair> it = parameters.iterator();
                while (it.hasNext()) {
                    nameValuePair = it.next();
                    holder.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                post.setEntity(new StringEntity(holder.toString()));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                HttpResponse reponse = client.execute(post);
                HttpEntity resEntity = reponse.getEntity();

                if (resEntity != null) {
                    sUrlResponse = RestClient.convertStreamToString(resEntity.getContent());
                    // The reply is wrapped under "JobTypes"; no body or any caught error returns
                    // "".
                    sUrlResponse2 = "{'JobTypes':" + sUrlResponse + "}";
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
            return sUrlResponse2;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);
            // Dismissed first, so a failed parse still closes it before the error dialog below.
            progressDialog.dismiss();

            try {
                // An empty result from a failed request throws here and lands in the catch, which
                // tells the user to retry.
                JSONObject json = new JSONObject(sResponse);

                JSONArray json_array = json.getJSONArray("JobTypes");

                spinner_job_types = (Spinner) findViewById(R.id.jobtypeSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                adapter.add("Select a Job Type...");

                // Built alongside the adapter so the job type listener can map a position to its
                // code.
                stringJobTypeArrayList = new ArrayList<>();
                stringJobTypeArrayList.add("");

                for (int i = 0; i < json_array.length(); i++) {

                    stringJobTypeArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());

                    String TaskGroup = json_array.getJSONObject(i).getString("return_description").toString();
                    adapter.add(TaskGroup);

                    if ("null".equals(TaskGroup)) {
                        break;
                    }
                }
                // Setting the adapter makes the spinner fire onItemSelected for the prompt, which
                // hides the task spinner.
                spinner_job_types.setAdapter(adapter);

            } catch (JSONException je) {
                je.printStackTrace();
                // The error dialog uses a title other than "Success", so it only offers Okay and
                // leaves the screen open.
                alertDialogConfirmation("Message", "Unable to retrieve job types. Please try again.", "");
            }
        }
    }

    /**
     * Posts a "dept_crew" request with an empty filter and fills the crew spinner and
     * crewArrayList, then attaches crewSelectedListener.
     */
    private class getCrews_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context mContext;
        String results;

        public getCrews_Spinner(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // Uses the activity as context because a dialog needs a window token; mContext is kept
            // only for building the adapter.
            progressDialog = ProgressDialog.show(WorkOrder_New.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... params) {
            String sUrlResponse = "";
            String sUrlResponse2 = "";

            SharedPreferences pref2 = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = pref2.getString("memberKey", null);
            String userCode = pref2.getString("userCode", null);

            String str_member_request = "dept_crew";
            String str_member_request_filter = "";

            SharedPreferences pref3 = getSharedPreferences("membership_data", MODE_PRIVATE);
            String member_url_web_services = pref3.getString("member_url_web_services", null);

            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("member_key", memberKey));
            parameters.add(new BasicNameValuePair("user_code", userCode));
            parameters.add(new BasicNameValuePair("member_request", str_member_request));
            parameters.add(new BasicNameValuePair("member_request_filter", str_member_request_filter));

            JSONObject holder = new JSONObject();
            Map<String, String> map = new HashMap<String, String>();
            NameValuePair nameValuePair = null;

            HttpClient client = new DefaultHttpClient();
            cz.msebera.android.httpclient.params.HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);

            try {
                HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

                Iterator<NameValuePair> it = parameters.iterator();
                while (it.hasNext()) {
                    nameValuePair = it.next();
                    holder.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                post.setEntity(new StringEntity(holder.toString()));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                HttpResponse reponse = client.execute(post);
                HttpEntity resEntity = reponse.getEntity();

                if (resEntity != null) {
                    sUrlResponse = RestClient.convertStreamToString(resEntity.getContent());
                    // The reply is wrapped under "Crew"; no body or any caught error returns "",
                    // which onPostExecute treats as a failed request.
                    sUrlResponse2 = "{'Crew':" + sUrlResponse + "}";
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
            return sUrlResponse2;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);

            // An empty reply means the request failed; parsing is skipped, the user is told and the
            // dialog is dismissed below.
            if (!"".equals(sResponse)) {

                try {
                    // Logs the full wrapped reply at info level before parsing.
                    Log.i("Read from server", sResponse);

                    JSONObject json = new JSONObject(sResponse);
                    JSONArray json_array = json.getJSONArray("Crew");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    adapter.add("Assign a Crew...");

                    // The length is read once; the loop can still stop early at a "null" label.
                    int size = json_array.length();
                    crewArrayList = new ArrayList<>();
                    crewArrayList.add("");

                    for (int i = 0; i < size; i++) {

                        crewArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());

                        String crew = json_array.getJSONObject(i).getString("return_description").toString();

                        adapter.add(crew);

                        // An entry labelled "null" means no crews: it is kept, then a "No crews
                        // exist" label with a "" code is added so both lists keep the same length.
                        // Example: one entry with code X and label "null" gives labels prompt,
                        // null, No crews exist and codes "", X, "".
                        if ("null".equals(crew)) {
                            adapter.add("No crews exist");
                            crewArrayList.add("");
                            break;
                        }
                    }
                    spinner_crew.setAdapter(adapter);
                    // The listener is attached only after the adapter and crewArrayList exist, so
                    // every selection has a matching code.
                    spinner_crew.setOnItemSelectedListener(crewSelectedListener);

                    // Stores tempCrews under "crewids"; commit writes synchronously on the main
                    // thread.
                    SharedPreferences crewPref = getSharedPreferences("CREW_IDS", Context.MODE_PRIVATE); // 0 - for private mode
                    SharedPreferences.Editor userpref = crewPref.edit();
                    userpref.putString("crewids", tempCrews);
                    userpref.commit();

                } catch (JSONException je) {
                    // A reply that is not the expected array is only printed; the user sees no
                    // message, but the dialog below still closes.
                    je.printStackTrace();
                }

            } else {
                alertDialogConfirmation("Message", "Unable to retrieve crews. Please try again.", "");
            }
            // Dismissed after both branches, so the dialog closes on success, on a parse error and
            // on an empty reply.
            progressDialog.dismiss();
        }
    }

    /**
     * Maps the chosen crew position to its code; the prompt at position 0 gives "", which leads to
     * status "U" after a work order is created.
     */
    private AdapterView.OnItemSelectedListener crewSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Position and list index line up because crewArrayList gains one code for each label
            // added to the adapter.
            String[] array = crewArrayList.toArray(new String[crewArrayList.size()]);
            sCrewID = array[position];
            sCrewFromSpinner = "";
            sCrewFromSpinner = spinner_crew.getSelectedItem().toString();

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * One listener serves all buttons; it reads member_url and the login values from the
     * preferences on each click, even for buttons that do not use them.
     */
    private final class ButtonsClickListener implements View.OnClickListener {

        public void onClick(View v) {
            String member_url, userCode, memberID, employeeID, memberName;

            SharedPreferences pref = getSharedPreferences("membership_data", MODE_PRIVATE);
            member_url = pref.getString("member_url", null);

            pref = getSharedPreferences("login_data", MODE_PRIVATE);
            userCode = pref.getString("userCode", null);
            memberID = pref.getString("memberID", null);
            employeeID = pref.getString("employeeID", null);
            memberName = pref.getString("userName", null);

            switch (v.getId()) {
                // Work order mode: shows the job type, task and crew section and clears
                // blnCreateRequest so the submit checks those selections.
                case R.id.btnWork:
                    btnWork.setTextColor(Color.WHITE);
                    btnRequest.setTextColor(Color.BLACK);
                    btnWork.setBackgroundResource(R.drawable.btn_style_green);
                    btnRequest.setBackgroundResource(R.drawable.btn_style_white);

                    submit_work.setText("Create Work Order");
                    llWorkInfo.setVisibility(View.VISIBLE);
                    blnCreateRequest = false;
                    break;

                // Request mode hides the work section but keeps any earlier selections in the
                // fields, and those are still passed to CreateWorkOrder_VM.
                case R.id.btnRequest:
                    btnWork.setTextColor(Color.BLACK);
                    btnRequest.setTextColor(Color.WHITE);
                    btnRequest.setBackgroundResource(R.drawable.btn_style_green);
                    btnWork.setBackgroundResource(R.drawable.btn_style_white);

                    llWorkInfo.setVisibility(View.GONE);
                    submit_work.setText("Create Work Request");
                    blnCreateRequest = true;
                    break;

                // Opens the scanner, which can also take a typed code; the result comes back in
                // onActivityResult under RC_BARCODE_CAPTURE.
                case R.id.btnBarcode:
                    Intent intent2 = new Intent(WorkOrder_New.this, BarcodeCaptureActivityManualEntry.class);

                    intent2.putExtra("AutoFocus", true);
                    intent2.putExtra("UseFlash", false);
                    intent2.putExtra("AutoDetect", true);

                    startActivityForResult(intent2, RC_BARCODE_CAPTURE);
                    break;

                // Looks up exactly what is typed; on success asset_id, asset_code and asset_desc
                // are replaced and the history button appears. On failure they keep the previous
                // asset, so the submit check below then finds the typed code does not match.
                case R.id.btn_asset_code_lookup:
                    sAssetCode = edAssetCode.getText().toString();

                    TaskGetAssetInfo_a task = new TaskGetAssetInfo_a(WorkOrder_New.this, sAssetCode, new TaskGetAssetInfo_a.TaskGetAssetCallback() {
                        @Override
                        public void onTaskGetAssetDone(String json) {
                            try {
                                String newString = "";

                                newString = "{'AssetInfo':" + json + "}";
                                JSONObject wrapper = new JSONObject(newString);
                                JSONArray json_array = wrapper.getJSONArray("AssetInfo");

                                // Same success rule as the other lookups: return_message equal to
                                // the text "null".
                                if ("null".equals(json_array.getJSONObject(0).getString("return_message").toString())) {

                                    asset_id = json_array.getJSONObject(0).getString("asset_id").toString();
                                    asset_code = json_array.getJSONObject(0).getString("asset_code").toString();
                                    asset_desc = json_array.getJSONObject(0).getString("asset_desc").toString();

                                    txtAssetDesc.setText(asset_desc);
                                    btn_asset_history.setVisibility(View.VISIBLE);

                                } else {
                                    alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    });
                    task.execute();
                    break;

                case R.id.btn_asset_history:
                    // Only an empty asset code is refused; otherwise the history page is opened
                    // for the current asset_code.
                    if ("".equals(asset_code)) {
                        alertDialogConfirmation("Error", "Asset does not exist. History cannot be viewed. ", "");
                    } else {

                        Intent intent = new Intent(WorkOrder_New.this, hwmPopupWebView.class);
                        Bundle params = new Bundle();
                        params.putString("dashboard_mode", "GIS");
                        // The page URL carries member id, employee id and asset code as query
                        // values, all read from the preferences and the last lookup.
                        params.putString("requested_job_cost_url", member_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + memberID + "&empID=" + employeeID + "&assetcode=" + asset_code);

                        intent.putExtras(params);
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_asset_history2:
                    if ("".equals(asset_code)) {
                        alertDialogConfirmation("Error", "Asset does not exist. History cannot be viewed. ", "");
                    } else {

                        Intent intent = new Intent(WorkOrder_New.this, hwmPopupWebView.class);
                        Bundle params = new Bundle();
                        params.putString("dashboard_mode", "GIS");
                        params.putString("requested_job_cost_url", member_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + memberID + "&empID=" + employeeID + "&assetcode=" + asset_code);

                        intent.putExtras(params);
                        startActivity(intent);
                    }
                    break;

                // Opens the child asset list in selection mode for the current asset_id, which is
                // null until an asset is known.
                case R.id.btn_child_assets:
                    Intent iChild = new Intent(WorkOrder_New.this, ChildAssetQueryListView.class);
                    Bundle param_values = new Bundle();
                    param_values.putString("action", "selection");
                    param_values.putString("asset_id", asset_id);

                    iChild.putExtras(param_values);
                    startActivity(iChild);
                    break;

                case R.id.btn_service_request:
                    // Reads the field again at submit time; the check below trims it and ignores
                    // case, so "ab12 " matches a looked-up code "AB12".
                    sAssetCode = edAssetCode.getText().toString();

                    // An empty asset code, or one that does not match the last successful lookup,
                    // stops the submit before any module or field checks run.
                    if (!"".equals(sAssetCode) && asset_id != null && sAssetCode.trim().equalsIgnoreCase(asset_code)) {

                        // Work requests skip the job type, task and odometer checks and go
                        // straight to the problem check.
                        if (blnCreateRequest) {
                            MODULE = "WR";
                        } else {
                            MODULE = "WO";

                            // Checks run in order job type, then task, then odometer for "VM", and
                            // each failure shows its own message and returns before anything is
                            // sent.
                            if (!"".equals(sJobTypeCode) && sJobTypeCode != null) {
                                if (!"".equals(sTaskID) && sTaskID != null) {
                                    if ("VM".equals(st)) {
                                        // The odometer is read only for "VM"; other modules send
                                        // whatever sOdometerReading already holds, null if it was
                                        // never read.
                                        sOdometerReading = txtOdometerReading.getText().toString();
                                        if ("".equals(sOdometerReading)) {
                                            alertDialogConfirmation("Invalid Entry", "You must enter an odometer reading.", "");
                                            return;
                                        }
                                    }
                                } else {
                                    alertDialogConfirmation("Invalid Entry", "You must select a task.", "");
                                    return;
                                }
                            } else {
                                alertDialogConfirmation("Invalid Entry", "You must select a job type.", "");
                                return;
                            }
                        }

                        // A problem text is required in both modes; only the empty string is
                        // refused, so a text of spaces passes.
                        sProblem = txtProblem.getText().toString();
                        if (!"".equals(sProblem)) {

                            // asset_id and asset_code come from the last successful lookup, not
                            // from the text field; sAssetCode from the field is only checked
                            // above against that lookup.
                            CreateWorkOrder_VM createTask = new CreateWorkOrder_VM(WorkOrder_New.this, MODULE, asset_id, asset_code, sJobTypeCode, sTaskID, sCrewID, sProblem, sOdometerReading, XCOORD, YCOORD, new CreateWorkOrder_VM.FragmentCallback() {

                                @Override
                                public void onTaskDone(String json) {
                                    try {

                                        SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
                                        SharedPreferences.Editor userpref = prefs.edit();

                                        // The reply must be an object holding a "WorkOrder" array;
                                        // woID is read before MODULE is checked, so a reply
                                        // without it throws even for a work request and ends in
                                        // the generic error dialog.
                                        JSONObject json2 = new JSONObject(json);
                                        String responseString = "";

                                        JSONArray json_array = json2.getJSONArray("WorkOrder");
                                        String returnMessage = json_array.getJSONObject(0).getString("return_message").toString();
                                        String wo_code = json_array.getJSONObject(0).getString("woID").toString();

                                        // Work requests take their id from wrID and report through
                                        // the request dialog, whose Success button only closes
                                        // this screen.
                                        if ("WR".equals(MODULE)) {
                                            String ret_code = json_array.getJSONObject(0).getString("wrID").toString();

                                            // Upper-casing makes the check case-insensitive:
                                            // "Success" or "success" both match "SUCCESS".
                                            if ("SUCCESS".equals(returnMessage.toUpperCase())) {
                                                alertDialogRequestConfirmation("Success", "Work Request Created Successfully", ret_code);
                                            } else {
                                                // responseString stays "", so the dialog shows the
                                                // server's return message unchanged.
                                                alertDialogRequestConfirmation("Message", responseString + returnMessage, "");
                                            }

                                        } else {

                                            if ("SUCCESS".equals(returnMessage.toUpperCase())) {
                                                // The woID is passed as ret_code, and the Success
                                                // dialog uses it to open the next screen for this
                                                // work order.
                                                alertDialogConfirmation("Success", "Work Order Created Successfully", wo_code);
                                            } else {
                                                alertDialogConfirmation("Message", responseString + returnMessage, "");
                                            }

                                        }

                                    } catch (JSONException je) {
                                        je.printStackTrace();

                                        // The catch covers any missing key or bad JSON in the
                                        // create reply.
                                        alertDialogConfirmation("Message", "There was an error creating this work order. Please contact Support.", "");
                                    }
                                }
                            });
                            createTask.execute();
                        } else {
                            alertDialogConfirmation("Invalid Entry", "You must enter a problem.", "");
                        }

                    } else {
                        alertDialogConfirmation("Invalid Entry", "You must find an asset first.", "");
                    }
                    break;
            }
        }
    }

    /**
     * Hides the keyboard for every returning activity, then handles only the scanner result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils utilities = new Utils();
        utilities.hideKeyboard(WorkOrder_New.this);

        if (requestCode == RC_BARCODE_CAPTURE) {
            // Cancelled or failed scans, or a result with no data, are ignored and the form is
            // left as it was.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcodeValue = "";;
                // The typed code from the scanner screen is preferred; otherwise the Barcode raw
                // value is used, and as a last step the "BarcodeText" string from the extras.
                String manualValue = (String) (Object) data.getParcelableExtra("BarcodeText");

                if ("".equals(manualValue) || manualValue == null){
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    if(barcode != null){
                        barcodeValue = barcode.rawValue;
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            barcodeValue = extras.getString("BarcodeText");
                        }
                    }

                } else {
                    barcodeValue = manualValue;
                }

                if (!"".equals(barcodeValue) && barcodeValue != null) {

                    // asset_code takes the scanned value before the lookup runs, so it holds that
                    // value even if the lookup then fails.
                    asset_code = barcodeValue;

                    if (!"".equals(asset_code) && asset_code != null) {
                        // Odometer and task group start hidden and are shown again only when the
                        // looked-up asset type is "36".
                        llOdometer.setVisibility(View.GONE);
                        spinner_task_group.setVisibility(View.GONE);

                        sAssetCode = asset_code;

                        TaskGetAssetInfo_barcode task = new TaskGetAssetInfo_barcode(WorkOrder_New.this, sAssetCode, new TaskGetAssetInfo_barcode.TaskGetAssetCallback() {
                            @Override
                            public void onTaskGetAssetDone(String json) {
                                try {
                                    String newString = "";
                                    String sAssetType_TypeID = "";

                                    newString = "{'AssetInfo':" + json + "}";
                                    JSONObject wrapper = new JSONObject(newString);
                                    JSONArray json_array = wrapper.getJSONArray("AssetInfo");

                                    if ("null".equals(json_array.getJSONObject(0).getString("return_message").toString())) {

                                        asset_id = json_array.getJSONObject(0).getString("asset_id").toString();
                                        asset_code = json_array.getJSONObject(0).getString("asset_code").toString();
                                        asset_desc = json_array.getJSONObject(0).getString("asset_desc").toString();

                                        // The reply's type_id chooses the mode: "36" sets st to
                                        // "VM", which turns on the odometer check on submit and
                                        // the web page after success; any other type, or no
                                        // type_id, sets st to "".
                                        if (json_array.getJSONObject(0).has("type_id")) {
                                            sAssetType_TypeID = json_array.getJSONObject(0).getString("type_id").toString();

                                            // showAssetInputFields makes the task group visible
                                            // and hides the first history button; the lines after
                                            // it then set the final visibility by type.
                                            showAssetInputFields();
                                            runGetTaskGroups();

                                            if ("36".equals(sAssetType_TypeID)) {
                                                st = "VM";
                                                llOdometer.setVisibility(View.VISIBLE);
                                                spinner_task_group.setVisibility(View.VISIBLE);
                                            } else {
                                                st = "";
                                                llOdometer.setVisibility(View.GONE);
                                                spinner_task_group.setVisibility(View.GONE);
                                            }
                                        } else {
                                            st = "";
                                            llOdometer.setVisibility(View.GONE);
                                            spinner_task_group.setVisibility(View.GONE);
                                        }

                                        // The field is filled with the looked-up code, so the
                                        // submit check compares it with asset_code and passes.
                                        edAssetCode.setText(asset_code);
                                        txtAssetDesc.setText(asset_desc);
                                        // The second history button appears here, while the first
                                        // one stays hidden after showAssetInputFields.
                                        btn_asset_history2.setVisibility(View.VISIBLE);

                                    } else {
                                        // A failed lookup leaves asset_id from any earlier asset,
                                        // but the code field keeps its old text, which no longer
                                        // matches asset_code, so submit asks for an asset first.
                                        alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                                    }

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }
                        });
                        task.execute();
                    }
                }

            }
        }
    }
}
