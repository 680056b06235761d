/*
 * Holds a single humidity sample together with its time string.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class ChartHumBean extends Entity{
	
	public String chartTime;//湿度出现时间
	
	public float chartHum;//湿度

}
