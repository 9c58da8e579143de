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
 * Same work order update as the _b variant, plus the safety and regulatory flags. It shows a
 * progress dialog and passes the reply to a callback.
 */
public class TaskCloseUpdateWork_c extends AsyncTask<String, Void, String> {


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
    private String sSafetyFlag;
    private String sRegFlag;

    Context context;
    private ProgressDialog progressDialog;
    private TaskCloseUpdateWorkCallback mFragmentCallback;

    /**
     * This nested interface is its own type, separate from the same-named ones in _a and _b.
     */
    public interface TaskCloseUpdateWorkCallback {

        void onTaskCloseDone(String result);

    }

    /**
     * The arguments are positional Strings: arrive date, complete date, arrive time, complete
     * time, then the safety flag before the regulatory flag. Swapped arguments still compile.
     */
    public TaskCloseUpdateWork_c(Context context, String woID, String moduleCode, String wo_status_code, String taskComment, String taskAction, String ssArriveDate, String ssCompleteDate, String ssArriveTime, String ssCompleteTime, String ssSafetyFlag, String ssRegFlag, TaskCloseUpdateWorkCallback callback) {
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
        sSafetyFlag = ssSafetyFlag;
        sRegFlag = ssRegFlag;
    }

    /**
     * Runs on the UI thread. The context must be able to host the dialog that onPostExecute
     * dismisses.
     */
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    };

    @Override
    protected String doInBackground(String... urls) {

        // The posted member key and user code come from these reads and are null when missing.
        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = pref.getString("memberKey", null);
        String user_code = pref.getString("userCode", null);

        SharedPreferences member_pref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE); // 0 - for private mode
        String member_url_web_services = member_pref.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Each value becomes a JSON string, and a null value drops its key.
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
        nameValuePairs.add(new BasicNameValuePair("module_code", module_code));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("so_wo_status_code", so_wo_status_code));
        nameValuePairs.add(new BasicNameValuePair("comments", comments));
        nameValuePairs.add(new BasicNameValuePair("conditions_list", conditions));
        // Arrival values map to start_* and completion values to stop_*.
        nameValuePairs.add(new BasicNameValuePair("start_date", sArrivalDate));
        nameValuePairs.add(new BasicNameValuePair("start_time", sArrivalTime));
        nameValuePairs.add(new BasicNameValuePair("stop_date", sCompleteDate));
        nameValuePairs.add(new BasicNameValuePair("stop_time", sCompleteTime));
        // Both flags go out as whatever text the caller passed, as JSON strings rather than
        // booleans.
        nameValuePairs.add(new BasicNameValuePair("safety_flag", sSafetyFlag));
        nameValuePairs.add(new BasicNameValuePair("regulatory_flag", sRegFlag));

        HttpClient client = new DefaultHttpClient();

        // The connect phase and the wait for the reply are both bounded, at 15000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        HttpPost post = null;

        JSONObject json = new JSONObject();

        try {
            // The stored base must end with "/" because no separator is added.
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

            // Without an entity, or after a caught JSON or I/O exception, the callback receives
            // "".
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
        // The dialog is dismissed before the callback check, so it always closes.
        progressDialog.dismiss();
        if (mFragmentCallback != null)
            mFragmentCallback.onTaskCloseDone(result);
    }
}
