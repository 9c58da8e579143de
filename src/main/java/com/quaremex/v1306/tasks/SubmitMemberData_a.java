/*
 * Posts a member data update with a comment and job type code to the updateCSRMemberData endpoint
 * on a background thread and returns the reply with the work id to a callback. The constructor
 * captures seven request values. doInBackground prepends the member key and user code from shared
 * preferences and sends all nine as one JSON object. onPostExecute delivers the reply string and
 * the stored work id on the UI thread. It sends the same first seven keys as SubmitMemberData and
 * adds comment and job_type_code.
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

public class SubmitMemberData_a extends AsyncTask<String, Void, String> {

    Context context;
    private String s_member_request;
    private String s_member_request_filter;
    private String s_crew_code;
    private String s_task_code;
    private String s_work_id;
    private String s_comments;
    private String s_job_type_code;
    private String sStatusComment;
    private MemberDataFragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * All request data must be passed here, since doInBackground ignores the arguments given to
     * execute.
     */
    public SubmitMemberData_a(Context context, String _s_member_request, String _s_member_request_filter, String _s_crew_code, String _s_task_code, String _s_work_id, String _s_comments, String _s_job_type_code, MemberDataFragmentCallback _fragment_callback) {
        this.context = context;
        this.s_member_request = _s_member_request;
        this.s_member_request_filter = _s_member_request_filter;
        this.s_crew_code = _s_crew_code;
        this.s_task_code = _s_task_code;
        this.s_work_id = _s_work_id;
        this.s_comments = _s_comments;
        this.s_job_type_code = _s_job_type_code;
        this.mFragmentCallback = _fragment_callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        // Credentials and the base URL are fetched at run time on the worker thread; unset keys
        // give null.
        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);

        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        String result = "";

        // Any null value in this list, for example a missing comment, removes its key from the
        // body, because JSONObject.put drops nulls. The service then receives fewer than nine
        // fields.
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();

        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));
        nameValuePairArrayList.add(new BasicNameValuePair("member_request", this.s_member_request));
        nameValuePairArrayList.add(new BasicNameValuePair("member_request_filter", this.s_member_request_filter));
        nameValuePairArrayList.add(new BasicNameValuePair("crew_code", this.s_crew_code));
        nameValuePairArrayList.add(new BasicNameValuePair("task_code", this.s_task_code));
        nameValuePairArrayList.add(new BasicNameValuePair("work_id", this.s_work_id));
        // The comments field is sent under the singular key "comment".
        nameValuePairArrayList.add(new BasicNameValuePair("comment", this.s_comments));
        nameValuePairArrayList.add(new BasicNameValuePair("job_type_code", this.s_job_type_code));

        HttpClient httpClient = new DefaultHttpClient();
        // 15 seconds to connect; waiting for the response is also limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject posting = new JSONObject();

        try {
            // The path is joined to the stored base URL with no separator added, so the stored URL
            // must supply it.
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

            // Only a non-null body replaces the initial ""; a missing body or a caught exception
            // leaves the empty string for the caller.
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException e) {
            // The error is logged with its stack trace and not rethrown, so onPostExecute still
            // runs with "".
            Log.e("SubmitMemberData_a", "updateCSRMemberData request failed", e);
        } finally {
            // The client is created for this single request, so its connection manager is shut
            // down in every case.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        // On the UI thread the work id is passed back with the reply so the caller knows which
        // record the answer concerns; a null callback ignores it.
        if (this.mFragmentCallback != null) {
            this.mFragmentCallback.onSaveDone(result, this.s_work_id);
        }
    }

    public interface MemberDataFragmentCallback {
        void onSaveDone(String result, String work_id);
    }

}// end of async tasks
