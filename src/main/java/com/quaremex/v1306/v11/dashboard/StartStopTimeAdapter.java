/*
 * Binds dashboard work rows to list_group_a views and wires each row's taps to labor posting,
 * hold-status changes, photo upload and web detail screens. getView reads a RowItemGeneral from
 * filteredRows, sets labels, colors and visibility by status code, priority and module, and
 * attaches listeners that capture that row's values in final locals. The labor, hold, in-route and
 * reject flows end by fetching the list again through GetWorkOrders_ByRequestReturnList, storing
 * the result in both rowItem and filteredRows, and re-running getFilter with the activity's
 * inputSearch text so the current search survives the refresh. The hold flow chains GetMemberData,
 * a status picker, alertDialogComments and SaveStatusTask, while TaskCheckWorkOrderAccess leads
 * into alertConfirmed. setCallback must be called before any detail tap, because both detail
 * listeners start their screen through that interface.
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
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebViewMenu;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrders_ByRequestReturnList;
import com.quaremex.v1306.tasks.JobCostPostLaborRealtime;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.tasks.SubmitMemberData;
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

/**
 * List adapter for dashboard work rows with start/stop labor, hold, photo and detail actions.
 * rowItem is the source list and filteredRows is the list shown.
 */
public class StartStopTimeAdapter extends BaseAdapter implements Filterable {
    /**
     * Platform line separator, read once when the class loads and shared by every instance.
     */
    public static String newline = System.getProperty("line.separator");
    /**
     * Holds the status picker built in the hold flow, so the picker's item listener can cancel it
     * before opening the comments dialog.
     */
    private Dialog dialog;
    private FragmentActivity context;
    /**
     * Looked up again from the activity on every getView call. The refresh callbacks read its text
     * to re-apply the search, so it is set by the time any row action can be tapped.
     */
    private EditText inputSearch;
    private String return_code;
    private ArrayList<String> stringMarkerStatusArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringTaskArrayList;
    private ArrayList<String> stringCrewArrayList;
    /**
     * Shared by all rows and rebuilt on each labor tap, so it only carries the last action
     * computed.
     */
    private String sPostSTATUS = "";
    /**
     * One field serves every row, so each getView overwrites it. The row's own value is copied
     * into the hidden txt4 label while drawing, and the labor tap reads it back from there.
     */
    private String lLaborStatus = "";
    private SubmitMemberData.MemberDataFragmentCallback MemberDataTab1Callback;


    /**
     * Source list the filter searches. Every refresh replaces it with the fetched list.
     */
    private List<RowItemGeneral> rowItem;
    /**
     * List the ListView shows; getCount, getItem and getView all index into it, never into
     * rowItem.
     */
    private List<RowItemGeneral> filteredRows;
    private SaveStatusTask.FragmentCallback Tab1Callback;
    /**
     * Must be supplied through setCallback before a details tap; both detail listeners call it
     * with request code 23.
     */
    private StartActivityForResultInterface myInterface;

    public StartStopTimeAdapter(FragmentActivity context, List<RowItemGeneral> rowItem, SaveStatusTask.FragmentCallback SaveStatusTaskFragmentCallbackA) {
        this.context = context;
        this.rowItem = rowItem;
        // Both fields start as the same list object. Until a filter or refresh replaces
        // filteredRows, changes to one list are seen in the other.
        this.filteredRows = rowItem;
        this.Tab1Callback = SaveStatusTaskFragmentCallbackA;
    }

    /**
     * Stores the interface the detail taps use to start the web view screen for a result.
     */
    public void setCallback(StartActivityForResultInterface interFaceInstance) {
        myInterface = interFaceInstance;
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, so the list shrinks to the matches while a search is active.
        return filteredRows.size();
    }


    @Override
    public Object getItem(int position) {
        return filteredRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in filteredRows, so it follows the slot rather than the row.
        return position;
    }

    /**
     * Replaces only the shown list. rowItem is not touched, so the next filter pass rebuilds
     * filteredRows from rowItem and drops these rows unless rowItem holds them too.
     */
    public void setRowItems(List<RowItemGeneral> rowItems) {
        this.filteredRows = rowItems;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        //Obtain a reference to the EditText control that will be used for text entry to search
        inputSearch = ((EditText) context.findViewById(R.id.inputSearch));

        SharedPreferences settings_login_data = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String lAssetBarcode = settings_login_data.getString("access_barcode", null);

        // The recycled view keeps whatever visibility, text and listeners the previous row gave
        // it, so every branch below resets the controls it depends on.
        View vi = convertView;


        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A view is inflated only when there is none to reuse.
            vi = mInflater.inflate(R.layout.list_group_a, null);
        }

        // position indexes filteredRows, the same list getCount measured.
        final RowItemGeneral rowItem = filteredRows.get(position);

