/*
 * Shows the completed work items from the "dashboard_vm" request in a pull-to-refresh list with a
 * live search box. Once the view exists, onActivityCreated wires the widgets and starts the inner
 * getWorkOrders task. That task posts the stored member credentials as JSON to the member's
 * web-service URL and passes the raw response to onPostExecute, which keeps only entries whose
 * completed field is "1" and builds a new StartStopTimeAdapter. Pulling down reruns the same task,
 * while a result returned to this fragment reruns the request through GetWorkOrders_ByRequest and
 * refills the existing adapter in place. The mContext field is set only by the getWorkOrders
 * constructor, so that second path relies on a load having been started first.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetWorkOrders_ByRequest;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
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
 * Serves as the swipe layout's refresh listener, as the adapter's callback via setCallback, and as
 * a status-save callback; the two item-click methods are empty because the list itself is made
 * non-clickable in onActivityCreated.
 */
public class hwStartStopTimeListFragment_completed extends ListFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, StartActivityForResultInterface, SaveStatusTask.FragmentCallback {

	private static final int REQUEST_BARCODE = 1;
	public static Fragment _tempFragment;
	/**
	 * Activity used for preferences and for building adapters; it is assigned only when a
	 * getWorkOrders task is constructed.
	 */
	FragmentActivity mContext;
	StartStopTimeAdapter adapter;
	/**
	 * Rebuilt as a new list on every load rather than cleared; after a getWorkOrders load it never
	 * ends empty, because a single blank row stands in when nothing matches or parsing fails.
	 */
	private List<RowItemGeneral> rowItems;
	private SwipeRefreshLayout swipeLayout;
	private ImageView btnViewHistory;
	private ImageView btnNewWork;
	/**
	 * List scroll state captured in onPause and reapplied after a getWorkOrders load installs a
	 * new adapter.
	 */
	Parcelable state;

	private Helper mHelper;
	private ProgressBar mProgress;

	TypedArray menuIcons;
	String[] menutitles;

	ListView listView;
	private Handler handler;

	/**
	 * The host activity, cast in onAttach; every adapter built by the task receives it.
	 */
	SaveStatusTask.FragmentCallback mTab1Callback;
	TextView tvStatus;
	private EditText inputSearch;

	@Override
	public void myStartActivityForResult(Intent intent, int requestCode) {
		// Starting through the fragment rather than the activity routes the result back to this
		// fragment's onActivityResult, which then reloads the list.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void myDataInterface(String ID, String Status, String chkDone, String module,
			String memo) {

	}

	@Override
	public void onTaskDone(String return_code, String module_code, String wo_id) {
		// Only module code "OS" reacts: it opens WorkOrderMaster with module_code "WO", ACTION
		// "STATUSCHANGED" and the given wo_id; any other code is ignored.
		if ("OS".equals(module_code)) {
			Intent _newIntent = new Intent(getActivity(), WorkOrderMaster.class);
			Bundle bundle = new Bundle();
			bundle.putString("module_code", "WO");
			bundle.putString("ACTION", "STATUSCHANGED");
			bundle.putString("wo_id", wo_id);
			_newIntent.putExtras(bundle);
			startActivity(_newIntent);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Each pull starts a fresh task; its onPreExecute shows the refresh spinner and its
		// onPostExecute hides it again.
		new getWorkOrders(getActivity())
				.execute(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getActivity().invalidateOptionsMenu();
		// Inflated with no parent and attachToRoot false, so the container's layout parameters are
		// not applied here; the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.list_group_main_a, null, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mHelper = new com.quaremex.v1306.v11.utils.Helper(
				activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTab1Listener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The list stays unfocusable and unclickable while its items may take focus, so focusable
		// widgets inside each row receive the touches instead of the list.
		listView = (ListView) getView().findViewById(android.R.id.list);
		listView.setItemsCanFocus(true);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setClickable(false);

		mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
		mProgress.setVisibility(View.INVISIBLE);

		btnViewHistory = (ImageView) getView()
				.findViewById(R.id.iconViewHistory);
		// This button and the new-work button both open a screen with module "VM" in the extras;
		// neither asks for a result, so coming back from them does not reload this list.
		btnViewHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent _newIntent = new Intent(getActivity(),
						WorkOrder_History.class);
				Bundle bundle = new Bundle();
				bundle.putString("module", "VM");
				_newIntent.putExtras(bundle);

				getActivity().startActivity(_newIntent);

			}
		});

