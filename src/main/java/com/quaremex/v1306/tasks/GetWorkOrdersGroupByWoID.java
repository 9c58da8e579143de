/*
 * Fetches the dashboard work list from the member web service in the background and turns it into
 * RowItemGeneral rows for a fragment callback. onPreExecute shows a progress dialog.
 * doInBackground reads the login and membership preferences, stores the filter settings in fields,
 * posts a JSON body to MemberDataA and returns the raw reply, or "" on failure. onPostExecute runs
 * on the UI thread: it dismisses the dialog, parses the reply as a JSON array, skips consecutive
 * repeats of a work order id, applies the request-code, fops-id, crew and completion filters, and
 * passes the list to the callback.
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

public class GetWorkOrdersGroupByWoID  extends AsyncTask<String, Void, String> {

  FragmentActivity mContext;
  private GetWorkOrdersFragmentCallback mFragmentCallback;
  List<RowItemGeneral> rowItems;
  String results;
  Paint     paint              = new Paint();
  Point     screenPixelLocation = new Point();
  CustomAdapter adapter;
  String facilityid;

  /**
   * Both flags are written in doInBackground and read in onPostExecute; AsyncTask runs those two
   * methods in that order, so the values are set before they are read.
   */
  private boolean blnFilterRequests;
  private boolean blnFilterShowCompleted;

  private ProgressDialog progressDialog;
  /**
   * An empty string means no filter. doInBackground overwrites both values from the "login_data"
   * preferences, with "" as the default.
   */
  private String filter_fops_id = "";
  private String filter_crew_name = "";

  //region Constructor
  public GetWorkOrdersGroupByWoID(
    FragmentActivity context,
    List<RowItemGeneral> rowItems,
    GetWorkOrdersFragmentCallback fragmentCallback)
  {
    mContext = context;
    mFragmentCallback = fragmentCallback;
    // onPostExecute assigns a new list to this field, so the list the caller passes in is never
    // filled.
    this.rowItems = rowItems; // not used
  }
  //endregion

  //region onPreExecute
  protected void onPreExecute() {
    // The dialog is created on the UI thread before the background work starts, and is dismissed
    // first thing in onPostExecute.
    progressDialog = new ProgressDialog(mContext);
    progressDialog.show();
  }
  //endregion

  //region doInBackground
  protected String doInBackground(String... urls_in) {
    // Filters are read once per run, so a preference change made after this point does not affect
    // the current results.
    SharedPreferences prefs = mContext.getSharedPreferences(
      "login_data", Context.MODE_PRIVATE);
    String memberKey = prefs.getString("memberKey", null);
    String userCode = prefs.getString("userCode", null);

    blnFilterRequests = prefs.getBoolean("filter_requests", false);
    blnFilterShowCompleted = prefs.getBoolean("show_completed", false);
    filter_fops_id = prefs.getString("filter_fops_id", "");
    filter_crew_name = prefs.getString("filter_crew_name", "");

    String response = "";

    prefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
    String memberUrl = prefs.getString("member_url_web_services", null);
    // The request name is fixed and the filter is empty, so the server returns the whole dashboard
    // set and all narrowing happens on the client in onPostExecute.
    String memberRequest = "map_dashboard_all";
    String memberRequestFilter = "";

    // On Android, JSONObject.put with a null value removes the key. A missing stored memberKey or
    // userCode is therefore left out of the body rather than sent as null.
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
    nameValuePairs.add(new BasicNameValuePair("member_request", memberRequest));
    nameValuePairs.add(new BasicNameValuePair("member_request_filter", memberRequestFilter));
    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

    HttpClient httpClient = new DefaultHttpClient();
    // The 15000 ms limit covers both connection setup and the wait for the reply.
    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
    org.json.JSONObject json = new org.json.JSONObject();

    try {
      // The service path is appended directly to the stored base URL, so that value must end with
      // a path separator.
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
      if(httpEntity != null) {
        InputStream inputStream = httpEntity.getContent();
        response = RestClient.convertStreamToString(inputStream);
      }
    } catch(JSONException jsonexception) {
      response = "";
    } catch(IOException ioexception) {
      response = "";
    } finally {
      // Runs on every path, including after an exception, so the client's connections are always
      // released.
      httpClient.getConnectionManager().shutdown();
    }
    return response;
  }
  //endregion doInBackground

  //region onPostExecute
  protected void onPostExecute(String notUsed) {
    int i = 0;

    progressDialog.dismiss();

    JSONArray jsonArray;
    try {
      // Wrapping the reply lets a top-level JSON array be read through getJSONArray. A reply that
      // is not an array makes getJSONArray throw JSONException.
      JSONObject json = new JSONObject("{'MyWork':" + notUsed + "}");
      jsonArray = json.getJSONArray("MyWork");

      rowItems = new ArrayList<RowItemGeneral>();
      // Holds the id of the last record that passed the view filters. It drives the skip of
      // consecutive duplicates below.
      String work_order_id_prev = "";

      // getString throws JSONException when a key is missing. One record lacking any of these keys
      // therefore discards every row and produces the placeholder row. Only return_description26
      // is optional.
      for (i = 0; i < jsonArray.length(); i++) {
        String request_code = jsonArray.getJSONObject(i).getString("return_description6");
        String crew = jsonArray.getJSONObject(i).getString("return_description4");
        String due_date = jsonArray.getJSONObject(i).getString("return_description3");
        String work_assigned_to = jsonArray.getJSONObject(i).getString("return_description22");
        String work_order_id = jsonArray.getJSONObject(i).getString("return_code");
        String wo_request_packet_code = jsonArray.getJSONObject(i).getString("return_description11");
        String log_point_id = jsonArray.getJSONObject(i).getString("return_description10");
        String asset_type_id = jsonArray.getJSONObject(i).getString("return_description10");
        String wo_request_completed = jsonArray.getJSONObject(i).getString("return_description2");
        String percentageCompleted = jsonArray.getJSONObject(i).getString("completed");
        String statusOfRequest = jsonArray.getJSONObject(i).getString("return_description21");
        String category = jsonArray.getJSONObject(i).getString("service_type_code");
        String asset_tag = jsonArray.getJSONObject(i).getString("return_description10");
        String problem = jsonArray.getJSONObject(i).getString("return_description5");
        String priority = jsonArray.getJSONObject(i).getString("priority_level");
        String rec_status = jsonArray.getJSONObject(i).getString("rec_status");
        String sched_start_date = jsonArray.getJSONObject(i).getString("return_description23");
        String latitude = jsonArray.getJSONObject(i).getString("latitude");
        String longitude = jsonArray.getJSONObject(i).getString("longitude");
        String fops_id = jsonArray.getJSONObject(i).getString("return_description13");
        String contact = jsonArray.getJSONObject(i).getString("return_description17");
        String contact_info = jsonArray.getJSONObject(i).getString("return_description16");
        String photo_urls = "";
        if (jsonArray.getJSONObject(i).has("return_description26")) {
          photo_urls = jsonArray.getJSONObject(i).getString("return_description26");
        }

        // Only the first record in a run of equal ids is considered. For example, ids A, A, B give
        // at most two rows, from the first A and from B.
        if (work_order_id.equals(work_order_id_prev) == false) {
          boolean blnOkToView = true;

          if (blnFilterRequests) {
            // When the filter_requests preference is off, request codes are not checked.
            if (!"SR".equals(request_code) && !"WR".equals(request_code)) {    // only SR and WR requests are kept
              blnOkToView = false;
            }
          }

          if (!"".equals(filter_fops_id) && !filter_fops_id.equals(fops_id)) {
            blnOkToView = false;
          }

          if (!"".equals(filter_crew_name) && !filter_crew_name.equals(crew)) {
            blnOkToView = false;
          }

          if (blnOkToView) {
            String s;
            // WO and WR records show the asset tag plus return_description9. All others show
            // return_description and clear log_point_id, so their row carries "".
            if ("WO".equals(request_code) || "WR".equals(request_code)) {
              s = "Asset: (" + asset_tag + ") " + jsonArray.getJSONObject(i).getString("return_description9");
            } else {
              s = "Location: " + jsonArray.getJSONObject(i).getString("return_description");
              log_point_id = "";
            }

            RowItemGeneral general;
            // With show_completed on, only the statuses CP, CA, CF, DA and DF are kept. With it
            // off, everything except CP and C is kept. For example, status "CA" appears in both
            // modes and status "C" appears in neither.
            if (blnFilterShowCompleted) {
              if (
                "CP".equals(statusOfRequest) ||
                  "CA".equals(statusOfRequest) ||
                  "CF".equals(statusOfRequest) ||
                  "DA".equals(statusOfRequest) ||
                  "DF".equals(statusOfRequest)) {
                general = new RowItemGeneral(
                  work_order_id,
                  request_code,
                  category,
                  i,
                  s,
                  wo_request_completed,
                  log_point_id,
                  due_date,
                  statusOfRequest,
                  asset_tag,
                  crew,
                  problem,
                  priority,
                  rec_status,
                  sched_start_date,
                  latitude,
                  longitude,
                  wo_request_packet_code,
                  contact_info,
                  contact,
                  photo_urls
                );
                rowItems.add(general);
              }
            } else {
              // not show completed; therefore show all non completed...
              if (
                !"CP".equals(statusOfRequest) &&
                  !"C".equals(statusOfRequest)) {
                general = new RowItemGeneral(
                  work_order_id,
                  request_code,
                  category,
                  i,
                  s,
                  wo_request_completed,
                  log_point_id,
                  due_date,
                  statusOfRequest,
                  asset_tag,
                  crew,
                  problem,
                  priority,
                  rec_status,
                  sched_start_date,
                  latitude,
                  longitude,
                  wo_request_packet_code,
                  contact_info,
                  contact,
                  photo_urls
                );
                rowItems.add(general);
              }
            }
          } else {
            // filtered rows skip updating work_order_id_prev
            continue;
          }
        }
        // This line is reached for each kept record, for each record dropped only by the status
        // check, and for each repeat. A record rejected by the view filters is not recorded, so a
        // following record with the same id is judged again. For example, A with a filtered crew
        // followed by A with an allowed crew gives one row for the second A.
        work_order_id_prev = work_order_id;
      }
    } catch (JSONException jsonexception) {
      // A parse failure replaces any partial list with one row of empty strings and index 0, so
      // the callback never receives an empty list from this path.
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
        "",
        "",
        "",
        "",
        ""
      );
      rowItems.add(general);
    }

    // Without a callback the built rows are discarded.
    if (mFragmentCallback != null) {
      mFragmentCallback.onGetWorkTaskDone(rowItems);
    }
  }
  //endregion onPostExecute

  //region Callback
  public interface GetWorkOrdersFragmentCallback {
    /**
     * Called on the UI thread from onPostExecute with the filtered rows, or with the one
     * placeholder row after a parse failure.
     */
    void onGetWorkTaskDone(List<RowItemGeneral> returnValue);
  }
  //endregion
}
