/*
 * HorizontalScrollView whose scrolling can be switched off with setCanMove(false); while off, it
 * neither intercepts its children's touches nor handles its own.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewCustom extends HorizontalScrollView {
	private boolean isMove = true;

	public HorizontalScrollViewCustom(Context context) {
		super(context);
	}

	public HorizontalScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewCustom(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanMove(boolean flag) {
		this.isMove = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (isMove) {
			ev.getX();
			ev.getY();
			flag = super.onInterceptTouchEvent(ev);
		} else {
			ev.getX();
			ev.getY();
			// isMove is false here, so the gesture is never taken from the children.
			flag = isMove;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (isMove) {
			ev.getX();
			ev.getY();
			flag = super.onTouchEvent(ev);
		} else {
			ev.getX();
			ev.getY();
			// Returns false, leaving the event unconsumed so it passes back up to the parent.
			flag = isMove;
		}
		return flag;
	}
}
