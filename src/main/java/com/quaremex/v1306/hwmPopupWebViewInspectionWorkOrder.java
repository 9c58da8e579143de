/*
 * Shows a work-order or service-order web page in a WebView and surrounds it with an icon bar for
 * job-cost pages, photo upload, parts posting and status changes. initUI reads the login and
 * membership preferences and the launching intent's extras, then picks the first available URL:
 * srURL, then requested_job_cost_url, then requested_url, and otherwise the to-do list. Identity
 * query parameters are added only when MemberHosts.isMemberHost accepts the host. The jobcode and
 * module fields, taken from the extras, feed every icon handler, and sDashboardMode decides how
 * back and home leave the screen. Page scripts call the "demo" bridge, which posts to mHandler so
 * that other screens open on the UI thread.
 */
package com.quaremex.v1306;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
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
import com.quaremex.v1306.v11.utils.hwSignaturePad;
import com.quaremex.v1306.v11.workorder.PostParts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })

public class hwmPopupWebViewInspectionWorkOrder extends AppCompatActivity {

	// Used only by MyWebChromeClient to log page alert messages.
	private static final String LOG_TAG = "WebViewDemo";
	private WebView mWebView;
	// The no-argument Handler binds to the looper of the thread that builds the activity, which is
	// the main thread. Runnables posted from JavaScript bridge threads therefore run on the UI
	// thread.
	private Handler mHandler = new Handler();
	// Both come from the intent extras and stay null when there are none. A module of "WO" selects
	// woID query keys and hides the street-cut icon; any other value selects soID.
	private String module, jobcode;
    SubMenu subMenu1;
    ProgressBar pd=null;
    Activity activitys;
	// The activity itself, used as the Context for intents, dialogs and preferences, including
	// inside the inner classes.
	Context activity=this;
	ProgressDialog progressDialog;
	Context context;
	private ActionBar actionbar;
	private Menu mainMenu;
	// Set from the "dashboard_mode" extra and null without extras. "X".equals(null) is false, so a
	// null mode falls into the final else branch of the back and home handling.
	private String sDashboardMode;
	private String requestedURL;
	Boolean refresh;
	// Holds the status picker dialog, so an item click can cancel it before the comment dialog
	// opens.
	private Dialog dialog;
	// Holds return codes in the same order as the descriptions shown in the picker, so a list
	// position maps directly to a status code.
	private ArrayList<String> stringMarkerStatusArrayList;