        //reference controls
        final String sStatusCode = rowItem.getTxt5();
        // The task text is shown with a fixed "Task: " prefix in txt2.
        final String ltaskDescr = "Task: " + rowItem.getTxt2();
        final String ltaskPriority = rowItem.getTxt4();
        // Passed to JobCostPostLaborRealtime as the record id when labor is posted from this row.
        final String lRecID = rowItem.getStatus();
        lLaborStatus = "";
        lLaborStatus = rowItem.getTxt3();
        String llAssetType = rowItem.getTxt1();
        String lCallID = rowItem.getTitle();
        // The title is used both as the call id checked for the placeholder and as the work order
        // id sent to every action.
        final String lWOID = rowItem.getTitle();
        final String lworkgroup = rowItem.getServiceTypeCode();
        final String lModuleCode = rowItem.getModuleCode();
        final String lRecStatus = rowItem.getRec_status();
        final String lAssetType = rowItem.getAssetType();
        String lLocation = "";
        // The title shows the id followed by a suffix picked from the module code: SR gives SR, SO
        // gives WO, WO gives CM, WR gives WR, and anything else, null included, gives SO. For
        // example, title 1234 with module SO shows 1234WO.
        if ("SR".equals(lModuleCode)) {
            lLocation = rowItem.getTitle() + "SR";
        }
        if ("SO".equals(lModuleCode)) {
            lLocation = rowItem.getTitle() + "WO";
        }
        if ("WO".equals(lModuleCode)) {
            lLocation = rowItem.getTitle() + "CM";
        }
        if ("WR".equals(lModuleCode)) {
            lLocation = rowItem.getTitle() + "WR";
        }
        if (!"SR".equals(lModuleCode) && !"SO".equals(lModuleCode) && !"WO".equals(lModuleCode) && !"WR".equals(lModuleCode)) {
            lLocation = rowItem.getTitle() + "SO";
        }


        String asset_code = rowItem.getTxt6();
        String lempName = rowItem.getTxt7(); //crew
        String lempDesc = rowItem.getTxt8(); //job description
        final String lPriority = rowItem.getPriority();
        // Planner notes are shown in red below the row when present.
        String lPlannerNotes = rowItem.getPlanner_notes();


        // A title that is empty or the text "null" turns the row into the "You have no assigned
        // jobs" placeholder. Its listeners are cleared because a recycled view may still carry
        // handlers from a real row.
        if ("".equals(lCallID) || "null".equals(lCallID)) {
            //disable all controls for this entire row
            LinearLayout actionBar = (LinearLayout) vi.findViewById(R.id.llActions);
            // The placeholder keeps the status bar visible only so the no-jobs message in
            // txtstatuscode can be read.
            actionBar.setVisibility(View.GONE);
            actionBar = (LinearLayout) vi.findViewById(R.id.llStatusBar);
            actionBar.setVisibility(View.VISIBLE);
            ImageView actionImage = (ImageView) vi.findViewById(R.id.iconCamera);
            actionImage.setVisibility(View.GONE);
            actionImage = (ImageView) vi.findViewById(R.id.iconDetails);
            actionImage.setVisibility(View.GONE);
            actionImage = (ImageView) vi.findViewById(R.id.iconBarcode);
            actionImage.setVisibility(View.GONE);
            TextView tvMemberView = (TextView) vi.findViewById(R.id.txtstatus);
            tvMemberView.setVisibility(View.GONE);
            actionImage = (ImageView) vi.findViewById(R.id.iconMagnify);
            actionImage.setVisibility(View.GONE);
            tvMemberView = (TextView) vi.findViewById(R.id.txtPlannerNotes);
            tvMemberView.setVisibility(View.GONE);
            tvMemberView = (TextView) vi.findViewById(R.id.txtstatuscode);
            tvMemberView.setText("You have no assigned jobs");
            tvMemberView.setOnClickListener(null);
            tvMemberView = (TextView) vi.findViewById(R.id.title);
            tvMemberView.setText("");
            tvMemberView = (TextView) vi.findViewById(R.id.txt1);
            tvMemberView.setText("");
            tvMemberView = (TextView) vi.findViewById(R.id.txt2);
            tvMemberView.setText("");
            vi.findViewById(R.id.llContent).setOnClickListener(null);
            actionImage = (ImageView) vi.findViewById(R.id.iconHold);
            actionImage.setVisibility(View.GONE);

            // Returns early, so none of the summary labels further down are set for the
            // placeholder.
            return vi;
        }


        //Declare controls
        TextView txtTitle = null;
        // Handles are declared up front and assigned as each section of the row is filled.
        TextView txt1 = null;
        TextView txt2 = null;
        TextView txt3 = null;
        TextView txt4 = null;
        TextView txt7 = null;
        TextView txt8 = null;

        TextView tvMemberView = null;

        ImageView actionImage = null;

        LinearLayout actionBar = null;

        TextView tvMemberViewSubmit = null;


        //Reference and set controls
        LinearLayout llColor = null;
        llColor = (LinearLayout) vi.findViewById(R.id.llPriority);
        LinearLayout llDetails = null;
        llDetails = (LinearLayout) vi.findViewById(R.id.llContent);

        ImageView imgImageViewOnline = null;

        txt4 = (TextView) vi.findViewById(R.id.txt4);
        // The priority code colors the left stripe and the txt4 text: E is red, P is amber (255,
        // 204, 51) and R is blue (0, 61, 245). A task flagged complete later turns the stripe
        // green.
        if ("E".equals(lPriority)) {
            llColor.setBackgroundColor(Color.RED);
            txt4.setTextColor(Color.RED);

        } else if ("P".equals(lPriority)) {

            llColor.setBackgroundColor(Color.argb(255, 255, 204, 51)); //amber
            txt4.setTextColor(Color.argb(255, 255, 204, 51));

        } else if ("R".equals(lPriority)) {

            llColor.setBackgroundColor(Color.argb(255, 0, 61, 245)); //blue
            txt4.setTextColor(Color.argb(255, 0, 61, 245));

        }


