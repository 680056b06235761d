/*
 * One energy reading made of a date string, a float value and a time string; toString joins the
 * three with labels and no separators.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class EnergyItem extends Base {
	public String date;
	public float value;
	public String time;
	
	
	public EnergyItem() {
		super();
	}
	
	public EnergyItem(String date, float value, String time) {
		super();
		this.date = date;
		this.value = value;
		this.time = time;
	}

	@Override
	public String toString() {
		return "date: " + date + "value: " +  value + "time:" +time;
	}
	
}
