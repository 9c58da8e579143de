/*
 * Activity screen that adds a task to an existing work order: the user picks a job type, a task, a
 * crew and, for assets of type "VM", a task group, then types a problem. onCreate reads the
 * session values and intent extras, binds the views, then starts background fetches. Each fetch
 * posts a JSON request to the member web service's MemberData endpoint and fills a spinner. Each
 * spinner's display adapter is paired by position with a list of return codes whose first entry is
 * "" for the prompt row, so a selection listener can turn a position into a code stored in a
 * field. Picking a job type triggers the task fetch for that code, and the submit button checks
 * the chosen codes and the problem text before handing them to AddTaskToWorkOrder, whose reply
 * decides whether the screen closes.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.AddTaskToWorkOrder;
import com.quaremex.v1306.tasks.GetMemberData_orig;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrder_AddTask extends AppCompatActivity {


private ActionBar actionBar;
private static final String TAG = "HiperWeb";
/**
 * Set from shared preferences in onCreate; the fetch tasks below read their own copies of these
 * values from the same preferences rather than using these static fields.
 */
public static String member_url_web_services = null;
public static String usercode = null;
public static String memberKey = null;

/**
 * Filled from the launching intent's extras in onCreate; they stay null if no extras were passed,
 * and module, wo_id and asset_code are sent unchanged with the new task.
 */
private String module;
private String wo_id;
private String asset_code;
private String asset_type;
private String sProblem;
private TextView txtWOID;

//Button variables
private Button submit_work;

private Spinner spinner_tasks;
private EditText txtProblem;

private Spinner spinner_job_types;
private Spinner spinner_task_group;
private Spinner spinner_crew;

/**
 * Code lists that run parallel to the spinner adapters: index 0 holds "" for the prompt row and
 * index i+1 holds the return_code of the i-th reply item, so a spinner position maps straight to a
 * code. stringArrayList serves tasks and stringJobTypeArrayList serves job types.
 */
ArrayList<String> stringArrayList;
ArrayList<String> stringJobTypeArrayList;
ArrayList<String> crewArrayList;
ArrayList<String> leaksourceArrayList;
ArrayList<String> taskGroupArrayList;

/**
 * Current selections: the ID and code fields hold codes looked up by spinner position, and the
 * FromSpinner fields hold the text shown. sJobTypeCode, sTaskID and sCrewID are null until their
 * first selection event.
 */
String sCrewID;
String sTaskID;
String tempTasks;
String tempCrews;
String sJobTypeFromSpinner;
String sJobTypeCode;
String sCrewFromSpinner;
String sTaskFromSpinner;

@Override
public void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_task_to_work_order);

    setProgressBarVisibility(false);

    actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // Session values saved under "login_data"; a missing key yields null.
    SharedPreferences pref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
    memberKey = pref.getString("memberKey", null);
    usercode = pref.getString("userCode", null);

    SharedPreferences member_url = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    member_url_web_services = member_url.getString("member_url_web_services", null);

    // Extras are optional; when they are absent the fields keep their null defaults, asset_type is
    // then not "VM" and the task group spinner stays hidden.
    Bundle selected = getIntent().getExtras();
    if(selected != null){
        module = selected.getString("module");
        wo_id = selected.getString("wo_id");
        asset_code = selected.getString("asset_code");
        asset_type = selected.getString("asset_type");
    }

    // Views are bound before any fetch starts because the fetch callbacks write to the spinner
    // fields, and after the extras are read because setUpBtns shows wo_id and uses asset_type.
    setUpBtns();

    // Task groups are loaded only for "VM" assets, which matches the case where setUpBtns made
    // their spinner visible.
    if("VM".equals(asset_type)){

        runGetTaskGroups();
    }

    // The job type and crew lists load at the same time; tasks are not fetched here, only once a
    // job type with a code is selected.
    runGetJobTypeThread();
    new getCrews_Spinner(getBaseContext()).execute();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow closes this screen; other items fall through to the superclass.
    switch(item.getItemId())
    {
        case android.R.id.home:
            finish();
            break;
    }
    return super.onOptionsItemSelected(item);
}


/**
 * Fetches task groups through GetMemberData_orig with request name "task_group" and an empty
 * filter, and fills the task group spinner from the callback.
 */
