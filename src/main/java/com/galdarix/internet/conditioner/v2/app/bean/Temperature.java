/*
 * Pairs a time string with a boxed temperature that may be null; toString prints both.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class Temperature {

	public Integer temperature;
	public String time;

	public Temperature(String time, Integer t) {
		this.time = time;
		this.temperature = t;
	}

	@Override
	public String toString() {
		return "Temperature [time=" + time + ", temperature=" + temperature
				+ "]";
	}

}
