/*
 * Looks up the barcode assigned to one asset by posting a JSON body to the GetAssignedBarcode
 * service method, and returns the reply wrapped under a TransferAsset key. doInBackground reads
 * the member key, user code and service address from preferences and builds the body from
 * name/value pairs. It executes the post with 15-second connect and read limits and shuts the
 * client down in a finally block. A JSON or I/O failure leaves the result as an empty string,
 * which onPostExecute forwards to the callback unchanged.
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

public class GetAssignedBarcode  extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    /**
     * Set once by the constructor and sent as the asset_id field.
     */
    private String asset_id;

    private String facility_id;
    private String problem;
    private String task_id;
    private String job_type_id;
    private String crew_id;

    private String sStatusComment;

    // constructor
    public GetAssignedBarcode(Context context,String assetID, FragmentCallback fr) {
        this.context = context;
        this.mFragmentCallback = fr;
        this.asset_id = assetID;
    }

    @Override
    protected String doInBackground(String... arg0) {

        // Stays empty unless a response body is read, so an empty string is what the callback sees
        // on a caught failure or when the reply has no body.
        String response = "";

        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String userCode = pref.getString("userCode", null);

        //get web_services address
        SharedPreferences memberShipPref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        final String service = memberShipPref.getString("member_url_web_services", null);
        // Connect timeout in milliseconds (15 seconds).
        int timeoutConnection = 15000;


        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

        data.add(new BasicNameValuePair("member_key", memberKey));
        data.add(new BasicNameValuePair("user_code", userCode));
        data.add(new BasicNameValuePair("asset_id", asset_id));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject jsonObj = new JSONObject();

        try {
            post = new HttpPost(service + "hwServices/CISService.svc/GetAssignedBarcode");

            // Copies each pair into the JSON body; org.json's put removes the key for a null
            // value, so a preference that is not stored leaves that field out of the request.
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

                // Wraps the raw body so it parses as one object, e.g. a body of [{...}] becomes
                // {'TransferAsset':[{...}]}; org.json accepts the single-quoted key.
                result = "{'TransferAsset':" + result + "}";

                response = result;

            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs on success and on caught failures alike, releasing the client's connections,
            // since a new client is made for every call.
            client.getConnectionManager().shutdown();
        }



        return response;
    }


    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    @Override
    protected void onPreExecute() {
    }




    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
