/*
 * Lets the user choose which air conditioners count toward energy statistics. It gathers every
 * AC-type device from all of the app's groups and preselects those whose MACs appear in the
 * comma-joined preference stored under the user name. On finish it writes the adapter's selection
 * back to that preference, which EnergySearchInfo reads as its mac.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.EnergySelectAirAdapter;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;

import java.util.ArrayList;

public class EnergySelectAir extends BaseActivity implements View.OnClickListener {
	private static final String TAG = EnergySelectAir.class.getSimpleName();
	private Button mBackBtn;
	private ListView mAirList;
	private ArrayList<Device> mDevstinfos = new ArrayList<Device>();
	/**
	 * Initial selection handed to the adapter, parsed from the stored string.
	 */
	private ArrayList<String> macArray = new ArrayList<String>();
	private SharedPreferencesUtil spUtil;

	private EnergySelectAirAdapter adapter;

	@Override
	protected void processLogic() {
		mBackBtn.setOnClickListener(this);
		spUtil = SharedPreferencesUtil.getInstance(this);
		String macs = spUtil.getEnergySelectAir(app.user.getUserName());
		getAllDevStInfo();
		initMacs(macs);
		if (mDevstinfos != null && !mDevstinfos.isEmpty()) {
			// Without devices, or in an invalid group, no adapter is made, and finish then saves
			// nothing.
			if (!app.isInValidGroup()) {
				adapter = new EnergySelectAirAdapter(context, mDevstinfos, macArray);
				mAirList.setAdapter(adapter);
			}
		}
	}

	private void initMacs(String macs) {
		// An empty stored string leaves no preselection; "a,b" gives two entries.
		if (!StringUtils.isEmpty(macs)) {
			String[] split = macs.split(",");
			for (String string : split) {
				macArray.add(string);
			}
		}
	}

	private void getAllDevStInfo() {
		for (Group group : app.gloableGroupList) {
			ArrayList<Device> devList = group.getDevList();
			for (Device devStInfo : devList) {
				if (devStInfo.getType() == Device.DevType.AC) {
					mDevstinfos.add(devStInfo);
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.title_child_left);
		mAirList = (ListView) findViewById(R.id.energy_select_air_list);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_energy_select_air);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		if (adapter != null) {
			ArrayList<String> macs = adapter.getMacArray();
			StringBuffer sb = new StringBuffer();
			// Saved before super.finish so the choice persists even when the user leaves by the
			// back button.
			commitMacs(macs, sb);
		}
		super.finish();
	}

	private void commitMacs(ArrayList<String> macs, StringBuffer sb) {
		if (macs != null && macs.size() > 0) {
			for (int i = 0; i < macs.size(); i++) {
				sb.append(macs.get(i));
				if (i != macs.size() - 1) {
					sb.append(",");
				}
			}
		}
		// An empty selection is stored as an empty string, which clears the previous choice.
		spUtil.saveEnergySelectAir(app.user.getUserName(), sb.toString());
	}
}
