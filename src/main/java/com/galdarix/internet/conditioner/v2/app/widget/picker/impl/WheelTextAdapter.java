/*
 * Supplies a wheel picker with text rows, one per string, inflating a row layout only when no view
 * is offered for reuse. Optional text size and padding override the layout's values on every bind;
 * the two-argument constructor passes -1 for both, which leaves the layout untouched.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.widget.picker.AbstractWheelAdapter;

import java.util.List;

public class WheelTextAdapter extends AbstractWheelAdapter {

    private List<String> mData;

    private Context mContext;

    /**
     * -1, or any value not above 0, means keep the layout's size; positive values go to
     * setTextSize, which reads them as scaled pixels.
     */
    private float mTextSize = -1;

    private int mPadding = -1;

    public WheelTextAdapter(Context context, List<String> data) {
        this(context, data, -1, -1);
    }

    public WheelTextAdapter(Context context, List<String> data, float textSize, int padding) {
        mData = data;
        mContext = context;
        mTextSize = textSize;
        mPadding = padding;
    }

    public int getItemsCount() {
        return mData.size();
    }

    public View getItem(int index, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_wheel_temp, parent, false);
        WheelTextView txt = (WheelTextView) convertView.findViewById(R.id.text);
        // Example: padding 12 sets 12 pixels on all four sides; 0 or -1 skips the call.
        if (mPadding > 0) {
            txt.setPadding(mPadding, mPadding, mPadding, mPadding);
        }
        if (mTextSize > 0) {
            txt.setTextSize(mTextSize);
        }
        txt.setText(mData.get(index));
        return convertView;
    }

}
