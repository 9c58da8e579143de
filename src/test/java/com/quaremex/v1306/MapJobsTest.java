/*
 * Tests the web portal, the map dashboard and the map-based field work under Robolectric:
 * requests, service orders, valves, incidents, damage assessments and solid-waste pickups. The
 * class shadows Geocoder with FoundGeocoder, so reverse lookups return whatever address
 * geocoderFinds last stored. openMap and the form tests fetch the GoogleMap through getMapAsync
 * into the shared map field, which marker, jobPopup and the listener calls then read. Results are
 * read back from queued intents, the latest dialog or toast, and RestClient calls to the service
 * endpoints. Before a second map is opened, the field must be set back to null so the wait covers
 * the new map.
 */
package com.quaremex.v1306;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.map.hwmJobDetailActivity;
import com.quaremex.v1306.map.hwmJobDetailActivityDialog;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.map.hwmMapServiceRequests;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal, the map dashboard and the map's field work. */
@Config(shadows = MapJobsTest.FoundGeocoder.class)
public class MapJobsTest extends StandInTest {

	/**
	 * Filled by the getMapAsync callbacks; the waits treat null as not ready, so it is cleared
	 * before a map is reopened.
	 */
	private GoogleMap map;

	/**
	 * Builds the map activity from the intent and blocks until its map fragment delivers the
	 * GoogleMap.
	 */
	private hwmMapActivity openMap(Intent intent) throws InterruptedException {
		hwmMapActivity activity = Robolectric.buildActivity(hwmMapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null);
		return activity;
	}

	@Test
	public void portalLoadsTheToDoListAndItsBridgeOpensTheMapDashboard() throws Exception {
		signedIn("FIELD1");
		hwmWebViewC portal = Robolectric.buildActivity(hwmWebViewC.class).setup().get();
		WebView web = portal.findViewById(R.id.webView);
		// The portal's to-do page carries mi=101 and ends with the signed-in employee code as
		// "ec".
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url() + "to_do_list.asp?mi=101&"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&ec=FIELD1"));

		// The page's script bridge is registered under the name "demo"; the test calls its methods
		// directly, as the page's script would.
		hwmWebViewC.DemoJavaScriptInterface page = (hwmWebViewC.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo");
		page.clickMapDashboard();
		waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
		Intent next = shadowOf(portal).getNextStartedActivity();
		assertEquals(hwmMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DASHBOARD", next.getStringExtra("action"));
		// These three bridge calls each queue a start; the reads below expect the camera upload
		// first, then the tap map, then the service types, the reverse of the call order.
		page.clickMenuSR();
		page.initTapMap("10001", "BARHOLE", "GAS");
		page.cameraAndroid("10001", "WO", "photos/a b", url());
		waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
		Intent camera = shadowOf(portal).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), camera.getComponent().getClassName());
		// The path is form-encoded: "/" becomes %2F and the space becomes "+".
		assertEquals("photos%2Fa+b", camera.getStringExtra("path"));
		Intent tap = shadowOf(portal).getNextStartedActivity();
		assertEquals("BARHOLE", tap.getStringExtra("action"));
		assertEquals("10001", tap.getStringExtra("tracking_id"));
		Intent types = shadowOf(portal).getNextStartedActivity();
		assertEquals(hwmServiceTypes.class.getName(), types.getComponent().getClassName());
		assertEquals("SR", types.getStringExtra("action"));

		// a link to another host opens in the browser, away from the page's bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example.org/page"));
		// The client returns true for the foreign host and starts an ACTION_VIEW intent for it.
		assertEquals(Intent.ACTION_VIEW, shadowOf(portal).getNextStartedActivity().getAction());
	}

