/*
 * Hosts a full-screen WebView that loads one page of the member web application, picked from the
 * launch extras, and appends the logged-in user's identifiers from the "login_data" preferences to
 * every URL. HelloWebViewClient keeps later in-app navigation on member hosts and decorates those
 * URLs the same way. Pages call back into the app through the "demo" JavaScript object, whose
 * methods post to the main thread to open maps, scanners, uploads, signature capture or further
 * popups. Results from started activities flow back through onActivityResult, which either feeds a
 * pending file-chooser callback or reloads the page. Toolbar icons built in setBtns add photo
 * upload, task creation, odometer scans and a status change that goes through two chained dialogs.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.utilities.MemberHosts;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.barcode.PartsScan_a;
import com.quaremex.v1306.v11.barcode.ScanVehicleBarcode;
import com.quaremex.v1306.v11.utils.hwSignaturePad;
import com.quaremex.v1306.v11.workorder.WorkOrder_AddTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwmPopupWebViewMenu extends AppCompatActivity {
    /**
     * Tag for the debug log of the loaded URL and of page alert messages.
     */
    private final static String LOG_TAG = "WebViewDemo";

    private ImageView ivIconOdometer;
 
    private WebView mWebView;
    /**
     * Created during construction on the main thread, so runnables posted here from JavaScript
     * bridge calls run on the UI thread.
     */
    private Handler mHandler = new Handler();
    ProgressBar pd = null;
    SubMenu subMenu1;
    /**
     * Kept as Context so anonymous listeners and the bridge can build intents and dialogs without
     * qualifying "this".
     */
    Context activity = this;
    private Menu mainMenu;
    ProgressDialog progressDialog;
    /**
     * Holds the status-list dialog from the hold icon so a row tap can close it before opening the
     * comment dialog.
     */
    private Dialog dialog;
    /**
     * Filled from launch extras in initUI; jobcode, module and sDashboardMode decide what back and
     * up navigation return.
     */
    private String requestedURL, jobcode, module, sDashboardMode, asset_code, asset_type;
    Boolean refresh;
/**
 * Return codes in the same order as the rows of the status list, so a row position indexes
 * straight into it.
 */
private ArrayList<String> stringMarkerStatusArrayList;

    /**
     * At most one chooser callback is pending at a time; onActivityResult delivers the picked file
     * to whichever is set and clears it.
     */
    private android.webkit.ValueCallback<Uri> mUploadMessage;
    private android.webkit.ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code 1 is shared with the parts scan started by post_parts, so its results also pass
     * the file-chooser checks first.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
private static final int  ACTIVITY_FROM_UPLOAD = 3;
    Context  context;
    Activity activitys;


    /**
     * UPLOAD mode hands jobcode and module back with RESULT_OK; GIS, SEARCH and COMPLETED simply
     * close; every other mode, including null, closes with result 23, the code this class's own
     * onActivityResult treats as a reload request.
     */
    @Override
    public void onBackPressed() {
        if ("UPLOAD".equals(sDashboardMode))
        {
            Intent returnIntent = new Intent();

            returnIntent.putExtra("jobcode",jobcode);
            returnIntent.putExtra("module",module);

            setResult(RESULT_OK, returnIntent);

            finish();
        }
        else if ("GIS".equals(sDashboardMode))
        {
            this.finish();
        }
        else if ("SEARCH".equals(sDashboardMode))
        {
            this.finish();
        }
        else if ("COMPLETED".equals(sDashboardMode))
        {
            this.finish();
        }
        else {

            setResult(23);

this.finish();

        }



       }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case leaves true; only unknown items take the superclass answer.
        boolean result=false;
        result = true;
        switch (item.getItemId()) {

            // Up mirrors back for UPLOAD mode, but in all other modes it finishes without setting
            // result 23.
            case android.R.id.home: {
                if ("UPLOAD".equals(sDashboardMode))
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("jobcode",jobcode);
                    returnIntent.putExtra("module",module);


                    setResult(RESULT_OK, returnIntent);

                    finish();
                }
                else if ("GIS".equals(sDashboardMode))
                {
                    this.finish();
                }
                else if ("SEARCH".equals(sDashboardMode))
                {
                    this.finish();
                }
                else if ("COMPLETED".equals(sDashboardMode))
                {
                    this.finish();
                }
                else {this.finish();  }
                break;


            }
            case R.id.hwmrefresh:
                // Runs a forced reload inside the page, so the current URL with its appended user
                // parameters is fetched again.
                mWebView.loadUrl("javascript:window.location.reload( true )");
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

