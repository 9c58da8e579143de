/*
 * Shows a user-type layout and, once a type is confirmed in a dialog, starts RegistrationActivity
 * with an "action" extra of "CITIZEN", "BUSINESS" or "EMPLOYEE". Each do* method opens the confirm
 * dialog with its own type. The dialog's Register button maps that type to the matching register*
 * method, and the other button only closes the dialog.
 */
package com.quaremex.v1306.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.quaremex.v1306.R;

import org.apache.http.impl.client.DefaultHttpClient;

public class UserTypeActivity extends Activity {
	
	private static final String TAG = "ANDGRAM";
	private ActionBar actionbar;
	EditText txtPassword = null;
	EditText txtUsername = null;
	EditText txtMember = null;
	DefaultHttpClient httpClient = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_usertype);
	}
	
	private void doCitizen() {
		alertConfirm("CITIZEN", "Are you sure you want to register as an Citizen?");
	}
	
	private void doBusiness() {
		alertConfirm("BUSINESS", "Are you sure you want to register as an Business?");
	}
	
	private void doEmployee() {
		alertConfirm("EMPLOYEE", "Are you sure you want to register as an Employee?");
	}
	
	/**
	 * The flags make Android reuse a RegistrationActivity already in the task instead of creating
	 * a second one. The chosen type travels in the "action" extra.
	 */
	private void registerCitizen() {
		Intent openCitizenReg = new Intent(this, RegistrationActivity.class);
		openCitizenReg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP 
			    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b1 = new Bundle();
		b1.putString("action", "CITIZEN");
		openCitizenReg.putExtras(b1);
		startActivity(openCitizenReg);
	}
	
	/**
	 * Same launch as registerCitizen, differing only in the extra value "BUSINESS".
	 */
	private void registerBusiness() {
		Intent openBusinessReg = new Intent(this, RegistrationActivity.class);
		openBusinessReg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP 
			    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b2 = new Bundle();
		b2.putString("action", "BUSINESS");
		openBusinessReg.putExtras(b2);
		startActivity(openBusinessReg);
	}
	
	/**
	 * Same launch again with "EMPLOYEE". b2 is a separate local, not the bundle from
	 * registerBusiness.
	 */
	private void registerEmployee() {
		Intent openCityEmpReg = new Intent(this, RegistrationActivity.class);
		openCityEmpReg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP 
			    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b2 = new Bundle();
		b2.putString("action", "EMPLOYEE");
		openCityEmpReg.putExtras(b2);
		startActivity(openCityEmpReg);
	}
	
	/**
	 * The dialog is not cancelable, so the user must press a button. An action other than the
	 * three known types closes the dialog without starting anything.
	 */
	public void alertConfirm(final String action, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm Registration");
		builder.setMessage(message)
			.setPositiveButton("Register",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if ("CITIZEN".equals(action)) {
						registerCitizen();						
					} else if ("BUSINESS".equals(action)) {
						registerBusiness();	
					} else if ("EMPLOYEE".equals(action)) {
						registerEmployee();	
					}
				}
			})
			.setCancelable(false)
			.setNegativeButton("Choose another User Type.",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
}
