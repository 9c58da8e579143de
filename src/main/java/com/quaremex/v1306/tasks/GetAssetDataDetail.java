/*
 * Looks up a single asset by its code. On a background thread it posts member_key and employee_id
 * from the "login_data" preferences, together with the constructor's asset code, to the same
 * GetAssets service used for searching, with the base URL taken from "membership_data". The body
 * carries no mode key. The raw reply, or "" on a JSON or I/O failure, goes to the FragmentCallback
 * on the UI thread.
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

public class GetAssetDataDetail extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String sAssetCode;
    private String sStatusComment;
    private String sLocationCode;
    private String sFacilityID;
    private String sClassCode;
    private String sKeyWordSavedValue;
    private String sShowNotInspected;
    private FragmentCallback mFragmentCallback;
    String DirtyAuthResult = "";

    /**
     * Only the asset code is taken from the caller; it is the sole lookup value in the request
     * body.
     */
    public GetAssetDataDetail(Context context,
                              String sAssetCode,
                              FragmentCallback fragmentCallback) {

        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.sAssetCode = sAssetCode;

    }

    @Override
    protected String doInBackground(String... params) {

        // Remains "" when the post throws or the reply has no entity.
        String wcfresult = "";

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String sUserCode = pref.getString("userCode", null);
        // The employee id comes from the login preferences and is sent alongside the asset code.
        String sEmployeeID = pref.getString("employeeID", null);

        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String sURLWebService = pref.getString("member_url_web_services", null);

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));

        inarguments.add(new BasicNameValuePair("employee_id", sEmployeeID));

        // Unlike the search task, the body has no mode, facility or class keys.
        inarguments.add(new BasicNameValuePair("asset_code", this.sAssetCode));

        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        // Connection and read timeouts are both 15000 ms, and either one expiring ends in the
        // catch below.
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        // create our new object
        JSONObject jsonObj = new JSONObject();

        try {

            HttpPost httpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/GetAssets");

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : inarguments) {
                // A null value, such as an absent employee id, removes that key instead of adding
                // a JSON null.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // The reply text is returned as received.
                wcfresult = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (JSONException | IOException e1) {
        } finally {
            // The client created for this run is shut down here on success and on failure alike.
            httpclient.getConnectionManager().shutdown();
        }

        return wcfresult;
    }

    @Override
    protected void onPostExecute(String results) {
        // Without a callback the result is discarded.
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
