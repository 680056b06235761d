/*
 * Shows daily energy use for one month. It takes "beginTime" from the intent in year-month form
 * and shows it as the heading. It requests day steps from day 01 to the month's last day and lists
 * the items through EnergyHistoryAdapter in month mode. The device comes from preferences for the
 * current user, as on the year screen.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.EnergyHistoryAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.common.DateUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class EnergyHistoryInfoMonth extends BaseActivity implements
		OnClickListener {

	/**
	 * Tells EnergyHistoryAdapter to show rows as days of a month.
	 */
	private static final int TYPE_MONTH = 2;
	private Button mBcak;
	private ListView mListView;
	private TextView mTimeName;
	private SharedPreferences sp;
	private EnergyHistoryAdapter adapter;
	private ArrayList<EnergyItem> energyItems;
	// 默认按天查询所选月份的数据
	private String session = "", mac, start, end, step = "STEP_DAY";

	@Override
	protected void processLogic() {
		mBcak.setOnClickListener(this);
		SharedPreferencesUtil spUtil = SharedPreferencesUtil
				.getInstance(context);
		String beginTime = this.getIntent().getStringExtra("beginTime");
		mTimeName.setText(beginTime);
		// Uses the same per-user device as the year screen, so both screens describe one device.
		mac = spUtil.getEnergySelectAir(app.user.getUserName());
		start = beginTime + "-01";
		// date[0] is taken as the year and date[1] as the month.
		String[] date = beginTime.split("-");
		int maxDayOfMonth = DateUtil.getMaxDayOfMonth(Integer.valueOf(date[0]),
				Integer.valueOf(date[1]));
		// If getMaxDayOfMonth returns 30 for beginTime "Y-04", the range runs from "Y-04-01" to
		// "Y-04-30".
		end = beginTime + "-" + maxDayOfMonth;
		// Without login info the request goes out with an empty session.
		if (app.loginInfo != null) {
			session = app.loginInfo.getSession();
		}
		RequestSender.sendEnergyInfo(this, session, mac, start, end, step,
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(InputStream result) {
						try {
							Energy energy = XMLParserUtil.getEnergyConsumption(
									result, step, false);
							energyItems = energy.energyItems;
							adapter = new EnergyHistoryAdapter(
									EnergyHistoryInfoMonth.this, energyItems,
									TYPE_MONTH);
							mListView.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A request error leaves the list empty.
					@Override
					public void onReqError(AppException e) {

					}
				});

	}

	@Override
	protected void findViewById() {

		mBcak = (Button) findViewById(R.id.title_child_left);
		mListView = (ListView) findViewById(R.id.energy_old_lv);
		mTimeName = (TextView) findViewById(R.id.energy_textvalue);
	}

	@Override
	protected void loadViewLayout() {
		// Reuses the year screen's layout, which also holds the energy_textvalue heading.
		setContentView(R.layout.layout_energy_history);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;

		}
	}

}
