/*
 * Shows a vertical picker wheel. bind asks the adapter for one view per slot around currentItem
 * and keeps them in slots, and measureItems sizes those views. onDraw paints them one item height
 * apart, moved by the superclass's scrollingOffset. The superclass calls doScroll while the wheel
 * moves and justify when it stops. doScroll turns the offset into a change of currentItem, which
 * sets bindNeeded. onMeasure and onDraw check bindNeeded and rebind lazily, so any change to the
 * adapter, the current item or cyclic only takes effect at the next measure or draw.
 */
package com.galdarix.internet.conditioner.v2.app.widget.picker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdarix.internet.conditioner.v2.app.widget.ScrollingWheel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Picker wheel showing the item views of a WheelViewAdapter in a vertical column, the current
 * item in the middle band. It scrolls by dragging and flinging, settles on the nearest item and
 * tells the changing listeners each time the current item changes. The item view in the middle is
 * transformed (AbstractWheelAdapter.Transformable), the others recovered.
 */
public class WheelView extends ScrollingWheel {

    /**
     * The view is three item heights tall, and cyclic wrapping only turns on with more than this
     * many items.
     */
    private static final int VISIBLE_ITEMS = 3;

    /** Slots drawn on each side of the middle one; one more than visible for partly shown items. */
    private static final int HALF = VISIBLE_ITEMS / 2 + 1;

    private WheelViewAdapter viewAdapter;

    private int currentItem = 0;

    private boolean isCyclic = false;

    private Drawable centerDrawable;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /** Parent handed to the adapter when it inflates items; the items are never added to it. */
    private final ViewGroup itemsParent;

    /** Views of the slots currentItem - HALF .. currentItem + HALF; null for a blank slot. */
    private final List<View> slots = new ArrayList<View>();

    private final LinkedList<View> recycled = new LinkedList<View>();

    /**
     * Set by every change that alters which views belong in slots; cleared only in bind.
     */
    private boolean bindNeeded = true;

