/*
 * A named, ordered list of devices. It can send one command, with one serial number, to every
 * member of a given type that can currently operate, and offers lookup, index and removal helpers
 * over the same list.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备分组
 * 
 */
public class Group extends Entity {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<Device> devList = new ArrayList<Device>();
	private String groupName;
	
	public Group() {	
	}
	
	public Group(String groupName){
		this.groupName = groupName;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void addDev(Device dev){
		devList.add(dev);
	}
	
	/**
	 * 增加多个设备
	 *
	 */
	public void addDevList(List<Device> devList){
		this.devList.addAll(devList);
	}
	
	public ArrayList<Device> getDevList(){
		return devList;
	}
	
	/**
	 * Members that fail isCanOper or have another device type are skipped; every matching device
	 * receives the same snNum.
	 */
	public void exeCommand(Device.DevType devType,String cmdName,int snNum) throws AppException{
		int len = devList.size();
		for(int i = 0; i <len ; i++){
			Device dev = devList.get(i);
			if(dev.isCanOper()&&dev.getType() == devType){
				dev.exeCommand(cmdName, snNum);
			}		
		}
	
	}
	
	/**
	 * Compares each member's mac with equals and returns on the first match.
	 */
	public boolean containsDevByMac(String mac){
		for(Device dev:devList){
			if(dev.mac.equals(mac))
				return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "Group [groupName=" + groupName + ", devList=" + devList
				+ ", getId()=" + getId() + "]";
	}

	/**
	 * 获取列表长度
	 *
	 */
	public int size(){
		int size = 0;
		ArrayList<Device> devList = getDevList();
		if ( devList !=null){
			size = devList.size();
		}
		return size;
	}
	
	
	/**
	 * An index at or beyond size returns null, but a negative index still reaches get.
	 */
	public Device getDev(int devindex){
		Device dev=null;
		if(devList!=null && devindex<size()){
			dev = devList.get(devindex);
		}
		return dev;
	}
	
	/**
	 * Removes only the first member equal to dev.
	 */
	public void removeDev(Device dev){
		if(devList!=null && devList.contains(dev)){
			devList.remove(dev);
		}
	}
	public int indexOf(Device dev){
		return devList.indexOf(dev);
	}
	
	public void add(Device dev){
		devList.add(dev);
	}

	/**
	 * 默认的群组,表示无效的群组
	 *
	 */
	public static Group genInvalidGroup(){
		Group group = new Group();
		group.setId("-1");
		group.setGroupName(AppContext.DEFAULT_GROUP_NAME);
		return group;
	}
	
}
