/*
 * Gathers the app-wide constant values that other classes read: command heads grouped by device
 * kind, preference keys, broadcast action and extra keys, sentinel values and a shared date
 * format. Nothing here has behaviour. Command heads, type codes and action strings are matched by
 * exact text, so changing any value means matching it everywhere it is sent or compared.
 */
package com.galdarix.internet.conditioner.v2.app;

import java.text.SimpleDateFormat;

public class Constants {

	public static final boolean APK_IS_OFFICIAL = true;

	/**
	 * Formats to minute precision with a 24-hour clock and the year first, so texts of equal
	 * length sort in time order.
	 */
	public static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Eight-digit type codes used with timing; they are compared as strings, so the leading zeros
	 * are part of the value.
	 */
	public static final String TIMING_AC_TYPE = "00000002";
	public static final String TIMING_BAC_TYPE = "00000006";
	public static final String TIMING_PUR_TYPE = "00000033";

	/**
	 * Sentinel for an invalid SN; it is negative, so it stays apart from any non-negative index or
	 * count.
	 */
	public static final int INVALID_SN = -1000;
	/**
	 * Upper bound on the members of one group.
	 */
	public static final int MAX_GROUP_SIZE = 16;

	/**
	 * Twelve hex characters, the same shape as a MAC written without separators; the two virtual
	 * values differ only in the last character, so compare all twelve.
	 */
	public static final String VIRTUAL_AC_MAC = "FFFFFFFFFFFF";
	public static final String VIRTUAL_PUR_MAC = "FFFFFFFFFFF1";

	public static final String WARN_MSG_PREFIX = "w_";
	public static final int SOCKET_PROTOCAL_ALARM_HEAD_SIZE = 5;

	public final static String EXTRA_DEV_WARN = "com.galdarix.extra.DEV_WARN";

	public final static String CONFIG_AC_HOTSPOT_NAME = "Haier-uAC";

	/**
	 * Command heads for AC devices. CMD_TIMING is a plain word rather than a code and equals
	 * CmdHeadPurifier.CMD_CP_TIMING, so the value alone cannot tell the two device kinds apart.
	 */
	public static class CmdHeadAC {

		public static final String CMD_CLIENT_KEEP_ALIVE = "20e0ZW";

		public static final String CMD_SEARCHALL = "60e0ZZ";

		public static final String CMD_HUMI = "20e00e";

		public static final String CMD_TEMP = "20e002";

		public static final String CMD_MODE = "20e007";

		public static final String CMD_CLOSE = "30e001";

		public static final String CMD_SWITCH = "20e001";

		public static final String CMD_OPEN = "30e002";

		public static final String CMD_WIND = "20e004";

		public static final String CMD_STOPWARN = "20e0ZX";

		public static final String CMD_FORMAL = "20e009";

		public static final String CMD_SELFCLEAN = "20e00a";

		public static final String CMD_HEATING = "20e00b";

		public static final String CMD_HEALTH = "20e00c";

		public static final String CMD_OXYGEN = "20e00d";

		public static final String CMD_LREXHAUST = "20e006";

		public static final String CMD_TBEXHAUST = "20e005";

		public static final String CMD_MOVING = "20e00q";

		public static final String CMD_ELECLOCK = "20e00o";

		public static final String CMD_ENV_TEMP = "60e003";

		public static final String CMD_TIMING = "timing";

	}

	/**
	 * Purifier command heads. The keep-alive, stop-warn and search-all heads end in the same two
	 * characters as the AC ones but start with four zeros, so compare the full head and not just
	 * its end.
	 */
	public static class CmdHeadPurifier {

		public static final String CMD_CP_OPEN = "221001";

		public static final String CMD_CP_CUR_TEMP = "621001";

		public static final String CMD_CP_CUR_SHIDU = "621002";

		public static final String CMD_CP_CLOSE = "221002";

		public static final String CMD_CP_KAIJI_TIME = "621003";

		public static final String CMD_CP_GUANJI_TIME = "621004";

		public static final String CMD_CP_WORK_MODE = "621005";

		public static final String CMD_CP_LVWANG_REPLACE = "621006";

		public static final String CMD_CP_AIR_QUALITY = "621007";

