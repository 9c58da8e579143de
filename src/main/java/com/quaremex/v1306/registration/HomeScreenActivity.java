/*
 * Shows the home layout and offers two click handlers. Each starts another screen with an "action"
 * extra naming the request: "LOGIN" opens the login screen and "REGISTER" opens the registration
 * screen. The activity keeps no state between the two calls.
 */
package com.quaremex.v1306.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaremex.v1306.R;
import com.quaremex.v1306.login.LoginActivity;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

public class HomeScreenActivity extends Activity {
	
	private static final String TAG = "ANDGRAM";
	private ActionBar actionbar;
	String registrationModule;
	EditText txtPassword = null;
	EditText txtUsername = null;
	EditText txtFirstName = null;
	EditText txtLastName = null;
	EditText txtConfirmPassword = null;
	DefaultHttpClient httpClient = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);	
	}
	
	/**
	 * The View parameter fits a layout click handler. This activity is not finished, so Back
	 * returns here from the screen it starts.
	 */
	public void doLogin(View view) {
		Intent openLoginActivity = new Intent(this, LoginActivity.class);
		Bundle b = new Bundle();
		b.putString("action", "LOGIN");
		openLoginActivity.putExtras(b);
		startActivity(openLoginActivity);
	}
	
	public void doSignUp(View view) {
		Intent openLoginActivity = new Intent(this, RegistrationActivity.class);
		Bundle b = new Bundle();
		b.putString("action", "REGISTER");
		openLoginActivity.putExtras(b);
		startActivity(openLoginActivity);
	}	

}
