/*
 * Adds a task to an existing work order by posting asset, task, crew, job type and problem values
 * to the web service's AddTaskToWorkOrder endpoint. The constructor stores these values and sends
 * nothing. The request is made when the task is executed: doInBackground reads the session key,
 * employee ID and base URL from shared preferences, posts everything as one JSON body and wraps
 * the reply text. onPostExecute then passes that string to the FragmentCallback on the UI thread.
 * An empty reply entity or a thrown JSONException or IOException yields an empty string instead.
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

public class AddTaskToWorkOrder extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    /**
     * Used only in doInBackground to open the login_data and membership_data preference files, so
     * it must still be usable when the task runs.
     */
    Context context;
    /**
     * May be null, in which case the result is computed and then dropped.
     */
    private FragmentCallback mFragmentCallback;

    private String task_id, job_type_id, crew_id, sStatusComment, problem, _wo_id, _module_code, _asset_code;


    /**
     * Only stores the values; the request is sent on the background thread after execute() is
     * called.
     */
    public AddTaskToWorkOrder(Context context, String module_code, String wo_id, String asset_code, String job_type_id, String task_id, String crew_id, String problem, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this.job_type_id = job_type_id;
        this.task_id = task_id;
        this.crew_id = crew_id;
        this.problem = problem;
        this._wo_id = wo_id;
        this._module_code = module_code;
        this._asset_code = asset_code;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // A missing preference gives null, and org.json removes a key put with a null value, so an
        // absent memberKey or employeeID is left out of the body rather than sent empty.
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        String employeeID = login_data.getString("employeeID", null);
        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        // Each pair becomes one property of the JSON body in the loop below, with the pair name as
        // the property name.
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairList.add(new BasicNameValuePair("UserID", employeeID));
        nameValuePairList.add(new BasicNameValuePair("AssetCode", _asset_code));
        nameValuePairList.add(new BasicNameValuePair("TaskCode", task_id));
        nameValuePairList.add(new BasicNameValuePair("CrewCode", crew_id));
        nameValuePairList.add(new BasicNameValuePair("woID", _wo_id));
        nameValuePairList.add(new BasicNameValuePair("JobTypeCode", job_type_id));
        nameValuePairList.add(new BasicNameValuePair("Problem", problem));


        HttpClient client = new DefaultHttpClient();
        // Both limits are in milliseconds: 15 seconds to open the connection and 15 seconds
        // without data while reading, after which an IOException ends the request.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();
        String result = "";
        try {
            HttpPost post = new HttpPost(base_url + "hwServices/CISService.svc/AddTaskToWorkOrder");

            for (NameValuePair name : nameValuePairList) {
                json.put(name.getName(), name.getValue());
            }

            StringEntity se = new StringEntity(json.toString());
            //pass the obj
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // Blocks the background thread until the server answers or a timeout fires; only the
            // response body is used, whatever the status code.
            HttpEntity entity = client.execute(post).getEntity();

            //Checking response
            if (entity != null) {
                InputStream in = entity.getContent(); //Get the data in the entity
                result = RestClient.convertStreamToString(in);
                // Example: a body of {"ID":5} becomes {'WorkOrder':{"ID":5}}, so the caller always
                // reads the reply under one fixed top-level name.
                result = "{\'WorkOrder\':" + result + "}";
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Runs after success and failure alike and closes this execution's own client, which
            // is created fresh in each call.
            client.getConnectionManager().shutdown();
        }

        // Empty when there was no entity or an exception was caught above.
        return result;
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        if (mFragmentCallback != null) {

            // AsyncTask calls this on the UI thread, so the callback may touch views directly.
            mFragmentCallback.onTaskDone(serviceResponse);
        }
    }

    /**
     * Implemented by the caller to receive either the wrapped reply or an empty string.
     */
    public interface FragmentCallback {
        void onTaskDone(String serviceResult);
    }
}
