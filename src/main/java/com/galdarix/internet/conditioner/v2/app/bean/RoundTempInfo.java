/*
 * Plain reply holder for a temperature reading with its error code and text; toString prints all
 * three.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class RoundTempInfo extends Entity {
   public    String error;
    public String error_info;
    public String temperature;
    @Override
    public String toString() {
        return "RoundTempInfo [error=" + error + ", error_info=" + error_info
                + ", temperature=" + temperature + "]";
    }
}
