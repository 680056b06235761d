/*
 * Compound view that inflates view_check_item into itself and forwards label, state and listener
 * calls to the inner TextView and CheckBox. Both constructors run initialize, so items built in
 * code and from XML are wired the same way.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

/**
 * A checkable box (view_check_item): a label over a check box. Tapping anywhere on it toggles
 * the check box; the listener receives that check box.
 */
public class CustomCheckItem extends LinearLayout {
	private TextView mLabel;
	private CheckBox mCheck;

	public CustomCheckItem(Context context) {
		super(context);
		initialize();
	}

	public CustomCheckItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// With attachToRoot true the layout's views become children of this LinearLayout, which
		// lets findViewById below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_check_item, this, true);
		mLabel = (TextView) findViewById(R.id.label);
		mCheck = (CheckBox) findViewById(R.id.check);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle goes through the check box, so its OnCheckedChangeListener fires with the
				// new state.
				mCheck.toggle();
			}
		});
	}

	public void setLabel(String label) {
		mLabel.setText(label);
	}

	/**
	 * The check box calls its listener only when the state actually changes, so setting the start
	 * state after setOnCheckedChangeListener can fire the callback.
	 */
	public void setChecked(boolean checked) {
		mCheck.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mCheck.setOnCheckedChangeListener(listener);
	}
}
