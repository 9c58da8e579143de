/*
 * Creates a work order through the same CreateWorkOrder endpoint as CreateWorkOrder, but with a
 * module name, an equipment reading and map coordinates. It also sends fixed zero values for
 * several order fields. The constructor stores all inputs. doInBackground reads the member key,
 * employee ID and base URL from preferences, builds the JSON body and derives the status from the
 * crew. It posts the body and wraps the reply under WorkOrder. onPostExecute passes the result, or
 * an empty string on failure, to FragmentCallback on the UI thread.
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

public class CreateWorkOrder_VM extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    /**
     * Read in the background to open the preference files.
     */
    Context context;
    private FragmentCallback mFragmentCallback;

    private String job_type_code, task_id, crew_id, sStatusComment, asset_id, problem, _asset_code, module;
    /**
     * Reading and coordinates are optional; a null reading is replaced with an empty string before
     * sending.
     */
    private String _OdometerReading, _longitude, _latitude;

    /**
     * Latitude comes before longitude in the parameter list; both are sent unchanged as strings.
     */
    public CreateWorkOrder_VM(Context context, String module, String asset_id, String asset_code, String job_type_code, String task_id, String crew_id, String problem, String odometer_reading, String latitude, String longitude, FragmentCallback callback) {
        this.context = context;
        this.mFragmentCallback = callback;
        this.job_type_code = job_type_code;
        this.task_id = task_id;
        this.crew_id = crew_id;
        this.asset_id = asset_id;
        this.problem = problem;
        this._OdometerReading = odometer_reading;
        this._asset_code = asset_code;
        this._latitude = latitude;
        this._longitude = longitude;
        this.module = module;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_data.getString("memberKey", null);
        String employeeID = login_data.getString("employeeID", null);
        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String base_url = member_data.getString("member_url_web_services", null);

        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("member_key", memberKey));
        // The module name is placed in the body alongside the member key.
        nameValuePairList.add(new BasicNameValuePair("module", this.module));
        nameValuePairList.add(new BasicNameValuePair("UserID", employeeID));
        nameValuePairList.add(new BasicNameValuePair("UserID", employeeID));
        // Fixed "0" values for the order and record IDs, blanket type, estimated hours and number
        // of persons are sent on every request, whatever the inputs.
        nameValuePairList.add(new BasicNameValuePair("woID", "0"));
        nameValuePairList.add(new BasicNameValuePair("woRecID", "0"));
        nameValuePairList.add(new BasicNameValuePair("BlanketType", "0"));

        nameValuePairList.add(new BasicNameValuePair("estHours", "0"));
        nameValuePairList.add(new BasicNameValuePair("NoOfPerson", "0"));


        nameValuePairList.add(new BasicNameValuePair("TaskCode", task_id));
        nameValuePairList.add(new BasicNameValuePair("CrewCode", crew_id));
        nameValuePairList.add(new BasicNameValuePair("AssetID", asset_id));

        // Replacing null with "" keeps the EquipmentReading key in the body, since org.json would
        // drop a key put with null; this also changes the stored field for the rest of the run.
        if(_OdometerReading == null){
            _OdometerReading = "";
        }

        nameValuePairList.add(new BasicNameValuePair("EquipmentReading", _OdometerReading));

        // Latitude goes out as the X coordinate and longitude as the Y coordinate; a null
        // coordinate removes its key from the body.
        nameValuePairList.add(new BasicNameValuePair("ActualXCoordinate", _latitude));
        nameValuePairList.add(new BasicNameValuePair("ActualYCoordinate", _longitude));

        // Work orders without a crew get status "U", assigned ones "A"
        if("".equals(crew_id)){
            nameValuePairList.add(new BasicNameValuePair("StatusCode", "U"));
        }
        else{
            // A null crew_id lands here too, because "".equals(null) is false, so only an empty
            // crew code yields "U".
            nameValuePairList.add(new BasicNameValuePair("StatusCode", "A"));
        }

        nameValuePairList.add(new BasicNameValuePair("Problem", problem));
        // New orders from this path also start as not completed.
        nameValuePairList.add(new BasicNameValuePair("TaskCompleted", "0"));
        nameValuePairList.add(new BasicNameValuePair("JobTypeCode", job_type_code));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        // 15000 ms limits for connecting and for waiting on data; exceeding either throws an
        // IOException and leaves the result empty.
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();
        String result = "";
        try {
            // Shares the endpoint with CreateWorkOrder; only the properties sent differ.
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
                // Example: a body of {"woID":40} becomes {'WorkOrder':{"woID":40}}.
                result = "{\'WorkOrder\':" + result + "}";
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Closes this request's own client on every path.
            client.getConnectionManager().shutdown();
        }

        // Empty when no entity came back or a caught exception interrupted the request.
        return result;
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        if (mFragmentCallback != null) {

            // Delivered on the UI thread; a null callback drops the result.
            mFragmentCallback.onTaskDone(serviceResponse);
        }
    }

    /**
     * Implemented by the caller to receive the wrapped reply or an empty string.
     */
    public interface FragmentCallback {
        void onTaskDone(String serviceResult);
    }
}
