/*
 * Sends one device command in the background and waits for its acknowledgement while a progress
 * dialog shows. The constructor captures the current device and group from AppContext and
 * registers a local broadcast receiver. doInBackground sends the command to the device or the
 * whole group, then spins until the receiver, a 30 s timeout or cancellation clears isExecuting.
 * Replies are matched on the pt_sn extra, and in group mode a non-query command ends only after
 * every operable device has answered. onPostExecute or onCancelled unregisters the receiver, and
 * the static queryStatusMap keeps a second query to the same device from starting while one runs.
 */
package com.galdarix.internet.conditioner.v2.app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.ui.BaseActivity;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.util.HashMap;

/**
 * 命令执行任务，用于执行控制命令，会根据设备控制模式执行命令，同时提供回调接口
 * 
 *
 */
public class CommandTask extends AsyncTask<Void, Integer, String> {

	private static final String TAG = "CommandTask";
	private AppContext mApp;
	private Context ctx;
	private SharedPreferencesUtil spUtil;
	private ProgressDialog progressDialog;
	private Device currentDev;
	private Group currentGroup;
	private String cmd;
	private int ptSn;
	/**
	 * 30 seconds; the loop resends the command at one third and two thirds of it, 10000 and 20000
	 * ms.
	 */
	private static final long TIMEOUT_DURING = 30000L;
	/**
	 * Set only by onCancelled; it suppresses the timeout message and the dialog dismissal in
	 * onPostExecute.
	 */
	private boolean isCancel = false;
	private boolean isShowProgress = true;
	/**
	 * Cleared by the receiver on the main thread, by the virtual path, by the timeout or by
	 * cancellation, and polled by the background loop.
	 */
	private boolean isExecuting = true;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Counts matching replies in group mode; the wait ends when it equals
	 * curGroupAvailableChildCount, which is fixed at construction.
	 */
	private int curGroupCmdReturnCount=0;
	private int curGroupAvailableChildCount;
	
	/**
	 * Static, so shared by every task in the process; keyed by device MAC and true while a query
	 * to that device is running.
	 */
	private static final HashMap<String, Boolean> queryStatusMap = new HashMap<String, Boolean>();
	private BroadcastReceiver ptReceiver;
	private CommandExeCallback callback;

	public CommandTask(final Context ctx, String cmd, int sn, boolean isShowProgress) {
		this(ctx, cmd, sn, isShowProgress, null);
	}

