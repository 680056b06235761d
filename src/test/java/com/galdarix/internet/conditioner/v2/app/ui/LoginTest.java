/*
 * Drives the login screen and main tabs through Robolectric against accounts seeded on a simulated
 * server. Each test starts from setUp() and ends with tearDown(). Apart from the demo test, each
 * seeds accounts first, then logs in through the real screens and waits on app state, sockets or
 * the server's account records. The cases cover normal login, field checks, remembered users with
 * auto-login, demo mode, offline login with a later resync, and recovery from a void session.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/**
	 * Reads a TextView's text by id as a String.
	 */
	private static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	/** A registered user logs in: device list, main tabs on the first group's first device, the remote socket connected. */
	@Test
	public void logInShowsFirstDeviceWithRemoteSocket() {
		// Seeding anna twice gives two groups, Home and Office, with three devices in all. That
		// explains the group count of 2 and the wait for 3 remote devices.
		seedAccount("anna", "secret1", "Home", "AC0000000001", "AC0000000002");
		seedAccount("anna", "secret1", "Office", "AC0000000003");
		MainTabHostActivity main = logIn("anna", "secret1");
		assertTrue(currentTab(main) instanceof AirControlActivity);
		Device current = app().getCurrentDev();
		// The current device is the first group's first device.
		assertEquals("AC0000000001", current.mac);
		assertEquals(2, app().gloableGroupList.size());
		waitFor("the remote socket", () -> remoteDevices().size() == 3);
		waitFor("the first device's status over it", () -> current.hasReportedStatus());
	}

	/** The login screen's own checks, and the server's error for a wrong password. */
	@Test
	public void loginChecksFieldsAndShowsServersError() {
		seedAccount("bert", "secret1", "Home", "AC0000000011");
		LoginActivity login = startApp();
		// Each check is expected to stop the login with a toast: empty name, empty password, then
		// a name containing '<'.
		typeAndLogin(login, "", "secret1");
		assertEquals(login.getString(R.string.prompt_msg_user_or_pass_is_empty), toast());
		typeAndLogin(login, "bert", "");
		assertEquals(login.getString(R.string.prompt_msg_user_or_pass_is_empty), toast());
		typeAndLogin(login, "be<rt", "secret1");
		assertEquals(login.getString(R.string.string_prompt_register_can_not_include_special_characters), toast());
		typeAndLogin(login, "bert", "wrong12");
		// The dialog text is the login-error prefix followed by the password error.
		String expected = login.getString(R.string.warn_login_error) + login.getString(R.string.error_passwd);
		waitFor("the server's error", () -> expected.equals(alertMessage()));
		// No intent means the app stayed on the login screen.
		assertEquals(null, nextIntent());
	}

	/** Remember password and the recent users (user table), then auto-login on the next start. */
	@Test
	public void remembersUsersAndAutoLogsInOnNextStart() {
		seedAccount("rita", "secret1", "Home", "AC0000000021");
		seedAccount("rosa", "secret2", "Home", "AC0000000022");
		// This first login is what leaves rita as the remembered user.
		logIn("rita", "secret1");

		LoginActivity login = startApp();
		// The name is filled in but the password isn't, because remember-password wasn't on for
		// rita.
		assertEquals("rita", text(login, R.id.id_et_login_user));
		assertEquals("", text(login, R.id.id_et_login_pass));
		// Robolectric's Activity.getCurrentFocus only reports what a test sets: the name field has focus.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.id_et_login_user));
		login.findViewById(R.id.id_iv_login_user_more).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_ll_last_users).getVisibility());
		assertEquals("rita", text(login, R.id.tv_top));
		// Tapping the top entry closes the recent-users list.
		login.findViewById(R.id.layout_top).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.id_ll_last_users).getVisibility());

		((CheckBox) login.findViewById(R.id.id_chkbox_auto_login)).setChecked(true);
		// Remember-password is expected to be checked by now, so rosa's password is stored.
		assertTrue(((CheckBox) login.findViewById(R.id.id_ckbox_rem_pass)).isChecked());
		logIn(login, "rosa", "secret2");

		// The next start refills rosa's name and password and moves on to the main tabs without a
		// tap.
		login = startApp();
		assertEquals("rosa", text(login, R.id.id_et_login_user));
		assertEquals("secret2", text(login, R.id.id_et_login_pass));
		next(MainTabHostActivity.class);
		assertEquals("AC0000000022", app().getCurrentDev().mac);
	}

	/** Demo login by a fast upward stroke on the login screen, back to login by a downward stroke on the main tabs. */
	@Test
	public void demoLoginAndBack() {
		LoginActivity login = startApp();
		swipe(login, 400, 50, 100);
		MainTabHostActivity main = next(MainTabHostActivity.class);
		assertTrue(app().isVirtual);
		// Demo mode puts in a virtual device that can be operated.
		assertEquals("FFFFFFFFFFFF", app().getCurrentDev().mac);
		assertTrue(app().getCurrentDev().isCanOper());

		swipe(main, 50, 400, 100);
		next(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	/** With the server unreachable the user logs in offline; when it is back, the app syncs (LocalCheckInternetReceiver → DATA_SYNC). */
	@Test
	public void offlineLoginThenResync() {
		seedAccount("olga", "secret1", "Home", "AC0000000031");
		logIn("olga", "secret1");

		cloudDown();
		MainTabHostActivity main = logIn(startApp(), "olga", "secret1");
		// The login succeeds without the server, with isNetLogin false and the device shown
		// offline.
		assertFalse(app().isNetLogin);
		assertEquals("AC0000000031", app().getCurrentDev().mac);
		assertFalse(app().getCurrentDev().isOnline());
		// Counting sessions now lets the wait below see a new socket session opened after the
		// resync.
		int sessionsBefore = sockets().sessions().size();

		cloudUp();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The connectivity check repeats every 10000 ms. Firing its PendingIntent by hand runs it
		// now instead of waiting.
		ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(10000, check.interval);
		try {
			check.operation.send();
		} catch (Exception e) {
			// send() throws a checked exception. Wrapping it keeps the test method free of a
			// throws clause and still fails the test.
			throw new AssertionError(e);
		}
		waitFor("the resync", () -> app().isNetLogin && app().hasSynced);
		// After the resync the app holds the session the server issued.
		assertEquals(cloud().account("olga").session, app().loginInfo.getSession());
		waitFor("the remote socket again, with the new session", () -> remoteDevices().contains("AC0000000031")
				&& sockets().sessions().size() > sessionsBefore);
		assertTrue(currentTab(main) instanceof AirControlActivity);
	}

	/** On resume the main tabs check the session; a void one (ERROR_SESSION_VOID) makes the app log in again. */
	@Test
	public void voidSessionOnResumeLogsInAgain() {
		seedAccount("sven", "secret1", "Home", "AC0000000041");
		MainTabHostActivity main = logIn("sven", "secret1");
		String old = app().loginInfo.getSession();
		// Clearing the session on the server makes the app's session void.
		cloud().account("sven").session = null;

		// Pausing and resuming the main tabs triggers the session check.
		controller(main).pause().resume();
		waitFor("a new session", () -> cloud().account("sven").session != null);
		// Waits for the new session to reach the app. The next assertion checks it replaced the
		// old one.
		waitFor("the app to take it", () -> cloud().account("sven").session.equals(app().loginInfo.getSession()));
		assertNotEquals(old, app().loginInfo.getSession());
	}
}
