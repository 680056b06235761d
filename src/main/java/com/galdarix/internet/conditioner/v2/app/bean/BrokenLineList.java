/*
 * Groups one device's chart series with its search date, mac, name and the used time and electric
 * strings shown as text.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;
import java.util.Date;

public class BrokenLineList extends Base{
	public ArrayList<BrokenLineBean> lines = new ArrayList<BrokenLineBean>();

	public Date searchTime;

	public String mac;
	public String devName;
	public String electric;
	public String usedtime;

	public String toString() {
		return lines.toString();
	}
	
}
