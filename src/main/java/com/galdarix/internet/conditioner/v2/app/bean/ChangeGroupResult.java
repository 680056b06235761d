package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Reply of device/change_class: the error fields plus the id of the group the device is now in.
 */
public class ChangeGroupResult extends Result {

	private static final long serialVersionUID = 1L;

	public String classId;

}
