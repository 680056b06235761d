/*
 * A frame layout that can scale its own drawing around a pivot while a flag is set. The flag and
 * the two factors are separate fields and both factors start at 0, which would shrink drawing to
 * nothing, so they need values before the flag is turned on; the setters do not redraw the view.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WheelWrappedView extends FrameLayout {

    private boolean mNeedScaled = false;

    private float mScaleX;

    private float mScaleY;

    public WheelWrappedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelWrappedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelWrappedView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mNeedScaled) {
            canvas.save();
            // The pivot is half the right and bottom edges using integer division; for example
            // right 201 and bottom 100 give the pivot (100, 50). save and restore keep the scale
            // from affecting drawing after this call.
            canvas.scale(mScaleX, mScaleY, getRight() / 2, getBottom() / 2);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public boolean ismNeedScaled() {
        return mNeedScaled;
    }

    public void setmNeedScaled(boolean mNeedScaled) {
        this.mNeedScaled = mNeedScaled;
    }

    public float getmScaleY() {
        return mScaleY;
    }

    public void setmScaleY(float mScaleY) {
        this.mScaleY = mScaleY;
    }

    public float getmScaleX() {
        return mScaleX;
    }

    public void setmScaleX(float mScaleX) {
        this.mScaleX = mScaleX;
    }
}