	@SuppressLint("NewApi")
	public void onBackPressed() {
        // For UPLOAD, jobcode and module go back to the caller with RESULT_OK. RELOAD_DASHBOARD
        // brings MainActivity forward. Any other mode, including null, finishes with result code
        // 23, which this class's own onActivityResult treats as a request to reload.
        if ("UPLOAD".equals(sDashboardMode)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("jobcode",jobcode);
            returnIntent.putExtra("module",module);
            setResult(RESULT_OK,returnIntent);
            finish();
        } else if ("GIS".equals(sDashboardMode)) {
            finish();
		} else if ("SEARCH".equals(sDashboardMode)) {
			finish();
		} else if ("COMPLETED".equals(sDashboardMode)) {
			finish();
		} else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
			Intent intent = new Intent(hwmPopupWebViewInspectionWorkOrder.this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP finishes every activity above it
			// rather than stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			setResult(23);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean gotoMain = false;
		switch (item.getItemId()) {
			case R.id.hwmrefresh: {
                // Runs a script URL in the current page; reload(true) asks for a forced reload
                // instead of a cached copy.
                mWebView.loadUrl("javascript:window.location.reload( true )");
                return true;
			}
			// The up arrow follows the same mode rules as onBackPressed. The one difference is the
			// final else, which finishes without setting result 23.
			case android.R.id.home:
                if ("UPLOAD".equals(sDashboardMode)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("jobcode",jobcode);
                    returnIntent.putExtra("module",module);
                    setResult(RESULT_OK,returnIntent);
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
					Intent intent = new Intent(hwmPopupWebViewInspectionWorkOrder.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return true;
				} else {
					finish();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Always returns false, so no navigation item is ever reported as handled.
	public boolean onNavigationItemSelected(int itemPosition, long itemId){
		return false;
	}

	// Pending callback for the older openFileChooser overloads (a single Uri); mFilePathCallback
	// serves onShowFileChooser (a Uri array). Both are answered in onActivityResult under request
	// code 1.
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	// post_parts also starts PartsScan_a with request code 1, so its result arrives in the same
	// branches of onActivityResult.
	private final static int FILECHOOSER_RESULTCODE=1;
	private static final int ACTIVITY_FROM_UPLOAD = 3;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// parseResult turns the chooser result into a Uri array, or null when cancelled. The field
		// is cleared so that the next onShowFileChooser call does not answer a callback that is
		// already used.
		if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			mFilePathCallback = null;
			return;
		}
		if(requestCode==FILECHOOSER_RESULTCODE && mUploadMessage != null)
		{
			if (null == mUploadMessage) return;
			// A cancelled chooser or a result without data gives the page a null Uri.
			Uri result = intent == null || resultCode != RESULT_OK ? null	: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}else {
			// Any other result reloads the current URL. This includes request code 1 with no
			// pending file callback, such as a return from PartsScan_a.
			String currentURL = mWebView.getUrl();
			mWebView.loadUrl(currentURL);
		}

		// Result 23 also forces a script reload. This check runs after the branches above, so both
		// loads can happen for one result.
		if (resultCode == 23) {
			mWebView.loadUrl("javascript:window.location.reload( true )");
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initUI, because initUI and setBtns look views up by id.
        setContentView(R.layout.webview_inspection_work_order);

		initUI();
	}

	private void initUI () {
		// Missing keys give null, which string concatenation writes as "null" inside the query
		// parameters built below.
		SharedPreferences myPref = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		final String userCode = myPref.getString("userCode",null);
		final String memberKey = myPref.getString("memberKey",null);
		final String memberId = myPref.getString("memberID",null);
		final String empId = myPref.getString("employeeID",null);
		final String empName = myPref.getString("userName",null);
		final String defaultModule = myPref.getString("defaultModule",null);
		final Boolean loginValid = myPref.getBoolean("loginValid", true);

		final SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		// Base URL that the to-do list, job-cost and popup paths are appended to.
		final String member_url = myUrl.getString("member_url",null);

		refresh = false;
		actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(0xFF4585F0));
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);	
	   
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  	    // The extras are read here, before setBtns, because setBtns decides whether to show the
  	    // street-cut icon from module when it runs.
  	    Bundle extras = getIntent().getExtras();
      if (extras != null) {
			sDashboardMode = "";
			requestedURL = extras.getString("requested_url");
			String requested_job_cost_url = extras.getString("requested_job_cost_url");
			sDashboardMode = extras.getString("dashboard_mode");
			String from = extras.getString("service_type");
			String locationid = extras.getString("currentAddress");
			jobcode = extras.getString("jobcode");
			module = extras.getString("module");
        }

        setBtns();

		mWebView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		mWebView.getSettings().getJavaScriptEnabled();
		webSettings.setJavaScriptEnabled(true);
		// Every load goes to the network; onPageFinished also clears the cache after each page.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Starts at 50 percent zoom, and the wide viewport lets the page lay itself out at desktop
		// width.
		mWebView.setInitialScale(50);	
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Exposes DemoJavaScriptInterface to page scripts as window.demo. Only its
		// @JavascriptInterface methods can be called from the page.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");

		mWebView.requestFocus(View.FOCUS_DOWN);
		// Asking for focus on touch down and up lets text inputs in the page receive the keyboard.
		// Returning false leaves the touch for the WebView to handle normally.
		mWebView.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch( View view, MotionEvent event ) {
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		// URL precedence: srURL, then requested_job_cost_url, then requested_url, then the to-do
		// list.
		if (extras != null) {
			sDashboardMode = "";
			requestedURL = extras.getString("requested_url");
			String requested_job_cost_url = extras.getString("requested_job_cost_url");
			sDashboardMode = extras.getString("dashboard_mode");
			String from = extras.getString("service_type");
			String locationid = extras.getString("currentAddress");
			jobcode = extras.getString("jobcode");
			module = extras.getString("module");

			String srURL = extras.getString("srURL");
			// Built before the null check. For example, srURL "a?loc=", currentAddress "12" and
			// service_type "ST" give "a?loc=12&svcTypeCode=ST".
			String cmd = srURL + locationid + "&svcTypeCode=" + from;
			if (srURL != null) {
				// Identity parameters start with "&", so they rely on cmd already having a query
				// string. Non-member hosts get the bare URL.
				if (MemberHosts.isMemberHost(activity, srURL)) {
					mWebView.loadUrl(cmd + "&mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName) + "&uID=" + userCode);
				} else {
					mWebView.loadUrl(cmd);
				}
			}else if (requested_job_cost_url != null) {
				if (MemberHosts.isMemberHost(activity, requested_job_cost_url)) {
					// Job-cost pages also get &ec set to the user code, in addition to the
					// parameters the other branches add.
					mWebView.loadUrl(requested_job_cost_url + "&mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName) + "&uID=" + userCode + "&ec=" + userCode);
				} else {
					mWebView.loadUrl(requested_job_cost_url);
				}
			} else if (requestedURL != null) {
				if (MemberHosts.isMemberHost(activity, requestedURL)) {
					mWebView.loadUrl(requestedURL + "&mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName) + "&uID=" + userCode);
				} else {
					mWebView.loadUrl(requestedURL);
				}
			} else {
				mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "&mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName)+ "&ec=" + userCode + "&uID=" + userCode);
			}

		}else {
				// Without extras, sDashboardMode, jobcode and module stay null. The icons then
				// build URLs with "null" as the id, and back finishes with result 23.
				mWebView.loadUrl(member_url + getString(R.string.to_do_list) + "?mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName)+ "&ec=" + userCode);
		}

		// Links on the member hosts open in the WebView; other hosts open in a browser
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// WebView expects each file callback to be answered once. An earlier chooser that
				// is still pending is answered with null before the new callback is stored.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				// Returning true tells WebView that this client will answer filePathCallback, here
				// from onActivityResult.
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}

			// File chooser callbacks for file inputs in the page
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// These openFileChooser overloads are not overrides of public WebChromeClient
				// methods. Each stores a single-Uri callback that onActivityResult's second branch
				// answers.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"),FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),FILECHOOSER_RESULTCODE);

			}



		});
	}


	// Every icon handler reads member_url, jobcode and module when it is clicked, except
	// street-cut visibility, which is decided once here from module.
	private void setBtns() {

		ImageView cameraIcon = (ImageView) findViewById(R.id.iconCamera);
		ImageView materialIcon = (ImageView) findViewById(R.id.iconMaterial);
		ImageView holdIcon = (ImageView) findViewById(R.id.iconHold);
		ImageView laborIcon = (ImageView) findViewById(R.id.iconLabor);
		ImageView equipmentIcon = (ImageView) findViewById(R.id.iconEquipment);
		ImageView streetCutIcon = (ImageView) findViewById(R.id.iconStreetCut);

		ImageView nonstockIcon = (ImageView) findViewById(R.id.iconNonstock);

		// Opens hwmPopupWebView with a job-cost URL. For module "WO" and jobcode "42" the suffix
		// is "?action=MOBILE&woID=42&deptID=", with the department left empty.
		nonstockIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
				String member_url = myUrl.getString("member_url", null);
				SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
				String memberId = myDetails.getString("memberID", null);

				Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, hwmPopupWebView.class);
				Bundle b = new Bundle();

				if ("WO".equals(module)) {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_nonstock) +"?action=MOBILE&woID=" + jobcode + "&deptID=");
				} else {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_nonstock) +"?action=MOBILE&soID=" + jobcode + "&deptID=");
				}


				i.putExtras(b);
				startActivity(i);
			}
		});


		// Same URL pattern as the nonstock icon, but built on the wo_equipment resource.
		equipmentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
				String member_url = myUrl.getString("member_url", null);
				SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
				String memberId = myDetails.getString("memberID", null);

				Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, hwmPopupWebView.class);
				Bundle b = new Bundle();
				if ("WO".equals(module)) {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_equipment) +"?action=MOBILE&woID=" + jobcode + "&deptID=");
				} else {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_equipment) +"?action=MOBILE&soID=" + jobcode + "&deptID=");
				}
				i.putExtras(b);
				startActivity(i);
			}
		});

		// Street cut applies only to non-WO modules, and its URL always uses soID with no deptID.
		if ("WO".equals(module)) {
			streetCutIcon.setVisibility(View.GONE);
		}
		streetCutIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
				String member_url = myUrl.getString("member_url", null);
				SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
				String memberId = myDetails.getString("memberID", null);

				Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, hwmPopupWebView.class);
				Bundle b = new Bundle();
				b.putString("requested_job_cost_url", member_url + getString(R.string.wo_street_cut) +"?action=MOBILE&soID=" + jobcode);

				i.putExtras(b);
				startActivity(i);
			}
		});

			cameraIcon.setVisibility(View.VISIBLE);
            // Opens UploadActivity for the current job. It is started without a request code, so
            // no result comes back here.
            cameraIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, UploadActivity.class);
                    Bundle b = new Bundle();
                    b.putString("wosoid",jobcode);
                    b.putString("module", module);
                    i.putExtras(b);
                    startActivity(i);
                }
            });


		// Same URL pattern as the nonstock icon, but built on the wo_labor resource.
		laborIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
				String member_url = myUrl.getString("member_url", null);
				SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
				String memberId = myDetails.getString("memberID", null);

				Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, hwmPopupWebView.class);
				Bundle b = new Bundle();
				if ("WO".equals(module)) {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_labor) +"?action=MOBILE&woID=" + jobcode + "&deptID=");
				} else {
					b.putString("requested_job_cost_url", member_url + getString(R.string.wo_labor) +"?action=MOBILE&soID=" + jobcode + "&deptID=");
				}

				i.putExtras(b);
				startActivity(i);
			}
		});
		
		// Hands the job id and module to PostParts under the same extra keys that UploadActivity
		// uses.
		materialIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, PostParts.class);
                Bundle b = new Bundle();
                b.putString("wosoid", jobcode);
                b.putString("module", module);
                i.putExtras(b);
                startActivity(i);

            }
		});

		holdIcon.setVisibility(View.VISIBLE);
		// Asks GetMemberData for the "status" list. The callback turns it into a picker, and a
		// pick leads on to the comment dialog and SaveStatusTask.
		holdIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GetMemberData(hwmPopupWebViewInspectionWorkOrder.this, "status", "", new GetMemberData.FragmentCallback() {
					public void onTaskDone(String lResult) {
						try {
							SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = myDetails.edit();

							JSONObject obj;
							JSONArray arr;
							String[] statusStringArray={};

							// Wrapping the raw result in an object lets getJSONArray read it.
							// org.json accepts the single-quoted key. If lResult is not a JSON
							// array, including null, a JSONException follows and the error alert
							// is shown instead.
							obj = new JSONObject("{'MemberData':"+lResult+"}");
							arr = obj.getJSONArray("MemberData");
							statusStringArray = new String[arr.length()];

							ListView modeList = new ListView(hwmPopupWebViewInspectionWorkOrder.this);
							stringMarkerStatusArrayList = new ArrayList<String>();
							dialog = null;

							// Each element needs both return_code and return_description, or a
							// JSONException ends the loop. An empty array shows an empty picker.
							for (int i = 0; i < arr.length(); i++) {
								String return_code = arr.getJSONObject(i).getString("return_code");
								String return_description = arr.getJSONObject(i).getString("return_description");
								stringMarkerStatusArrayList.add(return_code);
								statusStringArray[i] = return_description;

								modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Picks the code at the clicked position from the parallel
										// list, so row 2's description maps to the third
										// return_code.
										String newStatusClick = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList
												.size()])[position];

										// dialog is the picker assigned below, created after this
										// listener but before any click can happen.
										if (dialog != null) {
											dialog.cancel();
										}

										alertDialogComments(hwmPopupWebViewInspectionWorkOrder.this, jobcode, module, newStatusClick, null);
									}
								});
							}

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(hwmPopupWebViewInspectionWorkOrder.this);
							alertDialog.setTitle("Select a Status");
							modeList.setAdapter(new ArrayAdapter<String>(hwmPopupWebViewInspectionWorkOrder.this,
									android.R.layout.simple_list_item_1, android.R.id.text1, statusStringArray));
							alertDialog.setView(modeList);
							// Stored in the field so that the item click handler can cancel the
							// picker.
							dialog = alertDialog.create();
							dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
							alertNotification(hwmPopupWebViewInspectionWorkOrder.this, "Error", "Unable to load the status list.");
						}
					}
				}).execute();
			}
		});


	}

	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface(Context c) {
			mContext = c;
		}
		Context mContext;
		/**
		 * This is not called on the UI thread. Post a runnable to start
		 * the activity on the UI thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			// Opens the map screen with no extras.
			mHandler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(activity, hwmMapActivity.class);
					hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
				}
			});
		}

		@JavascriptInterface
		public void initTapMap(final String trackingid, final String action, final String servicetype) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(activity, hwmMapActivity.class);
					Bundle b = new Bundle();
					b.putString("tracking_id", trackingid);
					b.putString("action", action);
					b.putString("service_type", servicetype);
					i.putExtras(b);
					hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
				}
			});
		}

        @JavascriptInterface
        public void clickMenuSR() {
            // Opens hwmServiceTypes with action "SR".
            mHandler.post(new Runnable() {
                public void run() {
                    Intent i = new Intent(activity, hwmServiceTypes.class);
					Bundle b = new Bundle();
					b.putString("action", "SR");
					i.putExtras(b);
                    hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
                }
            });
        }

		@JavascriptInterface
		public void clickMapDashboard() {
			// CLEAR_TOP reuses an existing map screen in the task. The current sDashboardMode is
			// passed on, and this screen finishes.
			mHandler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(activity, hwmMapActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putString("action", "DASHBOARD");
					b.putString("dashboard_mode", sDashboardMode);
					i.putExtras(b);
					hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
					finish();
				}
			});
		}

        @JavascriptInterface
        public void clickMenuSO() {
            // Always shows the user-rights denial. Dialogs must be built on the UI thread, which
            // is why even this call is posted.
            mHandler.post(new Runnable() {
                public void run() {
                    alertDialog("Invalid User Rights", "You do not have the proper user rights to use this feature.");
                }
            });
        }

        @JavascriptInterface
        public void initSanitationMap() {
            // Same intent as the activity's own initSanitationMap, but posted so that it is safe
            // to call from the bridge thread.
            mHandler.post(new Runnable() {
                public void run() {
                    Intent i = new Intent(activity, hwmMapActivity.class);
                    Bundle b = new Bundle();
                    b.putString("action", "SANITATION");
                    i.putExtras(b);
                    hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
                }
            });
        }


		@JavascriptInterface
		public void initDashboard() {
			// Starts MainActivity without CLEAR_TOP and then finishes this screen.
			mHandler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(activity, MainActivity.class);
					hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
					finish();
				}
			});
		}

        @JavascriptInterface
        public void initSignaturePad(final String wosoid, final String module) {
            mHandler.post(new Runnable() {
                public void run() {
                    Intent i = new Intent(activity, hwSignaturePad.class);
					Bundle b = new Bundle();
					b.putString("wosoid", wosoid);
					b.putString("module", module);
					i.putExtras(b);
                    hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
                }
            });
        }

        @JavascriptInterface
        public void retryConnection() {
            // Starts hwmWebViewC with no extras; this screen stays on the back stack.
            mHandler.post(new Runnable() {
                public void run() {
					Intent i = new Intent(activity, com.quaremex.v1306.hwmWebViewC.class);
					hwmPopupWebViewInspectionWorkOrder.this.startActivity(i);
                }
            });
         }

		@JavascriptInterface
		public void post_parts(String module_code,String wo_id) {
			// The bundle is built on the bridge thread and captured by the runnable. Request code
			// 1 matches FILECHOOSER_RESULTCODE, so with no file callback pending, the return
			// reloads the current page.
			final Bundle b = new Bundle();
			b.putString("wosoid", wo_id);
			b.putString("module", module_code);

			mHandler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(activity, PartsScan_a.class);
					i.putExtras(b);
					startActivityForResult(i,1);
				}
			});
		}

        @JavascriptInterface
        public void initPopupURL(final String url) {
            // Opens another copy of this activity. It receives member_url + "hwmCMMS/" + url as
            // its job-cost URL and no dashboard_mode, so its back button finishes with result 23.
            mHandler.post(new Runnable() {
                public void run() {
                    SharedPreferences myUrl = activity.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
                    String member_url = myUrl.getString("member_url",null);

                    Intent i = new Intent(activity, hwmPopupWebViewInspectionWorkOrder.class);
                    Bundle b = new Bundle();
                    b.putString("requested_job_cost_url", member_url + "hwmCMMS/" + url);

                    i.putExtras(b);
                    startActivity(i);
                }
            });
         }

		/**
		 * This is not called on the UI thread. Post a runnable to start
		 * the upload screen on the UI thread.
		 */
		@JavascriptInterface
		public void cameraAndroid(final String wosoid, final String module, final String path, final String url) {
			mHandler.post(new Runnable() {
				public void run() {

					// Stays empty if encoding fails. UTF-8 is a charset every Java platform must
					// support, so the catch is not expected to run.
					String encodedPath="";

					try {
						encodedPath = URLEncoder.encode(path, "utf-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					Intent i = new Intent(hwmPopupWebViewInspectionWorkOrder.this, UploadActivity.class);
					Bundle b = new Bundle();
					b.putString("wosoid",wosoid);
					b.putString("module", module);
					b.putString("path", encodedPath);
					b.putString("url", url);
					i.putExtras(b);
					startActivity(i);
				}
			});
		}

		@JavascriptInterface
		public String toString() { return "demo"; }
	}

	// Logs each page alert and confirms it at once, so no native dialog appears and the page
	// script goes on.
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			Log.d(LOG_TAG, message);

			result.confirm();

			return true;
		};
	}

	// Runs on the caller's thread, so it must be called from the UI thread.
	public void initSanitationMap() {
		Intent i = new Intent(activity, hwmMapActivity.class);
		Bundle b = new Bundle();
		b.putString("action", "SANITATION");
		i.putExtras(b);
		startActivity(i);
	}

	public void initMap() {
		Intent i = new Intent(activity, hwmMapActivity.class);
		startActivity(i);
	}

	// Loads the inspections home page in this WebView using the same identity parameters as the
	// member-host loads in initUI.
	public void initInspections() {
		SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		final String userCode = myDetails.getString("userCode",null);
		final String memberKey = myDetails.getString("memberKey",null);
		final String memberId = myDetails.getString("memberID",null);
		final String empId = myDetails.getString("employeeID",null);
		final String empName = myDetails.getString("userName",null);
		final String defaultModule = myDetails.getString("defaultModule",null);

		SharedPreferences myUrl = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		final String member_url = myUrl.getString("member_url",null);
		final String member_url_inspections = myUrl.getString("member_url_inspections",null);
		final String member_url_executive = myUrl.getString("member_url_executive",null);
		final String member_url_web_services = myUrl.getString("member_url_web_services",null);

		mWebView.loadUrl(member_url_inspections + getString(R.string.inspections_home) + "?mi=" + memberId + "&ei=" + empId + "&en=" + encodeParam(empName) + "&uID=" + userCode);

	}

	public void initExecutiveDashboard() {
	}

	// Returns null for null input, and concatenation writes that as "null". For example, "A B&C"
	// becomes "A+B%26C".
	private String encodeParam(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// NEW_TASK together with CLEAR_TOP clears activities above an existing LoginActivity, and
	// finish() removes this screen too.
	public void logoutintent() {

		Intent i = new Intent(activity, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}


	// Not cancelable, so only the "Go Back" button closes it.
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
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	// Inflates popup_comment_a. Its own save button, not a dialog button, reads the comment and
	// starts SaveStatusTask with the job id, type and chosen status.
	public void alertDialogComments(Context context, final String lWOID, final String lWOType, final String sStatus, final SaveStatusTask.FragmentCallback fragmentCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.popup_comment_a, null);

		builder.setView(textEntryView)
				.setCancelable(false)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// Kept in a final local so that the save button's listener can dismiss it. A view inside
		// the layout does not close the dialog on its own.
		final AlertDialog dialog = builder.create();

		Button btnSaveStatus =(Button) textEntryView.findViewById(R.id.btnSaveStatus);
		btnSaveStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText commentText = (EditText)textEntryView.findViewById(R.id.statusComments);

				// The comment is upper-cased and single quotes become double quotes, so can't
				// becomes CAN"T.
				String strCommentText = commentText.getText().toString().toUpperCase().replaceAll("'","\"");

				// Only a non-empty comment saves. The dialog closes right after the task starts,
				// and the success alert comes later from the task's callback.
				if (!"".equals(strCommentText)) {
					new SaveStatusTask(hwmPopupWebViewInspectionWorkOrder.this, lWOID, lWOType, sStatus, strCommentText, new SaveStatusTask.FragmentCallback() {
						public void onTaskDone(String message, String soid, String status) {
							alertDialog("Success", "Status Updated Successfully. ");
						}
					}).execute();

					dialog.dismiss();

				} else {
					// An empty comment closes the dialog and shows a warning instead, so the user
					// has to pick the status again.
					dialog.dismiss();
					alertNotification(hwmPopupWebViewInspectionWorkOrder.this, "Warning", "You must enter a reason before submitting a status change.");
				}
			}



		});
		dialog.show();
	}

	// Same non-cancelable layout as alertDialog, but the dialog is built on the Context passed in
	// and the button is labelled "OK".
	public void alertNotification(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// One ProgressDialog per client. It is shown when a load starts or a link is followed, and
	// dismissed when a page finishes, an SSL error occurs or a link leaves for another app.
	private class HelloWebViewClient extends WebViewClient {

		private ProgressDialog dialog = null;
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(dialog!=null){
				dialog.dismiss();
				dialog= null;
			}
			// Passing true also deletes the disk cache, so no page stays cached between loads.
			view.clearCache(true);
		}

		public void onReceivedError(WebView view, int errorCode, String Description, String failingUrl) {
			// Replaces a failed page with the bundled NoInternetConnection.htm asset.
			mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");

		}

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {


			// Checked on every page start. A missing memberKey sends the user to login before any
			// progress dialog is shown.
			SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			final String memberKey = myDetails.getString("memberKey",null);

			if (memberKey == null) {
				logoutintent(); // Logout if memberKey is missing.
				return;
			}

	        super.onPageStarted(view, url, favicon);
	        // Creates a new dialog only when none is visible, so redirects do not stack several
	        // dialogs.
	        if(dialog==null|| !dialog.isShowing()){
	        	dialog = new ProgressDialog(activity);
	            dialog.setTitle("");
	            dialog.show();       
	        }
	    }
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Show a progress dialog if none is visible
			if (dialog==null|| !dialog.isShowing()){
                dialog = new ProgressDialog(activity);
                dialog.setTitle("");
                dialog.show();
            }

			// Read fresh on each navigation, so the appended values follow the current login data.
			SharedPreferences myDetails = getSharedPreferences("login_data", Context.MODE_PRIVATE);
			final String userCode = myDetails.getString("userCode",null);
			final String memberKey = myDetails.getString("memberKey",null);
			final String memberId = myDetails.getString("memberID",null);
			final String empId = myDetails.getString("employeeID",null);
			final String empName = myDetails.getString("userName",null);
			final Boolean loginValid = myDetails.getBoolean("loginValid", true);

			if (memberKey == null) {
				logoutintent(); // Logout if memberKey is missing.
				// dialog cannot be null here, because the block above has just created or kept
				// one.
				dialog.dismiss();
				return true;
			}

			// For a non-member host the dialog is closed and the link goes to ACTION_VIEW. If no
			// app can open it, the exception is printed and nothing loads.
			if (!MemberHosts.isMemberHost(activity, url)) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (url.indexOf('?') > 0) {
				view.loadUrl(url+"&mi="+memberId+"&ei="+empId+"&en="+encodeParam(empName)+"&ec="+userCode+"&uID="+userCode);
			}else {
				view.loadUrl(url+"?mi="+memberId+"&ei="+empId+"&en="+encodeParam(empName)+"&ec="+userCode+"&uID="+userCode);
			}

	       // Always true, so the WebView never loads the original URL itself; only the loadUrl
	       // calls above navigate.
	       return true;
	    }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The failed request is cancelled here.
			handler.cancel();
			// Closes the progress dialog, since no onPageFinished will follow to dismiss it.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

	}


}
