/*
 * Posts the stored member key and user code as a JSON body to the member's UserDefaultValues web
 * service and passes the reply to a callback. doInBackground reads both values and the base URL
 * from the "login_data" and "membership_data" preferences and runs the POST off the UI thread. A
 * 2xx reply with a body is wrapped under a UserProfile key. onPostExecute hands that string to the
 * callback on the UI thread, without the Context. Network and JSON failures give an empty string
 * instead of an exception.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProfile extends AsyncTask<String, Void, String> {

	/**
	 * Optional; when it is null onPostExecute delivers nothing.
	 */
	private FragmentCallback mFragmentCallback;
	ProgressDialog progressDialog;
	Context context;
	private String status;
	private String sStatusComment;
	String memberID;

	/**
	 * Gets either the wrapped profile JSON or "".
	 */
	public interface FragmentCallback {
		void onTaskDone(String results);
	}

	/**
	 * Only the Context and the callback are kept; all request values come from preferences at run
	 * time.
	 */
	public GetUserProfile(Context _context, FragmentCallback fragmentCallback) {
		context = _context;
		mFragmentCallback = fragmentCallback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... theParamaters) {
		String results = "";

		SharedPreferences loginData  = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		// A missing member key or user code reads as null, and org.json then omits that key from
		// the posted body.
		String memKey = loginData.getString("memberKey", null);
		String uID = loginData.getString("userCode", null);
		memberID = loginData.getString("memberID", null);

		SharedPreferences membershipData  = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		// Used as a prefix with no separator added, so it must end with "/".
		String member_web_services = membershipData.getString("member_url_web_services", null);

		//Create the post parameters
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("member_key", memKey));
		nameValuePairs.add(new BasicNameValuePair("user_code", uID));

		JSONObject holder = new JSONObject();
		Map<String, JSONObject> pack = new HashMap<String, JSONObject>();
		HttpClient httpclient = new DefaultHttpClient();
		// 15 * 1000 = 15000 ms, covering both the connection attempt and the wait for the reply.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);

		try {
			HttpPost httppost = new HttpPost(member_web_services + "hwServices/CISService.svc/UserDefaultValues");

			// Builds a body like {"member_key":"K1","user_code":"U7"}; a JSONException from put
			// lands in the empty catch below.
			for (NameValuePair n : nameValuePairs)
			holder.put(n.getName(), n.getValue());
			StringEntity params = new StringEntity(holder.toString());
			httppost.setEntity(params);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");


			// Blocking request, limited by the 15000 ms timeouts set above.
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
					
			// No entity, a non-2xx status or any caught exception leaves results as "", passed on
			// without the UserProfile wrapper.
			if (resEntity != null && response.getStatusLine().getStatusCode() / 100 == 2) {
				results = RestClient.convertStreamToString(resEntity.getContent());
				//wrap the results in a UserProfile object...
				results = "{'UserProfile':" + results + "}";
			}
		} catch (JSONException ex) {
		} catch (IOException dd) {
		} finally {
			// Always releases the connections of this per-task client, whether the request
			// succeeded or failed.
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}


	/**
	 * Called on the UI thread with the value returned by doInBackground.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if(mFragmentCallback != null)  // to help avoid Null Pointer Exception...
		mFragmentCallback.onTaskDone(result);
	}
}
