/*
 * Robolectric tests that drive the app's work-creation screens end to end. Each test signs in
 * through helpers, builds an activity with the intent or extras another screen would pass, acts on
 * its views, and then asserts on dialogs, toasts, started intents, or data read back through the
 * app's own background tasks. The helpers chain together: scan() takes the intent a screen started
 * for a result, runs the manual-entry scanner with it and feeds the result back. choose() waits
 * for a spinner to fill and selects an entry by text, and dialogSaying() polls the latest alert
 * dialog. Views are waited for rather than read right after setup, because the screens fill them
 * after the activity is built.
 */
package com.quaremex.v1306;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.quaremex.v1306.tasks.GetWorkDetailTask_a;
import com.quaremex.v1306.tasks.TaskGetImages_a;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.MainGISWorkDashboardActivity;
import com.quaremex.v1306.v11.assets.ChildAssetQueryListView;
import com.quaremex.v1306.v11.barcode.BarcodeCaptureActivityManualEntry;
import com.quaremex.v1306.v11.barcode.ScanNewBarcode;
import com.quaremex.v1306.v11.barcode.ScanVehicleBarcode;
import com.quaremex.v1306.v11.workorder.ListJobType;
import com.quaremex.v1306.v11.workorder.ListTaskItemGeneral;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;
import com.quaremex.v1306.v11.workorder.WorkOrderSubmit;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating work for an asset, scanning barcodes, job type and task lists, requests with a photo, odometer readings. */
public class CreateWorkJobsTest extends StandInTest {

	/**
	 * Set by the callback of GetWorkDetailTask_a or TaskGetImages_a, and polled until non-null.
	 * JUnit 4 builds a new instance for each test method, so every test starts with null and a
	 * value left by another test cannot end its wait early.
	 */
	private String result;

	// The settings a login of FIELD1 leaves, with its profile's barcode use.
	private void signedInField1() {
		signedIn("FIELD1");
		// Mode 0 is Context.MODE_PRIVATE. commit() returns only once the write is stored, so these
		// values are in place before the next activity is built.
		context.getSharedPreferences("login_data", 0).edit().putString("employeeID", "2001").putString("crew_id", "C1").commit();
		context.getSharedPreferences("membership_data", 0).edit().putString("DEF_BARCODE_USE", "ASSET_CODE")
				.putString("DEF_MOBILE_FILTER", "SUPERVISOR").commit();
	}

	/**
	 * Matches by substring, not equality, and waits until the newest dialog carries the text.
	 * String.valueOf turns a null message into "null", so the check does not throw while a dialog
	 * without a message is showing.
	 */
	private AlertDialog dialogSaying(String text) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(Spinner spinner, String text) throws Exception {
		// More than one entry is required because the first entry is a prompt (see the six repair
		// tasks counted as seven below). Selecting earlier would find only the prompt.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		SpinnerAdapter a = spinner.getAdapter();
		// Every index whose item equals the text is selected in turn, so with duplicates the last
		// one wins. With no match the selection stays put and the assertion below fails.
		for (int i = 0; i < a.getCount(); i++) if (text.equals(a.getItem(i))) spinner.setSelection(i);
		// The selection is told to the listener on the next layout pass, which runs on a frame of the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(text, spinner.getSelectedItem());
	}

