/*
 * Holds a single temperature sample with its time string, and toString prints both.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class ChartTempBean extends Entity{
	
	public String chartTime;//温度出现时间
	
	public float chartTemp;//温度

	public String toString(){
		return "{chartTime=" + chartTime + " ,chartTemp" + chartTemp + "}";
	}
}
