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
 * Same work order update as the _a variant, plus start and stop dates and times, with a progress
 * dialog and a reply callback.
 */
public class TaskCloseUpdateWork_b extends AsyncTask<String, Void, String> {


    private String module_code;
    private String wo_id;
    private String user_code;
    private String task_complete_date;
    private String employee_id;
    private String so_wo_status_code;
    private String comments;
    private String member_key;
    private String conditions;
    private String sArrivalDate;
    private String sCompleteDate;
    private String sArrivalTime;
    private String sCompleteTime;

    Context context;
    private ProgressDialog progressDialog;
    private TaskCloseUpdateWorkCallback mFragmentCallback;

    /**
     * This nested interface is its own type. Listeners for _a or _c do not satisfy it, even though
     * the method name and signature match.
     */
    public interface TaskCloseUpdateWorkCallback {

        void onTaskCloseDone(String result);

    }

    /**
     * The arguments are positional Strings in the order arrive date, complete date, arrive time,
     * complete time. Swapping two of them still compiles and silently sends the wrong fields.
     */
    public TaskCloseUpdateWork_b(Context context, String woID, String moduleCode, String wo_status_code, String taskComment, String taskAction, String ssArriveDate, String ssCompleteDate, String ssArriveTime, String ssCompleteTime, TaskCloseUpdateWorkCallback callback) {
        this.context = context;

        wo_id = woID;

        module_code = moduleCode;
        so_wo_status_code = wo_status_code;

        comments = taskComment;
        conditions = taskAction;

        mFragmentCallback = callback;

        sArrivalDate = ssArriveDate;
        sCompleteDate = ssCompleteDate;
        sArrivalTime = ssArriveTime;
        sCompleteTime = ssCompleteTime;
    }

    /**
     * Runs on the UI thread. The context must be able to show a dialog.
     */
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    };

    @Override
    protected String doInBackground(String... urls) {

        // The member key and user code come from preferences, not from fields, and are null when
        // missing.
        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = pref.getString("memberKey", null);
        String user_code = pref.getString("userCode", null);

        SharedPreferences member_pref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE); // 0 - for private mode
        String member_url_web_services = member_pref.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // A null value omits its key from the JSON body. Dates and times are sent exactly as
        // passed, with no formatting or checks here.
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
        nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("so_wo_status_code", so_wo_status_code));
        nameValuePairs.add(new BasicNameValuePair("comments", comments));
        nameValuePairs.add(new BasicNameValuePair("conditions_list", conditions));
        // Arrival values go out as start_* and completion values as stop_*.
        nameValuePairs.add(new BasicNameValuePair("start_date", sArrivalDate));
        nameValuePairs.add(new BasicNameValuePair("start_time", sArrivalTime));
        nameValuePairs.add(new BasicNameValuePair("stop_date", sCompleteDate));
        nameValuePairs.add(new BasicNameValuePair("stop_time", sCompleteTime));

        HttpClient client = new DefaultHttpClient();

        // 15000 ms limits both the connection attempt and the wait for the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject json = new JSONObject();

        try {
            // The base must end with "/" because the path is appended directly.
            post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateWorkOrderDetail");

            for(NameValuePair keys : nameValuePairs){
                json.put(keys.getName(),keys.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse postResponse = client.execute(post);

            HttpEntity entity = postResponse.getEntity();

            // No entity, or a caught JSON or I/O exception, leaves "" as the result.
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
        // The dialog closes even when no callback was given.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
            mFragmentCallback.onTaskCloseDone(result);
    }
}
