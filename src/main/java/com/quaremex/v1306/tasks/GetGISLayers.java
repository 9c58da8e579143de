/*
 * Requests the list of GIS layers for a service type from the member's GetGISLayers web service
 * and hands the raw JSON reply back through a callback. doInBackground reads the member key, user
 * code and employee id from the "login_data" preferences and the base URL from "membership_data".
 * It posts them as a JSON object with request set to "layers" and returns the reply text, which
 * onPostExecute forwards on the UI thread. Any JSON or I/O failure yields an empty string.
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGISLayers extends AsyncTask<String, Void, String>{
    private  String status;
    private String service_type_id;
    private FragmentCallback mFragmentCallback;
    Context context;
    String memberID;
    ProgressDialog progressDialog;

    public GetGISLayers(Context context, String service_type_id, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.service_type_id = service_type_id;
        this.mFragmentCallback = mFragmentCallback;
    }
    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        SharedPreferences prefs;
        String userName;
        String employeeid;
        String memberToken;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberToken = prefs.getString("memberKey", null);
        userName = prefs.getString("userCode", null);
        employeeid = prefs.getString("employeeID", null);
        memberID = prefs.getString("memberID", null);

        prefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURL = prefs.getString("member_url_web_services", null);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("member_key", memberToken));
        params.add(new BasicNameValuePair("user_code", userName));

        // Null and empty both become "0", so the service always receives a service_type_id; for
        // example a caller passing "" sends "service_type_id":"0". The field itself is
        // overwritten, so later reads on this task see "0".
        if ("".equals(service_type_id) || service_type_id == null) {
            service_type_id = "0";
        }

        params.add(new BasicNameValuePair("service_type_id", service_type_id));
        params.add(new BasicNameValuePair("employee_id", employeeid));
        // Fixed marker telling the service which data set to return; GetGISLayers_PerformanceA
        // sends the same value.
        params.add(new BasicNameValuePair("request", "layers"));
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> requestParams = new HashMap<>();
        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        // 15000 ms gives 15 seconds to open the connection and 15 seconds to wait for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        try {
            // The base URL is concatenated directly, so the stored value needs its trailing "/".
            HttpPost request = new HttpPost(memberURL+"hwServices/CISService.svc/GetGISLayers");
            // JSONObject.put with a null value removes the key, so a missing preference leaves
            // that field out of the body entirely.
            for (NameValuePair nameValuePair: params) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObject.toString());
            request.setEntity(input);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse webResponse = client.execute(request);

            HttpEntity entity = webResponse.getEntity();

            // A reply with no body keeps response at "", indistinguishable from a failed call.
            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);
                response = result;
            }
        } catch (JSONException | IOException ignored) {

        } finally {
            // Runs after success or failure and frees the client created for this call only.
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String mResponse) {
        // Called on the UI thread once doInBackground has returned.
        super.onPostExecute(mResponse);
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(mResponse); // Interface function
        }
    }

    /**
     * Caller-side hook receiving the unparsed layer list JSON, or "" on failure.
     */
    public interface FragmentCallback {
        void onTaskDone(String mResponse); // Interface function
    }
}
