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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.LinearLayout;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.imageupload.UploadActivityOffline;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import com.quaremex.v1306.v11.inspection.InspectionFormOffline;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work done without a connection, sent when it returns (J25, J26). */
public class OfflineJobsTest extends StandInTest {

	private SQLiteDatabase db;
	private int port;

	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	// Logs in and loads the work list online, then loses the connection and opens SO 10003 from the offline list.
	private WorkOrderMaster openOffline(MainActivity[] mainOut) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtMember)).setText("DEMO");
		((EditText) login.findViewById(R.id.txtUsername)).setText("FIELD1");
		((EditText) login.findViewById(R.id.txtPassword)).setText("field1pass");
		login.doLogin(null);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		mainOut[0] = main;
		db = new DatabaseHandler(context).getReadableDatabase();
		waitFor(() -> rows("so_wo_active") > 1 && rows("survey_answer_master") > 0);

		port = server.port();
		server.stop();
		network(false);
		ListView list = workList(main, "OFFLINE_NATIVE");
		int row = 0;
		while (!"10003".equals(((RowItemGeneral) list.getAdapter().getItem(row)).getTitle())) row++;
		list.getAdapter().getView(row, null, list).findViewById(R.id.iconDetails).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(WorkOrderMaster.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	// The work list as the menu shows it, once the fragment of that name is up and its rows loaded.
	private ListView workList(MainActivity main, String fragment) throws Exception {
		shadowOf(main).clickMenuItem(1);
		waitFor(() -> fragment.equals(context.getSharedPreferences("login_data", 0).getString("CURRENT_FRAGMENT", "")));
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	// Takes a photo and fills in the inspection from the offline detail, then closes the work order.
	private void completeOffline(WorkOrderMaster wo) throws Exception {
		wo.findViewById(R.id.iconCamera).performClick();
		Intent photo = shadowOf(wo).getNextStartedActivity();
		assertEquals(UploadActivityOffline.class.getName(), photo.getComponent().getClassName());
		UploadActivityOffline upload = Robolectric.buildActivity(UploadActivityOffline.class, photo).setup().get();
		upload.findViewById(R.id.upload_pick_photo).performClick();
		File picked = new File(context.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(upload.isFinishing());

		wo.findViewById(R.id.iconInspection).performClick();
		InspectionFormOffline form = Robolectric.buildActivity(InspectionFormOffline.class, shadowOf(wo).getNextStartedActivity()).setup().get();
		RadioGroup answers = (RadioGroup) ((LinearLayout) form.findViewById(R.id.llInspectionQuestions)).getChildAt(1);
		((RadioButton) answers.getChildAt(0)).performClick();
		form.findViewById(R.id.btnSubmitInspection).performClick();
		assertTrue(form.isFinishing());

		((EditText) wo.findViewById(R.id.etComments)).setText("Cleared the backup");
		wo.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void aWorkOrderIsCompletedOfflineWithPhotoAndInspection() throws Exception {
		WorkOrderMaster wo = openOffline(new MainActivity[1]);
		wo.findViewById(R.id.btnSubmit).performClick();
		assertEquals("You must enter comments on the work order before completion.", dialogMessage());
		assertEquals(0, rows("so_wo_active_response"));

		completeOffline(wo);
		assertTrue(dialogMessage().startsWith("Work Order saved in offline mode successfully."));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "so_wo_active_response", "so_wo_id = '10003' AND crew_comments = 'Cleared the backup'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "so_wo_active", "so_wo_id = '10003' AND so_wo_status_code = 'C'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "images", "rec_id = '10003' AND module_code = 'SO'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "survey_results_master", "survey_inspection_id = '4' AND answer_id_array = '4001'"));
	}

	@Test
	public void whenTheConnectionReturnsTheStoredWorkIsSentAndTheWorkListNoLongerShowsIt() throws Exception {
		MainActivity[] main = new MainActivity[1];
		completeOffline(openOffline(main));
		server = BackEnd.start(port);
		network(true);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> rows("so_wo_active_response") + rows("images") + rows("survey_results_master") == 0);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		ListView list = workList(main[0], "ONLINE_NATIVE");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertTrue(!"10003".equals(((RowItemGeneral) list.getAdapter().getItem(i)).getTitle()));
	}
}
