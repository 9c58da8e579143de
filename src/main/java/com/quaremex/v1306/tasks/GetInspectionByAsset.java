/*
 * Asks the member's GetInspectionsByAsset web service about inspections matching a request type
 * and value, and returns the reply to a callback as a JSON object string. doInBackground reads the
 * member key and base URL from preferences and posts member_key, request and request_value as a
 * JSON body. It wraps whatever comes back under the key InspectionExist, and onPostExecute
 * forwards that string on the UI thread.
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

public class GetInspectionByAsset extends AsyncTask<String, Void, String>{
    private  String status;
    private  String sStatusComment;
    private String _request;
    private String _request_value;
    private FragmentCallback mFragmentCallback;
    Context context;
    String memberID;
    ProgressDialog progressDialog;

    /**
     * request and request_value are sent unchanged as the "request" and "request_value" body
     * fields. Unlike the layer tasks there is no defaulting, and a null value drops its key from
     * the JSON body.
     */
    public GetInspectionByAsset(Context context, String request, String request_value, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this._request = request;
        this._request_value = request_value;
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        SharedPreferences prefs;
        String userName;
        String memberToken;

        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberToken = prefs.getString("memberKey", null);
        userName = prefs.getString("userCode", null);
        memberID = prefs.getString("memberID", null);

        prefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURL = prefs.getString("member_url_web_services", null);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("member_key", memberToken));
        params.add(new BasicNameValuePair("request", _request));
        params.add(new BasicNameValuePair("request_value", _request_value));
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> requestParams = new HashMap<>();
        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        // 15000 ms gives 15 seconds to open the connection and 15 seconds to wait for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        try {
            // The service path is GetInspectionsByAsset; the stored base URL is joined directly
            // and must end with "/".
            HttpPost request = new HttpPost(memberURL+"hwServices/CISService.svc/GetInspectionsByAsset");
            for (NameValuePair nameValuePair: params) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObject.toString());
            request.setEntity(input);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // Blocking call on the worker thread; an IOException skips the wrapping below and
            // returns "".
            HttpResponse webResponse = client.execute(request);

            HttpEntity entity = webResponse.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);
                // Wraps the reply so callers can read it as an object; for example, a body of
                // [{...}] becomes {'InspectionExist':[{...}]}, and org.json accepts the single
                // quotes. A failed call returns "" unwrapped, so callers must check for that
                // before parsing.
                result = "{'InspectionExist':" + result + "}";
                response = result;
            }
        } catch (JSONException | IOException ignored) {

        } finally {
            // Releases this call's client on both success and failure.
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String mResponse) {
        // UI-thread handoff of the wrapped text or "".
        super.onPostExecute(mResponse);
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(mResponse); // Interface function
        }
    }

    /**
     * Receives the wrapped reply string, or "" when nothing was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String mResponse); // Interface function
    }
}
