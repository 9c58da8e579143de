/*
 * Shows a member web portal inside a WebView. It passes the signed-in user's identifiers to the
 * portal as query parameters and lets the portal's scripts open native screens. On view creation,
 * initUI reads the "login_data" and "membership_data" preferences into fields, sets up the
 * WebView, and loads a start page chosen by loadWebView from the host activity's intent extras.
 * HelloWebViewClient then intercepts each link. It logs out when no member key is stored, sends
 * other hosts to outside apps, and reloads member-host links with the identifiers added.
 * DemoJavaScriptInterface posts page-script calls to mHandler, which starts the native activities.
 * A two-press back scheme runs through the key listener, handler and onBackPressed.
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
import com.quaremex.v1306.utilities.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment hosting the portal WebView, with swipe-to-refresh that reloads the current page.
 */
public class hwWebViewSummaryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares it and other classes can read it without holding this
     * fragment. initUI overwrites it from "login_data" each time a view is created.
     */
    public static String usercode;
    /**
     * Set from the "dashboard_mode" extra in loadWebView and handed on by clickMapDashboard. It
     * stays null when the intent carries no extras.
     */
    String sDashboardMode;
    private WebView mWebView;
    ProgressDialog progressDialog;
    Context context;
    Boolean refresh;
    private SwipeRefreshLayout swipeLayout;
    private String userCode;
    private String memberID;
    private String employeeID;
    public static String member_url_web_services;
    /**
     * Base for the default to-do page. If it is absent, string concatenation puts the literal text
     * "null" at the front of the URL.
     */
    private String member_url;
    SubMenu subMenu1;
    private Menu mainMenu;
    private String requestedJobCostURL;
    public static String defaultModule;
    public static String memberKey;
    public static String userName;
    /**
     * Pending upload callback from one of the openFileChooser overloads. onActivityResult hands it
     * a single result and clears it, so each chooser gets exactly one answer.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Has the same value as REQUEST_IMAGE_CAPTURE. onActivityResult therefore also checks that
     * mUploadMessage is non-null before treating a result as a file choice.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final String LOG_TAG = "WebViewDemo";
    private static final int RELOAD_DASHBOARD_RESULTCODE = 2;

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private Uri imageUri;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment. JavaScript
     * bridge methods arrive on a WebView background thread, so they post their work here to start
     * activities on that Looper's thread.
     */
    private Handler mHandler = new Handler();

    ProgressBar pd = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Must be assigned before initUI, which configures this WebView and starts the first load.
        mWebView = (WebView) view.findViewById(R.id.webView);
        initUI(view);
        return view;
    }

    /**
     * Returns a fragment with no arguments bundle. All of its setup comes later from preferences
     * and the host activity's intent.
     */
    public static hwWebViewSummaryFragment newInstance(String param1, String param2) {
        hwWebViewSummaryFragment fragment = new hwWebViewSummaryFragment();
        return fragment;
    }

    /**
     * Needs two back presses within 2000 ms. The first press sets the flag, shows a toast and
     * schedules the flag's reset. A second press inside that window either steps back in WebView
     * history or, when there is none, passes the press to the activity. Key events reach this
     * method through handler message 1.
     */
    public void onBackPressed() {

        if (mWebView.canGoBack()) {
            if (doubleBackToExitPressedOnce) {
                mWebView.goBack();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this.getActivity(), "Please click BACK again to go back", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so a press after that delay counts as a new first
            // press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.getActivity().onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this.getActivity(), "Please click BACK again to exit out of the app.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }


    }

    /**
     * One flag serves both branches, so the second press may come after the history state has
     * changed.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Message 1 runs onBackPressed one loop turn after the key listener sends it, outside the key
     * dispatch. Any other message value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Loads the stored credentials and URLs into fields, wires up swipe refresh, configures the
     * WebView and its listeners, starts the first page, and then installs the navigation and
     * chrome clients.
     */
    private void initUI(View view) {
        FrameLayout frameLayout;
        WebSettings webSettings;

        // Keys that are missing come back as null. Later URL building turns these into the text
        // "null" rather than failing.
        SharedPreferences loginData = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        defaultModule = loginData.getString("defaultModule", null);
        memberKey = loginData.getString("memberKey", null);
        usercode = loginData.getString("userCode", null);
        userName = loginData.getString("userName", null);

        SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = membershipData.getString("member_url_web_services", null);


        // These instance fields are what loadWebView reads when it adds mi, ei, en and uID to the
        // start URL.
        userCode = loginData.getString("userCode", null);
        memberKey = loginData.getString("memberKey", null);
        memberID = loginData.getString("memberID", null);
        employeeID = loginData.getString("employeeID", null);
        userName = loginData.getString("userName", null);
        loginData.getString("defaultModule", null);
        loginData.getBoolean("loginValid", true);
        member_url = membershipData.getString("member_url", null);


        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        refresh = false;
        ActivityCompat.invalidateOptionsMenu(getActivity());
        // Requires the host activity's layout to contain R.id.container. Its direct children are
        // made non-focusable so key focus stays with the WebView.
        frameLayout = (FrameLayout) getActivity().findViewById(R.id.container);

        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            frameLayout.getChildAt(i).setFocusable(false);
        }

        webSettings = mWebView.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.getJavaScriptEnabled();
        // Script must be on for the page to reach the "demo" bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Exposes the bridge to page script as window.demo. On API 17 and later, only methods
        // marked @JavascriptInterface can be called from script.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(getActivity()), "demo");
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.setClickable(true);
        mWebView.requestDisallowInterceptTouchEvent(true);
        // Gives the WebView focus on press and release when it lacks focus. Returning false still
        // lets the WebView handle the touch itself.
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

        // Consumes the back key on both down and up. Only the down event sends message 1, so one
        // physical press triggers onBackPressed once. Other keys return false and keep their
        // default handling.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        handler.sendEmptyMessage(1);
                        return true;
                }
                return false;
            }
        });

        loadWebView();
        mWebView.setWebViewClient(new HelloWebViewClient());
        // A WebView holds one chrome client at a time, so this replaces the MyWebChromeClient set
        // above, and that class's alert handling no longer applies.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Older WebView versions look up these openFileChooser overloads by signature. Each
            // one stores the callback and opens a chooser under FILECHOOSER_RESULTCODE, and
            // onActivityResult delivers the pick.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                hwWebViewSummaryFragment.this.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This two-argument form accepts any MIME type; the other two overloads limit the
                // choice to images.
                i.setType("*/*");
                hwWebViewSummaryFragment.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                hwWebViewSummaryFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

        });
    }

    /**
     * Picks the start URL in priority order from the intent extras: srURL, then summary_url, then
     * requested_url, and otherwise the to-do page under member_url. The user identifiers are added
     * to whichever is chosen, and with no extras at all the to-do page is loaded.
     */
    private void loadWebView() {
        String requestedURL;
        String URLWithParameter = "";

        /*get extras from the activity*/
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            sDashboardMode = "";
            requestedURL = bundle.getString("requested_url");
            requestedJobCostURL = bundle.getString("requested_job_cost_url");
            sDashboardMode = bundle.getString("dashboard_mode");
            String service_type = bundle.getString("service_type");
            String tracking_id = bundle.getString("currentAddress");
            String URLRequiredParameter = bundle.getString("srURL");
            String SummaryURLRequiredParameter = bundle.getString("summary_url");
/*add extra parameters to the submitted request*/
            URLWithParameter = URLRequiredParameter + tracking_id + "&svcTypeCode=" + service_type;
            if (URLRequiredParameter != null) {
                // A '?' after position 0 means a query string already exists, so the parameters
                // are joined with '&'. In the example above that gives "…&svcTypeCode=W&mi=…".
                mWebView.loadUrl(URLWithParameter + (URLWithParameter.indexOf('?') > 0 ? "&mi=" : "?mi=") + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
            } else if (SummaryURLRequiredParameter != null) {
                // Always joins with '&', so summary_url is expected to already carry a query
                // string.
                mWebView.loadUrl(SummaryURLRequiredParameter + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
            } else if (requestedURL != null) {
                // Always starts with '?', so requested_url is expected to have no query string
                // yet.
                mWebView.loadUrl(requestedURL + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);
            } else {
                // Unlike the other branches, this also sends ec, carrying the same user code as
                // uID.
                mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
            }
        } else {
            // With no extras, the to-do page gets ec but no uID.
            String ToDoURL = member_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode;
            mWebView.loadUrl(ToDoURL);
        }
    }

    /**
     * Acts only on file-chooser results while a callback is pending. A cancelled pick or one with
     * no data delivers null, then the callback is dropped so a later result cannot reach it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // A null data intent or any result other than RESULT_OK both count as "nothing
            // chosen".
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Routes link navigation, enforces the stored login, and shows a progress dialog for each
     * load.
     */
    private class HelloWebViewClient extends WebViewClient {
        /**
         * One dialog is shared by the navigation, page start, page finish and SSL callbacks, so
         * each checks isShowing or null before creating or dismissing it.
         */
        private ProgressDialog dialog = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle("");
                dialog.show();
            }

            Context context = getActivity();
            String SHARED_PREFERENCE_FILE_NAME = "login_data";
            SharedPreferences loginData = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            String userCode = loginData.getString("userCode", null);
            String memberKey = loginData.getString("memberKey", null);
            String memberID = loginData.getString("memberID", null);
            String employeeID = loginData.getString("employeeID", null);
            String userName = loginData.getString("userName", null);
            loginData.getBoolean("loginValid", true);
            // A missing member key counts as signed out: the user is sent to login and this
            // activity finishes.
            if (memberKey == null) {
                logoutintent();
                dialog.dismiss();
                return true;
            }

            // Hosts outside the configured portal URLs open through ACTION_VIEW. If no app can
            // handle one, the exception is swallowed and the tap does nothing.
            if (!isMemberHost(url)) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

            // Append with & when the URL already has a query string, otherwise start one with ?
            if (url.indexOf('?') > 0) {
                // For example, "…/x?a=1" becomes "…/x?a=1&mi=7&ei=3&en=J%20D&ec=U&uID=U".
                // Uri.encode turns a space in the name into %20.
                view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
            } else {
                view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&ec=" + userCode + "&uID=" + userCode);
            }
            return true;
        }

        /**
         * True when the URL's host matches, ignoring case, the host of any of six configured URLs:
         * three from membership preferences and three from the intent extras. Null entries are
         * skipped. A URL with no host, such as a relative or scheme-only one, returns false.
         */
        private boolean isMemberHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            Bundle extras = getActivity().getIntent().getExtras();
            // The extras are read at call time from the activity's current intent, so hosts named
            // in a replaced intent stop matching.
            String[] knownUrls = {
                    membershipData.getString("member_url", null),
                    membershipData.getString("member_url_inspections", null),
                    membershipData.getString("member_url_web_services", null),
                    extras != null ? extras.getString("requested_url") : null,
                    extras != null ? extras.getString("srURL") : null,
                    extras != null ? extras.getString("summary_url") : null
            };
            for (String known : knownUrls) {
                if (known != null && host.equalsIgnoreCase(Uri.parse(known).getHost())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Stops the swipe spinner, closes the shared dialog and empties the cache after every
         * finished page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (dialog == null) {
                return;
            } else if (dialog != null || !dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (final Exception ignored) {
                }

            }

            // Clears the WebView's resource cache, disk files included, so later pages are fetched
            // again from the network.
            view.clearCache(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Context context = getActivity();
            String SHARED_PREFERENCE_FILE_NAME = "login_data";
            SharedPreferences loginData = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);

            String memberKey = loginData.getString("memberKey", null);
            if (memberKey == null) {
                logoutintent();
                return;
            }
            super.onPageStarted(view, url, favicon);
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(hwWebViewSummaryFragment.this.getActivity());
                dialog.setTitle("");
                dialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate and stops the load. The dialog is closed here
            // because onPageFinished may not close it in this case.
            handler.cancel();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }


    }

    /**
     * Walks the view tree depth-first. Only leaf SurfaceViews are changed, getting a background
     * with zero alpha, which is fully transparent.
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

    @Override
    public void onRefresh() {
        String url = mWebView.getUrl();
        mWebView.loadUrl(url);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }

    // Methods exposed to the page's JavaScript as the "demo" object
    class DemoJavaScriptInterface implements JavascriptCallback {
        /**
         * Marked as callable from script, so demo.toString() in the page returns "demo".
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "demo";
        }

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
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

        @JavascriptInterface
        public void clickOnAndroid() {

            mHandler.post(new Runnable() {
                public void run() {
                    // Opens the map screen with no extras.
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void clickMenuSR() {

            mHandler.post(new Runnable() {
                public void run() {
                    // The "action" extra tells hwmServiceTypes which flow to show; clickMenuSO
                    // sends "SO" instead.
                    Intent intent = new Intent(getActivity(), hwmServiceTypes.class);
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
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "DASHBOARD");
                    // Passes on the mode this fragment was opened with, which is null if the
                    // intent had no extras.
                    bundle.putString("dashboard_mode", sDashboardMode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initDashboard() {

            mHandler.post(new Runnable() {
                public void run() {
                    // Restarts the main screen and finishes this activity so it does not stay on
                    // the back stack.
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
                    bundle.putString("action", "SO");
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
                    bundle.putString("action", "SANITATION");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initTapMap(final String trackingid, final String action, final String servicetype) {

            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), hwmMapActivity.class);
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
        public void initPopupURL(String args) {
            final String requestedURLName = args;
            mHandler.post(new Runnable() {
                public void run() {
                    SharedPreferences loginData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String memberURL = loginData.getString("member_url", null);
                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    // Joins member_url, "hwmCMMS/" and the page name directly, so member_url needs
                    // its own trailing separator. For example, "…/" plus "a.aspx" gives
                    // "…/hwmCMMS/a.aspx".
                    bundle.putString("requested_job_cost_url", memberURL + "hwmCMMS/" + requestedURLName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initPopupFullURL(String args) {
            final String requestedURLName = args;
            mHandler.post(new Runnable() {
                public void run() {
                    SharedPreferences loginData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    loginData.getString("member_url", null);
                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle bundle = new Bundle();
                    // The script-supplied string is passed as the full URL, unchanged.
                    bundle.putString("requested_job_cost_url", requestedURLName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void retryConnection() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (!getActivity().isFinishing()) {
                        Intent intent = new Intent(getActivity().getIntent());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void cameraAndroid(final String wosoid, final String module, final String path, final String url) {

            mHandler.post(new Runnable() {
                public void run() {
                    String encodedPath = "";
                    try {
                        // Form-encodes the path as UTF-8, so spaces become '+' and '/' becomes
                        // %2F. If encoding throws, the path is sent as an empty string.
                        encodedPath = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    bundle.putString("path", encodedPath);
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }


        public void takeScreenShotWebView() {
            mHandler.post(new Runnable() {
                public void run() {
                    // The pattern gives day, month, year, 12-hour hour, minutes and seconds with
                    // no AM/PM marker, so the same clock time in the morning and afternoon
                    // produces the same name.
                    String key = "ddMMyyyyhhmmss";
                    String fileName = "camera_snap" + new SimpleDateFormat(key).format(new Date()) + ".jpg";
                    RestClient.takeScreenShot_a(getActivity(), fileName);

                }
            });
        }

        /**
         * Runs on the calling thread without posting. resolveActivity guards against having no
         * camera app, in which case nothing happens. The result returns under request code 1.
         */
        public void takePicture() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }
        }

        /**
         * Opens the upload screen with only the work-order id and module, without the path and url
         * that cameraAndroid adds.
         */
        public void uploadAndroid(final String wosoid, final String module) {

            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }


    public void initExecutiveDashboard() {

    }

    /*
       initialize GIS Assets
     */
    public void initAssetsMap() {
        // Opens the GIS screen with no extras.
        Intent intent = new Intent(getActivity(), GisActivity.class);
        startActivity(intent);
    }

    public void initAddAssetMap() {

    }

    public void initSanitationMap() {
        // Same launch as the bridge method of this name, but run directly on the caller's thread.
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "SANITATION");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initMap() {
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        startActivity(intent);
    }

    public void initGasPilotTurnOnOff() {
        // This and the next three launchers send the same value as both "action" and
        // "service_type" to the map screen.
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "GAS_PILOT");
        bundle.putString("service_type", "GAS_PILOT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initIncidentTracker() {
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "INCIDENT");
        bundle.putString("service_type", "INCIDENT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initProjectAssessment() {
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "PROJECT");
        bundle.putString("service_type", "PROJECT");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initWaterValveTurnOnOff() {
        Intent intent = new Intent(getActivity(), hwmMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "WATER_VALVE");
        bundle.putString("service_type", "WATER_VALVE");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initInspections()

    {
        // Loads the inspections home page into this WebView. Preferences are read fresh, and the
        // query parameters match the srURL branch of loadWebView but without ec.
        String key = "login_data";

        Context context = getActivity();
        SharedPreferences loginData = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String userCode = loginData.getString("userCode", null);
        loginData.getString("memberKey", null);
        String memberID = loginData.getString("memberID", null);
        String employeeID = loginData.getString("employeeID", null);
        String userName = loginData.getString("userName", null);
        loginData.getString("defaultModule", null);

        SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        membershipData.getString("member_url", null);
        String urlInspections = membershipData.getString("member_url_inspections", null);
        membershipData.getString("member_url_executive", null);
        membershipData.getString("member_url_web_services", null);

        // A missing inspections URL makes the load start with the text "null".
        mWebView.loadUrl(urlInspections + getString(R.string.inspections_home) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + Uri.encode(userName) + "&uID=" + userCode);

    }

    /**
     * Called when no member key is stored. CLEAR_TOP removes any activities above an existing
     * LoginActivity in its task, and finishing this activity keeps the portal screen from staying
     * behind the login.
     */
    public void logoutintent() {
        Intent intent;
        intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish(); //close the current activity on logout
    }

    /**
     * Called when leaving the activity
     */

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        SharedPreferences loginData = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        loginData.getBoolean("loginValid", true);
    }

    /**
     * Called before the activity is destroyed
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void alertDialog(String title, final String messagedes) {
        // Built with setCancelable(false), so back and outside taps do not close it; only "Go
        // Back" dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.
                setMessage(messagedes).
                setCancelable(false).
                setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


}
