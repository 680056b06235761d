package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtil {

	/**
	 * dpValue as whole pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
