/*
 * Sends a status change for one asset, identified by its code, to the UpdateAssetStatus web
 * service in the background and passes the service's raw reply to a caller-supplied callback. The
 * constructor captures the asset code, status code and comment. doInBackground adds the member key
 * and employee id from "login_data" and the base URL from "membership_data", posts the five values
 * as JSON and reads the response. onPostExecute runs on the UI thread and calls the callback when
 * it is non-null. JSON or I/O failures give an empty string.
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class    UpdateAssetStatusA extends AsyncTask<String, Void, String> {
    Context context;
    ProgressDialog progressDialog;
    private String _status_code;
    private String _asset_code;
    private LatLng lLatLong;
    private double lLat,lLong;

     /**
      * Optional; when it is null the request still goes out, but its reply is ignored.
      */
     private FragmentCallback mFragmentCallback;

    private String member_request;
    private String comments;

    public interface FragmentCallback {
        void onTaskDone(String authResult); // called after work async
    }

    /**
     * Values are kept as given and used only when doInBackground builds the request body.
     */
    public UpdateAssetStatusA(Context _ctx, String asset_code, String status_code, String comment, FragmentCallback callback) {
        context         = _ctx;
        mFragmentCallback = callback;
        _asset_code     = asset_code;
        _status_code    = status_code;                           // status code from menu
        comments        = comment;
    }

    @Override
    protected String doInBackground(String... params) {

        // Read at execution time, so the member key and employee id stored when the task runs are
        // the ones sent.
        SharedPreferences settings_login  = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String _memberKey                 = settings_login.getString ("memberKey", null);
        String _employee_id               = settings_login.getString ("employeeID", null);

        SharedPreferences settings_member   = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url                          = settings_member.getString("member_url_web_services", null);

        // Remains "" unless a response entity is read, which is what the callback receives after
        // any exception.
        String       result  = "";

        List<NameValuePair> paramListItem = new ArrayList<NameValuePair>();
        paramListItem.add(new BasicNameValuePair("member_key",   _memberKey));
        paramListItem.add(new BasicNameValuePair("employee_id",  _employee_id));
        // The asset is identified here by "asset_code"; UpdateAssetStatus posts to the same
        // endpoint with an "asset_id" field instead.
        paramListItem.add(new BasicNameValuePair("asset_code",     _asset_code));
        paramListItem.add(new BasicNameValuePair("status_code",  _status_code));
        paramListItem.add(new BasicNameValuePair("comments",     comments));

        // A new client per task with 15 s limits; the finally block shuts its connection manager
        // down on every path.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams params_ = httpClient.getParams();
        // 15000 ms (15 s) bounds both opening the connection and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(params_, 15000);
        HttpConnectionParams.setSoTimeout(params_, 15000);

        JSONObject obj_params = new JSONObject();

        try {
            HttpPost httpPost = new HttpPost(url + "hwServices/CISService.svc/UpdateAssetStatus");

            Iterator<NameValuePair> itr = paramListItem.iterator();

            // Builds one JSON object, e.g.
            // {"member_key":k,"employee_id":e,"asset_code":c,"status_code":s,"comments":t}; a null
            // value is removed by JSONObject.put.
            while( itr.hasNext() ) {
                NameValuePair entry = itr.next();
                obj_params.put( entry.getName(), entry.getValue() );
            }

            httpPost.setEntity(new StringEntity(obj_params.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The response body is read regardless of HTTP status; only a reply without an entity
            // keeps result at "".
            HttpResponse response = httpClient.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if ( entity != null ) {
                result = RestClient.convertStreamToString(entity.getContent());
            }
        }
        catch (JSONException   e1) { }
        catch (IOException     e2) { }
        finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result; // the success or failure from REST
    }

    @Override
    protected void onPreExecute() {

    } //end

    @Override
    protected void onPostExecute(String authResult)
    {
        // Called on the UI thread only when a callback exists; the string may be "" after a failed
        // request.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(authResult);   // authResult is a json string returned from rest
        }
    }
}// end class
