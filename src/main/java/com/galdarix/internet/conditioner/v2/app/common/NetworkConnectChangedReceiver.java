/*
 * Listens for Wi-Fi and connectivity broadcasts, logs each state change and fires app-local
 * broadcasts when Wi-Fi becomes usable. onReceive compares the action against three system actions
 * in turn, and since they differ one intent runs at most one branch. The Wi-Fi-enabled state and a
 * connected Wi-Fi network both call the helper, which reads the current SSID and may send two
 * local broadcasts: one for a fixed SSID and one when it matches the last configured SSID kept on
 * the application object.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.itotem.loghandler.Log;

/**
 * 是否连接网络监听
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkConnectChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

			// A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it is logged as
			// disabling; WIFI_STATE_UNKNOWN matches no case and is ignored.
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
			case WifiManager.WIFI_STATE_DISABLING:
				Log.e(TAG, "WIFI_STATE_DISABLING");
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				Log.e(TAG, "WIFI_STATE_DISABLED");
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				Log.e(TAG, "WIFI_STATE_ENABLING");
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				Log.e(TAG, "WIFI_STATE_ENABLED");
				// The radio being on does not mean it has joined a network, so this call can end
				// with no broadcast if the current SSID does not match.
				broadcastHaierUacConnected(context);
				break;
			}
		}
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				// Only CONNECTED triggers the helper; every other state is just logged below.
				boolean isConnected = state == State.CONNECTED;// 当然，这边可以更精确的确定状态
				if (isConnected) {
					Log.e(TAG, "CONNECTED");
					String typeName = networkInfo.getTypeName(); // 判断是否是WIFI连接
					// The type name is matched case-insensitively, so "WIFI" lowercases to "wifi"
					// and passes, while a mobile type name does not.
					if (typeName.toLowerCase().contains("wifi")) {
						broadcastHaierUacConnected(context);
					}
				} else {
					switch (state) {
					case CONNECTING:
						Log.e(TAG, "CONNECTING");
						break;
					case DISCONNECTING:
						Log.e(TAG, "DISCONNECTING");
						break;
					case DISCONNECTED:
						Log.e(TAG, "DISCONNECTED");
						break;
					case SUSPENDED:
						Log.e(TAG, "SUSPENDED");
						break;
					case UNKNOWN:
						Log.e(TAG, "UNKNOWN");
						break;
					default:
						break;
					}
				}
			}
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			// This branch only logs the network details and sends nothing.
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				String s = "info.getTypeName() : " + info.getTypeName() + "\n";
				s += "getSubtypeName() : " + info.getSubtypeName() + "\n";
				s += "getState() : " + info.getState() + "\n";
				s += "getDetailedState() : " + info.getDetailedState().name() + "\n";
				s += "getDetailedState() : " + info.getExtraInfo() + "\n";
				s += "getType() : " + info.getType();
				Log.e(TAG, s);
			}
		}
	}

	/**
	 * The two checks are independent, so one call can send both broadcasts when the current SSID
	 * satisfies both.
	 */
	private void broadcastHaierUacConnected(Context context) {
		WifiInfo currentConnectedWifiInfo;
		String lastConfiguredWifiSsid = null;

		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		currentConnectedWifiInfo = mWifiAdmin.getWifiInfo();
		Log.i(TAG, "info.getSSID(): " + (currentConnectedWifiInfo != null ? currentConnectedWifiInfo.getSSID() : null));
		// SSID 可能带引号，比较前去掉
		if (currentConnectedWifiInfo != null && currentConnectedWifiInfo.getSSID() != null
				&& "Haier-uAC".equals(currentConnectedWifiInfo.getSSID().replaceAll("\"", ""))) {
			// Only receivers registered with LocalBroadcastManager in this process get this
			// intent.
			Intent intent2 = new Intent("com.galdarix.internet.conditioner.v2.action.HAIER_UAC_CONNECTED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
		}

		// The application context must be an AppContext, or this cast throws.
		lastConfiguredWifiSsid = ((AppContext) context.getApplicationContext()).lastConfiguredWifiSsid;
		// Compares the raw SSID, quotes included, so the stored value must be in the same form
		// getSSID returns.
		if (currentConnectedWifiInfo != null && lastConfiguredWifiSsid != null
				&& lastConfiguredWifiSsid.equals(currentConnectedWifiInfo.getSSID())) {
			Intent intent2 = new Intent("com.galdarix.internet.conditioner.v2.action.LAST_WIFI_CONNECTED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
		}
	}

}
