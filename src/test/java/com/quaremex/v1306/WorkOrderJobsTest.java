/*
 * Drives the work order screens end to end under Robolectric: each test logs in through the login
 * screen, builds the main activity from the intent the login starts, opens a record from its work
 * list, then works the resulting WorkOrderMaster, web page or job screen through its views, menu
 * items and dialogs. The fields main and list are filled by logIn and read by details and row, so
 * those two only work after logIn has run. Recursive helpers find rows and icons by their visible
 * text, and dialogs are taken as the latest one the shadows report. Slow loads are awaited with
 * waitFor, and idle drains the main looper so that posted button handlers finish before the next
 * step.
 */
package com.quaremex.v1306;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.quaremex.v1306.imageupload.ImageSingleView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.hwmJobDetailActivityDialog;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import com.quaremex.v1306.v11.barcode.BarcodeCaptureActivity;
import com.quaremex.v1306.v11.barcode.PartsScan_a;
import com.quaremex.v1306.v11.workorder.PostParts;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;
import com.quaremex.v1306.v11.workorder.WorkOrder_AddTask;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work order screen (WorkOrderMaster with WorkOrderDetailsFragment) and the jobs started from it. */
public class WorkOrderJobsTest extends StandInTest {

	/**
	 * Set by logIn and replaced in the map dialog test; details reads the activities it starts.
	 */
	private MainActivity main;
	/**
	 * The main activity's android.R.id.list; row and details search its adapter.
	 */
	private ListView list;

	// Logs in as the data file's field user and taps the details icon of the work list's row for the record.
	private Intent openFromList(String id) throws Exception {
		// Order matters: logIn fills main and list before details reads them.
		logIn();
		return details(id);
	}