/**
 * Checks run in order: the modern multi-file callback, then the legacy single-Uri callback, then a
 * result of 23 forces a reload, and any other result reloads the current URL, so returning from
 * the add-task, parts or popup screens refreshes the page.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
        // parseResult turns a cancelled or empty result into null, which tells the page no file
        // was chosen; clearing the field lets the next chooser request start cleanly.
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        mFilePathCallback = null;
        return;
    }
    if(requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null){
        if (null == mUploadMessage) return;
        // A cancelled pick or a missing intent yields null rather than a Uri.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }
    else if(resultCode == 23)
    {
        mWebView.loadUrl("javascript:window.location.reload( true )");
    }
    else
    {
        // Reloading via getUrl keeps the query string that was already added to the current page.
        String url= mWebView.getUrl();
        mWebView.loadUrl(url);
    }
}
 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_popup_menu);
        initUI();

    }

    private void initUI(){
        // Preferences are read fresh on every initUI call, so a login change between launches is
        // picked up; only userCode, memberID, employeeID and userName feed URLs below.
        SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String userCode = loginData.getString("userCode", null);
        String memberKey = loginData.getString("memberKey", null);
        String memberID = loginData.getString("memberID", null);
        String employeeID = loginData.getString("employeeID", null);
        String userName = loginData.getString("userName", null);
        String defaultModule = loginData.getString("defaultModule", null);
        Boolean loginValid = loginData.getBoolean("loginValid", true);


        SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String applicationURL = appMemberData.getString("member_url", null);

        refresh = false;

        // actionbar is the field declared near the end of the class; the up arrow it enables
        // routes to the android.R.id.home case.
        actionbar = getSupportActionBar();
        ColorDrawable colorDrawable = new
                ColorDrawable(Color.parseColor("#4585F0"));

        actionbar.setBackgroundDrawable(colorDrawable);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // This first read must precede setBtns, which uses asset_type and asset_code to set up the
        // odometer and add-task icons.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            sDashboardMode = "";
            requestedURL = b.getString("requested_url");
            String requestedJobCostUrl = b.getString("requested_job_cost_url");
            sDashboardMode = b.getString("dashboard_mode");
            String serviceType = b.getString("service_type");
            String currentAddress = b.getString("currentAddress");
            jobcode = b.getString("jobcode");
            asset_code = b.getString("asset_code");
            module = b.getString("module");
            asset_type = b.getString("asset_type");

        }

        // Runs before the WebView is configured so the toolbar icons exist even if page loading
        // fails.
        setBtns();

        mWebView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();

        // Form data and passwords are stored by the WebView, and the cache is bypassed so each
        // load fetches fresh server pages.
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        boolean javaScriptOn = mWebView.getSettings().getJavaScriptEnabled();
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Starts the page at 50% zoom, with wide viewport so desktop-width layouts fit the screen.
        mWebView.setInitialScale(50);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Exposes DemoJavaScriptInterface to page scripts as window.demo.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");
        mWebView.requestFocus(View.FOCUS_DOWN);
 
        // Taps on the page give it focus so text fields in the page can receive keyboard input;
        // returning false lets the WebView still handle the touch itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Extras are read again here; this pass resets sDashboardMode and the URL fields but
        // leaves asset_code and asset_type from the first pass.
        if (b != null) {
            sDashboardMode = "";
             requestedURL = b.getString("requested_url");
            String requestedJobCostUrl = b.getString("requested_job_cost_url");
            sDashboardMode = b.getString("dashboard_mode");
            String serviceType = b.getString("service_type");
            String currentAddress = b.getString("currentAddress");
            jobcode = b.getString("jobcode");
            module = b.getString("module");

  String srUrl = b.getString("srURL");
  String url = srUrl + currentAddress +"&svcTypeCode="+serviceType;

  // Priority is srURL, then requested_job_cost_url, then requested_url, then the to-do list; each
  // earlier URL is assumed to already hold a query string because parameters start with "&".
  if(srUrl != null) {
      mWebView.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
  }
  else if(requestedJobCostUrl != null) {
      // Only the job-cost branch adds "ec", set to the same user code as "uID".
      mWebView.loadUrl(requestedJobCostUrl + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode + "&ec=" + userCode);
  }
  else if(requestedURL != null) {
      mWebView.loadUrl(requestedURL + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
  }
  else
      {
          // Launch extras present but none of the three URL keys set: the to-do list still gets
          // "&mi", so the string resource must already carry its own "?".
          mWebView.loadUrl(applicationURL + getString(R.string.to_do_list) + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
   }
        }
        else
        {
            // With no extras at all, parameters start with "?" and "uID" is left off, unlike the
            // branch above.
            mWebView.loadUrl(applicationURL + getString(R.string.to_do_list)+  "?mi="+memberID+"&ei="+employeeID+"&en="+Uri.encode(userName)+"&ec="+userCode);

        }
        // Logs requestedURL even when another branch chose the loaded URL, and the user name is
        // not encoded here.
        Log.d(LOG_TAG, requestedURL + "&mi="+memberID+"&ei="+employeeID+"&en="+userName+"&uID="+userCode);
        // Set after the first loadUrl call; every later navigation from the page passes through
        // HelloWebViewClient.
        mWebView.setWebViewClient(new HelloWebViewClient());

        // This client replaces the MyWebChromeClient set earlier, so its onJsAlert logging no
        // longer applies to this view.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A still-pending request is answered with null first so the page is not left
                // waiting on an abandoned callback.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView this activity owns the callback and will answer
                // it in onActivityResult.
                return true;
            }

            // These overloads have no @Override; they match by name and signature the chooser
            // hooks of older WebView versions, which pass a single-Uri callback stored in
            // mUploadMessage.
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            // The raw ValueCallback is stored in the Uri-typed field unchecked; acceptType is
            // ignored and any file type is offered.
            public void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }


            // The capture hint is ignored and only image types are offered.
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

        });
    }

private void setBtns()
{
// Btns

    ImageView cameraIcon = (ImageView) findViewById(R.id.iconCamera);
    // detailsIcon and barcodeIcon are looked up only to be hidden; the other icons get click
    // handlers.
    ImageView barcodeIcon = (ImageView) findViewById(R.id.iconBarcode);
    ImageView detailsIcon = (ImageView) findViewById(R.id.iconDetails);
    ImageView holdIcon = (ImageView) findViewById(R.id.iconHold);
    ImageView addTaskIcon = (ImageView) findViewById(R.id.iconAddTask);
    ImageView odometerIcon = (ImageView)findViewById(R.id.ivIconOdometer);

    detailsIcon.setVisibility(View.GONE);
    barcodeIcon.setVisibility(View.GONE);

    // Only asset type "36" shows the odometer scan; its listener is attached either way but a GONE
    // view cannot be tapped.
    if("36".equals(asset_type))
    {
        odometerIcon.setVisibility(View.VISIBLE);
    }
    else
        {
            odometerIcon.setVisibility(View.GONE);
        }

    odometerIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            // Starting new intent
            Intent odometerIntent = new Intent(hwmPopupWebViewMenu.this, ScanVehicleBarcode.class);
            // The scan screen always receives module "VM" regardless of this page's module.
            Bundle bundle = new Bundle();

            bundle.putString("module", "VM");
            bundle.putString("asset_code", asset_code);

            odometerIntent.putExtras(bundle);
            startActivity(odometerIntent);
        }
    });

    cameraIcon.setVisibility(View.VISIBLE);
    cameraIcon.setOnClickListener(new View.OnClickListener() {
        public void onClick(final View view) {
            // Starting new intent
            Intent cameraIntent = new Intent(hwmPopupWebViewMenu.this, UploadActivity.class);
            // The job code travels under the key "wosoid", which UploadActivity reads with the
            // module.
            Bundle bundle = new Bundle();

            bundle.putString("wosoid", jobcode);
            bundle.putString("module", module);

            cameraIntent.putExtras(bundle);

            startActivity(cameraIntent);
        }
    });
    addTaskIcon.setVisibility(View.VISIBLE);
    addTaskIcon.setOnClickListener(new View.OnClickListener() {
        public void onClick(final View view) {
            Intent addTaskIntent = new Intent(hwmPopupWebViewMenu.this, WorkOrder_AddTask.class);

            Bundle bundle = new Bundle();

            bundle.putString("wo_id", jobcode);
            bundle.putString("module", module);
            bundle.putString("asset_code", asset_code);
            bundle.putString("asset_type", asset_type);

            addTaskIntent.putExtras(bundle);
            // Started for result 23; whatever the task screen returns, onActivityResult reloads
            // the page because no chooser callback is pending.
            startActivityForResult(addTaskIntent, 23);
        }
    });

    holdIcon.setVisibility(View.VISIBLE);
    holdIcon.setOnClickListener(new View.OnClickListener() {
        // Fetches status options in the background, then shows them as a list; choosing one opens
        // the comment dialog that saves the change.
        public void onClick(final View view) {
            (new GetMemberData(hwmPopupWebViewMenu.this, "status","", new GetMemberData.FragmentCallback() {

                @Override
                public void onTaskDone(String results) {
                    try {
                        SharedPreferences statuss = getSharedPreferences("login_data", Context.MODE_PRIVATE);

                        SharedPreferences.Editor statusEditor = statuss.edit();

                        // Wraps the returned JSON array text in an object so it can be read as
                        // "MemberData"; org.json accepts the single-quoted key.
                        JSONObject pidRes = new JSONObject("{'MemberData':"+results+"}");

                        JSONArray resAll = pidRes.getJSONArray("MemberData");

                        String[] values = new String[resAll.length()];

                        ListView lv = new ListView(hwmPopupWebViewMenu.this);

                        // The list and dialog reference are reset on each fetch, so codes from an
                        // earlier tap never mix with the new rows.
                        stringMarkerStatusArrayList =  new ArrayList<>();
                        dialog = null;
                        // Codes and descriptions are added at the same index, e.g. row 0 "On Hold"
                        // maps to the code at stringMarkerStatusArrayList index 0.
                        for (int i=0 ; i<resAll.length(); i++)
                        {

                            String stringStatusType = resAll.getJSONObject(i).getString("return_code");

                            String statusDesc = resAll.getJSONObject(i).getString("return_description");

                            stringMarkerStatusArrayList.add(stringStatusType);
                            values[i] = statusDesc;

                            // Setting the listener inside the loop replaces it on every pass; the
                            // last one set is the one used, and all behave the same.
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {

                                    String[] statusValues = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);

                                    // position is the tapped row, valid because the adapter shows
                                    // values in the same order as the code list.
                                    String sStatus = statusValues[position];

                                    // Closes the status list before the comment dialog opens so
                                    // only one dialog is on screen.
                                    if(dialog != null){ dialog.cancel();    }

                                    alertDialogComments(hwmPopupWebViewMenu.this, jobcode, module, sStatus, null);
                                }
                            });

                        }

                        final AlertDialog.Builder tt = new AlertDialog.Builder(hwmPopupWebViewMenu.this);

                        tt.setTitle("Select a Status");

                        ArrayAdapter<CharSequence> adapterState =  new ArrayAdapter(hwmPopupWebViewMenu.this, android.R.layout.simple_list_item_1, android.R.id.text1,   values);
                        lv.setAdapter(adapterState);

                        tt.setView(lv);

                        dialog = tt.create();
                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            })).execute();
}

    });


    }

/**
 * Opens the map screen in sanitation mode; the bridge method of the same name does the same from
 * page script.
 */
