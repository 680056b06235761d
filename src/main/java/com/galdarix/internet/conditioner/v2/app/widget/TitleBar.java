/*
 * A bar with a left button, a middle title and a right button, inflated into this layout from
 * view_title_bar over the top-bar background. Setters forward text and click listeners to those
 * children, and only the right button is exposed directly.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

public class TitleBar extends RelativeLayout {
	private Button mButtonLeft;
	private Button mButtonRight;
	private TextView mTextTitle;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public TitleBar(Context context) {
		// Calls initialize, so the three child fields are set before any setter runs.
		super(context);
		initialize();
	}

	private void initialize() {
		// attachToRoot is true, so the children become part of this view and findViewById below
		// finds them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this,
				true);
		setBackgroundResource(R.drawable.bg_top_bar);
		mButtonLeft = (Button) findViewById(R.id.btnLeft);
		mButtonRight = (Button) findViewById(R.id.btnRight);
		mTextTitle = (TextView) findViewById(R.id.txtMiddle);
	}

	public void setLeftButtonText(String leftText) {
		mButtonLeft.setText(leftText);
	}

	public void setLeftButtonText(int resId) {
		mButtonLeft.setText(resId);
	}

	public void setTitleText(String titleText) {
		mTextTitle.setText(titleText);
	}

	public void setTitleText(int resId) {
		mTextTitle.setText(resId);
	}

	public void setRightButtonText(String rightText) {
		mButtonRight.setText(rightText);
	}

	public void setRightButtonText(int resId) {
		mButtonRight.setText(resId);
	}

	public void setTexts(String... texts) {
		TextView[] textViews = { mButtonLeft, mTextTitle, mButtonRight };
		// Positions 0, 1 and 2 map to left, title and right; texts beyond three are ignored, and
		// missing ones leave their view unchanged.
		for (int i = 0; i < texts.length && i < 3; i++) {
			textViews[i].setText(texts[i]);
		}
	}

	public void setTexts(int... resIds) {
		TextView[] textViews = { mButtonLeft, mTextTitle, mButtonRight };
		for (int i = 0; i < resIds.length && i < 3; i++) {
			// Ids of 0 or less are skipped, so setTexts(0, id) changes only the title.
			if (resIds[i] > 0)
				textViews[i].setText(resIds[i]);
		}
	}

	public void setListenerLeft(View.OnClickListener listener) {
		mButtonLeft.setOnClickListener(listener);
	}

	public void setListenerRight(View.OnClickListener listener) {
		mButtonRight.setOnClickListener(listener);
	}

	public Button getRightButton() {
		return mButtonRight;
	}
}
