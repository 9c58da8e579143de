/*
 * Shows a ten-tile grid menu and turns each tap into navigation. onCreate fills two parallel
 * arrays through findViews, converts them into the image and label maps that SimpleAdapter binds
 * to each grid cell, and installs ItemClickListener. The listener picks a branch by the drawable
 * id at the tapped position. Most branches open hwmWebViewC with a "requested_url" built from a
 * base URL stored in the "membership_data" preferences plus a string resource, and two open
 * hwmServiceTypes with an "action" value. The logout tile clears cookies and both preference files
 * before returning to LoginActivity.
 */
package com.quaremex.v1306.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmServiceTypes;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class hwmMenu extends Activity {

	private String[] texts = null;
	private Integer[] images = null;
	private GridView gridView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content; requesting it
		// afterwards makes the platform throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);

		// findViews must run before fillMap, which reads texts and images and would fail on a null
		// array otherwise.
		findViews();

		// The "ItemImage" and "ItemText" keys are matched in order to R.id.ItemImage and
		// R.id.ItemText, so each map fills one image view and one label in menu_main_item.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, fillMap(), R.layout.menu_main_item, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });

		gridView.setAdapter(simpleAdapter);

		gridView.setOnItemClickListener(new ItemClickListener());
	}

	public void findViews() {
		// images and texts are parallel: index i of each describes the same tile. The click
		// handler switches on images[position], so reordering one array without the other
		// mislabels the tiles.
		images = new Integer[] { R.drawable.menu_todolist, R.drawable.menu_service_request, R.drawable.menu_service_order, R.drawable.menu_work_order, R.drawable.menu_asset_lookup, R.drawable.menu_asset_new, R.drawable.menu_inspections, R.drawable.menu_inventory, R.drawable.menu_projects, R.drawable.menu_logout };

		texts = new String[] { "To Do List", "Service Request", "Service Order", "Work Order", "Asset Lookup", "Asset New", "Inspections", "Inventory", "Projects", "Logout" };

		gridView = (GridView) findViewById(R.id.gridView);
	}

	public List<Map<String, Object>> fillMap() {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

		int i = 0;
		// The loop is bounded by texts, so images needs at least as many entries as texts.
		int total = texts.length;
		while (i < total) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("ItemImage", images[i]);
			map.put("ItemText", texts[i]);

			mapList.add(map);

			i++;
		}

		return mapList;
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The item is one of the HashMap objects built in fillMap, which is why this cast
			// holds.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String itemText = (String) item.get("ItemText");
			item.get("ItemImage");

			SharedPreferences userPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			// getString returns null when no URL is stored, and concatenating null below yields a
			// URL starting with the text "null".
			String memberURL = userPreferences.getString("member_url", null);
			// Only the inspections tile uses this separate base URL.
			String memberInspectionURL = userPreferences.getString("member_url_inspections", null);

			// position indexes images directly because the adapter's list was built in the same
			// order as the arrays.
			switch (images[position]) {
				case R.drawable.menu_todolist:

					Intent toDo = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle toDoData = new Bundle();

					// The base URL followed by the to_do_list string resource forms the address
					// that the web view activity receives under "requested_url"; the other web
					// tiles follow the same pattern with their own resource.
					toDoData.putString("requested_url", memberURL + getString(R.string.to_do_list));
					toDo.putExtras(toDoData);
					startActivity(toDo);

					break;
				case R.drawable.menu_service_request:

					Intent intentToService_request = new Intent(hwmMenu.this, hwmServiceTypes.class);
					Bundle serviceBundle_request = new Bundle();

					// The service request and service order branches differ only in this "action"
					// value.
					serviceBundle_request.putString("action", "SERVICE_REQUEST");
					intentToService_request.putExtras(serviceBundle_request);

					startActivity(intentToService_request);
					break;
				case R.drawable.menu_service_order:

					Intent intentToService_order = new Intent(hwmMenu.this, hwmServiceTypes.class);
					Bundle serviceBundle_order = new Bundle();

					serviceBundle_order.putString("action", "SERVICE_ORDER");
					intentToService_order.putExtras(serviceBundle_order);

					startActivity(intentToService_order);

					break;
				case R.drawable.menu_work_order:

					Intent workOrder = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle workOrderBundle = new Bundle();

					workOrderBundle.putString("requested_url", memberURL + getString(R.string.wo_new));
					workOrder.putExtras(workOrderBundle);
					startActivity(workOrder);

					break;
				case R.drawable.menu_asset_lookup:

					Intent assetLookup = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle assetLookupBundle = new Bundle();

					assetLookupBundle.putString("requested_url", memberURL + getString(R.string.asset_search));
					assetLookup.putExtras(assetLookupBundle);
					startActivity(assetLookup);

					break;
				case R.drawable.menu_asset_new:

					Intent assetNew = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle assetNewBundle = new Bundle();

					assetNewBundle.putString("requested_url", memberURL + getString(R.string.asset_new));
					assetNew.putExtras(assetNewBundle);
					startActivity(assetNew);

					break;
				case R.drawable.menu_inspections:

					Intent inspections = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle inspectionsBundle = new Bundle();

					inspectionsBundle.putString("requested_url", memberInspectionURL + getString(R.string.inspections_home));
					inspections.putExtras(inspectionsBundle);
					startActivity(inspections);

					break;
				case R.drawable.menu_inventory:

					Intent inventory = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle inventoryBundle = new Bundle();

					inventoryBundle.putString("requested_url", memberURL + getString(R.string.inventory_home));
					inventory.putExtras(inventoryBundle);
					startActivity(inventory);

					break;
				case R.drawable.menu_projects:

					Intent projects = new Intent(hwmMenu.this, hwmWebViewC.class);
					Bundle projectsBundle = new Bundle();

					projectsBundle.putString("requested_url", memberURL + getString(R.string.projects_home));
					projects.putExtras(projectsBundle);
					startActivity(projects);

					break;
				case R.drawable.menu_logout:

					logout();

					break;
			}
		}
	}

	/**
	 * Clears the "login_data" and "membership_data" preference files and all cookies, then hands
	 * off to logoutintent.
	 */
	public void logout() {
		SharedPreferences userPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeAllCookie();

		//clear saved data
		editor.remove("memberKey");
		editor.remove("memberID");
		editor.remove("employeeID");
		editor.remove("userCode");
		editor.remove("userName");
		editor.remove("loginValid");

		// On commit, clear() is applied before any other edit in this editor, so the whole file is
		// emptied, not just the keys removed above. commit writes synchronously before the next
		// step runs.
		editor.clear();
		editor.commit();

		//clear membership data
		SharedPreferences userMemPreferences = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorMemPref = userMemPreferences.edit();

		editorMemPref.remove("member_url");
		editorMemPref.remove("member_url_inspections");
		editorMemPref.remove("member_url_executive");
		editorMemPref.remove("member_url_web_services");
		editorMemPref.remove("userName");
		editorMemPref.remove("membershipValid");

		editorMemPref.clear();
		editorMemPref.commit();

		logoutintent();
	}

	public void logoutintent() {
		Intent intent = new Intent(this, LoginActivity.class);

		// CLEAR_TOP finishes any activities above an existing LoginActivity in the task, and
		// finish() removes this menu as well, so Back does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
