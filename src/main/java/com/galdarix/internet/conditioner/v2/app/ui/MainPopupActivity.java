/*
 * Popup listing sleep-curve lines for the current device, or for every device in the current group
 * when group control is on. processLogic asks the server for active info for those MACs. On
 * success, each returned time is copied onto the SleepLine entries with the same id in the
 * application's mainSleepLine list, and then the list is bound to the adapter. Tapping the
 * sleep-curve image closes the popup.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.SleepCurveMainLineAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.ActiveInfo;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class MainPopupActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView clickImage;
	private SleepCurveMainLineAdapter adapter;
	private ListView mSleepListView;
	private SharedPreferencesUtil spUtil;
	private ArrayList<SleepLine> mainSleepLine;
	private AppContext mApp;
	/**
	 * Filled with the screen metrics in processLogic before being handed to the adapter.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	@Override
	protected void processLogic() {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		spUtil = SharedPreferencesUtil.getInstance(context);
		clickImage.setOnClickListener(this);
		mApp = (AppContext) context.getApplicationContext();
		// Same list object the application holds, so the setTime calls below change it for the
		// rest of the app too.
		mainSleepLine = mApp.mainSleepLine;
		String mac;
		if(spUtil.getIsControlByGroup()){
			mac = mApp.getAllMacFromCurGroup();
		}else{
			mac = mApp.getCurrentDev().mac;
		}
		
		// loginInfo is dereferenced without a null check, so a logged-in session is required here.
		RequestSender.sendGetActiveInfo(MainPopupActivity.this, mApp.loginInfo.getSession(), mac, new ReqDataTask.RequestInterface() {
			
			@Override
			public void onReqSuccess(InputStream in) {
				try {
					ArrayList<ActiveInfo> activeInfos = XMLParserUtil.parserGetActiveInfo(in);
					if(activeInfos != null && activeInfos.size() > 0){
						// Every SleepLine whose id matches gets the time, so duplicate ids are all
						// updated.
						for(ActiveInfo activeInfo : activeInfos){
							String id = activeInfo.getId();
							for(SleepLine line : mainSleepLine){
								if(id.equals(line.getId())){
									line.setTime(activeInfo.time);
								}
							}
						}
					}
					// With an empty or null list no adapter is set and the ListView stays blank.
					if(mainSleepLine != null && mainSleepLine.size() > 0){
						adapter = new SleepCurveMainLineAdapter(context,mainSleepLine,app,MainPopupActivity.this,dm);
						mSleepListView.setDividerHeight(0);
						mSleepListView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Failures are ignored; the list simply stays unbound.
			@Override
			public void onReqError(AppException e) {
				
			}
		});
		
	}

	@Override
	protected void findViewById() {
		clickImage = (ImageView) findViewById(R.id.main_sleep_curve);
		mSleepListView = (ListView) findViewById(R.id.main_sleep_lv);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_main_sleepcurve);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_sleep_curve:
			finish();
			break;
		}
	}

}
