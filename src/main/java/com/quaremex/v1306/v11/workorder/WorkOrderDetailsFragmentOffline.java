/*
 * Shows one work order from the local so_wo_active table for the member stored in login_data, and
 * lets the crew complete it offline by writing a response row and status "C" to the database.
 * onCreateView copies the intent extras into fields, binds views through setupUI, fills the labels
 * from the cursor and wires the camera, labor, inspection and submit controls. The static handlers
 * onRemoteCallComplete, onGetAssetCallComplete and onGetImagesComplete turn server JSON into views
 * through static view fields, so setupUI must have run before any of them. The online close paths
 * parse a JSON array reply and send either no conditions or the comma-joined codes in
 * conditions_list, which the condition checkbox adapter builds.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.SoWoActiveMaster;
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.ImageLoader;
import com.quaremex.v1306.imageupload.ImageSingleView;
import com.quaremex.v1306.imageupload.UploadActivityOffline;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkDetailTask;
import com.quaremex.v1306.tasks.SaveConditions;
import com.quaremex.v1306.tasks.SaveJSA;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.TaskCloseUpdateWork;
import com.quaremex.v1306.tasks.TaskCloseUpdateWork_a;
import com.quaremex.v1306.tasks.TaskGetAssetInfo;
import com.quaremex.v1306.tasks.TaskGetImages;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.inspection.InspectionFormOffline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the extras and per-screen choices, while most views and the order ids are
 * static so the static JSON handlers can reach them without an instance; those statics point at
 * whichever instance last ran setupUI and onCreateView.
 */
