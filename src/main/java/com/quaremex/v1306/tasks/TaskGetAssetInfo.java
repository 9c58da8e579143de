/*
 * Looks up one asset by its code on the GetAssets web service away from the UI thread, then passes
 * the raw reply text to WorkOrderDetailsFragment through a static method. doInBackground reads the
 * member key from the "login_data" preferences and the service base URL from "membership_data". It
 * posts the key and the asset code as a JSON body and reads the whole response. onPostExecute then
 * runs on the UI thread with that string. A JSON or I/O failure leaves the result as the empty
 * string, so the receiver gets "" rather than an exception.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.workorder.WorkOrderDetailsFragment;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetAssetInfo extends AsyncTask<String, Void, String>  {
    Context context;
    private String asset_code;
    private String member_key;
    private String module_code;

    /**
     * The context is used for the background preference reads and again for the UI-thread handoff,
     * so it has to stay valid until the request finishes.
     */
    public TaskGetAssetInfo(Context _ctx, String _asset_code ) {
        context = _ctx;
        asset_code = _asset_code;
    }//end cons

    public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(String... params) { // IO

        // Login data is read when the task runs, not when it is built, so the member key stored at
        // execution time is the one sent.
        SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = settings.getString("memberKey", null);
        String userCode = settings.getString("userCode", null);

        SharedPreferences settings_app_info = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url = settings_app_info.getString("member_url_web_services", null);

        String authResult = "";

        List<NameValuePair> paramListItem = new ArrayList<NameValuePair>();
        paramListItem.add(new BasicNameValuePair("member_key", memberKey));
        paramListItem.add(new BasicNameValuePair("asset_code", asset_code));

        // Each task gets a new client. The finally block shuts its connection manager down on both
        // the success and the failure paths.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams params_ = httpClient.getParams();
        // 15000 ms (15 s) bounds both opening the connection and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(params_, 15000);
        HttpConnectionParams.setSoTimeout(params_, 15000);

        JSONObject obj_params = new JSONObject();

        try {
            HttpPost httpPost = new HttpPost(url + "hwServices/CISService.svc/GetAssets");

            // Each pair becomes a field of one flat JSON object, e.g.
            // {"member_key":k,"asset_code":c}; JSONObject.put removes a key whose value is null,
            // so a missing member key is absent from the body.
            Iterator<NameValuePair> itr = paramListItem.iterator();

            while (itr.hasNext()) {
                NameValuePair entry = itr.next();
                obj_params.put(entry.getName(), entry.getValue());
            }

            httpPost.setEntity(new StringEntity(obj_params.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The body is read whatever the HTTP status; only a reply without an entity leaves the
            // result empty.
            HttpResponse response = httpClient.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                authResult = RestClient.convertStreamToString(entity.getContent());
            }
        }
        catch (JSONException e1) {
        }
        catch (IOException e2) {
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }

        return authResult;

    }//end

    @Override
    protected void onPreExecute() {

    }//end

    @Override
    protected void onPostExecute(String result)  {

        // Runs on the UI thread after doInBackground and hands the context and the possibly empty
        // reply to the static handler.
        WorkOrderDetailsFragment.onGetAssetCallComplete(context, result);

    }//end
}// end class
