/*
 * Lets the user pick a start date and an end date on three shared year/month/day wheels, then
 * opens EnergySearchInfo for that range. btn_flag records which date the wheels are editing. Each
 * wheel listener saves its position into the begin or end fields and calls setDateText, which
 * rebuilds the button label and a "yyyy-MM-dd" string for that date. The confirm button runs
 * compareDate, which parses the labeled strings and either shows a warning dialog or passes both
 * forms of both dates on and closes this screen.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.NumericWheelAdapter;
import com.galdarix.internet.conditioner.v2.app.listener.OnWheelChangedListener;
import com.galdarix.internet.conditioner.v2.app.widget.WheelView;
import com.itotem.loghandler.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按自定义时间查询界面
 */
public class EnergySearch extends BaseActivity implements OnClickListener {

	private Button mBackBtn;
	// 确定查询
	private Button mConfirm;
	// 查询开始时间
	private Button mSearchBeginTime;
	// 查询结束时间
	private Button mSearchEndTime;
	// 年
	private WheelView mYear;
	// 月
	private WheelView mMonth;
	// 日
	private WheelView mDay;
	// 开始时间
	private String mBeginTimeString;
	// 结束时间
	private String mEndTimeString;

	private String mBeginTimeStyle;
	private String mEndTimeStyle;

	/**
	 * Wheel index 0 is START_YEAR, so a year's index is year minus 1990, and END_YEAR is the last
	 * item.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	// 时间选择
	private static int BEGIN_TIME = 1, END_TIME = 2;
	// 当前时间选择标志位
	private int btn_flag = BEGIN_TIME;
	/**
	 * One builder is reused for both warnings, and title, message and button are set again before
	 * each show.
	 */
	private AlertDialog.Builder dialog;
	private DisplayMetrics dm = new DisplayMetrics();

	private int year;
	// 月份
	private int month;
	// 天
	private int day;

	/**
	 * Positions are stored separately for begin and end, so switching buttons moves the wheels
	 * back to that date. The year and day fields hold zero-based wheel positions, but the month
	 * fields hold the 1-based month number, which is why 1 is subtracted before setCurrentItem.
	 */
	private int start_year_index;
	private int end_year_index;
	private int start_month_index;
	private int end_month_index;
	private int start_day_index;
	private int end_day_index;

	@Override
	protected void processLogic() {

		// initDate reads these metrics to choose the wheel text size, so they must be loaded
		// before initDate runs.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dialog = new AlertDialog.Builder(this);
		// 初始时间
		Calendar calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		start_year_index = year - START_YEAR;
		end_year_index = year - START_YEAR;
		month = calendar.get(Calendar.MONTH) + 1;
		// The month number itself is kept here, not a wheel position.
		start_month_index = month;
		end_month_index = month;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		start_day_index = day - 1;
		end_day_index = day - 1;

		String month_str = String.format("%02d", month);
		String day_str = String.format("%02d", day);

		// 初始化下方界面中的开始日期和结束日期
		mBeginTimeString = year + getString(R.string.string_year) + month_str + getString(R.string.string_month) + day_str + getString(R.string.string_day);
		mEndTimeString = year + getString(R.string.string_year) + month_str + getString(R.string.string_month) + day_str + getString(R.string.string_day);

		// The dashed form is what is sent on; the labeled form is shown on the buttons and parsed
		// by compareDate.
		mBeginTimeStyle = year + "-" + month_str + "-" + day_str;
		mEndTimeStyle = year + "-" + month_str + "-" + day_str;

		mSearchBeginTime.setText(getString(R.string.string_begin_time) + mBeginTimeString);
		mSearchEndTime.setText(getString(R.string.string_end_time) + mEndTimeString);
		setAllOnClickListener();
		// 设置滚动块数据（包括年，月，日）
		initDate();
	}

