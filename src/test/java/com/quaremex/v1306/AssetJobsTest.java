/*
 * Robolectric tests drive the screens end to end. Each test signs in, builds an activity with the
 * extras its caller in the app puts, then checks views, dialogs, toasts, started intents and
 * result codes against fixed expected values. Private helpers wrap the repeated steps: waiting for
 * a dialog with given text, opening a child asset list, opening an inspection form once the local
 * survey tables are filled, picking an action from the Right of Way list, and opening the GIS
 * query screen. Asynchronous work is awaited through waitFor conditions on views and dialogs.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.view.View;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.InspectionLocalService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.map.ROWMapInspection;
import com.quaremex.v1306.v11.MainGISWorkDashboardActivity;
import com.quaremex.v1306.v11.gis.GisActivityQuery3;
import com.quaremex.v1306.v11.gis.GisActivityTagAssets;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.assets.ChildAssetQueryListView;
import com.quaremex.v1306.v11.assets.hwmNamePlateData;
import com.quaremex.v1306.v11.inspection.InspectionForm;
import com.quaremex.v1306.v11.pavement.PavementRating;
import com.quaremex.v1306.v11.workorder.WorkOrder_History;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Child assets, history and nameplate, inspections, pavement, the ROW map, the GIS maps and tagging. */
public class AssetJobsTest extends StandInTest {

