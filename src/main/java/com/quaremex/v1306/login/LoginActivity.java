/*
 * Signs a user in to a member organisation and sends them to the screen of their default module. A
 * first blocking request to a registry turns the typed member code into service URLs, which are
 * stored in the membership_data preferences. A second request to those URLs checks the user code
 * and password, and its reply is saved in login_data. Both preference files are shared state:
 * onCreate reads their validity flags to skip the form when a session is stored, and later steps
 * reread URLs from them instead of passing values along. After a successful sign-in the local
 * tables are rebuilt, a user profile is fetched into membership_data, an inspection service is
 * started and, for the main module, the device token is sent before the main screen opens.
 */
package com.quaremex.v1306.login;

import android.app.Activity;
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
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quaremex.v1306.R;
import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.InspectionLocalService;
import com.quaremex.v1306.gis.GisActivity;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.tasks.GetUserProfile;
import com.quaremex.v1306.tasks.UpdateDeviceID;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.MainGISWorkDashboardActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CookieStore;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{
    /**
     * Created by the login task or by sendRegistrationToServer and dismissed by whichever
     * finishes; onPause and onDestroy also close it so it is not left on a window that is going
     * away.
     */
    private ProgressDialog hwProgressDialog;
	EditText txtPassword	= null;
	EditText txtUsername 	= null;
	EditText txtMember 		= null;
    private ActionBar actionbar;
    private static final String TAG = "ANDGRAM";
	/**
	 * In this class only its cookie store is read; each network request builds its own client with
	 * timeouts.
	 */
	DefaultHttpClient httpClient 	= null;
    /**
     * Filled by the login task from optional reply keys and written out by saveLoginInfo; they
     * stay empty strings when the reply lacks them.
     */
    String member_latitude = "";
    String member_longitude = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Runs before any network request so the TLS provider is updated through Google Play
        // services first; the call blocks the main thread while it works.
        updateAndroidSecurityProvider(this);
        firebaseInstanceIdService = new FirebaseInstanceIdService();
        actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(false);
        actionbar.setBackgroundDrawable(new ColorDrawable(0xFF4585F0));
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle("");
		ActivityCompat.invalidateOptionsMenu(this);
	
		txtMember 	= (EditText) findViewById(R.id.txtMember);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtUsername	= (EditText) findViewById(R.id.txtUsername);
		httpClient	= new DefaultHttpClient();

        // membership_data holds the registry result (service URLs and its validity flag);
        // login_data holds the signed-in user.
        SharedPreferences pref_membership; 	pref_membership 	= getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        Boolean membershipValid 			= pref_membership.getBoolean("membershipValid", false);
        String memberUrlWebServices 		= pref_membership.getString("member_url_web_services", null);

        SharedPreferences pref_login; 	pref_login 	= getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String defaultModule 			= pref_login.getString("defaultModule", null);
        String memberKey 				= pref_login.getString("memberKey", null);
        Boolean loginValid 				= pref_login.getBoolean("loginValid", false);

        SharedPreferences pref_townslist; 	pref_townslist 	= getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String townsList 					= pref_townslist.getString("townsList", null);
        Boolean isTownsListValid 			= pref_townslist.getBoolean("isTownsListValid", false);

        // A stored session skips the form: both flags are set only after a successful registry
        // lookup and a successful login, and clearCookies and getMembershipData reset them at the
        // start of each new attempt.
        if (membershipValid && loginValid) {

            // Same routing as after a fresh login in onPostExecute, so a new module has to be
            // added in both places. Any value not listed, including null, takes the main-screen
            // path.
            if ("SOLIDWASTE".equals(defaultModule)) {
                openSanitationModule();
            } else if ("SOLIDWASTE_CREW".equals(defaultModule)) {
                openSanitationModule();
            } else if ("SURVEY_KIOSK".equals(defaultModule)) {
                openSurveyKioskModule();
            } else if ("EXECUTIVE".equals(defaultModule)) {
                openExecutiveModule();
            } else {
                // getToken may return null while Firebase has not yet produced a token; then, or
                // without a stored service URL, the device-ID update is skipped.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (refreshedToken != null && memberUrlWebServices != null) {
                    sendRegistrationToServer(refreshedToken);
                } else {
                    openMainActivity();
                }
            }
			// Returning here keeps the local tables of the stored session.
			return;
		}
		
		// No stored session: the local tables are dropped and rebuilt, so rows from an earlier
		// user or member are not kept.
		DatabaseHandler db = new DatabaseHandler(this);
		db.dropTables();
		db.createTables();
    }
    
    /**
     * Failures are not rethrown: the activity goes on with the provider the device already has,
     * and only the not-available case is logged.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed,
            // up-to-date, or enabled
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * Has the View signature of a click handler; opens the RequestLogin screen and leaves this one
     * on the back stack.
     */
    public void doRequest(View view){
		Intent i = new Intent(this, RequestLogin.class);
        startActivity(i);
    }

    /**
     * Writes the login reply into login_data with commit, so the values are on disk before the
     * caller reads them back. The password argument is not written, and any earlier value under
     * that key is removed. Latitude and longitude come from the activity fields rather than from
     * arguments. The result is always true.
     */
    public boolean saveLoginInfo(CookieStore cookies, String memberKey, String memberID, String memberCode, String memberName,
                                 String employeeID, String userCode, String userName, String password, String defaultModule,
                                 String memberState, String memberCity, String userPhoto, String crew_id) {
        SharedPreferences pref_login = getSharedPreferences("login_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_login.edit();
        // loginValid is the flag onCreate checks to skip the form on the next start.
        editor.putBoolean("loginValid", true);
        editor.putString("memberKey", memberKey);
        editor.putString("memberCode", memberCode);
        editor.putString("memberName", memberName);
        editor.putString("memberID", memberID);
        editor.putString("employeeID", employeeID);
        editor.putString("userCode", userCode);
        editor.putString("userName", userName);
        // The password is not kept on the device
        editor.remove("password");
        editor.putString("defaultModule", defaultModule);
        editor.putString("memberState", memberState);
        editor.putString("memberCity", memberCity);
        editor.putString("userPhoto", userPhoto);
        editor.putString("crew_id", crew_id);
        editor.putString("member_latitude", member_latitude);
        editor.putString("member_longitude", member_longitude);
        editor.commit();
        return true;
    }

    /**
     * Clears every key in login_data, not only cookies, then sets loginValid to false so onCreate
     * shows the form again.
     */
    public void clearCookies() {
    	SharedPreferences pref_login 	= getSharedPreferences("login_data", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor 	= pref_login.edit();
    	editor.clear();
    	editor.putBoolean("loginValid", false);
    	editor.commit();
    }

    /**
     * Has a click-handler signature; it only checks that each field is non-empty before starting
     * the task, which reads the fields again itself.
     */
    public void doLogin(View view){
        String member 	 = txtMember.getText().toString().toUpperCase();
		String password	 = txtPassword.getText().toString();
		String username	 = txtUsername.getText().toString();

        // getText().toString() does not return null, so the empty-string test is what rejects
        // input; each failure shows the same dialog, with no hint of which field was empty.
        if (member == null || "".equals(member)) 		{ alertDialogInvalidCredentials(); return; }
		if (username == null || "".equals(username)) 	{ alertDialogInvalidCredentials(); return; }
        if (password == null || "".equals(password)) 	{ alertDialogInvalidCredentials(); return; }

        // The task gets the base context, which it uses for the welcome toast; dialogs inside it
        // use LoginActivity.this because they need an activity window.
        new getLoginAccess(this.getBaseContext()).execute();
    }

    /**
     * Runs the login off the main thread. The inputs are captured in onPreExecute on the UI
     * thread, doInBackground makes both blocking network calls, and onPostExecute parses the
     * reply, saves it and routes the user.
     */
    private class getLoginAccess extends AsyncTask<String, String, String> {

		Context mContext;
		String authResult;
		String member;
		String password;
		String username;
		String userCode;
		String memberUrlWebServices;
		String crew_id;
		String memberKey 		= null;
		String memberID 		= null;
		String memberCode 		= null;
		String employeeID 		= null;
		String employeeName 	= null;
		String memberName 		= null;
		String defaultModule 	= null;
		String state 			= null;
		String city 			= null;
		String userPhoto 		= null;
		CookieStore cookieStore;
		JSONObject json;

        public getLoginAccess(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Trims all three inputs and uppercases the member code, so " ab " is sent as "AB".
         */
        protected void onPreExecute() {
			hwProgressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
			member 		= txtMember.getText().toString().toUpperCase().trim();
			password 	= txtPassword.getText().toString().trim();
			username 	= txtUsername.getText().toString().trim();
        }
        
		protected String doInBackground(String... aurl) {
			authResult = "";

			// Wiping login_data first means a failed attempt never leaves the previous user marked
			// as signed in.
			clearCookies(); // reset stored login data

			// The server gets the user code uppercased, e.g. "jdoe" becomes "JDOE", while the
			// password keeps its case.
			userCode = username.toUpperCase(); // Uppercase for the client's user code
			// Blocking call on this background thread; it writes membership_data, which is read
			// back right below, so it has to finish before the next lines run.
			getMembershipData(mContext, member); // fetch the member's service URLs

			SharedPreferences pref_membership; pref_membership 	= getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String memberUrlWebServices = pref_membership.getString("member_url_web_services", null);
			Boolean membershipValid 	= pref_membership.getBoolean("membershipValid", false);
			// An empty result is how every failure reaches onPostExecute, which then shows the
			// invalid-credentials dialog.
			if (!membershipValid) { authResult = ""; return authResult;  }
			if (!Utils.isOnline(getApplicationContext())) { 	   	authResult = ""; return authResult;  }

			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("member_code", member));
			params.add(new BasicNameValuePair("user_code", userCode));
			params.add(new BasicNameValuePair("password", password));
			HttpClient httpclient 			= new DefaultHttpClient();
			// Both the connect and the read timeout are 15000 ms, so an unresponsive server ends
			// this attempt after about 15 seconds per phase.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);
			json = new JSONObject();

			try {
				// The login path is appended to the member's own base URL from the registry, so
				// that stored URL has to end with a slash for the two to join correctly.
				HttpPost request = new HttpPost(memberUrlWebServices + "hwServices/CISService.svc/LoginDetail");

				// The body is a flat JSON object, e.g.
				// {"member_code":"AB","user_code":"JDOE","password":"..."}.
				for (NameValuePair nvp : params) {
					json.put(nvp.getName(), nvp.getValue());
				}

				StringEntity se = new StringEntity(json.toString());
				request.setEntity(se);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
	
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				InputStream instream; 
				// With no entity, authResult stays empty and the attempt counts as failed.
				if(entity != null) {
					instream 			= entity.getContent();
					authResult 		= RestClient.convertStreamToString(instream);
				}
			} catch (JSONException e){
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				Log.e("ANDGRAM", "HttpPost error: " + e.toString());
			} finally {
				// Runs on every path, so the client's connections are released even after an
				// exception.
				httpclient.getConnectionManager().shutdown();
			}
	    
			return authResult;	    
		}
		 	
		protected void onPostExecute(String results) {
	    	super.onPostExecute(results);
	    	// Any non-empty body is parsed, even a failure reply; the outcome is decided by the
	    	// return_message check below.
	    	if (!"".equals(results)) {
			    try {
				    JSONObject jsonResult 	= new JSONObject(results);
					// getString throws JSONException for a missing key, so a reply lacking any of
					// these required fields lands in the catch and shows the invalid-credentials
					// dialog.
					memberKey 				= jsonResult.getString("member_key");
					memberID 				= jsonResult.getString("member_id");
					// The member code comes from the text field, not from the reply.
					memberCode 				= txtMember.getText().toString().toUpperCase();
					memberName 				= jsonResult.getString("member_name");
					employeeID 				= jsonResult.getString("employee_id");
					employeeName 			= jsonResult.getString("employee_name");
					defaultModule 			= jsonResult.getString("default_module");
                	userPhoto 				= jsonResult.getString("photo");
                    crew_id = jsonResult.getString("crew_id");

                    // Latitude and longitude are optional; they go into the activity fields that
                    // saveLoginInfo writes.
                    if(jsonResult.has("member_latitude")) {
						member_latitude		= jsonResult.getString("member_latitude");
					}

					if(jsonResult.has("member_longitude"))
						member_longitude	= jsonResult.getString("member_longitude");

                    // The literal text "null" counts as no value, so city and state stay null in
                    // that case.
                    if(!"null".equals(jsonResult.getString("city")) && jsonResult.getString("city") != null)
                        city 			= jsonResult.getString("city");

                    if(!"null".equals(jsonResult.getString("state")) && jsonResult.getString("state") != null)
						state 			= jsonResult.getString("state");

        			// The outcome is checked only after all required keys were read, so a failure
        			// reply without them ends in the catch instead; both paths show the same
        			// dialog.
        			if (!jsonResult.getString("return_message").equals("success")) {
					    alertDialogInvalidCredentials();
        				hwProgressDialog.dismiss();
						return;
        			}

    			    // Tables are rebuilt only after the server accepted the login, so a rejected
    			    // attempt keeps the current local data.
    			    DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
    				db.dropTables();
    				db.createTables();

    				cookieStore = httpClient.getCookieStore();

                    // employeeName is passed as the userName argument, and state and city as
                    // memberState and memberCity.
                    if (saveLoginInfo(cookieStore, memberKey, memberID, memberCode, memberName, employeeID, userCode, employeeName, password, defaultModule, state, city, userPhoto, crew_id)) {
                        Toast.makeText(mContext, "Welcome to Excellence " + employeeName, Toast.LENGTH_LONG).show();

                        // Both values are read back from preferences, where saveLoginInfo and
                        // getMembershipData committed them.
                        memberKey = getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
                        memberUrlWebServices = getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);
                        // The routing runs inside this callback, so the next screen opens only
                        // after the profile request calls back.
                        GetUserProfile userProfileRequest = new GetUserProfile(LoginActivity.this, new GetUserProfile.FragmentCallback() {
                            @Override
                            public void onTaskDone(String output) {

                                try {
                                    JSONObject jsonObject = new JSONObject(output);
                                    JSONArray jsonArray = jsonObject.getJSONArray("UserProfile");

                                    String recordCode = "";
                                    String tableCode = "";
                                    // Each profile entry becomes one membership_data key:
                                    // table_code is the key and record_code the value, so a later
                                    // entry with the same table_code overwrites an earlier one.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        recordCode = jsonArray.getJSONObject(i).getString("record_code");
                                        tableCode = jsonArray.getJSONObject(i).getString("table_code");

                                        SharedPreferences pref_membership = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor prefsPrivateEditor = pref_membership.edit();
                                        prefsPrivateEditor.putString(tableCode, recordCode);
                                        prefsPrivateEditor.commit();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The inspection service starts even when the profile reply could
                                // not be parsed, since the catch above only logs.
                                InspectionLocalService hwService = new InspectionLocalService();
                                hwService.startInpsectionService(LoginActivity.this);

                                // Same module routing as onCreate; on the main path the device
                                // token is sent first when both it and the service URL exist.
                                if ("SOLIDWASTE".equals(defaultModule))			{ openSanitationModule(); hwProgressDialog.dismiss(); }
                                else if ("SOLIDWASTE_CREW".equals(defaultModule))	{ openSanitationModule(); hwProgressDialog.dismiss(); }
                                else if ("SURVEY_KIOSK".equals(defaultModule))	{ openSurveyKioskModule(); hwProgressDialog.dismiss(); }
                                else if ("EXECUTIVE".equals(defaultModule))		{ openExecutiveModule(); hwProgressDialog.dismiss(); }
                                else {
                                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                    if (refreshedToken != null && memberUrlWebServices != null) {
                                        sendRegistrationToServer(refreshedToken);
                                    } else {
                                        openMainActivity();
                                    }
                                    hwProgressDialog.dismiss();
                                }
                            }
                        });
                        userProfileRequest.execute();
                    }
			    } catch (JSONException e) {
        			e.printStackTrace();
        			alertDialogInvalidCredentials();
			    }
	    	} else {
				// Reached for an empty result: no registry match, no network, no response body or
				// a request error.
				alertDialogInvalidCredentials();
        		Log.e("ANDGRAM", "Cookie error");
	    	}
        	// Runs on every path through this method, including right after the profile request
        	// has been started.
        	hwProgressDialog.dismiss();
		}
    }

    public void GetUserProfileSettings() {
    }
    
    /**
     * The DEF_HW_OPS_APP key in membership_data picks the main screen; the flags clear activities
     * above an existing instance of the target, and finish() removes the login screen from the
     * back stack.
     */
    public void openMainActivity() {
	    SharedPreferences pref_membership 	= getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String definedEnvironment 			= pref_membership.getString("DEF_HW_OPS_APP", null);

        // Only the exact value "40A" selects the GIS work dashboard; any other value, or none,
        // opens MainActivity.
        if ("40A".equals(definedEnvironment)) {
            Intent i = new Intent(this, MainGISWorkDashboardActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Does not call finish, so Back from the map returns to this screen.
     */
    public void openSanitationModule() {
		Intent i = new Intent(this, hwmMapActivity.class);
        startActivity(i);
    }

    public void openSurveyKioskModule() {
    }

    public void openExecutiveModule() {
    }

    public void openGisModule() {
		Intent i = new Intent(this, GisActivity.class);
		startActivity(i);
    }

    public void openGasMapModule() {
		Intent i = new Intent(this, hwmMapActivity.class);
		startActivity(i);
    }

    /**
     * Asks the registry for the member's service URLs and stores them in membership_data. It
     * blocks on the network, so callers have to run it off the main thread, as the login task
     * does.
     */
    public void getMembershipData(Context mContext, String code) {
        // Login data and the membership flag are reset before the request, so any failure below
        // leaves membershipValid false and the login task stops.
        clearCookies();
        getSharedPreferences("membership_data", Context.MODE_PRIVATE).edit().putBoolean("membershipValid", false).commit();

        ArrayList<NameValuePair> 	params 					= new ArrayList<NameValuePair>();
        JSONObject 					cemeteryListjsonobject 	= null;
        String member_url 			= "";
        String member_url_inspections = "";
        String member_url_executive = "";
        String member_url_web_services = "";
        String member_url_photo    = "";
        String return_message 		= "";
        SharedPreferences pref_membership;

        params.add(new BasicNameValuePair("member_code", code.toUpperCase()));
        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        JSONObject json = new JSONObject();
        try
        {
            // The registry address can be set through the registry_url preference; otherwise the
            // built-in default is used.
            HttpPost request = new HttpPost(getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("registry_url", "https://registry.example/hwServices/CISService.svc/MobileRegistration"));

            for(NameValuePair param : params) {
                json.put(param.getName(), param.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            request.setEntity(se);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(request);
            HttpEntity entity = response.getEntity();

            if(entity != null) {
                // Every backslash is removed before parsing, which turns escaped slashes such as
                // \/ into /; any other escape in the reply loses its backslash too.
                String resultString = RestClient.convertStreamToString(entity.getContent()).replace("\\","");
                cemeteryListjsonobject = new JSONObject(resultString);

                // All five URLs must be present: a missing one throws before return_message is
                // read, and the flag stays false.
                member_url = cemeteryListjsonobject.getString("member_url");
                member_url_inspections = cemeteryListjsonobject.getString("member_url_inspections");
                member_url_executive = cemeteryListjsonobject.getString("member_url_executive");
                member_url_web_services = cemeteryListjsonobject.getString("member_url_web_services");
                member_url_photo = cemeteryListjsonobject.getString("member_url_photo");

                return_message = cemeteryListjsonobject.getString("return_message");

                pref_membership	= getSharedPreferences("membership_data",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_membership.edit();

                // Any reply other than "success" keeps the flag false and stores no URLs.
                if (!return_message.equals("success")) {
                    editor.putBoolean("membershipValid", false);
                    editor.commit();
                    return;
                }

                httpClient.getCookieStore();
                editor.putBoolean("membershipValid", true);
                editor.putString("member_url", member_url);
                editor.putString("member_url_inspections", member_url_inspections);
                editor.putString("member_url_executive", member_url_executive);
                editor.putString("member_url_web_services", member_url_web_services);
                editor.putString("member_url_photo", member_url_photo);
                editor.commit();
            }
        } catch(JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            Log.e("ANDGRAM", "HttpPost error: " + e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Non-cancelable dialog whose only button just closes it.
     */
    public void alertDialogError(String dialogTitle, String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown for every login failure, including network and registry failures, not only for a wrong
     * password.
     */
    public void alertDialogInvalidCredentials() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Credentials")
                .setMessage("Invalid User ID or Password")
                .setCancelable(false)
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private FirebaseInstanceIdService firebaseInstanceIdService;

    /**
     * Sends the Firebase token to the member's service and then opens the main screen; with no
     * token or no service URL it opens the main screen at once. The literal text "null" counts as
     * missing for both.
     */
    private void sendRegistrationToServer(String token) {
        String memberUrlWebServices = getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        if (token == null || "null".equals(token) || memberUrlWebServices == null || "null".equals(memberUrlWebServices)) {
            openMainActivity();
        } else {
            // A dialog is shown when none exists or when the one from the login task was already
            // dismissed, so progress is visible during the update.
            if(hwProgressDialog == null)
                hwProgressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
            if(hwProgressDialog != null && !hwProgressDialog.isShowing())
                hwProgressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);

            // The callback opens the main screen without inspecting the reply, so a failed
            // device-ID update does not hold up the login.
            UpdateDeviceID DeviceIDRequest = new UpdateDeviceID(LoginActivity.this, token, new UpdateDeviceID.FragmentCallback() {
                @Override
                public void onTaskDone(String output) {


                    if(hwProgressDialog != null && hwProgressDialog.isShowing())
                        hwProgressDialog.dismiss();

                    openMainActivity();
                }
            });
            DeviceIDRequest.execute();
        }
    }

    /**
     * Cancels a still-visible dialog before the window goes away, to avoid a leaked-window error.
     */
    @Override
    public void onDestroy() {
        if(hwProgressDialog != null && hwProgressDialog.isShowing())
            hwProgressDialog.cancel();

        super.onDestroy();
    }

    /**
     * Closes the dialog when the screen leaves the foreground, for example when openMainActivity
     * starts the next activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(hwProgressDialog != null && hwProgressDialog.isShowing())
            hwProgressDialog.dismiss();
    }
}
