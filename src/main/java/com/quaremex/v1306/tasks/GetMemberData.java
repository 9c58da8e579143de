/*
 * Sends a member-data query to the web service and hands the raw response text to a listener. The
 * constructor only stores the request and filter strings. doInBackground runs off the main thread,
 * reads the login key, user code and service base URL from shared preferences, posts them with the
 * stored strings as one JSON object, and returns the response body. AsyncTask then passes that
 * string to onPostExecute on the main thread, which forwards it to FragmentCallback. If a
 * JSONException or IOException is thrown, the result stays "", so the listener must treat an empty
 * string as no data.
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

public class GetMemberData extends AsyncTask<String, Void, String> {

    /**
     * Gets the response on the main thread; if it is null, the request still runs but its result
     * is dropped.
     */
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    private String member_request;
    private String member_request_filter;


    private double lLat;
    private double lLong;

    private LatLng lLatLong;
    Context context;

    public GetMemberData(Context context,String member_request, String member_request_filter,  FragmentCallback mFragmentCallback) {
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
        // Preferences are read when the task runs, not when it is built, so whatever login data is
        // stored at that moment is sent; a missing key reads as null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);

        // The pairs are copied into the JSON body below. With org.json a null value removes its
        // key, so an absent preference or a null constructor argument leaves that field out of the
        // body.
        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();
        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("member_request",member_request));
        jsonList.add(new BasicNameValuePair("member_request_filter",member_request_filter));
        jsonList.add(new BasicNameValuePair("user_code", user_code));



        // One client per task, created before the try so the finally block can always reach it and
        // shut it down.
        HttpClient client = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms, which bounds both opening the connection and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);
        JSONObject json = new JSONObject();
        try {
            // The base URL is joined by plain concatenation, so it has to end with a slash; for
            // example, a base ending in "/" plus this suffix gives
            // ".../hwServices/CISService.svc/MemberDataA".
            String myURL=url_web_services+"hwServices/CISService.svc/MemberDataA";

            HttpPost post = new HttpPost(myURL);
            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The body is read whatever the HTTP status code, so an error page from the server
            // reaches the listener as if it were data.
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
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        // The listener receives "" after a failure or an entity-less response, so check for that
        // before parsing.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
