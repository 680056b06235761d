/*
 * Shows the user agreement from a bundled HTML asset chosen by the app's language code, with a
 * back button that closes the screen.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galdarix.internet.conditioner.v2.R;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
	private Button backBtn;
	private WebView mAgreementInfo;

	protected void processLogic() {
		backBtn.setOnClickListener(this);
	}

	protected void onStart() {
		super.onStart();

		// English is the default for any unlisted language code, including null, because each
		// check calls equals on the constant.
		String url = "file:///android_asset/agreement_en.html";
		String lang = app.getLanguage();
		if ("zhcn".equals(lang)) {
			url = "file:///android_asset/agreement_zh.html";
		} else if ("Italy".equals(lang)) {
			url = "file:///android_asset/agreement_it.htm";
		} else if ("FR".equals(lang)) {
			url = "file:///android_asset/agreement_fr.html";
		} else if ("RU".equals(lang)) {
			url = "file:///android_asset/agreement_ru.html";
		} else if ("SP".equals(lang)) {
			url = "file:///android_asset/agreement_es.html";
		}
		// Loaded in onStart, so the page is reloaded each time the screen becomes visible again.
		mAgreementInfo.loadUrl(url);

		// 设置使之背景透明
		mAgreementInfo.setBackgroundColor(0); // 0表示全透明
	}

	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.title_child_left);
		mAgreementInfo = (WebView) findViewById(R.id.agreement_info);
	}

	protected void loadViewLayout() {
		setContentView(R.layout.layout_agreement);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		}
	}

}
