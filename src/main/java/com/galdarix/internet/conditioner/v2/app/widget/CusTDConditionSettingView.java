/*
 * LinearLayout that stays empty until initialize() sets vertical orientation and inflates its
 * child views into itself; the constructors do neither, and each further call would add another
 * copy of the children.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galdarix.internet.conditioner.v2.R;

public class CusTDConditionSettingView extends LinearLayout {

	public CusTDConditionSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusTDConditionSettingView(Context context) {
		super(context);
	}

	public void initialize() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(
				R.layout.include_timing_detail_condition_setting, this, true);
	}
}
