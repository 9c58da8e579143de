/*
 * Assigns a new barcode to an asset by posting the asset ID and barcode to the AssetAssignBarcode
 * service endpoint on a background thread. The constructor takes only those two values and the
 * callback. doInBackground adds the member key and user code from login_data, builds the JSON body
 * and wraps the reply under the TransferAsset name. onPostExecute then hands the string to
 * FragmentCallback on the UI thread. When no reply entity arrives, or a JSONException or
 * IOException is thrown, the callback receives an empty string.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignNewBarcode extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    /**
     * Read in doInBackground to reach shared preferences, so it must remain usable until the task
     * runs.
     */
    Context context;
    /**
     * Null is allowed; the result is then discarded.
     */
    private FragmentCallback mFragmentCallback;

    private String task_id, job_type_id, crew_id, facility_id, sStatusComment, problem, barcode;
    private String asset_id;

    /**
     * No request happens here; asset_id and barcode are read later on the background thread.
     */
    public AssignNewBarcode(Context context, String asset_id, String barcode, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this.asset_id = asset_id;
        this.barcode = barcode;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        // This endpoint identifies the user by userCode, not by the employeeID the work order
        // tasks send; a null value drops the key from the body.
        String userCode = login_data.getString("userCode", null);
        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        List<NameValuePair> nameValuePairList = new ArrayList<>();
        // Keys here are lower snake case and become the JSON property names as written.
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairList.add(new BasicNameValuePair("user_code", userCode));
        nameValuePairList.add(new BasicNameValuePair("asset_id", asset_id));
        nameValuePairList.add(new BasicNameValuePair("barcode", barcode));


        HttpClient client = new DefaultHttpClient();
        // 15000 ms each for connecting and for waiting on data; exceeding either throws an
        // IOException and leaves the result empty.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();
        String result = "";
        try {
            HttpPost post = new HttpPost(base_url + "hwServices/CISService.svc/AssetAssignBarcode");

            for (NameValuePair name : nameValuePairList) {
                json.put(name.getName(), name.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            //pass the obj
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The call blocks until a reply or timeout; only the entity body is read.
            HttpEntity entity = client.execute(post).getEntity();

            //Checking response
            if (entity != null) {
                InputStream in = entity.getContent(); //Get the data in the entity
                result = RestClient.convertStreamToString(in);
                // Example: a body of true becomes {'TransferAsset':true}, giving the caller a
                // single JSON object to parse.
                result = "{\'TransferAsset\':" + result + "}";
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Always releases this call's client, whether the request succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        if (mFragmentCallback != null) {

            // Delivered on the UI thread after doInBackground returns.
            mFragmentCallback.onTaskDone(serviceResponse);
        }
    }

    /**
     * The caller gets the wrapped reply text or an empty string on failure.
     */
    public interface FragmentCallback {
        void onTaskDone(String serviceResult);
    }
}
