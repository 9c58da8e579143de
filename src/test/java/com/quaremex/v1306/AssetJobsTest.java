package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.InspectionLocalService;
import com.quaremex.v1306.v11.assets.ChildAssetQueryListView;
import com.quaremex.v1306.v11.assets.hwmNamePlateData;
import com.quaremex.v1306.v11.inspection.InspectionForm;
import com.quaremex.v1306.v11.workorder.WorkOrder_History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36–J43: child assets, history and nameplate, inspections, pavement, ROW map, GIS maps, tagging. */
public class AssetJobsTest extends StandInTest {

	private String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private AlertDialog dialogSaying(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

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
		assertEquals(2, list.getAdapter().getCount());
		TextView code = list.getAdapter().getView(1, null, list).findViewById(R.id.artist_albums_textview);
		assertEquals("PMP-1B", code.getText().toString());

		list.performItemClick(null, 0, 0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		actions.findViewById(R.id.btnNameplate).performClick();
		Activity screen = (Activity) list.getContext();
		Intent nameplate = shadowOf(screen).getNextStartedActivity();
		assertEquals(hwmNamePlateData.class.getName(), nameplate.getComponent().getClassName());
		actions.findViewById(R.id.btnInspection).performClick();
		Intent inspection = shadowOf(screen).getNextStartedActivity();
		assertEquals(InspectionForm.class.getName(), inspection.getComponent().getClassName());
		assertEquals("40", inspection.getStringExtra("asset_class_id"));
	}

	@Test
	public void conditionsTickedForAChildAssetAreSaved() throws Exception {
		signedIn("FIELD1");
		// As WorkOrder_New's "Child Assets" button builds it.
		ListView list = childList(new Intent(context, ChildAssetQueryListView.class)
				.putExtra("action", "selection").putExtra("asset_id", "3010"));
		list.performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = conditions.findViewById(R.id.listView1);
		assertEquals(2, choices.getAdapter().getCount());
		CheckBox hvac = choices.getAdapter().getView(1, null, choices).findViewById(R.id.checkBox1);
		hvac.performClick();
		conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogSaying("1 condition(s) saved for asset PMP-1B.");
	}

	@Test
	public void nameplateListsTheAssetsLabelsAndValues() throws Exception {
		signedIn("FIELD1");
		hwmNamePlateData screen = Robolectric.buildActivity(hwmNamePlateData.class, new Intent(context, hwmNamePlateData.class)
				.putExtra("asset_class_id", "10").putExtra("asset_id", "3001")).setup().get();
		ListView list = screen.findViewById(R.id.lvNameplate);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Acme Hydrant Co", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void historyLooksUpAnAssetByCodeAndOpensItsHistoryPage() throws Exception {
		signedIn("FIELD1");
		// As the timed-work lists' history icon builds it.
		WorkOrder_History screen = Robolectric.buildActivity(WorkOrder_History.class,
				new Intent(context, WorkOrder_History.class).putExtra("module", "VM")).setup().get();
		Button history = screen.findViewById(R.id.btn_asset_history);
		((EditText) screen.findViewById(R.id.input_asset_code)).setText("NOPE-1");
		screen.findViewById(R.id.btn_asset_code_lookup).performClick();
		dialogSaying("This asset does not exist");

		((EditText) screen.findViewById(R.id.input_asset_code)).setText("VLV-2001");
		screen.findViewById(R.id.btn_asset_code_lookup).performClick();
		waitFor(() -> history.getVisibility() == android.view.View.VISIBLE);
		assertEquals("Valve - Oak Ave & 3rd St", ((TextView) screen.findViewById(R.id.txtAssetDesc)).getText().toString());
		history.performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertTrue(page.getStringExtra("requested_job_cost_url").endsWith("hwmAsset/hwm_asset_view.asp?mbrID=101&empID=null&assetcode=VLV-2001"));
	}

	private InspectionForm inspection(String assetId, String assetClassId) throws InterruptedException {
		new InspectionLocalService().startInpsectionService(context);
		waitFor(() -> DatabaseUtils.queryNumEntries(new DatabaseHandler(context).getReadableDatabase(), "survey_answer_master") > 0);
		// As ChildAssetQueryListView's "Inspection" button builds it.
		Intent intent = new Intent(context, InspectionForm.class).putExtra("module", "ASSET").putExtra("task_id", "")
				.putExtra("wo_rec_id", "").putExtra("wo_id", "").putExtra("asset_id", assetId)
				.putExtra("asset_class_id", assetClassId).putExtra("crew_name", "C1");
		return Robolectric.buildActivity(InspectionForm.class, intent).setup().get();
	}

	@Test
	public void anInspectionFormIsFilledInAndItsIdReturned() throws Exception {
		signedIn("FIELD1");
		InspectionForm form = inspection("3002", "11");
		assertEquals("Valve Exercise Form", form.getTitle().toString());
		form.findViewById(R.id.btnSubmitInspection).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(shadowOf(form).getResultIntent().getStringExtra("inspection_id").matches("\\d+"));
	}

	@Test
	public void anUnansweredRequiredQuestionIsNotSent() throws Exception {
		signedIn("FIELD1");
		InspectionForm form = inspection("3003", "20");
		form.findViewById(R.id.btnSubmitInspection).performClick();
		assertEquals("Please answer: Overall surface condition", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}
}
