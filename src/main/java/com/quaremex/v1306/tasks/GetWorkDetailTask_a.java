/*
 * Posts the stored member key, a work order id and a module code as JSON to the member's
 * GetWorkOrderDetail service while a progress dialog is shown, then passes the raw reply to a
 * callback. The order follows AsyncTask: onPreExecute shows the dialog on the UI thread,
 * doInBackground runs the POST, and onPostExecute dismisses the dialog and calls the callback. The
 * dialog field is set only in onPreExecute, so the task must be started through execute for
 * onPostExecute to find it. Network and JSON failures deliver "".
 */
package com.quaremex.v1306.tasks;

import android.app.Activity;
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

/**{@link AsyncTask} class for calling the web services.
 */

public class GetWorkDetailTask_a extends AsyncTask<String, Void, String> {

    /**
     * Optional; when it is null the result is dropped after the dialog closes.
     */
    private GetWorkOrdersFragmentDetailsCallback mFragmentCallback;
    Context mContext;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private ProgressDialog progressDialog;
    private String woid;
    private String module_code;

    /**
     * Gets the unwrapped reply body or "".
     */
    public interface GetWorkOrdersFragmentDetailsCallback {
        void onGetWorkTaskDone(String returned_results);
    }

    /**
     * Takes an Activity because the Context is also used to build the ProgressDialog, which needs
     * a window.
     */
    public GetWorkDetailTask_a(Activity context, String WO, String actionModule, GetWorkOrdersFragmentDetailsCallback fragmentCallBack) {
        //used to reference current layout object...
        mContext = context;
        woid = WO;
        module_code = actionModule;
        mFragmentCallback = fragmentCallBack;
    }

    @Override
    protected void onPreExecute() {
        //cue the progress control...
        progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... theParamaters) {

        SharedPreferences loginData = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // A missing member key reads as null, and org.json then omits "member_key" from the body.
        String token = loginData.getString("memberKey", null);
        String uID = loginData.getString("userCode", null);

        // The service path is appended with no separator, so this value must end with "/".
        String _member_web_services = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        String results = "";

        //create an arraylist of name values that will later be put into a json string to post...
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();

        // this is where you add any variables to pass the url
        nameValuePairs.add(new BasicNameValuePair("member_key", token));
        nameValuePairs.add(new BasicNameValuePair("wo_id", woid));
        nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
        HttpClient httpclient = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms, for the connection attempt and for the wait for the reply.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                15 * 1000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        HttpPost httppost;

        try {
            httppost = new HttpPost(_member_web_services
                    + "hwServices/CISService.svc/GetWorkOrderDetail");

            // Gives a body like {"member_key":"K1","wo_id":"1042","module_code":"WO"}; a
            // JSONException from put is caught below.
            for (NameValuePair n : nameValuePairs)
                holder.put(n.getName(), n.getValue());
            StringEntity params = new StringEntity(holder.toString());
            httppost.setEntity(params);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // receive the results from the get workorder detail task...
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            // The HTTP status is not checked, so any body the server sends, including error text,
            // is returned.
            if (resEntity != null) {
                results = RestClient.convertStreamToString(resEntity
                        .getContent());
            }
        } catch (JSONException ex) {
        } catch (IOException dd) {
        } finally {
            // Always runs, releasing this per-task client's connections before the result is
            // handed back.
            httpclient.getConnectionManager().shutdown();
        }

        return results;
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback may show its own UI.
     */
    @Override
    protected void onPostExecute(String result) {

        //shut if off...
        progressDialog.dismiss();

        if (mFragmentCallback != null) // to help avoid Null Pointer Exception...
            mFragmentCallback.onGetWorkTaskDone(result);
    }
}
