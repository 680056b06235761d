/*
 * Shows one downloadable sleep curve, taken from the application's shared sleepLine, and lets the
 * user download it. processLogic checks the stored download record to decide whether the curve is
 * already downloaded, fills in the name, repeat days, start-end time and chart, and labels the
 * button. Pressing the button either sends the add request or shows a dialog saying the curve was
 * downloaded before. A successful response appends a new entry to the stored record and sets the
 * shared isExecute flag, so the same curve object reports itself as downloaded. One dialog builder
 * is reused for every message.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.HorizontalScrollViewCustom;
import com.galdarix.internet.conditioner.v2.app.widget.MoveLine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**  
 * 下载曲线的详细信息
 */
public class SleepCurveShopInfo extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "SleepCurveShopInfo";
	
	private Button backBtn;
	private Button editBtn;
	private Button downBtn;
	private TextView mSleepName;
	private TextView mSleepTime;
	private TextView mSleepDate;
	
	/**
	 * Shared builder: each message path sets its own message and button before calling show.
	 */
	private AlertDialog.Builder dialog;
	
	private MoveLine moveLine;
	private HorizontalScrollViewCustom editorScroll;
	private DisplayMetrics dm = new DisplayMetrics();
	private AppContext myApp;
	private SleepLine sleep;
	private List<Temperature> temperatures;
	private SharedPreferencesUtil spUtil;
	
	

	@Override
	protected void processLogic() {
		spUtil = SharedPreferencesUtil.getInstance(context);
		dialog = new AlertDialog.Builder(SleepCurveShopInfo.this);
		backBtn.setOnClickListener(SleepCurveShopInfo.this);
		editBtn.setOnClickListener(SleepCurveShopInfo.this);
		// The edit button is hidden on this screen.
		editBtn.setVisibility(View.GONE);
		downBtn.setOnClickListener(SleepCurveShopInfo.this);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		myApp = (AppContext) getApplication();
		sleep = myApp.sleepLine;
		// The record is a comma-separated list of localId:serverId entries, e.g. "5:102,8:110,". A
		// curve counts as downloaded when any entry's first part equals its id. isExecute is only
		// set true here, never cleared.
		String downString = spUtil.getDownSleepCurveIDS();
		String[] s = downString.split(",");
		for (String string : s) {
			String[] arrs = string.split(":");
			if (arrs[0].equals(sleep.getId())) {
				sleep.isExecute = true;
			}
		}
		if (!sleep.isExecute) {
			downBtn.setText(getString(R.string.string_download));
		} else {
			downBtn.setText(getString(R.string.string_downloaded));
		}
		mSleepName.setText(sleep.getName());//显示具体睡眠曲线名称
		String weeks = getWeekString(sleep);//通过数字表示周几，转化得到具体的重复周期
		mSleepDate.setText(weeks);//重复的周期
		String date = getDateSpace(sleep);
		mSleepTime.setText(date);//起止时间
		// The chart gets the curve's own temperature list; getDateSpace parses the raw data
		// separately to find the time range.
		temperatures = sleep.getTemperatures();
		
		moveLine.setWindowsWH(dm);//设置窗口大小
		moveLine.setData(temperatures,false);
		moveLine.setScroll(editorScroll);
	}
	
	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.title_child_left);
		moveLine = (MoveLine) findViewById(R.id.move_line);
		editBtn = (Button) findViewById(R.id.title_child_right);
		editorScroll = (HorizontalScrollViewCustom) findViewById(R.id.sleepcurve_scroll);
		mSleepName = (TextView) findViewById(R.id.sleepcurve_name);
		mSleepTime = (TextView) findViewById(R.id.sleepcurve_time);
		mSleepDate = (TextView) findViewById(R.id.sleepcurve_text);
		downBtn = (Button) findViewById(R.id.sleepcurve_button);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_sleepcurve);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_child_left:
			finish();
			break;
			
		case R.id.sleepcurve_button:
			// isExecute was set either in processLogic or by an earlier successful download on
			// this same object.
			if (!sleep.isExecute) {
				downMethod();//下载该睡眠曲线
			}else{
				dialog.setMessage(getString(R.string.string_the_sleepline_downloaded));//该睡眠曲线已下载过
				dialog.setNegativeButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								//do nothing
							}
						});
				dialog.show();
			}
			break;
			
		default:
			break;
		}
	}
	
	private void downMethod() {
		RequestSender.sendAddSleepLine(SleepCurveShopInfo.this, app.loginInfo.getSession(),sleep, new ReqDataTask.RequestInterface() {
			
			@Override
			public void onReqSuccess(InputStream in) {
				try {
					// The parsed response map supplies an "error" code and, on success, the
					// server's "curve_id".
					Map<String, String> returnInfo = XMLParserUtil.parserAddSleepCurveInfo(in);
					String error_state = returnInfo.get("error");
					if (error_state.equals("ERROR_OK")) {
						dialog.setMessage(getString(R.string.string_sleep_line_download_success));
						String string = spUtil.getDownSleepCurveIDS();//存储下载的曲线ID
						String curve_id = returnInfo.get("curve_id");
						// Appends localId:curveId plus a trailing comma, so the next append and
						// the split in processLogic keep working. For example, record "5:102," and
						// curve 8 with server id 110 gives "5:102,8:110,".
						spUtil.saveDownSleepCurveIDS(string+sleep.getId()+":"+curve_id+",");
						sleep.isExecute = true;
						downBtn.setText(getString(R.string.string_downloaded));

						dialog.setNegativeButton(R.string.confirm, null);
						dialog.show();//对话框提示下载成功
					}else {//下载失败
						// For any other code, the lowercased code is looked up as a string
						// resource name, so each server error needs a matching string resource.
						dialog.setMessage(getString(ResourceUtil.getStringId(SleepCurveShopInfo.this,error_state.toLowerCase())));
						dialog.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						dialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onReqError(AppException e) {
				// Request errors only show a toast.
				e.makeToast(context, app.isVirtual);
			}
		});
		
	}

	/**获取周
	 * @param sleep
	 * @return
	 */
	private String getWeekString(SleepLine sleep) {
		// Maps day numbers 1 (Monday) to 7 (Sunday) to localized names, each followed by a space;
		// e.g. "1,3,7" gives Monday Wednesday Sunday. Numbers outside 1-7 are skipped.
		String[] weeks = sleep.getWeek().split(",");
		StringBuilder sb = new StringBuilder();
		if(weeks.length>0){
			for(String s:weeks){
				if(s.equals("1")){
					sb.append(getString(R.string.string_monday)).append(" ");
				}else if(s.equals("2")){
					sb.append(getString(R.string.string_tuesday)).append(" ");
				}else if(s.equals("3")){
					sb.append(getString(R.string.string_wednesday)).append(" ");
				}else if(s.equals("4")){
					sb.append(getString(R.string.string_thursday)).append(" ");
				}else if(s.equals("5")){
					sb.append(getString(R.string.string_friday)).append(" ");
				}else if(s.equals("6")){
					sb.append(getString(R.string.string_saturday)).append(" ");
				}else if(s.equals("7")){
					sb.append(getString(R.string.string_sunday)).append(" ");
				}
			}
		}
		return sb.toString();
	}
	
	/**获取时间段
	 * @param sleep
	 * @return
	 */
	private String getDateSpace(SleepLine sleep) {
		// The raw data alternates time and value, so even indexes are times and the next index
		// holds the value. For example, "t1,26,t2,27,t3,28" yields three pairs and returns
		// "t1-t3", the first and last times.
		String[] data = sleep.getData().split(",");
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
		for (int i = 0; i < data.length; i++) {
			if (i%2 ==0) {
				temperatures.add(new Temperature(data[i], Integer.valueOf(data[i+1])));
			}
		}
		String date = temperatures.get(0).time +"-"+temperatures.get(temperatures.size()-1).time;
		return date;
	}
}
