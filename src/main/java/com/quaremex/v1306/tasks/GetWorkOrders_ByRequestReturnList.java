/*
 * Fetches the rows for a chosen member request and turns them into RowItemGeneral items for a
 * fragment callback. The constructor maps the request name, turning "dashboard_vm_completed" into
 * a "dashboard_vm" request with a completed-only flag. doInBackground posts the request to
 * MemberDataA and returns the reply or "". onPostExecute dismisses the progress dialog, parses the
 * reply as a JSON array, applies the completion rules that match the request, and passes the rows
 * to the callback. A parse failure yields one all-empty row.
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkOrders_ByRequestReturnList extends AsyncTask<String, Void, String> {

  FragmentActivity mContext;
  private GetWorkOrdersFragmentCallback mFragmentCallback;
  List<RowItemGeneral> rowItems;
  String results;
  Paint     paint              = new Paint();
  Point     screenPixelLocation = new Point();
  CustomAdapter adapter;
  String facilityid;
  private String _member_request = "";
  private ProgressDialog progressDialog;
  /**
   * "YES" means only records with completed equal to "1" are kept; any other value leaves that
   * rule off.
   */
  private String showCompletedOnly = "";

  //region Constructor
  public GetWorkOrders_ByRequestReturnList(
    FragmentActivity context,
    List<RowItemGeneral> rowItems,
    String member_request,
    GetWorkOrdersFragmentCallback fragmentCallback)
  {
    mContext = context;
    mFragmentCallback = fragmentCallback;
    this.rowItems = rowItems;

    // Example: "dashboard_vm_completed" sends "dashboard_vm" with showCompletedOnly "YES";
    // "dashboard_vm" sends itself with the flag off; any other name passes through unchanged.
    if ("dashboard_vm_completed".equals(member_request)) {
      _member_request = "dashboard_vm";
      showCompletedOnly = "YES";
    } else if ("dashboard_vm".equals(member_request)) {
      _member_request = "dashboard_vm";
    } else {
      _member_request = member_request;
    }
  }
  //endregion

  //region onPreExecute
  protected void onPreExecute() {
    // Shown on the UI thread before the request starts, and dismissed at the start of
    // onPostExecute.
    progressDialog = new ProgressDialog(mContext);
    progressDialog.show();
  }
  //endregion

  //region doInBackground
  protected String doInBackground(String... urls_in) {
    SharedPreferences prefs = mContext.getSharedPreferences(
      "login_data", Context.MODE_PRIVATE);
    String memberKey = prefs.getString("memberKey", null);
    String userCode = prefs.getString("userCode", null);

    String response = "";

    prefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    String memberUrl = prefs.getString("member_url_web_services", null);

    // An empty filter is always sent; all narrowing happens in onPostExecute.
    String memberRequestFilter = "";

    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
    nameValuePairs.add(new BasicNameValuePair("member_request", _member_request));
    nameValuePairs.add(new BasicNameValuePair("member_request_filter", memberRequestFilter));
    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

    HttpClient httpClient = new DefaultHttpClient();
    // The 15000 ms limit covers connection setup and each wait for reply data.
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

      if (httpEntity != null) {
        InputStream is = httpEntity.getContent();
        response = RestClient.convertStreamToString(is);
      }
    } catch (JSONException e) {
      // JSON and I/O failures both become "". onPostExecute then fails to parse "{'MyWork':}" and
      // returns the placeholder row.
      response = "";
    } catch (IOException e) {
      response = "";
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return response;
  }
  //endregion

  //region onPostExecute
  protected void onPostExecute(String response) {
    int i = 0;
    try {
      // dismiss can throw when the activity's window is already gone. Any such error is swallowed,
      // and the field is cleared on every path.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      // ignored
    } finally {
      progressDialog = null;
    }

    JSONArray jsonArray;
    try {
      // Wrapping the reply lets a top-level JSON array be read through getJSONArray. Any other
      // reply shape throws JSONException.
      JSONObject json = new JSONObject("{'MyWork':" + response + "}");
      jsonArray = json.getJSONArray("MyWork");

      rowItems = new ArrayList<RowItemGeneral>();

      // A record missing any key read below throws JSONException, which discards all rows built so
      // far.
      for (i = 0; i < jsonArray.length(); i++) {
        String request_code = jsonArray.getJSONObject(i).getString("return_description6");
        String crew = jsonArray.getJSONObject(i).getString("return_description4");
        String due_date = jsonArray.getJSONObject(i).getString("return_description3");
        String work_assigned_to = jsonArray.getJSONObject(i).getString("return_description22");
        String work_order_id = jsonArray.getJSONObject(i).getString("return_code");
        String wo_request_packet_code = jsonArray.getJSONObject(i).getString("return_description11");
        String log_point_id = jsonArray.getJSONObject(i).getString("return_description10");
        String wo_request_completed = jsonArray.getJSONObject(i).getString("return_description2");

        String percengtageCompleted = jsonArray.getJSONObject(i).getString("completed");
        String statusOfRequest = jsonArray.getJSONObject(i).getString("return_description21");
        String category = jsonArray.getJSONObject(i).getString("service_type_code");
        String asset_tag = jsonArray.getJSONObject(i).getString("return_description10");
        String problem = jsonArray.getJSONObject(i).getString("return_description5");
        String priority = jsonArray.getJSONObject(i).getString("priority_level");
        String rec_status = jsonArray.getJSONObject(i).getString("rec_status");
        String sched_start_date = jsonArray.getJSONObject(i).getString("return_description23");
        // Coordinates come from return_description24 and return_description14 here, not from the
        // latitude and longitude keys that GetWorkOrdersGroupByWoID reads.
        String latitude = jsonArray.getJSONObject(i).getString("return_description24");
        String longitude = jsonArray.getJSONObject(i).getString("return_description14");

        String s;
        // WO and WR records show the asset tag plus return_description9; all others show
        // return_description.
        if ("WO".equals(request_code) || "WR".equals(request_code)) {
          s = "Asset: (" + asset_tag + ") " + jsonArray.getJSONObject(i).getString("return_description9");
        } else {
          s = "Location: " + jsonArray.getJSONObject(i).getString("return_description");
        }

        RowItemGeneral general;
        // Status "C" is dropped in every mode, before any other rule runs.
        if ("C".equals(statusOfRequest)) {       // completed
          continue;
        }
        // In completed-only mode a record is kept only when completed is "1". For example, status
        // "CP" with completed "1" is kept, and status "CP" with completed "0" is dropped.
        if ("YES".equals(showCompletedOnly)) {
          if ("1".equals(percengtageCompleted)) {    // requested completed
            general = new RowItemGeneral(
              work_order_id,
              request_code,
              category,
              i,
              s,
              wo_request_completed,
              latitude,
              percengtageCompleted,
              statusOfRequest,
              asset_tag,
              crew,
              problem,
              priority,
              rec_status,
              wo_request_packet_code,
              longitude
            );
          } else {
            continue;
          }
        } else if ("dashboard_vm".equals(_member_request)) {
          // For a plain dashboard_vm request, a record is dropped when it is marked completed or
          // has any of these statuses; every other record is kept.
          if (
            "C".equals(statusOfRequest) ||
              "1".equals(percengtageCompleted) ||   // requested completed
              "CP".equals(statusOfRequest) ||
              "CA".equals(statusOfRequest) ||
              "CF".equals(statusOfRequest) ||
              "DA".equals(statusOfRequest) ||
              "DF".equals(statusOfRequest)) {
            continue;
          } else {
            general = new RowItemGeneral(
              work_order_id,
              request_code,
              category,
              i,
              s,
              wo_request_completed,
              latitude,
              percengtageCompleted,
              statusOfRequest,
              asset_tag,
              crew,
              problem,
              priority,
              rec_status,
              wo_request_packet_code,
              longitude
            );
          }
        } else {
          // Any other request keeps every record whose status is not "C".
          general = new RowItemGeneral(
            work_order_id,
            request_code,
            category,
            i,
            s,
            wo_request_completed,
            latitude,
            percengtageCompleted,
            statusOfRequest,
            asset_tag,
            crew,
            problem,
            priority,
            rec_status,
            wo_request_packet_code,
            longitude
          );
        }
        // Each branch that reaches this line has assigned general, and every other branch leaves
        // the loop iteration through continue.
        rowItems.add(general);
      }
    } catch (JSONException jsonexception) {
      // Any partial list is discarded; the callback gets exactly one row of empty strings with
      // index 0.
      rowItems = new ArrayList<RowItemGeneral>();
      RowItemGeneral general = new RowItemGeneral(
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
      );
      rowItems.add(general);
    }

    // Without a callback the rows are discarded.
    if (mFragmentCallback != null) {
      mFragmentCallback.onGetWorkTaskDone(rowItems);
    }
  }
  //endregion onPostExecute

  //region Callback
  public interface GetWorkOrdersFragmentCallback {
    /**
     * Called on the UI thread with the filtered rows, or with the one placeholder row after a
     * parse failure.
     */
    void onGetWorkTaskDone(List<RowItemGeneral> returnValue);
  }
  //endregion
}