	/**
	 * 初始化控件监听
	 */
	private void setAllOnClickListener() {
		mBackBtn.setOnClickListener(this);

		mSearchBeginTime.setOnClickListener(this);
		mSearchEndTime.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {

		mBackBtn = (Button) findViewById(R.id.title_child_left);
		// 确定查询
		mConfirm = (Button) findViewById(R.id.title_child_right);
		// 查询开始时间
		mSearchBeginTime = (Button) findViewById(R.id.energy_search_begin_time);
		// 查询结束时间
		mSearchEndTime = (Button) findViewById(R.id.energy_search_end_time);
		// 年
		mYear = (WheelView) findViewById(R.id.year);
		// 月
		mMonth = (WheelView) findViewById(R.id.month);
		// 日
		mDay = (WheelView) findViewById(R.id.day);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy_search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_child_left:

			this.finish();

			break;

		case R.id.title_child_right:

			compareDate(mBeginTimeString, mEndTimeString);

			break;

		case R.id.energy_search_begin_time:

			mSearchBeginTime.setTextColor(Color.WHITE);
			mSearchBeginTime.setBackgroundResource(R.drawable.energy_search_time_blue);
			mSearchEndTime.setTextColor(Color.BLACK);
			mSearchEndTime.setBackgroundResource(R.drawable.energy_search_time_white);
			// Later wheel changes now go to the begin fields, and the wheels are set to the saved
			// begin date.
			btn_flag = BEGIN_TIME;
			mYear.setCurrentItem(start_year_index);
			// month滚动块的下标从0开始
			mMonth.setCurrentItem(start_month_index - 1);
			mDay.setCurrentItem(start_day_index);

			break;

		case R.id.energy_search_end_time:

			mSearchBeginTime.setTextColor(Color.BLACK);
			mSearchBeginTime.setBackgroundResource(R.drawable.energy_search_time_white);
			mSearchEndTime.setTextColor(Color.WHITE);
			mSearchEndTime.setBackgroundResource(R.drawable.energy_search_time_blue);
			btn_flag = END_TIME;
			mYear.setCurrentItem(end_year_index);
			mMonth.setCurrentItem(end_month_index - 1);
			mDay.setCurrentItem(end_day_index);

			break;
		}
	}

	/**
	 * Both dates are parsed and the start is compared with the end. A start later than the end
	 * shows the out-of-range dialog. Dates in different calendar years show the one-year dialog,
	 * so a December start with a January end in the next year is refused. Otherwise the start is
	 * on or before the end, and EnergySearchInfo starts with both the dashed and the labeled
	 * strings.
	 */
	@SuppressWarnings("deprecation")
	private void compareDate(String star_time, String end_time) {

		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");

		try {

			// The literal words "year", "month" and "day" are replaced with 年, 月 and 日 so the text
			// fits the pattern; any other label text makes parse throw.
			Date star_date = df.parse(star_time.replace("year", "年").replace("month", "月").replace("day", "日"));
			Date end_date = df.parse(end_time.replace("year", "年").replace("month", "月").replace("day", "日"));

			if (star_date.getTime() > end_date.getTime()) {
				dialog.setTitle(R.string.prompt);
				dialog.setMessage(getString(R.string.string_search_out_of_range));
				dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			} else if (star_date.getYear() != end_date.getYear()) {

				dialog.setTitle(this.getString(R.string.prompt));
				dialog.setMessage(this.getString(R.string.string_prompt_must_not_beyond_one_year));
				dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			} else {
				// Both this branch and the equal-time branch below start the same intent with the
				// same extras.
				if (star_date.getTime() < end_date.getTime()) {

					Intent intent = new Intent(this, EnergySearchInfo.class);
					intent.putExtra("beginTime", mBeginTimeStyle);
					intent.putExtra("endTime", mEndTimeStyle);
					intent.putExtra("beginStr", mBeginTimeString);
					intent.putExtra("endStr", mEndTimeString);
					startActivity(intent);
					finish();
				}
				if (star_date.getTime() == end_date.getTime()) {

					Intent intent = new Intent(this, EnergySearchInfo.class);
					intent.putExtra("beginTime", mBeginTimeStyle);
					intent.putExtra("endTime", mEndTimeStyle);
					intent.putExtra("beginStr", mBeginTimeString);
					intent.putExtra("endStr", mEndTimeString);
					startActivity(intent);
					finish();
				}
			}

		} catch (ParseException e) {
			// A parse failure is only logged: no dialog is shown and the screen stays open.
			e.printStackTrace();
			Log.e("EnergySearch", "日期格式转换异常");
		}
	}

