/*
 * Holds process-wide state for the app's device groups and keeps it in step with saved
 * preferences. The state includes the group list, the current group and child indexes, a map from
 * "GROUP_i" keys to the saved device position in each group, and the cloud and sleep mac lists.
 * onCreate loads or seeds the position map. The group-editing methods move devices between groups
 * and shift the saved positions so each stays with its group, and notifyGroupChange saves the
 * current indexes after each edit. storeGloableInfo writes the state through
 * SharedPreferencesUtil, and restoreGloableInfo reads it back; when it restores groups, it links
 * every device to this context and starts the remote and local search services. Network, device-id
 * and locale helpers round out the class.
 */
package com.galdarix.internet.conditioner.v2.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Dev;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.LocationBean;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.bean.WeatherInfo;
import com.galdarix.internet.conditioner.v2.app.common.SettingHandle;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.service.LocalSearchSocketService;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AppContext extends Application {
	private static final String TAG = "M_AppContext";

	/**
	 * 网络类型
	 */
	public static final int NETTYPE_WIFI = 0x01;
	/**
	 * Return codes of getNetworkType, which reports 0 when there is no active network or the type
	 * is not recognised.
	 */
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * 设备信息
	 */
	public ArrayList<Group> gloableGroupList = new ArrayList<Group>();

	/**
	 * 保存睡眠曲线的map
	 */
	public Map<String, ArrayList<SleepLine>> allSleepLine;

	/**
	 * 保存执行睡眠曲线的列表
	 */
	public ArrayList<SleepLine> executeSleepCurve;

	public HashMap<String, Boolean> allSleepLineMap = new HashMap<String, Boolean>();

	public HashMap<String, String> executeSleepCurveAndMac = new HashMap<String, String>();

	public String sys_ids;

	public String cus_ids;

	/**
	 * 各分组当前设备位置的映射
	 */
	private HashMap<String, String> groupDevPosMap = new HashMap<String, String>();

	/**
	 * Number of "GROUP_i" position slots that initGroupDevMapping seeds (GROUP_0 to GROUP_15); a
	 * group index with no slot makes getAirIndexInGroup fail, because Integer.parseInt(null)
	 * throws NumberFormatException.
	 */
	public static final int MAX_GROUP_SIZE = 16;
	/**
	 * Index into gloableGroupList; getCurrentDev and getCurrentGroup fall back to group 0 when it
	 * is out of range.
	 */
	public int curGroupIndex = 0;
	/**
	 * Saved and restored with the group index, but getCurrentDev picks the device from the
	 * position map and only resets this to 0.
	 */
	public int curGroupChildIndex = 0;
	/**
	 * Starts as "" so that isCurrentDev can call equals on it before any device has been chosen.
	 */
	public String curDevMac = "";

	public LocationBean locationBean = new LocationBean();


	/**
	 * wifi类型数据集
	 */
	public HashMap<String, String> typeIdMap = new HashMap<String, String>();

	/**
	 * Only one timer is live at a time: startLocalCheckTimer cancels the old one before it makes a
	 * new one.
	 */
	Timer localCheckTimer;
	public boolean boundSuccess;

	/**
	 * default group name
	 */
	public static String DEFAULT_GROUP_NAME;

	/**
	 * 保存当次编辑睡眠曲线
	 */
	public SleepLine sleepLine;

	public boolean isNetLogin = true;

	public boolean hasSynced;
	/**
	 * When true, storeGloableInfo and restoreGloableInfo do nothing, and setSocketForAllRmDevs
	 * attaches the socket to offline devices as well.
	 */
	public boolean isVirtual = false;

	public String wifiName;
	public String wifiPassword;

	public ArrayList<Group> tempGroupList;

	/**
	 * 睡眠模式的数据
	 */
	public ArrayList<SleepLine> mainSleepLine = new ArrayList<SleepLine>();

	public boolean tabHostFlag = false;

	public int tabHostState = 1;

	public int energyClickIds = R.id.emergy_month_btn;

	public boolean ischangeGroup = false;

	/**
	 * 代表睡眠模式下所有的mac
	 */
	public ArrayList<String> gSleepMac = new ArrayList<String>();
	/**
	 * 代表所有处于监控模式下的mac
	 */
	public ArrayList<String> gCloudMac = new ArrayList<String>();

	// 已登录成功的用户信息
	public LoginResult loginInfo;
	public WeatherInfo cloudInfoResult;
	public List<Temperature> temperatures;

	public User user;
	public Dev devInfo = new Dev();
	public City city = new City();

	public String lastConfiguredWifiSsid = "";
	/**
	 * Set in onCreate; every persistence path goes through it, so none of them may run before
	 * onCreate.
	 */
	private SharedPreferencesUtil spUtil;

	public Map<String, Stack<String>> additionCmdStackMap = new HashMap<String, Stack<String>>();

	/**
	 * 屏幕宽度(px)
	 */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	/**
	 * Created lazily by getTypeface and reused after that.
	 */
	private Typeface chartTypeface;

	/**
	 * 获取应用程序版本名称信息
	 *
	 * @param context
	 *            上下文
	 * @return 当前应用的版本名称
	 */
	public String getVersionName(Context context) {
		// Stays null when the package lookup fails, so callers get null rather than an exception.
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected here.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public void showNetworkSelectDialog(Context act) {
		final Context context = act;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.prompt_no_network);
		alert.setMessage(getString(R.string.prompt_msg_no_network));
		alert.setNegativeButton(R.string.cancel, null);
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// API levels 11 and up open the main settings screen; older levels open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10)
					intent.setClassName("com.android.settings", "com.android.settings.Settings");
				else
					intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				context.startActivity(intent);
			}
		});
		alert.show();
	}

	/**
	 * 获取当前网络类型
	 *
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		// Mobile networks are told apart by the APN in extraInfo: "cmnet" in any case gives 3, and
		// any other non-empty value gives 2. A mobile network with empty extraInfo stays at 0,
		// Wi-Fi gives 1, and every other type gives 0. Example: an APN of "CMNET" is lowercased to
		// "cmnet", so the method returns NETTYPE_CMNET.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!TextUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	public String getDevUUID() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so every part has a hash
		// even when the platform returns nothing.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android id hash; the low 64 bits put the device id hash
		// in the upper 32 bits and OR in the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public String getPhoneMac() {
		// The cached value wins. Only an empty cache reads the Wi-Fi MAC, and the result is saved
		// ("" when none is found), so an empty result is tried again on the next call.
		String btmac = spUtil.getPhoneMac();
		if (TextUtils.isEmpty(btmac)) {
			// 如果本次未获取到，进行wifi mac的获取
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != info) {
				btmac = info.getMacAddress();
			}
			if (btmac == null) {
				btmac = "";
			}
			spUtil.savePhoneMac(btmac);
		}
		return btmac;
	}

	/**
	 * 生成用户信息
	 *
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 */
	public User genUserInfo(final String name, final String pass) {
		// name and pass are trimmed, so both must be non-null; the token is the phone id from
		// SettingHandle.
		String token = SettingHandle.getPhoneId(this);
		User res = new User();
		res.setUserName(name.trim());
		res.setPass(pass.trim());
		res.setToken(token);
		return res;
	}

	/**
	 * 存储设备分组映射关系
	 * 
	 * @param key
	 * @param value
	 */
	public void setDevPosition(String key, String value) {
		// Values are decimal strings of a device index inside the group, keyed by genGroupKey;
		// this changes memory only, and storeGloableInfo persists it.
		this.groupDevPosMap.put(key, value);
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getDevPosition(String key) {
		return this.groupDevPosMap.get(key);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This static name is used later when deleteGroup or changeGroup create the default group
		// with id "".
		DEFAULT_GROUP_NAME = getString(R.string.default_group_name);
		spUtil = SharedPreferencesUtil.getInstance(AppContext.this);
		// Loads the saved slots, and seeds them only when none are stored, so every "GROUP_i" key
		// up to MAX_GROUP_SIZE can be parsed later.
		HashMap<String, String> savedPositions = (HashMap<String, String>) getObjectFromPrefs("prefs_key_group_dev_map");
		if (savedPositions != null) {
			groupDevPosMap.putAll(savedPositions);
		}
		// Only the GROUP_0 slot is tested, so a saved map that has it is used as it stands.
		if (TextUtils.isEmpty(getDevPosition(genGroupKey(0)))) {
			this.initGroupDevMapping();
		}
	}

	/**
	 * Every slot from GROUP_0 to GROUP_15 is reset to "0", written to preferences, then merged
	 * into memory. The saved last group and child indexes are also reset to 0.
	 */
	public void initGroupDevMapping() {
		Map<String, String> groupDevMap = new HashMap<String, String>();
		for (int i = 0; i < MAX_GROUP_SIZE; i++) {
			groupDevMap.put(genGroupKey(i), "0");
		}
		this.saveObject2Prefs("prefs_key_group_dev_map", groupDevMap);
		groupDevPosMap.putAll(groupDevMap);
		groupDevMap.clear();
		spUtil.saveLastAirGroupIndex(0);
		spUtil.saveLastAirGroupChildIndex(0);
	}

	public String genGroupKey(int groupIndex) {
		// For example, 3 gives "GROUP_3".
		return "GROUP_" + groupIndex;
	}

	/**
	 * The device comes from the saved position of the current group, not from curGroupChildIndex.
	 * If that position is past the end of the group, the first device is used and
	 * curGroupChildIndex is set to 0; a group of 3 devices with position "5" yields device 0. An
	 * out-of-range group index resets both indexes and returns the first device of group 0, or
	 * null when there is none.
	 */
	public Device getCurrentDev() {
		Device info = null;
		if (this.curGroupIndex < this.gloableGroupList.size()) {
			Group group = this.gloableGroupList.get(curGroupIndex);
			int curChild = getCurAirIndexInGroup();
			if (group == null || curChild >= group.size()) {
				this.curGroupChildIndex = 0;
				info = group == null ? null : group.getDev(0);
			} else {
				info = group.getDev(curChild);
			}
		} else {
			this.curGroupIndex = 0;
			this.curGroupChildIndex = 0;
			if (this.gloableGroupList != null && !this.gloableGroupList.isEmpty()) {
				Group firstGroup = this.gloableGroupList.get(this.curGroupIndex);
				if (firstGroup != null && firstGroup.size() > 0) {
					info = firstGroup.getDev(0);
				}
			}
		}
		return info;
	}

	/**
	 * An out-of-range index falls back to group 0 and resets the saved indexes, but leaves
	 * curGroupIndex itself as it is. The result is null for an empty list.
	 */
	public Group getCurrentGroup() {
		Group group = null;
		if (this.gloableGroupList != null && !this.gloableGroupList.isEmpty()) {
			if (this.curGroupIndex < this.gloableGroupList.size()) {
				group = this.gloableGroupList.get(this.curGroupIndex);
			} else {
				group = this.gloableGroupList.get(0);
				spUtil.saveLastAirGroupIndex(0);
				spUtil.saveLastAirGroupChildIndex(0);
			}
		}
		return group;
	}

	/**
	 * 保存全局信息（虚拟用户及未登录时不保存）
	 */
	public void storeGloableInfo() {
		Log.i(TAG, "storeGloableInfo method is called ...");
		if (!this.isVirtual && this.user != null) {
			// Groups are saved under the user name, so each user keeps a separate group list;
			// restoreGloableInfo reads it back with the same key.
			spUtil.saveSerializableObj(this.user.getUserName(), this.gloableGroupList);
			spUtil.saveLastAirGroupIndex(this.curGroupIndex);
			spUtil.saveLastAirGroupChildIndex(this.curGroupChildIndex);
			spUtil.saveSerializableObj("prefs_key_login_info", this.loginInfo);
			spUtil.saveSerializableObj("prefs_key_user", this.user);
			spUtil.saveSerializableObj("prefs_key_tyep_id_map", this.typeIdMap);
			spUtil.saveIsNetLogin(this.isNetLogin);
			spUtil.saveTabHostFlag(this.tabHostFlag);
			this.saveObject2Prefs("prefs_key_group_dev_map", this.groupDevPosMap);
		}
	}

	/**
	 * 恢复全局信息，恢复到分组数据时启动远程及本地搜索服务
	 */
	@SuppressWarnings("unchecked")
	public void restoreGloableInfo() {
		Log.i(TAG, ">>>>restoreGloableInfo method is called");
		if (!this.isVirtual) {
			// In-memory login and user values take precedence; the saved ones only fill nulls. The
			// two flags below are always overwritten from preferences.
			if (this.loginInfo == null) {
				this.loginInfo = (LoginResult) spUtil.getSerializableObj("prefs_key_login_info");
			}
			if (this.user == null) {
				this.user = (User) spUtil.getSerializableObj("prefs_key_user");
			}
			this.isNetLogin = spUtil.getIsNetLogin();
			this.tabHostFlag = spUtil.getTabHostFlag();
			// Groups are loaded only when memory has none and a user is known, so a live list is
			// never replaced.
			if ((this.gloableGroupList == null || this.gloableGroupList.isEmpty()) && this.user != null) {
				ArrayList<Group> groups = (ArrayList<Group>) spUtil.getSerializableObj(this.user.getUserName());
				if (groups != null && !groups.isEmpty()) {
					this.gloableGroupList = groups;
					// Devices get this context before the services start. startRemoteSocketService
					// reads loginInfo's IP, so loginInfo must be set by this point.
					this.setThisForAllDev();
					this.startRemoteSocketService("restoreGloableInfo");
					this.startLocalSearchService();
					// Replaces the position map with the copy that storeGloableInfo saved for
					// these groups.
					this.groupDevPosMap = (HashMap<String, String>) this.getObjectFromPrefs("prefs_key_group_dev_map");
				}
			}
		}
	}

	public boolean isInValidGroup() {
		// True only for a single group whose id is "-1".
		if (this.gloableGroupList != null && this.gloableGroupList.size() == 1
				&& "-1".equals(this.gloableGroupList.get(0).getId())) {
			return true;
		}
		return false;
	}

	public int getAirIndexInGroup(int groupIndex) {
		// Parses the saved slot; for example, "GROUP_2" mapped to "1" gives 1. A missing slot
		// throws NumberFormatException.
		return Integer.parseInt(getDevPosition(genGroupKey(groupIndex)));
	}

	public int getCurAirIndexInGroup() {
		return getAirIndexInGroup(curGroupIndex);
	}

	public Group getGroupByName(String groupName) {
		Group result = null;
		// Returns the first group whose name matches, or null for a null or empty name.
		if (!TextUtils.isEmpty(groupName)) {
			for (Group group : gloableGroupList) {
				if (groupName.equals(group.getGroupName())) {
					result = group;
					break;
				}
			}
		}
		return result;
	}

	public Group getGroupById(String groupId) {
		Group result = null;
		// Only null is rejected, so "" can be looked up; deleteGroup uses that id to find the
		// default group.
		if (groupId != null) {
			for (Group group : gloableGroupList) {
				if (groupId.equals(group.getId())) {
					result = group;
					break;
				}
			}
		}
		return result;
	}

	public String getGroupIdByName(String groupName) {
		String groupId = null;
		Group group = this.getGroupByName(groupName);
		if (group != null) {
			groupId = group.getId();
		}
		return groupId;
	}

	public void modifyGroupName(String oldGroupName, String newGroupName) {
		Group group = getGroupByName(oldGroupName);
		if (group != null) {
			// Every device's groupName is rewritten so it matches the group; then the current
			// indexes are saved.
			group.setGroupName(newGroupName);
			Device dev;
			ArrayList<Device> devList = group.getDevList();
			Iterator<Device> iterator = devList.iterator();
			while (iterator.hasNext()) {
				dev = iterator.next();
				dev.groupName = newGroupName;
			}
			this.notifyGroupChange();
		}
	}

	public void removeEmptyGroup() {
		List<Group> delList = new ArrayList<Group>();
		// Groups are collected in delList and removed after the loop, because removing from the
		// list inside a for-each would throw ConcurrentModificationException.
		for (Group group : this.gloableGroupList) {
			if (group.size() == 0) {
				// groupIndex and groupSize are counted as if the empty groups found so far were
				// already gone. The slots after the group each move down by one, and the last slot
				// is reset to "0". Example: groups [G0, G1 empty, G2, G3 empty] with positions
				// 2,0,1,3. G1 gives 2,1,3,0. G3 is then at index 2 of a list of 3, which gives
				// 2,1,0,0, so G0 and G2 keep positions 2 and 1.
				int groupIndex = this.gloableGroupList.indexOf(group) - delList.size();
				int groupSize = this.gloableGroupList.size() - delList.size();
				for (int j = groupIndex + 1; j < groupSize; j++) {
					this.setDevPosition(genGroupKey(j - 1), this.getDevPosition(genGroupKey(j)));
				}
				this.setDevPosition(genGroupKey(groupSize - 1), "0");
				delList.add(group);
				// The current group index drops by one for every empty group at or before it (its
				// place counted without the empty groups already found), and never goes below 0.
				if (groupIndex - 1 < this.curGroupIndex) {
					this.curGroupIndex = --this.curGroupIndex < 0 ? 0 : this.curGroupIndex;
				}
				this.notifyGroupChange();
			}
		}
		this.gloableGroupList.removeAll(delList);
	}

	public void deleteGroup(String id) {
		if (!TextUtils.isEmpty(id)) {
			// The loop breaks right after list.remove, which keeps the for-each from throwing
			// ConcurrentModificationException.
			for (Group group : gloableGroupList) {
				if (id.equals(group.getId())) {
					// The deleted group's devices move to the default group (id ""). If that group
					// is missing, it is created and appended before groupSize is read, so the slot
					// shift counts it.
					Group defaultGroup = getGroupById("");
					if (defaultGroup == null) {
						defaultGroup = new Group();
						defaultGroup.setId("");
						defaultGroup.setGroupName(DEFAULT_GROUP_NAME);// 默认分组名称
						gloableGroupList.add(defaultGroup);
					}
					for (Device dev : group.getDevList()) {
						dev.groupName = defaultGroup.getGroupName();
					}
					defaultGroup.getDevList().addAll(group.getDevList());
					// The old group's list is emptied so that its devices belong only to the
					// default group.
					group.getDevList().clear();
					int groupIndex = gloableGroupList.indexOf(group);
					int groupSize = gloableGroupList.size();
					for (int j = groupIndex + 1; j < groupSize; j++) {
						this.setDevPosition(genGroupKey(j - 1), this.getDevPosition(genGroupKey(j)));
					}
					this.setDevPosition(genGroupKey(groupSize - 1), "0");
					// Only a group strictly before the current one lowers the index. Deleting the
					// current group leaves the index pointing at the next group, or out of range,
					// which getCurrentGroup and getCurrentDev then handle.
					if (groupIndex < this.curGroupIndex) {
						this.curGroupIndex--;
					}
					gloableGroupList.remove(group);
					this.notifyGroupChange();
					break;
				}
			}
		}
	}

	public Device getDevByMac(String mac) {
		// Groups are searched in list order and the first match is returned; the result is null
		// for a null mac or when no device has it.
		if (mac != null) {
			for (Group group : gloableGroupList) {
				ArrayList<Device> devList = group.getDevList();
				Device devInfo;
				for (Iterator<Device> iterator = devList.iterator(); iterator.hasNext();) {
					devInfo = iterator.next();
					if (mac.equals(devInfo.mac)) {
						return devInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 改变指定Mac地址代表的设备到指定的分组
	 *
	 * @param srcGroupId
	 * @param destGroupId
	 * @param mac
	 */
	public void changeGroup(String srcGroupId, String destGroupId, String mac) {
		// srcGroupId and destGroupId must be non-null, because equals is called on them. The
		// device is removed from each group with the source id and added to each group with the
		// destination id.
		Device dev = getDevByMac(mac);
		if (dev != null) {
			for (Group group : this.gloableGroupList) {
				if (srcGroupId.equals(group.getId())) {
					int groupIndex = this.gloableGroupList.indexOf(group);
					int childIndex = Integer.parseInt(this.getDevPosition(genGroupKey(groupIndex)));
					int index = group.indexOf(dev);
					// Keeps the saved position on the same device: a device at or before it shifts
					// the position down by one, never below 0. For example, position 2 with the
					// device at index 1 moving out gives position 1.
					if (index <= childIndex) {
						childIndex = --childIndex < 0 ? 0 : childIndex;
						this.setDevPosition(genGroupKey(groupIndex), String.valueOf(childIndex));
					}
					group.removeDev(dev);
					this.notifyGroupChange();
				}
			}

			boolean isAdded = false;
			for (Group group : this.gloableGroupList) {
				if (destGroupId.equals(group.getId())) {
					dev.groupName = group.getGroupName();
					group.addDev(dev);
					isAdded = true;
					this.notifyGroupChange();
				}
			}
			// 如果目标分组是默认分组("")
			if ("".equals(destGroupId) && !isAdded) {
				Group defaultGroup = new Group();
				defaultGroup.setId("");
				defaultGroup.setGroupName(DEFAULT_GROUP_NAME);
				dev.groupName = getResources().getString(R.string.default_group_name);
				defaultGroup.addDev(dev);
				gloableGroupList.add(defaultGroup);
				this.notifyGroupChange();
			}
		}
		removeEmptyGroup();
	}

	/**
	 * 删除指定Mac地址代表的设备
	 *
	 * @param mac
	 */
	public void deleteDevByMac(String mac) {
		List<Device> delList = new ArrayList<Device>();
		Group targetGroup = null;

		for (Group group : gloableGroupList) {
			ArrayList<Device> devList = group.getDevList();
			for (Device dev : devList) {
				// Each device mac must be non-null, because equals is called on it. Removal waits
				// until after the loops to avoid ConcurrentModificationException, and the saved
				// position is adjusted as in changeGroup.
				if (dev.mac.equals(mac)) {
					int groupIndex = this.gloableGroupList.indexOf(group);
					int childIndex = Integer.parseInt(this.getDevPosition(genGroupKey(groupIndex)));
					int index = group.indexOf(dev);
					if (index <= childIndex) {
						childIndex = --childIndex < 0 ? 0 : childIndex;
						this.setDevPosition(genGroupKey(groupIndex), String.valueOf(childIndex));
					}
					delList.add(dev);
					targetGroup = group;
					break;
				}
			}// end for
		}// end for
		if (targetGroup != null) {
			targetGroup.getDevList().removeAll(delList);
			this.notifyGroupChange();
			this.removeEmptyGroup();
		}
	}

	private void notifyGroupChange() {
		// Saves only the two current indexes; the position map is written only by storeGloableInfo
		// and initGroupDevMapping.
		spUtil.saveLastAirGroupChildIndex(curGroupChildIndex);
		spUtil.saveLastAirGroupIndex(curGroupIndex);
	}

	public boolean isCurrentDev(String mac) {
		boolean result = false;
		// A null mac gives false, because equals is called on curDevMac.
		if (this.curDevMac.equals(mac)) {
			result = true;
		}
		return result;
	}

	public boolean isCurrentGroupDev(String mac) {
		boolean result = false;
		Group group = this.getCurrentGroup();
		if (group != null && group.containsDevByMac(mac)) {
			result = true;
		}
		return result;
	}

	public void release() {
		// Each device is released before the list is cleared. The sleep collections are set to
		// null, while gCloudMac and gSleepMac are only emptied, so the cloud and sleep mac helpers
		// still work afterwards.
		if (gloableGroupList != null) {
			for (Group group : gloableGroupList) {
				ArrayList<Device> devList = group.getDevList();
				for (Device devInfo : devList) {
					devInfo.release();
				}
			}
			gloableGroupList.clear();
		}
		if (temperatures != null) {
			temperatures.clear();
			temperatures = null;
		}

		if (allSleepLine != null) {
			allSleepLine.clear();
			allSleepLine = null;
		}
		if (executeSleepCurve != null) {
			executeSleepCurve.clear();
			executeSleepCurve = null;
		}
		if (allSleepLineMap != null) {
			allSleepLineMap.clear();
			allSleepLineMap = null;
		}

		if (executeSleepCurveAndMac != null) {
			executeSleepCurveAndMac.clear();
			executeSleepCurveAndMac = null;
		}

		if (mainSleepLine != null) {
			mainSleepLine.clear();
			mainSleepLine = null;
		}

		if (gCloudMac != null) {
			gCloudMac.clear();
		}

		if (gSleepMac != null) {
			gSleepMac.clear();
		}
		// Only a hint: the platform may not collect anything.
		System.gc();
	}

	public void setThisForAllDev() {
		for (Group group : gloableGroupList) {
			ArrayList<Device> devList = group.getDevList();
			for (Device device : devList) {
				device.setContext(this);
				// Records each device's wifiType under its mac; a later device with the same mac
				// overwrites the entry.
				typeIdMap.put(device.mac, device.wifiType);
			}
		}
	}

	public void setSocketForAllRmDevs(Socket socket, InputStream in, OutputStream out) {
		Log.i("RemoteSocketService", "setSocketForAllRmDevs...");
		Device devInfo;
		for (Group group : gloableGroupList) {
			ArrayList<Device> devList = group.getDevList();
			for (Iterator<Device> iterator = devList.iterator(); iterator.hasNext();) {
				devInfo = iterator.next();
				Log.i("RemoteSocketService", "NetWorkType:" + getNetworkType());
				Log.i("RemoteSocketService",
						"devInfo.isLocal & devInfo.isOnline(): " + devInfo.isLocal() + " & " + devInfo.isOnline());
				// 非虚拟用户时,离线的空调不设置远程socket
				if (devInfo.isOnline() || isVirtual) {
					Log.i("RemoteSocketService", "REMOTE_DEV_NAME:" + devInfo.nickName);
					devInfo.initSocket(socket, in, out);
				}
			}
		}
		Intent i = new Intent();
		i.setAction("com.galdarix.internet.conditioner.v2.action.REFRESH");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 查看当前设备是否可操作
	 *
	 * @return
	 */
	public boolean curDevCanOpera() {
		boolean result = false;
		Device dev = this.getCurrentDev();
		if (dev != null) {
			// False when there is no current device.
			result = dev.isCanOper();
		}
		return result;
	}

	/**
	 * 全局离线重置，并释放所有设备
	 *
	 * @param flag
	 *            true，置为离线
	 */
	public void resetAirStatus(boolean flag) {
		if (this.gloableGroupList != null) {
			for (Group group : this.gloableGroupList) {
				ArrayList<Device> devList = group.getDevList();
				for (Device devInfo : devList) {
					// With flag true, devices are marked offline first; every device is released
					// either way.
					if (flag) {
						devInfo.setOnline(false);
					}
					devInfo.release();
				}
			}
		}
	}

	/**
	 * 获取当前分组的空调mac列表
	 *
	 * @return
	 */
	public String getAllMacFromCurGroup() {
		String allMac = "";
		StringBuffer sb = new StringBuffer();
		if (!this.gloableGroupList.isEmpty()) {
			// curGroupIndex is used without a range check, so it must be a valid index. The
			// trailing comma is cut below; for example, macs a and b give "a,b".
			Group curGroup = this.gloableGroupList.get(this.curGroupIndex);
			ArrayList<Device> devList = curGroup.getDevList();
			for (Device stInfo : devList) {
				sb.append(stInfo.mac + ",");
			}
		}

		if (sb.length() > 0)
			allMac = sb.substring(0, sb.length() - 1);

		return allMac;
	}

	/**
	 * 获取所有分组信息中的mac
	 *
	 * @return
	 */
	public String getAllMac() {
		String stInfo = "";
		StringBuffer sb = new StringBuffer("");
		// Empty macs are skipped but the trailing comma is kept, so a and b give "a,b,"; with no
		// macs the result is "".
		for (Group group : this.gloableGroupList) {
			ArrayList<Device> list = group.getDevList();
			for (Device st : list) {
				if (!TextUtils.isEmpty(st.mac)) {
					sb.append(st.mac + ",");
				}
			}
		}
		stInfo += sb;
		return stInfo;
	}

	/**
	 * 获取所有分组中空调的mac，以逗号分隔，例如 "a,b"
	 *
	 * @return
	 */
	public String getAllACMac() {
		// Purifiers and empty macs are skipped; no trailing comma.
		StringBuffer sb = new StringBuffer("");
		for (Group group : this.gloableGroupList) {
			ArrayList<Device> list = group.getDevList();
			for (Device st : list) {
				if (st.getType() == Device.DevType.AC && !TextUtils.isEmpty(st.mac)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(st.mac);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 图表数字使用的字体，首次调用时创建
	 */
	public Typeface getTypeface() {
		if (chartTypeface == null) {
			chartTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		}
		return chartTypeface;
	}

	public boolean isInCloud(String mac) {
		Log.i(TAG, "gCloudMac: " + this.gCloudMac);
		System.out.println(mac + "," + this.gCloudMac.toString() + ("flag=" + this.gCloudMac.contains(mac)));
		if (this.gCloudMac != null) {
			Log.i(TAG, "gCloudMac.contains(mac): " + this.gCloudMac.contains(mac));
		}
		// True only when the mac is in the cloud list.
		return this.gCloudMac != null && this.gCloudMac.contains(mac) ? true : false;
	}

	public boolean isInSleep(String mac) {
		return this.gSleepMac != null && this.gSleepMac.contains(mac) ? true : false;
	}

	public void addCloudMac(String mac) {
		if (this.gCloudMac != null) {
			// Removing the mac from both lists first keeps it once in the cloud list only and
			// moves it to the end; addSleepMac does the same the other way round.
			this.gCloudMac.remove(mac);
			this.gSleepMac.remove(mac);
			this.gCloudMac.add(mac);
		}
	}

	public void removeCloudMac(String mac) {
		if (this.gCloudMac != null)
			this.gCloudMac.remove(mac);
	}

	public void addSleepMac(String mac) {
		Log.i(TAG, "addSleepMac:" + mac);
		if (this.gSleepMac != null) {
			this.gSleepMac.remove(mac);
			this.gCloudMac.remove(mac);
			this.gSleepMac.add(mac);
		}
	}

	public void removeSleepMac(String mac) {
		if (this.gSleepMac != null)
			this.gSleepMac.remove(mac);
	}

	public int getChildCount() {
		int total = 0;
		// Total number of devices across all groups.
		for (Group group : gloableGroupList) {
			total += group.size();
		}
		return total;
	}

	public void setGloableList(ArrayList<Group> groupList) {
		// The caller's list is stored as it is, not copied, and every device in it is then linked
		// to this context.
		gloableGroupList = groupList;
		setThisForAllDev();
	}

	public void startRemoteSocketService(String msg) {
		// msg is only logged. loginInfo must be non-null, because its IP is put into the intent
		// extra.
		Log.i(TAG, "startRemoteSocketService method is called with msg：" + msg);
		Intent intent = new Intent(this, RemoteSocketService.class);
		intent.putExtra("com.galdarix.extra.REMOTE_IP", this.loginInfo.getIp());
		startService(intent);
	}

	public void startLocalSearchService() {
		Intent intent = new Intent(AppContext.this, LocalSearchSocketService.class);
		startService(intent);
	}

	public void stoptLocalSearchService() {
		Intent intent = new Intent(AppContext.this, LocalSearchSocketService.class);
		stopService(intent);
	}

	public void startLocalCheckTimer() {
		if (this.localCheckTimer != null) {
			this.localCheckTimer.cancel();
		}
		this.localCheckTimer = new Timer();
		// The first run comes after 10 ms, then every 20000 ms (60 * 1000 / 3). Each run restarts
		// the local search service from the timer's background thread.
		this.localCheckTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "app-startLocalCheckTimer-check");
				startLocalSearchService();
			}
		}, 10, 60 * 1000 / 3);
	}

	public void cancelLocalCheckTimer() {
		if (this.localCheckTimer != null) {
			// The search service is stopped only when a timer has been created.
			this.stoptLocalSearchService();
			this.localCheckTimer.cancel();
		}
	}

	public void saveObject2Prefs(String key, Object object) {
		spUtil.saveSerializableObj(key, object);
	}

	public Object getObjectFromPrefs(String key) {
		return spUtil.getSerializableObj(key);
	}

	public boolean isChinese() {
		boolean result = false;
		// True for the country codes CN and TW in any case.
		String local = Locale.getDefault().getCountry();
		if (local != null) {
			if (local.equalsIgnoreCase("cn") || local.equalsIgnoreCase("tw")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取当前APP显示的语言
	 * 
	 * @return enus-英文、zhcn-中文、RU-俄文、Italy-意大利文、FR-法文、SP-西班牙文
	 * 
	 */
	public String getLanguage() {
		// Maps the default locale language to the code used here; for example, "fr" gives "FR",
		// and any language not listed, such as "de", gives "enus".
		String local = Locale.getDefault().getLanguage();
		String language = "enus";
		if (local != null) {
			if ("en".equalsIgnoreCase(local)) {
				language = "enus";
			} else if ("zh".equalsIgnoreCase(local)) {
				language = "zhcn";
			} else if ("it".equalsIgnoreCase(local)) {
				language = "Italy";
			} else if ("fr".equalsIgnoreCase(local)) {
				language = "FR";
			} else if ("ru".equalsIgnoreCase(local)) {
				language = "RU";
			} else if ("es".equalsIgnoreCase(local)) {
				// Spanish
				language = "SP";
			}
		}
		return language;
	}

	/**
	 * 获取本地语言
	 * 
	 * @return
	 */
	public String getLocalLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public boolean isChinese(String local) {
		boolean result = false;
		// local must be non-null, because equalsIgnoreCase is called on it.
		if (local.equalsIgnoreCase("cn") || local.equalsIgnoreCase("tw")) {
			result = true;
		}
		return result;
	}

	public boolean checkIfAcOnline(Context context) {
		boolean isOnline = false;
		// With no network, the settings dialog is shown when a context is given, and the result is
		// false. Otherwise the result is true only when the current device is both operable and
		// online.
		if (!isNetworkConnected()) {
			if (context != null) {
				showNetworkSelectDialog(context);
			}
		} else {
			Device devInfo = getCurrentDev();
			if (devInfo != null) {
				if (devInfo.isCanOper() && devInfo.isOnline()) {
					isOnline = true;
				}
			}
		}
		return isOnline;
	}
}
