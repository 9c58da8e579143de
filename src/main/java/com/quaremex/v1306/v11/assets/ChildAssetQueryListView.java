/*
 * Shows the child assets of one parent asset and lets the user act on each of them. onCreate reads
 * login preferences and intent extras, then starts syncToDoData, which calls getToDoData on a
 * background thread to POST a JSON request to the GetAssets service. onPostExecute parses the
 * reply into JazzArtist rows for JazzAdapter and counts the rows last inspected today. Tapping a
 * row opens one of two dialogs, chosen by the action extra: the asset actions dialog, which
 * launches other screens, or a checkbox list of conditions. The checked condition codes build up
 * in conditions_list, and saveAndClose sends them with SaveAssetCondition. The back and home
 * buttons both return the today count to the caller as childs_inspected.
 */
package com.quaremex.v1306.v11.assets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quaremex.v1306.R;
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.SaveAssetCondition;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.inspection.InspectionForm;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildAssetQueryListView extends AppCompatActivity {

    /**
     * Starts as this activity, but each syncToDoData constructor overwrites it with the context it
     * is given, which is the base context from onCreate. The failure toast in onPostExecute and
     * the calls that pass mContext therefore get that context.
     */
    Context mContext = this;
    TextView stextstatus;
    LinearLayout llStatusBar;
    private static final String TAG = "HiperWeb";
    ActionBar actionBar;
    AlertDialog alertDialog;
    private String memberKey;
    private String nMemberID;
    private String employeeid;
    SubMenu subMenu1;
    /**
     * Number of child rows whose last inspected date equals today's date in the last reply that
     * parsed. It is zero until then, and it is returned as a string under the childs_inspected
     * extra.
     */
    private int noofchildsinspected;
    /**
     * Rows from the latest reply that parsed; each fetch builds a new list and does not add to the
     * old one.
     */
    private ArrayList<JazzArtist> mArtists;
    /**
     * Created only when a fetch reply parses; the row click handler reads the tapped item from it.
     */
    private JazzAdapter adapter;
    private String parent_id;
    private String parent_asset_code;
    /**
     * The extra that picks the dialog a row tap opens: "WORKORDER" opens the actions dialog, and
     * any other value, including null, opens the conditions dialog.
     */
    private String action;
    private String lWOID;
    public String tempTasks;
    private String lTaskID;
    private String lRecID;
    private Uri imageUri;
    /**
     * Request code that onActivityResult checks before it shows the picture message.
     */
    private static final int TAKE_IMAGE = 1;
    private static final int LOG_INSPECTION = 2;
    /**
     * Asset id of the row whose actions dialog was opened last; the picture message after an image
     * capture reports against it.
     */
    private String publicAssetID;
    private String lCrewName;
    ListView lv;
    private String publicWOID;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringLocationArrayList;
    ArrayList<String> stringClassArrayList;
    ArrayList<String> stringTownsCodeArrayList;
    MyCustomAdapter dataAdapter = null;
    /**
     * Comma-separated codes of the conditions currently checked, such as "A,B". It is reset to
     * empty each time a conditions dialog is built, so a save only sends the codes checked in that
     * dialog.
     */
    private String conditions_list = "";
    /**
     * Separator to put in front of the next code added to conditions_list: empty while the list is
     * empty and a comma otherwise.
     */
    private String qand = "";
    ListView listView;

    @Override
    public void onBackPressed() {

        // Reports how many children were inspected today. The result is always RESULT_OK, even
        // when no fetch has completed and the count is still zero.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("childs_inspected", Integer.toString(noofchildsinspected));
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Starts a fetch only when parent_id is neither null nor empty. Because "".equals(null) is
     * false, the null test after it is what excludes null.
     */
    private void getChildAssets()
    {
        if(!"".equals(parent_id) && parent_id != null)
        {
            syncToDoData sync = new syncToDoData(this.getBaseContext());
            sync.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_list);
        // Reset before any fetch so the result is zero if the fetch fails or never starts.
        noofchildsinspected = 0;
        ActivityCompat.invalidateOptionsMenu(this);
        // Values missing from login_data come back as null.
        SharedPreferences prefs = this.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        nMemberID = prefs.getString("memberID", null);
        memberKey = prefs.getString("memberKey", null);
        employeeid = prefs.getString("employeeID", null);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Spinner layerSpinner = (Spinner) this.findViewById(R.id.layerSpinner);
        Spinner locationSpinner = (Spinner) this.findViewById(R.id.locationSpinner);

        // This screen lists only the children of one parent, so it hides the layer and location
        // spinners of the shared layout.
        layerSpinner.setVisibility(View.GONE);
        locationSpinner.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parent_id = extras.getString("asset_id");
            parent_asset_code = extras.getString("asset_code");
            action = extras.getString("action");
            lWOID = extras.getString("wo_id");

            // && binds tighter than ||, so a fetch starts when either parent_id or
            // parent_asset_code is non-null and non-empty. For example, a null asset_id with
            // asset_code "X" still fetches, and both values go into the request.
            if (!"".equals(parent_id) && parent_id != null || !"".equals(parent_asset_code) && parent_asset_code != null) {
                syncToDoData sync = new syncToDoData(this.getBaseContext());
                sync.execute();
            }
        }

        // If wo_id is missing, string concatenation shows the word "null" in the title.
        actionBar.setTitle("   Child Assets WO#: " + lWOID);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The fetch above may already be running, but onPostExecute is posted to this main thread
        // and runs only after onCreate returns, so lv is assigned before the reply uses it.
        lv = (ListView) findViewById(android.R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long arg3) {
                String assetID = adapter.getItem(positon).assetid;
                String assetdesc = adapter.getItem(positon).assetdesc;
                String lAssetCode = adapter.getItem(positon).assetcode;
                String lAssetClassID = adapter.getItem(positon).assetclassid;

                // "WORKORDER" opens the actions dialog for the asset. Any other action fetches the
                // condition codes and then opens a checkbox dialog for them.
                if ("WORKORDER".equals(action)) {
                    alertDialogAssetActions(mContext, "Actions | " + assetdesc, assetID, assetdesc, lAssetCode, lAssetClassID, "", "");
                } else {
                    GetMemberData.FragmentCallback myCallback = new GetMemberData.FragmentCallback() {
                        @Override
                        public void onTaskDone(String results) {

                            try {

                                // The reply is a bare JSON array, so it is wrapped in an object
                                // under the key Conditions. The org.json parser accepts the
                                // single-quoted name.
                                JSONObject j = new JSONObject("{'Conditions':" + results + "}");
                                JSONArray jsonArray = j.getJSONArray("Conditions");
                                conditions_list = "";
                                qand = "";
                                stringArrayList = new ArrayList();
                                stringArrayList.add("");

                                AlertDialog.Builder builder = new AlertDialog.Builder(ChildAssetQueryListView.this);

                                LayoutInflater inflater = getLayoutInflater();
                                View convertView = inflater.inflate(R.layout.listview_checkbox_custom, null);
                                builder.setView(convertView);
                                builder.setTitle("Select Conditions and Close");
                                // Saves whatever conditions_list holds when the button is pressed,
                                // tagged with the code of the row that was tapped.
                                builder.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        saveAndClose(lAssetCode);

                                        dialog.cancel();
                                    }
                                });

                                builder.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                                ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
                                GISLayer condition = new GISLayer("A", "A", "", false, null);

                                // Each entry needs return_description and return_code. If one is
                                // missing, a JSONException goes to the catch below and no dialog
                                // is shown.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    String returnDesc = jsonArray.getJSONObject(i).getString("return_description").toString();
                                    String returnCode = jsonArray.getJSONObject(i).getString("return_code").toString();
                                    condition = new GISLayer(returnCode, returnDesc, "", false, null);
                                    conditionList.add(condition);
                                }

                                // Each condition starts unselected, and its checkbox toggles its
                                // selected flag and edits conditions_list.
                                dataAdapter = new MyCustomAdapter(ChildAssetQueryListView.this, R.layout.listview_checkbox_row, conditionList);
                                listView = (ListView) convertView.findViewById(R.id.listView1);
                                listView.setAdapter(dataAdapter);

                                builder.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ChildAssetQueryListView.this, "Result from HiperWeb was unexpected: " + e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // Asks for the "conditions_list" data with "FACILITY"; the dialog above is
                    // built only inside the callback, once the results arrive.
                    GetMemberData getData = new GetMemberData(ChildAssetQueryListView.this, "conditions_list", "FACILITY", myCallback);
                    getData.execute();
                }
            }
        });
    }

    public void alertDialogInvalidConfigurationTasks(Context context, String title, String body) {

        AlertDialog.Builder alertDialogBuilder;
        // Uses the Material light alert theme from Lollipop on and the default dialog theme before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }

        alertDialogBuilder.setTitle(title);
        // The dialog cannot be cancelled, so the empty button handler is the only way to close it,
        // since pressing a dialog button also dismisses it.
        alertDialogBuilder.setMessage(body).setCancelable(false).setNegativeButton("Sort More", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Only a successful TAKE_IMAGE result gets a response here. Results for request code 4321 from
     * the inspection and work order screens are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == TAKE_IMAGE && resultCode == RESULT_OK) {
            alertDialogJobSuccess(mContext, "Picture information sent successfully. Remember to unload all your images for this device taken to the specified folder.", publicAssetID);
        }
    }

    /**
     * Builds the dialog on this activity, not on the context argument, and Ok is the only way to
     * close it.
     */
    public void alertDialogJobSuccess(Context context, String body, String WoSoID) {

        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }

        alertDialogBuilder.setMessage(body).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns the same result as onBackPressed, and any other item goes to the
        // superclass.
        Boolean child = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("childs_inspected", Integer.toString(noofchildsinspected));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Blocking network call, so it must run off the main thread; syncToDoData calls it from
     * doInBackground. It returns the response body as text, or an empty string when the request
     * fails or the response has no entity. onPostExecute cannot parse that empty string, so it
     * shows its error toast.
     */
    public String getToDoData(String mode, String ParentID) {
        SharedPreferences prefs = getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);
        String memberkey = prefs.getString("memberKey", null);
        String employeeid = prefs.getString("employeeID", null);

        SharedPreferences mem_prefs = getSharedPreferences(
                "membership_data", Context.MODE_PRIVATE);
        // Base address of the member's web services. The service path is appended to it directly,
        // so the stored value must carry any trailing slash.
        String member_web_services = mem_prefs.getString("member_url_web_services", null);
        String theResult = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", memberkey));
        nameValuePairs.add(new BasicNameValuePair("parent_id", ParentID));
        nameValuePairs.add(new BasicNameValuePair("parent_asset_code", parent_asset_code));
        nameValuePairs.add(new BasicNameValuePair("mode", mode));
        // parent_asset_code is read from the field and not passed in, so both parent keys go in
        // every request.
        nameValuePairs.add(new BasicNameValuePair("employee_id", employeeid));

        HttpClient httpclient = new DefaultHttpClient();
        // Connecting and waiting for the response are both bounded, at 15000 ms.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);
        JSONObject json = new JSONObject();

        try {
            HttpPost httppost = new HttpPost(member_web_services + "hwServices/CISService.svc/GetAssets");

            // Post parameters
            for (NameValuePair param : nameValuePairs) {
                // org.json's put removes a key when its value is null, so a missing preference, or
                // a null parent value, is left out of the body and not sent as null.
                json.put(param.getName(), param.getValue());
            }
            StringEntity se = new StringEntity(json.toString());

            httppost.setEntity(se);
            // The body is JSON, so both headers declare it.
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                theResult = RestClient.convertStreamToString(entity.getContent());
            }


        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding error: " + e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG, "Protocol error: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            // A new client is made for each call, so its connection manager is shut down on every
            // path, including after an error.
            httpclient.getConnectionManager().shutdown();
        }
        return theResult;
    }

    private void saveAndClose(String lAssetCode) {
        // Shows the codes being saved before the save request runs.
        Toast.makeText(ChildAssetQueryListView.this, "Save Conditions " + conditions_list, Toast.LENGTH_LONG).show();
        // Sends the work order id, the asset code and the comma-separated codes. The callback
        // shows the reply text in the success dialog.
        SaveAssetCondition save1 = new SaveAssetCondition(ChildAssetQueryListView.this, lWOID, lAssetCode, conditions_list, "", new SaveAssetCondition.SaveConditionWorkCallback() {
            @Override
            public void onSaveConditionDone(String results) {
                alertDialogJobSuccess(ChildAssetQueryListView.this, results, "");
            }
        });
        save1.execute();
    }

    /**
     * Splits on commas, drops empty parts and every part equal to code, and joins the rest with
     * commas. For example, removing "A" from "A,AB,A,B" gives "AB,B", since only exact matches go.
     * An empty list splits to one empty part, which is skipped, so the result is "".
     */
    private String removeCode(String list, String code) {
        StringBuilder sb = new StringBuilder();
        for (String part : list.split(",")) {
            if (!part.isEmpty() && !part.equals(code)) {
                if (sb.length() > 0) sb.append(",");
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Opens a dialog that cannot be cancelled, with one button per action for the asset. Each
     * button starts another screen, but the dialog stays open until Cancel is pressed, because
     * buttons inside a custom view do not dismiss it.
     */
    public void alertDialogAssetActions(Context context, String body, final String AssetID, final String AssetDesc, final String AssetCode, final String AssetClassID, final String AssetInvalid, final String WO_UUID) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Recorded so the picture message in onActivityResult can refer to this asset.
        publicAssetID = AssetID;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inspectView_view = layoutInflater.inflate(R.layout.popup_asset_actions, null);

        Button btnInspection = (Button) inspectView_view.findViewById(R.id.btnInspection);
        btnInspection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences prefs = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String lWebUrl = prefs.getString("member_url", null);

                SharedPreferences prefs1 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String nCrewID = prefs1.getString("crew_id", null);

                // Opens the inspection form for the asset alone, with empty task, work order and
                // record ids. crew_name carries the crew_id preference.
                Intent mapILI_Selected_Main = new Intent(ChildAssetQueryListView.this, InspectionForm.class);

                Bundle asset_id = new Bundle();
                asset_id.putString("module", "ASSET");
                asset_id.putString("task_id", "");
                asset_id.putString("wo_rec_id", "");
                asset_id.putString("wo_id", "");
                asset_id.putString("asset_id", AssetID);
                asset_id.putString("asset_class_id", AssetClassID);
                asset_id.putString("crew_name", nCrewID);
                mapILI_Selected_Main.putExtras(asset_id);
                // Request code 4321 is not TAKE_IMAGE, so onActivityResult ignores whatever comes
                // back.
                startActivityForResult(mapILI_Selected_Main, 4321);
            }
        });

        Button btnCreateWork = (Button) inspectView_view.findViewById(R.id.btnCreateWork);
        btnCreateWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens a new work order prefilled with the asset's id, description and code.
                Intent mapILI_Selected_Main = new Intent(ChildAssetQueryListView.this, WorkOrder_New.class);

                Bundle asset_id = new Bundle();
                asset_id.putString("module", "ASSET");
                asset_id.putString("asset_id", AssetID);
                asset_id.putString("asset_desc", AssetDesc);
                asset_id.putString("asset_code", AssetCode);
                mapILI_Selected_Main.putExtras(asset_id);
                startActivityForResult(mapILI_Selected_Main, 4321);
            }
        });

        Button btnHistory = (Button) inspectView_view.findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences prefs1 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String member_url = prefs1.getString("member_url", null);

                SharedPreferences prefs = getSharedPreferences(
                        "login_data", Context.MODE_PRIVATE);
                String userCode = prefs.getString("userCode", null);
                String nMemberID = prefs.getString("memberID", null);
                String employeeID = prefs.getString("employeeID", null);
                String username = prefs.getString("userName", null);

                Intent intent = new Intent(ChildAssetQueryListView.this, hwmPopupWebView.class);
                Bundle data = new Bundle();

                data.putString("dashboard_mode", "GIS");
                // Builds the history page address from the member URL and query values. A missing
                // preference appears as "null" in the address.
                data.putString("requested_job_cost_url", member_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + nMemberID + "&empID=" + employeeID + "&assetcode=" + AssetCode);
                intent.putExtras(data);

                startActivity(intent);
            }
        });

        Button btnPhotoGallery = (Button) inspectView_view.findViewById(R.id.btnPhotoGallery);
        btnPhotoGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mapILI_Selected_Main = new Intent(ChildAssetQueryListView.this, UploadActivity.class);

                Bundle asset_id = new Bundle();
                // Starts the upload screen with startActivity, so no result comes back to
                // onActivityResult.
                asset_id.putString("wosoid", AssetID);
                asset_id.putString("module", "hpm_asset");
                mapILI_Selected_Main.putExtras(asset_id);
                startActivity(mapILI_Selected_Main);
            }
        });

        Button btnNameplate = (Button) inspectView_view.findViewById(R.id.btnNameplate);
        btnNameplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the class id along with the asset id so the nameplate screen knows the
                // asset's class.
                Intent mapILI_Selected_Main = new Intent(ChildAssetQueryListView.this, hwmNamePlateData.class);

                Bundle asset_class = new Bundle();
                asset_class.putString("asset_class_id", AssetClassID);
                asset_class.putString("asset_id", AssetID);

                mapILI_Selected_Main.putExtras(asset_class);

                startActivity(mapILI_Selected_Main);
            }
        });

        // The body text is shown as the dialog message above the custom button view.
        alertDialogBuilder.setMessage(body)
                .setView(inspectView_view)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialogA = alertDialogBuilder.create();

        // show it
        alertDialogA.show();
    }

    /**
     * Runs getToDoData off the main thread and fills the list from the reply on the main thread.
     * The constructor overwrites the activity's mContext with the context it is given.
     */
    public class syncToDoData extends AsyncTask<String, Void, String> {

        String results;
        ProgressDialog progressDialog;

        public syncToDoData(Context context) {

            mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... urls) {
            // The urls arguments are ignored; the mode is always BYLOCATION, and the parent values
            // come from the activity's fields.
            results = "";

            String result_text = getToDoData("BYLOCATION", parent_id);

            results = result_text;

            return results;
        }

	@Override
      protected void onPostExecute(String result) {
		  try {
              // The service returns a bare array; wrap it so it can be read as an object
              JSONObject j = new JSONObject("{'MyChildAssets':" + result + "}");
              // If the reply is not a JSON array, getJSONArray throws, and the catch below leaves
              // the old list and count as they were.
              JSONArray jsonArray = j.getJSONArray("MyChildAssets");

              String lAssetDesc = "";
              String lAssetID = "";
              String lAssetCode = "";

              mArtists = new ArrayList<JazzArtist>();
              // Rows dated today are counted once per fetch. The count is what onBackPressed and
              // the home button hand back as childs_inspected.
              String lToday = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
              int lInspected = 0;

              for (int i = 0; i < jsonArray.length(); i++) {
                  // Each object needs all seven keys read here. If any key is missing, getString
                  // throws and the whole reply is dropped. A JSON null comes back as the text
                  // "null", which getView hides.
                  lAssetDesc = jsonArray.getJSONObject(i).getString("asset_desc");
                  lAssetID = jsonArray.getJSONObject(i).getString("asset_id");
                  lAssetCode = jsonArray.getJSONObject(i).getString("asset_code");
                  // The asset class and the class id are both read from asset_class_id, so the two
                  // fields always hold the same value.
                  String lAssetClass = jsonArray.getJSONObject(i).getString("asset_class_id");
                  String lAssetClassID = jsonArray.getJSONObject(i).getString("asset_class_id");
                  String lParentAssetID = jsonArray.getJSONObject(i).getString("parent_id");
                  String lLastInspectedDate = jsonArray.getJSONObject(i).getString("last_inspected_date");
                  String lParentAssetDesc = jsonArray.getJSONObject(i).getString("parent_asset_desc");
                  if (lToday.equals(lLastInspectedDate)) {
                      lInspected = lInspected + 1;
                  }

                  JazzArtist artist = new JazzArtist();
                  artist.assetid = lAssetID;
                  artist.assetcode = lAssetCode;
                  artist.assetdesc = lAssetDesc;
                  artist.assetclass = lAssetClass;
                  artist.assetclassid = lAssetClassID;
                  artist.parentassetid = lParentAssetID;
                  artist.lastinspecteddate = lLastInspectedDate;
                  artist.parentassetdesc = lParentAssetDesc;


                  mArtists.add(artist);
              }

              // A new adapter replaces the old one. The count is set only after every row parsed,
              // so a failed reply leaves the previous count in place.
              adapter = new JazzAdapter(mArtists);
              lv.setAdapter(adapter);
              noofchildsinspected = lInspected;

          } catch (JSONException e) {
		      // Shows the parse error with the context held in mContext.
		      Toast.makeText(mContext, "Result from HiperWeb was unexpected: " + e.toString(), Toast.LENGTH_LONG).show();
		    }

    	}

      }

  /**
   * ArrayAdapter inflates assets_list_item and writes each item's toString, the asset description,
   * into artist_name_textview. getView then fills the other fields of the row.
   */
  public class JazzAdapter extends ArrayAdapter<JazzArtist> {

        public JazzAdapter(List<JazzArtist> jazzArtists) {

            super(ChildAssetQueryListView.this, R.layout.assets_list_item, R.id.artist_name_textview, jazzArtists);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass reuses convertView when it is given one and otherwise inflates a new
            // row, so a row different from convertView has no holder yet.
            View row = super.getView(position, convertView, parent);

            String lAssetCode = getItem(position).assetcode;
            String lTaskID = getItem(position).assetid;
            String lLastInspectionDate = getItem(position).lastinspecteddate;
            String lParentAssetDesc = getItem(position).parentassetdesc;
            String pattern = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date date = new Date();

            ViewHolder viewHolder;

            // A freshly inflated row needs its holder
            if (row != convertView && row != null) {
                viewHolder = new ViewHolder();

                viewHolder.tasksView = (TextView) row.findViewById(R.id.artist_albums_textview);
                viewHolder.todoidView = (TextView) row.findViewById(R.id.txtToDoID);

                if ("".equals(lTaskID)) {
                    viewHolder.todoidView.setVisibility(View.GONE);
                } else {
                    viewHolder.todoidView.setVisibility(View.VISIBLE);
                }

                viewHolder.tvfacility = (TextView) row.findViewById(R.id.txtfacilityname);
                viewHolder.tvparentassetdesc = (TextView) row.findViewById(R.id.txtparentname);
                viewHolder.tvLastInspectedDate = (TextView) row.findViewById(R.id.txtlastedinspecteddate);
                viewHolder.llStatusBar = (LinearLayout) row.findViewById(R.id.llStatus);
                viewHolder.stextstatus = (TextView) row.findViewById(R.id.txtstatus);

                row.setTag(viewHolder);
            }

            // Recycled rows keep the holder from when they were first inflated, so each visibility
            // below is set again for the current item.
            viewHolder = (ViewHolder) row.getTag();
            viewHolder.tvfacility.setVisibility(View.GONE);
            viewHolder.tasksView.setText(lAssetCode);

            // The id view shows the asset id and is hidden when the id is empty.
            if (!"".equals(lTaskID)) {
                viewHolder.todoidView.setText(lTaskID);
                viewHolder.todoidView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.todoidView.setVisibility(View.GONE);
            }
            if ("".equals(lParentAssetDesc)) {
                viewHolder.tvparentassetdesc.setVisibility(View.GONE);
            } else {
                viewHolder.tvparentassetdesc.setVisibility(View.VISIBLE);
            }

            // Hides the date both when it is empty and when it is the text "null" that org.json
            // returns for a JSON null.
            if ("".equals(lLastInspectionDate) || "null".equals(lLastInspectionDate)) {
                viewHolder.tvLastInspectedDate.setVisibility(View.GONE);
            } else {
                viewHolder.tvLastInspectedDate.setVisibility(View.VISIBLE);
            }

            viewHolder.tvparentassetdesc.setText("Parent: " + lParentAssetDesc);
            viewHolder.tvLastInspectedDate.setText("Last Inspected: " + lLastInspectionDate);


            // Uses the same format and today test as the count in onPostExecute, so the rows with
            // a check mark match the rows that were counted.
            if (sdf.format(date).equals(lLastInspectionDate)) {
                viewHolder.llStatusBar.setVisibility(View.VISIBLE);
                viewHolder.stextstatus.setVisibility(View.VISIBLE);
                viewHolder.stextstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            } else {
                viewHolder.llStatusBar.setVisibility(View.GONE);
                viewHolder.stextstatus.setVisibility(View.GONE);
                // The icon is cleared as well as hidden, so a recycled row does not keep the check
                // mark of its previous item.
                viewHolder.stextstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return row;
        }
    }

  /**
   * Holds the views of one list row, looked up once when the row is inflated, so recycled rows
   * skip the findViewById calls.
   */
  public class ViewHolder {
        public TextView stextstatus;
        public LinearLayout llStatusBar;

        public TextView tasksView;
        public TextView todoidView;
        public TextView tvfacility;
        public TextView tvparentassetdesc;
        public TextView tvLastInspectedDate;
    }

  /**
   * One child asset row as parsed from the reply. toString returns the description, which the
   * ArrayAdapter shows as the row's name.
   */
  public class JazzArtist {

        public String assetid;
        public String assetcode;
        public String assetdesc;
        public String assetclass;
        public String assetclassid;
        public String parentassetid;
        public String lastinspecteddate;
        public String parentassetdesc;
        @Override
        public String toString() {
            return assetdesc;
        }
    }

  /**
   * Shows condition codes with checkboxes. It keeps its own copy of the list, but the GISLayer
   * objects in it are shared, so the selected flags the checkboxes set stay on those same objects.
   */
  private class MyCustomAdapter extends ArrayAdapter<GISLayer> {

        private ArrayList<GISLayer> conditionList;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<GISLayer> conditionList) {
            super(context, textViewResourceId, conditionList);
            this.conditionList = new ArrayList<GISLayer>();
            this.conditionList.addAll(conditionList);
        }

        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // The click listener is attached once, when a row is inflated. It reads the condition
            // from the checkbox tag, so after recycling it acts on whichever condition the row
            // shows now.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        GISLayer condition = (GISLayer) cb.getTag();
                        // Keep the comma-separated list of selected condition codes in step with the checkboxes
                        if (cb.isChecked()) {
                            Toast.makeText(ChildAssetQueryListView.this, "Condition Selections: " + condition.getCode(), Toast.LENGTH_LONG).show();
                            condition.setSelected(cb.isChecked());

                            // Codes are joined with commas, and qand is empty only while the
                            // list is empty. For example, checking A and then B gives "A,B".
                            conditions_list = conditions_list + qand + condition.getCode();
                            qand = ",";
                        } else {
                            // Only the exact code is removed, and no separator is left
                            // behind. For example, unchecking B in "A,B" leaves "A".
                            conditions_list = removeCode(conditions_list, condition.getCode());
                            // For example, unchecking "A" when the list holds only "A" leaves it
                            // empty with no separator, so checking "B" next gives "B" and not
                            // ",B".
                            qand = conditions_list.isEmpty() ? "" : ",";
                            Toast.makeText(ChildAssetQueryListView.this, "Condition Removed", Toast.LENGTH_LONG).show();
                            condition.setSelected(cb.isChecked());
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GISLayer condition = conditionList.get(position);
            holder.code.setText(" (" + condition.getCode() + ")");
            holder.name.setText(condition.getName());
            // setChecked does not fire the OnClickListener, so restoring the saved state when a
            // row is bound does not change conditions_list.
            holder.name.setChecked(condition.isSelected());
            // The tag is set on every bind so the click listener finds this position's condition.
            holder.name.setTag(condition);

              return convertView;
        }
    }
}
