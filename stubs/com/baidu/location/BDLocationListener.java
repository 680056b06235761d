/*
 * Stand-in for the location SDK interface com.baidu.location.BDLocationListener: receives the
 * fixes of LocationClient on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
