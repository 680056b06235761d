/*
 * Lists energy items with a layout and field set chosen by a step string, "STEP_DAY" or
 * "STEP_HOUR", which setItemLayout can later change together with the layout. Day rows show the
 * date, energy and use time; hour rows show an hour label and energy. Both round the value half-up
 * to two places and append the degree string.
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
import java.util.List;

public class EnergyInfoAdapter extends BaseAdapter {

	List<EnergyItem> energyItems;
	Context context;
	/**
	 * resource and step must match: day step looks up the month-day ids, and hour step looks up
	 * the day-time ids.
	 */
	int resource;
	String step;

	public EnergyInfoAdapter(Context context, List<EnergyItem> energyItems,
			int resource, String step) {
		this.context = context;
		this.energyItems = energyItems;
		this.resource = resource;
		this.step = step;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		EnergyHolder holder;
		if (convertView != null) {
			holder = (EnergyHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(resource, null);
			holder = new EnergyHolder();
			convertView.setTag(holder);
			// step must be non-null, since equals is called on it; any other step binds no views
			// and fills no text.
			if (step.equals("STEP_DAY")) {
				holder.energy_day = (TextView) convertView
						.findViewById(R.id.energy_month_day);
				holder.energy_used = (TextView) convertView
						.findViewById(R.id.energy_used);
				holder.energy_usetime = (TextView) convertView
						.findViewById(R.id.energy_usetime);
			}
			if (step.equals("STEP_HOUR")) {
				holder.energy_day = (TextView) convertView
						.findViewById(R.id.energy_day_time);
				holder.energy_used = (TextView) convertView
						.findViewById(R.id.energy_used_day);
			}
		}

		if (step.equals("STEP_DAY")) {
			EnergyItem energyItem = energyItems.get(position);
			holder.energy_day.setText(energyItem.date);

			float f_energy = new BigDecimal(energyItem.value).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			DecimalFormat df2 = new DecimalFormat("##0.00");
			String sumStr = String.valueOf(df2.format(f_energy));
			// time must parse as a number, e.g. "1.5" shows as "1.50".
			String nowStr = String.valueOf(df2.format(Double
					.parseDouble(energyItem.time)));
			holder.energy_used
					.setText(sumStr + context.getString(R.string.string_degree));
			holder.energy_usetime.setText(nowStr
					+ context.getString(R.string.hour));
		}
		if (step.equals("STEP_HOUR")) {
			EnergyItem energyItem = energyItems.get(position);
			// Takes the second space-separated token of date and adds ":00", e.g. a second token
			// of 14 shows "14:00"; a date with no space throws.
			holder.energy_day.setText(energyItem.date.split(" ")[1] + ":00");
			float f_energy = new BigDecimal(energyItem.value).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			DecimalFormat df2 = new DecimalFormat("##0.00");
			String sumStr = String.valueOf(df2.format(f_energy));
			holder.energy_used
					.setText(sumStr + context.getString(R.string.string_degree));
		}
		return convertView;
	}

	/**
	 * Only views inflated after this call use the new layout; a recycled view from before the
	 * switch keeps the holder bound under the old step.
	 */
	public void setItemLayout(int resource, String step) {
		this.resource = resource;
		this.step = step;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
