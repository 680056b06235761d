/*
 * Group name with its devices; the list is created in the constructor, so addDev works right away.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class DevBind extends Entity {
	public String groupName;
	public ArrayList<Dev> devs;

	public DevBind() {
		devs = new ArrayList<Dev>();
	}
	
	public void addDev(Dev dev) {
		devs.add(dev);
	}
}