private void runGetTaskGroups(){

    GetMemberData_orig task = new GetMemberData_orig(WorkOrder_AddTask.this, "task_group", "", new GetMemberData_orig.FragmentCallback() {
        @Override
        public void onTaskDone(String responseData) {

            JSONObject myObject;
            String json;
            try {

                // The reply is expected to be a JSON array; wrapping it gives an object with one
                // key, e.g. [{"return_code":"G1",...}] becomes {'TaskGroup':[...]}, and org.json
                // accepts the single-quoted key. A reply that is not an array makes getJSONArray
                // throw, and the spinner is left unchanged.
                json = "{'" + "TaskGroup'" + ":" + responseData + "}";
                myObject = new JSONObject(json);
                JSONArray json_array = myObject.getJSONArray("TaskGroup");


                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(WorkOrder_AddTask.this, android.R.layout.simple_spinner_item);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The prompt row and the "" code are added together so that adapter position and
                // taskGroupArrayList index stay aligned.
                dataAdapter.add("Select a Task Group...");
                taskGroupArrayList = new ArrayList<String>();
                taskGroupArrayList.add("");

                for (int i = 0; i < json_array.length(); i++) {

                    taskGroupArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());
                    String dataAdd = json_array.getJSONObject(i).getString("return_description").toString();

                    dataAdapter.add(dataAdd);
                    // A description equal to the text "null" ends the list; that row has already
                    // been added to both the adapter and the code list.
                    if ("null".equals(dataAdd)) {
                        break;
                    }
                }

                spinner_task_group.setAdapter(dataAdapter);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    });
    task.execute();

}

//Sets up connections between layout and java code
private void setUpBtns()
{
    // One listener instance handles clicks and dispatches by view id.
    ButtonsClickListener buttonsClickListener = new ButtonsClickListener();
    txtProblem = (EditText) findViewById(R.id.txtProblem);
    txtWOID = (TextView) findViewById(R.id.txtWOID);
    submit_work = (Button) findViewById(R.id.btn_add_task);

    // The task spinner starts hidden and is shown only after a job type with a non-empty code is
    // selected.
    spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
    spinner_tasks.setVisibility(View.GONE);

    spinner_job_types = (Spinner) findViewById(R.id.jobtypeSpinner);
    spinner_task_group = (Spinner) findViewById(R.id.taskGroupSpinner);
    if("VM".equals(asset_type)){

        spinner_task_group.setVisibility(View.VISIBLE);
    }else{

        spinner_task_group.setVisibility(View.GONE);
    }

    submit_work.setOnClickListener(buttonsClickListener);

    txtWOID.setText(wo_id);

    // Selecting a job type resolves its code by position. For a real code it shows the task
    // spinner and reloads the task list for that code. Setting the adapter typically fires this
    // with position 0, whose "" code hides the task spinner.
    spinner_job_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // Position indexes the parallel code list: e.g. with codes ["","A1","B2"], position 2
            // gives "B2", while position 0, the prompt, gives "".
            String arrayItemsTemp[] = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
            sJobTypeCode = arrayItemsTemp[position];


            sJobTypeFromSpinner = "";
            sJobTypeFromSpinner = spinner_job_types.getSelectedItem().toString();
            if("".equals(sJobTypeCode) || sJobTypeCode == null){

                spinner_tasks.setVisibility(View.GONE);
            }else {
                spinner_tasks.setVisibility(View.VISIBLE);
                // Each new selection starts another fetch; the task adapter and stringArrayList
                // are rebuilt when it returns.
                runGetTasksThread(sJobTypeCode); //run task to get task list
            }
            }
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    });

    //See which spinner item was selected
    spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // Maps the chosen task row to its return_code through stringArrayList; the prompt row
            // yields "".
            String arrayItemsTemp[] = stringArrayList.toArray(new String[stringArrayList.size()]);
            sTaskID = arrayItemsTemp[position];

            sTaskFromSpinner = "";
            sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
        }
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    });

    // Only bound here; its selection listener is attached after the crew list loads, so
    // crewArrayList exists before any crew selection is handled.
    this.spinner_crew = ((Spinner)findViewById(R.id.crew_spinner));

}



