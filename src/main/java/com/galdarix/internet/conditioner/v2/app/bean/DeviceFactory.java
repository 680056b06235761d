/*
 * Returns a Purifier when wifiType equals Purifier.wifiType, and an AC for any other value,
 * including null.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * 制造设备的工厂
 * 
 */
public class DeviceFactory {
	public static Device getDevice(String wifiType){

		return Purifier.wifiType.equals(wifiType)?new Purifier():new AC(); 
	}
}
