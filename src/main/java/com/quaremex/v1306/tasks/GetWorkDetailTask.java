/*
 * Posts the stored member key plus a work order id and module code as JSON to the member's
 * GetWorkOrderDetail service and returns the raw reply body. doInBackground reads the key and the
 * base URL from the "login_data" and "membership_data" preferences and runs the POST off the UI
 * thread. onPostExecute does nothing here, so a caller reaches the result only through AsyncTask's
 * get(). Any response entity is read whatever its HTTP status, and network or JSON failures give
 * "".
 */
package com.quaremex.v1306.tasks;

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

import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkDetailTask extends AsyncTask<String, Void, String> {
	Context context;
	private String woid;
	private String module_code;
	
	/**
	 * Declares a listener that receives a single result string.
	 */
	public interface GetJSONListener {
	    public void onRemoteCallComplete(String s);
	}

	/**
	 * WO is posted as "wo_id" and actionModule as "module_code".
	 */
	public GetWorkDetailTask(Context _context, String WO, String actionModule) {
		context = _context;
		woid = WO;
		module_code = actionModule;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... theParamaters) {
		
		SharedPreferences loginData  = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		// A missing key reads as null, and org.json then leaves "member_key" out of the body.
		String token = loginData.getString("memberKey", null);
		String uID = loginData.getString("userCode", null);

		// The service path is appended directly, so this base URL must end with "/".
		String _member_web_services = context
				.getSharedPreferences("membership_data", Context.MODE_PRIVATE)
				.getString("member_url_web_services", null);

		String results = "";
		ArrayList<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();

		// this is where you add any variables to pass the url
		nameValuePairs.add(new BasicNameValuePair("member_key", token));
		nameValuePairs.add(new BasicNameValuePair("wo_id", woid));
		nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
		HttpClient httpclient = new DefaultHttpClient();
		// 15000 ms connect timeout and 15000 ms read timeout.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				15 * 1000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
		JSONObject holder = new JSONObject();
		HttpPost httppost;

		try {
			httppost = new HttpPost(_member_web_services
					+ "hwServices/CISService.svc/GetWorkOrderDetail");

			// Builds a body such as {"member_key":"K1","wo_id":"1042","module_code":"WO"}.
			for (NameValuePair n : nameValuePairs)
				holder.put(n.getName(), n.getValue());
			StringEntity params = new StringEntity(holder.toString());
			httppost.setEntity(params);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			// receive the results from the get workorder detail task...
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			// Only a null entity is skipped; error pages with a body are returned as they are.
			if (resEntity != null) {
				results = RestClient.convertStreamToString(resEntity
						.getContent());

			}
		} catch (JSONException ex) {
		} catch (IOException dd) {
		} finally {
			// Runs on every outcome, freeing this task's own client.
			httpclient.getConnectionManager().shutdown();
		}

		// Either the unwrapped reply body or "".
		return results;
	}

	@Override
	protected void onPostExecute(String result) {

	}
}
