package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.WheelAdapter;
import com.galdarix.internet.conditioner.v2.app.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Text wheel: shows the adapter's items in a vertical column with the current item in the middle
 * band, followed by an optional label. It scrolls by dragging and flinging, settles on the
 * nearest item, and tells the changing listeners every time the current item changes.
 */
public class WheelView extends ScrollingWheel {
	private static final int VISIBLE_ITEMS = 5;

	/** Item text size in pixels; set it before the wheel is laid out. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		itemPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// A shorter adapter (e.g. 30 days after 31) moves the current item onto its last item,
		// without telling the changing listeners: nobody chose that item.
		if (count > 0 && currentItem >= count) {
			stopScrolling();
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter is clamped to its first or last item. Animated, the wheel
	 * scrolls there (the shorter way round when cyclic) and reports each item it passes.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (animated) {
			int items = currentItem - index;
			if (isCyclic && Math.abs(items) > count / 2) {
				items += items > 0 ? -count : count;
			}
			if (items != 0) {
				settle(items * getItemHeight());
			}
		} else {
			stopScrolling();
			changeCurrentItem(index);
			invalidate();
		}
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** Keeps the offset within one item height. */
	@Override
	protected void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int shift = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - shift;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= shift * itemHeight;
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0)
				|| (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/** More than half an item away, the next item is the nearest. */
	@Override
	protected void justify() {
		int itemHeight = getItemHeight();
		int delta = Math.round(-scrollingOffset);
		if (scrollingOffset > itemHeight / 2f) {
			delta = Math.round(itemHeight - scrollingOffset);
		} else if (scrollingOffset < -itemHeight / 2f) {
			delta = Math.round(-itemHeight - scrollingOffset);
		}
		settle(delta);
	}

	private float getMaxTextWidth() {
		itemPaint.setTextSize(TEXT_SIZE);
		int length = adapter == null ? 0 : Math.max(1, adapter.getMaximumLength());
		return itemPaint.measureText("0") * length;
	}

	private float getLabelWidth() {
		itemPaint.setTextSize(TEXT_SIZE * 0.8f);
		return label == null ? 0 : itemPaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getMaxTextWidth() + getLabelWidth()) + TEXT_SIZE
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		centerDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(),
				(int) (centerY + itemHeight / 2f));
		centerDrawable.draw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float labelWidth = getLabelWidth();
		float textWidth = getMaxTextWidth();
		float x = (getWidth() - labelWidth) / 2f;
		float baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2f;
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Items fade out towards the top and bottom edges; the one in the band is black.
			float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
			int grey = Math.abs(y - centerY) < itemHeight / 2f ? 0 : 0x60;
			itemPaint.setColor(Color.argb((int) (255 * (1 - distance * 0.7f)), grey, grey, grey));
			canvas.drawText(text, x, y + baseline, itemPaint);
		}
		if (label != null) {
			itemPaint.setTextSize(TEXT_SIZE * 0.8f);
			itemPaint.setColor(Color.BLACK);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x + textWidth / 2f + TEXT_SIZE / 4f, centerY
					- (itemPaint.ascent() + itemPaint.descent()) / 2f, itemPaint);
			itemPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
