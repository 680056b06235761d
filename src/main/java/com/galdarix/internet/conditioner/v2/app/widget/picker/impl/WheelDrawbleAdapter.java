/*
 * Supplies a wheel picker with image rows, one per WheelImageViewRes in the list. getItem inflates
 * a row layout only when no view is handed back for reuse, then gives the row's WheelImageView the
 * resource pair for that index so it can switch between normal and selected images.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.widget.picker.AbstractWheelAdapter;

import java.util.List;

public class WheelDrawbleAdapter extends AbstractWheelAdapter {

    private List<WheelImageView.WheelImageViewRes> mData;

    private Context mContext;

    public WheelDrawbleAdapter(Context context, List<WheelImageView.WheelImageViewRes> data) {
        mData = data;
        mContext = context;
    }

    public int getItemsCount() {
        return mData.size();
    }

    public View getItem(int index, View convertView, ViewGroup parent) {

        // Inflating with the parent and false applies the parent's layout params without attaching
        // the row; a reused view keeps its layout and only gets new resources.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_wheel_drawable, parent, false);

        WheelImageView img = (WheelImageView) convertView.findViewById(R.id.img);
        img.setRes(mData.get(index));

        return convertView;
    }

}
