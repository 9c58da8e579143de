/*
 * Posts a caller-built list of name/value pairs as a JSON object to a caller-supplied URL on a
 * background thread and delivers the raw reply text to a listener. Unlike the other tasks it reads
 * no preferences, so the caller supplies both the arguments and the full endpoint.
 * setOnSelectedListener must be called before the task runs, because onPostExecute calls the
 * listener directly. When the request fails, the listener receives null instead of an empty
 * string.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.Results;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAssetClasses extends AsyncTask<String, Void, String> {
    Context context;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    String wsurl;
    public interface OnTaskCompleted{
        public void onTaskCompleted(String result);
    }
    OnTaskCompleted listener;

    private GetAssetClasses asyncGetDetail;


    /**
     * The list is kept by reference, so pairs the caller adds before doInBackground runs still go
     * into the body.
     */
    public GetAssetClasses(Context context, ArrayList<NameValuePair> params, String wsurl) {
        this.context = context;
        this.params=params;
        this.wsurl=wsurl;
    }

    public void setOnSelectedListener( OnTaskCompleted listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... args) {

        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        // Connecting and waiting for the reply are both limited to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

        Results results = new Results();

        // create our new object
        JSONObject jsonObj = new JSONObject();

        // This stays null when an exception is thrown or the reply has no entity.
        String wcfresult=null;

        try {
            HttpPost httpPost = new HttpPost( wsurl );

            // copy the arguments into the JSON body
            for (NameValuePair nameValuePair : params) {
                // A pair with a null value is dropped, because org.json's put removes the key for
                // null.
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            httpPost.setEntity(new StringEntity(jsonObj.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                wcfresult = RestClient.convertStreamToString(entity.getContent());

            }
        } catch ( JSONException | IOException e1) {
        } finally {
            // The client is created per run, so it is shut down here on success and on failure
            // alike.
            httpclient.getConnectionManager().shutdown();
        }


        return wcfresult;

    }

    protected void onPreExecute(){

    }
    @Override
    protected void onPostExecute(String wcfOutArguments) {
        // This runs on the UI thread and passes the raw text, or null, through unchanged.
        listener.onTaskCompleted(wcfOutArguments);
    }

}
