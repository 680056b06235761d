/*
 * Holds a single PM sample together with its time string.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class ChartPmBean extends Entity{
	
	public String chartTime;//pm出现时间
	
	public float chartPm;//浓度

}
