/*
 * Serializable binding of a user to a device by MAC and name, plus a function string that
 * containsFun searches.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class DevUserBoundInfo extends Base {
    public String userId;
    public String mac; // Mac
    public String devName;
    public String mainFuncStr;

    public DevUserBoundInfo() {

    }

    public DevUserBoundInfo(String userId, String mac, String devName) {
        this.userId = userId;
        this.mac = mac;
        this.devName = devName;
    }

    @Override
    public String toString() {
        return "DevUserBoundInfo [userId=" + userId + ", mac=" + mac + ", devName=" + devName + "]";
    }
    
    /**
     * Plain substring test on mainFuncStr, which must be set first because neither constructor
     * assigns it.
     */
    public boolean containsFun(String code) {
        return this.mainFuncStr.contains(code);
    }

}
