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

/**
 * Posts the tagged asset list for one work order record and hands the raw reply to the callback on
 * the UI thread. As with any AsyncTask, an instance can be executed only once.
 */
public class TagAssets extends AsyncTask<String, Void, String> {

    private String worecId;
    private String taggedAssets;

    private String module_code;
    private String wo_id;
    private String user_code;
    private String task_complete_date;
    private String employee_id;
    private String comments;
    private String member_key;

    Context context;
    private ProgressDialog progressDialog;
    private TagAssetsCallback mFragmentCallback;

    public interface TagAssetsCallback {

        void onTagAssetsDone(String result);

    }

    public TagAssets(Context context, String wo_rec_id, String tagged_assets, TagAssetsCallback callback) {
        this.context = context;

        worecId = wo_rec_id;
        taggedAssets = tagged_assets;

        mFragmentCallback = callback;
    }

    /**
     * Runs on the UI thread before the request. The context must be able to host a dialog, because
     * the dialog is shown here and dismissed only in onPostExecute.
     */
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    };

    @Override
    protected String doInBackground(String... urls) {

        // The member key and employee ID that get posted come from these reads, not from fields. A
        // missing entry reads as null.
        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = pref.getString("memberKey", null);
        String employee = pref.getString("employeeID", null);

        SharedPreferences member_pref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE); // 0 - for private mode
        String member_url_web_services = member_pref.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("so_wo_rec_id", worecId));
        nameValuePairs.add(new BasicNameValuePair("asset_code_list", taggedAssets));
        nameValuePairs.add(new BasicNameValuePair("employee_id", employee));


        HttpClient client = new DefaultHttpClient();

        // 15000 ms bounds both the connect phase and the wait for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject json = new JSONObject();

        try {
            // The path is appended with no separator, so the stored base must end with "/". The
            // endpoint comes from preferences; the execute arguments do not change it.
            post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/TagAssets");

            // Each pair becomes a top-level JSON string property. A null value, such as a missing
            // preference, leaves that key out of the body.
            for(NameValuePair keys : nameValuePairs){
                json.put(keys.getName(),keys.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse postResponse = client.execute(post);

            HttpEntity entity = postResponse.getEntity();

            // With no entity the result stays an empty string; after a JSON or I/O exception the
            // callback receives null, so a failure can be told apart from an empty reply.
            if (entity != null) {
                InputStream instream = entity.getContent();
                response = RestClient.convertStreamToString(instream);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            response = null;
        }
        catch (IOException ae) {
            ae.printStackTrace();
            response = null;
        }
        finally {
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the null check, so it closes even when no callback was
        // given.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
            mFragmentCallback.onTagAssetsDone(result);
    }
}