		btnNewWork = (ImageView) getView().findViewById(R.id.iconNewWork);
		btnNewWork.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent _newIntent = new Intent(getActivity(),
						WorkOrder_New.class);
				Bundle bundle = new Bundle();
				bundle.putString("module", "VM");
				_newIntent.putExtras(bundle);

				getActivity().startActivity(_newIntent);

			}
		});

		inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {

			// Each keystroke filters the current adapter; text typed before the first load builds
			// an adapter is skipped here but reapplied once data arrives.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				if (adapter != null)
					adapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Applied to the whole fragment root, so a touch anywhere outside the search box closes
		// the keyboard.
		setupOnTouchUI(getView());

		{
			// Offset the refresh indicator by the action bar height
			TypedValue typedValue = new TypedValue();
			// resolveAttribute with resolveRefs true yields the resource id of the theme's action
			// bar size, which getDimensionPixelSize turns into pixels for the spinner's end
			// offset.
			getActivity().getTheme().resolveAttribute(R.attr.actionBarSize,
					typedValue, true);
			int actionBarHeight = getResources().getDimensionPixelSize(
					typedValue.resourceId);
			swipeLayout.setProgressViewOffset(false, 0, actionBarHeight);
		}

		// Runs last so that the swipe layout, list and search box that the task touches in its
		// callbacks have already been found.
		new getWorkOrders(getActivity()).execute(new String[0]);
	}

	public static void hideSoftKeyboard(Activity activity) {
		// Does nothing unless there is an activity, a focused view and a window token, since
		// hiding the keyboard needs the focused window's token.
		if (activity != null && activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus() != null
					&& activity.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(activity
						.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Walks the view tree depth first; every view except an EditText gets a listener that hides
	 * the keyboard and returns false, so the touched view still handles the event.
	 * setOnTouchListener replaces any touch listener those views already had.
	 */
	public void setupOnTouchUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupOnTouchUI(innerView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than 5 triggers a reload with the same "dashboard_vm" request;
		// code 5 leaves the list untouched.
		if (resultCode != 5) {
			new GetWorkOrders_ByRequest(mContext, "dashboard_vm",
					new com.quaremex.v1306.tasks.GetWorkOrders_ByRequest.FragmentCallback() {
						@Override
						public void onGetWorkOrdersPostResponseDone(String result) {
							// A null adapter means the first load has not finished, so this
							// response is dropped rather than used to build the list.
							if (adapter == null)
								return;
							try {
								// The response is a bare JSON array; wrapping it under the MyWork
								// key lets getJSONArray read it. Because getString throws when a
								// key is missing, one incomplete entry sends the whole response to
								// the catch branch.
								JSONObject jsonObj = new JSONObject("{'MyWork':" + result + "}");

								JSONArray jsons = jsonObj.getJSONArray("MyWork");

								rowItems = new ArrayList<RowItemGeneral>();

								for (int i = 0; i < jsons.length(); i++) {
									String ref_master_category = jsons.getJSONObject(i).getString(
											"return_description6");
									String location_id = jsons.getJSONObject(i).getString(
											"return_description4");
									String asset_category = jsons.getJSONObject(i).getString(
											"return_description3");
									String asset_sub_category = jsons.getJSONObject(i).getString(
											"return_description22");
									String work_order_id = jsons.getJSONObject(i).getString(
											"return_code");
									String completed_time_label = jsons.getJSONObject(i).getString(
											"return_description11");
									String location_name = jsons.getJSONObject(i).getString(
											"return_description14");
									String the_location_parent_id = jsons.getJSONObject(i).getString(
											"return_description10");
									String the_location_name_desc = jsons.getJSONObject(i).getString(
											"return_description2");
									String completed = jsons.getJSONObject(i).getString("completed");
									String work_order_desc_a = jsons.getJSONObject(i).getString(
											"return_description21");
									String work_order_desc_b = jsons.getJSONObject(i).getString(
											"service_type_code");
									String the_location_parent_name = jsons.getJSONObject(i)
											.getString("return_description10");
									String work_order_title = jsons.getJSONObject(i).getString(
											"return_description5");
									String priority_level = jsons.getJSONObject(i).getString(
											"priority_level");
									String rec_status = jsons.getJSONObject(i).getString(
											"rec_status");
									String group_title = jsons.getJSONObject(i).getString(
											"return_description23");
									String work_record_title = jsons.getJSONObject(i).getString(
											"return_description24");
									String tmpwodetail = "";

									// Work orders and work requests show the asset, anything else
									// the location; for example category "WO",
									// return_description10 "A7" and return_description9 "Pump"
									// give "Asset: (A7) Pump".
									if ("WO".equals(ref_master_category)
											|| "WR".equals(ref_master_category)) {
										tmpwodetail = "Asset: (" + the_location_parent_id + ") "
												+ jsons.getJSONObject(i).getString("return_description9");
									}
									else {
										tmpwodetail = "Location: "
												+ jsons.getJSONObject(i).getString("return_description");
									}

									// Only entries with completed "1" become rows, and this path
									// adds no blank row when none match, so the list can end up
									// empty. Each row keeps i, its index in the full response: if
									// entries 0 and 2 are completed, their rows carry 0 and 2.
									if ("1".equals(completed)) {
										RowItemGeneral item = new RowItemGeneral(work_order_id,
												ref_master_category, work_order_desc_b, Integer
														.valueOf(i), tmpwodetail,
												the_location_name_desc, work_record_title, completed, work_order_desc_a,
												the_location_parent_id,
												location_id, work_order_title, priority_level, rec_status, completed_time_label,
												location_name);
										rowItems.add(item);
									}
								}

								// The existing adapter is refilled and notified rather than
								// replaced, and the search text is applied again because the new
								// rows arrive unfiltered.
								adapter.setRowItems(rowItems);
								adapter.notifyDataSetChanged();

								String txt = inputSearch.getText().toString();
								if (!"".equals(txt) && txt != null) {
									adapter.getFilter().filter(
											inputSearch.getText().toString());
								}

							} catch (JSONException e) {
								// Unreadable response: show a single empty row
								rowItems = new ArrayList<RowItemGeneral>();
								RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "");
								rowItems.add(item);
								adapter.setRowItems(rowItems);
								adapter.notifyDataSetChanged();
							}
						}
					}).execute(new String[0]);
		}
	}

	private void setIndicator(boolean busy) {
		// Skips the call when the fragment is detached, since getActivity() then returns null.
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(busy);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		// Captured before the superclass call, while the list still holds its current position.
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

	/**
	 * Loads the list over HTTP off the main thread; its constructor must run before mContext is
	 * used anywhere in the fragment.
	 */
	public class getWorkOrders extends AsyncTask<String, Void, String> {

		String results;

		public getWorkOrders(FragmentActivity context) {
			// Writes the outer fragment's field, not a task field, so later code outside the task
			// sees the same activity.
			hwStartStopTimeListFragment_completed.this.mContext = context;
		}

		Point screenPixelLocation = new Point();
		Paint paint = new Paint();
		String facilityid;

		@Override
		protected void onPreExecute() {

			swipeLayout.setRefreshing(true);

		}

		@Override
		protected String doInBackground(String... strings) {
			// A missing preference gives null, and JSONObject.put with a null value leaves that
			// key out of the request body.
			SharedPreferences prefs = mContext
					.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String member_key = prefs.getString("memberKey", null);
			String userCode = prefs.getString("userCode", null);

			SharedPreferences tmpPrefs = mContext.getSharedPreferences(
					"membership_data", Context.MODE_PRIVATE);
			String webServicesURL = tmpPrefs.getString(
					"member_url_web_services", null);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String results = "";
			nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
			nameValuePairs.add(new BasicNameValuePair("member_request",
					"dashboard_vm"));
			nameValuePairs
					.add(new BasicNameValuePair("member_request_filter", ""));
			nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

			HttpClient httpclient = new DefaultHttpClient();
			// Connecting and waiting for the response are both bounded, at 15000 ms.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

			// Send the JSON Object
			JSONObject holder = new JSONObject();
			try {
				// The stored base URL is joined directly to the service path, so it must end with
				// a slash for the path to be valid.
				String req_url = webServicesURL
						+ "hwServices/CISService.svc/MemberDataA";
				HttpPost request = new HttpPost(req_url.toString());

				for (NameValuePair pair : nameValuePairs) {
					holder.put(pair.getName(), pair.getValue());
				}

				// The body is one JSON object built from the pairs above, for example
				// {"member_key":"k","member_request":"dashboard_vm","member_request_filter":"","user_code":"u"}.
				request.setEntity(new StringEntity(holder.toString()));
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				// A response without a body leaves results as the empty string it started with.
				if (entity != null) {

					InputStream instream = entity.getContent();
					results = RestClient.convertStreamToString(instream);

				}
			} catch (JSONException | IOException e) {
			} finally {
				// Runs whether or not the call succeeded, releasing the client's connections;
				// since failures are swallowed above, the method then returns the empty string.
				httpclient.getConnectionManager().shutdown();
			}

			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			swipeLayout.setRefreshing(false);

			// An empty result from a failed request leaves nothing after the colon in the wrapped
			// text, which the parser rejects, so a network failure ends in the catch branch with
			// one blank row.
			String desc = result;

			try {
				// COMPLETED ITEMS
				JSONObject jsonObj = new JSONObject("{'MyWork':" + desc + "}");

				JSONArray jsons = jsonObj.getJSONArray("MyWork");

				rowItems = new ArrayList<RowItemGeneral>();

				boolean tmpStatus = false;

				for (int i = 0; i < jsons.length(); i++) {
					String ref_master_category = jsons.getJSONObject(i).getString(
							"return_description6");
					String location_id = jsons.getJSONObject(i).getString(
							"return_description4");
					String asset_category = jsons.getJSONObject(i).getString(
							"return_description3");
					String asset_sub_category = jsons.getJSONObject(i).getString(
							"return_description22");
					String work_order_id = jsons.getJSONObject(i).getString(
							"return_code");
					String completed_time_label = jsons.getJSONObject(i).getString(
							"return_description11");
					String location_name = jsons.getJSONObject(i).getString(
							"return_description14");
					String the_location_parent_id = jsons.getJSONObject(i).getString(
							"return_description10");
					String the_location_name_desc = jsons.getJSONObject(i).getString(
							"return_description2");
					String completed = jsons.getJSONObject(i).getString("completed");
					String work_order_desc_a = jsons.getJSONObject(i).getString(
							"return_description21");
					String work_order_desc_b = jsons.getJSONObject(i).getString(
							"service_type_code");
					String the_location_parent_name = jsons.getJSONObject(i).getString(
							"return_description10");
					String work_order_title = jsons.getJSONObject(i).getString(
							"return_description5");
					String priority_level = jsons.getJSONObject(i).getString(
							"priority_level");
					String rec_status = jsons.getJSONObject(i).getString(
							"rec_status");
					String group_title = jsons.getJSONObject(i).getString(
							"return_description23");
					String work_record_title = jsons.getJSONObject(i).getString(
							"return_description24");
					String tmpwodetail = "";

					if ("WO".equals(ref_master_category) || "WR".equals(ref_master_category)) {
						tmpwodetail = "Asset: (" + the_location_parent_id + ") "
								+ jsons.getJSONObject(i).getString("return_description9");
					}
					else {
						tmpwodetail = "Location: "
								+ jsons.getJSONObject(i).getString("return_description");
					}

					if ("1".equals(completed)) {
						RowItemGeneral item = new RowItemGeneral(work_order_id,
								ref_master_category, work_order_desc_b, Integer
										.valueOf(i), tmpwodetail, the_location_name_desc, work_record_title, completed,
								work_order_desc_a, the_location_parent_id,
								location_id, work_order_title, priority_level, rec_status, completed_time_label,
								location_name);
						rowItems.add(item);

						// Records that at least one completed entry was found, which decides below
						// whether the placeholder row is needed.
						tmpStatus = true;
					}

				}

				// With zero completed entries, or an empty array, the list gets one blank row so
				// something is still displayed.
				if (!tmpStatus) {
					rowItems = new ArrayList<RowItemGeneral>();
					RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "");
					rowItems.add(item);
				}
				// Every load creates a new adapter, which drops any filter state held by the
				// previous one; setCallback hands this fragment to it.
				adapter = new StartStopTimeAdapter(mContext, rowItems, mTab1Callback);
				adapter.setCallback(hwStartStopTimeListFragment_completed.this);
				listView.setAdapter(adapter);
				// Restores the position saved at the last onPause, so returning to the screen does
				// not jump back to the top.
				if (state != null) {
					listView.onRestoreInstanceState(state);
				}

				// Filtering is applied again after the adapter swap because the new adapter starts
				// with every row visible.
				String txt = inputSearch.getText().toString();
				if (!"".equals(txt) && txt != null) {
					adapter.getFilter()
							.filter(inputSearch.getText().toString());
				}

			} catch (JSONException e) {
				// Any parse failure replaces the whole list with a single blank row and a fresh
				// adapter; unlike the success path, the saved scroll state and the search text are
				// not reapplied here.
				rowItems = new ArrayList<RowItemGeneral>();
				RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "");
				rowItems.add(item);

				adapter = new StartStopTimeAdapter(mContext, rowItems, mTab1Callback);
				adapter.setCallback(hwStartStopTimeListFragment_completed.this);
				listView.setAdapter(adapter);

			}

		}
	}

}
