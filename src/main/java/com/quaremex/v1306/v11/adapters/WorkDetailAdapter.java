/*
 * Binds each RowItemGeneral_a in filteredRows to a work_list_detail row. A row with a route id
 * shows its description, case number, reinspect date and request number, with upload, comment,
 * extension and violation buttons. A row with no sort order hides the case number, extension and
 * violation, and a row with no route id shows only "nothing found.". Upload passes stored
 * membership and login preferences to Utils.startUploadApp, while the other three buttons open
 * AlertDialogs. The extension dialog's date button opens a DatePickerFragment whose callback
 * writes into the shared txtDate field.
 */
package com.quaremex.v1306.v11.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.DatePickerFragment;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.utilities.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * Binds work rows from filteredRows. The constructor points that field at the same list object
 * as rowItem.
 */
public class WorkDetailAdapter extends RecyclerView.Adapter<WorkDetailAdapter.rowItemHolder> {
    private StartActivityForResultInterface myInterface;

    /**
     * getItemViewType returns TYPE_ONE for position 0 and TYPE_TWO otherwise, but
     * onCreateViewHolder inflates the same layout for both.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private Fragment mFragment;
    /**
     * Reassigned whenever an extension dialog opens. ondateComplete writes to whichever view this
     * last pointed at, so a picked date lands in the most recently opened extension dialog.
     */
    private TextView txtDate;

    public void setCallback(StartActivityForResultInterface _myInterface) {
        myInterface = _myInterface;
    }

    public interface EventListener {
        void onEventGetWork(String code);
    }

    String sBatchNo;

    Context context;
    ViewGroup parentGroup;
    /**
     * setRowItems replaces only filteredRows and clear empties only rowItem, so after setRowItems
     * the two can differ.
     */
    private List<RowItemGeneral_a> rowItem;
    private List<RowItemGeneral_a> filteredRows;
    EventListener listener;

    /**
     * These arrays are sized once from the constructor's list and keep that length when
     * setRowItems or clear later change the lists.
     */
    String[] etValArr;
    String[] arrPartID;
    String[] arrWhsID;
    String[] arrBinLocation;
    String[] arrCountedQty;
    String[] filteredEtValArr;
    double totalValue[];

    public WorkDetailAdapter(Context context, List<RowItemGeneral_a> rowItem, EventListener listener) {
        this.context = context;
        this.rowItem = rowItem;
        this.filteredRows = rowItem;
        this.listener = listener;

        etValArr = new String[rowItem.size()];
        arrPartID = new String[filteredRows.size()];
        arrWhsID = new String[filteredRows.size()];
        arrCountedQty = new String[filteredRows.size()];
        arrBinLocation = new String[filteredRows.size()];
        filteredEtValArr = new String[filteredRows.size()];
    }

    public void setFragment(Fragment f) {
        mFragment = f;
    }