	// Types the code into the scanner's manual entry and hands its result back to the screen that started it.
	private void scan(Activity from, String code) throws Exception {
		// This consumes the recorded start, so scan() must come after the click that opens the
		// scanner, and each start can be read only once.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(BarcodeCaptureActivityManualEntry.class.getName(), started.intent.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(BarcodeCaptureActivityManualEntry.class, started.intent).setup().get();
		((EditText) scanner.findViewById(R.id.barcode_manual_text)).setText(code);
		scanner.findViewById(R.id.barcode_manual_ok).performClick();
		assertTrue(scanner.isFinishing());
		assertEquals(CommonStatusCodes.SUCCESS, shadowOf(scanner).getResultCode());
		// Delivers the scanner's code and result to the starting screen's onActivityResult,
		// matched to the original request through the started intent.
		shadowOf(from).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void newWorkOrderForAnAssetIsCreatedAssignedAndOpened() throws Exception {
		signedInField1();
		// As the GIS dashboard's work order button starts it.
		Bundle b = new Bundle();
		b.putString("module", "WO");
		b.putString("asset_code", "HYD-1001");
		b.putDouble("XCOORD", 39.8012);
		b.putDouble("YCOORD", -89.6437);
		b.putString("caller", "MAP");
		b.putString("st", "WO");
		// The extras match those the dashboard passes: asset code, map coordinates, caller and
		// module.
		WorkOrder_New screen = Robolectric.buildActivity(WorkOrder_New.class, new Intent(context, WorkOrder_New.class).putExtras(b)).setup().get();
		TextView desc = screen.findViewById(R.id.txtAssetDesc);
		// The description appears only once the asset code has been looked up, so later steps wait
		// for it.
		waitFor(() -> "Hydrant - Main St & 1st Ave".equals(desc.getText().toString()));

		choose(screen.findViewById(R.id.jobtypeSpinner), "Repair");
		Spinner tasks = screen.findViewById(R.id.taskSpinner);
		choose(tasks, "Repair main break");
		assertEquals(7, tasks.getAdapter().getCount()); // the prompt and the six repair tasks
		choose(screen.findViewById(R.id.crew_spinner), "WATER CREW 1");
		((EditText) screen.findViewById(R.id.txtProblem)).setText("Hydrant leaking at base");
		screen.findViewById(R.id.btn_service_request).performClick();

		AlertDialog done = dialogSaying("Work Order Created Successfully");
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main looper, so the start triggered by the OK button is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(WorkOrderMaster.class.getName(), opened.getComponent().getClassName());
		assertEquals("A", opened.getStringExtra("so_wo_status_code"));
		String woId = opened.getStringExtra("wo_id");

		// Reads the new work order back through the app's own task, using the id the screen passed
		// on, so the asserts check what was stored and not what the form showed.
		new GetWorkDetailTask_a(screen, woId, "WO", r -> result = r).execute();
		waitFor(() -> result != null);
		// The response is a JSON array, so it is wrapped as the value of key d. org.json accepts
		// the single quotes. Task code W100 is the one whose description is "Repair main break",
		// as the request-form test below shows.
		JSONObject row = new JSONObject("{'d':" + result + "}").getJSONArray("d").getJSONObject(0);
		assertEquals("W100", row.getString("task_code"));
		assertEquals("HYD-1001", row.getString("asset_code"));
		assertEquals("WATER CREW 1", row.getString("crew_name"));
		assertEquals("A", row.getString("so_wo_status_code"));
	}

	@Test
	public void aWorkOrderWithoutATaskOrForACodeNotLookedUpIsRefused() throws Exception {
		signedInField1();
		Bundle b = new Bundle();
		b.putString("module", "WO");
		b.putString("asset_code", "HYD-1001");
		WorkOrder_New screen = Robolectric.buildActivity(WorkOrder_New.class, new Intent(context, WorkOrder_New.class).putExtras(b)).setup().get();
		TextView desc = screen.findViewById(R.id.txtAssetDesc);
		waitFor(() -> desc.getText().length() > 0);
		choose(screen.findViewById(R.id.jobtypeSpinner), "Repair");
		Spinner tasks = screen.findViewById(R.id.taskSpinner);
		// The task list is waited for but nothing is chosen, so the first submit has no task.
		waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 1);
		((EditText) screen.findViewById(R.id.txtProblem)).setText("Hydrant leaking at base");
		screen.findViewById(R.id.btn_service_request).performClick();
		dialogSaying("You must select a task.");

		// Another asset's code typed over the looked-up one, without a new lookup.
		choose(tasks, "Repair main break");
		((EditText) screen.findViewById(R.id.input_asset_code)).setText("VLV-2001");
		screen.findViewById(R.id.btn_service_request).performClick();
		dialogSaying("You must find an asset first.");
	}