        if (vi != null) {
            // The worker icon stays hidden on every row.
            imgImageViewOnline = (ImageView) vi.findViewById(R.id.iconWorker);
            imgImageViewOnline.setVisibility(View.GONE);
        }
        tvMemberView = (TextView) vi.findViewById(R.id.txt4);
        // txt4 is never shown; it only carries the row's labor status for the labor tap.
        tvMemberView.setVisibility(View.GONE);


        if (vi != null) {
            // The reject icon is hidden on every row, so alertReject has no trigger in this
            // method.
            imgImageViewOnline = (ImageView) vi.findViewById(R.id.iconReject);
            imgImageViewOnline.setVisibility(View.GONE);
        }

        if (vi != null) {
            imgImageViewOnline = (ImageView) vi.findViewById(R.id.iconMagnify);
            // Shown here only for WO rows, but the non-completed branch below hides it again, so
            // the inspection icon ends up visible only on completed WO rows.
            if ("WO".equals(lModuleCode)) {
                imgImageViewOnline.setVisibility(View.VISIBLE);
                imgImageViewOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences settings_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                        String sURL = settings_membership_data.getString("member_url", null);
                        SharedPreferences settings_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                        String member_id = settings_login_data.getString("memberID", null);
                        String requested_job_cost_url = "";

                        Intent intent = new Intent(context, hwmPopupWebViewMenu.class);
                        Bundle b = new Bundle();
                        b.putString("jobcode", lWOID);
                        b.putString("asset_code", asset_code);
                        b.putString("module", lModuleCode);
                        b.putString("asset_type", lAssetType);

                        // The inspection address is the member URL, the inspect resource string,
                        // then action=INSPECTION with uReq set to the work order id.
                        requested_job_cost_url = sURL + context.getString(R.string.inspect) + "?action=INSPECTION&uReq=" + lWOID;

                        b.putString("requested_job_cost_url", requested_job_cost_url);
                        intent.putExtras(b);
                        // Started without a result request, unlike the detail taps, so nothing
                        // comes back to the host screen.
                        context.startActivity(intent);
                    }
                });

            } else {
                imgImageViewOnline.setVisibility(View.GONE);

            }
        }

        if (vi != null) {
            // Hidden by default; only the non-completed branch shows it again.
            imgImageViewOnline = (ImageView) vi.findViewById(R.id.iconHold);
            imgImageViewOnline.setVisibility(View.GONE);
        }




        //Check status
        if ("C".equals(sStatusCode)) {
            // Status C marks a closed job: action and status bars and the divider go, the check
            // mark shows, and the content area stops opening details.
            actionBar = (LinearLayout) vi.findViewById(R.id.llActions);
            actionBar.setVisibility(View.GONE);
            actionBar = (LinearLayout) vi.findViewById(R.id.llStatusBar); //hide call status bar (no start stop)
            actionBar.setVisibility(View.GONE);
            View llView = vi.findViewById(R.id.llview);  //hide line
            llView.setVisibility(View.GONE);
            // Cleared because a recycled view may still hold the details listener from an open
            // row.
            llDetails.setOnClickListener(null);
            tvMemberView = (TextView) vi.findViewById(R.id.txtstatus);
            tvMemberView.setVisibility(View.VISIBLE);
            tvMemberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);

        } else {
            // A task flag of "1" marks the job as complete while it is still open: the stripe
            // turns green, replacing the priority color, and the check mark shows.
            if ("1".equals(ltaskPriority)) {
                llColor = (LinearLayout) vi.findViewById(R.id.llPriority);
                llColor.setBackgroundColor(Color.GREEN);

                //lets acknowledge it as complete
                tvMemberView = (TextView) vi.findViewById(R.id.txtstatus);
                tvMemberView.setVisibility(View.VISIBLE);
                tvMemberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);

            } else {
                tvMemberView = (TextView) vi.findViewById(R.id.txtstatus);
                tvMemberView.setVisibility(View.GONE);
            }


            // llActions stays hidden for every row. Open rows get the status bar with the labor
            // button instead.
            actionBar = (LinearLayout) vi.findViewById(R.id.llActions);
            actionBar.setVisibility(View.GONE);
            actionBar = (LinearLayout) vi.findViewById(R.id.llStatusBar);
            actionBar.setVisibility(View.VISIBLE);

            vi.findViewById(R.id.llview).setVisibility(View.VISIBLE);
            actionImage = (ImageView) vi.findViewById(R.id.iconBarcode);
            // Barcode and hold icons are hidden first; the hold icon is shown again further down
            // once its listener is attached.
            actionImage.setVisibility(View.GONE); //hide barcode icon
            actionImage = (ImageView) vi.findViewById(R.id.iconHold);
            actionImage.setVisibility(View.GONE); //hide hold icon

            actionImage = (ImageView) vi.findViewById(R.id.iconMagnify);
            // Hides the inspection icon set up above, so open WO rows do not offer inspection.
            actionImage.setVisibility(View.GONE);


            // The row is attached as the tag, but the listener below uses the captured final
            // values instead.
            llDetails.setTag(rowItem);
            llDetails.setClickable(true);
            llDetails.setFocusable(true);

            // Final copies let the anonymous listeners keep this row's values after getView
            // returns and the view is reused.
            final String finalWOID = lWOID;

            final String finalModuleCode2 = lModuleCode;
            final String finalCompleted = ltaskPriority;
            final String finalAssetType = lAssetType;

            final String finalAssetCode = asset_code;
            llDetails.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    SharedPreferences settings_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String sURL = settings_membership_data.getString("member_url", null);
                    SharedPreferences settings_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String member_id = settings_login_data.getString("memberID", null);
                    String requested_job_cost_url = "";

                    Intent intent = new Intent(context, hwmPopupWebViewMenu.class);

                    Bundle b = new Bundle();

                    // WO rows open the vm_close page and all other modules the so_close page, both
                    // in edit mode for this work order.
                    if ("WO".equals(finalModuleCode2)) {
                        requested_job_cost_url = sURL + context.getString(R.string.vm_close) + "?mode=edit&wo=" + finalWOID;
                    } else {
                        requested_job_cost_url = sURL + context.getString(R.string.so_close) + "?mode=edit&wo=" + finalWOID;
                    }


                    b.putString("requested_job_cost_url", requested_job_cost_url);
                    b.putString("jobcode", finalWOID);
                    b.putString("asset_code", finalAssetCode);
                    b.putString("module", finalModuleCode2);
                    b.putString("asset_type", finalAssetType);

                    intent.putExtras(b);
                    // Started through the host interface with request code 23, so the result goes
                    // to the screen that implements it. A null myInterface fails here.
                    myInterface.myStartActivityForResult(intent, 23);

                }
            });


            ///VM Actions
            actionImage = (ImageView) vi.findViewById(R.id.iconDetails);
            // The details icon opens the same page with the same extras as tapping the row
            // content.
            actionImage.setVisibility(View.VISIBLE);

            actionImage.setTag(rowItem);
            actionImage.setClickable(true);
            actionImage.setFocusable(true);

            actionImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    SharedPreferences settings_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String sURL = settings_membership_data.getString("member_url", null);
                    SharedPreferences settings_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String member_id = settings_login_data.getString("memberID", null);
                    String requested_job_cost_url = "";
                    Intent intent = new Intent(context, hwmPopupWebViewMenu.class);

                    //VM and SO close routines are different
                    Bundle b = new Bundle();

                    // Same URL choice as the content tap: vm_close for WO, so_close for everything
                    // else.
                    if ("WO".equals(finalModuleCode2)) {
                        requested_job_cost_url = sURL + context.getString(R.string.vm_close) + "?mode=edit&wo=" + finalWOID;
                    } else {
                        requested_job_cost_url = sURL + context.getString(R.string.so_close) + "?mode=edit&wo=" + finalWOID;
                    }
                    b.putString("module", finalModuleCode2);
                    b.putString("asset_code", finalAssetCode);
                    b.putString("jobcode", finalWOID);
                    b.putString("asset_type", finalAssetType);

                    b.putString("requested_job_cost_url", requested_job_cost_url);
                    intent.putExtras(b);
                    myInterface.myStartActivityForResult(intent, 23);
                }

            });


            // The camera icon opens UploadActivity with the work order id under "wosoid" and the
            // row's module code.
            actionImage = (ImageView) vi.findViewById(R.id.iconCamera);
            actionImage.setVisibility(View.VISIBLE);
            final String finalModuleCode1 = lModuleCode;
            actionImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent i = new Intent(context, UploadActivity.class);
                    Bundle b = new Bundle();
                    b.putString("wosoid", finalWOID);
                    b.putString("module", finalModuleCode1);
                    i.putExtras(b);
                    context.startActivity(i);


                }
            });


            actionImage = (ImageView) vi.findViewById(R.id.iconHold);
            // Shown for every open row. The tap fetches the allowed statuses, lets the user pick
            // one, then asks for a reason.
            actionImage.setVisibility(View.VISIBLE);
            actionImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The text "status" is the request argument GetMemberData receives; its result
                    // is read as a JSON array of objects with return_code and return_description.
                    String StatusDescription = "status";
                    //prompt user for a status, then ask for comments

                    new GetMemberData(context,
                            StatusDescription, "",
                            new GetMemberData.FragmentCallback() {

                                public void onTaskDone(String resultGetMemberData) {
                                    SharedPreferences settings_login_data = null;
                                    SharedPreferences.Editor editor_login_data = null;
                                    String strJSONResult_Translated = null;
                                    JSONArray MemberData = null;
                                    String sStatus = "";
                                    String sStatusDescription = "";
                                    String[] stockArr = null;
                                    ListView modeList = null;

                                    try {
                                        settings_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                        editor_login_data = settings_login_data.edit();
                                        // The bare array is wrapped in an object under MemberData
                                        // so getJSONArray can read it; org.json accepts the
                                        // single-quoted key.
                                        strJSONResult_Translated = "{'MemberData':" + resultGetMemberData + "}";
                                        JSONObject jsonResponse = new JSONObject(strJSONResult_Translated);
                                        MemberData = jsonResponse.getJSONArray("MemberData");

                                        // Descriptions shown in the picker and codes in
                                        // stringMarkerStatusArrayList fill in the same loop order,
                                        // so index i names the same status in both.
                                        stockArr = new String[MemberData.length()];


                                        modeList = new ListView(context);
                                        // Rebuilt on each hold tap, so it holds only the statuses
                                        // from the latest fetch.
                                        stringMarkerStatusArrayList = new ArrayList<>();
                                        // Cleared so the item listener cannot cancel a picker left
                                        // over from an earlier tap before the new one is created.
                                        dialog = null;

                                        for (int i = 0; i < MemberData.length(); i++) {
                                            JSONObject json_data = MemberData.getJSONObject(i);
                                            sStatus = json_data.getString("return_code");
                                            sStatusDescription = json_data.getString("return_description");
                                            stringMarkerStatusArrayList.add(sStatus);
                                            stockArr[i] = sStatusDescription;

                                            // Whichever listener is attached last handles the tap;
                                            // all look the code up by position in the same list.
                                            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // The tapped position maps straight to a code. For
                                                    // example, tapping the second description picks the
                                                    // second return_code.
                                                    final String dynamicTypes[] = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                    final String strTyp01 = dynamicTypes[position];


                                                    // The picker is closed before the comments dialog
                                                    // opens, so only one dialog waits for input.
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }

                                                    //Request to confirm status changed in a text entry field
                                                    alertDialogComments(context, lWOID, finalModuleCode2, strTyp01, Tab1Callback);

                                                }
                                            });


                                        }
                                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                                        builderSingle.setTitle("Select a Status");

                                        // The picker lists descriptions only; codes stay in the
                                        // parallel list.
                                        modeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, stockArr));
                                        builderSingle.setView(modeList);
                                        // Stored in the field so the item listener above can reach
                                        // the dialog once it exists.
                                        dialog = builderSingle.create();
                                        dialog.show();

                                    } catch (JSONException e) {
                                        // A response that does not parse leaves the picker unshown
                                        // and the tap has no visible effect.
                                        e.printStackTrace();
                                    }
                                }
                            }).execute();


                } //on click
            }); //on click

            // USED to indicate start/stop. Stop or Start or Restart

            sPostSTATUS = "";
            // The label depends on the status code first and the labor status second: H shows ON
            // HOLD, an empty labor status shows START, START shows RESTART, and any other value
            // shows the running-time prompt.
            if ("H".equals(sStatusCode)) {
                tvMemberViewSubmit = (TextView) vi.findViewById(R.id.txtstatuscode);
                tvMemberViewSubmit.setText("ON HOLD");

            } else {
                if ("".equals(lLaborStatus)) {
                    //NOT STARTED
                    tvMemberViewSubmit = (TextView) vi.findViewById(R.id.txtstatuscode);
                    tvMemberViewSubmit.setText("START"); //not started

                } else if ("START".equals(lLaborStatus)) {
                    //STOPPED - Restart or STOP
                    tvMemberViewSubmit = (TextView) vi.findViewById(R.id.txtstatuscode);
                    tvMemberViewSubmit.setText("RESTART");
                } else {
                    //STARTED
                    tvMemberViewSubmit = (TextView) vi.findViewById(R.id.txtstatuscode);
                    tvMemberViewSubmit.setText("Time Running (Tap to STOP)");
                }
            }

            // Fetched again so the tag, listener and final copy below all use the same label view.
            tvMemberViewSubmit = (TextView) vi.findViewById(R.id.txtstatuscode);

            tvMemberViewSubmit.setTag(rowItem);
            tvMemberViewSubmit.setClickable(true);
            tvMemberViewSubmit.setFocusable(true);
            final TextView tvFinalMemberViewSubmit = tvMemberViewSubmit;
            // The hidden txt4 label holding this row's labor status; the tap reads it back instead
            // of the shared field.
            final TextView tvFinalTaskPriority = (TextView) vi.findViewById(R.id.txt4);
            tvMemberViewSubmit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {

                    // A held job is first returned to status A with no comment, for module WO,
                    // before labor is posted. Its callback is empty, so nothing waits for it.
                    if ("H".equals(sStatusCode)) {
                        //update the status from on hold
                        new SaveStatusTask(context,
                                finalWOID, "WO", "A", "",
                                new SaveStatusTask.FragmentCallback() {
                                    public void onTaskDone(String resultSaveStatusTask, String lSaveStatus, String lResult) {
                                    }
                                }).execute();

                    }

                    sPostSTATUS = tvFinalMemberViewSubmit.getText().toString();
                    // The shared field is overwritten with this row's labor status read back from
                    // txt4.
                    lLaborStatus = tvFinalTaskPriority.getText().toString();
                    if (sPostSTATUS.equals("Time Running (Tap to STOP)")) {
                        sPostSTATUS = "STOP";
                    }
                    // The posted action depends only on the labor status text: empty posts STOP,
                    // START posts RESTOP, any other value posts START. A row showing RESTART, for
                    // example, carries START and posts RESTOP.
                    if ("".equals(lLaborStatus)) {
                        sPostSTATUS = "STOP";
                    } else if ("START".equals(lLaborStatus)) {
                        //STOPPED - Restart or STOP
                        sPostSTATUS = "RESTOP";
                    } else {
                        //STARTED
                        sPostSTATUS = "START";
                    }

                    // Labor is always posted under module WO, whatever the row's module, with this
                    // row's work order and record ids.
                    new JobCostPostLaborRealtime(context,
                            "WO",
                            sPostSTATUS, finalWOID, lRecID,
                            new JobCostPostLaborRealtime.FragmentCallback() {
                                public void onJobCostPostLaborRealtimeDone(String resultJobCostPostLaborRealtime) {

                                    // and now call requested work orders to refresh UI
                                    if ("1".equals(finalCompleted)) {
                                        new GetWorkOrders_ByRequestReturnList(context,
                                                filteredRows,
                                                "dashboard_vm_completed",
                                                new GetWorkOrders_ByRequestReturnList.GetWorkOrdersFragmentCallback() {
                                                    public void onGetWorkTaskDone(List<RowItemGeneral> resultGetWorkOrders_ByRequestReturnList) {

                                                        // Both lists point at the fetched list, then the
                                                        // filter re-applies the search box text.
                                                        // notifyDataSetChanged runs now, and the filter
                                                        // notifies again when its result is published.
                                                        filteredRows = resultGetWorkOrders_ByRequestReturnList;
                                                        StartStopTimeAdapter.this.rowItem = filteredRows;
                                                        getFilter().filter(inputSearch.getText().toString());
                                                        notifyDataSetChanged();

                                                    }
                                                }).execute();
                                    } else {
                                        new GetWorkOrders_ByRequestReturnList(context,
                                                filteredRows,
                                                "dashboard_vm",
                                                new GetWorkOrders_ByRequestReturnList.GetWorkOrdersFragmentCallback() {
                                                    public void onGetWorkTaskDone(List<RowItemGeneral> resultGetWorkOrders_ByRequestReturnList) {
                                                        // Same refresh as above for rows without the
                                                        // completed flag.
                                                        filteredRows = resultGetWorkOrders_ByRequestReturnList;
                                                        StartStopTimeAdapter.this.rowItem = filteredRows;
                                                        getFilter().filter(inputSearch.getText().toString());
                                                        notifyDataSetChanged();
                                                    }
                                                }).execute();


                                    }
                                }
                            }).execute();


                }
            });
        }

        //Default summary details

        //title displayed in ListView
        txtTitle = (TextView) vi.findViewById(R.id.title);

        // Title with the module suffix worked out above.
        txtTitle.setText(lLocation);


        txt1 = (TextView) vi.findViewById(R.id.txt1);
        // txt1 shows the row's Txt1 value unprefixed.
        txt1.setText(llAssetType);

        txt2 = (TextView) vi.findViewById(R.id.txt2);
        txt2.setText(ltaskDescr);

        txt4 = (TextView) vi.findViewById(R.id.txt4);
        txt4.setVisibility(View.GONE);
        // Copies this row's labor status into the hidden label the labor tap reads. At this point
        // the field still holds the value set for this row earlier in the call.
        txt4.setText(lLaborStatus);

        if (vi != null) {
            // Hidden a second time; the worker icon never shows.
            imgImageViewOnline = (ImageView) vi.findViewById(R.id.iconWorker);
            imgImageViewOnline.setVisibility(View.GONE);
        }
        txt3 = (TextView) vi.findViewById(R.id.txt3);
        // txt3 is hidden on every row.
        txt3.setVisibility(View.GONE);


        txt7 = (TextView) vi.findViewById(R.id.txt7);
        // A crew name that is empty or the text "null" shows as UNASSIGNED. The label is hidden
        // right after either way.
        if ("".equals(lempName) || "null".equals(lempName)) {
            txt7.setText("Crew: UNASSIGNED");
        } else {
            lempName = "Crew: " + lempName;
            txt7.setText(lempName);
        }
        txt7.setVisibility(View.GONE);


        txt8 = (TextView) vi.findViewById(R.id.txt8);
        // The description is filled only when present, but the next statement hides txt8 in every
        // case.
        if ("".equals(lempDesc) || "null".equals(lempDesc)) {
            txt8.setVisibility(View.GONE);
        } else {
            lempDesc = "Desc: " + lempDesc;
            txt8.setText(lempDesc);
            txt8.setVisibility(View.VISIBLE);
        }
        txt8.setVisibility(View.GONE);


        TextView txtPlannerNotes = null;
        txtPlannerNotes = (TextView) vi.findViewById(R.id.txtPlannerNotes);

        // Notes that are empty or the text "null" hide the label, because a reused view may still
        // show another row's notes.
        if ("".equals(lPlannerNotes) || "null".equals(lPlannerNotes)) {
            txtPlannerNotes.setVisibility(View.GONE);
        } else {
            txtPlannerNotes.setText(lPlannerNotes);
            txtPlannerNotes.setTextColor(Color.RED);
            txtPlannerNotes.setVisibility(View.VISIBLE);
        }


        return vi;
    }


    /**
     * Asks for a reason before saving a status change. The dialog cannot be dismissed by tapping
     * outside; Cancel closes it without saving.
     */
    public void alertDialogComments(Context context, final String lWOID, final String lWOType, final String lWOStatus, final SaveStatusTask.FragmentCallback Tab1Callback) {
        //prompt user for comments on the selected status

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        // The layout supplies both the comment field and the save button, so the save listener is
        // attached to the button in the inflated view.
        final View view = layoutInflaterAndroid.inflate(R.layout.popup_comment_a, null);

        alertDialogBuilder.setView(view)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Created before the save listener is wired, since that listener dismisses this dialog.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Button btnCommentOK = (Button) view.findViewById(R.id.btnSaveStatus);
        btnCommentOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EditText statusComments = null;
                statusComments = (EditText) view.findViewById(R.id.statusComments);
                // Comments are sent upper-cased.
                String LocstatusComments = statusComments.getText().toString().toUpperCase();

                // Single quotes become double quotes before the text is sent.
                LocstatusComments = LocstatusComments.replaceAll("'", "\"");

                // Only exactly empty text is refused; a reason of spaces passes.
                if (!("".equals(LocstatusComments))) { // If comments is left blank, request comments information from user

                    // Saves the status with the typed reason, then fetches dashboard_vm again and
                    // re-applies the search so the row shows its new status.
                    new SaveStatusTask(StartStopTimeAdapter.this.context,
                            lWOID, lWOType, lWOStatus, LocstatusComments,
                            new SaveStatusTask.FragmentCallback() {
                                public void onTaskDone(String resultSaveStatusTask, String lSaveStatus, String lResult) {

                                    // and now call requested work orders to refresh UI
                                    new GetWorkOrders_ByRequestReturnList(StartStopTimeAdapter.this.context,
                                            filteredRows,
                                            "dashboard_vm",
                                            new GetWorkOrders_ByRequestReturnList.GetWorkOrdersFragmentCallback() {
                                                public void onGetWorkTaskDone(List<RowItemGeneral> resultGetWorkOrders_ByRequestReturnList) {
                                                    filteredRows = resultGetWorkOrders_ByRequestReturnList;
                                                    rowItem = filteredRows;
                                                    getFilter().filter(inputSearch.getText().toString());
                                                    notifyDataSetChanged();

                                                }
                                            }).execute();


                                }
                            }).execute();


                    // The dialog closes as soon as the save starts; it does not wait for the task
                    // to finish.
                    alertDialog.dismiss();

                } else {

                    // An empty reason closes the dialog and shows a warning, so the user must tap
                    // hold again to retry.
                    alertDialog.dismiss();
                    alertNotification(StartStopTimeAdapter.this.context,
                            "Warning",
                            "You must enter a reason before submitting a status change.");


                }

            }
        });
        //lets show editbox
        alertDialog.show();
    }

    /**
     * A one-button message dialog; tapping outside does not close it.
     */
    public void alertNotification(Context context, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Asks the user to confirm going in-route after TaskCheckWorkOrderAccess reports access.
     * Confirm saves the status, Cancel only closes the dialog.
     */
    public void alertConfirmed(String title, String message, final String woid, final String lWoType, final SaveStatusTask.FragmentCallback Tab1Callback) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Confirm Status",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming always saves status IR with no comment for the given
                                // work order and type.
                                final String statusO = "IR";
                                dialog.cancel();

                                new SaveStatusTask(context,
                                        woid, lWoType, statusO, "",
                                        new SaveStatusTask.FragmentCallback() {
                                            public void onTaskDone(String result, String lSaveStatus, String lResult) {


                                                // After the save returns, dashboard_vm is fetched
                                                // again and the search is re-applied.
                                                new GetWorkOrders_ByRequestReturnList(context,
                                                        filteredRows,
                                                        "dashboard_vm",
                                                        new GetWorkOrders_ByRequestReturnList.GetWorkOrdersFragmentCallback() {
                                                            public void onGetWorkTaskDone(List<RowItemGeneral> result) {
                                                                filteredRows = result;
                                                                rowItem = filteredRows;
                                                                getFilter().filter(inputSearch.getText().toString());
                                                                notifyDataSetChanged();

                                                            }
                                                        }).execute();

                                            }
                                        }).execute();


                            }
                        }
                )

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });


        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * Asks before rejecting a request; only the Reject button sends anything.
     */
    public void alertReject(final String call_id) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("REJECT");
        alertDialogBuilder.setMessage("Are you sure you want to reject this request?")
                .setCancelable(false)
                .setPositiveButton("Reject",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // A reject is sent as module SR with action REJECT and empty
                                // reason and machine id for the given call id.
                                final String module = "SR";
                                final String actionC = "REJECT";
                                final String reason = "";
                                final String machine_id = "";
                                dialog.cancel();

                                new SubmitMemberData(context,
                                        module, actionC, reason, machine_id, call_id,
                                        new SubmitMemberData.MemberDataFragmentCallback() {
                                            public void onSaveDone(String resultSubmitMemberData, String msg_id0) {

                                                String return_message = "";
                                                try {
                                                    // The reply must be a JSON object with
                                                    // return_message. If parsing throws, neither the
                                                    // confirmation nor the refresh runs.
                                                    JSONObject jItemResponse = new JSONObject(resultSubmitMemberData);
                                                    return_message = jItemResponse.getString("return_message").toString();

                                                    // The confirmation is shown once the reply parses,
                                                    // before the list is fetched again.
                                                    alertNotification(context, "Confirmation", "Request rejected successfully.");


                                                    new GetWorkOrders_ByRequestReturnList(context,
                                                            filteredRows,
                                                            "dashboard_vm",
                                                            new GetWorkOrders_ByRequestReturnList.GetWorkOrdersFragmentCallback() {
                                                                // Same refresh as the other actions: both lists take
                                                                // the fetched rows, then the search is re-applied.
                                                                public void onGetWorkTaskDone(List<RowItemGeneral> resultGetWorkOrders_ByRequestReturnList) {

                                                                    filteredRows = resultGetWorkOrders_ByRequestReturnList;
                                                                    rowItem = filteredRows;
                                                                    getFilter().filter(inputSearch.getText().toString());
                                                                    notifyDataSetChanged();

                                                                }
                                                            }).execute();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        }
                                ).execute();

                            }
                        }
                )

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getItemId, which returns the row's position.
        return true;
    }


    /**
     * A new Filter is created on each call. The refresh callbacks call it with the search box text
     * so the current search survives a reload.
     */
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(
                    CharSequence constraint) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread.
                FilterResults results = new FilterResults();

                List<RowItemGeneral> FilteredArrayNames = new ArrayList<RowItemGeneral>();
                if (constraint == null || constraint.length() == 0) {
                    // With no search text the result is rowItem itself, so filteredRows and
                    // rowItem become the same list object again.
                    FilteredArrayNames = rowItem; // return the entire list

                } else {

                    for (RowItemGeneral item : rowItem) {
                        // A row matches when the search text, ignoring case, appears anywhere in
                        // its title, Txt1, service type code, Txt7 or Txt2. For example, "ab"
                        // matches a title of 1AB2. Each of these five values must be non-null for
                        // a non-empty search.
                        if (item.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())
                                || item.getTxt1().toUpperCase().contains(constraint.toString().toUpperCase())
                                || item.getServiceTypeCode().toUpperCase().contains(constraint.toString().toUpperCase())
                                || item.getTxt7().toUpperCase().contains(constraint.toString().toUpperCase())
                                || item.getTxt2().toUpperCase().contains(constraint.toString().toUpperCase())

                                ) {
                            FilteredArrayNames.add(item);
                        }
                    }
                }

                // The count decides in publishResults whether the list is invalidated or
                // refreshed.
                results.count = FilteredArrayNames.size();
                results.values = FilteredArrayNames;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // The matches replace the shown list; rowItem keeps the full source.
                filteredRows = (List<RowItemGeneral>) results.values;

                if (results.count == 0) {
                    // No matches invalidates the data set; otherwise the list redraws from the new
                    // rows.
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }
        };
    }//filter


    /**
     * Checks on the server whether this employee may take the given work order. On SUCCESS it
     * opens the in-route confirmation through the enclosing adapter; otherwise it explains why
     * with a toast. It is an inner class so it can call alertConfirmed and pass the adapter's
     * Tab1Callback.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {
        Context context;
        ProgressDialog progressDialog;
        private String member_key, module, module_code, wo_id, crew_id;

        /**
         * Only the module and work order id are used; module_code and crew_id stay unset.
         */
        public TaskCheckWorkOrderAccess(Context context, String module, String wo_id) {
            this.context = context;
            this.wo_id = wo_id;
            this.module = module;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate progress dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", "Checking Access", true);

        }

        /**
         * The arguments passed to execute are not read; the request comes from the constructor
         * values and the login and membership preferences.
         */
        protected String doInBackground(String... args) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            SharedPreferences settings_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            member_key = settings_login_data.getString("memberKey", null);
            String employee_id = settings_login_data.getString("employeeID", null);

            SharedPreferences settings_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url = settings_membership_data.getString("member_url_web_services", null);

            nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
            nameValuePairs.add(new BasicNameValuePair("module", this.module));
            nameValuePairs.add(new BasicNameValuePair("wo_id", this.wo_id));
            nameValuePairs.add(new BasicNameValuePair("employee_id", employee_id));


            // A new client per run, with 15000 ms limits on both connecting and waiting for data.
            HttpClient mHttpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
                    15000);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 15000);
            HttpResponse mHttpResponse = null;

            JSONObject holder = new JSONObject();
            String responseString = "";
            // The service path is appended to the stored web services base URL.
            String service_url = member_url + "hwServices/CISService.svc/CheckWorkOrderAccess";
            try {

                HttpPost request = new HttpPost(service_url);

                // The pairs are sent as one flat JSON object, not as form fields.
                for (NameValuePair mNVP : nameValuePairs) {
                    holder.put(mNVP.getName(), mNVP.getValue());
                }
                StringEntity mStringEntity = new StringEntity(holder.toString());
                request.setEntity(mStringEntity);

                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                mHttpResponse = mHttpClient.execute(request);

                HttpEntity mHttpEntity = mHttpResponse.getEntity();

                // A response without a body leaves the result empty. In onPostExecute that text
                // does not parse, return_message stays empty, and the refusal toast is shown.
                if (mHttpEntity != null) {
                    InputStream mInputStream = mHttpEntity.getContent();
                    responseString = RestClient.convertStreamToString(mInputStream);

                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                // Network and JSON errors both return null, which onPostExecute reports as an
                // access-check failure.
                responseString = null;
            } finally {
                // Shut down in every case so the client's connections are released.
                mHttpClient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String resultCheckWorkOrderAccess) {
            super.onPostExecute(resultCheckWorkOrderAccess);
            // The progress dialog is dismissed before either outcome is reported.
            progressDialog.dismiss();
            if (resultCheckWorkOrderAccess == null) {
                Toast.makeText(context, "Unable to check access. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            String return_message = "";
            try {
                // The reply is read as an array and wrapped under CheckAccessResults; only its
                // first element is used, and an empty array throws here.
                JSONObject jsonResponse = new JSONObject("{'CheckAccessResults':" + resultCheckWorkOrderAccess + "}");
                JSONArray CheckAccessResults = jsonResponse.getJSONArray("CheckAccessResults");
                JSONObject json_data = CheckAccessResults.getJSONObject(0);
                return_message = json_data.getString("return_message");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Access is granted only when return_message equals SUCCESS, ignoring case. Any other
            // value, including an empty one, shows the toast.
            if (return_message.toUpperCase().equals("SUCCESS")) {
                //Switch into row if we're allowed
                alertConfirmed("Status", "Confirm you are In-Route?", wo_id, module, Tab1Callback);
            } else {
                // Centered so the refusal message stands out from the list behind it.
                Toast toast = Toast.makeText(context, "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }


}
