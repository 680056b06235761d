/*
 * Shows the help document in a WebView, taking its URL either from preferences or from a server
 * check. When offline, onCreate loads the saved URL straight away. Otherwise it shows a progress
 * dialog and calls RequestSender.getDoc with the saved version. The reply is parsed on a worker
 * thread, and the chosen URL goes through mhandler to the main thread, where webViewLoadUrl loads
 * it. isTaskCancelled is shared by the dialog, the request callback and the handler, so results
 * arriving after the dialog is cancelled or dismissed are dropped. Page load errors open a retry
 * dialog.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.NewestDocInfo;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;

import java.io.InputStream;

@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class HelpDocumentWebViewActivity extends BaseActivity {

	private TextView mTitle;
	private Button mBack;
	private ProgressDialog mDialog;
	private WebView webview;
	// Set true when the progress dialog is cancelled or dismissed, and set false again only in
	// showProgress; the success callback and the handler return early while it is true.
	private boolean isTaskCancelled;
	// Message code posted from the parsing thread to mhandler; msg.obj always carries a
	// NewestDocInfo.
	private static final int TO_HELP_DOC = 999;
	private SharedPreferencesUtil spUtil;
	private android.app.AlertDialog errorDialog;
	private ProgressBar help_doc_progressbar;
	
	ReqDataTask.RequestInterface getDocRequest = new ReqDataTask.RequestInterface() {

		@Override
		public void onReqSuccess(final InputStream in) {
			if (isTaskCancelled) {
				return;
			}
			// Parsing happens off the main thread, and the result goes back through mhandler
			// because the WebView is used on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					NewestDocInfo docInfo = null;
					try {
						// A parse exception leaves docInfo null, which falls through to the
						// saved-URL branch below.
						docInfo = XMLParserUtil.parseNewestDoc(in);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Only a reply with error "ERROR_OK" and isUpdate true replaces the stored URL
					// and version. Saving them first means the next getDoc call sends the new
					// version.
					if (docInfo != null
							&& "ERROR_OK".equals(docInfo.error)
							&& docInfo.isUpdate) {
						spUtil.saveHelpDocUrl(docInfo.doc_url);
						spUtil.saveHelpDocVersion(docInfo.docId);
						Message msg = new Message();
						msg.what = TO_HELP_DOC;
						msg.obj = docInfo;
						mhandler.sendMessage(msg);
					} else {
						// Fallback: the saved URL with isUpdate false, so the WebView cache is
						// kept. If nothing was ever saved the URL is empty and the handler loads
						// nothing.
						NewestDocInfo docInfo_t = new NewestDocInfo();
						docInfo_t.isUpdate = false;
						docInfo_t.doc_url = spUtil.getHelpDocUrl();
						Message msg = new Message();
						msg.what = TO_HELP_DOC;
						msg.obj = docInfo_t;
						mhandler.sendMessage(msg);
					}
				}
			}).start();
		}

		@Override
		public void onReqError(AppException e) {
			// On request failure the saved URL is still shown if there is one, and the error is
			// reported through AppException.makeToast.
			dismissProgress();
			if(spUtil.getHelpDocUrl().length() != 0){
				webViewLoadUrl(spUtil.getHelpDocUrl(),false);
			}
			e.makeToast(context, app.isVirtual);
		}
	};
	
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_HELP_DOC:
				// Checked again because the user may cancel the dialog while the worker thread is
				// parsing.
				if (isTaskCancelled) {
					break;
				}
				dismissProgress();
				NewestDocInfo docInfo = (NewestDocInfo) msg.obj;
				// The isUpdate flag decides whether webViewLoadUrl clears the cache before
				// loading.
				if(docInfo.doc_url != null && docInfo.doc_url.length() > 0){
					webViewLoadUrl(docInfo.doc_url,docInfo.isUpdate);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_document_webview);
		mTitle = (TextView) findViewById(R.id.title_child_text);
		mBack = (Button) findViewById(R.id.title_child_left);
		webview = (WebView) findViewById(R.id.help_document_webview);
		help_doc_progressbar = (ProgressBar) findViewById(R.id.help_doc_progressbar);
		mDialog = new ProgressDialog(this);
		mTitle.setText(getString(R.string.string_use_help_login));
		OnClickListener();
		spUtil = SharedPreferencesUtil.getInstance(app);
		// Offline: use the last saved URL, or show a short toast, except in virtual mode.
		if (!app.isNetworkConnected()) {
			if(spUtil.getHelpDocUrl().length() != 0){
				webViewLoadUrl(spUtil.getHelpDocUrl(),false);
			}else{
				if(!app.isVirtual){
					Toast.makeText(this, getString(R.string.http_exception_error), 0).show();
				}
			}
		} else {
			showProgress();
			// Stays empty when nobody is logged in.
			String sessionStr = "";
			if(app.loginInfo != null){
				sessionStr = app.loginInfo.getSession();
			}
			// The saved doc version is sent along; the reply's isUpdate flag decides whether the
			// stored URL is replaced.
			RequestSender.getDoc(this, spUtil.getHelpDocVersion(), app.getLanguage(), sessionStr, getDocRequest);
		}
	}
	
	// Settings and a new WebViewClient are applied on every call. isClearCache is true only for a
	// freshly updated document.
	private void webViewLoadUrl(String url,boolean isClearCache){
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if(isClearCache){
			webview.clearCache(true);
		}
		// With LOAD_CACHE_ELSE_NETWORK, cached copies are used even when stale, so an updated
		// document shows only because the cache was cleared above.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); 
		webview.setVerticalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollBarEnabled(false); 
		webview.setHorizontalScrollbarOverlay(false);
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				help_doc_progressbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				// Each load error opens a new retry dialog for the failing URL.
				openRetryDialog(failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				help_doc_progressbar.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(url);
	}
	
	// Confirm reloads the failing URL in the same WebView, and Cancel only closes the dialog. The
	// built dialog is kept in errorDialog so the button handlers can dismiss it.
	private void openRetryDialog(final String url){
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(HelpDocumentWebViewActivity.this);
		builder.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.string_use_help_error_hint))
				.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			webview.loadUrl(url);
		    			errorDialog.dismiss();
		    		}
				}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			errorDialog.dismiss();
		    		}
				});
		errorDialog = builder.create();
		errorDialog.show();
	}

	private void OnClickListener() {

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog makes any later success response be ignored.
				isTaskCancelled = true;
			}
		});
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void processLogic() {

	}

	private void showProgress() {
		// Only opens the dialog when it is not already showing, and re-arms isTaskCancelled so the
		// new request's result is accepted.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
			mDialog.setMessage(getString(R.string.loading_data));
			isTaskCancelled = false;
		}
	}

	private void dismissProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			// Dismissing also marks the task as finished, so a second callback for the same
			// request is ignored.
			isTaskCancelled = true;
			mDialog.dismiss();
		}
	}
}