	@Test
	public void workCreatedFromAChildAssetRowIsForThatAsset() throws Exception {
		signedInField1();
		// As the work order's Child Assets icon starts the list.
		Intent children = new Intent(context, ChildAssetQueryListView.class).putExtra("wo_id", "10010").putExtra("asset_id", "3010").putExtra("action", "WORKORDER");
		ChildAssetQueryListView list = Robolectric.buildActivity(ChildAssetQueryListView.class, children).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// The wait on two rows comes from the child assets of asset 3010. Position 1 is the second
		// row, and the id passed is 1.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 1, 1);
		// The row click opens a dialog, and its Create Work button starts WorkOrder_New for a
		// result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCreateWork).performClick();

		// Reuses the exact intent the list started, so the extras carry the child asset.
		WorkOrder_New screen = Robolectric.buildActivity(WorkOrder_New.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		choose(screen.findViewById(R.id.jobtypeSpinner), "Repair");
		choose(screen.findViewById(R.id.taskSpinner), "Repair main break");
		((EditText) screen.findViewById(R.id.txtProblem)).setText("Pump seal leaking");
		screen.findViewById(R.id.btn_service_request).performClick();
		dialogSaying("Work Order Created Successfully").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		new GetWorkDetailTask_a(screen, shadowOf(screen).getNextStartedActivity().getStringExtra("wo_id"), "WO", r -> result = r).execute();
		waitFor(() -> result != null);
		// The stored asset is the child's code, not that of asset 3010 which opened the list.
		assertEquals("PMP-1B", new JSONObject("{'d':" + result + "}").getJSONArray("d").getJSONObject(0).getString("asset_code"));
	}

	@Test
	public void aBarcodeScannedFromTheWorkListOpensNewWorkForItsAsset() throws Exception {
		signedInField1();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View scanButton = main.findViewById(R.id.btnBarcode);
		// The barcode button is shown only once the screen has read its settings, so the click
		// waits for visibility.
		waitFor(() -> scanButton.getVisibility() == View.VISIBLE);
		scanButton.performClick();
		scan(main, "BC3002");

		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WorkOrder_New.class.getName(), next.getComponent().getClassName());
		// Scanning from the work list sends module BARCODE, and the new screen resolves code
		// BC3002 to asset VLV-2001.
		assertEquals("BARCODE", next.getStringExtra("module"));
		WorkOrder_New screen = Robolectric.buildActivity(WorkOrder_New.class, next).setup().get();
		TextView desc = screen.findViewById(R.id.txtAssetDesc);
		waitFor(() -> "Valve - Oak Ave & 3rd St".equals(desc.getText().toString()));
		assertEquals("VLV-2001", ((EditText) screen.findViewById(R.id.input_asset_code)).getText().toString());

		// A work request for the asset names no job type, task or crew, and shows among the list's requests.
		screen.findViewById(R.id.btnRequest).performClick();
		((EditText) screen.findViewById(R.id.txtProblem)).setText("Valve box cover cracked");
		screen.findViewById(R.id.btn_service_request).performClick();
		dialogSaying("Work Request Created Successfully");
		// Toggles the list to include requests. Three rows are expected, and index 2 holds the new
		// one.
		main.findViewById(R.id.cbSR).performClick();
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// getView builds a fresh row from the adapter, so the check does not depend on the list
		// having laid out its children.
		assertTrue(withText(list.getAdapter().getView(2, null, list), "Desc: Valve box cover cracked") != null);
	}

	@Test
	public void anUnknownBarcodeScannedOnNewWorkSaysSoAndAKnownOtherThanAVehicleNeedsNoOdometer() throws Exception {
		signedInField1();
		Bundle b = new Bundle();
		b.putString("module", "VM");
		// Module VM starts with no asset, so the barcode button is the only source of the code.
		WorkOrder_New screen = Robolectric.buildActivity(WorkOrder_New.class, new Intent(context, WorkOrder_New.class).putExtras(b)).setup().get();
		screen.findViewById(R.id.btnBarcode).performClick();
		scan(screen, "NO-SUCH-CODE");
		dialogSaying("This asset does not exist");
		// A failed lookup leaves the asset field empty rather than holding the unknown code.
		assertEquals("", ((EditText) screen.findViewById(R.id.input_asset_code)).getText().toString());

		screen.findViewById(R.id.btnBarcode).performClick();
		scan(screen, "BC3002");
		TextView desc = screen.findViewById(R.id.txtAssetDesc);
		waitFor(() -> "Valve - Oak Ave & 3rd St".equals(desc.getText().toString()));
		choose(screen.findViewById(R.id.jobtypeSpinner), "Repair");
		choose(screen.findViewById(R.id.taskSpinner), "Repair main break");
		((EditText) screen.findViewById(R.id.txtProblem)).setText("Valve will not close");
		screen.findViewById(R.id.btn_service_request).performClick();
		// The success dialog appears with no odometer step in between, because the scanned asset
		// is a valve and not a vehicle.
		dialogSaying("Work Order Created Successfully");
	}

