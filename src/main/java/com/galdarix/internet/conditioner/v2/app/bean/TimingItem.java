/*
 * Describes one scheduled task through string fields: time, task id, mac, command, repeat, period,
 * status, dt and type. The START and STOP constants are the status values that isOff checks
 * against.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class TimingItem extends Base {
    private static final long serialVersionUID = 2838040344077617602L;
    public String time;
    public String taskid;
    public String mac;
    public String command;
    public String repeat;
    public String period;
    public String status;
    public String dt;
    public String type;
    public static final String START = "START";
    public static final String STOP = "STOP";

    @Override
    public String toString() {
        // Joins the fields with "#" but leaves out status, so two items that differ only in status
        // print the same.
        return "{" +
                time + "#" + taskid + "#" + mac + "#" + command + "#" + repeat
                + "#" + period + "#" + dt + "#" + type + "}";
    }

    public boolean isOff() {
        // True only when status equals "STOP". A null status throws NullPointerException.
        return this.status.equals(STOP);
    }

    public TimingItem() {

    }

    public TimingItem(String time, String taskid, String mac, String command,
                      String repeat, String period, String status, String dt, String type) {
        super();
        this.time = time;
        this.taskid = taskid;
        this.mac = mac;
        this.command = command;
        this.repeat = repeat;
        this.period = period;
        this.status = status;
        this.dt = dt;
        this.type = type;
    }

}
