/*
 * Saves a pavement condition record for one asset on a work order: the condition list and comment
 * plus a rating, a severity code and a survey result id, posted as JSON to the web service. The
 * constructor captures these values and a callback. onPreExecute opens a progress dialog.
 * doInBackground reads the login and server settings, builds the JSON body and performs the
 * blocking POST on a worker thread. onPostExecute closes the dialog and forwards the reply text,
 * or an empty string, to the callback.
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

public class SaveAssetConditionPavement extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    Context context;
    private SaveConditionWorkCallback mFragmentCallback;
    private String wo_id, _asset_code, _conditions, comments, inspection_master_results_id,rating,severity;
    private String member_key, employee_id, module_code, task_complete_date, user_code;

    // constructor
    public SaveAssetConditionPavement(Context context, String wo_id, String asset_code, String conditions_list, String comment, String rating, String severity, String inspection_master_results_id, SaveConditionWorkCallback match_fragment_task) {
        // The context serves both the progress dialog on the UI thread and the preference lookups
        // on the worker thread.
        this.context = context;
        this.wo_id = wo_id;
        this._asset_code = asset_code;
        this.comments = comment;
        this._conditions = conditions_list;
        // Sent under the name survey_results_master_id, not under this field's own name.
        this.inspection_master_results_id = inspection_master_results_id;
        this.rating= rating;
        this.severity = severity;

        // A null callback is accepted. onPostExecute then closes the dialog and drops the reply.
        mFragmentCallback = match_fragment_task;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground begins. It stays up until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this.context);

        progressDialog.show();
    }


    @Override
    protected String doInBackground(String... args) {

        // Remains "" if the reply carries no entity or if a JSON or I/O exception is caught, so
        // the callback never receives null from this method.
        String result = "";

        HttpResponse response;
        HttpClient client;
        HttpEntity entity;
        InputStream is;
        SharedPreferences mySharedPreferences;

        // "login_data" supplies the member key and user code, and "membership_data" supplies the
        // service base address. Absent keys read as null.
        mySharedPreferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String memberKey = mySharedPreferences.getString("memberKey", null);
        final String userCode = mySharedPreferences.getString("userCode", null);

        SharedPreferences membershipPref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        final String serverUrl = membershipPref.getString("member_url_web_services", null);


        ArrayList<NameValuePair> postParameters;
        postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("so_wo_id", this.wo_id));
        postParameters.add(new BasicNameValuePair("asset_code", this._asset_code));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        postParameters.add(new BasicNameValuePair("comments", this.comments));
        postParameters.add(new BasicNameValuePair("conditions_list", this._conditions));
        // These three extend the base field set. The severity value goes out as severity_code and
        // the inspection result id as survey_results_master_id, so the JSON names differ from the
        // constructor's argument names.
        postParameters.add(new BasicNameValuePair("rating", this.rating));
        postParameters.add(new BasicNameValuePair("severity_code", this.severity));
        postParameters.add(new BasicNameValuePair("survey_results_master_id", this.inspection_master_results_id));

        // 2- make call the web service
        client = new DefaultHttpClient();

        final HttpParams httpParams = client.getParams();

        // The 15000 ms limit applies to opening the connection. It also bounds the wait
        // for the reply.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);

        JSONObject obj = new JSONObject();

        try {
            // The path has no leading slash, so the base address from preferences must end in one
            // for the concatenation to form a valid URL.
            HttpPost post = new HttpPost(serverUrl + "hwServices/CISService.svc/saveConditionsByAssetListPavement");

            // create json parameters for post object
            for (NameValuePair nameValuePair : postParameters) {
                // JSONObject.put drops the key when the value is null. Any unset argument or
                // missing preference is therefore omitted from the body instead of appearing as
                // null.
                obj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // Set the content-type to JSON
            post.setEntity(new StringEntity(obj.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // Blocking POST bounded by the timeouts above. The response status is never checked,
            // so an error page's body is returned just like a success body.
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
            // Always runs, on both success and failure, shutting down this execution's own client
            // and its connections.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    //---5-->>After Backgroud Task Completed-----------------------
    @Override
    protected void onPostExecute(String response) {
        // Runs on the UI thread after doInBackground. The dialog is closed before the optional
        // callback receives the reply.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onSaveConditionDone(response);
        }
    }

    /**
     * The caller's hook. It is invoked on the UI thread once per execution, with the server's
     * reply body or "".
     */
    public interface SaveConditionWorkCallback {
        void onSaveConditionDone(String response);
    }
}
