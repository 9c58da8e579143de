/*
 * Posts a reliability result for a service or work order record to the member's web service on a
 * background thread and passes the reply to a callback on the UI thread. The constructor captures
 * the module code, record id, failure id and action. doInBackground merges these with credentials
 * from shared preferences into a JSON body and posts it. It wraps any reply body under a
 * UserProfile key before returning it. A failed request yields an unwrapped empty string.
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

public class SaveReliabilityResults extends AsyncTask<String, Void, String> {

    Context context;
    private String _module_code;
    private String _fail_id;
    private String _so_wo_rec_id;
    private String _action;
    private String _comments;

    private String sStatusComment;
    String memberID;
    private FragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * The arguments given to execute are never read; the four strings here plus the stored login
     * data are the whole request.
     */
    public SaveReliabilityResults(Context context, String s_mod, String s_rec, String s_fail_id, String s_action, FragmentCallback _fragment_callback) {
        this.context = context;
        this.mFragmentCallback = _fragment_callback;
        this._module_code=s_mod;
        this._so_wo_rec_id = s_rec;
        this._fail_id=s_fail_id;
        this._action=s_action;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = "";

        SharedPreferences preferences = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _member_key = preferences.getString("memberKey", null);
        String _user_code = preferences.getString("userCode", null);
        // memberID is read from the same login preferences and kept on the instance, while the
        // request only uses the member key and user code.
        this.memberID = preferences.getString("memberID", null);

        SharedPreferences wspreferences = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String _web_service_url = wspreferences.getString("member_url_web_services", null);

        // A null entry, for example a missing preference, is dropped from the body because
        // JSONObject.put removes a key whose value is null.
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<NameValuePair>();

        nameValuePairArrayList.add(new BasicNameValuePair("member_key", _member_key));
        nameValuePairArrayList.add(new BasicNameValuePair("user_code", _user_code));

        nameValuePairArrayList.add(new BasicNameValuePair("module_code", this._module_code));
        nameValuePairArrayList.add(new BasicNameValuePair("so_wo_rec_id", this._so_wo_rec_id));
        nameValuePairArrayList.add(new BasicNameValuePair("action", this._action));
        // The failure id is sent under the key "value", not under a name of its own.
        nameValuePairArrayList.add(new BasicNameValuePair("value", this._fail_id));

        JSONObject posting = new JSONObject();

        Map<String,String> hashMapPosting = new HashMap<String, String>();
        HttpClient httpClient = new DefaultHttpClient();
        // 15 seconds to connect; waiting for the reply is also limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

        try {
            // The path is concatenated straight onto the stored base URL, which therefore has to
            // end with a separator.
            HttpPost post = new HttpPost(_web_service_url + "hwServices/CISService.svc/SaveReliabilityResults");

            for (NameValuePair nameValuePair : nameValuePairArrayList) {
                posting.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(posting.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();

            // Only a non-null body is wrapped: a reply of {"ok":1} becomes
            // {'UserProfile':{"ok":1}}, whose single-quoted key the org.json parser accepts. With
            // no body, "" comes back unwrapped.
            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
                // wrap the response so it can be parsed as a UserProfile object
                result = "{'UserProfile':" + result + "}";
            }


        } catch (JSONException | IOException e) {
            // The error is only printed, and result keeps whatever value it had.
            e.printStackTrace();
        } finally {
            // Shuts the client's connection manager down on success and on failure alike, since
            // the client is created for this one request.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }// end of call webservices

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        // Called on the UI thread; a null callback discards the result.
        if (this.mFragmentCallback != null) {
            this.mFragmentCallback.onTaskDone(result);
        }

    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
