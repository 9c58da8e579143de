/*
 * Fetches the user's dashboard work items from the member's MemberDataA service and turns them
 * into RowItemGeneral rows for a callback. onPreExecute shows a progress dialog; doInBackground
 * posts the member key, user code and a fixed "map_dashboard_all" request as JSON and returns the
 * raw body. onPostExecute, on the UI thread, dismisses the dialog, parses the body as a JSON array
 * and builds a list without completed items, then hands it to the callback. Network failure, an
 * empty reply or any parse error all end as a single blank row instead of an error.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.dashboard.CustomAdapter;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**{@link AsyncTask} class for calling the web services.
 */

public class GetWorkOrders extends AsyncTask<String, Void, String> {

    /**
     * Optional; when it is null the built list is not delivered anywhere.
     */
    private GetWorkOrdersFragmentCallback mFragmentCallback;
    FragmentActivity mContext;
    private ProgressDialog progressDialog;
    String results;
    Paint paint = new Paint();
    Point screenPixelLocation = new Point();

    CustomAdapter adapter;
    /**
     * Replaced by a new list in onPostExecute, so the list passed to the constructor is not filled
     * in place.
     */
    List<RowItemGeneral> rowItems;
    String facilityid;

    public interface GetWorkOrdersFragmentCallback {
        void onGetWorkTaskDone(List<RowItemGeneral> rowItems);
    }

    /**
     * The FragmentActivity supplies both the preferences and the window for the progress dialog.
     */
    public GetWorkOrders(FragmentActivity context, List<RowItemGeneral> rowItems, GetWorkOrdersFragmentCallback fragmentCallBack) {
        //used to reference current layout object...
        mContext = context;
        mFragmentCallback = fragmentCallBack;
        this.rowItems = rowItems;
    }


    @Override
    protected void onPreExecute() {
        //cue the progress control...
        progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... theParamaters) {

        SharedPreferences loginData = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Null when absent; org.json then leaves that key out of the posted body.
        String token = loginData.getString("memberKey", null);
        String uID = loginData.getString("userCode", null);

        String _member_web_services = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        //Create the post parameters
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", token));
        // Fixed request selector; the filter below is always sent as an empty string.
        nameValuePairs.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));
        nameValuePairs.add(new BasicNameValuePair("user_code", uID));

        String results = "";
        HttpClient httpclient = new DefaultHttpClient();
        // 15 * 1000 = 15000 ms connect timeout and read timeout.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                15 * 1000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        HttpPost httppost;

        try {

            // The base URL must end with "/" because the path is appended directly.
            httppost = new HttpPost(_member_web_services
                    + "hwServices/CISService.svc/MemberDataA");

            for (NameValuePair n : nameValuePairs)
                holder.put(n.getName(), n.getValue());
            StringEntity params = new StringEntity(holder.toString());
            httppost.setEntity(params);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // receive the results from the member data request...
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            // Any entity is read regardless of HTTP status, so an error body reaches the parser in
            // onPostExecute.
            if (resEntity != null) {
                results = RestClient.convertStreamToString(resEntity
                        .getContent());
            }
        } catch (JSONException ex) {
        } catch (IOException dd) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return results;
    }

    @Override
    protected void onPostExecute(String result) {

        //shut if off...
        progressDialog.dismiss();

        try {
            //add an element prior to server results being processed...
            JSONObject taskObject = new JSONObject("{'MyWork':" + result + "}");
            // Throws JSONException if the reply was an object rather than an array, which leads to
            // the blank-row fallback.
            JSONArray taskArray = taskObject.getJSONArray("MyWork");

            rowItems = new ArrayList<RowItemGeneral>();

            // Parse the data:
            for (int i = 0; i < taskArray.length(); i++) {

                // Every getString here throws if its key is missing from any element, so one
                // incomplete element discards all rows built so far.
                String _actionModule = taskArray.getJSONObject(i).getString("return_description6");
                String _timeCreated = taskArray.getJSONObject(i).getString("return_description4");
                String _dateCreated = taskArray.getJSONObject(i).getString("return_description3");
                String _dateComplete = taskArray.getJSONObject(i).getString("return_description22");
                String _woID = taskArray.getJSONObject(i).getString("return_code");
                String _createdBy = taskArray.getJSONObject(i).getString("return_description11");

                String _locationCode = taskArray.getJSONObject(i).getString("return_description10");
                String _assetCode = taskArray.getJSONObject(i).getString("return_description10");
                String _summary = taskArray.getJSONObject(i).getString("return_description2");
                String _status = taskArray.getJSONObject(i).getString("completed");
                String _statusCode = taskArray.getJSONObject(i).getString("return_description21");
                String _serviceKey = taskArray.getJSONObject(i).getString("service_type_code");
                String _assetDesc = taskArray.getJSONObject(i).getString("return_description10");
                String _locationDesc = taskArray.getJSONObject(i).getString("return_description5");
                String _priorityLevel = taskArray.getJSONObject(i).getString("priority_level");
                String _recStatus = taskArray.getJSONObject(i).getString("rec_status");
                String _returnDesc23 = taskArray.getJSONObject(i).getString("return_description23");

                // Takes one of two forms, e.g. module "WO", return_description10 "P-12" and
                // return_description9 "Pump" give "Asset: (P-12) Pump".
                String _assetDescReturnDescription = "";

                // work orders and work requests show the asset, everything else the location
                if ("WO".equals(_actionModule) || "WR".equals(_actionModule)) {
                    _assetDescReturnDescription = "Asset: (" + _assetDesc + ") " + taskArray.getJSONObject(i).getString("return_description9");
                } else {
                    // For other modules, e.g. "PM", the text is "Location: " plus
                    // return_description, and the location code is blanked.
                    _assetDescReturnDescription = "Location: " + taskArray.getJSONObject(i).getString("return_description");
                    _locationCode = "";
                }

                //Only display row items if status code is neither "CP" nor "C"...
                if (!"CP".equals(_statusCode) && !"C".equals(_statusCode)) {
                    RowItemGeneral item = new RowItemGeneral(
                            _woID,
                            _actionModule,
                            _serviceKey,
                            i,
                            _assetDescReturnDescription,
                            _summary,
                            _locationCode,
                            _dateCreated,
                            _statusCode,
                            _assetDesc,
                            _timeCreated,
                            _locationDesc,
                            _priorityLevel,
                            _recStatus,
                            _returnDesc23
                    );

                    rowItems.add(item);

                }
            }

        } catch (JSONException ex) {

            // Any parse failure replaces the list with exactly one row of empty strings and index
            // 0, so the callback always gets a non-empty list.
            rowItems = new ArrayList<RowItemGeneral>();
            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "");
            rowItems.add(item);
        }

        // Runs on both the success and the fallback path.
        if (mFragmentCallback != null) // to help avoid Null Pointer Exception...
            mFragmentCallback.onGetWorkTaskDone(rowItems);
    }

}
