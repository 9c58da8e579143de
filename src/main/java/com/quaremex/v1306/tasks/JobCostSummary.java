/*
 * Requests a job cost summary for one work order from the JobCostSummary service and hands the raw
 * reply to the callback. Unlike the posting tasks, it shows no progress dialog: onPreExecute is
 * empty and onPostExecute only invokes the callback. doInBackground combines the login keys with
 * the work order id, module code and job cost action into a flat JSON body.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobCostSummary extends AsyncTask<String, Void, String>{
    /**
     * May be null; the reply is then discarded.
     */
    private FragmentCallback mFragmentCallback;
    Context context;
    private String wo_id;
    private String module_code;
    private String job_cost_action;

    private String arrayPartQtyString;

    ProgressDialog progressDialog;


    private double lLat;
    private double lLong;
    private LatLng lLatLong;
    private String module;


    public interface FragmentCallback {

        void onJobCostDone(String jsonResults);
    }


    /**
     * woid, modulecode and jobcostaction become wo_id, module_code and job_cost_action in the
     * request.
     */
    public JobCostSummary(Context context, String woid, String modulecode, String jobcostaction, FragmentCallback fragmentCallback
    )
    {
        this.context = context;
        mFragmentCallback = fragmentCallback;
        this.wo_id = woid;
        this.module_code = modulecode;
        this.job_cost_action = jobcostaction;
    }


    @Override
    protected void onPreExecute() {
    }


    /**
     * Returns the body text, or an empty string when the request fails or has no entity; the
     * varargs are not used.
     */
    @Override
    protected String doInBackground(String... params) {

        String sResponse = "";

        String member_key = "";
        String user_key = "";
        String memberURL = "";

        SharedPreferences sharedpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // A missing preference gives null, and JSONObject.put drops that key instead of sending
        // null.
        member_key = sharedpreferences.getString("memberKey", null);
        user_key = sharedpreferences.getString("userCode", null);

        SharedPreferences sharedpreferences1 = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        memberURL = sharedpreferences1.getString("member_url_web_services", null);

        //start creating the nameValuePairs to pass to the webservice call
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_key));

        nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
        nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
        nameValuePairs.add(new BasicNameValuePair("job_cost_action", job_cost_action))     ;

        //execute the call to the service
        HttpClient httpClient = new DefaultHttpClient();
        // Connecting and waiting for the response body are both limited to 15000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);//15 seconds to open the connection
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),15000);//15 seconds to wait for response data

        JSONObject jsonObject = new JSONObject();
        try {
            // The path is appended directly to the stored base URL.
            HttpPost httpPost = new HttpPost(memberURL + "hwServices/CISService.svc/JobCostSummary");
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());

            }
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-type","application/json");

            // The status code is not checked; the body is returned whatever it contains.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                sResponse = RestClient.convertStreamToString(entity.getContent());
            }else{
                sResponse="";
            }

        }  catch (JSONException|IOException  e) {
        } finally {
            // Runs in every outcome; errors caught just above are discarded without logging,
            // leaving sResponse empty.
            httpClient.getConnectionManager().shutdown();
        }

        return sResponse;

    }



    @Override
    protected void onPostExecute(String jsonResults) {

        // Runs on the UI thread; an empty string here means either a failure or an empty reply.
        if (mFragmentCallback != null)
        {
            mFragmentCallback.onJobCostDone(jsonResults);
        }
    }


}
