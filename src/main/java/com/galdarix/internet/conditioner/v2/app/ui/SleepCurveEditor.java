/*
 * Lets the user create or edit a sleep curve: a name, a daily start and end time, repeat weekdays,
 * and half-hourly temperature points drawn in a MoveLine. processLogic fills the form from the
 * launching Intent through setUiData. It then either copies the curve in AppContext.temperatures
 * (update mode) or generates one from the start and end times, and builds the picker last, so the
 * time buttons can open the picker only after it has run. Each accepted time change regenerates
 * createTemperatureList, the shared list that the complete button sends through
 * saveEditorSleepLine as an update or add request once the name passes its checks. Server replies
 * are parsed from XML and shown through the shared alert builder.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.HorizontalScrollViewCustom;
import com.galdarix.internet.conditioner.v2.app.widget.MoveLine;
import com.itotem.view.wheel.WheelViewDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class SleepCurveEditor extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SleepCurveEditor";
	
	//界面刷新请求码
	private static final int REQUEST_CODE = 20;
	//请求日期界面
	private static final int REQUEST_CODE_EDIT = 30;
	
	//常量0
	private static final int ZERO = 0;
	
	//常量30
	private static final int THIRTY = 30;
	
	//点击事件类型:开始时间
	private static final int CLICK_BEGIN_TYPE = 1;
	
	//点击事件类型：结束时间
	private static final int CLICK_END_TYPE = 2;
	
	//画线区域
	private MoveLine moveLine;

	//标题栏
	private TextView mMiddleText;
	//标题栏返回按钮
	private Button backBtn;
	
	//睡眠曲线编辑区域的滚动视图
	private HorizontalScrollViewCustom editorScroll;
	//睡眠曲线名称输入框
	private EditText mEditName;
	//睡眠曲线重复日期
	private Button mSelectDate;
	//睡眠曲线执行开始时间
	private Button mBeginTime;
	//睡眠曲线执行结束时间
	private Button mEndTime;
	//完成按钮
	private Button mComplete;
	
	/**
	 * Wheel picker shared by the start and end buttons; created at the end of processLogic, and
	 * its OK listener is replaced on each showDateTimePicker call.
	 */
	private WheelViewDialog dialog;
	
	//窗口尺寸信息
	private DisplayMetrics dm = new DisplayMetrics();
	//app最顶层组件对象
	private AppContext mApp;
	
	//开始时间的小时
	private int beginTimeHour = ZERO;
	//开始时间的分钟
	private int beginTimeMinutes = ZERO;
	//结束时间的小时
	private int endTimeHour = ZERO;
	//结束时间的分钟
	private int endTimeMinutes = ZERO;
	//统一创建一份数据源
	private ArrayList<Temperature> createTemperatureList;
	
	//是否修改
	private boolean update;
	
	/**
	 * Preferences store holding the comma-separated list of downloaded curve IDs, each entry
	 * carrying the curve ID after a colon; a successful update removes the edited curve's entry.
	 */
	private SharedPreferencesUtil spUtil;
	
	/**
	 * Set from the isSys extra; when true, an edit is sent as an add request instead of an update,
	 * so the edited curve is saved as a new one.
	 */
	private boolean isSysLine;
	
	/**
	 * Dialog builder reused for prompts; processLogic creates it, a failed name check replaces it,
	 * and the request callbacks reuse whichever is current, setting message and button again
	 * before each show.
	 */
	private AlertDialog.Builder alert;

	/**
	 * Fills the form from the extras name, time and date. time must look like HH:MM-HH:MM; for
	 * 22:30-06:00 the labels become 22:30 and 06:00 and the stored fields 22, 30, 6 and 0, which
	 * seed the generated curve and the picker's equality checks. An empty name leaves the field
	 * blank and shows the new-curve title.
	 */
	private void setUiData() {	
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String time = intent.getStringExtra("time");
		String date = intent.getStringExtra("date");
		
		if(!"".equals(name)){
			mEditName.setText(name);
		} else {
			//标题栏中间文字更换
			mMiddleText.setText(getString(R.string.string_new_sleep_line));
		}
				
		// Puts the cursor after the loaded name so typing appends to it.
		mEditName.setSelection(mEditName.getText().toString().length());
		String[] times = time.split("-");
		mBeginTime.setText(times[0]);
		mEndTime.setText(times[1]);
		
		// The comma-separated dates are shown separated by ideographic spaces (U+3000), with one
		// after the last day too; saveEditorSleepLine later splits the label on that same
		// character.
		StringBuffer sb = new StringBuffer();
		String[] dates = date.split(",");
		for (String string : dates) {
			sb.append(string);
			sb.append("　");
		}
		mSelectDate.setText(sb.toString());
		
		// Integer.valueOf throws NumberFormatException if a part is not a number, so a malformed
		// time extra fails during processLogic.
		String[] begin = times[0].split(":");
		String[] end = times[1].split(":");
		beginTimeHour = Integer.valueOf(begin[0]);
		beginTimeMinutes = Integer.valueOf(begin[1]);
		endTimeHour = Integer.valueOf(end[0]);
		endTimeMinutes = Integer.valueOf(end[1]);
	}

	/**
	 * 点击事件对象
	 */
	private void setAllOnClick() {
		// All five buttons share this activity's onClick, which tells them apart by view ID.
		backBtn.setOnClickListener(this);
		mSelectDate.setOnClickListener(this);
		mBeginTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mComplete.setOnClickListener(this);
	}

	/**
	 * 实例化组件
	 */
	@Override
	protected void findViewById() {
		// setUiData and processLogic read these fields, so they stay null until this has run.
		moveLine = (MoveLine) findViewById(R.id.move_line_edit);
		mMiddleText = (TextView) findViewById(R.id.title_child_text);
		backBtn = (Button) findViewById(R.id.title_child_left);

		editorScroll = (HorizontalScrollViewCustom) findViewById(R.id.sleepcurve_editor_scroll);
		mEditName = (EditText) findViewById(R.id.sleepcurve_editor_editname);
		mSelectDate = (Button) findViewById(R.id.sleepcurve_editor_selectdate);
		mBeginTime = (Button) findViewById(R.id.begin_time);
		mEndTime = (Button) findViewById(R.id.end_time);
		mComplete = (Button) findViewById(R.id.title_child_right);
	}

	/**
	 * 加载睡眠曲线编辑界面
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_sleepcurve_editor);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//标题中返回按钮：结束当前页面
		case R.id.title_child_left:
			finish();
			break;
		case R.id.title_child_right:
			// The name is checked in order: empty, longer than 20 characters as counted by
			// String.length, then rejected by StringUtils.string_special; the first failure shows
			// a prompt and nothing is saved.
			String name = mEditName.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.prompt);
				alert.setMessage(getString(R.string.string_prompt_sleep_name_can_not_be_empty));
				alert.setNegativeButton(R.string.confirm, null);
				alert.show();
				return;
			} else if (name.length() > 20) {
				alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.prompt);
				alert.setMessage(getString(R.string.string_sleepline_name_lenght_can_not_beyone_20_bytes));
				alert.setNegativeButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				alert.show();
				return;
			} else if (StringUtils.string_special(name)) {
				alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.prompt);
				alert.setMessage(getString(R.string.warn_sleep_name_contains_Illegal_character));
				alert.setNegativeButton(R.string.confirm, null);
				alert.show();
				return;
			}
			//是否生成新的数据
			if (createTemperatureList != null) {
				// The list sent is the one last drawn, generated by a time change or copied in
				// update mode; it is also put in AppContext.temperatures, where update mode reads
				// its starting curve.
				mApp.temperatures = createTemperatureList;
				String beginTime = mBeginTime.getText().toString().trim();
				String endTime = mEndTime.getText().toString().trim();
				String week = mSelectDate.getText().toString().trim();
				// The time is rebuilt from the button labels as begin-end, for example
				// 22:30-06:00, the same form setUiData parses.
				saveEditorSleepLine(createTemperatureList, name,beginTime + "-" + endTime, week);
				// 没有数据则提示未做操作
			} else if (!app.isVirtual) {
				Toast.makeText(context, getString(R.string.string_sleep_line_eidt_no_option), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.begin_time:
			// Highlights the tapped time button and resets the other, so the pair shows which
			// value the picker will set.
			mBeginTime.setBackgroundResource(R.drawable.bg_sleepcurve_edit_tap);
			mBeginTime.setTextColor(Color.WHITE);
			mEndTime.setBackgroundResource(R.drawable.bg_sleepcurve_edit);
			mEndTime.setTextColor(Color.BLACK);
			showDateTimePicker(CLICK_BEGIN_TYPE);
			break;
		case R.id.end_time:
			mBeginTime.setBackgroundResource(R.drawable.bg_sleepcurve_edit);
			mBeginTime.setTextColor(Color.BLACK);
			mEndTime.setBackgroundResource(R.drawable.bg_sleepcurve_edit_tap);
			mEndTime.setTextColor(Color.WHITE);
			showDateTimePicker(CLICK_END_TYPE);
			break;
		case R.id.sleepcurve_editor_selectdate:
			// The current day label goes to SleepCurveEditorDate; its answer comes back in
			// onActivityResult.
			Intent intent = new Intent(this, SleepCurveEditorDate.class);
			intent.putExtra("date", mSelectDate.getText().toString().trim());
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存编辑后的睡眠曲线
	 * @param data	编辑后的曲线数据
	 * @param name	编辑后的曲线名称
	 * @param time	编辑后的曲线时间
	 * @param week	编辑后的重复日期
	 */
	private void saveEditorSleepLine(ArrayList<Temperature> data,
			final String name, final String time, final String week) {
		// Only points with a non-zero temperature are sent, as time,temperature pairs joined by
		// commas; a curve generated for 22:00 to 23:00 gives 22:00,24,22:30,24,23:00,24 once the
		// trailing comma is cut.
		final ArrayList<Temperature> sleepTemp = new ArrayList<Temperature>();
		final SleepLine sleepLine = new SleepLine();
		StringBuffer datas = new StringBuffer();
		//只保留温度不为0的点
		for (int i = 0; i < data.size(); i++) {
			Temperature temperature = data.get(i);
			if (temperature.temperature != 0) {
				sleepTemp.add(temperature);
				datas.append(temperature.time + "," + temperature.temperature
						+ ",");
			}
		}
		// If every point is zero, no request is sent and no message appears.
		if (datas.length() > 0) {
			String data1 = datas.toString()
					.substring(0, datas.length() - 1);
			// Java's trim does not remove U+3000, but split drops trailing empty pieces, so a
			// label ending in that separator still yields one piece per day.
			String[] weeks = week.split("　");
			String weekIds = greatSendServerWeek(weeks);
			
			sleepLine.setName(name);
			sleepLine.setData(data1);
			sleepLine.setWeek(weekIds);

			// An existing user curve is updated under the ID of app.sleepLine; new curves and
			// edited system curves go through the add request instead.
			if (update && !isSysLine) {
				sleepLine.setId(app.sleepLine.getId());
				RequestSender.sendUpdateSleepLine(context, app.loginInfo.getSession(),
						sleepLine, new ReqDataTask.RequestInterface() {

							@Override
							public void onReqSuccess(InputStream result) {
								try {
									Map<String, String> info = XMLParserUtil.parserUpdateSleepCurveInfo(result);
									if (info.get("error").equals("ERROR_OK")) {
										// The stored ID list is filtered on the part after each
										// colon; for 3:17,5:21 and curve ID 21 it becomes 3:17
										// with a trailing comma.
										String ids = spUtil.getDownSleepCurveIDS();
										//排除修改的ID
										if(!ids.isEmpty()){
											String idsArr[] = ids.split(",");
											StringBuffer sb = new StringBuffer();
											for (int i = 0; i < idsArr.length; i++) {
												if(!idsArr[i].split(":")[1].equals(sleepLine.getId())){
													sb.append(idsArr[i]+",");
												}
											}
											//将过滤修改后的重新放到本地
											spUtil.saveDownSleepCurveIDS(sb.toString());
										}
										
										alert.setMessage(getString(R.string.string_sleep_line_edit_success));
										alert.setCancelable(false);
										alert.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The days go back from the label's ideographic
												// spaces to commas, the form setUiData reads, and
												// return with the name and time through setResult
												// using REQUEST_CODE as the result code.
												String[] dates = week.split("　");
												Intent intent = new Intent();
												StringBuffer sb = new StringBuffer();
												for (int i = 0; i < dates.length; i++) {
													sb.append(dates[i]);
													if(i != dates.length-1){
														sb.append(",");
													}
												}
												intent.putExtra("name", name);
												intent.putExtra("time", time);
												intent.putExtra("date", sb.toString());
												//带回编辑后的曲线给主界面
												setResult(REQUEST_CODE, intent);
												//结束当前界面结束返回
												finish();
											}
										});
										alert.show();
									} else {
										//说明修改失败，提示失败
										String error_msg = info.get("error");
										// The failure code is lowercased and passed with this
										// activity to ResourceUtil.getStringId to choose the
										// message text.
										alert.setMessage(getString(ResourceUtil.getStringId(SleepCurveEditor.this, error_msg.toLowerCase())));
										alert.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										alert.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Parsing or lookup failures are wrapped as an HTTP
									// AppException and shown as a toast, passing app.isVirtual to
									// makeToast.
									AppException.http(e).makeToast(context, app.isVirtual);
								}
							}

							@Override
							public void onReqError(AppException e) {
								e.makeToast(context, app.isVirtual);
							}
						});
			} else {
				RequestSender.sendAddSleepLine(context, app.loginInfo.getSession(),
						sleepLine, new ReqDataTask.RequestInterface() {
							@Override
							public void onReqSuccess(InputStream result) {
								try {
									Map<String, String> info = XMLParserUtil
											.parserAddSleepCurveInfo(result);
									if (info.get("error").equals("ERROR_OK")) {
										// The server's new curve ID is stored on sleepLine, but
										// confirming only closes the screen without setting a
										// result.
										String ids = info.get("curve_id");
										sleepLine.setId(ids);
										alert.setMessage(getString(R.string.string_sleep_line_add_success));
										alert.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
										alert.show();
									} else {
										//说明增加失败，提示失败
										String error_msg = info.get("error");
										alert.setMessage(getString(ResourceUtil.getStringId(SleepCurveEditor.this, error_msg.toLowerCase())));
										alert.setNegativeButton(R.string.confirm, null);
										alert.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppException.http(e).makeToast(context, app.isVirtual);
								}
							}
							@Override
							public void onReqError(AppException e) {
								e.makeToast(context, app.isVirtual);
							}
						});
		}
	}
}

	/**
	 * Maps localized day names to 1 for Monday through 7 for Sunday, comma-joined: Monday and
	 * Wednesday give 1,3. A piece matching no day adds no digit but keeps its separator, so an
	 * unmatched piece before Friday gives ,5.
	 */
	private String greatSendServerWeek(String[] weeks) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < weeks.length; i++) {
			String str = weeks[i];
			if(str.equals(getString(R.string.string_monday))){
				sb.append("1");
			} else if(str.equals(getString(R.string.string_tuesday))){
				sb.append("2");
			} else if(str.equals(getString(R.string.string_wednesday))){
				sb.append("3");
			} else if(str.equals(getString(R.string.string_thursday))){
				sb.append("4");
			} else if(str.equals(getString(R.string.string_friday))){
				sb.append("5");
			} else if(str.equals(getString(R.string.string_saturday))){
				sb.append("6");
			} else if(str.equals(getString(R.string.string_sunday))){
				sb.append("7");
			}
			if(i != weeks.length-1){
				sb.append(",");
			}
		}
		
		return sb.toString();
	}
	/**
	 * 时间选择器
	 */
	private void showDateTimePicker(final int type) {
		// Set anew on each call and capturing type, so the one shared dialog writes to whichever
		// time button was tapped last.
		dialog.button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == CLICK_BEGIN_TYPE) {
					// A start time equal to the end time closes the picker without changing the
					// label, the stored start or the curve.
					if (dialog.getHourNum() == endTimeHour
							&& dialog.getMinuteNum() == endTimeMinutes) {
						dialog.dismiss();
						return;
					} else {
						beginTimeHour = dialog.getHourNum();
						beginTimeMinutes = dialog.getMinuteNum();
						mBeginTime.setText(dialog.getTime());
						// Regenerating replaces createTemperatureList and redraws the MoveLine, so
						// a curve loaded in update mode gives way to one with 24 inside the new
						// range and 0 outside.
						createTemperatureList = createTemperatureList(
								beginTimeHour, beginTimeMinutes, endTimeHour,
								endTimeMinutes);
					}
				}
				if (type == CLICK_END_TYPE) {
					// Same rule for the end: a value equal to the start is ignored, so a picker
					// change never leaves start and end equal.
					if (beginTimeHour == dialog.getHourNum()
							&& beginTimeMinutes == dialog.getMinuteNum()) {
						dialog.dismiss();
						return;
					} else {
						endTimeHour = dialog.getHourNum();
						endTimeMinutes = dialog.getMinuteNum();
						mEndTime.setText(dialog.getTime());
						createTemperatureList = createTemperatureList(
								beginTimeHour, beginTimeMinutes, endTimeHour,
								endTimeMinutes);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * True while createTemperatureList's walk is inside the start-to-end range; reset at the start
	 * of every call.
	 */
	private boolean flag;

	/**
	 * 按开始、结束时间每半小时生成一个温度点（区间内为24，区间外为0），并绘制曲线
	 */
	public ArrayList<Temperature> createTemperatureList(int beginHours,
			int beginMinutes, int endHours, int endMinutes) {
		// Walks the clock in 30-minute steps from the start, 48 times, covering one day; the step
		// that lands back on the start is skipped, leaving 48 distinct points. For 22:00 to 01:00,
		// the 7 points 22:00 through 01:00 get 24 and the 41 from 01:30 through 21:30 get 0.
		flag = true;
		ArrayList<Temperature> temperaturesTemp = new ArrayList<Temperature>();
		// temp holds the current minute and drives the switch; a start minute other than 0 or 30
		// falls to default on every pass, leaving only the first point.
		int temp = beginMinutes;
		String hourFirst = String.format("%02d", beginHours);
		String minuteFirst = String.format("%02d", beginMinutes);
		Temperature temperatureFirst = new Temperature(hourFirst + ":"
				+ minuteFirst, 24);
		temperaturesTemp.add(temperatureFirst);
		// Equal start and end leave the first point at 24 and every later point at 0.
		if (beginHours == endHours && beginMinutes == endMinutes) {
			flag = false;
		}
		for (int i = 0; i < 48; i++) {
			switch (temp) {
			case ZERO:
				temp = THIRTY;
				if (Integer.valueOf(hourFirst) == beginHours
						&& Integer.valueOf(minuteFirst) == temp) {
					continue;
				}
				if (flag) {
					String hour = String.format("%02d", beginHours);
					String minute = String.format("%02d", temp);
					Temperature temperature = new Temperature(hour + ":"
							+ minute, 24);
					temperaturesTemp.add(temperature);
				} else {
					String hour = String.format("%02d", beginHours);
					String minute = String.format("%02d", temp);
					Temperature temperature = new Temperature(hour + ":"
							+ minute, 0);
					temperaturesTemp.add(temperature);
				}
				// The end point is added with 24 before flag drops, so both ends of the range are
				// included; an end minute other than 0 or 30 never matches, and every point stays
				// at 24.
				if (endHours == beginHours && temp == endMinutes) {
					flag = false;
				}
				break;
			case THIRTY:
				temp = ZERO;
				// Hours wrap from 23 to 0, so a range such as 22:00 to 01:00 crosses midnight.
				beginHours += 1;
				if (beginHours > 23) {
					beginHours = 0;
				}
				if (Integer.valueOf(hourFirst) == beginHours
						&& Integer.valueOf(minuteFirst) == temp) {
					continue;
				}
				if (flag) {
					String hour = String.format("%02d", beginHours);
					String minute = String.format("%02d", temp);
					Temperature temperature = new Temperature(hour + ":"
							+ minute, 24);
					temperaturesTemp.add(temperature);
				} else {
					String hour = String.format("%02d", beginHours);
					String minute = String.format("%02d", temp);
					Temperature temperature = new Temperature(hour + ":"
							+ minute, 0);
					temperaturesTemp.add(temperature);
				}
				if (endHours == beginHours && temp == endMinutes) {
					flag = false;
				}
				break;
			default:
				break;
			}
		}
		// Also draws the list, so this must not run before the MoveLine has been looked up.
		moveLine.setData(temperaturesTemp, true);
		moveLine.refresh();
		return temperaturesTemp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Matches on the result code, not the request code, so the date screen must finish with
		// 30; the returned string is shown as-is and later split on ideographic spaces for the
		// weekday IDs.
		if (resultCode == REQUEST_CODE_EDIT) {
			//获取编辑重复日期后的结果
			String date = data.getStringExtra("date");
			mSelectDate.setText(date);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void processLogic() {
		// Created first because the request callbacks reuse this builder when no name check has
		// replaced it.
		alert = new AlertDialog.Builder(this);
		setAllOnClick();
		// setUiData runs before the update flag is read, so the start and end fields are filled
		// when the curve is generated below.
		setUiData();
		
		// 获取到窗口大小属性,方便在其他方法中使用
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mApp = (AppContext) getApplication();
		
		spUtil = SharedPreferencesUtil.getInstance(this);
			
		//接收是否修改标识
		Intent intent = getIntent();
		update = intent.getBooleanExtra("update", false);
		isSysLine = intent.getBooleanExtra("isSys", false);
		// The MoveLine gets the screen size and its scroll view before any data is set.
		moveLine.setWindowsWH(dm);
		editorScroll.setCanMove(true);
		moveLine.setScroll(editorScroll);
		createTemperatureList = new ArrayList<Temperature>();
		
		if(update){
			// 从应用app类中获取服务器传来的真实数据并封装到一个新的集合中，用来绘制
			for (Temperature t : mApp.temperatures) {
				// Each point is copied into a new Temperature, so the list drawn here shares no
				// objects with AppContext.temperatures until complete assigns it back.
				createTemperatureList.add(new Temperature(t.time, t.temperature));
			}
			moveLine.setData(createTemperatureList, true);
			moveLine.refresh();
		} else {
			// 统一创建一份新的数据源
			createTemperatureList = createTemperatureList(beginTimeHour, beginTimeMinutes, endTimeHour, endTimeMinutes);
		}
		// Built last; showDateTimePicker uses this dialog, so the time buttons depend on
		// processLogic having finished.
		dialog = new WheelViewDialog(this);
	}
}
