/*
 * Requests inspection results filtered by inspection id, inspection type, a date range and a gis
 * id. doInBackground takes the member key and user code from the "login_data" preferences and the
 * base URL from "membership_data", substitutes defaults for an empty inspection id, and adds the
 * type only when it is given. It posts the body to the GetAssetInspectionResults service and wraps
 * the reply as {'AssetList': ...}. On a JSON or I/O failure it logs the error and returns "", and
 * the FragmentCallback receives whichever string results.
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

public class GetAssetInspectionResults extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String status;

    String memberID;
    private FragmentCallback mFragmentCallback;

    private String from_date;
    private String to_date;
    private String inspection_id;
    private String inspection_type;
    private String gis_id;

    /**
     * The arguments come in this order: inspection id, from date, to date, type, gis id, callback.
     */
    public GetAssetInspectionResults(Context context,
                                     String inspection_id,
                                     String from_date,
                                     String to_date,
                                     String inspection_type,
                                     String gis_id,
                                     FragmentCallback fragmentCallback) {
        this.context = context;
        this.inspection_id = inspection_id;
        this.from_date = from_date;
        this.to_date = to_date;
        this.inspection_type = inspection_type;
        this.gis_id = gis_id;
        this.mFragmentCallback = fragmentCallback;

    }

    @Override
    protected String doInBackground(String... params) {

        String wcfresult = "";

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String sUserCode = pref.getString("userCode", null);

        // memberID is set only during doInBackground.
        memberID = pref.getString("memberID", null);

        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String sURLWebService = pref.getString("member_url_web_services", null);

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));

        inarguments.add(new BasicNameValuePair("user_code", sUserCode));

        // An id of "" is sent as "0", and "57" is sent as "57". A null id takes the first branch,
        // because "".equals(null) is false, and is then dropped from the body by put.
        if (!"".equals(this.inspection_id)) {

            inarguments.add(new BasicNameValuePair("inspection_id", this.inspection_id));

        } else {

            inarguments.add(new BasicNameValuePair("inspection_id", "0"));

        }

        // An empty type adds nothing. A null type passes this test but is dropped later by put, so
        // in both cases the body has no inspection_type key.
        if (!"".equals(this.inspection_type)) {
            inarguments.add(new BasicNameValuePair("inspection_type", this.inspection_type));
        }

        // Both dates are sent exactly as the caller formatted them; nothing here checks their
        // format or order.
        inarguments.add(new BasicNameValuePair("from_date", this.from_date));

        inarguments.add(new BasicNameValuePair("to_date", this.to_date));

        inarguments.add(new BasicNameValuePair("gis_id", this.gis_id));

        // create our new object
        JSONObject jsonObj = new JSONObject();

        new HashMap<String, String>();

        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        // Connecting and reading are each limited to 15000 ms, and a timeout is caught as an
        // IOException.
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        try {

            HttpPost httpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/GetAssetInspectionResults");

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : inarguments) {
                // Any pair whose value is null, such as a null gis id, is left out of the body by
                // org.json's put.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                wcfresult = RestClient.convertStreamToString(entity.getContent());

                // For example, a reply of [{...}] becomes {'AssetList':[{...}]}.
                wcfresult = "{'AssetList':" + wcfresult + "}";

                // The finally block still shuts down the client after this return.
                return wcfresult;
            }

        } catch (JSONException | IOException e1) {
            // After logging, control reaches the final return, which yields "".
            Log.e("GetAssetInspectionResults", "Failed to fetch inspection results", e1);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return wcfresult;
    }

    @Override
    protected void onPostExecute(String results) {
        // The result goes to the callback only when one was supplied.
        super.onPostExecute(results);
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