	// The first view under root whose text is the given text.
	private View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void aBarcodeAssignedFromTheWorkOrderIsHeldAndReadBack() throws Exception {
		signedInField1();
		Bundle b = new Bundle();
		b.putString("module_code", "WO");
		b.putString("wo_id", "10001");
		WorkOrderMaster wo = Robolectric.buildActivity(WorkOrderMaster.class, new Intent(context, WorkOrderMaster.class).putExtras(b)).setup().get();
		View root = wo.getWindow().getDecorView();
		// Waits until the action labels are built, then clicks the child at index 0 of the label's
		// parent, not the label itself.
		waitFor(() -> withText(root, "Assign Barcode") != null);
		((ViewGroup) withText(root, "Assign Barcode").getParent()).getChildAt(0).performClick();
		// The assign screen is started without a result, so it is read with
		// getNextStartedActivity.
		Intent assign = shadowOf(wo).getNextStartedActivity();
		assertEquals(ScanNewBarcode.class.getName(), assign.getComponent().getClassName());

		ScanNewBarcode screen = Robolectric.buildActivity(ScanNewBarcode.class, assign).setup().get();
		TextView current = screen.findViewById(R.id.txtCurrentBarcode);
		waitFor(() -> "BC3001".equals(current.getText().toString()));
		screen.findViewById(R.id.btnScanNewBarcode).performClick();
		scan(screen, "NEW-4711");
		waitFor(() -> "Barcode NEW-4711 assigned.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "NEW-4711".equals(current.getText().toString()));

		// A second instance built from the same intent reads the barcode anew. Showing NEW-4711
		// proves the assignment was stored, not just written into the first screen's views.
		ScanNewBarcode again = Robolectric.buildActivity(ScanNewBarcode.class, assign).setup().get();
		TextView shown = again.findViewById(R.id.txtCurrentBarcode);
		waitFor(() -> "NEW-4711".equals(shown.getText().toString()));
	}

	@Test
	public void anOdometerReadingFromTheVehicleWorkOrderIsSavedAndShownNextTime() throws Exception {
		signedInField1();
		// As WorkOrder_New's Complete Work Order opens a vehicle's work order.
		Bundle b = new Bundle();
		// url() gives the base address from the test setup. Work order 10006 is for vehicle
		// TRK-12.
		b.putString("requested_job_cost_url", url() + "vm_close.asp?mode=edit&wo=10006");
		b.putString("module", "WO");
		b.putString("asset_code", "TRK-12");
		b.putString("jobcode", "10006");
		b.putString("asset_type", "36");
		hwmPopupWebViewMenu menu = Robolectric.buildActivity(hwmPopupWebViewMenu.class, new Intent(context, hwmPopupWebViewMenu.class).putExtras(b)).setup().get();
		menu.findViewById(R.id.ivIconOdometer).performClick();
		Intent odometer = shadowOf(menu).getNextStartedActivity();
		assertEquals(ScanVehicleBarcode.class.getName(), odometer.getComponent().getClassName());

		ScanVehicleBarcode screen = Robolectric.buildActivity(ScanVehicleBarcode.class, odometer).setup().get();
		TextView last = screen.findViewById(R.id.txtLastReading);
		waitFor(() -> "No reading recorded.".equals(last.getText().toString()));
		((EditText) screen.findViewById(R.id.edOdometerReading)).setText("48213");
		screen.findViewById(R.id.btnSaveOdometer).performClick();
		// Saving finishes the screen. The toast is checked only after the finish is seen.
		waitFor(screen::isFinishing);
		assertEquals("Odometer reading saved.", ShadowToast.getTextOfLatestToast());

		ScanVehicleBarcode again = Robolectric.buildActivity(ScanVehicleBarcode.class, odometer).setup().get();
		TextView shown = again.findViewById(R.id.txtLastReading);
		// startsWith allows for more text after the number.
		waitFor(() -> shown.getText().toString().startsWith("Last reading: 48213"));
	}

	@Test
	public void anUnknownVehicleScannedFromTheVehicleListSaysSo() throws Exception {
		signedInField1();
		// As the vehicle list's scan icon starts it: no vehicle given, so the scanner opens first.
		Bundle b = new Bundle();
		b.putString("module", "VM");
		// With no vehicle in the extras, the screen starts the scanner on create, so scan() can
		// run right after setup.
		ScanVehicleBarcode screen = Robolectric.buildActivity(ScanVehicleBarcode.class, new Intent(context, ScanVehicleBarcode.class).putExtras(b)).setup().get();
		scan(screen, "NO-SUCH-TRUCK");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("This vehicle does not exist"));
		// The vehicle code stays empty after an unknown scan.
		assertEquals("", ((TextView) screen.findViewById(R.id.txtVehicleCode)).getText().toString());
	}

