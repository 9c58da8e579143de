/*
 * Tests the app's sign-in, sign-up and sign-out flows under Robolectric. Each test builds
 * activities, reads the intent an activity queued next through its shadow, and checks the
 * "login_data" and "membership_data" preference files and local database tables. register chains
 * fillRegistration, the Sign up button, a user-type choice, the dialog's positive button and a
 * main-looper idle. mapOf logs in and builds the map activity, select finds an options-menu item
 * by title, and assertLoggedOut checks that both preference files are empty and that a fresh login
 * screen stays on its form. The tests share the app's preferences, so the saved-session test
 * clears "login_data" before each login.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.login.RequestLogin;
import com.quaremex.v1306.map.hwmMapActivity;
import com.quaremex.v1306.registration.RegistrationActivity;
import com.quaremex.v1306.v11.MainActivity;
import com.quaremex.v1306.v11.MainGISWorkDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

	@Test
	public void theDataFilesUserLogsInAndReachesTheWorkList() throws Exception {
		// The second and third strings are a user ID and its password; the wrong-password test
		// changes only the third.
		LoginActivity login = logIn("demo", "field1", "field1pass");
		// Login finishes off the main thread, so this polls until a start is queued; peek leaves
		// the intent in place for the get on the next line.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Welcome to Excellence Pat Field", ShadowToast.getTextOfLatestToast());
		// A successful login writes the web-services address and the mobile filter into
		// "membership_data" and the employee ID into "login_data".
		assertEquals(url(), context.getSharedPreferences("membership_data", 0).getString("member_url_web_services", null));
		assertEquals("SUPERVISOR", context.getSharedPreferences("membership_data", 0).getString("DEF_MOBILE_FILTER", null));
		assertEquals("2001", context.getSharedPreferences("login_data", 0).getString("employeeID", null));
		// The password must not be kept in the login preferences.
		assertFalse(context.getSharedPreferences("login_data", 0).contains("password"));
		SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
		// The survey download runs on after the forward, so this waits for answer rows before
		// counting the survey masters.
		waitFor(() -> DatabaseUtils.queryNumEntries(db, "survey_answer_master") > 0);
		assertTrue(DatabaseUtils.queryNumEntries(db, "survey_master") > 1);

		// Building MainActivity from the captured intent gives it the extras the login passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(android.R.id.list);
		// The work list fills asynchronously and must show more than one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	@Test
	public void aWrongPasswordShowsTheInvalidCredentialsDialog() throws Exception {
		LoginActivity login = logIn("demo", "field1", "wrong");
		// Polls for the latest dialog and its exact message; a dialog with any other message does
		// not end the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Invalid User ID or Password".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, alert.isShowing());
		// A failed login must queue no activity start.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aSavedSessionForwardsAtOnceToTheUsersHome() throws Exception {
		// Each pair is a user ID and the class its saved session should forward to; the password
		// is the ID plus "pass", so "route1" logs in with "route1pass".
		String[][] homes = {{"field1", MainActivity.class.getName()}, {"route1", hwmMapActivity.class.getName()},
				{"gis1", MainGISWorkDashboardActivity.class.getName()}};
		for (String[] home : homes) {
			context.getSharedPreferences("login_data", 0).edit().clear().commit(); // no session: the login form shows
			LoginActivity login = logIn("demo", home[0], home[0] + "pass");
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			// Robolectric records started activities app-wide, so this drains the login's forward;
			// otherwise the restart's check would read that intent instead.
			shadowOf(login).getNextStartedActivity();
			// A fresh LoginActivity with no extras must forward during setup on the strength of
			// the saved session alone.
			LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals(home[1], shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theRequestLinkOpensTheSignUpPath() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "Request login");
		Intent request = shadowOf(login).getNextStartedActivity();
		assertEquals(RequestLogin.class.getName(), request.getComponent().getClassName());
		// RequestLogin is built from the intent the link queued, so it sees the same extras.
		RequestLogin home = Robolectric.buildActivity(RequestLogin.class, request).setup().get();
		click(home, "Sign Up");
		assertEquals(RegistrationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewCitizenRegistersLandsOnThePortalAndCanLogIn() throws Exception {
		// Fills the form with matching passwords and confirms the "Citizen" user type.
		RegistrationActivity signUp = register("Citizen");
		Intent portal = shadowOf(signUp).getNextStartedActivity();
		assertEquals(hwmWebViewC.class.getName(), portal.getComponent().getClassName());
		WebView page = Robolectric.buildActivity(hwmWebViewC.class, portal).setup().get().findViewById(R.id.webView);
		// Only the page, the "mi" value and the presence of an "ei" parameter are checked; the
		// employee value itself is not.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url() + "to_do_list.asp?mi=101&ei="));
		assertFalse(context.getSharedPreferences("login_data", 0).contains("password"));

		// The email and password just registered must work as login credentials.
		LoginActivity login = logIn("demo", "kim@example.org", "kimpass");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmployeeRegistersWithoutTheFailureDialog() {
		RegistrationActivity signUp = register("Employee");
		// The latest dialog is still the confirmation question, so no failure dialog replaced it,
		// and no activity is started.
		assertEquals("Are you sure you want to register as an Employee?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	/**
	 * Drives a full registration; the user-type row only becomes visible once the passwords match,
	 * as the mismatch test shows by its absence.
	 */
	private RegistrationActivity register(String type) {
		RegistrationActivity signUp = fillRegistration("kimpass");
		click(signUp, "Sign up");
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.usertype_wrapper).getVisibility());
		click(signUp, type);
		// Answers yes to the "are you sure" question for the chosen type.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the welcome toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast names the registrant from the first and last name fields, in capitals.
		assertEquals("Welcome KIM LEE", ShadowToast.getTextOfLatestToast());
		return signUp;
	}

	@Test
	public void aMismatchedConfirmationIsRefused() {
		// The password field always gets the same value, so any other confirmation is a mismatch.
		RegistrationActivity signUp = fillRegistration("other");
		click(signUp, "Sign up");
		assertEquals("Passwords don't match!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// After a mismatch the user-type choice stays hidden.
		assertEquals(View.GONE, signUp.findViewById(R.id.usertype_wrapper).getVisibility());
	}

	@Test
	public void loggingOutFromThePortalOrTheMapShowsTheLoginForm() throws Exception {
		hwmMapActivity map = mapOf("route1");
		// On the map, the HOME item queues the portal, which is built from that intent.
		select(map, "HOME");
		hwmWebViewC portal = Robolectric.buildActivity(hwmWebViewC.class, shadowOf(map).getNextStartedActivity()).setup().get();
		select(portal, "LOGOUT");
		assertLoggedOut(portal);

		// The second round seeds a "registry_url" entry so the map's logout must remove it too;
		// assertLoggedOut requires both files to be empty.
		context.getSharedPreferences("membership_data", 0).edit().putString("registry_url", url() + "hwServices/CISService.svc/MobileRegistration").commit();
		map = mapOf("route1");
		select(map, "LOGOUT");
		assertLoggedOut(map);
	}

	/**
	 * Logs in with the ID plus "pass" and builds the map from the forward, so callers pass a user
	 * whose home is the map, such as "route1".
	 */
	private hwmMapActivity mapOf(String user) throws Exception {
		LoginActivity login = logIn("demo", user, user + "pass");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(hwmMapActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private void assertLoggedOut(Activity from) {
		// Logout must finish the current activity and queue the login screen.
		assertTrue(from.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		// Both preference files must be emptied, not just the login entries.
		assertEquals(0, context.getSharedPreferences("login_data", 0).getAll().size());
		assertEquals(0, context.getSharedPreferences("membership_data", 0).getAll().size());
		// A fresh login screen must not forward anywhere and must show the member field, proving
		// no session is left.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(next).getNextStartedActivity());
		assertEquals(View.VISIBLE, next.findViewById(R.id.txtMember).getVisibility());
	}

	/**
	 * Builds a new MenuBuilder, lets the activity populate it, then searches by title; a missing
	 * item fails the test with its title.
	 */
	private static void select(Activity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue("no menu item " + title, select(menu, menu, title));
	}

	/**
	 * Depth-first search that performs the first item whose title matches exactly; the action
	 * always runs through the top-level builder the activity populated, and a submenu only ends
	 * the search when its item was performed.
	 */
	private static boolean select(MenuBuilder root, Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) return root.performItemAction(item, 0);
			if (item.hasSubMenu() && select(root, item.getSubMenu(), title)) return true;
		}
		return false;
	}

	private RegistrationActivity fillRegistration(String confirmation) {
		// The "REGISTER" action extra opens the screen in sign-up mode.
		Intent intent = new Intent(context, RegistrationActivity.class).putExtra("action", "REGISTER");
		RegistrationActivity signUp = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		((EditText) signUp.findViewById(R.id.txtFirstName)).setText("Kim");
		((EditText) signUp.findViewById(R.id.txtLastName)).setText("Lee");
		((EditText) signUp.findViewById(R.id.txtEmail)).setText("kim@example.org");
		((EditText) signUp.findViewById(R.id.txtPassword)).setText("kimpass");
		((EditText) signUp.findViewById(R.id.txtConfirmPassword)).setText(confirmation);
		return signUp;
	}

	/**
	 * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the words,
	 * ignoring case, so "Sign up" and "Sign Up" both match; the first match is clicked, and none
	 * found throws IndexOutOfBoundsException.
	 */
	private static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
