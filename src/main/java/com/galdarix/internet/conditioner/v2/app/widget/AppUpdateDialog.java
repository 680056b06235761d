/*
 * Dialog that keeps a title, body text and two button labels with click listeners in fields filled
 * by the setters, and copies them onto the inflated layout only in onCreate, so they must be set
 * before the dialog is first shown. A button gets its label and listener only when that label is
 * non-empty; an empty cancel label hides the cancel button, while the ok button and the content
 * area keep the layout's own visibility.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

public class AppUpdateDialog extends Dialog {

	private TextView title_msg, content;
	private Button cancel, ok;
	private LinearLayout contetnLinear;
	Context context;

	
	/*Button listener*/
	View.OnClickListener okListener,cancelListener;
	/*Button name*/
	CharSequence okText = "",cancelText ="";
	CharSequence titleText="";
	/**
	 * Left null when unset; TextUtils.isEmpty counts null as empty, so initView then leaves the
	 * content area untouched.
	 */
	CharSequence contentText;

	public AppUpdateDialog(Context context) {
		super(context);
	}

	public AppUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AppUpdateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_app_update);

		initView();
		
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		title_msg = (TextView) findViewById(R.id.dialog_title_msg);
		content = (TextView) findViewById(R.id.dialog_content);

		cancel = (Button) findViewById(R.id.dialog_button_cancel_tv);
		
		ok = (Button) findViewById(R.id.dialog_button_ok_tv);
		
		contetnLinear = (LinearLayout) findViewById(R.id.dialog_content_linear);

		title_msg.setText(titleText);
		
		
		/************************************
		 *Determine whether the dialog box displays 
		 *************************************/
		if (!TextUtils.isEmpty(okText)) {
			ok.setVisibility(View.VISIBLE);
			ok.setText(okText);
			ok.setOnClickListener(okListener);
		}
		// Unlike ok, cancel is hidden with GONE when its label is empty or null.
		if (!TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(cancelText);
			cancel.setOnClickListener(cancelListener);
		}else {
			cancel.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(contentText)) {
			contetnLinear.setVisibility(View.VISIBLE);
			content.setText(contentText);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitleMsg(CharSequence title) {
		titleText = title;
	}

	/**
	 * 设置内容
	 * 
	 * @param s
	 *            内容文字
	 */
	public void setContent(CharSequence s) {
		contentText = s;
	}

	/**
	 * OK  button name
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		// Only stores the label and listener; they reach the button in initView, so call this
		// before the first show.
		okText = text;
		okListener = listener;
	}
	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		cancelText = text;
		cancelListener = listener;
	}

}
