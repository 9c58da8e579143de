/*
 * Lists the work orders stored on the device for the logged-in member, reading the so_wo_active
 * table filtered by the memberID kept in the "login_data" preferences. onActivityCreated wires the
 * views (swipe refresh, search box, keyboard-hiding touch listeners) and then calls
 * getWorkOrderOffline, which swipe refresh and most activity results call again to reload. Each
 * load skips some rows by status code or repeated id, builds a new CustomAdapter_native, restores
 * the scroll position saved in onPause and reapplies the current search text. When a status task
 * reports module code "OS", onTaskDone opens WorkOrderMaster with a status-changed action.
 */
package com.quaremex.v1306.v11.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.v11.utils.Helper;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own swipe refresh listener and is also handed to each adapter through
 * setCallback, so task completions from list rows arrive in onTaskDone.
 */
public class hwListFragment_offline extends ListFragment implements View.OnClickListener,StartActivityForResultInterface, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SaveStatusTask.FragmentCallback {

	private Handler handler;
	private Helper mHelper;

	FragmentActivity mContext;
	String [] menutitles;
	TypedArray menuIcons;
	CustomAdapter_native adapter;
	private DatabaseHandler db;
	private ImageView btnBarcode;

	private static final int REQUEST_BARCODE = 1;
	
	private SwipeRefreshLayout swipeLayout;
	private EditText inputSearch;

	/**
	 * List scroll state captured in onPause and restored after every reload, so that replacing the
	 * adapter does not jump the list back to the top.
	 */
	Parcelable state;

	private ProgressBar mProgress;

	private static final int RC_BARCODE_CAPTURE = 9001;

	private DatabaseHandler dbhand;
	ListView listView;
	TextView tvStatus;
	/**
	 * Rebuilt as a new list on every load; after a load it always holds at least one entry,
	 * because a blank placeholder row is added when nothing is kept or the load fails.
	 */
	private List<RowItemGeneral> rowItems;

    public static Fragment _tempFragment;

    /**
     * Host activity cast in onAttach; every adapter built in getWorkOrderOffline receives it.
     */
    SaveStatusTask.FragmentCallback mTab1Callback;

	private LinearLayout LLOFFLINECONTAINER;

	@Override
	public void myDataInterface(String res,String taskType, String wo_id,String status,String status_desc) {
	}

	@Override
	public void myStartActivityForResult(Intent in,int activity) {
		// Launching through the fragment routes the result back to onActivityResult here, which
		// then reloads the list.
		startActivityForResult(in,activity);
	}

	@Override
	public void onTaskDone(String message, String module_code, String wo_id) {

		// Only module code "OS" leads anywhere; for it WorkOrderMaster opens with module_code
		// "WO", ACTION "STATUSCHANGED" and the reported wo_id. Any other code is ignored.
		if ("OS".equals(module_code)) {

			Intent goMain = new Intent(this.getActivity(), WorkOrderMaster.class);

			Bundle urlb = new Bundle();
			urlb.putString("module_code", "WO");
			urlb.putString("ACTION", "STATUSCHANGED");
			urlb.putString("wo_id", wo_id);
			goMain.putExtras(urlb);
			startActivity(goMain);


		}

	}
	@Override
	public void onClick(View v) {
	}

	@Override
    public void onRefresh() {
        // The load runs synchronously, and getWorkOrderOffline clears the refreshing indicator
        // itself.
        getWorkOrderOffline();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Asks the host activity to rebuild its options menu whenever this view is created.
		getActivity().invalidateOptionsMenu();

	    view = inflater.inflate(R.layout.list_group_main, null, false);
	    return view;
	  }
	
	@Override
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
		mHelper = new Helper(activity);
	    try {
            // The host must implement SaveStatusTask.FragmentCallback; otherwise attaching fails
            // with a ClassCastException carrying the activity name.
            mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTab1Listener");
        }

    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		db = new DatabaseHandler(getActivity());
		LLOFFLINECONTAINER = (LinearLayout) getView().findViewById(R.id.LLOFFLINECONTAINER);
		LLOFFLINECONTAINER.setVisibility(View.VISIBLE);
		// Records "OFFLINE_NATIVE" as CURRENT_FRAGMENT in the same "login_data" preferences that
		// hold memberID; commit writes synchronously before continuing.
		SharedPreferences pref = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=pref.edit();
		ed.putString("CURRENT_FRAGMENT", "OFFLINE_NATIVE");
		ed.commit();

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

