/*
 * Callback interface with two handlers, one called per choice made.
 */
package com.galdarix.internet.conditioner.v2.app.api;

public interface DlgChosenDeviceCallBack {
	void handleChoosePur();

	void handleChooseAir();
}
