/*
 * An image view whose picture follows a pair of drawable resource ids: transform shows the
 * selected image and recover shows the normal one. setRes must run first, since both methods read
 * the stored pair; WheelDrawbleAdapter calls it each time it binds a row.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.app.widget.picker.AbstractWheelAdapter;

public class WheelImageView extends ImageView implements AbstractWheelAdapter.Transformable {

    /**
     * Stays null until setRes is called; transform and recover read it without a check.
     */
    private WheelImageViewRes mRes = null;

    public WheelImageView(Context context) {
        super(context);
    }

    public WheelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void transform() {
        setImageResource(mRes.getmResSelected());
    }

    @Override
    public void recover() {
        setImageResource(mRes.getmResNormal());
    }

    public void setRes(WheelImageViewRes res) {
        mRes = res;
    }

    /**
     * Plain holder for two resource ids; the no-argument constructor leaves both at 0 until the
     * setters run.
     */
    public static class WheelImageViewRes {

        public WheelImageViewRes() {

        }

        public WheelImageViewRes(int normal, int selected) {
            this.mResNormal = normal;
            this.mResSelected = selected;
        }

        private int mResNormal;

        private int mResSelected;

        /**
         * Getter and setter names keep the field's m prefix, so callers use getmResSelected and
         * getmResNormal.
         */
        public int getmResSelected() {
            return mResSelected;
        }

        public void setmResSelected(int mResSelected) {
            this.mResSelected = mResSelected;
        }

        public int getmResNormal() {
            return mResNormal;
        }

        public void setmResNormal(int mResNormal) {
            this.mResNormal = mResNormal;
        }

    }
}
