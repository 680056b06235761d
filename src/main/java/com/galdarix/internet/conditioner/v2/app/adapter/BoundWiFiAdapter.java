/*
 * Shows one row per network from two parallel string lists, the name and the signal text. Each
 * row's view lookups are cached in a holder stored in the view's tag, so they run only for newly
 * inflated views.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

import java.util.List;

public class BoundWiFiAdapter extends BaseAdapter {

	private List<String> wifisName;
	private List<String> wifisSignal;
	private Context context;

	/**
	 * The lists are kept as given and matched by index, so the signal list needs at least as many
	 * entries as the name list.
	 */
	public BoundWiFiAdapter(Context context, List<String> wifisName,
			List<String> wifisSignal) {
		this.wifisName = wifisName;
		this.wifisSignal = wifisSignal;
		this.context = context;
	}

	/**
	 * The row count follows the name list only.
	 */
	public int getCount() {
		return wifisName.size();
	}

	/**
	 * Returns the position itself, not the name.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WiFiViewHolder holder;
		// A recycled view already carries its holder, so findViewById runs once per inflated view.
		if (convertView != null) {
			holder = (WiFiViewHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_bound_wifi, null);
			holder = new WiFiViewHolder();
			convertView.setTag(holder);
			holder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.boundWifiSelect = (ImageView) convertView
					.findViewById(R.id.bound_wifi_select);
			holder.boundWifiButton = (ImageView) convertView
					.findViewById(R.id.item_bound_wifibuttion);
			holder.wifisSignal = (TextView) convertView
					.findViewById(R.id.item_bound_wifi_signal);
		}
		// Only the name and signal texts change per row; the select and button images keep their
		// layout state.
		String name1 = wifisName.get(position);
		String name2 = wifisSignal.get(position);
		holder.wifi_name.setText(name1);
		holder.wifisSignal.setText(name2);
		return convertView;
	}

}
