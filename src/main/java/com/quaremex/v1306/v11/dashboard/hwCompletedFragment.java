/*
 * Shows a pull-to-refresh, searchable list of completed work items loaded from a web service. When
 * the activity is created the fragment wires up the swipe layout, list, progress bar and search
 * box, and then starts a getWorkOrders task; each swipe starts another. The task posts a JSON
 * request built from stored login and membership preferences on a background thread. Back on the
 * main thread it keeps only the entries that count as completed and gives them to a new
 * CompletedAdapter, together with the callback captured in onAttach. Typing in the search box
 * filters whichever adapter is current.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.SaveStatusTask;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwCompletedFragment extends ListFragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Neither this nor onItemClick does anything, so tapping a row causes no action in this class.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    private ProgressBar mProgress;


    /**
     * Null until the first load finishes, so the search watcher skips filtering while it is null.
     */
    CompletedAdapter adapter;


    private Handler handler;

    String[] menutitles;


    TypedArray menuIcons;

    TextView tvStatus;



    /**
     * Captured from the host activity in onAttach and passed to every CompletedAdapter this class
     * creates.
     */
    SaveStatusTask.FragmentCallback mTab1Callback;


    private EditText inputSearch;

    /**
     * Replaced with a fresh list on each load rather than appended to.
     */
    private List<RowItemGeneral> rowItems;

    ListView listView;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the root view are ignored; the layout
        // must contain the four views that onActivityCreated looks up.
        View v=inflater.inflate(R.layout.list_group_main,null,false);
        return v;


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement SaveStatusTask.FragmentCallback; otherwise
            // attaching fails with a ClassCastException whose message names the activity.
            mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTab1Listener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colours.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (ListView)getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Row children can take focus while the list itself cannot, and the list stays clickable
        // so item clicks still reach onItemClick.
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(true);


        mProgress = (ProgressBar)getView().findViewById(R.id.progressBarUpload);
        // The bar starts hidden, and nothing in this class shows it again.
        mProgress.setVisibility(View.INVISIBLE);


        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);

        inputSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (adapter != null) {
                    adapter.getFilter().filter(cs);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize to a dimension resource and converts it to pixels;
        // for example, a 56dp bar on a 3x screen gives 168, which becomes the spinner's resting
        // offset below the bar.
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        swipeLayout.setProgressViewOffset(false, 0, actionBarHeight);

        // The first load starts as soon as the views are wired.
        new getWorkOrders(getActivity()).execute();

    }

    @Override
    public void onRefresh() {

        // Tasks that are still running are not cancelled, so the one that finishes last supplies
        // the list.
        new getWorkOrders(getActivity()).execute();
    }



    private SwipeRefreshLayout swipeLayout;
    /**
     * Set by each getWorkOrders constructor and read by that task both for preferences and for
     * building the adapter.
     */
    FragmentActivity mContext;


    /**
     * A non-static inner class, so it can read and replace the fragment's adapter, list and swipe
     * layout directly.
     */
    public class getWorkOrders extends AsyncTask<String, Void, String> {
        Paint paint = new Paint();
        Point p = new Point();
        String results;
        String facilityid;


        public getWorkOrders(FragmentActivity fragmentActivity) {
            // Writes the fragment's field, so every running task sees the activity passed to the
            // most recent task.
            mContext = fragmentActivity;

        }


        @Override
        protected void onPreExecute() {
            // The spinner is turned off again at the start of onPostExecute, before parsing, so it
            // stops on both success and failure.
            swipeLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... urlz) {

            InputStream inputStream = null;
            String result = "";

            SharedPreferences login_data = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE); // 0 - for private mode

            // A missing key yields null, and JSONObject.put with a null value removes that key, so
            // the field is left out of the request body.
            String memberKey = login_data.getString("memberKey", null);
            String userCode = login_data.getString("userCode", null);
            SharedPreferences pref = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE); // 0 - for private mode
            String url = pref.getString("member_url_web_services", null);

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("member_key", memberKey));
            // The request name is fixed and the filter is always empty; the server decides what
            // counts as a work item.
            params.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
            params.add(new BasicNameValuePair("member_request_filter", ""));
            params.add(new BasicNameValuePair("user_code", userCode));



            HttpClient httpClient = new DefaultHttpClient();
            // A 15000 ms connection timeout and a 15000 ms read timeout are set here.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            HttpEntity entity = null;
            JSONObject json = new JSONObject();


            // The path is appended directly, so the stored base URL needs its own trailing slash.
            HttpPost httpPost = new HttpPost(url + "hwServices/CISService.svc/MemberDataA");

            // A JSONException or IOException ends the attempt, and the method returns the current
            // result, which is the empty string unless the body was already read.
            try {

                // The pairs become JSON keys, so the body is sent as JSON rather than
                // form-encoded.
                for (NameValuePair item: params) {
                    json.put(item.getName(), item.getValue());
                }

                httpPost.setEntity(new StringEntity(json.toString()));

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                entity = response.getEntity();

                // With no entity, result stays the empty string.
                if (entity != null) {
                    inputStream = entity.getContent();
                    result = RestClient.convertStreamToString(inputStream);

                }


            } catch (JSONException e) {
            } catch (IOException e) {
            } finally {
                // Runs on every path, so the connection manager is released even when the request
                // fails.
                httpClient.getConnectionManager().shutdown();
            }


            return result;
        }


        @Override
        protected void onPostExecute(String results) {
            swipeLayout.setRefreshing(false);

            try {

                // Wraps the raw array so it can be read by key; a body of [{...}] becomes
                // {'MyWork':[{...}]}. An empty body gives {'MyWork':}, and a body that is an
                // object instead of an array also fails, so both cases reach the catch block.
                String results2 = "{\'MyWork\':" + results + "}";
                JSONObject obj2 = new JSONObject(results2);


                JSONArray objs = obj2.getJSONArray("MyWork");


                String return_code = "";

                rowItems = new ArrayList<RowItemGeneral>();

                for (int i = 0; i < objs.length(); i++) {


                    // getString throws when a key is absent, so a single incomplete entry sends
                    // the whole load to the catch block.
                    String t = objs.getJSONObject(i).getString("return_description6");
                    String t4 = objs.getJSONObject(i).getString("return_description4");
                    String t3 = objs.getJSONObject(i).getString("return_description3");
                    String tTitle = objs.getJSONObject(i).getString("return_description22");;
                    return_code = objs.getJSONObject(i).getString("return_code");;
                    String tDueDate = objs.getJSONObject(i).getString("return_description11");;

                    // tLastInspected, tAssetName and assetCode are all read from
                    // return_description10.
                    String tLastInspected = objs.getJSONObject(i).getString("return_description10");;

                    String tAssetName = objs.getJSONObject(i).getString("return_description10");

                    String t2 = objs.getJSONObject(i).getString("return_description2");


                    String completed = objs.getJSONObject(i).getString("completed");

                    String Status = objs.getJSONObject(i).getString("return_description21");

                    String serviceTypeCode = objs.getJSONObject(i).getString("service_type_code");

                    String assetCode = objs.getJSONObject(i).getString("return_description10");

                    String workRequest = objs.getJSONObject(i).getString("return_description5");

                    String priority = objs.getJSONObject(i).getString("priority_level");

                    String recStatus = objs.getJSONObject(i).getString("rec_status");

                    String interface_service_case_id = objs.getJSONObject(i).getString("return_description23");



                    // For type WO or WR the title names the asset; for example, code A12 with
                    // description Pump gives "Asset: (A12) Pump". Any other type gets a location
                    // title and an empty asset name.
                    if ("WO".equals(t)||"WR".equals(t))
                    {
                        tTitle = "Asset: (" + assetCode + ") " + objs.getJSONObject(i).getString("return_description9") ;
                    }
                    else
                    {
                        tTitle = "Location: " + objs.getJSONObject(i).getString("return_description");
                        tAssetName = "";
                    }


                    // A row is kept when completed is "1" or the status is CA, CF, DA or DF,
                    // compared exactly and case-sensitively; completed "0" with status CA is kept,
                    // while "0" with OP is skipped.
                    if ("1".equals(completed)||"CA".equals(Status)||"CF".equals(Status)||"DA".equals(Status)||"DF".equals(Status)){

                        // The loop index goes in as the int argument, so kept rows carry their
                        // position in the response, which can skip numbers, for example 0, 2, 5.
                        RowItemGeneral item = new RowItemGeneral("" + return_code,  t, serviceTypeCode, i, tTitle, t2, tAssetName, t3, Status, tLastInspected, t4, workRequest, priority, completed, interface_service_case_id);
                        rowItems.add(item);

                    }



                }

                // The first successful load creates and attaches the adapter. Later loads attach a
                // new one over the new rows.
                if (adapter == null) {
                    adapter = new CompletedAdapter(mContext, rowItems, mTab1Callback);
                    listView.setAdapter(adapter);
                } else {
                    listView.setAdapter(adapter = new CompletedAdapter(mContext, rowItems, mTab1Callback));
                }



            } catch (JSONException e) {

                // On any parse failure the old rows are discarded and the list shows a single row
                // built from empty strings and index 0.
                rowItems = new ArrayList<RowItemGeneral>();
                RowItemGeneral item = new RowItemGeneral("","","",0,"","","","","","","","","","","");
                rowItems.add(item);

                adapter = new CompletedAdapter(mContext, rowItems, mTab1Callback);
                listView.setAdapter(adapter);

            }



        }



    }


    @Override
    //click the list
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
    }





    private static final int REQUEST_BARCODE = 1;

    /**
     * Static, so it is shared by every instance; whatever fragment is stored here receives the
     * results forwarded by onActivityResult.
     */
    public static Fragment _tempFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (_tempFragment != null)
            _tempFragment.onActivityResult(requestCode, resultCode, intent);
    }



    private void setIndicator(boolean show) {
        // Does nothing while the fragment is detached, because getActivity() then returns null.
        if(getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(show);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
