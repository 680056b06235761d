/*
 * Groups device-binding records by user id. devList holds the flat records, buildUserDevMap copies
 * them into userDevMap keyed by userId, and the getters read from that map. buildUserDevMap must
 * run after devList is filled and before any lookup by uid.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMember extends Entity {

	private List<DevUserBoundInfo> devList = new ArrayList<DevUserBoundInfo>();
	private Map<String, ArrayList<DevUserBoundInfo>> userDevMap = new HashMap<String, ArrayList<DevUserBoundInfo>>();

	/**
	 * Counts only records with a non-empty mac: three records, one with an empty mac, give 2. The
	 * uid must already have an entry in userDevMap.
	 */
	public int getDevAmount(String uid){
		int size = 0;
		ArrayList<DevUserBoundInfo> devBounds = getDevListByUid(uid);
		
		for(DevUserBoundInfo devBound:devBounds){
			if(!TextUtils.isEmpty(devBound.mac))
				size ++;
		}
		
		return size;
	}
	
	public ArrayList<DevUserBoundInfo> getDevListByUid(String uid){
		return userDevMap.get(uid);
	}
	/**
	 * 生成userDevMap
	 * key：uid
	 * value：ArrayList<DevUserBoundInfo> 
	 * 
	 * 
	 */
	public void buildUserDevMap(){
		// Adds records without clearing the map first, so a second call appends every record
		// again.
		if(!devList.isEmpty()){
			for(DevUserBoundInfo dev:devList){
				if(!userDevMap.containsKey(dev.userId)){
					ArrayList<DevUserBoundInfo> list = new ArrayList<DevUserBoundInfo>();
					userDevMap.put(dev.userId, list);
				}
				userDevMap.get(dev.userId).add(dev);
			}
		}
	}
	/**
	 * 更新数据集
	 */
	public void updateUserDevMap(String userId,ArrayList<DevUserBoundInfo> userBoundInfos){
		// Replaces that user's list in the map only; devList is not changed.
		userDevMap.put(userId, userBoundInfos);
	}
	
	
	
	public Result result;
	public Map<String, ArrayList<DevUserBoundInfo>> getUserDevMap(){
		return userDevMap;
	}

	/**
	 * Returns the backing list itself, so records added to it are what buildUserDevMap later
	 * groups.
	 */
	public List<DevUserBoundInfo> getData() {
		return devList;
	}

	@Override
	public String toString() {
		return "FamilyMember [devList=" + devList + ", userDevMap="
				+ userDevMap + ", result=" + result + "]";
	}

}