	/**
	 * 初始化选择日期控件数据
	 */
	private void initDate() {

		// Month numbers are looked up as strings, so each one is converted with String.valueOf
		// first; a month in neither list, i.e. 2, falls through to the leap-year check.
		final String months_big[] = { "1", "3", "5", "7", "8", "10", "12" }; // 大月份
		final String months_little[] = { "4", "6", "9", "11" }; // 小月份

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		mYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		mYear.setCyclic(true);// 可循环滚动
		mYear.setLabel(getString(R.string.string_year));// 添加文字
		mYear.setCurrentItem(year - START_YEAR);
		mMonth.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
		mMonth.setCyclic(true);// 可循环滚动
		mMonth.setLabel(getString(R.string.string_month));// 添加文字
		mMonth.setCurrentItem(month - 1);
		// The day count follows the Gregorian rule: February 2000 gets 29 days (divisible by 400),
		// while February 1900 gets 28 (divisible by 100 but not by 400).
		mDay.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month))) {
			mDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month))) {
			mDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				mDay.setAdapter(new NumericWheelAdapter(1, 29));
			else
				mDay.setAdapter(new NumericWheelAdapter(1, 28));
		}
		mDay.setLabel(this.getString(R.string.string_day));
		mDay.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel position becomes a year by adding START_YEAR, e.g. position 10 is
				// 2000.
				int year_num = newValue + START_YEAR;

				// After saving the position, the day adapter is rebuilt from the month wheel and
				// the new year, so February follows the leap rule of the year just chosen.
				if (btn_flag == BEGIN_TIME) {
					start_year_index = newValue;
				} else {
					end_year_index = newValue;
				}

				// 判断大小月及是否闰年,用来确定"日"的数据（月份下标从0开始）
				if (list_big.contains(String.valueOf(mMonth.getCurrentItem() + 1))) {
					mDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(mMonth.getCurrentItem() + 1))) {
					mDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						mDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						mDay.setAdapter(new NumericWheelAdapter(1, 28));
				}

				// setDateText reads all three wheels, so the label shows the whole current date,
				// not only the year.
				setDateText();
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 下标从0开始
				int month_num = newValue + 1;

				// The 1-based month_num is stored, which matches the subtraction done when the
				// buttons restore the wheels.
				if (btn_flag == BEGIN_TIME) {
					start_month_index = month_num;
				} else {
					end_month_index = month_num;
				}

				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					mDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					mDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The year for the leap check is taken from the year wheel's position plus
					// START_YEAR.
					if (((mYear.getCurrentItem() + START_YEAR) % 4 == 0 && (mYear.getCurrentItem() + START_YEAR) % 100 != 0) || (mYear.getCurrentItem() + START_YEAR) % 400 == 0)
						mDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						mDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
				mDay.setCurrentItem(mDay.getCurrentItem(), true);
				setDateText();
			}
		};

		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// The zero-based position is stored, so day 5 is kept as 4.
				if (btn_flag == BEGIN_TIME) {
					start_day_index = newValue;
				} else {
					end_day_index = newValue;
				}

				setDateText();
			}
		};

		// 设置日期轮
		mYear.addChangingListener(wheelListener_year);
		mMonth.addChangingListener(wheelListener_month);
		mDay.addChangingListener(wheelListener_day);

		// The default size is 24; a 320x480 screen (in either orientation) or 320x380 gets 13,
		// exactly 480x854 gets 26, and any width of 720 or more gets 34, e.g. 1080x1920.
		int textSize = 24;

		if (((dm.widthPixels == 320) && (dm.heightPixels == 480)) || ((dm.widthPixels == 480) && (dm.heightPixels == 320)) || ((dm.widthPixels == 320) && (dm.heightPixels == 380)) || ((dm.widthPixels == 480) && (dm.heightPixels == 320))) {
			textSize = 13;
		} else if ((dm.widthPixels == 480) && (dm.heightPixels == 854)) {
			textSize = 26;
		} else if (dm.widthPixels >= 720) {
			textSize = 34;
		}

		mDay.TEXT_SIZE = textSize;
		mMonth.TEXT_SIZE = textSize;
		mYear.TEXT_SIZE = textSize;

	}

	/**
	 * 日期选择，当日期变化时改变上面的文字信息
	 */
	private void setDateText() {
		// Only the date chosen by btn_flag is rebuilt. For example, wheel positions 0, 0, 4 give
		// "1990", "01" and "05", which make both the labeled string and "1990-01-05".
		if (this.btn_flag == BEGIN_TIME) {

			String year = String.valueOf(mYear.getCurrentItem() + START_YEAR);
			String month = String.format("%02d", mMonth.getCurrentItem() + 1);
			String day = String.format("%02d", mDay.getCurrentItem() + 1);

			mBeginTimeString = year + getString(R.string.string_year) + month + getString(R.string.string_month) + day + getString(R.string.string_day);

			mBeginTimeStyle = year + "-" + month + "-" + day;

			mSearchBeginTime.setText(getString(R.string.string_begin_time) + mBeginTimeString);

		}

		if (this.btn_flag == END_TIME) {

			String year = String.valueOf(mYear.getCurrentItem() + START_YEAR);
			String month = String.format("%02d", mMonth.getCurrentItem() + 1);
			String day = String.format("%02d", mDay.getCurrentItem() + 1);

			mEndTimeString = year + getString(R.string.string_year) + month + getString(R.string.string_month) + day + getString(R.string.string_day);

			mEndTimeStyle = year + "-" + month + "-" + day;

			mSearchEndTime.setText(getString(R.string.string_end_time) + mEndTimeString);

		}

	}
}
