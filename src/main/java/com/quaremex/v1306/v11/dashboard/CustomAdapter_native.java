/*
 * Backs a dashboard list of jobs: each row binds one RowItemGeneral, and its icons open web pages,
 * maps, photo upload and closing forms, or run status, message, assignment, approval and rejection
 * tasks. getView chooses which controls show from the module code, the status code and the
 * priority, and each listener captures final copies of that row's values. When a task reports
 * back, its callback refetches rows through GetWorkOrdersGroupByWoID, points both rowItem and
 * filteredRows at the result, reapplies the search box text through getFilter and notifies the
 * list. Picker chains share the fields dialog, the code lists, job_type_code and pDialog, so they
 * assume one chain runs at a time. setCallback must be called before rows are tapped, because
 * content, details and approval taps call myInterface.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmPopupWebViewInspectionWorkOrder;
import com.quaremex.v1306.hwmPopupWebViewMenu;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.DoesInspectionExist;
import com.quaremex.v1306.tasks.GetGISAssetQuery_a;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrdersGroupByWoID;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.SendMessages;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.tasks.SubmitMemberData;
import com.quaremex.v1306.tasks.SubmitMemberData_a;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.SwipeDetector;
import com.quaremex.v1306.v11.gis.GisActivityQuery3;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter_native extends BaseAdapter implements Filterable {

    /**
     * Platform line separator, read once from system properties when the class loads; it is public
     * and static, so all instances share the one value.
     */
    public static String newline = System.getProperty("line.separator");
    /**
     * Host callback, null until setCallback runs. Row-body taps report through myDataInterface,
     * and the details, approval and inspection screens start through myStartActivityForResult, so
     * the host, not this adapter, receives their results.
     */
    private StartActivityForResultInterface myInterface;
    /**
     * Dashboard setting read once in the constructor, empty when absent. When it is 42 or 4,
     * getView folds each status code except CP into OS; any other value leaves the row's status
     * code as it is.
     */
    final String DEF_DASHBOARD;

    /**
     * Comment box of the newest approval comment dialog. It is a field because the Submit listener
     * reads it after several nested callbacks; a second comment dialog built before Submit would
     * replace it.
     */
    private EditText txtComments;
    /**
     * Written for each job-type element while that picker loads, then overwritten by the picked
     * code, which job_type_code copies. The locals of the same name in the crew and task loops are
     * separate variables.
     */
    private String return_code;
    /**
     * Job type chosen in the first picker of the approval chain; held here until the final APPROVE
     * submit, which sends it as its last value.
     */
    private String job_type_code;
    /**
     * Handle of the picker dialog currently open. Each loader clears it, then creates and shows
     * its picker here, and item clicks close the picker through this field, so a second chain
     * started meanwhile would take over the handle.
     */
    private Dialog dialog;

    /**
     * Codes behind the picker rows, filled in the same order as the description array handed to
     * the ArrayAdapter, so the clicked position selects the matching code. Each list is rebuilt
     * from scratch every time its picker loads.
     */
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringTaskArrayList;
    private ArrayList<String> stringCrewArrayList;
    private ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Single progress dialog shared by all rows and chains, created lazily by showProgressDialog;
     * one dismiss hides it for all of them.
     */
    private ProgressDialog pDialog;

    /**
     * Search box found through the activity on every bind; refresh callbacks read its text to
     * reapply the filter after rows are refetched.
     */
    private EditText inputSearch;

    /**
     * Unfiltered rows. performFiltering reads only this list, so refresh callbacks replace it
     * before they start a filter.
     */
    private List<RowItemGeneral> rowItem;
    /**
     * Rows on screen: getCount, getItem and getView index into it, and refreshes pass it to
     * GetWorkOrdersGroupByWoID as the current set.
     */
    private List<RowItemGeneral> filteredRows;

    /**
     * Hosting activity, used for views, preferences, string resources, dialogs and starting
     * activities, and for finding the search box.
     */
    private FragmentActivity context;
    /**
     * Status code of the row bound last. Every bind overwrites it, so no listener reads this field
     * at click time; they use the final copy lStatusCode or the row stored in a view tag.
     */
    private String sStatusCode;
    /**
     * Row view from the latest bind. The info popup passes it to showAtLocation, where it supplies
     * the window and the popup is centered, so which row it is does not move the popup.
     */
    private View llView;
    /**
     * Newest info popup. Each info tap builds a fresh window and stores it here, and a close
     * button dismisses whatever this holds when it is clicked.
     */
    private PopupWindow mPopupWindow;
    private SwipeDetector swipeDetector;

    /**
     * Stores the host callback. Until it is called, myInterface is null and the taps that go
     * through it cannot reach the host.
     */
    public void setCallback(StartActivityForResultInterface p) {
        myInterface = p;
    }
    /**
     * Callback given to the constructor. Hold-status comment dialogs receive it, and after an
     * In-Route row is set On Site it is called with an empty result, OS and the job id, for module
     * WO only.
     */
    private SaveStatusTask.FragmentCallback Tab1Callback;
    private SubmitMemberData.MemberDataFragmentCallback MemberDataTab1Callback;

    /**
     * Keeps the caller's activity and list by reference; later refreshes replace both list fields
     * with new lists rather than changing this one in place.
     */
    public CustomAdapter_native(FragmentActivity context, List<RowItemGeneral> rowItem, SaveStatusTask.FragmentCallback callback) {
        this.context = context;
        this.rowItem = rowItem;
        // Both fields start as the same list object. Filtering keeps rowItem as the full list and
        // swaps only filteredRows.
        this.filteredRows = rowItem;
        this.Tab1Callback = callback;

        // Read at construction only, so a changed DEF_MOBILEDASHBOARD value reaches adapters
        // created after the change, not this one.
        SharedPreferences preferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        DEF_DASHBOARD = preferences.getString("DEF_MOBILEDASHBOARD", "");
    }

    /**
     * Counts the displayed rows, so an active search reduces the count and the list shows only
     * matches.
     */
    @Override
    public int getCount() {
        return filteredRows.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredRows.get(position);
    }

    /**
     * Uses the row position as its id, so ids follow positions: after a refetch or filter, id 0 is
     * whichever row is first.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps only the displayed list: rowItem, which the filter reads, is left as it is, and this
     * method makes no notify call itself.
     */
    public void setRowItems(List<RowItemGeneral> filteredRows){
        this.filteredRows = filteredRows;
    }

    /**
     * Binds one row. It reuses convertView or inflates list_group, reads the row's values into
     * locals, derives the title label, side color and visible controls from module code, status
     * code and priority, attaches listeners that capture final copies of those values, then fills
     * the text fields. A row without a job id shows only a message and returns early. A recycled
     * view keeps the visibility, colors and listeners of its last bind wherever this bind sets
     * nothing.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /* Get EditTexts */
        inputSearch = (EditText)context.findViewById(R.id.inputSearch);

        // Read on every bind; only the In-Route barcode tap uses it, and a stored value of YES
        // makes that tap do nothing.
        SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String accessBarcode = loginpreferences.getString("access_barcode", "");

        View dashboardView;
        // A recycled convertView still carries the state of the row it showed before, which is why
        // most checks below set visibility in both arms.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dashboardView = inflater.inflate(R.layout.list_group, null);
        }
        else{
            dashboardView = convertView;
        }
        // Overwritten on every bind, so after the list scrolls it refers to whichever row was
        // bound last, not the one whose info icon is tapped.
        this.llView = dashboardView;

        RowItemGeneral rowItemGeneral = filteredRows.get(position);

        /* Bind the row controls */
        TextView title = (TextView) dashboardView.findViewById(R.id.title);
        TextView txt1 = (TextView) dashboardView.findViewById(R.id.txt1);
        TextView txt2 = (TextView) dashboardView.findViewById(R.id.txt2);
        TextView txt3 = (TextView) dashboardView.findViewById(R.id.txt3);
        TextView txt4 = (TextView) dashboardView.findViewById(R.id.txt4);
        TextView txt7 = (TextView) dashboardView.findViewById(R.id.txt7);
        TextView txt8 = (TextView) dashboardView.findViewById(R.id.txt8);
        TextView txt9 = (TextView) dashboardView.findViewById(R.id.txt9);
        TextView txtRequestDate = (TextView) dashboardView.findViewById(R.id.txtRequestDate);
        TextView txtDueDate = (TextView) dashboardView.findViewById(R.id.txtDueDate);
        LinearLayout llPriority = (LinearLayout) dashboardView.findViewById(R.id.llPriority);
        LinearLayout llDates = (LinearLayout) dashboardView.findViewById(R.id.llDates);
        // Shown on every bind; the request and due date texts inside it are shown or hidden
        // separately below.
        llDates.setVisibility(View.VISIBLE);
        ImageView iconWorker = (ImageView) dashboardView.findViewById(R.id.iconWorker);
        ImageView magnifyIcon = (ImageView) dashboardView.findViewById(R.id.iconMagnify);
        ImageView iconReject = (ImageView) dashboardView.findViewById(R.id.iconReject);
        ImageView cameraIcon = (ImageView) dashboardView.findViewById(R.id.iconCamera);
        ImageView barcodeIcon = (ImageView) dashboardView.findViewById(R.id.iconBarcode);
        ImageView detailsIcon = (ImageView) dashboardView.findViewById(R.id.iconDetails);
        ImageView locationIcon = (ImageView) dashboardView.findViewById(R.id.iconLocation);
        ImageView iconCustomerInfo = (ImageView) dashboardView.findViewById(R.id.iconCustomerInfo);
        ImageView holdIcon = (ImageView) dashboardView.findViewById(R.id.iconHold);
        FrameLayout flMain = (FrameLayout) dashboardView.findViewById(R.id.flMain);
        LinearLayout llActions = (LinearLayout) dashboardView.findViewById(R.id.llActions);
        LinearLayout llStatusBar = (LinearLayout) dashboardView.findViewById(R.id.llStatusBar);
        LinearLayout llContent = (LinearLayout) dashboardView.findViewById(R.id.llContent);
        TextView statusCodeView = (TextView) dashboardView.findViewById(R.id.txtstatuscode);
        TextView statusView = (TextView) dashboardView.findViewById(R.id.txtstatus);
        View llview = dashboardView.findViewById(R.id.llview);
        // The completed-status branch hides this view, so it is made visible here before the
        // branches run; otherwise a recycled completed row would keep it hidden for the next row.
        llview.setVisibility(View.VISIBLE);
        ImageView iconStatus = (ImageView) dashboardView.findViewById(R.id.iconStatus);
        ImageView infoIcon = (ImageView) dashboardView.findViewById(R.id.iconInfo);


        // Example: with DEF_DASHBOARD 42, a Txt5 of IR, H or null becomes OS, so the row takes the
        // camera and details branch, while CP stays CP. With any other setting Txt5 passes through
        // unchanged, null included, and a null then falls to the In-Route status bar.
        if ("42".equals(DEF_DASHBOARD) || "4".equals(DEF_DASHBOARD)) {
            sStatusCode = rowItemGeneral.getTxt5();
            if (!"CP".equals(sStatusCode)) {
                sStatusCode = "OS";
            }
        } else {
            sStatusCode = rowItemGeneral.getTxt5(); // Status Code.
        }

        // String concatenation turns a null Txt2 or Txt4 into the text null after the label.
        String taskText = "Task: " + rowItemGeneral.getTxt2();
        String priorityText = "Priority: " + rowItemGeneral.getTxt4();
        final String status = rowItemGeneral.getStatus();
        String sTxt1 = rowItemGeneral.getTxt1();
        // The row title is the job id; the requests, intent extras and URLs below use it as such.
        final String lWOID = rowItemGeneral.getTitle();
        final String serviceTypeCode = rowItemGeneral.getServiceTypeCode();
        final String lModuleCode = rowItemGeneral.getModuleCode();
        String rec_status = rowItemGeneral.getRec_status();
        // Txt6 is passed on only by the row-body tap, to myDataInterface.
        final String asset_code = rowItemGeneral.getTxt6();
        final String sTxt7 = rowItemGeneral.getTxt7();
        final String sTxt8 = rowItemGeneral.getTxt8();
        final String priority = rowItemGeneral.getPriority();
        final String latitude = rowItemGeneral.getLatitude();
        final String lLongitude = rowItemGeneral.getLongitude();
        final String lRecID = rowItemGeneral.getRecID();

        final String request_date = rowItemGeneral.getRequest_date();
        final String due_date = rowItemGeneral.getDue_date();

        String wo_type = rowItemGeneral.getWo_type();
        String planner_notes = rowItemGeneral.getPlanner_notes();
        // The label is the id plus a suffix picked by module: SR gives SR, SO gives WO, WO gives
        // wo_type or CM when that is empty or null, WR gives WR, and any other module, null
        // included, gives SO. Example: id 1042 in module SO shows 1042WO; in module WO with an
        // empty wo_type it shows 1042CM.
        String woLabel;
        if ("SR".equals(lModuleCode)) {
            woLabel = rowItemGeneral.getTitle() + "SR";
        } else {
            if ("SO".equals(lModuleCode)) {
                woLabel = rowItemGeneral.getTitle() + "WO";
            } else {
                if ("WO".equals(lModuleCode)) {
                    // Calling equals on the literal first means a null wo_type reaches the null
                    // test without throwing; the same pattern guards the dates and coordinates
                    // below.
                    if ("".equals(wo_type) || wo_type == null) {
                        woLabel = rowItemGeneral.getTitle() + "CM";
                    } else {
                        woLabel = rowItemGeneral.getTitle() + wo_type;
                    }
                } else {
                    if ("WR".equals(lModuleCode)) {
                        woLabel = rowItemGeneral.getTitle() + "WR";
                    } else {
                        woLabel = rowItemGeneral.getTitle() + "SO";
                    }
                }
            }
        }

        // Hidden when empty or null, so a recycled row does not keep the previous row's date; the
        // due date follows the same rule.
        if (!"".equals(request_date) && request_date != null) {
            txtRequestDate.setVisibility(View.VISIBLE);
            txtRequestDate.setText("Requested: " + request_date);
        } else {
            txtRequestDate.setVisibility(View.GONE);
        }

        if (!"".equals(due_date) && due_date != null) {
            txtDueDate.setVisibility(View.VISIBLE);
            txtDueDate.setText("Due: " + due_date);
        } else {
            txtDueDate.setVisibility(View.GONE);
        }



        // The text null counts as a missing id, like a real null. The row then shows only the
        // status bar with the message and returns before the title, text fields and most listeners
        // are set.
        if ("".equals(lWOID) || "null".equals(lWOID) || lWOID == null) {
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.GONE);
            detailsIcon.setVisibility(View.GONE);
            barcodeIcon.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            iconStatus.setVisibility(View.GONE);
            magnifyIcon.setVisibility(View.GONE);
            statusCodeView.setText("You have no assigned jobs");

            return dashboardView;
        }

        // Set the backgroundColor of the left panel and font color.
        if ("CP".equals(sStatusCode)) {
            llPriority.setBackgroundColor(Color.argb(255, 87, 173, 79));
            txt4.setTextColor(Color.argb(255, 87, 173, 79));
        } else if ("E".equals(priority)) {
            llPriority.setBackgroundColor(Color.RED);
            txt4.setTextColor(Color.RED);
        } else if ("P".equals(priority)) {
            llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
            txt4.setTextColor(Color.argb(255, 255, 204, 51));
        } else if ("R".equals(priority)) {
            llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
            txt4.setTextColor(Color.argb(255, 0, 61, 245));
        }

        // Only latitude is tested; a row with a latitude but no longitude still shows the icon and
        // passes its null or empty longitude to the map screen.
        if (!"".equals(latitude) && latitude != null) {
            locationIcon.setVisibility(View.VISIBLE);
            final String lLatitude = latitude;
            locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gisAssetIntent = new Intent(context, GisActivityQuery3.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wo_id", lWOID);
                    bundle.putString("module_code", lModuleCode);
                    bundle.putString("latitude", lLatitude);
                    bundle.putString("longitude", lLongitude);
                    gisAssetIntent.putExtras(bundle);
                    context.startActivity(gisAssetIntent);
                }
            });
        } else {
            locationIcon.setVisibility(View.GONE);
        }

        final String lLatitude = latitude;
        // A tap on the row body hands id, module, asset code and coordinates to the host; it calls
        // myInterface directly, so setCallback must have run.
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myInterface.myDataInterface(lWOID, lModuleCode, asset_code, lLatitude, lLongitude);
            }
        });


        // Each tap inflates popup_action_menu into a new PopupWindow sized to its content; the
        // module and coordinates captured for this row decide which menu entries appear.
        infoIcon.setVisibility(View.VISIBLE);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vPopupView = inflater.inflate(R.layout.popup_action_menu, null);
                mPopupWindow = new PopupWindow(vPopupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                mPopupWindow.setOutsideTouchable(true);
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                // setElevation exists only from API 21, so older devices show the popup without
                // the raised shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(5.0f);
                }

                // -- Popup Menu Related Code -- //
                //Close Button
                ImageButton imageBtnClosePopup = (ImageButton) vPopupView.findViewById(R.id.ib_close);
                ImageView iconMsg_p = (ImageView)  vPopupView.findViewById(R.id.iconMsg);
                ImageView iconLocation_p = (ImageView) vPopupView.findViewById(R.id.iconLocation);
                ImageView iconAssign = (ImageView) vPopupView.findViewById(R.id.iconAssign);
                LinearLayout llLocation = (LinearLayout) vPopupView.findViewById(R.id.llLocation);
                LinearLayout llMsg = (LinearLayout) vPopupView.findViewById(R.id.llMsg);
                LinearLayout llAssign = (LinearLayout) vPopupView.findViewById(R.id.llAssign);

                LinearLayout llCustomerInfo = (LinearLayout) vPopupView.findViewById(R.id.llCustomerInfo);
                ImageView iconCustomerInfo = (ImageView) vPopupView.findViewById(R.id.iconCustomerInfo);
                LinearLayout llLICOMENTS = (LinearLayout) vPopupView.findViewById(R.id.llLICOMENTS);

                // Closes the popup held in the field, which is this one unless another info tap
                // has replaced it since.
                imageBtnClosePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss the popup window
                        mPopupWindow.dismiss();
                    }
                });

                // Customer info is offered for SO and SR. SO passes the id as woID and SR as
                // callID to the same so_request_approve page, opened in hwmPopupWebView without
                // waiting for a result.
                if ("SO".equals(lModuleCode) || "SR".equals(lModuleCode)) {
                    llCustomerInfo.setVisibility(View.VISIBLE);


                    iconCustomerInfo.setVisibility(View.VISIBLE);
                    iconCustomerInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Main URL.
                            SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                            // Base URL from membership_data; the page path comes from a string
                            // resource and the query is appended, so SO job 1042 yields base, then
                            // path, then ?action=MOBILE&woID=1042.
                            String memberUrl = settings.getString("member_url", null);
                            SharedPreferences preferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            String memberID = preferences.getString("memberID", null);

                            Intent intent = new Intent(context, hwmPopupWebView.class);
                            Bundle bundle = new Bundle();
                            if ("SO".equals(lModuleCode)) {
                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_request_approve) + "?action=MOBILE&woID=" + lWOID);
                            } else {
                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_request_approve) + "?action=MOBILE&callID=" + lWOID);
                            }
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    llCustomerInfo.setVisibility(View.GONE);
                }


                // Crew reassignment is offered for SO and WO. The tap loads dept_crew, shows a
                // picker, sends ASSIGN with the chosen crew code, and on SUCCESS refetches the
                // rows.
                if ("SO".equals(lModuleCode) || "WO".equals(lModuleCode)) {
                    llAssign.setVisibility(View.VISIBLE);

                    iconAssign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loads the department crews with an empty filter value; the picker is
                            // built in the callback once the reply arrives.
                            new GetMemberData(context, "dept_crew", "", new GetMemberData.FragmentCallback() {
                                @Override
                                public void onTaskDone(String results) {
                                    try {
                                        SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                        // The reply is expected to be a bare JSON array; wrapping
                                        // it as the MemberData value lets JSONObject parse it, and
                                        // org.json accepts the single-quoted key. A reply that is
                                        // not an array throws, the catch only logs it, and no
                                        // picker appears.
                                        String jsonString = "{'MemberData':" + results + "}";
                                        JSONObject jsonObj = new JSONObject(jsonString);
                                        JSONArray results1 = jsonObj.getJSONArray("MemberData");
                                        // Descriptions go into this array at the same index as
                                        // their codes go into the list, which keeps the picked row
                                        // and its code aligned.
                                        String[] return_desc_array = new String[results1.length()];
                                        ListView memberDataListData = new ListView(context);
                                        stringCrewArrayList = new ArrayList<String>();
                                        dialog = null;
                                        for (int i = 0; i < results1.length(); i++) {
                                            String return_code = results1.getJSONObject(i).getString("return_code");
                                            String return_description = results1.getJSONObject(i).getString("return_description");
                                            stringCrewArrayList.add(return_code);
                                            return_desc_array[i] = return_description;

                                            // The listener is assigned on every pass of the loop
                                            // and each assignment replaces the previous one; the
                                            // one kept reads the code list at click time, so the
                                            // outcome matches setting it once.
                                            memberDataListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

                                                    // The list is copied to an array only to index it.
                                                    // It is read from the field at click time, so it
                                                    // must still hold this picker's codes then.
                                                    String[] task_code_array = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
                                                    final String crew_code = task_code_array[which];

                                                    // By click time the field holds the picker created
                                                    // after the loop; the null test covers a field
                                                    // another chain has just cleared.
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }


                                                    // The values are the row's module, action ASSIGN,
                                                    // the crew code, an empty value and the job id, so
                                                    // SO and WO rows reassign through the same call.
                                                    new SubmitMemberData(context, lModuleCode, "ASSIGN", crew_code, "", lWOID, new SubmitMemberData.MemberDataFragmentCallback() {

                                                        @Override
                                                        public void onSaveDone(String results, String p_module_code) {

                                                            try {
                                                                JSONObject jobj = new JSONObject(results);
                                                                String p_return_message = jobj.getString("return_message");

                                                                // Any return_message other than SUCCESS is shown
                                                                // verbatim as the error text; a reply without
                                                                // return_message throws and is only logged.
                                                                if (!"SUCCESS".equals(p_return_message)) {
                                                                    //Dialog fail alert
                                                                    alertNotification(context, "Oops!", p_return_message);
                                                                } else {
                                                                    //Dialog success alert.
                                                                    alertNotification(context, "Confirmation", "Work Order reassigned successfully.");

                                                                    // Refresh The Grid
                                                                    new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                                                        @Override
                                                                        public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                                                            try {

                                                                                // Both fields point at the refetched list before
                                                                                // filtering because performFiltering reads rowItem;
                                                                                // the filter then publishes its matches into
                                                                                // filteredRows on the UI thread.
                                                                                filteredRows = results;
                                                                                rowItem = filteredRows;
                                                                                if (inputSearch != null)
                                                                                    getFilter().filter(inputSearch.getText().toString());
                                                                                // Runs at once with the unfiltered list;
                                                                                // publishResults notifies again when matching
                                                                                // finishes, so the list can briefly show all rows.
                                                                                notifyDataSetChanged();
                                                                            } catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }).execute();
                                                                }

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).execute();
                                                }
                                            });
                                        }
                                        // Built after the loop so the adapter gets the full
                                        // description array; an empty reply shows a titled picker
                                        // with no rows.
                                        AlertDialog.Builder builderCrew = new AlertDialog.Builder(context);
                                        builderCrew.setTitle("Reassign Crew");
                                        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, return_desc_array);
                                        memberDataListData.setAdapter(listAdapter);
                                        builderCrew.setView(memberDataListData);
                                        dialog = builderCrew.create();
                                        dialog.show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).execute();
                        }
                    });

                } else {
                    llAssign.setVisibility(View.GONE);
                }

                // Messaging is offered for every module except WR: the message icon sends COMMENT
                // and the supervisor row sends SUPERVISOR, both through alertDialogMessage. WR
                // hides both rows.
                if (!"WR".equals(lModuleCode)) {
                    llMsg.setVisibility(View.VISIBLE);

                    iconMsg_p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogMessage(context, lWOID, lModuleCode, "COMMENT");
                        }
                    });

                    llLICOMENTS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogMessage(context, lWOID, lModuleCode, "SUPERVISOR");
                        }
                    });
                } else {
                    llMsg.setVisibility(View.GONE);
                    llLICOMENTS.setVisibility(View.GONE);
                }

                // Same test and extras as the row's own location icon, so the popup entry and the
                // row icon open the map screen with the same values.
                if (!"".equals(lLatitude) && lLatitude != null) {
                    llLocation.setVisibility(View.VISIBLE);
                    iconLocation_p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent gisAssetIntent = new Intent(context, GisActivityQuery3.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("wo_id", lWOID);
                            bundle.putString("module_code", lModuleCode);
                            bundle.putString("latitude", lLatitude);
                            bundle.putString("longitude", lLongitude);
                            gisAssetIntent.putExtras(bundle);
                            context.startActivity(gisAssetIntent);
                        }
                    });
                } else {
                    llLocation.setVisibility(View.GONE);
                }
                // Centered in the window that llView belongs to, with zero offsets.
                mPopupWindow.showAtLocation(llView, Gravity.CENTER, 0, 0);
            }
        });



        // -- Hide or Unhide view controls based on module and status. -- //
        if("SR".equals(lModuleCode)) {
            // A rejected request, rec_status R, shows only the REJECTED bar with the action icons
            // hidden; WR rows follow the same rule below.
            if("R".equals(rec_status)) {
                llActions.setVisibility(View.GONE);
                llStatusBar.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
                barcodeIcon.setVisibility(View.GONE);
                iconReject.setVisibility(View.GONE);
                iconWorker.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.GONE);
                magnifyIcon.setVisibility(View.GONE);
                statusCodeView.setText("REJECTED");
            }
            else{
                // Open requests show the action bar with the details icon; the other icons are
                // hidden in this arm.
                llActions.setVisibility(View.VISIBLE);
                llStatusBar.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.VISIBLE);

                // Opens the so_request_approve page for this call id through the host with request
                // code 23 and dashboard_mode RELOAD_DASHBOARD; the host's result handler decides
                // what happens afterwards.
                detailsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Main URL.
                        SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                        String memberUrl = settings.getString("member_url", null);
                        SharedPreferences preferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                        String memberID = preferences.getString("memberID", null);

                        Intent intent = new Intent(context, hwmPopupWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                        bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_request_approve) + "?action=MOBILE&callID=" + lWOID);
                        intent.putExtras(bundle);
                        myInterface.myStartActivityForResult(intent, 23);
                    }
                });

                barcodeIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                holdIcon.setVisibility(View.GONE);
                magnifyIcon.setVisibility(View.GONE);
                iconWorker.setVisibility(View.GONE);


                // Approval chain: job type, then tasks for that job type, then crew, then a
                // comment dialog, then APPROVE. Each step loads a list with GetMemberData, shows a
                // picker and starts the next load from its item click, and the steps share dialog,
                // the code lists and job_type_code through fields.
                iconWorker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Shown before the job-type load; the callback dismisses it after the
                        // picker is shown or after parsing fails.
                        showProgressDialog();
                        new GetMemberData(context, "job_type", "", new GetMemberData.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results) {
                                try {
                                    SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor loginprefsEditor = loginpreferences.edit();

                                    // Same wrapping as the crew reply: the bare array becomes the
                                    // MemberData value so it can be parsed.
                                    String jsonString = "{'MemberData':" + results + "}";
                                    JSONObject jsonObj = new JSONObject(jsonString);
                                    JSONArray results1 = jsonObj.getJSONArray("MemberData");
                                    String[] return_desc_array = new String[results1.length()];
                                    ListView memberDataListData = new ListView(context);
                                    stringJobTypeArrayList = new ArrayList<String>();
                                    dialog = null;
                                    for (int i = 0; i < results1.length(); i++) {
                                        // Overwritten once per element while loading; only the
                                        // value set by the click below matters afterwards.
                                        return_code = results1.getJSONObject(i).getString("return_code");
                                        String return_description = results1.getJSONObject(i).getString("return_description");
                                        stringJobTypeArrayList.add(return_code);
                                        return_desc_array[i] = return_description;
                                        memberDataListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

                                                if (dialog != null) {
                                                    dialog.cancel();
                                                }

                                                String[] job_type_code_array = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
                                                // Example: if the picker lists three job types and
                                                // the second row is tapped, which is 1, the second
                                                // code from stringJobTypeArrayList becomes the job
                                                // type.
                                                return_code = job_type_code_array[which];
                                                job_type_code = return_code;

                                                showProgressDialog();
                                                // The chosen job type is passed as the query value,
                                                // so the task list holds only tasks for that type.
                                                new GetMemberData(context, "task_by_job_type", return_code, new GetMemberData.FragmentCallback() {
                                                    @Override
                                                    public void onTaskDone(String outputResults) {
                                                        try {
                                                            SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor loginprefsEditor = loginpreferences.edit();

                                                            // The task reply is parsed the same way; its locals
                                                            // shadow the outer names, so the job-type array and
                                                            // list are left untouched.
                                                            String jsonString = "{'MemberData':" + outputResults + "}";
                                                            JSONObject jsonObj = new JSONObject(jsonString);
                                                            JSONArray results1 = jsonObj.getJSONArray("MemberData");
                                                            String[] return_desc_array = new String[results1.length()];
                                                            ListView memberDataListData = new ListView(context);
                                                            stringTaskArrayList = new ArrayList<String>();
                                                            dialog = null;
                                                            for (int i = 0; i < results1.length(); i++) {
                                                                String return_code = results1.getJSONObject(i).getString("return_code");
                                                                String return_description = results1.getJSONObject(i).getString("return_description");
                                                                stringTaskArrayList.add(return_code);
                                                                return_desc_array[i] = return_description;

                                                                memberDataListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

                                                                        // Example: tapping position 0 takes the first task
                                                                        // code; task_code is final so the crew and comment
                                                                        // listeners can capture it.
                                                                        String[] task_code_array = stringTaskArrayList.toArray(new String[stringTaskArrayList.size()]);
                                                                        final String task_code = task_code_array[which];
                                                                        if (dialog != null) {
                                                                            dialog.cancel();
                                                                        }

                                                                        // The progress dialog shown here stays up through
                                                                        // the crew picker and the comment dialog. It is
                                                                        // dismissed after the APPROVE reply arrives, when Go
                                                                        // Back is pressed, or when the crew list fails or
                                                                        // its picker is cancelled.
                                                                        showProgressDialog();
                                                                        // Uses the same dept_crew query as reassignment,
                                                                        // with an empty filter value.
                                                                        new GetMemberData(context, "dept_crew", "", new GetMemberData.FragmentCallback() {
                                                                            @Override
                                                                            public void onTaskDone(String results) {
                                                                                try {
                                                                                    SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                                                                    SharedPreferences.Editor loginprefsEditor = loginpreferences.edit();

                                                                                    // Same parsing for the crew list;
                                                                                    // stringCrewArrayList is rebuilt here and also by
                                                                                    // the reassign menu, which shares the field.
                                                                                    String jsonString = "{'MemberData':" + results + "}";
                                                                                    JSONObject jsonObj = new JSONObject(jsonString);
                                                                                    JSONArray results1 = jsonObj.getJSONArray("MemberData");
                                                                                    String[] return_desc_array = new String[results1.length()];
                                                                                    ListView memberDataListData = new ListView(context);
                                                                                    stringCrewArrayList = new ArrayList<String>();
                                                                                    dialog = null;
                                                                                    for (int i = 0; i < results1.length(); i++) {
                                                                                        String return_code = results1.getJSONObject(i).getString("return_code");
                                                                                        String return_description = results1.getJSONObject(i).getString("return_description");
                                                                                        stringCrewArrayList.add(return_code);
                                                                                        return_desc_array[i] = return_description;
                                                                                        memberDataListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                                            @Override
                                                                                            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

                                                                                                // The crew code is read from the list by position at
                                                                                                // click time, as in the reassign menu.
                                                                                                String[] task_code_array = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
                                                                                                final String crew_code = task_code_array[which];

                                                                                                if (dialog != null) {
                                                                                                    // dismiss, not cancel, so the progress dialog stays up.
                                                                                                    dialog.dismiss();
                                                                                                }

                                                                                                // Comment dialog for the approval; it inflates
                                                                                                // popup_comment_b and keeps its comment box in
                                                                                                // txtComments.
                                                                                                AlertDialog.Builder builderGroup = new AlertDialog.Builder(context);
                                                                                                LayoutInflater inflater = context.getLayoutInflater();
                                                                                                final View dialogView = inflater.inflate(R.layout.popup_comment_b, null);
                                                                                                txtComments = (EditText) dialogView.findViewById(R.id.txtComments);
                                                                                                builderGroup.setView(dialogView);
                                                                                                builderGroup.setTitle("Enter Comments");
                                                                                                builderGroup.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(DialogInterface dialog, int id) {

                                                                                                        // Sent as typed; unlike the message and status
                                                                                                        // dialogs, this text is not upper-cased and its
                                                                                                        // single quotes are not replaced.
                                                                                                        String comments = txtComments.getText().toString();

                                                                                                        // The module is fixed to SR. The other values are
                                                                                                        // crew code, task code, job id, comments and job
                                                                                                        // type, captured or read from fields set by the
                                                                                                        // earlier steps.
                                                                                                        new SubmitMemberData_a(context, "SR", "APPROVE", crew_code, task_code, lWOID, comments, job_type_code, new SubmitMemberData_a.MemberDataFragmentCallback() {
                                                                                                            @Override
                                                                                                            public void onSaveDone(String results, String p_module_code) {

                                                                                                                try {
                                                                                                                    JSONObject jobj = new JSONObject(results);
                                                                                                                    String p_return_message = jobj.getString("return_message");
                                                                                                                    p_return_message = p_return_message.toString();

                                                                                                                    // Failure shows the server's message and hides the
                                                                                                                    // progress dialog at once. On success the
                                                                                                                    // confirmation is shown, the refresh starts, and the
                                                                                                                    // progress dialog is hidden without waiting for the
                                                                                                                    // refresh.
                                                                                                                    if (!"SUCCESS".equals(p_return_message)) {
                                                                                                                        //Dialog fail alert
                                                                                                                        alertNotification(context, "Oops!", p_return_message);
                                                                                                                        dismissProgressDialog();
                                                                                                                        return;
                                                                                                                    }
                                                                                                                    //Dialog success alert.
                                                                                                                    alertNotification(context, "Confirmation", "Request approved successfully.");


                                                                                                                    // Refresh The Grid
                                                                                                                    new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                                                                                                        @Override
                                                                                                                        public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                                                                                                            // Replaces both lists with the refetched rows;
                                                                                                                            // rowItem is set before the filter that reads it.
                                                                                                                            filteredRows = results;
                                                                                                                            rowItem = filteredRows;
                                                                                                                            getFilter().filter(inputSearch.getText().toString());
                                                                                                                            notifyDataSetChanged();
                                                                                                                        }
                                                                                                                    }).execute();
                                                                                                                } catch (JSONException e) {
                                                                                                                    e.printStackTrace();
                                                                                                                }
                                                                                                                // Reached on success and after a parse failure, so
                                                                                                                // the progress dialog does not stay up in either
                                                                                                                // case.
                                                                                                                dismissProgressDialog();
                                                                                                            }
                                                                                                        }).execute();
                                                                                                        // This dialog is the listener's parameter, the
                                                                                                        // comment dialog, not the field; it closes as soon
                                                                                                        // as the submit starts, before any reply.
                                                                                                        dialog.cancel();
                                                                                                    }
                                                                                                });
                                                                                                builderGroup.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                                        dismissProgressDialog();
                                                                                                        dialog.cancel();
                                                                                                    }
                                                                                                });
                                                                                                // Not cancellable, so only Submit or Go Back close
                                                                                                // it, and both hide the progress dialog, Submit once
                                                                                                // the reply arrives.
                                                                                                builderGroup.setCancelable(false);
                                                                                                builderGroup.show();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                    AlertDialog.Builder builderCrew = new AlertDialog.Builder(context);
                                                                                    builderCrew.setTitle("Select a Crew");
                                                                                    ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, return_desc_array);
                                                                                    memberDataListData.setAdapter(listAdapter);
                                                                                    builderCrew.setView(memberDataListData);
                                                                                    // Reached when the picker is cancelled, by back
                                                                                    // press or a cancel call, but not by dismiss; that
                                                                                    // difference is what lets the crew pick keep the
                                                                                    // progress dialog up.
                                                                                    builderCrew.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                                        @Override
                                                                                        public void onCancel(DialogInterface d) {
                                                                                            dismissProgressDialog();
                                                                                        }
                                                                                    });
                                                                                    // Stored in the field so the crew click can close
                                                                                    // it.
                                                                                    dialog = builderCrew.create();
                                                                                    dialog.show();
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                    dismissProgressDialog();
                                                                                }
                                                                            }
                                                                        }).execute();
                                                                    }
                                                                });
                                                            }
                                                            // Task picker, shown once its list is filled.
                                                            AlertDialog.Builder builderTask = new AlertDialog.Builder(context);
                                                            builderTask.setTitle("Select a Task");
                                                            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, return_desc_array);
                                                            memberDataListData.setAdapter(listAdapter);
                                                            builderTask.setView(memberDataListData);
                                                            dialog = builderTask.create();
                                                            dialog.show();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Hides the progress shown for the task load once
                                                        // the task picker is up; picking a task shows it
                                                        // again for the crew load.
                                                        dismissProgressDialog();
                                                    }
                                                }).execute();
                                            }
                                        });
                                    }
                                    // First picker of the chain, listing the job types.
                                    AlertDialog.Builder builderJobType = new AlertDialog.Builder(context);
                                    builderJobType.setTitle("Select a Job Type");
                                    ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, return_desc_array);
                                    memberDataListData.setAdapter(listAdapter);
                                    builderJobType.setView(memberDataListData);
                                    dialog = builderJobType.create();
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dismissProgressDialog();
                            }
                        }).execute();
                    }
                });


                iconReject.setVisibility(View.GONE);
                // Reject asks for confirmation in alertReject, which sends REJECT for this id with
                // module SR.
                iconReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertReject(lWOID);
                    }
                });
            }
        }
        else if("WR".equals(lModuleCode)) {
            // A rejected WR row shows only the REJECTED bar, as for SR.
            if("R".equals(rec_status)) {
                llActions.setVisibility(View.GONE);
                llStatusBar.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
                barcodeIcon.setVisibility(View.GONE);
                iconReject.setVisibility(View.GONE);
                iconWorker.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.GONE);
                magnifyIcon.setVisibility(View.GONE);
                statusCodeView.setText("REJECTED");
            }
            else{
                llActions.setVisibility(View.VISIBLE);
                llStatusBar.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.VISIBLE);

                // WR details open the wo_request_approve page with module WR and the id as soWoID,
                // through the host with request code 23.
                detailsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Main URL.
                        SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                        String memberUrl = settings.getString("member_url", null);
                        SharedPreferences preferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                        String memberID = preferences.getString("memberID", null);

                        Intent intent = new Intent(context, hwmPopupWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                        bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_request_approve) + "?module=WR&soWoID=" + lWOID);
                        intent.putExtras(bundle);
                        myInterface.myStartActivityForResult(intent, 23);
                    }
                });


                barcodeIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                holdIcon.setVisibility(View.GONE);
                magnifyIcon.setVisibility(View.GONE);
                iconWorker.setVisibility(View.GONE);
                iconReject.setVisibility(View.GONE);

                iconReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertReject(lWOID);
                    }
                });
            }
        }
        else{
            // SO, WO and any other module land here; the worker and reject icons are hidden for
            // all of them.
            iconWorker.setVisibility(View.GONE);
            iconReject.setVisibility(View.GONE);

            if("SO".equals(lModuleCode)) {
                // SO rows get the inspection page for this id in hwmPopupWebView; other modules
                // hide the icon.
                magnifyIcon.setVisibility(View.VISIBLE);
                magnifyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Main URL.
                        SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                        String memberUrl = settings.getString("member_url", null);
                        SharedPreferences preferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                        String memberID = preferences.getString("memberID", null);

                        Intent intent = new Intent(context, hwmPopupWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.inspect) + "?action=INSPECTION&uReq=" + lWOID);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
            else{
                magnifyIcon.setVisibility(View.GONE);
            }

            // Hold is offered for IR and OS. The tap loads the status list, shows a picker, and
            // sends the chosen status code with a required reason through alertDialogComments.
            if ("IR".equals(sStatusCode)  || "OS".equals(sStatusCode)) {
                holdIcon.setVisibility(View.VISIBLE);

                holdIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showProgressDialog();
                        // Loads the status list with an empty filter value.
                        new GetMemberData(context, "status", "", new GetMemberData.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results) {
                                try {
                                    // Dismissed before parsing, so the progress dialog closes even
                                    // when the reply cannot be read.
                                    dismissProgressDialog();
                                    SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor loginprefsEditor = loginpreferences.edit();

                                    String jsonString = "{'MemberData':" + results + "}";
                                    JSONObject jsonObj = new JSONObject(jsonString);
                                    JSONArray results1 = jsonObj.getJSONArray("MemberData");
                                    String[] return_desc_array = new String[results1.length()];
                                    ListView memberDataListData = new ListView(context);
                                    stringMarkerStatusArrayList = new ArrayList<String>();
                                    dialog = null;
                                    for (int i = 0; i < results1.length(); i++) {
                                        String markerStatusCodeDesc = results1.getJSONObject(i).getString("return_code");
                                        String markerStatusDesc = results1.getJSONObject(i).getString("return_description");
                                        stringMarkerStatusArrayList.add(markerStatusCodeDesc);
                                        return_desc_array[i] = markerStatusDesc;
                                        memberDataListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                                                // Same position-to-code lookup as the other pickers,
                                                // using this picker's own list field.
                                                String[] markerStatusCodeArray = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                final String markerStatusCodeDesc = markerStatusCodeArray[which];

                                                if (dialog != null) {
                                                    dialog.cancel();
                                                }
                                                // The status change itself is sent from the comment
                                                // dialog, once a reason has been entered.
                                                alertDialogComments(context, lWOID, lModuleCode, markerStatusCodeDesc, Tab1Callback);
                                            }
                                        });
                                    }
                                    AlertDialog.Builder builderStatus = new AlertDialog.Builder(context);
                                    builderStatus.setTitle("Select a Status");
                                    ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, return_desc_array);
                                    memberDataListData.setAdapter(listAdapter);
                                    builderStatus.setView(memberDataListData);
                                    dialog = builderStatus.create();
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).execute();
                    }
                });
            }
            else {
                holdIcon.setVisibility(View.GONE);
            }


            // In-Route rows show the barcode icon and the in-route status image; the tap moves the
            // job On Site.
            if ("IR".equals(sStatusCode)) {
                llActions.setVisibility(View.VISIBLE);
                llStatusBar.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
                magnifyIcon.setVisibility(View.GONE);
                barcodeIcon.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.VISIBLE);
                iconStatus.setImageResource(R.drawable.ic_in_route);
                // The tag ties this row to the icon; the listener itself uses the captured finals.
                barcodeIcon.setTag(rowItemGeneral);
                barcodeIcon.setClickable(true);
                barcodeIcon.setFocusable(true);
                barcodeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set the job On Site unless barcode access is enabled.
                        if (!"YES".equals(accessBarcode)) {
                            // Sends status OS with an empty comment; the rows are refetched
                            // whatever the result text holds.
                            new SaveStatusTask(context, lWOID, lModuleCode, "OS", "", new SaveStatusTask.FragmentCallback() {
                                @Override
                                public void onTaskDone(String results, String p_module_code, String p_wo_id){
                                    new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                        @Override
                                        public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                            // Both lists take the refetched rows before filtering,
                                            // as the filter reads rowItem.
                                            filteredRows = results;
                                            rowItem = filteredRows;
                                            getFilter().filter(inputSearch.getText().toString());
                                            notifyDataSetChanged();
                                            // Only WO rows notify the constructor's callback,
                                            // passing an empty result, OS and the job id.
                                            if ("WO".equals(lModuleCode)) {
                                                Tab1Callback.onTaskDone("", "OS", lWOID);
                                            }
                                        }
                                    }).execute();
                                }
                            }).execute();
                        }
                    }
                });
            } else if ("OS".equals(sStatusCode) || "AC".equals(sStatusCode) || "CP".equals(sStatusCode)) {
                // On Site, active and completed rows show the camera, the details icon and a
                // status image chosen from the code.
                llActions.setVisibility(View.VISIBLE);
                llStatusBar.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.VISIBLE);
                // Set status image.
                if ("AC".equals(sStatusCode)) {
                    iconStatus.setImageResource(R.drawable.ic_activated);
                } else if ("CP".equals(sStatusCode)) {
                    iconStatus.setImageResource(R.drawable.ic_check);
                } else {// OS - On Site
                    iconStatus.setImageResource(R.drawable.ic_on_site);
                }

                // Opens UploadActivity for this job, passing the id as wosoid and the module code
                // as module.
                cameraIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UploadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("wosoid", lWOID);
                        bundle.putString("module", lModuleCode);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                barcodeIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.VISIBLE);
                detailsIcon.setTag(rowItemGeneral);
                detailsIcon.setClickable(true);
                detailsIcon.setFocusable(true);

                // Final copies so the details listeners can capture the service type and status.
                final String lServiceTypeCode = serviceTypeCode;
                final String lStatusCode = sStatusCode;
                // Service types other than WATER, ELECTRIC, GAS and METERING check for an
                // inspection first and open the closing form or the inspection page; those four
                // open the menu screen instead.
                if (!"WATER".equals(lServiceTypeCode) && !"ELECTRIC".equals(lServiceTypeCode) && !"GAS".equals(lServiceTypeCode) && !"METERING".equals(lServiceTypeCode)) {
                    detailsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog();
                            // DoesInspectionExist replies with an InspectionExist array, and only
                            // its first element is read.
                            new DoesInspectionExist(context, lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {
                                @Override
                                public void onTaskDone(String results) {
                                    SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                    String memberUrl = settings.getString("member_url", null);
                                    SharedPreferences preferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                    try {
                                        dismissProgressDialog();
                                        JSONObject jobj = new JSONObject(results);
                                        JSONArray jsonArray = jobj.getJSONArray("InspectionExist");
                                        // Example: return_value 0 opens WorkOrderMaster with
                                        // ACTION STATUSCHANGED; 2 on a WO row opens
                                        // WorkOrderMaster with INSPECTION_EXISTS; 2 on an SO row
                                        // opens the inspection web page with request code 23. A
                                        // negative value is handled like 0.
                                        int return_value = Integer.parseInt(jsonArray.getJSONObject(0).getString("return_value"));
                                        // Without an inspection open the closing form; with one, work orders
                                        // open the closing form and other modules the inspection page.
                                        if (return_value <= 0) {
                                            Intent intent = new Intent(context, WorkOrderMaster.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("module_code", lModuleCode);
                                            // Coordinates are added only when latitude is
                                            // non-empty; otherwise WorkOrderMaster receives no
                                            // latitude or longitude keys.
                                            if (!"".equals(lLatitude) && lLatitude != null) {
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);
                                            }
                                            // The closing form URL uses wo_close for WO and
                                            // so_close for other modules, and the summary URL
                                            // passes the id as woid or soid.
                                            bundle.putString("ACTION", "STATUSCHANGED");
                                            bundle.putString("service_type_code", lServiceTypeCode);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?woid=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?soid=" + lWOID);
                                            }
                                            bundle.putString("so_wo_status_code", lStatusCode);
                                            intent.putExtras(bundle);
                                            myInterface.myStartActivityForResult(intent, 1);
                                        } else if ("WO".equals(lModuleCode)) {
                                            // Same extras as the first case except ACTION, which
                                            // is INSPECTION_EXISTS.
                                            Intent intent = new Intent(context, WorkOrderMaster.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("module_code", lModuleCode);
                                            if (!"".equals(lLatitude) && lLatitude != null) {
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);
                                            }
                                            bundle.putString("ACTION", "INSPECTION_EXISTS");
                                            bundle.putString("service_type_code", lServiceTypeCode);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?woid=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?soid=" + lWOID);
                                            }
                                            bundle.putString("so_wo_status_code", lStatusCode);
                                            intent.putExtras(bundle);
                                            myInterface.myStartActivityForResult(intent, 1);
                                        } else {
                                            // Other modules with an inspection open the inspection
                                            // page, passing module and id in its query and again
                                            // as extras.
                                            Intent intent = new Intent(context, hwmPopupWebViewInspectionWorkOrder.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.inspect) + "?module=" + lModuleCode + "&action=INSPECTION&uReq=" + lWOID);
                                            bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                                            bundle.putString("jobcode", lWOID);
                                            bundle.putString("module", lModuleCode);
                                            intent.putExtras(bundle);
                                            myInterface.myStartActivityForResult(intent, 23);
                                        }
                                    } catch (JSONException e) {
                                        // A reply that cannot be read opens the same closing form
                                        // as the no-inspection case, with ACTION STATUSCHANGED.
                                        Intent intent = new Intent(context, WorkOrderMaster.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("module_code", lModuleCode);
                                        if (!"".equals(lLatitude) && lLatitude != null) {
                                            bundle.putString("latitude", lLatitude);
                                            bundle.putString("longitude", lLongitude);
                                        }
                                        if ("WO".equals(lModuleCode)) {
                                            bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?woid=" + lWOID);
                                        } else {
                                            bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            bundle.putString("summary_url", memberUrl + context.getString(R.string.so_wo_summary_redirect) + "?soid=" + lWOID);
                                        }
                                        bundle.putString("service_type_code", lServiceTypeCode);
                                        bundle.putString("ACTION", "STATUSCHANGED");
                                        bundle.putString("wo_id", lWOID);
                                        bundle.putString("wo_rec_id", lRecID);
                                        bundle.putString("so_wo_status_code", lStatusCode);
                                        intent.putExtras(bundle);
                                        myInterface.myStartActivityForResult(intent, 1);
                                    }
                                }
                            }).execute();
                        }
                    });
                } else {
                    // For WATER, ELECTRIC, GAS and METERING rows the details tap opens
                    // hwmPopupWebViewMenu, and return_value_2 decides whether a survey form goes
                    // with it.
                    detailsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog();
                            new DoesInspectionExist(context, lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {
                                @Override
                                public void onTaskDone(String results) {
                                    // Hidden before parsing, so a failed reply still clears the
                                    // progress dialog.
                                    dismissProgressDialog();
                                    SharedPreferences preferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                    String memberUrl = preferences.getString("member_url", null);
                                    SharedPreferences loginpreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                    try {
                                        JSONArray jsonArray = new JSONObject(results).getJSONArray("InspectionExist");
                                        String return_value = jsonArray.getJSONObject(0).getString("return_value");
                                        String return_value_2 = jsonArray.getJSONObject(0).getString("return_value_2");
                                        // Optional fields default to empty, so a reply without
                                        // them still opens the menu.
                                        String form_type = "";
                                        String form_type_desc = "";
                                        String survey_name = "";
                                        String survey_form_type_name = "";
                                        int returnValue = Integer.parseInt(return_value);
                                        int returnValue2 = Integer.parseInt(return_value_2);
                                        if (jsonArray.getJSONObject(0).has("form_type")) {
                                            form_type = jsonArray.getJSONObject(0).getString("form_type");
                                        }
                                        if (jsonArray.getJSONObject(0).has("form_type_desc")) {
                                            form_type_desc = jsonArray.getJSONObject(0).getString("form_type_desc");
                                        }
                                        if (jsonArray.getJSONObject(0).has("survey_name")) {
                                            survey_name = jsonArray.getJSONObject(0).getString("survey_name");
                                        }
                                        if (jsonArray.getJSONObject(0).has("survey_form_type_name")) {
                                            survey_form_type_name = jsonArray.getJSONObject(0).getString("survey_form_type_name");
                                        }
                                        // Without a survey form open the menu plainly, otherwise pass the form details.
                                        if (returnValue2 <= 0) {
                                            // No survey form: the menu gets the closing URL,
                                            // module, id, record id and coordinates, which are put
                                            // here even when null or empty.
                                            Intent intent = new Intent(context, hwmPopupWebViewMenu.class);
                                            Bundle bundle = new Bundle();
                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }
                                            bundle.putString("module_code", lModuleCode);
                                            bundle.putString("module", lModuleCode);
                                            bundle.putString("jobcode", lWOID);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("latitude", lLatitude);
                                            bundle.putString("longitude", lLongitude);
                                            intent.putExtras(bundle);
                                            myInterface.myStartActivityForResult(intent, 23);
                                        } else {
                                            // Example: return_value_2 17 opens the menu with
                                            // form_type from the reply, form_type_desc carrying
                                            // survey_form_type_name, and form_type_survey_id 17.
                                            Intent intent = new Intent(context, hwmPopupWebViewMenu.class);
                                            Bundle bundle = new Bundle();
                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }
                                            bundle.putString("module_code", lModuleCode);
                                            bundle.putString("module", lModuleCode);
                                            bundle.putString("jobcode", lWOID);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("form_type", form_type);
                                            bundle.putString("form_type_desc", survey_form_type_name);
                                            bundle.putString("form_type_survey_id", Integer.toString(returnValue2));
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("latitude", lLatitude);
                                            bundle.putString("longitude", lLongitude);
                                            intent.putExtras(bundle);
                                            myInterface.myStartActivityForResult(intent, 23);
                                        }
                                    } catch (JSONException e) {
                                        // An unreadable reply opens the menu with the same extras
                                        // as the no-survey case.
                                        Intent intent = new Intent(context, hwmPopupWebViewMenu.class);
                                        Bundle bundle = new Bundle();
                                        if ("WO".equals(lModuleCode)) {
                                            bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                        } else {
                                            bundle.putString("requested_job_cost_url", memberUrl + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                        }
                                        bundle.putString("module_code", lModuleCode);
                                        bundle.putString("module", lModuleCode);
                                        bundle.putString("jobcode", lWOID);
                                        bundle.putString("wo_id", lWOID);
                                        bundle.putString("wo_rec_id", lRecID);
                                        bundle.putString("latitude", lLatitude);
                                        bundle.putString("longitude", lLongitude);
                                        intent.putExtras(bundle);
                                        myInterface.myStartActivityForResult(intent, 23);
                                    }
                                }
                            }).execute();
                        }
                    });
                }
            } else if ("C".equals(sStatusCode)) {
                // Completed rows, status C, hide the actions, status bar and llview and show only
                // the check image.
                llActions.setVisibility(View.GONE);
                llStatusBar.setVisibility(View.GONE);
                llview.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.VISIBLE);
                iconStatus.setImageResource(R.drawable.ic_check);
            } else {
                // Any other status, null included, shows the status bar and no action icons.
                statusView.setVisibility(View.GONE);
                iconStatus.setVisibility(View.GONE);
                llActions.setVisibility(View.GONE);
                llStatusBar.setVisibility(View.VISIBLE);
                // Check Status for different The UI controls.
                if ("H".equals(sStatusCode)) { //ON HOLD
                    // H shows ON HOLD and other codes prompt for In-Route, but a tap on either
                    // text starts the In-Route confirmation.
                    statusCodeView.setText("ON HOLD");
                } else {
                    statusCodeView.setText("TAP when In-Route");
                }
                // The row is kept as the tag so the tap checks Txt5 of the row this view was last
                // bound to.
                statusCodeView.setTag(rowItemGeneral);
                statusCodeView.setClickable(true);
                statusCodeView.setFocusable(true);

                statusCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"IR".equals(((RowItemGeneral) v.getTag()).getTxt5())) {
                            // With a latitude the dialog also offers Confirm & Navigate; without
                            // one it offers only Confirm and Cancel.
                            if (!"".equals(lLatitude) && lLatitude != null) {
                                alertConfirmedandNavigate("Status", "Confirm you are In-Route?", lWOID, lModuleCode, lLatitude, lLongitude, Tab1Callback);
                            } else {
                                alertConfirmed("Status", "Confirm you are In-Route?", lWOID, lModuleCode, Tab1Callback);
                            }
                        }
                    }
                });
            }
        }
        //Set The Txt Data...
        title.setText(woLabel);
        // Text fields are filled last, after the branches, and only for rows that have a job id.
        txt1.setText(sTxt1);
        txt2.setText(taskText);
        txt4.setText(priorityText);
        // --+-+-+-+-+- Should the Status be Displayed -+-+-+-+-+- //
        txt3.setVisibility(View.VISIBLE);
        // The status text is shown for every row with an id, whichever branch ran.
        txt3.setText("Status: " + status);
        // Example: a Txt7 that is empty or the text null shows Crew: UNASSIGNED; any other value
        // is shown after Crew:.
        if ("".equals(sTxt7) || "null".equals(sTxt7)) {
            txt7.setText("Crew: UNASSIGNED");
        } else {
            txt7.setText("Crew: " + sTxt7);
        }
        if ("".equals(sTxt8) || "null".equals(sTxt8)) {
            txt8.setVisibility(View.GONE);
        } else {
            txt8.setText("Desc: " + sTxt8);
            txt8.setVisibility(View.VISIBLE);
            // Linkify turns web addresses in the description into links, and the movement method
            // makes them respond to taps.
            Linkify.addLinks(txt8, Linkify.WEB_URLS);
            txt8.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Planner notes show only when present; empty, the text null and null all hide the view.
        if ("".equals(planner_notes) || "null".equals(planner_notes) || planner_notes == null) {
            txt9.setVisibility(View.GONE);
        } else {
            txt9.setText("Planner/Delay: " + planner_notes);
            txt9.setVisibility(View.VISIBLE);
        }

        return dashboardView;
    }

    //------------//
    // Dialogs.
    //-----------//
    public void alertDialogMessage(final Context ncontext, final String lWOID, final String l_module_code, final String action) {
        // Builds the message dialog used for COMMENT and SUPERVISOR. It is not cancellable, so
        // Send or Cancel closes it. Send upper-cases the text, swaps single quotes for double
        // quotes, and passes it with the id, module and action to SendMessages.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ncontext);
        LayoutInflater layoutInflater = LayoutInflater.from(ncontext);
        final View textEntryView = layoutInflater.inflate(R.layout.popup_message, null);
        alertDialogBuilder.setView(textEntryView).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();

        //Send Button Listener
        ((Button) textEntryView.findViewById(R.id.btnSaveStatus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statusComments = ((EditText) textEntryView.findViewById(R.id.txt_message)).getText().toString().toUpperCase();
                // Example: don't go becomes DON"T GO.
                statusComments = statusComments.replaceAll("'", "\"");
                // The emptiness check comes after upper-casing, so whitespace alone is still sent.
                // An empty message closes this dialog and shows the warning instead.
                if ("".equals(statusComments)) {
                    dialog.dismiss();
                    alertNotification(context, "Warning", "You must enter a reason before submitting a status change.");
                } else {
                    if (!"".equals(statusComments) && !"".equals(statusComments) && statusComments != null) {
                        new SendMessages(ncontext, lWOID, l_module_code, statusComments, action, new SendMessages.FragmentCallback() {
                            @Override
                            public void onTaskDone(String mStatus) {
                                // The toast appears whatever mStatus holds.
                                Toast.makeText(ncontext, "Message Sent Successfully", Toast.LENGTH_SHORT).show();
                            }
                        }).execute();
                        // Closes the dialog right after the send starts, before any reply.
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Comment dialog for a chosen status. Save upper-cases the reason, swaps single quotes, and
     * sends id, module, status and reason through SaveStatusTask; after the save it refetches the
     * rows and reapplies the search. An empty reason closes the dialog and warns instead.
     */
    public void alertDialogComments(final Context context, final String lWOID, final String lWOType, final String sStatus, final SaveStatusTask.FragmentCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View textEntryView = layoutInflater.inflate(R.layout.popup_comment_a, null);
        alertDialogBuilder.setView(textEntryView).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();

        //Save Button Listener
        ((Button) textEntryView.findViewById(R.id.btnSaveStatus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statusComments = ((EditText) textEntryView.findViewById(R.id.statusComments)).getText().toString().toUpperCase();
                statusComments = statusComments.replaceAll("'", "\"");
                if ("".equals(statusComments)) {
                    dialog.dismiss();
                    // The warning uses the adapter's activity rather than the context parameter.
                    alertNotification(CustomAdapter_native.this.context, "Warning", "You must enter a reason before submitting a status change.");
                } else {
                    new SaveStatusTask(CustomAdapter_native.this.context, lWOID, lWOType, sStatus, statusComments, new SaveStatusTask.FragmentCallback() {
                        @Override
                        public void onTaskDone(String mStatus, String p_module_code, String p_wo_id){
                            // On complete Update The Grids.
                            new GetWorkOrdersGroupByWoID(CustomAdapter_native.this.context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                @Override
                                public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                    // Both lists take the refetched rows, rowItem being set before
                                    // the filter reads it.
                                    filteredRows = results;
                                    rowItem = filteredRows;
                                    getFilter().filter(inputSearch.getText().toString());
                                    notifyDataSetChanged();
                                }
                            }).execute();
                        }
                    }).execute();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * Plain message dialog with one OK button; not cancellable, so OK is the way to close it.
     */
    public void alertNotification(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);

        alertDialogBuilder2.setTitle(title);
        alertDialogBuilder2.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        //Create the Dialog.
        final AlertDialog dialog = alertDialogBuilder2.create();
        dialog.show();
    }
    /**
     * In-Route confirmation without navigation. Confirm sends status IR with no comment and
     * refetches rows; Cancel only closes.
     */
    public void alertConfirmed(String title, String message, final String woid, final String lWoType, final SaveStatusTask.FragmentCallback callback) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
        alertDialogBuilder2.setTitle(title);
        alertDialogBuilder2.setMessage(message).setCancelable(false).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                        dialog.cancel();
                        new SaveStatusTask(context, woid, lWoType, "IR", "", new SaveStatusTask.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results, String p_module_code, String p_wo_id){
                                // On complete Update The Grids.
                                new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                    @Override
                                    public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                        filteredRows = results;
                                        rowItem = filteredRows;
                                        getFilter().filter(inputSearch.getText().toString());
                                        notifyDataSetChanged();
                                    }
                                }).execute();
                            }
                        }).execute();
                    }
                }
        ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        //Create the Dialog.
        final AlertDialog dialog2 = alertDialogBuilder2.create();
        dialog2.show();
    }
    /**
     * In-Route confirmation with navigation. Confirm behaves as in alertConfirmed; Confirm &
     * Navigate also saves IR and refetches, then opens the maps app. SO rows navigate to the row's
     * coordinates, and other modules look up the job's assets and navigate to theirs.
     */
    public void alertConfirmedandNavigate(String title, String message, final String woid, final String lWoType, final String latitude, final String longitude, final SaveStatusTask.FragmentCallback callback) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
        alertDialogBuilder2.setTitle(title);
        alertDialogBuilder2.setMessage(message).setCancelable(false).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                        dialog.cancel();
                        // Same save and refresh as the plain confirmation.
                        new SaveStatusTask(context, woid, lWoType, "IR", "", new SaveStatusTask.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results, String p_module_code, String p_wo_id){
                                // On complete Update The Grids.
                                new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                    @Override
                                    public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                        filteredRows = results;
                                        rowItem = filteredRows;
                                        getFilter().filter(inputSearch.getText().toString());
                                        notifyDataSetChanged();
                                    }
                                }).execute();
                            }
                        }).execute();
                    }
                }
        ).setNeutralButton("Confirm & Navigate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel
                dialog.cancel();
                // The save runs first, and the map opens only after the refetch completes.
                new SaveStatusTask(context, woid, lWoType, "IR", "", new SaveStatusTask.FragmentCallback() {
                    @Override
                    public void onTaskDone(String results, String p_module_code, final String wo_id){
                        // On complete Update The Grids.
                        new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                            @Override
                            public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                filteredRows = results;
                                rowItem = filteredRows;
                                getFilter().filter(inputSearch.getText().toString());
                                notifyDataSetChanged();
                                // Example: latitude 40.1 and longitude -75.2 build a daddr value
                                // of 40.1,-75.2 for the maps app.
                                if ("SO".equals(lWoType)) {
                                    String url = "http://maps.google.com/maps?daddr=" + latitude +","+ longitude;
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    // The intent names the maps package and activity directly
                                    // instead of letting the system choose a handler.
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    context.startActivity(intent);
                                } else {
                                    // Queries WORK_ORDER_ASSETS with the wo_id reported back by
                                    // the save task, not the woid parameter.
                                    new GetGISAssetQuery_a(context, "WORK_ORDER_ASSETS", "", wo_id, new GetGISAssetQuery_a.FragmentCallback() {
                                        @Override
                                        public void onTaskDone(String results) {
                                            // An empty reply does nothing. An empty AssetList
                                            // throws on its first element, and the catch reports that
                                            // no coordinates were found.
                                            if (!"".equals(results)) {
                                                try {
                                                    JSONArray jsonArray = new JSONObject(results).getJSONArray("AssetList");
                                                    // A first element whose return_message is Data Not
                                                    // Found. means no coordinates were returned.
                                                    if ("Data Not Found.".equals(jsonArray.getJSONObject(0).getString("return_message"))) {
                                                        alertNotification(context, "Invalid Coordinates", "Coordinates not found for this work order.");
                                                    } else {
                                                        // One maps intent per asset in list order; with two
                                                        // assets two navigations start, and the later one
                                                        // opens last.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            String url = "http://maps.google.com/maps?daddr=" + jsonArray.getJSONObject(i).getString("latitude") + "," + jsonArray.getJSONObject(i).getString("longitude");
                                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    alertNotification(context, "Invalid Coordinates", "Coordinates not found for this work order.");
                                                }
                                            }
                                        }
                                    }).execute();
                                }
                            }
                        }).execute();
                    }
                }).execute();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        //Create the Dialog.
        final AlertDialog dialog2 = alertDialogBuilder2.create();
        dialog2.show();
    }
    /**
     * Confirms, then sends REJECT for the call id with module SR and empty crew and task values. A
     * non-SUCCESS reply is shown as an error; success shows a confirmation and refetches the rows.
     */
    public void alertReject(final String call_id) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
        alertDialogBuilder2.setTitle("REJECT");
        alertDialogBuilder2.setMessage("Are you sure you no further action is required?").setCancelable(false)
                .setPositiveButton("Reject", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel
                                dialog.cancel();

                                new SubmitMemberData(context, "SR", "REJECT", "", "", call_id, new SubmitMemberData.MemberDataFragmentCallback() {
                                    @Override
                                    public void onSaveDone(String results, String module_code) {
                                        try {
                                            JSONObject jobj = new JSONObject(results);
                                            String p_return_message = jobj.getString("return_message");
                                            p_return_message = p_return_message.toString();

                                            // Returns here on failure so the rows are not
                                            // refetched.
                                            if (!"SUCCESS".equals(p_return_message)) {
                                                //Dialog fail alert
                                                alertNotification(context, "Oops!", p_return_message);
                                                return;
                                            }
                                            // Success Dialog.
                                            alertNotification(context, "Confirmation", "Request rejected successfully.");

                                            // On complete Update The Grids.
                                            new GetWorkOrdersGroupByWoID(context, filteredRows, new GetWorkOrdersGroupByWoID.GetWorkOrdersFragmentCallback() {
                                                @Override
                                                public void onGetWorkTaskDone(List<RowItemGeneral> results) {
                                                    filteredRows = results;
                                                    rowItem = filteredRows;
                                                    getFilter().filter(inputSearch.getText().toString());
                                                    notifyDataSetChanged();
                                                }
                                            }).execute();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).execute();
                            }
                        }
                ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
                dialog.cancel();
            }
        });
        //Create the Dialog.
        final AlertDialog dialog2 = alertDialogBuilder2.create();
        dialog2.show();
    }

    //-----------------------//
    // Searchable Overrides.
    //----------------------//
    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, so nothing carries over between searches. Matching
        // is case-insensitive over title, Txt1, service type, Txt7, Txt2 and due date.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed rows with the result; zero matches invalidate the list,
                // and any other count sends a normal change notification.
                filteredRows = (List<RowItemGeneral>) results.values;
                if (results.count == 0)
                    notifyDataSetInvalidated();
                else
                    notifyDataSetChanged();
            }

            // performFiltering runs on a background thread and reads rowItem. publishResults then
            // runs on the UI thread and swaps filteredRows. For that reason rowItem must be
            // replaced before a filter starts, as the refresh callbacks do.
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<RowItemGeneral> FilteredArrList = new ArrayList<RowItemGeneral>();
                // A null or empty search returns rowItem itself, not a copy. Afterwards
                // filteredRows and rowItem are the same list object.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = rowItem.size();
                    results.values = rowItem;
                } else {
                    // Example: the search north matches a row whose Txt1 is North Yard, since both
                    // sides are upper-cased before contains.
                    constraint = constraint.toString().toUpperCase();
                    for (int i = 0; i < rowItem.size(); i++) {

                        RowItemGeneral data = rowItem.get(i);
                        // A row matches when any one of the six fields contains the search text.
                        if (data.getTitle().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                data.getTxt1().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                data.getServiceTypeCode().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                data.getTxt7().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                data.getTxt2().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                data.getDue_date().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Reports ids as stable; here the ids are positions.
     */
    @Override
    public boolean hasStableIds(){
        return true;
    }


    //-------------//
    // Helpful Methods
    //------------//
    /**
     * Showing the progress in Dialog
     * */
    private void showProgressDialog() {
        // Creates the dialog once and reuses it; it is not cancellable, so only
        // dismissProgressDialog hides it. Showing it while already shown leaves it up.
        if (pDialog == null) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    //---------------//
    // Tasks
    //--------------//
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {
        /**
         * Checks job access by posting member key, module, job id and employee id as JSON to
         * CheckWorkOrderAccess. onPreExecute shows a modal progress dialog, doInBackground returns
         * the reply body or an empty string, and onPostExecute shows a centered toast for any
         * reply other than SUCCESS. This context is the task's own, separate from the adapter's.
         */
        Context context;
        ProgressDialog progressDialog;
        private String member_key;
        private String module_code;
        private String crew_id;
        private String wo_id;
        private String module;

        /**
         * Stores the module and job id; the member key and employee id are read from preferences
         * in doInBackground.
         */
        public TaskCheckWorkOrderAccess(Context p_context, String p_module, String p_wo_id){
            context = p_context;
            wo_id = p_wo_id;
            module = p_module;
        }
        /**
         * Runs on the UI thread before the request; the dialog is indeterminate with an empty
         * title.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    context,
                    "",
                    "Checking Access",
                    true);
        }

        /**
         * Runs off the UI thread. It reads memberKey and employeeID from login_data and the
         * service base URL from member_url_web_services in membership_data.
         */
        @Override
        protected String doInBackground(String... params) {
            String output = "";
            //GET THE DATA_URL AND PASS IN THE PARAMETERS.
            SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String member_key = settings.getString("memberKey", null);
            String crew_id = settings.getString("employeeID", null);

            SharedPreferences memberSettings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String memberUrlWebServices = memberSettings.getString("member_url_web_services", null);

            ArrayList<NameValuePair> postString = new ArrayList<NameValuePair>();
            postString.add(new BasicNameValuePair("member_key", member_key));
            postString.add(new BasicNameValuePair("module", module));
            postString.add(new BasicNameValuePair("wo_id", wo_id));
            postString.add(new BasicNameValuePair("employee_id", crew_id));
            // A new client for each run, shut down in the finally block.
            HttpClient httpClient = new DefaultHttpClient();
            // This limits both the connection attempt and the wait for the response body, to
            // 15000 ms (15 s) each.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            //making POST request.
            JSONObject jObj = new JSONObject();
            try {
                HttpPost httpPost = new HttpPost(memberUrlWebServices + "hwServices/CISService.svc/CheckWorkOrderAccess");
                // The pairs are copied into one JSON object for the body. With org.json, putting a
                // null value removes that key, so a missing preference leaves the field out of the
                // body.
                for (NameValuePair nameValuePair : postString) {
                    jObj.put(nameValuePair.getName(), nameValuePair.getValue());
                }
                // The body is the JSON text, sent with JSON Accept and Content-type headers.
                StringEntity se = new StringEntity(jObj.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // Making HTTP Request
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                // A reply without an entity leaves output empty.
                if (entity != null) {
                    output = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException | IOException e) {
            } finally {
                // Releases the client's connections whether the request succeeded or failed.
                httpClient.getConnectionManager().shutdown();
            }
            return output;
        }
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            String return_message = "";
            try {
                // The reply array is wrapped so it parses as a JSONObject, and only its first
                // element is read.
                JSONObject jsonObject = new JSONObject("{'CheckAccessResults':" + results + "}");
                JSONArray jsonArray = jsonObject.getJSONArray("CheckAccessResults");
                return_message = jsonArray.getJSONObject(0).getString("return_message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!return_message.toUpperCase().equals("SUCCESS")){
                Toast toast = Toast.makeText(context, "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
