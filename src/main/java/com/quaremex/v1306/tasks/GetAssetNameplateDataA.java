/*
 * Requests nameplate data for a single asset off the UI thread and hands the service's reply,
 * unchanged, to a callback. doInBackground takes the member key from login preferences and the
 * web-service base address from membership preferences. It joins that address with the
 * GetNamePlateData path and sends the key, asset id and asset-class id through the shared
 * RestClient. onPostExecute then runs on the UI thread with whatever string RestClient returned.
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

public class GetAssetNameplateDataA extends AsyncTask<String, Void, String> {

    Context context;
    String asset_id;
    String asset_class_id;

    /**
     * Optional; when null, the reply is dropped once the request completes.
     */
    private FragmentCallback mFragmentCallback;

    // constructor
    public GetAssetNameplateDataA(Context context, String asset,String asset_class, FragmentCallback fr) {
        this.context = context;
        this.asset_id = asset;
        this.asset_class_id = asset_class;

        mFragmentCallback = fr;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {


        HttpClient httpClient = new DefaultHttpClient();

        // Set timeout limit.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

        JSONObject jsonObj = new JSONObject();

        // The same "login_data" and "membership_data" files are read by every task in this package.
        SharedPreferences pref = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // get member key
        final String memberKey = pref.getString("memberKey", null);
        final String userCode = pref.getString("userCode", null);

        SharedPreferences memberShipPref = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        //get web_services address
        final String service = memberShipPref.getString("member_url_web_services", null);

        // The stored base address is concatenated as is, so it has to end with a path separator
        // for the service path to attach correctly.
        String inputURL = service + "hwServices/CISService.svc/GetNamePlateData";

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

        // A missing preference yields null here, since getString was given null as its default.
        data.add(new BasicNameValuePair("member_key", memberKey));
        data.add(new BasicNameValuePair("asset_id", asset_id));
        data.add(new BasicNameValuePair("asset_class_id", asset_class_id));

        String response = RestClient.getInstance().sendJson(data, inputURL);

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so the callback may touch views directly.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }


    public interface FragmentCallback {
        void onTaskDone(String result);
    }

}
