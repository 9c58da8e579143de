/*
 * Posts a caller-chosen member request to the MemberDataA service in the background and hands the
 * raw reply text to a callback. The constructor stores the request name. doInBackground adds the
 * member key, user code and service base URL read from preferences, sends them as a JSON body, and
 * returns the reply or "" on failure. onPostExecute forwards the string unchanged and does no
 * parsing.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only _member_request sets this apart from GetWorkOrdersPostResponse, which sends the fixed
 * "map_dashboard_all" request.
 */
public class GetWorkOrders_ByRequest extends AsyncTask<String, Void, String> {
  Context context;
  CustomAdapter adapter;
  @SuppressWarnings("unchecked")
  private FragmentCallback mFragmentCallback;
  List<RowItemGeneral> rowItems;
  String facilityid;
  String results;
  Paint     paint              = new Paint();
  Point     screenPixelLocation = new Point();
  private ProgressDialog progressDialog;
  /**
   * Sent as-is as member_request. A null value is dropped from the JSON body, because
   * JSONObject.put removes keys whose value is null.
   */
  private String _member_request;

  //region Constructor
  public GetWorkOrders_ByRequest(
    Context context,
    String member_request,
    FragmentCallback fragmentCallback)
  {
    this.context = context;
    mFragmentCallback = fragmentCallback;
    _member_request = member_request;
  }
  //endregion

  //region doInBackground
  protected String doInBackground(String... urls_in) {
    String response = "";

    // Preferences are read on the background thread each time the task runs, so the current login
    // data is used.
    SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
    String memberKey = prefs.getString("memberKey", null);
    String userCode = prefs.getString("userCode", null);

    prefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    String memberUrl = prefs.getString("member_url_web_services", null);

    // An empty filter is always sent; this task never narrows the request.
    String memberRequestFilter = "";

    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
    nameValuePairs.add(new BasicNameValuePair("member_request", _member_request));
    nameValuePairs.add(new BasicNameValuePair("member_request_filter", memberRequestFilter));
    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

    HttpClient httpClient = new DefaultHttpClient();
    // The 15000 ms limit covers both connection setup and the wait for the reply.
    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
    JSONObject json = new JSONObject();
    try {
      // The stored base URL must end with a path separator, because the service path is appended
      // directly.
      HttpPost httpPost = new HttpPost(memberUrl + "hwServices/CISService.svc/MemberDataA");
      for (Iterator<NameValuePair> it = nameValuePairs.iterator(); it.hasNext();) {
        NameValuePair nvp = it.next();
        json.put(nvp.getName(), nvp.getValue());
      }

      httpPost.setEntity(new StringEntity(json.toString()));
      httpPost.setHeader("Accept", "application/json");
      httpPost.setHeader("Content-type", "application/json");

      HttpResponse httpResponse = httpClient.execute(httpPost);
      HttpEntity httpEntity = httpResponse.getEntity();

      // When the reply has no entity, response stays "".
      if (httpEntity != null) {
        InputStream is = httpEntity.getContent();
        response = RestClient.convertStreamToString(is);
      }
    } catch (JSONException e) {
      // Both JSON and I/O failures collapse to "", which is the only failure signal the callback
      // receives.
      response = "";
    } catch (IOException e) {
      response = "";
    } finally {
      // Releases the client's connections on every path, including after an exception.
      httpClient.getConnectionManager().shutdown();
    }
    return response;
  }
  //endregion

  //region onPostExecute
  protected void onPostExecute(String response) {
    // The reply text is forwarded unchanged; without a callback it is discarded.
    if (mFragmentCallback != null) {
      mFragmentCallback.onGetWorkOrdersPostResponseDone(response);
    }
  }
  //endregion

  protected void onPreExecute() {
  }

  //region Callback
  public interface FragmentCallback {
    /**
     * Called on the UI thread with the raw reply, or with "" on failure.
     */
    void onGetWorkOrdersPostResponseDone(String returnValue);
  }
  //endregion
}
