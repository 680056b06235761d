package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdarix.internet.conditioner.v2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of buttons that slides up from the bottom of the screen. Buttons are added in order and
 * their listeners set by index; a cancel button always closes it. Hidden until show().
 */
public class BaseBottomMenu extends LinearLayout {
	private static final int ANIM_DURATION = 250;

	private final List<Button> mButtons = new ArrayList<Button>();
	private final Button mCancel;

	public BaseBottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setClickable(true);
		mCancel = inflateButton();
		mCancel.setText(R.string.cancel);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		addView(mCancel);
		setVisibility(View.GONE);
	}

	private Button inflateButton() {
		return (Button) LayoutInflater.from(getContext()).inflate(
				R.layout.base_bottom_menu_button, this, false);
	}

	/** Adds one button per name, above the cancel button. */
	public void addButton(String... names) {
		for (String name : names) {
			Button button = inflateButton();
			button.setText(name);
			addButton(button);
		}
	}

	public void addButton(Button... buttons) {
		for (Button button : buttons) {
			mButtons.add(button);
			addView(button, getChildCount() - 1);
		}
	}

	/** Sets the listener of the button at index (in the order added). */
	public void setListener(int index, View.OnClickListener listener) {
		if (index >= 0 && index < mButtons.size()) {
			mButtons.get(index).setOnClickListener(listener);
		}
	}

	public void show() {
		if (getVisibility() == View.VISIBLE) {
			return;
		}
		setVisibility(View.VISIBLE);
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(ANIM_DURATION);
		startAnimation(in);
	}

	public void dismiss() {
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		out.setDuration(ANIM_DURATION);
		startAnimation(out);
		setVisibility(View.GONE);
	}
}
