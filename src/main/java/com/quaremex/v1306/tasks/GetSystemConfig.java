/*
 * Posts the stored member key and a caller-supplied hardware config value as a JSON body to the
 * member's GetSystemConfig web service, and hands the reply back through a callback. The
 * constructor keeps the Context, the value and the callback. doInBackground reads the key and the
 * base URL from the "login_data" and "membership_data" preferences, runs the POST off the UI
 * thread and wraps a 2xx reply under a SystemConfig key. onPostExecute then passes the Context and
 * that string to the callback on the UI thread. Network and JSON failures produce an empty string
 * rather than an exception.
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

public class GetSystemConfig extends AsyncTask<String, Void, String> {

	/**
	 * Optional receiver of the result; when it is null the result is dropped.
	 */
	private FragmentCallback mFragmentCallback;
	ProgressDialog progressDialog;
	Context context;
	private String status;
	private String sStatusComment;
	String memberID;
	private String _hwConfigValue;

	/**
	 * Receives the Context given to the constructor and either the wrapped reply or "".
	 */
	public interface FragmentCallback {
		void onTaskDone(Context c, String results);
	}

	/**
	 * hwConfigValue is posted unchanged under "hw_config_value"; the callback may be null.
	 */
	public GetSystemConfig(Context _context, String hwConfigValue, FragmentCallback fragmentCallback) {
		context = _context;
		mFragmentCallback = fragmentCallback;
		_hwConfigValue = hwConfigValue;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... theParamaters) {
		String results = "";

		SharedPreferences loginData  = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		// A missing preference yields null, and org.json's put with a null value leaves that key
		// out of the body instead of sending it.
		String memKey = loginData.getString("memberKey", null);
		String uID = loginData.getString("userCode", null);
		memberID = loginData.getString("memberID", null);

		SharedPreferences membershipData  = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		// The service path is appended with no separator, so the stored base URL has to end with
		// "/".
		String member_web_services = membershipData.getString("member_url_web_services", null);

		//Create the post parameters
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("member_key", memKey));
		nameValuePairs.add(new BasicNameValuePair("hw_config_value", _hwConfigValue));

		JSONObject holder = new JSONObject();
		Map<String, JSONObject> pack = new HashMap<String, JSONObject>();
		HttpClient httpclient = new DefaultHttpClient();
		// 15 * 1000 = 15000 ms. This limits both the connection attempt and the wait for the
		// response body.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);

		try {
			HttpPost httppost = new HttpPost(member_web_services + "hwServices/CISService.svc/GetSystemConfig");

			// Builds a body such as {"member_key":"K1","hw_config_value":"V"}; put can throw
			// JSONException, which is caught below.
			for (NameValuePair n : nameValuePairs)
			holder.put(n.getName(), n.getValue());
			StringEntity params = new StringEntity(holder.toString());
			httppost.setEntity(params);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");


			// Blocking call, bounded by the two 15000 ms timeouts set above.
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
					
			// With no entity, a non-2xx status, or after an IOException or JSONException, results
			// stays "" and the callback receives "" without the SystemConfig wrapper.
			if (resEntity != null && response.getStatusLine().getStatusCode() / 100 == 2) {
				results = RestClient.convertStreamToString(resEntity.getContent());
				//wrap the results in a SystemConfig object...
				results = "{'SystemConfig':" + results + "}";
			}
		} catch (JSONException ex) {
		} catch (IOException dd) {
		} finally {
			// Runs on success and on every caught failure, releasing the connections of this
			// task's own client.
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}


	/**
	 * Runs on the UI thread with the value returned by doInBackground.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if(mFragmentCallback != null)  // to help avoid Null Pointer Exception...
		mFragmentCallback.onTaskDone(context, result);
	}
}
