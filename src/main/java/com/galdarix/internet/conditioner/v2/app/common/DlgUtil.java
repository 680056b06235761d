/*
 * Shows a device-binding chooser and a reusable confirm/cancel dialog, each kept in a static field
 * so that a new request is ignored while one is on screen. Picking the air conditioner reports the
 * choice at once. Picking the purifier records that choice, then asks for confirmation in the
 * second dialog and reports only if the user confirms.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.api.DlgChosenDeviceCallBack;

/**
 * 绑定设备对话框封装
 * 
 * @ClassName: DlgUtil
 */
public class DlgUtil {
	static AlertDialog dialog;
	public static AlertDialog myDialog;

	/**
	 * 选择设备提示框
	 * 
	 * @param ctx
	 * @param deviceCallBack
	 */
	public static void showBindDeviceChoose(final Context ctx,
			final DlgChosenDeviceCallBack deviceCallBack) {
		// If either dialog is visible the chooser does not open, so the chooser and its follow-up
		// confirmation never stack.
		if (dialog != null && dialog.isShowing()
				|| myDialog != null && myDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			// A failure to show is only logged, and the window is still set up below.
			e.printStackTrace();
		}
		Window window = dialog.getWindow();
		// The layout is set after show() so that it replaces the content the dialog installs when
		// first shown.
		window.setContentView(R.layout.item_bangding);

		TextView titleText = (TextView) window
				.findViewById(R.id.dialog_title_msg);
		Button btn_ac = (Button) window.findViewById(R.id.item_bangding_kt);
		Button btn_jhq = (Button) window.findViewById(R.id.item_bangding_jhq);
		Button btn_quxiao = (Button) window
				.findViewById(R.id.item_bangding_quxiao);

		titleText.setText("请选择您要绑定的设备");
		
		btn_ac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				deviceCallBack.handleChooseAir();
				// The flag is saved after the callback runs. The purifier path saves false before
				// its confirmation, so cancelling there still leaves false.
				SharedPreferencesUtil.getInstance(ctx).saveIsAcBounding(true);
			}
		});
		btn_jhq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferencesUtil.getInstance(ctx).saveIsAcBounding(false);
				// The confirmation replaces the chooser. Its listeners dismiss myDialog
				// themselves, because styleAlertDialog leaves dismissal to the caller.
				styleAlertDialog(ctx, ctx.getString(R.string.dlg_bind_pur_hint1_text), ctx.getString(R.string.confirm2), ctx.getString(R.string.cancel1), new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
						deviceCallBack.handleChoosePur();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
			}
		});
		btn_quxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 带确定、取消按钮的提示框
	 */
	public static void styleAlertDialog(final Context mContext, String content, String btnY, String btnN,
			View.OnClickListener btnYListener, View.OnClickListener btnNListener) {
		// While a dialog is already showing, this call returns without applying the new text or
		// listeners.
		if (myDialog != null && myDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		myDialog = builder.create();
		try {
			myDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.item_bangding1);

		TextView tv_content = (TextView) window.findViewById(R.id.dialog_content);
		Button btn_ok = (Button) window.findViewById(R.id.dialog_button_ok_tv);
		Button btn_quxiao = (Button) window.findViewById(R.id.dialog_button_cancel_tv);

		tv_content.setText(content);
		btn_ok.setText(btnY);
		btn_ok.setOnClickListener(btnYListener);
		btn_quxiao.setText(btnN);
		btn_quxiao.setOnClickListener(btnNListener);
	}
}
