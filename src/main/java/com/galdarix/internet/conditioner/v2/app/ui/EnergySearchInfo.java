/*
 * Shows the energy use of the chosen air conditioners over a date range taken from the launching
 * intent. From how the begin and end dates differ, processLogic picks an hourly, daily or monthly
 * step and draws zero placeholder data at once. It then sends an asynchronous request, and when
 * the reply arrives it parses it into energyItems. The same hourData, dayData or monthData routine
 * then redraws the summary labels, the curve view and the chart, and a list adapter is built. The
 * fields beginTimes, endTimes, step and energyItems are shared between the first pass and the
 * callback pass, and processLogic relies on the views bound by findViewById.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.EnergySearchInfoAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.EnergyCurveView;
import com.galdarix.internet.conditioner.v2.app.widget.NewEnergyChartView;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EnergySearchInfo extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "EnergySearchInfo";
	/**
	 * Filled with the display size in processLogic; its height is reduced before the curve view
	 * gets it.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private EnergyCurveView mEnergyCurve;
	private Button mBcakBtn;
	private Button mCurve;
	private Button mList;
	private LinearLayout mEnergy_ll;
	private ListView mListSearchin;
	private TextView mTemperature_tv;
	private TextView mTime_tv;
	private TextView searchType;							// 查询区间的长度（时／天数／月数）
	private TextView minEnergyTV, average_temper, low_temper, height_temper, maxEnergyTV; // 最低值时间，平均值，最低值，最高值，最高值时间
	private EnergySearchInfoAdapter adapter;
	private String beginTime;								// 2015-4-21
	private String endTime;									// 2015-4-22
	private String beginStr;								// 2015年4月21日
	private String endStr;									// 2015年4月22日
	
	private String[] beginTimes;							// 2015-4-21
	private String[] endTimes;								// 2015-4-22
	/**
	 * Sent as the request's step, and used to choose the parser call and the rendering routine;
	 * processLogic sets it from the dates.
	 */
	private String step = "STEP_HOUR";						// 区间 时 日 月
	/**
	 * Request range, whose format depends on step: "2015-4-21 00" to "2015-4-21 23" for hours, the
	 * plain dates for days, and "2015-4" to "2015-6" for months.
	 */
	private String start;
	private String end;
	/**
	 * Read from preferences, keyed by user name unless the app is virtual; EnergySelectAir writes
	 * that key as a comma-joined list.
	 */
	private String mac;
	/**
	 * Stays null if reading the login session throws, and the request is then sent with a null
	 * session.
	 */
	private String session;
	
	/**
	 * Null until a reply is parsed; each rendering routine replaces a null or empty list with
	 * zero-valued points.
	 */
	private ArrayList<EnergyItem> energyItems;
	private AppContext app;
	
	private NewEnergyChartView newEnergyChartView;
	private SharedPreferencesUtil spUtil;
	/**
	 * Always prints two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
	 */
	private DecimalFormat df2;
	
	@Override
	protected void processLogic() {
		df2 = new DecimalFormat("##0.00");
		
		spUtil = SharedPreferencesUtil.getInstance(this);
		app = (AppContext) getApplication();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Intent intent = getIntent();
		beginTime = intent.getStringExtra("beginTime");
		endTime = intent.getStringExtra("endTime");
		beginStr = intent.getStringExtra("beginStr");
		endStr = intent.getStringExtra("endStr");

		mTime_tv.setText(new StringBuilder(String.valueOf(beginStr)).append("-").append(endStr).toString());

		// The shared metrics object is changed in place, so the curve view gets the height minus
		// 100 pixels.
		dm.heightPixels -= 100;
		mEnergyCurve.setWindowsWH(dm);
		mEnergyCurve.setCanMove(false);

		try {
			session = app.loginInfo.getSession();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (app.isVirtual) {
			mac = spUtil.getVirtualEnergySelectAir();
		} else {
			mac = spUtil.getEnergySelectAir(app.user.getUserName());
		}
		// Splits on "-" into year, month and day; the code later indexes [1] and [2], so both
		// dates need three parts.
		beginTimes = beginTime.split("-");
		endTimes = endTime.split("-");
		// Forces the first render below to draw placeholders before any reply exists.
		energyItems = null;
		
		// The parts are compared as strings, so "4" and "04" count as different. If only the year
		// differs, no branch matches: step stays STEP_HOUR and start and end stay null.
		if (beginTime.equals(endTime)) {		// 开始时间==结束时间，步骤是小时，等于
			step = "STEP_HOUR";
			start = new StringBuilder(String.valueOf(beginTime)).append(" 00").toString();
			end = new StringBuilder(String.valueOf(endTime)).append(" 23").toString();
			searchType.setText(getString(R.string.pm));
			// First pass: energyItems is null here, so this draws 24 zero points until the reply
			// arrives.
			hourData();
		} else if (beginTimes[1].equals(endTimes[1]) && !beginTimes[2].equals(endTimes[2])) {
			// 月相同，日不相同，按日查询
			step = "STEP_DAY";
			start = beginTime;
			end = endTime;
			// The label counts both ends, and so does the padding, which adds dayNum + 1 points.
			// For example, days 21 to 22 show "2" days while dayNum is 1.
			int the_Day = Integer.valueOf(endTimes[2]) - Integer.valueOf(beginTimes[2]) + 1;
			searchType.setText(new StringBuilder(String.valueOf(the_Day)).append(getString(R.string.day)).toString());
			int dayNum = Integer.valueOf(endTimes[2]) - Integer.valueOf(beginTimes[2]);
			// Only day-of-month numbers are used, because this branch requires the months to
			// match.
			dayData(dayNum, Integer.valueOf(beginTimes[2]));
		} else if ((!beginTimes[1].equals(endTimes[1]) && !beginTimes[2].equals(endTimes[2]))
				|| (!beginTimes[1].equals(endTimes[1]) && beginTimes[2].equals(endTimes[2]))) {
			// 月的时候不相同  || 月的时候不相同,日得时候相同
			step = "STEP_MONTH";
			start = new StringBuilder(String.valueOf(beginTimes[0])).append("-").append(beginTimes[1]).toString();
			end = new StringBuilder(String.valueOf(endTimes[0])).append("-").append(endTimes[1]).toString();
			
			// Uses month numbers alone, e.g. months 4 to 6 give 2, and the label shows 3 months.
			int the_Day = Integer.valueOf(endTimes[1]) - Integer.valueOf(beginTimes[1]);
			searchType.setText(new StringBuilder(String.valueOf((the_Day + 1))).append(getString(R.string.string_month)).toString());
			int monthNum = Integer.valueOf(endTimes[1]) - Integer.valueOf(beginTimes[1]);
			// Pads monthNum + 1 points, all labelled with the begin year.
			monthData(monthNum, Integer.valueOf(beginTimes[0]),Integer.valueOf(beginTimes[1]));
		}

		// The callback replaces the placeholders with parsed data and repeats the same branch
		// logic as above, so both passes render identically.
		RequestSender.sendEnergyInfo(EnergySearchInfo.this,
				session, mac, start, end, step,
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream result) {
						Energy energy;
						try {
							if (step.equals("STEP_HOUR")) {
								energy = XMLParserUtil.getEnergyConsumption(
										result, step, true);
								// If the parsed list is empty, hourData pads it again with 24 zero
								// points.
								energyItems = energy.energyItems;
								hourData();
								Log.i(TAG, "起始 结束时间 相同");
							} else if (step
									.equals("STEP_DAY")) {
								energy = XMLParserUtil
										.getEnergyConsumption(
												result,
												"STEP_DAY",
												true);
								energyItems = energy.energyItems;
								// Recomputed from the shared date parts, so it equals the dayNum
								// of the first pass.
								int dayNum = Integer.valueOf(endTimes[2])
										- Integer
												.valueOf(beginTimes[2]);
								dayData(dayNum, Integer
										.valueOf(beginTimes[2]));
								Log.i(TAG, "起始 结束时间 日期不相同");

							} else if (step
									.equals("STEP_MONTH")) {
								energy = XMLParserUtil
										.getEnergyConsumption(
												result,
												step,
												false);
								energyItems = energy.energyItems;
								int monthNum = Integer
										.valueOf(endTimes[1])
										- Integer
												.valueOf(beginTimes[1]);
								monthData(monthNum,
										Integer
												.valueOf(beginTimes[0]),
										Integer
												.valueOf(beginTimes[1]));
								Log.i(TAG, "起始 结束时间 月份不相同");
							}
							// Built after rendering, so the list shows the padded placeholder
							// items when the reply held no data.
							adapter = new EnergySearchInfoAdapter(
									EnergySearchInfo.this, energyItems, step);
							mListSearchin.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Request errors leave the placeholder render shown.
					@Override
					public void onReqError(AppException error) {
						
					}
				});
		// Runs right after the request is sent, without waiting for the reply.
		setAllClickListener();
	}

	@Override
	protected void findViewById() {
		mEnergyCurve = (EnergyCurveView) findViewById(R.id.energycurve_images_search);
		mBcakBtn = (Button) findViewById(R.id.title_child_left);
		mCurve = (Button) findViewById(R.id.energy_searchinfo_curve);
		mList = (Button) findViewById(R.id.energy_searchinfo_list);
		mTemperature_tv = (TextView) findViewById(R.id.energy_searchinfo_temperature);
		mTime_tv = (TextView) findViewById(R.id.energy_searchinfo_time);
		mListSearchin = (ListView) findViewById(R.id.energy_searchinfo_listview);
		mEnergy_ll = (LinearLayout) findViewById(R.id.energy_searchinfo_ll);
		searchType = (TextView) findViewById(R.id.search_info_average_type);
		minEnergyTV = (TextView) findViewById(R.id.search_info_average_days);
		average_temper = (TextView) findViewById(R.id.search_info_average_temper);
		low_temper = (TextView) findViewById(R.id.search_info_low_temper);
		height_temper = (TextView) findViewById(R.id.search_info_height_temper);
		maxEnergyTV = (TextView) findViewById(R.id.search_info_max_type);
		// Set before processLogic hands the curve view its size and data.
		mEnergyCurve.setIsSearch(true);
		newEnergyChartView = (NewEnergyChartView) findViewById(R.id.newEnergyChartView);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy_search_info);
	}

	/**
	 * The list and curve buttons act as two tabs: each shows its own panel, hides the other, and
	 * swaps the backgrounds and text colours.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.energy_searchinfo_list:
			mListSearchin.setVisibility(View.VISIBLE);
			mList.setBackgroundResource(R.drawable.bg_today_tap);
			mList.setTextColor(Color.WHITE);
			mCurve.setBackgroundResource(R.drawable.bg_month);
			mCurve.setTextColor(Color.BLACK);
			mEnergy_ll.setVisibility(View.GONE);
			break;
		case R.id.energy_searchinfo_curve:
			mListSearchin.setVisibility(View.GONE);
			mEnergy_ll.setVisibility(View.VISIBLE);
			mList.setBackgroundResource(R.drawable.bg_today);
			mList.setTextColor(Color.BLACK);
			mCurve.setBackgroundResource(R.drawable.bg_month_tap);
			mCurve.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}

	}

	private void setAllClickListener() {
		mBcakBtn.setOnClickListener(this);
		mCurve.setOnClickListener(this);
		mList.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Frees the curve view's bitmap after the activity is finished; System.gc then only
		// requests a collection.
		mEnergyCurve.recycleBitmap();
		System.gc();
	}
	
	/** 显示一天中24小时的走势，没有数据时补24个0值点 */
	private void hourData() {
		// getMaxEnergyItem and getMinEnergyItem read item 0, so the list must not be empty here.
		// The 24 padded points, labelled "00" to "23", guarantee that. Their time is the hours
		// used, 0, a number as the list's adapter needs.
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			for (int i = 0; i < 24; i++) {
				energyItems.add(new EnergyItem(String.format("%02d", i), 0f, "0"));
			}
		}
	
		// Total of all values, shown as the headline figure below.
		float all_energy = 0f;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		
		// Both lookups use strict comparisons, so on ties the earliest item wins; with all-zero
		// placeholders both return hour "00".
		EnergyItem maxEnergyItem  = getMaxEnergyItem(energyItems); 
		EnergyItem minEnergyItem  = getMinEnergyItem(energyItems);
		float sumValue = 0.0f;
		
 		for (int i = 0; i < energyItems.size(); i++) {
			sumValue += energyItems.get(i).value;
		}
  		// Average over the item count; the 24 padded zeros give 0.
  		float aveValue = sumValue / energyItems.size();
 		BigDecimal b_aveValue = new BigDecimal(aveValue);
 		// Rounds half-up to two places, e.g. an average of 1.236 shows as 1.24.
 		float f_energy = b_aveValue.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
 		average_temper.setText(String.valueOf(new StringBuilder(String.valueOf(f_energy)).append(getString(R.string.string_degree))));
 		
 		// Min and max are printed with String.valueOf, not df2, so 3.0 shows as "3.0".
 		low_temper.setText(new StringBuilder(String.valueOf(String.valueOf(minEnergyItem.value))).append(getString(R.string.string_degree)).toString());
 		height_temper.setText(new StringBuilder(String.valueOf(String.valueOf(maxEnergyItem.value))).append(getString(R.string.string_degree)).toString());
 		// Label built as begin day, day unit, the item's hour, then hour unit, e.g. "21", day,
 		// "14", time.
 		minEnergyTV.setText(new StringBuilder(String.valueOf(beginTimes[2])).append(getString(R.string.string_day)).append(minEnergyItem.date).append(getString(R.string.string_time)).toString());
 		maxEnergyTV.setText(new StringBuilder(String.valueOf(beginTimes[2])).append(getString(R.string.string_day)).append( maxEnergyItem.date).append(getString(R.string.string_time)).toString());
 		
 		BigDecimal b_all_energy = new BigDecimal(all_energy);
 		// df2 gives the total two decimals, e.g. 12.5 becomes "12.50".
 		String sumStr = String.valueOf(df2.format(b_all_energy.doubleValue()));
 		mTemperature_tv.setText(new StringBuilder(String.valueOf(sumStr)).append(getString(R.string.string_degree)).toString());
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
		
		// Same sum as sumValue; the chart gets the unrounded average.
		float sum = 0.0f;
		for (int i = 0; i < energyItems.size(); i++) {
			sum += energyItems.get(i).value;
		}
 		float aves = sum / energyItems.size();
 		newEnergyChartView.setData(energyItems ,aves, getString(R.string.string_time));
 		newEnergyChartView.invalidate();
	}
	
	private void dayData(int dayNum, int beginDay) {
		// dayNum + 1 points are padded, so dayNum must not be negative. Otherwise the min and max
		// lookups below fail on an empty list.
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			for (int i = 0; i <= dayNum; i++) {
				// Points are labelled with unpadded day numbers, e.g. beginDay 21 and dayNum 1
				// give "21" and "22".
				int d = beginDay + i;
				String s = String.valueOf(d);
				String s1 = new StringBuilder(s).toString();
				EnergyItem ei = new EnergyItem(s1, 0.0f, "0");
 				energyItems.add(ei);
			}
		}
		
		float all_energy = 0f;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		
		EnergyItem maxEnergyItem  = getMaxEnergyItem(energyItems);
		EnergyItem minEnergyItem  = getMinEnergyItem(energyItems);
		float sumValue = 0.0f;
		for (int i = 0; i < energyItems.size(); i++) {
			sumValue += energyItems.get(i).value;
		}
		double len = sumValue / energyItems.size();
		BigDecimal b = new BigDecimal(len);
		
 		float  f_energy = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		
		// The average is first rounded half-up to two places, then formatted by df2, so it always
		// shows two decimals.
		String ave_temper_str = String.valueOf(df2.format(f_energy));
		String low_temper_str = String.valueOf(df2.format(minEnergyItem.value));
		String height_temper_str = String.valueOf(df2.format(maxEnergyItem.value));
		
 		average_temper.setText(String.valueOf(new StringBuilder(String.valueOf(ave_temper_str)).append(getString(R.string.string_degree))));
 		low_temper.setText(new StringBuilder(String.valueOf(low_temper_str)).append(getString(R.string.string_degree)).toString());
 		height_temper.setText(new StringBuilder(String.valueOf(height_temper_str)).append(getString(R.string.string_degree)).toString());
  		
		// The min label takes its month from beginTime and the max label from endTime; in day mode
		// both months are the same.
		String[] minSp = beginTime.split("-");
		String[] maxSp = endTime.split("-");
		minEnergyTV.setText(new StringBuilder(String.valueOf(minSp[1])).append(getString(R.string.string_month)).append(minEnergyItem.date).append(getString(R.string.string_day)).toString());
		maxEnergyTV.setText(new StringBuilder(String.valueOf(maxSp[1])).append(getString(R.string.string_month)).append(maxEnergyItem.date).append(getString(R.string.string_day)).toString());
  		
 		BigDecimal e = new BigDecimal(all_energy);
 		
 		// The total is rounded half-up to two places before formatting, e.g. 7.456 shows as 7.46.
 		f_energy = e.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
 		
 		String sumStr = String.valueOf(df2.format(f_energy));
 		mTemperature_tv.setText(new StringBuilder(String.valueOf(sumStr)).append(getString(R.string.string_degree)).toString());
		
		// Only the daily view turns this on for the curve.
		mEnergyCurve.setMustSplit(true);
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
		
		float sum = 0.0f;
		Log.i("zzz", "energyItems = " + energyItems.toString());
		for (int i = 0; i < energyItems.size(); i++) {
			sum += energyItems.get(i).value;
		}
 		float aves = sum / energyItems.size();
 		newEnergyChartView.setData(energyItems, aves, getString(R.string.string_day));
 		newEnergyChartView.invalidate();
	}
	
	private void monthData(int monthNum, int yearNum, int beginMonth) {
		if (energyItems == null || energyItems.size() == 0) {
			energyItems = new ArrayList<EnergyItem>();
			// Labels are "year-MM", e.g. year 2015, beginMonth 4 and monthNum 2 give "2015-04",
			// "2015-05" and "2015-06".
			for (int i = 0; i <= monthNum; i++) {
				energyItems.add(new EnergyItem(
						new StringBuilder(String.valueOf(yearNum))
								.append("-")
								.append(String.format("%02d",
										beginMonth + i)).toString(),
						0f, "0"));
			}
		}
		
		float all_energy = 0f;
		for (EnergyItem energyItem : energyItems) {
			all_energy += energyItem.value;
		}
		EnergyItem maxEnergyItem  = getMaxEnergyItem(energyItems);
		EnergyItem minEnergyItem  = getMinEnergyItem(energyItems);
		float sumValue = 0.0f;
		for (int i = 0; i < energyItems.size(); i++) {
			sumValue += energyItems.get(i).value;
		}
		BigDecimal c = new BigDecimal(sumValue / energyItems.size());
		float  f_energy = c.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
  		average_temper.setText(String.valueOf(new StringBuilder(String.valueOf(f_energy)).append(getString(R.string.string_degree))));
  		low_temper.setText(new StringBuilder(String.valueOf(String.valueOf(minEnergyItem.value))).append(getString(R.string.string_degree)).toString());
  		height_temper.setText(new StringBuilder(String.valueOf(String.valueOf(maxEnergyItem.value))).append(getString(R.string.string_degree)).toString());
  		
		
		// Splitting on "-" needs both a year and a month in each date, for parsed items as well as
		// padded ones, or [1] throws.
		String[] minSp = minEnergyItem.date.split("-");
 		String[] maxSp = maxEnergyItem.date.split("-");
 		minEnergyTV.setText(new StringBuilder(String.valueOf(minSp[0])).append(getString(R.string.string_year)).append(minSp[1]).append(getString(R.string.string_month)).toString());
 		maxEnergyTV.setText(new StringBuilder(String.valueOf(maxSp[0])).append(getString(R.string.string_year)).append(maxSp[1]).append(getString(R.string.string_month)).toString());
  		
		BigDecimal e = new BigDecimal(all_energy);
		// The total is rounded to one decimal and then printed with two, e.g. 12.46 becomes 12.5
		// and shows "12.50".
		f_energy =  e.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		String sumStr = String.valueOf(df2.format(f_energy));
		mTemperature_tv.setText(new StringBuilder(String.valueOf(sumStr)).append(getString(R.string.string_degree)).toString());
		mEnergyCurve.setData(energyItems, step);
		mEnergyCurve.invalidate();
		
		float sum = 0.0f;
		for (int i = 0; i < energyItems.size(); i++) {
			sum += energyItems.get(i).value;
		}
		// The chart gets the unrounded average, unlike the label above.
		float aves = sum / energyItems.size();
		newEnergyChartView.setData(energyItems, aves, getString(R.string.string_month));
		newEnergyChartView.invalidate();
	}
 	
 	
 	/**
 	 * getMaxEnergyItem
 	 * <p>Description:获取数据中值最大的一项</p>
 	 */
 	private EnergyItem getMaxEnergyItem(ArrayList<EnergyItem> energyItems){
		// Throws on an empty list; the rendering routines pad before calling. The strict "<" keeps
		// the first of equal maxima.
		EnergyItem energyitem = energyItems.get(0);
 		for(int i=1;i<energyItems.size();i++){
 			if(energyitem.value < energyItems.get(i).value){
 				energyitem = energyItems.get(i);
 			}
 		}
 		return energyitem ;
 	}
 	
 	/**
 	 * getMinEnergyItem
 	 * <p>Description:获取数据中值最小的一项</p>
 	 */
 	private EnergyItem getMinEnergyItem(ArrayList<EnergyItem> energyItems){
 		// Same precondition; the strict ">" keeps the first of equal minima.
 		EnergyItem energyitem = energyItems.get(0);
 		for(int i=1;i<energyItems.size();i++){
 			if(energyitem.value > energyItems.get(i).value){
 				energyitem = energyItems.get(i);
 			}
 		}
 		return energyitem ;
 	}
 
}
