package com.galdarix.internet.conditioner.v2.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's Wi-Fi as Android runs it, for the binding tests: Robolectric's WifiManager joins a
 * network on reconnect/connect; this also sends the sticky broadcasts Android sends once the phone
 * is on the new network (NETWORK_STATE_CHANGED and CONNECTIVITY_ACTION, Wi-Fi connected), on the
 * main thread, as the system would after the join.
 */
@Implements(WifiManager.class)
public class ShadowPhoneWifi extends ShadowWifiManager {

	@Override
	@Implementation
	protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
		super.connect(config, listener);
		new Handler(Looper.getMainLooper()).post(ShadowPhoneWifi::broadcastConnected);
	}

	private static void broadcastConnected() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Android names the type; the receivers read it.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		Context app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/** Wi-Fi on, the phone on its saved network home (WPA), and these networks in range. */
	public static WifiManager phoneOn(String home, String... inRange) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + home + "\"";
		config.preSharedKey = "\"homepass\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifi.enableNetwork(wifi.addNetwork(config), true);
		wifi.reconnect();
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(ShadowScanResult.newInstance(home, "00:11:22:33:44:00", "[WPA2-PSK-CCMP][ESS]", -50, 2412));
		int i = 1;
		for (String ssid : inRange) {
			scan.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:0" + i++, "[ESS]", -40, 2437));
		}
		shadowOf(wifi).setScanResults(scan);
		return wifi;
	}
}
