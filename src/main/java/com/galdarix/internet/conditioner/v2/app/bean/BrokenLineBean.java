/*
 * Holds one chart series: float values in data, string labels, a second float array named tempData
 * and an int lineType that toString prints.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class BrokenLineBean extends Base {

    public float[] data = null;

    public float[] tempData = null;

    public String[] labels = null;

    public int lineType;

    public String toString() {
        return "{折线type=" + lineType + "}";
    }
}
