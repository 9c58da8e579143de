package com.quaremex.v1306;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.quaremex.v1306.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.BackEnd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the back-end stand-in on a free loopback port and points the app's registry setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected BackEnd server;
	protected Context context;

	@Before
	public void startStandIn() throws Exception {
		server = BackEnd.start(0);
		context = RuntimeEnvironment.getApplication();
		// FileProvider caches its roots statically, but each test has its own files directories.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		context.getSharedPreferences("membership_data", 0).edit()
				.putString("registry_url", url() + "hwServices/CISService.svc/MobileRegistration").commit();
	}

	/** Lets the app's running AsyncTasks finish and their results land in this test, not in the next one. */
	@After
	public void stopStandIn() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	protected String url() {
		return "http://127.0.0.1:" + server.port() + "/";
	}

	/** The settings a login of the data file's user leaves behind, for tests that start past the login. */
	protected void signedIn(String userCode) {
		context.getSharedPreferences("login_data", 0).edit().putString("memberKey", "DEMO-7C1E4A52")
				.putString("memberID", "101").putString("userCode", userCode).commit();
		context.getSharedPreferences("membership_data", 0).edit().putString("member_url_web_services", url())
				.putString("member_url", url()).commit();
	}

	/** Fills in the login form and logs in, as the user does. */
	protected LoginActivity logIn(String member, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtMember)).setText(member);
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.doLogin(null);
		return login;
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
