/*
 * Shows a list of air-conditioner chart data for a day, week or month period and switches between
 * those periods with three tabs. Each request shows a progress dialog and asks RequestSender for
 * chart data for all known device addresses, the date and the period type. A successful reply is
 * parsed on a worker thread and handed to mhandler on the main thread, which fills the list
 * adapter and, for tab requests only, moves the tab marker and stores the new period. The fields
 * clickTab, clickTabTimeType, searchTime and searchTimeType carry state between the request, the
 * reply handler and the retry dialog.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.AirChartAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.ChartDataBean;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class AirChartActivity extends BaseActivity implements View.OnClickListener {

	// Period codes sent with the request; dataSetChanged maps the reply's int timeType 1, 2 and 3
	// back onto these.
	public static final String CHART_DAY = "1";
	public static final String CHART_WEEK = "2";
	public static final String CHART_MONTH = "3";

	private Button back;
	private TextView chart_day;
	private TextView chart_week;
	private TextView chart_month;
	private RelativeLayout mark_day;
	private RelativeLayout mark_week;
	private RelativeLayout mark_month;
	private ListView chart_lv;
	private AirChartAdapter chartAdapter;

	public Date searchTime;
	public String searchTimeType;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar c = Calendar.getInstance();
	// Taken once when the activity is created and never refreshed, so every tab request is for the
	// same date.
	public Date now_time = new Date();
	private String clickTabTimeType = "";
	private ProgressDialog mDialog; // 进度条对话框
	// Set by dismissProgress and by cancelling the dialog; a success reply arriving while it is
	// true is dropped without parsing.
	private boolean isTaskCancelled; // 任务是否取消
	private static final int REQUEST_DATA = 0x4; // 请求chart数据
	private boolean clickTab;
	private AlertDialog errorDialog;

	@Override
	protected void processLogic() {
		// The initial state is the day period at the current time, so a later retry through
		// requestData() without a tab has values to use.
		searchTime = now_time;
		searchTimeType = CHART_DAY;
		requestData(CHART_DAY, now_time);
	}

	// Tab request: clickTab makes the reply handler switch the tab marker, and clickTabTimeType
	// lets the retry dialog repeat this same tab request.
	public void requestData(String timeType,Date time){
		showProgress();
		String sessionStr = "";
		if (app.loginInfo != null) {
			sessionStr = app.loginInfo.getSession();
		}
		clickTab = true;
		clickTabTimeType = timeType;
		RequestSender.getDevChart(this, app.getAllACMac(),df.format(time),
				timeType, sessionStr, getDevChartRequest);
	}
	
	// Repeats the current period stored in searchTime and searchTimeType, with clickTab false so
	// the tab markers stay as they are.
	public void requestData() {
		showProgress();
		String sessionStr = "";
		if (app.loginInfo != null) {
			sessionStr = app.loginInfo.getSession();
		}
		clickTab = false;
		RequestSender.getDevChart(this, app.getAllACMac(),
				df.format(searchTime), searchTimeType,sessionStr, getDevChartRequest);
	}

	// Reads the stream in 4096-byte chunks and turns each chunk into text with the platform's
	// default charset.
	private static String inputStream2String(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}
	
	ReqDataTask.RequestInterface getDevChartRequest = new ReqDataTask.RequestInterface() {

		@Override
		public void onReqSuccess(final InputStream in) {
			// Parsing runs off the main thread, and the result goes back through mhandler because
			// views may only be touched on the main thread.
			if (!isTaskCancelled) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ChartDataBean dataBean = XMLParserUtil.parseChartTemp(in);
							Message msg = new Message();
							msg.what = REQUEST_DATA;
							msg.obj = dataBean;
							mhandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// An empty message has a null obj, so the handler reports the same
							// error as for a failed reply.
							mhandler.sendEmptyMessage(REQUEST_DATA);
						}
					}
				}).start();
			}
		}

		@Override
		public void onReqError(AppException e) {
			dismissProgress();
            openRetryDialog();
		}
	};

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_DATA:
				dismissProgress();
				ChartDataBean dataBean = (ChartDataBean) msg.obj;
				// The default error text is used when there is no bean or its error_info is empty;
				// any error value other than ERROR_OK stops here, before the list changes.
				if(dataBean == null || !dataBean.error.equals("ERROR_OK")){
					String error_info = "\u4f1a\u8bdd\u8fc7\u671f";
					if(dataBean != null && dataBean.error_info.length() > 0){
						error_info = dataBean.error_info;
					}
					showMessage(error_info);
					break;
				}
				// The adapter is built on the first good reply only; later replies just replace
				// its data.
				if (chartAdapter == null) {
					chartAdapter = new AirChartAdapter(AirChartActivity.this);
					chartAdapter.setData(dataBean);
					chart_lv.setAdapter(chartAdapter);
				}
				chartAdapter.setData(dataBean);
				if(clickTab){
					dataSetChanged(dataBean.timeType);
				}
				break;
			}
		}
	};

	// Parses the chart.txt asset synchronously and posts the result through the same handler, so a
	// parse failure shows as the default error.
	private void getJsonData() {

		AssetManager manager = getAssets();
		ChartDataBean dataBean = null;
		try {
			dataBean = XMLParserUtil.parseChartTemp(manager.open("chart.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = REQUEST_DATA;
		msg.obj = dataBean;
		mhandler.sendMessage(msg);
	}

	// 得到当前天、周或者月的日期
	public Date getFormatData(Date tempDate, int tempTime) {
		// Uses the shared Calendar. For the day period with tempTime -1 it returns the date one
		// day earlier. searchTimeType is compared by reference, which matches because it is only
		// ever assigned the constants. Any other value returns tempDate unchanged.
		c.setTime(tempDate);
		if (searchTimeType == CHART_DAY) {
			c.add(Calendar.DAY_OF_MONTH, tempTime);
		} else if (searchTimeType == CHART_WEEK) {
			c.add(Calendar.WEEK_OF_MONTH, tempTime);
		} else if (searchTimeType == CHART_MONTH) {
			c.add(Calendar.MONTH, tempTime);
		}
		return c.getTime();
	}

	public boolean isSameDay(Date day1, Date day2) {
		// Compares calendar dates in the default time zone, ignoring the time of day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		if (ds1.equals(ds2)) {
			return true;
		}
		return false;
	}

	@Override
	protected void findViewById() {
		mDialog = new ProgressDialog(this);
		back = (Button) findViewById(R.id.title_child_left);
		chart_day = (TextView) findViewById(R.id.chart_day);
		chart_week = (TextView) findViewById(R.id.chart_week);
		chart_month = (TextView) findViewById(R.id.chart_month);
		mark_day = (RelativeLayout) findViewById(R.id.mark_day);
		mark_week = (RelativeLayout) findViewById(R.id.mark_week);
		mark_month = (RelativeLayout) findViewById(R.id.mark_month);
		chart_lv = (ListView) findViewById(R.id.chart_lv);
		back.setOnClickListener(this);
		chart_day.setOnClickListener(this);
		chart_week.setOnClickListener(this);
		chart_month.setOnClickListener(this);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling drops any late reply and makes a later retry use requestData()
				// without changing tabs.
				isTaskCancelled = true;
				clickTab = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.chart_day:
			// A visible marker means that tab is already selected, so clicking it again sends no
			// request.
			if (mark_day.getVisibility() != View.VISIBLE) {
				requestData(CHART_DAY, now_time);
			}
			break;
		case R.id.chart_week:
			if (mark_week.getVisibility() != View.VISIBLE) {
				requestData(CHART_WEEK, now_time);
			}
			break;
		case R.id.chart_month:
			if (mark_month.getVisibility() != View.VISIBLE) {
				requestData(CHART_MONTH, now_time);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ac_air_chart);
	}

	private void showProgress() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
			mDialog.setMessage(getString(R.string.loading_data));
			// Only reset when the dialog is newly shown; if it is already showing, the cancel flag
			// keeps its value.
			isTaskCancelled = false;
		}
	}

	private void dismissProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			// Set before dismissing, so a success reply that arrives after this is ignored.
			isTaskCancelled = true;
			mDialog.dismiss();
		}
	}

	private void dataSetChanged(int timeType) {
		clickTab = false;
		// The int codes match the string constants. On any other value the markers and the search
		// state stay unchanged, but clickTab is still cleared.
		if (timeType == 1) {
			mark_day.setVisibility(View.VISIBLE);
			mark_week.setVisibility(View.INVISIBLE);
			mark_month.setVisibility(View.INVISIBLE);
			searchTimeType = CHART_DAY;
			// Switching tabs always resets the search date to now_time.
			searchTime = now_time;
		} else if (timeType == 2) {
			mark_day.setVisibility(View.INVISIBLE);
			mark_week.setVisibility(View.VISIBLE);
			mark_month.setVisibility(View.INVISIBLE);
			searchTimeType = CHART_WEEK;
			searchTime = now_time;
		} else if (timeType == 3) {
			mark_day.setVisibility(View.INVISIBLE);
			mark_week.setVisibility(View.INVISIBLE);
			mark_month.setVisibility(View.VISIBLE);
			searchTimeType = CHART_MONTH;
			searchTime = now_time;
		}
	}
	
	private void openRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.http_exception_error))
				.setPositiveButton(getString(R.string.retry1),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// clickTab is still true here only if the failed request came from
								// a tab and the dialog was not cancelled.
								if(clickTab){
									requestData(clickTabTimeType,now_time);
								}else{
									requestData();
								}
								errorDialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								errorDialog.dismiss();
							}
						});
		try {
			errorDialog = builder.create();
			errorDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
