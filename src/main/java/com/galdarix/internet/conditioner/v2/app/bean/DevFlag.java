/*
 * Plain pair of a device's IP and MAC strings that extends no bean base.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class DevFlag {
	public String mac;
	public String ip;

	public DevFlag() {

	}

	@Override
	public String toString() {
		return "ip: " + ip + "mac: " + mac;
	}
}
