/*
 * One feedback entry with id, text, integer flag, creation date and picture list. The full
 * constructor maps id to suggestion_id, content to message_info and pic_url to picList, storing
 * the list reference as given.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class FeedBackItem extends Base {
	public String suggestion_id;
	public String message_info;
	public int flag;
	public String createdate;
	public ArrayList<String> picList;

	public FeedBackItem() {
		
	}
	
	public FeedBackItem(String id, String content, int flag, String date, ArrayList<String> pic_url) {
		super();
		this.suggestion_id = id;
		this.message_info = content;
		this.flag = flag;
		this.createdate = date;
		this.picList = pic_url;
	}

	@Override
	public String toString() {
		return "suggestion_id: " + suggestion_id + "message_info: " +  message_info + "flag:" +flag +
				"createdate:" + createdate + "pic_url:" + picList;
	}
	
}
