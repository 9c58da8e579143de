/*
 * Requests the overall condition rating for one asset and hands the raw response text to a
 * listener. The constructor keeps the asset id. doInBackground reads the login key, user code and
 * base URL from shared preferences and posts them as JSON with the asset id to the
 * GetOverallAssetConditionRating path. The body it returns goes to FragmentCallback through
 * onPostExecute on the main thread. A JSONException or IOException leaves the result as an empty
 * string.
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

public class GetOverallAssetRating extends AsyncTask<String, Void, String> {

    /**
     * Receives the rating text on the main thread; when null, the result is dropped.
     */
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    private String asset_id;
    private String member_request_filter;



    private double lLat;
    private double lLong;

    private LatLng lLatLong;
    Context context;

    /**
     * Just stores asset_id; no request is made until the task executes.
     */
    public GetOverallAssetRating(Context context, String asset_id, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this.asset_id=asset_id;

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
        // Preferences are read at execution time; missing entries are null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);

        // Three pairs go into the body, and under org.json any null value removes its key, so an
        // unset asset id or login key is simply absent from the request.
        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();
        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("asset_id", asset_id));
        jsonList.add(new BasicNameValuePair("user_code", user_code));



        // One client per task, declared outside the try so finally can close it.
        HttpClient client = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms, limiting both the connection attempt and the wait for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);
        JSONObject json = new JSONObject();
        try {
            // Appended with no separator, so the stored base URL must end with a slash.
            String myURL=url_web_services+"hwServices/CISService.svc/GetOverallAssetConditionRating";

            HttpPost post = new HttpPost(myURL);
            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The body is kept regardless of status code, so a server error text can reach the
            // listener.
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
            // Shuts down the connection whether the post succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        // Main-thread hand-off; "" means the request failed or the server sent no entity.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
