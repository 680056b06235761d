/*
 * Holds a feedback response: an error code, its message and the list of feedback entries, set
 * through the constructor or directly.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class FeedBack extends Entity {
	public String error;
	public String error_info;
	public ArrayList<FeedBackItem> message_info_list;
	
	public FeedBack (){
		
	}
	
	public FeedBack(String error, String info, ArrayList<FeedBackItem> item) {
		super();
		this.error = error;
		this.error_info = info;
		this.message_info_list = item;
	}



	
}
