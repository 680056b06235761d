/*
 * Reply holder for an app update check: error code and text, app id, an integer version, app path,
 * the ismust value kept as a string, and a comment. toString prints all of them.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class Update extends Entity {
    public Update() {
    }

    public String error;
    public String error_info;
    public String appid;
    public int appversion;
    public String apppath;
    public String ismust;
    public String comment;

    @Override
    public String toString() {
        return "Update [error=" + error + ", error_info=" + error_info
                + ", appid=" + appid + ", appversion=" + appversion
                + ", apppath=" + apppath + ", ismust=" + ismust + ", comment="
                + comment + "]";
    }

}