	private Marker marker(String title) {
		// Returns the first marker whose title matches exactly and fails the test when none does.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void mapDashboardShowsTheWorkAndOpensAJobFromItsInfoWindow() throws Exception {
		signedIn("FIELD1");
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class).putExtra("action", "DASHBOARD"));
		// The dashboard shows all current work, more than three markers.
		waitFor(() -> map.getMarkers().size() > 3);
		assertEquals("    Current Work", activity.getSupportActionBar().getTitle());

		// The btn_p filter narrows the map to two markers.
		activity.findViewById(R.id.btn_p).performClick();
		waitFor(() -> map.getMarkers().size() == 2);
		// The closed job's marker opens a pop-up web view whose job-cost address ends with edit
		// mode and the job's JR number.
		map.getOnInfoWindowClickListener().onInfoWindowClick(marker("COMPLETED - PENDING JOB COSTING"));
		Intent close = shadowOf(activity).getNextStartedActivity();
		assertEquals(hwmPopupWebView.class.getName(), close.getComponent().getClassName());
		assertTrue(close.getStringExtra("requested_job_cost_url").endsWith("?mode=edit&jrno=JR-5501"));
		// An ordinary job's marker opens the job dialog with its code in "job_code".
		map.getOnInfoWindowClickListener().onInfoWindowClick(marker("Repair main break"));
		Intent job = shadowOf(activity).getNextStartedActivity();
		assertEquals(hwmJobDetailActivityDialog.class.getName(), job.getComponent().getClassName());
		assertEquals("10001", job.getStringExtra("job_code"));

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		// Items are chosen by position in the first item's submenu: index 3 switches to satellite
		// and index 5 turns traffic on, as the assertions check, so reordering that submenu breaks
		// this test.
		MenuBuilder sub = (MenuBuilder) menu.getItem(0).getSubMenu();
		sub.performItemAction(sub.getItem(3), 0);
		sub.performItemAction(sub.getItem(5), 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(map.isTrafficEnabled());
	}

	// The job pop-up that the map's marker for a job code opens.
	private hwmJobDetailActivityDialog jobPopup(hwmMapActivity activity, String code) {
		// Clicks every marker's info window in turn and drops the intents queued for other codes,
		// until one carries the wanted code.
		for (Marker m : map.getMarkers()) {
			map.getOnInfoWindowClickListener().onInfoWindowClick(m);
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null && code.equals(i.getStringExtra("job_code"))) return Robolectric.buildActivity(hwmJobDetailActivityDialog.class, i).setup().get();
		}
		throw new AssertionError("no job " + code);
	}

	@Test
	public void unassignedRequestsOnTheMapAreRejectedOrApprovedForACrewAndTheMapReopens() throws Exception {
		signedIn("FIELD1");
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class).putExtra("action", "DASHBOARD"));
		waitFor(() -> map.getMarkers().size() > 3);
		// The btn_u filter shows only unassigned requests, two of them here.
		activity.findViewById(R.id.btn_u).performClick();
		waitFor(() -> map.getMarkers().size() == 2);
		hwmJobDetailActivityDialog job = jobPopup(activity, "10010");
		// Rejecting queues the map again, with "DASHBOARD" as its service type.
		job.findViewById(R.id.btn_reject_sr).performClick();
		Intent back = shadowOf(job).getNextStartedActivity();
		assertEquals("DASHBOARD", back.getStringExtra("service_type"));

		// The reopened map no longer lists the rejected request as unassigned.
		map = null;
		activity = openMap(back);
		waitFor(() -> map.getMarkers().size() > 3);
		activity.findViewById(R.id.btn_u).performClick();
		// With 10010 rejected, one unassigned request is left.
		waitFor(() -> map.getMarkers().size() == 1);
		job = jobPopup(activity, "10004");
		// Approving lists the crews as buttons in llCrews; the loop clicks the one labelled SEWER
		// CREW.
		job.findViewById(R.id.btn_approve_sr).performClick();
		LinearLayout crews = job.findViewById(R.id.llCrews);
		waitFor(() -> crews.getChildCount() > 1);
		for (int i = 0; i < crews.getChildCount(); i++)
			if (crews.getChildAt(i) instanceof Button && "SEWER CREW".equals(((Button) crews.getChildAt(i)).getText().toString())) crews.getChildAt(i).performClick();
		assertEquals(hwmMapActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());

		// The stand-in holds both decisions, as the work list reads them back.
		JSONArray rows = new JSONArray(RestClient.getInstance().sendJson(List.of(new BasicNameValuePair("member_key", "DEMO-7C1E4A52"),
				new BasicNameValuePair("member_request", "map_dashboard_all")), url() + "hwServices/CISService.svc/MemberDataA"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if ("10004".equals(r.getString("return_code"))) assertEquals("A SEWER CREW", r.getString("rec_status") + " " + r.getString("return_description4"));
			if ("10010".equals(r.getString("return_code"))) assertEquals("R", r.getString("rec_status"));
		}
	}

	@Test
	public void aRoutePickupIsAssignedToAnotherCrewByItsRouteCode() throws Exception {
		hwmMapActivity activity = solidWasteMap("To Do Map");
		waitFor(() -> map.getMarkers().size() > 1);
		// Route pickups are found by their route code, here RT-A-01.
		hwmJobDetailActivityDialog job = jobPopup(activity, "RT-A-01");
		job.findViewById(R.id.btn_assign_so).performClick();
		LinearLayout crews = job.findViewById(R.id.llCrews);
		waitFor(() -> crews.getChildCount() > 1);
		for (int i = 0; i < crews.getChildCount(); i++)
			if (crews.getChildAt(i) instanceof Button && "FLEET SHOP".equals(((Button) crews.getChildAt(i)).getText().toString())) crews.getChildAt(i).performClick();

		// The reassignment is checked on the row with return code 10008, whose return_description4
		// must now name the chosen crew.
		JSONArray rows = new JSONArray(RestClient.getInstance().sendJson(List.of(new BasicNameValuePair("member_key", "DEMO-7C1E4A52"),
				new BasicNameValuePair("member_request", "map_dashboard_all")), url() + "hwServices/CISService.svc/MemberDataA"));
		for (int i = 0; i < rows.length(); i++)
			if ("10008".equals(rows.getJSONObject(i).getString("return_code"))) assertEquals("FLEET SHOP", rows.getJSONObject(i).getString("return_description4"));
	}

	/** The device geocoder: Robolectric's answers only the instance a test holds, and times out on names. */
	@Implements(Geocoder.class)
	public static class FoundGeocoder {
		/**
		 * Static, so a value set by geocoderFinds stays for later lookups until replaced; it
		 * starts as an empty list.
		 */
		static List<Address> found = List.of();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Name lookups always come back empty rather than waiting on a search.
			return List.of();
		}
	}

	/**
	 * Stores one US address with house number "120"; the app's text for it starts "120 <street>,
	 * <city>", which the waits look for.
	 */
	private void geocoderFinds(String street, String city) {
		Address address = new Address(Locale.US);
		address.setSubThoroughfare("120");
		address.setThoroughfare(street);
		address.setAddressLine(0, "120 " + street);
		address.setLocality(city);
		address.setAdminArea("IL");
		address.setPostalCode("62701");
		address.setCountryCode("US");
		FoundGeocoder.found = List.of(address);
	}

	/**
	 * Takes the next queued intent, checks that it targets the given class, and builds that
	 * activity from it.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Waits until the adapter holds more than two entries, selects each matching position so the
	 * last match wins, then idles the main looper so the selection listener runs; with no match
	 * the selection stays as it was.
	 */
	private void pick(Spinner spinner, String item) throws InterruptedException {
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog exists, so waits using startsWith can poll before one appears.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void serviceOrderAtATappedPointIsCreatedWithItsPhotoAndOpensForEditing() throws Exception {
		signedIn("FIELD1");
		// The camera and location permissions are granted, and a camera activity is registered for
		// ACTION_IMAGE_CAPTURE, so the app finds a handler.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		geocoderFinds("Main St", "Springfield");

		hwmServiceTypes types = Robolectric.buildActivity(hwmServiceTypes.class, new Intent().putExtra("action", "SO")).setup().get();
		GridView grid = types.findViewById(R.id.gridView1);
		// Clicks the third tile of the service-type grid, position 2, which leads to the request
		// form.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		hwmMapServiceRequests form = next(types, hwmMapServiceRequests.class);
		((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null);
		pick(form.findViewById(R.id.jobtypeSpinner), "Repair");
		pick(form.findViewById(R.id.taskSpinner), "Repair main break");
		// A map tap reverse-geocodes the point; the wait ends once the address field shows the
		// formatted address.
		map.getOnMapClickListener().onMapClick(new LatLng(39.8010, -89.6440));
		waitFor(() -> ((TextView) form.findViewById(R.id.autocomplete)).getText().toString().startsWith("120 Main St, Springfield"));

		form.findViewById(R.id.icn_attachment).performClick();
		// The attachment icon starts the camera for a result, and the request's intent is kept to
		// send the answer back.
		Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
		// The camera writes the photo to the file behind the FileProvider address it was given.
		try (OutputStream out = new FileOutputStream(context.getExternalFilesDir("images").listFiles()[0])) {
			// Writes an 8x8 JPEG into the first file in the images folder, which the app must
			// already have created.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering RESULT_OK makes the form count the photo; other queued starts are cleared so
		// the later reads see only the edit screen.
		shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
		shadowOf(form).clearNextStartedActivities();
		assertEquals("1", ((TextView) form.findViewById(R.id.txt_attachments)).getText().toString());

		// Submitting opens a sheet dialog with the crew, name, due date, comment and leak fields.
		form.findViewById(R.id.btn_service_request).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		pick(sheet.findViewById(R.id.crew_spinner), "WATER CREW 1");
		((EditText) sheet.findViewById(R.id.txtFullName)).setText("Ann Lee");
		((EditText) sheet.findViewById(R.id.txtDueDate)).setText("12/31/2030");
		((EditText) sheet.findViewById(R.id.txtComments)).setText("Main break at curb");
		// A water leak has a source and a grade, and no leak date or time.
		((CheckBox) sheet.findViewById(R.id.cbLeakFlag)).setChecked(true);
		pick(sheet.findViewById(R.id.leak_source_spinner), "Main");
		((RatingBar) sheet.findViewById(R.id.ratingBar1)).setRating(3);
		sheet.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> dialogMessage().startsWith("Service order "));
		// Takes the first run of digits in the message: for example "Service order 4711 created"
		// becomes " 4711 " after the replace, "4711" after trim and split.
		String id = dialogMessage().replaceAll("\\D+", " ").trim().split(" ")[0];
		// The record and its photo, as the app reads them back.
		waitFor(() -> RestClient.getInstance().sendJson(List.of(new BasicNameValuePair("member_key", "DEMO-7C1E4A52"),
				new BasicNameValuePair("module", "SO"), new BasicNameValuePair("so_wo_id", id)), url() + "hwServices/CISService.svc/GetImages").contains(".jpg"));
		String detail = RestClient.getInstance().sendJson(List.of(new BasicNameValuePair("member_key", "DEMO-7C1E4A52"),
				new BasicNameValuePair("wo_id", id)), url() + "hwServices/CISService.svc/GetWorkOrderDetail");
		// The JSON escapes "/", so the due date appears as 12\/31\/2030; the chosen task must be
		// stored as code W100.
		assertTrue(detail, detail.contains("\"full_name\":\"Ann Lee\"") && detail.contains("\"crew_name\":\"WATER CREW 1\"")
				&& detail.contains("\"task_code\":\"W100\"") && detail.contains("12\\/31\\/2030"));

		// Confirming the success dialog opens the new order for editing, with its ID in "wo_id".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent edit = shadowOf(form).getNextStartedActivity();
		assertEquals(WorkOrderMaster.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getStringExtra("wo_id"));
	}

	@Test
	public void aServiceRequestWithoutATaskIsRefused() throws Exception {
		signedIn("FIELD1");
		geocoderFinds("Main St", "Springfield");
		// The form opens straight into a WATER request, with no task chosen on its spinners.
		hwmMapServiceRequests form = Robolectric.buildActivity(hwmMapServiceRequests.class,
				new Intent().putExtra("action", "SR").putExtra("service_type", "WATER")).setup().get();
		((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null);
		map.getOnMapClickListener().onMapClick(new LatLng(39.8010, -89.6440));
		waitFor(() -> ((TextView) form.findViewById(R.id.autocomplete)).length() > 0);
		form.findViewById(R.id.btn_service_request).performClick();
		// A request with an address but no task is refused with this message.
		assertEquals("Please select a task first.", dialogMessage());
	}

	@Test
	public void aValveClosedByATapIsOpenedAgainFromItsInfoWindow() throws Exception {
		signedIn("FIELD1");
		geocoderFinds("Oak Ave", "Springfield");
		// as the page's initTapMap("10001", "WATER_VALVE", "WATER") starts it
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class).putExtra("tracking_id", "10001")
				.putExtra("action", "WATER_VALVE").putExtra("service_type", "WATER"));
		// The tracked item shows as one marker before any tap.
		waitFor(() -> map.getMarkers().size() == 1);

		map.getOnMapClickListener().onMapClick(new LatLng(39.7970, -89.6480));
		// A tap offers to close a valve at that point; confirming adds markers, and every marker
		// then reads OPEN VALVE.
		waitFor(() -> dialogMessage().startsWith("Close Valve for "));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> map.getMarkers().size() == 2 && marker("OPEN VALVE") != null);
		for (Marker m : map.getMarkers()) assertEquals("OPEN VALVE", m.getTitle());

		// Confirming on a marker's info window opens that valve again, leaving one marker.
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> map.getMarkers().size() == 1);
	}

	/** Clicks the shown view whose text holds the given words. */
	private void press(Activity activity, String text) {
		// Collects the views whose text contains the words, ignoring case, and clicks the first;
		// none found throws IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void anIncidentIsRecordedFromItsTaskButtonOnceTheMapIsTapped() throws Exception {
		signedIn("FIELD1");
		geocoderFinds("Elm St", "Springfield");
		// as the page's initTapMap("", "INCIDENT", "") starts it
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class).putExtra("tracking_id", "")
				.putExtra("action", "INCIDENT").putExtra("service_type", ""));
		waitFor(() -> map.getMarkers().size() > 0);
		// Existing incidents load as markers; exactly one is titled "Downed tree".
		assertEquals(1, map.getMarkers().stream().filter(m -> "Downed tree".equals(m.getTitle())).count());

		press(activity, "Road flooding");
		// Pressing a task before any tap is refused with this message.
		assertEquals("Please tap the map to retrieve an address first.", dialogMessage());
		// its Refresh Location brings the panned map back to the device's fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.7900);
		fix.setLongitude(-89.6400);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The camera is panned away first, so the check below proves the refresh moved it back to
		// the device fix.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.5, -88.0)));
		// The dialog's negative button is used as Refresh Location; the camera must come back to
		// the fix's latitude within 1e-6.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 39.7900) < 1e-6);

		map.getOnMapClickListener().onMapClick(new LatLng(39.8020, -89.6450));
		// After a tap, the tapped address shows in tap_text.
		waitFor(() -> ((TextView) activity.findViewById(R.id.tap_text)).getText().toString().startsWith("120 Elm St, Springfield"));
		press(activity, "Road flooding");
		// Pressing a task after the tap asks to create an incident for that task at the tapped
		// address.
		assertTrue(dialogMessage().startsWith("Do you want to create an incident for Road flooding at 120 Elm St"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> map.getMarkers().stream().anyMatch(m -> "Road flooding".equals(m.getTitle())));
		// The new incident marker sits at the tapped point, not at the device fix.
		assertEquals(39.8020, marker("Road flooding").getPosition().latitude, 1e-6);
	}

	@Test
	public void aDamageAssessmentOfATappedPointRecordsTaskAndSeverity() throws Exception {
		signedIn("FIELD1");
		geocoderFinds("Elm St", "Springfield");
		// as the page's initTapMap("", "DAMAGE_ASSESSMENT", "WATER") starts it
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class).putExtra("tracking_id", "")
				.putExtra("action", "DAMAGE_ASSESSMENT").putExtra("service_type", "WATER"));
		map.getOnMapClickListener().onMapClick(new LatLng(39.8020, -89.6450));
		// The tap adds a marker titled with the reverse-geocoded address.
		waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getTitle() != null && m.getTitle().startsWith("120 Elm St")));
		Marker tapped = map.getMarkers().stream().filter(m -> m.getTitle() != null).findFirst().get();
		// Opening the tapped marker's info window starts the assessment dialog.
		map.getOnInfoWindowClickListener().onInfoWindowClick(tapped);
		hwmJobDetailActivityDialog dialog = next(activity, hwmJobDetailActivityDialog.class);
		// A second click on the same marker now shows the tap-first prompt instead of another
		// dialog.
		map.getOnInfoWindowClickListener().onInfoWindowClick(tapped);
		assertEquals("Please tap the map. Then send this location.", dialogMessage());

		// The assessment is picked by three presses: category, task and severity.
		press(dialog, "WATER");
		press(dialog, "Exercise valve");
		press(dialog, "Fair");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("recorded."));
		Intent back = shadowOf(dialog).getNextStartedActivity();
		assertEquals(hwmMapActivity.class.getName(), back.getComponent().getClassName());
		// Once recorded, the dialog sends the user back to the map with "OPEN_MENU".
		assertEquals("OPEN_MENU", back.getStringExtra("action"));
	}

	/** Opens ROUTE1's map, as the login leaves a solid-waste user, and picks a row of its menu list. */
	private hwmMapActivity solidWasteMap(String row) throws InterruptedException {
		signedIn("ROUTE1");
		// Set after signedIn so the map opens in the solid-waste menu.
		context.getSharedPreferences("login_data", 0).edit().putString("defaultModule", "SOLIDWASTE").commit();
		hwmMapActivity activity = openMap(new Intent(context, hwmMapActivity.class));
		menuRow(activity, row);
		return activity;
	}

	private void menuRow(hwmMapActivity activity, String row) {
		// The menu list lives inside R.id.frame; each row is a map whose "row_title" is compared,
		// and every matching row is clicked with a null view.
		ListView menu = activity.findViewById(R.id.frame).findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (row.equals(((Map<?, ?>) menu.getAdapter().getItem(i)).get("row_title"))) menu.performItemClick(null, i, i);
	}

	@Test
	public void residentialPickupsRecordPickedUpLargeLoadMissedAndBlockedAtTappedPoints() throws Exception {
		geocoderFinds("Elm St", "Springfield");
		hwmMapActivity activity = solidWasteMap("Residential Pickup");
		assertEquals("Solid Waste | Residential", activity.getSupportActionBar().getTitle().toString());
		View list = activity.findViewById(R.id.frame), mapView = activity.findViewById(R.id.map);
		// The menu list and the map are both laid out, with the list narrower than the map.
		assertTrue(list.getWidth() > 0 && list.getWidth() < mapView.getWidth());
		activity.findViewById(R.id.btn_san_pu).performClick();
		// Pressing a pickup before any tap is refused with this prompt.
		assertEquals("Please tap the map. Then send this location.", dialogMessage());

		// Each row is a button id, a task to press in the pop-up ("" for none), and the code the
		// toast must report; for example btn_san_ll, then "Large Load", must report "(SN410)
		// recorded.".
		Object[][] sends = {{R.id.btn_san_pu, "", "PICKUP"}, {R.id.btn_san_ll, "Large Load", "SN410"},
				{R.id.btn_san_OTHER, "Missed pickup", "SN420"}, {R.id.btn_san_OTHER, "Blocked", "SN430"}};
		for (Object[] send : sends) {
			map.getOnMapClickListener().onMapClick(new LatLng(39.8020, -89.6450));
			// Each round taps the same point and waits for the activity's tapFlag to become 1
			// before pressing.
			waitFor(() -> activity.tapFlag == 1);
			activity.findViewById((Integer) send[0]).performClick();
			if (!"".equals(send[1])) press(next(activity, hwmJobDetailActivityDialog.class), (String) send[1]);
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("(" + send[2] + ") recorded."));
		}
	}

	@Test
	public void commercialStopsComeFromTheRouteAndRecordANoPickupOrALargeLoadFromTheirInfoWindows() throws Exception {
		hwmMapActivity activity = solidWasteMap("Commercial Pickup");
		// Commercial stops come from the route as two markers, and a map tap adds none.
		waitFor(() -> map.getMarkers().size() == 2);
		map.getOnMapClickListener().onMapClick(new LatLng(39.8020, -89.6450));
		assertEquals(2, map.getMarkers().size());

		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		// The first stop's no-pickup button must report code SNT-NP.
		next(activity, hwmJobDetailActivity.class).findViewById(R.id.btn_job_no_pickup).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("(SNT-NP) recorded."));
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
		hwmJobDetailActivity stop = next(activity, hwmJobDetailActivity.class);
		stop.findViewById(R.id.btn_job_large_load).performClick();
		shadowOf(stop).clickMenuItem(android.R.id.home); // back from the task list to the stop's buttons
		// After going back from the task list, the stop's buttons and job code are shown again.
		assertEquals(View.VISIBLE, stop.findViewById(R.id.btn_job_no_pickup).getVisibility());
		assertEquals(View.VISIBLE, stop.findViewById(R.id.txt_job_code).getVisibility());
		stop.findViewById(R.id.btn_job_large_load).performClick();
		// A second large-load press shows the task list again; picking "Large Load" records SN410.
		press(stop, "Large Load");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("(SN410) recorded."));
	}

	@Test
	public void theSolidWasteMenuListLeadsBackToTheDashboardAndToTheToDoList() throws Exception {
		hwmMapActivity activity = solidWasteMap("Residential Pickup");
		menuRow(activity, "To Do Map");
		// The "To Do Map" row switches to the dashboard: its title, the dashboard action shown,
		// and the residential pickup button hidden.
		assertEquals("    Current Work", activity.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_dashboard).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_san_pu).getVisibility());
		// The "To Do List" row queues the portal page.
		menuRow(activity, "To Do List");
		assertEquals(hwmWebViewC.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMainMenuMapShowsARouteCrewsCurrentWork() throws Exception {
		signedIn("ROUTE1");
		context.getSharedPreferences("login_data", 0).edit().putString("defaultModule", "SOLIDWASTE").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicks the options item with id 8; the wait then expects the map's Current Work title on
		// the main screen.
		shadowOf(main).clickMenuItem(8);
		waitFor(() -> "    Current Work".equals(String.valueOf(main.getSupportActionBar().getTitle())));
	}
}
