/*
 * Shows an about page in a WebView, choosing a Chinese or an English page by the country of the
 * device locale. findViewById binds the views. processLogic then sets both page addresses and
 * installs a client that hides the progress bar once a page finishes and sends any clicked link
 * back to the locale page, then loads that page. The back button finishes the activity.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galdarix.internet.conditioner.v2.R;
import com.itotem.loghandler.Log;

import java.util.Locale;

public class SettingAboutActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = SettingAboutActivity.class
			.getSimpleName();
	private WebView mAbout;
	private Button mBack;
	private Configuration config;
	private ProgressBar pb;
	private LinearLayout mViewLayoutParent;
	private String url_ch, url_en;

	@Override
	protected void processLogic() {
		Log.i(TAG, "正式服务器");
		// 关于（中）
		url_ch = "http://appinfo.example/public/about_cn.htm";
		// 关于（英）
		url_en = "http://appinfo.example/public/about_en.htm";
		mBack.setOnClickListener(this);
		mAbout.setBackgroundColor(0); // 设置背景色
		mAbout.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This reads the config field set by loadUrl, so loadUrl must have run first.
				// Returning true stops the WebView from following the clicked link itself.
				if (config.locale.getCountry().equals(Locale.CHINA.getCountry()))
					mAbout.loadUrl(url_ch);
				else
					mAbout.loadUrl(url_en);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);
				super.onPageFinished(view, url);

			}
		});

		loadUrl();
	}

	private void loadUrl() {
		// The configuration is kept in a field so the client can reuse it. Only the country codes
		// are compared: a locale whose country equals that of Locale.CHINA gets the Chinese page,
		// and any other country gets the English one.
		config = getResources().getConfiguration();
		if (config.locale.getCountry().equals(Locale.CHINA.getCountry()))
			mAbout.loadUrl(url_ch);
		else
			mAbout.loadUrl(url_en);
	}

	@Override
	protected void findViewById() {
		mAbout = (WebView) this.findViewById(R.id.setting_about_web);
		mBack = (Button) this.findViewById(R.id.title_child_left);
		pb = (ProgressBar) findViewById(R.id.pb);
		mViewLayoutParent = (LinearLayout) this
				.findViewById(R.id.setting_webview_parent);
		mViewLayoutParent.setBackgroundResource(android.R.color.white);
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.layout_setting_webview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView's child views are cleared and the WebView is destroyed before the base
		// teardown runs; mAbout must not be used after this.
		mAbout.removeAllViews();
		mAbout.destroy();
		super.onDestroy();
	}
}
