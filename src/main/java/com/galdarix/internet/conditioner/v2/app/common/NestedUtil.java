package com.galdarix.internet.conditioner.v2.app.common;

import android.widget.ListView;

/**
 * Helper for lists nested in a ScrollView; see ListViewUtil.
 */
public class NestedUtil {

	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

}
