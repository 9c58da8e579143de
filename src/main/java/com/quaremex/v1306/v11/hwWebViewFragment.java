/*
 * Shows the member's web application in a WebView, adds the logged-in user's identity to its URLs,
 * and lets page JavaScript open native screens. onCreateView binds the WebView and calls initUI,
 * which reads login and membership values from SharedPreferences, configures the view and its
 * clients, and then calls loadWebView to choose the first URL from the host activity's extras or
 * from the fragment arguments. HelloWebViewClient keeps later navigation inside the view by
 * re-issuing each member-host link with the mi, ei, en, ec and uID parameters, and hands other
 * hosts to an external viewer. The bridge registered as "demo" posts its work through mHandler and
 * starts map, service-type, upload or popup activities. Back presses must be repeated within two
 * seconds before the view goes back or the activity closes.
 */
package com.quaremex.v1306.v11;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.JavascriptCallback;
import com.quaremex.v1306.R;
import com.quaremex.v1306.gis.GisActivity;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmServiceTypes;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.utilities.MemberHosts;
import com.quaremex.v1306.utilities.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnRefreshListener so that a swipe-down gesture on swipeLayout calls onRefresh, which
 * reloads the current page.
 */
public class hwWebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Assigned in onCreateView before initUI runs, so every method that touches the view needs
     * onCreateView to have run first.
     */
    private WebView mWebView;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment. The bridge posts its Runnables here so that activity starts run on that thread
     * rather than on the WebView's JavaScript thread.
     */
    private Handler mHandler = new Handler();
    ProgressBar pd = null;
    /**
     * Read from the "requested_job_cost_url" extra in loadWebView; it is the second URL choice,
     * after srURL.
     */
    private String requestedJobCostURL;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * onActivityResult acts on this code only while a file-chooser callback is pending in
     * mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * These static fields are written by initUI and shared by every instance of the fragment, so
     * the most recent initUI call decides their values.
     */
    public static String userName;
    public static String defaultModule;
    public static String member_url_web_services;
    private String employeeID;
    private String memberID;
    private String userCode;
    private String member_url;
    /**
     * Set by each openFileChooser variant, which overwrites any earlier pending callback. It is
     * answered once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private Uri imageUri;
    private SwipeRefreshLayout swipeLayout;
    private Menu mainMenu;
    public static String memberKey;
    public static  String usercode;

    private static final int RELOAD_DASHBOARD_RESULTCODE = 2;
    /**
     * Tag for the Log.d call that echoes JavaScript alerts in MyWebChromeClient.
     */
    private static final String LOG_TAG = "WebViewDemo";
    Context context;
    Boolean refresh;
    SubMenu subMenu1;
    /**
     * Filled from the "dashboard_mode" extra in loadWebView and forwarded by clickMapDashboard; it
     * stays null until loadWebView has seen intent extras.
     */
    String sDashboardMode;
    /**
     * Set by the first back press and cleared 2000 ms later by a delayed Runnable, so only a
     * second press inside that window acts.
     */
    private boolean doubleBackToExitPressedOnce = false;
    ProgressDialog progressDialog;
    /**
     * Message code 1 comes from the WebView key listener and is turned into a call to
     * onBackPressed; the switch ignores any other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onBackPressed();
                    break;

            }
        }
    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static hwWebViewFragment newInstance(int sectionNumber) {
        // Stores only the section number, so when loadWebView later takes the arguments path it
        // finds no "requested_url" (getString returns null), and the null check sends it to the
        // to-do-list page.
        hwWebViewFragment fragment = new hwWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments must be supplied through newInstance.
     */
    public hwWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webView);
        initUI(rootView);
        return rootView;
    }

    /**
     * Not a Fragment callback; handler calls it when the WebView receives BACK. For example, a
     * press at 0 s arms the flag and shows a toast, a press at 1.5 s acts, and a press at 2.5 s is
     * treated as a new first press.
     */
    public  void onBackPressed(){

        if(mWebView.canGoBack()){
            if (doubleBackToExitPressedOnce) {
                mWebView.goBack();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getActivity(), "Please click BACK again to go back", Toast.LENGTH_SHORT).show();

            // Each first press posts its own reset, 2000 ms later, on a new Handler bound to the
            // current thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }else{
            if (doubleBackToExitPressedOnce) {
                // Hands the press to the activity, whose default back handling finishes it.
                super.getActivity().onBackPressed();
                return;

            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getActivity(), "Please click BACK again to exit out of the app.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Delivers the picked file to the page. A cancelled pick, or a result with no Intent, is
     * answered with null so the page's file input gets a reply either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // data.getData() is read only for RESULT_OK with a non-null Intent; every other
            // outcome gives null.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Encodes the value as UTF-8 form data, so "Ana María" becomes "Ana+Mar%C3%ADa". A null value
     * stays null, which makes the URL read "en=null". UTF-8 is a charset every Java platform must
     * support, so the fallback that returns the raw value should not be reached.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The order matters: preferences are read first because loadWebView builds its URLs from the
     * fields set here, and the view is configured before the first load starts.
     */
    private void initUI(View v) {

        // "login_data" holds the user's identity values; "membership_data" below holds the base
        // URLs of the member's sites.
        final SharedPreferences mSharedPreferences = this.getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        defaultModule = mSharedPreferences.getString("defaultModule", null);
        memberKey = mSharedPreferences.getString("memberKey", null);
         usercode = mSharedPreferences.getString("userCode", null);
        userName = mSharedPreferences.getString("userName", null);
        final SharedPreferences mSharedPreferences1 = this.getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = mSharedPreferences1.getString("member_url_web_services", null);

        // These instance fields feed the mi, ei, en and uID query parameters that loadWebView
        // builds.
        userCode = mSharedPreferences.getString("userCode", null);
        memberKey = mSharedPreferences.getString("memberKey", null);
        memberID = mSharedPreferences.getString("memberID", null);
        employeeID = mSharedPreferences.getString("employeeID", null);
        userName = mSharedPreferences.getString("userName", null);
        String defaultModule = mSharedPreferences.getString("defaultModule", null);
        Boolean loginValid = mSharedPreferences.getBoolean("loginValid", true);
        member_url = mSharedPreferences1.getString("member_url", null);

        // R.id.swipe_container must exist in fragment_webview, or the listener call below throws.
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // The four colours cycle in the refresh spinner.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refresh = false;

        // Asks the host activity to rebuild its options menu for this screen.
        ActivityCompat.invalidateOptionsMenu(getActivity());

        // The host activity's layout must contain R.id.container as a FrameLayout. Only the
        // frame's direct children lose focusability; the WebView sets its own focus flags below.
        FrameLayout frame = (FrameLayout) getActivity().findViewById(R.id.container);

        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            child.setFocusable(false);
        }

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.getJavaScriptEnabled();
        // JavaScript must be on for the pages and for the "demo" bridge to work.
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode zooms pages out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Page script reaches the bridge as window.demo. On Android 4.2 and later, only methods
        // marked @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(getActivity()), "demo");
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.setClickable(true);
        mWebView.requestDisallowInterceptTouchEvent(true);
        // On touch down and up, focuses the WebView if it has lost focus, so form fields in the
        // page can take keyboard input. Returning false lets the WebView still handle the touch.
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

        // Both the down and up events of BACK return true, so the activity never sees the key.
        // Only the down event posts message 1, so one physical press means one onBackPressed call.
        // Other keys return false and pass through.
        mWebView.setOnKeyListener(new View.OnKeyListener()    {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                } else {
                    if (keyCode == event.KEYCODE_BACK) {
                        handler.sendEmptyMessage(1);
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        // Runs after the preference fields are filled, because every URL it builds appends them.
        loadWebView();

        mWebView.setWebViewClient(new HelloWebViewClient());
        // The openFileChooser variants carry no @Override: the WebView looks them up by name on
        // older Android releases. Each one stores the callback and starts a chooser under
        // FILECHOOSER_RESULTCODE.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Single-argument form: offers images only.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                hwWebViewFragment.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Receives a raw ValueCallback and offers any file type, whatever acceptType says.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                hwWebViewFragment.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            // acceptType and capture are ignored; it behaves like the single-argument form and
            // offers images only.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                hwWebViewFragment.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

            }


        });

    }

    /**
     * Chooses the start URL. With intent extras, the order is srURL, then requested_job_cost_url,
     * then requested_url, then the member's to-do list; without extras it uses the fragment's
     * "requested_url" argument or the to-do list. Any extras at all take the first path, even ones
     * that carry none of these keys.
     */
    private void loadWebView(){
        String requestedURL="";
        String summary_URL="";
        String srURL="";
        String serviceType = "";
        String currentAddress = "";

        Bundle getInfo1 = this.getActivity().getIntent().getExtras();

        String url1;

        if (getInfo1 != null){

            sDashboardMode ="";
            requestedURL = getInfo1.getString("requested_url");
            requestedJobCostURL = getInfo1.getString("requested_job_cost_url");
            sDashboardMode = getInfo1.getString("dashboard_mode");
            serviceType = getInfo1.getString("service_type");
            currentAddress = getInfo1.getString("currentAddress");
            srURL = getInfo1.getString("srURL");
            summary_URL = getInfo1.getString("summary_url");
            String url3 = srURL + currentAddress + "&svcTypeCode=" +  serviceType;

            if(srURL != null ){
                url1 = url3;
                url1 = url1 + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&uID=" + userCode;
                mWebView.loadUrl(url1);
            }else if(requestedJobCostURL != null ){
                // Identity is joined with "&", so this URL must already carry a query string;
                // requestedURL below starts the query with "?".
                url1 = requestedJobCostURL;
                url1 = url1 + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&uID=" + userCode;
                mWebView.loadUrl(url1);
            }else if(requestedURL != null){
                url1 = requestedURL ;
                url1 = url1 + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&uID=" + userCode;
                mWebView.loadUrl(url1);
            }else{
                // Also adds ec, the user code, and requires member_url from membership_data; a
                // missing value makes the URL begin with "null".
                url1 = member_url + getString(R.string.to_do_list)  + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&ec="+ userCode + "&uID=" + userCode;
                mWebView.loadUrl(url1);
            }

        }else {

            // getArguments() must be non-null here, as it is for instances built by newInstance.
            if(!getArguments().isEmpty())
                requestedURL = getArguments().getString("requested_url");
            else
                requestedURL = "";

            // The null test runs after equals, which is safe because "".equals(null) returns false
            // instead of throwing.
            if (!"".equals(requestedURL) && requestedURL != null){

                url1 = requestedURL + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&uID=" + userCode;

                mWebView.loadUrl(url1);

            }else{

                // This fallback adds ec but no uID, unlike the to-do-list URL built when extras
                // are present.
                url1 = member_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + encodeParam(userName) + "&ec="+ userCode;

                mWebView.loadUrl(url1);

            }
        }

    }

    /**
     * Walks the view tree depth-first and gives each SurfaceView a fully transparent background
     * (ARGB 0); other leaf views are left unchanged.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(0x00000000);
            }
        }
    }

    /**
     * Reloads whatever URL the view currently shows; HelloWebViewClient.onPageFinished stops the
     * swipe spinner once the page is done.
     */
    @Override
    public void onRefresh() {
        String url2= mWebView.getUrl();
        mWebView.loadUrl(url2);
    }

    /**
     * Opens the map screen with action SANITATION, the same as the bridge method of the same name.
     */
    public void initSanitationMap(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action","SANITATION");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the map screen with no extras.
     */
    public void initMap(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        startActivity(intent);
    }

    /**
     * The map screen receives the same value under both "action" and "service_type"; the next
     * three helpers follow this pattern with their own code.
     */
    public void initGasPilotTurnOnOff(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action","GAS_PILOT");
        bundle.putString("service_type","GAS_PILOT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initIncidentTracker(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action","INCIDENT");
        bundle.putString("service_type","INCIDENT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initProjectAssessment(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action","PROJECT");
        bundle.putString("service_type","PROJECT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initWaterValveTurnOnOff(){
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action","WATER_VALVE");
        bundle.putString("service_type","WATER_VALVE");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initAddAssetMap(){
    }

    public void initExecutiveDashboard(){
    }

    /**
     * Opens the GIS screen with no extras.
     */
    public void initAssetsMap(){
        Intent intent = new Intent(getActivity(), GisActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the preferences again instead of using the fields, so values saved after initUI are
     * picked up. The URL is member_url_inspections plus the inspections_home path plus mi, ei, en
     * and uID, and it is loaded in this same view.
     */
    public void initInspections() {
        String memberURL;
        String inspectionURL;
        String userNameLoggedIn ;
        String userCodeLoggedIn;
        String employeeIDLoggedIn;
        String memberIDLoggedIn;

        final SharedPreferences mSharedPreferences2 = this.getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        userCodeLoggedIn = mSharedPreferences2.getString("userCode", null);
        mSharedPreferences2.getString("memberKey", null);
        memberIDLoggedIn = mSharedPreferences2.getString("memberID", null);
        employeeIDLoggedIn = mSharedPreferences2.getString("employeeID", null);
        userNameLoggedIn = mSharedPreferences2.getString("userName", null);
        String user_role = mSharedPreferences2.getString("defaultModule", null);

        final SharedPreferences mSharedPreferences3 = this.getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        memberURL = mSharedPreferences3.getString("member_url", null);
        inspectionURL = mSharedPreferences3.getString("member_url_inspections", null);
        String member_url_executive = mSharedPreferences3.getString("member_url_executive", null);
        mSharedPreferences3.getString("member_url_web_services", null);
        String url2 = inspectionURL + getString(R.string.inspections_home) + "?mi=" + memberIDLoggedIn + "&ei=" + employeeIDLoggedIn + "&en=" + encodeParam(userNameLoggedIn) + "&uID=" + userCodeLoggedIn ;
        mWebView.loadUrl(url2);
    }

    /**
     * CLEAR_TOP with NEW_TASK brings the login screen to the front and clears activities above it;
     * finishing the host afterwards keeps back from returning here.
     */
    public void logoutintent() {
        Intent mainActivity = new Intent(getActivity(), LoginActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        getActivity().finish();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
        Boolean loginValid = mSharedPreferences.getBoolean("loginValid", true);
    }

    /**
     * Owns one progress dialog that is shown when a load starts or a link is taken and dismissed
     * when the page finishes or fails its certificate check.
     */
    private class HelloWebViewClient extends WebViewClient {

        private ProgressDialog dialog = null;

        @Override
        public void onReceivedError(WebView view, int errorCode, String str, String str2)
        {
        }

        /**
         * Cancels the load for every certificate error and removes the progress dialog, so it does
         * not stay on screen over a page that never loads.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        /**
         * Stops the swipe spinner first, whether or not a dialog exists.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            // With no dialog the method returns here, so the cache clear at the end runs only for
            // loads that had a dialog up.
            if (dialog == null)
            {
                return;
            }



            if (dialog != null || !dialog.isShowing())
            {
                // Errors from dismissing, for example once the activity is gone, are swallowed so
                // the page finish still completes.
                try
                {
                    dialog.dismiss();
                    dialog = null;
                }
                catch (Exception e)
                {
                    //nothing
                }
            }

            // true also removes cached files on disk, so each finished page is fetched again next
            // time.
            view.clearCache(true);
        }
        /**
         * Checks for a stored memberKey on every page start and sends the user to the login screen
         * when it is missing; the dialog is still shown afterwards.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
            String memberKeyLoggedIn = mSharedPreferences.getString("memberKey", null);
            if (memberKeyLoggedIn == null) {
                logoutintent();
            }

            super.onPageStarted(view, url, favicon);
            //if we do not have a dialog already showing, create one and show it
            if (dialog == null || !dialog.isShowing())
            {
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle("");
                dialog.show();
            }
        }

        /**
         * Always returns true, so the WebView never follows a link by itself. Member-host links
         * are loaded again with the identity added, and all other links leave the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //if we do not have a dialog already showing, create one and show it
            if (dialog == null || !dialog.isShowing())
            {
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle("");
                dialog.show();
            }

            final SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            //Retrieve shared preference
            String userNameLoggedIn;
            String userCodeLoggedIn;
            String memberKeyLoggedIn;
            String employeeIDLoggedIn;
            String memberIDLoggedIn;

            userCodeLoggedIn = mSharedPreferences.getString("userCode",null);
            memberKeyLoggedIn = mSharedPreferences.getString("memberKey", null);
            memberIDLoggedIn = mSharedPreferences.getString("memberID",null);
            employeeIDLoggedIn = mSharedPreferences.getString("employeeID", null);
            userNameLoggedIn = mSharedPreferences.getString("userName", null);
            // The values are read on every link, so a login that changes while the page is open is
            // reflected in the next URL.
            Boolean loginValid = mSharedPreferences.getBoolean("loginValid", true);

            if (memberKeyLoggedIn == null) {

                logoutintent();
            }

            // MemberHosts decides which hosts count as the member's own from the activity context
            // and the full URL.
            if (!MemberHosts.isMemberHost(getActivity(), url)) {
                // Pages on other hosts open in the browser, away from this view's bridge
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            if(url.indexOf('?') > 0){
                url = url + "&mi=" + memberIDLoggedIn + "&ei=" + employeeIDLoggedIn + "&en=" + encodeParam(userNameLoggedIn) + "&ec=" + userCodeLoggedIn + "&uID=" + userCodeLoggedIn;
                view.loadUrl(url);
            }else{
                url = url + "?mi=" + memberIDLoggedIn + "&ei=" + employeeIDLoggedIn + "&en=" + encodeParam(userNameLoggedIn) + "&ec=" + userCodeLoggedIn + "&uID=" + userCodeLoggedIn;
                view.loadUrl(url);
            }

            return true;
        }
    }

    /*
    * Provides a hook for calling "alert" from javascript. Useful for
    * debugging your javascript.
    */
    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Logs the alert text and confirms the result so the script resumes; returning true
         * suppresses the WebView's own alert dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }


    /** Bridge exposed to page JavaScript as "demo"; calls are posted to the UI thread. */
    class DemoJavaScriptInterface implements JavascriptCallback {

        Context mContext;
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void clickLogin() {
            mHandler.post(new Runnable() {
                public void run() {
                }
            });
        }

        /**
         * Opens the map screen with no extras.
         */
        @JavascriptInterface
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    startActivity(intent);
                }
            });
        }

        /**
         * Opens the service-type screen with action SR; clickMenuSO below does the same with
         * action SO.
         */
        @JavascriptInterface
        public void clickMenuSR() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmServiceTypes.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("action","SR");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Forwards sDashboardMode as it was read in loadWebView, which may be null.
         */
        @JavascriptInterface
        public void clickMapDashboard() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action","DASHBOARD");
                    bundle.putString("dashboard_mode", sDashboardMode);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * MainActivity is resolved from this class's own package. Finishing after the start keeps
         * back from returning to this screen.
         */
        @JavascriptInterface
        public void initDashboard(){
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void clickMenuSO() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmServiceTypes.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("action","SO");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initSanitationMap() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action","SANITATION");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * All three values are passed to the map screen unchecked; a missing JavaScript argument
         * arrives as null.
         */
        @JavascriptInterface
        public void initTapMap(final String trackingid, final String action, final String servicetype) {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tracking_id",trackingid);
                    bundle.putString("action",action);
                    bundle.putString("service_type",servicetype);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initPopupURL(final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    String url1;
                    final SharedPreferences mSharedPreferences1 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String member_url = mSharedPreferences1.getString("member_url", null);

                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    String prefix = "hwmCMMS/";
                    url1 = member_url + prefix + url   ;
                    bundle.putString("requested_job_cost_url",url1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Passes the page's URL to the popup unchanged, under the same extra key as initPopupURL.
         */
        @JavascriptInterface
        public void initPopupFullURL(final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    String url1;
                    final SharedPreferences mSharedPreferences1 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String member_url = mSharedPreferences1.getString("member_url", null);

                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    url1 = url;
                    bundle.putString("requested_job_cost_url",url1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        public void retryConnection(){
            mHandler.post(new Runnable() {
                public void run() {
                    if (!getActivity().isFinishing()) {
                        Intent intent = new Intent(getActivity(), hwWebViewFragment.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });

        }

        /**
         * The path is URL-encoded before it is handed to the upload screen. For example, "Site
         * A/1" becomes "Site+A%2F1". If encoding fails, an empty string is passed instead; the
         * other values go through unchanged.
         */
        @JavascriptInterface
        public void cameraAndroid(final String wosoid,final String module,final String path,final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    String encoded = "";
                    try {
                        encoded = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid",wosoid);
                    bundle.putString("module",module);
                    bundle.putString("path",encoded);
                    bundle.putString("url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        public void takeScreenShotWebView() {
            mHandler.post(new Runnable() {
                public void run() {
                    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyhhmmss");
                    Date now = new Date();
                    String fileName = "camera_snap" + formatter.format(now) + ".jpg";
                    RestClient.takeScreenShot_a(getActivity(), fileName);
                }
            });
        }

        /**
         * Runs on the caller's thread without posting. The resolveActivity check avoids
         * ActivityNotFoundException when no camera app is installed; in that case nothing happens.
         */
        public void takePicture() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }

        /**
         * Same screen as cameraAndroid, but without path or url extras; it is also not exposed to
         * page script.
         */
        public void uploadAndroid(final String wosoid, final String module) {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid",wosoid);
                    bundle.putString("module",module);
                    intent.putExtras(bundle);
                    startActivity(intent);


                }
            });
        }

        /**
         * The annotation makes demo.toString() in page script return "demo".
         */
        @Override @JavascriptInterface
        public String toString() {
            return "demo";
        }
    }

    /**
     * Must be called on the UI thread while the fragment is attached, since it needs
     * getActivity(). The dialog cannot be cancelled with back or an outside touch, so only "Go
     * Back" closes it.
     */
    public void alertDialog(final String title, final String Message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(Message)
                .setCancelable(false)
                .setNegativeButton("Go Back",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                })
        ;

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
