/*
 * Loads the member's work items from the MemberDataA service method and turns those marked
 * completed into RowItemGeneral rows for a list. onPreExecute shows a progress dialog on the
 * activity, and doInBackground posts the member key, user code and a map_dashboard_all request
 * with an empty filter. onPostExecute dismisses the dialog, parses the reply, filters the items,
 * builds rows and hands them to the callback. The row list passed to the constructor is replaced,
 * not filled, so callers must take the result from the callback. A parse failure yields a single
 * blank placeholder row instead of an empty list.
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompletedWorkOrders extends AsyncTask<String, Void, String> {

    FragmentActivity mContext;

    private GetWorkOrdersFragmentCallback mFragmentCallback;

    // for map list of work orders
    String results;
    List<RowItemGeneral> rowItems;

    CustomAdapter adapter;

    Paint paint = new Paint();

    String facilityid;

    Point screenPixelLocation = new Point();

    /**
     * Created in onPreExecute and dismissed first thing in onPostExecute, so it closes even when
     * parsing fails.
     */
    private ProgressDialog progressDialog;


    // constructor
    public GetCompletedWorkOrders(FragmentActivity activityContext,  List<RowItemGeneral> globalWoList, GetWorkOrdersFragmentCallback rg) {

        this.mContext = activityContext;

        this.mFragmentCallback=  rg;
        this.rowItems = globalWoList;

    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(this.mContext);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... arg0) {

        SharedPreferences pref = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String user_code = pref.getString("userCode", null);

        SharedPreferences memberShipPref = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        final String service = memberShipPref.getString("member_url_web_services", null);

        String response = "";

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("member_key", memberKey));

        // Fixed request type with an empty filter; the only filtering in this class is the
        // completed check in onPostExecute.
        data.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
        data.add(new BasicNameValuePair("member_request_filter", ""));

        data.add(new BasicNameValuePair("user_code", user_code));

        HttpClient client = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        HttpResponse httpResponse = null;
        HttpEntity entity = null;
        HttpPost post = null;

        JSONObject jsonObj = new JSONObject();

        try {

            post = new HttpPost(service + "hwServices/CISService.svc/MemberDataA");

            for (NameValuePair nameValuePair : data) {
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObj.toString());
            post.setEntity(input);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            httpResponse = client.execute(post);

            entity = httpResponse.getEntity();

            // A reply with no body leaves response as an empty string, as does a JSON or I/O
            // failure caught below.
            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);
                response = result;

            }


        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            client.getConnectionManager().shutdown();
        }

        return response;


    }

    @Override
    protected void onPostExecute(String result) {

        // for json output capture
        JSONArray entities_json;

        progressDialog.dismiss();


        //  Get All Tasks
        try {
            // Wraps the reply so the array can be read under MyWork; an empty reply gives
            // {'MyWork':}, which fails to parse and lands in the placeholder branch.
            result = "{'MyWork':" + result + "}";

            JSONObject jsonObjGetTasks = new JSONObject(result);





            entities_json = jsonObjGetTasks
                    .getJSONArray("MyWork");

            // A fresh list for each run, so rows from an earlier result never mix with this one.
            rowItems = new ArrayList<RowItemGeneral>();

            for (int i = 0; i < entities_json.length(); i++) {

                // Each getString throws JSONException if its key is missing, so one incomplete
                // item sends the whole run to the placeholder row and discards rows already added.
                String return_description6  = entities_json.getJSONObject(i)
                        .getString("return_description6");

                String return_description4  = entities_json.getJSONObject(i)
                        .getString("return_description4");

                String strGenericType  = entities_json.getJSONObject(i)
                        .getString("return_description3");

                String return_description22  = entities_json.getJSONObject(i)
                        .getString("return_description22");

                String return_code = entities_json.getJSONObject(i)
                        .getString("return_code");

                String strPriority =  entities_json.getJSONObject(i)
                        .getString("return_description11");

                // strTitle and strAssetID both come from return_description10, the same field used
                // for the asset in the subtitle.
                String strTitle =  entities_json.getJSONObject(i)
                        .getString("return_description10");

                String strAssetID =   entities_json.getJSONObject(i)
                        .getString("return_description10");

                String return_description2  = entities_json.getJSONObject(i)
                        .getString("return_description2");

                // Local names do not match the JSON keys here and below: this one holds completed,
                // return_description24 holds service_type_code, and status holds priority_level.
                String return_description12 = entities_json.getJSONObject(i)
                        .getString("completed");

                String return_description21 = entities_json.getJSONObject(i)
                        .getString("return_description21");

                String return_description24 = entities_json.getJSONObject(i)
                        .getString("service_type_code");

                String return_description10 = entities_json.getJSONObject(i)
                        .getString("return_description10");

                String return_description5 = entities_json.getJSONObject(i)
                        .getString("return_description5");

                String status = entities_json.getJSONObject(i)
                        .getString("priority_level");

                String recStatus = entities_json.getJSONObject(i)
                        .getString("rec_status");

                String dateTime =  entities_json.getJSONObject(i)
                        .getString("return_description23");

                String subTitle="";

                // Items of type WO or WR get an asset subtitle, e.g. return_description10 = 12 and
                // return_description9 = Pump gives Asset: (12) Pump; every other type shows its
                // location and an empty title.
                if ("WO".equals(return_description6) || "WR".equals(return_description6)) {
                    subTitle = "Asset: (" + return_description10 + ") " + entities_json.getJSONObject(i)
                            .getString("return_description9");
                } else {
                    subTitle = "Location: " + entities_json.getJSONObject(i)
                            .getString("return_description");
                    strTitle = "";



                }

            // Only items whose completed field is the string 1 become rows; i is the position in
            // the server array, so if items 0 and 2 are completed, their rows carry 0 and 2.
            if ("1".equals(return_description12)) {
                RowItemGeneral  item = new RowItemGeneral(return_code,return_description6,return_description24,i, subTitle,return_description2, strTitle, strGenericType,return_description21,return_description10,return_description4,return_description5,status, return_description12, dateTime);

                rowItems.add(item);
            }

            }
        } catch (JSONException e) {

           // Placeholder of empty strings and position 0, so the callback receives one blank row
           // rather than an empty list when parsing fails.
           rowItems = new ArrayList<RowItemGeneral>();
           RowItemGeneral  item = new RowItemGeneral("","","",0, "", "", "", "", "", "", "", "","", "","");
           rowItems.add(item);




        }

        // Skipped when no callback was given; the rows are then kept only in the rowItems field.
        if (mFragmentCallback != null) {
            mFragmentCallback.onGetWorkTaskDone(rowItems);
        }
    }

    /**
     * Implemented by the screen that shows the rows; it receives either the completed rows,
     * possibly none, or the single placeholder row.
     */
    public interface GetWorkOrdersFragmentCallback {
        void onGetWorkTaskDone(List<RowItemGeneral> itemsGeneral);
    }

}
