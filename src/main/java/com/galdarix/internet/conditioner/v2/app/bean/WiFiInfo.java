package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * State of the current Wi-Fi connection, filled by WiFiUtil.
 */
public class WiFiInfo extends Base {

	private static final long serialVersionUID = 1L;

	private String ip;
	private String mac;
	private int netWorkid;
	private String ssid;
	private int speed;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNetWorkid(int netWorkid) {
		this.netWorkid = netWorkid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * Link speed in Mbps.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

}
