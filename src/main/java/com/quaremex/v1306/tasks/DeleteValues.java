/*
 * Sends the table name, column name and record ID to the DeleteValues endpoint on a background
 * thread. It adds the member key and user code from login_data. The constructor stores those three
 * values. doInBackground builds the JSON body, posts it and keeps the reply body as it is.
 * onPostExecute passes that text to FragmentCallback on the UI thread. Unlike the other tasks
 * here, the reply is not wrapped under a top-level name, so the caller receives exactly what the
 * server returned, or an empty string when no entity arrived or a JSONException or IOException was
 * caught.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Deletes a record from a specific table
 *
 * Requires the following:
 * 1. Table
 * 2. Column
 * 3. ID
*/

public class DeleteValues extends AsyncTask<String, Void, String> {

    String memberID;
    ProgressDialog progressDialog;
    /**
     * Used in doInBackground to read the login and membership preferences.
     */
    Context context;
    /**
     * May be null; the reply is then discarded.
     */
    private FragmentCallback mFragmentCallback;

    private String table, table_column, id, status;

    /**
     * Nothing is sent here; table, column and ID are read later on the background thread.
     */
    public DeleteValues(Context context, String table, String table_column, String id, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this.table = table;
        this.table_column = table_column;
        this.id = id;
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        String userCode = login_data.getString("userCode", null);
        memberID = login_data.getString("memberID", null); //get value from shared preference

        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        String result = "";

        List<NameValuePair> nameValuePairList = new ArrayList<>();
        // Each pair becomes a JSON property named exactly as written; a null value, such as a
        // missing member key, removes its key.
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairList.add(new BasicNameValuePair("table", table));
        nameValuePairList.add(new BasicNameValuePair("table_column", table_column));
        nameValuePairList.add(new BasicNameValuePair("id", id));
        // This endpoint identifies the user by userCode rather than employeeID.
        nameValuePairList.add(new BasicNameValuePair("user_code", userCode));

        JSONObject json = new JSONObject();
        Map<String, Object> profileObj = new HashMap<>();

        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        // Connecting and reading are each limited to 15000 ms, after which an IOException leaves
        // the result empty.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

        try {
            // The table and column names travel as plain string values in the body, not in the
            // URL.
            HttpPost post = new HttpPost(base_url + "hwServices/CISService.svc/DeleteValues");

            for (NameValuePair name : nameValuePairList) {
                json.put(name.getName(), name.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            //pass the obj
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpEntity entity = httpClient.execute(post).getEntity();


            //Checking response
            if (entity != null) {
                InputStream in = entity.getContent(); //Get the data in the entity

                // The raw body is returned as is; for example, a reply of true reaches the
                // callback as the text true.
                result = RestClient.convertStreamToString(in);
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Closes the client created for this call, on success and on failure.
            httpClient.getConnectionManager().shutdown();
        }

        // Empty string when there was no entity or an exception was caught.
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        super.onPostExecute(serviceResponse);
        if (mFragmentCallback != null) {
            // Called on the UI thread after the background work finishes.
            mFragmentCallback.onTaskDone(serviceResponse);
        }
    }

    /**
     * Receives the unwrapped reply text or an empty string.
     */
    public interface FragmentCallback {
        void onTaskDone(String serviceResult);
    }

}
