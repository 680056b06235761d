/*
 * Drives the extra-functions screen for the current device: on/off toggles mirror fields of the
 * device object, and each tap sends a group command that the device builds. processLogic restores
 * the sleep-curve switch from preferences, fills the toggles, registers a local broadcast receiver
 * that refreshes them after command results, and shows either the AC or the Purifier panel. For
 * non-virtual, non-Purifier devices, onResume fetches all sleep curves into app-wide fields, then
 * fetches the curves executing on this MAC or group and marks those ids true. Turning the switch
 * off asks the server to cancel each id marked true, onStop saves the switch state, and onDestroy
 * unregisters the receiver and clears the shared curve data.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.SleepLineAdapter;
import com.galdarix.internet.conditioner.v2.app.api.CommandTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.common.NestedUtil;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * “更多”界面
 * 
 */
public class AdditionalActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = AdditionalActivity.class.getSimpleName();
	private View acView;
	private View purView;
	private ToggleButton health_hook;
	private ToggleButton newwind_hook;
	private ToggleButton heat_hook;
	private ToggleButton lock_hook;
	private ToggleButton updownswing_hook;
	private ToggleButton leftrightswing_hook;
	private ToggleButton cleaning_hook;
	private ToggleButton humi_hook;
	private ToggleButton moveperson_hook;
	private ToggleButton purHumi;
	private ToggleButton purLock;
	private ToggleButton purSwing;
	private TextView tvSwing;
	
	/**
	 * Captured once in processLogic; initAddiFuncUi, devSwap and getAllExeSleepCurveLine read this
	 * copy, while setToggleState and operFunc call app.getCurrentDev() again.
	 */
	private Device dev;
	private ToggleButton mSleepCurve;
	private Button backAir;

	private ListView curveLv;
	// 睡眠曲线的集合
	private ArrayList<SleepLine> listSleepLine;
	private SleepLineAdapter adapter;
	private BroadcastReceiver receiver;

	/**
	 * Scratch buffer for comma-joined id lists: cleared between the custom and system lists in
	 * onResume and replaced by a new instance in getAllExeSleepCurveLine; setToggleState builds
	 * its own local buffer instead.
	 */
	private StringBuilder sb;
	private SharedPreferencesUtil spUtil;	
	private static final String SHARE_PREFERENCE_NAME = "AdditionalActivity.Sharepreference"; // 偏好设置的名称
	/**
	 * Written in onStop and read in processLogic; both skip it for virtual devices.
	 */
	private static final String TOGGLE_STATUS_SHARE_KEY = "toggle_status_share_key"; // 睡眠曲线开关的偏好设置名称

	@Override
	protected void processLogic() {
		// Stays false for virtual devices, so they always open with the switch off; otherwise the
		// stored value is used, and true is the default before anything has been saved.
		boolean sleepCurveToggleFlag = false;
		dev = app.getCurrentDev();
		sb = new StringBuilder();
		spUtil = SharedPreferencesUtil.getInstance(app);
		// 读取偏好设置
		SharedPreferences toggle_status = getSharedPreferences(SHARE_PREFERENCE_NAME, MODE_PRIVATE);

		// 不是体验空调情况的处理
		if(!app.isVirtual){
			sleepCurveToggleFlag = toggle_status.getBoolean(TOGGLE_STATUS_SHARE_KEY, true);
		}
		if(sleepCurveToggleFlag){
			openSleepCurve();
		}else{
			closeSleepCurve();
		}
		// Toggles are filled before the listeners are attached; setChecked does not fire
		// OnClickListener, so this never sends a command.
		initAddiFuncUi();
		// On every command-result broadcast, re-reads the device fields into the toggles;
		// unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initAddiFuncUi();
			}
		};
		IntentFilter filter = new IntentFilter("com.galdarix.internet.conditioner.v2.action.PROTOCAL_CMD_EXE_RESULT");
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

		setAllOnClickListener();

		// 睡眠曲线集合的使用适配器显示出来
		listSleepLine = new ArrayList<SleepLine>();
		adapter = new SleepLineAdapter(this, listSleepLine, curveLv);
		curveLv.setAdapter(adapter);
		// 使得ListView内容全部显示
		NestedUtil nestedUtil = new NestedUtil();
		// Measured again after the curve data arrives, because the item count changes then.
		nestedUtil.setListViewHeightBasedOnChildren(curveLv);
		
		devSwap();
	}

	/**
	 * Chooses the panel from dev.getType() and sets the shared swing label to match; a null dev or
	 * any other type leaves both panels as the layout declares them.
	 */
	void devSwap(){
		if (dev != null) {
			if(dev.getType().equals(Device.DevType.AC)){
			
				acView.setVisibility(View.VISIBLE);
				purView.setVisibility(View.GONE);
				tvSwing.setText(getResources().getString(R.string.left_right));
			}
			else if(dev.getType().equals(Device.DevType.Purifier)){
				acView.setVisibility(View.GONE);
				purView.setVisibility(View.VISIBLE);
				tvSwing.setText(getResources().getString(R.string.swing));

			}
		}
	}
	@Override
	protected void onStop() {
		// Saves whatever the switch shows when the screen leaves the foreground; commit writes
		// synchronously before onStop returns.
		super.onStop();
		// 存储开关的状态(这里是睡眠曲线开关)
		if(!app.isVirtual){
			SharedPreferences.Editor edit = getSharedPreferences(SHARE_PREFERENCE_NAME, MODE_PRIVATE).edit();
			edit.putBoolean(TOGGLE_STATUS_SHARE_KEY, mSleepCurve.isChecked());
			edit.commit();
		}
	}

	/**
	 * Picks the toggles by runtime class: an AC fills the nine AC toggles and a Purifier the three
	 * purifier toggles, with swing counted as on only when daoban is 1 (0 or 2 give off). Other
	 * types change nothing.
	 */
	private void initAddiFuncUi() {
		if (dev instanceof AC) {
			AC ac = (AC) dev;
			handleOnOrOff(ac.health, health_hook);
			handleOnOrOff(ac.oxygen, newwind_hook);
			handleOnOrOff(ac.elecHeating, heat_hook);
			handleOnOrOff(ac.elecLock, lock_hook);
			handleOnOrOff(ac.tBExhaust, updownswing_hook);
			handleOnOrOff(ac.lRExhaust, leftrightswing_hook);
			handleOnOrOff(ac.selfClean, cleaning_hook);
			handleOnOrOff(ac.humidificationSwith, humi_hook);
			handleOnOrOff(ac.moving, moveperson_hook);
		}else if(dev instanceof Purifier){
			Purifier pur = (Purifier) dev;
			handleOnOrOff(pur.jiashiOn, purHumi);
			handleOnOrOff(pur.tongsuoOn, purLock);
			handleOnOrOff(pur.daoban == 1, purSwing);
		}
	}

	/**
	 * Only changes the view state; because setChecked fires no click listener, refreshing from
	 * device data never sends commands.
	 */
	private void handleOnOrOff(boolean b, ToggleButton toggleButton) {
		if (b) {
			handleOn(toggleButton);
		} else {
			handleOff(toggleButton);
		}
	}

	private void handleOff(ToggleButton toggleButton) {
		toggleButton.setChecked(false);
	}

	private void handleOn(ToggleButton toggleButton) {
		toggleButton.setChecked(true);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the curve data is fetched again each time;
		// Purifiers and virtual devices skip it and keep the empty initial list.
		super.onResume();

		// 没有虚拟空调进入这个界面的情况
		if(!app.isVirtual && !(dev instanceof Purifier)){
			// 第一步,发送睡眠曲线的请求
			RequestSender.sendGetSleepCurve(this, app.loginInfo.getSession(), new ReqDataTask.RequestInterface() {
				@Override
				public void onReqSuccess(InputStream result) {
					// 第二步,返回解析后的结果
					try {
						// The parsed map is keyed by "custom_list" and "system_list"; both keys
						// are read below and in getAllSleepLineList.
						Map<String, ArrayList<SleepLine>> allSleepInfos = XMLParserUtil.parseGetAllSleepCurveInfo(result);
						Log.i(TAG, "allSleepInfos: " + allSleepInfos);

						// 1. 将所有的睡眠曲线保存到全局
						app.allSleepLine = allSleepInfos;

						// Each id in both lists is first marked false; getAllExeSleepCurveLine
						// later flips the executing ones to true. Ids are joined with a trailing
						// comma, e.g. ids 3 and 7 give "3,7,"; a null id still goes into the map
						// but not into the string.
						sb.delete(0, sb.length());
						for (SleepLine sleepLine : app.allSleepLine.get("custom_list")) {
							if (app.allSleepLineMap == null) {
								app.allSleepLineMap = new HashMap<String, Boolean>();
							}
							app.allSleepLineMap.put(sleepLine.getId(), false);
							if (sleepLine.getId() != null) {
								sb.append(sleepLine.getId() + ",");
							}
						}
						app.cus_ids = sb.toString();
						sb.delete(0, sb.length());

						// Same marking and joining as for the custom list; the result goes to
						// app.sys_ids.
						ArrayList<SleepLine> sysList = app.allSleepLine.get("system_list");
						for (SleepLine sleepLine : sysList) {
							if (app.allSleepLineMap == null) {
								app.allSleepLineMap = new HashMap<String, Boolean>();
							}
							app.allSleepLineMap.put(sleepLine.getId(), false);
							if (sleepLine.getId() != null) {
								sb.append(sleepLine.getId() + ",");
							}
						}
						app.sys_ids = sb.toString();
						sb.delete(0, sb.length());

						// 第三步,发送当前在执行的睡眠曲线
						getAllExeSleepCurveLine();
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures and a missing list key both end here with a toast and no
						// follow-up request.
						AppException.http(e).makeToast(context, app.isVirtual);
					}
				}

				@Override
				public void onReqError(AppException e) {
					Log.i(TAG, "获取睡眠曲线信息失败");
					e.printStackTrace();
					e.makeToast(context, app.isVirtual);
				}
			});
		}
	}

	/**
	 * 获取所有的执行中的睡眠曲线
	 */
	private void getAllExeSleepCurveLine() {
		// 先判断是否通过组的形式来控制
		String allMac;
		// Group control queries every MAC of the current group in one request; otherwise only this
		// device's MAC is used.
		if (spUtil.getIsControlByGroup()) {
			allMac = app.getAllMacFromCurGroup();
		}else {
			allMac = dev.mac;
		}

		RequestSender.sendGetExecuteSleepLineFromMAC(this, true, app.loginInfo.getSession(), allMac, new ReqDataTask.RequestInterface() {

			@Override
			public void onReqSuccess(InputStream result) {
				try {
					// Maps each executing curve to a MAC string; each non-null curve is collected
					// and its id stored with that MAC in executeSleepCurveAndMac.
					HashMap<SleepLine, String> parserGetExecuteSleepCurveForMac = XMLParserUtil.parserGetExecuteSleepCurveForMac(result);
					// 这里将返回信息保存到全局变量app里面
					ArrayList<SleepLine> executeSleepCurve = new ArrayList<SleepLine>();

					Set<Map.Entry<SleepLine, String>> entrySet = parserGetExecuteSleepCurveForMac.entrySet();
					for (Map.Entry<SleepLine, String> entry : entrySet) {
						if (entry.getKey() != null) {
							executeSleepCurve.add(entry.getKey());

							if (app.executeSleepCurveAndMac == null) {
								app.executeSleepCurveAndMac = new HashMap<String, String>();
							}
							app.executeSleepCurveAndMac.put(entry.getKey().getId(), entry.getValue());
						}

					}
					app.executeSleepCurve = executeSleepCurve;
					sb = new StringBuilder();
					// Any executing curve turns the switch on and shows the list; an empty result
					// leaves the switch as restored from preferences.
					if (app.executeSleepCurve != null && app.executeSleepCurve.size() > 0) {
						setToggleState(true);
					}
					for (SleepLine sleepLine : executeSleepCurve) {
						if (sleepLine.getId() != null) {
							Log.i(TAG, "sleepLine.getId(): " + sleepLine.getId());
							// These true flags decide which ids setToggleState asks the server to
							// cancel.
							app.allSleepLineMap.put(sleepLine.getId(), true);
							sb.append(sleepLine.getId() + ",");
						}
					}

					// The adapter gets custom plus system curves, the height is recomputed for the
					// new count, then the rows are redrawn.
					adapter.setSleepList(getAllSleepLineList());
					NestedUtil nestedUtil = new NestedUtil();
					nestedUtil.setListViewHeightBasedOnChildren(curveLv);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.i(TAG, "获取睡眠曲线信息失败");
					e.printStackTrace();
					AppException.http(e).makeToast(context, app.isVirtual);
				}
			}

			@Override
			public void onReqError(AppException e) {
				Log.i(TAG, "获取睡眠曲线信息失败");
				e.printStackTrace();
				e.makeToast(context, app.isVirtual);
			}
		});
	}

	/**
	 * Custom curves come first, then system ones: 2 custom and 3 system give 5 items with the
	 * custom ones at positions 0 and 1. It reads app.allSleepLine, so it runs only after
	 * onResume's fetch has stored it.
	 */
	private List<SleepLine> getAllSleepLineList() {
		ArrayList<SleepLine> sleepLines = new ArrayList<SleepLine>();
		ArrayList<SleepLine> sysSleepLines = app.allSleepLine.get("system_list");
		ArrayList<SleepLine> customSleepLines = app.allSleepLine.get("custom_list");

		sleepLines.addAll(customSleepLines);
		sleepLines.addAll(sysSleepLines);
		return sleepLines;
	}

	@Override
	protected void findViewById() {
		acView = findViewById(R.id.vAC);
		purView = findViewById(R.id.vPur);
		health_hook = (ToggleButton) findViewById(R.id.health_hook);
		newwind_hook = (ToggleButton) findViewById(R.id.newwind_hook);
		heat_hook = (ToggleButton) findViewById(R.id.heat_hook);
		lock_hook = (ToggleButton) findViewById(R.id.lock_hook);
		updownswing_hook = (ToggleButton) findViewById(R.id.updownswing_hook);
		leftrightswing_hook = (ToggleButton) findViewById(R.id.leftrightswing_hook);
		cleaning_hook = (ToggleButton) findViewById(R.id.cleaning_hook);
		moveperson_hook = (ToggleButton) findViewById(R.id.moveperson_hook);
		humi_hook = (ToggleButton) findViewById(R.id.humi_hook);
		purHumi = (ToggleButton) findViewById(R.id.pur_humi_hook);
		purLock = (ToggleButton) findViewById(R.id.child_lock_hook);
		purSwing = (ToggleButton) findViewById(R.id.pur_leftrightswing_hook);
		tvSwing = (TextView) findViewById(R.id.tv_swing);
		backAir = (Button) findViewById(R.id.title_child_left);
		mSleepCurve = (ToggleButton) findViewById(R.id.sleep_curve);
		curveLv = (ListView) findViewById(R.id.additional_curve_list);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_additional);
	}

	@Override
	public void onClick(View v) {
		// Handles only the back button and the sleep-curve switch; each device toggle has its own
		// listener set in setAllOnClickListener.
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.sleep_curve:
			if(!app.isVirtual){
				// ToggleButton flips itself before the click listener runs, so this is already the
				// state the user chose.
				boolean toggleFlag = mSleepCurve.isChecked();

				// 根据按钮键的选择状态去显示不同ui
				setToggleState(toggleFlag);
			}else{
				// Virtual devices cannot use sleep curves, so the flip is undone.
				showMessage(R.string.string_operation_forbidden_virtual_air);
				mSleepCurve.setChecked(false);
			}
			break;
		}
	}

	/**
	 * true just shows the list with no request. false gathers every id marked true in
	 * allSleepLineMap and asks the server to cancel them; the switch stays off while the request
	 * runs and is turned back on if it fails.
	 */
	private void setToggleState(boolean toggleFlag) {
		// 第一种情况,当开关里面是开的情况,打开ListView
		if (toggleFlag) {
			openSleepCurve();
		} else {
			// 第二种情况,当开关是关的情况
			StringBuffer sb = new StringBuffer();
			// A null allSleepLineMap (never filled for Purifiers or virtual devices) or a null
			// flag throws here; sb then stays empty and the switch simply closes.
			try {
				Set<Map.Entry<String, Boolean>> entrySet = app.allSleepLineMap.entrySet();
				for (Map.Entry<String, Boolean> entry : entrySet) {
					Boolean value = entry.getValue();
					// 如果value为true,客户端从按钮选中切换到未选中状态
					if (value) {
						sb.append(entry.getKey() + ",");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 此时的sb里面是所有先中的睡眠曲线,需要调用接口去取消
			if (sb.toString().length() > 0) {
				// Drops the trailing comma, e.g. "3,7," becomes "3,7".
				String curve_id = sb.substring(0, sb.toString().length() - 1);
				Log.i(TAG, "curve_id: " + curve_id);

				// 需要调用接口去发送取消命令
				// 先判断是否通过组的形式来控制
				String mac;
				if (spUtil.getIsControlByGroup()) {
					mac = app.getAllMacFromCurGroup();
				}else{
					mac = app.getCurrentDev().mac;
				}
				
				RequestSender.sendUnExecuteSleepLineByMac(this, app.loginInfo.getSession(), mac, curve_id, new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(InputStream result) {
						try {
							Map<String, ?> parserUpdateSleepCurveInfo = XMLParserUtil.parserUpdateSleepCurveInfo(result);
							String value = (String) parserUpdateSleepCurveInfo.get("error");
							// Only ERROR_OK resets every flag to false and closes the list; any
							// other error code reopens the switch.
							if (value.equals("ERROR_OK")) {

								for (SleepLine sleepLine : app.allSleepLine.get("custom_list")) {
									app.allSleepLineMap.put(sleepLine.getId(), false);
								}
								for (SleepLine sleepLine : app.allSleepLine.get("system_list")) {
									app.allSleepLineMap.put(sleepLine.getId(), false);
								}
								adapter.notifyDataSetChanged();
								closeSleepCurve();
							}else {
								openSleepCurve();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure counts as a failed cancel, so the switch is turned
							// back on.
							openSleepCurve();
						}
					}

					@Override
					public void onReqError(AppException e) {
						e.makeToast(context, app.isVirtual);
						openSleepCurve();
					}
				});
			} else {
				// sb的长度没有大于0,说明没有一个睡眠曲线在执行
				closeSleepCurve();
			}
		}
	}

	/**
	 * 关闭睡眠曲线,选择状态ui的切换
	 */
	public void closeSleepCurve() {
		mSleepCurve.setChecked(false);
		curveLv.setVisibility(View.GONE);
	}

	/**
	 * 打开睡眠曲线,选择状态ui的切换
	 */
	public void openSleepCurve() {
		mSleepCurve.setChecked(true);
		curveLv.setVisibility(View.VISIBLE);
	}

	/**
	 * The toggle has already flipped, so isChecked is the requested state and selects one of the
	 * two value codes sent under cmdStr. On an INVALID error only a message is shown and the
	 * toggle keeps its new state; any other error flips it back.
	 */
	private void operFunc(final ToggleButton toggleButton, String cmdStr) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(cmdStr, toggleButton.isChecked()?"30e002":"30e001");
		String cmd = app.getCurrentDev().genGroupCmdString(hashMap);
		CommandTask.CommandExeCallback cb = new CommandTask.CommandExeCallback() {
			
			@Override
			public void onExeSuccess() {

			}
			
			@Override
			public void onExeError(CommandTask.CommandExeCallback.ErrorCode e) {
				if(CommandTask.CommandExeCallback.ErrorCode.INVALID == e){
					showMessage(R.string.warn_invalid_command);
				}else{
					toggleButton.setChecked(!toggleButton.isChecked());
				}
			}
		};
		new CommandTask(this, cmd, SNGenerator.sn(), true, cb).execute();
	}

	/**
	 * Sends one key/value pair and passes no callback, so nothing here turns the toggle back after
	 * a failed command.
	 */
	private void operPurFunc(String cmd1,String cmd2) {
		HashMap<String, String> hashMap = new HashMap<String, String>();

		hashMap.put(cmd1, cmd2);
		String cmd = app.getCurrentDev().genGroupCmdString(hashMap);
		new CommandTask(this, cmd, SNGenerator.sn(), true).execute();
		
	}

	/**
	 * The back button and the sleep-curve switch go to this.onClick; each device toggle gets its
	 * own listener that passes its command key.
	 */
	private void setAllOnClickListener() {
		backAir.setOnClickListener(this);
		mSleepCurve.setOnClickListener(this);
		health_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 智能健康
				operFunc(health_hook, "20e00c");
			}
		});
		newwind_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 新风
				operFunc(newwind_hook, "20e00d");
			}
		});
		heat_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 电加热
				operFunc(heat_hook, "20e00b");
			}
		});
		lock_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 电子锁
				operFunc(lock_hook, "20e00o");
			}
		});
		updownswing_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上下摆风
				operFunc(updownswing_hook, "20e005");
			}
		});
		leftrightswing_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 左右摆风
				operFunc(leftrightswing_hook, "20e006");
			}
		});
		cleaning_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 自清洁
				operFunc(cleaning_hook, "20e00a");
			}
		});
		humi_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加湿
				operFunc(humi_hook, "20e00e");
			}
		});
		moveperson_hook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 移动跟人
				operFunc(moveperson_hook, "20e00q");
			}
		});
		purHumi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same code serves as key and value; the state after the flip selects which
				// code, so unchecked sends the first one.
				String command = !purHumi.isChecked() ? "221006" : "221007";
				operPurFunc(command, command);
			}
		});
		purSwing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The key is fixed; only the value depends on the state after the flip.
				String state = "";
				if (!purSwing.isChecked()) {
					state = "321001";
				} else {
					state = "321002";
				}
				operPurFunc("221009", state);
			}
		});
		purLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Chosen the same way as the humidify toggle: one code used as both key and value.
				String command = !purLock.isChecked() ? "221004" : "221005";
				operPurFunc(command, command);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clears the app-wide curve data so the next visit starts from a fresh fetch, and
		// unregisters the receiver added in processLogic.
		super.onDestroy();
		
		Log.i(TAG, "AdditionalActivity onDestroy");
		if (receiver != null) {
			LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
			receiver = null;
		}
		if(app.allSleepLine != null){
			app.allSleepLine.clear();
			app.allSleepLine = null;
		}
		if(app.allSleepLineMap != null){
			app.allSleepLineMap.clear();
			app.allSleepLineMap = null;
		}
		if(app.executeSleepCurveAndMac != null){
			app.executeSleepCurveAndMac.clear();
			app.executeSleepCurveAndMac = null;
		}
		if(listSleepLine != null){
			listSleepLine.clear();
			listSleepLine = null;
		}
		System.gc();
	}
}