	// The settings and extras the GIS dashboard leaves when it opens the job type list for its one SO service.
	private Intent jobTypeList() {
		// Fills the sr_so preferences and extras with the location and service a dashboard pick
		// leaves. Both the job-type list and, through requestForm, the request form read them.
		signedInField1();
		context.getSharedPreferences("login_data", 0).edit().putString("sr_so_action", "SO").putString("sr_so_current_premise", "300 Walnut St")
				.putString("sr_so_current_city", "Springfield").putString("sr_so_current_state", "IL").putString("sr_so_current_postal_code", "62701")
				.putString("sr_so_current_latitude", "39.7990").putString("sr_so_current_longitude", "-89.6380")
				.putString("sr_so_service_type_code", "WATER").commit();
		Bundle b = new Bundle();
		b.putString("action", "SO");
		b.putString("service_type_id", "1");
		b.putString("service_type", "WATER");
		b.putString("service_type_code", "WATER");
		b.putString("service_type_desc", "Water Distribution");
		b.putString("current_latitude", "39.7990");
		b.putString("current_longitude", "-89.6380");
		return new Intent(context, ListJobType.class).putExtras(b);
	}

	// Taps the list row with the given code and returns what it starts.
	private Intent pick(ListJobType screen, String code, int rows) throws Exception {
		ListView list = screen.findViewById(android.R.id.list);
		// Waits for the exact row count, so a list still loading or holding extra rows fails the
		// wait instead of matching the wrong row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		for (int i = 0; i < rows; i++)
			if (code.equals(((ListTaskItemGeneral) list.getAdapter().getItem(i)).getCode())) list.getAdapter().getView(i, null, list).performClick();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/**
	 * The sw600dp qualifier loads tablet resources, which the dashboard needs for its map and side
	 * lists.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void aPointOfTheGisMapThenAJobTypeAndATaskOpenTheRequestFormAtItsAddress() throws Exception {
		LoginActivity login = logIn("demo", "gis1", "gis1pass");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainGISWorkDashboardActivity dashboard = Robolectric.buildActivity(MainGISWorkDashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView layers = dashboard.findViewById(R.id.navGisListView);
		// Two layers in the navigation list show the map has loaded its layers.
		waitFor(() -> layers.getCount() == 2);
		// The work row of 10004 centres the map on it; a tap there finds the nearest address.
		ListView work = dashboard.findViewById(R.id.TaskList);
		waitFor(() -> work.getAdapter() != null && work.getAdapter().getCount() > 2);
		for (int i = 0; i < work.getAdapter().getCount(); i++) {
			View row = work.getAdapter().getView(i, null, work);
			// Clicking the content area of work row 10004SR centres the map on that order, so the
			// tap below lands near its address.
			if (withText(row, "10004SR") != null) row.findViewById(R.id.llContent).performClick();
		}
		View map = dashboard.findViewById(R.id.mapView);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
		// A down and an up at the same point 50 ms apart make a tap. idleFor then advances the
		// main looper clock by a second so the map handles it.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView address = dashboard.findViewById(R.id.txtAddress2);
		waitFor(() -> "300 Walnut St, Springfield, IL, 62701".equals(address.getText().toString()));

		// The member's one work service needs no choice and opens the job types.
		dashboard.findViewById(R.id.btnWork).performClick();
		waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
		ListJobType jobTypes = Robolectric.buildActivity(ListJobType.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		// The first list shows seven job types. Picking REPAIR starts ListJobType again with
		// job_type_code set.
		Intent taskList = pick(jobTypes, "REPAIR", 7);
		assertEquals("REPAIR", taskList.getStringExtra("job_type_code"));
		// The same class then lists six tasks for REPAIR. Picking W100 opens the request form.
		Intent form = pick(Robolectric.buildActivity(ListJobType.class, taskList).setup().get(), "W100", 6);
		assertEquals(WorkOrderSubmit.class.getName(), form.getComponent().getClassName());
		WorkOrderSubmit submit = Robolectric.buildActivity(WorkOrderSubmit.class, form).setup().get();
		assertEquals("Repair main break", ((TextView) submit.findViewById(R.id.txtTaskDesc)).getText().toString());
		// The form takes its address from the map lookup above.
		assertEquals("300 Walnut St", ((TextView) submit.findViewById(R.id.txtAddress)).getText().toString());
		((EditText) submit.findViewById(R.id.txtComments)).setText("Hydrant leaking at the curb");
		submit.findViewById(R.id.buttonUploadImage).performClick();
		dialogSaying("has been submitted");
	}

	private WorkOrderSubmit requestForm(String task, String desc) {
		// setClass points the job-type list intent at WorkOrderSubmit while keeping its extras and
		// the preferences jobTypeList() wrote, then adds the chosen task.
		Intent form = jobTypeList().setClass(context, WorkOrderSubmit.class).putExtra("task_code", task).putExtra("task_desc", desc);
		return Robolectric.buildActivity(WorkOrderSubmit.class, form).setup().get();
	}

	@Test
	public void aRequestWithAPhotoIsCreatedAndThePhotoUploaded() throws Exception {
		WorkOrderSubmit form = requestForm("W100", "Repair main break");
		File photo = new File(context.getCacheDir(), "hydrant.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a 64 by 48 blank bitmap as a JPEG at quality 90, so the gallery result points
			// at a real image file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Granted before the gallery button is clicked, so the click starts the picker instead of
		// asking for permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		form.findViewById(R.id.buttonGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Returns the file's URI as the picked image.
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		((EditText) form.findViewById(R.id.txtFullName)).setText("Lee Park");
		((EditText) form.findViewById(R.id.txtPhoneNo)).setText("217-555-0199");
		((EditText) form.findViewById(R.id.txtComments)).setText("Water running down the street");
		form.findViewById(R.id.buttonUploadImage).performClick();

		String message = String.valueOf(shadowOf(dialogSaying("has been submitted")).getMessage());
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("success"));
		// Strips every non-digit, which yields the record id only if the id is the sole number in
		// the message. For example, "Request 123 has been submitted" gives "123".
		String recId = message.replaceAll("\\D", "");
		new TaskGetImages_a(context, recId, "SO", r -> result = r).execute();
		waitFor(() -> result != null);
		// The first argument is the failure message, so a failing check prints the raw response.
		assertTrue(result, new JSONObject("{'d':" + result + "}").getJSONArray("d").getJSONObject(0).getString("image_url").endsWith(".jpg"));
	}

	@Test
	public void aRequestWithoutTheNameItsTaskRequiresIsRefused() throws Exception {
		// Task W120 carries special notes and its own required fields.
		WorkOrderSubmit form = requestForm("W120", "Leak investigation");
		TextView notes = form.findViewById(R.id.txtTaskSpecialNotes);
		// Waiting for the notes ensures the task's rules are loaded before the submit, so the
		// refusal comes from the missing name.
		waitFor(() -> "Note the meter reading.".equals(notes.getText().toString()));
		((EditText) form.findViewById(R.id.txtPhoneNo)).setText("217-555-0199");
		form.findViewById(R.id.buttonUploadImage).performClick();
		dialogSaying("Name is a mandatory field for this request.");
	}
}
