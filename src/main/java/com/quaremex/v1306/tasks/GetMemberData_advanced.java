/*
 * Posts a member-data query carrying a module and record id, and delivers the raw reply text to a
 * listener. The constructor stores the request, filter, module and rec_id strings. On a background
 * thread, doInBackground adds the stored login key, user code and base URL from shared
 * preferences, sends all six values as JSON to the same MemberDataA path that GetMemberData uses,
 * and returns the body. onPostExecute then runs on the main thread and hands that string to
 * FragmentCallback. A JSONException or IOException leaves the result as an empty string, which
 * still goes to the listener.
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

public class GetMemberData_advanced extends AsyncTask<String, Void, String> {

    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    private String member_request;
    private String member_request_filter;
    private String module;
    private String rec_id;


    private double lLat;
    private double lLong;

    private LatLng lLatLong;
    Context context;

    /**
     * Nothing is sent here; the six values are only gathered when execute runs doInBackground.
     */
    public GetMemberData_advanced(Context context, String member_request, String member_request_filter, String module, String rec_id, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this.member_request=member_request;
        this.member_request_filter=member_request_filter;
        this.module=module;
        this.rec_id=rec_id;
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
        // The key, user code and base URL are read at execution time; any that were never stored
        // come back as null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);

        // Order of insertion here is the order of puts into the JSON object; a pair whose value is
        // null ends up with no key at all in the body, because org.json removes keys set to null.
        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();
        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("member_request",member_request));
        jsonList.add(new BasicNameValuePair("member_request_filter",member_request_filter));
        jsonList.add(new BasicNameValuePair("user_code", user_code));
        // These two fields are what separate this request from the four-field body of
        // GetMemberData.
        jsonList.add(new BasicNameValuePair("rec_id", rec_id));
        jsonList.add(new BasicNameValuePair("module", module));



        // Created outside the try so the finally block can shut it down after a success or a
        // caught exception.
        HttpClient client = new DefaultHttpClient();
        // 15000 ms bounds the connect step and the wait for the response.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);
        JSONObject json = new JSONObject();
        try {
            // The stored base must end with a slash, because the suffix is appended with no
            // separator.
            String myURL=url_web_services+"hwServices/CISService.svc/MemberDataA";

            HttpPost post = new HttpPost(myURL);
            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The HTTP status is not checked, so any returned body, including an error page,
            // becomes the result.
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
            // Releases the connection on every path out of the try; the client is built again by
            // each task.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        // Called on the main thread; result is "" when the request failed or returned no entity.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
