/*
 * Shows a refreshable, searchable list of open dashboard work items and routes the user to scan,
 * history and new-work screens. Loading starts in onActivityCreated and on each swipe-to-refresh,
 * where the inner getWorkOrders task posts a JSON request in the background and then builds a
 * fresh StartStopTimeAdapter from the reply. A result from any launched screen except the barcode
 * capture reloads the list through GetWorkOrders_ByRequest, which reuses that adapter. The fields
 * mContext, adapter, rowItems and state are shared between these paths, so the first getWorkOrders
 * run must finish before the result path or the search box can act on the list.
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
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetWorkOrders_ByRequest;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.barcode.BarcodeCaptureActivityManualEntry;
import com.quaremex.v1306.v11.barcode.ScanVehicleBarcode;
import com.quaremex.v1306.v11.utils.Helper;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;
import com.quaremex.v1306.v11.workorder.WorkOrder_History;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;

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

/**
 * Acts as the list screen and as the callback target for its adapter, for list clicks, for
 * pull-to-refresh and for starting activities on behalf of other objects.
 */
public class hwStartStopTimeListFragment  extends ListFragment implements StartActivityForResultInterface, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SaveStatusTask.FragmentCallback {

    private ProgressBar mProgress;
    private Handler handler;
    private EditText inputSearch;
    /**
     * Assigned only by the getWorkOrders constructor, so it stays null until the first load has
     * started; the Toast and GetWorkOrders_ByRequest in onActivityResult read it.
     */
    FragmentActivity mContext;
    public static Fragment _tempFragment;
    ListView listView;
    private String sFopComment;

    /**
     * Created by each getWorkOrders.onPostExecute and only refilled by the result path in
     * onActivityResult, so it is null until the first load completes.
     */
    StartStopTimeAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    TypedArray menuIcons;
    String[] menutitles;

    TextView tvStatus;
    /**
     * Replaced with a new list on every parse rather than cleared, so an adapter built earlier
     * keeps its own reference until setRowItems or a new adapter takes the new list.
     */
    private List<RowItemGeneral> rowItems;

    /**
     * The host activity cast in onAttach, handed to every StartStopTimeAdapter built by the load
     * task.
     */
    SaveStatusTask.FragmentCallback mTab1Callback;

    private ImageView btnViewHistory;
    private ImageView btnScan;
    private ImageView btnNewWork;
    /**
     * List scroll state captured in onPause and reapplied after each new adapter is set, so a
     * reload after returning to this screen keeps the user's position.
     */
    Parcelable state;


    private Helper mHelper;

    private static final int REQUEST_BARCODE = 1;
    /**
     * Request code for the barcode capture started by the new-work button; onActivityResult
     * separates this code from every other request code.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;


    /**
     * Lets objects that hold this fragment start activities whose results come back to this
     * fragment's onActivityResult, not to the activity's.
     */
    @Override
    public void myStartActivityForResult(Intent myIntent, int myReqCode) {
        startActivityForResult(myIntent, myReqCode);
    }

