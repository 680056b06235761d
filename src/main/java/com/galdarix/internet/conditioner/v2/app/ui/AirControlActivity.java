/*
 * Runs the air-conditioner control screen: it fills an AirControlPageGroup with device pages and
 * keeps those pages in step with local broadcasts about device status, warnings, online state,
 * timers and pushed business messages. At startup, processLogic registers four local receivers and
 * then fetches weather, weekly timing state and, in Chinese locale, the surrounding temperature.
 * Network callbacks parse replies on worker threads and post results to mHandler, which touches
 * views only on the main thread. Business messages are stored through the message content
 * provider, shown as dialogs and raised as notifications. Warning rows in that same provider drive
 * the warning badge and the page mask.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.DlgChosenDeviceCallBack;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.bean.RoundTempInfo;
import com.galdarix.internet.conditioner.v2.app.bean.Timing;
import com.galdarix.internet.conditioner.v2.app.bean.TimingItem;
import com.galdarix.internet.conditioner.v2.app.bean.WeatherInfo;
import com.galdarix.internet.conditioner.v2.app.common.DlgUtil;
import com.galdarix.internet.conditioner.v2.app.common.Notifier;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierCityDao;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;
import com.galdarix.internet.conditioner.v2.app.widget.AirControlPageGroup;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * HandlerLeak covers the anonymous mHandler below, and SimpleDateFormat covers the locale-less
 * formatter.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class AirControlActivity extends BaseActivity {

	private static final String TAG = "AirControlActivity";
	// Shared minute-precision time stamp written into the MESSAGETIME column and passed to the
	// notifier for each stored business message.
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	// The next four constants are mHandler "what" codes; their numeric values only have to differ
	// from one another.
	private static final int MSG_WHAT_SHOW_WEATHER_INFO = 0;
	// Posted with a five-second delay by showDialog to close the reminder dialog.
	private static final int AUTO_DISMISS = 1;
	private static final int CHANGECITY_SUCCESS = 200;
	// matches() tests the whole id, so this accepts exactly M0000 to M0009; for example "M0001"
	// matches and "M00010" does not.
	private static final String REGEX_AIR_QUAL = "M000\\d";
	private static final int ROUND_TEMP_UPDATE = 999;

	private AirControlPageGroup mAirControlPageGroup;
	private BroadcastReceiver mStatusReceiver;
	private BroadcastReceiver mTimingStatusReceiver;
	private BroadcastReceiver mLocalSearchReceiver;
	private BroadcastReceiver mLocalSocketReceiver;
	private BroadcastReceiver mRefreshPageReceiver;

	private Button warnNumBtn;
	// The single reminder dialog owned by showDialog; a new one always replaces the old, and
	// onStop and AUTO_DISMISS close it.
	private AlertDialog alertDialog;
	private Notifier notifier;
	private SharedPreferencesUtil spUtil;
	private ProgressDialog progressDialog;

	// Created as the activity is constructed, so it runs on the main thread; worker threads in
	// getWearther and getXiaoquTemp post here so that the UI is touched only on that thread.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SHOW_WEATHER_INFO:
				WeatherInfo weatherInfo = (WeatherInfo) msg.obj;
				StringBuilder sb = new StringBuilder();
				// The city is looked up by the id the weather reply carries; a known id adds the
				// humidity figure in Chinese locale.
				City cityInfo = HaierCityDao.getCityNameById_zh(weatherInfo.cityid);
				boolean hasCityId = cityInfo.cityId != null && cityInfo.cityId.length() > 0;
				if (app.isChinese()) {
					if (hasCityId) {
						// For example, city, weather, wind, temperature and humidity 60 give "City
						// : weather, wind, temp, humidity60%."
						sb.append(weatherInfo.city + " : ").append(weatherInfo.weather).append(", ").append(weatherInfo.ws).append(", ").append(weatherInfo.temp).append(", ").append(getString(R.string.humidity)).append(weatherInfo.sd).append("%.");
					} else {
						sb.append(weatherInfo.city + " : ").append(weatherInfo.weather).append(", ").append(weatherInfo.ws).append(", ").append(weatherInfo.temp + ".");
					}
				} else {
					sb.append(weatherInfo.city + " : ").append(weatherInfo.weather).append(", ").append(weatherInfo.ws).append(", ").append(weatherInfo.temp + ".");
				}
				showDialog(getString(R.string.kindly_reminder), sb.toString());
				break;
			case AUTO_DISMISS:
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				break;
			case CHANGECITY_SUCCESS:
				// Reached after changeCity stores the new city on the current device, so the
				// weather is fetched again for that new city.
				getWearther(app.getCurrentDev().city);
				break;
			case ROUND_TEMP_UPDATE:
				if (mAirControlPageGroup != null) {
					mAirControlPageGroup.updateXiaoquTempUI();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 5 carries a chosen City in the "city" extra; other results are ignored.
		if (resultCode == 5) {
			City city = (City) data.getSerializableExtra("city");
			if (city != null) {
				changeCity(city);
			}
		}

	}

	@Override
	protected void processLogic() {
		// These objects must exist before the receivers below can fire, because the status
		// receiver uses progressDialog and spUtil.
		notifier = new Notifier(app);
		spUtil = SharedPreferencesUtil.getInstance(app);
		progressDialog = new ProgressDialog(this, true, null);
		registerRefreshPageReceiver();
		registerLocalSocketReceiver();
		registerTimStatusReceiver();
		registerStatusReportedReceiver();
		// Runs after all receivers are registered, so replies that cause broadcasts find a
		// listener.
		networkOperation();
	}

	// Also re-run by syncData; the surrounding-temperature request is made only in Chinese locale.
	private void networkOperation() {
		lookupWeatherInfo();
		loadTimingInfo();
		if (app.isChinese()) {
			getXiaoquTemp();
		}
	}

	/**
	 * 注册刷新页面广播
	 */
	private void registerRefreshPageReceiver() {
		mRefreshPageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mAirControlPageGroup != null) {
					// A null MAC makes refreshCurDev redraw the displayed device whichever device
					// it is.
					refreshCurDev(null, "mNetDisconnectReceiver");
				}
			}
		};
		registerReceiver(mRefreshPageReceiver,
				"com.galdarix.internet.conditioner.v2.action.REFRESH");
	}

	/**
	 * register Broadcast Of Local Socket listening
	 */
	private void registerLocalSocketReceiver() {
		// Fires once a local socket to a device is up: that device's offline text is hidden, and
		// if it is the current device its page is redrawn.
		mLocalSocketReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String mac = intent.getStringExtra("mac");
					mAirControlPageGroup.hideOfflineText(mac);
					Device device = app.getDevByMac(mac);
					if (device != null && app.isCurrentDev(mac)) {
						refreshCurDev(mac, "mLocalSocketReceiver");
						if (device.isCanOper()) {
							mAirControlPageGroup.mainUiForSleepLine();
						}
					}
				}
			}
		};
		registerReceiver(mLocalSocketReceiver,
				"com.galdarix.internet.conditioner.v2.action.LOCAL_SOCKET_BUILD_SUCCESS");
	}

	/**
	 * register broadcast for timing status change
	 */
	private void registerTimStatusReceiver() {
		mTimingStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is checked again although the filter already limits it; the MAC extra
				// may list several devices separated by commas.
				if (intent != null && "com.galdarix.internet.conditioner.v2.action.BROADCAST_ACTION_TIMING_STATUS_CHANGE".equals(intent
						.getAction())) {
					boolean isOn = intent.getBooleanExtra(
							"com.galdarix.extra.EXTRA_TIMING_STATUS",
							false);
					String macs = intent
							.getStringExtra("com.galdarix.extra.EXTRA_TIMING_MAC");
					setTimingStatus4AC(isOn, macs);
				}
			}
		};
		registerReceiver(mTimingStatusReceiver,
				"com.galdarix.internet.conditioner.v2.action.BROADCAST_ACTION_TIMING_STATUS_CHANGE");
	}

	// Sets timingOn on each listed device that is an AC, and redraws the extra-function area only
	// for the current device; for "m1,m2" with only m2 current, both flags change but the UI
	// refreshes once. Null or empty input does nothing.
	private void setTimingStatus4AC(boolean isOn, String macs) {
		if (!StringUtils.isEmpty(macs)) {
			String[] macArray = macs.split(",");
			for (int i = 0, len = macArray.length; i < len; i++) {
				Device device = app.getDevByMac(macArray[i]);
				if (device != null && device instanceof AC) {
					device.timingOn = isOn;
					if (app.isCurrentDev(macArray[i])) {
						mAirControlPageGroup.updateAdditionalFuncUI();
					}
				}
			}
		}
	}

	/**
	 * 注册监听设备发回的状态
	 */
	private void registerStatusReportedReceiver() {
		// A single intent may carry a status, a warning and a business message, and each is
		// handled in that order.
		mStatusReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 处理设备发送的状态改变消息
				String status = intent
						.getStringExtra("com.galdarix.extra.DEV_STATUS");
				if (!TextUtils.isEmpty(status)) {
					// The status is comma separated, and its second field is the device MAC.
					String[] cmdArray = status.split(",");
					if (mAirControlPageGroup != null) {
						Device dev = app.getDevByMac(cmdArray[1]);
						if (dev != null) {
							mAirControlPageGroup.notifyDevStatusChange(dev,
									status);
							if (app.isCurrentDev(cmdArray[1])) {
								// Closes the waiting dialog opened in onResume after a new
								// binding, once the current device reports back.
								progressDialog.dismiss();
							}
						}
					}
				}

				String warn = intent
						.getStringExtra("com.galdarix.extra.DEV_WARN");
				if (!TextUtils.isEmpty(warn)) {
					String[] cmdArray = warn.split(",");
					// Membership is a substring test on the group's MAC list string.
					String curMacList = app.getAllMacFromCurGroup();
					boolean isCurrent = false;
					if (curMacList.contains(cmdArray[1])) {
						isCurrent = true;
					}
					// Counts all warning rows, read or unread, for the current group before any
					// are deleted, so removeAirWarn can subtract what it removes.
					int warnSize = getWarnSize(curMacList, true);
					// A five-field warning is treated as the warning going away; the return also
					// skips any business message in the same intent.
					if (cmdArray.length == 5) {
						removeAirWarn(cmdArray[1], warnSize, isCurrent);
						return;
					} else {
						// Other warnings only show the badge, mask and warning dialog when the
						// device is in the current group.
						if (isCurrent) {
							warnNumBtn.setVisibility(View.VISIBLE);
							warnNumBtn.setText(warnSize + "");
							mAirControlPageGroup.showGloableMask();
							Intent warnIntent = new Intent(
									AirControlActivity.this,
									AirWarnDialog.class);
							warnIntent
									.putExtra("title",
											getString(R.string.string_prompt_title_air_fault));
							warnIntent.putExtra("content",
									getString(R.string.string_prompt_air_fault));
							startActivity(warnIntent);
						}
					}
				}

				// 处理业务消息
				String businessMsg = intent
						.getStringExtra("com.galdarix.extra.BUSINESS_MESSAGE");
				if (!TextUtils.isEmpty(businessMsg)) {
					Log.i("SERVER_PUSH", "businessMsg>" + businessMsg);
					if (businessMsg.startsWith("offline")) {
						// "offline" is seven characters, so the remainder is taken as the MAC; the
						// "online" branch below skips six for the same reason.
						String mac = businessMsg.substring(7,
								businessMsg.length());
						Log.i(TAG, "offline mac is :" + mac);
						Device dev = app.getDevByMac(mac);
						if (dev != null) {
							dev.setOnline(false);
							mAirControlPageGroup.showOfflineText(mac);
							refreshCurDev(dev.mac, "businessMsg with offline");
						}
					} else if (businessMsg.startsWith("online")) {
						String mac = businessMsg.substring(6,
								businessMsg.length());
						Log.i(TAG, "online mac is :" + mac);
						Device dev = app.getDevByMac(mac);
						if (dev != null) {
							dev.setOnline(true);
							mAirControlPageGroup.hideOfflineText(mac);
							// A device coming back online restarts the remote socket service
							// through the application object.
							app.startRemoteSocketService("AirControlActivity");
							refreshCurDev(dev.mac, "businessMsg with online");
						}
					} else if (businessMsg.startsWith("Timer")) {
						// Fields are split on "|"; the first six characters of field one and the
						// first four of field two are skipped, and the timer counts as on only
						// when what remains of field one is "Create".
						String[] msgArray = businessMsg.split("\\|");
						setTimingStatus4AC(
								"Create".equals(msgArray[0].substring(6)),
								msgArray[1].substring(4));
					} else if (businessMsg.startsWith("Around_Temp")) {
						// The first twelve characters of field one are skipped to get the
						// temperature, and the first four of field two to get the MAC.
						String[] msgArray = businessMsg.split("\\|");
						Device device = app.getDevByMac(msgArray[1].substring(4));
						if (device instanceof AC) {
							AC dev = (AC) device;
							if (dev != null) {
								dev.setArroundTemp(msgArray[0].substring(12));
							}
							mAirControlPageGroup.updateXiaoquTempUI();
						}
					} else if (spUtil.getMessageToggle()) {
						Log.i(TAG, "businessMsg:" + businessMsg);
						handleBusinessMsg(businessMsg);
					}
				}
			}
		};
		registerReceiver(mStatusReceiver,
				"com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
	}

	// Uses LocalBroadcastManager, so only broadcasts sent inside this process reach these
	// receivers; onDestroy unregisters them the same way.
	private void registerReceiver(BroadcastReceiver receiver, String action) {
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
				new IntentFilter(action));
	}

	// The id may be "msgId" or "msgId,mac"; only the two-field form binds a device, so with a bare
	// id the yes buttons in doHandleMsg send nothing.
	private void handleBusinessMsg(String msgId) {
		if (StringUtils.isEmpty(msgId)) {
			Log.w(TAG, "msgId is Empty");
			return;
		}
		String[] msgArray = msgId.split(",");
		// In non-Chinese locale, ids M0000 to M0009 and ids starting with "EL" are dropped before
		// any request is made.
		if (isNotNotifiable(msgArray[0])) {
			Log.w(TAG, "msgId can not be notified [" + msgId + "]");
			return;
		}

		Device devStInfo = null;
		if (msgArray.length == 2) {
			devStInfo = app.getDevByMac(msgArray[1]);
		}
		doHandleMsg(devStInfo, msgArray[0]);
	}

	private void doHandleMsg(final Device devStInfo, String msgId) {
		// 进行数据库连接，存储消息
		final ContentResolver resolver = context.getContentResolver();
		final ContentValues values = new ContentValues();
		String language = app.getLocalLanguage();
		// The server is sent "italy" instead of the locale code "it".
		if ("it".equals(language)) {
			language = "italy";
		}
		RequestSender.sendGetMessageInfo(this, app.loginInfo.getSession(),
				language, msgId, new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							MessageInfo info = XMLParserUtil
									.parseMessageInfo(in);
							int notifyType = Notifier.NOTIFY_TYPE_0;
							Log.i(TAG, "messageinfo: " + info);
							// On success the message is always stored and notified; only what is
							// shown on screen depends on the id.
							if (info.httpResult.OK()) {
								String time = sdf.format(new Date());
								/** 存储进数据库 **/
								values.put("MESSAGECONTENT",
										info.getContent());
								values.put(
										"MESSAGECONTENTORI",
										info.getNotifierContent());
								values.put("MESSAGETITLE",
										info.title);
								values.put("MESSAGETYPE",
										0);
								values.put("MESSAGEREAD",
										0);
								values.put("MESSAGETIME",
										time);

								String title = "";
								String content = "";
								String positiveBtnMsg = "";
								String negativeBtnMsg = "";
								DialogInterface.OnClickListener positiveListener = null;
								DialogInterface.OnClickListener negativeListener = null;

								// M0001 and M0003 offer yes and no, and on yes send a command to
								// an AC device on a background thread; M0002 and M0004 only show
								// text.
								if ("M0001".equals(info.msgId)) {
									title = "";
									content = info.title + ":"
											+ info.getContent();
									positiveBtnMsg = getResources().getString(
											R.string.yes);
									negativeBtnMsg = getResources().getString(
											R.string.no);
									positiveListener = new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The key/value pairs are passed as given to the
											// device's genGroupCmdString to build one group
											// command.
											HashMap<String, String> cmdMap = new HashMap<String, String>();
											cmdMap.put("20e001",
													"30e002");
											cmdMap.put(
													"20e007",
													"30e0M4");
											cmdMap.put(
													"20e004",
													"30e0W4");
											cmdMap.put(
													"20e002",
													"25");
											cmdMap.put(
													"20e00c",
													"30e002");
											if (devStInfo != null
													&& devStInfo instanceof AC) {
												exeHealthRelatedCmd(
														devStInfo,
														devStInfo.genGroupCmdString(cmdMap));
											}
										}
									};
									negativeListener = null;
									notifyType = Notifier.NOTIFY_TYPE_1;
								} else if ("M0002".equals(info.msgId)) {
									title = "";
									content = info.title + ":"
											+ info.getContent();
									positiveBtnMsg = "";
									negativeBtnMsg = "";
									positiveListener = null;
									negativeListener = null;
									notifyType = Notifier.NOTIFY_TYPE_0;
								} else if ("M0003".equals(info.msgId)) {
									title = "";
									content = info.title + ":"
											+ info.getContent();
									positiveBtnMsg = getResources().getString(
											R.string.yes);
									negativeBtnMsg = getResources().getString(
											R.string.no);
									positiveListener = new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (devStInfo != null
													&& devStInfo instanceof AC) {
												exeHealthRelatedCmd(devStInfo,
														"20e001:30e001,END");
											}
										}
									};
									negativeListener = null;
									notifyType = Notifier.NOTIFY_TYPE_1;
								} else if ("M0004".equals(info.msgId)) {
									title = "";
									content = info.title + ":"
											+ info.getContent();
									positiveBtnMsg = "";
									negativeBtnMsg = "";
									positiveListener = null;
									negativeListener = null;
									notifyType = Notifier.NOTIFY_TYPE_0;
								}
								// TM0001 and TM0002 use the auto-closing reminder dialog; ids not
								// listed above leave content empty, so no dialog appears but the
								// message is still stored and notified as type 0.
								if ("TM0001".equals(info.msgId)
										|| "TM0002".equals(info.msgId)) {
									showDialog(info.title, info.getContent());
								} else {
									if (!StringUtils.isEmpty(content)) {
										showMessage(title, content,
												positiveBtnMsg,
												positiveListener,
												negativeBtnMsg,
												negativeListener);
									}
								}

								// The row is inserted first, and the new row id from
								// ContentUris.parseId is handed to the notifier together with the
								// title, text and time.
								notifier.notify(
										info.title,
										info.getNotifierContent(),
										time,
										ContentUris.parseId(resolver.insert(
												HaierProvider.Message.CONTENT_URI,
												values)), notifyType);
							} else {
								Log.e(TAG, "Get msg error with msg: "
										+ info.httpResult.getErrorMessage());
							}
						} catch (AppException e) {
							e.printStackTrace();
							Log.e(TAG,
									"Get msg error with msg: " + e.getMessage());
						}
					}

					@Override
					public void onReqError(AppException e) {
					}
				});
	}

	// Any open dialog is closed and any pending AUTO_DISMISS is removed first; without that, an
	// older timer could close this new dialog early. Each call therefore gives exactly five
	// seconds.
	private void showDialog(String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AirControlActivity.this);
		builder.setTitle(title).setMessage(content);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		mHandler.removeMessages(AUTO_DISMISS);
		alertDialog = builder.create();
		// show() can throw if the window is gone; the failure is only logged, and the dismiss
		// timer is still queued.
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(AUTO_DISMISS, 5 * 1000);
	}

	/**
	 * 执行健康功能相关的控制命令
	 * 
	 * @param devStInfo
	 * @param cmd
	 */
	private void exeHealthRelatedCmd(final Device devStInfo, final String cmd) {
		// exeCommand runs off the main thread, with a fresh value from SNGenerator.sn() for each
		// call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				devStInfo.exeCommand(cmd, SNGenerator.sn());
			}
		}).start();
	}

	// A null MAC refreshes unconditionally; otherwise the redraw happens only if that MAC is the
	// current device.
	private void refreshCurDev(String mac, String tag) {
		Log.i(TAG, "refreshCurDev tag:" + tag);
		if (mAirControlPageGroup == null) {
			return;
		}
		if (mac == null || app.isCurrentDev(mac)) {
			mAirControlPageGroup.refreshCurDisplayDev(tag);
		}
	}

	/**
	 * 移除故障
	 * 
	 * @param mac
	 * @param warnSize
	 * @param isCurrent
	 */
	private void removeAirWarn(String mac, int warnSize, boolean isCurrent) {
		if (TextUtils.isEmpty(mac)) {
			Log.e(TAG, "air-warn-alarm is empty");
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// Deletes every message row with this MAC, not only warnings, and returns how many went.
		int warnRemovedSize = resolver.delete(
				HaierProvider.Message.CONTENT_URI,
				"MAC = ?", new String[] { mac });
		if (isCurrent) {
			// For example, three warnings with one removed leaves 2 on the badge, and zero hides
			// it; a negative result changes neither.
			int leftSize = warnSize - warnRemovedSize;
			if (leftSize == 0) {
				warnNumBtn.setVisibility(View.INVISIBLE);
			}
			if (leftSize > 0) {
				warnNumBtn.setVisibility(View.VISIBLE);
				warnNumBtn.setText(leftSize + "");
			}
			// The mask is lifted only when the cleared device is the one being displayed.
			if (mac.equals(app.curDevMac)) {
				mAirControlPageGroup
						.hideGloableMask("warn disappear");
			}
		}
	}

	private void inflateControlPageGroup() {
		Log.i(TAG, "====xx" + mAirControlPageGroup);
		if (mAirControlPageGroup != null) {
			// Pages are rebuilt from scratch on each resume and sync; the navigation and warning
			// button are set up only when at least one page exists.
			mAirControlPageGroup.removeAllViews();
			int pageSize = mAirControlPageGroup.addPages();
			Log.i(TAG, "====Air Group size  < " + pageSize + ">");

			if (pageSize > 0) {
				mAirControlPageGroup.inflateNavGroup();
				mAirControlPageGroup.displayAirWarnButton();
				ViewPager pager = mAirControlPageGroup.getChild1();
				int lastPageIndex = spUtil.getLastAirGroupIndex();
				int currentPageIndex = pager.getCurrentItem();
				Log.i(TAG, "lastPageIndex" + lastPageIndex);
				Log.i(TAG, "currentPageIndex" + currentPageIndex);
				// If the pager is already on the saved page, moving it would not change the page,
				// so the title, refresh and page-change work are done directly; otherwise the
				// pager is just moved to the saved page.
				if (lastPageIndex == currentPageIndex) {
					mAirControlPageGroup.displayTitleView(lastPageIndex);
					refreshCurDev(null, "inflateControlPageGroup");
					mAirControlPageGroup.onPageChange(lastPageIndex);
					mAirControlPageGroup.resetCurPageNo(currentPageIndex);
				} else {
					pager.setCurrentItem(lastPageIndex);
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		Log.i(TAG, "====findViewById");
		mAirControlPageGroup = (AirControlPageGroup) this
				.findViewById(R.id.air_control_page_group);
		// initParentView must run before any other call on the group, which happens later in
		// onResume.
		mAirControlPageGroup.initParentView();
		warnNumBtn = (Button) findViewById(R.id.air_warn_num);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_air_control);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeVideoBg();
		inflateControlPageGroup();
		if (mAirControlPageGroup != null) {
			// boundSuccess is a one-shot flag: it is cleared here, the bound device is selected,
			// and the waiting dialog stays up until the status receiver sees that device report.
			if (app.boundSuccess) {
				app.boundSuccess = false;
				mAirControlPageGroup.selectDev(app.curGroupChildIndex);
				showWaitingDialog();
			}
			mAirControlPageGroup.updateXiaoquTempUI();
			mAirControlPageGroup.updateAdditionalFuncUI();
		}
		// With no valid group the user is sent to add a device; Chinese locale first picks between
		// air and purifier, and other locales go straight to the air path.
		if (app.isInValidGroup()) {
			if (app.isChinese()) {
				DlgUtil.showBindDeviceChoose(this,
						new DlgChosenDeviceCallBack() {

							@Override
							public void handleChooseAir() {
								spUtil.saveIsAcBounding(true);
								showNonAirAlert();
							}

							@Override
							public void handleChoosePur() {
								spUtil.saveIsAcBounding(false);
								Intent intent = new Intent(
										AirControlActivity.this,
										SelectNetWorkActivity.class);
								startActivity(intent);
							}
						});
			} else {
				spUtil.saveIsAcBounding(true);
				showNonAirAlert();
			}
		}
	}

	private void showWaitingDialog() {
		// Guarded so that repeated resumes do not stack dialogs; the message is set after show().
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setMessage(R.string.string_waiting_dev_response);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAirControlPageGroup != null) {
			mAirControlPageGroup.pauseVoice();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideVideoBg();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	public void hideVideoBg() {
		mAirControlPageGroup.hideVideoBg();
	}

	public void resumeVideoBg() {
		mAirControlPageGroup.resumeVideoBg();
	}

	public void showVideoBgMask() {
		mAirControlPageGroup.showVideoBgMask();
	}

	// The service is stopped and then started so that it restarts with the current login IP in
	// REMOTE_IP.
	protected void startRemoteSocketService() {
		Intent intent = new Intent(this, RemoteSocketService.class);
		intent.putExtra("com.galdarix.extra.REMOTE_IP",
				app.loginInfo.getIp());
		stopService(intent);
		startService(intent);
	}

	// Restarts local search and the remote socket, rebuilds the pages and repeats the startup
	// network requests, in that order.
	public void syncData() {
		app.startLocalSearchService();
		startRemoteSocketService();
		inflateControlPageGroup();
		networkOperation();
	}

	// The badge counts only unread warnings across the group, while the mask below counts read and
	// unread warnings for the current device; on the last air page both counts are forced to zero.
	public void refreshWarnDisplay() {
		int warnAllMacSize = getWarnSize(app.getAllMacFromCurGroup(), false);
		if (mAirControlPageGroup.isLastAirPage()) {
			warnAllMacSize = 0;
		}
		Log.i(TAG, "refreshWarnDisplay>curGroupIndex: " + app.curGroupIndex);
		Log.i(TAG,
				"refreshWarnDisplay>app.getAllMacFromCurGroup(): "
						+ app.getAllMacFromCurGroup());
		Log.i(TAG, "refreshWarnDisplay>warnSize: " + warnAllMacSize);
		if (warnAllMacSize == 0) {
			warnNumBtn.setVisibility(View.INVISIBLE);
		} else {
			warnNumBtn.setVisibility(View.VISIBLE);
			warnNumBtn.setText(warnAllMacSize + "");
		}
		Log.i(TAG, "app.curDevMac:" + app.curDevMac);
		int warnCurMacSize = getWarnSize(app.curDevMac, true);
		if (mAirControlPageGroup.isLastAirPage()) {
			warnCurMacSize = 0;
		}
		Log.i(TAG, "warnCurMacSize:" + warnCurMacSize);
		if (warnCurMacSize == 0) {
			Log.i(TAG, "hideGloableMask pre ");
			// While isPageUp is true, a zero count leaves the mask shown.
			if (!mAirControlPageGroup.isPageUp()) {
				mAirControlPageGroup.hideGloableMask("refreshWarnDisplay");
			}
		} else {
			Log.i(TAG, "hideGloableMask pre 1 ");
			mAirControlPageGroup.showGloableMask();
		}
	}

	// Counts MESSAGETYPE 1 rows whose MAC is a substring of macList; "all" true counts read and
	// unread, false counts unread only. For example, with list "A,B" and rows A, A, C, the result
	// is 2. An empty list returns 0 without a query.
	public synchronized int getWarnSize(String macList, boolean all) {
		int size = 0;
		if (!StringUtils.isEmpty(macList)) {
			ContentResolver resolver = getContentResolver();
			String[] projection = new String[] { "MAC" };

			String projectionStr;
			String[] projectionArgs;
			if (all) {
				projectionStr = "MESSAGETYPE=?";
				projectionArgs = new String[] { "1" };
			} else {
				projectionStr = "MESSAGETYPE=? AND MESSAGEREAD=?";
				projectionArgs = new String[] { "1", "0" };
			}
			Cursor cursor = resolver.query(HaierProvider.Message.CONTENT_URI,
					projection, projectionStr, projectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					int macIndex = cursor
							.getColumnIndex("MAC");
					while (cursor.moveToNext()) {
						String mac = cursor.getString(macIndex);
						// Because this is a substring test, a single MAC string works as a
						// one-element list.
						if (macList.contains(mac)) {
							size++;
						}
					}
				}
				cursor.close();
			}
		}
		return size;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and skips the base class's key handling.
		return false;
	}

	private void showNonAirAlert() {
		// Closes any waiting dialog first so that it does not sit over the add-device prompt.
		progressDialog.dismiss();
		DlgUtil.styleAlertDialog(this, getString(R.string.haier_notfoundair),
				getString(R.string.confirm2), getString(R.string.cancel1),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DlgUtil.myDialog.dismiss();
						// 快捷添加
						Intent intent = new Intent(AirControlActivity.this,
								SelectNetWorkActivity.class);
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DlgUtil.myDialog.dismiss();
					}
				});
	}

	private boolean isNotNotifiable(String msgId) {
		// Chinese locale never filters; the non-Chinese rule is the REGEX_AIR_QUAL and "EL" test.
		if (!app.isChinese()
				&& (msgId.matches(REGEX_AIR_QUAL) || msgId.startsWith("EL"))) {
			return true;
		}
		return false;
	}

	private void changeCity(City city) {

		final String cityID = city.cityId;
		ReqDataTask.RequestInterface reqInter = new ReqDataTask.RequestInterface() {

			@Override
			public void onReqSuccess(InputStream in) {
				Map<String, String> map = null;
				try {
					map = XMLParserUtil.parserChangeCity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (map != null) {

					// Only "ERROR_OK" stores the city on the current device and triggers a new
					// weather fetch; any other reply shows its error_info, and toasts are
					// suppressed when app.isVirtual is set.
					if ("ERROR_OK".equals(map.get("error"))) {
						app.getCurrentDev().city = cityID;
						mHandler.sendEmptyMessage(CHANGECITY_SUCCESS);
					} else {
						if (!app.isVirtual) {
							Toast.makeText(AirControlActivity.this,
									map.get("error_info"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					if (!app.isVirtual) {
						Toast.makeText(AirControlActivity.this,
								getString(R.string.http_exception_error),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onReqError(AppException e) {
			}
		};
		RequestSender.sendChangeCity(this, app.loginInfo.getSession(),
				app.getCurrentDev().mac, cityID, reqInter);
	}

	/**
	 * 查询天气信息
	 */
	private void lookupWeatherInfo() {
		Device device = app.getCurrentDev();
		// A city unknown to the local city table is first replaced through changeCity with a fixed
		// id, and the weather then follows from CHANGECITY_SUCCESS; a known city is queried
		// directly.
		if (device != null && !app.isInValidGroup()) {
			String cityCode = device.city;
			City cityBean = HaierCityDao.getCityNameById(cityCode);
			if (cityBean.cityId == null || cityBean.cityId.length() <= 0) {
				City city = new City();
				city.cityId = "101120201";
				changeCity(city);
			} else {
				getWearther(device.city);
			}

		}
	}

	/**
	 * 获取小区温度,只获取当前绑定设备温度
	 */
	private void getXiaoquTemp() {
		// Only the current device, and only when it is an AC; parsing runs on a new thread, and
		// the UI update goes back through ROUND_TEMP_UPDATE.
		Device devStInfo = app.getCurrentDev();
		if (devStInfo != null && devStInfo instanceof AC) {
			final AC ac = (AC) devStInfo;
			RequestSender.getAroundTemperature(this, devStInfo.mac,
					app.loginInfo.getSession(), new ReqDataTask.RequestInterface() {
						@Override
						public void onReqSuccess(final InputStream in) {
							new Thread(new Runnable() {
								RoundTempInfo roundTemp = null;

								@Override
								public void run() {
									try {
										roundTemp = XMLParserUtil
												.parseRoundTemperature(in);
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (roundTemp != null
											&& "ERROR_OK"
													.equals(roundTemp.error)) {
										ac.setArroundTemp(roundTemp.temperature);
										Message msg = Message.obtain();
										msg.what = ROUND_TEMP_UPDATE;
										mHandler.sendMessage(msg);
									}
								}
							}).start();
						}

						@Override
						public void onReqError(AppException e) {
							e.makeToast(context, app.isVirtual);
							Log.e(TAG, "获取小区温度失败");
						}
					});
		}
	}

	private void loadTimingInfo() {
		Device device = app.getCurrentDev();
		if (device != null) {
			String session = app.loginInfo.getSession();
			// Skipped without a session; the third argument is passed as null.
			if (!StringUtils.isEmpty(session)) {
				RequestSender.getWeekTimingInfo(this,
						app.loginInfo.getSession(), null,
						new ReqDataTask.RequestInterface() {

							@Override
							public void onReqSuccess(InputStream in) {
								try {
									Timing timing = XMLParserUtil
											.getWeekTimingInfo(in);
									ArrayList<TimingItem> timingItems = timing.timgingItems;
									if (timingItems != null) {
										// Each item's MAC field may list several devices, which
										// setTimingStatus4AC splits; a timer counts as on when the
										// item is not off.
										for (TimingItem item : timingItems) {
											setTimingStatus4AC(!item.isOff(),
													item.mac);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "获取周定时任务状态失败,解析数据失败"
											+ e.getMessage());
								}
							}

							@Override
							public void onReqError(AppException e) {
								Log.e(TAG, "获取周定时任务状态失败" + e.getMessage());
							}
						});
			}
		}
	}

	private void getWearther(String cityCode) {
		RequestSender.getWeatherInfo(this, app.loginInfo.getSession(),
				cityCode, new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(final InputStream in) {
						// The stream is parsed off the main thread; only a reply that is present
						// and OK reaches mHandler, and the others are only logged.
						new Thread(new Runnable() {
							WeatherInfo weatherInfo = null;

							@Override
							public void run() {
								try {
									weatherInfo = XMLParserUtil
											.parseWeatherInfo(in);
									if (weatherInfo == null) {
										Log.e(TAG,
												"get weather info fail with weatherInfo is null");
									} else if (weatherInfo.OK()) {
										Log.i(TAG, "get Weather info success");
										Message message = mHandler
												.obtainMessage();
										message.what = AirControlActivity.MSG_WHAT_SHOW_WEATHER_INFO;
										message.obj = weatherInfo;
										mHandler.sendMessage(message);
									} else {
										Log.e(TAG,
												"get weather info fail with error msg is:"
														+ weatherInfo
																.getErrorMessage());
									}
								} catch (AppException e) {
									e.printStackTrace();
									Log.e(TAG, "获取天气预报失败:" + e.getMessage());
								}
							}

						}).start();
					}

					@Override
					public void onReqError(AppException e) {
						Log.e(TAG, "获取天气预报失败:" + e.getMessage());
					}
				});
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "AirControlActivity onDestroy");
		super.onDestroy();
		// The page group is destroyed and nulled before the receivers are removed, and the
		// receivers null-check it where they use it.
		mAirControlPageGroup.onDestroy();
		mAirControlPageGroup = null;
		LocalBroadcastManager.getInstance(app).unregisterReceiver(
				mStatusReceiver);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(
				mTimingStatusReceiver);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(
				mLocalSearchReceiver);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(
				mLocalSocketReceiver);
		if (mRefreshPageReceiver != null) {
			LocalBroadcastManager.getInstance(app).unregisterReceiver(
					mRefreshPageReceiver);
			mRefreshPageReceiver = null;
		}
		// Drops queued messages, such as a pending AUTO_DISMISS or weather result, so that none
		// run after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mStatusReceiver = null;
		mTimingStatusReceiver = null;
		mLocalSearchReceiver = null;
		mLocalSocketReceiver = null;
	}
}
