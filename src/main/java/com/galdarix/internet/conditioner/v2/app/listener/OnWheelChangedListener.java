package com.galdarix.internet.conditioner.v2.app.listener;

import com.galdarix.internet.conditioner.v2.app.widget.WheelView;

/**
 * Listener for changes to the current item of a (text) WheelView.
 */
public interface OnWheelChangedListener {

	/**
	 * Called when the current item of the wheel changed.
	 * 
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the old current item
	 * @param newValue the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
