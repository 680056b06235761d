/*
 * Stand-in for the outside dialog com.itotem.view.wheel.WheelViewDialog: the time picker of the
 * sleep-curve editor. It inflates R.layout.dialog_shop_wheelview (res/layout/dialog_shop_wheelview.xml):
 * an hour wheel (wheelView_view1, 00-23), a minute wheel (wheelView_view2, 00 or 30, because a
 * sleep curve runs in half-hour steps) and the buttons wheel_button_cancel / wheel_button_ok.
 * The wheels are plain android.widget.NumberPicker views. The caller sets the button listeners
 * itself and reads the choice with getHourNum / getMinuteNum / getTime ("HH:mm").
 */
package com.itotem.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.galdarix.internet.conditioner.v2.R;

public class WheelViewDialog extends Dialog {

	/** Minute steps offered by the minute wheel. */
	private static final int[] MINUTES = { 0, 30 };

	public Button button_ok;
	public Button button_cancel;

	private NumberPicker hourWheel;
	private NumberPicker minuteWheel;

	public WheelViewDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_shop_wheelview);
		button_ok = (Button) findViewById(R.id.wheel_button_ok);
		button_cancel = (Button) findViewById(R.id.wheel_button_cancel);
		hourWheel = (NumberPicker) findViewById(R.id.wheelView_view1);
		minuteWheel = (NumberPicker) findViewById(R.id.wheelView_view2);

		String[] hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = String.format("%02d", i);
		}
		hourWheel.setMinValue(0);
		hourWheel.setMaxValue(hours.length - 1);
		hourWheel.setDisplayedValues(hours);
		hourWheel.setWrapSelectorWheel(true);
		hourWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		String[] minutes = new String[MINUTES.length];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d", MINUTES[i]);
		}
		minuteWheel.setMinValue(0);
		minuteWheel.setMaxValue(minutes.length - 1);
		minuteWheel.setDisplayedValues(minutes);
		minuteWheel.setWrapSelectorWheel(true);
		minuteWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/** The hour on the hour wheel, 0-23. */
	public int getHourNum() {
		return hourWheel.getValue();
	}

	/** The minute on the minute wheel, 0 or 30. */
	public int getMinuteNum() {
		return MINUTES[minuteWheel.getValue()];
	}

	/** The chosen time as "HH:mm", the form the editor's time labels use. */
	public String getTime() {
		return String.format("%02d:%02d", getHourNum(), getMinuteNum());
	}
}
