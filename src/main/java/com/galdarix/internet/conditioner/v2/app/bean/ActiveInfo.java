/*
 * Entity bean carrying two public strings, a time value and a MAC address.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class ActiveInfo extends Entity {
	public String time;
	public String mac;

	public ActiveInfo() {

	}

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String argument = args[i];

		}
	}
}
