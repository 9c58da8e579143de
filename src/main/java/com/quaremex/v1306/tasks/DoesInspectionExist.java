/*
 * Asks the web service whether an inspection exists for one request/value pair, off the UI thread,
 * and hands the reply to a callback on the UI thread. doInBackground reads the member key from the
 * "login_data" preferences and the base URL from "membership_data". It posts member_key, request
 * and request_value as a JSON object and returns the reply body wrapped as {'InspectionExist':
 * ...}. onPostExecute passes that string to the FragmentCallback, if one was given. On a JSON or
 * I/O failure the task returns an empty string, and the callback still receives it.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

public class DoesInspectionExist extends AsyncTask<String, Void, String> {

    android.content.Context context;
    ProgressDialog progressDialog;
    private String status;
    String memberID;
    private String sStatusComment;
    private FragmentCallback mFragmentCallback;

    private String _request;
    private String _request_value;

    /**
     * Both request strings are stored as given and are sent only as the "request" and
     * "request_value" keys of the body.
     */
    public DoesInspectionExist(android.content.Context context,
                               String request, String request_value,
                               FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this._request = request;
        this._request_value = request_value;
    }

    @Override
    protected String doInBackground(String... params) {

        // Starts empty so that a thrown exception or a reply without a body returns "" rather than
        // null.
        String wcfresult = "";

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String sUserCode = pref.getString("userCode", null);

        // memberID is filled only while doInBackground runs, so it is unset before the task
        // executes.
        memberID = pref.getString("memberID", null);

        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // The base URL is joined to the service path with no separator, so the stored value must
        // end with "/" for the path to be well formed.
        String sURLWebService = pref.getString("member_url_web_services", null);

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));

        inarguments.add(new BasicNameValuePair("request", this._request));

        inarguments.add(new BasicNameValuePair("request_value", this._request_value));

        // create our new object
        JSONObject jsonObj = new JSONObject();

        new HashMap<String, String>();

        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        // Connecting and each wait for reply data are both capped at 15000 ms, and a timeout
        // surfaces as an IOException in the catch below.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        try {

            HttpPost httpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/DoesInspectionExist");

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : inarguments) {
                // org.json's put with a null value removes the key, so a missing memberKey leaves
                // member_key out of the body instead of sending null.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                wcfresult = RestClient.convertStreamToString(entity.getContent());

                // For example, a reply of true becomes {'InspectionExist':true}, a single-object
                // string for the callback to parse.
                wcfresult = "{'InspectionExist':" + wcfresult + "}";

                // Returning inside the try still runs the finally block, so the client is shut
                // down on this path as well.
                return wcfresult;
            }

        } catch (JSONException | IOException e1) {
            // After logging, execution falls through to return the initial "".
            Log.e("DoesInspectionExist", "DoesInspectionExist request failed", e1);
        } finally {
            // Each run builds its own client, so its connection manager is shut down on every path
            // to release the connection.
            httpclient.getConnectionManager().shutdown();
        }

        return wcfresult;
    }

    @Override
    protected void onPostExecute(String results) {
        super.onPostExecute(results);
        // With a null callback the result is dropped.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Receives either the wrapped reply or "".
     */
    public interface FragmentCallback {
        void onTaskDone(String codeReturned);
    }
}
