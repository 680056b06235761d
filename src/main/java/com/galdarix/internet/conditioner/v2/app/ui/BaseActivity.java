/*
 * Base for the app's screens. onCreate gets the application as AppContext, keeps the screen on,
 * and then calls loadViewLayout, findViewById and processLogic in that order. Subclasses can
 * therefore use views and app in processLogic. Global info is stored on pause and restored on
 * resume. The showMessage overloads share one dialog field and show nothing new while a dialog is
 * already up.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;

public abstract class BaseActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "BaseActivity";

	private AlertDialog.Builder mBuilder;
	
	protected Context context;
	
	/**
	 * Holds the dialog most recently shown by any showMessage overload.
	 */
	public AlertDialog myAlertDialog;
	public AppContext app;
	/**
	 * Last message passed to showMessage(String) that opened a dialog; dissmissTimeoutDialog
	 * compares it with the timeout text.
	 */
	private String mCurrentDialogContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		// Runs only after app and context are set, because subclass setup code reads both.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.storeGloableInfo();
	}
	
	private void initView(){	
		loadViewLayout();
		findViewById();
		processLogic();
	}

	public void showMessage(String title, String msg) {
		// While a dialog is showing, the new message is dropped rather than queued.
		if (myAlertDialog == null || !myAlertDialog.isShowing()) {
			mBuilder = new AlertDialog.Builder(this);
			// Not cancelable, so only the confirm button closes it.
			mBuilder.setCancelable(false);
			if (!TextUtils.isEmpty(title)) {
				mBuilder.setTitle(title);
			}
			mBuilder.setMessage(msg);
			mBuilder.setNegativeButton(R.string.confirm, null);
			myAlertDialog = mBuilder.create();
			// An exception from show() is caught here and ignored.
			try{
				myAlertDialog.show();
			}catch (Exception e) {
			}
		}
	}

	public void dissmissDialog() {
		if (myAlertDialog != null && myAlertDialog.isShowing()) {
			myAlertDialog.dismiss();
		}
	}

	public void showMessage(String msg) {
		if (myAlertDialog == null || !myAlertDialog.isShowing()) {
			// The content is recorded only when a new dialog will actually open. showMessage(int)
			// and the titled overloads do not record it.
			mCurrentDialogContent = msg;
		}
		this.showMessage("", msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.restoreGloableInfo();
	}
	
	public void showMessage(String title, String msg,
			String positiveBtnMsg, OnClickListener positiveList,
			String negativeBtnMsg, OnClickListener negativeList) {
		if (myAlertDialog == null || !myAlertDialog.isShowing()) {
			mBuilder = new AlertDialog.Builder(this);
			// Unlike the plain message dialog, this one can be closed with back.
			mBuilder.setCancelable(true);
			if (!TextUtils.isEmpty(title)) {
				mBuilder.setTitle(title);
			}
			mBuilder.setMessage(msg);
			// A button is added only when its label is non-empty, so null labels give a dialog
			// with fewer buttons.
			if (!StringUtils.isEmpty(positiveBtnMsg))
				mBuilder.setPositiveButton(positiveBtnMsg, positiveList);
			if (!StringUtils.isEmpty(negativeBtnMsg))
				mBuilder.setNegativeButton(negativeBtnMsg, negativeList);
			myAlertDialog = mBuilder.create();
			try{
				myAlertDialog.show();
			}catch (Exception e) {
			}
		}
	}
	
	public void showMessage(Integer titleRes, int msgRes,
			Integer positiveBtnRes, OnClickListener positiveList,
			Integer negativeBtnRes, OnClickListener negativeList) {
		// A null resource id becomes a null string, which leaves out the title or that button.
		showMessage(titleRes == null ? null : this.getResources().getString(titleRes)
				, this.getResources().getString(msgRes), 
				positiveBtnRes == null ? null : this.getResources().getString(positiveBtnRes), 
				positiveList, 
				negativeBtnRes == null ? null : this.getResources().getString(negativeBtnRes), 
				negativeList);
	}

	/***
	 * 
	 * @param resID
	 *            显示的信息的ID
	 */
	public void showMessage(int resID) {
		String msg = this.getResources().getString(resID);
		this.showMessage("", msg);
	}

	public void dissmissTimeoutDialog() {
		// Closes the dialog only when the last recorded message was the operation timeout text.
		if(this.getResources().getString(R.string.msg_air_operate_time_out).equals(mCurrentDialogContent)){
			this.dissmissDialog();
		}
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void processLogic();
}