public class WorkOrderDetailsFragmentOffline extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Full image paths from the latest image reply, one slot per JSON entry; a slot stays null
     * when its entry has no usable root_url. Each image reply replaces the whole array.
     */
    static String[] imageIDs;
    /**
     * Request code that onActivityResult answers; the inspection form is started with 4321, so its
     * result does not reach the completion branch there.
     */
    final int RQS_IMAGE_CAPTURE = 12345;
    /**
     * Replaced each time closeTicket builds the conditions dialog; it backs that dialog's checkbox
     * list.
     */
    MyCustomAdapter dataAdapter = null;
    /**
     * Host activity, cast in onAttach.
     */
    SaveStatusTask.FragmentCallback mTab1Callback;
    ListView listView;
    /**
     * Static so onRemoteCallComplete can ask for the "WO" images of the current order; creating a
     * second instance overwrites these for the first.
     */
    private static String woid1, worecid1;
    /**
     * Read by alertDialogComments as the module sent with a status change; it comes from the same
     * "module_code" extra as module_code1.
     */
    private static String wo_type;
    private String module_code1 = "";
    private String service_type_code = "";
    private LinearLayout.LayoutParams LOparamsTask;
    private String asset_code1;
    private String lfopComment;
    private String caller = "";
    /**
     * Static so the static handlers can write to it; valid only after setupUI has run on an
     * inflated view.
     */
    private static TextView tvCode;
    private static TextView tvwo_desc;
    private static TextView txtAttachmentMsg;
    private static HorizontalScrollView scrollviewattach;
    private static TextView tvtask_desc;
    private static TextView tvrequest_date;
    private static TextView tvrequest_time;
    private static TextView tvwo_due_date;
    private static TextView tvwo_notes;
    private static ImageView icCamera;
    private ImageView iconInspection;
    private ImageView icLabor;
    private ImageView icExpand;
    private ImageView icExpandCIS;
    private static EditText editComments;
    private static ProgressBar mProgress;
    private static ProgressBar mProgressAttachment;
    private TextView txtLabelLoction, txtLocationActionLabel;
    private LinearLayout llLocation;
    private String  sACTION, latitude, longitude;
    private ActionBar actionBar;
    private LinearLayout llLocationCIS;
    private static HorizontalScrollView scrollview;
    private static TextView txtPhotoMsg;
    private static Button btnSubmit;
    private String rec_source_ref = "";
    private ProgressBar progressDialog;
    View v = null;
    private FragmentManager fragmentManager;
    private static LinearLayout LL;
    private static Boolean blnGoBack;
    static Activity activity;
    private static LinearLayout llAssetInfo;
    private DatabaseHandler db;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Comma-joined codes of the ticked conditions, built by the adapter's checkbox listener and
     * sent by saveAndClose; saveConditionsList empties it after its reply.
     */
    private   String conditions_list = "";
    /**
     * Separator written before the next ticked code: "" while conditions_list is empty, "," once
     * it holds a code.
     */
    private  String qand = "";
    ArrayList<String> stringArrayList;
    /**
     * Set from the last so_wo_active row read in onCreateView and passed to the inspection form.
     */
    String task_id ="";
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            mTab1Callback = (SaveStatusTask.FragmentCallback)activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnTab1Listener");
        }
    }

    @Override
    public void onRefresh() {
        if (!"".equals(woid1)) {
            try {
                GetWorkDetailTask gwdt = new GetWorkDetailTask(getActivity(), woid1, module_code1);
                gwdt.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    /**
     * Binding and listener setup happen only when the host activity's intent carries extras; with
     * no extras the inflated layout is returned with its layout text and no click listeners.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        v = inflater.inflate(R.layout.activity_detail_offline, null);
        Bundle b = getActivity().getIntent().getExtras();
         if (b != null) {
            // Each extra is read with getString, so a missing key leaves its field null; woid1 and
            // module_code1 feed every later request.
            woid1 = b.getString("wo_id");
            worecid1 = b.getString("wo_rec_id");
            wo_type = b.getString("module_code");
            module_code1 = b.getString("module_code");
            service_type_code = b.getString("service_type_code");
            asset_code1 = b.getString("CODE");
            lfopComment = b.getString("NOTES");
            sACTION = b.getString("ACTION");
            caller = b.getString("caller");
            latitude = b.getString("latitude");
            longitude = b.getString("longitude");
            // Must run before any view field below is touched, because setupUI is what assigns
            // them from v.
            setupUI();
            // Location panels start hidden and the dynamic task and asset layouts are emptied, so
            // views from an earlier order do not show under this one.
            llLocation.setVisibility(View.GONE);
            llLocationCIS.setVisibility(View.GONE);
            txtLocationActionLabel.setText("");
            LL.removeAllViews();
            LL.refreshDrawableState();
            llAssetInfo.removeAllViews();
            llAssetInfo.refreshDrawableState();

           // Member id defaults to "" when no login is stored, so the query then looks for rows
           // with an empty member id.
           SharedPreferences FOPData = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
            String member_id = FOPData.getString("memberID", "");
            String sql = "SELECT  * FROM  so_wo_active WHERE member_id =  ? AND so_wo_id = ?";
            DatabaseHandler db = new DatabaseHandler(getActivity());
            SQLiteDatabase database = db.getWritableDatabase();
            // Both values are bound as parameters rather than joined into the SQL text, so quotes
            // inside them do not change the query.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(member_id), String.valueOf(woid1)});
            // Each matching row overwrites the same labels and task_id, so with several rows the
            // screen shows the last one; with no rows the labels keep their layout text and
            // task_id stays "".
            if (cursor.moveToFirst()) {
                do {
                    String task_desc = "";
                    String wo_code = cursor.getString(cursor.getColumnIndex("so_wo_id"));
                    String wo_rec_id = cursor.getString(cursor.getColumnIndex("so_wo_rec_id"));
                    String field_ops = cursor.getString(cursor.getColumnIndex("so_wo_type"));
                    String wo_status = cursor.getString(cursor.getColumnIndex("so_wo_status_code"));
                    String record_status = cursor.getString(cursor.getColumnIndex("rec_status"));
                     task_desc = cursor.getString(cursor.getColumnIndex("task_desc"));
                    task_id = cursor.getString(cursor.getColumnIndex("task_id"));
                    String request_date = cursor.getString(cursor.getColumnIndex("request_date"));
                    String due_date = cursor.getString(cursor.getColumnIndex("due_date"));
                    String asset_code = cursor.getString(cursor.getColumnIndex("asset_premise_code"));
                    String wo_desc = cursor.getString(cursor.getColumnIndex("asset_premise_desc"));
                    String notes = cursor.getString(cursor.getColumnIndex("problem"));
                    String priority = cursor.getString(cursor.getColumnIndex("priority_level"));
                    String priority_desc = cursor.getString(cursor.getColumnIndex("priority_desc"));
                    String service_type_code = cursor.getString(cursor.getColumnIndex("service_type_code"));
                    String comments = cursor.getString(cursor.getColumnIndex("comments"));
                    String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    String crew_name = cursor.getString(cursor.getColumnIndex("crew_name"));

                    // Only request date, due date, task, order number, description and problem
                    // reach the screen; the other columns read above are not displayed here.
                    tvrequest_date.setText("Request Date: " + request_date);
                    tvwo_due_date.setText("Due Date: " +due_date);
                    tvtask_desc.setText("Task: "+task_desc);
                    tvCode.setText("W.O. #: " + wo_code);
                    tvwo_desc.setText(wo_desc);
                    // The offline screen shows no request time, so that label is hidden and the
                    // date and due date labels are forced visible.
                    tvrequest_time.setVisibility(View.GONE);
                    tvrequest_date.setVisibility(View.VISIBLE);
                    tvwo_notes.setText("Problem: "+notes);
                    tvwo_due_date.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LL.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(278, LinearLayout.LayoutParams.WRAP_CONTENT);

                } while (cursor.moveToNext());
            }
            // Cursor, database and handler are closed right after the loop; the submit listener
            // opens its own handler when pressed.
            cursor.close();
            // closing connection
            database.close();
            db.close();

           // A non-empty NOTES extra replaces the problem line with a "Notes:" line; a null or
           // empty one keeps the database text.
           if(!"".equals(lfopComment) && lfopComment != null){
                tvwo_notes.setText("Notes: "+lfopComment);
            }

             // Photos are taken in UploadActivityOffline, keyed by the order id and module; no
             // result is awaited here.
             icCamera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent newPhotoAct = new Intent(getActivity(), UploadActivityOffline.class);
                    Bundle bCall = new Bundle();
                    bCall.putString("wosoid", woid1);
                    bCall.putString("module", module_code1);
                    newPhotoAct.putExtras(bCall);
                    getActivity().startActivity(newPhotoAct);
                }
            });


            // Opens the labor page in a web view. The URL is member_url, then the wo_labor string,
            // then the id as woID for module "WO" or soID for any other module, with deptID left
            // empty; for id 77 and module "SO" it ends in "?soID=77&deptID=".
            icLabor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("membership_data", getActivity().MODE_PRIVATE);
                    String member_url = sharedPref.getString("member_url", null);

                    SharedPreferences FOPData = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                    String member_id = FOPData.getString("memberID", null);

                    Intent i = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle bCall = new Bundle();
                    if("WO".equals(module_code1)){
                        String wo_labor_url = member_url + getActivity().getString(R.string.wo_labor) + "?woID=" +woid1+ "&deptID=";
                        bCall.putString("requested_job_cost_url",wo_labor_url);
                    }else{
                        String wo_labor_url = member_url + getActivity().getString(R.string.wo_labor) + "?soID=" +woid1+ "&deptID=";
                        bCall.putString("requested_job_cost_url",wo_labor_url);
                    }
                    i.putExtras(bCall);
                    getActivity().startActivity(i);
                }
            });

           // The inspection form always gets module "WO" and empty rec, asset and asset class ids;
           // the crew id from login_data is sent under the crew_name key, and its result comes
           // back with request code 4321.
           iconInspection.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences crewData = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                    String crew_id = crewData.getString("crew_id", "");
                    Intent i = new Intent(getActivity(), InspectionFormOffline.class);
                    Bundle bCall = new Bundle();
                    bCall.putString("module",  "WO");
                    bCall.putString("task_id",  task_id);
                    bCall.putString("wo_rec_id",  "");
                    bCall.putString("wo_id",  woid1);
                    bCall.putString("asset_id",  "");
                    bCall.putString("asset_class_id",  "");
                    bCall.putString("crew_name",  crew_id);
                    i.putExtras(bCall);
                    startActivityForResult(i, 4321);
                }
            });

            // Completion here is local only: it writes a response row and a status to the database
            // and shows a message that the order will be sent once a connection exists.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String crew_comments = editComments.getText().toString();
                    // An empty comment blocks completion; a comment of only spaces passes because
                    // the text is not trimmed.
                    if ("".equals(crew_comments)) {
                        alertDenied("Comments","You must enter comments on the work order before completion.");
                    } else {
                               blnGoBack = true;
                               String record_status = "C";
                                DatabaseHandler db = new DatabaseHandler(getActivity());
                                SharedPreferences sharedPref = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                                String member_id = sharedPref.getString("memberID", null);
                                String username = sharedPref.getString("userCode", null);

                                // The old response row for this member and order is deleted first,
                                // so pressing submit again leaves one row rather than two.
                                db.deleteSoWoActiveResponseRow(member_id, woid1);
                                // Status "C" fills both status arguments; the comment is stored as
                                // typed, without the apostrophe replacement the online paths
                                // apply.
                                SoWoActiveMaster mSoWoActiveResponse = new SoWoActiveMaster(
                                             member_id,
                                            woid1,
                                            worecid1,
                                            module_code1,
                                            record_status,
                                            record_status,
                                            crew_comments,
                                            username
                                    );
                                db.addSoWoActiveResponseRow(mSoWoActiveResponse);
                                // The active row's status is set to "C" as well, matching the
                                // response row just added.
                                db.updateSoWoActiveRowStatus(member_id, woid1, record_status);
                               // Passing true makes OK return to MainActivity.
                               alertConfirmed("Success", "Work Order saved in offline mode successfully. Once internet connection is established, the work order will submit. Please do not logout until connection is established.", getActivity(), true);
                            }
                        }
                    } );
             }
        return v;
    }

    /**
     * Online close with status "C" and an empty conditions string. Only the first reply entry's
     * return_message is checked: "success" in any letter case shows the success message and
     * returns to MainActivity, any other text is shown as is, and a reply that does not parse
     * shows the support message.
     */
    private void closeWOTicket(final String wo_id, String module_code, String crew_comments ) {
        TaskCloseUpdateWork_a TaskCloseUpdateWork = new TaskCloseUpdateWork_a(getActivity(), wo_id, module_code, "C", crew_comments, "", new TaskCloseUpdateWork_a.TaskCloseUpdateWorkCallback() {
             public void onTaskCloseDone(String WorkOrderClose) {
                // The reply is wrapped as the value of a key so JSONObject can parse it; a reply
                // that is not a JSON array makes getJSONArray throw and lands in the catch below.
                String json_string = "{'WorkOrderClose':" + WorkOrderClose + "}";
                try {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    JSONObject jobject = new JSONObject(json_string);
                    JSONArray mainObject = jobject.getJSONArray("WorkOrderClose");
                    String responce_message = mainObject.getJSONObject(0).getString("return_message").toString();
                    // Upper-casing makes "Success" and "SUCCESS" both count.
                    if ("SUCCESS".equals(responce_message.toUpperCase())) {
                        alertConfirmed("Success", "Work Order completed successfully", getActivity(), true);
                    } else {
                        alertConfirmed("Message", responce_message, getActivity(), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertConfirmed("Message", "There was an error creating this work order. Please contact Support", getActivity(), false);
                }
            }
        });
        TaskCloseUpdateWork.execute();
     }

    /**
     * Fetches the conditions for service_type_code, then shows a checkbox dialog; "Save and
     * Close." runs saveAndClose with whatever codes are ticked, "Go Back." only dismisses.
     */
    private void closeTicket() {
        GetMemberData gmd = new GetMemberData(getActivity(), "conditions_list", service_type_code, new GetMemberData.FragmentCallback() {
           @Override
           public void onTaskDone(String memberData) {
               try {
                   // Same wrapping as the close replies: the condition reply must be a JSON array.
                   String json_string = "{'Conditions':" + memberData + "}";
                   JSONObject jobject = new JSONObject(json_string);
                   JSONArray mainObject = jobject.getJSONArray("Conditions");

                   stringArrayList = new ArrayList<String>();
                   stringArrayList.add("");

                   final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                   LayoutInflater inflater = getActivity().getLayoutInflater();
                   View convertView = inflater.inflate(R.layout.listview_checkbox_custom, null);
                   alert.setView(convertView);
                   alert.setTitle("Select Conditions and Close");
                   // The close request is started from this button, so dismissing the dialog any
                   // other way sends nothing.
                   alert.setPositiveButton("Save and Close.", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           saveAndClose();
                           dialog.cancel();
                       }
                   });
                   alert.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                   });

                   ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();
                   // Default entry; it is replaced and added only when a condition has no
                   // description.
                   GISLayer condition1 = new GISLayer("A", "A",  "", false, null);
                   // One list row per reply entry, in reply order.
                   for (int i = 0; i < mainObject.length(); i++) {
                       String asset_desc = mainObject.getJSONObject(i).getString("return_description").toString();
                       String asset_code = mainObject.getJSONObject(i).getString("return_code").toString();
                       // An entry whose description is the text "null" becomes a "No Conditions
                       // found" row with an empty code; each such entry adds its own row.
                       if (asset_desc != null && !"null".equals(asset_desc)) {
                           GISLayer condition = new GISLayer(asset_code, asset_desc,  "", false, null);
                           conditionList.add(condition);
                       } else {
                           condition1 = new GISLayer("", "No Conditions found", "", false, null);
                           conditionList.add(condition1);
                       }
                   }
                   // Built inside the callback, so the dialog appears only after the conditions
                   // arrive; the adapter keeps its own copy of the list.
                   dataAdapter = new MyCustomAdapter(getActivity(), R.layout.listview_checkbox_row, conditionList);
                   listView = (ListView) convertView.findViewById(R.id.listView1);
                   listView.setAdapter(dataAdapter);
                    alert.show();

               } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
       });
               gmd.execute();
   }

    /**
     * Renders an image reply into one of two strips: "WO" or "SO" into the attachment strip,
     * "hpm_asset" into the asset photo strip, any other type into neither. The first entry is read
     * before branching, so an empty array throws and is swallowed; the progress bars are hidden in
     * every case.
     */
    private void getImagesCompletedRequest(String member_json, String type) {
                try {
                    String json_string = "{'Images':" + member_json + "}";
                    JSONObject jobject = new JSONObject(json_string);
                    JSONArray mainObject = jobject.getJSONArray("Images");
                    String image_url = mainObject.getJSONObject(0).getString("image_url").toString();
                    String return_message = mainObject.getJSONObject(0).getString("return_message").toString();


        if ("WO".equals(type) || "SO".equals(type)) {
                    // The text "null" as the first image url, or the message "Data Not Found.",
                    // counts as no images and shows the placeholder text instead of the strip.
                    if (!"null".equals(image_url) && !"Data Not Found.".equals(return_message) ){
                        scrollviewattach.setVisibility(View.VISIBLE);
                        txtAttachmentMsg.setVisibility(View.GONE);
                        imageIDs = new String[mainObject.length()];
                        SharedPreferences pref = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Stores the entry count, which onActivityResult compares with 2; entries
                        // skipped below for a missing root_url still count.
                        editor.putInt("IMAGE_WO_LENGTH", mainObject.length());
                        editor.commit(); // commit changes

                        if (mainObject.length() > 0) {
                            LinearLayout lv = new LinearLayout(getActivity());
                            // A fresh container per reply; the strip is emptied first because a
                            // HorizontalScrollView holds a single child.
                            lv.removeAllViews();
                            scrollviewattach.removeAllViews();
                            for (int i = 0; i < mainObject.length(); i++) {
                                String image_url1 = mainObject.getJSONObject(i).getString("image_url").toString();
                                String root_url = mainObject.getJSONObject(i).getString("root_url").toString();
                                // root_url must be non-empty and not the texts "null" or
                                // "nullnull"; root "r/" with image "a.jpg" gives the path
                                // "r/a.jpg".
                                if (!"".equals(root_url) && root_url != null && !"null".equals(root_url) && !"nullnull".equals(root_url)) {
                                    final String lImagePathFinal =   root_url + image_url1;
                                    imageIDs[i] = lImagePathFinal;
                                    ImageLoader imageLoader = new ImageLoader(getActivity());
                                    ImageView m = new ImageView(getActivity());
                                    // Each thumbnail gets its own loader; tapping it opens
                                    // ImageSingleView with the path captured when the view was
                                    // built.
                                    imageLoader.DisplayImage(imageIDs[i], m, 70);
                                    lv.addView(m);
                                    m.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent singleImage = new Intent(getActivity(), ImageSingleView.class);
                                            singleImage.putExtra("image_path", lImagePathFinal);
                                            getActivity().startActivity(singleImage);
                                        }
                                    });
                                }
                            }
                            scrollviewattach.addView(lv);
                        }
                    } else {
                        scrollviewattach.setVisibility(View.GONE);
                        txtAttachmentMsg.setVisibility(View.VISIBLE);
                        txtAttachmentMsg.setText("no images attached for this work order");
                    }
         } else if ("hpm_asset".equals(type)) {
                    // Asset photos use the same no-image test, checked first here; their count is
                    // not stored.
                    if ("null".equals(image_url) || "Data Not Found.".equals(return_message)){
                        scrollview.setVisibility(View.GONE);
                        txtPhotoMsg.setVisibility(View.VISIBLE);
                        txtPhotoMsg.setText("no images attached for this asset");
                    } else{
                        scrollview.setVisibility(View.VISIBLE);
                        txtPhotoMsg.setVisibility(View.GONE);
                        imageIDs = new String[mainObject.length()];
                         if (mainObject.length() > 0 ){
                             LinearLayout lv = new LinearLayout(getActivity());
                             lv.removeAllViews();
                             scrollview.removeAllViews();
                             for (int i = 0; i < mainObject.length(); i++) {
                                 String image_url1 = mainObject.getJSONObject(i).getString("image_url").toString();
                                 String root_url = mainObject.getJSONObject(i).getString("root_url").toString();
                                 if (!"".equals(root_url) && root_url != null  && !"null".equals(root_url) && !"nullnull".equals(root_url)) {
                                     final String lImagePathFinal =   root_url + image_url1;
                                     imageIDs[i] = lImagePathFinal;
                                     ImageLoader imageLoader = new ImageLoader(getActivity());
                                     ImageView m = new ImageView(getActivity());
                                     imageLoader.DisplayImage(imageIDs[i], m, 70);
                                     lv.addView(m);
                                     m.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent singleImage = new Intent(getActivity(), ImageSingleView.class);
                                             singleImage.putExtra("image_path", lImagePathFinal);
                                             getActivity().startActivity(singleImage);
                                         }
                                     });
                                 }
                             }
                             scrollview.addView(lv);
                         }
                     }
                }

                } catch (JSONException e) {
                }
        // Runs after either branch and after a swallowed parse error, so a failed reply still
        // clears the spinners.
        mProgress.setVisibility(View.GONE);
        mProgressAttachment.setVisibility(View.GONE);
            }


    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // IMAGE_WO_LENGTH comes from the last "WO" image response and
        // defaults to 0, so without such a response the close is refused. This path sends status
        // "CP", not "C". Apostrophes in the comment become double quotes before sending.
        if (resCode == Activity.RESULT_OK && reqCode == this.RQS_IMAGE_CAPTURE) {
            String crew_comments = editComments.getText().toString().replaceAll("'", "\"");
            //check if user took 2 pictures before closing
            SharedPreferences FOPData = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
            int IMAGE_WO_LENGTH = FOPData.getInt("IMAGE_WO_LENGTH", 0);
            // Two or more stored images let the close go out with status "CP"; one or zero show
            // the refusal dialog.
            if (IMAGE_WO_LENGTH >= 2) {
                TaskCloseUpdateWork taskCloseUpdateWork = new TaskCloseUpdateWork(getActivity(), woid1, module_code1, "CP", crew_comments, "");
                taskCloseUpdateWork.execute();
            } else {
                alertDenied("NOT ENOUGH IMAGES", "You must attach 2 or more images in order to complete this job.");
            }
        }
    }

    /**
     * Non-cancelable message with a single OK. With btnGoBack true, OK starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which ends activities above an existing MainActivity in the task;
     * with false OK only dismisses.
     */
    public  void alertConfirmed(String title, String message, Context context, Boolean btnGoBack){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                if(btnGoBack == true){
                    Intent i1 = new Intent(context, MainActivity.class);
                    i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i1);
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Non-cancelable message whose only button dismisses it; it uses getActivity, so the fragment
     * must still be attached when it is shown.
     */
    public void alertDenied(String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        });
        dialog.create().show();

    }

    /**
     * Assigns the view fields from v, which must already be inflated. Because most of them are
     * static, each call points the static handlers at this instance's views.
     */
    protected void setupUI() {
        txtLabelLoction = (TextView) v.findViewById(R.id.txtLabelLoction);
        txtLocationActionLabel = (TextView) v.findViewById(R.id.txtLocationActionLabel);
        llLocation = (LinearLayout) v.findViewById(R.id.llLocation);
        llLocationCIS = (LinearLayout) v.findViewById(R.id.llLocationCIS);

        tvCode = (TextView) v.findViewById(R.id.wo_code);
        tvwo_desc = (TextView) v.findViewById(R.id.wo_desc);
        tvtask_desc = (TextView) v.findViewById(R.id.task_desc);

        tvrequest_date = (TextView) v.findViewById(R.id.request_date);
        tvrequest_time = (TextView) v.findViewById(R.id.request_time);
        tvwo_due_date = (TextView) v.findViewById(R.id.wo_due_date);
        icCamera = (ImageView) v.findViewById(R.id.iconCamera);
        iconInspection = (ImageView) v.findViewById(R.id.iconInspection);

        icExpand = (ImageView) v.findViewById(R.id.iconExpand);
        icExpandCIS = (ImageView) v.findViewById(R.id.iconExpandCIS);
        icLabor = (ImageView) v.findViewById(R.id.iconLabor);

        //Scroll View for detail page images
        scrollview = (HorizontalScrollView) v.findViewById(R.id.scrollview_layout);
        txtPhotoMsg = (TextView) v.findViewById(R.id.txtPhotoMsg);

        //Scroll View for attached images
        scrollviewattach = (HorizontalScrollView) v.findViewById(R.id.scrollview_attachment_layout);
        txtAttachmentMsg = (TextView) v.findViewById(R.id.txtAttachmentMsg);
        mProgressAttachment = (ProgressBar) v.findViewById(R.id.progressBarAttachment);
        mProgress = (ProgressBar) v.findViewById(R.id.progressBarUpload);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        LL = (LinearLayout) v.findViewById(R.id.llContent);
        llAssetInfo = (LinearLayout) v.findViewById(R.id.llAssetInfo);
        editComments = (EditText) v.findViewById(R.id.etComments);
        tvwo_notes = (TextView) v.findViewById(R.id.wo_notes);

    }

    /**
     * Static handler for a work detail reply. It clears the task and asset layouts, fills the
     * header from the first entry, adds rows for every entry, starts the asset info and image
     * requests, and puts all crew comments into the comment box.
     */
    public static void onRemoteCallComplete(String json_string, Context mContext) {
        LL.removeAllViews();
        LL.refreshDrawableState();
        llAssetInfo.removeAllViews();
        llAssetInfo.refreshDrawableState();
        TextView t_textview = null;
        try {
            // The reply must be a JSON array; it is wrapped under a key so JSONObject can parse
            // it, and any parse error leaves the layouts cleared.
            String json_string_new = "{'WorkDetail':" + json_string + "}";
            JSONObject jobject = new JSONObject(json_string_new);
            JSONArray mainObject = jobject.getJSONArray("WorkDetail");
            String field_crew_comments = "";
            if (mainObject.length() > 0) {
                String wo_code = mainObject.getJSONObject(0).getString("wo_code").toString();
                String priority = mainObject.getJSONObject(0).getString("priority").toString();
                String wo_desc = mainObject.getJSONObject(0).getString("wo_desc").toString();
                String field_ops = mainObject.getJSONObject(0).getString("field_ops").toString();
                String wo_status_code = mainObject.getJSONObject(0).getString("so_wo_status_code").toString();
                String premise_code = mainObject.getJSONObject(0).getString("wo_type").toString();
                String fop_contact = mainObject.getJSONObject(0).getString("full_name").toString();
                String fop_phone = mainObject.getJSONObject(0).getString("phone").toString();
                String fop_email = mainObject.getJSONObject(0).getString("e_mail").toString();
                String request_date = mainObject.getJSONObject(0).getString("request_date").toString();
                String request_time = mainObject.getJSONObject(0).getString("request_time").toString();
                String wo_due_date = mainObject.getJSONObject(0).getString("wo_due_date").toString();
                String completed = mainObject.getJSONObject(0).getString("completed").toString();
                String complete_date = mainObject.getJSONObject(0).getString("complete_date").toString();
                String complete_time = mainObject.getJSONObject(0).getString("complete_time").toString();
                String rec_source_ref = mainObject.getJSONObject(0).getString("rec_source_ref").toString();
                String fop_name = mainObject.getJSONObject(0).getString("fop_name").toString();
                String asset_code = mainObject.getJSONObject(0).getString("asset_code").toString();
                String asset_id = mainObject.getJSONObject(0).getString("asset_id").toString();

                tvCode.setText("W.O. #: " + wo_code);
                tvwo_desc.setText(wo_desc);
                tvrequest_date.setText("Request Date: " + request_date);
                // A request time of "0" hides that label; any other value is written into it.
                if("0".equals(request_time)){
                    tvrequest_time.setVisibility(View.GONE);
                } else {
                    tvrequest_time.setText("Request Time: " + request_time);
                }

                tvwo_due_date.setText("Due Date: "+wo_due_date);

                // One params object is shared by every task row, so the margin steps pile up and
                // apply to all rows alike; with 3 entries every row ends with a 120 bottom and 60
                // left margin.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LL.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2);

                for (int i = 0; i < mainObject.length(); i++) {
                    String task_desc = mainObject.getJSONObject(i).getString("task_desc").toString();
                    String task_complete_date = mainObject.getJSONObject(i).getString("task_complete_date").toString();
                    // Comments from all entries are joined with no separator, so "a" and "b" give
                    // "ab".
                    field_crew_comments += mainObject.getJSONObject(i).getString("crew_comment").toString();
                    String asset_desc = mainObject.getJSONObject(i).getString("asset_desc").toString();

                    t_textview = new TextView(mContext);
                    t_textview.setText("Task: " + task_desc);
                    t_textview.setTextColor(Color.rgb(68, 68, 68));
                    t_textview.setTextSize(18);
                    params.bottomMargin += 20;
                    params.leftMargin += 10; //indent by 10px from left
                    t_textview.setLayoutParams(params);
                    LL.addView(t_textview, params);

                    t_textview = new TextView(mContext);
                    t_textview.setText("Asset Desc: " + asset_desc);
                    t_textview.setTextColor(Color.rgb(68, 68, 68));
                    t_textview.setTextSize(18);
                    params.bottomMargin += 20;
                    params.leftMargin += 10; //indent by 10px from left
                    t_textview.setLayoutParams(params);
                    LL.addView(t_textview, params);

                    //Horizontal Rule
                    if (i > 0) {
                        View view = new View(mContext);
                         view.setBackgroundColor(Color.LTGRAY);
                        view.setLayoutParams(params2);
                        LL.addView(view, params2);
                    }
                }

                 //Get Asset Info
                 new TaskGetAssetInfo(mContext, asset_code).execute();
                 //Get Images
                new TaskGetImages(mContext, asset_id, "hpm_asset").execute();
                 new TaskGetImages(mContext, woid1, "WO").execute();

             }
            // Runs even for an empty array, in which case the comment box is emptied.
            editComments.setText(field_crew_comments);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static handler that appends warranty dates from the first entry to llAssetInfo. It does not
     * clear that layout itself; onCreateView and onRemoteCallComplete do. A date of "" or "null"
     * is left out, and when both are missing a single placeholder line is added.
     */
    public static void onGetAssetCallComplete(Context mContext, String json_string) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llAssetInfo.setOrientation(LinearLayout.VERTICAL);
        TextView t_textview = null;
        try {
            String json_string_new = "{'AssetInfo':" + json_string + "}";
            JSONObject jobject = new JSONObject(json_string_new);
            JSONArray mainObject = jobject.getJSONArray("AssetInfo");
            if (mainObject.length() > 0) {
                String warranty_start_date = mainObject.getJSONObject(0).getString("warranty_start_date").toString();
                String warranty_expire_date = mainObject.getJSONObject(0).getString("warranty_expire_date").toString();
                 //Add Warranty Dates to the Asset Info Layout
                if (!"".equals(warranty_start_date) && !"null".equals(warranty_start_date)) {
                    t_textview = new TextView(mContext);
                    t_textview.setText("Warranty Start Date: " + warranty_start_date);
                    t_textview.setTextColor(Color.WHITE);
                    t_textview.setTextSize(18);
                    // params is shared, so margins accumulate: with both dates present the start
                    // row adds 20 top and 10 left, the expire row adds 10 more to each, and both
                    // rows end at 30 top and 20 left.
                    params.topMargin += 20;
                    params.leftMargin += 10; //indent by 10px from left
                    t_textview.setLayoutParams(params);
                    llAssetInfo.addView(t_textview, params);
                }
                if (!"".equals(warranty_expire_date) && !"null".equals(warranty_expire_date)) {
                    t_textview = new TextView(mContext);
                    t_textview.setText("Warranty Expire Date: " + warranty_expire_date);
                    t_textview.setTextColor(Color.WHITE);
                    t_textview.setTextSize(18);
                    params.topMargin += 10;
                    params.leftMargin += 10; //indent by 10px from left
                    t_textview.setLayoutParams(params);
                    llAssetInfo.addView(t_textview, params);
                }
                // Both dates must be missing for the placeholder; one present date is enough to
                // skip it.
                if (("".equals(warranty_expire_date) || "null".equals(warranty_expire_date)) && ("".equals(warranty_start_date) || "null".equals(warranty_start_date))) {
                    t_textview = new TextView(mContext);
                    t_textview.setText("details are not available for this asset.");
                    t_textview.setTextColor(Color.WHITE);
                    t_textview.setTextSize(18);
                    params.topMargin += 20;
                    params.leftMargin += 10; //indent by 10px from left
                    t_textview.setLayoutParams(params);
                    llAssetInfo.addView(t_textview, params);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static image handler: "WO" replies go to the attachment strip and store IMAGE_WO_LENGTH, any
     * other type goes to the asset photo strip. Unlike getImagesCompletedRequest it does not
     * change the strips' visibility.
     */
    public static void onGetImagesComplete(Context mContext, String json_string, String type) {
        try {
            String json_string_new = "{'Images':" + json_string + "}";
            JSONObject jobject = new JSONObject(json_string_new);
            JSONArray mainObject = jobject.getJSONArray("Images");
            // The first entry is read before branching, so an empty array or a non-array reply
            // throws, is swallowed, and leaves both strips as they were.
            String image_url = mainObject.getJSONObject(0).getString("image_url").toString();
            if("WO".equals(type)){
                if (!"null".equals(json_string) && json_string != null) {
                    txtAttachmentMsg.setVisibility(View.GONE);
                    imageIDs = new String[mainObject.length()];
                    SharedPreferences pref = mContext.getSharedPreferences("login_data", mContext.MODE_PRIVATE);
                      SharedPreferences.Editor editor = pref.edit();
                    // Same count as getImagesCompletedRequest stores; onActivityResult requires at
                    // least 2.
                    editor.putInt("IMAGE_WO_LENGTH", mainObject.length());
                    editor.commit(); // commit changes

                    if (mainObject.length() > 0) {
                        LinearLayout lv = new LinearLayout(mContext);
                        lv.removeAllViews();
                        scrollviewattach.removeAllViews();
                        for (int i = 0; i < mainObject.length(); i++) {
                            String image_url1 = mainObject.getJSONObject(i).getString("image_url").toString();
                            String root_url = mainObject.getJSONObject(i).getString("root_url").toString();
                            // Same root_url filter and path joining as the instance version;
                            // skipped entries leave a null slot in imageIDs.
                            if (!"".equals(root_url) && root_url != null && !"null".equals(root_url) && !"nullnull".equals(root_url)) {
                                final String lImagePathFinal = root_url + image_url1;
                                imageIDs[i] = lImagePathFinal;
                                ImageLoader imageLoader = new ImageLoader(mContext);
                                ImageView m = new ImageView(mContext);
                                imageLoader.DisplayImage(imageIDs[i], m, 70);
                                lv.addView(m);
                                m.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent singleImage = new Intent(mContext, ImageSingleView.class);
                                        singleImage.putExtra("image_path", lImagePathFinal);
                                        mContext.startActivity(singleImage);
                                    }
                                });
                            }
                        }
                        scrollviewattach.addView(lv);
                    }
                } else {
                    txtAttachmentMsg.setVisibility(View.VISIBLE);
                    txtAttachmentMsg.setText("no images are available for this asset");
                }
            }else{
                if ("null".equals(json_string) || json_string == null) {
                    txtPhotoMsg.setVisibility(View.VISIBLE);
                    txtPhotoMsg.setText("no images are available for this asset");
                } else {
                    txtPhotoMsg.setVisibility(View.GONE);
                    imageIDs = new String[mainObject.length()];
                    if (mainObject.length() > 0) {
                        LinearLayout lv = new LinearLayout(mContext);
                        lv.removeAllViews();
                        scrollview.removeAllViews();
                        for (int i = 0; i < mainObject.length(); i++) {
                            String image_url1 = mainObject.getJSONObject(i).getString("image_url").toString();
                            String root_url = mainObject.getJSONObject(i).getString("root_url").toString();
                            if (!"".equals(root_url) && root_url != null && !"null".equals(root_url) && !"nullnull".equals(root_url)) {
                                final String lImagePathFinal = root_url + image_url1;
                                imageIDs[i] = lImagePathFinal;
                                ImageLoader imageLoader = new ImageLoader(mContext);
                                ImageView m = new ImageView(mContext);
                                imageLoader.DisplayImage(imageIDs[i], m, 70);
                                lv.addView(m);
                                m.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent singleImage = new Intent(mContext, ImageSingleView.class);
                                        singleImage.putExtra("image_path", lImagePathFinal);
                                        mContext.startActivity(singleImage);
                                    }
                                });
                            }
                        }
                        scrollview.addView(lv);
                    }
                }
            }
        } catch (JSONException e) {

        }
        // Reached after success and after a swallowed parse error, so the spinners are hidden
        // either way.
        mProgress.setVisibility(View.GONE);
        mProgressAttachment.setVisibility(View.GONE);

    }

    /**
     * Status change popup. The reason is upper-cased and then apostrophes become double quotes, so
     * "it's late" is sent as IT"S LATE; a non-empty reason starts SaveStatusTask with the static
     * wo_type, an empty one closes the popup and shows a warning.
     */
    public void alertDialogComments(final Context mContext, final String wo_id1, final String record_status, final SaveStatusTask.FragmentCallback mTab1Callback) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        LayoutInflater li = LayoutInflater.from(mContext);
        final View textEntryView = li.inflate(R.layout.popup_comment, null);
        alert.setView(textEntryView)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // The save button sits inside the inflated layout rather than on the dialog, so the dialog
        // is created first to let that button's listener dismiss it.
        final AlertDialog alertDialog = alert.create();
        final Button SaveStatus_button = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        SaveStatus_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String return_comments = ((EditText) textEntryView.findViewById(R.id.statusComments)).getText().toString();

                return_comments = return_comments.toUpperCase();
                return_comments = return_comments.replaceAll("'", "\"");

                if( !"".equals(return_comments)) {
                    SaveStatusTask mSaveStatus = new SaveStatusTask(mContext, wo_id1, wo_type, record_status, return_comments, mTab1Callback);
                    mSaveStatus.execute();
                    alertDialog.dismiss();
                }
                else{
                      alertDialog.dismiss();
                    alertNotification(mContext, "Warning", "You must enter a reason before submitting a status change.");
                }

            }
        });
        alertDialog.show();
    }
    /**
     * Non-cancelable message with one Cancel button that closes it; it uses the given context
     * rather than getActivity.
     */
    public void alertNotification(final Context mContext, String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Shows the location panel for true and hides it for false; the CIS panel is not touched.
     */
    public void updateUI(boolean action){
        if(action == true){
            llLocation.setVisibility(View.VISIBLE);
        }
        else{
            llLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Checkbox list for closeTicket's conditions dialog. Ticking and unticking update both the
     * row's GISLayer and the fragment's conditions_list, so codes appear in the order they were
     * ticked.
     */
    private class MyCustomAdapter extends ArrayAdapter<GISLayer> {

        /**
         * The adapter's own copy of the items; getView reads from this copy.
         */
        private ArrayList<GISLayer> conditionList = new ArrayList<GISLayer>();

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<GISLayer> conditionList) {
            super(context, textViewResourceId, conditionList);
            this.conditionList.addAll(conditionList);
        }

        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row view gets its holder and click listener once; recycled views reuse both.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.name.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The item comes from the tag set at the last bind, so a recycled row acts
                        // on the item it now shows.
                        GISLayer gislayer = (GISLayer) cb.getTag();
                        if(cb.isChecked()){
                            Toast.makeText(getActivity(),
                                    "Condition Selections: "+ gislayer.getCode(),
                                    Toast.LENGTH_LONG).show();
                            gislayer.setSelected(cb.isChecked());


                            // Codes are joined with qand, which is empty while the list is empty
                            // and "," otherwise. Ticking A and then B gives "A,B".
                            conditions_list += qand+gislayer.getCode();
                            qand = ",";
                        }
                        else {
                            // Unticking removes that code as a whole entry, wherever it sits in
                            // the list, and clears the separator once the list is empty. For
                            // example, "A,B" with B unticked becomes "A".
                            gislayer.setSelected(false);
                            String wrapped = (","+conditions_list+",").replace(","+gislayer.getCode()+",", ",");
                            // Unticking the only code turns ",A," into ",", which has length 1 and
                            // gives "".
                            conditions_list = wrapped.length() > 1 ? wrapped.substring(1, wrapped.length() - 1) : "";
                            qand = "".equals(conditions_list) ? "" : ",";
                        }
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

             // Binding restores the tick from the item, so a recycled row never shows the previous
             // item's state.
             GISLayer condition = conditionList.get(position);
            holder.code.setText(" (" + condition.getCode() + ")");
            holder.name.setText(condition.getName());
            holder.name.setChecked(condition.isSelected());
            holder.name.setTag(condition);
            return convertView;

        }
    }
    /**
     * Sends conditions_list for the given order and record ids through SaveConditions, shows the
     * reply text, then empties the list.
     */
    private void saveConditionsList(String wo_id, String rec_id){
        SaveConditions s = new SaveConditions(getActivity(), module_code1, wo_id, rec_id, conditions_list,"", new SaveConditions.SaveConditionWorkCallback() {
            public void onSaveConditionDone(String ResponseMsg) {
                alertConfirmed("Message", ResponseMsg, getActivity(), false);
                conditions_list  = "";
            }
        });
        s.execute();
    }

    /**
     * Online close with status "C" and the ticked condition codes; the reply is handled as in
     * closeWOTicket. conditions_list is not emptied here, so ticks made later add to it.
     */
    private void saveAndClose(){
        Toast.makeText(getActivity(), "Save Conditions "+ conditions_list, Toast.LENGTH_LONG).show();
        // Apostrophes become double quotes before sending, as in onActivityResult.
        String crew_comments = editComments.getText().toString().replaceAll("'", "\"");
        TaskCloseUpdateWork_a r = new TaskCloseUpdateWork_a(getActivity(), woid1, module_code1, "C", crew_comments, conditions_list, new TaskCloseUpdateWork_a.TaskCloseUpdateWorkCallback() {
            public void onTaskCloseDone(String WorkOrderClose) {
                String json_string = "{'WorkOrderClose':" + WorkOrderClose + "}";
                try {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    JSONObject jobject = new JSONObject(json_string);
                    JSONArray mainObject = jobject.getJSONArray("WorkOrderClose");
                    String responce_message = mainObject.getJSONObject(0).getString("return_message").toString();
                    if ("SUCCESS".equals(responce_message.toUpperCase())) {
                        alertConfirmed("Success", "Work Order completed successfully", getActivity(), true);
                    } else {
                        alertConfirmed("Message", responce_message, getActivity(), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertConfirmed("Message", "There was an error creating this work order. Please contact Support", getActivity(), false);
                }
            }
        });
        r.execute();
    }

    /**
     * JSA popup. The checked radio button picks one of three labels; "NO" also needs a comment;
     * any label then closes the order and saves the JSA answer.
     */
    private void showJSADialog(final String woId, final String module_code, final String crew_comments) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View textEntryView = inflater.inflate(R.layout.popup_jsa_verification, null);
        AlertDialog alertDialog = alert.create();
        alert.setView(textEntryView);

        alert.setCancelable(false)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SharedPreferences FOPData = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = FOPData.edit();

                        String return_comments = ((EditText) textEntryView.findViewById(R.id.txtCommentText)).getText().toString();
                        // Apostrophes in the JSA comment become double quotes, as with the crew
                        // comment.
                        return_comments = return_comments.replaceAll("'", "\"");
                        RadioGroup radioGroup = (RadioGroup) textEntryView.findViewById(R.id.radioGroup);
                        // getCheckedRadioButtonId returns -1 when nothing is chosen, which matches
                        // none of the ids and leaves the label empty.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        String selectedMessage = "";
                        if (selectedId == R.id.radioButtonCreated) {
                            selectedMessage = "CREATED";
                        } else if (selectedId == R.id.radioButtonReviewed) {
                            selectedMessage = "REVIEWED";
                        } else if (selectedId == R.id.radioButtonNo) {
                            selectedMessage = "NO";
                        }

                        //If radio button is no and no comments alert for comments
                        if("NO".equals(selectedMessage) && "".equals(return_comments)) {
                            alertNotification(getActivity(), "Comments Required", "You must enter comments if the JSA has not been reviewed.");
                        } else  if(!"".equals(selectedMessage)){
                            // For "WO" the close goes out directly; for any other module
                            // closeTicket first asks for conditions. In both cases saveJSA starts
                            // right away, without waiting for the close.
                            if("WO".equals(module_code)){
                                closeWOTicket(woId, module_code, crew_comments);
                                saveJSA(woId, "WO", selectedMessage,return_comments);
                            } else {
                                closeTicket();
                                saveJSA(woId, "SO", selectedMessage,return_comments);
                            }
                        } else   {
                            alertNotification(getActivity(), "JSA Selection Required", "You must a JSA value.");
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // The layout's own save button is hidden because the dialog's Submit button does the work.
        Button saveStatus_button = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        saveStatus_button.setVisibility(View.GONE);
        alert.show();
    }

    /**
     * Sends the JSA label and comment for the order under the given module; the reply is ignored.
     */
    private void saveJSA(String woId, String module, String jsa_completed, String comments){
        SaveJSA s = new SaveJSA(getActivity(), module, woId, jsa_completed, comments, new SaveJSA.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
            }
        });
        s.execute();
    }
}
