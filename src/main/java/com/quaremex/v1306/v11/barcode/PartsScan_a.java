/*
 * Lets the user post one part to a job by scanning or typing the part code, entering a quantity
 * and choosing a warehouse. On creation it reads the job id and module from the launching intent
 * and wires up the scan and post buttons. It also starts a background task that loads the
 * warehouse list from the web service into the spinner. A scan opens the barcode capture activity,
 * and its result fills the part code field. Posting checks the three inputs, passes them to
 * JobCostPostParts and shows the reply in a dialog.
 */
package com.quaremex.v1306.v11.barcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.JobCostPostParts;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsScan_a extends AppCompatActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private EditText txtPartCode;
    private EditText txtPartQty;
    private Spinner spinner_warehouse;
    /**
     * This request code ties the capture activity's result back to onActivityResult; results with
     * any other request code go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";
    private TextView statusMessage;
    private TextView barcodeValue;
    private CompoundButton autoFocus;
    private CompoundButton useFlash;
    private CompoundButton autoDetect;
    private boolean flashStatus;
    private String sSoWoID;
    private String sModule;
    /**
     * Holds the warehouse code chosen in the spinner, looked up by position in
     * stringWarehouseArrayList; it stays null until a selection is reported.
     */
    private String sWarehouseID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_parts);

         actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(-12220944);
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without extras, the job id and module stay null and the default title is kept.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            sSoWoID = extras.getString("wosoid");
            sModule = extras.getString("module");

            actionBar.setTitle("Post Parts | " + sSoWoID);
        }

        txtPartCode = (EditText) findViewById(R.id.txtPartCode) ;
        txtPartQty = (EditText) findViewById(R.id.txtPartQty) ;

        /**
         * Barcode Scanning
         */
        statusMessage = (TextView) findViewById(R.id.status_message);
        barcodeValue = (TextView) findViewById(R.id.barcode_value);

        autoFocus = (CompoundButton) findViewById(R.id.auto_focus);
        useFlash = (CompoundButton) findViewById(R.id.use_flash);
        autoDetect = (CompoundButton) findViewById(R.id.auto_detect);
        // The capture options are fixed in onClick, so these toggles are hidden and never read
        // here.
        autoFocus.setVisibility(View.GONE);
        useFlash.setVisibility(View.GONE);
        autoDetect.setVisibility(View.GONE);

        findViewById(R.id.read_barcode).setOnClickListener(this);


        Button btnPost = (Button)findViewById(R.id.btn_add_part);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.loadAnimation(PartsScan_a.this, R.anim.bottom_down);

                post_parts();
            }
        });

        // The task starts before the spinner listener is attached. onPostExecute runs on this same
        // UI thread, so the spinner cannot be filled until onCreate has returned.
        new getWhsClass_Spinner(getBaseContext()).execute();

        spinner_warehouse = (Spinner)findViewById(R.id.warehouseSpinner);
        spinner_warehouse.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                String[] simpArray;
                // Index 0 of stringWarehouseArrayList is a blank placeholder that matches the
                // "Warehouse Filter..." entry, so spinner positions line up with list indexes. For
                // example, position 2 yields the second return_code from the server, and position
                // 0 yields an empty id that post_parts rejects.
                simpArray = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
                sWarehouseID = simpArray[arg2];

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.read_barcode) {
            // launch barcode activity.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            // Auto focus and auto detect are on and flash is off, in place of the hidden toggles.
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("AutoDetect", true);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // rawValue goes into the part code field, while displayValue is only shown and
                    // logged.
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    statusMessage.setText(R.string.barcode_success);
                    barcodeValue.setText(barcode.displayValue);
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);

                    AnimationUtils.loadAnimation(PartsScan_a.this, R.anim.bottom_up);

                    txtPartCode.setText(barcode.rawValue);
                } else {
                    statusMessage.setText(R.string.barcode_failure);
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                // A non-success result code is turned into its status name and shown in the status
                // message.
                statusMessage.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 2 is returned for both back and up navigation, so the caller sees the same
        // code either way.
        setResult(2);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                setResult(2);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void post_parts() {

        // The checks run in order and stop at the first failure, each with its own dialog. Code
        // and quantity must be non-empty, and the warehouse id must not be empty, "0" or null.
        if ("".equals(txtPartCode.getText().toString())) {
            alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Invalid Part Code", "You must scan a correct part.");
            return;
        }

        if("".equals(txtPartQty.getText().toString())) {
            alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Invalid Part Qty", "You must enter a Quantity.");
            return;
        }

        if("".equals(sWarehouseID) || "0".equals(sWarehouseID) || sWarehouseID == null) {
            alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Invalid Warehouse", "You must select a Warehouse.");
            return;
        }

        // Builds a single "code,quantity" entry: for example, code ABC123 with quantity " 5 "
        // gives "ABC123,5", because only the quantity is trimmed.
        String sPartList = txtPartCode.getText().toString()+","+txtPartQty.getText().toString().trim();

        // JobCostPostParts does the post, and its callback receives the server reply text, which
        // is shown in a confirmation dialog.
        new JobCostPostParts(PartsScan_a.this, sModule, sPartList, sSoWoID, sWarehouseID, new JobCostPostParts.FragmentCallback() {
            @Override
            public void onJobCostPostPartsDone(String result) {
                alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Confirmation", result);
            }
        }).execute();
    }

    ArrayList<String> stringArrayList;
    ArrayList<String> stringWarehouseArrayList;

    /**
     * Fetches the warehouse list in the background, then fills the spinner and the parallel code
     * list that the selection listener reads. The progress dialog opened in onPreExecute is
     * dismissed at the end of onPostExecute on every path.
     */
    private class getWhsClass_Spinner extends AsyncTask<String, String, String> {

        Context mContext;
        ProgressDialog progressDialog;

        public getWhsClass_Spinner(Context _context) {
            mContext = _context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PartsScan_a.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... args) {
            String request_result = "";

            // The credentials and the service base URL come from shared preferences; any missing
            // entry is read as null.
            SharedPreferences prefs_login = PartsScan_a.this.getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs_login.getString("memberKey", null);
            String userCode = prefs_login.getString("userCode", null);

            SharedPreferences prefs_membership = PartsScan_a.this.getSharedPreferences("membership_data", MODE_PRIVATE);
            String strUrl = prefs_membership.getString("member_url_web_services", null);

            // These pairs are copied into a JSON object below, so the request body is a JSON
            // document with these four keys.
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("member_key", memberKey));
            postParameters.add(new BasicNameValuePair("member_request", "warehouse"));
            postParameters.add(new BasicNameValuePair("user_code", userCode));
            postParameters.add(new BasicNameValuePair("member_request_filter", ""));

            JSONObject jsonParams = new JSONObject();
            new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            // Connection timeout in milliseconds, so 15000 is 15 seconds. The read timeout below
            // is 15 seconds too.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); // Timeout Limit
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            HttpResponse response;

            // Any exception caught below leaves request_result empty, and onPostExecute treats an
            // empty result as a failed load.
            try {
                HttpPost post = new HttpPost(strUrl + "hwServices/CISService.svc/MemberDataA");

                //Generate from a list of attributes
                for (NameValuePair nvp : postParameters) {
                    jsonParams.put(nvp.getName(), nvp.getValue());
                }

                StringEntity entity = new StringEntity(jsonParams.toString());
                post.setEntity(entity);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                response = httpClient.execute(post);

                HttpEntity httpEntity = response.getEntity();

                if (httpEntity != null) {
                    InputStream is = httpEntity.getContent();
                    String sReturn = RestClient.convertStreamToString(is);
                    // The reply is expected to be a JSON array. Wrapping it under the key
                    // LocationList lets onPostExecute parse it as an object and take the array out
                    // by name.
                    request_result = "{'LocationList':" + sReturn + "}";
                }

            } catch (JSONException jsonEx) {
                Log.e(TAG, "JSON parse error: " + jsonEx.toString());
            } catch (UnsupportedEncodingException ueex) {

            } catch (ClientProtocolException cpex) {

            } catch (IOException ioex) {
                Log.e(TAG, "HttpPost error: " + ioex.toString());
            } finally {
                // Running this in finally shuts the connection manager down whether or not the
                // request succeeded.
                httpClient.getConnectionManager().shutdown();
            }

            return request_result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (!"".equals(result)) {

                try {

                    JSONObject jObject = new JSONObject(result);
                    JSONArray postList = jObject.getJSONArray("LocationList");
                    Spinner vehicle_spinner = (Spinner) findViewById(R.id.warehouseSpinner);

                    ArrayAdapter<String> vehicle_adapter = new ArrayAdapter<String>(this.mContext, android.R.layout.simple_spinner_item);
                    vehicle_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The first spinner entry is a prompt, matched by the blank first item in each
                    // parallel list.
                    vehicle_adapter.add("Warehouse Filter...");

                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");
                    stringWarehouseArrayList = new ArrayList<String>();
                    stringWarehouseArrayList.add("");

                    // Codes and descriptions are added in the same order, which keeps spinner
                    // positions and list indexes aligned. A description equal to the text "null"
                    // stops the loop, but only after that description and its code have been
                    // added.
                    for (int i = 0; i < postList.length(); i++) {
                        stringWarehouseArrayList.add(postList.getJSONObject(i).getString("return_code").toString());
                        String return_description = postList.getJSONObject(i).getString("return_description").toString();
                        vehicle_adapter.add(return_description);
                        if ("null".equals(return_description)) {
                            break;
                        }
                    }

                    vehicle_spinner.setAdapter(vehicle_adapter);
                } catch (JSONException e) {
                    // A response that is not the expected JSON shape shows the same error dialog
                    // as an empty response.
                    e.printStackTrace();
                    alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Warehouse Error", "Unable to load the warehouse list.");
                }
            } else {
                alertDialogInvalidConfigurationTasks(PartsScan_a.this, "Warehouse Error", "Unable to load the warehouse list.");
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Display a simple dialog box typically for displaying invalid configuration tasks. String values for both title and message are driven from calling method.
     */
    private void alertDialogInvalidConfigurationTasks(Context context, String title, String message) {
        // The dialog cannot be cancelled by tapping outside it or pressing back, and its Done
        // button only closes it. It serves validation errors, warehouse load errors and the post
        // confirmation.
        AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Done",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
