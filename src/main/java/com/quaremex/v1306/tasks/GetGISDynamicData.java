/*
 * Posts a GIS feature lookup (feature id plus field, unique and address key values) to the
 * member's GetDynamicData web service and hands the raw reply body to a callback. doInBackground
 * reads the member key from the "login_data" preferences and the service base URL from
 * "membership_data", builds a JSON body, runs a blocking POST and returns the body text. AsyncTask
 * then passes that text to onPostExecute on the UI thread, which forwards it to FragmentCallback.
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

public class GetGISDynamicData extends AsyncTask<String, Void, String>{
    private  String status;
    /**
     * Receives the reply text; may be null, in which case the result is dropped.
     */
    private FragmentCallback mFragmentCallback;
    Context context;
    private String field_key_value;
    private String unique_key_value;
    private String address_key_value;
    private String gis_feature_id;
    String memberID;
    ProgressDialog progressDialog;

    /**
     * The four lookup values are stored as given and sent unchanged, with no defaulting.
     */
    public GetGISDynamicData(Context context, String gis_feature_id, String field_key_value, String unique_key_value, String address_key_value,
                            FragmentCallback mFragmentCallback) {
        this.context = context;
        this.address_key_value = address_key_value;
        this.unique_key_value = unique_key_value;
        this.field_key_value = field_key_value;
        this.gis_feature_id = gis_feature_id;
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

        // Pairs are gathered first and copied into a JSONObject inside the try; a null value, for
        // example a missing memberKey preference, makes JSONObject.put drop that key, so the body
        // lacks it rather than carrying null.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("member_key", memberToken));
        params.add(new BasicNameValuePair("gis_feature_id",gis_feature_id));
        params.add(new BasicNameValuePair("field_key_value", field_key_value));
        params.add(new BasicNameValuePair("unique_key_value", unique_key_value));
        params.add(new BasicNameValuePair("address_key_value", address_key_value));
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> requestParams = new HashMap<>();
        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        // 15000 ms gives 15 seconds to open the connection and 15 seconds to wait for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        try {
            // The stored base URL is joined to the service path with no separator, so it must
            // already end with "/" for the path to resolve.
            HttpPost request = new HttpPost(memberURL+"hwServices/CISService.svc/GetDynamicData");
            for (NameValuePair nameValuePair: params) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObject.toString());
            request.setEntity(input);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // Blocking call on the AsyncTask worker thread; an IOException here (timeout, no
            // network) jumps to the catch, leaving response as "".
            HttpResponse webResponse = client.execute(request);

            HttpEntity entity = webResponse.getEntity();

            // With no entity the reply stays "", the same value a failure yields, so the callback
            // cannot tell the two apart.
            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);
                response = result;
            }
        } catch (JSONException | IOException ignored) {

        } finally {
            // Shutting down the connection manager in finally releases this call's client whether
            // the request succeeded or threw; each run builds its own client.
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String mResponse) {
        // Runs on the UI thread with whatever doInBackground returned, "" included.
        super.onPostExecute(mResponse);
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(mResponse); // Interface function
        }
    }

    /**
     * Implemented by the caller to receive the raw response string.
     */
    public interface FragmentCallback {
        void onTaskDone(String mResponse); // Interface function
    }
}
