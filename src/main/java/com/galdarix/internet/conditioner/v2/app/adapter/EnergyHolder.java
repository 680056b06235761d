/*
 * View holder for one EnergyInfoAdapter row; energy_usetime stays null in hour step.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.TextView;

class EnergyHolder {
	TextView energy_day;
	TextView energy_used;
	TextView energy_usetime;
}
