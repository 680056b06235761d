/*
 * Stand-in for the outside widget com.itotem.view.wheel.MarqueeTextView: a one-line TextView
 * whose text scrolls (marquee) when it is wider than the view. Android only runs a marquee in a
 * focused or selected view, so this one reports itself as focused. Only the XML constructor is
 * written, as the app creates it only from a layout.
 */
package com.itotem.view.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
		setSelected(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
