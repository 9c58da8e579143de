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
 * Sends the same UpdateWorkOrderDetail request as TaskCloseUpdateWork, but shows a progress dialog
 * and passes the reply to a callback on the UI thread.
 */
public class TaskCloseUpdateWork_a extends AsyncTask<String, Void, String> {

    private String module_code;
    private String wo_id;
    private String user_code;
    private String task_complete_date;
    private String employee_id;
    private String so_wo_status_code;
    private String comments;
    private String member_key;
    private String conditions;

    Context context;
    private ProgressDialog progressDialog;
    private TaskCloseUpdateWorkCallback mFragmentCallback;

    /**
     * This is a nested type. A listener written for it is a different type from the same-named
     * interfaces in the _b and _c variants.
     */
    public interface TaskCloseUpdateWorkCallback {

        void onTaskCloseDone(String result);

    }

    /**
     * taskAction is posted as conditions_list and taskComment as comments.
     */
    public TaskCloseUpdateWork_a(Context context, String woID, String moduleCode, String wo_status_code, String taskComment, String taskAction, TaskCloseUpdateWorkCallback callback) {
        this.context = context;

        wo_id = woID;

        module_code = moduleCode;
        so_wo_status_code = wo_status_code;

        comments = taskComment;
        conditions = taskAction;

        mFragmentCallback = callback;
    }

    /**
     * Runs on the UI thread. The context must be able to show a dialog, which stays up until
     * onPostExecute.
     */
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    };

    @Override
    protected String doInBackground(String... urls) {

        // The posted member key and user code come from these preference reads and are null when
        // missing.
        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = pref.getString("memberKey", null);
        String user_code = pref.getString("userCode", null);

        SharedPreferences member_pref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE); // 0 - for private mode
        String member_url_web_services = member_pref.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
        nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("so_wo_status_code", so_wo_status_code));
        nameValuePairs.add(new BasicNameValuePair("comments", comments));
        nameValuePairs.add(new BasicNameValuePair("conditions_list", conditions));

        HttpClient client = new DefaultHttpClient();

        // Connecting and waiting for the reply are both bounded, at 15000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject json = new JSONObject();

        try {
            // The stored base must end with "/", since the path is appended without one.
            post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateWorkOrderDetail");

            // Values become JSON strings. A null value omits its key, so a missing preference
            // yields a body without that property.
            for(NameValuePair keys : nameValuePairs){
                json.put(keys.getName(),keys.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse postResponse = client.execute(post);

            HttpEntity entity = postResponse.getEntity();

            // A missing entity or a caught exception leaves "" as the result passed to the
            // callback.
            if (entity != null) {
                InputStream instream = entity.getContent();
                response = RestClient.convertStreamToString(instream);
            }
        }
        catch (JSONException ex) {}
        catch (IOException ae) {}
        finally {
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismiss runs whether or not a callback was supplied.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
            mFragmentCallback.onTaskCloseDone(result);
    }
}
