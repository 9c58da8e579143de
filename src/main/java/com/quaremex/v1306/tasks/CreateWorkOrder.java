/*
 * Creates a work order for an asset by posting task, crew, asset, job type and problem values to
 * the CreateWorkOrder endpoint. The constructor stores those values. doInBackground adds the
 * member key and employee ID from login_data and derives the status code from the crew. It also
 * fixes TaskCompleted at "0", sends the JSON body and wraps the reply under WorkOrder.
 * onPostExecute delivers the string to FragmentCallback on the UI thread, or an empty string when
 * the request failed or returned no entity.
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

public class CreateWorkOrder extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    /**
     * Needed only to reach shared preferences in doInBackground.
     */
    Context context;
    private FragmentCallback mFragmentCallback;

    private String job_type_code, task_id, crew_id, sStatusComment, asset_id, problem;

    /**
     * Values are kept for the background thread; nothing is sent until execute() runs.
     */
    public CreateWorkOrder(Context context, String asset_id, String job_type_code, String task_id, String crew_id, String problem, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this.job_type_code = job_type_code;
        this.task_id = task_id;
        this.crew_id = crew_id;
        this.asset_id = asset_id;
        this.problem = problem;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        // Sent as UserID; a missing preference gives null, which removes that key from the body.
        String employeeID = login_data.getString("employeeID", null);
        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        List<NameValuePair> nameValuePairList = new ArrayList<>();
        // Pair names become the JSON property names in the loop further down.
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairList.add(new BasicNameValuePair("UserID", employeeID));
        nameValuePairList.add(new BasicNameValuePair("TaskCode", task_id));
        nameValuePairList.add(new BasicNameValuePair("CrewCode", crew_id));
        nameValuePairList.add(new BasicNameValuePair("AssetID", asset_id));

        // Work orders without a crew get status "U", assigned ones "A"
        if("".equals(crew_id)){
            nameValuePairList.add(new BasicNameValuePair("StatusCode", "U"));
        }
        else{
            // Also reached when crew_id is null, because "".equals(null) is false; for example, a
            // null crew yields StatusCode "A", while "" yields "U".
            nameValuePairList.add(new BasicNameValuePair("StatusCode", "A"));
        }

        nameValuePairList.add(new BasicNameValuePair("Problem", problem));
        // Every order created here starts with TaskCompleted set to "0".
        nameValuePairList.add(new BasicNameValuePair("TaskCompleted", "0"));
        nameValuePairList.add(new BasicNameValuePair("JobTypeCode", job_type_code));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();
        String result = "";
        try {
            // The same endpoint is used by CreateWorkOrder_VM with a larger set of properties.
            HttpPost post = new HttpPost(base_url + "hwServices/CISService.svc/CreateWorkOrder");

            for (NameValuePair name : nameValuePairList) {
                json.put(name.getName(), name.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            //pass the obj
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpEntity entity = client.execute(post).getEntity();

            //Checking response
            if (entity != null) {
                InputStream in = entity.getContent(); //Get the data in the entity
                result = RestClient.convertStreamToString(in);
                // Example: a body of {"woID":12} becomes {'WorkOrder':{"woID":12}}.
                result = "{\'WorkOrder\':" + result + "}";
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Closes the per-request client on both success and failure.
            client.getConnectionManager().shutdown();
        }

        // An empty string signals a missing entity or a caught JSONException or IOException.
        return result;
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        if (mFragmentCallback != null) {

            // Runs on the UI thread once the background work is done.
            mFragmentCallback.onTaskDone(serviceResponse);
        }
    }

    /**
     * Receives the wrapped reply or an empty string.
     */
    public interface FragmentCallback {
        void onTaskDone(String serviceResult);
    }
}
