package com.galdarix.internet.conditioner.v2.app.widget.picker;

/**
 * One entry of a picker WheelAdapter: the text shown and a tag (an Integer there is the item's
 * background drawable).
 */
public class WheelItem {

    private String name;

    private Object tag;

    public WheelItem(String name, Object tag) {
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }
}
