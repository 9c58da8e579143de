/*
 * Sends one feature lookup to the member's web service off the main thread and returns the reply
 * text on the main thread. doInBackground reads the member key and the service base URL from
 * shared preferences, builds a JSON body from the constructor's fields, posts it and reads the
 * body as a string. onPostExecute then hands that string to FragmentCallback. Failures are not
 * reported separately: the callback gets an empty string.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the tapped GIS feature (unique id, position, layer id and its attribute list) to
 * GetLastInspectionDate and hands the raw response body to the callback.
 */
public class GetLastInspectionDate_Attributes extends AsyncTask<String, Void, String> {
    private FragmentCallback mFragmentCallback;
    /**
     * Used only for reading preferences, and held for as long as the task lives.
     */
    FragmentActivity context;
    private String unique_key_value;
    private String latitude;
    private String longitude;
    private String gis_feature_id;
    private String attributes_list;

    public GetLastInspectionDate_Attributes(FragmentActivity context, String unique_key_value, String latitude, String longitude,
                                            String gis_feature_id, String attributes_list, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.unique_key_value = unique_key_value;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gis_feature_id = gis_feature_id;
        this.attributes_list = attributes_list;
        this.mFragmentCallback = mFragmentCallback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Starts empty, so a JSON or IO failure, or a reply with no body, reaches the callback as
        // "".
        String response = "";
        SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberToken = prefs.getString("memberKey", null);
        // The base URL is expected to end with a slash, because the service path is appended to it
        // directly.
        String memberURL = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("member_key", memberToken));
        params.add(new BasicNameValuePair("unique_key_value", unique_key_value));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("gis_feature_id", gis_feature_id));
        params.add(new BasicNameValuePair("attributes_list", attributes_list));
        JSONObject jsonObject = new JSONObject();
        HttpClient client = new DefaultHttpClient();
        // Connecting and reading are each capped at 15000 ms, so a silent server ends the task
        // after about 15 seconds per phase.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        try {
            HttpPost request = new HttpPost(memberURL + "hwServices/CISService.svc/GetLastInspectionDate");
            for (NameValuePair nameValuePair : params) {
                // Each pair becomes a top-level JSON field; JSONObject.put with a null value
                // removes the key, so a null member key or attribute list is left out of the body.
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            request.setEntity(new StringEntity(jsonObject.toString()));
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse webResponse = client.execute(request);
            HttpEntity entity = webResponse.getEntity();
            if (entity != null) {
                response = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException ignored) {
        } finally {
            // Shutting down the connection manager in finally releases the connection whether the
            // request succeeded or threw.
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String mResponse) {
        super.onPostExecute(mResponse);
        if (mFragmentCallback != null) {
            // Runs on the main thread; with a null callback the response is dropped.
            mFragmentCallback.onTaskDone(mResponse);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String response);
    }
}
