/*
 * Hosts member-site pages in a WebView and lets page JavaScript open native screens through an
 * object registered as "demo". onCreate first reads a last known location, then initUI sets up the
 * WebView and picks the start URL from intent extras, appending login identifiers and the
 * coordinates. HelloWebViewClient adds the identifiers again to in-site links, hands other hosts
 * to the system, and logs out once the stored member key is gone. Bridge methods post their work
 * to mHandler, file-chooser callbacks wait in fields until onActivityResult, and back or Up
 * behaviour follows the dashboard_mode extra.
 */
package com.quaremex.v1306;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.utilities.MemberHosts;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.barcode.PartsScan_a;
import com.quaremex.v1306.v11.utils.hwSignaturePad;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

public class hwmPopupWebView extends AppCompatActivity {
    private WebView mWebView;
    /**
     * Created while the activity is constructed, so it is bound to the main thread. The bridge
     * methods run on the WebView's JavaScript thread and post Runnables here, so startActivity and
     * finish run on the UI thread.
     */
    private Handler mHandler = new Handler();

    ProgressBar pd = null;
    /**
     * This activity held as a Context and set at field initialisation, so the bridge runnables,
     * dialogs and progress dialogs can use it before onCreate has finished.
     */
    Context activity = this;
    /**
     * Request code 1 is shared by the file choosers and the parts scanner. When it matches and a
     * chooser callback is pending, the result goes to that callback. The multi-file callback is
     * checked first. Any other case, including a return from PartsScan_a with no callback pending,
     * reloads the current page so it shows fresh data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE && (mUploadMessage != null || mFilePathCallback != null)) {
            if (mFilePathCallback != null) {
                // parseResult gives null for a cancelled pick or an empty intent, which tells the
                // WebView the choice was abandoned. Clearing the field lets the next
                // onShowFileChooser start without a stale callback.
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                mFilePathCallback = null;
                return;
            }
            if (null == mUploadMessage) return;
            // The single-URI callback gets null when the user cancelled or the picker returned no
            // intent, otherwise the picked content URI.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            // Reloads the WebView's current URL, so the query parameters added when the page was
            // first loaded are kept.
            String url = mWebView.getUrl();
            mWebView.loadUrl(url);
        }
    }
    /**
     * Single-URI callback stored by the openFileChooser overloads and answered once in
     * onActivityResult, then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser. It stays non-null only while a picker
     * started by this activity is open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Raw "requested_url" extra. initUI loads it only when no PDF, service-request or job-cost URL
     * was supplied.
     */
    private String requestedURL;
    final class DemoJavaScriptInterface
    {
        Context mContext;
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens the map screen. The three page-supplied strings are passed under the keys
         * tracking_id, action and service_type, and any of them may be null.
         */
        @JavascriptInterface
        public void initTapMap(final String trackingid, final String action, final  String servicetype) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tracking_id", trackingid);
                    bundle.putString("action", action);
                    bundle.putString("service_type", servicetype);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        /**
         * Opens the map screen with no extras, so the map falls back to whatever it does by
         * default.
         */
        @JavascriptInterface
        public void clickOnAndroid() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwmMapActivity.class);

