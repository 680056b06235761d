/*
 * Fetches an APK over HTTP and hands it to the package installer. downLoadApp shows a starting
 * notification on the caller's thread and runs download on a worker thread. The result is posted
 * back to the main looper through mHandler, where the notification is either cancelled before
 * installApk runs or replaced by showFailed. Bytes go to a ".part" file beside the target, which
 * is renamed only after a complete read, so a half-written file is never left at the target path.
 */
package com.galdarix.internet.conditioner.v2.app.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.itotem.loghandler.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app on a background thread, shows the progress in a
 * notification and, once the file is complete, opens the package installer on it.
 */
public class ApkDownloader {

	private static final String TAG = "ApkDownloader";

	/**
	 * The one notification id used for progress, failure and cancel, so each notify replaces the
	 * previous one.
	 */
	private static final int NOTIFY_ID = 0x2f01;
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Twenty seconds, applied to both connecting and each read.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final String APK_MIME = "application/vnd.android.package-archive";

	private Context mContext;
	private AppContext mApp;
	private int mIconRes;
	private String mAppName;
	private WebResource mResource;
	private NotificationManager mNotificationManager;
	/**
	 * Bound to the main looper so the worker's posts touch notifications on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Last percent posted by the worker, so the notification updates once per whole percent rather
	 * than once per 8 KB buffer.
	 */
	private int mLastPercent = -1;

	public ApkDownloader(Context context, AppContext app, String url, int iconRes, String appName) {
		mContext = context;
		mApp = app;
		mIconRes = iconRes;
		mAppName = appName;
		mResource = new WebResource();
		mResource.url = url;
		mResource.fileName = fileNameOf(url, appName);
		mResource.filePath = new File(downloadDir(), mResource.fileName).getAbsolutePath();
		mResource.id = NOTIFY_ID;
		mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Starts the download. Progress and the result are shown in the notification; on success the
	 * installer opens.
	 */
	public void downLoadApp() {
		// A blank URL is only logged, with no notification and no thread started.
		if (mResource.url == null || mResource.url.trim().length() == 0) {
			Log.e(TAG, "no download url");
			return;
		}
		showProgress(0, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(mResource.filePath);
				final boolean ok = download(mResource.url.trim(), apk);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							// The ongoing progress notification is cancelled first, so it does not
							// stay after the installer takes over.
							mNotificationManager.cancel((int) mResource.id);
							installApk(apk);
						} else {
							showFailed();
						}
					}
				});
			}
		}, TAG).start();
	}

	private boolean download(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File part = new File(target.getAbsolutePath() + ".part");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Sends the request, and any status other than 200 counts as failure.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download http code " + code + " for " + url);
				return false;
			}
			// Is -1 when the server sends no length, and then both the progress updates and the
			// completeness check below are skipped.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[BUFFER_SIZE];
			long done = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// For example, 409600 of 4096000 bytes gives 10.
					final int percent = (int) (done * 100 / total);
					if (percent != mLastPercent) {
						mLastPercent = percent;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showProgress(percent, false);
							}
						});
					}
				}
			}
			// The stream is closed here, before the rename, and nulled so the finally block does
			// not close it again.
			out.flush();
			out.close();
			out = null;
			// A stream that ends early, say at 3000000 of 4096000 bytes, fails here.
			if (total > 0 && done != total) {
				Log.e(TAG, "download incomplete " + done + "/" + total);
				return false;
			}
			// renameTo is not guaranteed to replace an existing file, so an older copy is deleted
			// first.
			if (target.exists() && !target.delete()) {
				Log.e(TAG, "cannot replace " + target);
				return false;
			}
			if (!part.renameTo(target)) {
				Log.e(TAG, "cannot rename " + part + " to " + target);
				return false;
			}
			// The installer runs in another process and must be able to read the file.
			target.setReadable(true, false);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Removes the partial file on every failed path, and after a successful rename it no
			// longer exists.
			if (part.exists()) {
				part.delete();
			}
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "cannot start installer: " + e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgress(int percent, boolean first) {
		Notification.Builder builder = new Notification.Builder(mApp)
				.setSmallIcon(mIconRes)
				.setContentTitle(mAppName)
				.setContentText(percent + "%")
				.setProgress(100, percent, first && percent == 0)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setContentIntent(emptyIntent());
		if (first) {
			builder.setTicker(mAppName);
		}
		mNotificationManager.notify((int) mResource.id, builder.build());
	}

	@SuppressWarnings("deprecation")
	private void showFailed() {
		Notification.Builder builder = new Notification.Builder(mApp)
				.setSmallIcon(mIconRes)
				.setContentTitle(mAppName)
				.setContentText(mApp.getString(R.string.http_exception_error))
				.setAutoCancel(true)
				.setContentIntent(emptyIntent());
		mNotificationManager.notify((int) mResource.id, builder.build());
	}

	private PendingIntent emptyIntent() {
		return PendingIntent.getActivity(mApp, 0, new Intent(), 0);
	}

	/**
	 * The app's external files dir when the card is mounted, else its internal files dir.
	 */
	private File downloadDir() {
		File dir = null;
		try {
			dir = mApp.getExternalFilesDir(null);
		} catch (Exception e) {
			// getExternalFilesDir can also return null when shared storage is unavailable, and
			// both cases fall back to internal storage.
			dir = null;
		}
		if (dir == null) {
			dir = mApp.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static String fileNameOf(String url, String appName) {
		String name = null;
		if (url != null) {
			String path = url;
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			int slash = path.lastIndexOf('/');
			name = slash >= 0 ? path.substring(slash + 1) : path;
		}
		if (name == null || !name.toLowerCase().endsWith(".apk")) {
			name = (appName != null && appName.length() > 0 ? appName : "update").replaceAll("[^\\w.-]", "_")
					+ ".apk";
		}
		return name;
	}
}
