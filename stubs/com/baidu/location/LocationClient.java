/*
 * Stand-in for the location SDK class com.baidu.location.LocationClient. The SDK's location
 * service (cell/Wi-Fi lookup on its servers, reverse geocoding) is not available, so fixes come
 * from a source that can be set:
 * - setLocationSource(BDLocation): the fix every client reports from then on (a run or test
 *   places the phone with it; null goes back to the default);
 * - default: Android's LocationManager last known location (GPS, network or passive provider,
 *   newest first) for latitude/longitude (as Android gives them, not converted to the
 *   coordinate type of the option), with no address (city, district, street null), since
 *   there is no geocoder here; with no last known location, an empty fix (coordinates
 *   BDLocation.UNKNOWN_COORDINATE, no address).
 * requestLocation() on a started client delivers one fix, and while started a LocationClientOption
 * scanSpan of 1000 ms or more repeats it every scanSpan ms. Fixes go to the registered listeners
 * on the main thread. stop() ends delivery.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static volatile BDLocation locationSource;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix.copy());
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/** Sets the fix that all clients report (see the top of this file); null restores the default. */
	public static void setLocationSource(BDLocation location) {
		locationSource = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** Asks for a fix; it arrives on the main thread if the client is started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}

	private BDLocation currentFix() {
		BDLocation source = locationSource;
		if (source != null) {
			return source;
		}
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
				Location l = null;
				try {
					l = lm.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					// No location permission: no last known location.
				} catch (IllegalArgumentException e) {
					// A provider this device lacks.
				}
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		}
		if (best == null) {
			return new BDLocation();
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), null, null, null);
	}
}
