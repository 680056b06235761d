/*
 * Shows the electricity use of the selected air conditioners as a curve for a day, a week, a
 * month, a three-month span or a year, and the month view also feeds a bar chart of daily use. A
 * period button or the left/right arrow changes the shared year, month and day fields, and
 * loadingCurve then calls one loadingCurve_* method. That method sets the labels and the button
 * highlight, draws zero placeholders and sends a request through RequestSender for the current mac
 * string. A reply is parsed by XMLParserUtil and, if it still belongs to the newest request,
 * replaces energyItems and is redrawn by the matching *Data method. onResume runs loadingActivity,
 * which reads the selection from preferences and lays out one of two screen states from
 * app.tabHostState.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.common.DateUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.EnergyChartView;
import com.galdarix.internet.conditioner.v2.app.widget.EnergyCurveView;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 节能管理界面
 */
public class EnergyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EnergyActivity";
	/**
	 * Period buttons: the selected one gets the energy_background_button drawable and black text,
	 * and every other one gets a transparent background and white text.
	 */
	private Button mSelectAirBtn, mWeek_Btn, mMonth_Btn, m3Month_Btn,
			mYear_Btn, mDay_Btn;
	private ImageButton mSearchBtn, mEnergyInfo, mEnergyHistory;
	private AppContext app;
	/**
	 * cal is the "now" reference that the arrow handlers compare against when they hide the right
	 * arrow, but week navigation also moves it, so each period button resets it to the current
	 * time; mInstance is scratch space for stepping dates without touching cal.
	 */
	private Calendar cal, mInstance;
	/**
	 * year, month and day are the anchor date of the shown period, with month 1-based, which is
	 * why every Calendar call adds or subtracts 1; initWeek is the week of year recorded by the
	 * week button and stays 0 until that button is used.
	 */
	private int year, month, day, initWeek = 0, nowM = 0;
	/**
	 * month_str and day_str are the two-digit forms of month and day, and they must be refreshed
	 * after every change because labels and request strings read them; mac is the device selection
	 * sent with every request.
	 */
	private String month_str, day_str, mac;
	private DisplayMetrics dm = new DisplayMetrics();

	private EnergyCurveView mEnergyCurve;

	private DateFormat df;
	private ArrayList<Device> mDevstinfos = new ArrayList<Device>();
	/**
	 * step is the granularity handed to the parser and to the curve view, and clickStep picks what
	 * the arrows do; each loadingCurve_* method sets both together.
	 */
	private String step = "STEP_HOUR";
	/**
	 * Request range; its format depends on the period, for example "Y-MM-DD 00" for hours or
	 * "Y-01" for months.
	 */
	private String start;
	private String end;
	private String clickStep = "STEP_HOUR";
	/**
	 * Buckets now shown: set to null before each request, then filled with zero placeholders by
	 * the *Data methods until a reply replaces them.
	 */
	private ArrayList<EnergyItem> energyItems;
	/**
	 * Bumped once per request; each callback keeps its own value and drops its result if a newer
	 * request has started, so a slow reply for an earlier period cannot overwrite the one on
	 * screen.
	 */
	private int reqSeq = 0;
	private TextView mToday;
	private SharedPreferencesUtil spUtil;
	private RelativeLayout rlCH;
	private LinearLayout lvChart;
	private TextView tvSumValue, tvTodayValue;
	private EnergyChartView energyChartView;
	private ImageView energy_line;
	private RelativeLayout energy_show_rl;
	private RelativeLayout energy_rl;
	private RelativeLayout history_deatil_rl;
	private RelativeLayout emergy_horizontal_rl;
	private RelativeLayout emergy_title_rl;

	private LinearLayout mEnergyClickTitle;
	private TextView mAllEnergyText;
	private ImageView horizontal_leftbtn, horizontal_rightbtn;
	private TextView horizontal_allenergy_text, horizontal_time_text;
	/**
	 * Date of the first week shown (today when the week button is used); the week-mode right arrow
	 * is hidden once the anchor date reaches it.
	 */
	private Date beginTime;

	@Override
	protected void processLogic() {
		// Order matters: getAllDevStInfo needs app, and it must fill mDevstinfos before initMacs
		// reads it; the views used here must already be bound by findViewById().
		setAllClickListener();
		app = (AppContext) this.getApplication();
		getAllDevStInfo();
		df = new SimpleDateFormat("yyyy-MM-dd");
		spUtil = SharedPreferencesUtil.getInstance(app);
		cal = Calendar.getInstance();
		mInstance = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Zero-padded, so month 5 becomes "05"; labels and request strings rely on this width.
		month_str = String.format("%02d", month);
		day_str = String.format("%02d", day);
		mToday.setText(year + getString(R.string.string_year) + month_str
				+ getString(R.string.string_month) + day_str
				+ getString(R.string.string_day));

		horizontal_time_text.setText(year + getString(R.string.string_year)
				+ month_str + getString(R.string.string_month) + day_str
				+ getString(R.string.string_day));

		// Virtual mode takes its selection from a separate preference, with no per-user lookup and
		// no building of a group list.
		if (app.isVirtual) {
			mac = spUtil.getVirtualEnergySelectAir();
		} else {
			initMacs();
		}

		// The curve starts fixed; only loadingActivity in tabHostState 2 lets it move.
		mEnergyCurve.setCanMove(false);

	}

	private void setAllClickListener() {
		mSelectAirBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mEnergyInfo.setOnClickListener(this);
		mEnergyHistory.setOnClickListener(this);
		mDay_Btn.setOnClickListener(this);
		mWeek_Btn.setOnClickListener(this);
		mMonth_Btn.setOnClickListener(this);
		m3Month_Btn.setOnClickListener(this);
		mYear_Btn.setOnClickListener(this);
		horizontal_leftbtn.setOnClickListener(this);
		horizontal_rightbtn.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
		// The title's right button opens the air conditioner selection and its left button opens
		// the energy search, as dispatched in onClick.
		mSelectAirBtn = (Button) this.findViewById(R.id.title_main_right);
		mSearchBtn = (ImageButton) this.findViewById(R.id.title_main_left);
		mEnergyInfo = (ImageButton) this.findViewById(R.id.energy_info);
		mEnergyCurve = (EnergyCurveView) this
				.findViewById(R.id.energycurve_images);

		mDay_Btn = (Button) this.findViewById(R.id.emergy_day_btn);
		mWeek_Btn = (Button) this.findViewById(R.id.emergy_week_btn);
		mMonth_Btn = (Button) this.findViewById(R.id.emergy_month_btn);
		m3Month_Btn = (Button) this.findViewById(R.id.emergy_3month_btn);
		mYear_Btn = (Button) this.findViewById(R.id.emergy_year_btn);

		mToday = (TextView) this.findViewById(R.id.emergy_time_tv);
		energy_line = (ImageView) this.findViewById(R.id.energy_line);
		energy_show_rl = (RelativeLayout) this
				.findViewById(R.id.energy_show_rl);
		energy_rl = (RelativeLayout) this.findViewById(R.id.energy_rl);
		history_deatil_rl = (RelativeLayout) this
				.findViewById(R.id.history_deatil_rl);
		emergy_horizontal_rl = (RelativeLayout) this
				.findViewById(R.id.emergy_horizontal_rl);
		emergy_title_rl = (RelativeLayout) this
				.findViewById(R.id.emergy_title_rl);

		mEnergyClickTitle = (LinearLayout) this
				.findViewById(R.id.energytitle_ll);
		mEnergyHistory = (ImageButton) this.findViewById(R.id.energy_history);
		mAllEnergyText = (TextView) this.findViewById(R.id.energy_allenergy_text);
		horizontal_leftbtn = (ImageView) this.findViewById(R.id.energy_horizontal_leftbtn);
		horizontal_rightbtn = (ImageView) this.findViewById(R.id.energy_horizontal_rightbtn);
		horizontal_allenergy_text = (TextView) this.findViewById(R.id.energy_horizontal_allenergy_text);
		horizontal_time_text = (TextView) this.findViewById(R.id.emergy_horizontal_time_tv);

		// Passes the curve view the horizontal total and time labels and the title row; the time
		// text it gets here is whatever the layout holds, and each *Data method sends it again
		// after the labels are updated.
		mEnergyCurve.setTemperatureTextView(horizontal_allenergy_text);
		mEnergyCurve.setTimeTextView(horizontal_time_text);
		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		mEnergyCurve.setLinearLayout(mEnergyClickTitle);
		
		tvSumValue = (TextView) this.findViewById(R.id.tvSumValue);
		tvTodayValue = (TextView) this.findViewById(R.id.tvTodayValue);
		energyChartView = (EnergyChartView) this
				.findViewById(R.id.energyChartView);
		lvChart = (LinearLayout) this.findViewById(R.id.lvChart);
		rlCH = (RelativeLayout) this.findViewById(R.id.rlCH);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy);
	}

	/**
	 * Today's day of the month, read fresh on every call, so it is always 1 to 31; monthData
	 * divides by it.
	 */
	private int getNowDay() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_main_left:// 跳转到节能查找
			Intent intent = new Intent(EnergyActivity.this, EnergySearch.class);
			startActivity(intent);
			break;
		case R.id.title_main_right:// 跳转到节能编辑选择空调
			intent = new Intent(EnergyActivity.this, EnergySelectAir.class);
			startActivity(intent);
			break;
		case R.id.energy_horizontal_leftbtn:// 水平左按钮
			// Any step back leaves the latest period behind, so the right arrow is always shown
			// again.
			horizontal_rightbtn.setVisibility(View.VISIBLE);
			if (clickStep.equals("STEP_HOUR")) {
				// Lenient Calendar rolls day 0 into the previous month; for example, March 1
				// becomes the last day of February.
				mInstance.set(year, month - 1, day - 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);

				// Hiding the left arrow on January 1 keeps day stepping inside the current year.
				if ((month == 1) && (day == 1)) {
					horizontal_leftbtn.setVisibility(View.GONE);
				}

				day_str = String.format("%02d", day);
				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_day_btn);
			}

			if (clickStep.equals("STEP_WEEK")) {
				// Moves cal itself, not mInstance, to seven days before the anchor date; a day
				// below 1 rolls into the previous month. year, month and day are read before
				// setWeekDate, so they keep this date while cal moves to its Monday.
				// loadingCurve_Week takes that Monday as the week start.
				cal.set(year, month - 1, day - 7);

				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DAY_OF_MONTH);
				// A Sunday-first week means setWeekDate's Monday lands in the week that holds the
				// date.
				cal.setFirstDayOfWeek(Calendar.SUNDAY);

				setWeekDate(cal);

				month_str = String.format("%02d", month);
				day_str = String.format("%02d", day);
				loadingCurve(R.id.emergy_week_btn);
			}

			if (clickStep.equals("STEP_DAY")) {
				// Index month - 2 is the previous month; -1 becomes December of the previous year.
				// Day 1, so a day past the end of that month cannot roll into the next.
				mInstance.set(year, month - 1 - 1, 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);

				// The left arrow stops at January, so month stepping stays inside one year.
				if ((month == 1)) {
					horizontal_leftbtn.setVisibility(View.GONE);
				}

				day_str = String.format("%02d", day);
				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_month_btn);
			}

			if (clickStep.equals("STEP_MONTH")) {
				// Goes back one quarter; with month 9, index 5 is June, and loadingCurve_3Month
				// then shows April to June.
				mInstance.set(year, month - 1 - 3, 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);

				// A quarter ending in March or earlier is the first of the year, so the left arrow
				// is hidden.
				if (((month <= 3))) {
					horizontal_leftbtn.setVisibility(View.GONE);
				}

				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_3month_btn);
			}

			if (clickStep.equals("STEP_YEAR")) {
				// Only year changes; month and day keep their values for the other modes.
				year -= 1;
				loadingCurve(R.id.emergy_year_btn);
			}

			break;
		case R.id.energy_horizontal_rightbtn:// 水平右按钮
			if (clickStep.equals("STEP_HOUR")) {
				// Day + 1 rolls over month and year ends; for example, December 31 becomes January
				// 1.
				mInstance.set(year, month - 1, day + 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);

				horizontal_leftbtn.setVisibility(View.VISIBLE);
				// The right arrow is hidden once the anchor date equals the date held in cal.
				if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH) + 1
						&& day == cal.get(Calendar.DAY_OF_MONTH)) {
					horizontal_rightbtn.setVisibility(View.GONE);
				}

				day_str = String.format("%02d", day);
				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_day_btn);
			}

			if (clickStep.equals("STEP_WEEK")) {
				Log.i(TAG, "By week next day: " + day);
				// Lenient overflow: day 28 in a 30-day month + 7 = 35, which becomes the 5th of
				// the next month.
				cal.set(year, month - 1, day + 7);

				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DAY_OF_MONTH);
				cal.setFirstDayOfWeek(Calendar.SUNDAY);

				setWeekDate(cal);

				month_str = String.format("%02d", month);
				day_str = String.format("%02d", day);
				loadingCurve(R.id.emergy_week_btn);
			}

			if (clickStep.equals("STEP_DAY")) {
				// Day 1 of the next month; index 12 rolls into January of the next year.
				mInstance.set(year, month - 1 + 1, 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);
				horizontal_leftbtn.setVisibility(View.VISIBLE);
				// Reaching the current month in cal's year ends forward stepping.
				if (((year == cal.get(Calendar.YEAR))
						&& (month == cal.get(Calendar.MONTH) + 1))) {
					horizontal_rightbtn.setVisibility(View.GONE);
				}

				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_month_btn);
			}

			if (clickStep.equals("STEP_MONTH")) {
				// Forward one quarter; month 12 gives index 14, which is March of the next year.
				mInstance.set(year, month - 1 + 3, 1);

				year = mInstance.get(Calendar.YEAR);
				month = mInstance.get(Calendar.MONTH) + 1;
				day = mInstance.get(Calendar.DAY_OF_MONTH);
				if ((month > 3)) {
					horizontal_leftbtn.setVisibility(View.VISIBLE);
				}
				// Hidden once the quarter end reaches or passes the current month of the current
				// year.
				if (((year == cal.get(Calendar.YEAR))
						&& (month >= cal.get(Calendar.MONTH) + 1))) {
					horizontal_rightbtn.setVisibility(View.GONE);
				}

				month_str = String.format("%02d", month);
				loadingCurve(R.id.emergy_3month_btn);
			}

			if (clickStep.equals("STEP_YEAR")) {
				year += 1;
				// The year view cannot move past the year held in cal.
				if (year == cal.get(Calendar.YEAR)) {
					horizontal_rightbtn.setVisibility(View.GONE);
				}
				loadingCurve(R.id.emergy_year_btn);
			}
			break;
		case R.id.emergy_day_btn:// 天按钮
			// Each period button reloads cal with the current time, so the right-arrow checks
			// compare against today again.
			cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);

			month_str = String.format("%02d", month);
			day_str = String.format("%02d", day);

			if (month == 1 && day == 1) {
				horizontal_leftbtn.setVisibility(View.GONE);
			} else {
				horizontal_leftbtn.setVisibility(View.VISIBLE);
			}

			loadingCurve(R.id.emergy_day_btn);
			break;

		case R.id.emergy_week_btn:// 周按钮
			cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			try {
				// Records today as the week-mode limit; df parses unpadded parts, so "Y-5-9" is
				// accepted.
				beginTime = df.parse(year + "-" + month + "-" + day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "By week year: " + year + " month: " + month + " day: "
					+ day);

			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			// After setWeekDate, cal sits on the Monday of this week, and initWeek is that
			// Monday's week of year.
			setWeekDate(cal);

			initWeek = cal.get(Calendar.WEEK_OF_YEAR);

			month_str = String.format("%02d", month);
			day_str = String.format("%02d", day);
			Log.i(TAG, "By week initWeek: " + initWeek + " month_str: "
					+ month_str + " day_str: " + day_str);

			loadingCurve(R.id.emergy_week_btn);
			break;
		case R.id.emergy_month_btn:// 月按钮
			// Resets cal and the anchor to today; the left arrow is hidden when the current month
			// is January.
			reComputeCal4Month();
			if (month == 1) {
				horizontal_leftbtn.setVisibility(View.GONE);
			} else {
				horizontal_leftbtn.setVisibility(View.VISIBLE);
			}

			loadingCurve(R.id.emergy_month_btn);
			break;
		case R.id.emergy_3month_btn:// 3月按钮
			cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);

			month_str = String.format("%02d", month);
			Log.i(TAG, "By 3 month month_str: " + month_str);
			day_str = String.format("%02d", day);

			// Rounds the month up to its quarter end, for example 5 to 6 or 10 to 12;
			// loadingCurve_3Month then starts two months earlier.
			if (month <= 3) {
				month = 3;
			} else if (month <= 6) {
				month = 6;
			} else if (month <= 9) {
				month = 9;
			} else if (month <= 12) {
				month = 12;
			}
			month_str = String.format("%02d", month);
			// The current quarter is the latest one, so the right arrow is hidden.
			horizontal_rightbtn.setVisibility(View.GONE);

			loadingCurve(R.id.emergy_3month_btn);
			break;
		case R.id.emergy_year_btn:// 年按钮
			cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);

			month_str = String.format("%02d", month);
			day_str = String.format("%02d", day);

			// Always shows the left arrow; loadingCurve_Year hides the right one for the current
			// year.
			horizontal_leftbtn.setVisibility(View.VISIBLE);

			loadingCurve(R.id.emergy_year_btn);
			break;
		case R.id.energy_info:
			// The info and history screens need a selection saved for this user; without one only
			// a warning is shown.
			if (!StringUtils.isEmpty(spUtil.getEnergySelectAir(app.user
					.getUserName()))) {
				intent = new Intent(EnergyActivity.this, EnergyInfo.class);
				startActivity(intent);
			} else {
				showMessage(R.string.warn_no_selected_air);
			}
			break;
		case R.id.energy_history:// 节能历史信息
			if (!StringUtils.isEmpty(spUtil.getEnergySelectAir(app.user
					.getUserName()))) {
				intent = new Intent(EnergyActivity.this,
						EnergyHistoryInfo.class);
				startActivity(intent);
			} else {
				showMessage(R.string.warn_no_selected_air);
			}
			break;
		}
	}

	/**
	 * Shared reset used by the month button and by tabHostState 1: the anchor becomes today and
	 * the strings are reformatted.
	 */
	private void reComputeCal4Month() {
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		month_str = String.format("%02d", month);
		day_str = String.format("%02d", day);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and never calls the superclass method.
		return false;
	}

	/***
	 * 初始化空调集合
	 */
	private void initMacs() {

		// Reads the selection saved for the logged-in user; it can be null or empty.
		String macs = spUtil.getEnergySelectAir(app.user.getUserName());

		// With group control and no saved selection, every known device's mac is joined by commas
		// and saved, so devices "A", "B" and "C" give "A,B,C" and later calls reuse it.
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			if (macs == null || macs.equals("")) {
				for (int i = 0; i < mDevstinfos.size(); i++) {
					sb.append(mDevstinfos.get(i).mac);
					if (i != (mDevstinfos.size() - 1)) {
						sb.append(",");
					}
				}
				spUtil.saveEnergySelectAir(app.user.getUserName(), sb.toString());
				macs = sb.toString();
			}
		}
		// Without group control the saved string is used as it stands, even when empty.
		mac = macs;
		Log.i(TAG, "--initMacs_mac: " + mac);
	}

	/**
	 * Maps a period button id to its loader; an id that matches no case loads nothing.
	 */
	private void loadingCurve(int ids) {
		switch (ids) {
		case R.id.emergy_day_btn:
			loadingCurve_Day();
			break;
		case R.id.emergy_week_btn:
			loadingCurve_Week();
			break;
		case R.id.emergy_month_btn:
			loadingCurve_Month();
			break;
		case R.id.emergy_3month_btn:
			loadingCurve_3Month();
			break;
		case R.id.emergy_year_btn:
			loadingCurve_Year();
			break;
		}
	}

	/**
	 * Returns null when there is no login info or when reading the session throws.
	 */
	private String getSession() {
		String sessionId = null;
		try {
			if (app.loginInfo != null) {
				sessionId = app.loginInfo.getSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sessionId;
	}

	/**
	 * description 可否再加年？
	 **/
	private void loadingCurve_Year() {
		// The right arrow is hidden when the shown year is cal's year.
		if (year == cal.get(Calendar.YEAR))
			horizontal_rightbtn.setVisibility(View.GONE);

		mToday.setText(year + getString(R.string.string_year));

		horizontal_time_text.setText(year + getString(R.string.string_year));
		app.energyClickIds = R.id.emergy_year_btn;
		mYear_Btn
				.setBackgroundResource(R.drawable.energy_background_button);
		mYear_Btn.setTextColor(Color.BLACK);
		mWeek_Btn.setBackgroundColor(Color.TRANSPARENT);
		mWeek_Btn.setTextColor(Color.WHITE);
		mMonth_Btn.setBackgroundColor(Color.TRANSPARENT);
		mMonth_Btn.setTextColor(Color.WHITE);
		m3Month_Btn.setBackgroundColor(Color.TRANSPARENT);
		m3Month_Btn.setTextColor(Color.WHITE);
		mDay_Btn.setBackgroundColor(Color.TRANSPARENT);
		mDay_Btn.setTextColor(Color.WHITE);

		step = "STEP_YEAR";
		clickStep = "STEP_YEAR";

		// January to December, requested with STEP_MONTH so there is one bucket per month, while
		// the parser and the curve get STEP_YEAR.
		start = year + "-" + "01";
		end = year + "-" + "12";

		// Clearing first makes yearData draw 12 zero months until the reply arrives.
		energyItems = null;
		yearData();
		// The request number is fixed before the call, so the callbacks can tell whether they are
		// still current.
		final int seq = ++reqSeq;

		/********************* 数据拉取 *************************/
		RequestSender.sendEnergyInfo(this, getSession(), mac, start, end,
				"STEP_MONTH", new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Energy energy = XMLParserUtil.getEnergyConsumption(
									in, step, false);
							Log.i(TAG, "error_info:" + energy.error_info);
							// The check runs after parsing, so an old reply is still parsed but
							// never shown.
							if (seq != reqSeq)
								return;
							// For any other code, the lowercased error string is looked up as a
							// string resource name; id 0 means there is no match and falls back to
							// error_other; no toast in virtual mode, and the placeholders stay.
							if (energy.error.equals("ERROR_OK")) {
								energyItems = energy.energyItems;
								yearData();

							} else {
								if (!app.isVirtual) {
									int id = ResourceUtil.getStringId(context,
											energy.error.toLowerCase());
									Toast.makeText(
											context,
											getString(id == 0 ? ResourceUtil
													.getStringId(context,
															"error_other")
													: id), Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {

						// A failed request shows its own toast and redraws the zero placeholders.
						if (seq != reqSeq)
							return;
						e.makeToast(context, app.isVirtual);
						energyItems = null;
						yearData();
					}
				});

	}

	/**
	 * description 可否再加3月？
	 **/
	private void loadingCurve_3Month() {
		// The right arrow is hidden when the quarter end is the current month.
		if (year == cal.get(Calendar.YEAR)
				&& month == (cal.get(Calendar.MONTH) + 1)) {
			horizontal_rightbtn.setVisibility(View.GONE);
		}

		app.energyClickIds = R.id.emergy_3month_btn;
		m3Month_Btn
				.setBackgroundResource(R.drawable.energy_background_button);
		m3Month_Btn.setTextColor(Color.BLACK);
		mWeek_Btn.setBackgroundColor(Color.TRANSPARENT);
		mWeek_Btn.setTextColor(Color.WHITE);
		mMonth_Btn.setBackgroundColor(Color.TRANSPARENT);
		mMonth_Btn.setTextColor(Color.WHITE);
		mDay_Btn.setBackgroundColor(Color.TRANSPARENT);
		mDay_Btn.setTextColor(Color.WHITE);
		mYear_Btn.setBackgroundColor(Color.TRANSPARENT);
		mYear_Btn.setTextColor(Color.WHITE);

		step = "STEP_MONTH";
		clickStep = "STEP_MONTH";
		Log.i(TAG, "By 3Month month: " + month);
		// Day 1 of the first month in the span: month 6 gives index 3, which is April, so start is
		// "Y-04" and end is "Y-06".
		mInstance.set(year, month - 3, 1);
		mToday.setText(mInstance.get(Calendar.YEAR)
				+ getString(R.string.string_year)
				+ String
						.format("%02d", (mInstance.get(Calendar.MONTH) + 1))
				+ getString(R.string.string_month) + "-" + month_str
				+ getString(R.string.string_month));

		horizontal_time_text.setText(mInstance.get(Calendar.YEAR)
				+ getString(R.string.string_year)
				+ String
						.format("%02d", (mInstance.get(Calendar.MONTH) + 1))
				+ getString(R.string.string_month) + "-" + month_str
				+ getString(R.string.string_month));

		start = mInstance.get(Calendar.YEAR)
				+ "-"
				+ String
						.format("%02d", (mInstance.get(Calendar.MONTH) + 1));
		// end takes year and month_str directly, while start takes mInstance's year, which can be
		// earlier if the span crosses January.
		end = year + "-" + month_str;

		energyItems = null;
		month3Data();
		final int seq = ++reqSeq;

		/********************* 数据拉取 *************************/
		RequestSender.sendEnergyInfo(this, getSession(), mac, start, end, step,
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Energy energy = XMLParserUtil.getEnergyConsumption(
									in, step, false);
							Log.i(TAG, "error_info:" + energy.error_info);
							if (seq != reqSeq)
								return;
							if (energy.error.equals("ERROR_OK")) {
								energyItems = energy.energyItems;
								month3Data();

							} else {
								if (!app.isVirtual) {
									int id = ResourceUtil.getStringId(context,
											energy.error.toLowerCase());
									Toast.makeText(
											context,
											getString(id == 0 ? ResourceUtil
													.getStringId(context,
															"error_other")
													: id), Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						if (seq != reqSeq)
							return;
						e.makeToast(context, app.isVirtual);
						energyItems = null;
						month3Data();
					}
				});

	}

	/**
	 * description 可否再加月？
	 **/
	private void loadingCurve_Month() {
		if (year == cal.get(Calendar.YEAR)
				&& month == (cal.get(Calendar.MONTH) + 1)) {
			horizontal_rightbtn.setVisibility(View.GONE);
		}
		// The month view labels only year and month.
		mToday.setText(year + getString(R.string.string_year) + month_str
				+ getString(R.string.string_month));

		horizontal_time_text.setText(year + getString(R.string.string_year)
				+ month_str + getString(R.string.string_month));
		app.energyClickIds = R.id.emergy_month_btn;
		mMonth_Btn
				.setBackgroundResource(R.drawable.energy_background_button);
		mMonth_Btn.setTextColor(Color.BLACK);
		mDay_Btn.setBackgroundColor(Color.TRANSPARENT);
		mDay_Btn.setTextColor(Color.WHITE);
		mWeek_Btn.setBackgroundColor(Color.TRANSPARENT);
		mWeek_Btn.setTextColor(Color.WHITE);
		m3Month_Btn.setBackgroundColor(Color.TRANSPARENT);
		m3Month_Btn.setTextColor(Color.WHITE);
		mYear_Btn.setBackgroundColor(Color.TRANSPARENT);
		mYear_Btn.setTextColor(Color.WHITE);

		step = "STEP_DAY";
		clickStep = "STEP_DAY";
		// end always uses day 31, whatever the month's length.
		start = year + "-" + month_str + "-" + "01";
		end = year + "-" + month_str + "-" + "31";

		energyItems = null;
		monthData();
		final int seq = ++reqSeq;

		/********************* 数据拉取 *************************/
		Log.i(TAG, "--mac: " + mac);
		Log.i(TAG, "--start: " + start);
		Log.i(TAG, "--end: " + end);
		Log.i(TAG, "--step: " + step);
		// With an empty mac no request is sent, and the zero placeholders drawn just before stay
		// on screen.
		if (!StringUtils.isEmpty(mac)) {

			RequestSender.sendEnergyInfo(this, getSession(), mac, start, end,
					step, new ReqDataTask.RequestInterface() {
						@Override
						public void onReqSuccess(InputStream in) {
							try {
								Energy energy = XMLParserUtil
										.getEnergyConsumption(in, step, true);
								Log.i(TAG, "--error_info:" + energy.error_info);
								if (seq != reqSeq)
									return;
								if (energy.error.equals("ERROR_OK")) {
									energyItems = energy.energyItems;

									// Logs every bucket value before redrawing.
									int size = energyItems.size();
									for (int i = 0; i < size; i++) {
										Log.i(TAG, i + ":"
												+ energyItems.get(i).value);
									}

									monthData();

								} else {
									if (!app.isVirtual) {
										int id = ResourceUtil.getStringId(
												context, energy.error
														.toLowerCase());
										Toast.makeText(
												context,
												getString(id == 0 ? ResourceUtil
														.getStringId(context,
																"error_other")
														: id),
												Toast.LENGTH_SHORT).show();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onReqError(AppException e) {
							if (seq != reqSeq)
								return;
							e.makeToast(context, app.isVirtual);
							energyItems = null;
							monthData();
						}
					});

		}
	}

	/**
	 * description 可否再加周？
	 **/
	private void loadingCurve_Week() {
		app.energyClickIds = R.id.emergy_week_btn;
		mWeek_Btn
				.setBackgroundResource(R.drawable.energy_background_button);
		mWeek_Btn.setTextColor(Color.BLACK);
		mDay_Btn.setBackgroundColor(Color.TRANSPARENT);
		mDay_Btn.setTextColor(Color.WHITE);
		mMonth_Btn.setBackgroundColor(Color.TRANSPARENT);
		mMonth_Btn.setTextColor(Color.WHITE);
		m3Month_Btn.setBackgroundColor(Color.TRANSPARENT);
		m3Month_Btn.setTextColor(Color.WHITE);
		mYear_Btn.setBackgroundColor(Color.TRANSPARENT);
		mYear_Btn.setTextColor(Color.WHITE);

		step = "STEP_WEEK";
		clickStep = "STEP_WEEK";

		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		setWeekDate(cal);
		// The begin date is the Monday that setWeekDate set on cal; the end is six days later
		// through lenient overflow, so Monday the 28th of a 30-day month ends on the 4th of the
		// next month.
		int beginDay = cal.get(Calendar.DAY_OF_MONTH);
		int beginYear = cal.get(Calendar.YEAR);
		int beginMonth = (cal.get(Calendar.MONTH) + 1);
		Log.i(TAG, "By week beginDay: " + beginDay + " beginYear: " + beginYear
				+ " beginMonth: " + beginMonth);
		mInstance.set(beginYear, beginMonth - 1, beginDay + 6);
		int endMonth = (mInstance.get(Calendar.MONTH) + 1);
		int endYear = mInstance.get(Calendar.YEAR);
		int endDay = mInstance.get(Calendar.DAY_OF_MONTH);
		Log.i(TAG, "By week endMonth: " + endMonth + " endYear: " + endYear
				+ " endDay: " + endDay);
		// The week number is taken from the Monday; week 1 hides the left arrow.
		int week = cal.get(Calendar.WEEK_OF_YEAR);

		if (week == 1)
			horizontal_leftbtn.setVisibility(View.GONE);
		else
			horizontal_leftbtn.setVisibility(View.VISIBLE);

		// Back in the week where the week button was used, the right arrow is hidden.
		if (initWeek != 0 && initWeek == week)
			horizontal_rightbtn.setVisibility(View.GONE);

		// The anchor date, not the Monday, is what the week request sends and what is compared to
		// beginTime.
		String date = year + "-" + month_str + "-" + day_str;
		Date time = null;
		try {
			time = df.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// beginTime is still null if week mode was entered without the week button (as from
		// loadingActivity), so the first shown Monday becomes the limit.
		if (beginTime == null) {
			try {
				beginTime = df.parse(beginYear + "-" + beginMonth + "-"
						+ beginDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The right arrow is hidden once the anchor date is on or after the limit date.
		if (beginTime.getTime() <= time.getTime())
			horizontal_rightbtn.setVisibility(View.GONE);

		// Label such as "begin date - end date, week N", shared by both time text views.
		String weekOfDay = beginYear + getString(R.string.string_year)
				+ String.format("%02d", (beginMonth))
				+ getString(R.string.string_month)
				+ String.format("%02d", (beginDay))
				+ getString(R.string.string_day) + "-" + endYear
				+ getString(R.string.string_year)
				+ String.format("%02d", (endMonth))
				+ getString(R.string.string_month)
				+ String.format("%02d", (endDay))
				+ getString(R.string.string_day) + "，"
				+ getString(R.string.string_di)+ week
				+ getString(R.string.string_week);

		horizontal_time_text.setText(weekOfDay);
		mToday.setText(weekOfDay);

		energyItems = null;
		weekData();
		final int seq = ++reqSeq;

		/********************* 数据拉取 *************************/
		RequestSender.sendEnergyWeekInfo(this, getSession(), mac, date,
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Energy energy = XMLParserUtil.getEnergyConsumption(
									in, step, false);
							Log.i(TAG, "error_info:" + energy.error_info);
							if (seq != reqSeq)
								return;
							if (energy.error.equals("ERROR_OK")) {
								energyItems = energy.energyItems;
								weekData();

							} else {
								if (!app.isVirtual) {
									int id = ResourceUtil.getStringId(context,
											energy.error.toLowerCase());
									Toast.makeText(
											context,
											getString(id == 0 ? ResourceUtil
													.getStringId(context,
															"error_other")
													: id), Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						if (seq != reqSeq)
							return;
						energyItems = null;
						e.makeToast(context, app.isVirtual);
						weekData();
					}
				});

	}

	/**
	 * description 可否再加天？
	 **/
	private void loadingCurve_Day() {
		// The right arrow is hidden on today's date as held in cal.
		if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH) + 1
				&& day == cal.get(Calendar.DAY_OF_MONTH))
			horizontal_rightbtn.setVisibility(View.GONE);

		mToday.setText(year + getString(R.string.string_year) + month_str
				+ getString(R.string.string_month) + day_str
				+ getString(R.string.string_day));

		horizontal_time_text.setText(year + getString(R.string.string_year)
				+ month_str + getString(R.string.string_month) + day_str
				+ getString(R.string.string_day));
		app.energyClickIds = R.id.emergy_day_btn;
		mDay_Btn
				.setBackgroundResource(R.drawable.energy_background_button);
		mDay_Btn.setTextColor(Color.BLACK);
		mWeek_Btn.setBackgroundColor(Color.TRANSPARENT);
		mWeek_Btn.setTextColor(Color.WHITE);
		mMonth_Btn.setBackgroundColor(Color.TRANSPARENT);
		mMonth_Btn.setTextColor(Color.WHITE);
		m3Month_Btn.setBackgroundColor(Color.TRANSPARENT);
		m3Month_Btn.setTextColor(Color.WHITE);
		mYear_Btn.setBackgroundColor(Color.TRANSPARENT);
		mYear_Btn.setTextColor(Color.WHITE);

		step = "STEP_HOUR";
		clickStep = "STEP_HOUR";
		// Hours 00 to 23 of the anchor day, so there are 24 hourly buckets.
		start = year + "-" + month_str + "-" + day_str + " 00";
		end = year + "-" + month_str + "-" + day_str + " 23";

		energyItems = null;
		dayData();
		final int seq = ++reqSeq;

		/********************* 数据拉取 *************************/
		RequestSender.sendEnergyInfo(this, getSession(), mac, start, end, step,
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Energy energy = XMLParserUtil.getEnergyConsumption(
									in, step, true);
							Log.i(TAG, "error_info:" + energy.error_info);
							if (seq != reqSeq)
								return;
							if (energy.error.equals("ERROR_OK")) {
								energyItems = energy.energyItems;
								dayData();

							} else {
								if (!app.isVirtual) {
									int id = ResourceUtil.getStringId(context,
											energy.error.toLowerCase());
									Toast.makeText(
											context,
											getString(id == 0 ? ResourceUtil
													.getStringId(context,
															"error_other")
													: id), Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						if (seq != reqSeq)
							return;
						energyItems = null;
						e.makeToast(context, app.isVirtual);
						dayData();
					}
				});

	}

	private void getAllDevStInfo() {
		// Appends the devices of every group in app.gloableGroupList to mDevstinfos; nothing is
		// cleared first, so a second call would list devices twice.
		ArrayList<Group> groups = app.gloableGroupList;
		for (Group group : groups) {
			ArrayList<Device> devList = group.getDevList();
			for (Device devStInfo : devList) {
				mDevstinfos.add(devStInfo);
			}
		}
	}

	/**
	 * Runs on every resume: reloads the selection, then rebuilds the layout and data for the
	 * current tab state.
	 */
	public void loadingActivity() {
		if (app.isVirtual) {
			mac = spUtil.getVirtualEnergySelectAir();
		} else {
			mac = spUtil.getEnergySelectAir(app.user.getUserName());
		}

		// After a group change the selection is rebuilt only if none is saved, and the flag is
		// cleared so this happens once per change.
		if (app.ischangeGroup) {
			if (mac == null || mac.equals("")) {
				initMacs();
			}
			app.ischangeGroup = false;
		}
		// 判断是否为曲线页面

		Log.i(TAG, "--app.tabHostState: " + app.tabHostState);
		// State 2: hides the summary panels, shows the horizontal bar, lets the curve move and
		// reloads the period recorded in app.energyClickIds; the bar chart is hidden.
		if (app.tabHostState == 2) {
			energy_line.setVisibility(View.INVISIBLE);
			energy_show_rl.setVisibility(View.INVISIBLE);
			mEnergyClickTitle.setVisibility(View.VISIBLE);
			energy_rl.setVisibility(View.GONE);
			emergy_title_rl.setVisibility(View.GONE);
			emergy_horizontal_rl.setVisibility(View.VISIBLE);
			history_deatil_rl.setVisibility(View.GONE);
			mEnergyCurve.setCanMove(true);

			mEnergyCurve.setDown(false);

			// Window metrics are read again each time, so the curve gets the current size.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mEnergyCurve.setWindowsWH(dm);
			loadingCurve(app.energyClickIds);

			lvChart.setVisibility(View.GONE);
			energyChartView.setVisibility(View.GONE);
			rlCH.setVisibility(View.VISIBLE);
		}

		// State 1: resets to the current month and shows the summary panels and the bar chart; tab
		// states other than 1 and 2 change nothing here.
		if (app.tabHostState == 1) {
			energy_line.setVisibility(View.VISIBLE);
			energy_show_rl.setVisibility(View.VISIBLE);
			mEnergyClickTitle.setVisibility(View.VISIBLE);
			energy_rl.setVisibility(View.VISIBLE);
			history_deatil_rl.setVisibility(View.VISIBLE);

			emergy_title_rl.setVisibility(View.GONE);
			emergy_horizontal_rl.setVisibility(View.GONE);

			mEnergyCurve.setCanMove(false);
			mEnergyCurve.setDown(false);
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mEnergyCurve.setWindowsWH(dm);
			reComputeCal4Month();

			loadingCurve(R.id.emergy_month_btn);
			lvChart.setVisibility(View.VISIBLE);
			energyChartView.setVisibility(View.VISIBLE);
			rlCH.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so every return to this screen reloads the selection and the
		// chart.
		loadingActivity();
		super.onResume();
	}

	private VelocityTracker mVelocityTracker;
	/**
	 * Used both as computeCurrentVelocity's unit (1000 gives pixels per second) and as the speed a
	 * swipe must pass.
	 */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * The finger must end at least 200 pixels below where it went down.
	 */
	private static final int SNAP_MINY = -200;
	private float mMotionY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipe tracking happens only in virtual mode; both branches return the superclass result.
		if (app.isVirtual) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (mVelocityTracker == null) {
					// 获取VelocityTracker实例
					mVelocityTracker = VelocityTracker.obtain();
					// 将当前事件记录到VelocityTracker中，VelocityTracker能够自行
					// 处理旧数据的清除动作
					mVelocityTracker.addMovement(event);
				}
				mMotionY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Defaults to 1 when no tracker exists, which is below the threshold, so no jump
				// happens.
				int velocityY = 1;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					// 设置时间单位为1000ms（1s）
					mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
					// 获取Y方向滑动速度
					velocityY = (int) mVelocityTracker.getYVelocity();
				}

				// 大于某个数值 并且 down y和最后y差值大于200则是满足滑动条件执行跳转
				if (velocityY > SNAP_VELOCITY
						&& mMotionY - event.getY() < SNAP_MINY) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.push_down_in,
							R.anim.push_down_out);
				}
				// The tracker is recycled and cleared after each gesture, so the next ACTION_DOWN
				// obtains a new one.
				if (null != mVelocityTracker) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Moves the given calendar to the Monday that starts the shown week; callers set Sunday as the
	 * first day of the week beforehand.
	 */
	private void setWeekDate(Calendar cal) {
		int data = 2;
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			data = cal.get(Calendar.DAY_OF_MONTH);
			Log.w(TAG, "setWeekDate_data: " + data);
			// Sunday counts as the week's last day, so it goes back six days: Sunday the 14th
			// becomes Monday the 8th, and the 3rd becomes day -3, which rolls into the previous
			// month.
			cal.set(Calendar.DAY_OF_MONTH, data - 6);
			return;
		default:
			// Any other day moves to the Monday of its Sunday-first week, so Wednesday the 10th
			// becomes the 8th; data stays 2 and is only logged.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Log.w(TAG, "setWeekDate_default_data: " + data);
		}
	}
	/**
	 * 星期曲线
	 */
	private void weekData() {
		// Gives the curve the label that the caller has just set.
		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		// With no data, seven zero items labelled Monday to Sunday are drawn.
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			for (int i = 1; i <= 7; i++) {
				switch (i) {
				case 1:
					energyItems.add(new EnergyItem(getString(R.string.string_monday), 0,
							"00:00"));
					continue;
				case 2:
					energyItems.add(new EnergyItem(getString(R.string.string_tuesday), 0,
							"00:00"));
					continue;
				case 3:
					energyItems.add(new EnergyItem(getString(R.string.string_wednesday), 0,
							"00:00"));
					continue;
				case 4:
					energyItems.add(new EnergyItem(getString(R.string.string_thursday), 0,
							"00:00"));
					continue;
				case 5:
					energyItems.add(new EnergyItem(getString(R.string.string_friday), 0,
							"00:00"));
					continue;
				case 6:
					energyItems.add(new EnergyItem(getString(R.string.string_saturday), 0,
							"00:00"));
					continue;
				case 7:
					energyItems.add(new EnergyItem(getString(R.string.string_sunday), 0,
							"00:00"));
					continue;
				}

			}
		}

		// The total is rounded half-up to one decimal, so 0.25 + 0.5 = 0.75 shows as 0.8.
		float all_energy = 0;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		float f_energy = new BigDecimal(all_energy).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		horizontal_allenergy_text.setText(f_energy
				+ getString(R.string.string_degree));
		mAllEnergyText
				.setText(f_energy + getString(R.string.string_degree));
		// setData replaces the curve's items and invalidate asks for a redraw.
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
	}

	/**
	 * 日曲线
	 */
	private void dayData() {
		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			for (int i = 0; i < 24; i++) {
				energyItems
						.add(new EnergyItem(String.format("%02d", i), 0,
								"00:00"));
			}
		}

		float all_energy = 0;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		float f_energy = new BigDecimal(all_energy).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		horizontal_allenergy_text.setText(f_energy
				+ getString(R.string.string_degree));
		mAllEnergyText
				.setText(f_energy + getString(R.string.string_degree));
		Log.i(TAG, "energyItems: " + energyItems);
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
	}

	/**
	 * 月曲线
	 */
	private void monthData() {

		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		// The placeholder count is the number of days in the anchor month, from
		// DateUtil.getMaxDayOfMonth.
		int maxDay = DateUtil.getMaxDayOfMonth(year, month);
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			for (int i = 1; i <= maxDay; i++) {
				energyItems
						.add(new EnergyItem(String.format("%02d", i), 0,
								"00:00"));
			}
		}

		float all_energy = 0;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		float f_energy = new BigDecimal(all_energy).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		horizontal_allenergy_text.setText(f_energy
				+ getString(R.string.string_degree));
		mAllEnergyText
				.setText(f_energy + getString(R.string.string_degree));
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();

		// 柱形图(每天平均用电量)
		Log.i(TAG, "f_energy = " + f_energy);

		Log.i("zzz", "isNowM = " + nowM);

		// The bar-chart sum is unrounded, and the average divides it by today's day of the month
		// rather than by the shown month's length: a sum of 30 on the 10th gives 3.0.
		float sumValue = 0;
		for (int i = 0; i < energyItems.size(); i++) {
			sumValue += energyItems.get(i).value;
		}

		// 截止当天的每日平均值
		float aveValue = sumValue / getNowDay();
		// Two decimals with at least one integer digit, so 3 shows as "3.00" and 0.5 as "0.50".
		DecimalFormat df2 = new DecimalFormat("##0.00");
		String sumStr = String.valueOf(df2.format(sumValue));
		String nowStr;
		// Today's value is the item at index day - 1; if the list is shorter, the last item is
		// used, so on the 31st with 30 items index 30 is out of range and the last item is taken.
		if ((getNowDay() - 1) >= energyItems.size()) {
			nowStr = String.valueOf(df2.format(energyItems.get(energyItems
					.size() - 1).value));
		} else {
			nowStr = String.valueOf(df2.format(energyItems.get(getNowDay() - 1).value));
		}

		tvSumValue.setText(sumStr);
		tvTodayValue.setText(nowStr);
		// The bar chart gets the items, the average and the day unit label.
		energyChartView.setData(energyItems, aveValue,getString(R.string.string_day));
		energyChartView.invalidate();
	}

	/**
	 * 三月曲线
	 */
	private void month3Data() {
		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		// The labels are rewritten here only while placeholders are being built.
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			int year_temp, month_temp;
			int endTime;
			Calendar instance = Calendar.getInstance();

			instance.set(Calendar.YEAR, year);
			instance.set(Calendar.MONTH, month - 1);
			instance.set(Calendar.DATE, 1);

			// Month index - 2 is the span's first month: month 6 gives index 3 (April) and endTime
			// 6; month 2 gives -1, which is December of the previous year, and endTime 14, shown
			// as 02.
			month_temp = instance.get(Calendar.MONTH) - 2;
			instance.set(Calendar.MONTH, month_temp);
			month_temp = instance.get(Calendar.MONTH);
			endTime = month_temp + 3;

			mToday.setText(instance.get(Calendar.YEAR)
					+ getString(R.string.string_year)
					+ String
							.format("%02d", (instance.get(Calendar.MONTH) + 1))
					+ getString(R.string.string_month) + "-"
					+ String.format("%02d", (endTime > 12 ? endTime - 12
							: endTime))+ getString(R.string.string_month));
			horizontal_time_text.setText(instance.get(Calendar.YEAR)
					+ getString(R.string.string_year)
					+ String
							.format("%02d", (instance.get(Calendar.MONTH) + 1))
					+ getString(R.string.string_month)
					+ "-"
					+ String
							.format("%02d", (endTime > 12 ? endTime - 12 : endTime))
					+ getString(R.string.string_month));

			// Three items labelled year-month without padding, such as "Y-4"; since the date is
			// day 1, adding a month never skips one.
			for (int i = 1; i <= 3; i++) {
				year_temp = instance.get(Calendar.YEAR);
				month_temp = instance.get(Calendar.MONTH);
				energyItems.add(new EnergyItem(year_temp + "-"
						+ String.valueOf(month_temp + 1), 0, "00:00"));
				instance.set(Calendar.MONTH, month_temp + 1);
			}
		}

		float all_energy = 0;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		float f_energy = new BigDecimal(all_energy).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		horizontal_allenergy_text.setText(f_energy
				+ getString(R.string.string_degree));
		mAllEnergyText
				.setText(f_energy + getString(R.string.string_degree));
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
	}

	/**
	 * 年曲线
	 */
	private void yearData() {
		mEnergyCurve.setTimeText(horizontal_time_text.getText().toString());
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			// Twelve zero items labelled "Y-01" to "Y-12".
			for (int i = 1; i <= 12; i++) {
				energyItems.add(new EnergyItem(year + "-"
						+ String.format("%02d", i), 0, "00:00"));
			}
		}

		float all_energy = 0;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		float f_energy = new BigDecimal(all_energy).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		horizontal_allenergy_text.setText(f_energy
				+ getString(R.string.string_degree));
		mAllEnergyText
				.setText(f_energy + getString(R.string.string_degree));
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
	}

	@Override
	protected void onDestroy() {

		// Drops the references held by this screen before the superclass destroy.
		clearCollection();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Calls recycleBitmap on the curve view on every pause; onResume reloads the chart
		// afterwards.
		mEnergyCurve.recycleBitmap();
		super.onPause();
	}

	/**
	 * 清除集合
	 */
	private void clearCollection() {
		if (mEnergyCurve != null) {
			mEnergyCurve = null;
		}

		if (mDevstinfos != null) {
			mDevstinfos.clear();
			mDevstinfos = null;
		}

		if (energyItems != null) {
			energyItems.clear();
			energyItems = null;
		}

		Log.i(TAG, "data clear");
	}

}
