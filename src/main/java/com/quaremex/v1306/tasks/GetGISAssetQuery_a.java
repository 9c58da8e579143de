/*
 * Sends the same GIS asset query as GetGISAssetQuery, posting the member key, user code, request,
 * request value and work order id as JSON to the GetGISAssetQuery service method. Unlike that
 * task, it passes the reply to its callback without parsing it. doInBackground returns the body
 * wrapped as {'AssetList': body}, or an empty string when the post fails or returns no body, and
 * onPostExecute forwards that string as is. Callers therefore must check for the empty string and
 * parse the AssetList array themselves.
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGISAssetQuery_a extends AsyncTask<String, Void, String> {

    Context context;
    private String status;
    private String REQUEST,REQUEST_VALUE;
    private String WORKORDERID;
    ProgressDialog progressDialog;
    /**
     * Optional; when null, the reply is dropped.
     */
    private FragmentCallback mFragmentCallback;
    String memberID;


    // constructor
    public GetGISAssetQuery_a(Context context, String REQ, String summaryFind, String WO, FragmentCallback fr) {
        this.context = context;
        this.REQUEST = REQ;
        this.REQUEST_VALUE = summaryFind;
        this.WORKORDERID = WO;

        this.mFragmentCallback = fr;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        String response = "";

        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String userCode = pref.getString("userCode", null);
        memberID = pref.getString("memberID", null);

        SharedPreferences memberShipPref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        //get web_services address
        final String service = memberShipPref.getString("member_url_web_services", null);



        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        // Pairs are copied into a JSON object in this order; org.json drops any pair whose value
        // is null, such as a preference that is not stored.
        data.add(new BasicNameValuePair("member_key", memberKey));
        data.add(new BasicNameValuePair("user_code", userCode));
        data.add(new BasicNameValuePair("request", REQUEST));
        data.add(new BasicNameValuePair("request_value", REQUEST_VALUE));
        data.add(new BasicNameValuePair("wo_id", WORKORDERID));

        JSONObject jsonObj = new JSONObject();

        HashMap<String, String> headers = new HashMap<String, String>();

        HttpClient client = new DefaultHttpClient();

        // Connect and read timeouts of 15 seconds each.
        HttpConnectionParams.setConnectionTimeout(client.getParams(),  15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(),  15000);
        HttpResponse httpResponse = null;
        HttpEntity entity = null;
        HttpPost post = null;

        try  {
            // The base address from preferences is joined directly with the path, so it must end
            // in a separator.
            post = new HttpPost(service + "hwServices/CISService.svc/GetGISAssetQuery");

            for (NameValuePair nameValuePair : data) {
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObj.toString());
            post.setEntity(input);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            httpResponse = client.execute(post);

            entity = httpResponse.getEntity();

            // A reply with no body keeps response empty, the same value a caught JSON or I/O error
            // leaves.
            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);

                  // Wraps the body so callers can read it as one object, e.g. [{'asset_list':'x'}]
                  // becomes {'AssetList':[{'asset_list':'x'}]}.
                  result = "{'AssetList':" + result + "}";
                  response = result;

            }



        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs after success or a caught failure, closing this per-call client's connections.
            client.getConnectionManager().shutdown();
        }



        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        // The base implementation does nothing, so only the callback below acts on the result.
        super.onPostExecute(result);

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * The result is the wrapped JSON text or an empty string, never a parsed value.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

}
