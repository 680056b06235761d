package com.galdarix.internet.conditioner.v2.app.listener;

import com.galdarix.internet.conditioner.v2.app.bean.Device;

/**
 * Told when the control page switches to another device.
 */
public interface OnAcSwitchInterface {

	void onDevSwitch(Device dev);
}
