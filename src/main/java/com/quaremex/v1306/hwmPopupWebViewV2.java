/*
 * Shows a full-screen WebView loaded with a membership web page whose URL is built from the launch
 * extras and the saved login data. Page scripts can open native screens through a bridge object
 * registered as "demo". initUI reads the "login_data" and "membership_data" preferences, sets up
 * the view, picks one of four start URLs and installs a WebViewClient. That client adds the login
 * query parameters to each in-host link and hands other hosts to an outside app. File-chooser
 * requests from the page wait in callback fields until onActivityResult answers them, and any
 * other returning result reloads the current page. The dashboard_mode extra decides what back and
 * the home button do.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.tasks.GetWorkDetailTask_a;
import com.quaremex.v1306.utilities.MemberHosts;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.barcode.PartsScan_a;
import com.quaremex.v1306.v11.gis.GisActivityTagAssets;
import com.quaremex.v1306.v11.inspection.InspectionForm;
import com.quaremex.v1306.v11.utils.hwSignaturePad;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwmPopupWebViewV2 extends AppCompatActivity {
    private ActionBar actionbar;
    Boolean refresh;
    private Menu mainMenu;
    private String requestedURL;
    /**
     * Null when the activity starts without extras. The mode checks call equals on the constant,
     * so a null mode falls through to the default branch instead of throwing.
     */
    private String sDashboardMode;
    private static final String LOG_TAG = "WebViewDemo";
    private WebView mWebView;
    /**
     * Built on the thread that constructs the activity, which is the main thread. Bridge methods
     * post their screen launches here because the WebView calls them on a thread of its own.
     */
    private Handler mHandler = new Handler();
    ProgressBar pd = null;
    /**
     * Context used by the bridge, the WebViewClient and the dialogs to build intents and views.
     */
    Context activity = this;
    SubMenu subMenu1;
    private TextView txtFormTypeLabel;
    /**
     * These start as empty strings, but initUI overwrites them with Bundle.getString, which
     * returns null for a missing key. The visibility checks in initUI test for both empty and
     * null.
     */
    private String form_type = "";
    private String form_type_survey_id = "";
    private String lWoID = "";
    private String form_type_desc = "";
    private String lWoRecID = "";
    private String latitude = "";
    private String longitude = "";
    private String task_id = "";

    /**
     * Optional panels: the form-type panel shows only when form_type is non-empty, and the
     * tag-asset panel only when latitude is non-empty.
     */
    private LinearLayout llFormTypeContain, llTagAssetContain;
    private ImageView iconExpandFormType;
    private String jobcode;
    private String module;
    Activity activitys;
    Context context;


    /**
     * Each mode is matched exactly. UPLOAD hands jobcode and module back to the caller with
     * RESULT_OK. GIS, SEARCH and COMPLETED just close. RELOAD_DASHBOARD brings MainActivity
     * forward with CLEAR_TOP, which drops the activities stacked above it.
     */
    @Override
    public void onBackPressed() {
        if ("UPLOAD".equals(sDashboardMode)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("jobcode", jobcode);
            returnIntent.putExtra("module", module);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if ("GIS".equals(sDashboardMode)) {
            finish();
        } else if ("SEARCH".equals(sDashboardMode)) {
            finish();
        } else if ("COMPLETED".equals(sDashboardMode)) {
            finish();
        } else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
            final Intent a = new Intent(hwmPopupWebViewV2.this, MainActivity.class);
            a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            hwmPopupWebViewV2.this.startActivity(a);
            finish();
        } else {
            // Any other mode, including null, reports the fixed result code 23 to the caller. The
            // home button's default branch closes without setting a result.
            setResult(23);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean itemSelected = false;
        // The home branch repeats the back-button mode chain, except that its default case sets no
        // result code.
        switch (item.getItemId()) {
            case android.R.id.home: {
                if ("UPLOAD".equals(sDashboardMode)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("jobcode", jobcode);
                    returnIntent.putExtra("module", module);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    return true;
                } else if ("GIS".equals(sDashboardMode)) {
                    finish();
                    return true;
                } else if ("SEARCH".equals(sDashboardMode)) {
                    finish();
                    return true;
                } else if ("COMPLETED".equals(sDashboardMode)) {
                    finish();
                    return true;
                } else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
                    final Intent a = new Intent(hwmPopupWebViewV2.this, MainActivity.class);
                    a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hwmPopupWebViewV2.this.startActivity(a);
                    finish();
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
            case R.id.hwmrefresh:{
                // Reloads by running a script inside the page, so the reload happens in the page's
                // own context rather than through a WebView method.
                mWebView.loadUrl("javascript:window.location.reload( true )");
                return true;
            }
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    //For File Upload
    private static final int ACTIVITY_FROM_UPLOAD = 3;
    /**
     * Single-Uri callback left by the openFileChooser overloads. It is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback left by onShowFileChooser. Only one can be pending; it is set to null after
     * being answered so it never gets a second value.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code shared by every chooser launch; the overloads pass the literal 1, which is the
     * same value. post_parts also uses 1, so a parts-scan result with no chooser callback pending
     * reaches the reload branch.
     */
    private final static int FILECHOOSER_RESULTCODE=1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // The array callback is checked first. parseResult gives null when the picker was
        // cancelled, which clears the page's file input.
        if(requestCode==FILECHOOSER_RESULTCODE && mFilePathCallback != null)
        {
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFilePathCallback=null;
        }
        else if(requestCode==FILECHOOSER_RESULTCODE && mUploadMessage != null)
        {
            // Gives null on cancel or when no intent comes back. Otherwise it gives the single
            // picked Uri.
            Uri result=intent==null||resultCode!= Activity.RESULT_OK ?null:intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage=null;
        }
        else
        {
            // Reload the page after returning from another screen
            String url=mWebView.getUrl();
            // Every other returning screen, such as the tag-asset screen started with code 5,
            // leads to a reload of the page that was showing.
            mWebView.loadUrl(url);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_popup_work_order);
        initUI();
    }

    /**
     * Runs once from onCreate. It sets up the action bar, configures the WebView and registers the
     * bridge, then reads the extras, shows the optional panels and loads the start URL. Last, it
     * installs the WebViewClient and the chrome client that handles alerts and file choosing.
     */
    private void initUI() {
        final SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
        String userCode = prefs.getString("userCode", null);
        String memberKey = prefs.getString("memberKey", null);
        String memberID = prefs.getString("memberID", null);
        String employeeID = prefs.getString("employeeID", null);
        String userName1 = prefs.getString("userName", null);
        String userName = prefs.getString("defaultModule", null);
        Boolean loginValid = prefs.getBoolean("loginValid", true);


        SharedPreferences sharedPref = getSharedPreferences("membership_data", MODE_PRIVATE);
        String membership_url = sharedPref.getString("member_url", null);

        this.refresh = false;
        this.actionbar = getSupportActionBar();
        // Setting Action bar Background
        this.actionbar.setBackgroundDrawable(new ColorDrawable(0xFF4585F0));
        this.actionbar.setHomeButtonEnabled(true);
        this.actionbar.setDisplayShowTitleEnabled(false);
        this.actionbar.setDisplayHomeAsUpEnabled(true);

        // Stretches the window to the full screen width and height.
        hwmPopupWebViewV2.this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        mWebView.getSettings().getJavaScriptEnabled();
        webSettings.setJavaScriptEnabled(true);
        // Every load skips the HTTP cache, and onPageFinished clears the cache as well, so pages
        // always come fresh from the server.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Starts zoomed to 50 percent. With the wide viewport enabled below, pages are laid out at
        // their own width and then scaled down.
        mWebView.setInitialScale(50);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Exposes DemoJavaScriptInterface to page scripts as window.demo. Scripts can call only
        // its @JavascriptInterface methods.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");
        mWebView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on each touch down or up if it lacks it. Returning false leaves
        // the touch for the WebView to handle as usual.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            sDashboardMode = "";
            requestedURL = extra.getString("requested_url");
            String requestedURL2 = extra.getString("requested_job_cost_url");
            // Null when the caller sent no mode, which selects the default branches on leaving.
            sDashboardMode = extra.getString("dashboard_mode");
            String service_type = extra.getString("service_type");
            final String currentAddress = extra.getString("currentAddress");
            lWoID = extra.getString("jobcode");
            task_id = extra.getString("task_id");
            lWoRecID = extra.getString("wo_rec_id");
            latitude = extra.getString("latitude");
            longitude = extra.getString("longitude");
            form_type = extra.getString("form_type");
            form_type_desc = extra.getString("form_type_desc");
            module = extra.getString("module");
            form_type_survey_id = extra.getString("form_type_survey_id");

            llFormTypeContain = (LinearLayout) findViewById(R.id.llFormTypeContain);
            llTagAssetContain = (LinearLayout) findViewById(R.id.llTagAssetContain);
            iconExpandFormType = (ImageView) findViewById(R.id.iconExpandFormType);
            txtFormTypeLabel = (TextView) findViewById(R.id.txtFormTypeLabel);

            if(!"".equals(form_type) && form_type!=null){
                txtFormTypeLabel.setText(form_type_desc);
                llFormTypeContain.setVisibility(View.VISIBLE);
                // Opens InspectionForm for this work order. The order ID is passed as both jobcode
                // and wo_id, and task_id is sent empty.
                llFormTypeContain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(hwmPopupWebViewV2.this, InspectionForm.class);
                        // Passing data from Activity to activity
                        Bundle bundle = new Bundle();
                        bundle.putString("module", module);
                        bundle.putString("form_type", form_type);
                        bundle.putString("form_type_survey_id", form_type_survey_id);
                        bundle.putString("jobcode", lWoID);
                        bundle.putString("wo_rec_id", lWoRecID);
                        bundle.putString("wo_id", lWoID);
                        bundle.putString("task_id", "");
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
            }else{
                llFormTypeContain.setVisibility(View.GONE);
            }

            if(!"".equals(latitude) && latitude!=null){
                llTagAssetContain.setVisibility(View.VISIBLE);
                llTagAssetContain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Opens the asset-tagging map at the given coordinates with request code
                        // 5. Its result falls to the reload branch of onActivityResult.
                        Intent intent = new Intent(hwmPopupWebViewV2.this, GisActivityTagAssets.class);
                        // Passing data from Activity to activity
                        Bundle bundle = new Bundle();
                        bundle.putString("wo_id", lWoID);
                        bundle.putString("wo_rec_id", lWoRecID);
                        bundle.putString("module_code", "SO");
                        bundle.putString("latitude", latitude);
                        bundle.putString("longitude", longitude);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);

                        llTagAssetContain.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                llTagAssetContain.setVisibility(View.GONE);
            }

            // Read again after the panel setup. These are the values that UPLOAD mode returns to
            // the caller.
            jobcode = extra.getString("jobcode");
            module = extra.getString("module");
            String sr_url = extra.getString("srURL");

            // Built before the null check. When srURL is absent this string is never used.
            String dispatch_url = sr_url + currentAddress + "&svcTypeCode=" + service_type;
            // Priority order: srURL, then requested_job_cost_url, then requested_url, then the
            // to-do page. Each base must already hold a '?', because the parameters start with
            // '&'. For example, a base ending in "?id=5" becomes
            // "?id=5&mi=12&ei=7&en=...&uID=...". Only the display name goes through Uri.encode
            // here.
            if (sr_url != null) {
                mWebView.loadUrl(dispatch_url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName1) + "&uID=" + userCode);
            } else if (requestedURL2 != null) {
                // Only the requested_job_cost_url branch adds ec as well as uID, both set to the
                // user code. initPopupURL and initPopupFullURL use this key.
                mWebView.loadUrl(requestedURL2 + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName1) + "&uID=" + userCode + "&ec=" + userCode);
            } else if (requestedURL != null) {
                mWebView.loadUrl(requestedURL + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName1) + "&uID=" + userCode);
            } else {
                // With extras but no URL, the to-do page parameters are joined with '&'. Without
                // extras, the branch below joins them with '?'.
                mWebView.loadUrl(membership_url + getString(R.string.to_do_list) + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName1) + "&ec=" + userCode + "&uID=" + userCode);
            }
        } else {
            mWebView.loadUrl(membership_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName1) + "&ec=" + userCode);
        }

        // Always logs requestedURL with the parameters, whichever branch actually loaded.
        Log.d(LOG_TAG, requestedURL + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + userName1 + "&uID=" + userCode);

        mWebView.setWebViewClient(new HelloWebViewClient());
        // This client replaces the MyWebChromeClient set earlier. Alerts still reach a fresh
        // MyWebChromeClient, which logs them and confirms them at once.
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return new MyWebChromeClient().onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Closes any earlier pending request with null before the new callback takes its
                // place, so the page is not left waiting on the old one.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                // The framework builds the picker intent from the file input's accept settings.
                // The result comes back through FILECHOOSER_RESULTCODE.
                Intent i = fileChooserParams.createIntent();
                hwmPopupWebViewV2.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            // This and the next two overloads are single-Uri entry points. Each stores its
            // callback in mUploadMessage, which onActivityResult answers in its second branch. The
            // second overload accepts any type; the others accept only images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage=uploadMsg;
                Intent i=new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                hwmPopupWebViewV2.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }



            public void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                hwmPopupWebViewV2.this.mUploadMessage = uploadMsg;
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("*/*");
                hwmPopupWebViewV2.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                hwmPopupWebViewV2.this.mUploadMessage = uploadMsg;
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("image/*");
                hwmPopupWebViewV2.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            }
        });
    }

    /**
     * Wraps the response array under the key WorkDetail so JSONObject can parse it; org.json also
     * accepts the single-quoted key. For example, [{"form_type":"A"}] sets form_type and the label
     * to "A". An empty array leaves both unchanged, and bad JSON only prints a stack trace.
     */
    private void getWorkOrderDetail(){
        GetWorkDetailTask_a remoteData = new GetWorkDetailTask_a(this, lWoID, module, new GetWorkDetailTask_a.GetWorkOrdersFragmentDetailsCallback() {
            @Override
            public void onGetWorkTaskDone(String responseText) {
                try {
                    String sData = "{'WorkDetail':"+responseText+"}";
                    JSONObject json = new JSONObject(sData);
                    JSONArray response = json.getJSONArray("WorkDetail");
                    if(response.length() > 0){
                        form_type = response.getJSONObject(0).getString("form_type").toString();
                        txtFormTypeLabel.setText(form_type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        remoteData.execute();
    }

    /**
     * Opens the map screen with action SANITATION.
     */
    public void initSanitationMap() {
        final Intent mMapIntent = new Intent(activity, hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "SANITATION");
        mMapIntent.putExtras(bundle);
        startActivity(mMapIntent);
    }

    public void initMap() {
        final Intent mapintent = new Intent(activity, hwmMapActivity.class);
        startActivity(mapintent);
    }

    /**
     * Loads the inspections home page into this same WebView. The display name is URL-encoded; the
     * IDs and the user code are added as they are.
     */
    public void initInspections() {
        final SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
        String userCode = prefs.getString("userCode", null);
        String memberKey = prefs.getString("memberKey", null);
        String memberID = prefs.getString("memberID", null);
        String employeeID = prefs.getString("employeeID", null);
        String userName = prefs.getString("userName", null);
        String programName = prefs.getString("defaultModule", null);

        SharedPreferences sharedPref = getSharedPreferences("membership_data", MODE_PRIVATE);
        String membership_url = sharedPref.getString("member_url", null);
        String membership_url_inspections = sharedPref.getString("member_url_inspections", null);
        String membership_url_executive = sharedPref.getString("member_url_executive", null);
        String membership_url_web_services = sharedPref.getString("member_url_web_services", null);

        mWebView.loadUrl(membership_url_inspections
                + getString(R.string.inspections_home) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);

    }

    public void initExecutiveDashboard() {
    }


    /**
     * Returns to LoginActivity with CLEAR_TOP and NEW_TASK, then closes this screen. The
     * WebViewClient calls it when memberKey is missing.
     */
    public void logoutintent() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Logs each JavaScript alert and confirms it at once without showing a dialog. Returning true
     * tells the WebView the alert was handled.
     */
    final class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result)
        {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }

    /**
     * Methods a page calls on window.demo. They run on a WebView thread, so each method that
     * starts a screen posts the work to mHandler. The intents use the outer activity; mContext is
     * only stored.
     */
    final class DemoJavaScriptInterface
    {

        Context mContext;

        /** Instantiate the interface and set the context */
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void initTapMap(final String trackingid, final String action, final String servicetype) {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent intent = new Intent(activity, hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tracking_id", trackingid);
                    bundle.putString("action", action);
                    bundle.putString("service_type", servicetype);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
        }

        @JavascriptInterface
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent intent = new Intent(activity, hwmMapActivity.class);
                    startActivity(intent);
                }

            });
        }

        @JavascriptInterface
        public void clickMenuSR() {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent intent = new Intent(activity, hwmServiceTypes.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "SR");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
        }

        @JavascriptInterface
        public void clickMapDashboard() {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent intent = new Intent(activity, hwmMapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "DASHBOARD");
                    bundle.putString("dashboard_mode", sDashboardMode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

            });
        }

        @JavascriptInterface
        public void clickMenuSO() {
            alertDialog("Invalid User Rights",
                    "You do not have the proper user rights to use this feature.");
        }

        @JavascriptInterface
        public void initSanitationMap() {
            mHandler.post(new Runnable() {

                public void run() {
                    final Intent mMapIntent = new Intent(activity,
                            hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "SANITATION");
                    mMapIntent.putExtras(bundle);

                    startActivity(mMapIntent);
                }

            });
        }
        @JavascriptInterface
        public void initDashboard() {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent mainintent = new Intent(activity, MainActivity.class);
                    startActivity(mainintent);
                    finish();
                }

            });
        }

        @JavascriptInterface
        public void initSignaturePad(final String wosoid, final String module) {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent padSigning = new Intent(activity,
                            hwSignaturePad.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    padSigning.putExtras(bundle);
                    startActivity(padSigning);
                }

            });
        }

        @JavascriptInterface
        public void retryConnection() {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent intent = new Intent(activity,
                            hwmWebViewC.class);
                    startActivity(intent);
                }

            });
        }

        @JavascriptInterface
        public void post_parts(final String module_code, final String wo_id) {
            mHandler.post(new Runnable() {
                public void run() {
                    final Intent android_int = new Intent(activity, PartsScan_a.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wo_id);
                    bundle.putString("module", module_code);
                    android_int.putExtras(bundle);
                    startActivityForResult(android_int, 1);
                }

            });
        }

        @JavascriptInterface
        public void initPopupURL(final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    SharedPreferences sharedPref = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String srURL = sharedPref.getString("member_url", null);
                    String requestURL = srURL + "hwmCMMS/" + url;

                    final Intent intent = new Intent(activity, hwmPopupWebViewV2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requested_job_cost_url", requestURL);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            });
        }

        @JavascriptInterface
        public void cameraAndroid(final String wosoid, final String module, final String path, final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    String actual_path="";
                    try {
                        // UTF-8 form encoding: "a b/c" becomes "a+b%2Fc". If encoding fails, the
                        // path stays empty.
                        actual_path= URLEncoder.encode(path,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    final Intent intent = new Intent(hwmPopupWebViewV2.this, UploadActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    bundle.putString("path", actual_path);
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initPopupFullURL(final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    SharedPreferences sharedPref = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String srURL = sharedPref.getString("member_url", null);
                    String requestURL = url;
                    final Intent intent = new Intent(activity, hwmPopupWebViewV2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requested_job_cost_url", requestURL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return "demo";
        }

    }

    /**
     * The dialog field is shared by onPageStarted, shouldOverrideUrlLoading and onPageFinished. A
     * new progress dialog is made only when none is showing, so at most one is visible.
     */
    private class HelloWebViewClient extends WebViewClient {

        private ProgressDialog dialog = null;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with the bundled offline page.
            mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = new ProgressDialog(activity);
                this.dialog.setTitle("");
                this.dialog.show();
            }
            final SharedPreferences prefs = getSharedPreferences("login_data",
                    MODE_PRIVATE);
            String userCode = prefs.getString("userCode", null);
            String memberKey = prefs.getString("memberKey", null);
            String memberID = prefs.getString("memberID", null);
            String employeeID = prefs.getString("employeeID", null);

            String userName = prefs.getString("userName", null);
            Boolean loginValid = prefs.getBoolean("loginValid", true);

            // A missing memberKey means no saved login. The user goes back to the login screen and
            // the link is dropped.
            if (memberKey == null) {
                logoutintent();
                this.dialog.dismiss();
                return true;
            }

            // Pages on other hosts open in the browser, away from this view's bridge
            if (!MemberHosts.isMemberHost(activity, url)) {
                // The dialog is closed before handing off. If no app can open the link, the
                // exception is printed and the page stays as it is.
                this.dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Append the login parameters to every URL on the membership hosts
            int idx = url.indexOf('?');
            // A '?' at index 0 counts as absent. For example, "x.aspx?id=5" gets "&mi=..." while
            // "x.aspx" gets "?mi=...". Unlike initUI, every value here goes through Uri.encode.
            if (idx > 0) {
                view.loadUrl(url + "&mi=" + Uri.encode(memberID) + "&ei=" + Uri.encode(employeeID)
                        + "&en=" + Uri.encode(userName) + "&ec=" + Uri.encode(userCode) + "&uID=" + Uri.encode(userCode));
            } else {
                view.loadUrl(url + "?mi=" + Uri.encode(memberID) + "&ei=" + Uri.encode(employeeID)
                        + "&en=" + Uri.encode(userName) + "&ec=" + Uri.encode(userCode) + "&uID=" + Uri.encode(userCode));
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels that load; nothing is shown to the user from here.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes and clears the progress dialog so the next page start makes a new one.
            if (this.dialog != null) {
                this.dialog.dismiss();

                this.dialog = null;
            }
            // Also deletes the cached files on disk. Together with LOAD_NO_CACHE, this means
            // nothing is reused between loads.
            view.clearCache(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Log out when the session has expired
            final SharedPreferences prefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefs.getString("memberKey", null);

            // Checked before the superclass call and before the dialog, so a logged-out start
            // shows no progress dialog.
            if (memberKey == null) {
                logoutintent();
                return;
            }

            super.onPageStarted(view, url, favicon);
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = new ProgressDialog(activity);
                this.dialog.setTitle("");
                this.dialog.show();
            }
        }

    }

    public boolean onNavigationItemSelected(int item, long itemId) {
        // Always reports that the item was not handled.
        return false;
    }

    /**
     * Shows a modal message that cannot be dismissed by back or by touching outside it. Only the
     * Go Back button closes it.
     */
    public void alertDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Go Back",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
