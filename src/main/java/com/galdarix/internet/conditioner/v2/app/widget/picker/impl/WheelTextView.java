/*
 * A text view that shows the selected state by color: transform paints its text opaque black and
 * recover paints it an opaque grey. Only the text color changes, so size and other styling stay as
 * the layout set them.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.app.widget.picker.AbstractWheelAdapter;

public class WheelTextView extends TextView implements AbstractWheelAdapter.Transformable {

    private static final int TEXT_COLOR_SELECTED = 0xFF000000;

    private static final int TEXT_COLOR_UNSELECTED = 0xFF8D8E90;

    public WheelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelTextView(Context context) {
        super(context);
    }


    @Override
    public void transform() {
        setTextColor(TEXT_COLOR_SELECTED);
    }


    @Override
    public void recover() {
        setTextColor(TEXT_COLOR_UNSELECTED);
    }
}
