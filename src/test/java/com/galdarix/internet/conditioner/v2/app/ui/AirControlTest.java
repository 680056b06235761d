/*
 * Drives the air-control tab end to end under Robolectric. Each test seeds a cloud account with
 * groups and devices, logs in through AppTestSupport, then taps, drags and speaks through the
 * tab's own views. Results are checked in three places: the device beans held by app(), the
 * per-key state and command log kept by sockets(), and the cloud account records. waitFor polls a
 * condition while work runs, so replies from sockets and cloud are awaited rather than assumed.
 * The support methods at the end wrap clicks, seek-bar drags, dialog text, activity launches and
 * counting of sent commands.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.app;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.idle;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.logIn;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.seedAccount;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.shownDialog;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.sockets;
import static com.galdarix.internet.conditioner.v2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.AppTestSupport;
import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.widget.AirControlPage;
import com.galdarix.internet.conditioner.v2.app.widget.AirControlPageGroup;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.iflytek.ui.RecognizerDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AirApi;
import standin.CloudServer;
import standin.DeviceApi;
import standin.SleepApi;
import standin.TimingApi;

/**
 * The air-control tab (tab 0 of the main tabs) from the app's start: log in, the tab opens on
 * the account's first group, and each job runs through the tab's own views against the cloud and
 * command socket stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AirControlTest {
	/**
	 * These are city codes passed to AirApi.weather. BEIJING's weather is registered before every
	 * test; QINGDAO's is registered only in the city-change test.
	 */
	static final String BEIJING = "101010100";
	static final String QINGDAO = "101120201";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// Registering Beijing's weather here gives every login a weather answer: "Sunny",
		// temperature 30, humidity 40. Later assertions look for the "Beijing : Sunny" text and
		// the values 30 and 40%.
		AirApi.weather(BEIJING, "Beijing", "Sunny", 30, 40, "3");
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	/** Power, the four AC modes, temperature 16..30, the four winds, and a command left unanswered. */
	@Test
	public void acPowerModeTemperatureWindAndTimeOut() {
		String mac = "0A0000000101";
		seedAccount("airac01", "pw1234", "Home", mac);
		AirControlActivity tab = logInToAirTab("airac01");
		AC ac = (AC) app().getDevByMac(mac);

		// The middle title button toggles power. The wait checks both the AC bean and the socket's
		// recorded value, so the app's view and the device side agree.
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power on", () -> ac.isOn && "30e002".equals(sockets().state(mac, "20e001")));
		assertEquals(R.drawable.on, shadowOf(((ImageView) tab.findViewById(R.id.title_main_middle)).getDrawable()).getCreatedFromResId());

		View page = page(tab).findViewById(R.id.id_air_page);
		// modes and codes are parallel arrays. A tap on modes[i] must set ac.mode to i + 1 and
		// leave codes[i] in the socket under key "20e007".
		int[] modes = { R.id.id_mode_zhileng, R.id.id_mode_zhire, R.id.id_mode_chushi, R.id.id_mode_songfeng };
		String[] codes = { "30e0M2", "30e0M3", "30e0M5", "30e0M4" };
		for (int i = 0; i < modes.length; i++) {
			// These final copies let the waitFor lambda capture the values of this pass.
			final int index = i + 1;
			final String code = codes[i];
			// The mode list must be opened with the current-mode view and be visible before a mode
			// button can be tapped.
			click(page.findViewById(R.id.id_cur_mode));
			assertTrue(page.findViewById(R.id.id_mode_container).isShown());
			click(page.findViewById(modes[i]));
			waitFor("mode " + code, () -> ac.mode == index && code.equals(sockets().state(mac, "20e007")));
			// Only the first pass (ac.mode 1) runs the temperature and wind steps; the other three
			// modes only switch.
			if (index == 1) {
				// in cool mode: temperature to both ends of the bar, and the four winds
				drag(tab, page, 30);
				waitFor("30 degrees", () -> "30".equals(ac.temperature) && "30".equals(sockets().state(mac, "20e002")));
				drag(tab, page, 16);
				waitFor("16 degrees", () -> "16".equals(ac.temperature) && "16".equals(sockets().state(mac, "20e002")));
				// winds and windCodes are parallel arrays. Unlike the modes, ac.wind must equal
				// the array position w itself, starting at 0.
				int[] winds = { R.id.id_wind3, R.id.id_wind2, R.id.id_wind1, R.id.id_wind_auto };
				String[] windCodes = { "30e0W2", "30e0W3", "30e0W4", "30e0W6" };
				for (int w = 0; w < winds.length; w++) {
					final int windIndex = w;
					final String windCode = windCodes[w];
					click(page.findViewById(R.id.id_cur_wind));
					click(page.findViewById(winds[w]));
					waitFor("wind " + windCode, () -> ac.wind == windIndex && windCode.equals(sockets().state(mac, "20e004")));
				}
			}
		}
		// The wind loop ended on "30e0W6", yet after the three later mode changes the socket holds
		// "30e0W4". A later mode change therefore rewrote the wind value.
		assertEquals("fan mode sets low wind", "30e0W4", sockets().state(mac, "20e004"));

		// The device does not answer the power-off: after 30 s the time-out dialog.
		sockets().mute(mac, true);
		// try/finally unmutes the device even if a wait fails, so the socket answers again before
		// teardown.
		try {
			click(tab.findViewById(R.id.title_main_middle));
			// The muted socket still records the new value "30e001", but no report comes back, so
			// the bean keeps its earlier state.
			waitFor("the command to reach the socket", () -> sockets().state(mac, "20e001").equals("30e001"));
			// Advancing the main looper 31 seconds passes the 30-second wait the test's comment
			// names, with one second of margin.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			waitFor("the time-out dialog", () -> message(ShadowAlertDialog.getLatestAlertDialog())
					.equals(tab.getString(R.string.msg_air_operate_time_out)));
		} finally {
			sockets().mute(mac, false);
		}
		assertTrue("the page kept the state last reported", ac.isOn);
	}


	/** Purifier power, mode and wind. */
	@Test
	public void purifierPowerModeWind() {
		String mac = "0B0000000201";
		CloudServer.Group home = seedAccount("airpur1", "pw1234", "Home");
		// The purifier is added to the cloud group and then registered with the socket side, so a
		// login sees it as a member of Home.
		DeviceApi.addDevice(AppTestSupport.cloud(), home, mac, "Purifier", DeviceApi.PURIFIER);
		sockets().addDevice(mac, true);
		AirControlActivity tab = logInToAirTab("airpur1");
		Purifier pur = (Purifier) app().getDevByMac(mac);
		// For a Purifier, the current page shows id_pur_page instead of id_air_page.
		View page = page(tab).findViewById(R.id.id_pur_page);
		assertTrue("the purifier page shows", page.isShown());

		click(tab.findViewById(R.id.title_main_middle));
		// Each step checks its own socket key. The power-on step expects "221001" under key
		// "221001"; the power-off step checks key "221002".
		waitFor("power on", () -> pur.isOn && "221001".equals(sockets().state(mac, "221001")));
		click(page.findViewById(R.id.id_cur_mode));
		click(page.findViewById(R.id.id_mode_sterilizing));
		waitFor("sterilizing mode", () -> pur.mode == 1 && "321004".equals(sockets().state(mac, "22100b")));
		click(page.findViewById(R.id.id_cur_wind));
		click(page.findViewById(R.id.id_wind2));
		waitFor("middle wind", () -> pur.wind == 1 && "321002".equals(sockets().state(mac, "22100a")));
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power off", () -> !pur.isOn && "221002".equals(sockets().state(mac, "221002")));
	}

	/** A member icon and a swipe switch device and group, each queried once; group control reaches every member. */
	@Test
	public void switchDeviceAndGroupThenControlTheGroup() {
		String mac1 = "0C0000000301", mac2 = "0C0000000302", mac3 = "0C0000000303";
		// Seeding the same user twice adds a second group. The account then holds Home with two
		// devices and Office with one.
		seedAccount("airgrp1", "pw1234", "Home", mac1, mac2);
		seedAccount("airgrp1", "pw1234", "Office", mac3);
		AirControlActivity tab = airTab(logIn("airgrp1", "pw1234"));
		// logIn is used here without logInToAirTab, so the test itself waits for the first
		// device's reply.
		waitFor("the first device's status", () -> app().getDevByMac(mac1).hasReportedStatus());

		LinearLayout members = (LinearLayout) tab.findViewById(R.id.air_members);
		assertEquals("one icon per member of Home", 2, members.getChildCount());
		// Tapping the second member icon changes curDevMac at once; the status reply comes later.
		click(members.getChildAt(1).findViewById(R.id.id_iv_air_member));
		assertEquals(mac2, app().curDevMac);
		waitFor("the second device's status", () -> app().getDevByMac(mac2).hasReportedStatus());
		// The status query is the text that queries() counts. Being the last command to mac2, it
		// shows that a query went out on this switch.
		assertEquals("60e0ZZ,END", lastCommand(mac2));
		View ten = page(tab).findViewById(R.id.gif_ten), bit = page(tab).findViewById(R.id.gif_bit);
		// Both drawable ids are joined with a comma, so one assertion covers the tens and units
		// digits. By the message, num200 and num700 show 27.
		assertEquals("its room temperature, 27", R.drawable.num200 + "," + R.drawable.num700,
				shadowOf(ten.getBackground()).getCreatedFromResId() + "," + shadowOf(bit.getBackground()).getCreatedFromResId());

		// setCurrentItem with smoothScroll false moves straight to the Office page. idle then runs
		// the posted page-change work.
		pages(tab).getChild1().setCurrentItem(1, false);
		idle();
		assertEquals("Office", ((Button) tab.findViewById(R.id.title_main_right)).getText().toString());
		assertEquals(mac3, app().curDevMac);
		waitFor("the third device's status", () -> app().getDevByMac(mac3).hasReportedStatus());

		pages(tab).getChild1().setCurrentItem(0, false);
		idle();
		assertEquals("the group keeps its selected device", mac2, app().curDevMac);
		// The group-control flag is saved before the power tap, so that tap goes to both Home
		// members.
		SharedPreferencesUtil.getInstance(app()).saveIsControlByGroup(true);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("both members on", () -> app().getDevByMac(mac1).isOn && app().getDevByMac(mac2).isOn);
		assertEquals("30e002", sockets().state(mac1, "20e001"));
		assertEquals("30e002", sockets().state(mac2, "20e001"));
		// mac3 still holds "30e001" under the power key, the value it had before the tap.
		assertEquals("Office is not touched", "30e001", sockets().state(mac3, "20e001"));
	}

	/** Cloud mode, its dialog, and from it a new city (country, province, city), then its weather. */
	@Test
	public void cloudModeThenChangeCity() {
		String mac = "0D0000000401";
		seedAccount("aircloud1", "pw1234", "Home", mac);
		// Qingdao's weather must exist before the city change, so the reminder after it can show
		// "Qingdao : Cloudy".
		AirApi.weather(QINGDAO, "Qingdao", "Cloudy", 24, 60, "2");
		AirControlActivity tab = logInToAirTab("aircloud1");
		AC ac = (AC) app().getDevByMac(mac);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power on", () -> ac.isOn);
		View page = page(tab).findViewById(R.id.id_air_page);
		click(page.findViewById(R.id.id_cur_mode));
		click(page.findViewById(R.id.id_mode_zhileng));
		waitFor("cool mode", () -> ac.mode == 1);

		click(page.findViewById(R.id.id_cur_mode));
		click(page.findViewById(R.id.id_mode_cloud));
		String title = tab.getString(R.string.string_air_status_mode_auto);
		// The one-element array lets the lambda store the dialog it matched, for use after the
		// wait.
		AlertDialog[] cloudDialog = new AlertDialog[1];
		waitFor("the cloud-mode dialog", () -> title.equals(title(cloudDialog[0] = ShadowAlertDialog.getLatestAlertDialog())));
		assertTrue(app().isInCloud(mac));
		// With Beijing at 30 degrees, cloud mode leaves "30e0M2", the cool value from the mode
		// loop above, and temperature "26" on the socket.
		assertEquals("hot in Beijing: the cloud cools", "30e0M2", sockets().state(mac, "20e007"));
		assertEquals("26", sockets().state(mac, "20e002"));

		// The positive button starts SelectCityActivity for a result. Robolectric only records
		// that start, so the test builds that activity from the recorded intent.
		click(cloudDialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
		ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), request.intent.getComponent().getClassName());
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup().get();
		// pick matches any of the given names, case-insensitively, so each level works with either
		// the Chinese or the pinyin row text.
		pick(select, "中国", "China");
		pick(select, "山东省", "Shandong");
		pick(select, "青岛市", "Qingdao");
		assertTrue(select.isFinishing());
		// The tab gets the picker's result code and intent by hand, as the system would deliver
		// them.
		shadowOf(tab).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor("the weather of the new city", () -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Qingdao : Cloudy"));
		assertEquals(QINGDAO, ac.city);
		// The new city is stored both on the bean and on the cloud account's device record.
		assertEquals(QINGDAO, AppTestSupport.cloud().account("aircloud1").device(mac).city);
	}

	/** In Chinese, the weather reminder with humidity, the nearby temperature and the timer flag on the page. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void weatherNearbyTemperatureAndTimerFlag() {
		String mac = "0E0000000501";
		seedAccount("airwx1", "pw1234", "Home", mac);
		// The timing task is seeded on the cloud before login, so the device arrives with timingOn
		// set and the page can show its timer icon.
		TimingApi.addTask(AppTestSupport.cloud(), "airwx1", mac, "07:30", "20e001:30e002", "1,2,3,4,5", "START");
		AirControlActivity tab = airTab(logIn("airwx1", "pw1234"));
		AC ac = (AC) app().getDevByMac(mac);
		waitFor("the weather reminder", () -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Beijing : Sunny"));
		// The 40 registered in setUp appears as "40%." at the end of the reminder.
		assertTrue("humidity for a city of the Chinese table", message(ShadowAlertDialog.getLatestAlertDialog()).endsWith("40%."));
		waitFor("the status query's answer", ac::hasReportedStatus);
		View page = page(tab).findViewById(R.id.id_air_page);
		waitFor("the nearby temperature", () -> page.findViewById(R.id.id_ll_xiaoquwendu).isShown());
		// "30" is the Beijing temperature registered in setUp.
		assertEquals("30", ((TextView) page.findViewById(R.id.id_tv_xiaoquwendu)).getText().toString());
		assertTrue(ac.timingOn);
		assertTrue("the timer icon", page.findViewById(R.id.id_ll_addition_func).findViewWithTag("timing") != null);
	}

	/** In Chinese, where air-quality messages are shown, an alarm is stored, counted and shown, its clearing removes it; a server message is stored and notified. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void alarmsAndServerMessages() {
		String mac = "0F0000000601";
		seedAccount("airwarn1", "pw1234", "Home", mac);
		// The server message M0002 is registered with its title and body, so a later push naming
		// M0002 can be resolved to "Air quality:Poor outdoors".
		AirApi.message("M0002", 0, "Air quality", "Poor outdoors");
		AirControlActivity tab = logInToAirTab("airwarn1");
		Button badge = (Button) tab.findViewById(R.id.air_warn_num);

		sockets().pushAlarm(mac, "50e002");
		// waitForActivity consumes started intents until it finds AirWarnDialog. The title extra
		// is the fault title string.
		Intent warn = waitForActivity(AirWarnDialog.class);
		assertEquals(tab.getString(R.string.string_prompt_title_air_fault), warn.getStringExtra("title"));
		assertEquals(1, alarmRows(mac));
		assertTrue(badge.isShown());
		assertEquals("1", badge.getText().toString());
		// isGloableShown reports the mask laid over the pages while a fault is present.
		assertTrue("the fault mask", pages(tab).isGloableShown());
		// The alarm is answered by a "20e0ZX,END" frame to the same device.
		waitFor("the alarm's acknowledgement", () -> "20e0ZX,END".equals(lastCommand(mac)));

		// An alarm push with no codes clears the fault. The stored row and the badge must both go.
		sockets().pushAlarm(mac);
		waitFor("the alarm cleared", () -> alarmRows(mac) == 0 && !badge.isShown());

		// The push text is the message id and the mac, joined by a comma.
		sockets().pushMessage("M0002," + mac);
		waitFor("the message dialog", () -> "Air quality:Poor outdoors".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The selection binds the title as an argument. A count of 1 shows the message was stored
		// once.
		Cursor c = app().getContentResolver().query(HaierProvider.Message.CONTENT_URI, null, "MESSAGETITLE=?",
				new String[] { "Air quality" }, null);
		assertEquals("the message is stored", 1, c.getCount());
		c.close();
	}

	/** The group editor renames a group, moves a device into it, dissolves it; the tail page makes a new group. */
	@Test
	public void groupEditor() {
		String mac1 = "100000000701", mac2 = "100000000702", mac3 = "100000000703";
		seedAccount("airedit1", "pw1234", "Home", mac1, mac2);
		seedAccount("airedit1", "pw1234", "Office", mac3);
		AirControlActivity tab = logInToAirTab("airedit1");
		CloudServer.Account account = AppTestSupport.cloud().account("airedit1");

		// The right title button, which shows the group name, opens the group editor for the
		// current group.
		click(tab.findViewById(R.id.title_main_right));
		AirControlWarnActivity editor = AppTestSupport.next(AirControlWarnActivity.class);
		EditText name = (EditText) editor.findViewById(R.id.group_name);
		assertEquals("Home", name.getText().toString());
		name.setText("Living");
		click(editor.findViewById(R.id.title_child_right));
		waitFor("the rename", () -> app().getGroupByName("Living") != null);
		assertEquals("Living", account.groups.get(0).name);

		// Tapping mac3's tile moves it into the edited group. Office is left empty and must vanish
		// both locally and on the cloud.
		click(editor.findViewById(R.id.airs).findViewWithTag(mac3).findViewById(R.id.air_bg));
		waitFor("the move", () -> app().gloableGroupList.size() == 1 && app().getGroupByName("Living").size() == 3);
		assertEquals("the emptied group is gone", 1, account.groups.size());
		assertEquals(3, account.groups.get(0).devices.size());

		click(editor.findViewById(R.id.group_delete));
		waitFor("the dissolving", editor::isFinishing);
		// After dissolving, the group keeps a record whose id is empty on both the cloud and the
		// app side.
		assertEquals("", account.groups.get(0).id);
		assertEquals("", app().gloableGroupList.get(0).getId());
		waitFor("the group switched off", () -> "30e001".equals(sockets().state(mac1, "20e001")));

		// The editor finished, so the tab is resumed through its controller before its pages are
		// used again.
		AppTestSupport.controller(tab).resume();
		AirControlPageGroup pages = pages(tab);
		// The last page, at count minus one, is the tail page that holds the add-new-group button.
		pages.getChild1().setCurrentItem(pages.getChild1().getAdapter().getCount() - 1, false);
		idle();
		click(pages.findViewById(R.id.add_new_group));
		editor = AppTestSupport.next(AirControlWarnActivity.class);
		((EditText) editor.findViewById(R.id.group_name)).setText("Bedroom");
		// In the new editor, tapping mac1's tile creates "Bedroom" with mac1 as its only member.
		// On the cloud it becomes the second group.
		click(editor.findViewById(R.id.airs).findViewWithTag(mac1).findViewById(R.id.air_bg));
		waitFor("the new group", () -> app().getGroupByName("Bedroom") != null && app().getGroupByName("Bedroom").size() == 1);
		assertEquals(2, account.groups.size());
		assertEquals("Bedroom", account.groups.get(1).name);
		assertEquals(mac1, account.groups.get(1).devices.get(0).mac);
	}

	/** Every extra-function toggle sends its command; the sleep curves there, and switching them off. */
	@Test
	public void additionalFunctionsAndSleepCurves() {
		String mac = "110000000801", pur = "110000000802";
		CloudServer.Group home = seedAccount("airadd1", "pw1234", "Home", mac);
		DeviceApi.addDevice(AppTestSupport.cloud(), home, pur, "Purifier", DeviceApi.PURIFIER);
		sockets().addDevice(pur, true);
		// A running sleep curve with id "1" is seeded, so the extra-function screen opens with its
		// curve toggle checked.
		SleepApi.run("airadd1", mac, "1");
		AirControlActivity tab = logInToAirTab("airadd1");
		AC ac = (AC) app().getDevByMac(mac);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power on", () -> ac.isOn);

		// The left title button opens AdditionalActivity for the current device.
		click(tab.findViewById(R.id.title_main_left));
		AdditionalActivity extra = AppTestSupport.next(AdditionalActivity.class);
		ListView curves = (ListView) extra.findViewById(R.id.additional_curve_list);
		// The list must hold more than one row, and the map must mark curve "1" as running.
		waitFor("the sleep curves", () -> curves.getAdapter().getCount() > 1 && Boolean.TRUE.equals(app().allSleepLineMap.get("1")));
		assertTrue(((ToggleButton) extra.findViewById(R.id.sleep_curve)).isChecked());
		// toggles, keys and flags are parallel nine-entry arrays. Tap i must leave "30e002" under
		// keys[i] and set the bean field read by flags[i].
		int[] toggles = { R.id.health_hook, R.id.newwind_hook, R.id.heat_hook, R.id.lock_hook, R.id.updownswing_hook,
				R.id.leftrightswing_hook, R.id.cleaning_hook, R.id.humi_hook, R.id.moveperson_hook };
		String[] keys = { "20e00c", "20e00d", "20e00b", "20e00o", "20e005", "20e006", "20e00a", "20e00e", "20e00q" };
		java.util.List<java.util.function.BooleanSupplier> flags = java.util.Arrays.asList(() -> ac.health, () -> ac.oxygen,
				() -> ac.elecHeating, () -> ac.elecLock, () -> ac.tBExhaust, () -> ac.lRExhaust, () -> ac.selfClean,
				() -> ac.humidificationSwith, () -> ac.moving);
		for (int i = 0; i < toggles.length; i++) {
			final String key = keys[i];
			final java.util.function.BooleanSupplier flag = flags.get(i);
			// each command carries the whole state the app knows, so the next waits for this report
			click(extra.findViewById(toggles[i]));
			waitFor(key + " on", () -> "30e002".equals(sockets().state(mac, key)) && flag.getAsBoolean());
		}

		// Tapping the checked toggle again stops the curve on the sleep service and hides the
		// curve list.
		click(extra.findViewById(R.id.sleep_curve));
		waitFor("the curve stopped", () -> SleepApi.running("airadd1", mac).isEmpty() && !curves.isShown());
		// Finishing the screen and idling returns to the tab before the member icons are used.
		extra.finish();
		idle();

		LinearLayout members = (LinearLayout) tab.findViewById(R.id.air_members);
		// The second member is the purifier, because it was added to Home after the seeded AC.
		click(members.getChildAt(1).findViewById(R.id.id_iv_air_member));
		Purifier p = (Purifier) app().getDevByMac(pur);
		waitFor("the purifier's status", p::hasReportedStatus);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("purifier on", () -> p.isOn);
		click(tab.findViewById(R.id.title_main_left));
		extra = AppTestSupport.next(AdditionalActivity.class);
		click(extra.findViewById(R.id.pur_humi_hook));
		waitFor("humidifier on", () -> "221007".equals(sockets().state(pur, "221007")) && p.jiashiOn);
		click(extra.findViewById(R.id.child_lock_hook));
		waitFor("child lock on", () -> "221005".equals(sockets().state(pur, "221005")) && p.tongsuoOn);
		click(extra.findViewById(R.id.pur_leftrightswing_hook));
		// The swing step checks only the socket value; no bean flag is read for it.
		waitFor("swing on", () -> "321002".equals(sockets().state(pur, "221009")));
	}

	/** The sleep icon opens the running curves with the point they have reached; the timer icon leads to tab 1. */
	@Test
	public void sleepPopupAndTimerShortcut() {
		String mac = "120000000901";
		seedAccount("airpop1", "pw1234", "Home", mac);
		SleepApi.run("airpop1", mac, "1");
		TimingApi.addTask(AppTestSupport.cloud(), "airpop1", mac, "07:30", "20e001:30e002", "1,2,3,4,5", "START");
		MainTabHostActivity main = logIn("airpop1", "pw1234");
		AirControlActivity tab = airTab(main);
		waitFor("the status query's answer", () -> current().hasReportedStatus());
		View page = page(tab).findViewById(R.id.id_air_page);
		waitFor("the sleep icon", () -> page.findViewById(R.id.id_sleep_curve).isShown());

		click(page.findViewById(R.id.id_sleep_curve));
		MainPopupActivity popup = AppTestSupport.next(MainPopupActivity.class);
		ListView lines = (ListView) popup.findViewById(R.id.main_sleep_lv);
		waitFor("the running curve", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		// The curve's current point must fall on a whole or half hour, HH:00 or HH:30.
		assertTrue("the point reached now", app().mainSleepLine.get(0).getTime().matches("\\d\\d:[03]0"));
		click(popup.findViewById(R.id.main_sleep_curve));
		assertTrue(popup.isFinishing());

		// The timer icon found by its "timing" tag switches the main tab host to tab 1.
		click(page.findViewById(R.id.id_ll_addition_func).findViewWithTag("timing"));
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	/** In Chinese, the spoken phrase goes to the voice server, its command to the device, and the reply is spoken and shown. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void voiceControl() {
		String mac = "130000001001";
		seedAccount("airvoice1", "pw1234", "Home", mac);
		AirControlActivity tab = logInToAirTab("airvoice1");
		AC ac = (AC) app().getDevByMac(mac);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power on", () -> ac.isOn);
		View page = page(tab).findViewById(R.id.id_air_page);
		TextView panel = (TextView) page.findViewById(R.id.tv_voice_welcom);

		// The first tap on the voice button plays the welcome text in the panel instead of opening
		// the recognizer.
		click(page.findViewById(R.id.id_voice));
		waitFor("the welcome spoken", () -> panel.isShown() && panel.getText().toString().equals(tab.getString(R.string.voice_welcom)));
		// The welcome is over when the panel hides and the voice button takes clicks again. Only
		// then does the second tap open the recognizer.
		waitFor("the welcome over", () -> !panel.isShown() && page.findViewById(R.id.id_voice).isClickable());

		click(page.findViewById(R.id.id_voice));
		Dialog recognizer = shownDialog(RecognizerDialog.class);
		assertNotNull(recognizer);
		say(recognizer, "制冷");
		// The spoken phrase must end with ac.mode 1 and "30e0M2" under the mode key.
		waitFor("the command done", () -> ac.mode == 1 && "30e0M2".equals(sockets().state(mac, "20e007")));
		// cool mode also turns electric heating off: two settings, so the common reply
		String reply = tab.getString(R.string.cmd_exe_result_set_success);
		waitFor("the reply spoken and shown", () -> panel.isShown() && reply.equals(panel.getText().toString()));
	}

	/** AirChartActivity, started by an explicit intent, opens with its layouts and its chart. */
	@Test
	public void chartOpensByExplicitIntent() {
		String mac = "140000001101";
		seedAccount("airchart1", "pw1234", "Home", mac);
		logIn("airchart1", "pw1234");
		waitFor("the status query's answer", () -> current().hasReportedStatus());
		// AppTestSupport.open starts the chart screen directly from an explicit intent, not
		// through the tab.
		AirChartActivity chart = (AirChartActivity) AppTestSupport.open(new Intent(app(), AirChartActivity.class));
		ListView list = (ListView) chart.findViewById(R.id.chart_lv);
		waitFor("the chart", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(chart.findViewById(R.id.mark_day).isShown());
	}

	// ------------------------------------------------------------------- rules the jobs rest on

	/** Tapping a member remembers that member, not the group's last one, for the energy tab. */
	@Test
	public void selectedMemberIsRememberedForEnergy() {
		String mac1 = "150000000001", mac2 = "150000000002";
		seedAccount("airf7", "pw1234", "Home", mac1, mac2);
		AirControlActivity tab = logInToAirTab("airf7");
		LinearLayout members = (LinearLayout) tab.findViewById(R.id.air_members);
		// Tapping the first member stores mac1 as the energy selection, keyed by the logged-in
		// user name.
		click(members.getChildAt(0).findViewById(R.id.id_iv_air_member));
		assertEquals(mac1, SharedPreferencesUtil.getInstance(app()).getEnergySelectAir(app().user.getUserName()));
	}

	/** A rename to the name of another group is refused by the cloud; the editor says why and keeps the old name. */
	@Test
	public void renameToATakenNameIsRefused() {
		seedAccount("airname1", "pw1234", "Home", "160000000001");
		seedAccount("airname1", "pw1234", "Office", "160000000002");
		AirControlActivity tab = logInToAirTab("airname1");
		click(tab.findViewById(R.id.title_main_right));
		AirControlWarnActivity editor = AppTestSupport.next(AirControlWarnActivity.class);
		EditText name = (EditText) editor.findViewById(R.id.group_name);
		name.setText("Office");
		click(editor.findViewById(R.id.title_child_right));
		// The cloud refuses the duplicate name. The editor then shows error_double_class_name.
		waitFor("the refusal", () -> editor.getString(R.string.error_double_class_name).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// The old name is kept in three places: the editor field, the local group list and the
		// cloud account.
		assertEquals("Home", name.getText().toString());
		assertEquals("Home", app().gloableGroupList.get(0).getGroupName());
		assertEquals("Home", AppTestSupport.cloud().account("airname1").groups.get(0).name);
	}

	/** A temperature the device does not confirm goes back to the last one it reported. */
	@Test
	public void unconfirmedTemperatureIsRolledBack() {
		String mac = "170000000001";
		seedAccount("airtemp1", "pw1234", "Home", mac);
		AirControlActivity tab = logInToAirTab("airtemp1");
		AC ac = (AC) app().getDevByMac(mac);
		click(tab.findViewById(R.id.title_main_middle));
		waitFor("power on", () -> ac.isOn);
		View page = page(tab).findViewById(R.id.id_air_page);
		SeekBar bar = (SeekBar) page.findViewById(android.R.id.progress);
		sockets().mute(mac, true);
		try {
			// With the socket muted, the drag to 30 gets no report. After the time-out, the bean
			// and the bar go back to 26.
			drag(tab, page, 30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			waitFor("the time-out dialog", () -> message(ShadowAlertDialog.getLatestAlertDialog())
					.equals(tab.getString(R.string.msg_air_operate_time_out)));
		} finally {
			sockets().mute(mac, false);
		}
		assertEquals("26", ac.temperature);
		// The bar's progress is temperature minus 16, so 26 gives 10.
		assertEquals(26 - 16, bar.getProgress());
	}

	/** A spoken command other than power-on is refused while the AC is off; nothing is sent. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void voiceCommandRefusedWhileOff() {
		String mac = "180000000001";
		seedAccount("airvoice2", "pw1234", "Home", mac);
		AirControlActivity tab = logInToAirTab("airvoice2");
		View page = page(tab).findViewById(R.id.id_air_page);
		// Marking the first click done makes the single tap open the recognizer at once, skipping
		// the welcome step seen in voiceControl.
		SharedPreferencesUtil.getInstance(app()).saveIsFirstClick();
		// The command count taken before the tap must stay unchanged. The mode key must keep its
		// seeded "30e0M1".
		int sent = sockets().commands().size();
		click(page.findViewById(R.id.id_voice));
		say(shownDialog(RecognizerDialog.class), "制冷");
		waitFor("the refusal", () -> tab.getString(R.string.string_warning_illegal_oper_cmd)
				.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertEquals(sent, sockets().commands().size());
		assertEquals("30e0M1", sockets().state(mac, "20e007"));
	}

	/** A device the server reports offline is marked so and takes no command. */
	@Test
	public void offlineDeviceTakesNoCommand() {
		String mac = "190000000001";
		seedAccount("airoff1", "pw1234", "Home", mac);
		AirControlActivity tab = logInToAirTab("airoff1");
		// The server push is the text "offline" followed by the mac.
		sockets().pushMessage("offline" + mac);
		waitFor("the offline mark", () -> tab.getString(R.string.string_air_status_online_none)
				.equals(((TextView) tab.findViewById(R.id.air_members).findViewWithTag(mac)).getText().toString()));
		assertTrue(page(tab).findViewById(R.id.id_air_page).findViewById(R.id.iv_offline).isShown());
		int sent = sockets().commands().size();
		// performClick is called directly, without click's assertion that the view handled the
		// tap.
		tab.findViewById(R.id.title_main_middle).performClick();
		// The half-second pause leaves time for a command to be sent, if the app were to send one.
		AppTestSupport.pause(500);
		assertEquals(sent, sockets().commands().size());
	}

	/** In group control a status query goes to the shown member only, and that member's reply ends the wait. */
	@Test
	public void groupControlQueryEndsOnTheMembersReply() {
		String mac1 = "1A0000000001", mac2 = "1A0000000002";
		seedAccount("airgrpq1", "pw1234", "Home", mac1, mac2);
		AirControlActivity tab = logInToAirTab("airgrpq1");
		// isCanOper on the second member means its socket is ready before the group flag and the
		// tap.
		waitFor("the second member's socket", () -> app().getDevByMac(mac2).isCanOper());
		SharedPreferencesUtil.getInstance(app()).saveIsControlByGroup(true);
		click(((LinearLayout) tab.findViewById(R.id.air_members)).getChildAt(1).findViewById(R.id.id_iv_air_member));
		waitFor("the second member's status", () -> app().getDevByMac(mac2).hasReportedStatus());
		// The progress dialog must close once the shown member replies, even in group control.
		waitFor("the end of the wait", () -> shownDialog(ProgressDialog.class) == null);
	}

	/** A query cancelled on its progress dialog stops waiting, so the next visit to the member queries again. */
	@Test
	public void cancelledQueryLetsTheNextOneThrough() {
		String mac1 = "1B0000000001", mac2 = "1B0000000002";
		seedAccount("aircancel1", "pw1234", "Home", mac1, mac2);
		AirControlActivity tab = logInToAirTab("aircancel1");
		waitFor("the second member's socket", () -> app().getDevByMac(mac2).isCanOper());
		LinearLayout members = (LinearLayout) tab.findViewById(R.id.air_members);
		// Muted, mac2 records the query but never answers it, so its progress dialog stays up
		// until it is cancelled.
		sockets().mute(mac2, true);
		try {
			click(members.getChildAt(1).findViewById(R.id.id_iv_air_member));
			waitFor("the query", () -> queries(mac2) == 1);
			click(shownDialog(ProgressDialog.class).findViewById(R.id.tv_cancel));
			AppTestSupport.settle();
			// Leaving for member 0 and coming back to member 1 must send a second query. A count
			// of 2 shows the cancelled one no longer blocks.
			click(members.getChildAt(0).findViewById(R.id.id_iv_air_member));
			click(members.getChildAt(1).findViewById(R.id.id_iv_air_member));
			waitFor("a second query", () -> queries(mac2) == 2);
			click(shownDialog(ProgressDialog.class).findViewById(R.id.tv_cancel));
		} finally {
			sockets().mute(mac2, false);
		}
	}

	// ------------------------------------------------------------------------------------ support

	/** Logs in (password pw1234) and waits on the air tab for the answer to the current device's status query. */
	static AirControlActivity logInToAirTab(String user) {
		// The fixed password "pw1234" matches every seedAccount call in this class.
		AirControlActivity tab = airTab(logIn(user, "pw1234"));
		waitFor("the status query's answer", () -> current().hasReportedStatus());
		return tab;
	}

	/** The tab the main tabs open on, after the login. */
	static AirControlActivity airTab(MainTabHostActivity main) {
		return (AirControlActivity) AppTestSupport.currentTab(main);
	}

	static AirControlPageGroup pages(AirControlActivity tab) {
		return (AirControlPageGroup) tab.findViewById(R.id.air_control_page_group);
	}

	static AirControlPage page(AirControlActivity tab) {
		// The current page is whichever child page the page group is showing.
		return pages(tab).getCurrentChildPage();
	}

	static void click(View v) {
		// The test fails unless the view handled the click. idle then runs the work the click
		// posted.
		assertTrue("clickable " + v, v.performClick());
		idle();
	}

	/** Drags the temperature bar (a tap on the digits shows it) to t degrees. */
	static void drag(AirControlActivity tab, View page, int t) {
		SeekBar bar = (SeekBar) page.findViewById(android.R.id.progress);
		// The bar stays hidden until the temperature digits are tapped. The drag opens it only
		// when needed.
		if (!bar.isShown()) {
			click(page.findViewById(R.id.id_layout_temperature));
		}
		assertTrue("the temperature bar shows", bar.isShown());
		// The listener is driven by hand through start, change and stop, as a user drag would do.
		// onProgressChanged is passed fromUser true, unlike the callback setProgress makes. For t
		// = 30, the progress is 14.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(t - 16);
		l.onProgressChanged(bar, t - 16, true);
		l.onStopTrackingTouch(bar);
		idle();
	}

	static String message(AlertDialog d) {
		// A missing dialog or message gives "", so waits can call equals or startsWith without
		// null checks.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	static Device current() {
		return app().getCurrentDev();
	}

	/** Types the phrase into the recognizer (the speech stand-in takes it typed) and taps OK. */
	static void say(Dialog recognizer, String phrase) {
		// The OK button is found by its text, and the input is the first EditText in a depth-first
		// walk of the window.
		View root = recognizer.getWindow().getDecorView();
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		root.findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
		EditText input = (EditText) first(root, EditText.class);
		input.setText(phrase);
		click(found.get(0));
	}

	/**
	 * The search is a depth-first, pre-order walk that returns the first view of the class, or
	 * null if none is found.
	 */
	private static View first(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = first(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the app to start an activity of this class; returns its intent. */
	static Intent waitForActivity(Class<?> cls) {
		// getNextStartedActivity removes each intent it returns. Starts of other classes seen
		// while waiting are dropped. The array carries the match out of the lambda.
		Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName() + " started", () -> {
			Intent i = shadowOf(app()).getNextStartedActivity();
			if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The alarm rows stored for a device. */
	static int alarmRows(String mac) {
		// Alarm rows are the stored messages with MESSAGETYPE "1" for this mac.
		Cursor c = app().getContentResolver().query(HaierProvider.Message.CONTENT_URI, null, "MESSAGETYPE=? AND MAC=?",
				new String[] { "1", mac }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String title(AlertDialog d) {
		return d == null || shadowOf(d).getTitle() == null ? "" : shadowOf(d).getTitle().toString();
	}

	/** The text of the last command the app sent to this device. */
	static String lastCommand(String mac) {
		// The method walks the whole command log and keeps the last matching frame. It returns
		// null if nothing was sent to this mac.
		String last = null;
		for (uwtSdk.Frame f : sockets().commands()) {
			if (f.mac.equals(mac)) {
				last = f.text();
			}
		}
		return last;
	}

	/** The status queries the app sent to this device. */
	static int queries(String mac) {
		// Only frames whose text is exactly "60e0ZZ,END" count, so other commands to the same
		// device are ignored.
		int n = 0;
		for (uwtSdk.Frame f : sockets().commands()) {
			if (f.mac.equals(mac) && "60e0ZZ,END".equals(f.text())) {
				n++;
			}
		}
		return n;
	}

	/** Taps the row of the city list whose name holds one of these (the English names are pinyin). */
	static void pick(SelectCityActivity select, String... names) {
		// Each row view is built through the adapter's getView, so rows off-screen are checked
		// too. The first row whose text contains any name, ignoring case, is clicked. For "青岛市" or
		// "Qingdao", the Qingdao row matches. If no row matches, an AssertionError gives the row
		// count.
		ListView list = (ListView) select.findViewById(R.id.select_city_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.selectcity_itemtext)).getText().toString();
			boolean match = false;
			for (String name : names) {
				match |= text.toLowerCase().contains(name.toLowerCase());
			}
			if (match) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + java.util.Arrays.toString(names) + " in " + list.getAdapter().getCount() + " rows");
	}
}