/**
 * Shows a modal message whose single "Okay" button only closes it; setCancelable(false) keeps the
 * back key and touches outside the dialog from dismissing it.
 */
public void alertDialogConfirmation(String title, String message) {

    final AlertDialog.Builder dialog;
    // Uses the Material light alert theme on API 21 and up, and the default dialog theme below
    // that.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
    else
        dialog = new AlertDialog.Builder(this);

    dialog.setTitle(title);
    dialog.setMessage(message)
            .setCancelable(false)
            .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
    AlertDialog alert = dialog.create();
    alert.show();
}


/**
 * Starts the task fetch for the given job type code, which is sent as the request filter.
 */
public void runGetTasksThread(String jobType){

    new getServiceTasks(getBaseContext()).execute(jobType);
}

/**
 * Starts the job type fetch, which takes no filter argument.
 */
public void runGetJobTypeThread(){

    new getJobTypeList(getBaseContext()).execute();

}


//Validates the entries and submits the new task
private final class ButtonsClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v){

        // Only the add-task button is routed here, and the id check keeps any other view from
        // triggering a submission.
        int vID = v.getId();
        if(vID == R.id.btn_add_task){ //Add task to work order

            // These checks catch the empty code that the prompt rows carry, and the null code
            // left when a list did not load. Crew is not checked, so sCrewID may still be "" when
            // sent.
            if(sJobTypeCode == null || "".equals(sJobTypeCode)){
                alertDialogConfirmation("Invalid Entry", "You must select a job type.");
                return;
            }
            if(sTaskID == null || "".equals(sTaskID)){
                alertDialogConfirmation("Invalid Entry", "You must select a task.");
                return;
            }
            // The problem text is required but is not trimmed, so text made only of spaces passes
            // this check.
            sProblem = txtProblem.getText().toString();
            if("".equals(sProblem)){
                alertDialogConfirmation("Invalid Entry", "You must enter a problem.");
                return;
            }

            // Hands the collected codes and text to AddTaskToWorkOrder and handles the server
            // reply in its callback.
            AddTaskToWorkOrder task = new AddTaskToWorkOrder(WorkOrder_AddTask.this, module, wo_id, asset_code, sJobTypeCode, sTaskID, sCrewID, sProblem, new AddTaskToWorkOrder.FragmentCallback() {
                @Override
                public void onTaskDone(String responseData) {

                    JSONObject myObject;
                    String json;
                    try {
                        SharedPreferences.Editor editor = getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();


                        json = responseData;
                        myObject = new JSONObject(json);
                        // The reply must be an object whose "WorkOrder" array has a first entry
                        // with return_message; any other shape throws JSONException and lands in
                        // the catch below.
                        JSONArray json_array = myObject.getJSONArray("WorkOrder");

                        String loginMsg = json_array.getJSONObject(0).getString("return_message").toString();

                        // Compared after upper-casing, so "Success" or "success" also count. On
                        // success the screen closes; otherwise the server's message is shown as it
                        // came.
                        if("SUCCESS".equals(loginMsg.toUpperCase())) {
                            Toast.makeText(WorkOrder_AddTask.this, "Work Order Created Successfully", Toast.LENGTH_LONG).show();
                            finish();
                        }else {

                            alertDialogConfirmation("Message", "" + loginMsg);
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                        // When a reply cannot be parsed, it is unknown whether the task was
                        // stored, so the user is asked to check the work order instead of being
                        // told it failed.
                        alertDialogConfirmation("Message", "Unable to confirm that the task was added. Please check the work order.");
                    }
                }

            });
            task.execute();
        }

    }
}


/**
 * Background fetch of the department crew list. doInBackground posts the request off the main
 * thread, and onPostExecute fills the crew spinner on the main thread. The progress dialog opened
 * in onPreExecute is closed at the end of onPostExecute whether or not the list parses.
 */
private class getCrews_Spinner extends AsyncTask<String, String, String> {

    Context mContext;
    String results;
    ProgressDialog progressDialog;

