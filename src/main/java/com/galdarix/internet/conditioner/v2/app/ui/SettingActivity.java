/*
 * Runs the settings screen: it opens sub-screens, saves user preferences and handles logout.
 * processLogic attaches every listener, shows the user name, and restores two saved settings from
 * SharedPreferencesUtil: the message toggle and the choice between group and single control. Two
 * hook images mirror that choice, and only one is visible at a time. Picking single control stores
 * the current device's mac as the user's energy air selection, while picking group control resets
 * it. Logout asks for confirmation, sends a logout request, then returns to LoginActivity and
 * stops RemoteSocketService. In onStart, non-Chinese languages hide the info row.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;

import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button mLogout;
	private ImageButton mUserManager;
	private ImageButton mAirManage;
	private ImageButton mAout;
	private ToggleButton mSetting_message;
	private ImageButton mIntroduce;
	private ImageButton mHelp;
	private ImageButton mGroupControl, mSingleControl;
	private ImageView mIvGroupChildHook, mIvSingleChildHook;
	private ImageButton mMessageCenter;

	private TextView username;

	private AlertDialog.Builder dialog;

	private SharedPreferencesUtil spUtil;
	private RelativeLayout info_rl;
	private ImageView re_info_iv;

	@Override
	protected void onStart() {
		super.onStart();
		// This runs each time the screen becomes visible. When app.isChinese() is false, the info
		// row is hidden and the entry icon is swapped; nothing in this class makes the row visible
		// again.
		if (!app.isChinese()) {
			info_rl.setVisibility(View.GONE);
			re_info_iv.setBackgroundResource(R.drawable.entry_click);
		}
	}

	@Override
	protected void processLogic() {
		setAllOnClickListener();
		dialog = new AlertDialog.Builder(this);
		// If reading the user name throws, the exception is printed and the text view keeps its
		// layout text.
		try {
			username.setText(app.user.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		spUtil = SharedPreferencesUtil.getInstance(app);
		// The change listener is already attached by setAllOnClickListener, so this call may fire
		// it and write the same value back to preferences.
		mSetting_message.setChecked(spUtil.getMessageToggle());
		// 获取是显示群组还是单个控制
		boolean isGroupControl = spUtil.getIsControlByGroup();
		// A true value shows only the group hook; false shows only the single hook.
		if (isGroupControl) {
			mIvGroupChildHook.setVisibility(View.VISIBLE);
			mIvSingleChildHook.setVisibility(View.INVISIBLE);
		} else {
			mIvGroupChildHook.setVisibility(View.INVISIBLE);
			mIvSingleChildHook.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void findViewById() {
		mUserManager = (ImageButton) findViewById(R.id.setting_usermanage);
		mAirManage = (ImageButton) findViewById(R.id.setting_air_manage);
		mAout = (ImageButton) findViewById(R.id.setting_about);
		mSetting_message = (ToggleButton) findViewById(R.id.setting_message);
		username = (TextView) findViewById(R.id.setting_usermanage_name);
		mLogout = (Button) findViewById(R.id.title_child_right);
		mHelp = (ImageButton) findViewById(R.id.setting_help);
		mIntroduce = (ImageButton) findViewById(R.id.setting_introduce);
		mMessageCenter = (ImageButton) findViewById(R.id.setting_message_center);
		mGroupControl = (ImageButton) findViewById(R.id.setting_group_control);
		mSingleControl = (ImageButton) findViewById(R.id.setting_single_control);
		mIvGroupChildHook = (ImageView) findViewById(R.id.id_hook_group);
		mIvSingleChildHook = (ImageView) findViewById(R.id.id_hook_single);
		info_rl = (RelativeLayout) findViewById(R.id.info_rl);
		re_info_iv = (ImageView) findViewById(R.id.re_info_iv);
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.layout_setting);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// 退出登录
		case R.id.title_child_right:
			dialog = new AlertDialog.Builder(context);
			dialog.setMessage(getString(R.string.string_confirm_quit_and_logout_system));
			dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request sends the current session and the user token. Both
							// callbacks call onLogout, so the local logout happens whether the
							// server request succeeds or fails.
							RequestSender.sendLogout(SettingActivity.this,
									app.loginInfo.getSession(),
									app.user.getToken(),
									new ReqDataTask.RequestInterface() {
										@Override
										public void onReqSuccess(
												InputStream in) {
											onLogout();
											// Only after a successful request are the user's
											// stored energy air selection and serialized object
											// reset; after an error they remain stored.
											spUtil.saveEnergySelectAir(
													app.user.getUserName(), "");
											spUtil.saveSerializableObj(
													app.user.getUserName(),
													null);
										}

										@Override
										public void onReqError(AppException e) {
											onLogout();
										}
									});
						}
					});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
			break;

		// 用户管理
		case R.id.setting_usermanage:
			// In virtual mode this shows a message and returns early, so no screen opens.
			if (app.isVirtual) {
				showMessage(R.string.string_operation_forbidden_virtual_air);
				return;
			}
			intent = new Intent(this, SetUserManagerActivity.class);
			startActivity(intent);
			break;

		// 空调管理
		case R.id.setting_air_manage:
			// The same virtual-mode check as for user management applies here.
			if (app.isVirtual) {
				showMessage(R.string.string_operation_forbidden_virtual_air);
				return;
			}
			intent = new Intent(this, SetAirManagerActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_single_control:
			// This saves single-control mode and swaps the hooks. If there is a current device,
			// its mac becomes the user's energy air selection; otherwise the earlier stored value
			// is kept.
			spUtil.saveIsControlByGroup(false);
			mIvGroupChildHook.setVisibility(View.INVISIBLE);
			mIvSingleChildHook.setVisibility(View.VISIBLE);

			Device sel_dev = app.getCurrentDev();
			if (sel_dev != null) {
				spUtil.saveEnergySelectAir(app.user.getUserName(), sel_dev.mac);
			}
			break;
		case R.id.setting_group_control:
			spUtil.saveIsControlByGroup(true);
			mIvGroupChildHook.setVisibility(View.VISIBLE);
			mIvSingleChildHook.setVisibility(View.INVISIBLE);
			// This sets the group-change flag on the app object and resets the user's energy air
			// selection.
			app.ischangeGroup = true;
			spUtil.saveEnergySelectAir(app.user.getUserName(), "");
			break;
		case R.id.setting_message_center:
			intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
			break;
		// 关于
		case R.id.setting_about:
			intent = new Intent(this, SettingAboutActivity.class);
			startActivity(intent);
			break;

		// 功能介绍
		case R.id.setting_introduce:
			intent = new Intent(this, SettingIntroduceActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_help:
			intent = new Intent(this, HelpDocumentWebViewActivity.class);
			startActivity(intent);
			break;

		}
	}

	private void onLogout() {
		Intent logOutIntent = new Intent(SettingActivity.this,
				LoginActivity.class);
		// This finishes the hosting parent activity, so this screen must run inside one. Auto
		// login is then turned off, and LoginActivity starts with a "from" extra naming this
		// class.
		SettingActivity.this.getParent().finish();
		spUtil.saveAutoLogin(false);
		logOutIntent.putExtra("from", SettingActivity.class.getSimpleName());
		startActivity(logOutIntent);
		Intent intent = new Intent(SettingActivity.this,
				RemoteSocketService.class);
		// RemoteSocketService is stopped after the login screen has been started.
		stopService(intent);
	}

	public void setAllOnClickListener() {
		mIntroduce.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mUserManager.setOnClickListener(this);
		mAirManage.setOnClickListener(this);
		mAout.setOnClickListener(this);
		mGroupControl.setOnClickListener(this);
		mSingleControl.setOnClickListener(this);
		mMessageCenter.setOnClickListener(this);
		mIvSingleChildHook.setOnClickListener(this);

		mSetting_message
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each change of the toggle is written straight to preferences as the
						// message toggle flag.
						if (isChecked) {
							spUtil.saveMessageToggle(true);
						} else {
							spUtil.saveMessageToggle(false);
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This returns false without calling super, so the activity does no key handling of its
		// own, including Back, and reports every key as unhandled.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
