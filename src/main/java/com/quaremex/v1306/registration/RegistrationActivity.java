/*
 * Runs a two-step sign-up. doSignUp checks the typed name, email and password fields, then swaps
 * the form for a user-type panel. Choosing a type opens a confirm dialog that records the type in
 * registrationModule and calls doRegistration. doRegistration wipes the stored login preferences
 * and posts the form values as JSON to an endpoint read from preferences. On a "success" reply it
 * stores the returned member URLs and member details, then opens the screen for the recorded type.
 */
package com.quaremex.v1306.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Utils;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {
	
	/**
	 * Holds the input form; it is hidden once doSignUp passes all checks.
	 */
	private LinearLayout llRegistration;
	/**
	 * Holds the user-type choice panel, which is shown in place of the form after validation.
	 */
	private LinearLayout llUserType;
	private static final String TAG = "ANDGRAM";
	private ActionBar actionbar;
	/**
	 * Type chosen in the confirm dialog ("CITIZEN", "BUSINESS" or "EMPLOYEE"). doRegistration
	 * reads it after a successful reply to pick the next screen.
	 */
	String registrationModule;
	/**
	 * Values read from the form. The names and usercode are upper-cased copies; the password is
	 * kept as typed.
	 */
	String fistname;
	String lastname;
	String usercode;
	String password;
	String confirmpassword;
	String username;
	String phoneNumber;
	EditText txtPassword = null;
	EditText txtUsername = null;
	EditText txtFirstName = null;
	EditText txtLastName = null;
	EditText txtConfirmPassword = null;
	DefaultHttpClient httpClient = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registration);
		setupUI();
		
		if ("CITIZEN".equals(registrationModule)) {
			openCitizenActivity();
		} else if ("BUSINESS".equals(registrationModule)) {
			openBusinessActivity();
		} else if ("CITY".equals(registrationModule)) {
			openCityEmployeeActivity();
		}
	}
	
	private void setupUI() {
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		// The username field is bound to the email view, so the email is what gets sent as the
		// user code.
		txtUsername = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		
		llRegistration = (LinearLayout) findViewById(R.id.registration_wrapper);
		llUserType = (LinearLayout) findViewById(R.id.usertype_wrapper);
	}
	
	public void doSignUp(View view) {
		// Both names are upper-cased before they are checked. An empty string stays empty, so the
		// checks below still catch blank input.
		fistname = txtFirstName.getText().toString().toUpperCase();
		lastname = txtLastName.getText().toString().toUpperCase();
        password = txtPassword.getText().toString();
        confirmpassword = txtConfirmPassword.getText().toString();
        username = txtUsername.getText().toString();
        
        usercode = username.toUpperCase();
        
        // Checks run in order and stop at the first failure, showing one alert. Only an exact
        // empty string fails, so a field of spaces passes.
        if("".equals(fistname)) {
        	alertInvalidValue("You must enter a first name.");
        	return;
        }
        
        if("".equals(lastname)) {
        	alertInvalidValue("You must enter a last name.");
        	return;
        }
        
        if("".equals(username)) {
        	alertInvalidValue("You must enter an email.");
        	return;
        }
        
        if("".equals(password)) {
        	alertInvalidValue("You must enter a password.");
        	return;
        }
        
        // Exact, case-sensitive comparison. The confirm field is checked only here; doRegistration
        // reads just the password field.
        if(!confirmpassword.equals(password)) {
        	alertInvalidValue("Passwords don't match!");
        	return;
        }

	    // Validation passed, so the form is swapped for the type panel. Nothing is sent until a
	    // type is confirmed.
	    llRegistration.setVisibility(View.GONE);
	    llUserType.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Each type button only opens a confirm dialog. The View parameter fits a layout click
	 * handler.
	 */
	public void doCitizen(View view) {
		alertConfirm("CITIZEN", "Are you sure you want to register as an Citizen?");
	}
	
	public void doBusiness(View view) {
		alertConfirm("BUSINESS", "Are you sure you want to register as an Business?");
	}
	
	public void doEmployee(View view) {
		alertConfirm("EMPLOYEE", "Are you sure you want to register as an Employee?");
	}

	
	/**
	 * The dialog is not cancelable, so the user must press Register or Go Back.
	 */
	public void alertConfirm(final String action, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm Registration");
		builder.setMessage(message)
			.setPositiveButton("Register",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Set before doRegistration runs, because doRegistration picks the next screen
					// from this field once the reply succeeds. Any other action value still sets
					// the field but starts nothing.
					registrationModule = action;
					if ("CITIZEN".equals(action)) {
						doRegistration();						
					} else if ("BUSINESS".equals(action)) {
						doRegistration();	
					} else if ("EMPLOYEE".equals(action)) {
						doRegistration();	
					}
				}
			})
			.setCancelable(false)
			.setNegativeButton("Go Back",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	
	/**
	 * Reads the form again rather than reusing the fields set by doSignUp. It then checks
	 * connectivity, posts the data and handles the reply in one synchronous pass. The finally
	 * block shuts the connection manager down on every path, including the early return on a
	 * failed reply.
	 */
	public void doRegistration() {

		// Wipes login_data first, so a registration that fails part way leaves loginValid false
		// instead of an earlier session.
		clearCookies();

		fistname = txtFirstName.getText().toString().toUpperCase();
		lastname = txtLastName.getText().toString().toUpperCase();
        password = txtPassword.getText().toString();
        username = txtUsername.getText().toString();
        
        usercode = username.toUpperCase();
        
		// Stops before any network work when offline; login_data has already been cleared by this
		// point.
		if (!Utils.isOnline(getApplicationContext())) {
			alertDialogError("Connection Error",
					"No internet connection detected. Please try again.");
			Log.i(TAG, "No internet, failed Login");
			return;
		}

        String memberKey,memberId,memberName,employeeId,employeeName;
        String defaultModule,state,city;
        

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("user_code", usercode));
        nameValuePairs.add(new BasicNameValuePair("fistname", fistname));
        nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
        nameValuePairs.add(new BasicNameValuePair("password", password));

		        
		HttpClient client = new DefaultHttpClient();
		// Connect and read timeouts are both 15000 ms, so a stalled server fails with an
		// IOException after 15 seconds.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

		JSONObject json = new JSONObject();
        try {
        	 // The endpoint comes from the registry_url preference, or the built-in default, with
        	 // its MobileRegistration segment replaced. For example,
        	 // ".../CISService.svc/MobileRegistration" becomes
        	 // ".../CISService.svc/RegistrationDetail".
        	 HttpPost post = new HttpPost(getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("registry_url", "https://registry.example/hwServices/CISService.svc/MobileRegistration").replace("MobileRegistration", "RegistrationDetail"));
             // Copies the four pairs into a flat JSON body with the keys user_code, fistname,
             // lastname and password.
             for(NameValuePair nvp : nameValuePairs) {
                 json.put(nvp.getName(), nvp.getValue());
                 }

             StringEntity se = new StringEntity(json.toString());
             
             post.setEntity(se);
         	 
         	 post.setHeader("Accept","application/json");
             post.setHeader("Content-type", "application/json");
             HttpResponse response = client.execute(post);            
             HttpEntity entity = response.getEntity();
             
             

             // Reset here, so a response with no entity leaves every value null. Those nulls are
             // then passed on to saveLoginInfo.
             memberKey = null;memberId = null;memberName = null;employeeId = null;employeeName = null;
             defaultModule = null; state = null; city = null;
             
             if (entity != null) {
                 InputStream instream = entity.getContent();
                 String result=RestClient.convertStreamToString(instream);
                 Log.i("Read from server", result);
                 
                 JSONObject jObject = new JSONObject(result);

                 // getString throws JSONException when a key is missing, so any absent field ends
                 // in the JSONException handler below.
                 memberKey = jObject.getString("member_key");
                 memberId = jObject.getString("member_id");
                 memberName = jObject.getString("member_name");
                 employeeId = jObject.getString("employee_id");
                 employeeName = jObject.getString("employee_name");
                 defaultModule = jObject.getString("default_module");
                 // getString returns a JSON null as the text "null", so city stays null unless the
                 // server sent a real value. State is handled the same way.
                 if (!("null".equals(jObject.getString("city")))
                		 && jObject.getString("city") != null) {
                	 city = jObject.getString("city");
                 }
                 if (!("null".equals(jObject.getString("state")))
                		 && jObject.getString("state") != null) {
                	 state = jObject.getString("state");
                 }
                 
                 // Any reply other than "success" shows a toast and returns before membership_data
                 // or login_data are written.
                 if (!jObject.getString("return_message").equals("success")) {
                	 Toast.makeText(RegistrationActivity.this, "Login failed",
                             Toast.LENGTH_SHORT).show();
                     Log.e(TAG,
                             "JSON status not ok: "
                                     + json.getString("status"));
                     
                     return;
                 }
                 // Saves the two member URLs from the reply into membership_data, the same file
                 // that supplies registry_url. commit writes synchronously.
                 getSharedPreferences("membership_data", Context.MODE_PRIVATE).edit().putString("member_url", jObject.getString("member_url"))
                		 .putString("member_url_web_services", jObject.getString("member_url_web_services")).commit();

             }
             
             // Cookies from this client's exchange, passed to saveLoginInfo along with the reply
             // values.
             CookieStore cookies = ((DefaultHttpClient) client).getCookieStore();
                           
             // On a true result, greets the user and opens the screen matching registrationModule.
             // An unrecognised value shows the registration error dialog instead.
             if (saveLoginInfo(cookies, memberKey, memberId, memberName, employeeId,
           		  usercode, employeeName, password, defaultModule, state, city)) {

                 
                 Toast.makeText(RegistrationActivity.this,
                         "Welcome " + employeeName, Toast.LENGTH_LONG).show();
                 if ("CITIZEN".equals(registrationModule)) {
     				openCitizenActivity();
     			} else if ("BUSINESS".equals(registrationModule)) {
     				openBusinessActivity();
     			} else if ("EMPLOYEE".equals(registrationModule)) {
     				openCityEmployeeActivity();
     			} else {
     				alertDialogError("Login Failed","There was an error in registration. Please try again.");
     				
     			}
             }
             else {
           	  Toast.makeText(RegistrationActivity.this, "Login failed",
                         Toast.LENGTH_SHORT).show();
           	  alertDialogInvalidCredentials();
           	  Log.e(TAG, "Cookie error");
               }
         } catch (JSONException e) {
             // Covers malformed JSON and missing keys in the reply.
             Log.e(TAG, "JSON parse error: " + e.toString());
             alertDialogInvalidCredentials();
             Toast.makeText(RegistrationActivity.this, "Result from HiperWeb was unexpected: " + e.toString(), Toast.LENGTH_LONG).show();
         } catch (UnsupportedEncodingException e) {
         } catch (ClientProtocolException e) {
         } catch (IOException e) {
             // UnsupportedEncodingException and ClientProtocolException are subclasses of
             // IOException, so they must be caught before this handler. Timeouts and connection
             // failures land here.
             alertDialogInvalidCredentials();
             Log.e(TAG, "HttpPost error: " + e.toString());
             Toast.makeText(RegistrationActivity.this, "Login failed ", Toast.LENGTH_LONG).show();
         } finally {
             // Runs on every path and releases the client's connections.
             client.getConnectionManager().shutdown();
         }
	}
	
	public void openCitizenActivity() {
		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target instead of stacking a
		// new one. finish then drops this screen so Back does not return to the form.
		Intent openCitizenHome = new Intent(this, hwmWebViewC.class);
		openCitizenHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP 
			    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(openCitizenHome);

		finish();
	}
	
	public void openBusinessActivity() {
	}
	
	public void openCityEmployeeActivity() {
	}
	
	/**
	 * Writes the member details to login_data and marks loginValid true. In this code it always
	 * returns true.
	 */
	public boolean saveLoginInfo(CookieStore cookies,String memberKey,String memberId,String memberName,String employeeId,
			String userCode,String employeeName,String password, String defaultModule, String state, String city){
			// We need an Editor object to make preference changes.
			SharedPreferences settings = getSharedPreferences("login_data", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("loginValid", true);
			editor.putString("memberKey", memberKey);
			editor.putString("memberName",memberName);
			editor.putString("memberID", memberId);
			editor.putString("employeeID", employeeId);
			editor.putString("userCode", userCode);
			editor.putString("userName", employeeName);
			// The password is not kept on the device
			editor.remove("password");
			editor.putString("defaultModule", defaultModule);
	        // A null state or city acts as removing that key, as
	        // SharedPreferences.Editor.putString treats a null value.
	        editor.putString("memberState", state);
	        editor.putString("memberCity", city);
			
			// Commit the edits!
			editor.commit();
			
			return true;
		}
	
	/**
	 * Despite the name, this touches no HTTP cookies. It empties login_data and writes loginValid
	 * false, committing synchronously.
	 */
	public void clearCookies(){
		//clear cookies
		SharedPreferences settings = getSharedPreferences("login_data", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putBoolean("loginValid", false);
		editor.commit();
	}
	
	/**
	 * Shared error dialog. It is not cancelable, so the Try Again button is the only way to close
	 * it.
	 */
	public void alertDialogError(String title,String dialogMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(dialogMsg)
			.setCancelable(false)
			.setNegativeButton("Try Again",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	/**
	 * Fixed-text dialog, used when the reply cannot be read, the request fails, or saving returns
	 * false.
	 */
	public void alertDialogInvalidCredentials(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Credentials");
		builder.setMessage("Invalid User ID or Password")
			.setCancelable(false)
			.setNegativeButton("Try Again",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	/**
	 * Validation alert used by doSignUp. It only closes the dialog; the form keeps its values.
	 */
	public void alertInvalidValue(String dialogMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid");
		builder.setMessage(dialogMsg)
			.setCancelable(false)
			.setNegativeButton("Go Back",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	
}
