/*
 * Sends the four-field member query to the MemberData path and passes the reply text to a
 * listener. The body holds the same four fields that GetMemberData sends: login key, request,
 * filter and user code. Only the endpoint differs, since that class posts to MemberDataA.
 * Preferences are read and the POST is made in doInBackground off the main thread. The returned
 * string then reaches FragmentCallback through onPostExecute on the main thread. An empty string
 * means an exception was caught or no entity came back.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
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

public class GetMemberData_orig extends AsyncTask<String, Void, String> {

    /**
     * Main-thread receiver of the result; may be null, in which case the result is discarded.
     */
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    private String member_request;
    private String member_request_filter;


    private double lLat;
    private double lLong;

    private LatLng lLatLong;
    Context context;

    /**
     * Stores the arguments only; the preference values are picked up when the task executes, not
     * here.
     */
    public GetMemberData_orig(Context context, String member_request, String member_request_filter, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this.member_request=member_request;
        this.member_request_filter=member_request_filter;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String result="";
        HttpEntity httpEntity = null;
        String member_key = null;
        String user_code = null;
        // If the user has not logged in, memberKey and userCode read as null here.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);

        // Each pair becomes one JSON key; org.json drops a key whose value is null instead of
        // writing null.
        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();
        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("member_request",member_request));
        jsonList.add(new BasicNameValuePair("member_request_filter",member_request_filter));
        jsonList.add(new BasicNameValuePair("user_code", user_code));



        // A fresh client each time, declared before the try so that finally can always close it.
        HttpClient client = new DefaultHttpClient();
        // 15 * 1000 ms = 15 s limits both connecting and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);
        JSONObject json = new JSONObject();
        try {
            // Plain string concatenation, so the stored base URL needs a trailing slash for this
            // path to join correctly.
            String myURL=url_web_services+"hwServices/CISService.svc/MemberData";

            HttpPost post = new HttpPost(myURL);
            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The response body is taken regardless of status code.
            HttpResponse response = client.execute(post);
            httpEntity = response.getEntity();
            if(httpEntity != null)
            {
                String retSrc = RestClient.convertStreamToString(httpEntity.getContent());
                result=retSrc;

            }
        } catch (JSONException e) {
            //Do nothing
        } catch (IOException e) {
            //Do Nothing
        } finally {
            // Closes the connection whether the post succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        // Runs after doInBackground on the main thread; "" signals a failure or an empty response.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * This nested interface belongs to this class alone; listeners must implement it specifically.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
