/*
 * The whole chart response: a pmMark score, one BrokenLineList per device, a description, error
 * strings and timeType, which is passed to the charts.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class ChartDataBean extends Base {
	
	public float pmMark;
	public ArrayList<BrokenLineList> brokenLineList = new ArrayList<BrokenLineList>();

	public String dev_description;

	public String error;
	public String error_info;
	public int timeType;

	public String toString() {
		return brokenLineList.toString();
	}
}
