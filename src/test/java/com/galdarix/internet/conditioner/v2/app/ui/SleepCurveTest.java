package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.widget.MoveLine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.SleepApi;

@RunWith(RobolectricTestRunner.class)
public class SleepCurveTest {
	private static final String ALL_WEEK = "Mon,Tue,Wed,Thu,Fri,Sat,Sun";

	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** Logs in with one air conditioner online and opens the extra functions with its curve list loaded. */
	private static AdditionalActivity additional(String user) {
		// Every account in these tests is seeded with this password.
		MainTabHostActivity main = logIn(user, "pw1234");
		waitFor("the air conditioner online", () -> app().checkIfAcOnline(null));
		currentTab(main).findViewById(R.id.title_main_left).performClick();
		AdditionalActivity add = next(AdditionalActivity.class);
		ListView lv = (ListView) add.findViewById(R.id.additional_curve_list);
		// Waits for more than one entry and for as many children as entries, so every row is laid
		// out before row() picks one by index.
		waitFor("the curve list", () -> lv.getAdapter().getCount() > 1 && lv.getChildCount() == lv.getAdapter().getCount());
		return add;
	}

	private static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// Waits until the wanted row is a laid-out child; position minus the first visible
		// position gives its child index.
		waitFor("row " + position, () -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert(int messageId) {
		String message = app().getString(messageId);
		// An earlier dialog may still be the latest, so this waits until the latest one is showing
		// with the expected message before returning it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), TIMEOUT_MS);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", d);
		assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
		return d;
	}

	/** Hands a finished activity's result to the one that started it. */
	private static void result(Activity caller, Intent started, Activity finished) {
		// Idling first lets the finish run. Robolectric does not deliver results itself, so
		// receiveResult passes the finished activity's result to its caller.
		idle();
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Picks a time in the editor's time dialog (opened by the begin or end button) and confirms it. */
	private static void pickTime(SleepCurveEditor editor, int buttonId, int hour, int minute) {
		editor.findViewById(buttonId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.wheelView_view1)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.wheelView_view2)).setValue(minute / 30);
		d.findViewById(R.id.wheel_button_ok).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static List<Point> points(MoveLine line) throws Exception {
		// The private field "points" is read by reflection; the list returned is the live one, so
		// later calls see changes.
		Field f = MoveLine.class.getDeclaredField("points");
		f.setAccessible(true);
		return (List<Point>) f.get(line);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Each touch is a new event whose down time equals its event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void draw(View v) {
		// Width at most 600, height exactly 260. The view is then laid out at its measured size
		// and drawn into an ARGB bitmap of that size.
		v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(new Canvas(Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A curve from the extra-functions list shows its name, time span, days and chart. */
	@Test
	public void viewCurve() throws Exception {
		seedAccount("sleepview", "pw1234", "Home", "AC0000000201");
		AdditionalActivity add = additional("sleepview");
		row(add, R.id.additional_curve_list, 0).findViewById(R.id.curve_right_hook).performClick();
		SleepCurveActivity curve = next(SleepCurveActivity.class);
		assertEquals("Night", text(curve, R.id.sleepcurve_name));
		assertEquals("22:00-06:00", text(curve, R.id.sleepcurve_time));
		assertEquals(ALL_WEEK, text(curve, R.id.sleepcurve_text));
		MoveLine line = (MoveLine) curve.findViewById(R.id.move_line);
		// 22:00 to 06:00 is 8 hours, or 16 half-hour steps, which gives 17 points.
		assertEquals(17, points(line).size());
		draw(line);
	}

	/** An own curve is edited (name, end time, days, a dragged point) and saved with update_sleep. */
	@Test
	public void editOwnCurve() throws Exception {
		seedAccount("sleepedit", "pw1234", "Home", "AC0000000202");
		// Five points at 25 from 23:00, on days 1 and 3.
		String id = SleepApi.addCurve("sleepedit", "Mine", SleepApi.points("23:00", 25, 25, 25, 25, 25), "1,3");
		AdditionalActivity add = additional("sleepedit");
		row(add, R.id.additional_curve_list, 0).findViewById(R.id.curve_right_hook).performClick();
		SleepCurveActivity curve = next(SleepCurveActivity.class);
		curve.findViewById(R.id.title_child_right).performClick();
		// The editor starts only after the click is handled, so this waits for the intent to
		// appear.
		Intent started = nextIntentWhenStarted();
		SleepCurveEditor editor = (SleepCurveEditor) open(started);
		assertEquals("Mine", text(editor, R.id.sleepcurve_editor_editname));

		((EditText) editor.findViewById(R.id.sleepcurve_editor_editname)).setText("Late");
		pickTime(editor, R.id.end_time, 1, 30);
		editor.findViewById(R.id.sleepcurve_editor_selectdate).performClick();
		Intent dateIntent = nextIntentWhenStarted();
		SleepCurveEditorDate date = (SleepCurveEditorDate) open(dateIntent);
		date.findViewById(R.id.sleepcurve_date_wednesday).performClick();
		date.findViewById(R.id.sleepcurve_date_friday).performClick();
		date.findViewById(R.id.title_child_left).performClick();
		result(editor, dateIntent, date);
		MoveLine line = (MoveLine) editor.findViewById(R.id.move_line_edit);
		Point p = points(line).get(1);
		// Presses on point 1 and drags it 4 pixels up in two moves before lifting.
		touch(line, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(line, MotionEvent.ACTION_MOVE, p.x, p.y - 2);
		touch(line, MotionEvent.ACTION_MOVE, p.x, p.y - 4);
		touch(line, MotionEvent.ACTION_UP, p.x, p.y - 4);
		editor.findViewById(R.id.title_child_right).performClick();
		// The negative button closes the success alert, after which the editor has finished and
		// its result goes back to the curve screen.
		alert(R.string.string_sleep_line_edit_success).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		result(curve, started, editor);

		SleepApi.Curve saved = SleepApi.curves("sleepedit").get(0);
		assertEquals(id, saved.id);
		assertEquals("Late", saved.name);
		assertEquals("1,5", saved.week);
		assertEquals(SleepApi.points("23:00", 24, 26, 24, 24, 24, 24), saved.data);
		assertEquals("Late", text(curve, R.id.sleepcurve_name));
		assertEquals("23:00-01:30", text(curve, R.id.sleepcurve_time));
	}

	/** A curve that runs on the device is not opened for editing. */
	@Test
	public void editRunningCurveRefused() {
		seedAccount("sleeprun", "pw1234", "Home", "AC0000000203");
		// Curve "1" runs on this device before login; it is the curve listed first, Night, as the
		// overlap test also shows.
		SleepApi.run("sleeprun", "AC0000000203", "1");
		AdditionalActivity add = additional("sleeprun");
		row(add, R.id.additional_curve_list, 0).findViewById(R.id.curve_right_hook).performClick();
		SleepCurveActivity curve = next(SleepCurveActivity.class);
		curve.findViewById(R.id.title_child_right).performClick();
		alert(R.string.string_sleepline_executing);
		// No editor was started.
		assertNull(nextIntent());
	}

	/** On a system curve the edited copy is added as an own curve, the system curve stays. */
	@Test
	public void editSystemCurveAddsOwnCopy() {
		seedAccount("sleepsys", "pw1234", "Home", "AC0000000204");
		AdditionalActivity add = additional("sleepsys");
		// Row 1 is a system curve. Saving it adds an own curve with the system curve's data and
		// all seven days.
		row(add, R.id.additional_curve_list, 1).findViewById(R.id.curve_right_hook).performClick();
		SleepCurveActivity curve = next(SleepCurveActivity.class);
		curve.findViewById(R.id.title_child_right).performClick();
		SleepCurveEditor editor = next(SleepCurveEditor.class);
		((EditText) editor.findViewById(R.id.sleepcurve_editor_editname)).setText("MyNap");
		editor.findViewById(R.id.title_child_right).performClick();
		alert(R.string.string_sleep_line_add_success);
		List<SleepApi.Curve> own = SleepApi.curves("sleepsys");
		assertEquals(1, own.size());
		assertEquals("MyNap", own.get(0).name);
		assertEquals(SleepApi.points("13:00", 25, 24, 24, 25, 26), own.get(0).data);
		assertEquals("1,2,3,4,5,6,7", own.get(0).week);
	}

	/** The editor's own checks: an empty name and a name with an illegal character are refused unsent. */
	@Test
	public void editorRefusesBadNames() {
		seedAccount("sleepname", "pw1234", "Home", "AC0000000205");
		SleepCurveEditor editor = newCurve(additional("sleepname"));
		editor.findViewById(R.id.title_child_right).performClick();
		// An empty name is refused first; the alert is closed before a second name is tried.
		alert(R.string.string_prompt_sleep_name_can_not_be_empty).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		((EditText) editor.findViewById(R.id.sleepcurve_editor_editname)).setText("my night");
		editor.findViewById(R.id.title_child_right).performClick();
		alert(R.string.warn_sleep_name_contains_Illegal_character);
		pause(300);
		assertTrue(SleepApi.curves("sleepname").isEmpty());
	}

	/** Opens the editor for a new curve from the "create" row of the extra-functions list. */
	private static SleepCurveEditor newCurve(AdditionalActivity add) {
		ListView lv = (ListView) add.findViewById(R.id.additional_curve_list);
		// The last row of the curve list is the create row.
		row(add, R.id.additional_curve_list, lv.getAdapter().getCount() - 1).performClick();
		return next(SleepCurveEditor.class);
	}

	/** A new curve (22:00-06:00 at 24 degrees, every day) is created with add_sleep. */
	@Test
	public void createCurve() {
		seedAccount("sleepnew", "pw1234", "Home", "AC0000000206");
		SleepCurveEditor editor = newCurve(additional("sleepnew"));
		assertEquals(app().getString(R.string.string_new_sleep_line), text(editor, R.id.title_child_text));
		((EditText) editor.findViewById(R.id.sleepcurve_editor_editname)).setText("Fresh");
		editor.findViewById(R.id.title_child_right).performClick();
		alert(R.string.string_sleep_line_add_success).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		SleepApi.Curve c = SleepApi.curves("sleepnew").get(0);
		assertEquals("Fresh", c.name);
		// A new curve defaults to 22:00 to 06:00, so 17 points at 24.
		assertEquals(SleepApi.points("22:00", 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24), c.data);
		assertEquals("1,2,3,4,5,6,7", c.week);
	}

	/** A refused start time (equal to the end) is not kept, so the next accepted pick saves what the labels show. */
	@Test
	public void refusedStartTimeIsNotKept() {
		seedAccount("sleepf2", "pw1234", "Home", "AC0000000207");
		SleepCurveEditor editor = newCurve(additional("sleepf2"));
		((EditText) editor.findViewById(R.id.sleepcurve_editor_editname)).setText("Early");
		// 06:00 equals the default end, so the pick is refused and the begin label stays 22:00.
		pickTime(editor, R.id.begin_time, 6, 0);
		assertEquals("22:00", text(editor, R.id.begin_time));
		pickTime(editor, R.id.end_time, 8, 0);
		editor.findViewById(R.id.title_child_right).performClick();
		alert(R.string.string_sleep_line_add_success);
		String data = SleepApi.curves("sleepf2").get(0).data;
		// The saved data still starts at 22:00 and now ends at the accepted 08:00.
		assertTrue(data, data.startsWith("22:00,24,") && data.endsWith(",08:00,24"));
	}

	/** A touch on an empty slot past the curve's end and a drag there change nothing (and do not throw). */
	@Test
	public void dragPastCurveEndIgnored() throws Exception {
		seedAccount("sleepf3", "pw1234", "Home", "AC0000000208");
		SleepCurveEditor editor = newCurve(additional("sleepf3"));
		MoveLine line = (MoveLine) editor.findViewById(R.id.move_line_edit);
		Point last = points(line).get(16);
		Point first = points(line).get(0);
		// 17 points make 16 intervals, so (last.x - first.x)/16 is one slot's width; x lies four
		// slots past the last point.
		float x = last.x + 4 * (last.x - first.x) / 16f;
		touch(line, MotionEvent.ACTION_DOWN, x, 1);
		touch(line, MotionEvent.ACTION_MOVE, x, 30);
		touch(line, MotionEvent.ACTION_UP, x, 30);
		assertEquals(17, points(line).size());
		// Still 17 points, and the first point's height is unchanged.
		assertEquals(first.y, points(line).get(0).y);
	}

	/** All curves listed (own first), one run on the device and stopped again. */
	@Test
	public void runAndStopFromAllCurves() {
		seedAccount("sleepall", "pw1234", "Home", "AC0000000209");
		String id = SleepApi.addCurve("sleepall", "Mine", SleepApi.points("21:00", 25, 25, 25), "1,2");
		AdditionalActivity add = additional("sleepall");
		row(add, R.id.additional_curve_list, 0).findViewById(R.id.curve_right_hook).performClick();
		next(SleepCurveActivity.class).findViewById(R.id.sleepcurve_button).performClick();
		SleepCurveAllLine all = next(SleepCurveAllLine.class);
		ListView lv = (ListView) all.findViewById(R.id.sleepcurve_all_line);
		// The own curve and the other listed curves make four entries.
		waitFor("all curves", () -> lv.getAdapter().getCount() == 4);
		View mine = row(all, R.id.sleepcurve_all_line, 0);
		assertEquals("Mine", ((TextView) mine.findViewById(R.id.sleep_curver_item_name)).getText().toString());
		ToggleButton toggle = (ToggleButton) mine.findViewById(R.id.sleep_curve_item_toggle);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		alert(R.string.set_cur_ok).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(toggle.isChecked());
		assertEquals(Arrays.asList(id), SleepApi.running("sleepall", "AC0000000209"));

		toggle.performClick();
		alert(R.string.cancel_cur_ok).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(toggle.isChecked());
		assertTrue(SleepApi.running("sleepall", "AC0000000209").isEmpty());
	}

	/** A curve overlapping one that runs is refused, and its toggle goes back off. */
	@Test
	public void overlappingCurveRefused() {
		seedAccount("sleepclash", "pw1234", "Home", "AC0000000210");
		SleepApi.run("sleepclash", "AC0000000210", "1");
		AdditionalActivity add = additional("sleepclash");
		row(add, R.id.additional_curve_list, 0).findViewById(R.id.curve_right_hook).performClick();
		next(SleepCurveActivity.class).findViewById(R.id.sleepcurve_button).performClick();
		SleepCurveAllLine all = next(SleepCurveAllLine.class);
		View night = row(all, R.id.sleepcurve_all_line, 0);
		ToggleButton nightToggle = (ToggleButton) night.findViewById(R.id.sleep_curve_item_toggle);
		// The running curve's toggle is checked only once its state has loaded.
		waitFor("the running curve marked", nightToggle::isChecked);
		// Row 2's curve overlaps the running Night curve, so starting it is refused.
		ToggleButton weekend = (ToggleButton) row(all, R.id.sleepcurve_all_line, 2).findViewById(R.id.sleep_curve_item_toggle);
		weekend.performClick();
		alert(R.string.error_conflict_with_sl).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(weekend.isChecked());
		assertEquals(Arrays.asList("1"), SleepApi.running("sleepclash", "AC0000000210"));
	}

	/** An own curve is deleted by a long press. */
	@Test
	public void deleteOwnCurve() {
		seedAccount("sleepdel", "pw1234", "Home", "AC0000000211");
		SleepApi.addCurve("sleepdel", "Gone", SleepApi.points("21:00", 25, 25), "3");
		AdditionalActivity add = additional("sleepdel");
		ListView lv = (ListView) add.findViewById(R.id.additional_curve_list);
		View gone = row(add, R.id.additional_curve_list, 0);
		long t = SystemClock.uptimeMillis();
		gone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding for one second passes the long-press timeout before the finger is lifted. The
		// delete prompt is dismissed with the negative button, so nothing is deleted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		gone.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		alert(R.string.sure_cancel).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue("lifting the finger after a long press does not run the curve", SleepApi.running("sleepdel", "AC0000000211").isEmpty());
		// A second long press is confirmed with the positive button, which deletes the curve.
		row(add, R.id.additional_curve_list, 0).performLongClick();
		alert(R.string.sure_cancel).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		alert(R.string.delete_cur_ok);
		assertTrue(SleepApi.curves("sleepdel").isEmpty());
		// With the own curve gone the list has four entries.
		assertEquals(4, lv.getAdapter().getCount());
	}

	/** Neither a running own curve nor a system curve is deleted. */
	@Test
	public void deleteRefusedForRunningAndSystemCurves() {
		seedAccount("sleepkeep", "pw1234", "Home", "AC0000000212");
		String id = SleepApi.addCurve("sleepkeep", "Busy", SleepApi.points("21:00", 25, 25), "3");
		SleepApi.run("sleepkeep", "AC0000000212", id);
		AdditionalActivity add = additional("sleepkeep");
		// A long press on the running own curve shows the no-delete message; row 1, a system
		// curve, shows its own refusal.
		row(add, R.id.additional_curve_list, 0).performLongClick();
		alert(R.string.no_cancel).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row(add, R.id.additional_curve_list, 1).performLongClick();
		alert(R.string.warn_system_sleep_line_can_not_edit);
		assertEquals(1, SleepApi.curves("sleepkeep").size());
	}

	/** The sleep popup lists the running curves with the point executed now. */
	@Test
	public void popupShowsRunningCurves() {
		seedAccount("sleeppop", "pw1234", "Home", "AC0000000213");
		// 48 half-hour slots starting at 00:00 cover the whole day, so the curve is running at any
		// time the test runs.
		int[] allDay = new int[48];
		Arrays.fill(allDay, 25);
		String id = SleepApi.addCurve("sleeppop", "AllDay", SleepApi.points("00:00", allDay), "1,2,3,4,5,6,7");
		SleepApi.run("sleeppop", "AC0000000213", id);
		MainTabHostActivity main = logIn("sleeppop", "pw1234");
		waitFor("the air conditioner online", () -> app().checkIfAcOnline(null));
		View icon = currentTab(main).findViewById(R.id.id_sleep_curve);
		waitFor("the sleep icon", () -> icon.getVisibility() == View.VISIBLE);
		icon.performClick();
		MainPopupActivity popup = next(MainPopupActivity.class);
		View row = row(popup, R.id.main_sleep_lv, 0);
		assertEquals("AllDay", ((TextView) row.findViewById(R.id.sleep_curver_item_name)).getText().toString());
		assertTrue(((ToggleButton) row.findViewById(R.id.sleep_curve_item_toggle)).isChecked());
		String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
		// Rounds the current time down to the half hour: 14:47 gives "14:30" and 09:12 gives
		// "09:00". substring(0, 3) keeps "HH:".
		String half = now.substring(0, 3) + (Integer.parseInt(now.substring(3)) < 30 ? "00" : "30");
		assertEquals(half, app().mainSleepLine.get(0).getTime());
		draw(row.findViewById(R.id.sleep_curver_item_image));
	}

	/** The curve shop, started by an explicit intent, opens a system curve and downloads it. */
	@Test
	public void shopDownloadsSystemCurve() {
		seedAccount("sleepshop", "pw1234", "Home", "AC0000000214");
		additional("sleepshop");
		// The shop is opened with an explicit intent; additional() above has already logged in and
		// loaded the curves.
		SleepCurveShop shop = (SleepCurveShop) open(new Intent(app(), SleepCurveShop.class));
		View first = row(shop, R.id.sleepcurve_shop_lv, 0);
		assertEquals("Night", ((TextView) first.findViewById(R.id.sleep_curver_item_name)).getText().toString());
		first.findViewById(R.id.sleep_curver_item_image).performClick();
		SleepCurveShopInfo info = next(SleepCurveShopInfo.class);
		assertEquals("Night", text(info, R.id.sleepcurve_name));
		info.findViewById(R.id.sleepcurve_button).performClick();
		alert(R.string.string_sleep_line_download_success);
		assertEquals(app().getString(R.string.string_downloaded), text(info, R.id.sleepcurve_button));
		assertEquals("Night", SleepApi.curves("sleepshop").get(0).name);
	}

	private static Intent nextIntentWhenStarted() {
		Intent[] i = new Intent[1];
		// Takes the next started intent, which is then consumed.
		waitFor("an activity to be started", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return i[0];
	}
}
