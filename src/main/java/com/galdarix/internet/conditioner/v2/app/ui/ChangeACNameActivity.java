/*
 * Edits a device's nickname. The intent supplies the current name in "uname" and the device in
 * "mac". Save checks that the trimmed name is non-empty and at most 10 characters, then sends a
 * rename request. The network callback posts a message to a Handler, which does the toast and the
 * result. On success the result carries the new name under "acname" with result code 300 and the
 * screen closes; a failure shows a toast built from the server's error code.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;

import java.io.InputStream;

public class ChangeACNameActivity extends BaseActivity implements
	OnClickListener {
	private Button title_child_left;
	private Button title_child_right;
	private EditText air_name;
	//air's current name
	private String ac_name;
	private AC dev;
	private String mac;
	private String srcGroupId;
	
	private final int SUCCESS = 200;
	private final int FALSE = 400;

	/**
	 * result code returned together with the new name
	 */
	private final int RESULT = 300;

	/**
	 * Created in a field initializer while the activity is being constructed, so it handles
	 * messages on that thread's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(
						ChangeACNameActivity.this,
						ChangeACNameActivity.this
								.getString(R.string.cmd_exe_result_set_success),
						Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				// The name is read again from the field at this point and trimmed, not taken from
				// the value that was sent.
				data.putExtra("acname", air_name.getText().toString().trim());
				setResult(RESULT, data);
				finish();
				break;
				
			case FALSE:
				// In virtual mode the failure toast is not shown.
				if(!app.isVirtual){
					Toast.makeText(
						ChangeACNameActivity.this,
						ChangeACNameActivity.this.getString(ResourceUtil
								.getStringId(ChangeACNameActivity.this,
										msg.obj.toString().toLowerCase())),
						Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void processLogic() {
		title_child_left.setOnClickListener(this);
		title_child_right.setOnClickListener(this);
		Intent intent = getIntent();
		ac_name = intent.getStringExtra("uname");
		mac = intent.getStringExtra("mac");
		air_name.setText(ac_name);
		// Puts the cursor after the existing name.
		air_name.setSelection(air_name.getText().toString().length());
	}

	@Override
	protected void findViewById() {
		title_child_left = (Button) findViewById(R.id.title_child_left);
		title_child_right = (Button) findViewById(R.id.title_child_right);
		air_name = (EditText) findViewById(R.id.air_name);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.change_ac_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			this.finish();
			break;
		case R.id.title_child_right:
			if (TextUtils.isEmpty(air_name.getText().toString().trim())) {
				showMessage(R.string.warn_air_name_empty);
				return;
			}
			// Length is counted after trimming, so "  LivingRoomAC " is 12 characters and is
			// rejected.
			if(air_name.getText().toString().trim().length()>10){
				showMessage(R.string.hint_max_input_text_size_ten);
				return;
			}
			submitData();
			break;
		default:
			break;
		}
	}

	private void submitData() {
		// Trimmed in the same way as in the validation in onClick.
		final String uname = air_name.getText().toString().trim();

		RequestSender.sendChangeDevName(this, app.loginInfo.getSession(), mac, uname,
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Result result = Result.parse(in);
							if (result.OK()) {
								// The app's cached device is renamed before the success message is
								// posted, so other screens see the new name.
								app.getDevByMac(mac).nickName = uname;
								handler.sendEmptyMessage(SUCCESS);
							} else {
								Message msg = Message.obtain();
								// The handler lowercases this code and looks it up as a string
								// resource name.
								msg.obj = result.getErrorCode();
								msg.what = FALSE;
								handler.sendMessage(msg);
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						e.makeToast(context, app.isVirtual);
					}
				}, true);
	}
}
