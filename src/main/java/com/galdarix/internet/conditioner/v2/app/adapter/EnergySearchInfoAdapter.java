/*
 * Lists searched energy items, each in the month row layout with date, energy and use time. In
 * hour step the date text gets ":00" appended. Values and times show two decimals, followed by the
 * degree and hour strings.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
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
import java.util.Calendar;

public class EnergySearchInfoAdapter extends BaseAdapter {



	private Context context;

	private ArrayList<EnergyItem> energyItems;

	/**
	 * Compared with "STEP_HOUR" on every row, so it must be non-null; any other value shows the
	 * date unchanged.
	 */
	private String step;

	public EnergySearchInfoAdapter(Context context,
			ArrayList<EnergyItem> energyItems, String step) {
		this.context = context;
		this.energyItems = energyItems;
		this.step = step;
	}

	@Override
	public int getCount() {
		// There is no null guard, so the list must be non-null.
		return energyItems.size();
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
		EnergySearchInfo holder;
		if (convertView != null) {
			holder = (EnergySearchInfo) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_energy_month, null);
			holder = new EnergySearchInfo();
			convertView.setTag(holder);
			holder.energy_date = (TextView) convertView
					.findViewById(R.id.energy_month_day);
			holder.energy_used = (TextView) convertView.findViewById(R.id.energy_used);
			holder.energy_usetime = (TextView) convertView
					.findViewById(R.id.energy_usetime);
		}

		EnergyItem energyItem = energyItems.get(position);
		if (step.equals("STEP_HOUR")) {
			// The whole date gets ":00" appended, e.g. "14" becomes "14:00".
			holder.energy_date.setText(energyItem.date + ":00");
		} else {
			holder.energy_date.setText(energyItem.date);
		}
		// The rounded float is widened to double, e.g. 2.13f becomes 2.1300001144..., and df2
		// rounds it back to "2.13".
		double f_energy = new BigDecimal(energyItem.value).setScale(
				2, BigDecimal.ROUND_HALF_UP).floatValue();
		DecimalFormat df2 = new DecimalFormat("##0.00");
		String sumStr = String.valueOf(df2.format(f_energy));
		// time must parse as a number.
		String nowStr = String.valueOf(df2.format(Double.parseDouble(energyItem.time)));
		holder.energy_used.setText(sumStr + context.getString(R.string.string_degree));
		holder.energy_usetime.setText(nowStr + context.getString(R.string.hour));
		return convertView;
	}


	private int getNowDay() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

}
