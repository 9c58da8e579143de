/*
 * Runs a pavement rating screen for one asset: it reads login and service settings from shared
 * preferences and the asset from the launching intent, then starts several background tasks whose
 * callbacks fill the views. One path starts an inspection, or completes the pending one, by
 * posting to the web service. The other path records distress ratings (condition code, severity
 * and numeric rating) against the current inspection result, then reloads the overall rating and
 * the distress table. The views bound in setUpBtns, the spinner code lists and the two inspection
 * IDs are shared by these callbacks, so setUpBtns must run before any task is started.
 */
package com.quaremex.v1306.v11.pavement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.DeleteValues;
import com.quaremex.v1306.tasks.GetAssetConditions;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetOverallAssetRating;
import com.quaremex.v1306.tasks.SaveAssetConditionPavement;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Utils;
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

/**
 * Each server callback wraps the raw reply as {'Tag': reply} and reads it with getJSONArray, so
 * every reply is expected to be a JSON array, usually read from its first element. A reply that is
 * not an array throws JSONException, and each callback handles that in its own catch block.
 */
public class PavementRating extends AppCompatActivity {
    /**
     * Static and public, so they hold the last values loaded by any instance; onCreate overwrites
     * them from the "login_data" and "membership_data" preferences, and they are null when those
     * keys are missing.
     */
    public static String memberKey, usercode, member_url_web_services;
    /**
     * Coordinates are stored as text made from the doubles in the extras; a missing coordinate
     * defaults to 0 and becomes "0.0".
     */
    private String st, asset_code, asset_id, asset_desc, XCOORD, YCOORD;
    /**
     * Set by the spinner listeners and by the save path; the two code fields are what
     * saveAssetConditionAndValue checks before it sends anything.
     */
    private String sCondition, sConditionCode, sSeverity, sComments, sSeverityCode;
    private String caller = "";
    private ActionBar actionBar;
    private TextView txtOverallRating, txtAssetDesc;
    private EditText txtComments, etRating;
    private ListView listView3;

    /**
     * Only inspection_id starts as ""; the two global IDs start null. The survey ID is sent as
     * survey_inspection_id, and whether the results ID is set decides if saveInspectionData
     * creates a new result or completes the pending one.
     */
    private String global_pavement_inspection_id, global_pavement_inspection_results_id, inspection_id = "";
    private LinearLayout pavement_inspection_container, pavement_sub_inspection_container;
    private Spinner spinnerCondition, spinnerSeverity;
    private Button btn_submit, btnStart, btnStop;
    ArrayList<String> stringArrayList;
    /**
     * Both lists run parallel to their spinner adapters, so the spinner position is also the index
     * of the code; index 0 holds "" for the "Select..." placeholder.
     */
    ArrayList<String> conditionArrayList, severityArrayList;

    private String conditions_list = "";
    String sCrewID;
    private ImageView btnUpload, iconHistory;