		public static final String CMD_CP_TIME_CLOSE = "221003";

		public static final String CMD_CP_TONGSUO_CLOSE = "221004";

		public static final String CMD_CP_TONGSUO_OPEN = "221005";

		public static final String CMD_CP_JIASHI_CLOSE = "221006";

		public static final String CMD_CP_JIASHI_OPEN = "221007";

		public static final String CMD_CP_XIANGFEN = "221008";

		public static final String CMD_CP_DAOBAN = "221009";

		public static final String CMD_CP_SET_TEMP = "22100c";

		public static final String CMD_CP_MODE = "22100b";

		public static final String CMD_CP_WIND = "22100a";

		public static final String CMD_CP_CLIENT_KEEP_ALIVE = "0000ZW";

		public static final String CMD_CP_STOPWARN = "0000ZX";

		public static final String CMD_CP_QUERY_SEARCHALL = "0000ZZ";

		public static final String CMD_CP_TIMING = "timing";

	}

	/**
	 * Keys for stored preferences; renaming one leaves any data stored under the old key unread.
	 */
	public static class PrefsKeys {
		public static final String PREFS_KEY_USER = "prefs_key_user";
		public static final String PREFS_KEY_TYEP_ID_MAP = "prefs_key_tyep_id_map";
		public static final String PREFS_KEY_GROUP_DEV_MAP = "prefs_key_group_dev_map";
		public static final String PREFS_KEY_LOGIN_INFO = "prefs_key_login_info";
	}

	/**
	 * Each action is the package name plus ".action." plus a suffix. Receivers must register the
	 * exact string, including the timing action, whose suffix repeats BROADCAST_ACTION_.
	 */
	public static final String BROADCAST_ACTION_ACTIVITY_FINISH = "com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH";
	public static final String BROADCAST_ACTION_LAST_WIFI_CONNECTED = "com.galdarix.internet.conditioner.v2.action.LAST_WIFI_CONNECTED";
	public static final String BROADCAST_ACTION_HAIER_UAC_CONNECTED = "com.galdarix.internet.conditioner.v2.action.HAIER_UAC_CONNECTED";
	public static final String BROADCAST_ACTION_LOCAL_SOCKET_BUILD_SUCCESS = "com.galdarix.internet.conditioner.v2.action.LOCAL_SOCKET_BUILD_SUCCESS";
	public static final String BROADCAST_ACTION_REFRESH = "com.galdarix.internet.conditioner.v2.action.REFRESH";
	public static final String BROADCAST_ACTION_PROTOCAL_CMD_EXE_RESULT = "com.galdarix.internet.conditioner.v2.action.PROTOCAL_CMD_EXE_RESULT";
	public static final String BROADCAST_ACTION_PROTOCAL_MESSAGE = "com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE";
	public static final String BROADCAST_ACTION_DATA_SYNC = "com.galdarix.internet.conditioner.v2.action.DATA_SYNC";
	public static final String BROADCAST_ACTION_REMOTE_SOCKET_RECONNECTED = "com.galdarix.internet.conditioner.v2.action.REMOTE_SOCKET_RECONNECTED";
	public static final String BROADCAST_ACTION_TIMING_STATUS_CHANGE = "com.galdarix.internet.conditioner.v2.action.BROADCAST_ACTION_TIMING_STATUS_CHANGE";
	public static final String EXTRA_BUSINESS_MESSAGE = "com.galdarix.extra.BUSINESS_MESSAGE";

	
	public static final String EXTRA_DEV_STATUS ="com.galdarix.extra.DEV_STATUS";
	public static final String EXTRA_REMOTE_IP ="com.galdarix.extra.REMOTE_IP";
	public static final String EXTRA_TIMING_MAC = "com.galdarix.extra.EXTRA_TIMING_MAC";
	public static final String EXTRA_TIMING_STATUS = "com.galdarix.extra.EXTRA_TIMING_STATUS";

	/**
	 * Login type values; the two must stay distinct.
	 */
	public static final int LOGIN_TYPE_NAT = 0;
	public static final int LOGIN_TYPE_VIRTUAL = 1;

	public static class APPEXTRA {
		public static final String EXTRA_BOUND_TYPE = "extra_bound_type";
	}
}
