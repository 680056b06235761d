/*
 * Robolectric tests of the settings tab and the screens it opens, in the default locale.
 * settings(user) seeds an account, logs in and shows the tab. tap clicks a view and returns the
 * next started intent, or null if none started. confirm presses the latest alert's positive
 * button. The tests cover the hub's rows, demo-mode refusals, logout, the kept control mode and
 * message toggle, the about and introduction screens, help documents online and offline, and the
 * language sent after a locale change.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.SettingsApi;

/** The settings tab and the screens it opens (outside CN/TW, where it is tab 3). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The tab index in the default locale; the zh-TW test in MessagesTest uses 4.
	 */
	private static final int SETTINGS_TAB = 3;

	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	private static SettingActivity settings(String user) {
		// The device address is "AC00000000" plus the user's last two characters in upper case,
		// for example "hub01" gives "AC0000000001".
		seedAccount(user, "secret1", "Home", "AC00000000" + user.substring(user.length() - 2).toUpperCase());
		return (SettingActivity) showTab(logIn(user, "secret1"), SETTINGS_TAB);
	}

	private static Intent tap(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started no activity; the demo-mode test relies on that.
		return nextIntent();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails with a message instead of a NullPointerException when no alert was shown.
		assertNotNull("a dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The hub shows the user's name and each row opens its screen. */
	@Test
	public void hubShowsUserAndOpensItsScreens() {
		SettingActivity s = settings("hub01");
		assertEquals("hub01", ((TextView) s.findViewById(R.id.setting_usermanage_name)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.info_rl).getVisibility());
		// Parallel arrays: row i must open screens[i], compared by class name.
		int[] rows = { R.id.setting_usermanage, R.id.setting_air_manage, R.id.setting_about, R.id.setting_introduce, R.id.setting_help };
		Class<?>[] screens = { SetUserManagerActivity.class, SetAirManagerActivity.class, SettingAboutActivity.class,
				SettingIntroduceActivity.class, HelpDocumentWebViewActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), tap(s, rows[i]).getComponent().getClassName());
		}
	}

	/** In demo mode (the upward fling on the login screen) the user and device rows are refused. */
	@Test
	public void demoModeRefusesUserAndDeviceRows() {
		LoginActivity login = startApp();
		long t = SystemClock.uptimeMillis();
		// An upward fling from y=400 to y=150 within 40 ms enters demo mode.
		login.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		login.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		login.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 150, 0));
		SettingActivity s = (SettingActivity) showTab(next(MainTabHostActivity.class), SETTINGS_TAB);
		assertTrue(app().isVirtual);
		for (int row : new int[] { R.id.setting_usermanage, R.id.setting_air_manage }) {
			// A refused row starts nothing and shows the forbidden message. dissmissDialog closes
			// the alert before the next row is tried.
			assertNull(tap(s, row));
			assertEquals(s.getString(R.string.string_operation_forbidden_virtual_air),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			s.dissmissDialog();
		}
	}

	/** Log out ends the session and returns to the login screen with auto-login off. */
	@Test
	public void logoutReturnsToLoginWithAutoLoginOff() {
		SettingActivity s = settings("out02");
		// Auto-login is turned on first, so the test can see logout turn it off.
		SharedPreferencesUtil.getInstance(app()).saveAutoLogin(true);
		s.findViewById(R.id.title_child_right).performClick();
		confirm();
		LoginActivity login = next(LoginActivity.class);
		// The settings screen runs inside the tab host, so it is the parent that must be
		// finishing.
		assertTrue(s.getParent().isFinishing());
		assertNull(cloud().account("out02").session);
		assertFalse(SharedPreferencesUtil.getInstance(app()).getAutoLogin());
		assertFalse(((CheckBox) login.findViewById(R.id.id_chkbox_auto_login)).isChecked());
		assertEquals("", ((EditText) login.findViewById(R.id.id_et_login_user)).getText().toString());
	}

	/** Group/single control and the message toggle are kept, shown again, and the main tabs follow the toggle. */
	@Test
	public void controlModeAndMessageToggleAreKept() {
		SettingActivity s = settings("mode03");
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(app());
		// Group control clears the stored air selection to an empty string. Single control stores
		// the current device's address.
		s.findViewById(R.id.setting_group_control).performClick();
		assertTrue(sp.getIsControlByGroup());
		assertEquals("", sp.getEnergySelectAir("mode03"));
		s.findViewById(R.id.setting_single_control).performClick();
		assertFalse(sp.getIsControlByGroup());
		assertEquals(app().getCurrentDev().mac, sp.getEnergySelectAir("mode03"));
		// Group control is chosen again before the message toggle is switched off.
		s.findViewById(R.id.setting_group_control).performClick();
		((ToggleButton) s.findViewById(R.id.setting_message)).performClick();
		assertFalse(sp.getMessageToggle());

		// A fresh settings screen must show the saved choices.
		SettingActivity again = (SettingActivity) open(new Intent(app(), SettingActivity.class));
		assertEquals(View.VISIBLE, again.findViewById(R.id.id_hook_group).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.id_hook_single).getVisibility());
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_message)).isChecked());
		// The main tabs fetch the messages not yet received only while the toggle is on.
		AccountApi.queueMessage("mode03", "Tip,Clean the filter, then the grille");
		open(new Intent(app(), MainTabHostActivity.class));
		// Gives the main tabs time to fetch; with the toggle off nothing may be stored.
		pause(1500);
		assertEquals(0, messageCount());
		((ToggleButton) again.findViewById(R.id.setting_message)).performClick();
		open(new Intent(app(), MainTabHostActivity.class));
		waitFor("the server message stored", () -> messageCount() == 1);
		Cursor c = app().getContentResolver().query(HaierProvider.Message.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals("Tip", c.getString(c.getColumnIndex("MESSAGETITLE")));
		assertEquals("Clean the filter, then the grille", c.getString(c.getColumnIndex("MESSAGECONTENTORI")));
		c.close();
	}

	static int messageCount() {
		Cursor c = app().getContentResolver().query(HaierProvider.Message.CONTENT_URI, null, null, null, null);
		try {
			// Counts every row; the cursor is closed even if getCount throws.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The about page for the locale, and the introduction's skip and start. */
	@Test
	public void aboutAndIntroduction() {
		SettingActivity s = settings("abo04");
		SettingAboutActivity about = (SettingAboutActivity) open(tap(s, R.id.setting_about));
		// The default locale gives the English about page.
		assertEquals("http://appinfo.example/public/about_en.htm",
				shadowOf((WebView) about.findViewById(R.id.setting_about_web)).getLastLoadedUrl());

		Intent intro = tap(s, R.id.setting_introduce);
		SettingIntroduceActivity first = (SettingIntroduceActivity) open(intro);
		first.findViewById(R.id.skip_btn).performClick();
		assertTrue(first.isFinishing());
		// Opening the same intent again gives a fresh introduction, which is then paged through
		// all five pages, idling after each, before the start button is checked.
		SettingIntroduceActivity second = (SettingIntroduceActivity) open(intro);
		ViewPager pager = (ViewPager) second.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i);
			idle();
		}
		View start = second.findViewById(R.id.start_Btn);
		assertTrue(start.isShown());
		start.performClick();
		assertTrue(second.isFinishing());
	}

	/** Help from settings loads the document getDoc names and keeps it; offline the kept one is shown. */
	@Test
	public void helpLoadsNewestDocumentAndKeepsIt() throws Exception {
		SettingActivity s = settings("hlp05");
		Intent help = tap(s, R.id.setting_help);
		HelpDocumentWebViewActivity online = (HelpDocumentWebViewActivity) open(help);
		// helpDoc returns the version at index 0 and the document's URL at index 1, as the checks
		// below use them.
		String[] doc = SettingsApi.helpDoc("enus");
		WebView web = (WebView) online.findViewById(R.id.help_document_webview);
		waitFor("the help document loaded", () -> doc[1].equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(doc[0], SharedPreferencesUtil.getInstance(app()).getHelpDocVersion());
		// Fetches the URL over HTTP to check that it really serves the help page.
		HttpURLConnection c = (HttpURLConnection) new URL(doc[1]).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Help</h1>"));
		}

		// With no active network, the reopened help must load the URL kept from the online visit.
		offline();
		HelpDocumentWebViewActivity off = (HelpDocumentWebViewActivity) open(help);
		assertEquals(doc[1], shadowOf((WebView) off.findViewById(R.id.help_document_webview)).getLastLoadedUrl());
	}

	/** Help from the login screen, offline with nothing kept: the toast. */
	@Test
	public void helpFromLoginOfflineWithoutDocumentToasts() {
		LoginActivity login = startApp();
		offline();
		HelpDocumentWebViewActivity help = (HelpDocumentWebViewActivity) open(tap(login, R.id.id_tv_usehelp));
		// With nothing kept and no network, no URL is loaded and the error toast is shown.
		assertNull(shadowOf((WebView) help.findViewById(R.id.help_document_webview)).getLastLoadedUrl());
		assertEquals(help.getString(R.string.http_exception_error), ShadowToast.getTextOfLatestToast());
	}

	private static void offline() {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A locale change tells the server the new language. */
	@Test
	public void localeChangeSendsLanguage() {
		settings("loc09");
		// The language sent at login in the default locale.
		assertEquals("enus", AccountApi.language("loc09"));
		Locale before = Locale.getDefault();
		try {
			// The resource qualifiers and the default Locale are both changed so they agree, then
			// the broadcast makes the app send the new language, expected as "FR".
			RuntimeEnvironment.setQualifiers("fr-rFR");
			Locale.setDefault(Locale.FRANCE);
			app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			waitFor("set_language", () -> "FR".equals(AccountApi.language("loc09")));
		} finally {
			// The default Locale is restored even if the wait fails.
			Locale.setDefault(before);
		}
	}
}
