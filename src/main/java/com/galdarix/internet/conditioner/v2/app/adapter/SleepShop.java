/*
 * Holds one shop row's text fields, download button and curve drawing for reuse.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.app.widget.SleepShopLine;

class SleepShop {

	TextView name;
	TextView time;
	TextView date;
	Button down;
	SleepShopLine image;
}
