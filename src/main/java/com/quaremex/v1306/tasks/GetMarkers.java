/*
 * Fetches map markers for the current user. doInBackground reads the member key, user code and
 * service base URL from shared preferences, merges them with the query strings given to the
 * constructor into one JSON body, and posts it to the MapData endpoint. The reply body is read as
 * text and delivered to FragmentCallback.onTaskDone on the main thread. No status or error is
 * passed along, so the caller cannot tell a failed or bodiless request from an empty reply.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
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

/**
 * Posts a marker query to MapData and passes the raw reply (a JSON array of markers) to the
 * callback; "" when the request fails. Arguments given to execute() are ignored.
 */
public class GetMarkers extends AsyncTask<String, Void, String> {

    private FragmentCallback mFragmentCallback;
    /**
     * Any Context works here, since only getSharedPreferences is called on it.
     */
    Context context;
    private String sRequest;
    private String sRequestFilter;
    private String sServiceType;
    private String sCODE;
    private String sTaskCode;

    public GetMarkers(Context context, String sRequest, String sRequestFilter, String sServiceType, String sCODE, String sTaskCode, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.sRequest = sRequest;
        this.sRequestFilter = sRequestFilter;
        this.sServiceType = sServiceType;
        this.sCODE = sCODE;
        this.sTaskCode = sTaskCode;
        this.mFragmentCallback = mFragmentCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        SharedPreferences loginPreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = loginPreferences.getString("memberKey", null);
        String userCode = loginPreferences.getString("userCode", null);
        SharedPreferences membershipPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services = membershipPreferences.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", sRequest));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", sRequestFilter));
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairs.add(new BasicNameValuePair("service_type_code", sServiceType));
        // The constructor's sCODE is sent as rec_source, so the field names sent to the server
        // differ from the Java names.
        nameValuePairs.add(new BasicNameValuePair("rec_source", sCODE));
        nameValuePairs.add(new BasicNameValuePair("task_code", sTaskCode));

        HttpClient httpClient = new DefaultHttpClient();
        // Connecting and waiting between reads are each capped at 15000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject json = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(url_web_services + "hwServices/CISService.svc/MapData");
            for (NameValuePair nvp : nameValuePairs) {
                // The order of the list does not shape the body, since JSONObject keys are
                // unordered; a null value removes that key instead of sending null.
                json.put(nvp.getName(), nvp.getValue());
            }
            httpPost.setEntity(new StringEntity(json.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // Any response with a body is read as text, whatever its HTTP status code.
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException e) {
            //Do nothing
        } catch (IOException e) {
            //Do nothing
        } finally {
            // Releases the client's connections on every path, including after an exception.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback may be null, and then the result is discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String response);
    }
}