	/**
	 * Reads the current device and group at once, so both must be set in AppContext before
	 * construction; the group's device list is walked here.
	 */
	public CommandTask(final Context ctx, String cmd, final int sn, boolean isShowProgress,
			final CommandExeCallback callback) {
		this.ctx = ctx;
		this.cmd = cmd;
		this.ptSn = sn;
		this.isShowProgress = isShowProgress;
		mApp = (AppContext) ctx.getApplicationContext();
		currentDev = mApp.getCurrentDev();
		currentGroup=mApp.getCurrentGroup();
		curGroupAvailableChildCount=getCurGroupAvailableDevSize();
		spUtil = SharedPreferencesUtil.getInstance(mApp);
		progressDialog = new ProgressDialog(ctx);
		this.callback = callback;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling runs onCancelled instead of onPostExecute, so the callback learns of
				// the cancel only here.
				cancel(true);
				if (callback != null)
					callback.onExeError(CommandExeCallback.ErrorCode.CANCEL);
			}
		});
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mApp);
		ptReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 when the extra is missing; -1000 is accepted whatever ptSn is and is reported
				// as an invalid command.
				final int sn = intent.getIntExtra("pt_sn", -1);
				Log.i(TAG, "SN:" + sn);
				if (sn == ptSn || sn == -1000) {
					// A query goes to the current device only, so its one reply ends the wait.
					if (spUtil.getIsControlByGroup() && !isQueryCmd()) {
						// Example: with three operable devices, the third matching reply ends the
						// wait. With zero operable devices the count starts above zero after the
						// first reply and never matches, so only the timeout ends the wait.
						curGroupCmdReturnCount+=1;
						// all available devices in the group have answered
						if (curGroupCmdReturnCount==curGroupAvailableChildCount) {// end the loop
							isExecuting = false;
							curGroupCmdReturnCount=0;
							// INVALID is reported only when the reply that completes the count is
							// -1000.
							handleInvalidCommand(sn);
						}
					} else {
						isExecuting = false;
						handleInvalidCommand(sn);
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(ptReceiver,
				new IntentFilter("com.galdarix.internet.conditioner.v2.action.PROTOCAL_CMD_EXE_RESULT"));
	}

	/**
	 * Any other sn reports nothing here; success is reported later in onPostExecute.
	 */
	private void handleInvalidCommand(final int sn) {
		if (sn == -1000) {
			if (callback != null)
				callback.onExeError(CommandExeCallback.ErrorCode.INVALID);
		}
	}

	private int getCurGroupAvailableDevSize() {
		int count=0;
		for (Device dev : currentGroup.getDevList()) {
			if (dev.isCanOper())
				count += 1;
		}
		return count;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isCancel = true;
		isExecuting = false;
		setQueryStatus(false);
		if (ptReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(ptReceiver);
			ptReceiver = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A query already running for this device cancels this task before any command is sent.
		if (isQuerying()) {
			cancel(true);
		} else {
			showProgressDialog();
			if (isQueryCmd()) {
				setQueryStatus(true);
			}
		}
	}

	private void setQueryStatus(boolean b) {
		queryStatusMap.put(currentDev.mac, b);
	}

	private boolean isQuerying() {
		Boolean b = queryStatusMap.get(currentDev.mac);
		if (b == null)
			return false;
		return b;
	}

	private boolean isQueryCmd() {
		// A command counts as a query when this substring appears anywhere in it.
		return cmd.contains("60e0ZZ");
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String result = "ERROR_OK";
			if (!mApp.isVirtual) {
				if (spUtil.getIsControlByGroup()) {
					if (isQueryCmd()) {// a query command goes to the current device only
						currentDev.exeCommand(cmd, ptSn);
					} else {
						currentGroup.exeCommand(currentDev.getType(), cmd, ptSn);	
					}
				} else
					currentDev.exeCommand(cmd, ptSn);
			} else {
				Log.i(TAG, "virtual mode");
				Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
				intent.putExtra("com.galdarix.extra.DEV_STATUS", genVirtualStatus(cmd));
				mLocalBroadcastManager.sendBroadcast(intent);
				// The virtual path clears isExecuting itself, so the loop below exits at once and
				// the result stays ERROR_OK.
				isExecuting = false;
			}
			long start = SystemClock.elapsedRealtime();
			// Polls the clock until the receiver or the timeout clears isExecuting, or the task is
			// cancelled.
			while (isExecuting && !isCancelled()) {
				long end = SystemClock.elapsedRealtime();
				long during = end - start;
				// In single-device mode the command is sent again at 10000 and 20000 ms; no resend
				// happens in virtual mode.
				if ((during == (TIMEOUT_DURING / 3) || during == (TIMEOUT_DURING / 3 * 2)) && (!mApp.isVirtual)) {
					if (spUtil.getIsControlByGroup()) {
						// in group mode the command is resent to the group only once
						if (during == TIMEOUT_DURING / 3 * 2) {
							currentGroup.exeCommand(currentDev.getType(), cmd, ptSn);
						}
					} else {
						if (currentDev != null)
							currentDev.exeCommand(cmd, ptSn);
					}

				}
				// Example: with no reply, the first pass at 30000 ms or later ends the loop with
				// ERROR_TIMEOUT.
				if (during >= TIMEOUT_DURING) {
					isExecuting = false;
					result = "ERROR_TIMEOUT";
				}
			}
			return result;
		} catch (AppException e) {
			e.printStackTrace();
		}
		// ERROR_OTHER only hides the dialog in onPostExecute; no callback method is called for it.
		return "ERROR_OTHER";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (ptReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(ptReceiver);
			ptReceiver = null;
		}
		if (isQueryCmd()) {
			// Clears the per-device query flag so the next query to this device can run.
			setQueryStatus(false);
		}
		if ("ERROR_OK".equals(result)) {
			if (callback != null)
				callback.onExeSuccess();
		}
		hideProgressDialog();
		// ctx must be a BaseActivity here, or the cast throws.
		if ("ERROR_TIMEOUT".equals(result) && !isCancel) {
			((BaseActivity) ctx).showMessage(mApp.getString(R.string.title_air_operate_time_out),
					mApp.getString(R.string.msg_air_operate_time_out), null, null,
					mApp.getString(R.string.confirm1), null);
			if (callback != null)
				callback.onExeError(CommandExeCallback.ErrorCode.TIMEOUT);

		}

	}

	private void hideProgressDialog() {
		if (progressDialog.isShowing() && !isCancel) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgressDialog() {
		if (!progressDialog.isShowing() && isShowProgress) {
			try {
				progressDialog.show();
				progressDialog.setMessage(R.string.string_waiting_dev_response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a comma-separated STATUS record that echoes the command with fixed fields; the second
	 * field depends on whether the current device is of type AC.
	 */
	private String genVirtualStatus(String cmd) {
		Log.i(TAG, "cmd: " + cmd);
		StringBuffer sb = new StringBuffer();
		sb.append("STATUS,");
		sb.append(currentDev.getType() == Device.DevType.AC ? "FFFFFFFFFFFF" : "FFFFFFFFFFF1").append(",");
		sb.append("0").append(",");
		sb.append("999").append(",");
		sb.append("ERROR_OK").append(",");
		sb.append(cmd);
		return sb.toString();
	}

	public interface CommandExeCallback {
		void onExeError(ErrorCode errorCode);

		void onExeSuccess();

		public enum ErrorCode {
			INVALID, TIMEOUT, CANCEL
		}
	}
}
