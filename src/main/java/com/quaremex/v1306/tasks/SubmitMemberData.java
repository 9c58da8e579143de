/*
 * Sends a member data update, covering request type, filter, crew, task and work id, to the
 * service's updateCSRMemberData endpoint on a background thread. The constructor captures these
 * five values. doInBackground adds the member key and user code from shared preferences and posts
 * everything as a single JSON object. onPostExecute passes the reply and the work id back through
 * a callback, so one handler can serve several outstanding saves. SubmitMemberData_a posts to the
 * same endpoint with two extra fields.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitMemberData extends AsyncTask<String, Void, String> {

    Context context;
    private String s_member_request;
    private String s_member_request_filter;
    private String s_crew_code;
    private String s_task_code;
    private String s_work_id;
    private String sStatusComment;
    private MemberDataFragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * The arguments to execute are never read; the five request values and the callback come only
     * from here.
     */
    public SubmitMemberData(Context context, String _s_member_request, String _s_member_request_filter, String _s_crew_code, String _s_task_code, String _s_work_id, MemberDataFragmentCallback _fragment_callback) {
        this.context = context;
        this.s_member_request = _s_member_request;
        this.s_member_request_filter = _s_member_request_filter;
        this.s_crew_code = _s_crew_code;
        this.s_task_code = _s_task_code;
        this.s_work_id = _s_work_id;
        this.mFragmentCallback = _fragment_callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        // Login and URL preferences are read when the task runs; a missing entry becomes null.
        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);

        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        String result = "";

        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();

        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));
        // Seven keys are built in all. A null value in any of them, for example an unset filter,
        // deletes that key from the body, because JSONObject.put removes null values.
        nameValuePairArrayList.add(new BasicNameValuePair("member_request", this.s_member_request));
        nameValuePairArrayList.add(new BasicNameValuePair("member_request_filter", this.s_member_request_filter));
        nameValuePairArrayList.add(new BasicNameValuePair("crew_code", this.s_crew_code));
        nameValuePairArrayList.add(new BasicNameValuePair("task_code", this.s_task_code));
        nameValuePairArrayList.add(new BasicNameValuePair("work_id", this.s_work_id));

        HttpClient httpClient = new DefaultHttpClient();
        // 15 seconds to connect; waiting for the reply is also limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject posting = new JSONObject();

        try {
            // The stored base URL must end with a separator, since the path is concatenated onto
            // it directly.
            HttpPost post = new HttpPost(_web_service_url + "hwServices/CISService.svc/updateCSRMemberData");

            for (NameValuePair nameValuePair : nameValuePairArrayList) {
                posting.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(posting.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();

            // result is set only from a non-null body; an empty reply or a caught exception leaves
            // it as "".
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException e) {
            // The failure is logged with its stack trace under this class's tag, and the task
            // still returns "" to the callback.
            Log.e("SubmitMemberData", "updateCSRMemberData request failed", e);
        } finally {
            // Done in finally so the per-task client is shut down on both success and error.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        if (this.mFragmentCallback != null) {
            // Runs on the UI thread. The stored work id goes along with the result so the caller
            // can match each reply to the item it saved; a null callback drops both.
            this.mFragmentCallback.onSaveDone(result, this.s_work_id);
        }
    }

    public interface MemberDataFragmentCallback {
        void onSaveDone(String result, String work_id);
    }

}// end of async tasks