                    startActivity(intent);
                }
            });
        }
        /**
         * Opens the service-type list and passes action "SR" so that screen knows it was opened
         * for a service request.
         */
        @JavascriptInterface
        public void clickMenuSR() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwmServiceTypes.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "SR");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }

        /**
         * Opens the map in DASHBOARD mode and forwards this popup's dashboard mode, which is null
         * when the popup had no such extra. CLEAR_TOP brings an existing map instance forward and
         * closes the activities above it. Finishing the popup keeps it off the back stack.
         */
        @JavascriptInterface
        public void clickMapDashboard() {
            mHandler.post(new Runnable()
            {
                @Override

                public void run()
                {
                    Intent intent = new Intent(activity, hwmMapActivity.class);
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

        /**
         * Opens no screen. It only shows the fixed user-rights message through alertDialog,
         * without posting to mHandler.
         */
        @JavascriptInterface
        public void clickMenuSO() {
            alertDialog("Invalid User Rights", "You do not have the proper user rights to use this feature.");
        }

        /**
         * Same navigation as the outer initSanitationMap: the map screen with action SANITATION.
         */
        @JavascriptInterface
        public void initSanitationMap() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action","SANITATION");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }

        /**
         * Opens the main dashboard and finishes the popup, so Back from the dashboard does not
         * come back here.
         */
        @JavascriptInterface
        public void initDashboard() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, com.quaremex.v1306.v11.MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        /**
         * Opens the signature pad for one work or service order, identified by wosoid and module.
         */
        @JavascriptInterface
        public void initSignaturePad(final String wosoid, final  String module) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwSignaturePad.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Starts a fresh copy of this popup with no extras, so initUI takes its no-extras branch
         * and loads the to-do list. The current instance is not finished and stays underneath.
         */
        @JavascriptInterface
        public void retryConnection() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, hwmPopupWebView.class);
                    startActivity(intent
                    );
                }
            });
        }

        /**
         * Chooses the screen by service type. WATER, ELECTRIC, GAS and METERING open
         * hwmPopupWebViewMenu with the so_close page. Any other type, including null, opens
         * WorkOrderMaster with ACTION STATUSCHANGED. For example, type GAS and wo_id 123 give
         * member_url + so_close + "?mode=edit&wo=123". initWorkOrder applies the same rules.
         */
        @JavascriptInterface
        public void init_work_order(final String service_type, final String module, final String wo_id, final  String rec_id, final String lat, final String lng) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reads the base URL at call time, so a base URL changed elsewhere is used on
                    // the next call.
                    SharedPreferences prefsMembership = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String member_url = prefsMembership.getString("member_url", null); // member url

                    if("WATER".equals(service_type) || "ELECTRIC".equals(service_type) ||"GAS".equals(service_type) ||"METERING".equals(service_type)){
                        Intent intent = new Intent(activity, hwmPopupWebViewMenu.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.so_close) +"?mode=edit&wo=" + wo_id);
                        // module is stored under both module_code and module, because the menu
                        // screen may read either key.
                        bundle.putString("module_code", module);                        bundle.putString("module", module);
                        bundle.putString("jobcode", wo_id);
                        bundle.putString("wo_id", wo_id);
                        bundle.putString("wo_rec_id", rec_id);
                        bundle.putString("latitude", lat);
                        bundle.putString("longitude", lng);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WorkOrderMaster.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("module_code", module);
                        // "".equals(null) is false, so the null test still guards. Coordinates are
                        // added only when lat is non-empty, and lng is copied without its own
                        // check.
                        if (!"".equals(lat) && lat != null) {
                            bundle.putString("latitude", lat);
                            bundle.putString("longitude", lng);
                        }
                        bundle.putString("ACTION", "STATUSCHANGED");
                        bundle.putString("service_type_code", service_type);
                        bundle.putString("wo_id", wo_id);
                        bundle.putString("wo_rec_id", rec_id);
                        // Only module WO uses the wo_close page. Every other module, including
                        // null, gets so_close.
                        if ("WO".equals(module)) {
                            bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.wo_close) + "?mode=edit&wo=" + wo_id);
                        } else {
                            bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.so_close) + "?mode=edit&wo=" + wo_id);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Starts the parts scanner for a result with request code 1. Its return therefore lands in
         * onActivityResult, which reloads the page unless a file-chooser callback is pending.
         */
        @JavascriptInterface
        public void post_parts(final String module_code, final String wo_id) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, PartsScan_a.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wo_id);
                    bundle.putString("module", module_code);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,FILECHOOSER_RESULTCODE);
                }
            });
        }

        /**
         * Same routing and bundle keys as init_work_order under camel-case parameter names. A
         * change to one of the two should be copied to the other so page scripts get the same
         * behaviour from both.
         */
        @JavascriptInterface
        public void initWorkOrder(final String lServiceTypeCode, final String lModuleCode, final String lWOID, final String lRecID, final String lLatitude, final String lLongitude) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefsMembership = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String member_url = prefsMembership.getString("member_url", null); // member url

                     if ("WATER".equals(lServiceTypeCode) || "ELECTRIC".equals(lServiceTypeCode) || "GAS".equals(lServiceTypeCode) || "METERING".equals(lServiceTypeCode)) {
                        Intent intent = new Intent(activity, hwmPopupWebViewMenu.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                        bundle.putString("module_code", lModuleCode);
                        bundle.putString("module", lModuleCode);
                        bundle.putString("jobcode", lWOID);
                        bundle.putString("wo_id", lWOID);
                        bundle.putString("wo_rec_id", lRecID);
                        bundle.putString("latitude", lLatitude);
                        bundle.putString("longitude", lLongitude);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WorkOrderMaster.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("module_code", lModuleCode);
                        if (!"".equals(lLatitude) && lLatitude != null) {
                            bundle.putString("latitude", lLatitude);
                            bundle.putString("longitude", lLongitude);
                        }
                        bundle.putString("ACTION", "STATUSCHANGED");
                        bundle.putString("service_type_code", lServiceTypeCode);
                        bundle.putString("wo_id", lWOID);
                        bundle.putString("wo_rec_id", lRecID);
                        if ("WO".equals(lModuleCode)) {
                            bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                        } else {
                            bundle.putString("requested_job_cost_url", member_url + activity.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Opens another popup on a path under member_url + "hwmCMMS/". initUI then appends
         * parameters starting with "&", so url needs to carry its own "?" query already.
         */
        @JavascriptInterface
        public void initPopupURL(final String url) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    SharedPreferences prefsMembership = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String member_url = prefsMembership.getString("member_url", null); // member url
                    Intent intent = new Intent(activity, hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requested_job_cost_url", member_url + "hwmCMMS/" + url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * UTF-8-encodes path before passing it to UploadActivity, so a path such as "a b/c"
         * arrives as "a+b%2Fc". If encoding failed, patho would stay empty. url and the other
         * values are passed unchanged.
         */
        @JavascriptInterface
        public void cameraAndroid(final String wosoid, final String module, final String path,final String url) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    String patho = "";
                    try {
                       patho = URLEncoder.encode(path, "utf-8");
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(hwmPopupWebView.this, UploadActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("wosoid", wosoid);
                            bundle.putString("module", module);
                            bundle.putString("path", patho);
                            bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Opens a popup on an absolute URL, but only when MemberHosts.isMemberHost accepts it.
         * Otherwise the call returns silently and nothing opens.
         */
        @JavascriptInterface
        public void initPopupFullURL(final String url) {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    SharedPreferences prefsMembership = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    String member_url = prefsMembership.getString("member_url", null); // member url
                    if (!MemberHosts.isMemberHost(hwmPopupWebView.this, url)) {
                        return;
                    }
                    Intent intent = new Intent(activity, hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requested_job_cost_url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Also exposed to script through the annotation, so window.demo.toString() returns "demo".
         */
        @Override
        @JavascriptInterface
        public String toString()
        {
            return "demo";
        }
    }
    /**
     * Writes each page alert() to the log under LOG_TAG and confirms it at once. Returning true
     * tells the WebView the alert was handled, so no dialog is shown.
     */
    final class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            Log.d(LOG_TAG, message);

            result.confirm();
            return true;
        }
    }

    private static final String LOG_TAG = "WebViewDemo";


    /**
     * Request code shared by all file pickers and by post_parts, which is why onActivityResult
     * checks for pending callbacks before deciding to reload.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int ACTIVITY_FROM_UPLOAD = 3;

    ProgressDialog progressDialog;

    private ActionBar actionbar;
    private Menu mainMenu;
    /**
     * The "dashboard_mode" extra. It decides what Back and Up do and is forwarded by
     * clickMapDashboard. It is null when there were no extras or the key was absent.
     */
    private String sDashboardMode;
    Activity activitys;
    Context context;
    /**
     * module and jobcode come from the extras and are handed back to the caller as the result in
     * UPLOAD mode.
     */
    private String module;
    private String jobcode;

    SubMenu subMenu1;
    Location final_loc;
    double latitude, longitude;
    Boolean refresh;

    Location gps_loc ;
    Location network_loc ;


    /**
     * UPLOAD returns RESULT_OK with jobcode and module. GIS, SEARCH and COMPLETED just finish.
     * RELOAD_DASHBOARD restarts the main dashboard with CLEAR_TOP. Any other value, null included,
     * finishes with result code 23. Constants are compared first, so a null mode cannot throw.
     */
    @Override
    public void onBackPressed() {
        if("UPLOAD".equals(sDashboardMode)){
            Intent intent = new Intent();
            intent.putExtra("jobcode", jobcode);
            intent.putExtra("module", module);
            setResult(RESULT_OK, intent);

           finish();
        } else if ("GIS".equals(sDashboardMode)) {
            finish();
        } else if ("SEARCH".equals(sDashboardMode)) {
            finish();
        } else if ("COMPLETED".equals(sDashboardMode)) {
            finish();
        } else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
            Intent intent = new Intent(this, com.quaremex.v1306.v11.MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            setResult(23);
            finish();
        }
    }

    /**
     * The refresh item reloads the page. Home mirrors onBackPressed branch for branch, except that
     * its fallback finishes without setting code 23, so the caller gets the default
     * RESULT_CANCELED. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    // Handle presses on the action bar items
        Boolean loggedOn = false;
        switch (item.getItemId()) {
            case R.id.hwmrefresh:
                // Reloads through page script, so the current URL with its appended identifiers is
                // kept and the page itself performs the reload.
                mWebView.loadUrl("javascript:window.location.reload( true )");
                return true;
            case android.R.id.home:
                if("UPLOAD".equals(sDashboardMode)){
                    Intent intent = new Intent();
                    intent.putExtra("jobcode", jobcode);
                    intent.putExtra("module", module);
                    setResult(RESULT_OK, intent);

                    finish();
                } else if ("GIS".equals(sDashboardMode)) {
                    finish();
                } else if ("SEARCH".equals(sDashboardMode)) {
                    finish();
                } else if ("COMPLETED".equals(sDashboardMode)) {
                    finish();
                } else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
                    Intent intent = new Intent(this, com.quaremex.v1306.v11.MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {

                    finish();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The location is read before initUI because initUI builds the first URL from user_latitude
     * and user_longitude. In the opposite order, the first page would always get empty
     * coordinates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCurrentUserLocation();
        setContentView(R.layout.webview_popup);
        initUI();


    }

    /**
     * Does nothing only when all three permissions are denied. Otherwise the GPS last fix is
     * preferred over the network one. A latitude of exactly 0.0, or no fix at all, leaves both
     * strings empty. For example, no GPS fix and a network fix at 14.5, 121.0 give "14.5" and
     * "121.0". An exception from the lookups is printed, and the fields assigned before it are
     * kept.
     */
    private void getCurrentUserLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED
        ) {
            // No location permission granted; leave the user location empty
        }else{
            // Permission has already been granted

            try{
                gps_loc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                network_loc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (gps_loc != null) {
                final_loc = gps_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            }
            else if (network_loc != null) {
                final_loc = network_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            }
            else {
                latitude = 0.0;
                longitude = 0.0;
            }
            if (latitude != 0.0) {
                user_latitude = String.valueOf(latitude);
                user_longitude = String.valueOf(longitude);
            }
        }

    }
    /**
     * Empty by default, so every URL built in initUI still carries user_latitude= and
     * user_longitude=, just with no value.
     */
    String user_latitude ="";
    String user_longitude ="";
   /**
    * Reads login identifiers and the member base URL, styles the action bar, configures the
    * WebView, then loads the first match in this order: pdf_url, srURL, requested_job_cost_url,
    * requested_url, and finally the to-do list. The navigation and file-chooser clients are set
    * after that load is started.
    */
   private void initUI() {

        SharedPreferences prefsLogin =  getSharedPreferences("login_data", MODE_PRIVATE);
        String userCode = prefsLogin.getString("userCode", null); //user port value

         String memberKey = prefsLogin.getString("memberKey", null); // member value
         String memberID = prefsLogin.getString("memberID", null); // member key
         String employeeID = prefsLogin.getString("employeeID", null); // employee key
         String userName = prefsLogin.getString("userName", null); // name
         String defaultModule = prefsLogin.getString("defaultModule", null); // Default Module
         Boolean loginTrue = prefsLogin.getBoolean("loginValid", true);

         SharedPreferences prefsMembership = getSharedPreferences("membership_data", MODE_PRIVATE);
         String member_url = prefsMembership.getString("member_url", null); // member url

         refresh =false;

        // capture any action bar reference and add features of dashboard menu
         actionbar = getSupportActionBar();
           actionbar.setBackgroundDrawable(
            new ColorDrawable(0xff4585F0));

        // set Menu on Action Bar

         actionbar.setHomeButtonEnabled(true);
         actionbar.setDisplayShowTitleEnabled(false);
         actionbar.setDisplayHomeAsUpEnabled(true);
         // Stretches the window to the full width and height of the screen.
         getWindow().setLayout(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

         mWebView = (WebView) findViewById(R.id.webView);
         WebSettings settings = mWebView.getSettings();
         settings.setSavePassword(true);
         settings.setSaveFormData(true);
        mWebView.getSettings().getJavaScriptEnabled();
        settings.setJavaScriptEnabled(true);
        // Together with clearCache in onPageFinished, this fetches every page from the network
        // rather than from a stored copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Starts at 50 percent zoom with a wide viewport, so pages laid out for desktop width fit
        // on the screen.
        mWebView.setInitialScale(50);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Page script calls the bridge as window.demo.<method>, and the name must match what the
        // pages use.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");


        mWebView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on any touch down or up, so text fields in the page can receive
        // input. Returning false leaves the touch to the WebView's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:

                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }

                        break;
                }

                return false;
            }
        });



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Reset before the lookup, but the next extras read replaces it, and that read may
            // give null.
            sDashboardMode="";
             requestedURL = extras.getString("requested_url");
            String requestedPDF = extras.getString("pdf_url");
            String requestedJobCost = extras.getString("requested_job_cost_url");
            sDashboardMode = extras.getString("dashboard_mode");
            String svcType = extras.getString("service_type");
            String currAdd = extras.getString("currentAddress");
            jobcode = extras.getString("jobcode");
            module = extras.getString("module");
            String srURL = extras.getString("srURL");
            // Built even when srURL is null, but used only in the srURL branch. For example, srURL
            // "…?addr=", currAdd "Oak" and svcType "WATER" give "…?addr=Oak&svcTypeCode=WATER".
            String requestURL = srURL + currAdd + "&svcTypeCode=" + svcType;


            // The URL is split and rebuilt through the multi-argument URI constructor, which
            // quotes illegal characters, so "/files/my doc.pdf" becomes "/files/my%20doc.pdf". The
            // result is then shown inside the Google Docs viewer. A malformed URL is rethrown
            // unchecked.
            if (requestedPDF != null) {
                try {
                    URL u = new URL(requestedPDF);
                    final URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
                    final String urlToUse = uri.toString();
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setJavaScriptEnabled(true);


                    mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + urlToUse);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
            } else if (srURL != null ) {
                  // Only this branch checks for an existing '?'. With a query already present it
                  // appends "&mi=", otherwise "?mi=". The job-cost and requested_url branches
                  // always append "&".
                  mWebView.loadUrl(requestURL + (requestURL.indexOf('?') >= 0 ? "&mi=" : "?mi=") + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode+"&user_latitude="+user_latitude+"&user_longitude="+user_longitude);
            } else if (requestedJobCost != null ) {
                mWebView.loadUrl( requestedJobCost + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode + "&ec=" + userCode+"&user_latitude="+user_latitude+"&user_longitude="+user_longitude);
            } else if (requestedURL != null) {
                 mWebView.loadUrl( requestedURL + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode+"&user_latitude="+user_latitude+"&user_longitude="+user_longitude);
            } else {
                 // With extras but no URL, the to-do list gets "&mi=" and both ec and uID. The
                 // no-extras branch below uses "?mi=" and sends ec without uID.
                 mWebView.loadUrl( member_url + getString(R.string.to_do_list) + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode +"&uID=" + userCode+"&user_latitude="+user_latitude+"&user_longitude="+user_longitude);
            }

        } else {
             mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode+"&user_latitude="+user_latitude+"&user_longitude="+user_longitude);
        }
          mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A picker still open from an earlier request is answered with null first, so the
                // WebView is not left waiting on it before the new callback replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // Returning true tells the WebView this activity handles the pick, and the answer
                // arrives later through onActivityResult.
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            // The one-argument and three-argument overloads ask for images only, and the
            // two-argument one for any type. All three store the single-URI callback and share
            // request code 1.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });
    }

    private boolean doubleBackToExitPressedOnce = false;

    @Override
     public void onPause() {

        super.onPause();
    }

    /**
     * Loads the inspections home page in this WebView from the separate inspections base URL, with
     * the identifier parameters but no coordinates.
     */
    public void initInspections(){
        SharedPreferences prefsLogin =  getSharedPreferences("login_data", MODE_PRIVATE);
        String userCode = prefsLogin.getString("userCode", null); //user port value

        String memberKey = prefsLogin.getString("memberKey", null); // member value
        String memberID = prefsLogin.getString("memberID", null); // member key
        String employeeID = prefsLogin.getString("employeeID", null); // employee key
        String userName = prefsLogin.getString("userName", null); // name
        String defaultModule = prefsLogin.getString("defaultModule", null); // Default Module
        SharedPreferences prefsMembership = getSharedPreferences("membership_data", MODE_PRIVATE);
        String member_url = prefsMembership.getString("member_url", null); // member url
        String member_url_inspections = prefsMembership.getString("member_url_inspections", null); // member url inspections
        String member_url_executive = prefsMembership.getString("member_url_executive", null); // member url executive
        String internal_name = prefsMembership.getString("member_url_web_services", null); // member url default services URL

        mWebView.loadUrl(member_url_inspections + getString(R.string.inspections_home)+ "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onNavigationItemSelected(int position, long id) {
        return false;
    }

    //=============================================================================================
    //=============================================================================================
    //
    //  MAP MODULE
    //
    //=============================================================================================
    //=============================================================================================
    public void initMap() {
           // Opens the map screen with no extras, the same as the bridge clickOnAndroid but
           // without going through mHandler.
           Intent intent1 = new Intent(activity, hwmMapActivity.class);
           startActivity(intent1);
    }

    //=============================================================================================
    //=============================================================================================
    //
    //  SANITATION MODULE
    //
    //=============================================================================================
    //=============================================================================================
    public void initSanitationMap() {
        // Same extras as the bridge initSanitationMap, but started directly on the calling thread.
        Intent intent1 = new Intent(activity, hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "SANITATION");
        intent1.putExtras(bundle);
        startActivity(intent1);
    }

    //=============================================================================================
    //=============================================================================================
    //
    //  Executive DASHBOARD
    //
    //=============================================================================================
    //=============================================================================================
    public void initExecutiveDashboard() {
    }


    //=============================================================================================
    //=============================================================================================
    //
    //  Logout Intent
    //
    //=============================================================================================
    //=============================================================================================
 public void logoutintent(){
            Intent intent = new Intent(activity, LoginActivity.class);
            // Closing all the Activities from stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing this popup as well means it does not stay in the task once the login
            // screen is shown.
            finish();
    }



    //=============================================================================================
    //=============================================================================================
    //
    //  WEB CLIENT
    //
    //=============================================================================================
    //=============================================================================================

    private class HelloWebViewClient extends WebViewClient {

        /**
         * One progress dialog shared by shouldOverrideUrlLoading and onPageStarted. A new one is
         * made only when none is showing, so several navigation events do not stack dialogs.
         * onPageFinished dismisses it and sets it to null.
         */
        private ProgressDialog dialog = null;

        /**
         * Every error this callback reports replaces the page with the bundled offline page,
         * whatever the error code or failing URL.
         */
        @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // will display this address when there is no internet connection
            mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");
        }

        /**
         * A missing memberKey logs out. A URL that MemberHosts.isMemberHost rejects is handed to
         * the system. Any other URL is reloaded here with identifiers appended. For example,
         * "…/page?id=7" gets "&mi=…" and "…/page" gets "?mi=…". Returning true stops the WebView
         * from loading the bare link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

           if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);
                dialog.setTitle("");
                dialog.show();
            }

            SharedPreferences prefsLogin =  getSharedPreferences("login_data", MODE_PRIVATE);

            String userCode = prefsLogin.getString("userCode", null); //user code value
            String memberKey = prefsLogin.getString("memberKey", null); // member value
            String memberID = prefsLogin.getString("memberID", null); // member key
            String employeeID = prefsLogin.getString("employeeID", null); // employee key
            String userName = prefsLogin.getString("userName", null); // name
            Boolean loginTrue = prefsLogin.getBoolean("loginValid", true);

            if (memberKey == null) {
                logoutintent();
                dialog.dismiss();
                return true;
            }
            if (!MemberHosts.isMemberHost(hwmPopupWebView.this, url)) {
                // Dismissed at once because no page load follows in this WebView. If no app can
                // open the link, it is only logged, and true is still returned.
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (url.indexOf('?') > 0) {
              view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
            } else {
              view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
            }
            return true;
        }

        /**
         * Repeats the memberKey check because a load started with loadUrl, such as the first one
         * in initUI, does not pass through shouldOverrideUrlLoading. On logout it returns before
         * the super call and before any dialog is shown.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            SharedPreferences prefsLogin =  getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = prefsLogin.getString("memberKey", null); // member value
            if (memberKey == null) {
                logoutintent();
                return;
            }
            super.onPageStarted(view, url, favicon);
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);
                dialog.setTitle("");
                dialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page clears the shared dialog and then empties the WebView cache,
            // including files on disk.
            super.onPageFinished(view, url);

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            view.clearCache(true);
        }

        /**
         * Cancelling means a page whose certificate fails validation is not loaded. No error page
         * is shown for it.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)  {
            handler.cancel();
        }
    }

    //=============================================================================================
    //=============================================================================================
    //MODULE NAME:   hwmActivity
    //PROCEDURE:     alertDialog
    //VALUE PASSED:  {String} title, {String} message
    //RETURN VALUES: none
    //---------------------------------------------------------------------------------------------
    public void alertDialog(String title, String message) {

        // Not cancelable, so Back or an outside tap cannot close it. Only the "Go Back" button
        // closes it, and that button does nothing else.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Go Back",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.cancel();
                    }

                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
