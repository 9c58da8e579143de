/*
 * Requests the odometer reading for one asset and gives the raw reply text to a listener. The
 * constructor keeps the asset code. doInBackground adds the login key, user code and base URL from
 * shared preferences, posts the three values as JSON to the GetOdometerReading path, and returns
 * the body. onPostExecute then forwards that string on the main thread to FragmentCallback. If a
 * JSONException or IOException is thrown, the result stays an empty string, and the listener
 * receives that.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetOdometerReading extends AsyncTask<String, Void, String> {

    /**
     * Main-thread receiver; if null, the reading is fetched but not delivered.
     */
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    private String facility_id;
    private String problem;
    private String asset_code;
    private String crew_id;
    private String task_id;
    private String sStatusComment;
    private String job_type_id;



    Context context;

    /**
     * Only the asset code is kept; it is read when the task executes.
     */
    public GetOdometerReading(Context context, String asset_code, FragmentCallback mFragmentCallback) {
        this.context = context;
        this.mFragmentCallback = mFragmentCallback;
        this.asset_code=asset_code;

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
        // The login values are taken from preferences at run time; unset keys give null.
        SharedPreferences mySPR = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        member_key = mySPR.getString("memberKey", null);
        user_code = mySPR.getString("userCode", null);
        SharedPreferences membershipSPR = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url_web_services= membershipSPR.getString("member_url_web_services", null);


        ArrayList<NameValuePair> jsonList = new ArrayList<NameValuePair>();
        jsonList.add(new BasicNameValuePair("member_key", member_key));
        jsonList.add(new BasicNameValuePair("user_code", user_code));
        // The asset code is sent under the key "code". A null value there removes the key, so the
        // body then has no code field.
        jsonList.add(new BasicNameValuePair("code",asset_code));

        // Built before the try so the finally block can always shut it down.
        HttpClient client = new DefaultHttpClient();
        // 15000 ms bounds both connecting and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15 * 1000);
        JSONObject json = new JSONObject();
        try {
            // The suffix is concatenated straight onto the stored base, which therefore needs a
            // trailing slash.
            String myURL=url_web_services+"hwServices/CISService.svc/GetOdometerReading";

            HttpPost post = new HttpPost(myURL);
            for (NameValuePair n : jsonList) {
                json.put(n.getName(),n.getValue());
            }
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // The status code is not examined; an error body is returned just like a normal one.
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
            // Releases the connection after success or a caught exception.
            client.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        // Runs on the main thread; "" means no reading could be obtained.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
