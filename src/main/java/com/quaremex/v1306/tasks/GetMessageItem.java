/*
 * Fetches the messages for one item and hands the raw response text to a listener. The constructor
 * stores wo_id and module_code. doInBackground reads the login key, user code and base URL from
 * shared preferences and posts them as JSON to the GetMessages path, together with the id and
 * module code. GetMessages posts to the same path but sends only the key and user code.
 * onPostExecute forwards the body to FragmentCallback on the main thread, and an empty string
 * stands for a caught exception or a missing entity.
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

public class GetMessageItem  extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;

    private FragmentCallback mFragmentCallback;
    private String status;
    private String memberID;
    String wo_id;
    private String module_code;
    Context context;

    /**
     * Only stores the item id and module code; the request is built later, in doInBackground.
     */
    public GetMessageItem(Context context,String wo_id, String module_code,FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this.wo_id=wo_id;
        this.module_code=module_code;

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

        // Preferences are read when the task runs; a key that was never stored reads as null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);


        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();

        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("user_code", user_code));
        // wo_id goes out under the JSON key "id", not under its own name.
        jsonList.add(new BasicNameValuePair("id", wo_id));
        jsonList.add(new BasicNameValuePair("module_code", module_code));

        // A null pair value removes its key here, because org.json treats put with null as a
        // removal, so a null id or module code sends a body without that field.
        JSONObject json = new JSONObject();
        Map<String, Object> myMap = new HashMap<String, Object>();
        // Declared before the try so the finally block can shut it down after either outcome.
        HttpClient client = new DefaultHttpClient();
        // 15000 ms applies to connecting and to waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);

        try {

            // Same endpoint as GetMessages; only the body differs. The base URL needs a trailing
            // slash, since the suffix is appended directly.
            String myURL=url_web_services+"hwServices/CISService.svc/GetMessages";
            HttpPost post = new HttpPost(myURL);

            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The body is read whatever the HTTP status, so a server error page also ends up in
            // result.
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
            // Releases the connection after both success and a caught exception.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // The listener runs on the main thread and gets "" after any caught failure.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
