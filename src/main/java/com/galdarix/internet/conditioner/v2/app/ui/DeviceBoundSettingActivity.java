/*
 * Lets the user name a newly configured device, pick its city and group, then pushes router
 * settings to the device and binds it to the account. Pressing next runs connectionAir, which
 * starts a 60 s timeout and, on a worker thread, sends a comma-separated settings string through
 * uwtSdk before switching Wi-Fi back. Once the device accepts (setAirSuccess), a network-change or
 * LAST_WIFI_CONNECTED broadcast calls afterSetAirOperation, which cancels the timeout and queues
 * the upload. The upload logs in when there is no session, stores the device in a per-user pending
 * DevBind list in SharedPreferences and drains that list one device per request. It then fetches
 * the device list, saves it and opens the main screen. Failures show retry dialogs that resume
 * from the stage recorded in setAirSuccess and boundInfoUploaded.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.LoginReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Dev;
import com.galdarix.internet.conditioner.v2.app.bean.DevBind;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.NetworkConnectChangedReceiver;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.WifiAdmin;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.service.MessageService;
import com.galdarix.internet.conditioner.v2.app.widget.SaundProgressBar;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;
import com.itotem.view.wheel.MarqueeTextView;

import java.io.InputStream;
import java.util.ArrayList;

public class DeviceBoundSettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "DeviceBoundSettingActivity";
	/**
	 * Delay from connectionAir until MSG_WHAT_SET_AIR_TIMEOUT fires: 60 × 1000 = 60000 ms;
	 * afterSetAirOperation removes the pending message once the device is configured.
	 */
	private static final long SET_INFO_TIME_OUT_INTERNAL = 60 * 1000;
	/**
	 * What-codes handled by handler below; MSG_WHAT_NET_CHANGE (0x04) is declared further down
	 * with the other fields.
	 */
	private static final int MSG_WHAT_SET_AIR_OK = 0x00;
	private static final int MSG_WHAT_SET_AIR_TIMEOUT = 0x01;
	private static final int MSG_WHAT_UPLOAD_BOUND_INFO = 0x03;
	private Button mConfirm;
	private Button mBcak;
	private RelativeLayout mAcTrans;
	private RelativeLayout mAcVirtical;
	private TextView mTitle;
	private TextView tvCity;
	private TextView tvChooseLocation;
	private TextView tvGroupHint;
	private ImageButton mVirticalAirIBtn;
	private ImageView mVirticalAirHookIv;
	private ImageButton mHorizonAirIBtn;
	private ImageView mHorizonAirHookIv;
	private EditText mAirNameEt;
	private ImageButton mSelectCity;
	private MarqueeTextView mCityAddress;
	/**
	 * Groups created on this screen (plus the default group when app.isInValidGroup() is true);
	 * getUserGroups lists them first and isRepeat checks new names against them.
	 */
	private ArrayList<Group> mSessionGroupList = new ArrayList<Group>() {{}};// 用于放置添加的新分组
	private RelativeLayout mWaitingPage;
	private WifiAdmin mWifiAdmin;
	/**
	 * Replaced by app.city in processLogic and by the picked city in onActivityResult;
	 * afterSetAirOperation reads its cityId into the Dev it uploads.
	 */
	private City city = new City();
	private NetworkConnectChangedReceiver wifiStatusReceiver;
	/**
	 * Several receivers and the retry path can call afterSetAirOperation; this flag lets only the
	 * first call after success queue an upload. Only the login-failure retry in handleUploadFail
	 * resets it.
	 */
	private boolean onlyAfterSet = false;// 为了使after设置方法体只执行一次
	/**
	 * Set when the pending DevBind list is found empty; dismissProgress and handleGetDevListFail
	 * read it to choose where a retry resumes.
	 */
	private boolean boundInfoUploaded = false; //绑定信息已上传的标志
	/**
	 * Set when the timeout arrives while the screen is stopped; onStart then shows the deferred
	 * dialog.
	 */
	private boolean isShowTimeoutDialog = false;
	/**
	 * Lifecycle marker read by showTimeoutDialog: "onStop" defers the dialog, any other value
	 * shows it.
	 */
	private String STATE = "onCreate";
	
	/**
	 * Constructed without a Looper on the thread that creates the activity, so messages posted
	 * from worker threads (setDevInfo, the login parser) run their view code here on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Posted by setDevInfo from its worker thread after the device returned ERROR_OK.
			case MSG_WHAT_SET_AIR_OK:
				progress(1);
				break;
			case MSG_WHAT_SET_AIR_TIMEOUT:
				//http协议设置超时
				Log.e(TAG, "bound process time out");
				showTimeoutDialog();
				break;
				
			// msg.obj is the Dev built by afterSetAirOperation. With no session yet, doLogin runs
			// first and then reposts this same message, so the second pass takes the
			// sendBoundDevice branch.
			case MSG_WHAT_UPLOAD_BOUND_INFO:
				progress(3);
				String session = app.loginInfo.getSession();
				if (StringUtils.isEmpty(session)) {
					doLogin((Dev)msg.obj);
				}else{
					sendBoundDevice(session, (Dev)msg.obj);
				}
				break;
			case MSG_WHAT_NET_CHANGE:
				afterSetAirOperation();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set when the timeout dialog is shown; while true, setDevInfo sends nothing. Cleared by the
	 * dialog's retry button before connectionAir runs again.
	 */
	private boolean setAirFail;

	private SharedPreferencesUtil spUtil;

	private SaundProgressBar progressBar;

	private TextView mProgressBarHint;

	private LinearLayout mBoundAirGourpLayout;

	private EditText mGroupNameEditText;

	private TextView mBoundAirGroupName;

	private NetChangeReceiver mNetReceiver;

	private BroadcastReceiver lastWifiConnectReceiver;

	private ImageView mSelectGroupBtn;

	private Button mEditGroupNameBtn;

	private ArrayList<Group> mGroupDatas;

	private ListView mGroupList;

	private View mask;

	/**
	 * MAC of the device being bound, copied from app.devInfo in processLogic;
	 * recordCurrentBoundDevPosition searches the fetched list for it.
	 */
	private String boundDevMac;

	private static final int MSG_WHAT_NET_CHANGE = 0x04;
	/**
	 * Set at the end of onDestroy; setDevInfo checks it because it runs on a worker thread that
	 * can outlive the activity.
	 */
	private transient boolean hasDestory = false;
	/**
	 * While stopped, only the flag is set and onStart calls this again. Otherwise the text depends
	 * on setAirSuccess: if the device never accepted the settings it gets the timeout message,
	 * else the generic connection message. Retry clears setAirFail and reruns connectionAir;
	 * try-later opens LoginActivity with CLEAR_TOP.
	 */
	private void showTimeoutDialog() {
		if(STATE!=null && STATE.equals("onStop")){
			isShowTimeoutDialog = true;
			return;
		}
		
		int msgId = R.string.prompt_message_connect_internet_normal;
		// Set before the dialog so a setDevInfo still running on the worker thread sends nothing
		// after the timeout.
		setAirFail = true;
		if(!setAirSuccess){ //设置超时
			msgId = R.string.prompt_message_connect_haieruac_timeout;
		}
		
		isShowTimeoutDialog = false;
		
		showMessage(R.string.prompt_connect_time_out, msgId, R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				setAirFail = false;
				dismissProgress();
				connectionAir();
			}
		}, R.string.try_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(DeviceBoundSettingActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Maps a step to the bar value and hint text. Step 0 shows the waiting page and keeps the
	 * bar's current value, so after dismissProgress rolled it back to 2 the hint reads the
	 * data-sync text. Any step outside 0..3 throws RuntimeException.
	 */
	private void progress(int progress) {
		switch (progress) {
		case 0:
			if (mWaitingPage != null && !mWaitingPage.isShown()) mWaitingPage.setVisibility(View.VISIBLE);
			displayProgressDesp(progressBar.getProgress());
			break;
		case 1: // 连接广域网
			progressBar.setProgress(1);
			displayProgressDesp(1);
			break;
		case 2: //上传绑定 信息成功
			progressBar.setProgress(2);
			displayProgressDesp(2);
			break;
		case 3://获取设备列表
			progressBar.setProgress(3);
			displayProgressDesp(3);
			break;
		
		default:
			throw new RuntimeException("incorrect step");
		}
	}

	/**
	 * Step 2 has no break and falls through, so steps 2 and 3 share the data-sync hint; other
	 * values throw.
	 */
	private void displayProgressDesp(int progress) {
		switch (progress) {
		case 0: 
			mProgressBarHint.setText(getString(R.string.ac_setting_dev_config));
			break;
		case 1: // 连接广域网
			mProgressBarHint.setText(getString(R.string.ac_setting_conecting_server));
			break;
		case 2: // 同步服务器
			
		case 3:
			mProgressBarHint.setText(getString(R.string.ac_setting_data_sync));
			break;
		default:
			throw new RuntimeException("incorrect progress");
		}
	}
	
	/**
	 * Logs in with a 120000 ms (two minute) timeout. On success the stream is parsed off the main
	 * thread, app.loginInfo is replaced and the upload message is reposted after 1 s, now finding
	 * a session. Any failure calls handleUploadFail with an empty session, which steers its retry
	 * back through afterSetAirOperation.
	 */
	private void doLogin(final Dev dev) {
		 int timeOut = 120000;
		 RequestSender.sendLogin(this, app.user, timeOut, new LoginReqDataTask.LoginRequestInterface() {
				
				@Override
				public void onReqSuccess(final InputStream result) {
					new Thread(new Runnable() {
						public void run() {
							try {
								app.loginInfo = XMLParserUtil.getLoginResult(result);
								app.isNetLogin = true;
								Message msg = handler.obtainMessage();
								msg.obj = dev;
								msg.what = MSG_WHAT_UPLOAD_BOUND_INFO;
								handler.sendMessageDelayed(msg, 1000);
							} catch (Exception e) {
								e.printStackTrace();
								// handleUploadFail touches views and shows a dialog: main thread.
								handler.post(new Runnable() {
									public void run() {
										handleUploadFail("", "login fail");
									}
								});
							}
						};
					}).start();
				}
				
				@Override
				public void onReqError(AppException e) {
					e.printStackTrace();
					DeviceBoundSettingActivity.this.handleUploadFail("", "login fail");
				}
			});
	}
	
	private void sendBoundDevice(final String session, final Dev _dev) {
		Log.i(TAG, "sendBoundDevice method is called with session");
		final Dev dev = _dev;
		// The default-group label maps to "": for example, if the shown name equals
		// R.string.default_group_name the group name becomes "", while "Bedroom " becomes
		// "Bedroom". groupId is cleared because the stored entry supplies it later.
		dev.groupName = getString(R.string.default_group_name).equals(mBoundAirGroupName.getText().toString()) ? "" : mBoundAirGroupName.getText().toString().trim();
		dev.groupId = "";
		Log.i(TAG, "Dev : " + dev);
		
		Log.i(TAG, "session present:" + !StringUtils.isEmpty(session));
		
		// The device is persisted before any request, so a failed upload can be resumed from the
		// stored list by sendBoundDevice(session).
		saveUserGroupInfo(dev);
		
		sendBoundDevice(session);
	}
	
	/**
	 * Only one pending entry is kept per group name. If one already exists, the device joins it.
	 */
	private void saveUserGroupInfo(Dev dev) {
		// A null stored list counts as empty. Names are compared with String.equals, so all
		// devices put into the default group ("") collect in one entry.
		String groupName = dev.groupName;
		ArrayList<DevBind> devBinds = spUtil.restoreSerializable4DevBind(app.user.getUserName());
		if (devBinds == null) {
			devBinds = new ArrayList<DevBind>();
		}
		
		for (DevBind devB : devBinds) {
			if (devB.groupName.equals(groupName)) {
				devB.addDev(dev);
				// Saving and returning here keeps one entry per group name instead of appending a
				// second one.
				spUtil.saveSerializable4DevBind(app.user.getUserName(), devBinds);
				return;
			}
		}
		
		DevBind devBind = new DevBind();
		devBind.groupName = dev.groupName;
		devBind.addDev(dev);
		
		devBinds.add(devBind);
		
		spUtil.saveSerializable4DevBind(app.user.getUserName(),devBinds);
	}
	
	/**
	 * Builds the dropdown rows: session groups first, then pending DevBind group names not already
	 * in app.tempGroupList (only when both lists exist), then tempGroupList, then a final "add
	 * more" row. Example: session [A], pending [B, C], temp [C, D] gives [A, B, C, D, add more].
	 */
	private ArrayList<Group> getUserGroups() {
		ArrayList<DevBind> devBinds = spUtil.restoreSerializable4DevBind(app.user.getUserName());
		ArrayList<Group> groups = app.tempGroupList;
		ArrayList<Group> resultGroups = new ArrayList<Group>();
		
		resultGroups.addAll(mSessionGroupList);//添加当前组
		
		//如果本地存在未绑定完的绑定信息,则将其加入分组信息列表
		if (groups != null && devBinds != null) {
			for (DevBind devBind : devBinds) {
				// The inner loop does not stop at a match; the flag simply ends true if any server
				// group has the same name.
				boolean isIntargetGroup = false;
				for(Group group : groups) {
					if (devBind.groupName.equals(group.getGroupName())) {
						isIntargetGroup = true;
					}
				}
				
				if(isIntargetGroup == false){
					Group g = new Group();
					g.setGroupName(devBind.groupName);
					resultGroups.add(g);
				}
			}
		}
		
		//之前获取的分组信息
		if (groups != null) resultGroups.addAll(groups);
		
		//添加"更多"类型分组信息
		Group addGroup = new Group();
		// Must stay the last row: GroupAdapter.isLastItem and its click handler treat the last
		// index as the new-group option, and isRepeat therefore also rejects this label as a name.
		addGroup.setGroupName(getString(R.string.string_add_more));
		resultGroups.add(addGroup);
		
		return resultGroups;
	}
	
	/**
	 * Drains the pending list recursively: each call uploads the first device of the first entry
	 * and, on ERROR_OK, removes it, drops the entry once empty, saves, and calls itself again.
	 * Example: [{g1:[d1,d2]}] uploads d1, then d2, then sees an empty list and fetches the device
	 * list. A null or empty list marks the upload done.
	 */
	private void sendBoundDevice(final String session) {
		ArrayList<DevBind> devbinds = spUtil.restoreSerializable4DevBind(app.user.getUserName());
		Log.i(TAG, "devbinds: "+devbinds);
		
		//已经上传完所有分组信息
		if (devbinds == null || devbinds.isEmpty()) {
			boundInfoUploaded = true;
			Log.i(TAG, "bound info has uploaded");
			// The session comes from app.loginInfo here, not from the parameter.
			getDeviceList(app.user, app.loginInfo.getSession());
			return;
		}
		
		final DevBind devBind = devbinds.get(0);
		
		if (devBind == null || devBind.devs.isEmpty()) {
			return;
		}
		
		final Dev dev = devBind.devs.get(0);
		// Group name and id are taken from the stored entry so the request carries the group the
		// device was queued under.
		dev.groupName = devBind.groupName;
		dev.groupId = devBind.getId();
		
		RequestSender.sendBoundDevice(this, session, dev, app.locationBean, app.isChinese(),
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(InputStream in) {
						try {
							// The first parsed value is the status. Anything other than ERROR_OK
							// stops the loop with the stored list unchanged, so a retry re-sends
							// the same device.
							ArrayList<String> result = XMLParserUtil.parseBoundAirInfo(in);
							
							//返回数据正常
							if ("ERROR_OK".equals(result.get(0))) { //上传分组中一个设备成功
								devBind.devs.remove(dev);
								Log.i(TAG, "devBind.devs"+devBind.devs);
								
								//上传 分组中 设备数为0 ,则清除此分组
								if (devBind.devs == null || devBind.devs.isEmpty()) {
									devbinds.remove(devBind);
								}
								// Saved after every device, so an interrupted run resumes without
								// re-sending the devices already accepted.
								spUtil.saveSerializable4DevBind(app.user.getUserName(),devbinds);
								
								//继续上传
								sendBoundDevice(session);
								
							}else{ //返回数据异常, 结束循环
								handleUploadFail(session, "绑定-协议错误 result.get(0):"+result.get(0));
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismissProgress();
							handleUploadFail(session, "绑定-网络IO异常");
						}
					}

					@Override
					public void onReqError(AppException e) {
						handleUploadFail(session, "绑定-异常");
						e.printStackTrace();
						}
				});
	}
	
	/**
	 * Retry shows the waiting page and refetches only when boundInfoUploaded is true, otherwise it
	 * only logs. Try-later opens LoginActivity with CLEAR_TOP.
	 */
	private void handleGetDevListFail(final String session) {
		dismissProgress();
		showMessage(R.string.prompt, R.string.warn_get_dev_list_msg_fail, R.string.retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progress(0);
						if (boundInfoUploaded) {
							getDeviceList(app.user, session);
						} else {
							Log.e(TAG, "boundInfo has not uploaded");
						}
					}
				}, R.string.try_later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DeviceBoundSettingActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
	}
	
	/**
	 * Retry resumes at the stage reached: config accepted with empty session (login failed)
	 * rebuilds the Dev; config accepted with a session resumes the pending-list drain; config not
	 * accepted posts the timeout immediately, opening the timeout dialog. Try-later opens
	 * LoginActivity, sends the local ACTIVITY_FINISH broadcast and finishes.
	 */
	private void handleUploadFail(final String session, String msg) { 		
		Log.e(TAG, "Net Operation Error with msg" + msg);
		dismissProgress();
		showMessage(R.string.prompt, R.string.http_exception_error, R.string.retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progress(0);
						if (setAirSuccess && StringUtils.isEmpty(session)) {
							// Login failed before the device was queued: build and schedule it again.
							onlyAfterSet = false;
							afterSetAirOperation();
						} else if (setAirSuccess) {
							sendBoundDevice(session);
						}else{
							Log.i(TAG, "air set time out");
							handler.sendEmptyMessage(MSG_WHAT_SET_AIR_TIMEOUT);
						}
					}
				}, R.string.try_later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DeviceBoundSettingActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// The same local ACTIVITY_FINISH broadcast is sent by getDeviceList after
						// a successful bind.
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH"));
						finish();
					}
				});
	}

	
	/**
	 * A non-empty parsed list is stored on app, the new device's position is recorded, the remote
	 * socket service starts and MessageService stops, the list is persisted and pending binds
	 * cleared. An empty list or any exception in this block goes to handleGetDevListFail.
	 */
	private void getDeviceList(final User user, final String session) {
		RequestSender.getDeviceList(this, session, new ReqDataTask.RequestInterface() {
			@Override
			public void onReqSuccess(InputStream result) { // 已经获取到设备列表
				try {
					dismissProgress();
					ArrayList<Group> groupDevice = XMLParserUtil.getGroupDevice(result,
							DeviceBoundSettingActivity.this);
					if (groupDevice != null && groupDevice.size() > 0) {
						Log.i(TAG, "get dev list success");
						Log.i(TAG, "Dev list is:" + groupDevice);

						app.isNetLogin = true;
						app.setGloableList(groupDevice);

						recordCurrentBoundDevPosition();
						
						// 设备列表推送
						app.startRemoteSocketService(TAG);
						stopService(new Intent(DeviceBoundSettingActivity.this, MessageService.class));

						// GET绑定用分组信息
						spUtil.saveSerializableObj(user.getUserName(), groupDevice);
						// Storing null here is why sendBoundDevice treats a null list as
						// everything uploaded.
						spUtil.saveSerializable4DevBind(user.getUserName(), null);
						app.tempGroupList = null;

						// 跳转主界面
						Intent intent = new Intent(DeviceBoundSettingActivity.this, MainTabHostActivity.class);

						// When app.isInValidGroup() is true the activity still finishes below, but
						// neither MainTabHostActivity nor the finish broadcast is started.
						if (!app.isInValidGroup()) {
							Log.i(TAG, "start local cheeck timer");
							app.startLocalCheckTimer();
							app.boundSuccess = true;
							startActivity(intent);
							
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH"));
						}
						finish();
						
					} else {
						Log.e(TAG, "Dev list is empty!!");
						handleGetDevListFail(session);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Get dev list Fail with exception: " + e.getMessage());
					/**
					 * 获取设备失败, 首页处于不能显示数据, 并不能刷新状态     顾弹出提示建选择重试
					 */
					handleGetDevListFail(session);
				}
			}

			@Override
			public void onReqError(AppException ec) { // 获取列表失败, 弹出提示选择重试
				handleGetDevListFail(session);
				Log.e(TAG, "Get dev list Fail with exception: " + ec.getMessage());
			}
		});
	}

	/**
	 * Scans every group and child without stopping, so if the MAC appears twice the last match
	 * wins. Example: a match at group 1, child 2 sets curGroupIndex 1 and curGroupChildIndex 2.
	 * Nothing changes when there is no match.
	 */
	private void recordCurrentBoundDevPosition() {
		// 记录刚刚绑定成功空调在列表中的位置索引
		if (app.gloableGroupList != null && boundDevMac!=null) {
			int groupSize = app.gloableGroupList.size();
			for (int groupIndex=0;groupIndex<groupSize;groupIndex++) {
				Group g = app.gloableGroupList.get(groupIndex);
				int devSize = g.size();
				for (int devIndex=0;devIndex<devSize;devIndex++) {
					if (boundDevMac.equals(g.getDev(devIndex).mac)) {
						app.curGroupIndex = groupIndex;
						app.curGroupChildIndex = devIndex;
						Log.i(TAG, "LastAirGroupIndex: "+Integer.valueOf(groupIndex)+"LastAirGroupChildIndex: "+Integer.valueOf(devIndex));
					}
				}
			}
		}
		
	}

	/**
	 * Hides the waiting page and rolls the bar back to the last finished stage: 2 after the
	 * upload, 1 after the device accepted the settings, else 0; progress(0) on retry then shows
	 * that stage's hint.
	 */
	private void dismissProgress() {
		if(boundInfoUploaded){
			progressBar.setProgress(2);
		}else if(setAirSuccess){
			progressBar.setProgress(1);
		}else{
			progressBar.setProgress(0);
		}
			
		mWaitingPage.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Visible again, so a later timeout shows its dialog; a deferred one is shown now.
		STATE = "onStart";
		if(isShowTimeoutDialog){
			showTimeoutDialog();
		}
	}

	/**
	 * Does nothing until setAirSuccess is true, so early network broadcasts are ignored. The first
	 * call after success builds the Dev from app.devInfo and the chosen city and posts the upload
	 * message 1 s later.
	 */
	private void afterSetAirOperation() {
		Log.i(TAG, "afterSetAirOperation method is called a");
		if(setAirSuccess && !onlyAfterSet){
			Log.i(TAG, "afterSetAirOperation method is called b");
			onlyAfterSet = true; // 确保这里只执行一次
			progress(2); //更改进度显示
			
			handler.removeMessages(MSG_WHAT_SET_AIR_TIMEOUT);//    设置成功,移除超时任务
			
			Dev dev = new Dev();
			dev.setId(app.devInfo.mac);
			// cityId is turned into a String with StringBuilder; a null cityId would become the
			// text "null".
			dev.city = new StringBuilder().append(city.cityId).toString();
			dev.name = app.devInfo.name;
			dev.wifiType = app.devInfo.wifiType;
			
			Message msg = handler.obtainMessage();
			msg.obj = dev;
			msg.what = MSG_WHAT_UPLOAD_BOUND_INFO;
			handler.sendMessageDelayed(msg, 1000);//等待一秒后发送
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		STATE = "onStop";
		
	}

	/**
	 * Registers three receivers (global connectivity, Wi-Fi state, local LAST_WIFI_CONNECTED);
	 * onDestroy unregisters all of them.
	 */
	@Override
	protected void processLogic() {
		boundDevMac = app.devInfo.mac;	
		Log.i(TAG, "boundDevMac: "+boundDevMac);
		
		// When isInValidGroup is true the default group is added to the session list; otherwise
		// the first server group's name is preselected if one exists.
		if (app.isInValidGroup()) { // 判断刚绑定的空调是否可以立即进入主界面
			mSessionGroupList.add(new Group(getString(R.string.default_group_name))); // 将绑定用分组信息加入缓存列表
		}else{ // 将默认分组设为返回的第一个分组名
			if(app.tempGroupList !=null && !app.tempGroupList.isEmpty()){
				mBoundAirGroupName.setText(app.tempGroupList.get(0).getGroupName());
			}
		}
		
		city = app.city;
		
		mConfirm.setOnClickListener(this);
		mBcak.setOnClickListener(this);
		mEditGroupNameBtn.setOnClickListener(this);
		mVirticalAirIBtn.setOnClickListener(this);
		mHorizonAirIBtn.setOnClickListener(this);
		mSelectCity.setOnClickListener(this);
		mSelectGroupBtn.setOnClickListener(this);
		
		// 设置仅通信方式对应的产品类型信息
		app.devInfo.wifiType = (spUtil.getIsAcBounding() ? "0000000000000000C040000000041410" : Purifier.wifiType);
		mVirticalAirHookIv.setVisibility(View.VISIBLE);
		mHorizonAirHookIv.setVisibility(View.GONE);
		
		// 获取网络连接变化广播
		mNetReceiver = new NetChangeReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.setPriority(1000);
		registerReceiver(mNetReceiver, mFilter);
		
		wifiStatusReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter0 = new IntentFilter();
		filter0.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter0.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter0.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiStatusReceiver, filter0);
		// Local broadcast; afterSetAirOperation's onlyAfterSet flag keeps this and the network
		// receivers from queuing two uploads.
		IntentFilter filter1 = new IntentFilter("com.galdarix.internet.conditioner.v2.action.LAST_WIFI_CONNECTED");
		lastWifiConnectReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.galdarix.internet.conditioner.v2.action.LAST_WIFI_CONNECTED".equals(intent.getAction())) {
					Log.i(TAG, "BROADCAST_ACTION_LAST_WIFI_CONNECTED-BROADCAST_ACTION_LAST_WIFI_CONNECTED");
					afterSetAirOperation();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(lastWifiConnectReceiver,filter1);
		devSwap();
	}

	/**
	 * Every label is chosen by spUtil.getIsAcBounding(): AC binding shows both type rows and AC
	 * wording, otherwise the rows are hidden and purifier wording is used.
	 */
	private void devSwap() {
		mAcTrans.setVisibility(spUtil.getIsAcBounding() ? View.VISIBLE : View.GONE);
		mAcVirtical.setVisibility(spUtil.getIsAcBounding() ? View.VISIBLE : View.GONE);
		mAirNameEt.setText(spUtil.getIsAcBounding() ? 
				getResources().getString(R.string.ac_default_name) : getResources().getString(R.string.jinghuaqi));
		mTitle.setText(spUtil.getIsAcBounding() ? 
				getResources().getString(R.string.ac_settings) : getResources().getString(R.string.pur_settings));		
		tvChooseLocation.setText(spUtil.getIsAcBounding() ? 
				getResources().getString(R.string.choose_ac_location) : getResources().getString(R.string.choose_pur_location));	
		tvGroupHint.setText(spUtil.getIsAcBounding() ? 
				getResources().getString(R.string.string_group_hint_ac) : getResources().getString(R.string.string_group_hint_pur));	
		tvCity.setText(spUtil.getIsAcBounding() ? 
				getResources().getString(R.string.city_of_ac_location) : getResources().getString(R.string.city_of_pur_location));	
	}

	/**
	 * Rebuilt on every opening of the dropdown so newly added session groups appear; the shown
	 * name is passed so the adapter can mark it with the hook.
	 */
	private GroupAdapter genGroupListAdapter() {
		mGroupDatas = getUserGroups();
		GroupAdapter adapter = new GroupAdapter(DeviceBoundSettingActivity.this, mGroupDatas, mBoundAirGroupName.getText().toString());
		return adapter;
	}

	@Override
	protected void findViewById() {
		mConfirm = (Button) findViewById(R.id.btn_next);
		mBcak = (Button) findViewById(R.id.title_child_left);
		mAcTrans = (RelativeLayout) findViewById(R.id.id_rl_air_trans);
		mAcVirtical = (RelativeLayout) findViewById(R.id.id_rl_air_vertical);
		mTitle = (TextView) findViewById(R.id.title_child_text);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvChooseLocation = (TextView) findViewById(R.id.tv_choose_location);
		tvGroupHint = (TextView) findViewById(R.id.tv_group_hint);
		mVirticalAirIBtn = (ImageButton) findViewById(R.id.bound_air_vertical);
		mVirticalAirHookIv = (ImageView) findViewById(R.id.bound_vertical_hook);
		mHorizonAirIBtn = (ImageButton) findViewById(R.id.bound_air_trans);
		mHorizonAirHookIv = (ImageView) findViewById(R.id.bound_trans_hook);
		mAirNameEt = (EditText) findViewById(R.id.bound_air_name);
		mSelectCity = (ImageButton) findViewById(R.id.bound_airbound_selectcity);
		mCityAddress = (MarqueeTextView) findViewById(R.id.bound_cityaddress);
		
		// Without a city name, app.city itself is filled with a fixed city id and its name
		// resource, so later reads of app.city see that default.
		if (app.city != null && app.city.cityName != null) {
			mCityAddress.setText(StringUtils.getName(app.getLanguage(), app.city));
		} else {
			app.city.cityId = "101120201"; // qingdao
			app.city.cityName = getString(R.string.city_qingdao);
			mCityAddress.setText(getString(R.string.city_qingdao));
		}
		mWaitingPage = (RelativeLayout) findViewById(R.id.layout_upload_waiting);
		
		mSelectGroupBtn  = (ImageView)findViewById(R.id.iv_select_group);
		mGroupNameEditText = (EditText)findViewById(R.id.et_group_name);
		progressBar = (SaundProgressBar) findViewById(R.id.miniprogressbar);
		mProgressBarHint = (TextView) findViewById(R.id.tv_upload_waiting_hint);
		mGroupList = (ListView)findViewById(R.id.group_list);
		mBoundAirGroupName = (TextView)findViewById(R.id.bound_air_group_name);
		mBoundAirGourpLayout = (LinearLayout)findViewById(R.id.ll_bound_air_group_name);
		mEditGroupNameBtn = (Button)findViewById(R.id.btn_add_group);
		mask = findViewById(R.id.mask);
		
		//拦截遮罩层上的触摸事件
		mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		String trim = mAirNameEt.getText().toString().trim();
		// Places the cursor after the trimmed length of the current text.
		if (trim !=null) {
			mAirNameEt.setSelection(trim.length());
		}
		
		// Caps the group name at 10 by StringUtils.getWordCount: when the count exceeds 10 after
		// an edit, the characters from one before the cursor to the selection end are deleted and
		// the text and cursor are set again.
		mGroupNameEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart =mGroupNameEditText.getSelectionStart();
			    selectionEnd = mGroupNameEditText.getSelectionEnd();
				if (StringUtils.getWordCount(temp.toString()) > 10) {
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					mGroupNameEditText.setText(s);
					mGroupNameEditText.setSelection(tempSelection);
					mGroupNameEditText.setTextKeepState(s);
				}
			}
		});
			
	}
	
	@Override
	protected void loadViewLayout() {
		// spUtil is obtained here; processLogic, devSwap, setDevInfo and onClick all read it.
		spUtil = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.layout_ac_setting);
	}

	/**
	 * BACK returns true, so the hardware key never leaves this screen; other keys return false
	 * without calling super, leaving the title back button as the way out.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Read once per click; used by the add-group and next branches.
		String newGroupName = mGroupNameEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_child_left:
			DeviceBoundSettingActivity.this.finish();
			break;
		case R.id.bound_air_vertical:
			// The two type buttons only choose one of two fixed wifiType values and move the hook;
			// connectionAir sends whichever is set.
			app.devInfo.wifiType = "0000000000000000C040000000041410";
			mVirticalAirHookIv.setVisibility(View.VISIBLE);
			mHorizonAirHookIv.setVisibility(View.GONE);
			break;
		case R.id.bound_air_trans:
			app.devInfo.wifiType = "00000000000000008080000000041410";
			mVirticalAirHookIv.setVisibility(View.GONE);
			mHorizonAirHookIv.setVisibility(View.VISIBLE);
			break;
		case R.id.bound_airbound_selectcity:
			Intent intent = new Intent(DeviceBoundSettingActivity.this, SelectCityActivity.class);
			startActivityForResult(intent, SELECTCITYACTIVITY_RESULTCODE);
			break;
		// Checks in order: empty, more than 10 words, invalid XML characters, duplicate; only a
		// name passing all is shown and added to the session list.
		case R.id.btn_add_group://选择了更多按钮
			if(StringUtils.isEmpty(newGroupName)){
				showMessage(R.string.warn_group_name_empty);
			}else if(StringUtils.getWordCount(newGroupName)>10){
				showMessage(R.string.hint_max_input_text_size_ten);
			}else if(!StringUtils.isValidXmlContent(newGroupName)){
				showMessage(R.string.warn_group_name_contains_Illegal_character);				
			}else if(isRepeat(newGroupName)){
				showMessage(R.string.warn_group_name_repeat);
			}else{
				mGroupNameEditText.setVisibility(View.GONE);
				mEditGroupNameBtn.setVisibility(View.GONE);
				mBoundAirGourpLayout.setVisibility(View.VISIBLE);
				mBoundAirGroupName.setText(newGroupName);
				mSessionGroupList.add(new Group(newGroupName));//添加新的分组信息
			}
			break;
		case R.id.iv_select_group://分组选择按钮
			if (!mGroupList.isShown()) {
				mSelectGroupBtn.setImageResource(R.drawable.arrow_up);
				mGroupList.setVisibility(View.VISIBLE);
				mGroupList.setAdapter(genGroupListAdapter());
			} else {
				mSelectGroupBtn.setImageResource(R.drawable.arrow_down);
				mGroupList.setVisibility(View.GONE);
			}
			break;
		// Checks in order: empty name, special characters (message chosen by device kind), city
		// still the placeholder text, group editor open but empty; then the name is stored and
		// configuration starts.
		case R.id.btn_next:
			String airName = mAirNameEt.getText().toString().trim();
			if (StringUtils.isEmpty(airName)) {
				showMessage(getString(R.string.prompt), getString(R.string.warn_air_name_empty));
			} else if (StringUtils.string_special(airName)) {
				if (spUtil.getIsAcBounding()) {
					showMessage(getString(R.string.prompt), getString(R.string.warn_air_name_contains_Illegal_character));
				} else {
					showMessage(getString(R.string.prompt), getString(R.string.warn_jhq_name_contains_Illegal_character));
				}
			} else if (getString(R.string.hint_please_select).equals(mCityAddress.getText().toString())) {
				showMessage(getString(R.string.prompt), getString(R.string.warn_air_city_empty));
			} else if (mGroupNameEditText.getVisibility() == View.VISIBLE && StringUtils.isEmpty(newGroupName)) {
				showMessage(R.string.warn_group_name_empty);
			} else { // 发送设置信息
				app.devInfo.name = airName;
				connectionAir();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 判断当前用户之前的绑定 分组列表中是否有和要建立的分组名称重复
	 * 在加入userGroups中比较
	 * 
	 * @param newGroupName  新建分组名称
	 */
	private boolean isRepeat(String newGroupName) {
		// getUserGroups already contains the session groups and the "add more" label, and matching
		// is exact String equality, so that label also counts as a repeat.
		ArrayList<Group> userGroups = getUserGroups();
		if(userGroups!=null){
			userGroups.addAll(mSessionGroupList);
			for(Group group:userGroups){
				if(group.getGroupName().equals(newGroupName)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Dispatches on resultCode, matched against SELECTCITYACTIVITY_RESULTCODE (5). When the
	 * language is not Chinese, the English name is shown unless it is "" or "en", in which case
	 * the plain name is used.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case SELECTCITYACTIVITY_RESULTCODE:
			city = (City) data.getSerializableExtra("city");
			mCityAddress.setText(city.cityName);
			if (app.isChinese()) {
				mCityAddress.setText(city.cityName);
			} else {
				if (!("".equals(city.cityName_en)) && !("en".equals(city.cityName_en))) mCityAddress.setText(city.cityName_en);
				else mCityAddress.setText(city.cityName);
			}
			// Stored as a String on devInfo; the Dev uploaded later takes its city from the city
			// field instead.
			app.devInfo.city = String.valueOf(city.cityId);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Removing the timeout, net-change and upload messages stops them from opening dialogs or starting
	 * uploads after destruction. hasDestory also turns setDevInfo into a no-op.
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "DeviceBoundSettingActivity"+"onDestory");
		super.onDestroy();
		handler.removeMessages(MSG_WHAT_SET_AIR_TIMEOUT);
		handler.removeMessages(MSG_WHAT_NET_CHANGE); 
		handler.removeMessages(MSG_WHAT_UPLOAD_BOUND_INFO);
		// The three receivers registered in processLogic are released here and the fields nulled.
		unregisterReceiver(mNetReceiver);
		unregisterReceiver(wifiStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(lastWifiConnectReceiver);
		mNetReceiver = null;
		wifiStatusReceiver = null;
		hasDestory = true;
	}

	private final static int SELECTCITYACTIVITY_RESULTCODE = 5;
	private void connectionAir() {
		// Removing first keeps at most one timeout pending when the user retries.
		handler.removeMessages(MSG_WHAT_SET_AIR_TIMEOUT);
		handler.sendEmptyMessageDelayed(MSG_WHAT_SET_AIR_TIMEOUT, SET_INFO_TIME_OUT_INTERNAL);
		progress(0);
		final StringBuffer sb = new StringBuffer();
		String typeId = new StringBuilder().append(app.devInfo.wifiType).append(",").toString();
		String useDhcp = "1,";
		String ip = "0,";
		String mask = "0,";
		String gw = "0,";
		String dns = "0,";
		String nickName = new StringBuilder().append(app.devInfo.name).append(",").toString();
		String roomName = ",";
		String password = ",";
		String ap_sid = new StringBuilder().append(app.wifiName).append(",").toString();
		String dap_passns = new StringBuilder().append(app.wifiPassword).append(",").toString();
		String server_domain = new StringBuilder().append(app.loginInfo.getIp()).append(",").toString();
		String server_port = "56801";
		sb.append(typeId);
		sb.append(useDhcp); // AC请求使用dhcp还是用静态IP
		sb.append(ip);
		sb.append(mask);
		sb.append(gw);
		sb.append(dns);
		sb.append(nickName);
		sb.append(roomName);
		sb.append(password);
		sb.append(ap_sid);
		sb.append(dap_passns);
		sb.append(server_domain);
		sb.append(server_port);
		new Thread() { // ssid pass domain和耗时的connect放在子线程
			@Override
			public void run() {
				mWifiAdmin = new WifiAdmin(DeviceBoundSettingActivity.this);
				// setDevInfo runs before the Wi-Fi switch on the same thread, so the reconnect or
				// disconnect starts only after that call returns.
				setDevInfo(sb.toString());							
				if(!StringUtils.isEmpty(app.lastConfiguredWifiSsid)){
					mWifiAdmin.connetionConfiguration(app.lastConfiguredWifiSsid);
				}else{
					mWifiAdmin.disconnect(false);
				}
			}
		}.start();
	}
	
	/**
	 * Written by the worker thread in setDevInfo, read on the main thread by the flow and retry
	 * logic.
	 */
	private boolean setAirSuccess = false;
	/**
	 * Runs on the worker thread and sends nothing once destroyed, already configured, or timed
	 * out. The uwtSdk instance is chosen by the AC binding flag. Only ERROR_OK sets setAirSuccess
	 * and posts MSG_WHAT_SET_AIR_OK; any other result only logs and the pending timeout later
	 * fires.
	 */
	private void setDevInfo(String s) {
		Log.i(TAG, "setDevInfo method is called");
		if(!hasDestory && !setAirSuccess && !setAirFail){			
		// 告诉AC设备自己所连接的路由器的信息
		String set_devInfo = uwtSdk.getInstance(spUtil.getIsAcBounding() ? "00000000000000008080000000041410" : Purifier.wifiType).set_devInfo(s);
		
		Log.i(TAG, "Bound data info sent");
		Log.i(TAG, "set_devInfo result:" + set_devInfo);
		
		
			if ("ERROR_OK".equals(set_devInfo)) {		
				Log.i(TAG, "app.lastConfiguredWifiSsid:" + app.lastConfiguredWifiSsid);
				Log.i(TAG, "Config-Success!");
				setAirSuccess = true;
				handler.sendEmptyMessage(MSG_WHAT_SET_AIR_OK);
			} else {
				Log.e(TAG, "setDevInfo fail!");
			}
		}
	}

	
	/**
	 * Acts only when connected and app.getNetworkType() returns more than 1. With a remembered
	 * SSID it debounces: each broadcast removes the pending NET_CHANGE and reposts it 5000 ms
	 * later, so a burst ends in one call; without one it calls afterSetAirOperation at once.
	 */
	class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.i(TAG, "app.getNetworkType(): " + app.getNetworkType());
			if(app.isNetworkConnected() && app.getNetworkType() > 1) {
				if (!StringUtils.isEmpty(app.lastConfiguredWifiSsid)) {
					handler.removeMessages(MSG_WHAT_NET_CHANGE);
					handler.sendEmptyMessageDelayed(MSG_WHAT_NET_CHANGE, 5*1000);
				}else{
					afterSetAirOperation();
				}
			}
		}
	}

	/**
	 * Holds a row's views on its convertView tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageButton imgBtn;
		public TextView info;
		public ImageView imgArrow;
		public ImageView imgHook;
	}

	/**
	 * Rows come from getUserGroups: the first row gets the top background, the last the bottom
	 * one, others the middle one; the hook marks the row equal to curGroupName and the last row
	 * opens the new-group editor.
	 */
	class GroupAdapter extends BaseAdapter {
		ArrayList<Group> groupNameList = null;
		Context context;
		String curGroupName = null;

		public GroupAdapter(Context context,ArrayList<Group> groupNameList,String curGroupName) {
			this.context = context;
			this.groupNameList = groupNameList;
			this.curGroupName = curGroupName;
		}
		
		@Override
		public int getCount() {
			return (groupNameList != null ? groupNameList.size() : 0);
		}

		@Override
		public Object getItem(int i) {
			return groupNameList != null ? groupNameList.get(i) : null;
			}

		@Override
		public long getItemId(int i) {
			// All rows report id 0.
			return 0;
		}

		public boolean isLastItem(int index){
			if(groupNameList != null){
				int totalGroupNum = getCount();
				return (index == totalGroupNum-1);//最后一条代表是新建分组选项
			}else{
				return false;
			}
		}
		
		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.common_item2, null);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.id_next_arrow);
				holder.imgHook = (ImageView) convertView.findViewById(R.id.id_hook);
				holder.info = (TextView) convertView.findViewById(R.id.id_name);
				holder.imgBtn = (ImageButton) convertView.findViewById(R.id.id_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first test wins, so a single-row list (only "add more") gets the top background.
			if (i == 0) {
				holder.imgBtn.setBackgroundResource(R.drawable.entry_up_click);
			} else if (isLastItem(i)) {
				holder.imgBtn.setBackgroundResource(R.drawable.entry_down_click);
			} else {
				holder.imgBtn.setBackgroundResource(R.drawable.entry_middle_click);
			}
			
			holder.info.setText(groupNameList.get(i).getGroupName());
			holder.imgHook.setVisibility((curGroupName.equals(groupNameList.get(i).getGroupName()))? View.VISIBLE :View.INVISIBLE);
			holder.imgArrow.setVisibility(View.GONE);
			holder.imgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 给分组设置标题
					mGroupList.setVisibility(View.GONE);
					// The last row opens the empty editor; any other row shows its name.
					// mGroupDatas is the same list passed in by genGroupListAdapter, so both
					// indexes refer to the same row.
					if (i == (groupNameList.size() - 1)) {
						mBoundAirGourpLayout.setVisibility(View.GONE);
						mGroupNameEditText.setVisibility(View.VISIBLE);
						mGroupNameEditText.setText("");
						mGroupNameEditText.requestFocus();
						mEditGroupNameBtn.setVisibility(View.VISIBLE);
						
					} else {
						mGroupNameEditText.setVisibility(View.GONE);
						mEditGroupNameBtn.setVisibility(View.GONE);
						mBoundAirGourpLayout.setVisibility(View.VISIBLE);
						mBoundAirGroupName.setText(mGroupDatas.get(i).getGroupName());
					}
					mSelectGroupBtn.setImageResource(R.drawable.arrow_down);
				}
			});
			return convertView;
		}
	}
	
}
