/*
 * Holds a street, a coordinate string and a flag, which toString prints together.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class LocationBean extends  Entity{

	public String street;
	
	public String coord;
	
	public boolean flag;
	
	@Override
	public String toString(){
		return "[street=" + street+ " ,coord=" + coord + " , " +flag+ "]";
	}
}
