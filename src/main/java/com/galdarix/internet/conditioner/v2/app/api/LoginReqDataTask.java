/*
 * Runs one POST through ApiClient.timeout_post off the main thread and delivers the outcome to a
 * LoginRequestInterface on the main thread. execute takes the URL and the request body as its two
 * parameters. doInBackground returns either the response stream or the AppException, and
 * onPostExecute tells them apart by type. A null result, which timeout_post gives for unexpected
 * status codes, is reported as AppException.http(6). When flag is set a cancellable progress
 * dialog is shown, and setProgressMsg must be called before execute for its text to appear.
 */
package com.galdarix.internet.conditioner.v2.app.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 访问网络异步任务类
 * 
 */public class LoginReqDataTask extends AsyncTask<String, Integer, Object> {

	public interface LoginRequestInterface {
		public void onReqSuccess(InputStream instream);

		public void onReqError(AppException appException);
	}

	private static final String TAG = LoginReqDataTask.class.getSimpleName();
	private AppContext app;
	/**
	 * Held weakly so the task does not keep the Context alive; setProgressMsg(int) reads through
	 * it.
	 */
	private WeakReference<Context> mCtx;
	private LoginRequestInterface requestInterface;
	private ProgressDialog progressDialog;
	/**
	 * Whether a progress dialog is created and shown; progressDialog stays null when it is false.
	 */
	private boolean flag;
	private String msg;
	private int timeOut;

	public LoginReqDataTask(Context ctx, LoginRequestInterface req, boolean flag,int timeOut) {
		mCtx = new WeakReference<Context>(ctx);
		this.flag = flag;
		this.timeOut=timeOut;
		app = (AppContext) ctx.getApplicationContext();
		if (flag) {
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancelled task skips onPostExecute, so requestInterface gets no call.
					LoginReqDataTask.this.cancel(true);
				}
			});
		}
		requestInterface = req;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (flag && !progressDialog.isShowing()) {
			progressDialog.show();
			if (msg != null)
				progressDialog.setMessage(msg);
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		String url = null;
		String reqStr = null;
		try {
			url = params[0];
			reqStr = params[1];
		} catch (Exception e) {
			// A missing parameter leaves url or reqStr null; the exception is only printed and
			// timeout_post still runs.
			e.printStackTrace();
		}
		InputStream is = null;
		try {
			is = ApiClient.timeout_post(url, reqStr, app.getLanguage(),
					app.getVersionName(app),timeOut);
		} catch (AppException e) {
			e.printStackTrace();
			// Returned as the result so onPostExecute can report it on the main thread.
			return e;
		}
		return is;
	}

	private boolean isUploadReq(String url) {
		if (url == null)
			return false;
		else
			return url.contains("send_suggestion");
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		boolean isShown = false;
		if (flag) {
			isShown = progressDialog.isShowing();
			if (isShown) {
				try {
					// A failing dismiss is ignored so the result is still delivered.
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		if (result == null) {
			Log.e(TAG, "result is null");
			if (requestInterface != null) {
				requestInterface.onReqError(AppException.http(6));
			}
		} else if (result instanceof InputStream) {
			if (requestInterface != null) {
				requestInterface.onReqSuccess((InputStream) result);
			}
		} else if (result instanceof AppException) {
			AppException e = (AppException) result;
			if (requestInterface != null) {
				Log.e(TAG, "AppException" + ((AppException) result).getType());
				requestInterface.onReqError(e);
			}
		}
	}

	public LoginReqDataTask setProgressMsg(int msgResId) {
		// The Context must still be alive here, since mCtx.get() returns null once it has been
		// collected.
		return setProgressMsg(mCtx.get().getResources().getString(msgResId));
	}

	public LoginReqDataTask setProgressMsg(String msg) {
		this.msg = msg;
		return this;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
