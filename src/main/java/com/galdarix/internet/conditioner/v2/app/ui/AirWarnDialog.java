/*
 * Shows a fault prompt as a dialog-styled activity. onCreate binds the views once, then showWarn
 * fills them from the starting intent. onNewIntent fills them again when a new prompt reaches the
 * open dialog.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

/**
 * Fault prompt shown as a dialog over the control screen. The text comes from the extras
 * "title" and "content"; the OK button closes it.
 */
public class AirWarnDialog extends Activity implements View.OnClickListener {

	private TextView mTitle;
	private TextView mContent;
	private Button mOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_air_warn_dialog);
		mTitle = (TextView) findViewById(R.id.dialog_title_msg);
		mContent = (TextView) findViewById(R.id.dialog_content);
		mOk = (Button) findViewById(R.id.dialog_button_ok_tv);
		mOk.setOnClickListener(this);
		showWarn(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent() calls return the newest prompt, not the one
		// that first started the activity.
		setIntent(intent);
		showWarn(intent);
	}

	private void showWarn(Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		// A missing or empty title hides the title view so no blank row shows, while the content
		// is set as given.
		if (TextUtils.isEmpty(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		mContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_button_ok_tv) {
			finish();
		}
	}
}
