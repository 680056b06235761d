/*
 * Runs one POST request off the UI thread and hands the outcome back to a RequestInterface on the
 * UI thread. The caller passes the URL and the request body as the two execute arguments, and
 * ApiClient._post sends them with the application's language and version name. When flag is true,
 * a ProgressDialog shows from onPreExecute until onPostExecute, and cancelling the dialog cancels
 * the task. Any progress message must be set before execute, because onPreExecute reads it only
 * once.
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

public class ReqDataTask extends AsyncTask<String, Integer, Object> {

	private static final String TAG = ReqDataTask.class.getSimpleName();

	private WeakReference<Context> mCtx;
	private RequestInterface requestInterface;
	private String msg;
	private boolean flag;

	private AppContext app;
	private ProgressDialog progressDialog;

	public ReqDataTask(Context ctx, RequestInterface req, boolean flag) {
		super();
		mCtx = new WeakReference<Context>(ctx);
		app = (AppContext) mCtx.get().getApplicationContext();
		this.flag = flag;
		if (flag) {
			progressDialog = new ProgressDialog(ctx);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// With cancel(true), AsyncTask runs onCancelled instead of
							// onPostExecute, so a cancelled request reaches neither callback.
							cancel(true);
						}
					});
		}
		requestInterface = req;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (flag) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();

				if (msg != null) {
					progressDialog.setMessage(msg);
				}
			}
		}
	}

	@Override
	protected Object doInBackground(String... params) {

		String url = null;
		String reqStr = null;
		try {
			// A missing argument throws here and is caught, which leaves url or reqStr null for
			// the request below.
			url = params[0];
			reqStr = params[1];
			Log.i(TAG, "接口请求数据：" + reqStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			boolean isUploadReq = isUploadReq(url);
			return ApiClient._post(url, reqStr, app.getLanguage(),
					app.getVersionName(app), isUploadReq);
		} catch (AppException e) {
			e.printStackTrace();
			// The failure is returned as the result so that onPostExecute can tell it apart from
			// an InputStream.
			return e;
		}
	}

	/**
	 * 是否为上传数据的请求
	 */
	private boolean isUploadReq(String url) {
		if (url == null)
			return false;
		// Only URLs containing send_suggestion count, so ".../send_suggestion" gives true, and a
		// null URL gives false.
		return url.contains("send_suggestion");
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (flag) {
			boolean isShown = progressDialog.isShowing();
			if (isShown) {
				// Errors from dismiss are swallowed so the callbacks below still run.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {

				}
			}
		}
		// A null result becomes an AppException.http(6) error. A result that is neither an
		// InputStream nor an AppException reaches no callback, and every callback is skipped when
		// requestInterface is null.
		if (result == null) {
			Log.e(TAG, "result is null");
			if (requestInterface != null) {
				requestInterface
						.onReqError(AppException.http(6));
			}
		} else {
			if (result instanceof InputStream) {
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
	}

	/**
	 * Resolves the string resource through the held context and stores it through the String
	 * overload.
	 */
	public ReqDataTask setProgressMsg(int msgResId) {
		return this.setProgressMsg(mCtx.get().getResources()
				.getString(msgResId));
	}

	public ReqDataTask setProgressMsg(String msg) {
		this.msg = msg;
		return this;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public interface RequestInterface {
		public void onReqSuccess(InputStream is);

		public void onReqError(AppException err);
	}

}
