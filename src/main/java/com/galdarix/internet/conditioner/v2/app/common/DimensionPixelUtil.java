package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;

import android.util.TypedValue;

/**
 * Converts a dimension to pixels for the current screen.
 */
public class DimensionPixelUtil {

	/**
	 * value in unit (a TypedValue.COMPLEX_UNIT_* constant) as pixels, not rounded.
	 */
	public static float getDimensionPixelSize(int unit, float value, Context context) {
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}

}
