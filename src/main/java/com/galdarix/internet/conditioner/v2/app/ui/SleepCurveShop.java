/*
 * Shows the system sleep curves as a list. processLogic measures the screen and reads the list
 * stored under "system_list" in the application's sleep-line map. It hands that list, the display
 * metrics and a row width to the adapter. onResume asks the adapter to refresh its used-line state
 * and redraw each time the screen returns to the front.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.SleepCurveShopAdapter;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.common.DensityUtil;

import java.util.ArrayList;

/**
 * 睡眠曲线商城
 */
public class SleepCurveShop extends BaseActivity implements View.OnClickListener{
	
	private Button mBack;
	
	private ListView mSleepShop_lv;
	private SleepCurveShopAdapter adapter;
	private ArrayList<SleepLine> system_list;
	/**
	 * Filled from the default display in processLogic and passed to the adapter.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	@Override
	protected void processLogic() {
		Display disPlay = getWindowManager().getDefaultDisplay();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = disPlay.getWidth();
		// The display width in pixels minus 20 dp, converted with DensityUtil.dip2px, is the row width
		// given to the adapter.
		final int px = width - DensityUtil.dip2px(context, 20);

		mBack.setOnClickListener(SleepCurveShop.this);
		
		try{
			system_list = app.allSleepLine.get("system_list");
			// A missing entry becomes an empty list, so the adapter is still created and shows no
			// rows.
			if(system_list==null){
				system_list = new ArrayList<SleepLine>();
			}
			adapter = new SleepCurveShopAdapter(SleepCurveShop.this, system_list, app, dm);
			adapter.setWidth(px);
			mSleepShop_lv.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			// Re-evaluates which curves are in use against the same list before redrawing; if the
			// adapter was never created, the exception is caught and printed.
			adapter.initUsedLine(context, system_list);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void findViewById() {
		mSleepShop_lv = (ListView) findViewById(R.id.sleepcurve_shop_lv);
		mBack = (Button) findViewById(R.id.title_child_left);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_sleepcurve_shop);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_child_left:
			finish();
			break;
			default:
				break;
		}
	}
	
}
