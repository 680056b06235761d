package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.itotem.loghandler.Log;

import java.util.List;

/**
 * Thin helper over WifiManager used while binding a device: it switches the phone onto the
 * device's own access point and back to the network it was on before.
 * <p>
 * SSIDs are compared without the surrounding quotes that WifiInfo and WifiConfiguration put
 * around them, so "Haier-uAC" and "\"Haier-uAC\"" name the same network.
 */
public class WifiAdmin {

	private static final String TAG = "WifiAdmin";

	private WifiManager mWifiManager;
	/** The connection as it was when this helper was made. */
	private WifiInfo mWifiInfo;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * The connection read when this helper was made.
	 */
	public WifiInfo getWifiInfo() {
		return mWifiInfo;
	}

	/**
	 * The connection as it is now.
	 */
	public WifiInfo getCurrentWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}

	/**
	 * One of the WifiManager.WIFI_STATE_* values.
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	@SuppressWarnings("deprecation")
	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * True when the latest scan saw a network with this SSID.
	 */
	public boolean hasSsid(String ssid) {
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null || ssid == null) {
			return false;
		}
		String wanted = unquote(ssid);
		for (ScanResult result : results) {
			if (wanted.equals(unquote(result.SSID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the network and connects to it, leaving the other saved networks enabled.
	 */
	@SuppressWarnings("deprecation")
	public boolean addNetWork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		if (netId < 0) {
			Log.e(TAG, "addNetwork failed for " + config.SSID);
			return false;
		}
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
		Log.i(TAG, "addNetWork " + config.SSID + " id " + netId + " enabled " + enabled);
		return enabled;
	}

	@SuppressWarnings("deprecation")
	public void removeWifiConfig(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.removeNetwork(netId);
		mWifiManager.saveConfiguration();
	}

	/**
	 * Rejoins a saved network, given its SSID as WifiInfo.getSSID() reports it (quoted or not).
	 * Returns false when no saved network has that SSID.
	 */
	@SuppressWarnings("deprecation")
	public boolean connetionConfiguration(String ssid) {
		WifiConfiguration config = findConfiguration(ssid);
		if (config == null) {
			Log.w(TAG, "no saved network " + ssid);
			return false;
		}
		boolean enabled = mWifiManager.enableNetwork(config.networkId, true);
		mWifiManager.reconnect();
		// enableNetwork(id, true) disables every other saved network; they are enabled again so
		// the phone may still fall back to them later.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (c.networkId != config.networkId) {
					mWifiManager.enableNetwork(c.networkId, false);
				}
			}
		}
		return enabled;
	}

	/**
	 * Drops the current connection. With disableCurrent the network is also disabled, so the
	 * phone does not join it again by itself.
	 */
	@SuppressWarnings("deprecation")
	public void disconnect(boolean disableCurrent) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (disableCurrent && info != null && info.getNetworkId() >= 0) {
			mWifiManager.disableNetwork(info.getNetworkId());
		}
		mWifiManager.disconnect();
	}

	/**
	 * The saved configuration with this SSID, or an empty one (SSID null, networkId -1) when there
	 * is none.
	 */
	public WifiConfiguration getWifiConfiguration(String ssid) {
		WifiConfiguration config = findConfiguration(ssid);
		return config != null ? config : new WifiConfiguration();
	}

	@SuppressWarnings("deprecation")
	private WifiConfiguration findConfiguration(String ssid) {
		if (ssid == null) {
			return null;
		}
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		String wanted = unquote(ssid);
		for (WifiConfiguration c : configs) {
			if (c.SSID != null && wanted.equals(unquote(c.SSID))) {
				return c;
			}
		}
		return null;
	}

	private static String unquote(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
