/*
 * Starts from the saved settings signedIn writes and runs the calls a login makes next against the
 * local BackEnd server. One test starts the inspection service and checks that the survey tables
 * fill and that each question refers to a stored survey. The other reads the user profile for
 * FIELD1 and then GIS1 and compares their default values.
 */
package com.quaremex.v1306;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.db.InspectionLocalService;
import com.quaremex.v1306.tasks.GetUserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a login fetches after the credentials pass: the user's default values and the inspection definitions. */
public class SessionDataTest extends StandInTest {

	/**
	 * Reset to null before each run, so waitFor does not end on the reply of an earlier run.
	 */
	private String[] result;

	@Test
	public void inspectionServiceFillsTheLocalInspectionTables() throws Exception {
		signedIn("FIELD1");
		SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
		// The service is started directly; once survey_answer_master has rows the survey and
		// question tables are checked.
		new InspectionLocalService().startInpsectionService(context);
		waitFor(() -> DatabaseUtils.queryNumEntries(db, "survey_answer_master") > 0);

		assertTrue(DatabaseUtils.queryNumEntries(db, "survey_master") > 1);
		assertTrue(DatabaseUtils.queryNumEntries(db, "survey_question_master") > 1);
		// Every question must point at a survey that exists, so the count of questions whose
		// survey_id_FK is not found must be 0.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "survey_question_master",
				"survey_id_FK NOT IN (SELECT survey_id FROM survey_master)"));
	}

	@Test
	public void userProfileBringsBackTheUsersDefaultValues() throws Exception {
		signedIn("FIELD1");
		Map<String, String> defaults = profile();
		assertEquals("SUPERVISOR", defaults.get("DEF_MOBILE_FILTER"));
		assertEquals("40", defaults.get("DEF_HW_OPS_APP"));

		// Only the login_data user code changes; the profile is fetched again and GIS1 brings back
		// 40A instead of 40.
		signedIn("GIS1");
		assertEquals("40A", profile().get("DEF_HW_OPS_APP"));
	}

	// Runs the task and reads its reply the way LoginActivity does: table_code -> record_code.
	private Map<String, String> profile() throws Exception {
		result = null;
		new GetUserProfile(context, output -> result = new String[] {output}).execute();
		waitFor(() -> result != null);
		// The reply is an object whose UserProfile array holds one row per setting; when two rows
		// share a table_code, the later one replaces the earlier in the map.
		JSONArray rows = new JSONObject(result[0]).getJSONArray("UserProfile");
		Map<String, String> defaults = new HashMap<>();
		for (int i = 0; i < rows.length(); i++) {
			defaults.put(rows.getJSONObject(i).getString("table_code"), rows.getJSONObject(i).getString("record_code"));
		}
		return defaults;
	}
}
