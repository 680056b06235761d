/*
 * Exercises the timer tab end to end. Each test seeds an account, its devices and its timer tasks
 * in the cloud, then logs in through timingTab and waits until the lists hold as many rows as the
 * cloud has tasks. It then clicks title-bar buttons, row switches, form wheels and device boxes,
 * and checks both the rows shown and the tasks stored in the cloud. Cloud replies arrive
 * asynchronously, so outcomes are awaited with waitFor, while pending view work is flushed with
 * idle(). The static device lists of TimingDetailDataCenter are the one state shared across tests,
 * so they are emptied before each one.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.widget.CustomCheckItem;
import com.galdarix.internet.conditioner.v2.app.widget.CustomTimingDetailView;
import com.galdarix.internet.conditioner.v2.app.widget.picker.WheelView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.DeviceApi;
import standin.TimingApi;

/** The timer tab (MainTabHostActivity tab 1): list, switch, delete, add and edit weekly timers. */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {
	/**
	 * Passed verbatim to addTask and compared verbatim with saved tasks; the list test expects a
	 * row made from this command to show the temperature "25".
	 */
	private static final String COOL_25_AUTO = "20e001:30e002,20e007:30e0M2,20e002:5053,20e004:30e0W6,END";
	/**
	 * Every purifier test expects an "on" purifier timer, new or edited, to be stored with exactly
	 * this command.
	 */
	private static final String PURIFIER_ON = "221001:221001,END";

	@Before
	public void before() {
		setUp();
		// As in a new process: the form's device lists are statics, which outlive one test's app.
		CustomTimingDetailView.TimingDetailDataCenter.mMacs_kt.clear();
		CustomTimingDetailView.TimingDetailDataCenter.mMacs_jhq.clear();
	}

	@After
	public void after() {
		tearDown();
	}

	/** Both sections (Chinese locale), each row with its time, settings, days, devices and switch. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void listShowsAirConditionerAndPurifierTimers() {
		CloudServer.Group home = seedAccount("tlist", "pw1234", "Home", "AC0000000111");
		DeviceApi.addDevice(cloud(), home, "PU0000000111", "Pure 1", DeviceApi.PURIFIER);
		// Arguments are account, mac, time, command, period and status; the test expects period
		// "1,3" to read as Monday, Wednesday, and a null period to read as a one-time timer.
		TimingApi.addTask(cloud(), "tlist", "AC0000000111", "07:30", COOL_25_AUTO, "1,3", "START");
		TimingApi.addTask(cloud(), "tlist", "PU0000000111", "22:05", PURIFIER_ON, null, "STOP");
		// Returns only once the two lists together show both seeded timers.
		TimingActivity t = timingTab("tlist", "pw1234");

		// Air-conditioner rows are in list2 and purifier rows are in list, here and in every other
		// test.
		View ac = row(t, R.id.list2, 0);
		assertEquals("07:30", text(ac, R.id.txtTime));
		assertEquals("25", text(ac, R.id.txtTempratrue));
		assertEquals(View.VISIBLE, ac.findViewById(R.id.imgZone).getVisibility());
		assertEquals(t.getString(R.string.timing_detail_label_timing_repeat) + t.getString(R.string.string_monday) + ","
				+ t.getString(R.string.string_wednesday), text(ac, R.id.txtWeekDay));
		assertEquals(t.getString(R.string.timing_label_for) + "AC 0111", text(ac, R.id.txtFor));
		// A task stored as START shows its switch on, and the STOP task below shows it off.
		assertTrue(((ToggleButton) ac.findViewById(R.id.toggleButton)).isChecked());

		View pur = row(t, R.id.list, 0);
		assertEquals(View.VISIBLE, t.findViewById(R.id.tv_pur_title).getVisibility());
		assertEquals("22:05", text(pur, R.id.txtTime));
		assertEquals(t.getString(R.string.timing_detail_label_timing_repeat) + t.getString(R.string.single),
				text(pur, R.id.txtWeekDay));
		assertEquals(t.getString(R.string.timing_label_for) + "Pure 1", text(pur, R.id.txtFor));
		assertFalse(((ToggleButton) pur.findViewById(R.id.toggleButton)).isChecked());
	}

	/** Switching a timer off reaches the cloud, and the air-control page's timer flag follows. */
	@Test
	public void switchingTimerOffStopsItAndClearsDeviceTimerFlag() {
		seedAccount("tswitch", "pw1234", "Home", "AC0000000121");
		TimingApi.Task task = TimingApi.addTask(cloud(), "tswitch", "AC0000000121", "08:00", COOL_25_AUTO, "1", "START");
		TimingActivity t = timingTab("tswitch", "pw1234");
		Device dev = app().getDevByMac("AC0000000121");
		// Waiting for the flag to come on first means its later drop to false can only be caused
		// by the switch.
		waitFor("the device's timer flag on", () -> dev.timingOn);

		toggle(row(t, R.id.list2, 0)).performClick();
		waitFor("the timer stopped", () -> "STOP".equals(task.status));
		waitFor("the device's timer flag off", () -> !dev.timingOn);
	}

	/** Stopping one of two started timers of a device leaves its own row off; the device keeps its flag, also when the rows are bound again. */
	@Test
	public void stoppingOneOfTwoTimersOfADeviceKeepsItsRowOff() {
		seedAccount("tshare", "pw1234", "Home", "AC0000000131");
		TimingApi.addTask(cloud(), "tshare", "AC0000000131", "08:00", COOL_25_AUTO, "1", "START");
		TimingApi.Task second = TimingApi.addTask(cloud(), "tshare", "AC0000000131", "20:00", COOL_25_AUTO, "1", "START");
		TimingActivity t = timingTab("tshare", "pw1234");

		toggle(row(t, R.id.list2, 1)).performClick();
		// The toast is awaited as well as the cloud status, so the app has handled the cloud's
		// reply before timingOn is read.
		waitFor("the second timer stopped", () -> "STOP".equals(second.status)
				&& t.getString(R.string.cmd_exe_result_set_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app().getDevByMac("AC0000000131").timingOn);
		rightButton(t).performClick(); // Edit, then Done: the rows are bound again, the stopped one last
		rightButton(t).performClick();
		// Lets the rebound rows be laid out before row 1 is read again.
		idle();
		assertFalse(toggle(row(t, R.id.list2, 1)).isChecked());
		assertTrue(app().getDevByMac("AC0000000131").timingOn);
	}

	/** After the offline dialog's Cancel, the switch is back and the next tap (online again) is sent. */
	@Test
	public void afterOfflineCancelTheNextTapIsSent() {
		seedAccount("toff", "pw1234", "Home", "AC0000000141");
		TimingApi.Task task = TimingApi.addTask(cloud(), "toff", "AC0000000141", "08:00", COOL_25_AUTO, "1", "START");
		TimingActivity t = timingTab("toff", "pw1234");
		Device dev = app().getDevByMac("AC0000000141");
		// The message pairs "offline" with the device's mac; the wait makes sure the app has
		// marked the device offline before the tap.
		sockets().pushMessage("offlineAC0000000141");
		waitFor("the device offline", () -> !dev.isOnline());

		toggle(row(t, R.id.list2, 0)).performClick();
		// The tap on an offline device raises this dialog; its message is read through the
		// Robolectric shadow.
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.getString(R.string.can_not_add_timing_as_network_fault),
				((ShadowAlertDialog) Shadow.extract(offline)).getMessage().toString());
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After Cancel the switch shows on again, although the tap had flipped it.
		assertTrue(toggle(row(t, R.id.list2, 0)).isChecked());

		sockets().pushMessage("onlineAC0000000141");
		// This is the same online check that timingTab waits on after login.
		waitFor("the device online", () -> app().checkIfAcOnline(null));
		toggle(row(t, R.id.list2, 0)).performClick();
		waitFor("the timer stopped", () -> "STOP".equals(task.status));
	}

	/** In edit mode a row's knob shows its delete button, which deletes the timer. */
	@Test
	public void deletingTimerInEditMode() {
		seedAccount("tdel", "pw1234", "Home", "AC0000000151");
		TimingApi.addTask(cloud(), "tdel", "AC0000000151", "08:00", COOL_25_AUTO, "1", "START");
		TimingActivity t = timingTab("tdel", "pw1234");

		// The right title button switches the list into edit mode.
		rightButton(t).performClick();
		View row = row(t, R.id.list2, 0);
		// The first click only reveals btnDelete; the click on btnDelete is what sends the delete.
		row.findViewById(R.id.btnLeftDelete).performClick();
		row.findViewById(R.id.btnDelete).performClick();
		waitFor("the timer deleted", () -> TimingApi.tasks(cloud().account("tdel")).isEmpty());
		// With the only air-conditioner timer deleted, the whole list2 section is hidden, and
		// rowCount then reads it as 0.
		waitFor("the section gone", () -> t.findViewById(R.id.list2).getVisibility() == View.GONE);
		assertEquals(t.getString(R.string.delete_successed), ShadowToast.getTextOfLatestToast());
	}

	/** A new air-conditioner timer from the form's wheels, days and devices; the list shows it. */
	@Test
	public void addingAirConditionerTimer() {
		seedAccount("tadd", "pw1234", "Home", "AC0000000161");
		TimingActivity t = timingTab("tadd", "pw1234");
		CustomTimingDetailView form = openAddForm(t);

		toggle(form).performClick(); // power on
		wheel(form, R.id.wheelMode).setCurrentItem(1); // heat
		wheel(form, R.id.wheelTemp).setCurrentItem(12); // 28
		wheel(form, R.id.wheelWind).setCurrentItem(2); // high
		// The wheel positions map straight to values: hour item 6 and minute item 45 are saved as
		// "06:45".
		wheel(form, R.id.wheelHour).setCurrentItem(6);
		wheel(form, R.id.wheelMinute).setCurrentItem(45);
		form.findViewById(R.id.checkItemMon).performClick();
		form.findViewById(R.id.checkItemFri).performClick();
		// Ticks this device's box in the form's "For" section; without it the save is refused, as
		// the next test shows.
		device(form, "AC0000000161").performClick();
		assertEquals("28", text(form, R.id.txtTempratrue));
		rightButton(t).performClick(); // Save

		// waitFor polls this one list object, so the list must also see the task that the save
		// adds later.
		List<TimingApi.Task> tasks = TimingApi.tasks(cloud().account("tadd"));
		waitFor("the timer saved", () -> tasks.size() == 1);
		// Monday and Friday, picked above, give period "1,5" under the same numbering in which
		// "1,3" read as Monday, Wednesday.
		assertEquals("20e001:30e002,20e007:30e0M3,20e002:5056,20e004:30e0W2,END", tasks.get(0).command);
		assertEquals("06:45", tasks.get(0).time);
		assertEquals("1,5", tasks.get(0).period);
		assertEquals("START", tasks.get(0).status);
		waitFor("the row", () -> rowCount(t, R.id.list2) == 1);
		assertEquals("06:45", text(row(t, R.id.list2, 0), R.id.txtTime));
		// A successful save hides the form again.
		assertEquals(View.GONE, form.getVisibility());
	}

	/** The form sends without a device (the cloud refuses it) and without a day (a one-time timer). */
	@Test
	public void addingWithoutDeviceIsRefusedAndWithoutDayRunsOnce() {
		seedAccount("tcheck", "pw1234", "Home", "AC0000000171");
		TimingActivity t = timingTab("tcheck", "pw1234");
		CustomTimingDetailView form = openAddForm(t);
		// In a new form no device box starts ticked.
		CheckBox box = (CheckBox) device(form, "AC0000000171").findViewById(R.id.check);
		assertFalse(box.isChecked());

		rightButton(t).performClick();
		// The refusal arrives as the error_mac_null toast, and the form stays open so the user can
		// correct it.
		waitFor("the refusal", () -> t.getString(R.string.error_mac_null).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, form.getVisibility());

		box.performClick();
		rightButton(t).performClick();
		waitFor("the row", () -> rowCount(t, R.id.list2) == 1);
		// With no day picked, the task is stored with repeat "N", and its row reads as a one-time
		// timer.
		assertEquals("N", TimingApi.tasks(cloud().account("tcheck")).get(0).repeat);
		assertEquals(t.getString(R.string.timing_detail_label_timing_repeat) + t.getString(R.string.single),
				text(row(t, R.id.list2, 0), R.id.txtWeekDay));
	}

	/** The Chinese-locale chooser's purifier button opens the form for purifiers. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void addingPurifierTimerAfterChooser() {
		CloudServer.Group home = seedAccount("tpadd", "pw1234", "Home", "AC0000000181");
		DeviceApi.addDevice(cloud(), home, "PU0000000181", "Pure 2", DeviceApi.PURIFIER);
		TimingActivity t = timingTab("tpadd", "pw1234");

		// In this locale the left button opens a chooser dialog, whereas in the default locale
		// openAddForm gets the form straight from it.
		leftButton(t).performClick();
		idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.item_bangding_jhq).performClick();
		idle();
		CustomTimingDetailView form = (CustomTimingDetailView) t.findViewById(R.id.detailTiming);
		assertEquals(View.VISIBLE, form.getVisibility());
		// The purifier form hides the air-conditioner settings section.
		assertEquals(View.GONE, form.findViewById(R.id.itemConditionSetting).getVisibility());
		toggle(form).performClick();
		device(form, "PU0000000181").performClick();
		rightButton(t).performClick();

		List<TimingApi.Task> tasks = TimingApi.tasks(cloud().account("tpadd"));
		waitFor("the timer saved", () -> tasks.size() == 1);
		// The new purifier timer is stored with exactly PURIFIER_ON and the purifier's mac, not
		// the air conditioner's.
		assertEquals(PURIFIER_ON, tasks.get(0).command);
		assertEquals("PU0000000181", tasks.get(0).mac);
		waitFor("the purifier row", () -> rowCount(t, R.id.list) == 1);
	}

	/** A row tapped in edit mode opens the form filled with it; saving sends it back under its task id. */
	@Test
	public void editingTimerOpensItFilledAndSavesUnderItsId() {
		// Two air conditioners, so the edit form must tick only the device the task belongs to.
		seedAccount("tedit", "pw1234", "Home", "AC0000000191", "AC0000000192");
		// This is the command, time and period that the add test stores for its picks, so the form
		// should show those same picks.
		TimingApi.Task task = TimingApi.addTask(cloud(), "tedit", "AC0000000192", "06:45",
				"20e001:30e002,20e007:30e0M3,20e002:5056,20e004:30e0W2,END", "1,5", "START");
		TimingActivity t = timingTab("tedit", "pw1234");
		CustomTimingDetailView form = openEditForm(t, R.id.list2);

		assertTrue(toggle(form).isChecked());
		assertEquals("28", text(form, R.id.txtTempratrue));
		assertEquals("06:45", text(form.findViewById(R.id.itemTimeSetting), R.id.time));
		assertTrue(((CheckBox) form.findViewById(R.id.checkItemMon).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.checkItemFri).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) device(form, "AC0000000192").findViewById(R.id.check)).isChecked());
		assertFalse(((CheckBox) device(form, "AC0000000191").findViewById(R.id.check)).isChecked());
		// Minute item 50 makes the time "06:50", which the wait below looks for.
		wheel(form, R.id.wheelMinute).setCurrentItem(50);
		rightButton(t).performClick();

		waitFor("the timer changed", () -> "06:50".equals(TimingApi.tasks(cloud().account("tedit")).get(0).time));
		TimingApi.Task saved = TimingApi.tasks(cloud().account("tedit")).get(0);
		// Same task id and still only one task, so saving updated the existing timer instead of
		// adding another.
		assertEquals(task.taskid, saved.taskid);
		assertEquals(task.command, saved.command);
		assertEquals("1,5", saved.period);
		assertEquals(1, TimingApi.tasks(cloud().account("tedit")).size());
	}

	/** A timer opened after the mode wheel was left on fan (25° only) keeps its own temperature and wind. */
	@Test
	public void editingAfterFanWasPickedKeepsTheTimersTemperature() {
		seedAccount("tfan", "pw1234", "Home", "AC0000000201");
		// Compared verbatim after the edit, so any value carried over from the fan pick would
		// change the saved command.
		String cool20Low = "20e001:30e002,20e007:30e0M2,20e002:5048,20e004:30e0W4,END";
		TimingApi.addTask(cloud(), "tfan", "AC0000000201", "09:00", cool20Low, "2", "START");
		TimingActivity t = timingTab("tfan", "pw1234");
		CustomTimingDetailView form = openAddForm(t);
		toggle(form).performClick();
		wheel(form, R.id.wheelMode).setCurrentItem(3); // fan
		// Cancel closes the add form without saving; the same detailTiming view is then reused by
		// the edit form below.
		leftButton(t).performClick(); // Cancel
		idle();

		form = openEditForm(t, R.id.list2);
		assertEquals("20", text(form, R.id.txtTempratrue));
		rightButton(t).performClick();
		waitFor("the form closed", () -> t.findViewById(R.id.detailTiming).getVisibility() == View.GONE);
		assertEquals(cool20Low, TimingApi.tasks(cloud().account("tfan")).get(0).command);
	}

	/** A purifier "on" timer opens with the switch on and is saved as "on". */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void editingPurifierOnTimerKeepsItOn() {
		CloudServer.Group home = seedAccount("tpedit", "pw1234", "Home", "AC0000000211");
		DeviceApi.addDevice(cloud(), home, "PU0000000211", "Pure 3", DeviceApi.PURIFIER);
		TimingApi.Task task = TimingApi.addTask(cloud(), "tpedit", "PU0000000211", "10:00", PURIFIER_ON, "3", "START");
		TimingActivity t = timingTab("tpedit", "pw1234");
		CustomTimingDetailView form = openEditForm(t, R.id.list);

		// An "on" purifier task opens with the form's switch on.
		assertTrue(toggle(form).isChecked());
		rightButton(t).performClick();
		waitFor("the form closed", () -> t.findViewById(R.id.detailTiming).getVisibility() == View.GONE);
		TimingApi.Task saved = TimingApi.tasks(cloud().account("tpedit")).get(0);
		assertEquals(task.taskid, saved.taskid);
		assertEquals(PURIFIER_ON, saved.command);
		assertEquals("START", saved.status);
	}

	/** TimingDetailActivity is declared and, started by an explicit intent, shows the timer form's layout. */
	@Test
	public void timingDetailActivityOpensItsLayout() {
		Intent intent = new Intent(app(), TimingDetailActivity.class);
		// Resolves only if the manifest declares the activity, so this checks the declaration
		// separately from starting it.
		assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
		TimingDetailActivity a = Robolectric.buildActivity(TimingDetailActivity.class, intent).setup().get();
		assertTrue(a.findViewById(R.id.wheelMode) instanceof WheelView);
		assertTrue(a.findViewById(R.id.checkItemSun) instanceof CustomCheckItem);
		assertNotNull(a.findViewById(R.id.itemFor).findViewById(R.id.conditionNum));
	}

	// --- the app's own screens, as a user reaches them

	/** Logs in, waits for the first device to be online and shows the timer tab once its list has loaded. */
	private TimingActivity timingTab(String user, String pass) {
		MainTabHostActivity main = logIn(user, pass);
		waitFor("the device online", () -> app().checkIfAcOnline(null));
		TimingActivity t = (TimingActivity) showTab(main, 1);
		int expected = TimingApi.tasks(cloud().account(user)).size();
		// A hidden or not yet filled list counts as 0, so the sum reaches the cloud's count only
		// once every section holding a timer has loaded.
		waitFor("the timers listed", () -> rowCount(t, R.id.list) + rowCount(t, R.id.list2) == expected);
		return t;
	}

	private CustomTimingDetailView openAddForm(TimingActivity t) {
		// In the default locale the left button opens the add form directly.
		leftButton(t).performClick();
		idle();
		CustomTimingDetailView form = (CustomTimingDetailView) t.findViewById(R.id.detailTiming);
		assertEquals(View.VISIBLE, form.getVisibility());
		return form;
	}

	private CustomTimingDetailView openEditForm(TimingActivity t, int list) {
		// The first click switches to edit mode, and the click on the row that follows opens that
		// timer in the form.
		rightButton(t).performClick(); // Edit
		row(t, list, 0).performClick();
		idle();
		CustomTimingDetailView form = (CustomTimingDetailView) t.findViewById(R.id.detailTiming);
		assertEquals(View.VISIBLE, form.getVisibility());
		return form;
	}

	private static View leftButton(TimingActivity t) {
		return t.findViewById(R.id.titleBar).findViewById(R.id.btnLeft);
	}

	private static View rightButton(TimingActivity t) {
		return t.findViewById(R.id.titleBar).findViewById(R.id.btnRight);
	}

	private static int rowCount(TimingActivity t, int list) {
		ListView l = (ListView) t.findViewById(list);
		// Counts the adapter's items rather than laid-out children, and returns 0 for a hidden
		// list or one with no adapter yet.
		return l.getVisibility() == View.VISIBLE && l.getAdapter() != null ? l.getAdapter().getCount() : 0;
	}

	private static View row(TimingActivity t, int list, int index) {
		ListView l = (ListView) t.findViewById(list);
		// Idles first so the rows are laid out; index counts the list's on-screen children, and a
		// missing row fails with its index in the message.
		idle();
		assertTrue("row " + index + " shown", l.getChildCount() > index);
		return l.getChildAt(index);
	}

	private static ToggleButton toggle(View v) {
		return (ToggleButton) v.findViewById(R.id.toggleButton);
	}

	private static WheelView wheel(View form, int id) {
		return (WheelView) form.findViewById(id);
	}

	/** The device's box in the form's "For" section. */
	private static CustomCheckItem device(CustomTimingDetailView form, String mac) {
		// Boxes are matched by their CustomTimingDetailView.Mac tag rather than by position, and a
		// mac with no box fails the test with an AssertionError.
		ViewGroup boxes = (ViewGroup) form.findViewById(R.id.itemFor).findViewById(R.id.expandLayout);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			Object tag = boxes.getChildAt(i).getTag();
			if (tag instanceof CustomTimingDetailView.Mac && mac.equals(((CustomTimingDetailView.Mac) tag).getMac())) {
				return (CustomCheckItem) boxes.getChildAt(i);
			}
		}
		throw new AssertionError("no box for " + mac);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
