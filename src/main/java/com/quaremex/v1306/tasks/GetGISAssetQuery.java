/*
 * Runs a GIS asset query for a work order and reduces the reply to a single asset_list string for
 * a callback. doInBackground posts the member key, user code, request, request value and work
 * order id as JSON to the GetGISAssetQuery service method. It returns the body wrapped under
 * AssetList, or an empty string on failure. onPostExecute parses that wrapper and passes on the
 * first entry's asset_list value, or the text false when the reply is empty or does not parse, so
 * callers must treat false as the failure marker.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGISAssetQuery extends AsyncTask<String, Void, String> {

    Context context;
    private String status;
    /**
     * Request type and value from the constructor, sent unchanged as request and request_value.
     */
    private String REQUEST,REQUEST_VALUE;
    /**
     * Work order id, sent as wo_id.
     */
    private String WORKORDERID;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    String memberID;


    // constructor
    public GetGISAssetQuery(Context context, String REQ, String summaryFind, String WO, FragmentCallback fr) {
        this.context = context;
        this.REQUEST = REQ;
        this.REQUEST_VALUE = summaryFind;
        this.WORKORDERID = WO;

        this.mFragmentCallback = fr;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        String response = "";

        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String userCode = pref.getString("userCode", null);
        memberID = pref.getString("memberID", null);

        SharedPreferences memberShipPref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        //get web_services address
        final String service = memberShipPref.getString("member_url_web_services", null);



        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("member_key", memberKey));
        data.add(new BasicNameValuePair("user_code", userCode));
        data.add(new BasicNameValuePair("request", REQUEST));
        data.add(new BasicNameValuePair("request_value", REQUEST_VALUE));
        data.add(new BasicNameValuePair("wo_id", WORKORDERID));

        JSONObject jsonObj = new JSONObject();

        HashMap<String, String> headers = new HashMap<String, String>();

        HttpClient client = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(client.getParams(),  15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(),  15000);
        HttpResponse httpResponse = null;
        HttpEntity entity = null;
        HttpPost post = null;

        try  {
            post = new HttpPost(service + "hwServices/CISService.svc/GetGISAssetQuery");

            // A null constructor argument or missing preference drops its field, since org.json's
            // put removes the key for null.
            for (NameValuePair nameValuePair : data) {
                jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObj.toString());
            post.setEntity(input);

            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            httpResponse = client.execute(post);

            entity = httpResponse.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);

                  // Wrapping lets onPostExecute read the body as an array, e.g.
                  // [{'asset_list':'x'}] becomes {'AssetList':[{'asset_list':'x'}]}, whose first
                  // entry yields x.
                  result = "{'AssetList':" + result + "}";
                  response = result;

            }



        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Releases the client's connections after success or a caught failure.
            client.getConnectionManager().shutdown();
        }



        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        // The base AsyncTask onPostExecute does nothing, so this call has no effect on the result.
        super.onPostExecute(result);

        // for json output capture
        JSONArray entities_json;
        String sAssetList="";

        // The empty string from doInBackground means no reply was read, so parsing is skipped.
        if (!"".equals(result)) {


            try {

                // Logs the full wrapped reply at info level.
                Log.i("Read from server", result);

                JSONObject jsonObjGetTasks = new JSONObject(result);

                entities_json = jsonObjGetTasks
                        .getJSONArray("AssetList");

                // Only the first entry is read; an empty array makes getJSONObject(0) throw, which
                // ends in false like any other parse error.
                sAssetList  = entities_json.getJSONObject(0)
                            .getString("asset_list");


            } catch (JSONException e) {

                sAssetList = "false";
            }

        } else {

            sAssetList = "false";

        }


        // With no callback, the computed value is discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(sAssetList);
        }
    }

    public interface FragmentCallback {
        void onTaskDone(String result);
    }

}
