/*
 * View holder for one energy history row; time is null for year rows.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.TextView;

class EnergyHistoryHolder {
	TextView date;
	TextView energy;
	TextView time;
}
