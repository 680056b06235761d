package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The scrolling both wheels (WheelView and picker.WheelView) share: a drag moves the items through
 * doScroll, a fling runs the scroller through it, and when the motion ends the wheel settles on an
 * item through justify.
 */
public abstract class ScrollingWheel extends View {
	private static final int SETTLE_DURATION = 300;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/** How far the items are drawn below their resting place (doScroll keeps it in bounds). */
	protected float scrollingOffset;
	private int lastScrollY;
	private boolean isJustifying;

	protected ScrollingWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				isJustifying = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				isJustifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	protected abstract int getItemsCount();

	/** Moves the items by delta pixels (down is positive), passing whole items to the current one. */
	protected abstract void doScroll(float delta);

	/** Scrolls the rest of the way to the nearest item (through settle). */
	protected abstract void justify();

	/** Stops any scrolling and puts the items at their resting place. */
	protected void stopScrolling() {
		scroller.forceFinished(true);
		scrollingOffset = 0;
	}

	/** Scrolls delta pixels over the settle time, then rests; with no delta, rests now. */
	protected void settle(int delta) {
		scroller.forceFinished(true);
		if (delta != 0) {
			lastScrollY = 0;
			isJustifying = true;
			scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
			postInvalidateOnAnimation();
		} else {
			scrollingOffset = 0;
			isJustifying = false;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				postInvalidateOnAnimation();
			} else if (isJustifying) {
				isJustifying = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}
}