public void initSanitationMap() {

        Intent baseMap = new Intent(activity, hwmMapActivity.class);
        Bundle b = new Bundle();
        b.putString("action","SANITATION");
        baseMap.putExtras(b);
    startActivity(baseMap);
}

public void initMap() {

    Intent baseMap = new Intent(activity, hwmMapActivity.class);
    startActivity(baseMap);

}

/**
 * Unlike initUI, the inspections page URL starts its parameters with "?", so the inspections_home
 * resource must not already carry a query string.
 */
public void initInspections()
{
    SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);

    String userCode = loginData.getString("userCode", null);
    String memberKey = loginData.getString("memberKey", null);
    String memberID = loginData.getString("memberID", null);
    String employeeID = loginData.getString("employeeID", null);
    String userName = loginData.getString("userName", null);
    String defaultModule = loginData.getString("defaultModule", null);


    SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    String applicationURL = appMemberData.getString("member_url", null);
    String applicationURLInspections = appMemberData.getString("member_url_inspections", null);
    String applicationURLExecutive = appMemberData.getString("member_url_executive", null);
    String memberURLWebServices = appMemberData.getString("member_url_web_services", null);

mWebView.loadUrl(applicationURLInspections + getString(R.string.inspections_home) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID="+userCode);

}

/**
 * url is appended after member_url and must already contain "?", since parameters start with "&".
 */
