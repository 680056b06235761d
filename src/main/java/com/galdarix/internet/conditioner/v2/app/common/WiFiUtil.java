/*
 * Reads the current Wi-Fi connection from a WifiManager into a WiFiInfo bean, turning the packed
 * integer IP address into dotted text.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.internet.conditioner.v2.app.bean.WiFiInfo;
import com.itotem.loghandler.Log;

/**
 * wifi操作类
 */
public class WiFiUtil {

	private static String LOG = "WifiUtil";

	public static WiFiInfo getWifiInfo(WifiManager wifi) {

		WifiInfo info = wifi.getConnectionInfo();

		int ipvalue = info.getIpAddress();
		String mac = info.getMacAddress();
		String ip = intToIp(ipvalue);

		int state = wifi.getWifiState();
		// The Wi-Fi state is only logged; the connection info is read and returned whatever the
		// state is.
		if (state == WifiManager.WIFI_STATE_ENABLED) {
			Log.e(LOG, "getWifiInfo() WIFI_STATE_ENABLED");
		}
		String ssid = info.getSSID();
		int netWorkid = info.getNetworkId();

		int speed = info.getLinkSpeed();

		WiFiInfo wifiInfo = new WiFiInfo();
		wifiInfo.setIp(ip);
		wifiInfo.setMac(mac);
		wifiInfo.setNetWorkid(netWorkid);
		wifiInfo.setSsid(ssid);
		wifiInfo.setSpeed(speed);

		return wifiInfo;

	}

	/**
	 * int 转ip地址
	 */
	private static String intToIp(int ip) {

		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

}
