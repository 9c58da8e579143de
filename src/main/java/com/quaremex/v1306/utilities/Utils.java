package com.quaremex.v1306.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers for network state, the keyboard, number checks and starting the upload app.
 */
public class Utils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Starts the installed app packageName with the credentials, service URLs and record ids as
	 * string extras under the parameter names. Nothing happens when the app is not installed.
	 */
	public void startUploadApp(Context context, String packageName, String memberKey, String userCode, String photoUrl,
			String webServicesUrl, String module, String id, String id2, String module2) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.putExtra("memberKey", memberKey);
		intent.putExtra("userCode", userCode);
		intent.putExtra("photoUrl", photoUrl);
		intent.putExtra("webServicesUrl", webServicesUrl);
		intent.putExtra("module", module);
		intent.putExtra("id", id);
		intent.putExtra("id2", id2);
		intent.putExtra("module2", module2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public boolean isNumeric(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
