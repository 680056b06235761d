/*
 * Lets the user edit one bound device, found by the "mac" intent extra: its nickname, its group
 * and its city, and lets the user unbind it. Name, group and city edits each open another screen,
 * and the results come back through onActivityResult. A city change goes to the server at once
 * through sendData. The nickname is only handed back to the caller by finish(), in the "uname" and
 * "mac" extras. Server error codes and the over-length name revert go through the shared handler,
 * so they run on the main thread.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierCityDao;

import java.io.InputStream;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class SetAirEditor extends BaseActivity implements View.OnClickListener {

	// This value is matched against the result code that the city picker returns, not a request
	// code; the other two constants are used as request codes.
	private static final int SELECTCITYACTIVITY_RESULTCODE = 5;
	private static final int RESULTCODE_BOUND_AIRGROUP = 6;
	private static final int RESULTCODE_BOUND_CHANGEACNAME = 7;

	private Button mLeftButton;
	private Button unBind;
	private TextView mAddress;
	private TextView mAirName;
	private TextView mAirGroup;
	private TextView tv_city;
	private TextView title_child_text;
	private LinearLayout mBoundAirGroup;
	private LinearLayout mSelectAddress;
	private RelativeLayout name_rl;
	private ImageButton mUpSelectAir;
	private ImageButton mDownSelectAir;
	private ImageView mTransHook;
	private ImageView mVerticalHook;

	private Device dev;
	private String old_airname;

	private View v_ac_land;
	private View v_ac_port;

	private AlertDialog.Builder builder;

	// FALSE carries a server error code in msg.obj; SUCCESS is posted when the name grows past ten
	// characters, and it reverts the name.
	private final int FALSE = 400;
	private final int SUCCESS = 200;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FALSE:
				// The error code is trimmed, lower-cased and resolved as a string resource name,
				// so a code " E01 " would look up a resource named "e01".
				showMessage(ResourceUtil.getStringId(SetAirEditor.this,
						msg.obj.toString().trim().toLowerCase()));
				break;
			case SUCCESS:
				// old_airname is the text from just before the latest edit, set in
				// beforeTextChanged, so restoring it undoes the keystroke that made the name too
				// long.
				mAirName.setText(old_airname);
				showMessage(R.string.hint_max_input_text_size_ten);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void processLogic() {
		builder = new AlertDialog.Builder(this);
		mLeftButton.setOnClickListener(this);
		mSelectAddress.setOnClickListener(this);
		unBind.setOnClickListener(this);
		mBoundAirGroup.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		mUpSelectAir.setBackgroundResource(R.drawable.entry_up_tag);
		mDownSelectAir.setBackgroundResource(R.drawable.entry_down_tag);

		// dev is null when no device matches the extra, and then the setup block below and devSwap
		// do nothing.
		String mac = this.getIntent().getStringExtra("mac");

		dev = app.getDevByMac(mac);

		mAirName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The revert is posted to the handler rather than done here, so it runs after this
				// callback returns; typing an 11th non-blank character posts it once.
				if (s.toString().trim().length() > 10) {
					handler.sendEmptyMessage(SUCCESS);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saves the text before each change so that the SUCCESS branch of the handler can
				// put it back.
				old_airname = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		if (dev != null) {
			mAirName.setText(dev.nickName);
			mAirGroup.setText(dev.groupName);
			try {
				// A null cityBean or any other lookup failure lands in the catch below, and the
				// address stays as the layout set it.
				City cityBean = HaierCityDao.getCityNameById(dev.city);
				String ariName = null;
				if (app.isChinese())
					ariName = cityBean.cityName;
				else
					ariName = cityBean.cityName_en;
				// If the city name for the current language is empty, the default city string is
				// shown and a fixed city id is pushed to the server; sendData then updates
				// mAddress and dev.city if the server accepts it.
				if ("".equals(ariName)) {
					mAddress.setText(getString(R.string.city_qingdao));
					City city = new City();
					city.cityId = "101120201";
					city.cityName = getString(R.string.city_qingdao);
					city.cityName_en = getString(R.string.city_qingdao);
					sendData(city);
				} else {
					mAddress.setText(ariName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * 挂式的勾
			 */
			if (dev instanceof AC) {
				// Only AC devices show a hook icon, and isGuaAC picks which of the two is shown.
				if (((AC) dev).isGuaAC())
					mTransHook.setVisibility(View.VISIBLE);
				else
					mVerticalHook.setVisibility(View.VISIBLE);

			}
		}

		devSwap();

	}

	/**
	 * 根据设备不同，改变标签和背景动图
	 */
	void devSwap() {
		if (dev == null)
			return;
		// Device types other than AC and Purifier leave the label and both views as the layout set
		// them.
		if (dev.getType().equals(Device.DevType.AC)) {
			tv_city.setText(getResources()
					.getString(R.string.city_of_ac_location));
			v_ac_land.setVisibility(View.VISIBLE);
			v_ac_port.setVisibility(View.VISIBLE);
		} else if (dev.getType().equals(Device.DevType.Purifier)) {
			tv_city.setText(getResources().getString(
					R.string.city_of_pur_location));
			v_ac_land.setVisibility(View.GONE);
			v_ac_port.setVisibility(View.GONE);
		}
	}

	@Override
	protected void findViewById() {
		mLeftButton = (Button) findViewById(R.id.title_child_left);
		unBind = (Button) findViewById(R.id.air_unbind);
		mSelectAddress = (LinearLayout) findViewById(R.id.set_air_selectaddress);
		mBoundAirGroup = (LinearLayout) findViewById(R.id.bound_air_group);
		mUpSelectAir = (ImageButton) findViewById(R.id.air_editor_up);
		mDownSelectAir = (ImageButton) findViewById(R.id.air_editor_down);

		mAddress = (TextView) findViewById(R.id.air_address);
		mAirName = (TextView) findViewById(R.id.air_name);
		tv_city = (TextView) findViewById(R.id.tv_city);
		title_child_text = (TextView) findViewById(R.id.title_child_text);
		mAirGroup = (TextView) findViewById(R.id.air_group_name);

		mTransHook = (ImageView) findViewById(R.id.air_trans_hook);
		mVerticalHook = (ImageView) findViewById(R.id.air_vertical_hook);

		name_rl = (RelativeLayout) findViewById(R.id.name_rl);

		v_ac_land = findViewById(R.id.v_ac_land);
		v_ac_port = findViewById(R.id.v_ac_port);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_setting_air_editor);
	}

	@Override
	public void finish() {
		// Every call returns RESULT_OK with the current name and mac; SetAirManagerActivity sends
		// that name to the server as a rename.
		String name = mAirName.getText().toString();
		Intent i = new Intent();
		i.putExtra("uname", name);
		i.putExtra("mac", dev.mac);
		setResult(RESULT_OK, i);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			// This back path refuses to finish while the name is empty or has more than ten
			// characters after trimming.
			if (TextUtils.isEmpty(mAirName.getText().toString())) {
				showMessage(R.string.warn_air_name_empty);
				break;
			}
			if (mAirName.getText().toString().trim().length() > 10) {
				showMessage(R.string.hint_max_input_text_size_ten);
				break;
			}
			finish();
			break;
		case R.id.name_rl:
			String name = mAirName.getText().toString();
			Intent i = new Intent(this, ChangeACNameActivity.class);
			i.putExtra("uname", name);
			i.putExtra("mac", dev.mac);
			startActivityForResult(i, RESULTCODE_BOUND_CHANGEACNAME);
			break;
		case R.id.bound_air_group:
			Intent intent = new Intent(this, AirSelectGroup.class);
			intent.putExtra("dev", dev);
			startActivityForResult(intent, RESULTCODE_BOUND_AIRGROUP);
			break;
		case R.id.set_air_selectaddress:
			intent = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent, SELECTCITYACTIVITY_RESULTCODE);
			break;
		case R.id.air_unbind:
			String message = getString(R.string.string_confirm_rebound_air);
			// The message starts as the AC text, and only a Purifier swaps in its own prompt.
			if (dev.getType() == Device.DevType.AC) {
				message = getString(R.string.string_confirm_rebound_air);
			} else if (dev.getType() == Device.DevType.Purifier) {
				message = getString(R.string.string_confirm_rebound_purifier);
			}
			builder.setMessage(message);

			// The same builder is reused on every click, and setting both buttons again replaces
			// the listeners from earlier clicks.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the server accepts, the device is removed locally, and if no
							// devices remain (getChildCount() is 0), the login screen is started
							// with CLEAR_TOP and app state is released before this screen
							// finishes; otherwise the error code goes to the handler as FALSE.
							RequestSender.sendUnBindDevice(context, app.loginInfo.getSession(), dev.mac, new ReqDataTask.RequestInterface(){

								@Override
								public void onReqSuccess(InputStream result) {
									try {
										Result rs = Result.parse(result);
										if(rs.OK()){									
											app.deleteDevByMac(dev.mac);
											if(app.getChildCount() == 0){
												Intent i = new Intent(SetAirEditor.this,LoginActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												app.release();
											}
											finish();
										}else{
											Message msg = Message.obtain();
											msg.obj = rs.getErrorCode();
											msg.what = FALSE;
											handler.sendMessage(msg);
										}
										
									} catch (AppException e) {
										e.printStackTrace();
										e.makeToast(context,app.isVirtual);
									}
								}

								@Override
								public void onReqError(AppException e) {
									e.makeToast(context,app.isVirtual);
								}							
							});

						}
					});
			builder.show();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked, so any screen that returns 5 is treated as a city pick;
		// a missing or empty cityId is ignored.
		if (resultCode == SELECTCITYACTIVITY_RESULTCODE) {
			City city = (City) data.getSerializableExtra("city");
			if (city == null || city.cityId == null || city.cityId.length() <= 0) {
				// do nothing
			} else {
				sendData(city);
			}

		}

		if (resultCode == RESULT_OK
				&& requestCode == RESULTCODE_BOUND_AIRGROUP) {
			// If the returned id matches no group, the method returns early and
			// super.onActivityResult is not reached.
			String group_id = data.getStringExtra("group_id");
			Group group = app.getGroupById(group_id);
			if (group == null)// 可能出错
				return;
			dev.groupName = group.getGroupName();
			mAirGroup.setText(group.getGroupName());
			// Runs after the move so that a group the device left empty can be dropped.
			app.removeEmptyGroup();
		}

		// The rename screen reports a new name with result code 300 and an "acname" extra.
		if (resultCode == 300 && requestCode == RESULTCODE_BOUND_CHANGEACNAME) {

			mAirName.setText(data.getStringExtra("acname"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Sends the chosen city id for this device; mAddress and dev.city change only after the server
	// confirms, so a failed request leaves the old city on screen.
	public void sendData(final City city){
		RequestSender.sendChangeCity(context, app.loginInfo.getSession(),dev.mac, city.cityId, new ReqDataTask.RequestInterface(){
			@Override
			public void onReqSuccess(InputStream in) {
				try {
					Result rs = Result.parse(in);
					if(rs.OK()){
						if(app.isChinese())
							mAddress.setText(city.cityName);
						else
							mAddress.setText(city.cityName_en);
						// dev.city receives the city id as a String.
						dev.city = new StringBuilder(String.valueOf(city.cityId))
								.toString();
					}else{
						Message msg = Message.obtain();
						msg.obj = rs.getErrorCode();
						msg.what = FALSE;
						handler.sendMessage(msg);
					}
				} catch (AppException e) {
					e.printStackTrace();
					e.makeToast(context,app.isVirtual);
				}
			}
			@Override
			public void onReqError(AppException e) {
				e.makeToast(context,app.isVirtual);
			}		
		});
	}

}
