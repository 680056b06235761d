/*
 * Serializable pair of a device id and a command result code, both set by the constructor.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * 命令执行结果的结构体，封装设备id及结果码
 */
public class ComandExeResult extends Base {
    private static final long serialVersionUID = 1L;
    public int devID;
    public int resultCode;

    public ComandExeResult(int devId, int ret) {
        this.devID = devId;
        this.resultCode = ret;
    }
}
