/*
 * Holds an energy response: an error code, its message and the list of energy readings, set
 * through the constructor or directly.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class Energy extends Entity {
	public String error ;
	public String error_info;
	public ArrayList<EnergyItem> energyItems;
	public Energy(){
		
	}
	public Energy(String error, String info, ArrayList<EnergyItem> energyItems) {
		super();
		this.error = error;
		this.error_info = info;
		this.energyItems = energyItems;
	}
	
}
