/*
 * Searches assets by facility, location, class, keyword or parent asset. doInBackground returns ""
 * without any network call when all four of facility, location, class and keyword are empty
 * strings. Otherwise it builds a body whose "mode" key depends on which filters are filled,
 * optionally adds a not-inspected flag, posts it to the GetAssets service, and returns the raw
 * reply. onPostExecute passes that reply, or "" on failure, to the FragmentCallback on the UI
 * thread. Member key, employee id and base URL come from the "login_data" and "membership_data"
 * preferences.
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

public class GetAssetData extends AsyncTask<String, Void, String> {
    android.content.Context context;
    ProgressDialog progressDialog;
    private String sFacilityID;
    private String sLocationCode;
    private String sClassCode;
    private String sParentID;
    private String sShowNotInspected;
    private String sStatusComment;
    private String sKeyWordSavedValue;
    private FragmentCallback mFragmentCallback;
    String DirtyAuthResult = "";

    /**
     * The parameter order differs from the field order: keyword comes before show-not-inspected,
     * and parent id comes last, so callers must pass the values in this order.
     */
    public GetAssetData(android.content.Context context,
                        String sFacilityID,
                        String sLocationCode,
                        String sClassCode,
                        String sKeyWordSavedValue,
                        String sShowNotInspected,
                        String sParentID,
                        FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.sFacilityID = sFacilityID;
        this.sLocationCode = sLocationCode;
        this.sClassCode = sClassCode;
        this.sKeyWordSavedValue = sKeyWordSavedValue;

        this.sParentID = sParentID;
        this.sShowNotInspected = sShowNotInspected;

    }

    @Override
    protected String doInBackground(String... params) {

        String wcfresult = "";

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String sUserCode = pref.getString("userCode", null);
        String sEmployeeID = pref.getString("employeeID", null);

        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String sURLWebService = pref.getString("member_url_web_services", null);

        // Only an exact "" counts as empty here, since "".equals(null) is false. If the keyword is
        // null and the other three filters are "", the request is still sent. Returning here
        // happens before the client is created, so there is nothing to shut down.
        if ("".equals(this.sFacilityID) && "".equals(this.sLocationCode) && "".equals(this.sClassCode) && "".equals(this.sKeyWordSavedValue)) {

            return "";

        }

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));

        // Location, facility, class and parent are always added, and any null among them is
        // dropped later when the body is built.
        inarguments.add(new BasicNameValuePair("location_id", this.sLocationCode));

        inarguments.add(new BasicNameValuePair("facility_id", this.sFacilityID));

        inarguments.add(new BasicNameValuePair("employee_id", sEmployeeID));

        inarguments.add(new BasicNameValuePair("asset_class_id", this.sClassCode));

        inarguments.add(new BasicNameValuePair("parent_asset_id", this.sParentID));

        // The keyword takes priority: keyword "pump" with parent "12" and facility "3" gives mode
        // KEYWORD with asset_desc "pump". The null test is needed because "".equals(null) is
        // false.
        if (!"".equals(this.sKeyWordSavedValue) && this.sKeyWordSavedValue != null) {

            inarguments.add(new BasicNameValuePair("mode", "KEYWORD"));

            inarguments.add(new BasicNameValuePair("asset_desc", this.sKeyWordSavedValue));

        } else if (!"".equals(this.sParentID) && this.sParentID != null &&
                !"".equals(this.sFacilityID) && this.sFacilityID != null) {

            // This is reached only when there is no keyword and both parent and facility are
            // non-empty. The parent id is then sent twice, as parent_asset_id and parent_id. If
            // neither branch matches, the body has no mode key.
            inarguments.add(new BasicNameValuePair("mode", "PARENTANDASSET"));

            inarguments.add(new BasicNameValuePair("parent_id", this.sParentID));

        }

        // Any non-empty value, such as "true" or "0", sends "1". An empty or null value leaves the
        // key out.
        if (!"".equals(this.sShowNotInspected) && this.sShowNotInspected != null) {
            inarguments.add(new BasicNameValuePair("showNotInspected", "1"));
        }

        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        // Connect and read waits are each capped at 15000 ms, and a timeout is caught as an
        // IOException.
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        // create our new object
        JSONObject jsonObj = new JSONObject();

        try {

            // GetAssetDataDetail posts to this same GetAssets endpoint, but with different keys.
            HttpPost httpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/GetAssets");

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : inarguments) {
                // org.json's put removes the key for a null value, so a null parent, class or
                // employee id is omitted.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                wcfresult = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (JSONException | IOException e1) {
        } finally {
            // The client belongs to this run and is shut down in finally on every path after it
            // was created.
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