public void initPopupWebView(String url)
{
    SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);

    String userCode = loginData.getString("userCode", null);
    String memberID = loginData.getString("memberID", null);
    String employeeID = loginData.getString("employeeID", null);
    String userName = loginData.getString("userName", null);

    SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    String applicationURL = appMemberData.getString("member_url", null);

mWebView.loadUrl(applicationURL + url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
}

    /**
     * CLEAR_TOP and NEW_TASK bring up the login screen over the stack, and finishing here removes
     * this page behind it.
     */
    public void logoutintent() {

        Intent i = new Intent(activity, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Its own ProgressDialog field shadows the activity's dialog field, so page-load progress
     * never interferes with the status dialogs.
     */
    private class HelloWebViewClient extends WebViewClient {
        private ProgressDialog dialog = null;
       @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cleared to null so the next onPageStarted creates a fresh dialog.
            if (dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            // true also clears disk cache files, matching the LOAD_NO_CACHE setting so nothing
            // from this page persists for the next load.
            view.clearCache(true);

        }
 
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported load error replaces the page with the bundled offline page, whose
            // script can call retryConnection.
            mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");
        }
 
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);

            String memberKey = loginData.getString("memberKey", null);

            // A missing member key means the session is gone; it sends the user to login and skips
            // the progress dialog.
            if (memberKey == null) {
                logoutintent();
                return;
            }
            super.onPageStarted(view, url, favicon);
            // Reuses a dialog already on screen so redirects do not stack several progress
            // dialogs.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);

                dialog.setTitle("");
                 dialog.show();
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The progress dialog appears as soon as navigation is intercepted; for member-host
            // pages onPageFinished later dismisses it.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);

                dialog.setTitle("");
                 dialog.show();
            }
            SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);

            String userCode = loginData.getString("userCode", null);
            String memberKey = loginData.getString("memberKey", null);
            String memberID = loginData.getString("memberID", null);
            String employeeID = loginData.getString("employeeID", null);
            String userName = loginData.getString("userName", null);
            Boolean loginValid = loginData.getBoolean("loginValid", true);

            if (memberKey == null) {
                logoutintent();
                dialog.dismiss();
                return true;
            }

            if(!MemberHosts.isMemberHost(activity, url)){
                // Pages on other hosts open in the browser, away from this view's bridge
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else if(url.indexOf('?')>0){
                // loadUrl from app code does not pass back through shouldOverrideUrlLoading, so
                // the parameters are appended once per navigation.
                view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID="+userCode);
            }
            else{
                view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID="+userCode);
            }
            // true in every branch stops the WebView loading the undecorated URL itself.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)   {
            // Cancelling makes the page load fail on any certificate error instead of proceeding.
            handler.cancel();
        }


    }
 


    /**
     * Logs each page alert and confirms it without showing a native dialog; returning true marks
     * the alert as handled.
     */
    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }
 
    /**
     * Page scripts reach these methods as window.demo; they run off the main thread, so each posts
     * its UI work to mHandler.
     */
    final class DemoJavaScriptInterface {
        Context mContext;
 
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }
 
        @JavascriptInterface
        public void clickOnAndroid() {

            mHandler.post(new Runnable() {
                public void run() {
                    // Opens the map with no extras, same as initMap.
                    Intent baseMap = new Intent(activity, hwmMapActivity.class);

                      startActivity(baseMap);
                 }
            });
        }
        @JavascriptInterface
        public void initTapMap(String trackingid, String action, String servicetype){
            mHandler.post(new Runnable() {
                public void run() {
                    Intent baseMap = new Intent(activity, hwmMapActivity.class);
                    Bundle b = new Bundle();
                    b.putString("tracking_id",trackingid);
                    b.putString("action",action);
                    b.putString("service_type",servicetype);

                    baseMap.putExtras(b);
                    startActivity(baseMap);
                } // public void run()
            }); // mHandler.post(new Runnable() {
        }

        @JavascriptInterface
        public void clickMenuSR() {

            mHandler.post(new Runnable() {
                public void run() {
                    // hwmServiceTypes receives action "SR" to start a service request flow.
                    Intent SRIntent = new Intent(activity, hwmServiceTypes.class);

                    Bundle b = new Bundle();
                    b.putString("action","SR");

                    SRIntent.putExtras(b);
                    startActivity(SRIntent);
                }
            });
        }
        @JavascriptInterface
        public void clickMapDashboard() {

            mHandler.post(new Runnable() {
                public void run() {
                    Intent baseMap = new Intent(activity, hwmMapActivity.class);
                    // CLEAR_TOP returns to an existing map instance if one is in the stack, and
                    // finishing this page leaves the map on top with the current dashboard mode.
                    baseMap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle b = new Bundle();

                    b.putString("action","DASHBOARD");
                    b.putString("dashboard_mode", sDashboardMode);
                    baseMap.putExtras(b);

                    startActivity(baseMap);
                    finish();
                }
            });
        }
        @JavascriptInterface
        public void clickMenuSO() {
            mHandler.post(new Runnable() {
                public void run() {
                    // Always refuses; the page entry point for this feature only shows the rights
                    // warning.
                    alertDialog("Invalid User Rights","You do not have the proper user rights to use this feature.");
                }
            });
        }
        @JavascriptInterface
        public void initSanitationMap()
        {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent baseMap = new Intent(activity, hwmMapActivity.class);
                    Bundle b = new Bundle();
                    b.putString("action","SANITATION");
                    baseMap.putExtras(b);
                    startActivity(baseMap);
                }
            });
        }

        @JavascriptInterface
            public void initDashboard()
            {

                mHandler.post(new Runnable() {
                    public void run() {
                        // Opens MainActivity and closes this popup so back does not return here.
                        Intent baseMap = new Intent(activity, MainActivity.class);
                        startActivity(baseMap);
                        finish();
                    }
                });
            }

        @JavascriptInterface
        public void initSignaturePad(final String wosoid, final String module)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent signaturepad = new Intent(activity, hwSignaturePad.class);
                    Bundle b = new Bundle();

                    // The page supplies the work-order id and module rather than the activity's
                    // own jobcode and module.
                    b.putString("wosoid", wosoid);
                    b.putString("module", module);
                    signaturepad.putExtras(b);

                    startActivity(signaturepad);
                }
            });
        }
        @JavascriptInterface
        public void retryConnection()
        {
            mHandler.post(new Runnable() {
                public void run() {
                    // Opens hwmWebViewC from the offline page so the connection can be tried again
                    // in a new screen.
                    Intent offline = new Intent(activity, hwmWebViewC.class);
                    startActivity(offline);
                }
            });
        }
        @JavascriptInterface
        public void post_parts(final String module_code, final String wo_id)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent partsscan = new Intent(activity, PartsScan_a.class);
                    Bundle b = new Bundle();

                    b.putString("wosoid", wo_id);
                    b.putString("module", module_code);
                    partsscan.putExtras(b);

                    // Request code 1 equals FILECHOOSER_RESULTCODE, so the scan result is treated
                    // as a chooser result if one is pending, otherwise it triggers a page reload.
                    startActivityForResult(partsscan, 1);
                }
            });
        }
        @JavascriptInterface
        public void initPopupWebView(final String url)
        {
            mHandler.post(new Runnable() {
                public void run() {

                    SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);

                    String applicationURL = appMemberData.getString("member_url", null);


                    Intent InspectionWebView = new Intent(activity, hwmPopupWebView.class);

                    Bundle b = new Bundle();
                    // Relative page path is joined to member_url under "hwmCMMS/", and the result
                    // 23 path reloads this page when the popup returns.
                    b.putString("requested_job_cost_url",applicationURL + "hwmCMMS/" + url);
                    InspectionWebView.putExtras(b);
                    startActivityForResult(InspectionWebView, 23);
                }
            });
        }
        @JavascriptInterface
        public void initPopupFullURL(final String url)
        {
            mHandler.post(new Runnable() {
                public void run() {

                    SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);

                    String applicationURL = appMemberData.getString("member_url", null);


                    Intent InspectionWebView = new Intent(activity, hwmPopupWebView.class);

                    Bundle b = new Bundle();
                    // Passes the page's URL unchanged and does not wait for a result, so this page
                    // is not reloaded on return.
                    b.putString("requested_job_cost_url",url);
                    InspectionWebView.putExtras(b);
                    startActivity(InspectionWebView);
                }
            });
        }
        @JavascriptInterface
        public void initPopupURL(final String url)
        {
            mHandler.post(new Runnable() {
                public void run() {

                    SharedPreferences appMemberData = getSharedPreferences("membership_data", Context.MODE_PRIVATE);

                    String applicationURL = appMemberData.getString("member_url", null);

                    // Opens another instance of this same class; its initUI takes the job-cost
                    // branch because only requested_job_cost_url is set.
                    Intent InspectionWebView = new Intent(activity, hwmPopupWebViewMenu.class);
                                       Bundle b = new Bundle();
                    b.putString("requested_job_cost_url",applicationURL + "hwmCMMS/" + url);
                    InspectionWebView.putExtras(b);
                    startActivity(InspectionWebView);
                }
            });
        }

