/*
 * Holds the views of one sleep-curve row, so a recycled row can be rebound without looking them up
 * again.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.app.widget.SleepShopLine;

class SleepCurveAll {
	TextView name;
	TextView time;
	TextView date;
	SleepShopLine image;
	ToggleButton toggle;
}