    public getCrews_Spinner(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {

        progressDialog = ProgressDialog.show(WorkOrder_AddTask.this, "", "Retrieving Data", true);
    }

    @Override
    protected String doInBackground(String... urls) {

        String memberKey;
        String userCode;
        // Starts as "" and stays "" after any caught failure or a response without an entity;
        // onPostExecute treats "" as no data.
        String results = "";

        String MemberRequest = "dept_crew";

        //Retrieve the login data from sharedpreferences.
        SharedPreferences pref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = pref.getString("memberKey", null);
        userCode = pref.getString("userCode", null);

        SharedPreferences member_url = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = member_url.getString("member_url_web_services", null);

        // The request body is a flat JSON object built from these pairs, e.g.
        // {"member_key":...,"user_code":...,"member_request":"dept_crew","member_request_filter":""}.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("member_request", MemberRequest));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));


        JSONObject json = new JSONObject();
        Map<String, String> parameters = new HashMap<String, String>();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams myParams = httpClient.getParams();
        // This sets the connection timeout and the read timeout, 15000 ms = 15 s each.
        HttpConnectionParams.setConnectionTimeout(myParams, 15000);
        HttpConnectionParams.setSoTimeout(myParams, 15000);

        try {

            // The stored base address is joined directly to the service path, so it has to end
            // with a separator for the URL to be well formed.
            HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

            for (NameValuePair nameValuePair : nameValuePairs) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // StringEntity can throw UnsupportedEncodingException, which is caught below with
            // results left as "".
            StringEntity se = new StringEntity(json.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // Blocking call, allowed here because doInBackground runs on a worker thread; the
            // connection and read limits set above apply to it.
            HttpResponse postResponse = httpClient.execute(httpPost);

            HttpEntity responseEntity = postResponse.getEntity();
            if (responseEntity != null) {


                results = RestClient.convertStreamToString(responseEntity.getContent());
                try {
                    // Wraps the array reply under the key "Crew", e.g.
                    // [{"return_code":"C1","return_description":"Day"}] becomes {'Crew':[...]},
                    // the shape onPostExecute parses.
                    results = "{'" + "Crew'" + ":" + results + "}";

                } catch (Exception e) {
                }
            } //end if(responseEntity != null){
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException ee) {

        } catch (ClientProtocolException e) {

        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            // The client is shut down on every path, including after errors, which releases its
            // connections.
            httpClient.getConnectionManager().shutdown();
        }

        return results; //RETURNS RESULTS TO onPostExecute SPECIFICALLY results

    }

    @Override
    protected void onPostExecute(String results) {

        super.onPostExecute(results);

        JSONObject myObject;
        String json;

        // An empty results means no data came back. Parsing is skipped, the crew spinner keeps
        // its previous adapter and the user is told.
        if (!"".equals(results)) {

            try {

                Log.i("Read from server", results);

                json = results;
                myObject = new JSONObject(json);
                JSONArray json_array = myObject.getJSONArray("Crew");


                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Prompt row at position 0, paired with a "" code; a crew left at the prompt is
                // sent as "".
                dataAdapter.add("Assign a Crew...");

                String dataAdd;
                crewArrayList = new ArrayList<String>();
                crewArrayList.add("");
                // Each item adds its code and its description in the same step, which keeps
                // crewArrayList index equal to adapter position.
                for(int i=0; i < json_array.length() ; i++){

                    crewArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());
                    dataAdd = json_array.getJSONObject(i).getString("return_description").toString();

                    dataAdapter.add(dataAdd);

                    //Stop at a "null" description
                    if("null".equals(dataAdd)){
                        // After a "null" row, a "No crews exist" row with a "" code is appended so
                        // both lists stay the same length; e.g. one item with description "null"
                        // gives the rows prompt, "null", "No crews exist" and the codes "", its
                        // code, "".
                        dataAdapter.add("No crews exist");
                        crewArrayList.add("");
                        break;
                    }
                }
                spinner_crew.setAdapter(dataAdapter);


                // The listener is set only after crewArrayList is rebuilt, so position lookups use
                // the new list.
                spinner_crew.setOnItemSelectedListener(crewSelectedListener);


                // Stores the tempCrews field under "crewids" in the "CREW_IDS" preferences; commit
                // writes synchronously on the main thread.
                SharedPreferences sp;
                SharedPreferences.Editor editor;
                sp = getSharedPreferences("CREW_IDS", Context.MODE_PRIVATE);
                editor = sp.edit();
                editor.putString("crewids", tempCrews);
                editor.commit();

            } catch (JSONException e) {

                e.printStackTrace();
            }
        } //end if(!"".equals(results
        else {
            // Reached when doInBackground returned "", that is, when the request failed or the
            // response had no body.
            alertDialogConfirmation("Message", "Unable to retrieve crews. Please try again.");
        }

        progressDialog.dismiss();

    }
}

/**
 * Maps a crew spinner position to its code through crewArrayList, which the crew fetch fills
 * before attaching this listener.
 */
private AdapterView.OnItemSelectedListener crewSelectedListener = new AdapterView.OnItemSelectedListener()
{
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
    {

        String[] arrayItemsTemp = crewArrayList.toArray(new String[crewArrayList.size()]);
        sCrewID = arrayItemsTemp[position]; //Gets crew_id


        sCrewFromSpinner = "";
        sCrewFromSpinner = spinner_crew.getSelectedItem().toString();

    }

    public void onNothingSelected(AdapterView<?> parentView)
    {

    }
};


/**
 * Background fetch of the tasks for one job type; execute must be given the job type code as its
 * first argument, and that code is sent as the request filter. Unlike the crew fetch, it dismisses
 * its progress dialog before parsing.
 */
private class getServiceTasks extends AsyncTask<String, String, String> {

