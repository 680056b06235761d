/*
 * Reply holder for a list of timing items plus an error code and text. The full constructor stores
 * the given list reference itself, so later changes through either reference are shared.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.ArrayList;

public class Timing extends Entity {
    private static final long serialVersionUID = 7427833995708245609L;

    public Timing(String error, String error_info, ArrayList<TimingItem> timingItems) {
        this.error = error;
        this.error_info = error_info;
        this.timgingItems = timingItems;
    }

    public Timing() {
    }

    public String error;
    public String error_info;
    public ArrayList<TimingItem> timgingItems;
}
