/*
 * Opens MainActivity with FIELD1's saved settings and checks its work lists and what each row's
 * icons do. Rows are found by the title text of the list's laid-out child views, so a row counts
 * only once it is drawn, and the helpers poll with waitFor until an expected title, text, dialog
 * or started intent appears. Changes the app does not make itself, such as a status change or a
 * rejection, are posted straight to the BackEnd server with call. record then reads a row back
 * from the map_dashboard_all reply to check what the app saved. Each test opens one menu item and
 * works from it.
 */
package com.quaremex.v1306;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.dashboard.hwListFragment_offline;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work lists of MainActivity and what a row's icons do. A tall screen shows every row. */
@Config(qualifiers = "w480dp-h8000dp")
public class WorkListJobsTest extends StandInTest {

	/**
	 * Set by open, or directly by the search test; every list and intent helper reads from it.
	 */
	private MainActivity main;

	/**
	 * Saves FIELD1's login settings plus the dashboard defaults, builds MainActivity and waits for
	 * more than one drawn row of the first list; only then is another menu item clicked, so its
	 * list replaces one that has already loaded.
	 */
	private void open(int menuItem) throws Exception {
		signedIn("FIELD1");
		context.getSharedPreferences("membership_data", 0).edit().putString("DEF_MOBILE_FILTER", "SUPERVISOR")
				.putString("DEF_MOBILEDASHBOARD", "40").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> titles().size() > 1);
		if (menuItem != 1) shadowOf(main).clickMenuItem(menuItem);
	}

	private ListView list() {
		return main.findViewById(android.R.id.list);
	}

	/**
	 * Reads the title of each laid-out child rather than the adapter; a child without a title view
	 * gives an empty string, and a missing list gives an empty result.
	 */
	private List<String> titles() {
		List<String> out = new ArrayList<>();
		ListView list = list();
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			out.add(String.valueOf(title == null ? "" : title.getText()));
		}
		return out;
	}

	/**
	 * The index in titles equals the child index, since both walk the children in the same order;
	 * null when no child has that title.
	 */
	private View find(String title) {
		int i = titles().indexOf(title);
		return i < 0 ? null : list().getChildAt(i);
	}

	/**
	 * Waits for the row to be drawn, then looks it up once more to return it.
	 */
	private View row(String title) throws Exception {
		waitFor(() -> find(title) != null);
		return find(title);
	}

	private String text(String title, int id) throws Exception {
		return String.valueOf(((TextView) row(title).findViewById(id)).getText());
	}

	/**
	 * Looks the row up again on each poll, since a reload replaces the row views.
	 */
	private void waitForText(String title, int id, String expected) throws Exception {
		waitFor(() -> find(title) != null && expected.equals(String.valueOf(((TextView) find(title).findViewById(id)).getText())));
	}

	/**
	 * Set as a side effect by waitForDialog; pick and the tests read it only after such a wait.
	 */
	private AlertDialog dialog;

	/**
	 * Returns the first shown AlertDialog still showing whose title or message equals text, so a
	 * dialog can be found by either.
	 */
	private AlertDialog showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) return (AlertDialog) d;
		return null;
	}

	private void waitForDialog(String text) throws Exception {
		waitFor(() -> (dialog = showing(text)) != null);
	}

	// A view of the dialog now showing that holds it.
	private <T extends View> T inDialog(int id) throws Exception {
		View[] found = new View[1];
		// The array lets the lambda keep the view it found; the first showing dialog that holds
		// the id wins.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && (found[0] = d.findViewById(id)) != null));
		return (T) found[0];
	}

	// Taps the entry of a picker dialog (a ListView set as the dialog's view) by its label.
	private void pick(String title, String label) throws Exception {
		waitForDialog(title);
		// The picker's view is a ListView of plain labels; each item equal to label is clicked,
		// with its position also passed as the id.
		ListView items = (ListView) shadowOf(dialog).getView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (label.equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
	}

	/**
	 * Waits for MainActivity to start an activity and takes that intent off the queue, so the next
	 * call sees the one after it.
	 */
	private Intent nextStarted() throws Exception {
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	// A call to the stand-in as the app makes it; returns the reply array.
	private JSONArray call(String endpoint, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + "hwServices/CISService.svc/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			// put adds FIELD1's member key and user code to the caller's body before it is written
			// as UTF-8.
			os.write(body.put("member_key", "DEMO-7C1E4A52").put("user_code", "FIELD1").toString().getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Some endpoints reply with an array and some with one object; an object is wrapped in a
		// one-item array so callers handle both alike.
		return reply.startsWith("[") ? new JSONArray(reply) : new JSONArray().put(new JSONObject(reply));
	}

	/**
	 * Fetches every dashboard row and returns the one whose return_code equals id, or null; tests
	 * read its return_description fields to see what the app posted.
	 */
	private JSONObject record(String id) throws Exception {
		JSONArray rows = call("MemberDataA", new JSONObject().put("member_request", "map_dashboard_all"));
		for (int i = 0; i < rows.length(); i++) if (id.equals(rows.getJSONObject(i).getString("return_code"))) return rows.getJSONObject(i);
		return null;
	}

	// Opens the work list again; the new list replaces the old one when the main looper runs.
	private void reopen() {
		shadowOf(main).clickMenuItem(1);
		// Running the looper here lets the new list replace the old one before the next wait
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the twelve rows of the first list with their status text, icon and priority colour.
	 * Then each filter narrows the list and clearing it brings all twelve back; a chosen job type
	 * and facility survive reopening, and a swipe refresh picks up a status changed on the server.
	 */
	@Test
	public void workListShowsTheRowsAndTheFilterBarSearchAndRefreshNarrowOrReloadThem() throws Exception {
		open(1);
		waitFor(() -> titles().equals(List.of("10001CM", "10002PM", "10003WO", "10004SR", "10006PM", "10007CM", "10008WO", "10009WO", "10010WR", "10011CM", "10012WO", "10013WO")));
		assertEquals("TAP when In-Route", text("10001CM", R.id.txtstatuscode));
		// getCreatedFromResId gives the resource the drawable was loaded from, so the icon is
		// checked by id and not by pixels.
		assertEquals(R.drawable.ic_in_route, shadowOf(((ImageView) row("10002PM").findViewById(R.id.iconStatus)).getDrawable()).getCreatedFromResId());
		assertEquals(android.graphics.Color.RED, ((android.graphics.drawable.ColorDrawable) row("10001CM").findViewById(R.id.llPriority).getBackground()).getColor());

		Spinner crew = main.findViewById(R.id.crewSpinner);
		// The crew spinner needs more than two entries before position 2 can be chosen; that crew
		// has only 10003WO.
		waitFor(() -> crew.getAdapter() != null && crew.getAdapter().getCount() > 2);
		crew.setSelection(2);
		waitFor(() -> titles().equals(List.of("10003WO")));
		crew.setSelection(0);
		waitFor(() -> titles().size() == 12);

		((CheckBox) main.findViewById(R.id.cbShowPM)).performClick();
		// Checking Show PM keeps only the PM rows; unchecking it restores all twelve.
		waitFor(() -> titles().equals(List.of("10002PM", "10006PM")));
		((CheckBox) main.findViewById(R.id.cbShowPM)).performClick();
		waitFor(() -> titles().size() == 12);

		((EditText) main.findViewById(R.id.inputSearch)).setText("sewer");
		// The search text sewer leaves only 10003WO and 10013WO; it is cleared before the next
		// filter.
		waitFor(() -> titles().equals(List.of("10003WO", "10013WO")));
		((EditText) main.findViewById(R.id.inputSearch)).setText("");

		Spinner jobType = main.findViewById(R.id.jobtypeSpinner);
		jobType.setSelection(1);
		// Job type position 1 keeps four rows; after reopen the spinner must still show Repair
		// with the same four.
		waitFor(() -> titles().equals(List.of("10001CM", "10003WO", "10010WR", "10011CM")));
		reopen();
		waitFor(() -> "Repair".equals(((Spinner) main.findViewById(R.id.jobtypeSpinner)).getSelectedItem()));
		waitFor(() -> titles().equals(List.of("10001CM", "10003WO", "10010WR", "10011CM")));

		call("SaveStatusLog", new JSONObject().put("wo_id", "10001").put("status_code", "H").put("status_comment", ""));
		// The status was changed on the server directly; calling the refresh listener by
		// reflection, as a swipe would, makes the reload show ON HOLD for 10001.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipe_container), "mListener").onRefresh();
		waitForText("10001CM", R.id.txtstatuscode, "ON HOLD");

		Spinner facility = main.findViewById(R.id.facilitySpinner);
		waitFor(() -> facility.getAdapter() != null && facility.getAdapter().getCount() > 1);
		facility.setSelection(1);
		waitFor(() -> titles().equals(List.of("10010WR")));
		reopen();
		// After reopen the facility spinner must still show Central Plant, with 10010WR as the
		// only row.
		waitFor(() -> "Central Plant".equals(((Spinner) main.findViewById(R.id.facilitySpinner)).getSelectedItem()));
		waitFor(() -> titles().equals(List.of("10010WR")));
	}

	/**
	 * With the active network cleared, reopening the list must give hwListFragment_offline with
	 * the twelve rows shown by open(1), and LLOFFLINECONTAINER visible.
	 */
	@Test
	public void withoutAConnectionTheListShowsTheRowsCachedLastTime() throws Exception {
		open(1);
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(1);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof hwListFragment_offline);
		waitFor(() -> titles().size() == 12);
		assertEquals(View.VISIBLE, main.findViewById(R.id.LLOFFLINECONTAINER).getVisibility());
	}

	/**
	 * In the list of menu item 2, a tap on START starts the timer and a second tap stops it,
	 * leaving RESTART. After the close page returns and the list reloads, a tap starts the timer
	 * again and the server row holds RESTOP in return_description24.
	 */
	@Test
	public void fleetListLabourTimerStartsStopsAndRestarts() throws Exception {
		open(2);
		waitFor(() -> titles().equals(List.of("10006CM", "10007CM")));
		assertEquals("START", text("10006CM", R.id.txtstatuscode));
		assertEquals("ON HOLD", text("10007CM", R.id.txtstatuscode));

		row("10006CM").findViewById(R.id.txtstatuscode).performClick();
		waitForText("10006CM", R.id.txtstatuscode, "Time Running (Tap to STOP)");
		row("10006CM").findViewById(R.id.txtstatuscode).performClick();
		waitForText("10006CM", R.id.txtstatuscode, "RESTART");

		// Back from the row's close page the list reloads; the timer still posts for the row's task.
		row("10006CM").findViewById(R.id.iconDetails).performClick();
		Intent details = nextStarted();
		assertTrue(details.getStringExtra("requested_job_cost_url").endsWith("?mode=edit&wo=10006"));
		// The flag is set by the observer when the adapter reports a change, which marks the
		// reload after RESULT_OK.
		boolean[] reloaded = {false};
		list().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		shadowOf(main).receiveResult(details, android.app.Activity.RESULT_OK, null);
		waitFor(() -> reloaded[0]);
		row("10006CM").findViewById(R.id.txtstatuscode).performClick();
		waitForText("10006CM", R.id.txtstatuscode, "Time Running (Tap to STOP)");
		assertEquals("RESTOP", record("10006").getString("return_description24"));

		call("SaveStatusLog", new JSONObject().put("wo_id", "10006").put("status_code", "CP").put("status_comment", ""));
		// With 10006 set to CP on the server, menu item 3 lists only that row.
		shadowOf(main).clickMenuItem(3);
		waitFor(() -> titles().equals(List.of("10006CM")));
	}

	/**
	 * A CP status set before opening item 4 shows 10002 beside 10005; a later CP on 10003 appears
	 * only after a swipe refresh, and the details icon opens hwmPopupWebView in COMPLETED mode at
	 * the wo_close URL.
	 */
	@Test
	public void completedWorkListsOnlyCompletedRowsAndOpensTheClosePage() throws Exception {
		call("SaveStatusLog", new JSONObject().put("wo_id", "10002").put("status_code", "CP").put("status_comment", ""));
		open(4);
		waitFor(() -> titles().equals(List.of("10002CM", "10005CM")));
		call("SaveStatusLog", new JSONObject().put("wo_id", "10003").put("status_code", "CP").put("status_comment", ""));
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipe_container), "mListener").onRefresh();
		waitFor(() -> titles().equals(List.of("10002CM", "10003WO", "10005CM")));
		row("10005CM").findViewById(R.id.iconDetails).performClick();
		Intent page = nextStarted();
		assertEquals(hwmPopupWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("COMPLETED", page.getStringExtra("dashboard_mode"));
		assertEquals(url() + main.getString(R.string.wo_close) + "?mode=edit&wo=10005", page.getStringExtra("requested_job_cost_url"));
	}

	/**
	 * In the list of menu item 5, the three letters mai set no adapter while main lists hits as
	 * WO:id items; tapping the second opens its page in SEARCH mode.
	 */
	@Test
	public void searchListsWorkHistoryHitsAndATapOpensTheWork() throws Exception {
		signedIn("FIELD1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(5);
		// The looper is run after each text change so any search it starts has begun before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		EditText search = main.findViewById(R.id.inputSearch);
		search.setText("mai");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list().getAdapter());
		search.setText("main");
		waitFor(() -> list().getAdapter() != null && list().getChildCount() > 1);
		assertEquals("WO:10001", list().getAdapter().getItem(0).toString());
		assertEquals("Task: Repair main break", ((TextView) list().getChildAt(0).findViewById(R.id.artist_albums_textview)).getText().toString());

		list().performItemClick(list().getChildAt(1), 1, 1);
		Intent page = nextStarted();
		assertEquals("SEARCH", page.getStringExtra("dashboard_mode"));
		// The id is the item text after the colon, so WO:10001 gives 10001.
		assertTrue(page.getStringExtra("requested_job_cost_url").endsWith("?mode=edit&wo=" + list().getAdapter().getItem(1).toString().split(":")[1]));
	}

	/**
	 * With 10010 already set to IR on the server, the status tap on 10001 shows the Status dialog;
	 * its neutral button opens map directions to the row's latitude and longitude and posts IR.
	 */
	@Test
	public void inRouteWithNavigationThenOnSiteOpensTheWorkOrder() throws Exception {
		call("SaveStatusLog", new JSONObject().put("wo_id", "10010").put("status_code", "IR").put("status_comment", ""));
		open(1);
		row("10001CM").findViewById(R.id.txtstatuscode).performClick();
		waitForDialog("Status");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent maps = nextStarted();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("http://maps.google.com/maps?daddr=39.8012,-89.6437", maps.getDataString());
		assertEquals("IR", record("10001").getString("return_description21"));

		// The barcode icon only becomes visible once the row is shown again after the status
		// change; tapping it opens WorkOrderMaster for 10001 and posts OS.
		waitFor(() -> find("10001CM") != null && find("10001CM").findViewById(R.id.iconBarcode).getVisibility() == View.VISIBLE);
		row("10001CM").findViewById(R.id.iconBarcode).performClick();
		Intent work = nextStarted();
		assertEquals(WorkOrderMaster.class.getName(), work.getComponent().getClassName());
		assertEquals("10001", work.getStringExtra("wo_id"));
		assertEquals("OS", record("10001").getString("return_description21"));
	}

	/**
	 * A status of AC set on the server must reach WorkOrderMaster in the so_wo_status_code extra.
	 */
	@Test
	public void aRowsDetailsOpenTheWorkOrderWithThatRowsStatus() throws Exception {
		call("SaveStatusLog", new JSONObject().put("wo_id", "10011").put("status_code", "AC").put("status_comment", ""));
		open(1);
		row("10011CM").findViewById(R.id.iconDetails).performClick();
		Intent work = nextStarted();
		assertEquals(WorkOrderMaster.class.getName(), work.getComponent().getClassName());
		assertEquals("AC", work.getStringExtra("so_wo_status_code"));
	}

	/**
	 * Saving ON HOLD with no comment shows a Warning and leaves the server status at IR; with a
	 * comment it saves H and the row shows ON HOLD.
	 */
	@Test
	public void holdNeedsAReasonAndThenShowsOnHold() throws Exception {
		open(1);
		row("10002PM").findViewById(R.id.iconHold).performClick();
		pick("Select a Status", "ON HOLD");
		inDialog(R.id.btnSaveStatus).performClick();
		waitForDialog("Warning");
		assertEquals("IR", record("10002").getString("return_description21"));

		row("10002PM").findViewById(R.id.iconHold).performClick();
		pick("Select a Status", "ON HOLD");
		((EditText) inDialog(R.id.statusComments)).setText("waiting on parts");
		inDialog(R.id.btnSaveStatus).performClick();
		waitForText("10002PM", R.id.txtstatuscode, "ON HOLD");
		assertEquals("H", record("10002").getString("return_description21"));
	}

	/**
	 * Taps the info icon and returns the content of the latest PopupWindow, which holds the row's
	 * extra icons.
	 */
	private View popup(String title) throws Exception {
		row(title).findViewById(R.id.iconInfo).performClick();
		return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Picking SEWER CREW in the Reassign Crew picker must show the success dialog, update the
	 * row's txt7 and set return_description4 on the server.
	 */
	@Test
	public void reassigningACrewFromTheInfoPopupShowsTheNewCrew() throws Exception {
		open(1);
		popup("10001CM").findViewById(R.id.iconAssign).performClick();
		pick("Reassign Crew", "SEWER CREW");
		waitForDialog("Work Order reassigned successfully.");
		waitForText("10001CM", R.id.txt7, "Crew: SEWER CREW");
		assertEquals("SEWER CREW", record("10001").getString("return_description4"));
	}

	/**
	 * The details icon of 10004SR opens its approval page with callID 10004; the test rejects the
	 * request on the server, returns result code 23, and the reloaded row must show REJECTED.
	 */
	@Test
	public void aRequestDecidedOnItsApprovalPageShowsItsNewStateWhenTheListReloads() throws Exception {
		open(1);
		row("10004SR").findViewById(R.id.iconDetails).performClick();
		Intent page = nextStarted();
		assertEquals(url() + main.getString(R.string.so_request_approve) + "?action=MOBILE&callID=10004", page.getStringExtra("requested_job_cost_url"));
		// The page is the back end's: it rejects the request there, then closes.
		call("updateCSRMemberData", new JSONObject().put("member_request", "SR").put("member_request_filter", "REJECT").put("work_id", "10004"));
		shadowOf(main).receiveResult(page, 23, null);
		waitForText("10004SR", R.id.txtstatuscode, "REJECTED");
	}

	@Test
	public void messagesAndSupervisorCommentsAreStoredOnTheJob() throws Exception {
		open(1);
		popup("10003WO").findViewById(R.id.iconMsg).performClick();
		// Saving with an empty message must raise the Warning dialog and post nothing.
		inDialog(R.id.btnSaveStatus).performClick();
		waitForDialog("Warning");

		popup("10003WO").findViewById(R.id.iconMsg).performClick();
		((EditText) inDialog(R.id.txt_message)).setText("gate code 1234");
		inDialog(R.id.btnSaveStatus).performClick();
		waitFor(() -> "Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));

		popup("10003WO").findViewById(R.id.llLICOMENTS).performClick();
		((EditText) inDialog(R.id.txt_message)).setText("call the resident");
		// Reset before the second save so the wait cannot end on the first message's toast.
		ShadowToast.reset();
		inDialog(R.id.btnSaveStatus).performClick();
		waitFor(() -> "Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));

		// Both posts come back for 10003 in module SO, upper-cased, the supervisor comment first
		// with action SUPERVISOR and the message second with action COMMENT.
		JSONArray messages = call("GetMessages", new JSONObject().put("id", "10003").put("module_code", "SO"));
		assertEquals(2, messages.length());
		assertEquals("CALL THE RESIDENT", messages.getJSONObject(0).getString("message"));
		assertEquals("SUPERVISOR", messages.getJSONObject(0).getString("action"));
		assertEquals("GATE CODE 1234", messages.getJSONObject(1).getString("message"));
		assertEquals("COMMENT", messages.getJSONObject(1).getString("action"));
	}
}