    /**
     * Reads the stored credentials and the intent extras, binds the views, then fires the lookups.
     * Their replies arrive later and each one updates only its own part of the screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_pavement_rating);
        setProgressBarVisibility(false);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        SharedPreferences member_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = member_data.getString("memberKey", null);
        usercode = member_data.getString("userCode", null);
        SharedPreferences member_url_sharedpreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = member_url_sharedpreferences.getString("member_url_web_services", null);
        // Without extras, the asset fields stay null, and asset_id is still passed as null to
        // every task below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            st = extras.getString("module");
            asset_id = extras.getString("asset_id");
            asset_code = extras.getString("asset_code");
            asset_desc = extras.getString("asset_desc");
            caller = extras.getString("caller");

            double dblXCOORD = extras.getDouble("XCOORD", 0);
            double dblYCOORD = extras.getDouble("YCOORD", 0);
            XCOORD = Double.toString(dblXCOORD);
            YCOORD = Double.toString(dblYCOORD);
        }

        // Must come first: the task callbacks and runSeverity use the views and spinners that this
        // call looks up, and it hides the inspection containers until detectInspection decides
        // which button to show.
        setUpBtns();
        getPavementInspectionID();
        detectInspection();
        runSeverity();
        runConditions();
        getOCI();
        getDistressCodes();
    }

    /**
     * Loads the pavement survey ID for this asset. A reply whose first return_description is
     * "null" or "0", or a reply that cannot be parsed, shows the configuration dialog; the field
     * keeps whatever text was read.
     */
    private void getPavementInspectionID() {
        GetMemberData myTask = new GetMemberData(this, "pavement_inspection_id", asset_id, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String ret_data) {
                String tagName = "InspectionID";
                try {
                    // For example, a reply of [{"return_description":"42"}] becomes
                    // {'InspectionID':[...]} and yields "42".
                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);

                    global_pavement_inspection_id = jsonArray.getJSONObject(0).getString("return_description").toString();
                    if ("null".equals(global_pavement_inspection_id) || "0".equals(global_pavement_inspection_id) || global_pavement_inspection_id == null) {
                        alertDialogGeneral("Configuration Required", "You are not configured for the Pavement Module. Please contact support. ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialogGeneral("Configuration Required", "You are not configured for the Pavement Module. Please contact support. ");
                }
            }
        });
        myTask.execute();
    }

    /**
     * Decides which controls to show. A pending inspection exists only when return_description is
     * empty, "null" or "0" and return_code holds a real value; in that case return_code becomes
     * the results ID.
     */
    private void detectInspection() {
        GetMemberData myTask = new GetMemberData(this, "pavement_inspection_status", asset_id, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String ret_data) {
                String tagName = "InspectionStatus";

                try {
                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);
                    String return_message = jsonArray.getJSONObject(0).getString("return_description").toString();
                    inspection_id = jsonArray.getJSONObject(0).getString("return_code").toString();
                    if ("".equals(return_message) || "null".equals(return_message) || "0".equals(return_message) || return_message == null) {
                        // Example: description "" with code "57" sets the results ID to "57",
                        // shows both containers and offers Stop; description "" with code "0"
                        // offers Start.
                        if (!"".equals(inspection_id) && !"null".equals(inspection_id) && !"0".equals(inspection_id) && inspection_id != null) {
                            // pending inspection exists
                            global_pavement_inspection_results_id = inspection_id;
                            pavement_inspection_container.setVisibility(View.VISIBLE);
                            pavement_sub_inspection_container.setVisibility(View.VISIBLE);
                            btnStart.setVisibility(View.GONE);
                            btnStop.setVisibility(View.VISIBLE);
                        } else {
                            // no pending inspection exists
                            pavement_inspection_container.setVisibility(View.VISIBLE);
                            pavement_sub_inspection_container.setVisibility(View.GONE);
                            btnStart.setVisibility(View.VISIBLE);
                            btnStop.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-empty message means no inspection can be resumed, so only Start is
                        // offered and the distress entry section stays hidden.
                        pavement_inspection_container.setVisibility(View.VISIBLE);
                        pavement_sub_inspection_container.setVisibility(View.GONE);
                        btnStart.setVisibility(View.VISIBLE);
                        btnStop.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    alertError("Could not load the inspection status. Please try again or contact support.");
                }
            }
        });
        myTask.execute();
    }

    /**
     * Starting and stopping go through the same task; the state of
     * global_pavement_inspection_results_id, not the button pressed, decides what the server is
     * asked to do.
     */
    private void startInspection() {
        createInspectionResultID();
    }

    private void createInspectionResultID() {
        new saveInspectionData(this).execute();
    }

    /**
     * Shows a short toast first. The task then sees the results ID set by detectInspection or by
     * an earlier start, marks it approved and closes the screen on success.
     */
    private void stopInspection() {
        String mss = "Stop Inspection";
        Toast user_msg = Toast.makeText(this, mss, Toast.LENGTH_SHORT);
        user_msg.show();
        createInspectionResultID();
    }

    /**
     * Loads the overall rating, the server's asset description and any saved notes. It runs again
     * after each saved condition, so the rating shown stays current.
     */
    private void getOCI() {
        GetOverallAssetRating myTask = new GetOverallAssetRating(this, asset_id, new GetOverallAssetRating.FragmentCallback() {
            @Override
            public void onTaskDone(String ret_data) {
                String tagName = "AssetRating";

                try {
                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);
                    String return_message = jsonArray.getJSONObject(0).getString("overall_rating").toString();
                    String returned_asset_desc = jsonArray.getJSONObject(0).getString("asset_desc").toString();
                    String notes = jsonArray.getJSONObject(0).getString("notes").toString();

                    // An empty overall_rating is shown as "Never Rated"; other text, including a
                    // number, is shown as it is.
                    if (return_message == null || "".equals(return_message)) {
                        txtOverallRating.setText("Never Rated");
                    } else {
                        txtOverallRating.setText(return_message);
                    }
                    txtAssetDesc.setText(returned_asset_desc);
                    // Existing notes replace the comment box only when they are non-empty, so a
                    // blank reply does not clear what the user has typed.
                    if (notes != null && !"".equals(notes)) {
                        txtComments.setText(notes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        myTask.execute();
    }

    /**
     * Rebuilds the distress history table from the server list. It is called again after each save
     * and each delete, so it clears the table first to avoid duplicate rows.
     */
    private void getDistressCodes() {
        GetAssetConditions myTask = new GetAssetConditions(this, asset_id, new GetAssetConditions.FragmentCallback() {
            @Override
            public void onTaskDone(String ret_data) {
                TableLayout tl = (TableLayout) findViewById(R.id.displayCondition);
                tl.removeAllViews();
                tl.refreshDrawableState();
                String tagName = "AssetConditions";
                try {
                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);
                    TableRow row = new TableRow(PavementRating.this);
                    row.setPadding(0, 10, 0, 10);
                    row.setLayoutParams(new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT));

                    Integer i = 0;
                    String condition_code = "";
                    String condition = "";
                    String severity_code = "";
                    String rating = "";
                    String return_message = "";
                    String severity = "";
                    // An empty array adds no rows and leaves the table blank; only a parse failure
                    // produces the "No history." row.
                    if (jsonArray.length() > 0) {
                        for (i = 0; i < jsonArray.length(); i++) {
                            condition_code = jsonArray.getJSONObject(i).getString("condition_code").toString();
                            condition = jsonArray.getJSONObject(i).getString("condition").toString();
                            severity_code = jsonArray.getJSONObject(i).getString("severity_code").toString();
                            rating = jsonArray.getJSONObject(i).getString("rating").toString();
                            return_message = jsonArray.getJSONObject(i).getString("return_message").toString();
                            final String assets_inspected_id = jsonArray.getJSONObject(i).getString("assets_inspected_id").toString();

                            TableRow row2 = new TableRow(PavementRating.this);
                            row2.setPadding(0, 10, 0, 10);
                            row2.setLayoutParams(new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT));
                            // The server marks an empty history with a row whose return_message is
                            // "Data Not Found."; that row is shown as "No history." in place of
                            // the condition details.
                            if ("Data Not Found.".equals(return_message)) {
                                TextView lbl = new TextView(PavementRating.this);
                                TextView s = new TextView(PavementRating.this);

                                lbl.setText("No history.");
                                row2.addView(lbl);
                                // Rows are inserted at index i, so they keep the server's order.
                                tl.addView(row2, i);
                            } else {
                                TextView lbl = new TextView(PavementRating.this);
                                TextView lbl_severity = new TextView(PavementRating.this);
                                TextView lbl_rating = new TextView(PavementRating.this);
                                ImageView mImageView = new ImageView(PavementRating.this);

                                lbl.setText(condition);
                                lbl.setPadding(0, 0, 20, 0);

                                // Severity codes follow the same mapping as runSeverity (1 High, 2
                                // Moderate, 3 Low); any other code is shown as raw text.
                                if ("1".equals(severity_code)) {
                                    severity = "High";
                                } else if ("2".equals(severity_code)) {
                                    severity = "Moderate";
                                } else if ("3".equals(severity_code)) {
                                    severity = "Low";
                                } else {
                                    severity = severity_code;
                                }

                                lbl_severity.setText(" Severity: " + severity);
                                lbl_severity.setPadding(0, 0, 20, 0);

                                lbl_rating.setText(" Rating: " + rating);
                                // Gives each delete icon the id i + 1, so the first row's icon
                                // gets id 1.
                                mImageView.setId(i + 1);
                                mImageView.setBackground(getResources().getDrawable(R.drawable.ic_close));
                                mImageView.setClickable(true);
                                mImageView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Toast.makeText(PavementRating.this, "DELETE #" + assets_inspected_id, Toast.LENGTH_LONG).show();

                                        // Deletes this row by its assets_inspected_id, passing the
                                        // table and key column names to DeleteValues. The id is
                                        // captured as a final local, so each icon deletes its own
                                        // row.
                                        DeleteValues myTask = new DeleteValues(PavementRating.this, "so_active_assets_inspected", "assets_inspected_id_PK", assets_inspected_id, new DeleteValues.FragmentCallback() {
                                            @Override
                                            public void onTaskDone(String ret_data) {
                                                String tagName = "DeleteValueReturn";
                                                try {
                                                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                                                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);

                                                    // Shows the server's return_message and reloads the
                                                    // table only if the reply has at least one element.
                                                    // An empty array leaves the screen unchanged and
                                                    // shows no message.
                                                    if (jsonArray.length() > 0) {
                                                        String sSuccess = jsonArray.getJSONObject(0).getString("return_message").toString();
                                                        alertDialogGeneral("confirmation message", sSuccess);
                                                        getDistressCodes();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    alertDialogGeneral("confirmation message", "could not delete. please contact support.");
                                                }
                                            }
                                        });
                                        myTask.execute();
                                    }
                                });
                                row2.addView(lbl);
                                row2.addView(lbl_severity);
                                row2.addView(lbl_rating);
                                row2.addView(mImageView);

                                tl.addView(row2, i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any parse failure in the list, including a failure partway through, adds "No
                    // history." at index 0, above any rows already added.
                    TableRow row2 = new TableRow(PavementRating.this);
                    row2.setPadding(0, 10, 0, 10);
                    row2.setLayoutParams(new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT));

                    TextView lbl = new TextView(PavementRating.this);
                    TextView s = new TextView(PavementRating.this);

                    lbl.setText("No history.");
                    row2.addView(lbl);
                    tl.addView(row2, 0);

                    e.printStackTrace();
                }
            }
        });
        myTask.execute();
    }

    /**
     * The action bar's up arrow closes this screen and returns to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the severity choices locally, with no server call. Example: choosing "Moderate" at
     * position 2 picks severityArrayList index 2, code "2".
     */
    private void runSeverity() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerArrayAdapter.add("Select a Severity...");
        severityArrayList = new ArrayList<String>();
        severityArrayList.add("");

        spinnerArrayAdapter.add("Low");
        severityArrayList.add("3");

        spinnerArrayAdapter.add("Moderate");
        severityArrayList.add("2");

        spinnerArrayAdapter.add("High");
        severityArrayList.add("1");

        spinnerSeverity.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Loads the pavement distress codes into the condition spinner. Codes and descriptions are
     * added in pairs, so position n in the spinner maps to conditionArrayList index n.
     */
    private void runConditions() {
        GetMemberData myTask = new GetMemberData(this, "conditions_list", "PAVEMENT", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String ret_data) {
                String tagName = "Conditions";
                try {
                    JSONObject jsonRootObject = new JSONObject("{'" + tagName + "':" + ret_data + "}");
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tagName);

                    ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(PavementRating.this, android.R.layout.simple_spinner_item);
                    spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinnerArrayAdapter1.add("Select a Distress Code...");
                    conditionArrayList = new ArrayList<String>();
                    conditionArrayList.add("");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String condition_code = jsonArray.getJSONObject(i).getString("return_code").toString();
                        conditionArrayList.add(condition_code);
                        String condition_desc = jsonArray.getJSONObject(i).getString("return_description").toString();
                        spinnerArrayAdapter1.add(condition_desc);
                        // Stops at the first description that reads "null". That entry and its
                        // code have already been added, so the two lists stay the same length.
                        if ("null".equals(condition_desc)) {
                            break;
                        }
                    }
                    spinnerCondition.setAdapter(spinnerArrayAdapter1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        myTask.execute();
    }

    /**
     * Binds every view and wires its listener. The sub-inspection container and both buttons start
     * hidden, and detectInspection or saveInspectionData reveals them later.
     */
    private void setUpBtns() {
        final ButtonsClickListener buttonsClickListener = new ButtonsClickListener();
        pavement_inspection_container = (LinearLayout) findViewById(R.id.pavement_inspection_container);
        pavement_sub_inspection_container = (LinearLayout) findViewById(R.id.pavement_sub_inspection_container);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStop = (Button) findViewById(R.id.btnStop);

        pavement_inspection_container.setVisibility(View.GONE); // hide...
        pavement_sub_inspection_container.setVisibility(View.GONE); // hide...

        btnStart.setVisibility(View.GONE);
        btnStop.setVisibility(View.GONE);

        txtComments = (EditText) findViewById(R.id.etComments);
        listView3 = (ListView) findViewById(R.id.listView1);
        txtAssetDesc = (TextView) findViewById(R.id.txtAssetDesc);

        txtOverallRating = (TextView) findViewById(R.id.txtOverallRating);
        spinnerCondition = findViewById(R.id.spinnerCondition);
        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position to its code. Position 0 gives "", which the save checks
                // reject as "no distress code selected".
                String[] sConditionCodeList = conditionArrayList.toArray(new String[conditionArrayList.size()]);
                sConditionCode = sConditionCodeList[position];
                sCondition = "";
                sCondition = spinnerCondition.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnUpload = (ImageView) findViewById(R.id.iconCamera);
        // Opens the image upload screen, passing the asset id under the "wosoid" key with module
        // "hpm_asset".
        btnUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(PavementRating.this, UploadActivity.class);
                Bundle extras = new Bundle();
                extras.putString("wosoid", asset_id);
                extras.putString("module", "hpm_asset");
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInspection();
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopInspection();
            }
        });

        iconHistory = (ImageView) findViewById(R.id.iconHistory);
        // Builds the history page address from the stored member_url, the pavement_history string
        // resource and the asset id, then opens it in the web view screen under the
        // "requested_job_cost_url" extra.
        iconHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences member_url_sharedpreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String memberurl = member_url_sharedpreferences.getString("member_url", null);

                SharedPreferences login_preferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberID = login_preferences.getString("memberID", null);

                Intent intent = new Intent(PavementRating.this, hwmPopupWebView.class);
                Bundle extras = new Bundle();

                String pavement_history = getString(R.string.pavement_history);
                extras.putString("requested_job_cost_url", memberurl + pavement_history + "?assetid=" + asset_id);

                intent.putExtras(extras);
                startActivity(intent);

            }
        });


        etRating = (EditText) findViewById(R.id.value);
        spinnerSeverity = findViewById(R.id.spinnerSeverity);
        spinnerSeverity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the condition spinner, this relies on severityArrayList being filled by
                // runSeverity before a selection happens.
                String[] sSeverityCodeList = severityArrayList.toArray(new String[severityArrayList.size()]);
                sSeverityCode = sSeverityCodeList[position];
                sSeverity = "";
                sSeverity = spinnerSeverity.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The submit button goes through the shared ButtonsClickListener, which dispatches on the
        // view id.
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(buttonsClickListener);

        // Shows the description from the intent at once; getOCI later replaces it with the
        // server's asset_desc.
        txtAssetDesc.setText(asset_desc);
    }

    /**
     * A plain message dialog that cannot be cancelled by tapping outside; its only button closes
     * it.
     */
    public void alertDialogGeneral(String title, String message) {
        AlertDialog.Builder builder;
        // Uses the Material light alert theme on Lollipop and later, and the default dialog theme
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * A title of exactly "Success" gives two choices: go to the work order with ret_code as wo_id,
     * or go back. Both choices close this screen. Any other title shows a single Okay button that
     * only closes the dialog.
     */
    public void alertDialogConfirmation(String title, String message, final String ret_code) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(title);
        if ("Success".equals(title)) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Complete Work Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // WorkOrderMaster receives a STATUSCHANGED action, the original
                            // caller, and an empty service type.
                            Intent intent = new Intent(PavementRating.this, WorkOrderMaster.class);
                            Bundle extras = new Bundle();
                            extras.putString("module_code", "WO");
                            extras.putString("ACTION", "STATUSCHANGED");
                            extras.putString("caller", caller);
                            extras.putString("service_type_code", "");
                            extras.putString("wo_id", ret_code);

                            // status depends on whether a crew is assigned
                            if ("".equals(sCrewID) || sCrewID == null) {
                                extras.putString("so_wo_status_code", "U");
                            } else {
                                extras.putString("so_wo_status_code", "A");
                            }


                            intent.putExtras(extras);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * An error dialog that always uses the default builder theme, titled "Error:", with one Back
     * button that only closes it.
     */
    public void alertError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error:");
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks the input in a fixed order (distress code, then severity, then rating, then numeric
     * rating) and shows only the first failure found. Only input that passes every check is saved.
     */
    private void saveAssetConditionAndValue() {
        String temp_comments = txtComments.getText().toString();
        String temp_etRating = etRating.getText().toString();

        if ("".equals(sConditionCode) || sConditionCode == null) {
            alertError("You must select a distress code.");
        } else if ("".equals(sSeverityCode) || sSeverityCode == null) {
            alertError("You must select a severity.");
        } else if ("".equals(temp_etRating) || temp_etRating == null) {
            alertError("You must enter a rating.");
        } else {
            Utils u = new Utils();
            // Whether the text counts as a number is decided by Utils.isNumeric; text it rejects
            // never reaches the server.
            Boolean numericFlag = u.isNumeric(temp_etRating.toString());
            if (numericFlag == false) {
                alertError("You must enter a numeric value for the index.");
            } else {
                sComments = temp_comments;

                // A record id of "0" is sent with each new condition, and the condition is
                // attached to the current inspection through
                // global_pavement_inspection_results_id.
                String so_asset_condition_rec_id = "0";
                SaveAssetConditionPavement myTask = new SaveAssetConditionPavement(PavementRating.this, so_asset_condition_rec_id, asset_code, sConditionCode, temp_comments, temp_etRating, sSeverityCode, global_pavement_inspection_results_id, new SaveAssetConditionPavement.SaveConditionWorkCallback() {
                    @Override
                    public void onSaveConditionDone(String message) {
                        Toast.makeText(PavementRating.this, message, Toast.LENGTH_SHORT).show();
                        // Reloads both the distress table and the overall rating, because a saved
                        // condition can change both.
                        getDistressCodes();
                        getOCI();
                    }
                });
                myTask.execute();
            }
        }
    }

    /**
     * A single-button dialog whose Ok button cancels it. It is built on this activity rather than
     * on the context passed in.
     */
    public void alertDialogJobSuccess(Context context, String title, String strmsg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(title);
        builder.setMessage(strmsg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * One listener shared by any button. Only btn_submit has a case, and clicks from other ids do
     * nothing.
     */
    private final class ButtonsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    saveAssetConditionAndValue();
                    break;
            }
        }
    }

    // Creates the pending inspection result, or completes it when one already exists.
    public class saveInspectionData extends AsyncTask<String, Void, String> {
        /**
         * The activity context is used only to show the progress dialog, which onPostExecute
         * dismisses.
         */
        Context mContext;
        ProgressDialog progressDialog;

        String results;
        String staskgroupcode, memberrequest;

        public saveInspectionData(Context context) {
            mContext = context;
        }

        /**
         * Shows an indeterminate progress dialog that cannot be cancelled and has an empty title
         * and message. It blocks further taps until the post finishes.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "", "", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the credentials again from preferences here instead of using the static
            // fields; null values from missing keys are sent as they are.
            String member_key = "", member_url_web_services = "", user_code = "", employee_id = "";
            String json = "";


            SharedPreferences member_data = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            member_key = member_data.getString("memberKey", null);
            user_code = member_data.getString("userCode", null);
            employee_id = member_data.getString("employeeID", null);

            SharedPreferences member_url_sharedpreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            member_url_web_services = member_url_sharedpreferences.getString("member_url_web_services", null);

            // The name/value pairs are only a staging list and are copied into one JSON object for
            // the body.
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("member_key", member_key));
            params1.add(new BasicNameValuePair("user_code", user_code));
            params1.add(new BasicNameValuePair("survey_inspection_id", global_pavement_inspection_id));
            params1.add(new BasicNameValuePair("asset_id", asset_id));
            params1.add(new BasicNameValuePair("module", "ASSET"));
            // answer_id_array is always sent empty for pavement inspections.
            params1.add(new BasicNameValuePair("answer_id_array", ""));

            // an existing result ID marks the pending inspection as approved
            if (global_pavement_inspection_results_id != null && !"".equals(global_pavement_inspection_results_id) && !"null".equals(global_pavement_inspection_results_id)) {
                // With a pending result, this request completes it. Without one, an empty results
                // id asks the server to create a new result.
                params1.add(new BasicNameValuePair("survey_results_master_rec_id", global_pavement_inspection_results_id));
                params1.add(new BasicNameValuePair("approved_flag", "1"));
            } else {
                params1.add(new BasicNameValuePair("survey_results_master_rec_id", ""));
            }

            /*FORCE ANY HTTP CALLS TO TIMEOUT AFTER 15 SECONDS*/
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

            try {
                // Each pair becomes a top-level key in the body, for example
                // {"member_key":...,"module":"ASSET",...}.
                JSONObject jsonParams = new JSONObject();
                HttpPost req = new HttpPost(member_url_web_services + "hwServices/CISService.svc/saveInspectionResultsPavement");
                for (NameValuePair nvp : params1) {
                    jsonParams.put(nvp.getName(), nvp.getValue());
                }
                // The body and headers are both JSON, and the service endpoint is appended to the
                // stored web services base address.
                req.setEntity(new StringEntity(jsonParams.toString()));
                req.setHeader("Accept", "application/json");
                req.setHeader("Content-type", "application/json");
                HttpResponse response = httpclient.execute(req);
                HttpEntity entity = response.getEntity();
                // A response without an entity leaves json as "", which onPostExecute then fails
                // to parse.
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    json = RestClient.convertStreamToString(instream);
                }
            } catch (JSONException e) {
                // do nothing
            } catch (IOException e) {
                // do nothing
            } finally {
                // The connection manager is shut down in finally, so the client is released
                // whether the post succeeds or throws.
                httpclient.getConnectionManager().shutdown();
            }
            // Returns the raw reply, or "" after a JSON or IO failure, so any failure shows up as
            // the error dialog in onPostExecute.
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result wraps to {'SaveInspectionResults':}, which throws JSONException
                // and shows the error dialog.
                JSONArray jsonMainNode = new JSONObject("{'SaveInspectionResults':" + result + "}").getJSONArray("SaveInspectionResults");
                String results_id = jsonMainNode.getJSONObject(0).getString("results_id");
                String success = jsonMainNode.getJSONObject(0).getString("return_message"); // success message

                // Only a return_message of exactly "SUCCESS" changes state. Any other message
                // dismisses the progress dialog and leaves the screen as it was.
                if ("SUCCESS".equals(success) && results_id != null) {

                    // If a result already existed, this request completed it, so the screen
                    // closes.
                    if (global_pavement_inspection_results_id != null && !"".equals(global_pavement_inspection_results_id) && !"null".equals(global_pavement_inspection_results_id)) {
                        finish();
                    } else {
                        // A new result is stored so that later condition saves attach to it and
                        // the next tap on Stop completes it; the distress section is then
                        // revealed.
                        global_pavement_inspection_results_id = results_id;

                        pavement_inspection_container.setVisibility(View.VISIBLE);
                        pavement_sub_inspection_container.setVisibility(View.VISIBLE);
                        btnStart.setVisibility(View.GONE);
                        btnStop.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                // Covers both a failed request (empty reply) and an unexpected reply shape.
                alertError("Could not save the inspection. Please check your connection and try again.");
            }
            // Runs after both the success and the JSON-failure branches, so the progress dialog
            // does not stay on screen after those outcomes.
            progressDialog.dismiss(); // dismiss spinner
        }

    }
}
