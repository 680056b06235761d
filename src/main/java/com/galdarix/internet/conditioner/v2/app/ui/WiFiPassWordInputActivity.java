/*
 * Asks for the password of the WiFi network named in the wifiName extra, stores the name and
 * trimmed password on app, then opens DeviceBoundSettingActivity and finishes. processLogic fills
 * the prompt and wires clicks on views that findViewById must already have found. A local
 * broadcast with the ACTIVITY_FINISH action also closes the screen, so a later step can dismiss
 * it.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

public class WiFiPassWordInputActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG = WiFiPassWordInputActivity.class.getSimpleName();

    private EditText wifiPwd;
    private Button insertNetwork;
    private TextView mWarn;
    private String wifiName;
    private BroadcastReceiver mFinishReceiver;
    private Button backButton;

    @Override
    protected void processLogic() {
        wifiName = getIntent().getStringExtra("wifiName");
        // Without the extra, the prompt keeps its layout text and app.wifiName is left unchanged.
        if (wifiName != null) {
            mWarn.setText(getString(R.string.please_input_password, wifiName));
            app.wifiName = wifiName;
        }
        insertNetwork.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if ("com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH".equals(intent.getAction())) {
                    // Unregisters before finishing, so further finish broadcasts are not delivered
                    // to this closing activity.
                    LocalBroadcastManager.getInstance(WiFiPassWordInputActivity.this).unregisterReceiver(
                            mFinishReceiver);
                    WiFiPassWordInputActivity.this.finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter("com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH"));
    }

    @Override
    protected void findViewById() {
        // 给错误文字提示绑上对象
        mWarn = (TextView) findViewById(R.id.bound_sendpwd_warn);
        // 密码输入框
        wifiPwd = (EditText) findViewById(R.id.bound_sendpwd_password);
        wifiPwd.requestFocus();
        insertNetwork = (Button) findViewById(R.id.btn_next);
        backButton = (Button) findViewById(R.id.title_child_left);
    }

    @Override
    protected void onDestroy() {
        // Also unregisters here, which covers exits by the back or next button, where the receiver
        // was not removed earlier.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.layout_bound_sendpwd);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_child_left:
            finish();
            break;
        case R.id.btn_next:
            /*
             * 下一步处理流程：将密码输入框的内容取出来，保存到app中，进入下个页面，然后finish掉自己
             */
            String pwd = wifiPwd.getText().toString().trim();
            // trim strips surrounding spaces, so " abc " becomes "abc"; an empty entry is stored
            // as an empty string and the flow still moves on.
            app.wifiPassword = pwd;
            Intent intent = new Intent(WiFiPassWordInputActivity.this, DeviceBoundSettingActivity.class);
            startActivity(intent);
            finish();

            break;

        default:
            break;
        }
    }
}