    @Override
    public rowItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the most recent parent passed in; each call overwrites it.
        parentGroup = parent;

        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_detail,parent, false);
        return new rowItemHolder(mView);
    }

    @Override
    public void onBindViewHolder(final rowItemHolder holder, int position) {

        // position indexes filteredRows, the same list that getItemCount measures.
        final RowItemGeneral_a rowItemCountItems = filteredRows.get(position);

        final String routeId = rowItemCountItems.getRoute_id();
        rowItemCountItems.getLat();
        rowItemCountItems.getLng();
        final String myDescription = rowItemCountItems.getAsset_desc();
        final String sortOrder = rowItemCountItems.getSort_order();
        final String finishTime = rowItemCountItems.getFinish_time();
        rowItemCountItems.getService_time();
        rowItemCountItems.getAsset_code();

        // A route id counts as missing when it is empty, the literal text "null", or null. Calling
        // equals on the literals first lets a null routeId reach the null check without throwing.
        // Example: routeId "null" goes to the else branch.
        if (!"".equals(routeId) && !"null".equals(routeId) && routeId != null) {

            // Visibility is reset in both branches because holders are recycled; a holder last
            // bound to an empty row still has these views hidden.
            holder.txtCaseNumber.setVisibility(View.VISIBLE);
            holder.txtInspectDate.setVisibility(View.VISIBLE);
            holder.txtWorkID.setVisibility(View.VISIBLE);
            holder.btnComment.setVisibility(View.VISIBLE);
            holder.btnUpload.setVisibility(View.VISIBLE);
            holder.btnViolation.setVisibility(View.VISIBLE);
            holder.btnExtension.setVisibility(View.VISIBLE);
            // Applies the same missing-value test to sortOrder; rows without one keep only the
            // upload and comment buttons.
            if ("".equals(sortOrder) || "null".equals(sortOrder) || sortOrder == null) {
                holder.btnViolation.setVisibility(View.GONE);
                holder.btnExtension.setVisibility(View.GONE);
                holder.txtCaseNumber.setVisibility(View.GONE);
            }

            holder.txtTaskDesc.setText(myDescription);
            holder.txtCaseNumber.setText("Case #: " +sortOrder);
            holder.txtInspectDate.setText("Reinspect Date: " + finishTime);
            holder.txtWorkID.setText("Original Request #: " + routeId );

            // Listeners are reattached on every bind, so each one captures the routeId of the row
            // currently shown in this holder.
            holder.btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are read at click time, so the values are whatever is stored
                    // then; a missing key gives null.
                    SharedPreferences settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String photoURL = settings.getString("member_url_photo", null);
                    String webURL = settings.getString("member_url_web_services", null);

                    SharedPreferences settings2 = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String memberKey = settings2.getString("memberKey", null);
                    String userCode = settings2.getString("userCode", null);
                    String password = settings2.getString("password", null);

                    Utils utils = new Utils();

                    // The route id fills two argument slots and "SR" fills two others; their
                    // meaning is set by Utils.startUploadApp.
                    utils.startUploadApp(context,
                            "com.hiperweb.cam", memberKey, userCode, photoURL, webURL,
                            "SR", routeId, routeId, "SR"

                    );
                }
            });

            holder.btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog;
                    final EditText txtComments;

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    LayoutInflater dialogFramework = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The listview_checkbox_custom layout also holds a list, which is hidden below
                    // so only the comment field shows.
                    View dialogView = dialogFramework.inflate(R.layout.listview_checkbox_custom, null);

                    txtComments = (EditText) dialogView.findViewById(R.id.etComments);
                    txtComments.setSelected(false);

                    adb.setView(dialogView);
                    adb.setTitle("Enter Comments:");

                    adb.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String comments = txtComments.getText().toString();

                            // Both Submit and Cancel close the dialog with cancel().
                            dialog.cancel();
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    ListView listView = (ListView) dialogView.findViewById(R.id.listView1);
                    listView.setVisibility(View.GONE);

                    dialog = adb.show();
                }
            });

            holder.btnExtension.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog;
                    final EditText txtComments;

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    LayoutInflater dialogFramework = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The extension and violation dialogs share popup_date_comment; extension
                    // keeps its date section and violation hides it.
                    View dialogView = dialogFramework.inflate(R.layout.popup_date_comment, null);

                    txtComments = (EditText) dialogView.findViewById(R.id.statusComments);
                    txtComments.setSelected(false);

                    adb.setView(dialogView);
                    adb.setTitle("");

                    // Points the shared field at this dialog's date view so that ondateComplete
                    // writes here.
                    txtDate = (TextView) dialogView.findViewById(R.id.txtDate);
                    Button btnDate = (Button) dialogView.findViewById(R.id.btnDate);
                    btnDate.setVisibility(View.VISIBLE);

                    btnDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker();
                        }
                    });

                    adb.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String comments = txtComments.getText().toString();
                            // Holds whatever ondateComplete last wrote into this view, or the
                            // layout's initial text if no date was picked.
                            String date = txtDate.getText().toString();

                            dialog.cancel();
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    dialog = adb.show();
                }
            });

            holder.btnViolation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog;
                    final EditText txtComments;

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    LayoutInflater dialogFramework = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = dialogFramework.inflate(R.layout.popup_date_comment, null);

                    txtComments = (EditText) dialogView.findViewById(R.id.statusComments);
                    txtComments.setSelected(false);

                    LinearLayout llDateSection = (LinearLayout) dialogView.findViewById(R.id.llDateSection);
                    // Hides the date row so only the comment field is shown.
                    llDateSection.setVisibility(View.GONE);

                    adb.setView(dialogView);
                    adb.setTitle("");

                    adb.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String comments = txtComments.getText().toString();

                            dialog.cancel();
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    dialog = adb.show();
                }
            });

        } else {
            // A row without a route id shows only this text, with every other view hidden.
            holder.txtTaskDesc.setText("nothing found.");
            holder.txtCaseNumber.setVisibility(View.GONE);
            holder.txtInspectDate.setVisibility(View.GONE);
            holder.txtWorkID.setVisibility(View.GONE);
            holder.btnComment.setVisibility(View.GONE);
            holder.btnUpload.setVisibility(View.GONE);
            holder.btnViolation.setVisibility(View.GONE);
            holder.btnExtension.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counting filteredRows means a list passed to setRowItems changes the count.
        return filteredRows.size();
    }

    @Override
    public long getItemId(int position) {
        return filteredRows.indexOf(position);
    }

    public void setRowItems(List<RowItemGeneral_a> newItems) {
        // Sends no change notification; RecyclerView only picks up the new list when a notify
        // method is called.
        this.filteredRows = newItems;
    }

    /**
     * Removes index 0 once per element, emptying rowItem in place. Because the constructor kept
     * the caller's list object, the caller's list is emptied too. Example: size 3 means three
     * remove(0) calls.
     */
    public void clear() {
        int size = this.rowItem.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rowItem.remove(0);
            }
            // One range notification covers every removed position, sent only while those rows
            // are the displayed list.
            if (this.filteredRows == this.rowItem) notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Caches the four text views, four buttons, frame and content layout; the other fields are not
     * assigned here and stay null.
     */
    public class rowItemHolder extends RecyclerView.ViewHolder {

        EditText etQuantity;

        TextView tvDiscount, tvTotal, tvPrice;
        TextView tvName;

        public ImageView mImageView;
        public LinearLayout llCountSection;
        public LinearLayout llContent;
        public LinearLayout llPriority;
        public Button btnComment;
        public Button btnUpload;
        public Button btnExtension;
        public Button btnViolation;
        public TextView txtWorkID;
        public TextView txtTaskDesc;
        public TextView txtCaseNumber;
        public TextView txtInspectDate;
        public ImageView ivIconBarcode;
        public FrameLayout frameLayout;

        public rowItemHolder(View view) {
            super(view);

            txtWorkID = (TextView) view.findViewById(R.id.txtWorkID);
            txtTaskDesc = (TextView) view.findViewById(R.id.txtTaskDesc);
            txtCaseNumber = (TextView) view.findViewById(R.id.txtCaseNumber);
            txtInspectDate = (TextView) view.findViewById(R.id.txtInspectDate);

            btnComment = (Button) view.findViewById(R.id.btnComment);
            btnUpload = (Button) view.findViewById(R.id.btnUpload);
            btnExtension = (Button) view.findViewById(R.id.btnExtension);
            btnViolation = (Button) view.findViewById(R.id.btnViolation);

            frameLayout = (FrameLayout) view.findViewById(R.id.flMain);
            llContent = (LinearLayout) view.findViewById(R.id.llContent);
        }
    }

    DatePickerDialog.OnDateSetListener ondateComplete = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added. Example: monthOfYear 0 and
            // dayOfMonth 5 give "1/5/" followed by the year, with no zero padding.
            monthOfYear = monthOfYear + 1;
            txtDate.setText(String.valueOf(monthOfYear) + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
        }
    };

    /**
     * Opens a DatePickerFragment preset to today through the "year", "month" and "day" arguments,
     * with the month left zero-based as Calendar gives it. The callback is set before show so the
     * chosen date reaches ondateComplete.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondateComplete);
        // The context given to the constructor must be an AppCompatActivity, otherwise this cast
        // throws ClassCastException.
        date.show(((AppCompatActivity) context).getSupportFragmentManager(), "Date Picker");
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ONE;
        } else return TYPE_TWO;
    }
}
