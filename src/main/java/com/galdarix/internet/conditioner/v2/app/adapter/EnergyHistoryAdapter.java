/*
 * Lists energy history in one of two row layouts chosen at construction: year rows show a date and
 * energy, and month rows add a use time. getView reuses a recycled view's holder or inflates the
 * layout for the type. It then formats the item's value to two decimals with the degree string
 * and, when the row has a time view, its time with the hour string.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EnergyHistoryAdapter extends BaseAdapter {

	/**
	 * These are private, so callers pass the raw values 1 or 2. Any other type inflates nothing,
	 * which leaves holder null and makes getView fail on the first setText.
	 */
	private static final int TYPE_YEAR = 1;
	private static final int TYPE_MONTH = 2;

	private int type;
	private Context context;
	private ArrayList<EnergyItem> energyItems;

	public EnergyHistoryAdapter(Context context,
			ArrayList<EnergyItem> energyItems, int type) {
		this.context = context;
		this.energyItems = energyItems;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return energyItems == null ? 0 : energyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnergyHistoryHolder holder = null;
		if (convertView != null) {
			holder = (EnergyHistoryHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == TYPE_YEAR) {
				convertView = mInflater.inflate(R.layout.item_energy_history_year,
						null);
				holder = new EnergyHistoryHolder();
				convertView.setTag(holder);

				holder.date = (TextView) convertView
						.findViewById(R.id.energy_old_time);
				holder.energy = (TextView) convertView
						.findViewById(R.id.energy_old_used);
			}
			if (type == TYPE_MONTH) {
				convertView = mInflater.inflate(R.layout.item_energy_month,
						null);
				holder = new EnergyHistoryHolder();
				convertView.setTag(holder);

				holder.date = (TextView) convertView
						.findViewById(R.id.energy_month_day);
				holder.energy = (TextView) convertView
						.findViewById(R.id.energy_used);
				holder.time = (TextView) convertView
				.findViewById(R.id.energy_usetime);
			}
		}

		EnergyItem energyItem = energyItems.get(position);
		holder.date.setText(energyItem.date);
		// Rounded half-up to two places before formatting, e.g. 2.125 becomes 2.13 and shows as
		// "2.13" followed by the degree string.
		float f_energy = new BigDecimal(energyItem.value).setScale(
				2, BigDecimal.ROUND_HALF_UP).floatValue();
		// "##0.00" keeps the integer zero in any locale, e.g. 0.456 rounds to 0.46 and formats
		// as "0.46".
		DecimalFormat df2 = new DecimalFormat("##0.00");
		String sumStr = String.valueOf(df2.format(f_energy));
		
		holder.energy.setText(sumStr + context.getString(R.string.string_degree));

		// Only month rows bind a time view; year holders leave it null.
		if (holder.time != null) {
			// time must be numeric text and also gets two decimals, e.g. "3" shows as "3.00"
			// before the hour string.
			String nowStr = String.valueOf(df2.format(Double.parseDouble(energyItem.time)));
			holder.time.setText(nowStr + context.getString(R.string.hour));
		}
		return convertView;
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
