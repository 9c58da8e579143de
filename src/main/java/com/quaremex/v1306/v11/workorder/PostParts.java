/*
 * Lets a user choose parts and quantities and post them to a work order through a JSON web
 * service. onCreate starts three background loads that fill the part category, part class and
 * warehouse spinners. Each spinner gets a placeholder entry at position 0 and a parallel code
 * list, so a spinner position indexes straight into its code list. Choosing a category or class
 * calls getPartList, which rebuilds one numeric entry row per part and records each row's part id
 * in editTextValues. The save button checks the warehouse, walks the rows into a
 * "part,qty^part,qty" string, posts it with the work order id, and on a SUCCESS reply offers a
 * return to WorkOrderMaster. Every request reads the member key, user code and base URL from
 * SharedPreferences and sends a JSON body with 15-second timeouts.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quaremex.v1306.R;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParts extends AppCompatActivity {

    private static final String TAG = "HiperWeb";
    /**
     * Work order id, read from the "wosoid" intent extra in onCreate. saveParts sends it as wo_id,
     * and the success dialog passes it back to WorkOrderMaster.
     */
    private String woid;

    ActionBar actionBar;

    private static final int TAKE_IMAGE = 1;

    private Uri imageUri;
    private Button btn_partsave;
    private RelativeLayout llLIST;
    private LinearLayout llQty;
    private Spinner spinner_part_class;

    /**
     * Separator written before the next part/quantity pair: empty before the first pair and "^"
     * after it. SaveList resets it on every save.
     */
    String opand;
    /**
     * Accumulated "part_id,qty" pairs joined by "^", built by loopQuestions and read by saveParts
     * on its background thread.
     */
    String arrayPartQtyString;
    /**
     * Starts as the activity itself, but the saveParts and getPartList constructors overwrite it
     * with the base context they are given. getPartList.onPostExecute then uses this field to
     * create the row views.
     */
    Context mContext = this;
    private Spinner spinner_class;
    private Spinner spinner_warehouse;

    /**
     * Each *ArrayList below holds the codes behind a spinner, with "" at index 0 to match the
     * spinner's placeholder label. This keeps spinner position and list index aligned.
     */
    ArrayList<String> stringArrayList;
    ArrayList<String> stringLocationArrayList;
    ArrayList<String> stringWarehouseArrayList;
    ArrayList<String> stringClassArrayList;
    ArrayList<String> stringTownsCodeArrayList;
    /**
     * Currently selected filter and warehouse codes. An empty string means the placeholder entry
     * is selected.
     */
    private String sPartCategory;
    private String sPartClass;
    private String sPartDesc;
    private String sWarehouseID;
    private LinearLayout.LayoutParams LOparamsTask;
    private Spinner spinner_part_category_list;
    private EditText inputSearch;

    private ArrayList<JazzArtist> mArtists;
    private String publicAssetID;
    private Menu mainMenu;
    SubMenu subMenu1;
    public String tempTasks;

    /**
     * The first press only warns and arms the flag. A Handler on the main thread posts the reset,
     * and a second press within 2000 ms calls super and leaves.
     */
    @Override
    public void onBackPressed() {
        if(doubleBackToExitPressedOnce){
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Warning... Pressing back again will exit this page. Please make sure to sae any parts you'd like to post first.", Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves the page.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * The action bar home arrow finishes this activity and returns to whatever started it. Other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the three filter values under the keys that onCreate and onRestoreInstanceState read
     * back. The warehouse choice and the typed quantities are not stored in the bundle.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("part_category", sPartCategory);
        outState.putSerializable("part_class_id", sPartClass);
        outState.putSerializable("part_desc", sPartDesc);
    }

    /**
     * Restores the filter selections when the activity is recreated
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v(TAG, "Inside of onRestoreInstanceState");
        // This runs after onCreate, so the category and class restored there are set again here.
        // sPartDesc is restored only in this method.
        sPartCategory = (String)savedInstanceState.getSerializable("part_category");
        sPartClass = (String)savedInstanceState.getSerializable("part_class_id");
        sPartDesc = (String)savedInstanceState.getSerializable("part_desc");
    }

    /**
     * Builds the screen, restores any saved filters, starts the three spinner loads and wires the
     * spinner listeners. The listeners call getPartList, which fills the list that SaveList later
     * scans.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_list);

        ActivityCompat.invalidateOptionsMenu(this);

        // Only non-null saved values replace the fields, so a missing key leaves the field null.
        if( savedInstanceState!=null) {
            if(savedInstanceState.getSerializable("part_category")!=null){
                sPartCategory = (String) savedInstanceState.getSerializable("part_category");
            }
            if(savedInstanceState.getSerializable("part_class_id")!=null){
                sPartClass = (String) savedInstanceState.getSerializable("part_class_id");
            }
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The work order id comes from the launching intent. Without extras, woid stays null and
        // is posted as such.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            woid = bundle.getString("wosoid");
        }

        // Locking device rotation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_partsave = (Button) findViewById(R.id.btn_partsave);
        btn_partsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveList();
            }
        });

        // These three loads run concurrently, and each shows its own progress dialog until its
        // spinner is filled. The category and class listeners need these lists before any
        // selection can be mapped to a code.
        new getPartCategoryList_Spinner(getBaseContext()).execute();
        // An empty filter makes getPartClass_Spinner skip member_request_filter, so every part
        // class is listed at first.
        new getPartClass_Spinner(getBaseContext()).execute("");
        new getWhsClass_Spinner(getBaseContext()).execute();
        if (!"".equals(sPartCategory) && sPartCategory != null) {
            ArrayAdapter<String> myAdap = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
            int spinnerPosition = myAdap.getPosition(sPartCategory);

            spinner_part_class = (Spinner) findViewById(R.id.locationSpinner);
            spinner_part_class.setSelection(spinnerPosition);
        }

        // A category pick reloads both the class spinner and the part list. This keeps the class
        // choices limited to the chosen category.
        spinner_part_category_list = (Spinner) findViewById(R.id.layerSpinner);
        spinner_part_category_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // The position indexes stringTownsCodeArrayList, filled by
                // getPartCategoryList_Spinner. Position 0 is the "Part Category Filter..."
                // placeholder and maps to "".
                String[] stringArray = stringTownsCodeArrayList.toArray(new String[stringTownsCodeArrayList.size()]);
                sPartCategory = stringArray[position];

                // For the placeholder, sPartCategory is "", so nothing is fetched and the current
                // rows stay.
                if(!"".equals(sPartCategory) && sPartCategory != null){
                    // Refresh the class filter and the part list for the chosen category
                    new getPartClass_Spinner(getBaseContext()).execute(sPartCategory);
                    new getPartList(getBaseContext()).execute(sPartCategory, "", sPartDesc);
                } else if(!"".equals(sPartCategory)) {
                    new getPartList(getBaseContext()).execute(sPartCategory, "", "");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A part class pick reloads the part list with both the current category and the chosen
        // class.
        spinner_part_class = (Spinner) findViewById(R.id.locationSpinner);
        spinner_part_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // stringLocationArrayList is rebuilt by every getPartClass_Spinner run, so the
                // mapping follows the latest class list.
                String[] stringArray = stringLocationArrayList.toArray(new String[stringLocationArrayList.size()]);
                sPartClass = stringArray[position];
                // Selecting the placeholder gives "" and leaves the current rows unchanged.
                if(!"".equals(sPartClass) && sPartClass != null){
                    new getPartList(getBaseContext()).execute(sPartCategory, sPartClass, sPartDesc);
                } else if("".equals(sPartCategory)){

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_warehouse = (Spinner) findViewById(R.id.warehouseSpinner);
        spinner_warehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // Position 0 is the "Warehouse Filter..." placeholder, which gives "". SaveList
                // rejects that value.
                String[] stringArray = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
                sWarehouseID = stringArray[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The search box is hidden, so the part list is narrowed only by the spinners.
        inputSearch = (EditText)findViewById(R.id.inputSearch);
        inputSearch.setVisibility(View.GONE);
    }

    /**
     * Validates the warehouse, collects the entered quantities and starts the upload. Both
     * accumulators are cleared first, so a repeated save never carries pairs over from an earlier
     * one.
     */
    private void SaveList() {

        opand = "";
        arrayPartQtyString = "";

        // Rejects an empty code, "0", the text "null" and a real null. The upload is not started
        // in any of these cases.
        if ("".equals(sWarehouseID) ||  "0".equals(sWarehouseID) || "null".equals(sWarehouseID) || sWarehouseID == null) {
            alertDialogInvalidConfigurationTasks(this, "Invalid Warehouse", "You must select a warehouse.");
        }else{
            // Scan the part rows for entered quantities
            RelativeLayout llLIST = (RelativeLayout) findViewById(R.id.list);
            // Must finish before saveParts starts, because saveParts reads arrayPartQtyString from
            // the field rather than from its arguments.
            loopQuestions(llLIST);
            // call AsynTask to perform network operation on separate thread
            new saveParts(getBaseContext()).execute( "", "", "");
        }
    }

    /**
     * Maps each quantity EditText built by getPartList to its part_id. getPartList clears it
     * together with the rows, so quantities typed before a filter change are discarded.
     */
    private HashMap<EditText, String> editTextValues = new HashMap<EditText, String>();

    /**
     * Depth-first walk of the view tree that appends one pair per filled-in quantity box. Example:
     * rows for parts 12 and 40 holding "3" and "1.5" give "12,3^40,1.5". Rows left empty add
     * nothing.
     */
    private void loopQuestions(ViewGroup grp) {
        for (int i = 0; i < grp.getChildCount(); i++) {
            View view = grp.getChildAt(i);
            if (view instanceof EditText) {
                final EditText asset_rate = (EditText) view;
                // Only blank text and the exact text "0" are skipped after trimming. "0.0" or "00"
                // are sent as entered.
                if (!"".equals(asset_rate.getText().toString().trim()) && !"0".equals(asset_rate.getText().toString().trim()) ) {
                    String part_id = editTextValues.get(asset_rate);
                    String part_qty = asset_rate.getText().toString().trim();
                    arrayPartQtyString += opand + part_id + "," + part_qty;
                    opand = "^";
                }
            }
            // An EditText is not a ViewGroup, so each view is either collected or descended into,
            // never both.
            if (view instanceof ViewGroup) {
                // recursively scan children so we don't miss any
                loopQuestions((ViewGroup) view);
            }
        }
    }

    /**
     * Shows a modal message that can only be closed with its single button. The user stays on the
     * page to correct the input.
     */
    public void alertDialogInvalidConfigurationTasks(Context mContext, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Sort More", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Confirms a successful save. setCancelable(false) means the user must press Done, which opens
     * WorkOrderMaster with FLAG_ACTIVITY_CLEAR_TOP and the module, action and work order id
     * extras.
     */
    public void alertDialogJobSuccess(Context mContext, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Done",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        Intent toDetailsScreen = new Intent(getApplicationContext(), WorkOrderMaster.class);
                        toDetailsScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("module_code", "WO");
                        bundle.putString("ACTION", "STATUSCHANGED");
                        bundle.putString("wo_id", woid);
                        toDetailsScreen.putExtras(bundle);
                        startActivity(toDetailsScreen);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Posts the collected parts to AddPartsToWorkOrder and reports the result. It is started only
     * by SaveList after the warehouse check and the row scan.
     */
    public class saveParts extends AsyncTask<String, Void, String> {
        String results;

        /**
         * saveParts has no mContext field of its own, so this assignment replaces the activity's
         * mContext.
         */
        public saveParts(Context context) {
            mContext = context;
        }
        /**
         * Returns the raw response text. It returns "" when the request fails before a body is
         * read, or when the reply has no entity.
         */
        protected String doInBackground(String... partID) {

            // these are your post parameters
            SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String userCode = prefs.getString("userCode", null);

            SharedPreferences settings = getSharedPreferences("membership_data", MODE_PRIVATE);
            String server_url = settings.getString("member_url_web_services", null);

            // Each pair becomes one field of a flat JSON object. so_id is always sent empty
            // because the parts go to the work order.
            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            params.add(new BasicNameValuePair("user_code", userCode));
            params.add(new BasicNameValuePair("warehouse_id", sWarehouseID));
            params.add(new BasicNameValuePair("parts_list", arrayPartQtyString));
            params.add(new BasicNameValuePair("so_id", ""));
            params.add(new BasicNameValuePair("wo_id", woid));
            String response = "";

            // A new client is made for each call and shut down in the finally block, so no
            // connection outlives the task.
            HttpClient httpClient = new DefaultHttpClient();
            // 15000 ms bounds both connecting to the server and waiting for its reply.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            JSONObject json = new JSONObject();

            try {
                // Built by plain concatenation, so the stored base URL must already end with a
                // slash.
                String URL_TO_INVOKE = server_url + "hwServices/CISService.svc/AddPartsToWorkOrder";
                HttpPost request = new HttpPost(URL_TO_INVOKE);

                // builds the JSON request body from the parameters
                for (NameValuePair param : params) {
                    json.put(param.getName(), param.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");

                // sends the post request to the resource
                HttpResponse httpresponse = httpClient.execute(request);

                HttpEntity responseEntity = httpresponse.getEntity();


                if (responseEntity != null) {

                    // The body is read as text and kept even if the parse below fails, because
                    // response is assigned before parsing.
                    response = RestClient.convertStreamToString(responseEntity.getContent());

                    // The service replies with a bare JSON array. Wrapping it under a key lets
                    // JSONObject parse it and getJSONArray read it back.
                    JSONObject responseObject = new JSONObject("{'PartsList':" + response + "}");
                    final JSONArray member = responseObject.getJSONArray("PartsList");
                    String return_message = member.getJSONObject(0).getString("return_message");
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e) {

            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return response;

        }

        /** Once the results are back from the service
         * show them and confirm a successful save */
        protected void onPostExecute(String results) {

            // Shows the raw service response, or a failure message when the request failed.
            Toast.makeText(PostParts.this, "".equals(results) ? "Parts could not be saved. Please try again." : results, Toast.LENGTH_SHORT).show();
            // An empty or non-array reply makes the parse throw, and the catch only prints the
            // trace. No success dialog appears in that case.
            try {
                String responseString = "{'PartsList':" + results + "}";
                JSONObject responseObject = new JSONObject(responseString);
                JSONArray parts = responseObject.getJSONArray("PartsList");
                // Only the first element's return_message counts. An empty array gives "", which
                // is treated as not successful.
                String return_message = parts.length() > 0 ? parts.getJSONObject(0).getString("return_message") : "";
                // The message is upper-cased first, so "Success" or "success" also count as
                // success.
                if ("SUCCESS".equals(return_message.toUpperCase())) {

                    alertDialogJobSuccess(PostParts.this, "Parts saved successfully.");

                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        protected void onPreExecute() {
        }
    }

    /**
     * Loads the parts matching the selected filters and builds
     * one quantity entry row per part.
     **/
    public class getPartList extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so the user waits until onPostExecute rebuilds the list.
         */
        ProgressDialog progressDialog;
        String results;

        /**
         * Like saveParts, this writes the activity's mContext. onPostExecute later uses that field
         * to create the rows.
         */
        public getPartList(Context context) {
            mContext = context;
        }

        /**
         * The last argument false makes the dialog non-cancelable. onPostExecute dismisses it on
         * both the success and the error path.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PostParts.this, "", "", true, false);
        }

        /**
         * Takes category, class id and description, in that order. An empty class id asks for
         * every class in the category.
         */
        protected String doInBackground(String... partSearchData) {

            String part_category = partSearchData[0];
            String part_class_id = partSearchData[1];
            String part_desc = partSearchData[2];

            // these are your post parameters
            SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String userCode = prefs.getString("userCode", null);

            SharedPreferences settings = getSharedPreferences("membership_data", MODE_PRIVATE);
            String server_url = settings.getString("member_url_web_services", null);

            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            params.add(new BasicNameValuePair("part_category", part_category));
            params.add(new BasicNameValuePair("part_class_id", part_class_id));
            // part_desc is always sent empty, so only category and class narrow the list.
            params.add(new BasicNameValuePair("part_desc", ""));
            String response = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            JSONObject jsonObject = new JSONObject();

            try {
                String URL_TO_INVOKE = server_url + "hwServices/CISService.svc/GetParts";
                HttpPost request = new HttpPost(URL_TO_INVOKE);

                // builds the JSON request body from the parameters
                for (NameValuePair param : params) {
                    jsonObject.put(param.getName(), param.getValue());
                }

                StringEntity se = new StringEntity(jsonObject.toString());

                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");


                // sends the post request to the resource
                HttpResponse httpresponse = httpClient.execute(request);

                HttpEntity responseEntity = httpresponse.getEntity();

                // On any failure, response stays "". onPostExecute then fails to parse
                // "{'MyAssets':}" and shows the error toast.
                if (responseEntity != null) {
                    response = RestClient.convertStreamToString(responseEntity.getContent());
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e) {

            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            
            LOparamsTask = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            try {
                // Same wrapping as in saveParts: the bare array reply becomes the MyAssets field
                // of an object.
                result = "{'MyAssets':" + result + "}";

                JSONObject jObject  = new JSONObject(result);
                final JSONArray member = jObject.getJSONArray("MyAssets");

                llLIST = (RelativeLayout) findViewById(R.id.list);
                // Rows and editTextValues are cleared together so every map key is a row on
                // screen. loopQuestions relies on this when it reads part ids.
                llLIST.removeAllViews();
                editTextValues.clear();

                LinearLayout Layout_tasks = new LinearLayout(mContext);
                Layout_tasks.setOrientation(LinearLayout.VERTICAL);
                llLIST.addView(Layout_tasks);

                for (int j = 0; j < member.length(); j++) {
                    // getString throws when a key is missing. The catch then stops the loop, so
                    // rows already added stay and later parts are not shown.
                    String part_id = member.getJSONObject(j).getString("part_id");
                    String part_code = member.getJSONObject(j).getString("part_code");
                    String part_desc = member.getJSONObject(j).getString("part_desc");
                    String qty_onhand = member.getJSONObject(j).getString("qty_onhand");
                    String avg_unit_cost = member.getJSONObject(j).getString("avg_unit_cost");
                    String unit_of_measure = member.getJSONObject(j).getString("unit_of_measure");
                    String minimum_oh_required = member.getJSONObject(j).getString("minimum_oh_required");
                    String reorder_pt = member.getJSONObject(j).getString("reorder_pt");
                    String reg_part_code = member.getJSONObject(j).getString("reg_part_code");

                    // The same lParams object is reused for every view, and its margins grow by 10
                    // on each row.
                    lParams.bottomMargin += 10;
                    lParams.leftMargin += 10;

                    LinearLayout TaskRowView = new LinearLayout(mContext);

                    //define orientation
                    TaskRowView.setOrientation(LinearLayout.HORIZONTAL);

                    final int i = j;
                    EditText asset_rate = new EditText(mContext);
                    // The id is the row index, so ids run 0, 1, 2 and repeat after every reload.
                    asset_rate.setId(i);
                    asset_rate.setWidth(70);
                    asset_rate.setGravity(Gravity.RIGHT);
                    asset_rate.setBackgroundColor(Color.WHITE);
                    asset_rate.setTextColor(Color.BLACK);
                    asset_rate.setLayoutParams(lParams);
                    // Numeric keyboard with a decimal point, so quantities such as 1.5 can be
                    // entered.
                    asset_rate.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    TaskRowView.addView(asset_rate, LOparamsTask);

                    TextView asset_desc = new TextView(mContext);
                    asset_desc.setText(part_desc);
                    asset_desc.setTextColor(Color.BLACK);
                    asset_desc.setGravity(Gravity.LEFT);
                    asset_desc.setHeight(80);
                    asset_desc.setLayoutParams(lParams);
                    TaskRowView.addView(asset_desc, LOparamsTask);

                    // This link is how SaveList finds which part a typed quantity belongs to.
                    editTextValues.put(asset_rate, part_id);

                    Layout_tasks.addView(TaskRowView);

                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
                Toast.makeText(mContext, "Result from HiperWeb was unexpected: " + e.toString(), Toast.LENGTH_LONG).show();

            }
            // Placed after the try/catch so the progress dialog closes whether or not the reply
            // parsed.
            progressDialog.dismiss();
        }
    }

    public class ViewHolder {
        public TextView          txtParentAssetDesc;
        public TextView          txtFacilityName;
        public TextView          txtLastInspectedDate;
        public LinearLayout      llQtyView;
        public TextView          tasksView;
        public TextView          todoidView;
    }

    public class JazzArtist {
        public String assetid;
        public String assetcode;
        public String assetdesc;
        public String assetclassid;
        public String assetcodelabel;
        public String modelno;
        public String lParentAsseCode;
        public String lParentAssetDesc;
        public String lParentID;
        public String lFacilityName;
        public String lLastInspectedDate;

        /**
         * An ArrayAdapter showing these objects would display the asset description.
         */
        @Override
        public String toString() {
            return assetdesc;
        }
    }

    // Loads the warehouse list into the warehouse spinner
    private class getWhsClass_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * This own field shadows the activity's mContext, so this constructor leaves the activity
         * field untouched.
         */
        Context mContext;

        public getWhsClass_Spinner(Context context) {
            mContext = context;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PostParts.this,"",
                    "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... args) {

            // these are your post parameters
            SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String userCode = prefs.getString("userCode", null);
            SharedPreferences preferences = getSharedPreferences("membership_data", MODE_PRIVATE);
            String server_url = preferences.getString("member_url_web_services", null);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            // MemberDataA serves several lookup lists, and member_request picks the warehouse
            // list. The filter is sent empty.
            params.add(new BasicNameValuePair("member_request", "warehouse"));
            params.add(new BasicNameValuePair("user_code", userCode));
            String response = "";
            params.add(new BasicNameValuePair("member_request_filter", ""));

            JSONObject json = new JSONObject();
            HashMap<String, String> post = new HashMap<>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            HttpResponse httpresponse;
            try {

                final String URL_TO_INVOKE = server_url + "hwServices/CISService.svc/MemberDataA";
                HttpPost request = new HttpPost(URL_TO_INVOKE);

                // builds the JSON request body from the parameters
                for (NameValuePair nameValuePair : params) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());

                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");


                // sends the post request to the resource
                httpresponse = httpClient.execute(request);

                HttpEntity responseEntity = httpresponse.getEntity();

                if(responseEntity != null) {
                    response = RestClient.convertStreamToString(responseEntity.getContent());
                    // Wrapped here on the background thread, so onPostExecute receives either ""
                    // or a parsable object text.
                    response = "{'LocationList':" + response + "}";
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e){

            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "" marks a failed request. The spinner is then left as it was, and only the dialog
            // is dismissed.
            if(!"".equals(result)) {
                JSONObject reader;
                try {


                    reader = new JSONObject(result);
                    final JSONArray resultArray = reader.getJSONArray("LocationList");


                    Spinner spinnerWarehouseTypes = (Spinner) findViewById(R.id.warehouseSpinner);


                    ArrayAdapter<String> arrayAdapter;
                    arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Placeholder at index 0, paired with "" in stringWarehouseArrayList. Example:
                    // one reply entry {return_code "W1", return_description "Main"} gives labels
                    // ["Warehouse Filter...", "Main"] and codes ["", "W1"], so choosing position 1
                    // sets sWarehouseID to "W1".
                    arrayAdapter.add("Warehouse Filter...");
                    stringArrayList = new ArrayList<>();
                    stringArrayList.add("");
                    stringWarehouseArrayList = new ArrayList<>();
                    stringWarehouseArrayList.add("");

                    String stringTownsName;
                    String stringTownsLabel;
                    for (int j = 0; j < resultArray.length(); j++) {

                        stringTownsName = resultArray.getJSONObject(j).getString("return_code").toString();
                        stringWarehouseArrayList.add(stringTownsName);

                        stringTownsLabel = resultArray.getJSONObject(j).getString("return_description").toString();
                        arrayAdapter.add(stringTownsLabel);

                        // The check runs after the entry is added, so an entry labelled "null" is
                        // still shown and ends the list.
                        if ("null".equals(stringTownsLabel)) {
                            break;
                        }
                    }

                    spinnerWarehouseTypes.setAdapter(arrayAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
        }
    }

    // Loads the part class list into the part class spinner
    private class getPartClass_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Own field that shadows the activity's mContext, as in getWhsClass_Spinner.
         */
        Context mContext;
        
        public getPartClass_Spinner(Context context) {
            mContext = context;
        }
        
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PostParts.this,"",
                    "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... args) {

            // onCreate passes "" for the unfiltered list. The category listener passes the chosen
            // category code.
            String partCategoryFilter = args[0];
            SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String userCode = prefs.getString("userCode", null);
            SharedPreferences preferences = getSharedPreferences("membership_data", MODE_PRIVATE);
            String server_url = preferences.getString("member_url_web_services", null);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            params.add(new BasicNameValuePair("member_request", "part_class"));
            params.add(new BasicNameValuePair("user_code", userCode));
            String response = "";
            // only filter by category when one is given
            if(partCategoryFilter != null && !"".equals(partCategoryFilter)){
                params.add(new BasicNameValuePair("member_request_filter", partCategoryFilter));
            }

            JSONObject json = new JSONObject();
            HashMap<String, String> post = new HashMap<>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            HttpResponse httpresponse;
            try {

                final String URL_TO_INVOKE = server_url + "hwServices/CISService.svc/MemberDataA";
                HttpPost request = new HttpPost(URL_TO_INVOKE);

                // builds the JSON request body from the parameters
                for (NameValuePair nameValuePair : params) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());

                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");


                // sends the post request to the resource
                httpresponse = httpClient.execute(request);

                HttpEntity responseEntity = httpresponse.getEntity();

                if(responseEntity != null) {
                    response = RestClient.convertStreamToString(responseEntity.getContent());
                    // Wrapped here so onPostExecute can read the array under LocationList. The
                    // failure path still returns "".
                    response = "{'LocationList':" + response + "}";
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e){

            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!"".equals(result)) {
                JSONObject reader;
                try {

                    Log.i( "Read from server", result);
                    reader = new JSONObject(result);
                    final JSONArray resultArray = reader.getJSONArray("LocationList");

                    // Replacing the adapter resets the class spinner's choices to the new list.
                    // stringLocationArrayList is rebuilt below in step with it.
                    Spinner spinnerPartClass = (Spinner) findViewById(R.id.locationSpinner);

                    ArrayAdapter<String> arrayAdapter;
                    arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Placeholder at index 0 paired with "" in stringLocationArrayList, so
                    // selecting it never triggers a part load.
                    arrayAdapter.add("Part Class Filter...");
                    stringArrayList = new ArrayList<>();
                    stringArrayList.add("");
                    stringLocationArrayList = new ArrayList<>();
                    stringLocationArrayList.add("");

                    String stringTownsName;
                    String stringTownsLabel;
                    for (int j = 0; j < resultArray.length(); j++) {

                        stringTownsName = resultArray.getJSONObject(j).getString("return_code").toString();
                        stringLocationArrayList.add(stringTownsName);

                        stringTownsLabel = resultArray.getJSONObject(j).getString("return_description").toString();
                        arrayAdapter.add(stringTownsLabel);

                        // As with warehouses, an entry whose description is "null" is added and
                        // then ends the loop.
                        if ("null".equals(stringTownsLabel)) {
                            break;
                        }
                    }

                    spinnerPartClass.setAdapter(arrayAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
        }
    }

    // Loads the part category list into the part category spinner
    private class getPartCategoryList_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * Own field that shadows the activity's mContext, as in the other spinner loaders.
         */
        Context mContext;
        
        public getPartCategoryList_Spinner(Context context) {
            mContext = context;
        }
        
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PostParts.this,"",
                    "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);
            String userCode = prefs.getString("userCode", null);
            SharedPreferences preferences = getSharedPreferences("membership_data", MODE_PRIVATE);
            String server_url = preferences.getString("member_url_web_services", null);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            // Asks MemberDataA for the part category list. rec_source and town_code below are sent
            // empty.
            params.add(new BasicNameValuePair("member_request", "part_category"));
            params.add(new BasicNameValuePair("user_code", userCode));
            String response = "";
            params.add(new BasicNameValuePair("rec_source", ""));
            params.add(new BasicNameValuePair("town_code", ""));

            JSONObject json = new JSONObject();
            HashMap<String, String> post = new HashMap<>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            HttpResponse httpresponse;
            try {

                final String URL_TO_INVOKE = server_url + "hwServices/CISService.svc/MemberDataA";
                HttpPost request = new HttpPost(URL_TO_INVOKE);

                // builds the JSON request body from the parameters
                for (NameValuePair nameValuePair : params) {
                    json.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(json.toString());

                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");


                // sends the post request to the resource
                httpresponse = httpClient.execute(request);

                HttpEntity responseEntity = httpresponse.getEntity();

                if(responseEntity != null) {
                    response = RestClient.convertStreamToString(responseEntity.getContent());
                    // This list is wrapped under TownsList, and onPostExecute reads it back under
                    // the same key.
                    response = "{'TownsList':" + response + "}";
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e){

            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!"".equals(result)) {
                JSONObject reader;
                try {

                    Log.i( "Read from server", result);
                    reader = new JSONObject(result);
                    final JSONArray resultArray = reader.getJSONArray("TownsList");

                    Spinner spinnerPartCategory = (Spinner) findViewById(R.id.layerSpinner);

                    ArrayAdapter<String> arrayAdapter;
                    arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Placeholder at index 0 paired with "" in stringTownsCodeArrayList. The
                    // category listener relies on this to ignore the placeholder.
                    arrayAdapter.add("Part Category Filter...");
                    stringArrayList = new ArrayList<>();
                    stringArrayList.add("");
                    stringTownsCodeArrayList = new ArrayList<>();
                    stringTownsCodeArrayList.add("");

                    String stringTownsName;
                    String stringTownsLabel;
                    for (int j = 0; j < resultArray.length(); j++) {

                        stringTownsName = resultArray.getJSONObject(j).getString("return_code").toString();
                        stringTownsCodeArrayList.add(stringTownsName);

                        // the category code is also shown as the label
                        stringTownsLabel = resultArray.getJSONObject(j).getString("return_code").toString();
                        arrayAdapter.add(stringTownsLabel);

                        // The label here is the return_code, so a code equal to "null" is shown
                        // and then ends the list.
                        if ("null".equals(stringTownsLabel)) {
                            break;
                        }
                    }

                    spinnerPartCategory.setAdapter(arrayAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
        }
    }
}