    /**
     * The tallest measured slot, or 40dp when no slot has a height. While it is 0, doScroll
     * ignores scrolling.
     */
    private int itemHeight;

    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            // If the data shrank below the current item, it clamps to the new last item and tells
            // the listeners, e.g. count 5 with current 7 becomes 4. With no items the index is
            // left as it was.
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            }
            bindNeeded = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new FrameLayout(context);
        linePaint.setColor(0xFFCCCCCC);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        // Views made by the old adapter are dropped, so the new adapter never gets them as
        // convertView.
        recycled.clear();
        slots.clear();
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Called directly so the current item is clamped and the slots are rebound even when the
        // new adapter is null.
        dataObserver.onChanged();
    }

    /** Wraps around at the ends, when there are more items than fit in the wheel. */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        bindNeeded = true;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Draws the drawable behind the middle item when the phone is set to China or Taiwan (it
     * carries Chinese text); elsewhere the middle band is marked with two lines.
     */
    public void setCenterDrawableWithLanguageCN(int drawableRes) {
        String country = Locale.getDefault().getCountry();
        if ("cn".equalsIgnoreCase(country) || "tw".equalsIgnoreCase(country)) {
            centerDrawable = getResources().getDrawable(drawableRes);
        } else {
            centerDrawable = null;
        }
        invalidate();
    }

    /** An index outside the adapter is clamped to its first or last item. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Stops any running scroll first, so a fling cannot move the wheel away from the item just
        // set.
        stopScrolling();
        // For example, index 9 with 5 items becomes 4, and -3 becomes 0.
        changeCurrentItem(Math.max(0, Math.min(count - 1, index)));
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        bindNeeded = true;
        // Iterates over a copy, so a listener may add listeners during its callback without
        // breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private boolean cyclic() {
        // With three items or fewer, wrapping stays off and the ends show blank slots.
        return isCyclic && getItemsCount() > VISIBLE_ITEMS;
    }

    /** Takes item views for the slots around the current item, reusing the ones it had. */
    private void bind() {
        bindNeeded = false;
        // The old slot views go to the recycle list before rebuilding, so poll below hands them
        // back to the adapter as convertView.
        for (View v : slots) {
            if (v != null) {
                recycled.add(v);
            }
        }
        slots.clear();
        int count = getItemsCount();
        for (int i = currentItem - HALF; i <= currentItem + HALF; i++) {
            // The double modulo maps negative positions into range, e.g. i = -2 with 10 items
            // gives 8. When count is 0, cyclic() is false, so there is no division by zero.
            int index = cyclic() ? ((i % count) + count) % count : i;
            View v = null;
            if (index >= 0 && index < count) {
                v = viewAdapter.getItem(index, recycled.poll(), itemsParent);
            } else if (viewAdapter != null) {
                // Outside the items the adapter's empty view is used. AbstractWheelAdapter returns
                // null there, which leaves a blank slot.
                v = viewAdapter.getEmptyItem(null, itemsParent);
            }
            if (v != null) {
                // The item views are never attached to a parent, so they get layout params here.
                // measureItems reads their height.
                if (v.getLayoutParams() == null) {
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // A reused view may have been transformed in an earlier position, so every slot is
                // set, not only the middle one.
                transform(v, i == currentItem);
            }
            slots.add(v);
        }
        measureItems();
    }

    private static void transform(View v, boolean center) {
        if (v instanceof AbstractWheelAdapter.Transformable) {
            if (center) {
                ((AbstractWheelAdapter.Transformable) v).transform();
            } else {
                ((AbstractWheelAdapter.Transformable) v).recover();
            }
        }
        // Recurses into children, so a Transformable nested inside the item layout is reached too.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                transform(group.getChildAt(i), center);
            }
        }
    }

    private void measureItems() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The exact content width once the wheel has a size; before layout the items take their
        // natural width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (View v : slots) {
            if (v == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, heightSpec);
            // Laid out at the origin because the views are never placed in a parent. onDraw moves
            // them with a canvas translation.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            height = Math.max(height, v.getMeasuredHeight());
        }
        // With no measured slot, the old height is kept. The first time it falls back to 40dp,
        // e.g. 80px at density 2.
        if (height > 0) {
            itemHeight = height;
        } else if (itemHeight == 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bindNeeded) {
            bind();
        } else {
            measureItems();
        }
        int width = 0;
        for (View v : slots) {
            if (v != null) {
                width = Math.max(width, v.getMeasuredWidth());
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        // For example, an item height of 80 gives 240 plus the vertical padding.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Remeasures so the items take the wheel's new width.
        measureItems();
    }

    /** The item nearest the middle becomes current, so the offset stays within half an item height. */
    @Override
    protected void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        // For example, itemHeight 80, offset 0 and delta 50 give offset 50 and shift 1. The
        // current item moves one back and the offset becomes 50 - 80 = -30.
        int shift = Math.round(scrollingOffset / itemHeight);
        int pos = currentItem - shift;
        if (cyclic()) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At the ends the shift is cut to what is left, so currentItem lands on the first or
            // last item.
            shift = currentItem;
            pos = 0;
        } else if (pos >= count) {
            shift = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= shift * itemHeight;
        // At either end, an offset pointing past the last item is dropped, so the wheel cannot be
        // pulled beyond its ends.
        if (!cyclic() && ((pos == 0 && scrollingOffset > 0)
                || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        changeCurrentItem(pos);
        invalidate();
    }

    @Override
    protected void justify() {
        // Passes the distance that brings the offset back to 0, e.g. an offset of -30 gives
        // settle(30).
        settle(Math.round(-scrollingOffset));
    }

    /** A disabled wheel takes the touch without scrolling. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel returns true, so it consumes the touch without scrolling.
        return !isEnabled() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bindNeeded) {
            bind();
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The middle band is one item height tall, centred in the padded area.
        int bandTop = (int) (centerY - itemHeight / 2f);
        int bandBottom = (int) (centerY + itemHeight / 2f);
        if (centerDrawable != null) {
            centerDrawable.setBounds(getPaddingLeft(), bandTop, getWidth() - getPaddingRight(), bandBottom);
            centerDrawable.draw(canvas);
        } else {
            canvas.drawLine(getPaddingLeft(), bandTop, getWidth() - getPaddingRight(), bandTop, linePaint);
            canvas.drawLine(getPaddingLeft(), bandBottom, getWidth() - getPaddingRight(), bandBottom, linePaint);
        }
        canvas.save();
        // Clips to the padded area, so the partly shown outer slots do not draw over the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int k = 0; k < slots.size(); k++) {
            View v = slots.get(k);
            if (v == null) {
                continue;
            }
            // Slot k sits (k - 2) item heights from the centre, moved by the offset and centred on
            // its own height. For example, the middle slot with offset 0 has its top at centerY -
            // h/2.
            float top = centerY + (k - HALF) * itemHeight + scrollingOffset - v.getMeasuredHeight() / 2f;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }
}
