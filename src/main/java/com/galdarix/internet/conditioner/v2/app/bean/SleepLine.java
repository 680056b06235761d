package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.List;

/**
 * A sleep curve. data is "HH:mm,temp,HH:mm,temp,...", week the days it runs ("1,3,7", 1 is
 * Monday), time the point of the curve the device is executing now ("HH:mm"). temperatures is the
 * curve as drawn, padded to half-hour points.
 * <p>
 * equals/hashCode stay identity-based: the parsers put a fresh curve into a HashMap as a key
 * before its fields are read.
 */
public class SleepLine extends Entity {

	private static final long serialVersionUID = 1L;

	public boolean isExecute;
	public boolean isSystemSleepLine;

	private String name;
	private String data;
	private String week;
	private String time;
	// Temperature is not Serializable, and the points can be rebuilt from data.
	private transient List<Temperature> temperatures;

	public SleepLine() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Temperature> getTemperatures() {
		return temperatures;
	}

	public void setTemperatures(List<Temperature> temperatures) {
		this.temperatures = temperatures;
	}

}
