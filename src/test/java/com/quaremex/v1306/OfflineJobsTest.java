/*
 * Logs in as FIELD1 through the login form against the local BackEnd server and waits until the
 * work list and the inspection answers are stored in the app's SQLite database. The offline tests
 * then stop the server and clear the active network. They complete SO 10003 with a photo, an
 * inspection answer and a comment, and check the rows this leaves in so_wo_active_response,
 * so_wo_active, images and survey_results_master. The reconnect test restarts the server on the
 * same port, broadcasts a connectivity change and waits for those tables to drain. The other two
 * tests post messages and job costs online and read them back through the same tasks. The db and
 * port fields are only set by loggedIn and openOffline, so those helpers must run before anything
 * reads them.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.LinearLayout;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.imageupload.UploadActivityOffline;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.tasks.GetMessageItem;
import com.quaremex.v1306.tasks.GetMessages;
import com.quaremex.v1306.tasks.JobCostPostLaborRealtime;
import com.quaremex.v1306.tasks.JobCostPostParts;
import com.quaremex.v1306.tasks.JobCostSummary;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import com.quaremex.v1306.v11.inspection.InspectionFormOffline;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work done without a connection, sent when it returns; messages read back; the job cost summary. */
public class OfflineJobsTest extends StandInTest {

	/**
	 * Opened by loggedIn once MainActivity is up; rows and every table assertion read through it,
	 * so nothing may query before loggedIn has run.
	 */
	private SQLiteDatabase db;
	/**
	 * The port the server had when openOffline stopped it; the reconnect test restarts BackEnd on
	 * this same port so the addresses the app took from the login still reach it.
	 */
	private int port;

