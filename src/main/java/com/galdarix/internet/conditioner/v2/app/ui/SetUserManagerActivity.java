/*
 * Shows the signed-in user's name from app state at once, then fetches the user's info from the
 * server and fills in the email and mobile fields when they are present. Only the back button is
 * wired, and it finishes the screen.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;

public class SetUserManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView mUsername;
	private TextView mUserTel_tv;
	private TextView mUserEmail_tv;
	private Button mLeftButton;

	@Override
	protected void processLogic() {
		setAllOnClick();
		mUsername.setText(app.user.getUserName());
		
		// A parse failure is only logged, and a null email or mobile leaves that field with its
		// layout text.
		RequestSender.sendGetUserInfo(this, app.loginInfo.getSession(), true, new ReqDataTask.RequestInterface() {

			@Override
			public void onReqSuccess(InputStream result) {
				try {
					User user = XMLParserUtil.parseUserInfo(result);
					if (user.getEmail() != null) {
						mUserEmail_tv.setText(user.getEmail());
					}
					if (user.getMobile() != null) {
						mUserTel_tv.setText(user.getMobile());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqError(AppException e) {
				e.makeToast(context,app.isVirtual);
			}		
		});
	}

	@Override
	protected void findViewById() {
		mLeftButton = (Button) findViewById(R.id.title_child_left);
		mUsername = (TextView) findViewById(R.id.username_default);
		mUserTel_tv = (TextView) findViewById(R.id.usertel_default);
		mUserEmail_tv = (TextView) findViewById(R.id.useremail_default);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_setting_user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Only the back button is registered, so onClick's default branch is never reached from this
	 * screen's own views.
	 */
	public void setAllOnClick() {
		mLeftButton.setOnClickListener(this);
	}
}
