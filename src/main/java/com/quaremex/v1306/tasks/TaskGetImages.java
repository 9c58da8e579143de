/*
 * Fetches the image list for one record and module from the GetImages web service in the
 * background and passes the raw reply, with the module name, to WorkOrderDetailsFragment through a
 * static method. doInBackground chooses the base URL by preferring a stored photo URL over the
 * general web-services URL. It posts the member key, module and record id as JSON and keeps the
 * response text in authResult. onPostExecute then runs on the UI thread. JSON or I/O failures
 * leave the result empty.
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

public class TaskGetImages extends AsyncTask<String, Void, String>  {
    Context context;
    private String asset_id;
    private String sModule;
    private String member_key;
    private String module_code;
    /**
     * Reset to "" at the start of each doInBackground, so a reply from an earlier run is never
     * carried into a later one on this instance.
     */
    private String authResult;

    /**
     * The context is used for the preference reads and for the UI-thread handoff; _sModule is sent
     * in the request and passed again to the handler.
     */
    public TaskGetImages(Context _ctx, String _asset_id, String _sModule) {
        context     = _ctx;
        asset_id    = _asset_id;
        sModule     = _sModule;
    }//end cons

    public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(String... params) { // IO

        authResult = "";

        // The id given to the constructor is sent under the "so_wo_id" key.
        String session_id   = this.asset_id;

        SharedPreferences   settings_app_info = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String              url_site = settings_app_info.getString("member_url_web_services", null);
        // The default of "" means a missing photo URL keeps the web-services URL. Both "" and the
        // literal text "null" are treated as unset, so any other stored value replaces url_site.
        String url_photo             = settings_app_info.getString("member_url_photo", "");
        // se non e' vuoto alloa metto il suo valore di members
        if ( !"".equals(url_photo) && !"null".equals(url_photo) ) {
            url_site = url_photo;
        }


        SharedPreferences settings  = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key           = settings.getString ("memberKey", null);

        List<NameValuePair> paramListItem = new ArrayList<NameValuePair>();
        paramListItem.add(new BasicNameValuePair("member_key", member_key));
        paramListItem.add(new BasicNameValuePair("module", this.sModule));
        paramListItem.add(new BasicNameValuePair("so_wo_id",      session_id));

        // A new client per task with 15 s limits; the finally block shuts its connection manager
        // down on both success and failure.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams params_ = httpClient.getParams();
        // 15000 ms (15 s) bounds both opening the connection and waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(params_, 15000);
        HttpConnectionParams.setSoTimeout(params_, 15000);

        JSONObject obj_params = new JSONObject();
        try {

            HttpPost httpPost = new HttpPost(url_site + "hwServices/CISService.svc/GetImages");

            Iterator<NameValuePair> itr = paramListItem.iterator();
            // Turns the three pairs into one JSON object, e.g.
            // {"member_key":k,"module":m,"so_wo_id":id}; a null value removes its key instead of
            // sending null.
            while( itr.hasNext() ) {
                NameValuePair entry = itr.next();
                obj_params.put( entry.getName(), entry.getValue() );
            }

            httpPost.setEntity(new StringEntity(obj_params.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The body is read regardless of HTTP status; only a missing entity keeps authResult
            // at "".
            HttpResponse response = httpClient.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if ( entity != null ) {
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
    protected void onPostExecute(String result)
    {
        // sModule is passed with the result so that the handler can tell which module's images
        // this reply belongs to.
        WorkOrderDetailsFragment.onGetImagesComplete(context, result, sModule);

    }//end
}// end class
