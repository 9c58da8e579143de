package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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
 * Sends a work order detail update with no progress UI and no callback. The reply is read, then
 * dropped in the empty onPostExecute, so the caller gets no result.
 */
public class TaskCloseUpdateWork extends AsyncTask<String, Void, String> {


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

    /**
     * taskAction is posted as conditions_list and taskComment as comments; wo_status_code becomes
     * so_wo_status_code.
     */
    public TaskCloseUpdateWork(Context context, String woID, String moduleCode, String wo_status_code, String taskComment, String taskAction) {
        this.context = context;

        wo_id = woID;

        module_code = moduleCode;
        so_wo_status_code = wo_status_code;

        comments = taskComment;
        conditions = taskAction;
    }

    protected void onPreExecute(){};

    @Override
    protected String doInBackground(String... urls) {

        // The posted member key and user code come from these reads. The locals shadow the fields
        // of the same name, and a missing entry reads as null.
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

        // 15000 ms limits both connecting and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject json = new JSONObject();

        try {
            // The base must end with "/" because the path is appended directly. The execute
            // arguments play no part in the URL.
            post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateWorkOrderDetail");

            // A null value drops its key from the JSON. For example, a missing userCode means the
            // body has no user_code property at all.
            for(NameValuePair keys : nameValuePairs){
                json.put(keys.getName(),keys.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse postResponse = client.execute(post);

            HttpEntity entity = postResponse.getEntity();

            // The result stays "" when there is no entity or when a JSON or I/O exception is
            // caught.
            if (entity != null) {
                InputStream instream = entity.getContent();
                response = RestClient.convertStreamToString(instream);
            }
        }
        catch (JSONException ex) {
            Log.e("TaskCloseUpdateWork", "Work order update could not be built", ex);
        }
        catch (IOException ae) {
            Log.e("TaskCloseUpdateWork", "Work order update could not be sent", ae);
        }
        finally {
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * The single method receives the raw reply text as one string.
     */
    public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
    }
}
