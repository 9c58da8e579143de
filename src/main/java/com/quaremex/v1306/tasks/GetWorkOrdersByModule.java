/*
 * Posts the stored member key and employee id, plus a caller-chosen action and asset code, as JSON
 * to the member's GetWorkOrders service and passes the raw reply to a callback. onPreExecute shows
 * a progress dialog on the UI thread, doInBackground reads the preferences and runs the POST, and
 * onPostExecute dismisses the dialog and delivers the string. The dialog is created only in
 * onPreExecute, so the task has to be started with execute. Network and JSON failures deliver ""
 * instead of an error.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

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

public class GetWorkOrdersByModule extends AsyncTask<String, Void, String> {

    /**
     * Optional; when it is null only the dialog dismissal happens after the request.
     */
    private GetWorkOrdersFragmentCallback mFragmentCallback;
    FragmentActivity mContext;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private ProgressDialog progressDialog;
    private String _asset_code;
    private String _action;
    String results;

    /**
     * Receives the raw reply body or "", with no wrapping.
     */
    public interface GetWorkOrdersFragmentCallback {
        void onGetWorkTaskDone(String returned_results);
    }

    /**
     * actionSelected is posted as "action" and assetCode as "asset_code", both unchanged.
     */
    public GetWorkOrdersByModule(FragmentActivity context, String actionSelected, String assetCode, GetWorkOrdersFragmentCallback fragmentCallBack) {
        //used to reference current layout object...
        mContext = context;

        mFragmentCallback = fragmentCallBack;

        _asset_code = assetCode;
        _action = actionSelected;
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
        String token = loginData.getString("memberKey", null);
        // Unlike the other requests this one sends the stored employee id rather than a user code;
        // a missing value reads as null and is left out of the body.
        String employee_id = loginData.getString("employeeID", null);

        // The endpoint path is concatenated directly, so this URL must end with "/".
        String _member_web_services = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        String results = "";

        //create an arraylist of name values that will later be put into a json string to post...
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();

        // this is where you add any variables to pass the url
        nameValuePairs.add(new BasicNameValuePair("member_key", token));
        nameValuePairs.add(new BasicNameValuePair("employee_id", employee_id));
        nameValuePairs.add(new BasicNameValuePair("action", _action));
        nameValuePairs.add(new BasicNameValuePair("asset_code", _asset_code));
        HttpClient httpclient = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms, limiting both the connection attempt and the wait for the reply.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                15 * 1000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        HttpPost httppost;

        try {
            httppost = new HttpPost(_member_web_services + "hwServices/CISService.svc/GetWorkOrders");

            // Produces a body like
            // {"member_key":"K1","employee_id":"E5","action":"WO","asset_code":"P-12"}.
            for (NameValuePair n : nameValuePairs)
                holder.put(n.getName(), n.getValue());
            StringEntity params = new StringEntity(holder.toString());
            httppost.setEntity(params);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // receive the results from the get work orders task...
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            // The HTTP status is not checked, so a non-2xx reply with a body is returned like a
            // normal result.
            if (resEntity != null) {
                results = RestClient.convertStreamToString(resEntity.getContent());
            }
        } catch (JSONException ex) {
        } catch (IOException dd) {
        } finally {
            // Always runs, releasing this task's client before onPostExecute.
            httpclient.getConnectionManager().shutdown();
        }

        return results;
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the callback so the caller's UI is not covered by the dialog.
        progressDialog.dismiss();

        if (mFragmentCallback != null) // to help avoid Null Pointer Exception...
            mFragmentCallback.onGetWorkTaskDone(result);
    }
}
