/*
 * Posts a list of conditions and a comment for a work order record to the web service, together
 * with a mode value, and delivers the reply text to a callback. The constructor stores the mode,
 * work order id, record id, condition list, comment and callback. onPreExecute shows a progress
 * dialog. doInBackground gathers the stored login and server settings, assembles the JSON body and
 * sends the POST on a worker thread. onPostExecute hides the dialog and calls back with the reply
 * or an empty string.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SaveConditions extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    Context context;
    private SaveConditionWorkCallback mFragmentCallback;
    private String _mode, _so_wo_id, _so_wo_rec_id, _comments, _conditions_list;
    private String member_key, employee_id, module_code, user_code;

    // constructor
    public SaveConditions(Context context,
                          String mode,
                          String so_wo_id,
                          String so_wo_rec_id,
                          String conditions_list,
                          String comments,
                          SaveConditionWorkCallback match_fragment_task) {
        // The context is needed on the UI thread for the dialog and on the worker thread for the
        // preferences.
        this.context = context;
        // Sent as the "mode" field exactly as given. This class itself does not branch on it.
        _mode = mode;
        _so_wo_id = so_wo_id;
        _so_wo_rec_id = so_wo_rec_id;
        _conditions_list = conditions_list;
        _comments = comments;
        // Optional. When null, the reply is discarded after the dialog closes.
        mFragmentCallback = match_fragment_task;
    }

    @Override
    protected void onPreExecute() {
        // Created and shown on the UI thread before the background work starts. onPostExecute is
        // the only place it is dismissed.
        progressDialog = new ProgressDialog(this.context);

        progressDialog.show();
    }


    @Override
    protected String doInBackground(String... args) {

        // Stays empty when there is no reply entity or a JSON or I/O exception is caught, so the
        // callback gets "" in those cases.
        String result = "";

        HttpResponse response;
        HttpClient client;
        HttpEntity entity;
        InputStream is;
        SharedPreferences mySharedPreferences;

        mySharedPreferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String memberKey = mySharedPreferences.getString("memberKey", null);
        // Unlike the user code read by the sibling save tasks, this reads the stored "userName"
        // value, and it is sent under the field name user_name.
        final String userCode = mySharedPreferences.getString("userName", null);

        SharedPreferences membershipPref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        final String serverUrl = membershipPref.getString("member_url_web_services", null);


        ArrayList<NameValuePair> postParameters;
        postParameters = new ArrayList<NameValuePair>();

        // Field names on the left are what the SaveConditionsList endpoint reads. Both the work
        // order id and the record id are sent.
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("mode", this._mode));
        postParameters.add(new BasicNameValuePair("so_wo_id", this._so_wo_id));
        postParameters.add(new BasicNameValuePair("so_wo_rec_id", this._so_wo_rec_id));
        postParameters.add(new BasicNameValuePair("user_name", userCode));
        postParameters.add(new BasicNameValuePair("conditions_list", this._conditions_list));
        postParameters.add(new BasicNameValuePair("comments", this._comments));

        // 2- make call the web service
        client = new DefaultHttpClient();

        final HttpParams httpParams = client.getParams();

        // The 15000 ms limit applies to opening the connection. It also bounds the wait
        // for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);

        JSONObject obj = new JSONObject();

        try {
            // The base address must end with a slash, because the endpoint path is appended to it
            // directly.
            HttpPost post = new HttpPost(serverUrl + "hwServices/CISService.svc/SaveConditionsList");

            // create json parameters for post object
            for (NameValuePair nameValuePair : postParameters) {
                // A null value makes JSONObject.put remove the key, so a missing preference or
                // null argument results in the field being absent from the body.
                obj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // Set the content-type to JSON
            post.setEntity(new StringEntity(obj.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // Blocking POST. No status check follows, so the body of an error reply is treated the
            // same as a successful one.
            response = client.execute(post);
            entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();

                result = RestClient.convertStreamToString(is);
            }
        } catch (JSONException e) {
            // failures leave the result empty
        } catch (IOException e) {
            // failures leave the result empty
        } finally {
            // Executes on both the normal and the exception path, shutting down this call's own
            // client.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    //---5-->>After Backgroud Task Completed-----------------------
    @Override
    protected void onPostExecute(String response) {
        // Runs on the UI thread. The dialog is dismissed first, then the callback, if present,
        // gets the reply.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onSaveConditionDone(response);
        }
    }

    /**
     * Implemented by the caller. It fires once per executed task on the UI thread with the reply
     * text or "".
     */
    public interface SaveConditionWorkCallback {
        void onSaveConditionDone(String response);
    }
}
