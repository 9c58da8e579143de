/*
 * Fetches the message list for the logged-in member and passes the raw reply text to a listener.
 * The constructor stores only the context and the listener. doInBackground reads the login key,
 * user code and base URL from shared preferences and posts the key and code as JSON to the
 * GetMessages path. The body it returns reaches FragmentCallback on the main thread through
 * onPostExecute. GetMessageItem posts to the same path with an id and module code added. An
 * IOException or JSONException leaves the result as an empty string.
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

public class GetMessages  extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;

    private FragmentCallback mFragmentCallback;
    private String status;
    String memberID;

    Context context;

    /**
     * Needs no request data of its own; everything sent comes from the stored login preferences.
     */
    public GetMessages(Context context, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";
        HttpEntity httpEntity = null;
        String member_key = null;
        String user_code = null;

        // Read at execution time, so the current login is used; a missing value is null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);


        // Only two pairs, and org.json leaves a key out when its value is null, so before login
        // the body can be an empty JSON object.
        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();

        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("user_code", user_code));

        JSONObject json = new JSONObject();
        Map<String, Object> myMap = new HashMap<String, Object>();
        // A client is made per task and created before the try so that finally can shut it down.
        HttpClient client = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms, for opening the connection and for waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);

        try {

            // The base URL must end with a slash, because this suffix is appended directly.
            String myURL=url_web_services+"hwServices/CISService.svc/GetMessages";
            HttpPost post = new HttpPost(myURL);

            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // No status check, so any body the server returns becomes the result.
            HttpResponse response = client.execute(post);
            httpEntity = response.getEntity();
                if (httpEntity != null) {
                    result = RestClient.convertStreamToString(httpEntity.getContent());


                }

        } catch (JSONException e) {
            //Do nothing
        } catch (IOException e) {
            //Do Nothing
        } finally {
            // Closes the connection on every exit from the try.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // Main-thread delivery; an empty string means the request failed or returned no entity.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
