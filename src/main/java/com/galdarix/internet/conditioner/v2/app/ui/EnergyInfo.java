/*
 * Shows the selected air conditioner's energy use for the current month (daily steps) or today
 * (hourly steps), switched by two buttons. processLogic registers click listeners on the views
 * assigned in findViewById, so it needs those views first. It then computes the date strings once,
 * takes the session from app.loginInfo and reads the stored MAC for the current user name. Both
 * the initial load and each button tap call setListAdapter, which asks the server through
 * RequestSender and fills the list from the parsed XML.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.EnergyInfoAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
 * 耗电量信息
 */
public class EnergyInfo extends BaseActivity implements OnClickListener {

	private Button backBtn;// 返回
	private Button monthBtn;// 月
	private Button dayBtn;// 日
	private ListView energyLv;// 耗电量详情列表

	/**
	 * Replaced as a whole on every successful response, never merged.
	 */
	private List<EnergyItem> energyItems;
	private EnergyInfoAdapter adapter;
	private TextView energy_textvalue;// 耗电量详情描述
	/**
	 * Stays "" when app.loginInfo is null, and that empty value is still sent with each request.
	 */
	private String session = "";// 登陆凭证
	private String mac;// 选中空调的mac地址
	private int year;
	private int month;
	private int day;
	/**
	 * Zero-padded to two digits, e.g. month 3 becomes "03", so the date strings keep a fixed
	 * width.
	 */
	private String month_str;// 月
	private String day_str;// 日
	/**
	 * Month range used at start and by the month button; computed once, so it keeps the month in
	 * which the screen opened.
	 */
	private String beginTime;
	private String endTime;

	@Override
	protected void processLogic() {
		backBtn.setOnClickListener(this);
		monthBtn.setOnClickListener(this);
		dayBtn.setOnClickListener(this);

		SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(context);

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the month number users see.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		month_str = String.format("%02d", month);
		day_str = String.format("%02d", day);
		
		// The range starts at day 01, and its end is always written as day 31 whatever the month's
		// length.
		beginTime = year +"-"+month_str+"-"+"01";
		endTime = year +"-"+month_str+"-"+"31";

		if (app.loginInfo != null) {
			session = app.loginInfo.getSession();
		}
		// 取得存储的选中的空调的mac地址
		mac = spUtil.getEnergySelectAir(app.user.getUserName());
		// 默认选当月
		setListAdapter(R.layout.item_energy_month, "STEP_DAY", beginTime, endTime);
	}

	/**
	 * @param layout
	 *            子布局
	 * @param step
	 *            stepTag
	 */
	private void setListAdapter(final int layout, final String step, String benginTime, String endTime) {

		// The request runs in the background and reports through the callback. The response is
		// parsed with the same step tag that was sent, so "STEP_DAY" always goes with
		// item_energy_month and "STEP_HOUR" with item_energy_day. A new adapter replaces the
		// list's adapter on success; on a request error or a parse exception the list keeps what
		// it showed before.
		RequestSender.sendEnergyInfo(this, session, mac, benginTime, endTime, step, new ReqDataTask.RequestInterface() {

			@Override
			public void onReqSuccess(InputStream result) {
				try {
					Energy energy = XMLParserUtil.getEnergyConsumption(result, step, false);
					energyItems = energy.energyItems;
					// 数据，子布局，tag
					adapter = new EnergyInfoAdapter(context, energyItems, layout, step);
					energyLv.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqError(AppException exception) {

			}
		});
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.title_child_left);
		monthBtn = (Button) findViewById(R.id.energy_month);
		dayBtn = (Button) findViewById(R.id.energy_day);
		energyLv = (ListView) findViewById(R.id.energy_lv);
		energy_textvalue = (TextView) findViewById(R.id.energy_textvalue);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy_details);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_child_left:
			this.finish();
			break;

		// 当月
		case R.id.energy_month:
			// The month data is fetched again on every tap, using the stored beginTime and
			// endTime, and the two buttons swap highlight styles.
			energy_textvalue.setText(getString(R.string.string_current_month_energy_detail));
			setListAdapter(R.layout.item_energy_month, "STEP_DAY", beginTime, endTime);
			monthBtn.setTextColor(Color.WHITE);
			monthBtn.setBackgroundResource(R.drawable.bg_month_tap);
			dayBtn.setTextColor(Color.BLACK);
			dayBtn.setBackgroundResource(R.drawable.bg_today);
			break;
		// 当日
		case R.id.energy_day:
			energy_textvalue.setText(getString(R.string.string_today_energy_detail));
			// The day range runs from hour 00 to hour 23 of today, e.g. "...-05 00" to "...-05
			// 23", and is requested with the hourly step.
			String start_time = year +"-"+month_str+"-"+day_str + " " + "00";
			String end_time = year +"-"+month_str+"-"+day_str + " "+ "23";
			setListAdapter(R.layout.item_energy_day, "STEP_HOUR", start_time, end_time);
			monthBtn.setTextColor(Color.BLACK);
			monthBtn.setBackgroundResource(R.drawable.bg_month);
			dayBtn.setTextColor(Color.WHITE);
			dayBtn.setBackgroundResource(R.drawable.bg_today_tap);
			break;

		default:
			break;
		}
	}
}
