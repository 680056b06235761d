/*
 * Shows one year of energy use for the air conditioner that preferences store for the current
 * user. It requests monthly steps from the first to the last month of the current calendar year.
 * The parsed items are shown through EnergyHistoryAdapter in year mode. Tapping a row opens
 * EnergyHistoryInfoMonth for that item's date.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.EnergyHistoryAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class EnergyHistoryInfo extends BaseActivity implements OnClickListener {
	/**
	 * Tells EnergyHistoryAdapter to show rows as months of a year.
	 */
	private static final int TYPE_YEAR = 1;
	private Button mBcak;
	private ListView mListView;
	// 默认查询一年12个月
	private String session = "", mac, start, end, step = "STEP_MONTH";
	private EnergyHistoryAdapter adapter;
	private ArrayList<EnergyItem> energyItems;

	@Override
	protected void processLogic() {
		mBcak.setOnClickListener(this);
		Calendar cal = Calendar.getInstance();
		SharedPreferencesUtil spUtil = SharedPreferencesUtil
				.getInstance(context);
		int year = cal.get(Calendar.YEAR);
		// The device is picked per user name, so each account keeps its own choice.
		mac = spUtil.getEnergySelectAir(app.user.getUserName());
		// 默认显示一年的数据
		start = year + "-01";
		end = year + "-12";
		// Without login info the session stays the empty string it started as.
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
							// Kept in a field so the click listener reads the same list the
							// adapter shows.
							energyItems = energy.energyItems;
							adapter = new EnergyHistoryAdapter(
									EnergyHistoryInfo.this, energyItems,
									TYPE_YEAR);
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
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EnergyHistoryInfo.this,
						EnergyHistoryInfoMonth.class);
				// The month screen splits this date on '-' into a year and a month.
				intent.putExtra("beginTime", energyItems.get(position).date);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void findViewById() {
		mBcak = (Button) findViewById(R.id.title_child_left);
		mListView = (ListView) findViewById(R.id.energy_old_lv);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy_history);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			this.finish();
			break;
		default:
			break;
		}
	}

}
