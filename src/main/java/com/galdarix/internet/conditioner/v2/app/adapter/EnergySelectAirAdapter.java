/*
 * Lists devices for selection. Each row is a button with a device image, a "nickName(groupName)"
 * label, and a check mark shown when the device's mac is in macArray. Clicking a row toggles the
 * mark and adds the mac to, or removes it from, that same list. getMacArray hands the list back,
 * so it is the selection state shared with the caller. Every getView inflates a fresh row, so
 * marks are redrawn from macArray.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;

import java.util.ArrayList;

public class EnergySelectAirAdapter extends BaseAdapter {

	private ArrayList<Device> mDevstinfos;
	private Context context;
	private ArrayList<String> macArray;

	public EnergySelectAirAdapter(Context context, ArrayList<Device> mDevstinfos,
			ArrayList<String> macArray) {
		this.context = context;
		this.mDevstinfos = mDevstinfos;
		this.macArray = macArray;
	}

	@Override
	public int getCount() {
		return mDevstinfos.size();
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
		// convertView is ignored; each call builds a new row and a new listener.
		View view = View.inflate(context, R.layout.item_energy_selectair, null);
		ImageButton backgroundBtn = (ImageButton) view
				.findViewById(R.id.energy_select_airitem_btn);
		ImageView airImage = (ImageView) view
				.findViewById(R.id.energy_select_airitem_image);
		final ImageView clickHook = (ImageView) view
				.findViewById(R.id.energy_select_airitem_hook);
		TextView airName = (TextView) view
				.findViewById(R.id.energy_select_airitem_text);
		// A single row gets the one-piece background. Otherwise the first row gets the top
		// background and the last gets the bottom one, while middle rows keep the layout default.
		if (mDevstinfos.size() == 1) {
			backgroundBtn.setBackgroundResource(R.drawable.entry_click);
		} else {
			if (position == 0) {
				backgroundBtn.setBackgroundResource(R.drawable.entry_up_click);
			}
			if (position == (mDevstinfos.size() - 1)) {
				backgroundBtn
						.setBackgroundResource(R.drawable.entry_down_click);
			}
		}
		final Device devStInfo = mDevstinfos.get(position);
		// Only AC devices get an image here: isGuaAC false picks air_vertical and true picks
		// air_trans. Other devices keep the layout image.
		if (devStInfo instanceof AC) {
			if (!((AC)devStInfo).isGuaAC()) {
				airImage.setImageResource(R.drawable.air_vertical);
			} else {
				airImage.setImageResource(R.drawable.air_trans);
			}
		}

		airName.setText(devStInfo.nickName + "(" + devStInfo.groupName + ")");
		boolean flag = false;
		// Scans the whole list; the mark shows if any entry equals this mac.
		for (int i = 0; i < macArray.size(); i++) {
			if (macArray.get(i).equals(devStInfo.mac))
			{
				flag=true;
			}
		}
		if (flag) {
			clickHook.setVisibility(View.VISIBLE);
		} else {
			clickHook.setVisibility(View.GONE);
		}
		backgroundBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mark's current visibility decides the toggle, so it must agree with
				// macArray; getView sets it from the list when it builds the row.
				if (clickHook.isShown()) {
					clickHook.setVisibility(View.GONE);
					for (int i = 0; i < macArray.size(); i++) {
						if(devStInfo.mac.equals(macArray.get(i))){
							macArray.remove(i);
						}
					}
				} else {
					clickHook.setVisibility(View.VISIBLE);
					macArray.add(devStInfo.mac);
				}
			}
		});
		return view;
	}
	/**
	 * Returns the constructor's list itself, which holds every click made so far.
	 */
	public ArrayList<String> getMacArray() {
		return macArray;
	}

}
