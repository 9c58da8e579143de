/*
 * Saves a new status code and comment for a work order or service order through the member's web
 * service on a background thread. The constructor captures the order id, its type, the status and
 * the comment. doInBackground sends them with credentials from shared preferences as one JSON
 * POST. onPostExecute hands the reply text back together with the status and id it was sent for,
 * so the caller can tell which order the answer belongs to.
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

public class SaveStatusTask extends AsyncTask<String, Void, String> {

    Context context;
    private String woid;
    private String wotype;
    private String status;
    private String sStatusComment;
    private String soid;
    private FragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * The arguments given to execute are ignored; everything the request needs is set here.
     */
    public SaveStatusTask(Context context, String woid, String wo_type, String status, String sStatusComment, FragmentCallback _fragment_callback) {
        this.context = context;
        this.woid = woid;
        this.wotype = wo_type;
        this.status = status;
        this.mFragmentCallback = _fragment_callback;
        this.sStatusComment = sStatusComment;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        // Credentials and the base URL are looked up when the task runs, not when it is built;
        // absent keys give null.
        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);

        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        String _wo_id = this.woid;
        String _status_code = this.status;

        String result = "";

        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();

        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));
        // Only the exact string "WO" sends the id as wo_id; any other type, including null, sends
        // it as so_id. So type "WO" with id 42 posts wo_id 42, while type "SO" posts so_id 42.
        if ("WO".equals(this.wotype))
            nameValuePairArrayList.add(new BasicNameValuePair("wo_id", _wo_id));
        else
            nameValuePairArrayList.add(new BasicNameValuePair("so_id", _wo_id));

        nameValuePairArrayList.add(new BasicNameValuePair("status_code", _status_code));
        // A null comment is left out of the body, because JSONObject.put removes a key whose value
        // is null.
        nameValuePairArrayList.add(new BasicNameValuePair("status_comment", sStatusComment));

        HttpClient httpClient = new DefaultHttpClient();
        // 15 seconds to connect; waiting for the reply is also limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject posting = new JSONObject();

        try {
            // The path is appended straight onto the stored base URL, so that value must end with
            // a separator.
            HttpPost post = new HttpPost(_web_service_url + "hwServices/CISService.svc/SaveStatusLog");

            for (NameValuePair nameValuePair : nameValuePairArrayList) {
                posting.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(posting.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();

            // With no reply body, or after a swallowed JSONException or IOException, result stays
            // "". The callback cannot tell failure from an empty answer.
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException e) {
        } finally {
            // Releases the single-use client's connections whether the post succeeded or failed.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        if (this.mFragmentCallback != null) {
            // Runs on the UI thread; the stored status and id are echoed back because the reply
            // string alone may not identify the order.
            this.mFragmentCallback.onTaskDone(result, this.status, this.woid);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result, String status, String woid);
    }

}// end of async tasks
