/*
 * Posts a parts list with a warehouse to the AddPartsToWorkOrderBarcodeScan service for one order
 * and returns the raw reply. The order id goes under so_id or wo_id depending on the module, and
 * the other key gets an empty string. Calls follow the AsyncTask order: onPreExecute shows a modal
 * dialog, doInBackground posts the JSON, and onPostExecute closes the dialog and hands the reply
 * to the callback.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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

public class JobCostPostParts extends AsyncTask<String, Void, String>{
    /**
     * May be null; the reply is then dropped.
     */
    private FragmentCallback mFragmentCallback;
    Context context;

    ProgressDialog progressDialog;

    private double lLat;
    private double lLong;
    private LatLng lLatLong;
    /**
     * Sent unchanged as parts_list; its format is whatever the caller built.
     */
    private String arrayPartQtyString;
    private String woid;
    private String warehouseid;
    /**
     * Only the value SO changes the request; see the branch in doInBackground.
     */
    private String module;


    public interface FragmentCallback {
        void onJobCostPostPartsDone(String jsonResults);
    }


    /**
     * mod, partlistArray, so_wo_id and ware are stored for the request; nothing is checked here.
     */
    public JobCostPostParts(Context context, String mod, String partlistArray, String so_wo_id, String ware, FragmentCallback fragmentCallback
    )
    {
        this.context = context;
        mFragmentCallback = fragmentCallback;
        module = mod;
        arrayPartQtyString = partlistArray;
        woid = so_wo_id;
        warehouseid = ware;

    }


    @Override
    protected void onPreExecute() {
        String sMsg = "Posting Parts";

        // Modal indeterminate dialog; onPostExecute dismisses this same field.
        progressDialog = ProgressDialog.show(context,"",sMsg,true);
    }


    /**
     * Returns the body text, or an empty string on any failure; the varargs are not read.
     */
    @Override
    protected String doInBackground(String... params) {

        String sResponse = "";

        String member_key = "";
        String user_key = "";
        String memberURL = "";

        SharedPreferences sharedpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Absent preferences become null, and JSONObject.put removes null values, so those keys
        // are missing from the body.
        member_key = sharedpreferences.getString("memberKey", null);
        user_key = sharedpreferences.getString("userCode", null);

        SharedPreferences sharedpreferences1 = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        memberURL = sharedpreferences1.getString("member_url_web_services", null);

        //start creating the nameValuePairs to pass to the webservice call
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_key));

        nameValuePairs.add(new BasicNameValuePair("warehouse_id", warehouseid));
        nameValuePairs.add(new BasicNameValuePair("parts_list", arrayPartQtyString));


        //the work order id goes to so_id for service orders and to wo_id otherwise
        if ("SO".equals(module)) {
            // For module SO and woid 55 this sends so_id 55 and an empty wo_id; any other module
            // gives the reverse. The constant sits on the left, so a null module takes the else
            // branch.
            nameValuePairs.add(new BasicNameValuePair("so_id", woid));
            nameValuePairs.add(new BasicNameValuePair("wo_id", ""));
        }else{
            nameValuePairs.add(new BasicNameValuePair("so_id", ""));
            nameValuePairs.add(new BasicNameValuePair("wo_id", woid));
        }

        //execute the call to the service
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);//15 seconds to open the connection
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),15000);//15 seconds to wait for response data

        JSONObject jsonObject = new JSONObject();
        try {
            // The path is appended directly to the stored base URL.
            HttpPost httpPost = new HttpPost(memberURL + "hwServices/CISService.svc/AddPartsToWorkOrderBarcodeScan");
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());

            }
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-type","application/json");

            // The status code is not read; any body is passed back as the reply.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                sResponse = RestClient.convertStreamToString(entity.getContent());
            }else{
                sResponse="";
            }

        }  catch (JSONException|IOException  e) {
            // Logged with the stack trace; sResponse stays empty.
            Log.e("JobCostPostParts", "Posting parts failed", e);
        } finally {
            // Releases the per-call client whether or not the post succeeded.
            httpClient.getConnectionManager().shutdown();
        }

        return sResponse;

    }



    @Override
    protected void onPostExecute(String jsonResults) {

        // onPreExecute has always assigned the dialog before this runs.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
        {
            mFragmentCallback.onJobCostPostPartsDone(jsonResults);

        }
    }


}
