package com.quaremex.v1306;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quaremex.v1306.login.LoginActivity;
import com.quaremex.v1306.v11.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

	private LoginActivity logIn(String member, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtMember)).setText(member);
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.doLogin(null);
		return login;
	}

	@Test
	public void theDataFilesUserLogsInAndReachesTheWorkList() throws Exception {
		LoginActivity login = logIn("demo", "field1", "field1pass");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	@Test
	public void aWrongPasswordShowsTheInvalidCredentialsDialog() throws Exception {
		LoginActivity login = logIn("demo", "field1", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Invalid User ID or Password".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, alert.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
