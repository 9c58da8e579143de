/*
 * Records a fail reason for one work order record by posting its id, with the module code and the
 * stored login values, as JSON to the web service. No dialog is shown. doInBackground does the
 * POST on a worker thread, then wraps a received reply body inside an outer object before
 * returning it. onPostExecute passes the result to the callback. A failed request yields an
 * unwrapped empty string, while a reply is always wrapped, so callers can tell the two apart by
 * whether the result is empty.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SaveFailReason extends AsyncTask<String, Void, String> {

    /**
     * Used only on the worker thread to open the shared preferences.
     */
    Context context;
    private String _so_wo_rec_id, _fail_id;
    String memberID;
    private String _module_code, sStatusComment, status;
    private String _comments;
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    /**
     * Implemented by the caller. onTaskDone runs on the UI thread once per execution, with either
     * the wrapped reply or "".
     */
    public interface FragmentCallback {
        void onTaskDone(String response);
    }


    /**
     * The fail reason id passed here is sent to the service under the generic field name "value".
     */
    public SaveFailReason(Context context, String module_code, String so_wo_rec_id, String fail_id, FragmentCallback fragmentCallback) {
        this.context = context;
        mFragmentCallback = fragmentCallback;
        _module_code = module_code;
        _so_wo_rec_id = so_wo_rec_id;
        _fail_id = fail_id;

    }

    @Override
    protected String doInBackground(String... args) {
        // Left empty when there is no entity or when a JSON or I/O exception is caught. Only a
        // received body is wrapped.
        String result = "";

        HttpResponse response;
        HttpClient client;
        HttpEntity entity;
        InputStream is;
        SharedPreferences mySharedPreferences;

        mySharedPreferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String memberKey = mySharedPreferences.getString("memberKey", null);
        final String userCode = mySharedPreferences.getString("userCode", null);
        // The member id is read into a field but is not part of the request body.
        memberID = mySharedPreferences.getString("memberID", null);

        SharedPreferences membershipPref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        final String serverUrl = membershipPref.getString("member_url_web_services", null);


        ArrayList<NameValuePair> postParameters;
        postParameters = new ArrayList<NameValuePair>();



        // The literal names are the JSON field names SaveFailReason reads. The fail id goes out as
        // "value" and the work order record id as so_wo_rec_id.
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        postParameters.add(new BasicNameValuePair("module_code", _module_code));
        postParameters.add(new BasicNameValuePair("so_wo_rec_id", _so_wo_rec_id));
        postParameters.add(new BasicNameValuePair("value", _fail_id));


        JSONObject obj = new JSONObject();
        HashMap<String, String> postData = new HashMap<String, String>();

        // 2- make call the web service
        client = new DefaultHttpClient();
        // Request parameters and other properties.
        final HttpParams httpParams = client.getParams();

        // The 15000 ms limit applies to opening the connection. It also bounds the wait
        // for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);

        try {
            // The base address from "membership_data" must end with a slash, since the path is
            // appended without one.
            HttpPost post = new HttpPost(serverUrl + "hwServices/CISService.svc/SaveFailReason");

            // create json parameters for post object
            for (NameValuePair nameValuePair : postParameters) {
                // JSONObject.put removes the key for a null value, so a missing preference or null
                // argument is left out of the body.
                obj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // Set the content-type to JSON
            post.setEntity(new StringEntity(obj.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // Blocking POST. The status code is not examined, so the body of an error reply is
            // wrapped and returned like any other.
            response = client.execute(post);
            entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
                // The reply is nested under a UserProfile key. For example, a body {"ok":1}
                // becomes {'UserProfile':{"ok":1}}, and an empty body becomes {'UserProfile':}.
                String PRE_TAG = "{'UserProfile':";
                String POST_TAG = "}";

                result = RestClient.convertStreamToString(is);
                result = PRE_TAG + result + POST_TAG;

            }
        } catch (JSONException e) {
            // failures leave the result empty
        } catch (IOException e) {
            // failures leave the result empty
        } finally {
            // Runs whether or not the request succeeded, releasing this execution's own client.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    //---5-->>After Backgroud Task Completed-----------------------
    @Override
    protected void onPostExecute(String response) {

        // Runs on the UI thread. The callback is optional and is skipped when null.
        super.onPostExecute(response);

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(response);
        }
    }

    /**
     * Intentionally does nothing. This task shows no progress UI, and the progressDialog field is
     * never created, so onPostExecute has nothing to dismiss.
     */
    @Override
    protected void onPreExecute() {
    }

}
