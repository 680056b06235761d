package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;

/**
 * Unit conversions for the chart views; the same job as DensityUtil.
 */
public class UnitTransformUtil {

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

}
