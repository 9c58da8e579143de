/*
 * Posts a message with its module code, id and action to the member's web service on a background
 * thread and returns the raw reply to a callback on the UI thread. The constructor captures the
 * four message fields. doInBackground reads the login data and base URL from shared preferences,
 * builds a JSON object of all six fields and sends it in one POST. onPostExecute forwards the
 * result, which is the empty string when the request fails or the reply has no body.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessages extends AsyncTask<String, Void, String> {

    Context context;
    private String id;
    private String module_code;
    private String message;
    private String action;

    String memberID;
    private FragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * Nothing passed to execute is used; id, module code, message and action must all be supplied
     * here.
     */
    public SendMessages(Context context, String s_id, String s_module_code, String s_message, String s_action, FragmentCallback _fragment_callback) {
        this.context = context;
        this.mFragmentCallback = _fragment_callback;
        this.module_code=s_module_code;
        this.id=s_id;
        this.message=s_message;
        this.action = s_action;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = "";

        // Read at send time on the worker thread; a key that was never stored comes back as null.
        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);

        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        // The fields go into the JSON body in this order. Any null value, such as a null message,
        // removes its key instead of being sent, because JSONObject.put drops null values.
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();

        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));

        nameValuePairArrayList.add(new BasicNameValuePair("id", this.id));
        nameValuePairArrayList.add(new BasicNameValuePair("module_code", this.module_code));
        nameValuePairArrayList.add(new BasicNameValuePair("message", this.message));
        nameValuePairArrayList.add(new BasicNameValuePair("action", this.action));

        JSONObject posting = new JSONObject();

        Map<String,String> hashMapPosting = new HashMap<String, String>();
        HttpClient httpClient = new DefaultHttpClient();
        // 15 seconds to connect; waiting for the response is also limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

        try {
            // The base URL from preferences is joined to the path without a separator, so the
            // stored value must end with one.
            HttpPost post = new HttpPost(_web_service_url + "hwServices/CISService.svc/SendMessages");

            for (NameValuePair nameValuePair : nameValuePairArrayList) {
                posting.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(posting.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();

            // result is replaced only when the reply has a body; otherwise it keeps its initial
            // "".
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (JSONException | IOException e) {
            // The exception is printed and swallowed, so the caller receives "" rather than an
            // error.
            e.printStackTrace();
        } finally {
            // Always shuts the connection manager down, since a new client is created for every
            // task.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        // Runs on the UI thread; a null callback leaves the result unused.
        if (this.mFragmentCallback != null) {
            this.mFragmentCallback.onTaskDone(result);
        }

    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
