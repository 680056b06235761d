/*
 * Holds one Wi-Fi row's name, signal text and two image views.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class WiFiViewHolder {
	TextView wifi_name;
	ImageView boundWifiSelect;
	ImageView boundWifiButton;
	TextView wifisSignal;
}
