/*
 * Lists every bound device from all groups as tappable rows, rebuilt on each onResume, and starts
 * the flow that binds a new device. Tapping a row opens SetAirEditor for that mac. When the editor
 * returns RESULT_OK, the returned "uname" is sent to the server, and on success it is stored on
 * the local device and the list is redrawn. The add button is refused once 16 devices are counted.
 * Otherwise it leads to SelectNetWorkActivity after saving a flag that says whether an AC or a
 * purifier is being bound.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.DlgChosenDeviceCallBack;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.common.DimensionPixelUtil;
import com.galdarix.internet.conditioner.v2.app.common.DlgUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class SetAirManagerActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SetAirManagerActivity";
	private static final int REQUEST_CODE_EDIT_DEV = 0x1;

	private Button backBtn;
	private Button addAirCondition;
	private LinearLayout content;
	private AlertDialog.Builder dialog;
	private SharedPreferencesUtil spUtil;

	/**
	 * Recomputed by inflateContentView as the sum of each group's device count; the add button's
	 * 16-device limit reads it.
	 */
	private int airSize = 0;// 当前已有的设备数量

	private final int SUCCESS = 200;
	private final int FALSE = 400;
	/**
	 * No case is listed, so every message, including the SUCCESS and FALSE posted below, goes to
	 * default handling.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void processLogic() {
		spUtil = SharedPreferencesUtil.getInstance(app);
		backBtn.setOnClickListener(this);
		addAirCondition.setOnClickListener(this);
		dialog = new AlertDialog.Builder(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inflateContentView();
	}

	private void inflateContentView() {
		// When the group state is invalid, the existing rows and airSize are left as they were.
		if (!app.isInValidGroup()) {			
			content.removeAllViews();
			airSize = 0;
			LayoutInflater inflater = LayoutInflater.from(this);
			ArrayList<Group> groupList = app.gloableGroupList;
			for (Group group : groupList) {
				ArrayList<Device> devList = group.getDevList();
				airSize += devList.size();
				Log.i(TAG, "airSize:" + airSize);
				for (Device dev : devList) {
					RelativeLayout view = (RelativeLayout) inflater.inflate(
							R.layout.common_item1, null);
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; each row gets a 20dp bottom
					// margin, converted to pixels.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
					params.bottomMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 20, this);
					ImageView icon = (ImageView) view.findViewById(R.id.air_icon);
					ImageView arrow = (ImageView) view.findViewById(R.id.air_warn_lv);
					// Devices that are not ACs keep the icon from the layout.
					if (dev instanceof AC) {
						if (((AC) dev).isGuaAC())
							icon.setImageResource(R.drawable.air_trans);
						else
							icon.setImageResource(R.drawable.air_vertical);
					}		
					TextView name = (TextView) view.findViewById(R.id.air_name);
					name.setText(dev.nickName);
					arrow.setImageResource(R.drawable.right_button_arrow);
					ImageButton button = (ImageButton) view.findViewById(R.id.air_bg);
					// The mac is stored as the tag so the click listener can tell which device was
					// tapped.
					button.setTag(dev.mac);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							final String mac = v.getTag().toString();
							Intent intent = new Intent(context, SetAirEditor.class);
							intent.putExtra("mac", mac);
							startActivityForResult(intent, REQUEST_CODE_EDIT_DEV);
						}
					});
					content.addView(view, params);									
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_EDIT_DEV) {
			final String uname = data.getStringExtra("uname");
			final String mac = data.getStringExtra("mac");
			// If there is no login info, an empty session is sent.
			String session = "";
			if (app.loginInfo != null){
				session = app.loginInfo.getSession();
			}
			RequestSender.sendChangeDevName(this, session, mac, uname, new ReqDataTask.RequestInterface() {								
				@Override
				public void onReqSuccess(InputStream in) {
					try {
						Result result = Result.parse(in);
						if(result.OK()){
							// The local nickname changes only after the server accepts it, and
							// then the rows are rebuilt to show it.
							app.getDevByMac(mac).nickName = uname;
							handler.sendEmptyMessage(SUCCESS);
							inflateContentView();
						}else{
							Message msg = Message.obtain();
							msg.obj = result.getErrorCode();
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
			}, false);
		}
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.title_child_left);
		addAirCondition = (Button) findViewById(R.id.title_child_right);

		content = (LinearLayout) findViewById(R.id.content);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_setting_air);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.title_child_right:
			
			// With 16 or more devices counted, a limit dialog with a do-nothing confirm button is
			// shown instead of the bind flow.
			if (airSize >= 16) { //已经达到最大值的提示
				dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.string_air_sum_limit));		
				dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					}
				});
				dialog.show();
				break;
			}
			// Only in Chinese does the user choose between AC and purifier; otherwise the flow
			// goes straight to the AC prompt. The purifier choice saves isAcBounding as false.
			if(app.isChinese()){
				DlgUtil.showBindDeviceChoose(this, new DlgChosenDeviceCallBack() {				
					@Override
					public void handleChooseAir() {					
						showNonAirAlert();
					}				
					@Override
					public void handleChoosePur() {
						spUtil.saveIsAcBounding(false);
						Intent intent = new Intent(SetAirManagerActivity.this,SelectNetWorkActivity.class);				
						startActivity(intent);
					}
				});
			}else{
				showNonAirAlert();
			}						
			break;
		default:
			break;
		}
	}

	private void showNonAirAlert() {
		DlgUtil.styleAlertDialog(this, getString(R.string.haier_notfoundair),
				getString(R.string.confirm2), getString(R.string.cancel1),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DlgUtil.myDialog.dismiss();
						// tempGroupList is set to the same list object as gloableGroupList, not a
						// copy, or to null when the group state is invalid.
						if(!app.isInValidGroup()){
							app.tempGroupList = app.gloableGroupList;
						}else{
							app.tempGroupList = null;
						}
						spUtil.saveIsAcBounding(true);
						Intent intent = new Intent(SetAirManagerActivity.this,SelectNetWorkActivity.class);
						startActivity(intent);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DlgUtil.myDialog.dismiss();
					}
				});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.i("finish", "SetAirMan...");
	}
}
