/*
 * Renders the control page for the current air conditioner or air purifier, turning
 * comma-separated status reports into view state and taps into requests to AirControlPageGroup. A
 * report enters through handleStatusMsg, which updates the cloud and sleep MAC sets in AppContext
 * and hands the fields to CommandParser. The parser calls the two inner callback classes, which
 * write device fields and call setAcMode, setWind, displayTemperature and the sync methods here.
 * One Handler runs the delayed steps: hiding the temperature bar, clearing the mode hint, retrying
 * the cloud dialog and switching from set to room temperature. Most redraws apply only when the
 * device's MAC is the app's current device, and curModeIndex and curWindIndex hold the last
 * rendered choice.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Device.DevType;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.bean.WeatherInfo;
import com.galdarix.internet.conditioner.v2.app.common.DimensionPixelUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.dao.HaierCityDao;
import com.galdarix.internet.conditioner.v2.app.ui.AdditionalActivity;
import com.galdarix.internet.conditioner.v2.app.ui.AirControlActivity;
import com.galdarix.internet.conditioner.v2.app.ui.MainPopupActivity;
import com.galdarix.internet.conditioner.v2.app.ui.MainTabHostActivity;
import com.galdarix.internet.conditioner.v2.app.ui.SelectCityActivity;
import com.galdarix.internet.conditioner.v2.jni.AcOperateCallBack;
import com.galdarix.internet.conditioner.v2.jni.CommandParser;
import com.galdarix.internet.conditioner.v2.jni.PurOperateCallBack;
import com.itotem.loghandler.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Holds two inflated sub-pages, airPage and purPage, and showPage makes one of them visible by
 * device type. Both sub-pages use the same child ids, so every lookup is scoped to its own
 * sub-page.
 */
