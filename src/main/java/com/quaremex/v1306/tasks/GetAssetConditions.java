/*
 * Fetches the conditions recorded for one asset. On a background thread it posts member_key and
 * user_code from the "login_data" preferences and the constructor's asset_id to the
 * GetAssetConditions service, using the base URL stored in "membership_data". The reply text is
 * returned unchanged and handed to the FragmentCallback on the UI thread. On a JSON or I/O failure
 * the callback receives an empty string.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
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

public class GetAssetConditions extends AsyncTask<String, Void, String> {

    private double lLat;
    private double lLong;
    android.content.Context context;
    ProgressDialog progressDialog;
    private String asset_id;
    private String member_request;
    private LatLng lLatLong;
    private FragmentCallback mFragmentCallback;

    /**
     * The asset id is the only request input the caller supplies; everything else comes from
     * preferences.
     */
    public GetAssetConditions(android.content.Context context,
                                    String asset_id,
                                    FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.asset_id = asset_id;
    }

    @Override
    protected String doInBackground(String... params) {

        // An empty string is returned if the post throws or the reply carries no entity.
        String wcfresult = "";

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String sUserCode = pref.getString("userCode", null);


        // The same variable is reused to read the second preferences file, which holds the base
        // service URL.
        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String sURLWebService = pref.getString("member_url_web_services", null);

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));
        inarguments.add(new BasicNameValuePair("asset_id", this.asset_id));
        inarguments.add(new BasicNameValuePair("user_code", sUserCode));

        final HttpClient httpclient = new DefaultHttpClient();
        // Connecting and reading are each limited to 15000 ms; hitting either limit throws an
        // IOException, which is caught below.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        JSONObject jsonObj = new JSONObject();

        try {
            HttpPost httpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/GetAssetConditions");

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : inarguments) {
                // org.json drops any key whose value is null, so a missing user code or member key
                // is simply absent from the body.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // The body is returned as received, with no wrapping object.
                wcfresult = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (JSONException | IOException e1) {
        } finally {
            // The per-run client is shut down in finally so that its connection is released even
            // after an exception.
            httpclient.getConnectionManager().shutdown();
        }

        return wcfresult;
    }

    @Override
    protected void onPostExecute(String results) {
        // onPostExecute runs on the UI thread, and without a callback the result is discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    public interface FragmentCallback {
        void onTaskDone(String codeReturned);
    }
}
