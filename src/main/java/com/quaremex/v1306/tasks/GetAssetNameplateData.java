/*
 * Fetches nameplate data for one asset of a given class. doInBackground reads the member key from
 * the "login_data" preferences and the base URL from "membership_data". It passes member_key,
 * asset_id and asset_class_id, along with the GetNamePlateData URL, to the shared RestClient
 * instance's sendJson and returns that result unchanged. setOnSelectedListener must be called
 * before the task runs, because onPostExecute invokes the listener directly on the UI thread.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetAssetNameplateData extends AsyncTask<String, Void, String> {
    Context context;
    String asset_id;
    String asset_class_id;
    public interface OnNamplateDataCompleted1{
        void OnNamplateDataCompleted1(String result);
    }
    OnNamplateDataCompleted1 listener;

    public void setOnSelectedListener( OnNamplateDataCompleted1 listener){
        this.listener=listener;
    }
    /**
     * The asset id and class id are stored as given and sent under the keys asset_id and
     * asset_class_id.
     */
    public GetAssetNameplateData(Context context, String asset_id, String asset_class_id) {
        this.context = context;
        this.asset_id=asset_id;
        this.asset_class_id=asset_class_id;
    }
    @Override
    protected String doInBackground(String... args) {
        // set the connection timeout value to 15 seconds (15000 milliseconds)
        final HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

        // create our new object
        JSONObject jsonObj = new JSONObject();

        SharedPreferences pref = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String sMemberKey = pref.getString("memberKey", null);
        String user_code = pref.getString("userCode", null);

        pref = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String sURLWebService = pref.getString("member_url_web_services", null);

        ArrayList<NameValuePair> inarguments = new ArrayList<NameValuePair>();

        inarguments.add(new BasicNameValuePair("member_key", sMemberKey));

        inarguments.add(new BasicNameValuePair("asset_id", asset_id));

        inarguments.add(new BasicNameValuePair("asset_class_id", asset_class_id));

        // The base URL is concatenated directly with the service path, so it must end with "/".
        String url=sURLWebService+"hwServices/CISService.svc/GetNamePlateData";
        // The shared RestClient returned by getInstance sends the request, and whatever sendJson
        // returns becomes this task's result.
        RestClient restClient=RestClient.getInstance();
        String wcfresult=restClient.sendJson(inarguments,url);

        return wcfresult;
    }
    protected void onPreExecute(){

    }
    @Override
    protected void onPostExecute(String wcfOutArguments) {
        // The listener receives sendJson's return value exactly as returned.
        listener.OnNamplateDataCompleted1(wcfOutArguments);
    }
}
