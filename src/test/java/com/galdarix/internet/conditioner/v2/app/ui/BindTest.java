/*
 * Drives the app's device-binding flow from login to a bound device under Robolectric, then checks
 * what reached the device SDK, the phone's Wi-Fi and the account on cloud(). The helpers are
 * called in a fixed order: deviceInSetupMode makes a device reachable, fromPrompt logs a new user
 * in and reaches the search screen, and toSettings goes on through the password screen to the
 * settings screen. setUp clears DlgUtil's static dialogs and fixes the phone's location, and
 * tearDown clears the location source and the setup device, so no test sees another's dialog or
 * device. The error tests remove the device with uwtSdk.clearSetupDevice and advance the main
 * looper past a minute to reach the time-out dialogs.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.galdarix.internet.conditioner.v2.AppTestSupport;
import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Dev;
import com.galdarix.internet.conditioner.v2.app.bean.DevBind;
import com.galdarix.internet.conditioner.v2.app.common.DlgUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AccountApi;
import standin.CloudServer;

/** Binding a device from the app's start, and the errors of its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneWifi.class)
public class BindTest {
	/**
	 * Device type passed to uwtSdk.setSetupDevice, uwtSdk.getInstance and Dev.wifiType; the tests
	 * rely on all three using the same value.
	 */
	private static final String AC = "00000000000000008080000000041410";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// DlgUtil keeps its dialogs in static fields, which outlive a test; resetting both keeps
		// the DlgUtil.myDialog clicks from reaching a dialog left by an earlier test.
		ReflectionHelpers.setStaticField(DlgUtil.class, "dialog", null);
		DlgUtil.myDialog = null;
		// The phone stands in Beijing's Haidian district.
		LocationClient.setLocationSource(new BDLocation(39.96, 116.30, "北京市", "海淀区", "Zhongguancun"));
	}

	@After
	public void tearDown() {
		// The location source and the setup device are static, so undoing setUp and
		// deviceInSetupMode here keeps them from leaking into the next test.
		LocationClient.setLocationSource(null);
		uwtSdk.clearSetupDevice();
		AppTestSupport.tearDown();
	}

	/** The device in setup mode (its access point Haier-uAC), seeing the phone's home network and another. */
	private static void deviceInSetupMode(String mac) {
		// A LinkedHashMap keeps insertion order, so HomeNet is the first network reported;
		// toSettings clicks position 0 and the first test expects HomeNet in the stored config.
		Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
		seen.put("HomeNet", 80);
		seen.put("Neighbour", 35);
		// The mac is the id the tests later look up on the cloud account and in
		// app().getCurrentDev().
		uwtSdk.setSetupDevice(AC, mac, "AC", "", seen);
	}

	/** A user without devices logs in and takes up the main screen's offer to bind one: the search screen. */
	private static SelectNetWorkActivity fromPrompt(String user) {
		// A fresh account has no devices, so after logIn the main screen shows DlgUtil.myDialog
		// offering a bind, and the OK click accepts it.
		AccountApi.addAccount(cloud(), user, "pw1234");
		logIn(user, "pw1234");
		DlgUtil.myDialog.findViewById(R.id.dialog_button_ok_tv).performClick();
		return next(SelectNetWorkActivity.class);
	}

	/** Waits for the device's networks, picks the first, types its password: the settings screen. */
	private static DeviceBoundSettingActivity toSettings(SelectNetWorkActivity search) {
		ListView list = (ListView) search.findViewById(R.id.bound_lv);
		// The adapter is filled asynchronously once the phone reaches the device; two rows match
		// the two networks put in the map by deviceInSetupMode.
		waitFor("the device's networks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		// Pausing and stopping the search screen does what Android does when the password screen
		// starts over it.
		controller(search).pause().stop();
		WiFiPassWordInputActivity password = next(WiFiPassWordInputActivity.class);
		((EditText) password.findViewById(R.id.bound_sendpwd_password)).setText("homepass");
		password.findViewById(R.id.btn_next).performClick();
		return next(DeviceBoundSettingActivity.class);
	}

	private static AlertDialog latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", d);
		return d;
	}

	private static String message(AlertDialog d) {
		// String.valueOf turns a null message into "null", so a missing message fails the
		// assertEquals with a readable difference instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void bindsAnAirConditionerFromTheMainScreensOffer() {
		// phoneOn returns the WifiManager so the test can check, at the end, which network the
		// phone is left on.
		WifiManager wifi = ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		deviceInSetupMode("ACB000000001");
		DeviceBoundSettingActivity settings = toSettings(fromPrompt("bind1"));
		((EditText) settings.findViewById(R.id.bound_air_name)).setText("Study");
		settings.findViewById(R.id.btn_next).performClick();

		MainTabHostActivity main = next(MainTabHostActivity.class);
		// The configuration last sent to the device; as asserted, index 6 holds the name, 9 the
		// SSID, 10 the password and 11 the cloud host.
		String[] config = uwtSdk.getStoredDevInfo();
		assertEquals("Study", config[6]);
		assertEquals("HomeNet", config[9]);
		assertEquals("homepass", config[10]);
		assertEquals("the cloud host of the login", "iot.cloud.example", config[11]);
		// WifiInfo reports SSIDs in quotes; after configuring the device the phone must be back on
		// its home network.
		assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());
		CloudServer.Device bound = cloud().account("bind1").device("ACB000000001");
		assertEquals("Study", bound.name);
		// The bound device's city code comes from the located district set in setUp, not from
		// anything typed.
		assertEquals("the located district", "101010200", bound.city);
		assertTrue(currentTab(main) instanceof AirControlActivity);
		assertEquals("ACB000000001", app().getCurrentDev().mac);
		// The first status report shows the app reached the newly bound device.
		waitFor("the new device's first status", () -> app().getCurrentDev().hasReportedStatus());
	}

	/**
	 * Binding from the device list's "add" into the user's group: an earlier bind into that group
	 * whose upload never reached the cloud is still queued, and both devices are bound.
	 */
	@Test
	public void addingFromTheDeviceListSendsTheQueuedBindOfTheSameGroupToo() {
		// seedAccount puts one device in the group Home; the queued bind adds a second and the new
		// bind a third, hence the three devices expected at the end.
		seedAccount("bind6", "pw1234", "Home", "ACB000000060");
		Dev earlier = new Dev();
		earlier.setId("ACB000000061");
		earlier.name = "Hall";
		earlier.wifiType = AC;
		earlier.city = "101010100";
		DevBind queued = new DevBind();
		queued.groupName = "Home";
		queued.addDev(earlier);
		ArrayList<DevBind> queue = new ArrayList<DevBind>();
		queue.add(queued);
		// Saved under the user's name, the earlier bind becomes the pending upload that the next
		// bind into Home must send as well.
		SharedPreferencesUtil.getInstance(app()).saveSerializable4DevBind("bind6", queue);
		ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		deviceInSetupMode("ACB000000062");
		MainTabHostActivity main = logIn("bind6", "pw1234");
		// Tab 3 is the settings tab; its air-manage entry opens the device list, whose title right
		// button starts an add.
		showTab(main, 3).findViewById(R.id.setting_air_manage).performClick();
		next(SetAirManagerActivity.class).findViewById(R.id.title_child_right).performClick();
		// The add asks for confirmation through DlgUtil.myDialog before the search screen opens.
		DlgUtil.myDialog.findViewById(R.id.dialog_button_ok_tv).performClick();
		DeviceBoundSettingActivity settings = toSettings(next(SelectNetWorkActivity.class));
		// The settings screen preselects the user's group when the bind starts from the device
		// list.
		assertEquals("Home", ((TextView) settings.findViewById(R.id.bound_air_group_name)).getText().toString());
		settings.findViewById(R.id.btn_next).performClick();

		next(MainTabHostActivity.class);
		// One group after both binds: the queued and the new device joined Home rather than a new
		// group.
		assertEquals(1, cloud().account("bind6").groups.size());
		assertEquals(3, cloud().account("bind6").groups.get(0).devices.size());
	}

	@Test
	public void anEmptyDeviceNameIsRefused() {
		ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		deviceInSetupMode("ACB000000002");
		DeviceBoundSettingActivity settings = toSettings(fromPrompt("bind2"));
		((EditText) settings.findViewById(R.id.bound_air_name)).setText("  ");
		settings.findViewById(R.id.btn_next).performClick();

		assertEquals(settings.getString(R.string.warn_air_name_empty), message(latestAlert()));
		// The pause gives any background configuring time to run, so the check below would see it.
		pause(500);
		// An SDK device info still starting with ERROR_OK is taken as proof that no configuration
		// was sent.
		assertTrue("the device was not configured", uwtSdk.getInstance(AC).get_devInfo().startsWith("ERROR_OK"));
	}

	/** The device does not take its settings: after a minute the screen offers a retry, also after being stopped once. */
	@Test
	public void aDeviceThatDoesNotAnswerTimesOutAndRetryBindsIt() {
		ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		deviceInSetupMode("ACB000000003");
		DeviceBoundSettingActivity settings = toSettings(fromPrompt("bind3"));
		// Removing the device after the settings screen is reached makes the send wait with no
		// answer, which leads to the time-out.
		uwtSdk.clearSetupDevice();
		settings.findViewById(R.id.btn_next).performClick();
		pause(500);
		// Stopping and restarting the screen mid-wait checks that the time-out still fires after
		// onStop and onStart.
		controller(settings).pause().stop();
		controller(settings).start().resume();
		// idleFor runs the main looper's delayed messages 61 seconds ahead, just past the
		// one-minute wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

		AlertDialog timeout = latestAlert();
		assertTrue(timeout.isShowing());
		assertEquals(settings.getString(R.string.prompt_message_connect_haieruac_timeout), message(timeout));
		// The device is back before the retry, so the retried send reaches it and the bind
		// completes.
		deviceInSetupMode("ACB000000003");
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MainTabHostActivity.class);
		assertNotNull(cloud().account("bind3").device("ACB000000003"));
	}

	/** Back from the password screen, a search that finds no device ends in the time-out dialog. */
	@Test
	public void aSearchAfterReturningFromThePasswordScreenTimesOut() {
		ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		deviceInSetupMode("ACB000000004");
		SelectNetWorkActivity search = fromPrompt("bind4");
		ListView list = (ListView) search.findViewById(R.id.bound_lv);
		// Only the adapter is needed here, not the full two rows.
		waitFor("the device's networks", () -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		controller(search).pause().stop();
		// The password screen's title left button goes back; restarting the search controller does
		// the return Android would.
		next(WiFiPassWordInputActivity.class).findViewById(R.id.title_child_left).performClick();
		controller(search).start().resume();

		uwtSdk.clearSetupDevice();
		// The search screen's title right button searches again, now with no device to find.
		search.findViewById(R.id.title_child_right).performClick();
		pause(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		AlertDialog timeout = latestAlert();
		assertTrue(timeout.isShowing());
		// The search screen uses its own time-out string, different from the settings screen's.
		assertEquals(search.getString(R.string.prompt_msg_connect_haier_uac_time_out), message(timeout));
	}

	/** Leaving the search screen while it waits for the device ends the search: the device is not read later. */
	@Test
	public void leavingTheSearchStopsAskingTheDevice() {
		WifiManager wifi = ShadowPhoneWifi.phoneOn("HomeNet", "Haier-uAC");
		SelectNetWorkActivity search = fromPrompt("bind5");
		// No setup device exists in this test; the phone still joins the device's access point
		// first and the search keeps waiting there.
		waitFor("the phone on the device's network", () -> "\"Haier-uAC\"".equals(wifi.getConnectionInfo().getSSID()));
		pause(500);
		// A full back press is a down event then an up event; the first press only asks before
		// leaving.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("Back asks before leaving", search.isFinishing());
		// The negative button stays on the screen; the title left button then asks again, and the
		// positive button confirms leaving.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		search.findViewById(R.id.title_child_left).performClick();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(search.isFinishing());
		controller(search).pause().stop().destroy();
		// Leaving the search puts the phone back on its home network.
		assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());

		// The device appears only after the screen is destroyed; the four-second pause gives any
		// search still running time to read it, and app().devInfo.mac stays null only if the
		// search ended.
		deviceInSetupMode("ACB000000005");
		pause(4000);
		assertNull("the device was read after the screen had gone", app().devInfo.mac);
	}
}
