/*
 * Exercises the energy tab in a Chinese locale, together with its detail, history, search and
 * device-choice screens, comparing every shown number with totals from EnergyApi.used for the same
 * devices and dates. energyTab seeds a fresh account, logs in, saves which ACs are counted and
 * opens tab 2; landscape then rotates the main activity, so the tab shows its curve with range
 * buttons and arrows. Data arrives asynchronously, so numbers are read back by parsing view text
 * and polled within a tolerance. Some tests set EnergyActivity's private date fields by reflection
 * to put the view on fixed dates before pressing an arrow.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.widget.EnergyChartView;
import com.galdarix.internet.conditioner.v2.app.widget.WheelView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceApi;
import standin.EnergyApi;

/** The energy tab (Chinese locales only) and its screens, from the app's start with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EnergyTest {
	private static final String PASS = "pw1234", AC1 = "AC00000E0001", AC2 = "AC00000E0002";
	/**
	 * Static counter shared by all instances; JUnit makes a new instance per test, so the user
	 * field gives energy1, energy2 and so on, one account per test.
	 */
	private static int users;
	/** Each test has its own account (the stand-ins live as long as the JVM). */
	private final String user = "energy" + (++users);
	private final LocalDate today = LocalDate.now();
	private MainTabHostActivity main;

	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** Logs in to an account with two ACs and a purifier, the ACs given chosen for the energy tab, and opens the tab. */
	private EnergyActivity energyTab(String chosen) {
		// seedAccount returns the Home group, into which the purifier is added beside the two ACs.
		DeviceApi.addDevice(cloud(), seedAccount(user, PASS, "Home", AC1, AC2), "PU00000E0003", "Purifier", DeviceApi.PURIFIER);
		main = logIn(user, PASS);
		// chosen holds the macs of the counted ACs, comma separated, as the landscape test passes
		// them; an empty string chooses none.
		SharedPreferencesUtil.getInstance(app()).saveEnergySelectAir(user, chosen);
		// Tab index 2 is the energy tab.
		return (EnergyActivity) showTab(main, 2);
	}

	/** What the stand-in's devices used from one day (inclusive) to another (exclusive). */
	private double used(LocalDate from, LocalDate to, String... macs) {
		double sum = 0;
		for (String mac : macs) {
			// Both ends fall at midnight and the end is exclusive, so used(today,
			// today.plusDays(1)) covers the whole of today.
			sum += EnergyApi.used(user, mac, from.atStartOfDay(), to.atStartOfDay());
		}
		return sum;
	}

	/** The leading number of a text such as "12.3 kWh" or "0.50". */
	private static float number(View view) {
		// The regex keeps the first run of digits and dots after any leading non-digits: "12.3
		// kWh" gives 12.3, "0.50" gives 0.5.
		return Float.parseFloat(text(view).replaceAll("^[^0-9.]*([0-9.]+).*$", "$1"));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitForNumber(String what, View view, double expected) {
		// Shown values are rounded, so any reading within 0.25 of the expected total passes; the
		// poll keeps going until it does.
		waitFor(what + " " + expected, () -> Math.abs(number(view) - expected) < 0.25);
	}

	private static ListView filledList(android.app.Activity screen, int id, int rows) {
		ListView list = screen.findViewById(id);
		// Waits until the adapter holds exactly the expected number of rows, not just any rows.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static View row(ListView list, int position, int id) {
		// Builds the row from the adapter instead of the ListView's children, so rows that were
		// never laid out can be read too.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", dialog);
		String message = String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
		// Dismissing the dialog keeps it from covering the screen for the test's next click.
		dialog.dismiss();
		return message;
	}

	private static void set(Object target, String field, Object value) {
		try {
			// getDeclaredField looks only at the runtime class's own fields, not at fields of its
			// superclasses.
			java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the landscape view on this date, as its range button does when that date is today (cal on calDate). */
	private static void shown(EnergyActivity tab, LocalDate date, LocalDate calDate) {
		set(tab, "year", date.getYear());
		set(tab, "month", date.getMonthValue());
		set(tab, "day", date.getDayOfMonth());
		set(tab, "month_str", String.format("%02d", date.getMonthValue()));
		set(tab, "day_str", String.format("%02d", date.getDayOfMonth()));
		try {
			java.lang.reflect.Field f = EnergyActivity.class.getDeclaredField("cal");
			f.setAccessible(true);
			((Calendar) f.get(tab)).set(calDate.getYear(), calDate.getMonthValue() - 1, calDate.getDayOfMonth());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void landscape() {
		// "+land" adds the landscape qualifier, and configurationChange delivers it to the running
		// main activity.
		RuntimeEnvironment.setQualifiers("+land");
		controller(main).configurationChange();
		idle();
	}

	private static void touch(android.app.Activity screen, float... ys) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is a down event, the last an up event and any between are moves;
			// three values give down, move, up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and x 160 and are 20 ms apart, so only y changes
			// along the gesture.
			MotionEvent e = MotionEvent.obtain(down, down + 20 * i, action, 160, ys[i], 0);
			screen.onTouchEvent(e);
			// recycle returns the event to Android's pool once it has been delivered.
			e.recycle();
		}
	}

	/** Portrait, this month's total, today's use, and the daily bar chart. */
	@Test
	public void portraitShowsMonthTotalTodayAndDailyBars() {
		EnergyActivity tab = energyTab(AC1);
		// The month's total runs from the first of the month through the end of today.
		waitForNumber("this month's total", tab.findViewById(R.id.tvSumValue), used(today.withDayOfMonth(1), today.plusDays(1), AC1));
		assertEquals(used(today, today.plusDays(1), AC1), number(tab.findViewById(R.id.tvTodayValue)), 0.01);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.energyChartView).getVisibility());
		// rlCH holds the landscape view and stays hidden in portrait.
		assertEquals(View.GONE, tab.findViewById(R.id.rlCH).getVisibility());
	}

	/** The rotation reaches the tab; day, week, month, quarter and year curves with the arrows. */
	@Test
	public void landscapeCurveShowsEachRangeAndSteps() throws Exception {
		ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), MainTabHostActivity.class), 0);
		int both = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
		// Both bits must be set; otherwise a rotation would recreate the activity and the tab
		// below would no longer be the one on screen.
		assertEquals("MainTabHostActivity handles rotation itself", both, info.configChanges & both);
		EnergyActivity tab = energyTab(AC1 + "," + AC2);
		landscape();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rlCH).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.energyChartView).getVisibility());
		View total = tab.findViewById(R.id.energy_horizontal_allenergy_text);
		// Landscape opens on the month range.
		waitForNumber("this month", total, used(today.withDayOfMonth(1), today.plusDays(1), AC1, AC2));

		tab.findViewById(R.id.emergy_year_btn).performClick();
		waitForNumber("this year", total, used(today.withDayOfYear(1), today.plusDays(1), AC1, AC2));
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		LocalDate lastYear = today.withDayOfYear(1).minusYears(1);
		waitForNumber("last year", total, used(lastYear, lastYear.plusYears(1), AC1, AC2));
		// Back on last year the forward arrow shows; stepping forward to the current year hides it
		// again.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.energy_horizontal_rightbtn).getVisibility());
		tab.findViewById(R.id.energy_horizontal_rightbtn).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.energy_horizontal_rightbtn).getVisibility());

		tab.findViewById(R.id.emergy_day_btn).performClick();
		waitForNumber("today", total, used(today, today.plusDays(1), AC1, AC2));
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		waitForNumber("yesterday", total, used(today.minusDays(1), today, AC1, AC2));

		tab.findViewById(R.id.emergy_week_btn).performClick();
		// Weeks start on Monday; previousOrSame gives today itself when today is a Monday.
		LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		waitForNumber("this week", total, used(monday, monday.plusDays(7), AC1, AC2));
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		waitForNumber("last week", total, used(monday.minusDays(7), monday, AC1, AC2));

		tab.findViewById(R.id.emergy_3month_btn).performClick();
		// The quarter's first month is (month - 1) / 3 * 3 + 1; August gives 7 / 3 * 3 + 1 = 7,
		// July.
		LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
		waitForNumber("this quarter", total, used(quarter, quarter.plusMonths(3), AC1, AC2));

		// The curve is drawn: its points are in its line colour.
		View curve = tab.findViewById(R.id.energycurve_images);
		// The view is drawn into a bitmap so its pixels can be counted; it must already have a
		// size from layout.
		Bitmap bitmap = Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888);
		curve.draw(new Canvas(bitmap));
		int points = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only exact matches with the line colour count, and anti-aliased edges differ, so
				// the test asks only for some, not for a given number.
				points += bitmap.getPixel(x, y) == 0xFF2E9BE6 ? 1 : 0;
			}
		}
		assertTrue("curve drawn", points > 0);
	}

	/** The ACs (not purifiers) to count are chosen and saved; with none, detail and history warn. */
	@Test
	public void chosenAcsAreSavedAndNoneChosenWarns() {
		EnergyActivity tab = energyTab("");
		tab.findViewById(R.id.energy_info).performClick();
		// With no AC chosen, both the detail and the history buttons warn instead of opening a
		// screen.
		assertEquals(tab.getString(R.string.warn_no_selected_air), dialogMessage());
		tab.findViewById(R.id.energy_history).performClick();
		assertEquals(tab.getString(R.string.warn_no_selected_air), dialogMessage());
		// nextIntent is null when no screen was started.
		assertNull(nextIntent());

		tab.findViewById(R.id.title_main_right).performClick();
		EnergySelectAir select = next(EnergySelectAir.class);
		// Only two rows: the purifier is not offered, just the two ACs.
		ListView list = filledList(select, R.id.energy_select_air_list, 2);
		// idle lets the list lay out its children before getChildAt reads them.
		idle();
		// Row 1 is AC2; tapping it shows the tick, and leaving by the title left button saves the
		// choice.
		list.getChildAt(1).findViewById(R.id.energy_select_airitem_btn).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.energy_select_airitem_hook).getVisibility());
		select.findViewById(R.id.title_child_left).performClick();
		assertEquals(AC2, SharedPreferencesUtil.getInstance(app()).getEnergySelectAir(user));

		// Pausing and resuming makes the tab reload with the saved choice.
		controller(tab).pause().resume();
		waitForNumber("this month's total", tab.findViewById(R.id.tvSumValue), used(today.withDayOfMonth(1), today.plusDays(1), AC2));
		tab.findViewById(R.id.energy_info).performClick();
		next(EnergyInfo.class);
	}

	/** The detail lists, this month by day and today by hour. */
	@Test
	public void detailListsThisMonthAndToday() {
		EnergyActivity tab = energyTab(AC1);
		tab.findViewById(R.id.energy_info).performClick();
		EnergyInfo info = next(EnergyInfo.class);
		// One row per day of the month, so day n is at row n - 1.
		ListView list = filledList(info, R.id.energy_lv, today.lengthOfMonth());
		int d = today.getDayOfMonth() - 1;
		assertEquals(today.toString(), text(row(list, d, R.id.energy_month_day)));
		assertEquals(used(today, today.plusDays(1), AC1), number(row(list, d, R.id.energy_used)), 0.01);

		info.findViewById(R.id.energy_day).performClick();
		list = filledList(info, R.id.energy_lv, 24);
		// Row h shows hour h, as row 13 reads 13:00.
		assertEquals("13:00", text(row(list, 13, R.id.energy_day_time)));
		double sum = 0;
		for (int h = 0; h < 24; h++) {
			sum += number(row(list, h, R.id.energy_used_day));
		}
		// The sum of 24 rounded hourly values may drift from the day's total, hence the wider
		// tolerance of 0.13.
		assertEquals(used(today, today.plusDays(1), AC1), sum, 0.13);
	}

	/** This year by month, then one month by day. */
	@Test
	public void historyByMonthThenOneMonthByDay() {
		EnergyActivity tab = energyTab(AC1);
		tab.findViewById(R.id.energy_history).performClick();
		EnergyHistoryInfo year = next(EnergyHistoryInfo.class);
		ListView list = filledList(year, R.id.energy_old_lv, 12);
		LocalDate march = today.withMonth(3).withDayOfMonth(1);
		// Row month - 1 holds that month, so row 2 is March.
		assertEquals(today.getYear() + "-03", text(row(list, 2, R.id.energy_old_time)));
		assertEquals(used(march, march.plusMonths(1), AC1), number(row(list, 2, R.id.energy_old_used)), 0.01);

		// Clicking position 1 opens February by day.
		list.performItemClick(null, 1, 1);
		EnergyHistoryInfoMonth february = next(EnergyHistoryInfoMonth.class);
		assertEquals(today.getYear() + "-02", text(february.findViewById(R.id.energy_textvalue)));
		LocalDate feb = today.withMonth(2).withDayOfMonth(1);
		list = filledList(february, R.id.energy_old_lv, feb.lengthOfMonth());
		// Row 9 is 10 February, one day from feb.plusDays(9) to feb.plusDays(10).
		assertEquals(used(feb.plusDays(9), feb.plusDays(10), AC1), number(row(list, 9, R.id.energy_used)), 0.01);
	}

	/** A date range on the three wheels; two years or a begin after the end is refused; the result screen. */
	@Test
	public void searchRefusesBadRangesThenShowsTheRange() {
		EnergyActivity tab = energyTab(AC1);
		tab.findViewById(R.id.title_main_left).performClick();
		EnergySearch search = next(EnergySearch.class);
		WheelView year = search.findViewById(R.id.year), month = search.findViewById(R.id.month), day = search.findViewById(R.id.day);
		int lastYear = today.getYear() - 1;
		search.findViewById(R.id.energy_search_begin_time).performClick();
		// Item indexes here count years from 1990 and start months and days at 0, so month 2 and
		// day 4 pick 5 March.
		year.setCurrentItem(lastYear - 1990);
		month.setCurrentItem(2);
		day.setCurrentItem(4);
		search.findViewById(R.id.title_child_right).performClick();
		// The end has not been set yet, and this begin is refused with the beyond-one-year
		// warning.
		assertEquals(search.getString(R.string.string_prompt_must_not_beyond_one_year), dialogMessage());

		search.findViewById(R.id.energy_search_end_time).performClick();
		year.setCurrentItem(lastYear - 1990);
		month.setCurrentItem(2);
		// Day 0 sets the end to 1 March, before the 5 March begin, which is refused as out of
		// range.
		day.setCurrentItem(0);
		search.findViewById(R.id.title_child_right).performClick();
		assertEquals(search.getString(R.string.string_search_out_of_range), dialogMessage());
		assertNull(nextIntent());

		// Day 19 sets the end to 20 March; 5 to 20 March inclusive is 16 days, so the expected
		// totals end at 21 March, exclusive.
		day.setCurrentItem(19);
		search.findViewById(R.id.title_child_right).performClick();
		EnergySearchInfo result = next(EnergySearchInfo.class);
		LocalDate from = LocalDate.of(lastYear, 3, 5), to = LocalDate.of(lastYear, 3, 21);
		waitForNumber("the range's total", result.findViewById(R.id.energy_searchinfo_temperature), used(from, to, AC1));
		assertEquals("16" + result.getString(R.string.day), text(result.findViewById(R.id.search_info_average_type)));
		// The average per day is the range's total divided by its 16 days.
		assertEquals(used(from, to, AC1) / 16, number(result.findViewById(R.id.search_info_average_temper)), 0.02);
		result.findViewById(R.id.energy_searchinfo_list).performClick();
		ListView list = filledList(result, R.id.energy_searchinfo_listview, 16);
		// The list starts on the range's first day, the fifth.
		assertEquals("05", text(row(list, 0, R.id.energy_month_day)));
	}

	/** Switching between begin and end brings back each chosen date, also a day the other's month lacks. */
	@Test
	public void switchingBetweenBeginAndEndKeepsEachDate() {
		energyTab(AC1).findViewById(R.id.title_main_left).performClick();
		EnergySearch search = next(EnergySearch.class);
		WheelView month = search.findViewById(R.id.month), day = search.findViewById(R.id.day);
		search.findViewById(R.id.energy_search_end_time).performClick();
		// Month 10 and day 9 pick 10 November for the end; the begin then gets 31 October, a day
		// November lacks.
		month.setCurrentItem(10);
		day.setCurrentItem(9);
		search.findViewById(R.id.energy_search_begin_time).performClick();
		month.setCurrentItem(9);
		day.setCurrentItem(30);
		search.findViewById(R.id.energy_search_end_time).performClick();
		String m = search.getString(R.string.string_month), d = search.getString(R.string.string_day);
		// The field's text is passed as the message, so a failure shows what the end button read.
		assertTrue(text(search.findViewById(R.id.energy_search_end_time)), text(search.findViewById(R.id.energy_search_end_time)).endsWith("11" + m + "10" + d));
		search.findViewById(R.id.energy_search_begin_time).performClick();
		assertTrue(text(search.findViewById(R.id.energy_search_begin_time)).endsWith("10" + m + "31" + d));
	}

	/** In demo mode a downward fling on the energy tab returns to the login screen. */
	@Test
	public void demoFlingDownReturnsToLogin() {
		LoginActivity login = startApp();
		// An upward swipe on the login screen enters demo mode without an account, as isVirtual
		// then shows.
		touch(login, 400, 300, 100);
		main = next(MainTabHostActivity.class);
		assertTrue(app().isVirtual);
		EnergyActivity tab = (EnergyActivity) showTab(main, 2);
		// A downward swipe on the energy tab starts the login screen again.
		touch(tab, 100, 250, 400);
		Intent back = nextIntent();
		assertNotNull("login started", back);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings the login screen back with the activities above it
		// cleared.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** A week arrow moves the anchor date by seven days, also when its Monday is in the month before. */
	@Test
	public void weekArrowsStepSevenDaysAcrossMonths() {
		EnergyActivity tab = energyTab(AC1);
		landscape();
		tab.findViewById(R.id.emergy_week_btn).performClick();
		// Wednesday 2 October 2024 as today: the week starts on Monday 30 September.
		shown(tab, LocalDate.of(2024, 10, 2), LocalDate.of(2024, 9, 30));
		TextView range = tab.findViewById(R.id.emergy_horizontal_time_tv);
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		// Stepping back seven days from the week of 30 September gives 23 to 29 September, across
		// the month border.
		assertTrue(text(range), text(range).startsWith("2024年09月23日-2024年09月29日"));
		tab.findViewById(R.id.energy_horizontal_rightbtn).performClick();
		assertTrue(text(range), text(range).startsWith("2024年09月30日-2024年10月06日"));
	}

	/** Month and quarter steps and the quarter's start do not depend on the day of month (29-31). */
	@Test
	public void monthAndQuarterStepsIgnoreTheDayOfMonth() {
		EnergyActivity tab = energyTab(AC1);
		landscape();
		TextView range = tab.findViewById(R.id.emergy_horizontal_time_tv);
		tab.findViewById(R.id.emergy_month_btn).performClick();
		// From 31 May one month back must show April, which has no 31st day.
		shown(tab, LocalDate.of(2024, 5, 31), today);
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		assertEquals("2024年04月", text(range));
		// From 31 January one month forward must show February, which has no 31st day either.
		shown(tab, LocalDate.of(2024, 1, 31), today);
		tab.findViewById(R.id.energy_horizontal_rightbtn).performClick();
		assertEquals("2024年02月", text(range));

		tab.findViewById(R.id.emergy_3month_btn).performClick();
		shown(tab, LocalDate.of(2024, 6, 30), today);
		set(tab, "day", 31); // as the quarter button leaves it on 31 May
		// loadingActivity redraws from the fields just set; 30 June is in the April to June
		// quarter.
		tab.loadingActivity();
		assertEquals("2024年04月-06月", text(range));
		LocalDate april = LocalDate.of(2024, 4, 1);
		waitForNumber("the quarter", tab.findViewById(R.id.energy_horizontal_allenergy_text), used(april, april.plusMonths(3), AC1));
		// From 30 September with day 31, one quarter back must still land on April to June.
		shown(tab, LocalDate.of(2024, 9, 30), today);
		set(tab, "day", 31);
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		assertEquals("2024年04月-06月", text(range));
	}

	/** The day view's forward arrow hides only on today, not on the same day of another month. */
	@Test
	public void dayForwardArrowHidesOnlyOnToday() {
		EnergyActivity tab = energyTab(AC1);
		landscape();
		View forward = tab.findViewById(R.id.energy_horizontal_rightbtn);
		tab.findViewById(R.id.emergy_day_btn).performClick();
		// The day view opens on today, so the forward arrow starts hidden.
		assertEquals(View.GONE, forward.getVisibility());
		tab.findViewById(R.id.energy_horizontal_leftbtn).performClick();
		assertEquals(View.VISIBLE, forward.getVisibility());
		// A January 2020 date with today's day of month; stepping forward onto it must keep the
		// arrow, because only the year, month and day together make today.
		LocalDate sameDay = LocalDate.of(2020, 1, today.getDayOfMonth());
		shown(tab, sameDay.minusDays(1), today);
		forward.performClick();
		assertEquals(View.VISIBLE, forward.getVisibility());
	}

	/** With every day under 1 kWh the first day's bar is drawn on the same scale as the others. */
	@Test
	public void dailyBarsUnderOneKwhAreAllDrawn() {
		EnergyChartView chart = new EnergyChartView(app(), null);
		ArrayList<EnergyItem> days = new ArrayList<EnergyItem>();
		for (int i = 1; i <= 31; i++) {
			// Thirty-one days of 0.5 kWh each, all under 1 kWh.
			days.add(new EnergyItem(String.format("%02d", i), 0.5f, "1"));
		}
		chart.setData(days, 0, app().getString(R.string.string_day));
		chart.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// The axis row is taken at y 300 when the chart measures 330 high, otherwise at 400.
		int axis = chart.getHeight() == 330 ? 300 : 400;
		// Bar one stands at x 41..50; 0.5 of a scale of 4 is an eighth of the axis' height.
		assertNotEquals("bar one drawn", 0, bitmap.getPixel(45, axis - 15));
		// Drawn 15 pixels above the axis and empty 50 above it, bar one is no taller than its 0.5
		// on the same scale as the other bars.
		assertEquals("bar one no taller than its value", 0, bitmap.getPixel(45, axis - 50));
	}

	/** A search whose reply has no items (no AC chosen) lists zero rows without failing. */
	@Test
	public void searchWithoutItemsListsZeros() {
		EnergyActivity tab = energyTab("");
		tab.findViewById(R.id.title_main_left).performClick();
		EnergySearch search = next(EnergySearch.class);
		// The search runs at once on its default dates, with no AC chosen.
		search.findViewById(R.id.title_child_right).performClick();
		EnergySearchInfo result = next(EnergySearchInfo.class);
		// The reply has no items, yet the list still gets its 24 rows.
		ListView list = filledList(result, R.id.energy_searchinfo_listview, 24);
		result.findViewById(R.id.energy_searchinfo_list).performClick();
		idle();
		// The first row's use time reads 0.00 with the hour unit instead of failing on the missing
		// items.
		assertEquals("0.00" + result.getString(R.string.hour), text(list.getChildAt(0).findViewById(R.id.energy_usetime)));
	}
}
