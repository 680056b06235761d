/*
 * Stand-in for the location SDK class com.baidu.location.LocationClientOption: the request
 * options of LocationClient. Only scanSpan changes what the stand-in client does (a span of
 * 1000 ms or more repeats the fix every span ms while started); the rest is kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	String serviceName;
	String addrType;
	int scanSpan;
	boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
