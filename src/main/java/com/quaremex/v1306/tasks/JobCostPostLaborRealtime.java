/*
 * Posts one labor status for a work-order record to the AddLaborToWorkOrderRealtime service and
 * returns the raw reply. onPreExecute shows a modal progress dialog. doInBackground sends the
 * constructor's values plus the login keys as a flat JSON body. onPostExecute dismisses the dialog
 * before passing the reply to the callback. The progressDialog field is shared between those
 * calls, so the context given must be able to host a dialog.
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

public class JobCostPostLaborRealtime extends AsyncTask<String, Void, String>{
    /**
     * May be null; the reply is then dropped after the dialog closes.
     */
    private FragmentCallback mFragmentCallback;
    Context context;
    /**
     * The four constructor values map to request keys: _wotype to rec_source, woid to so_wo_id,
     * _rec_id to so_wo_rec_id and _sPostStatus to status_code.
     */
    private String _wotype;
    private String _sPostStatus;
    private String woid;
    private String _rec_id;
    ProgressDialog progressDialog;


    private double lLat;
    private double lLong;
    private LatLng lLatLong;


    public interface FragmentCallback {

        void onJobCostPostLaborRealtimeDone(String jsonResults);
    }


    /**
     * Only stores values and validates nothing; a null value leads to its key being left out of
     * the JSON body.
     */
    public JobCostPostLaborRealtime(Context context, String wotype, String postStatus, String so_wo_id, String rec_id, FragmentCallback fragmentCallback
    )
    {
        this.context = context;
        mFragmentCallback = fragmentCallback;
        _wotype = wotype;
        _sPostStatus = postStatus;
        woid = so_wo_id;
        _rec_id = rec_id;
    }


    @Override
    protected void onPreExecute() {
        String sMsg = "Posting Labor";

        // Indeterminate spinner shown on the UI thread before the request starts; it stays up
        // until onPostExecute.
        progressDialog = ProgressDialog.show(context,"",sMsg,true);
    }


    /**
     * The varargs are unused. Returns the body text, or an empty string if the request failed or
     * had no entity.
     */
    @Override
    protected String doInBackground(String... params) {

        List<NameValuePair> nameValuePairs;
        String sResponse = "";

        String member_key = "";
        String user_key = "";
        String memberURL = "";

        SharedPreferences sharedpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Missing preferences become null, and JSONObject.put then omits their keys.
        member_key = sharedpreferences.getString("memberKey", null);
        user_key = sharedpreferences.getString("userCode", null);

        SharedPreferences sharedpreferences1 = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        memberURL = sharedpreferences1.getString("member_url_web_services", null);

        //start creating the nameValuePairs to pass to the webservice call
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        // Sent as user_code here, whereas the asset fetch sends employee_id.
        nameValuePairs.add(new BasicNameValuePair("user_code", user_key));

        nameValuePairs.add(new BasicNameValuePair("rec_source", _wotype));
        nameValuePairs.add(new BasicNameValuePair("so_wo_id", woid))     ;
        nameValuePairs.add(new BasicNameValuePair("so_wo_rec_id", _rec_id))     ;
        nameValuePairs.add(new BasicNameValuePair("status_code", _sPostStatus))     ;

        //execute the call to the service
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);//15 seconds to open the connection
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),15000);//15 seconds to wait for response data

        JSONObject jsonObject = new JSONObject();
        try {
            // The path is appended directly to the stored base URL.
            HttpPost httpPost = new HttpPost(memberURL + "hwServices/CISService.svc/AddLaborToWorkOrderRealtime");
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());

            }
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-type","application/json");

            // The status code is not inspected; an error body is returned the same way as a
            // success body.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                sResponse = RestClient.convertStreamToString(entity.getContent());
            }else{
                sResponse="";
            }

        }  catch (JSONException|IOException  e) {
            // After logging, sResponse is still empty, so the callback cannot tell a failure from
            // an empty reply.
            e.printStackTrace();
        } finally {
            // Releases this call's client in every outcome.
            httpClient.getConnectionManager().shutdown();
        }

        return sResponse;

    }



    @Override
    protected void onPostExecute(String jsonResults) {

        // The dialog is always set by this point, since onPreExecute runs before doInBackground;
        // it is dismissed before the callback runs.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
        {
            mFragmentCallback.onJobCostPostLaborRealtimeDone(jsonResults);
        }
    }


}