@JavascriptInterface
        public void cameraAndroid(final String wosoid, final String module, final String path, final String url) {

            mHandler.post(new Runnable() {

                public void run() {
                    // If encoding fails the path stays empty; for example "a b/c" becomes
                    // "a+b%2Fc" under form encoding.
                    String idecode = "";
                    try {
                        idecode = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Intent cameraIntent = new Intent(hwmPopupWebViewMenu.this, UploadActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    bundle.putString("path", idecode);
                    bundle.putString("url", url);

                    cameraIntent.putExtras(bundle);

                    startActivity(cameraIntent);
                }
            });

            }


        /**
         * Annotated so page script calling demo.toString() gets "demo".
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "demo";
        }
    }




     /**
      * Assigned in initUI; fields initialize before onCreate, so its position in the class has no
      * effect.
      */
     private ActionBar actionbar;



    /**
     * Always returns false, so no navigation item is handled here.
     */
    public boolean onNavigationItemSelected(int itemPostion, long itemID) {
        return false;
    }

    public void initExecutiveDashboard()
    {

    }

    /**
     * Not cancelable by tapping outside or back; only "Go Back" closes it.
     */
    public void alertDialog(String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

        @Override
        public void onPause() {
            super.onPause();
        }




    /**
     * Shows a comment form; Submit saves status sStatus for lWOID of type lWOType through
     * SaveStatusTask, and an empty comment shows a warning instead.
     */
    public void alertDialogComments(Context context, final String lWOID, final String lWOType, final String sStatus, final SaveStatusTask.FragmentCallback callback) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root parameters are not applied; the dialog
        // supplies its own.
        final View textEntryView = li.inflate(R.layout.popup_comment_a, null);

        alertDialogBuilder
                .setView(textEntryView)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        final Button btnSubmit = (Button) textEntryView.findViewById(R.id.btnSaveStatus);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Comments are upper-cased and single quotes become double quotes, e.g. "don't
                // wait" becomes DON"T WAIT.
                String statusComments = ((EditText) textEntryView.findViewById(R.id.statusComments)).getText().toString().toUpperCase().replaceAll("'","\"");

                // Only an exactly empty comment is refused; whitespace-only text is still sent.
                if(!"".equals(statusComments)) {
                    (new SaveStatusTask(hwmPopupWebViewMenu.this, lWOID, lWOType, sStatus, statusComments, new SaveStatusTask.FragmentCallback() {

                        @Override
                        public void onTaskDone(String results, String detail, String ref_asset_code) {

                            // The success message is shown for any completion of the task; the
                            // result strings are not inspected.
                            alertDialog("Success", "Status Updated Successfully. ");

                        }
                    })).execute();
                    // The form closes right after the task starts, without waiting for its result.
                    alertDialog.dismiss();
                }
                else
                {
                    alertDialog.dismiss();
                    alertNotification(hwmPopupWebViewMenu.this, "Warning", "You must enter a reason before submitting a status change.");

                }
            }

        });

        alertDialog.show();

    }

    /**
     * Same non-cancelable pattern as alertDialog but with an "OK" button and a caller-supplied
     * context.
     */
    public void alertNotification(Context context, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