	private void logIn() throws Exception {
		// setup() runs create, start and resume, so the fields exist when findViewById is called.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtMember)).setText("DEMO");
		((EditText) login.findViewById(R.id.txtUsername)).setText("FIELD1");
		((EditText) login.findViewById(R.id.txtPassword)).setText("field1pass");
		// doLogin is called directly with a null view instead of through a button click.
		login.doLogin(null);
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
		// next line still returns it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The main activity is built from the intent the login started, so it receives that
		// intent's extras.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		list = main.findViewById(android.R.id.list);
		// The list fills asynchronously; rows are searched only once it holds more than one item.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	private Intent details(String id) throws Exception {
		// getView with a null convertView inflates a fresh row for the item, so its details icon
		// can be clicked even if that row is not on screen.
		list.getAdapter().getView(row(id), null, list).findViewById(R.id.iconDetails).performClick();
		// getNextStartedActivity consumes the intent, so a later details call sees only the intent
		// its own click started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Linear search by row title; returns the first match or -1, and the tests use -1 to show that
	 * a record has left the list.
	 */
	private int row(String id) {
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			if (id.equals(((RowItemGeneral) list.getAdapter().getItem(row)).getTitle())) return row;
		return -1;
	}

	private WorkOrderMaster open(Intent intent) throws Exception {
		// Tasks load into llContent after setup, so open returns only once some text has appeared
		// there.
		WorkOrderMaster wo = Robolectric.buildActivity(WorkOrderMaster.class, intent).setup().get();
		LinearLayout tasks = wo.findViewById(R.id.llContent);
		waitFor(() -> texts(tasks).size() > 0);
		return wo;
	}

	/**
	 * Depth-first, a parent before its children; EditText and Button count because they extend
	 * TextView. For example, a layout holding a TextView "Cause: " and a Spinner yields ["Cause:
	 * "].
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	@Test
	public void openAWorkOrderFromTheList() throws Exception {
		Intent intent = openFromList("10011");
		assertEquals(WorkOrderMaster.class.getName(), intent.getComponent().getClassName());
		assertEquals("INSPECTION_EXISTS", intent.getStringExtra("ACTION"));
		WorkOrderMaster wo = open(intent);
		List<String> shown = texts(wo.findViewById(R.id.llContent));
		assertTrue(shown.contains("Pothole repair"));
		assertTrue(shown.contains("Pavement inspection"));
		assertTrue(shown.contains("Cause: ")); // the member has the reliability module
		TextView attachments = wo.findViewById(R.id.txtAttachmentMsg);
		waitFor(() -> "no images attached for this work order".equals(attachments.getText().toString())); // the images arrive after the tasks

		// main is still current, so further rows open without logging in again.
		Intent so = details("10013");
		assertEquals(WorkOrderMaster.class.getName(), so.getComponent().getClassName());
		assertEquals("STATUSCHANGED", so.getStringExtra("ACTION"));
		assertTrue(texts(open(so).findViewById(R.id.llContent)).contains("Clean sewer main"));
		assertEquals(hwmPopupWebViewInspectionWorkOrder.class.getName(), details("10003").getComponent().getClassName()); // its task has a form

		Intent utility = details("10012");
		assertEquals(hwmPopupWebViewMenu.class.getName(), utility.getComponent().getClassName());
		// The utility row opens the menu page with its survey id as an extra.
		assertEquals("3", utility.getStringExtra("form_type_survey_id"));
	}

	// The dialog on top once its message or title reads the text.
	private AlertDialog waitForDialog(String text) throws Exception {
		// The dialog must still be showing, so an earlier dismissed dialog with the same text does
		// not count; String.valueOf turns a null message or title into "null" instead of throwing.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getMessage())) || text.equals(String.valueOf(shadowOf(d).getTitle())));
		});
		// Read again after the wait; this is the matched dialog unless another has opened since.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void idle() {
		// Runs every task queued on the main looper now, such as a clicked dialog button's
		// handler; without it the latest dialog could still be the previous one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completeAWorkOrderWithItsJsa() throws Exception {
		// The intent is kept so the screen's result can be handed back to main as the reply to it.
		Intent intent = openFromList("10011");
		WorkOrderMaster wo = open(intent);
		((EditText) wo.findViewById(R.id.etComments)).setText("Both blocks resurfaced");
		((EditText) wo.findViewById(R.id.txtArrivalDate)).setText("1/2/2025");
		((EditText) wo.findViewById(R.id.txtArrivalTime)).setText("0800");
		// With comments, arrival date and time filled, saving first shows a "Warning" dialog.
		shadowOf(wo).clickMenuItem(R.id.menu_save_button);
		waitForDialog("Warning").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the warning is accepted and the looper drained, the JSA dialog is the latest one,
		// so it is read without waiting.
		AlertDialog jsa = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) jsa.findViewById(R.id.radioButtonReviewed)).setChecked(true);
		jsa.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitForDialog("Work Order completed successfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(wo.isFinishing());
		// Hands the screen's result code and intent back to main as the reply to the original
		// intent, after which its list reloads.
		shadowOf(main).receiveResult(intent, shadowOf(wo).getResultCode(), shadowOf(wo).getResultIntent());
		waitFor(() -> row("10011") < 0); // completed work leaves the open list
	}

	@Test
	public void aSupervisorClosesAServiceOrderThroughItsConditions() throws Exception {
		Intent intent = openFromList("10013");
		WorkOrderMaster wo = open(intent);
		((EditText) wo.findViewById(R.id.etComments)).setText("Roots cut back");
		((EditText) wo.findViewById(R.id.txtArrivalDate)).setText("1/2/2025");
		((EditText) wo.findViewById(R.id.txtArrivalTime)).setText("0800");
		((CheckBox) wo.findViewById(R.id.cbClose)).setChecked(true);
		// With the close box checked, the save goes straight to the JSA dialog, with no Warning
		// step as in the previous test.
		shadowOf(wo).clickMenuItem(R.id.menu_save_button);
		AlertDialog jsa = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) jsa.findViewById(R.id.radioButtonCreated)).setChecked(true);
		jsa.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Closing adds a conditions step that must be confirmed before completion.
		AlertDialog conditions = waitForDialog("Select Conditions and Close");
		ListView rows = conditions.findViewById(R.id.listView1);
		assertEquals(2, rows.getAdapter().getCount());
		// Only the first of the two conditions is ticked.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox1).performClick();
		conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitForDialog("Work Order completed successfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// As in the previous test, the result returns to main so the closed order drops from the
		// list.
		shadowOf(main).receiveResult(intent, shadowOf(wo).getResultCode(), shadowOf(wo).getResultIntent());
		waitFor(() -> row("10013") < 0);
	}

	@Test
	public void commentsAreRequiredToComplete() throws Exception {
		WorkOrderMaster wo = open(openFromList("10013"));
		// Saving with the comment box empty is refused with a message.
		shadowOf(wo).clickMenuItem(R.id.menu_save_button);
		assertEquals("You must enter comments on the work order before completion.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal leaves the screen open.
		assertFalse(wo.isFinishing());
	}

	// The expand arrow beside the task row's label (the last task's when there are several).
	private static View arrow(View v, String label) {
		// Matches a group of exactly three children whose first is a TextView reading the label
		// and returns the third; e.g. [TextView "Cause: ", value, arrow] gives the arrow. The
		// search keeps going over all children and keeps the last match found.
		View found = null;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g.getChildCount() == 3 && g.getChildAt(0) instanceof TextView && label.equals(((TextView) g.getChildAt(0)).getText().toString()))
				return g.getChildAt(2);
			for (int i = 0; i < g.getChildCount(); i++) if (arrow(g.getChildAt(i), label) != null) found = arrow(g.getChildAt(i), label);
		}
		return found;
	}

	private void choose(WorkOrderMaster wo, String label, int code, String shown) throws Exception {
		// Opens the choice dialog for the row with that label.
		arrow(wo.findViewById(R.id.llContent), label).performClick();
		// Waits for a showing dialog that has a radio_group, which tells the picker apart from
		// earlier dialogs.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.radio_group) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(R.id.radio_group)).check(code);
		// code is the radio button's id; shown is the text the row should display once the choice
		// is saved.
		d.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> texts(wo.findViewById(R.id.llContent)).contains(shown));
	}

	@Test
	public void aReliabilityUserGivesFailReasonCauseAndResolution() throws Exception {
		logIn();
		// settings of a member without JSA verification or dates: the reliability checks apply
		context.getSharedPreferences("membership_data", 0).edit().putString("JSA_VERIFICATION", "NO").putString("DEF_MOBILE_SHOW_TIME", "NO").commit();
		// The details are opened after the preferences are changed, so the new screen starts with
		// those settings.
		WorkOrderMaster wo = open(details("10011"));
		((EditText) wo.findViewById(R.id.etComments)).setText("Done");
		shadowOf(wo).clickMenuItem(R.id.menu_save_button);
		// The first save, with no choices made, passes the warning and then stops on the missing
		// fail reason.
		waitForDialog("Warning").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("You must select a fail reason.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The three choices are made in the order fail reason, cause, resolution.
		choose(wo, "Fail Reason: ", 1, "Worn part");
		choose(wo, "Cause: ", 11, "Corrosion");
		choose(wo, "Resolution: ", 21, "Replaced part");
		((EditText) wo.findViewById(R.id.etComments)).setText("Done"); // each choice reloads the comment box
		shadowOf(wo).clickMenuItem(R.id.menu_save_button);
		waitForDialog("Warning").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the success dialog's appearance is checked; it is not dismissed.
		waitForDialog("Work Order completed successfully");
	}

	@Test
	public void completeAServiceOrderFromTheMapsJobDialog() throws Exception {
		logIn();
		// The record is confirmed in the list first, so the later -1 shows that completing it
		// removed it.
		assertTrue(row("10008") >= 0);
		// The dialog is built directly with the extras it reads, rather than opened from the map.
		Intent intent = new Intent(context, hwmJobDetailActivityDialog.class).putExtra("action", "SO").putExtra("rec_status", "A")
				.putExtra("dashboard_mode", "DASHBOARD").putExtra("service_type_code", "SANITATION").putExtra("job_code", "10008")
				.putExtra("task_code", "Commercial pickup");
		hwmJobDetailActivityDialog job = Robolectric.buildActivity(hwmJobDetailActivityDialog.class, intent).setup().get();
		// Completing from the dialog starts the map activity.
		job.findViewById(R.id.btn_completed_so).performClick();
		assertEquals(hwmMapActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());

		// A new main activity is built without an intent so its list loads again from the start.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(-1, row("10008"));
	}

	@Test
	public void jobCostIconsOpenTheirPagesForTheServiceOrder() throws Exception {
		WorkOrderMaster wo = open(openFromList("10013"));
		// icons and pages are parallel arrays matched by index.
		int[] icons = {R.id.iconLabor, R.id.iconNonstock, R.id.iconEquipment, R.id.iconJE, R.id.iconStreetCut};
		// Only the equipment, journal entry and street cut pages carry soRecID=515; labor and
		// nonstock pass the order id alone.
		String[] pages = {"wo_labor.asp?action=MOBILE&soID=10013&", "wo_nonstock.asp?action=MOBILE&soID=10013&",
				"wo_equipment.asp?action=MOBILE&soID=10013&soRecID=515&", "wo_journal_entry.asp?action=MOBILE&soID=10013&soRecID=515&",
				"wo_street_cut.asp?action=MOBILE&soID=10013&soRecID=515&"};
		Intent page = null;
		for (int i = 0; i < icons.length; i++) {
			wo.findViewById(icons[i]).performClick();
			page = shadowOf(wo).getNextStartedActivity();
			assertEquals(hwmPopupWebView.class.getName(), page.getComponent().getClassName());
			// Each expected URL is url() plus the page plus an empty deptID=.
			assertEquals(url() + pages[i] + "deptID=", page.getStringExtra("requested_job_cost_url"));
		}
		// page now holds the last intent, the street cut page, which is opened in the web view
		// screen.
		hwmPopupWebView web = Robolectric.buildActivity(hwmPopupWebView.class, page).setup().get();
		// The loaded URL adds mi=101& after the department; startsWith leaves anything after that
		// unchecked.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(url() + pages[4] + "deptID=&mi=101&"));
	}

	@Test
	public void saveCommentsWithoutClosing() throws Exception {
		Intent intent = openFromList("10013");
		WorkOrderMaster wo = open(intent);
		((EditText) wo.findViewById(R.id.etComments)).setText("Waiting on the owner");
		// This button saves the comment without completing the order.
		wo.findViewById(R.id.btnSaveComment).performClick();
		waitForDialog("Comments saved successfully.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the confirmation is dismissed the screen stays open.
		assertFalse(wo.isFinishing());

		// The same intent opens a new screen, whose comment box fills asynchronously with the
		// saved text.
		EditText reopened = open(intent).findViewById(R.id.etComments);
		waitFor(() -> "Waiting on the owner".equals(reopened.getText().toString()));
	}

	@Test
	public void theSummaryTabLoadsTheSummaryPage() throws Exception {
		WorkOrderMaster wo = open(openFromList("10011"));
		// Menu item id 1 is a plain number, not a resource id.
		shadowOf(wo).clickMenuItem(1);
		idle();
		WebView web = wo.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url() + "so_wo_summary_redirect.asp?woid=10011&mi=101&"));
	}

	private static void select(Spinner spinner, String label) throws Exception {
		// Selects the last position whose label matches; with no match the selection stays as it
		// was. idle then lets the selection listener run.
		for (int i = 0; i < spinner.getCount(); i++) if (label.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
		idle();
	}

	@Test
	public void addATaskToAWorkOrder() throws Exception {
		// Row 10012 opens the menu web page, whose add task icon starts WorkOrder_AddTask.
		Intent menu = openFromList("10012");
		hwmPopupWebViewMenu page = Robolectric.buildActivity(hwmPopupWebViewMenu.class, menu).setup().get();
		page.findViewById(R.id.iconAddTask).performClick();
		WorkOrder_AddTask add = Robolectric.buildActivity(WorkOrder_AddTask.class, shadowOf(page).getNextStartedActivity()).setup().get();
		Spinner jobTypes = add.findViewById(R.id.jobtypeSpinner), tasks = add.findViewById(R.id.taskSpinner), crews = add.findViewById(R.id.crew_spinner);
		// Job types and crews load asynchronously; each must hold more than its first entry before
		// use.
		waitFor(() -> jobTypes.getCount() > 1 && crews.getCount() > 1);
		// Adding with no job type chosen is refused.
		add.findViewById(R.id.btn_add_task).performClick();
		waitForDialog("You must select a job type.");

		select(jobTypes, "Preventive Maintenance");
		// The task spinner reloads after a job type is chosen; it is awaited until it has more
		// than two entries.
		waitFor(() -> tasks.getCount() > 2);
		select(tasks, "Exercise valve");
		select(crews, "WATER CREW 1");
		((EditText) add.findViewById(R.id.txtProblem)).setText("Valve stuck open");
		add.findViewById(R.id.btn_add_task).performClick();
		// Success is reported by a toast, and the add screen then finishes.
		waitFor(() -> "Work Order Created Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());

		// Copies the menu page's extras and sets ACTION to STATUSCHANGED, so the order opens in
		// WorkOrderMaster and lists its new task.
		Intent detail = new Intent(context, WorkOrderMaster.class).putExtras(menu).putExtra("ACTION", "STATUSCHANGED");
		List<String> shown = texts(open(detail).findViewById(R.id.llContent));
		assertTrue(shown.contains("Leak investigation"));
		assertTrue(shown.contains("Exercise valve"));
	}

	// Calls a method of the page's JavaScript bridge "demo", as the member's web page does.
	private static void js(WebView web, String method, String... args) throws Exception {
		// The bridge is whatever object the page registered under the name "demo".
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		Method m = null;
		// Methods are matched by name only; if several share the name, the last one found is used.
		for (Method x : bridge.getClass().getMethods()) if (x.getName().equals(method)) m = x;
		// setAccessible allows invoke even when the bridge class itself is not public.
		m.setAccessible(true);
		// The cast spreads the strings as separate arguments instead of passing the array as one
		// argument.
		m.invoke(bridge, (Object[]) args);
		// Bridge calls may post work to the main thread, so it is drained before returning.
		idle();
	}

	@Test
	public void postAScannedPartToTheChosenWarehouse() throws Exception {
		hwmPopupWebViewMenu page = Robolectric.buildActivity(hwmPopupWebViewMenu.class, openFromList("10012")).setup().get();
		// post_parts with "SO" and the order id opens the parts scan screen.
		js(page.findViewById(R.id.webView), "post_parts", "SO", "10012");
		PartsScan_a scan = Robolectric.buildActivity(PartsScan_a.class, shadowOf(page).getNextStartedActivity()).setup().get();
		scan.findViewById(R.id.read_barcode).performClick();
		Intent camera = shadowOf(scan).getNextStartedActivity();
		assertEquals(BarcodeCaptureActivity.class.getName(), camera.getComponent().getClassName());
		// Stands in for the capture screen's reply, a Barcode extra built with the same code as
		// both of its string values.
		shadowOf(scan).receiveResult(camera, CommonStatusCodes.SUCCESS,
				new Intent().putExtra("Barcode", new Barcode(0, "012345678905", "012345678905")));
		// The scanned code is copied into the part code field.
		assertEquals("012345678905", ((EditText) scan.findViewById(R.id.txtPartCode)).getText().toString());
		((EditText) scan.findViewById(R.id.txtPartQty)).setText("2");
		scan.findViewById(R.id.btn_add_part).performClick();
		// The negative button dismisses the warning and leaves the form as it was.
		waitForDialog("You must select a Warehouse.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Spinner warehouses = scan.findViewById(R.id.warehouseSpinner);
		// Warehouses load asynchronously; more than two entries means the list has arrived.
		waitFor(() -> warehouses.getCount() > 2);
		select(warehouses, "North Yard Stores");
		scan.findViewById(R.id.btn_add_part).performClick();
		waitForDialog("Posted P-CLAMP-6 to work order 10012.");
	}

	// The catalogue's rows: part description -> its quantity field.
	private static Map<String, EditText> partRows(View v) {
		// Matches a group of exactly two children, an EditText then a TextView, keyed by the
		// TextView's text; LinkedHashMap keeps tree order, and a later row with the same
		// description replaces the earlier field.
		Map<String, EditText> rows = new LinkedHashMap<>();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g.getChildCount() == 2 && g.getChildAt(0) instanceof EditText && g.getChildAt(1) instanceof TextView)
				rows.put(((TextView) g.getChildAt(1)).getText().toString(), (EditText) g.getChildAt(0));
			for (int i = 0; i < g.getChildCount(); i++) rows.putAll(partRows(g.getChildAt(i)));
		}
		return rows;
	}

	@Test
	public void postPartsFromTheCatalogue() throws Exception {
		WorkOrderMaster wo = open(openFromList("10011"));
		wo.findViewById(R.id.iconMaterial).performClick();
		PostParts parts = Robolectric.buildActivity(PostParts.class, shadowOf(wo).getNextStartedActivity()).setup().get();
		Spinner category = parts.findViewById(R.id.layerSpinner), partClass = parts.findViewById(R.id.locationSpinner),
				warehouse = parts.findViewById(R.id.warehouseSpinner);
		waitFor(() -> category.getCount() > 2 && warehouse.getCount() > 2);
		select(category, "PLUMBING");
		// Set equality requires exactly these two plumbing parts, no more and no fewer.
		waitFor(() -> partRows(parts.findViewById(R.id.list)).keySet().equals(Set.of("6 in repair clamp", "8 in ductile pipe")));
		// Choosing a category refills the class spinner with three entries.
		waitFor(() -> partClass.getCount() == 3);
		select(partClass, "Fittings");
		waitFor(() -> partRows(parts.findViewById(R.id.list)).keySet().equals(Set.of("6 in repair clamp")));
		// The quantity goes into the clamp row's own field, found by its description.
		partRows(parts.findViewById(R.id.list)).get("6 in repair clamp").setText("3");
		parts.findViewById(R.id.btn_partsave).performClick();
		// A quantity alone is not enough; saving also needs a warehouse.
		waitForDialog("You must select a warehouse.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		select(warehouse, "Main Warehouse");
		parts.findViewById(R.id.btn_partsave).performClick();
		waitForDialog("Parts saved successfully.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the success dialog, PostParts starts WorkOrderMaster again with the order id in
		// wo_id.
		Intent back = shadowOf(parts).getNextStartedActivity();
		assertEquals(WorkOrderMaster.class.getName(), back.getComponent().getClassName());
		assertEquals("10011", back.getStringExtra("wo_id"));
	}

	// The icon above a task row's link label ("Conditions", "Child Assets"…), of the first task.
	private static View link(View v, String label) {
		// Matches a group of two children whose second is a TextView reading the label and returns
		// the first; unlike arrow it returns the first match found, depth-first.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g.getChildCount() == 2 && g.getChildAt(1) instanceof TextView && label.equals(((TextView) g.getChildAt(1)).getText().toString()))
				return g.getChildAt(0);
			for (int i = 0; i < g.getChildCount(); i++) if (link(g.getChildAt(i), label) != null) return link(g.getChildAt(i), label);
		}
		return null;
	}

	@Test
	public void recordConditionsOnAnAsset() throws Exception {
		WorkOrderMaster wo = open(openFromList("10011"));
		// The Conditions link of the first task opens the conditions dialog.
		link(wo.findViewById(R.id.llContent), "Conditions").performClick();
		AlertDialog conditions = waitForDialog("Select Conditions and Submit");
		ListView rows = conditions.findViewById(R.id.listView1);
		assertEquals(2, rows.getAdapter().getCount());
		// Both rows are ticked, and the reply lists both conditions.
		for (int i = 0; i < 2; i++) rows.getAdapter().getView(i, null, rows).findViewById(R.id.checkBox1).performClick();
		conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitForDialog("Conditions PAINT,HVAC saved for task 512.");
	}

	@Test
	public void uploadAPhotoAndViewIt() throws Exception {
		Intent intent = openFromList("10011");
		WorkOrderMaster wo = open(intent);
		wo.findViewById(R.id.iconCamera).performClick();
		Intent uploadIntent = shadowOf(wo).getNextStartedActivity();
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, uploadIntent).setup().get();
		// The camera permission is granted before the take photo tap.
		shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		upload.findViewById(R.id.upload_take_photo).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the picture where the screen asked
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file goes in the screen's external images directory under the name the output Uri
		// ends with; it is a 40 by 30 bitmap saved as JPEG at quality 90.
		try (FileOutputStream out = new FileOutputStream(new File(upload.getExternalFilesDir("images"), photo.getLastPathSegment()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data; the picture is only in the file written above.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload screen finishes by itself once it has handled the photo.
		waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		// Returning RESULT_OK to the work order makes it load its attachments again.
		shadowOf(wo).receiveResult(uploadIntent, Activity.RESULT_OK, null);
		ViewGroup strip = wo.findViewById(R.id.scrollview_attachment_layout);
		// Waits until the strip's first child holds exactly one view, the thumbnail that is
		// clicked next.
		waitFor(() -> strip.getChildCount() > 0 && ((ViewGroup) strip.getChildAt(0)).getChildCount() == 1);
		((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
		Intent view = shadowOf(wo).getNextStartedActivity();
		assertEquals(ImageSingleView.class.getName(), view.getComponent().getClassName());
		// The image path must be url() plus hwServices/images/ plus a number and .jpg.
		assertTrue(view.getStringExtra("image_path").matches(url() + "hwServices/images/\\d+\\.jpg"));
	}
}
