/*
 * Supplies a wheel picker with rows built from a list of WheelItem, showing each item's name in
 * the text view of a fixed row layout. The list is kept by reference rather than copied, so later
 * changes to it are seen by later calls to these methods.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker;

import android.content.Context;

import com.galdarix.internet.conditioner.v2.R;

import java.util.List;

/***
 * Adapter class for Wheel
 *
 */
public class WheelAdapter extends AbstractWheelTextAdapter {

    private List<WheelItem> data;

    public WheelAdapter(Context context, List<WheelItem> areaList) {
        super(context, R.layout.item_station_wheel_text);
        data = areaList;
        setItemTextResource(R.id.station_wheel_textView);

    }

    @Override
    public int getItemsCount() {
        return data.size();
    }

    @Override
    public CharSequence getItemText(int index) {

        // An empty list gives an empty string instead of indexing into it.
        if (getItemsCount() == 0) {
            return "";
        } else {
            return data.get(index).getName();
        }

    }

    public WheelItem getItem(int position) {
        if (data.size() > 0 && position >= 0) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Returns the item's tag when it is an Integer, otherwise 0; an empty list or a negative index
     * also gives 0.
     */
    @Override
    protected Integer getItemBackgroundDrawable(int index) {
        if (data.size() > 0 && index >= 0) {

            Object obj = data.get(index).getTag();
            if (obj != null && obj instanceof Integer) {
                return (Integer) obj;

            }
        }
        return 0;
    }

}
