/*
 * Sends one odometer reading for an asset to the member's web service in the background and passes
 * the raw reply text to a callback on the UI thread. The constructor stores the asset code and
 * reading. doInBackground adds the login credentials and base URL from shared preferences and
 * posts them all as one JSON object. onPostExecute forwards the string it got back. Like any
 * AsyncTask, an instance can be executed only once.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SaveOdometerReading extends AsyncTask<String, Void, String> {

    Context context;
    private String asset_code;
    private String reading;
    private String sStatusComment;
    private String facility_id;
    private String job_type_id;
    private String problem;
    private String crew_id;
    private String task_id;

    private FragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * Only the context, asset code, reading and callback are kept; doInBackground never reads the
     * arguments given to execute, so all request data must come through this constructor.
     */
    public SaveOdometerReading(Context context, String _asset_code, String _reading, FragmentCallback _fragment_callback) {
        this.context = context;
        this.mFragmentCallback = _fragment_callback;
        this.asset_code=_asset_code;
        this.reading = _reading;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        // Preferences are read on the background thread at send time, so credentials stored after
        // construction are still used; a missing key yields null.
        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);
        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        String result = "";

        // A null value, such as a missing preference or a null reading, makes JSONObject.put below
        // remove that key, so the field is left out of the body rather than sent as null.
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();
        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));

        nameValuePairArrayList.add(new BasicNameValuePair("asset_code", this.asset_code));
        nameValuePairArrayList.add(new BasicNameValuePair("reading_value", this.reading));

        HttpClient httpClient = new DefaultHttpClient();
        // 15000 ms, i.e. 15 seconds, limits both establishing the connection and waiting for the
        // reply afterwards.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject posting = new JSONObject();

        try {
            // The path is appended directly to the stored base URL, so that value must already end
            // with a separator for the two to join correctly.
            HttpPost post = new HttpPost(_web_service_url + "hwServices/CISService.svc/SaveOdometerReading");

            for (NameValuePair nameValuePair : nameValuePairArrayList) {
                posting.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(posting.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();

            // result stays the empty string when the reply has no body or when a JSONException or
            // IOException is swallowed below, so the callback sees "" in both cases.
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException e) {
        } finally {
            // Runs whether the request succeeded or threw, releasing the connections of this
            // single-use client.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        // Runs on the UI thread; with a null callback the result is simply dropped.
        if (this.mFragmentCallback != null) {
            this.mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }

}// end of async tasks
