/*
 * Device list entry; toString runs its labels together without separators and leaves out mac.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class Dev extends Entity {
	//名称、mac、类别、地点
	public String name;
	public String mac;
	public String wifiType;
	public String city;
	public String groupName;
	public String groupId;

	public Dev() {

	}

	@Override
	public String toString() {
		return "name: " + name + "wifiType:" + wifiType
				+ "city:" + city + "groupName:" + groupName
				+ "groupId: " + groupId;
	}
}
