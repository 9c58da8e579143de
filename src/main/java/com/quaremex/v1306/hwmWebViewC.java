/*
 * Hosts the member web portal in a WebView and connects it to native screens. initUI reads session
 * and membership values from the login_data and membership_data preferences, picks a start URL
 * from intent extras, and appends member, employee and user parameters to it. HelloWebViewClient
 * shows a progress dialog per load, checks the stored member key, re-adds those parameters to each
 * member-host link and sends other hosts to an external app. Page script reaches native code
 * through the object registered as demo, whose methods post work to the UI-thread handler to open
 * map, service-type and upload screens. Logout wipes both preference files and the cookies, then
 * opens the login screen.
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
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quaremex.v1306.gis.GisActivity;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.utilities.MemberHosts;
import com.quaremex.v1306.utilities.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class hwmWebViewC extends AppCompatActivity {

	private static final String LOG_TAG = "WebViewDemo";
	/**
	 * Static, so these values are shared by every instance and visible to other classes; initUI
	 * fills them from preferences on each create.
	 */
	public static String defaultModule;
	public static String memberKey,
            usercode,
            userName,
            member_url_web_services;
	ProgressBar pd = null;
	private Menu mainMenu;
	/**
	 * Chooses the refresh item's look in onCreateOptionsMenu: true shows the refresh_menuitem
	 * action view, false the plain icon. It is a boxed Boolean, so it must be set before the menu
	 * is built or unboxing throws; initUI sets it to false.
	 */
	Boolean refresh;
	/**
	 * The Activity reference handed to RestClient.takeScreenShot_a from inside the JavaScript
	 * interface.
	 */
	Activity wvAct = this;

	private WebView mWebView;
	/**
	 * Per-instance copies of the login values, used to build the mi, ei, en, ec and uID query
	 * parameters on loaded URLs.
	 */
	private String memberID,
        employeeID,
        userCode,
        member_url,
        requestedJobCostURL;
	ProgressDialog progressDialog;

	Context context;
    /**
     * Holds the submenu whose own item serves as the LOGOUT action.
     */
    SubMenu subMenu1;

	ActionBar actionBar;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted to it from
     * the JavaScript bridge run on the UI thread.
     */
    private Handler mHandler = new Handler();
    String sDashboardMode;
    /**
     * Pending chooser callbacks: mUploadMessage for the older openFileChooser path,
     * mFilePathCallback for onShowFileChooser. onActivityResult answers each one once and then
     * sets it to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private Uri imageUri;
    /**
     * Request codes checked in onActivityResult: file chooser results come back under 1, the to-do
     * reload under 2.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int RELOAD_DASHBOARD_RESULTCODE = 2;
    private final static int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Set by a first BACK press at the root page and reset 2000 ms later; a second press while it
     * is true exits.
     */
    private boolean doubleBackToExitPressedOnce;
    
    @Override
    public void onBackPressed() {
        // BACK walks the WebView's page history first and only reaches the exit logic when there
        // is none left.
        if (mWebView.canGoBack() == true) {
            mWebView.goBack();
        } else {
	        if (doubleBackToExitPressedOnce) {
		        super.onBackPressed();
		        return;
	        }

	        doubleBackToExitPressedOnce = true;
	        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

	        // Example: BACK at 0 ms shows the toast and BACK at 1500 ms exits, while BACK at 2500
	        // ms only shows the toast again because the flag was cleared at 2000 ms.
	        new Handler().postDelayed(new Runnable() {

		        @Override
		        public void run() {
			        doubleBackToExitPressedOnce=false;
		        }
	        }, 2000);
        }
    }

    /**
     * Builds menu_main, then adds a Refresh item and a LOGOUT item, both shown in the action bar.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		mainMenu = menu;

		// The local name shadows the refresh field; this.refresh below reads the field.
		final MenuItem refresh = menu.add(0, R.id.hwmrefresh,2, "Refresh");
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (this.refresh)
			refresh.setActionView(R.layout.refresh_menuitem);
		else
			refresh.setIcon(R.drawable.ic_refresh);

		// The submenu's own item, titled LOGOUT, acts as a button; its listener runs logout and
		// returns true to consume the click.
		final MenuItem logout = (subMenu1 = menu.addSubMenu("")).getItem();
		logout.setTitle("LOGOUT");

		logout.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		logout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				logout();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets result code 100 for the activity that started this one, wipes the stored session and
	 * membership data and the cookies, then opens the login screen and finishes.
	 */
	public void logout() {
		setResult(100);
		// clear SharedPreferences
		SharedPreferences.Editor editor = getSharedPreferences("login_data", MODE_PRIVATE).edit();
		// remove cookies
		CookieSyncManager.createInstance(this);
		// Clearing every cookie ends the portal session held inside the WebView, not only the
		// values stored in preferences.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeAllCookie();

		editor.remove("memberKey");
		editor.remove("memberID");
		editor.remove("employeeID");
		editor.remove("userCode");
		editor.remove("userName");
		editor.remove("loginValid");

		// clear() wipes every key in the file at commit, including ones not removed by name above
		// such as defaultModule; commit() writes synchronously before the login screen opens.
		editor.clear();
		editor.commit();
		SharedPreferences.Editor mEditor = getSharedPreferences("membership_data", MODE_PRIVATE).edit();
		mEditor.remove("member_url");
		mEditor.remove("member_url_inspections");
		mEditor.remove("member_url_executive");
		mEditor.remove("member_url_web_services");
		mEditor.remove("userName");
		mEditor.remove("membershipValid");
		mEditor.clear();
		mEditor.commit();
		logoutintent();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.hwmrefresh) {
			// Reloads through page script instead of WebView.reload, so the page reloads its own
			// current location.
			mWebView.loadUrl("javascript:window.location.reload( true )");
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// New-style chooser: parseResult yields the chosen Uris, or null on cancel; the callback
		// is then cleared so the next onShowFileChooser starts fresh.
		if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			mFilePathCallback = null;
			return;
		}
		// Legacy chooser: a cancelled pick or a missing intent sends null, which still releases
		// the page's pending upload.
		if(requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}

			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

        if(requestCode == 100){
	        logout();
        }
        // Returns the view to the to-do list with the member parameters initUI also appends.
        if(requestCode == RELOAD_DASHBOARD_RESULTCODE){
            mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + enc(userName) + "&ec=" + userCode);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hiperweb);

        initUI();
	}

    /**
     * Reads the stored session, configures the WebView, loads the start page and installs the
     * clients. userCode, memberID, employeeID and userName land in instance fields used for URLs,
     * while the static copies serve other classes.
     */
    private void initUI(){
        SharedPreferences login_data = getSharedPreferences("login_data", MODE_PRIVATE);
        defaultModule = login_data.getString("defaultModule", null);
        memberKey = login_data.getString("memberKey", null);
        usercode = login_data.getString("userCode", null);
        userName = login_data.getString("userName", null);
        SharedPreferences membership_data = getSharedPreferences("membership_data", MODE_PRIVATE);
        member_url_web_services = membership_data.getString("member_url_web_services", null);
        userCode = login_data.getString("userCode", null);
        memberKey = login_data.getString("memberKey", null);
        memberID = login_data.getString("memberID", null);
        employeeID = login_data.getString("employeeID", null);
        userName = login_data.getString("userName", null);
        defaultModule = login_data.getString("defaultModule", null);
        // Defaults to true, so a missing flag does not log out; only an explicit false does.
        Boolean loginValid =login_data.getBoolean("loginValid", true);
        member_url = membership_data.getString("member_url", null);
        setProgressBarVisibility(false);
        if (!loginValid) logout();

        refresh = false;
        // Rebuilds the action bar menu so the refresh item reflects refresh being false.
        ActivityCompat.invalidateOptionsMenu(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("   To Do List");
        // wire up the webview
        mWebView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings(); webSettings.setSavePassword(true); webSettings.setSaveFormData(true);
        mWebView.getSettings().getJavaScriptEnabled(); webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 50 means the page first appears at 50 percent zoom; with the wide view port the page's
        // viewport meta tag sets its layout width.
        mWebView.setInitialScale(50 );
        mWebView.getSettings().setUseWideViewPort( true );
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Page script reaches DemoJavaScriptInterface as window.demo, for example
        // demo.clickMenuSR().
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(this), "demo");
        // linking to site gathered from parameters passed in
        Bundle _extras = getIntent().getExtras();
        if (_extras != null)
        {
            // Start URL priority: srURL, then requested_job_cost_url, then requested_url, then the
            // to-do list. The job cost URL is joined with & so it must already carry a query,
            // while requested_url gets a ?.
            sDashboardMode = "";
            String requestedURL = _extras.getString("requested_url");
            requestedJobCostURL = _extras.getString("requested_job_cost_url");
            // Overwrites the empty string set above, so a missing dashboard_mode extra leaves the
            // field null.
            sDashboardMode =_extras.getString("dashboard_mode");
            String sService_type = _extras.getString("service_type");
            String sUrlParameters = _extras.getString("currentAddress");
            String sUrl = _extras.getString("srURL");
            // Example: srURL A?x=1, currentAddress &addr=5 and service_type GAS give
            // A?x=1&addr=5&svcTypeCode=GAS, followed by mi, ei, en and uID. It is built before the
            // null check but used only when srURL is present.
            String finalUrl = sUrl + sUrlParameters + "&svcTypeCode=" + sService_type;

            // Each value passes through enc, so a missing value travels as the text null.
            if (sUrl != null)
                mWebView.loadUrl(finalUrl + "&mi=" + enc(memberID) + "&ei=" + enc(employeeID) + "&en=" + enc(userName) + "&uID=" + enc(userCode));
            else if( requestedJobCostURL != null)
                mWebView.loadUrl(requestedJobCostURL + "&mi=" + enc(memberID) + "&ei=" + enc(employeeID) + "&en=" + enc(userName) + "&uID=" + enc(userCode));
            else if (requestedURL != null)
                mWebView.loadUrl(requestedURL + "?mi=" + enc(memberID) + "&ei=" + enc(employeeID) + "&en=" + enc(userName) + "&uID=" + enc(userCode));
            else
                mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "?mi=" + enc(memberID) + "&ei=" + enc(employeeID) + "&en=" + enc(userName) + "&ec=" + enc(userCode) + "&uID=" + enc(userCode));
        }
        else
        {
            // Without extras the to-do list opens, and its URL is logged under LOG_TAG.
            String url = member_url + getString(R.string.to_do_list) + "?mi=" + enc(memberID) + "&ei=" + enc(employeeID) + "&en=" + enc(userName) + "&ec=" + enc(userCode);
            Log.d(LOG_TAG, url);
            mWebView.loadUrl(url);
        }
        // From here member-host links go through shouldOverrideUrlLoading, which appends the
        // session parameters again.
        mWebView.setWebViewClient(new HelloWebViewClient());
        // A WebView holds one chrome client, so this replaces the MyWebChromeClient set above;
        // from here file choosers are handled here and alerts get the WebView's default handling.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null first,
                // since WebView expects each one to be answered.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                hwmWebViewC.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                // true tells WebView the app shows the chooser itself and will answer
                // filePathCallback from onActivityResult.
                return true;
            }

            // hidden WebChromeClient file chooser callbacks, so no @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                hwmWebViewC.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                hwmWebViewC.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                hwmWebViewC.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
            }
        });
    }

    /**
     * URL-encodes as UTF-8 form data, and String.valueOf turns null into the text null. Example:
     * Ann Lee becomes Ann+Lee, a&b becomes a%26b, null becomes null.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

	/**
	 * Walks the view tree depth first, entering nested ViewGroups recursively, and gives every
	 * SurfaceView a fully transparent background.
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
     * These init methods open hwmMapActivity with an action extra and, for some, a matching
     * service_type.
     */
    public void initSanitationMap() {
        Intent intent0 = new Intent(hwmWebViewC.this,
                hwmMapActivity.class);
        Bundle b0 = new Bundle();
        b0.putString("action", "SANITATION");
        intent0.putExtras(b0);
        startActivity(intent0);
    }

    /**
     * Opens the map screen with no extras.
     */
    public void initMap() {
        startActivity(new Intent(hwmWebViewC.this,
                hwmMapActivity.class));
    }

    public void initGasPilotTurnOnOff() {
        Intent intent = new Intent(hwmWebViewC.this,
                hwmMapActivity.class);
        Bundle b = new Bundle();
        b.putString("action", "GAS_PILOT");
        b.putString("service_type", "GAS_PILOT");
        intent.putExtras(b);
        startActivity(intent);
    }

    public void initIncidentTracker() {
        Intent intent = new Intent(hwmWebViewC.this,
                hwmMapActivity.class);
        Bundle b = new Bundle();
        b.putString("action", "INCIDENT");
        b.putString("service_type", "INCIDENT");
        intent.putExtras(b);
        startActivity(intent);
    }

    public void initProjectAssessment() {
        Intent intent = new Intent(hwmWebViewC.this,
                hwmMapActivity.class);
        Bundle b = new Bundle();
        b.putString("action", "PROJECT");
        b.putString("service_type", "PROJECT");
        intent.putExtras(b);
        startActivity(intent);
    }

    public void initWaterValveTurnOnOff() {
        Intent intent = new Intent(hwmWebViewC.this,
                hwmMapActivity.class);
        Bundle b = new Bundle();
        b.putString("action", "WATER_VALVE");
        b.putString("service_type", "WATER_VALVE");
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Opens GisActivity with no extras.
     */
    public void initAssetsMap() {
        startActivity(new Intent(hwmWebViewC.this,
                GisActivity.class));
    }

    public void initAddAssetMap() {
        startActivity(new Intent(hwmWebViewC.this,
                hwmMapActivity.class));
    }

    /**
     * Re-reads the stored values into locals instead of using the fields, then loads the
     * inspections home page in this same WebView.
     */
    public void initInspections() {
        SharedPreferences login_data = getSharedPreferences("login_data", MODE_PRIVATE);
        final String userCode = login_data.getString("userCode", null);
        final String memberKey = login_data.getString("memberKey", null);
        final String memberID = login_data.getString("memberID", null);
        final String employeeID = login_data.getString("employeeID", null);
        final String userName = login_data.getString("userName", null);
        final String defaultModule = login_data.getString("defaultModule", null);
        SharedPreferences membership_data = getSharedPreferences("membership_data", MODE_PRIVATE);
        final String member_url = membership_data.getString("member_url", null);
        final String member_url_inspections = membership_data.getString("member_url_inspections", null);
        final String member_url_executive = membership_data.getString("member_url_executive", null);
        final String member_url_web_services = membership_data.getString("member_url_web_services", null);
        // open the inspections home page
        mWebView.loadUrl(member_url_inspections+getString(R.string.inspections_home) + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + enc(userName) + "&uID=" + userCode);
    }

    /**
     * CLEAR_TOP removes activities above an existing login screen, and finish drops this screen so
     * BACK cannot return to it.
     */
    public void logoutintent (){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags( Intent. FLAG_ACTIVITY_NEW_TASK);
        startActivity( intent );
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rechecks the flag each time the screen returns to the foreground, so a session marked
     * invalid elsewhere logs out here.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences login_data = getSharedPreferences("login_data", MODE_PRIVATE);
        Boolean loginValid = login_data.getBoolean("loginValid", true);
        if (!loginValid) { logout(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Not cancelable: BACK and taps outside do not close it, only Go Back does.
     */
    public void alertDialog(final String _title, String _message) {
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(_title);
	    builder.setMessage(_message)
			    .setCancelable(false)
			    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
					    dialog.cancel();
				    }
			    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }

    public void initExecutiveDashboard()
    {
    }

    /**
     * Shows a progress dialog while pages load, checks the stored session, and routes each link by
     * its host.
     */
    private class HelloWebViewClient extends WebViewClient {
	    /**
	     * At most one dialog is held at a time; null means none is open.
	     */
	    private ProgressDialog dialog = null;
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // Cancels the load on any certificate error and closes the progress dialog opened for
		    // it.
		    handler.cancel();
		    if (dialog != null) {
			    dialog.dismiss();
			    dialog = null;
		    }
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }

        @Override
	    public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
		    // Only a finish with a dialog open dismisses it and clears the cache; clearCache(true)
		    // also deletes the cache files on disk.
		    if (this.dialog == null) {
			    return;
		    }
		    // dismiss can throw if the window is already gone; the exception is dropped and the
		    // cache step still runs.
		    try {
			    this.dialog.dismiss();
			    this.dialog = null;
		    } catch (Exception e) {
		    }
		    view.clearCache(true);
	    }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SharedPreferences login_data = getSharedPreferences("login_data", MODE_PRIVATE);
            // no stored member key means the session is gone
            String memberKey = login_data.getString("memberKey", null);
            // With no member key the login screen opens before super is called or any dialog is
            // shown.
            if (memberKey==null){
                logoutintent();
                return;
            }
            super.onPageStarted(view, url, favicon);
            // A new dialog opens only if none is showing, so redirects do not stack dialogs.
            if ( dialog == null || !dialog.isShowing() ) {
                dialog = new ProgressDialog( hwmWebViewC.this );
                dialog.setTitle("");
                dialog.show();
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ( dialog == null || !dialog.isShowing() ) {
                dialog = new ProgressDialog( hwmWebViewC.this );
                dialog.setTitle("");
                dialog.show();
            }
            SharedPreferences login_data = getSharedPreferences("login_data", MODE_PRIVATE);
            final String userCode = login_data.getString("userCode", null);
            final String memberKey = login_data.getString("memberKey", null);
            final String memberID = login_data.getString("memberID", null);
            final String employeeID = login_data.getString("employeeID", null);
            final String userName = login_data.getString("userName", null);
            Boolean loginValid =login_data.getBoolean("loginValid", true);
            // With no member key the link is not loaded: the login screen opens and the dialog
            // just shown is closed.
            if (memberKey==null){
                logoutintent();
                dialog.dismiss();
                return true;
            }
            // Returning true in both branches stops the WebView from loading the original link
            // itself.
            if (!MemberHosts.isMemberHost(hwmWebViewC.this, url)) {
                // Pages on other hosts open in the browser, away from this view's bridge
                dialog.dismiss();
                try {
                    // Hands the link to any app that handles ACTION_VIEW; if none exists, the
                    // exception is printed and the link is dropped.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Example: P?a=1 becomes P?a=1&mi=..., while P becomes P?mi=...; ec and uID both carry
            // userCode.
            if(url.indexOf('?') > 0)
                view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + enc(userName) + "&ec=" + userCode + "&uID=" + userCode);
            else
                view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + enc(userName) + "&ec=" + userCode + "&uID=" + userCode);
            return true;
        }
    }
    
    /**
     * Logs each JavaScript alert and confirms it at once, so no dialog appears; returning true
     * marks the alert as handled.
     */
    final class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		    Log.d(LOG_TAG, message);

		    result.confirm();
		    return true;
	    }
    }

    class DemoJavaScriptInterface implements JavascriptCallback{

        Context mContext;

        /** Instantiate the interface and set the context */
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Lets the page end the session: logout clears storage and opens the login screen.
         */
        @JavascriptInterface
        public void  clickLogin(){
            mHandler.post(new Runnable() {
                public void run() {
                    logout();
                }
            });
        }

        @JavascriptInterface
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
	                Intent intent0 = new Intent(hwmWebViewC.this, hwmMapActivity.class);
	                startActivity(intent0);
                }
            });
        }

        @JavascriptInterface
        public void clickMenuSR() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this, hwmServiceTypes.class);
                    Bundle b0 = new Bundle();
                    b0.putString("action", "SR");
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        /**
         * Forwards sDashboardMode as received in this activity's extras, or null if there was
         * none.
         */
        @JavascriptInterface
        public void clickMapDashboard() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this, hwmMapActivity.class);
                    Bundle b0 = new Bundle();
                    b0.putString("action", "DASHBOARD");
                    b0.putString("dashboard_mode", sDashboardMode);
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        @JavascriptInterface
        public void clickMenuSO() {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this, hwmServiceTypes.class);
                    Bundle b0 = new Bundle();
                    b0.putString("action", "SO");
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        @JavascriptInterface
        public void initSanitationMap(){
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this,
                            hwmMapActivity.class);
                    Bundle b0 = new Bundle();
                    b0.putString("action", "SANITATION");
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        @JavascriptInterface
        public void initTapMap(String trackingid, String action, String servicetype){
            // Copied into finals captured by the posted Runnable; the values reach hwmMapActivity
            // unchanged.
            final String trackingId = trackingid;
            final String Action = action;
            final String Servicetype = servicetype;
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this, hwmMapActivity.class);
                    Bundle b0 = new Bundle();
                    b0.putString("tracking_id", trackingId);
                    b0.putString("action", Action);
                    b0.putString("service_type", Servicetype);
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        /**
         * Annotated, so page script calling demo.toString() receives demo.
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "demo";
        }

        public void retryConnection (){
            mHandler.post(new Runnable() {
                public void run() {
                    if(!isFinishing()) {
                        Intent intent0 = new Intent(hwmWebViewC.this, hwmWebViewC.class);
                        startActivity(intent0);
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void cameraAndroid(String wosoid, String module, String path,  String url) {
            final String _wosoid = wosoid;
            final String _module = module;
            final String _path = path;
            final String _url = url;

            mHandler.post(new Runnable() {
                public void run() {
                    // Stays empty if encoding fails. Example: the path a b/c becomes a+b%2Fc
                    // before it is passed as the path extra.
                    String newpath ="";
                    try {
                        newpath = URLEncoder.encode(_path,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent0 = new Intent(hwmWebViewC.this, UploadActivity.class);
                    Bundle b0 = new Bundle();
                    b0.putString("wosoid", _wosoid);
                    b0.putString("module", _module);
                    b0.putString("path", newpath);
                    b0.putString("url", _url);
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }

        public void takeScreenShotWebView() {
            mHandler.post(new Runnable() {
                public void run() {
                    // ddMMyyyyHHmmss yields fourteen digits, day first, so the name changes every
                    // second.
                    String mPath = "camera_snap" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ".jpg";
                    RestClient.takeScreenShot_a(wvAct, mPath);
                }
            });
        }

        public void takePicture () {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity avoids ActivityNotFoundException when no camera app is installed;
            // the result returns under REQUEST_IMAGE_CAPTURE.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }

        /**
         * Like cameraAndroid, but it sends only wosoid and module, with no path or url.
         */
        public void uploadAndroid(String wosoid,String module) {
            final String _wosoid = wosoid;
            final String _module = module;
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent0 = new Intent(hwmWebViewC.this, UploadActivity.class);
                    Bundle b0 = new Bundle();
                    b0.putString("wosoid", _wosoid);
                    b0.putString("module", _module);
                    intent0.putExtras(b0);
                    startActivity(intent0);
                }
            });
        }
    }
}
