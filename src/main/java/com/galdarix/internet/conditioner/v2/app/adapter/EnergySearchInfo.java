/*
 * View holder for one EnergySearchInfoAdapter row, kept in the view's tag.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.TextView;

class EnergySearchInfo {
	TextView energy_date;
	TextView energy_used;
	TextView energy_usetime;
}
