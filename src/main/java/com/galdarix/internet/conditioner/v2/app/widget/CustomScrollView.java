package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched on and off. The login screen turns it on while
 * the soft keyboard is up (so the fields can be scrolled into view) and off when it is down.
 */
public class CustomScrollView extends ScrollView {
	private boolean isEventIntercept = false;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsEventIntercept(boolean isEventIntercept) {
		this.isEventIntercept = isEventIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When off, touches always go to the children and the view never starts a drag.
		return isEventIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEventIntercept && super.onTouchEvent(ev);
	}
}
