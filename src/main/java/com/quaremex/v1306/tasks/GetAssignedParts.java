/*
 * Fetches the parts assigned to a work order by posting a JSON body to the GetAssignedParts
 * service method, and passes the raw reply to a listener. The constructor does not take the
 * listener, so setOnSelectedListener must be called before the task finishes; onPostExecute calls
 * it without a null check. doInBackground reads credentials and the service address from
 * preferences and sends the member key, user code and work order id. It returns the body text, or
 * an empty string on a JSON or I/O failure or a body-less reply.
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
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAssignedParts extends AsyncTask<String, Void, String> {

    Context context;
    private String status;
    ProgressDialog progressDialog;
    private String sStastusComment;
    /**
     * Work order id, sent as wo_id and handed back to the listener, so a caller running several of
     * these tasks can tell which order a reply belongs to.
     */
    private String woid;

    private String module_code;

    // Declare Listener Interface

    onTaskPartsDone listener;

    public GetAssignedParts(Context context, String woid, String modulecode)   {
        this.context = context;
        this.woid = woid;
        this.module_code = modulecode;
    }

    @Override
    protected String doInBackground(String... arg0) {


        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        SharedPreferences memberShipPref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);


        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String userCode = pref.getString("userCode", null);

        String response = "";

        //get web_services address
        final String service = memberShipPref.getString("member_url_web_services", null);

        // Connect timeout in milliseconds; the read timeout below uses the same 15 seconds.
        int timeoutConnection = 15000;


        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

        data.add(new BasicNameValuePair("member_key", memberKey));
        data.add(new BasicNameValuePair("user_code", userCode));
        data.add(new BasicNameValuePair("wo_id", woid));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject jsonObj = new JSONObject();

        try {
            post = new HttpPost(service + "hwServices/CISService.svc/GetAssignedParts");

            // A pair with a null value is dropped from the body, since org.json's put removes the
            // key when given null.
            for (NameValuePair nameValuePair : data) {
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObj.toString());
            post.setEntity(input);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = null;
            httpResponse = client.execute(post);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);

                // Unlike the barcode task, the body is returned unwrapped, so the listener
                // receives exactly what the service sent.
                response = result;

            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Shuts the per-call client down whether the post succeeded or threw a caught
            // exception.
            client.getConnectionManager().shutdown();
        }

        return response;

    }

    @Override
    protected void onPostExecute(String result) {

        listener.onTaskPartsDone(result,status,woid);

    }

    @Override
    protected void onPreExecute() {
    }

    // Assign the listener implementing events interface that will receive the events
    public void setOnSelectedListener(onTaskPartsDone listenertoSet) {
        this.listener = listenertoSet;
    }



    // Declare the Listener Interface

    public interface onTaskPartsDone {
        void onTaskPartsDone(String result, String status, String wo_id);
    }

}