        // ListFragment expects its list under android.R.id.list, and the adapter is set on this
        // view directly.
        listView = (ListView) getView().findViewById(android.R.id.list);
		listView.setItemsCanFocus(true);
		listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);

        mProgress =  (ProgressBar) getView().findViewById(R.id.progressBarUpload);
        mProgress.setVisibility(View.INVISIBLE);

        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
        // Each text change filters the current adapter; before the first load the adapter is null
        // and typing is ignored. getWorkOrderOffline reapplies this text after building a new
        // adapter.
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (adapter!=null){
                    adapter.getFilter().filter(cs);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {

            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Walks the view tree as it exists now, so only views already inflated get the
        // keyboard-hiding listener.
        setupOnTouchUI(getView());

        //this should be exactly the height of the action bar
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // Places the refresh spinner's end position one action bar height below the top.
        swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

	    getWorkOrderOffline();


	 }
	
	/**
	 * Hides the soft keyboard only when there is an activity, a focused view and a window token;
	 * in every other case it does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null) {
			if (activity.getCurrentFocus() != null) {
				if (activity.getCurrentFocus() != null) {
					if (activity.getCurrentFocus().getWindowToken() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
					}
				}
			}
		}
	}

	public void setupOnTouchUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false leaves the touch unconsumed, so the view still handles it normally
			// after the keyboard is hidden.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupOnTouchUI(innerView);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	    // The switch is on resultCode, not requestCode: a result of 5 leaves the list as it is,
	    // and every other result, including cancel, reloads it.
	    switch(resultCode) {
	    	case 5:
	    		break;
	    	default:
                getWorkOrderOffline();
	    		break;
	    }

	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    private void getWorkOrderOffline() {

        // Stops the swipe spinner at once, since the query below runs on the calling thread.
        swipeLayout.setRefreshing(false);

        String current_so_wo_id = "";
        String query="";

        boolean is_record_found = false;

        // member id
        SharedPreferences pref = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberID = pref.getString("memberID", "");

        Cursor cursor = null;
        DatabaseHandler db = null;
        SQLiteDatabase sql = null;

        try {

            query = "SELECT  * FROM  so_wo_active WHERE member_id =  ?" ;

            db = new DatabaseHandler(getActivity());
            sql = db .getWritableDatabase();
            // The member id is bound as a query parameter, so only that member's rows are read, in
            // the order the table returns them.
            cursor = sql.rawQuery(query, new String[] { memberID });
            rowItems = new ArrayList<RowItemGeneral>();

            if (cursor.moveToFirst()) {
                do {

                    String wo_id        = cursor.getString(cursor.getColumnIndex("so_wo_id"));
                    String task_guid    = cursor.getString(cursor.getColumnIndex("so_wo_rec_id"));
                    String type         = cursor.getString(cursor.getColumnIndex("so_wo_type"));
                    String status       = cursor.getString(cursor.getColumnIndex("so_wo_status_code"));
                    String tech_status  = cursor.getString(cursor.getColumnIndex("rec_status"));
                    String service_type = cursor.getString(cursor.getColumnIndex("task_desc"));
                    String premise_code = cursor.getString(cursor.getColumnIndex("asset_premise_code"));
                    String premise      = cursor.getString(cursor.getColumnIndex("asset_premise_desc"));
                    String issue_desc   = cursor.getString(cursor.getColumnIndex("problem"));
                    String priority     = cursor.getString(cursor.getColumnIndex("priority_level"));
                    String priority_desc     = cursor.getString(cursor.getColumnIndex("priority_desc"));

                    String modifier_cd = cursor.getString(cursor.getColumnIndex("service_type_code"));

                    String comment      = cursor.getString(cursor.getColumnIndex("comments"));

                    String latitude      = cursor.getString(cursor.getColumnIndex("latitude"));
                    String longitude      = cursor.getString(cursor.getColumnIndex("longitude"));

				    String crew_name      = cursor.getString(cursor.getColumnIndex("crew_name"));

                    // A row whose id equals the previous processed id is dropped and resets the
                    // tracker, so only back-to-back pairs collapse; for ids A, A, A the first is
                    // kept, the second dropped, and the third compared against "" and kept again.
                    if (wo_id.equals(current_so_wo_id))
                    {
                        current_so_wo_id = "";
                    }else{

                        // Rows with status CP, C, CA, DA or DF are not shown, yet their id still
                        // becomes current_so_wo_id below and takes part in the duplicate check.
                        if ("CP".equals(status) || "C".equals(status) || "CA".equals(status) || "DA".equals(status) || "DF".equals(status)) {

                        }else {

                            is_record_found = true;
                            RowItemGeneral item = new RowItemGeneral(wo_id, type, modifier_cd, 0, premise, service_type, premise, priority_desc, status, premise_code, crew_name, issue_desc, priority, tech_status, status, latitude, longitude, task_guid);
                            rowItems.add(item);
                        }
                        current_so_wo_id = wo_id;

                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            sql.close();
            db.close();

            // With no row kept, the list becomes one blank RowItemGeneral so the adapter has
            // exactly one row to draw.
            if (is_record_found) {

            }else{
                rowItems = new ArrayList<RowItemGeneral>();
                RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                rowItems.add(item);
            }


            // A new adapter is built on every load, receiving the host callback, with this
            // fragment set as its task callback.
            adapter = new CustomAdapter_native(getActivity(), rowItems,mTab1Callback);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
            // Restoring after setAdapter applies the position saved in onPause to the newly loaded
            // rows.
            if(state != null) {
                listView.onRestoreInstanceState(state);
            }

            // The new adapter starts unfiltered, so any text still in the search box is applied
            // again; empty text leaves the full list.
            String search_text = inputSearch.getText().toString();
            if ("".equals(search_text) || search_text == null){

            }else{
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

        } catch (Exception e) {

            // Any exception in the load, including one from the adapter or filter, closes whatever
            // was opened and falls back to the single blank row.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sql != null && sql.isOpen()) {
                sql.close();
            }
            if (db != null) {
                db.close();
            }

            rowItems = new ArrayList<RowItemGeneral>();
            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            rowItems.add(item);

            adapter = new CustomAdapter_native(getActivity(), rowItems,mTab1Callback);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        //store the listview position
        state = listView.onSaveInstanceState();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {


    }


}