public class AirControlPage extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = "AirControlPage";

	/**
	 * Lowest settable temperature: seek bar progress p shows BASE_TEMPERATURE + p, so progress 10
	 * means 26, and isTempCorrect admits 16 through 30, that is progress 0 to 14.
	 */
	private static final int BASE_TEMPERATURE = 16;

	/**
	 * Clears the transient mode hint image; setAcMode posts it 4 s after showing a hint.
	 */
	private static final int MSG_WHAT_CANCEL_MODE_IMG = 3;
	// 隐藏进度条
	private static final int MSG_WHAT_HIDE_SEEKBAR = 4;
	// 等待一段时间后在获取云端的状态
	private static final int MSG_WHAT_WAIT_CLOUD_OPERATION = 5;
	/**
	 * Carries the AC in msg.obj and, 3 s after a set temperature is shown, switches the digits
	 * back to the room reading.
	 */
	private static final int MSG_WHAT_SHOW_SET_TEMP = 6;
	/**
	 * 消除模式提示图片
	 */
	private ImageView ivCurMode;
	private TextView voiceWelcom;

	/**
	 * 雪花底色
	 */
	private Integer[] airQualityRes = { R.drawable.aqi1, R.drawable.aqi2,
			R.drawable.aqi3, R.drawable.aqi4, R.drawable.aqi5 };
	/**
	 * Indexed in parallel with airQualityRes and airQualityResLogo by the purifier air quality
	 * index, so all three arrays must keep the same length of five.
	 */
	private String[] airQualityResp = { "优", "一般", "良", "差", "很差" };
	private Integer[] airQualityResLogo = { R.drawable.jinghuayou,R.drawable.jinghuayiban, R.drawable.jinghualiang, R.drawable.jinghuacha,
			R.drawable.jinghuahencha };
	private RelativeLayout airPage;
	private RelativeLayout purPage;
	private ImageView iv_air_quality;
	private TextView tvCurAirQuality;
	/**
	 * Created on the constructing thread, so each delayed UI step runs on that thread's looper;
	 * onDestroy drops every pending message.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_CANCEL_MODE_IMG:
			    ivCurMode.setImageBitmap(null);
				break;
			case MSG_WHAT_HIDE_SEEKBAR:
				temperatureSeekBar.setVisibility(View.INVISIBLE);
				// The bar hides in every mode, but for an AC the digits are redrawn from the bar's
				// last position with fpb false, which moves them through showTemp from set to room
				// temperature.
				if (mApp.getCurrentDev().getType() == DevType.AC) {
					displayTemperature(
							temperatureSeekBar.getProgress() + BASE_TEMPERATURE,
							(AC) mApp.getCurrentDev(), false);
				}

				break;
			case MSG_WHAT_WAIT_CLOUD_OPERATION:
				showCloudRemind();

				break;
			case MSG_WHAT_SHOW_SET_TEMP:
				final AC dev = (AC) msg.obj;
				// Virtual mode always shows 23; otherwise the room reading is used, falling back
				// to the set temperature when no room reading has arrived. isSet is false, so no
				// further switch is scheduled.
				showTemp(
						Integer.parseInt(mApp.isVirtual ? "23"
								: dev.envTemperature == null ? dev.temperature
										: dev.envTemperature), dev,false);
				break;
			}
		};
	};
	/**
	 * Counts 1 s retries of showCloudRemind while weather data is missing; reset once the dialog
	 * is shown or after the fifteenth miss.
	 */
	private int reGetCloudStatusCount = 0;

	/**
	 * Digit-to-drawable map for the two-digit temperature: numMap holds plain digits, numAnimMap
	 * the animation lists started by playGifAnim, and numOfflineMap the alternate style displayNum
	 * uses when isSnow is true.
	 */
	private Map<Integer, Integer> numMap = new HashMap<Integer, Integer>();

	private Map<Integer, Integer> numAnimMap = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> numOfflineMap = new HashMap<Integer, Integer>();

	/**
	 * Indexed by AC mode 0 to 4; for the same index the Tap arrays give the highlighted background
	 * and the Xml arrays the normal one, matched to picker children by setViewGroupLight.
	 */
	private int[] acModeRes = new int[] { R.drawable.ic_cloud_tap,
			R.drawable.ic_zhileng_tap, R.drawable.ic_zhire_tap,
			R.drawable.ic_chushi_tap, R.drawable.ic_songfeng_tap, };

	private int[] acModeResBgTap = new int[] { R.drawable.bg_mode_cloud_tap,
			R.drawable.bg_mode_zhileng_tap, R.drawable.bg_mode_zhire_tap,
			R.drawable.bg_mode_chushi_tap, R.drawable.bg_mode_songfeng_tap };

	private int[] acModeResBgXml = new int[] { R.drawable.bg_mode_cloud_xml,
			R.drawable.bg_mode_zhileng_xml, R.drawable.bg_mode_zhire_xml,
			R.drawable.bg_mode_chushi_xml, R.drawable.bg_mode_songfeng_xml };

	/**
	 * AC wind index 0 to 3, where 3 is the auto entry that setAcMode hides in mode 4.
	 */
	private int[] acWindRes = new int[] { R.drawable.ic_wind3_tap,
			R.drawable.ic_wind2_tap, R.drawable.ic_wind1_tap,
			R.drawable.ic_wind_auto_tap, };

	private int[] acWindResBgTap = new int[] { R.drawable.bg_wind3_tap,
			R.drawable.bg_wind2_tap, R.drawable.bg_wind1_tap,
			R.drawable.bg_wind_auto_tap };

	private int[] acWindResBgXml = new int[] { R.drawable.bg_wind3_xml,
			R.drawable.bg_wind2_xml, R.drawable.bg_wind1_xml,
			R.drawable.bg_wind_auto_xml };

	/**
	 * The purifier arrays hold three entries each, indexed by purifier mode or wind 0 to 2.
	 */
	private int[] purModeRes = new int[] { R.drawable.m_intelligen_t,
			R.drawable.m_sterilizing_t, R.drawable.m_sleeping_t };

	private int[] purModeResBgTap = new int[] { R.drawable.m_intelligen_press,
			R.drawable.m_sterilizing_press, R.drawable.m_sleeping_press, };

	private int[] purModeResBgXml = new int[] { R.drawable.bg_mode_intelligen_xml,
			R.drawable.bg_mode_sterilizing_xml,
			R.drawable.bg_mode_sleeping_xml, };

	private int[] purWindResBgTap = new int[] { R.drawable.bg_wind3_tap,
			R.drawable.bg_wind2_tap, R.drawable.wp_mute_press, };

	private int[] purWindResBgXml = new int[] { R.drawable.bg_wind3_xml,
			R.drawable.bg_wind2_xml, R.drawable.bg_wp_mute_xml };

	private int[] purWindRes = new int[] { R.drawable.ic_wind3_tap,
			R.drawable.ic_wind2_tap, R.drawable.wp_mute_t

	};

	private ImageView imgCurMode;
	private LinearLayout llayoutACMode;

	private ImageView imgCurWind;

	private LinearLayout llayoutACWind;

	private LinearLayout llayoutPurMode;

	private LinearLayout llayoutPurWind;

	private LinearLayout lladdtional;

	private LinearLayout llxiaoqu;

	private ImageView imgClound;

	private ImageView imgZleng;

	private ImageView imgZRe;

	private ImageView imgCShi;

	private ImageView imgSFeng;

	private ImageView imgWind3;

	private ImageView imgWind2;

	private ImageView imgWind1;

	private ImageView imgWindAuto;

	private SeekBar temperatureSeekBar;

	private TextView tempHint;

	private LinearLayout tempLayout;

	private TextView tempXiaoqu;

	private ImageView imgSleepCurve;

	private ImageView ten;

	AnimationDrawable tenAnim;

	private ImageView bit;

	AnimationDrawable bitAnim;

	private ImageView imgSaveEnergy;

	private ImageView imgDefault;// 默认状态

	private LinearLayout llayoutLwUpdate;

	private ImageView imgVoice;

	private ImageView imgPurCurMode, imgPurClound, imgPurSterilizing,
			imgPurSleeping, imgPurCurWind, imgPurWind3, imgPurWind2, imgPurMute,
			imgPurDefault;// 默认状态

	private ImageView imgOffline;

	private ImageView imgPurOffline;

	View view;
	private AirControlActivity context;
	private AppContext mApp;
	private AcOperateCallBackImpl mAcExecutor;
	private PurOperateCallBackImpl mPurExecutor;
	private CommandParser mCmdMapping;
	private AirControlPageGroup acp;

	/**
	 * Last mode index rendered for the current device. operMode ignores a tap on it, and
	 * setViewGroupLight, the temperature-tap guard and changeSaveEnergyImg all read it.
	 */
	private int curModeIndex;

	/**
	 * Last wind index rendered, used in the same way by operWind and the wind picker highlight.
	 */
	private int curWindIndex;

	/**
	 * Set when a drag ends on a new value. The next displayTemperature with fpb false then shows
	 * that value as a set temperature instead of the room reading, and clears the flag.
	 */
	private boolean isControlTempByHand;

	protected SharedPreferencesUtil spUtil;

	/**
	 * The context must be an AirControlActivity and its application an AppContext, because both
	 * casts are unchecked. The digit maps are filled before initView so later lookups find
	 * entries. The parser gets both callback objects, so one parser serves AC and purifier
	 * reports.
	 */
	public AirControlPage(final Context context, AttributeSet attrs,
			AirControlPageGroup acp) {
		super(context, attrs);
		this.context = (AirControlActivity) context;
		this.mApp = ((AppContext) this.context.getApplicationContext());
		this.acp = acp;
		mAcExecutor = new AcOperateCallBackImpl();
		mPurExecutor = new PurOperateCallBackImpl();
		mCmdMapping = new CommandParser(mAcExecutor, mPurExecutor);
		spUtil = SharedPreferencesUtil.getInstance(mApp);
		initNumMap();
		initSnowMap();
		initNumAnimMap();
		initView();

	}

	/**
	 * Empty text or a null device is ignored before any state changes. Fields are comma separated:
	 * index 0 is a head compared with INVALID, 1 the device MAC, 2 a serial number, and 5 onward
	 * the state compared through getSNState.
	 */
	public void handleStatusMsg(String msg, Device dev) {
		if (StringUtils.isEmpty(msg) || dev == null) {
			return;
		}
		// Any non-empty report counts as a command success and marks the device as having
		// reported, even one with a single field.
		acp.onCommandSuccess();
		dev.setHasReportedStatus();

		String[] cmdArray = msg.split(",");
		// Must run before parseCommand so that the parser sees fields 6 and 9 already swapped.
		swithCommand(cmdArray);
		if (cmdArray.length > 1) {
			context.dissmissTimeoutDialog();
			int sn = -1;
			// A non-numeric serial is caught here: sn stays -1, the cloud and sleep bookkeeping is
			// skipped, and parsing and the broadcast still run.
			try {
				sn = Integer.parseInt(cmdArray[2]);
				Log.i(TAG, "sn: " + sn);

				String tempSNState = getSNState(cmdArray);

				// Integer.MAX_VALUE adds the MAC to the cloud set and stores the state string, so
				// that later reports can be compared against it.
				if (sn == Integer.MAX_VALUE) {

					mApp.addCloudMac(cmdArray[1]);
					spUtil.putSNStateString(cmdArray[1], tempSNState);
					// 如果当前云标的是当前设备,就显示云图标信息
					if (mApp.isCurrentDev(cmdArray[1])) {
						WeatherInfo rs = mApp.cloudInfoResult;
						// No weather data yet: the handler retries in 1 s by calling
						// showCloudRemind, which keeps polling up to fifteen times.
						if (rs == null) {
							mHander.sendEmptyMessageDelayed(
									MSG_WHAT_WAIT_CLOUD_OPERATION, 1000);
						} else {
							showCloudRemind();
						}
					}
				} else {
					// With any other serial, the cloud entry survives only while the fields from
					// index 5 onward still equal the stored string. Any change drops the MAC and
					// its stored state.
					if (!tempSNState
							.equals(spUtil.getSNStateString(cmdArray[1]))) {
						mApp.removeCloudMac(cmdArray[1]);
						spUtil.removeSNStateString(cmdArray[1]);
					}
				}

				// Integer.MAX_VALUE minus one adds the MAC to the sleep set; any other serial
				// removes it.
				if (sn == 2147483646) {

					mApp.addSleepMac(cmdArray[1]);
				} else {
					mApp.removeSleepMac(cmdArray[1]);
					// Under group control the sleep icon hides only when no member of the current
					// group is still in the sleep set and the reporting device is current. For
					// example, with two members where the other one is still asleep, the icon
					// stays.
					if (spUtil.getIsControlByGroup()) {
						Group group = mApp.getCurrentGroup();
						boolean macIsAllRemoved = true;
						for (Device devStInfo : group.getDevList()) {
							if (mApp.isInSleep(devStInfo.mac)) {
								macIsAllRemoved = false;
							}
						}

						if (macIsAllRemoved && mApp.isCurrentDev(cmdArray[1])) {
							hideSleepCurveIcon();
						}
					} else {
						if (mApp.isCurrentDev(cmdArray[1])) {
							hideSleepCurveIcon();
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Parsing triggers the callback classes below, which write the device flags.
			// setAddiFuncUi reads those flags, so it must come after the parse.
			mCmdMapping.parseCommand(cmdArray, dev);
			setAddiFuncUi(dev);
			sendCmdCompleteBroadcast(dev, cmdArray[0], sn);
		}
	}

	/**
	 * Joins the fields from index 5 to the end with no separator; a report with five or fewer
	 * fields yields an empty string.
	 */
	private String getSNState(String[] stateArr) {
		StringBuilder stateString = new StringBuilder();
		for (int i = 5; i < stateArr.length; i++) {
			stateString.append(stateArr[i]);
		}
		return stateString + "";
	}

	/**
	 * Broadcasts only for the current device, or for a member of the current group while group
	 * control is on. The pt_sn extra is -1000 when the head is INVALID, and otherwise the parsed
	 * serial, which is -1 if it failed to parse.
	 */
	private void sendCmdCompleteBroadcast(Device dev, String head, int sn) {
		if (mApp.isCurrentDev(dev.mac)
				|| (spUtil.getIsControlByGroup() && mApp
						.isCurrentGroupDev(dev.mac))) {
			Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_CMD_EXE_RESULT");
			intent.putExtra("pt_sn", "INVALID".equals(head) ? -1000 : sn);
			LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
		}
	}

	/**
	 * 处理附加功能的其中一条指令
	 * 
	 * @param devStInfo
	 */
	public synchronized void setAddiFuncUi(Device devStInfo) {
		// Only an AC that is the current device has the function row; the cast in genCmdMap relies
		// on the purifier check here.
		if (devStInfo == null || !mApp.isCurrentDev(devStInfo.mac)
				|| devStInfo.getType() == DevType.Purifier) {
			return;
		}
		Map<String, String> additionCmdMap = genCmdMap(devStInfo);
		String mac = devStInfo.mac;
		// The row is emptied on every call. The per-MAC stack in AppContext keeps the order in
		// which functions turned on, so the row can be rebuilt from it.
		lladdtional.removeAllViews();
		for (Map.Entry<String, String> entry : additionCmdMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// The value 30e002 comes from a true flag in genCmdMap. A key that is newly on is
			// pushed, and its icon is inserted at position 0, so the latest one sits leftmost.
			if ("30e002".equals(value)) {
				if (!getAdditionalStack(mac).contains(key)) {
					getAdditionalStack(mac).push(key);
					int resId = getAdditionResource(key);
					ImageView imageView = getImageView(resId, key);
					if (imageView != null) {
						lladdtional.addView(imageView, 0);
					}
				} else {
					// 用来解决多个设备重新显示的时候，不显示最后的问题
					if (lladdtional.getChildCount() == 0) {
						// The row was cleared above, so the first already-on key met while it is
						// still empty redraws the whole stack from top to bottom, again newest
						// leftmost. Later keys find a non-empty row and skip this step.
						for (int i = getAdditionalStack(mac).size() - 1; i >= 0; i--) {
							String k = (String) getAdditionalStack(mac).get(i);
							int resId = getAdditionResource(k);
							ImageView imageView = getImageView(resId, k);

							if (imageView != null) {
								lladdtional.addView(imageView);
							}
						}
					}
				}
			} else {
				// Keys that are off leave the stack and lose their icon, found by the tag that
				// getImageView sets.
				getAdditionalStack(mac).remove(key);
				if (lladdtional.findViewWithTag(key) != null) {
					lladdtional.removeView(lladdtional.findViewWithTag(key));
				}
			}
		}
	}

	/**
	 * Creates an empty stack on first use for a MAC, so callers never see null. The stack lives in
	 * AppContext and so outlives this view.
	 */
	private Stack<String> getAdditionalStack(String mac) {
		Stack<String> stack = mApp.additionCmdStackMap.get(mac);
		if (stack == null) {
			mApp.additionCmdStackMap.put(mac, new Stack<String>());
		}
		return mApp.additionCmdStackMap.get(mac);
	}

	/**
	 * Returns null for the -1 that getAdditionResource gives unknown keys. Icons are 25 dp square
	 * with a 5 dp right margin, tagged with the key so they can be removed later.
	 */
	private ImageView getImageView(int resId, String tag) {
		ImageView imageView = null;
		if (resId == -1) {
			return null;
		}
		imageView = new ImageView(context);

		int dimen = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 25, context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimen, dimen);
		lp.rightMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 5, context);
		imageView.setLayoutParams(lp);

		imageView.setImageResource(resId);
		imageView.setTag(tag);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timing icon switches the hosting tab activity to tab 1, so the parent must
				// be a MainTabHostActivity. Every other icon opens AdditionalActivity.
				if (resId == R.drawable.ic_dingshi) {
					((MainTabHostActivity) context.getParent())
							.setCurrentTab(1);
				} else {
					Intent i = new Intent(context, AdditionalActivity.class);
					context.startActivity(i);
				}
			}
		});
		return imageView;
	}

	/**
	 * Maps a function key to its icon. Keys not listed yield -1, and every key genCmdMap produces
	 * is listed.
	 */
	private int getAdditionResource(String key) {
		int resId = -1;
		if ("20e00o".equals(key)) {
			resId = R.drawable.ic_suoding;
		} else if ("20e00a".equals(key)) {
			resId = R.drawable.ic_ziqingjie;
		} else if ("20e00c".equals(key)) {
			resId = R.drawable.ic_jiankang;
		} else if ("20e00e".equals(key)) {
			resId = R.drawable.ic_jiashi;
		} else if ("20e00b".equals(key)) {
			resId = R.drawable.ic_fure;
		} else if ("20e00d".equals(key)) {
			resId = R.drawable.ic_xinfeng;
		} else if ("20e006".equals(key)) {
			resId = R.drawable.ic_zuoyoufengxiang;
		} else if ("20e005".equals(key)) {
			resId = R.drawable.ic_shangxiafengxiang;
		} else if ("20e00q".equals(key)) {
			resId = R.drawable.ic_ganren;
		} else if ("timing".equals(key)) {
			resId = R.drawable.ic_dingshi;
		}
		return resId;
	}

	/**
	 * Builds one entry per additional function from the AC's boolean fields: 30e002 when the flag
	 * is set and 30e001 when it is clear. A new HashMap is made on each call, so iteration order
	 * is not the order of the puts.
	 */
	private Map<String, String> genCmdMap(Device dev) {
		AC ac = (AC) dev;
		Map<String, String> additionCmdMap = new HashMap<String, String>();
		additionCmdMap.put(
				"20e00o",
				ac.elecLock ? "30e002"
						: "30e001");
		additionCmdMap.put("20e00c",
				ac.health ? "30e002" : "30e001");
		additionCmdMap.put("20e00b",
				ac.elecHeating ? "30e002"
						: "30e001");
		additionCmdMap.put(
				"20e00e",
				ac.humidificationSwith ? "30e002"
						: "30e001");
		additionCmdMap.put("20e006",
				ac.lRExhaust ? "30e002"
						: "30e001");
		additionCmdMap.put("20e005",
				ac.tBExhaust ? "30e002"
						: "30e001");
		additionCmdMap.put("20e00q",
				ac.moving ? "30e002" : "30e001");
		additionCmdMap.put("20e00d",
				ac.oxygen ? "30e002" : "30e001");
		additionCmdMap
				.put("20e00a",
						ac.selfClean ? "30e002"
								: "30e001");
		additionCmdMap
				.put("timing",
						ac.timingOn ? "30e002"
								: "30e001");
		return additionCmdMap;
	}

	/**
	 * Reports shorter than ten fields are left untouched. When field 6 holds 20e002 and field 9
	 * holds 20e007, they trade places in the caller's own array.
	 */
	private void swithCommand(String[] cmdArray) {
		if (cmdArray == null || cmdArray.length < 10) {
			return;
		}
		String tempCmd = cmdArray[6];
		String modeCmd = cmdArray[9];
		Log.i(TAG, "aaatempCmd:" + tempCmd);
		Log.i(TAG, "aaamodeCmd" + modeCmd);
		if (tempCmd.contains("20e002")
				&& modeCmd.contains("20e007")) {
			cmdArray[6] = modeCmd;
			cmdArray[9] = tempCmd;
		}
	}

	/**
	 * Delegates with no attributes.
	 */
	public AirControlPage(Context context, AirControlPageGroup acp) {
		this(context, null, acp);
	}

	/**
	 * Fills numOfflineMap, the same alternate-style drawables that displayTemperature sets
	 * directly for an offline AC.
	 */
	private void initSnowMap() {
		numOfflineMap.put(0, R.drawable.num009);
		numOfflineMap.put(1, R.drawable.num109);
		numOfflineMap.put(2, R.drawable.num209);
		numOfflineMap.put(3, R.drawable.num309);
		numOfflineMap.put(4, R.drawable.num409);
		numOfflineMap.put(5, R.drawable.num509);
		numOfflineMap.put(6, R.drawable.num609);
		numOfflineMap.put(7, R.drawable.num709);
		numOfflineMap.put(8, R.drawable.num809);
		numOfflineMap.put(9, R.drawable.num909);

	}

	/**
	 * Fills the animation-list map that playGifAnim starts for each digit.
	 */
	private void initNumAnimMap() {
		numAnimMap.put(0, R.anim.anim0);
		numAnimMap.put(1, R.anim.anim1);
		numAnimMap.put(2, R.anim.anim2);
		numAnimMap.put(3, R.anim.anim3);
		numAnimMap.put(4, R.anim.anim4);
		numAnimMap.put(5, R.anim.anim5);
		numAnimMap.put(6, R.anim.anim6);
		numAnimMap.put(7, R.anim.anim7);
		numAnimMap.put(8, R.anim.anim8);
		numAnimMap.put(9, R.anim.anim9);
	}

	/**
	 * Fills the plain digit map. It must cover keys 0 to 9, because getBitRes and getTenNumRes
	 * unbox the lookup result.
	 */
	private void initNumMap() {
		numMap.put(0, R.drawable.num000);
		numMap.put(1, R.drawable.num100);
		numMap.put(2, R.drawable.num200);
		numMap.put(3, R.drawable.num300);
		numMap.put(4, R.drawable.num400);
		numMap.put(5, R.drawable.num500);
		numMap.put(6, R.drawable.num600);
		numMap.put(7, R.drawable.num700);
		numMap.put(8, R.drawable.num800);
		numMap.put(9, R.drawable.num900);
	}

	/**
	 * A touch anywhere on the page collapses an open AC mode or wind picker back to its single
	 * icon and re-applies the highlight for the current index. It then refreshes the layout and
	 * still passes the event to the superclass.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (llayoutACMode.isShown()) {
			llayoutACMode.setVisibility(View.INVISIBLE);
			imgCurMode.setVisibility(View.VISIBLE);
			setViewGroupLight(mApp.getCurrentDev(), llayoutACMode, 0,
					curModeIndex);
		}

		if (llayoutACWind.isShown()) {
			llayoutACWind.setVisibility(View.INVISIBLE);
			imgCurWind.setVisibility(View.VISIBLE);
			setViewGroupLight(mApp.getCurrentDev(), llayoutACWind, 1,
					curWindIndex);
		}
		refreshLayout();
		return super.onTouchEvent(event);
	}

	/**
	 * With a status string, the full report path runs. Without one, the page is drawn from fields
	 * already stored on the device, then the on/off or offline overlay is applied. For an AC that
	 * is mode, wind and temperature; for a purifier it is mode, wind, the lvwangUpdate panel and
	 * air quality.
	 */
	public void initDev(Device dev, String statusStr) {
		if (statusStr != null) {
			handleStatusMsg(statusStr, dev);
		} else {
			if (dev.getType() == DevType.AC) {
				AC ac = (AC) dev;
				setAcMode(ac.mode, ac, false);
				setWind(ac.wind, ac);
				// ac.temperature must be an integer string here, otherwise parseInt throws.
				displayTemperature(Integer.parseInt(ac.temperature), ac, false);
				if (ac.isCanOper()) {
					Log.i(TAG, "dev.isOn: " + dev.isOn);
					imgDefault.setVisibility(dev.isOn ? View.INVISIBLE
							: View.VISIBLE);
					syncOnOrOffUI(dev);
				} else {
					syncOfflineUI(dev);
				}

			} else {
				Purifier purifier = (Purifier) dev;
				setPurMode(purifier, purifier.mode);
				setWind(purifier.wind, purifier);
				syncLvwangUI(purifier.lvwangUpdate != 0);
				syncPurAirQualityBg(purifier.airQuality);
				if (dev.isCanOper()) {
					Log.i(TAG, "dev.isOn: " + dev.isOn);
					imgPurDefault.setVisibility(dev.isOn ? View.INVISIBLE
							: View.VISIBLE);
					syncOnOrOffUI(dev);
				} else {
					syncOfflineUI(dev);
				}

			}
		}
	}

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this page. Both
	 * sub-pages are wired even though only one is shown at a time.
	 */
	private void initView() {
		String layoutInflaterService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(layoutInflaterService);
		view = mInflater.inflate(R.layout.layout_air_control_page, this, true);
		initAcPage();
		initPurPage();
	}

	/**
	 * Lookups are scoped to purPage because the AC page uses the same ids.
	 */
	private void initPurPage() {
		purPage = (RelativeLayout) view.findViewById(R.id.id_pur_page);
		llayoutPurMode = (LinearLayout) purPage
				.findViewById(R.id.id_mode_container);
		imgPurCurMode = (ImageView) purPage.findViewById(R.id.id_cur_mode);
		imgPurClound = (ImageView) purPage.findViewById(R.id.id_mode_intelligen);
		imgPurSterilizing = (ImageView) purPage
				.findViewById(R.id.id_mode_sterilizing);
		imgPurSleeping = (ImageView) purPage.findViewById(R.id.id_mode_sleeping);

		llayoutPurWind = (LinearLayout) purPage
				.findViewById(R.id.id_wind_container);
		imgPurCurWind = (ImageView) purPage.findViewById(R.id.id_cur_wind);
		imgPurWind3 = (ImageView) purPage.findViewById(R.id.id_wind3);
		imgPurWind2 = (ImageView) purPage.findViewById(R.id.id_wind2);
		imgPurMute = (ImageView) purPage.findViewById(R.id.id_wind_mute);
		tvCurAirQuality = (TextView) purPage.findViewById(R.id.tv_air_quality_des);
		iv_air_quality = (ImageView) purPage.findViewById(R.id.iv_air_quality);
		imgPurDefault = (ImageView) purPage.findViewById(R.id.iv_default);
		imgPurOffline = (ImageView) purPage.findViewById(R.id.iv_offline);
		llayoutLwUpdate = (LinearLayout) purPage
				.findViewById(R.id.id_layout_lvwang_update);
		// All purifier controls route to onClick, including the page background, which only
		// collapses open pickers.
		imgPurCurMode.setOnClickListener(this);
		imgPurClound.setOnClickListener(this);
		imgPurSterilizing.setOnClickListener(this);
		imgPurSleeping.setOnClickListener(this);
		imgPurCurWind.setOnClickListener(this);
		imgPurWind3.setOnClickListener(this);
		imgPurWind2.setOnClickListener(this);
		imgPurMute.setOnClickListener(this);
		purPage.setOnClickListener(this);
	}

	private void initAcPage() {
		airPage = (RelativeLayout) view.findViewById(R.id.id_air_page);
		llayoutACMode = (LinearLayout) airPage
				.findViewById(R.id.id_mode_container);
		imgCurMode = (ImageView) airPage.findViewById(R.id.id_cur_mode);

		imgClound = (ImageView) airPage.findViewById(R.id.id_mode_cloud);
		imgZleng = (ImageView) airPage.findViewById(R.id.id_mode_zhileng);
		imgZRe = (ImageView) airPage.findViewById(R.id.id_mode_zhire);
		imgCShi = (ImageView) airPage.findViewById(R.id.id_mode_chushi);
		imgSFeng = (ImageView) airPage.findViewById(R.id.id_mode_songfeng);

		llayoutACWind = (LinearLayout) airPage
				.findViewById(R.id.id_wind_container);
		lladdtional = (LinearLayout) airPage.findViewById(R.id.id_ll_addition_func);
		llxiaoqu = (LinearLayout) airPage.findViewById(R.id.id_ll_xiaoquwendu);
		// The strip starts hidden until setXiaoquTemp finds a non-blank value.
		llxiaoqu.setVisibility(View.GONE);
		imgCurWind = (ImageView) airPage.findViewById(R.id.id_cur_wind);
		imgWind3 = (ImageView) airPage.findViewById(R.id.id_wind3);
		imgWind2 = (ImageView) airPage.findViewById(R.id.id_wind2);
		imgWind1 = (ImageView) airPage.findViewById(R.id.id_wind1);
		imgWindAuto = (ImageView) airPage.findViewById(R.id.id_wind_auto);
		imgSleepCurve = (ImageView) airPage.findViewById(R.id.id_sleep_curve);
		imgSaveEnergy = (ImageView) airPage.findViewById(R.id.id_energy);

		// The bar uses the platform progress id; its progress is the offset from BASE_TEMPERATURE.
		temperatureSeekBar = (SeekBar) airPage.findViewById(android.R.id.progress);
		tempLayout = (LinearLayout) airPage
				.findViewById(R.id.id_layout_temperature);
		ten = (ImageView) airPage.findViewById(R.id.gif_ten);
		bit = (ImageView) airPage.findViewById(R.id.gif_bit);

		ivCurMode = (ImageView) airPage.findViewById(R.id.id_cur_mode_img);

		imgDefault = (ImageView) airPage.findViewById(R.id.iv_default);
		imgOffline = (ImageView) airPage.findViewById(R.id.iv_offline);
		voiceWelcom = (TextView) airPage.findViewById(R.id.tv_voice_welcom);
		tempHint = (TextView) airPage.findViewById(R.id.id_tv_temp_hint);
		tempXiaoqu = (TextView) airPage.findViewById(R.id.id_tv_xiaoquwendu);

		imgCurMode.setOnClickListener(this);
		imgClound.setOnClickListener(this);
		imgZleng.setOnClickListener(this);
		imgZRe.setOnClickListener(this);
		imgCShi.setOnClickListener(this);
		imgSFeng.setOnClickListener(this);
		imgCurWind.setOnClickListener(this);
		imgWind3.setOnClickListener(this);
		imgWind2.setOnClickListener(this);
		imgWind1.setOnClickListener(this);
		imgWindAuto.setOnClickListener(this);
		imgSleepCurve.setOnClickListener(this);

		// 设定温度
		temperatureSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Progress at drag start. A command is sent only if the drag ends on a
					// different value; the bar hides 3 s after any drag ends.
					int progress;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (seekBar.getProgress() != progress) {
							// Sends only the final value, BASE_TEMPERATURE plus progress; for
							// example, stopping at progress 8 sends 24.
							acp.setTemperature(seekBar.getProgress()
									+ BASE_TEMPERATURE, true);
							isControlTempByHand = true;
						}
						mHander.sendEmptyMessageDelayed(
								MSG_WHAT_HIDE_SEEKBAR, 3000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						progress = seekBar.getProgress();
						// Cancels any pending hide so the bar stays visible while dragging.
						mHander.removeMessages(MSG_WHAT_HIDE_SEEKBAR);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Redraws the digits live while dragging, with fpb true, so nothing is
						// sent and the set-temperature hint shows.
						if (fromUser && mApp.getCurrentDev().getType() == DevType.AC) {
							displayTemperature(
									BASE_TEMPERATURE + progress,
									(AC) mApp.getCurrentDev(), true);

						}
					}

				});

		tempLayout.setOnClickListener(this);

		// Looked up from the whole page rather than airPage. It is hidden when the app is not
		// Chinese, and showVoiceIcon shows it again only for the CHINA locale country with an
		// operable device.
		imgVoice = (ImageView) findViewById(R.id.id_voice);
		imgVoice.setOnClickListener(this);
		if (!mApp.isChinese()) {
			imgVoice.setVisibility(View.GONE);
		}
	}

	/**
	 * Hit rectangle in this page's coordinates, for callers that test whether a touch lands on the
	 * bar.
	 */
	public Rect getSeekBarRect() {
		Rect outRect = new Rect();
		temperatureSeekBar.getHitRect(outRect);
		return outRect;

	}

	public boolean isSeekbarShown() {
		return temperatureSeekBar.isShown();
	}

	/**
	 * Only the current device is redrawn. curModeResIndex must be 0 to 4 for acModeRes. An offline
	 * AC always shows the index-1 icon, whatever its mode.
	 */
	private void setAcMode(int curModeResIndex, AC ac, boolean isShowModeHint) {
		if (mApp.isCurrentDev(ac.mac)) {
			if (temperatureSeekBar != null && temperatureSeekBar.isShown()) {
				// Stops a pending auto-hide while the bar is visible.
				mHander.removeMessages(MSG_WHAT_HIDE_SEEKBAR);
			}
			curModeIndex = curModeResIndex;

			Log.i(TAG, "changeSaveEnergyImg: curModeIndex" + curModeIndex);
			if (ac.isCanOper()) {
				imgCurMode.setImageResource(acModeRes[curModeResIndex]);
				int i = Integer.parseInt(ac.temperature);
				Log.i(TAG, "i: " + i + "curModeIndex: " + curModeIndex);
			} else {
				imgCurMode.setImageResource(acModeRes[1]);
			}

			// 送风模式下没有自动风
			if (curModeIndex == 4) {
				imgWindAuto.setVisibility(View.GONE);
			} else {
				imgWindAuto.setVisibility(View.VISIBLE);
			}
			// The page group changes its background for the mode on every call, even when nothing
			// visibly changes here.
			acp.changeBg(curModeIndex, ac);
			// The hint shows only when asked for, which the parser callback does only on a real
			// mode change, and it clears itself 4 s later.
			if (ac.isCanOper() && isShowModeHint) {

					ivCurMode.setImageResource(getResByCurModeIndex());
					mHander.sendEmptyMessageDelayed(
							MSG_WHAT_CANCEL_MODE_IMG, 4000);
			}
		}
	}

	/**
	 * Stores the index even when offline. An index of 3 or more is passed to setImageResource as a
	 * resource id itself, and an offline purifier gets -1.
	 */
	private void setPurMode(Purifier pur, int curModeResIndex) {
		if (mApp.isCurrentDev(pur.mac)) {
			curModeIndex = curModeResIndex;
			if (pur.isCanOper()) {
				if (curModeResIndex < purModeRes.length) {
					imgPurCurMode.setImageResource(purModeRes[curModeResIndex]);
				} else {
					imgPurCurMode.setImageResource(curModeResIndex);
				}

			} else {
				imgPurCurMode.setImageResource(-1);
			}
		}
	}

	/**
	 * 改变 节能的 图片指示
	 * 
	 * @param i
	 * @param modeIndex
	 */
	void changeSaveEnergyImg(int i, int modeIndex) {
		Log.i(TAG, "changeSaveEnergyImg: i : " + i + "modeIndex: " + modeIndex);
		// Mode 1 shows the badge for 26 to 30, from save5 at 26 down to save1 at 30. Mode 2 shows
		// it for 16 to 20, from save1 at 16 up to save5 at 20. Any other temperature or mode hides
		// it; for example, mode 2 at 18 gives save3.
		if (modeIndex == 1) {
			switch (i) {
			case 26:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save5);
				break;
			case 27:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save4);
				break;
			case 28:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save3);
				break;
			case 29:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save2);
				break;
			case 30:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save1);
				break;
			default:
				imgSaveEnergy.setVisibility(View.INVISIBLE);
				break;
			}
		} else if (modeIndex == 2) {
			switch (i) {
			case 16:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save1);
				break;
			case 17:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save2);
				break;
			case 18:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save3);
				break;
			case 19:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save4);
				break;
			case 20:
				imgSaveEnergy.setVisibility(View.VISIBLE);
				imgSaveEnergy.setImageResource(R.drawable.save5);
				break;
			default:
				imgSaveEnergy.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
			imgSaveEnergy.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Missing weather, or the literal text null, counts as not ready: there are up to fifteen
	 * calls in all, 1 s apart, then the counter resets and polling stops silently. Once data is
	 * present, a dialog offers confirm or change city. The stored result is then cleared so the
	 * same data is not shown twice.
	 */
	private void showCloudRemind() {
		WeatherInfo rs = mApp.cloudInfoResult;
		if ((rs == null || rs.weather == null || rs.weather.equals("null"))) {
			reGetCloudStatusCount++;
			if (reGetCloudStatusCount < 15) {
				mHander.sendEmptyMessageDelayed(MSG_WHAT_WAIT_CLOUD_OPERATION,
						1000);
			} else {
				reGetCloudStatusCount = 0;
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getString(R.string.string_air_status_mode_auto))
				.setMessage(getMessage(rs))
				.setNegativeButton(context.getString(R.string.confirm), null)
				.setPositiveButton(context.getString(R.string.change_city),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// In virtual mode the city cannot be changed, so a notice is shown
								// instead. Otherwise SelectCityActivity starts on the activity
								// with request code 100.
								if (mApp.isVirtual) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);

									builder.setMessage(
											context.getString(R.string.can_not_modify_the_city))
											.setPositiveButton(
													context.getString(R.string.confirm),
													null);
									builder.show();
								} else {

									Intent i = new Intent();
									i.setClass(context, SelectCityActivity.class);
									context.startActivityForResult(i,
											100);

								}
							}
						});
		builder.show();
		mApp.cloudInfoResult = null;
		reGetCloudStatusCount = 0;
	}

	/**
	 * The strip shows only in Chinese, for a non-null operable AC with a non-blank area
	 * temperature; every other case hides it.
	 */
	public void setXiaoquTemp(AC curAC) {
		if (mApp.isChinese()) {
			if (curAC == null || !curAC.isCanOper() || !mApp.isChinese()) {
				llxiaoqu.setVisibility(View.GONE);
				return;
			}
			String str = curAC.getArroundTemp();
			if (str == null || str.trim().length() <= 0) {
				llxiaoqu.setVisibility(View.GONE);
			} else {
				llxiaoqu.setVisibility(View.VISIBLE);
				tempXiaoqu.setVisibility(View.VISIBLE);
				tempXiaoqu.setText(str);
			}
		} else {
			llxiaoqu.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the city DAO's name for the current language when it is non-empty, otherwise the name
	 * in the weather result. The Chinese message wraps city, weather and temperature in resource
	 * strings. The other form is city: weather, temp, followed by the mode text.
	 */
	private CharSequence getMessage(WeatherInfo rs) {

		City cityBean = HaierCityDao.getCityNameById(rs.cityid);

		String cityName = rs.city;
		String message;
		if (mApp.isChinese()) {
			if (cityBean.cityName != null && cityBean.cityName.length() > 0) {
				cityName = cityBean.cityName;
			}
			message = context.getString(R.string.current) + cityName
					+ context.getString(R.string.the_weather) + rs.weather
					+ ", " + rs.temp
					+ context.getString(R.string.ac_will_be_the_best_mode);
		} else {
			if (cityBean.cityName_en != null && cityBean.cityName_en.length() > 0) {
				cityName = cityBean.cityName_en;
			}
			message = cityName + ": " + rs.weather + ", " + rs.temp
					+ context.getString(R.string.ac_will_be_the_best_mode);
		}
		return message;
	}

	/**
	 * Text image for the mode hint for curModeIndex 0 to 4; any other index gives -1.
	 */
	private int getResByCurModeIndex() {
		int resId = -1;
		switch (curModeIndex) {
		case 0:
			resId = R.drawable.fonts_cloud_suit;
			break;
		case 1:
			resId = R.drawable.fonts_cold;
			break;
		case 2:
			resId = R.drawable.fonts_hot;
			break;
		case 3:
			resId = R.drawable.fonts_arefaction;
			break;
		case 4:
			resId = R.drawable.fonts_fan;
			break;
		default:
			break;
		}
		return resId;

	}

	/**
	 * Acts only for the current device: it records the index and collapses the wind picker. The
	 * index must fit acWindRes (0 to 3) or purWindRes (0 to 2), and the icon is set as the
	 * background, not the image.
	 */
	void setWind(int curWindResIndex, Device device) {
		if (mApp.isCurrentDev(device.mac)) {
			curWindIndex = curWindResIndex;
			if (device.getType() == DevType.AC) {
				llayoutACWind.setVisibility(View.INVISIBLE);
				imgCurWind.setVisibility(View.VISIBLE);
				imgCurWind.setBackgroundResource(acWindRes[curWindResIndex]);
			} else {
				llayoutPurWind.setVisibility(View.INVISIBLE);
				imgPurCurWind.setVisibility(View.VISIBLE);
				imgPurCurWind.setBackgroundResource(purWindRes[curWindResIndex]);
			}
		}
	}

	/**
	 * Ignores other devices and values outside 16 to 30. fpb true is the drag path: the set hint,
	 * plus digits for t, in snow style when the mode is 1. fpb false shows t if the user just set
	 * it, otherwise the room reading (23 in virtual mode, or the set temperature when there is no
	 * room reading). The bar always moves to t minus 16; for example, 24 gives progress 8.
	 */
	private void displayTemperature(int t, AC ac, boolean fpb) {
		if (mApp.isCurrentDev(ac.mac) && isTempCorrect(t)) {
			if (ac.isCanOper()) {
				if (fpb) { // 拖动
					displayTempHint(R.string.string_set_temperature);
					displayNum(t, ac.mode == 1);
				} else {
					showTemp(
							isControlTempByHand ? t
									: Integer.parseInt(mApp.isVirtual ? "23" : ac.envTemperature == null ? ac.temperature
											: ac.envTemperature),
							ac,isControlTempByHand);
					// One-shot: the next redraw shows the room reading again.
					isControlTempByHand = false;
				}

				// The energy badge follows t, the set value, even while the room temperature is
				// displayed.
				changeSaveEnergyImg(t, curModeIndex);
			} else {
				// An offline AC shows the digits 1 and 6 in the alternate style.
				ten.setBackgroundResource(R.drawable.num109);
				bit.setBackgroundResource(R.drawable.num609);
			}
			temperatureSeekBar
					.setProgress(t - BASE_TEMPERATURE);
		}
	}

	private void displayTempHint(int resId) {
		if (tempHint != null) {
			tempHint.setVisibility(View.VISIBLE);
			tempHint.setText(context.getString(resId));
		}
	}

	/**
	 * Inclusive range, matching seek bar progress 0 to 14.
	 */
	private boolean isTempCorrect(int temperature) {
		return temperature >= 16 && temperature <= 30;
	}

	/**
	 * isSet true labels the digits as the set temperature and schedules a switch back to the room
	 * reading in 3 s. Any earlier pending switch is removed first, so only the last set counts.
	 */
	private void showTemp(int i, AC ac, boolean isSet) {
		if (isSet) {
			mHander.removeMessages(MSG_WHAT_SHOW_SET_TEMP);
			displayTempHint(R.string.string_set_temperature);
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_SHOW_SET_TEMP;
			msg.obj = ac;
			mHander.sendMessageDelayed(msg, 3000);
		} else {
			displayTempHint(R.string.string_env_temperature);
		}

		// Outside mode 1, plain digits show, any snow animation stops and temperatureSnowed is
		// cleared. In mode 1, plain digits show only before the first animation; once an animation
		// exists or the flag is set, the alternate digits are used and the flag stays set.
		if (ac.mode != 1) {

			displayNum(i, false);
			stopSnowNumAnimation();
			ac.temperatureSnowed = false;
		} else {

			if (tenAnim == null && !ac.temperatureSnowed) {

				displayNum(i, false);
			} else {

				displayNum(i, true);
				ac.temperatureSnowed = true;
			}
		}
	}

	/**
	 * Ignores null and non-current devices. It hides the offline overlay and shows the default
	 * overlay only while the device is off.
	 */
	public void syncOnOrOffUI(Device device) {
		if (device == null) {
			return;
		}
		if (!mApp.isCurrentDev(device.mac)) {
			return;
		}

		if (device.getType() == DevType.AC) {
			imgOffline.setVisibility(View.GONE);
			imgDefault.setVisibility(device.isOn ? View.INVISIBLE : View.VISIBLE);
		} else {
			imgPurOffline.setVisibility(View.GONE);
			imgPurDefault.setVisibility(device.isOn ? View.INVISIBLE
					: View.VISIBLE);
		}
	}

	/**
	 * For an offline AC the default overlay is hidden and the offline overlay shown, and the area
	 * temperature, function row, hint and bar are hidden. A purifier only swaps overlays. dev must
	 * not be null.
	 */
	public void syncOfflineUI(Device dev) {
		if (!mApp.isCurrentDev(dev.mac)) {
			return;
		}
		// 离线不可控制 不可定时
		if (dev.getType() == DevType.AC) {
			imgDefault.setVisibility(View.INVISIBLE);
			imgOffline.setVisibility(View.VISIBLE);

			tempXiaoqu.setVisibility(View.GONE);
			lladdtional.setVisibility(View.GONE);
			tempHint.setVisibility(View.GONE);
			temperatureSeekBar.setVisibility(View.INVISIBLE);
		} else {
			imgPurDefault.setVisibility(View.INVISIBLE);
			imgPurOffline.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// With no device, or one that can't be operated, every tap is ignored. While acp reports
		// isGloableShown, a tap shows the fault prompt instead of acting.
		Device device = mApp.getCurrentDev();
		if (device == null || !device.isCanOper()) {
			return;
		}
		if (acp.isGloableShown()) {
			context.showMessage(context.getString(R.string.string_prompt_title_air_fault),
					context.getString(R.string.string_prompt_air_fault));
			return;
		}
		switch (v.getId()) {
		// AC and purifier sub-pages share this id, so the device type decides which picker opens.
		// Opening the mode picker collapses the wind picker and hides the bar.
		case R.id.id_cur_mode:
			if (device.getType() == DevType.AC) {
				llayoutACMode.setVisibility(View.VISIBLE);
				llayoutACWind.setVisibility(View.INVISIBLE);
				imgCurWind.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				setViewGroupLight(device, llayoutACMode, 0, curModeIndex);
			} else {
				llayoutPurMode.setVisibility(View.VISIBLE);
				llayoutPurWind.setVisibility(View.INVISIBLE);
				imgPurCurWind.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				setViewGroupLight(device, llayoutPurMode, 0, curModeIndex);
			}
			// A zero-delay hide still goes through the handler, so for an AC the digits are
			// redrawn from the bar after this click returns.
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			refreshLayout();
			break;
		// Purifier mode buttons share cases with AC modes by position: intelligen 0, sterilizing
		// 1, sleeping 2.
		case R.id.id_mode_cloud:
		case R.id.id_mode_intelligen:
			operMode(0);
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			break;
		case R.id.id_mode_zhileng:
		case R.id.id_mode_sterilizing:
			operMode(1);
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			break;
		case R.id.id_mode_zhire:
		case R.id.id_mode_sleeping:
			operMode(2);
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			break;
		case R.id.id_mode_chushi:
			operMode(3);
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			break;
		case R.id.id_mode_songfeng:
			operMode(4);
			mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
			break;
		case R.id.id_cur_wind:
			if (device.getType() == DevType.AC) {
				// An AC in the cloud set keeps its wind fixed, so the picker does not open.
				if (mApp.isInCloud(device.mac)) {
					break;
				}
				llayoutACMode.setVisibility(View.INVISIBLE);
				imgCurMode.setVisibility(View.VISIBLE);
				llayoutACWind.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				setViewGroupLight(device, llayoutACWind, 1, curWindIndex);
			} else {
				// A purifier in mode 0 or 2 likewise gets no wind picker.
				if (((Purifier) device).mode == 0
						|| ((Purifier) device).mode == 2) {
					break;
				}
				llayoutPurMode.setVisibility(View.INVISIBLE);
				imgPurCurMode.setVisibility(View.VISIBLE);
				llayoutPurWind.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				setViewGroupLight(device, llayoutPurWind, 1, curWindIndex);
			}
			refreshLayout();
			break;
		case R.id.id_wind3:
			operWind(0);
			break;
		case R.id.id_wind2:
			operWind(1);
			break;
		case R.id.id_wind1:
		// Wind index 2 is both the lowest AC wind and the purifier mute, so they share one case.
		case R.id.id_wind_mute:
			operWind(2);
			break;
		case R.id.id_wind_auto:
			operWind(3);
			break;
		case R.id.id_layout_temperature:
			// The bar opens only when the mode is not 4, the device is not in mode 0 while in the
			// cloud set, and the device is on. A second tap hides it at once; otherwise the digits
			// switch to the set value from the bar and the bar hides after 3 s.
			if (curModeIndex != 4
					&& (curModeIndex != 0 || !mApp
							.isInCloud(device.mac))
					&& device.isOn) {
				hideModeAndWindView();
				if (temperatureSeekBar != null && temperatureSeekBar.isShown()) {
					mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 0);
				} else {

					if (device.getType() == DevType.AC) {

						displayTemperature(temperatureSeekBar.getProgress()
								+ BASE_TEMPERATURE, (AC) mApp.getCurrentDev(),
								true);
						temperatureSeekBar.setVisibility(View.VISIBLE);
					}
					mHander.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SEEKBAR, 3000);
				}
			}
			break;
		case R.id.id_voice:
			// The voice button stays unclickable until setVoiceBtnEnable is called.
			acp.showIatDialog();
			setVoiceBtnDisable();
			break;
		case R.id.id_sleep_curve:
			Intent intent = new Intent(context, MainPopupActivity.class);
			context.startActivity(intent);
			break;
		case R.id.id_pur_page:
			hideModeAndWindView();
			break;
		}
	}

	/**
	 * Collapses any open picker on either sub-page back to its single icon.
	 */
	private void hideModeAndWindView() {

		if (llayoutPurMode.isShown()) {
			llayoutPurMode.setVisibility(View.INVISIBLE);
			imgPurCurMode.setVisibility(View.VISIBLE);
		}
		if (llayoutPurWind.isShown()) {
			llayoutPurWind.setVisibility(View.INVISIBLE);
			imgPurCurWind.setVisibility(View.VISIBLE);
		}

		if (llayoutACMode.isShown()) {
			llayoutACMode.setVisibility(View.INVISIBLE);
			imgCurMode.setVisibility(View.VISIBLE);
		}
		if (llayoutACWind.isShown()) {
			llayoutACWind.setVisibility(View.INVISIBLE);
			imgCurWind.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap on the current index sends nothing. The picker is collapsed and the request handed to
	 * the page group. curWindIndex and the icon are left unchanged here; setWind updates them.
	 */
	private void operWind(int windIndex) {
		if (windIndex == curWindIndex) {
			return;
		}
		Device device = mApp.getCurrentDev();
		if (device.getType() == DevType.AC) {
			llayoutACWind.setVisibility(View.INVISIBLE);
			imgCurWind.setVisibility(View.VISIBLE);
			acp.seACWind((AC) device, windIndex, true);
		} else {

			llayoutPurWind.setVisibility(View.INVISIBLE);
			imgPurCurWind.setVisibility(View.VISIBLE);
			acp.sePurWind((Purifier) device, windIndex);
		}
	}

	/**
	 * A tap on the current index sends nothing. The picker is collapsed and the request handed to
	 * the page group. curModeIndex and the icon are left unchanged here; setAcMode and setPurMode
	 * update them.
	 */
	private void operMode(int modeIndex) {
		if (modeIndex == curModeIndex) {
			return;
		}
		Device device = mApp.getCurrentDev();
		if (device.getType() == DevType.AC) {

			llayoutACMode.setVisibility(View.INVISIBLE);
			imgCurMode.setVisibility(View.VISIBLE);
			acp.setAcMode((AC) device, modeIndex, true);

		} else {

			llayoutPurMode.setVisibility(View.INVISIBLE);
			imgPurCurMode.setVisibility(View.VISIBLE);
			acp.setPurMode((Purifier) device, modeIndex);
		}

	}

	/**
	 * @param dev
	 * @param parent
	 * @param whichEle
	 *            0:mode, 1:wind
	 * @param childIndex
	 */
	private void setViewGroupLight(Device dev, LinearLayout parent,
			int whichEle, int childIndex) {
		// Child i gets the Tap background when it equals childIndex and the Xml one otherwise. The
		// picker's child count must not exceed the matching array length: five AC modes, four AC
		// winds, three purifier modes or winds. For example, AC wind index 2 lights the third
		// child with bg_wind1_tap.
		int len = parent.getChildCount();
		for (int i = 0; i < len; i++) {
			View child = parent.getChildAt(i);
			if (childIndex == i) {
				if (whichEle == 0) {
					child.setBackgroundResource(dev.getType() == DevType.AC ? acModeResBgTap[i]
							: purModeResBgTap[i]);
				} else {
					child.setBackgroundResource(dev.getType() == DevType.AC ? acWindResBgTap[i]
							: purWindResBgTap[i]);
				}
			} else {
				if (whichEle == 0) {
					child.setBackgroundResource(dev.getType() == DevType.AC ? acModeResBgXml[i]
							: purModeResBgXml[i]);
				} else {
					child.setBackgroundResource(dev.getType() == DevType.AC ? acWindResBgXml[i]
							: purWindResBgXml[i]);
				}
			}
		}

	}

	/**
	 * Receives the fields CommandParser decodes for an AC. Most methods only store a flag on the
	 * device, which setAddiFuncUi and later redraws read; switch, temperature, wind and mode also
	 * update this page.
	 */
	private class AcOperateCallBackImpl implements AcOperateCallBack {

		@Override
		public void operSwitch(final boolean on, AC dev) {
			Log.i(TAG, "--------operSwitch");
			// Turning on refreshes the group's sleep line before syncing the overlays; turning off
			// also hides the temperature bar.
			if (on) {
				dev.isOn = true;
				acp.mainUiForSleepLine();
				acp.syncOnOrOffUI(dev);
				syncOnOrOffUI(dev);
			} else { // 设备收到关机指令
				dev.isOn = false;
				acp.syncOnOrOffUI(dev);
				syncOnOrOffUI(dev);
				hideTempSeekbar();
			}

		}

		@Override
		public void setTemperature(String temp, AC dev) {
			Log.i(TAG, "displayNum --");
			Log.i(TAG, "dev" + dev);

			// Drawn before dev.temperature is stored, so displayTemperature's fallback to
			// ac.temperature still sees the previous value at that moment.
			displayTemperature(Integer.parseInt(temp), dev, false);

			dev.temperature = temp;
		}

		@Override
		public void setEnvTemperature(String temp, AC dev) {
			// Only stored; the digits pick it up on the next displayTemperature or handler switch.
			dev.envTemperature = temp;

		}

		@Override
		public void setWindV(int indexOfWind, AC dev) {
			setWind(indexOfWind, dev);
			dev.wind = indexOfWind;
		}

		@Override
		public void operTBExhaust(boolean on, AC dev) {
			dev.tBExhaust = on;
		}

		@Override
		public void operLRExhaust(boolean on, AC dev) {
			dev.lRExhaust = on;
		}

		@Override
		public void setMode(int modeIndex, AC dev) {
			Log.i(TAG, "setAcMode --");
			Log.i(TAG, "--------setAcMode" + modeIndex);
			Log.i(TAG, "--------LastMode" + dev.lastMode);
			// lastMode holds the previous report's mode, so the hint and redraw happen only when
			// the mode actually changes.
			dev.mode = modeIndex;
			boolean isModeChange = dev.mode != dev.lastMode;
			dev.lastMode = dev.mode;
			if (isModeChange) {
				setAcMode(modeIndex, dev, true);
			}
		}

		@Override
		public void operFormaldehyde(boolean on, AC dev) {
			dev.formaldehyde = on;
		}

		@Override
		public void operSelfClean(boolean on, AC dev) {
			dev.selfClean = on;
		}

		@Override
		public void operElecHeating(boolean on, AC dev) {
			dev.elecHeating = on;
		}

		@Override
		public void operHealth(boolean on, AC dev) {
			dev.health = on;
		}

		@Override
		public void operOxygen(boolean on, AC dev) {
			dev.oxygen = on;
		}

		@Override
		public void operHumidification(boolean on, AC dev) {
			dev.humidificationSwith = on;

		}

		@Override
		public void operSwingWind(boolean on, AC dev) {
			dev.swingWind = on;

		}

		@Override
		public void setHumidification(String part1, AC dev) {
			dev.humidification = part1;

		}

		@Override
		public void setStartupTime(String part1, AC dev) {
			dev.startUpTime = part1;

		}

		@Override
		public void setAirQuality(int indexOfAirQualityCmd, AC dev) {
			dev.airQuality = indexOfAirQualityCmd;

		}

		@Override
		public void operElecLock(boolean on, AC dev) {
			dev.elecLock = on;
		}

		@Override
		public void operMoving(boolean on, AC dev) {
			dev.moving = on;
		}

	}

	/**
	 * Purifier counterpart: power, wind, mode, the lvwangUpdate panel and air quality redraw the
	 * purifier page, and the rest only store values.
	 */
	private class PurOperateCallBackImpl implements PurOperateCallBack {

		@Override
		public void operBootup(Purifier dev) {
			dev.isOn = true;
			acp.syncOnOrOffUI(dev);
			syncOnOrOffUI(dev);

		}

		@Override
		public void operShutdown(Purifier dev) {
			dev.isOn = false;
			acp.syncOnOrOffUI(dev);
			syncOnOrOffUI(dev);

		}

		@Override
		public void setTimingClose(int indexOfData, Purifier dev) {
			dev.timingclose = indexOfData;

		}

		@Override
		public void setTongsuoOn(Purifier dev) {
			dev.tongsuoOn = true;
		}

		@Override
		public void setTongsuoOff(Purifier dev) {
			dev.tongsuoOn = false;
		}

		@Override
		public void setJiashiOn(Purifier dev) {
			dev.jiashiOn = true;
		}

		@Override
		public void setJiashiOff(Purifier dev) {

			dev.jiashiOn = false;
		}

		@Override
		public void setWind(int indexOfData, Purifier dev) {
			// Stores the value first, then calls the outer setWind explicitly, because this inner
			// method shadows it.
			dev.wind = indexOfData;
			AirControlPage.this.setWind(indexOfData, dev);
		}

		@Override
		public void setMode(int indexOfData, Purifier dev) {
			int modeIndex;
			// -1 means the report carried no mode, so the stored mode is redrawn unchanged.
			if (indexOfData != -1) {
				dev.mode = indexOfData;
				modeIndex = indexOfData;
			} else {
				modeIndex = dev.mode;
			}
			setPurMode(dev, modeIndex);
		}

		@Override
		public void setXiangfen(int indexOfData, Purifier dev) {
			dev.xiangfen = indexOfData;
		}

		@Override
		public void setDaoban(int indexOfData, Purifier dev) {
			dev.daoban = indexOfData;

		}

		@Override
		public void setLvWangUpdate(int indexOfData, Purifier dev) {
			dev.lvwangUpdate = indexOfData;
			syncLvwangUI(indexOfData != 0);
		}

		@Override
		public void setAirQuality(int indexOfData, Purifier dev) {
			dev.airQuality = indexOfData;
			syncPurAirQualityBg(indexOfData);
		}
	}

	/**
	 * 同步雪花洁净效果 图像
	 * 
	 * @param indexOfCmd
	 */
	private void syncPurAirQualityBg(int indexOfCmd) {
		
		// indexOfCmd picks parallel entries from the three air quality arrays and must be 0 to 4.
		// The label is a fixed prefix plus the matching word.
		purPage.setBackgroundResource(airQualityRes[indexOfCmd]);
		tvCurAirQuality.setText("空气质量" + airQualityResp[indexOfCmd]);
		
		iv_air_quality.setBackgroundResource(airQualityResLogo[indexOfCmd]);
	}

	/**
	 * Any nonzero lvwangUpdate value shows the panel.
	 */
	private void syncLvwangUI(boolean isOn) {
		llayoutLwUpdate.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
	}

	public void hideTempSeekbar() {
		if (temperatureSeekBar != null) {
			temperatureSeekBar.setVisibility(View.INVISIBLE);
		}
	}

	public void displaySleepCurveIcon() {
		imgSleepCurve.setVisibility(View.VISIBLE);

	}

	public void hideSleepCurveIcon() {
		imgSleepCurve.setVisibility(View.GONE);

	}

	/**
	 * Runs once per snow episode: it returns if temperatureSnowed is set, otherwise sets it,
	 * defaults a missing or null-text room reading to 23, and starts animation lists for the tens
	 * and units digits. The backgrounds must be AnimationDrawable resources for the casts to hold,
	 * and start failures are only printed.
	 */
	public void playGifAnim() {
		Device device = mApp.getCurrentDev();
		if (!(device instanceof AC)) {
			return;
		}
		AC ac = (AC) device;
		if (ac.temperatureSnowed) {
			return;
		} else {
			stopSnowNumAnimation();
			ac.temperatureSnowed = true;
			if (ac.envTemperature == null || "null".equals(ac.envTemperature)) {
				ac.envTemperature = "23";
			}
			ten.setBackgroundResource(getTenAnimNumRes(Integer
					.parseInt(ac.envTemperature)));
			bit.setBackgroundResource(getBitAnimRes(Integer
					.parseInt(ac.envTemperature)));

			tenAnim = (AnimationDrawable) ten.getBackground();
			bitAnim = (AnimationDrawable) bit.getBackground();

			try {
				tenAnim.start();
				bitAnim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Clears the references too, so that showTemp's tenAnim check sees no animation afterwards.
	 */
	public void stopSnowNumAnimation() {
		if (tenAnim != null && tenAnim.isRunning()) {
			tenAnim.stop();
		}
		if (bitAnim != null && bitAnim.isRunning()) {
			bitAnim.stop();
		}
		tenAnim = null;
		bitAnim = null;
	}

	/**
	 * Splits t into tens and units through the digit maps; for example, 26 gives 2 and 6. t must
	 * be 0 to 99 so that both lookups exist.
	 */
	public void displayNum(int t, boolean isSnow) {
		ten.setBackgroundResource(isSnow ? getTenOfflineNumRes(t)
				: getTenNumRes(t));
		bit.setBackgroundResource(isSnow ? getBitOfflineRes(t) : getBitRes(t));

	}

	private int getBitRes(int curTemperature) {
		return numMap.get(curTemperature % 10);
	}

	private int getBitAnimRes(int curTemperature) {
		return numAnimMap.get(curTemperature % 10);
	}

	private int getBitOfflineRes(int curTemperature) {
		return numOfflineMap.get(curTemperature % 10);
	}

	private int getTenNumRes(int curTemperature) {
		return numMap.get(curTemperature / 10);
	}

	private int getTenAnimNumRes(int curTemperature) {
		return numAnimMap.get(curTemperature / 10);
	}

	private int getTenOfflineNumRes(int curTemperature) {
		return numOfflineMap.get(curTemperature / 10);
	}

	/**
	 * Invalidates this page and asks the parent to lay out again, so that visibility changes take
	 * effect.
	 */
	private void refreshLayout() {
		invalidate();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestLayout();
		}
	}

	public void showTextPannel(String text) {
		voiceWelcom.setText(text);
		voiceWelcom.setVisibility(View.VISIBLE);
	}

	public void hideVoiceTextPannel() {
		voiceWelcom.setVisibility(View.GONE);
	}

	public boolean isVoiceTextPannelDisplay() {
		return voiceWelcom.isShown();
	}

	/**
	 * For an AC, resets the digits, energy badge and bar to the stored set temperature and drops
	 * the hand-set flag; the room reading is not used here.
	 */
	public void backTemperature() {
		Device dev = mApp.getCurrentDev();
		if (dev instanceof AC) {
			AC ac = (AC) dev;
			int t = Integer.parseInt(ac.temperature);
			displayNum(t, false);
			changeSaveEnergyImg(t, curModeIndex);
			temperatureSeekBar
					.setProgress(t - BASE_TEMPERATURE);
			isControlTempByHand = false;
		}
	}

	public void setIsControlTempByHand(boolean b) {
		this.isControlTempByHand = b;
	}

	/**
	 * Null leaves both sub-pages as they are.
	 */
	public void showPage(Device currentDev) {
		if (currentDev != null) {
			if (currentDev.getType() == DevType.AC) {
				airPage.setVisibility(View.VISIBLE);
				purPage.setVisibility(View.INVISIBLE);
			} else {
				airPage.setVisibility(View.INVISIBLE);
				purPage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * All pending handler messages are removed, so none of the delayed steps runs after the
	 * references are cleared. After this, methods that read numMap, context or acp would hit null.
	 */
	public void onDestroy() {
		numMap.clear();
		numMap = null;

		mHander.removeCallbacksAndMessages(null);

		context = null;
		acp = null;

		acModeRes = null;

		acModeResBgTap = null;
		acModeResBgXml = null;

		acWindResBgTap = null;
		acWindResBgTap = null;
		acWindResBgXml = null;
	}

	/**
	 * Checks the configuration locale's country, unlike the isChinese check in initAcPage. It only
	 * shows the icon and never hides it.
	 */
	public void showVoiceIcon() {

		Device dev = mApp.getCurrentDev();
		if (getResources().getConfiguration().locale.getCountry().equals(
				Locale.CHINA.getCountry())
				&& (dev != null && dev.isCanOper())) {
			imgVoice.setVisibility(View.VISIBLE);
		}
	}

	public void hideVoiceIcon() {
		imgVoice.setVisibility(View.GONE);
	}

	public void setVoiceBtnEnable() {
		imgVoice.setClickable(true);

	}

	public void setVoiceBtnDisable() {
		imgVoice.setClickable(false);

	}

	/**
	 * Cancels the pending 4 s clear and blanks the hint image now.
	 */
	public void hideModeHintMsg() {
		if (mHander != null) {
			mHander.removeMessages(MSG_WHAT_CANCEL_MODE_IMG);
		}
		if (imgCurMode != null) {
			ivCurMode.setImageBitmap(null);
		}
	}
}
