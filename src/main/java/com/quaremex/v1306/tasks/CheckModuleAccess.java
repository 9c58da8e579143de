/*
 * Asks the web service whether the session's member may use a named module by posting the member
 * key and module name to the CheckModuleAccess endpoint. The work runs in doInBackground, which
 * reads credentials and the base URL from shared preferences. It wraps the raw reply under the
 * SystemConfig name. Unlike the callbacks of the neighbouring tasks, this FragmentCallback also
 * receives the Context, so the caller can act on the answer without keeping its own reference.
 * Failures produce an empty string.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * Requires the following:
 * 1. Module
 *
*/

public class CheckModuleAccess extends AsyncTask<String, Void, String> {

    String memberID;

    /**
     * Used both to read preferences in the background and as the first argument handed to the
     * callback.
     */
    Context context;
    /**
     * When null, the access result is computed and discarded.
     */
    private FragmentCallback mFragmentCallback;

    private String _module;

    /**
     * Stores the module name; the request is sent only once the task is executed.
     */
    public CheckModuleAccess(Context context, String module, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this._module = module;
    }

    @Override
    protected String doInBackground(String... params) {
        // If memberKey is missing, the null value removes that key from the JSON body instead of
        // sending it.
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        String userCode = login_data.getString("userCode", null);
        memberID = login_data.getString("memberID", null);

        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        String result = "";

        // The request carries just two properties: the member key and the module name.
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairList.add(new BasicNameValuePair("module", _module));

        JSONObject json = new JSONObject();
        Map<String, Object> profileObj = new HashMap<>();

        HttpClient httpClient = new DefaultHttpClient();
        // Connect and read limits are 15000 ms each; exceeding one throws an IOException, which
        // the shared catch turns into an empty result.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

        try {
            HttpPost post = new HttpPost(base_url + "hwServices/CISService.svc/CheckModuleAccess");

            for (NameValuePair name : nameValuePairList) {
                json.put(name.getName(), name.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            //pass the obj
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // Blocks until the server replies or a limit is hit; the status code is not read, only
            // the body.
            HttpEntity entity = httpClient.execute(post).getEntity();


            //Checking response
            if (entity != null) {
                InputStream in = entity.getContent(); //Get the data in the entity

                result = RestClient.convertStreamToString(in);
                // Example: a body of {"Access":1} becomes {'SystemConfig':{"Access":1}}.
                result = "{\'SystemConfig\':" + result + "}";
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Runs on every path, closing the client built for this single request.
            httpClient.getConnectionManager().shutdown();
        }

        // Empty string when no entity came back or either caught exception occurred.
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        super.onPostExecute(serviceResponse);
        if (mFragmentCallback != null) {
            // Called on the UI thread and passes along the constructor's Context with the reply.
            mFragmentCallback.onTaskDone(context, serviceResponse);
        }
    }

    /**
     * The Context argument is the one given to the constructor, not a new one.
     */
    public interface FragmentCallback {
        void onTaskDone(Context context, String serviceResult);
    }

}