	/**
	 * String.valueOf makes a dialog without a message compare as "null" instead of throwing.
	 */
	private String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Another dialog may still be the latest while the expected one is pending, so the text is
	 * part of the condition. The dialog returned is the one that matched.
	 */
	private AlertDialog dialogSaying(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The adapter is set only once the rows arrive, so callers can count rows as soon as this
	 * returns.
	 */
	private ListView childList(Intent intent) throws InterruptedException {
		ChildAssetQueryListView screen = Robolectric.buildActivity(ChildAssetQueryListView.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void childAssetsOfAWorkOrdersAssetOpenTheirActions() throws Exception {
		signedIn("FIELD1");
		// As WorkOrderDetailsFragment's "Child Assets" icon builds it.
		ListView list = childList(new Intent(context, ChildAssetQueryListView.class)
				.putExtra("wo_id", "10010").putExtra("asset_id", "3010").putExtra("action", "WORKORDER"));
		// Two children are expected for asset 3010, the second with code PMP-1B.
		assertEquals(2, list.getAdapter().getCount());
		TextView code = list.getAdapter().getView(1, null, list).findViewById(R.id.artist_albums_textview);
		assertEquals("PMP-1B", code.getText().toString());

		// Row 0 opens the actions dialog. getNextStartedActivity removes the intent it returns, so
		// the second call sees only the inspection intent.
		list.performItemClick(null, 0, 0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		actions.findViewById(R.id.btnNameplate).performClick();
		Activity screen = (Activity) list.getContext();
		Intent nameplate = shadowOf(screen).getNextStartedActivity();
		assertEquals(hwmNamePlateData.class.getName(), nameplate.getComponent().getClassName());
		actions.findViewById(R.id.btnInspection).performClick();
		Intent inspection = shadowOf(screen).getNextStartedActivity();
		assertEquals(InspectionForm.class.getName(), inspection.getComponent().getClassName());
		// asset_class_id is the key InspectionForm.findSurvey falls back to when no
		// form_type_survey_id is given.
		assertEquals("40", inspection.getStringExtra("asset_class_id"));
	}

	@Test
	public void conditionsTickedForAChildAssetAreSaved() throws Exception {
		signedIn("FIELD1");
		// As WorkOrder_New's "Child Assets" button builds it.
		ListView list = childList(new Intent(context, ChildAssetQueryListView.class)
				.putExtra("action", "selection").putExtra("asset_id", "3010"));
		// In selection mode, a row click opens the condition checklist instead of the actions
		// dialog.
		list.performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = conditions.findViewById(R.id.listView1);
		assertEquals(2, choices.getAdapter().getCount());
		CheckBox hvac = choices.getAdapter().getView(1, null, choices).findViewById(R.id.checkBox1);
		hvac.performClick();
		// One ticked box gives the count of 1 in the confirmation.
		conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogSaying("1 condition(s) saved for asset PMP-1B.");

		// The next asset's list starts empty: only its own tick is saved for it.
		list.performItemClick(null, 0, 0);
		// The first checklist stays the latest dialog until the next one is shown, so the wait
		// also requires a different dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1) != null
				&& ShadowAlertDialog.getLatestAlertDialog() != conditions);
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		ListView nextChoices = next.findViewById(R.id.listView1);
		// A different entry is ticked this time; a count of 1 shows the earlier tick was not
		// carried over.
		nextChoices.getAdapter().getView(0, null, nextChoices).findViewById(R.id.checkBox1).performClick();
		next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogSaying("1 condition(s) saved for asset PMP-1A.");
	}

	@Test
	public void nameplateListsTheAssetsLabelsAndValues() throws Exception {
		signedIn("FIELD1");
		// Class 10 and asset 3001 are passed as the asset's own screens pass them.
		hwmNamePlateData screen = Robolectric.buildActivity(hwmNamePlateData.class, new Intent(context, hwmNamePlateData.class)
				.putExtra("asset_class_id", "10").putExtra("asset_id", "3001")).setup().get();
		ListView list = screen.findViewById(R.id.lvNameplate);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The second text line of row 0 holds the value of the first label.
		assertEquals("Acme Hydrant Co", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void historyLooksUpAnAssetByCodeAndOpensItsHistoryPage() throws Exception {
		signedIn("FIELD1");
		// As the timed-work lists' history icon builds it.
		WorkOrder_History screen = Robolectric.buildActivity(WorkOrder_History.class,
				new Intent(context, WorkOrder_History.class).putExtra("module", "VM")).setup().get();
		// Held before the lookups because it becomes visible only after a code is found.
		Button history = screen.findViewById(R.id.btn_asset_history);
		((EditText) screen.findViewById(R.id.input_asset_code)).setText("NOPE-1");
		// An unknown code is answered with a dialog and leaves the history button hidden.
		screen.findViewById(R.id.btn_asset_code_lookup).performClick();
		dialogSaying("This asset does not exist");

		((EditText) screen.findViewById(R.id.input_asset_code)).setText("VLV-2001");
		screen.findViewById(R.id.btn_asset_code_lookup).performClick();
		waitFor(() -> history.getVisibility() == android.view.View.VISIBLE);
		assertEquals("Valve - Oak Ave & 3rd St", ((TextView) screen.findViewById(R.id.txtAssetDesc)).getText().toString());
		history.performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		// Only the end is compared, since the start is the member's web address; the query carries
		// the member id and the looked-up code.
		assertTrue(page.getStringExtra("requested_job_cost_url").endsWith("hwmAsset/hwm_asset_view.asp?mbrID=101&empID=null&assetcode=VLV-2001"));
	}

	private InspectionForm inspection(String assetId, String assetClassId) throws InterruptedException {
		// The form reads the survey tables once in onCreate and otherwise shows its no-form text,
		// so the test waits for answer rows before building it.
		new InspectionLocalService().startInpsectionService(context);
		waitFor(() -> DatabaseUtils.queryNumEntries(new DatabaseHandler(context).getReadableDatabase(), "survey_answer_master") > 0);
		// As ChildAssetQueryListView's "Inspection" button builds it.
		Intent intent = new Intent(context, InspectionForm.class).putExtra("module", "ASSET").putExtra("task_id", "")
				.putExtra("wo_rec_id", "").putExtra("wo_id", "").putExtra("asset_id", assetId)
				.putExtra("asset_class_id", assetClassId).putExtra("crew_name", "C1");
		// No form_type_survey_id and an empty task_id make the form find its survey by
		// asset_class_id; the empty wo_rec_id keeps wo_rec_id and task_id out of the post.
		return Robolectric.buildActivity(InspectionForm.class, intent).setup().get();
	}

	@Test
	public void anInspectionFormIsFilledInAndItsIdReturned() throws Exception {
		signedIn("FIELD1");
		InspectionForm form = inspection("3002", "11");
		assertEquals("Valve Exercise Form", form.getTitle().toString());
		// Submitting without a tap succeeds only if every required question on this form has a
		// default answer.
		form.findViewById(R.id.btnSubmitInspection).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The id is whatever the results service returned; the test checks only that it is all
		// digits.
		assertTrue(shadowOf(form).getResultIntent().getStringExtra("inspection_id").matches("\\d+"));
	}

	@Test
	public void anUnansweredRequiredQuestionIsNotSent() throws Exception {
		signedIn("FIELD1");
		InspectionForm form = inspection("3003", "20");
		// submit shows the toast synchronously and returns before saving, so no wait is needed.
		form.findViewById(R.id.btnSubmitInspection).performClick();
		assertEquals("Please answer: Overall surface condition", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	/** Main dashboard → "Right of Way", class Street Segment; the chosen row's action dialog item. */
	private Intent rowAction(MainActivity main, int row, int action) throws InterruptedException {
		// Everything is chosen by position: menu item 6, class 3 of 6, then a list of 2 rows.
		// Reordering the dashboard menu or the class list moves these.
		shadowOf(main).clickMenuItem(6);
		waitFor(() -> main.findViewById(R.id.classSpinner) != null && ((Spinner) main.findViewById(R.id.classSpinner)).getCount() == 6);
		((Spinner) main.findViewById(R.id.classSpinner)).setSelection(3);
		ListView list = main.findViewById(R.id.swipe_container).findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The actions dialog's view is a list whose index picks the action: the tests below use 0
		// to rate pavement, 1 for the map inspection and 2 to set a status.
		ListView actions = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		actions.performItemClick(null, action, action);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void pavementIsRatedFromTheRightOfWayListAndTheOverallRatingFollows() throws Exception {
		signedIn("FIELD1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = rowAction(main, 0, 0);
		assertEquals(PavementRating.class.getName(), intent.getComponent().getClassName());
		PavementRating rating = Robolectric.buildActivity(PavementRating.class, intent).setup().get();
		TextView overall = rating.findViewById(R.id.txtOverallRating);
		View start = rating.findViewById(R.id.btnStart);
		// The screen is ready when Start shows and the stored overall rating 72 is displayed.
		waitFor(() -> start.getVisibility() == View.VISIBLE && "72".contentEquals(overall.getText()));

		start.performClick();
		waitFor(() -> rating.findViewById(R.id.btnStop).getVisibility() == View.VISIBLE);
		rating.findViewById(R.id.btn_submit).performClick();
		// Submitting without a distress code gives this alert instead of a saved row.
		assertEquals("You must select a distress code.", message(ShadowAlertDialog.getLatestAlertDialog()));

		Spinner condition = rating.findViewById(R.id.spinnerCondition);
		waitFor(() -> condition.getAdapter() != null);
		condition.setSelection(1);
		((Spinner) rating.findViewById(R.id.spinnerSeverity)).setSelection(3);
		((EditText) rating.findViewById(R.id.value)).setText("30");
		// Idling the main looper lets the pending spinner selections reach their listeners before
		// submit reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		rating.findViewById(R.id.btn_submit).performClick();
		// One high-severity alligator crack with value 30 lowers the overall rating from 72 to 70.
		waitFor(() -> "70".contentEquals(overall.getText()));
		TableLayout table = rating.findViewById(R.id.displayCondition);
		waitFor(() -> table.getChildCount() == 1);
		TableRow row = (TableRow) table.getChildAt(0);
		assertEquals("Alligator cracking", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(" Severity: High", ((TextView) row.getChildAt(1)).getText().toString());

		// Child 3 of the row is its delete control.
		row.getChildAt(3).performClick();
		dialogSaying("Record deleted.");
		rating.findViewById(R.id.btnStop).performClick();
		waitFor(rating::isFinishing);
	}

	@Test
	public void aSegmentIsInspectedOnTheMapAndItsConditionsSaved() throws Exception {
		signedIn("FIELD1");
		// A login leaves the member's location, where the map starts.
		context.getSharedPreferences("login_data", 0).edit().putString("member_latitude", "39.80").putString("member_longitude", "-89.64").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = rowAction(main, 0, 1);
		ROWMapInspection screen = Robolectric.buildActivity(ROWMapInspection.class, intent).setup().get();
		// The one-element array carries the map out of the lambda, which can capture only
		// effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		// The marker sits beside the member location set above, standing for the tapped segment.
		Marker segment = map[0].addMarker(new MarkerOptions().position(new LatLng(39.8001, -89.6452)));

		// Conditions: the info window, outside inspection mode, opens the STREETS condition list.
		map[0].getOnInfoWindowClickListener().onInfoWindowClick(segment);
		// Outside inspection mode, the info window click is expected to open the condition
		// checklist.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1) != null);
		AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = conditions.findViewById(R.id.listView1);
		choices.getAdapter().getView(1, null, choices).findViewById(R.id.checkBox1).performClick();
		conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ticking a condition without entering comments is refused with this message.
		dialogSaying("you must enter comments before saving.");

		// Inspection mode: the tap opens the form, whose result is sent on.
		screen.findViewById(R.id.btn_inspection).performClick();
		map[0].getOnInfoWindowClickListener().onInfoWindowClick(segment);
		// The form is started for a result. receiveResult answers as InspectionForm does on
		// success, with RESULT_OK and an inspection_id, after which the screen records it and
		// closes.
		Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(InspectionForm.class.getName(), form.getComponent().getClassName());
		shadowOf(screen).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("inspection_id", "77"));
		waitFor(screen::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("recorded."));
	}

	@Test
	public void aSegmentIsMarkedResurfacedAndTheListOrderSaved() throws Exception {
		signedIn("FIELD1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Action 2 opens a comment dialog rather than an activity, so the returned intent is not
		// used.
		rowAction(main, 1, 2);
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) comment.findViewById(R.id.txtComments)).setText("new overlay");
		comment.findViewById(R.id.btnSaveStatus).performClick();
		dialogSaying("Asset ST-0102 status set to RS.");

		main.findViewById(R.id.btnSaveList).performClick();
		// The list's current order is saved through its own button on the dashboard.
		dialogSaying("Sort Order Saved Successfully.");
	}

	private TextView gisQuery(String woId, String latitude, String longitude) throws InterruptedException {
		// As the work list's location icon builds it.
		Intent intent = new Intent(context, GisActivityQuery3.class).putExtra("wo_id", woId).putExtra("module_code", "SO")
				.putExtra("latitude", latitude).putExtra("longitude", longitude);
		GisActivityQuery3 screen = Robolectric.buildActivity(GisActivityQuery3.class, intent).setup().get();
		TextView status = screen.findViewById(R.id.txtGisStatus);
		// The status text is set only after the query completes, so non-empty text marks it done.
		waitFor(() -> status.getText().length() > 0);
		return status;
	}

	@Test
	public void aWorkOrdersAssetsShowOnTheGisMap() throws Exception {
		signedIn("FIELD1");
		TextView status = gisQuery("10001", "39.8010", "-89.6430");
		assertEquals("Asset(s): HYD-1001", status.getText().toString());
		// The map view is found through the status view's parent; overlay 0 holds one graphic for
		// the one asset.
		MapView map = ((View) status.getParent()).findViewById(R.id.mapView);
		assertEquals(1, map.getGraphicsOverlays().get(0).getGraphics().size());
	}

	@Test
	public void assetsTaggedToAServiceOrderShowOnIt() throws Exception {
		signedIn("FIELD1");
		// Before tagging, the service order has no assets; empty coordinates are accepted.
		assertEquals("No assets found.", gisQuery("10003", "", "").getText().toString());
		// As the work order's expand icon builds it for a service order.
		Intent intent = new Intent(context, GisActivityTagAssets.class).putExtra("wo_id", "10003").putExtra("wo_rec_id", "504")
				.putExtra("module_code", "SO").putExtra("latitude", "39.7931").putExtra("longitude", "-89.6440");
		GisActivityTagAssets screen = Robolectric.buildActivity(GisActivityTagAssets.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lvTagAssets);
		waitFor(() -> list.getAdapter() != null);
		// The tag list offers 5 assets; rows 0 and 1 are checked and sent.
		assertEquals(5, list.getAdapter().getCount());
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		screen.findViewById(R.id.btnTagAssets).performClick();
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A new query lists both tagged codes, comma-separated.
		assertEquals("Asset(s): HYD-1001,VLV-2001", gisQuery("10003", "", "").getText().toString());
	}

	/**
	 * sw600dp makes Robolectric load large-screen resources for this test.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void aGisUserReachesTheGisDashboardWithWorkAssetsAndLayers() throws Exception {
		// A GIS user's sign-in leads to the GIS dashboard instead of the main one.
		LoginActivity login = logIn("demo", "gis1", "gis1pass");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainGISWorkDashboardActivity.class.getName(), next.getComponent().getClassName());

		MainGISWorkDashboardActivity dashboard = Robolectric.buildActivity(MainGISWorkDashboardActivity.class, next).setup().get();
		MapView map = dashboard.findViewById(R.id.mapView);
		// Both overlays fill asynchronously and are awaited separately; overlay 0 is the one the
		// crew filter below narrows.
		waitFor(() -> map.getGraphicsOverlays().get(0).getGraphics().size() > 1);
		waitFor(() -> map.getGraphicsOverlays().get(2).getGraphics().size() >= 5);
		ListView layers = dashboard.findViewById(R.id.navGisListView);
		waitFor(() -> layers.getCount() == 2);

		// Search: the box narrows the work list; a layer's search zooms to the service's feature.
		ListView work = dashboard.findViewById(R.id.TaskList);
		waitFor(() -> work.getAdapter() != null && work.getAdapter().getCount() > 2);
		SearchView box = dashboard.findViewById(R.id.searchView1);
		box.setQuery("sewer", false);
		waitFor(() -> work.getAdapter().getCount() == 2);
		// An address typed in the same box is suggested; the suggestion picked is found on the map.
		box.setQuery("walnut", false);
		waitFor(() -> box.getSuggestionsAdapter().getCount() == 1);
		// SearchView's inner text field has a platform id that is looked up by name. Its item
		// click listener is called directly to pick suggestion 0.
		AutoCompleteTextView text = box.findViewById(context.getResources().getIdentifier("search_src_text", "id", "android"));
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("300 Walnut St, Springfield, IL, 62701", ((TextView) dashboard.findViewById(R.id.txtAddress2)).getText().toString());
		// The map's viewpoint target is the picked suggestion's location.
		assertEquals(-89.6380, ((Point) map.getCurrentViewpoint(null).getTargetGeometry()).getX(), 1e-9);
		ServiceFeatureTable hydrants = ((GISLayer) layers.getAdapter().getItem(0)).getServiceFeatureTable();
		// A feature with code VLV-2001 is added to the first layer's table so that the layer
		// search for "vlv" has a match; the extent's left edge then equals the feature's x.
		hydrants.addFeatureAsync(hydrants.createFeature(Map.of("ASSET_CODE", "VLV-2001"), new Point(-89.6491, 39.7968, SpatialReference.create(4326))));
		View row = layers.getAdapter().getView(0, null, layers);
		row.findViewById(R.id.btn_gis_search_asset).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.txt_message)).setText("vlv");
		search.findViewById(R.id.btnSaveStatus).performClick();
		assertEquals(-89.6491, map.getCurrentViewpoint(null).getTargetGeometry().getExtent().getXMin(), 1e-9);

		// History: the asset inspected today shows on the map.
		InspectionForm form = inspection("3002", "11");
		// The inspection saved here is what the 12-month history then finds.
		form.findViewById(R.id.btnSubmitInspection).performClick();
		waitFor(form::isFinishing);
		row.findViewById(R.id.btn_gis_search_history).performClick();
		dashboard.findViewById(R.id.btn12M).performClick();
		dialogSaying("1 found");
		assertEquals(1, map.getGraphicsOverlays().get(1).getGraphics().size());
		// History hides the work; the switch brings it back.
		dashboard.findViewById(R.id.swHideWork).performClick();

		// Filters: only the chosen crew's work is loaded.
		dashboard.findViewById(R.id.showFilters).performClick();
		// The filters open in a popup window, reached through the application's shadow.
		View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Spinner crews = filters.findViewById(R.id.crewSpinner);
		waitFor(() -> crews.getCount() == 5);
		crews.setSelection(2);
		// Idling delivers the crew selection before the popup is closed, so closing it applies the
		// filter and leaves one work graphic.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		filters.findViewById(R.id.ib_close).performClick();
		waitFor(() -> map.getGraphicsOverlays().get(0).getGraphics().size() == 1);
	}
}