    /**
     * Only the "OS" module reacts: it opens the work order master screen for the order id passed
     * in problem_code, flagged as a status change; any other module value is ignored.
     */
    @Override
    public void onTaskDone(String message, String module, String problem_code) {

        // Literal first keeps the check false rather than throwing when module is null.
        if("OS".equals(module)) {
            Intent mStartActivity = new Intent(this.getActivity(), WorkOrderMaster.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("module_code", "WO");
            mBundle.putString("ACTION", "STATUSCHANGED");
            mBundle.putString("wo_id", problem_code);
            mStartActivity.putExtras(mBundle);
            startActivity(mStartActivity);
        }


    }

    /**
     * Part of StartActivityForResultInterface; this screen takes no action on it.
     */
    @Override
    public void myDataInterface(String interfaceCode, String Field1, String Field2, String Field3, String Field4)
    {
    }

    /**
     * Each pull starts a separate task, and each task replaces the adapter when it finishes.
     */
    @Override
    public void onRefresh() {
        new getWorkOrders(this.getActivity()).execute();
    }



    /**
     * Asks the activity to rebuild its options menu each time the view is created, then inflates
     * the list layout without a parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.getActivity().invalidateOptionsMenu();
        // With a null root the layout is not attached here; ListFragment adds the returned view
        // itself.
        return inflater.inflate(R.layout.list_group_main_a, null, false);
    }

    /**
     * Runs before onActivityCreated, so mHelper and mTab1Callback are set before the first load
     * builds an adapter with the callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHelper = new Helper(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement SaveStatusTask.FragmentCallback fails here at attach
            // time, not later when the adapter uses the callback.
            mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTab1Listener");
        }
    }

    /**
     * Wires the views, which exist only after onCreateView, and then starts the first load; the
     * swipe layout and list must be found before the task's onPreExecute touches them.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // Four colours cycle in the refresh spinner while a load is running.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The ListView must carry the platform list id for ListFragment to use it.
        listView = (ListView) getView().findViewById(android.R.id.list);

        // this is required for controls in the list rows to work
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);

        // Hidden at start; no code in this class shows it again.
        mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
        mProgress.setVisibility(View.INVISIBLE);

        // set up scan button
        btnScan = (ImageView) getView().findViewById(R.id.iconScan);
        // Scan opens the vehicle barcode screen through the activity, so no result returns to this
        // fragment.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mStartActivity = new Intent(getActivity(), ScanVehicleBarcode.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("module", "VM");
                mStartActivity.putExtras(mBundle);
                getActivity().startActivity(mStartActivity);
            }
        });

        // History opens in the same way, also without a result coming back here.
        btnViewHistory = (ImageView) getView().findViewById(R.id.iconViewHistory);
        btnViewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mStartActivity = new Intent(getActivity(), WorkOrder_History.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("module", "VM");
                mStartActivity.putExtras(mBundle);

                getActivity().startActivity(mStartActivity);
            }
        });

        // set up new work button
        btnNewWork = (ImageView) getView().findViewById(R.id.iconNewWork);
        // Decides between scanning an asset barcode first and going straight to a new work order,
        // based on a saved membership setting.
        btnNewWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing DEF_BARCODE_USE value reads as an empty string, which takes the
                // generic new-work branch.
                SharedPreferences appSettings = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String sTagType = appSettings.getString("DEF_BARCODE_USE", "");

                // for BOM_CODE and ASSET_CODE scan a barcode first
                 if("BOM_CODE".equals(sTagType) || "ASSET_CODE".equals(sTagType)){
                    Intent intentBarcode = new Intent(getActivity(), BarcodeCaptureActivityManualEntry.class);
                    intentBarcode.putExtra("AutoFocus",true);
                    intentBarcode.putExtra("UseFlash", false);
                    intentBarcode.putExtra("AutoDetect", true);
                    // Uses the fragment's startActivityForResult, so the scanned code returns to
                    // onActivityResult under RC_BARCODE_CAPTURE.
                    startActivityForResult(intentBarcode, RC_BARCODE_CAPTURE);
                }
                 else {
                     // proceed with generic new work order screen
                     Intent intent = new Intent(getActivity(), WorkOrder_New.class);
                     // Started through the activity, so finishing this screen does not reload the
                     // list here.
                     Bundle mBundle = new Bundle();
                     mBundle.putString("module", "VM");
                     intent.putExtras(mBundle);
                     getActivity().startActivity(intent);
                 }


            }
        });


        // set up search field
        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
        // Filters the current adapter as each character is typed; until the first load has built
        // an adapter, typing does nothing, and the load reapplies the search text afterwards.
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(adapter != null) {
                    adapter.getFilter().filter(cs);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        // Resolves the theme's action bar height attribute so the refresh spinner's end offset can
        // be set from that dimension.
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // The resource id found above is read as a pixel size, so with a 56dp bar on a 3x screen
        // the spinner settles 168 pixels from the top, clear of the action bar.
        swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));


        // First load of the list, run once the views above are ready.
        new getWorkOrders(this.getActivity()).execute();

    }

    /**
     * Static helper that closes the soft keyboard for whichever view in the activity has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {

        // Every call in the chain is checked first, so a null activity, no focused view or a
        // focused view without a window token leaves the keyboard alone.
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus() != null &&
                activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }



    /**
     * Walks a view tree depth first and gives every view except an EditText a touch listener that
     * closes the keyboard.
     */
    public void setupOnTouchUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the touched view still
                    // handles its own click or scroll.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion reaches nested containers as well, so a button inside two layers of
            // layouts still gets the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }



    /**
     * Handles two kinds of result: a scanned barcode that leads to a new work order, and the
     * return from any other screen, which reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the barcode capture started by the new-work button uses this code; the new work
        // order it opens returns with 4321 and falls into the reload branch.
        if (requestCode == RC_BARCODE_CAPTURE) {

            // A cancelled capture or one without data does nothing.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {

                // handle barcode
                String sResultBarcode = "";
                // The text is looked up in three places in turn: this extra, then the rawValue of
                // a Barcode extra, then a string extra of the same name from the bundle.
                sResultBarcode = (String) (Object) data.getParcelableExtra("BarcodeText");

                if("".equals(sResultBarcode) || sResultBarcode == null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if (barcode != null) {
                        sResultBarcode = barcode.rawValue;
                    }else{
                        // check if there is a data extra
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            sResultBarcode = bundle.getString("BarcodeText");
                        }else{
                            sResultBarcode = "";
                        }
                    }
                }

                // Only a non-empty code opens a new work order, with the code passed as
                // asset_code; an empty result leaves the user on this list.
                if(!"".equals(sResultBarcode) && sResultBarcode != null){
                    // proceed with generic new work order screen
                    Toast.makeText(mContext, sResultBarcode, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), WorkOrder_New.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("module", "VM");
                    mBundle.putString("asset_code", sResultBarcode);
                    intent.putExtras(mBundle);
                    // Started for a result so that returning from the new work order reaches the
                    // reload branch below.
                    startActivityForResult(intent, 4321);

                }

            }

        }
        else{
            // Result code 5 skips the reload; any other result, including a cancel, refreshes the
            // list.
            if (resultCode == 5){
                // do nothing
            }
            else{

                // Reloads with the same dashboard_vm request as getWorkOrders and mContext set by
                // it, then refills the existing adapter rather than creating one, so it relies on
                // the first load having built that adapter.
                new GetWorkOrders_ByRequest(mContext, "dashboard_vm", new GetWorkOrders_ByRequest.FragmentCallback() {
                    @Override
                    public void onGetWorkOrdersPostResponseDone(String results) {
                        JSONArray jsonarray = null;

                        //work dashboard
                        try {
                            // Wrapping the reply in an object lets org.json parse a bare array; an
                            // empty reply gives "{'MyWork':}", which throws and lands in the catch
                            // below.
                            jsonarray = new JSONObject("{'MyWork':"+results+"}").getJSONArray("MyWork");


                            // caching rowItems
                            rowItems = new ArrayList<RowItemGeneral>();

                            // Any row missing one of the keys read with getString throws, which
                            // drops the whole reply into the catch rather than skipping that row.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                String sType = jsonarray.getJSONObject(i).getString("return_description6");
                                String sWoId = jsonarray.getJSONObject(i).getString("return_description4");
                                String sWoIdCaption = jsonarray.getJSONObject(i).getString("return_description3");
                                String sErrDesc = jsonarray.getJSONObject(i).getString("return_description22");
                                String sWoStatus = jsonarray.getJSONObject(i).getString("return_code");
                                String sFaultComment = jsonarray.getJSONObject(i).getString("return_description11");
                                String sOpertorLongitude = jsonarray.getJSONObject(i).getString("return_description14");
                                String sOpertorLatitude = jsonarray.getJSONObject(i).getString("return_description10");
                                String sDateVal = jsonarray.getJSONObject(i).getString("return_description2");
                                String sWoComplete = jsonarray.getJSONObject(i).getString("completed");
                                String sFailReportCode = jsonarray.getJSONObject(i).getString("return_description21");
                                String sWoService = jsonarray.getJSONObject(i).getString("service_type_code");
                                String sFaultCode = jsonarray.getJSONObject(i).getString("return_description10");
                                String sFaultDescription = jsonarray.getJSONObject(i).getString("return_description5");
                                String sPriorityLevel = jsonarray.getJSONObject(i).getString("priority_level");
                                String sAssignmentCode = jsonarray.getJSONObject(i).getString("rec_status");
                                String sSubErrorCode = jsonarray.getJSONObject(i).getString("return_description23");
                                String sSubErrorIndex = jsonarray.getJSONObject(i).getString("return_description24");
                                // The comment key is optional, so a row without it carries null
                                // instead of failing the parse.
                                sFopComment = null;
                                if(jsonarray.getJSONObject(i).has("return_description25")) {
                                    sFopComment = jsonarray.getJSONObject(i).getString("return_description25");
                                }
                                // For example a "WO" row whose return_description10 is P12 and
                                // return_description9 is Pump gets the title "Asset: (P12) Pump";
                                // any other type shows the location text.
                                String sTitleDescription = "";
                                // work orders and requests show the asset, others the location
                                if("WO".equals(sType) || "WR".equals(sType)) {
                                    sTitleDescription = "Asset: (" + sFaultCode + ") " + jsonarray.getJSONObject(i).getString("return_description9");
                                }else{
                                    sTitleDescription = "Location: " + jsonarray.getJSONObject(i).getString("return_description");
                                }
                                // A row is kept only if completed is not "1" and
                                // return_description21 is none of C, CP, CA, CF, DA or DF; this
                                // path also drops CP, which the initial load keeps.
                                if (!"C".equals(sFailReportCode) && !"1".equals(sWoComplete) && !"CP".equals(sFailReportCode) && !"CA".equals(sFailReportCode) && !"CF".equals(sFailReportCode) &&  !"DA".equals(sFailReportCode) &&  !"DF".equals(sFailReportCode)) {
                                    // The index passed is the row's position in the server array,
                                    // not in the kept list: if row 0 is closed and dropped, the
                                    // first shown row carries 1.
                                    RowItemGeneral item = new RowItemGeneral(sWoStatus, sType, sWoService, i, sTitleDescription, sDateVal, sSubErrorIndex, sWoComplete, sFailReportCode, sFaultCode, sWoId, sFaultDescription, sPriorityLevel, sAssignmentCode, sFaultComment, sOpertorLongitude, sFopComment);
                                    rowItems.add(item);
                                }
                            }




                            // Unlike the initial load, a reply where every row is filtered out
                            // leaves the list empty; only a parse failure adds the placeholder
                            // row.
                            adapter.setRowItems(rowItems);
                            adapter.notifyDataSetChanged();

                            // Reapplies any text already in the search box so the refreshed rows
                            // stay filtered.
                            String searchText = inputSearch.getText().toString();
                            if (!"".equals(searchText) && searchText != null) {
                                adapter.getFilter().filter(inputSearch.getText().toString());
                            }

                        } catch (JSONException e) {

                            // if empty then still add a blank row
                            rowItems = new ArrayList<RowItemGeneral>();
                            // The placeholder passes seventeen empty values so the adapter still
                            // has one row to draw.
                            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "");
                            rowItems.add(item);

                            adapter.setRowItems(rowItems);
                            adapter.notifyDataSetChanged();

                        }



                    }
                }).execute();

            }
        }
    }


    /**
     * Turns the activity's indeterminate progress indicator on or off, skipping the call once the
     * fragment is detached.
     */
    private void setIndicator (final boolean on) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(on);
        }
    }

    /**
     * Row clicks are left to controls inside each row, as set up in onActivityCreated.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Capturing state here means the list remembers its position when another screen opens over
     * it.
     */
    @Override
    public void onPause() {
        // save ListView state @ onPause
        state = listView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Inner task so it can read and set the fragment's views and fields; it posts the dashboard
     * request off the main thread and rebuilds the adapter on it.
     */
    public class getWorkOrders extends AsyncTask<String, Void, String> {
        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String facilityid;

        /**
         * Stores the activity in the fragment's shared mContext, which the background step and the
         * result path both read.
         */
        public getWorkOrders(FragmentActivity itemList) {
            mContext = itemList;
        }

        /**
         * Shows the pull-to-refresh spinner for the length of the request, including loads not
         * started by a pull.
         */
        protected void onPreExecute () {
            swipeLayout.setRefreshing(true);
        }

        /**
         * Builds a JSON body from saved login and membership settings, posts it and returns the
         * reply text, or an empty string if the request or parse fails.
         */
        protected String doInBackground(String... urls) {
            // Missing keys read as null; org.json put drops a key whose value is null, so such a
            // field is left out of the body.
            SharedPreferences sharedpreferences = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = sharedpreferences.getString("memberKey", null);
            String userCode = sharedpreferences.getString("userCode", null);
            SharedPreferences appSettings = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String MEMBER_URL = appSettings.getString("member_url_web_services", null);

            String sUrl = MEMBER_URL;

            ArrayList<NameValuePair> nameValuePairs;

            // The name/value pairs are only a staging list; they are copied into a JSON object
            // below, not sent as a form.
            nameValuePairs = new ArrayList<NameValuePair>();
            // Append a variable to the POST request
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            // Fixed request name for this dashboard; member_request_filter is sent as an empty
            // string.
            nameValuePairs.add(new BasicNameValuePair("member_request", "dashboard_vm"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));
            nameValuePairs.add(new BasicNameValuePair("user_code",userCode));


            HttpClient client = new DefaultHttpClient();
            // Both the connection timeout and the read timeout are set here.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            // Both limits are 15000 ms, so a stalled server gives up within about 15 seconds on
            // connect and on each read.
            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

            //Request parameters and URI
            HttpPost request;

            // Starts empty so that an exception or a reply without a body returns "", which
            // onPostExecute turns into the placeholder row.
            String json = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // The service path is appended to the saved base URL, so that URL must end with a
                // slash.
                request = new HttpPost(sUrl + "hwServices/CISService.svc/MemberDataA");

                for (NameValuePair nameValuePair : nameValuePairs ){
                    jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(jsonObject.toString());
                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");


                // Runs on the background thread; a timeout surfaces as IOException and is
                // swallowed by the catch below.
                HttpResponse response_orig = client.execute(request); //get response from the internet
                HttpEntity entity = response_orig.getEntity();

                if (entity != null) {
                    // Read the content stream
                    InputStream instream = entity.getContent();
                    // convert content stream to a String
                    json = RestClient.convertStreamToString(instream);
                }


            } catch (JSONException | IOException e1) {


            }
            // Releases the client's connections whether the request succeeded or failed.
            client.getConnectionManager().shutdown();
            return json;
        }
        /**
         * Runs on the main thread: stops the spinner, parses the reply into rows and installs a
         * new adapter.
         */
        protected void onPostExecute(String results) {
            swipeLayout.setRefreshing(false);

            JSONArray jsonarray = null;

            //work dashboard
            try {
                // A bare array reply such as two objects in brackets parses to a two-element
                // array; an empty string or non-array reply throws JSONException.
                jsonarray = new JSONObject("{'MyWork':"+results+"}").getJSONArray("MyWork");


                // caching rowItems
                rowItems = new ArrayList<RowItemGeneral>();
                // Tracks whether any row survived the filter, so that "[]" or an all-closed reply
                // both fall back to the placeholder.
                boolean has_rows = false;

                // Reads the same keys as the result path, and likewise any missing required key
                // sends the whole reply to the catch.
                for (int i = 0; i < jsonarray.length(); i++) {
                    String sType = jsonarray.getJSONObject(i).getString("return_description6");
                    String sWoId = jsonarray.getJSONObject(i).getString("return_description4");
                    String sWoIdCaption = jsonarray.getJSONObject(i).getString("return_description3");
                    String sErrDesc = jsonarray.getJSONObject(i).getString("return_description22");
                    String sWoStatus = jsonarray.getJSONObject(i).getString("return_code");
                    String sFaultComment = jsonarray.getJSONObject(i).getString("return_description11");
                    String sOpertorLongitude = jsonarray.getJSONObject(i).getString("return_description14");
                    String sOpertorLatitude = jsonarray.getJSONObject(i).getString("return_description10");
                    String sDateVal = jsonarray.getJSONObject(i).getString("return_description2");
                    String sWoComplete = jsonarray.getJSONObject(i).getString("completed");
                    String sFailReportCode = jsonarray.getJSONObject(i).getString("return_description21");
                    String sWoService = jsonarray.getJSONObject(i).getString("service_type_code");
                    String sFaultCode = jsonarray.getJSONObject(i).getString("return_description10");
                    String sFaultDescription = jsonarray.getJSONObject(i).getString("return_description5");
                    String sPriorityLevel = jsonarray.getJSONObject(i).getString("priority_level");
                    String sAssignmentCode = jsonarray.getJSONObject(i).getString("rec_status");
                    String sSubErrorCode = jsonarray.getJSONObject(i).getString("return_description23");
                    String sSubErrorIndex = jsonarray.getJSONObject(i).getString("return_description24");
                    // Resets the shared field per row so one row's optional comment never carries
                    // into the next.
                    sFopComment = null;
                    if(jsonarray.getJSONObject(i).has("return_description25")) {
                        sFopComment = jsonarray.getJSONObject(i).getString("return_description25");
                    }
                    // Same title rule as the result path: "WO" and "WR" rows show the asset code
                    // and name, other types the location.
                    String sTitleDescription = "";
                    // work orders and requests show the asset, others the location
                    if("WO".equals(sType) || "WR".equals(sType)) {
                        sTitleDescription = "Asset: (" + sFaultCode + ") " + jsonarray.getJSONObject(i).getString("return_description9");
                    }else{
                        sTitleDescription = "Location: " + jsonarray.getJSONObject(i).getString("return_description");
                    }
                    // Kept rows are those not marked completed "1" and whose return_description21
                    // is not C, CA, CF, DA or DF; for example, a row with completed "0" and code
                    // "CP" is shown here.
                    if (!"C".equals(sFailReportCode) && !"1".equals(sWoComplete) && !"CA".equals(sFailReportCode) && !"CF".equals(sFailReportCode) && !"DA".equals(sFailReportCode) && !"DF".equals(sFailReportCode)) {
                        // As in the result path, i is the row's index in the server array, so gaps
                        // appear when earlier rows are filtered out.
                        RowItemGeneral item = new RowItemGeneral(sWoStatus, sType, sWoService, i, sTitleDescription, sDateVal, sSubErrorIndex, sWoComplete, sFailReportCode, sFaultCode, sWoId, sFaultDescription, sPriorityLevel, sAssignmentCode, sFaultComment, sOpertorLongitude, sFopComment);
                        rowItems.add(item);
                        has_rows = true;
                    }
                }

                // if empty then still add a blank row
                if(!has_rows){
                    // A new list is made rather than adding to the loop's list, though that list
                    // is empty on this path anyway.
                    rowItems = new ArrayList<RowItemGeneral>();
                    RowItemGeneral item = new RowItemGeneral("","","",0,"","","","","","","","","","","","","");
                    rowItems.add(item);
                }


                // A new adapter on every load, given the host activity's callback; this replaces
                // the one the search box and result path use.
                adapter = new StartStopTimeAdapter(mContext, rowItems, mTab1Callback);
                // Registers this fragment as the adapter's second callback, so the fragment's
                // onTaskDone and related methods can be reached from the rows.
                adapter.setCallback(hwStartStopTimeListFragment.this);



                // Setting an adapter resets the scroll position, which is why the saved state is
                // reapplied next.
                listView.setAdapter(adapter);


                // restore ListView state saved in onPause
                if(state != null) {
                    // Null until the first onPause, so the first load opens at the top.
                    listView.onRestoreInstanceState(state);
                }


                // Reapplies the current search so a refresh does not show unfiltered rows while
                // the box still holds text.
                String searchText = inputSearch.getText().toString();
                if (!"".equals(searchText) && searchText != null) {
                    adapter.getFilter().filter(inputSearch.getText().toString());
                }

            } catch (JSONException e) {
                // if empty then still add a blank row
                rowItems = new ArrayList<RowItemGeneral>();
                // This placeholder passes sixteen empty values, one fewer than the placeholder
                // built above.
                RowItemGeneral item = new RowItemGeneral("","","",0,"","","","","","","","","","","","");
                rowItems.add(item);

                // Even on a parse failure a new adapter is installed, so later refills by the
                // result path have an adapter to use.
                adapter = new StartStopTimeAdapter(mContext, rowItems, mTab1Callback);
                adapter.setCallback(hwStartStopTimeListFragment.this);
                listView.setAdapter(adapter);
            }
        }
    }
}