    Context mContext;
    String results;
    ProgressDialog progressDialog;

    public getServiceTasks(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {

        progressDialog = ProgressDialog.show(WorkOrder_AddTask.this, "", "Retrieving Leak Source Data", true);
    }

    @Override
    protected String doInBackground(String... urls) {

        // urls[0] is the job type code passed by runGetTasksThread; calling execute with no
        // arguments would fail here with an index error.
        String jobTypeCode = urls[0];
        String memberKey;
        String userCode;
        String results = "";

        String MemberRequest = "task_by_job_type";

        //Retrieve the login data from sharedpreferences.
        SharedPreferences pref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = pref.getString("memberKey", null);
        userCode = pref.getString("userCode", null);

        SharedPreferences member_url = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = member_url.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("member_request", MemberRequest));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", jobTypeCode));


        JSONObject json = new JSONObject();
        Map<String, String> parameters = new HashMap<String, String>();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams myParams = httpClient.getParams();
        // Same 15 s connection and read limits as the crew request.
        HttpConnectionParams.setConnectionTimeout(myParams, 15000);
        HttpConnectionParams.setSoTimeout(myParams, 15000);
        try {

            HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

            for (NameValuePair nameValuePair : nameValuePairs) {

                json.put(nameValuePair.getName(), nameValuePair.getValue());
            } //end for(NameValuePair nameValuePair : nameValuePairs){

            StringEntity se = new StringEntity(json.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse postResponse = httpClient.execute(httpPost);

            HttpEntity responseEntity = postResponse.getEntity();
            if (responseEntity != null) {

                results = RestClient.convertStreamToString(responseEntity.getContent());


                try {
                    // Wraps the array reply under "ServiceRequestTasks", the key onPostExecute
                    // reads.
                    results = "{'" + "ServiceRequestTasks'" + ":" + results + "}";

                } catch (Exception e) {
                }

            } //end if(responseEntity != null){
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException ee) {

        } catch (ClientProtocolException e) {

        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return results;

    }

    @Override
    protected void onPostExecute(String results) {

        super.onPostExecute(results);

        progressDialog.dismiss();

        JSONObject myObject;
        String json;
        try {


            json = results;
            // An empty results, left by a failed request, makes this constructor throw
            // JSONException, so the task spinner keeps its previous list and no message is shown.
            myObject = new JSONObject(json);

            JSONArray json_array = myObject.getJSONArray("ServiceRequestTasks");

            // Looked up again by id; this is the same view as the spinner_tasks field, so the task
            // listener sees the new adapter.
            Spinner spinner = (Spinner) findViewById(R.id.taskSpinner);


            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // stringArrayList is replaced together with the adapter so that a later task selection
            // maps into the new codes.
            dataAdapter.add("Select a Task...");
            stringArrayList = new ArrayList<String>();
            stringArrayList.add("");
            String dataAdd;
            for(int i=0; i < json_array.length() ; i++){

                stringArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());
                dataAdd = json_array.getJSONObject(i).getString("return_description").toString();

                dataAdapter.add(dataAdd);

                //Stop at a "null" description
                if("null".equals(dataAdd)){
                    break;
                }
            }
            spinner.setAdapter(dataAdapter);

            // Stores the tempTasks field under "taskids" in the "TASK_IDS" preferences.
            SharedPreferences sp;
            SharedPreferences.Editor editor;
            sp = getSharedPreferences("TASK_IDS", Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putString("taskids", tempTasks);
            editor.commit();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

}

/**
 * Background fetch of the job type list, started once from onCreate; the selection listener of the
 * spinner it fills drives the task fetch.
 */
private class getJobTypeList extends AsyncTask<String, String, String> {

    Context mContext;
    String results;
    ProgressDialog progressDialog;

    public getJobTypeList(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {

        progressDialog = ProgressDialog.show(WorkOrder_AddTask.this, "", "Retrieving Job Types", true);
    }

    @Override
    protected String doInBackground(String... urls) {


        String memberKey;
        String userCode;
        String results = "";

        String MemberRequest = "job_type";

        //Retrieve the login data from sharedpreferences.
        SharedPreferences pref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = pref.getString("memberKey", null);
        userCode = pref.getString("userCode", null);

        SharedPreferences member_url = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = member_url.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        // No member_request_filter pair is sent for job types, unlike the crew and task requests.
        nameValuePairs.add(new BasicNameValuePair("member_request", MemberRequest));


        JSONObject json = new JSONObject();
        Map<String, String> parameters = new HashMap<String, String>();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams myParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(myParams, 15000);
        HttpConnectionParams.setSoTimeout(myParams, 15000);
        try {

            HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");

            for (NameValuePair nameValuePair : nameValuePairs) {

                json.put(nameValuePair.getName(), nameValuePair.getValue());
            } //end for(NameValuePair nameValuePair : nameValuePairs){

            StringEntity se = new StringEntity(json.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse postResponse = httpClient.execute(httpPost);

            HttpEntity responseEntity = postResponse.getEntity();
            if (responseEntity != null) {

                results = RestClient.convertStreamToString(responseEntity.getContent());


                try {
                    // Wraps the array reply under "JobTypes", the key onPostExecute reads.
                    results = "{'" + "JobTypes'" + ":" + results + "}";

                } catch (Exception e) {
                }

            } //end if(responseEntity != null){
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException ee) {

        } catch (ClientProtocolException e) {

        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return results;

    }

    @Override
    protected void onPostExecute(String results) {

        super.onPostExecute(results);
        progressDialog.dismiss();

        JSONObject myObject;
        String json;
        try {


            json = results;
            // An empty results or a reply that is not an array throws here and is reported by the
            // alert below; the job type code then stays null, so submission is refused with the
            // job type message.
            myObject = new JSONObject(json);
            JSONArray json_array = myObject.getJSONArray("JobTypes");
            Spinner spinner = (Spinner) findViewById(R.id.jobtypeSpinner);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The prompt row and the "" code are added first; the job type listener treats "" as
            // no selection and hides the task spinner.
            dataAdapter.add("Select a Job Type...");
            stringJobTypeArrayList = new ArrayList<String>();
            stringJobTypeArrayList.add("");
            String dataAdd;
            for(int i=0; i < json_array.length() ; i++){

                stringJobTypeArrayList.add(json_array.getJSONObject(i).getString("return_code").toString());
                dataAdd = json_array.getJSONObject(i).getString("return_description").toString();

                dataAdapter.add(dataAdd);

                //Stop at a "null" description
                if("null".equals(dataAdd)){
                    break;
                }
            }
            // Setting the adapter leads to a selection event that runs the job type listener in
            // setUpBtns.
            spinner.setAdapter(dataAdapter);

        } catch (JSONException e) {

            e.printStackTrace();
            alertDialogConfirmation("Message", "Unable to retrieve job types. Please try again.");
        }
    }

}

}