	/**
	 * Counts every row of the table with no filter; an empty table gives 0.
	 */
	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	/**
	 * true installs a connected Wi-Fi NetworkInfo as the active network; false sets it to null, so
	 * the app finds no active network at all.
	 */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Message of the most recent AlertDialog, or an empty string when none has been shown, so the
	 * string comparisons never meet null.
	 */
	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	// Logs in as FIELD1 and waits for the work list and the inspection forms to be stored.
	private MainActivity loggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtMember)).setText("DEMO");
		((EditText) login.findViewById(R.id.txtUsername)).setText("FIELD1");
		((EditText) login.findViewById(R.id.txtPassword)).setText("field1pass");
		// doLogin is called directly with null in place of the clicked view; the login then runs
		// in the background.
		login.doLogin(null);
		// The MainActivity intent only appears after waitFor has run the main looper long enough
		// for the login result to post.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		db = new DatabaseHandler(context).getReadableDatabase();
		// More than one so_wo_active row and at least one survey answer mean the downloads after
		// login have stored both the work list and the inspection data the offline screens read.
		waitFor(() -> rows("so_wo_active") > 1 && rows("survey_answer_master") > 0);
		return main;
	}

	// Loses the connection after the online work list was loaded, and opens SO 10003 from the offline list.
	private WorkOrderMaster openOffline(MainActivity main) throws Exception {
		// Saved before stopping, so the server can be started again on the same port later.
		port = server.port();
		server.stop();
		network(false);
		// OFFLINE_NATIVE is the name workList waits to see in CURRENT_FRAGMENT once the list is
		// shown without a connection; row 10003 is opened through its details icon.
		row(workList(main, "OFFLINE_NATIVE"), "10003").findViewById(R.id.iconDetails).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(WorkOrderMaster.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	// The work list as the menu shows it, once the fragment of that name is up and its rows loaded.
	private ListView workList(MainActivity main, String fragment) throws Exception {
		// Menu item 1 opens the work list, and which fragment shows depends on the connection, so
		// the wait compares the CURRENT_FRAGMENT preference with the expected name.
		shadowOf(main).clickMenuItem(1);
		waitFor(() -> fragment.equals(context.getSharedPreferences("login_data", 0).getString("CURRENT_FRAGMENT", "")));
		ListView list = main.findViewById(android.R.id.list);
		// An adapter with more than one item means the rows have loaded, not only that an empty
		// adapter was set.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/**
	 * Walks the adapter to the first item whose title equals id and builds a fresh view for it
	 * with getView, so the row need not be on screen; the id must be in the list.
	 */
	private static View row(ListView list, String id) {
		int row = 0;
		while (!id.equals(((RowItemGeneral) list.getAdapter().getItem(row)).getTitle())) row++;
		return list.getAdapter().getView(row, null, list);
	}

	// Takes a photo and fills in the inspection from the offline detail, then closes the work order.
	private void completeOffline(WorkOrderMaster wo) throws Exception {
		// Offline, the camera icon must start UploadActivityOffline; the class is checked before
		// that activity is built from the intent.
		wo.findViewById(R.id.iconCamera).performClick();
		Intent photo = shadowOf(wo).getNextStartedActivity();
		assertEquals(UploadActivityOffline.class.getName(), photo.getComponent().getClassName());
		UploadActivityOffline upload = Robolectric.buildActivity(UploadActivityOffline.class, photo).setup().get();
		upload.findViewById(R.id.upload_pick_photo).performClick();
		// Picking a photo starts another activity; a real 64 by 48 JPEG is written to the cache
		// directory and handed back as its RESULT_OK data, so the upload has a file to store.
		File picked = new File(context.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload activity finishing after the result shows it accepted the photo.
		assertTrue(upload.isFinishing());

		wo.findViewById(R.id.iconInspection).performClick();
		InspectionFormOffline form = Robolectric.buildActivity(InspectionFormOffline.class, shadowOf(wo).getNextStartedActivity()).setup().get();
		// Child 1 of the questions layout is taken as the first question's RadioGroup; clicking
		// its first button gives the answer the first test expects as 4001.
		RadioGroup answers = (RadioGroup) ((LinearLayout) form.findViewById(R.id.llInspectionQuestions)).getChildAt(1);
		((RadioButton) answers.getChildAt(0)).performClick();
		form.findViewById(R.id.btnSubmitInspection).performClick();
		assertTrue(form.isFinishing());

		((EditText) wo.findViewById(R.id.etComments)).setText("Cleared the backup");
		wo.findViewById(R.id.btnSubmit).performClick();
	}

	/**
	 * Submitting with no comments must show the comment warning and write no response; after
	 * completeOffline each of the four tables holds exactly one matching row: the comment, status
	 * C, the SO image and the result for inspection 4.
	 */
	@Test
	public void aWorkOrderIsCompletedOfflineWithPhotoAndInspection() throws Exception {
		WorkOrderMaster wo = openOffline(loggedIn());
		wo.findViewById(R.id.btnSubmit).performClick();
		assertEquals("You must enter comments on the work order before completion.", dialogMessage());
		assertEquals(0, rows("so_wo_active_response"));

		completeOffline(wo);
		// Only the start of the message is compared; any text after it is not checked.
		assertTrue(dialogMessage().startsWith("Work Order saved in offline mode successfully."));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "so_wo_active_response", "so_wo_id = '10003' AND crew_comments = 'Cleared the backup'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "so_wo_active", "so_wo_id = '10003' AND so_wo_status_code = 'C'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "images", "rec_id = '10003' AND module_code = 'SO'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "survey_results_master", "survey_inspection_id = '4' AND answer_id_array = '4001'"));
	}

	/**
	 * After the offline completion, the server is restarted on the saved port, the network
	 * restored and CONNECTIVITY_ACTION broadcast by hand so the app's connectivity handling runs.
	 */
	@Test
	public void whenTheConnectionReturnsTheStoredWorkIsSentAndTheWorkListNoLongerShowsIt() throws Exception {
		MainActivity main = loggedIn();
		completeOffline(openOffline(main));
		// A photo another member left on the device is not sent under this member's key.
		db.execSQL("INSERT INTO images (member_id, user_code, file_name, file_path, rec_id, module_code)"
				+ " SELECT '999', user_code, file_name, file_path, rec_id, module_code FROM images");
		server = BackEnd.start(port);
		network(true);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The copy made above leaves two image rows; sync is done when the response and survey
		// tables are empty and images has dropped from 2 to 1, and the next assertion checks that
		// the one left is member 999's.
		waitFor(() -> rows("so_wo_active_response") + rows("survey_results_master") == 0 && rows("images") == 1);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "images", "member_id = '999'"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly two notifications must have been posted by the time the sync is done; which step
		// posts each is not checked.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		// Back online the list is ONLINE_NATIVE, and 10003, closed offline, must be in none of its
		// rows.
		ListView list = workList(main, "ONLINE_NATIVE");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse("10003".equals(((RowItemGeneral) list.getAdapter().getItem(i)).getTitle()));
	}

	/**
	 * Sends one message from each of rows 10001 and 10003, then reads them back: GetMessages
	 * returns both, and GetMessageItem for 10003 in module SO returns one, upper-cased, with
	 * action COMMENT.
	 */
	@Test
	public void messagesSentFromTheWorkListAreReadBackAllOrByItem() throws Exception {
		ListView list = workList(loggedIn(), "ONLINE_NATIVE");
		for (String id : new String[]{"10001", "10003"}) {
			row(list, id).findViewById(R.id.iconInfo).performClick();
			// The info icon opens a PopupWindow; its message icon opens the AlertDialog that holds
			// the message field.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iconMsg).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.txt_message)).setText("crew needs a vac truck at " + id);
			dialog.findViewById(R.id.btnSaveStatus).performClick();
			waitFor(() -> "Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
			// Reset so the second round waits for its own toast and not the first one's.
			ShadowToast.reset();
		}
		// Each callback fills its own slot; both tasks run at once and the wait ends only when
		// neither slot is null.
		String[] reply = new String[2];
		new GetMessages(context, r -> reply[0] = r).execute();
		new GetMessageItem(context, "10003", "SO", r -> reply[1] = r).execute();
		waitFor(() -> reply[0] != null && reply[1] != null);
		JSONArray all = new JSONArray(reply[0]), item = new JSONArray(reply[1]);
		assertEquals(2, all.length());
		assertEquals(1, item.length());
		assertEquals("CREW NEEDS A VAC TRUCK AT 10003", item.getJSONObject(0).getString("message"));
		assertEquals("COMMENT", item.getJSONObject(0).getString("action"));
	}

	/**
	 * Posts a labour START and a part line for WO 10006; the summary expects labour first,
	 * described FIELD1 START, then the oil filter at 19.50.
	 */
	@Test
	public void theJobCostSummaryListsTheLabourAndPartsPostedToTheWorkOrder() throws Exception {
		MainActivity main = loggedIn();
		String[] reply = new String[3];
		new JobCostPostLaborRealtime(main, "WO", "START", "10006", "507", r -> reply[0] = r).execute();
		new JobCostPostParts(main, "WO", "F-OIL-1,2", "10006", "1", r -> reply[1] = r).execute();
		waitFor(() -> reply[0] != null && reply[1] != null);
		// Started only after both posts have replied, so the summary reads both rows.
		new JobCostSummary(context, "10006", "WO", "SUMMARY", r -> reply[2] = r).execute();
		waitFor(() -> reply[2] != null);
		// The reply parses as a JSON array with one object per cost row, in the order the
		// assertions check.
		JSONArray costs = new JSONArray(reply[2]);
		assertEquals(2, costs.length());
		assertEquals("LABOR", costs.getJSONObject(0).getString("cost_type"));
		assertEquals("FIELD1 START", costs.getJSONObject(0).getString("description"));
		assertEquals("Oil filter", costs.getJSONObject(1).getString("description"));
		assertEquals("19.50", costs.getJSONObject(1).getString("amount"));
	}
}
