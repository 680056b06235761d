/*
 * Helpers around device settings and device identity. They give intents that open the system
 * wireless or location settings, and a dialog that sends the user to the wireless settings when no
 * network is available. getPhoneId returns the telephony device id, falling back to the Wi-Fi MAC
 * address and then to a fixed placeholder string.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.itotem.loghandler.Log;

public class SettingHandle {

	private static final String TAG = "SettingHandle";

	/**
	 * Static, unlike openPositionAndSecurity, which needs an instance.
	 */
	public static Intent openNetworkSettingActivity() {
		Intent mIntent = new Intent("android.settings.WIRELESS_SETTINGS");
		return mIntent;

	}

	public Intent openPositionAndSecurity() {

		Intent mIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		return mIntent;

	}

	/**
	 * Any exception from building or showing the dialog is swallowed, so nothing is shown and the
	 * caller carries on.
	 */
	public static void showNotConnectDialog(final Context context) {
		/*
		 * 提醒用户开启网络,点击后跳转到当前手机网络设置界面进行操作
		 */
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("没有可用网络");
			builder.setMessage("没有可用网络，请开启GPRS或WIFI");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(openNetworkSettingActivity());
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null only when there is no TelephonyManager; otherwise the result is the device id,
	 * the MAC address or the placeholder.
	 */
	public static String getPhoneId(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager == null) {
			Log.w(TAG, "No IMEI.");
			return null;
		}
		String str = phoneManager.getDeviceId();
		// A null or empty device id triggers the MAC fallback.
		if (TextUtils.isEmpty(str)) {
			Log.w(TAG, "No IMEI.str = " + str);
			str = getMac(context);
			if (str == null) {
				Log.w(TAG, "Failed to take mac as IMEI.");
				str = "unkonwn";
			}
		}

		Log.e("SettingHandle", "deviceId:" + str);
		return str;
	}

	/**
	 * Returns null when the MAC is unavailable or any exception is caught while reading it, for
	 * example a missing permission or a null service.
	 */
	private static String getMac(Context context) {
		String macAddress = null;
		try {
			WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
			macAddress = localWifiInfo.getMacAddress();
			Log.v("SettingHandle", "mac:" + macAddress);
		} catch (Exception e) {
			Log.i("SettingHandle", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
		}
		return macAddress;
	}

}
