/*
 * Runs the app's main tabbed screen and ties its lifecycle to background network work. onCreate
 * starts local search, registers a local receiver that logs in again and refetches the device
 * list, then processLogic restores global state, builds the tabs (control, timing, an energy tab
 * only in Chinese mode, feedback or messages, settings), reports the installed version and checks
 * for an app update. Each network callback parses its response on a new thread and posts the
 * result back to the main thread through the shared handler, which also drives the download
 * progress dialog. Most shared state lives in AppContext fields such as isVirtual, isNetLogin,
 * loginInfo and gloableGroupList. A repeating network-check alarm is started in onResume and
 * cancelled in onPause, after a sync and on quit.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.LoginReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask.RequestInterface;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.DevBind;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.bean.Update;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.Downloader;
import com.galdarix.internet.conditioner.v2.app.common.Notifier;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.receiver.LocalCheckInternetReceiver;
import com.galdarix.internet.conditioner.v2.app.service.MessageService;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;
import com.galdarix.internet.conditioner.v2.app.utils.download.ApkDownloader;
import com.galdarix.internet.conditioner.v2.app.widget.AppUpdateDialog;
import com.galdarix.internet.conditioner.v2.app.widget.CustomTabView;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Tab contents are child activities, looked up by tag through getLocalActivityManager or by
 * position through getCurrentActivity.
 */
public class MainTabHostActivity extends TabActivity {
	
	private static final String TAG = "MainTabHostActivity";

	private AppContext app;
	private SharedPreferencesUtil spUtil;
	private ProgressDialog mDialog;

	private TabHost mTabHost;
	private TabSpec airSpec;
	private TabSpec mTimingSpec;
	private TabSpec energySpec;
	private TabSpec settingSpec;
	private TabSpec feedBackOrMessageSpec;

	private AlertDialog.Builder alert;
	AlertDialog alertDialog;
	private ArrayList<DevBind> devbinds;
	public AlertDialog.Builder builder;
	public AlertDialog dialogChoose;

	// 触屏按下时的Y坐标
	private float mMotionY;
	// 速度追踪的对象
	private VelocityTracker mVelocityTracker;
	// 判定为滚动的阀值，滚动的Y轴距离大于此值，才判定会滚动。
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Used with SNAP_VELOCITY in onTouchEvent: a finger that ends more than 200 px below where it
	 * went down makes mMotionY minus the up Y fall under -200.
	 */
	private static final int SNAP_MINY = -200;
	/**
	 * Registered in onCreate and unregistered in onDestroy; any non-null intent on the local
	 * data-sync action triggers synchronousData.
	 */
	private BroadcastReceiver mSyncReceiver;
	private LoginResult loginResult;

	private ContentResolver resolver;
	/**
	 * Set by handler message 0 before any progress message arrives, because message 1 divides by
	 * it to get the percentage.
	 */
	private int totalLen;
	/**
	 * session and messageUri are only filled by getServiceMSG when loginInfo is present; otherwise
	 * they keep their earlier values.
	 */
	private String session;
	private Uri messageUri;
	
	/**
	 * 下载进度条窗口
	 */
	private AlertDialog pbDialog;
	private ProgressBar pb;
	private TextView pc;
	private TextView pt;
	private Downloader downloader;
	
	/**
	 * Kept apart from the download codes 0, 1 and 2 so both kinds of message can share one
	 * handler.
	 */
	private static final int APP_UPDATE = 999;
	
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, and
	 * posts from worker threads run there. Codes: 0 sets the bar maximum, 1 the progress and
	 * percent text, 2 closes the dialog and installs the file, APP_UPDATE shows the update dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				totalLen =msg.arg1;
				pb.setMax(totalLen);
				break;
			case 1:
				int totalFinish = msg.arg1;
				pb.setProgress(totalFinish);
				// Integer arithmetic: with totalLen 2000 and totalFinish 500, 100 * 500 / 2000
				// gives 25, shown as "25%"; the multiply comes first so fractions are not lost to
				// truncation.
				pt.setText(new StringBuilder(String.valueOf(100 * totalFinish / totalLen )).append("%").toString());
				break;
			case 2:
				dismissDownloding();
				File file = (File) msg.obj;
				installApk(file);
				break;
				
			case APP_UPDATE:
				Update up=(Update) msg.obj;
				appUpdateDialog(up.comment,up.apppath);
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_tabhost);
		app = (AppContext) getApplication();
		// Started before the UI is built, so local search runs whether or not the user is logged
		// in.
		app.startLocalSearchService();
		spUtil = SharedPreferencesUtil.getInstance(app);

		mSyncReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					synchronousData();
				}
			}
		};

		IntentFilter filter = new IntentFilter("com.galdarix.internet.conditioner.v2.action.DATA_SYNC");
		// A LocalBroadcastManager receiver only gets broadcasts sent inside this process.
		LocalBroadcastManager.getInstance(app).registerReceiver(mSyncReceiver,filter);

		// The dialog cannot be dismissed by the back key.
		mDialog = new ProgressDialog(this, false, null);
		mDialog.setCancelable(false);
		findViewById();
		processLogic();
		
		//消息服务
		if (spUtil.getMessageToggle()) {
			getServiceMSG();
		}

		builder = new AlertDialog.Builder(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The virtual device list is read back from shared preferences, not from the Bundle;
		// onSaveInstanceState writes it under the same key.
		if (app.isVirtual) {
			app.gloableGroupList = (ArrayList<Group>) spUtil.getSerializableObj("virtual_dev_list");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (app.isVirtual) {
			spUtil.saveSerializableObj("virtual_dev_list", app.gloableGroupList);
		}
	}
	
	private void getServiceMSG() {
		// Without login info the request below is still sent, using whatever session is already
		// stored in the field.
		if (app != null &&app.loginInfo!=null) {
			session = app.loginInfo.getSession();
			resolver = getContentResolver();
			messageUri = HaierProvider.Message.CONTENT_URI;
		}
		RequestSender.sendMessageInfo(getApplicationContext(), session, new RequestInterface() {
					
					@Override
					public void onReqSuccess(InputStream in) {
						ArrayList<MessageInfo> parseMessage;
						try {
							parseMessage = XMLParserUtil.parseMessage(in);

							// A null or empty parse ends the callback with no rows inserted and no
							// notifications.
							if (parseMessage == null || parseMessage.size() == 0) {
								Log.e(TAG, "getServiceMSG>"+ (parseMessage == null ? 0 : parseMessage.size()));
								return;
							}
							Log.e(TAG, new StringBuilder(String.valueOf(parseMessage.size())).toString());
							Notifier notifier = new Notifier(getApplicationContext());
							for (MessageInfo message : parseMessage) {
								// Each message is stored as an unread row of type 0 with an empty
								// MAC, then announced as a notification.
								ContentValues values = new ContentValues();
								String content = message.getContent();
								values.put("MESSAGECONTENT", content);
								values.put("MESSAGETIME", message.time);
								values.put("MESSAGETYPE", 0);
								values.put("MESSAGEREAD", 0);
								values.put("MAC", "");
								
								// The limit of 2 keeps later commas in the body: "Title,body,more"
								// splits into "Title" and "body,more". Content with no comma gives
								// one part, so parts[1] throws and the catch below ends the whole
								// loop.
								String[] parts = content.split(",", 2);
								values.put("MESSAGETITLE", parts[0]);
								values.put("MESSAGECONTENTORI", parts[1]);
								// The notification id is the row id returned by the insert, so
								// each notification matches its stored message.
								notifier.notify(parts[0], parts[1], message.time,
										ContentUris.parseId(resolver.insert(messageUri, values)), Notifier.NOTIFY_TYPE_0);
							}
						} catch (Exception e) {
							// Parse, insert or notify failures all land here, and any messages not
							// yet handled are skipped.
							Log.e(TAG, "getServiceMSG> 网络连接异常");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onReqError(AppException e) {
					}
				});
	}

	protected void processLogic() {
		// Runs before the tabs are built and before the two requests below, which read
		// app.loginInfo.
		app.restoreGloableInfo();

		// Keeps the screen on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTabHost();
		sendUpdateLog();
		appWasUpdate();
	}
	
	/**
	 * 如果用户未登录，且不在虚拟模式下，则每隔10秒判断有无可用网络。
	 */
	private void startInternetAvailableCheck() {
		// The check runs only while offline and outside virtual mode; a logged-in or virtual
		// session never schedules it.
		if(!app.isNetLogin && !app.isVirtual) {
			Log.i(TAG, "startInternetAvailableCheck method is running");
			Intent intent = new Intent(this, LocalCheckInternetReceiver.class);
			intent.setAction("repeating");
			// Request code 0 and the "repeating" action match stopAlarm and
			// showSynchronousCompleteDialog, so their cancel calls find this same PendingIntent.
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
			long firstime = SystemClock.elapsedRealtime();
			
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			
			// First fire is now, then every 10 * 1000 = 10000 ms of elapsed real time, waking the
			// device if it sleeps.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,10 * 1000, sender); // 定时
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Empty hook called from onCreate before processLogic.
	 */
	protected void findViewById() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "TabHost onPause");
		// Global state is saved on every pause and read back by restoreGloableInfo in
		// processLogic. The alarm is cancelled here and started again in onResume.
		app.storeGloableInfo();
		stopAlarm();
	}
	
	private void stopAlarm(){
		Intent intent = new Intent(this, LocalCheckInternetReceiver.class);
		intent.setAction("repeating");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		AlarmManager alarm = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

	private void initTabHost() {
		mTabHost = getTabHost();

		// The change listener is set before any tab is added, so it is already in place when the
		// first tab is selected.
		setTabListener();
		// Tab tags are the tab positions as strings; the change listener parses a tag back to an
		// index to find its tab view, so tags must match the order used in addSpec.
		airSpec = mTabHost.newTabSpec("0");
		airSpec.setIndicator(new CustomTabView(MainTabHostActivity.this,
				R.drawable.selector_tab_control, R.string.tab_label_control));
		airSpec.setContent(new Intent(MainTabHostActivity.this,
				AirControlActivity.class));

		mTimingSpec = mTabHost.newTabSpec("1");
		View view = new CustomTabView(MainTabHostActivity.this,
				R.drawable.selector_tab_timing, R.string.tab_label_timing);
		// Returning true from onTouch consumes the touch, so the tab is not selected.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (app.isVirtual) {
					MainTabHostActivity.this.showSysDialog(R.string.string_operation_forbidden_virtual_air);
				}
				// Blocked in virtual mode, which also shows the dialog, or when a current device
				// exists that cannot be operated; that second case blocks with no message.
				return (app.getCurrentDev() != null && !app.getCurrentDev().isCanOper())|| app.isVirtual;
			}
		});
		mTimingSpec.setIndicator(view);
		mTimingSpec
				.setContent(new Intent(MainTabHostActivity.this, TimingActivity.class));
		initVariedTabs();
		addSpec();
	}

	private void showSysDialog(int resourceid) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (alertDialog == null || !alertDialog.isShowing()) {
			Builder builder = new AlertDialog.Builder(MainTabHostActivity.this);
			builder.setMessage(resourceid);
			builder.setNegativeButton(R.string.confirm, null);
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void initVariedTabs() {
		// Chinese mode makes five tabs tagged "0" to "4" with energy at "2"; otherwise four tabs,
		// feedback moving to "2" and settings to "3".
		if (app.isChinese()) {
			energySpec = mTabHost.newTabSpec("2");
			energySpec.setIndicator(new CustomTabView(MainTabHostActivity.this,
					R.drawable.selector_tab_energy_consumption,
					R.string.tab_label_energy_consumption));
			energySpec.setContent(new Intent(MainTabHostActivity.this,
							EnergyActivity.class));

			addFeedbackTab("3", true);
			addSettingTab("4");

		} else {
			addFeedbackTab("2", false);
			addSettingTab("3");
		}
	}

	private void addFeedbackTab(String tag, boolean isChina) {
		feedBackOrMessageSpec = mTabHost.newTabSpec(tag);
		// Outside Chinese mode the tab opens the message list; in Chinese mode it opens feedback
		// and, like the timing tab, is blocked in virtual mode.
		if (!isChina) {
			feedBackOrMessageSpec.setIndicator(new CustomTabView(
					MainTabHostActivity.this, R.drawable.selector_tab_info,
					R.string.tab_label_info));
			feedBackOrMessageSpec.setContent(new Intent(MainTabHostActivity.this, MessageActivity.class));
		} else {
			View viewFeedback = new CustomTabView(MainTabHostActivity.this,R.drawable.selector_tab_message, R.string.tab_label_message);
			viewFeedback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (app.isVirtual) {
						showSysDialog(R.string.string_operation_forbidden_virtual_air);
					}
					return app.isVirtual;
				}
			});
			feedBackOrMessageSpec.setIndicator(viewFeedback);
			feedBackOrMessageSpec.setContent(new Intent(MainTabHostActivity.this, SettingFeedBackActivity.class));
		}
	}
	
	private void addSettingTab(String tag) {
		settingSpec = mTabHost.newTabSpec(tag);
		settingSpec.setIndicator(new CustomTabView(MainTabHostActivity.this,
				R.drawable.selector_tab_setting, R.string.tab_label_setting, false));
		settingSpec.setContent(new Intent(MainTabHostActivity.this,
				SettingActivity.class));
	}

	protected void setTabListener() {
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab updates are skipped only when tag "2" is chosen in Chinese mode,
				// app.getChildCount() is 1 and the first device of the first group is a purifier;
				// any other change marks the tab checked.
				if(!("2".equals(tabId)) 
						|| !app.isChinese() 
						|| app.getChildCount() != 1 
						|| app.gloableGroupList.get(0).getDev(0).getType() != Device.DevType.Purifier) {
					CustomTabView tabView = (CustomTabView) getTabWidget()
							.getChildAt(Integer.valueOf(tabId));
					tabView.setCheckedWithOtherChanged();
					Activity activity = getCurrentActivity();
					// Only the energy screen may rotate; every other tab is locked to portrait.
					setRequestedOrientation(activity instanceof EnergyActivity ?
							            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);						
				}
			}
		});
	}

	private void addSpec() {
		mTabHost.addTab(airSpec);
		mTabHost.addTab(mTimingSpec);
		// Must follow the same language test as initVariedTabs, or the positions would no longer
		// match the tags.
		if (app.isChinese()) {
			mTabHost.addTab(energySpec);
		}
		
		mTabHost.addTab(feedBackOrMessageSpec);
		mTabHost.addTab(settingSpec);
	}

	/**
	 * 设置当前节点(碎片索引)
	 * 
	 * @param position
	 */
	public void setCurrentTab(int position) {
		// position is an index into the tabs as added by addSpec.
		mTabHost.setCurrentTab(position);
	}

	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        Log.e(TAG,"onConfigurationChanged");
        Activity energyActivity = getCurrentActivity();
        // Landscape hides the tab bar and sets tabHostState 2 with tabHostFlag; portrait shows it
        // and sets state 1. In both cases an energy screen in front is reloaded.
        if (this.getResources().getConfiguration().orientation 
        		== Configuration.ORIENTATION_LANDSCAPE) {	
        	Log.i(TAG, "landscape");
        	mTabHost.getTabWidget().setVisibility(View.GONE);  
            app.tabHostState = 2;
            app.tabHostFlag = true;
	       	if (energyActivity instanceof EnergyActivity) {
	       		((EnergyActivity) energyActivity).loadingActivity();
	       	}
        } else if (this.getResources().getConfiguration().orientation 
        		== Configuration.ORIENTATION_PORTRAIT) {
        	Log.i(TAG, "portrait");
        	mTabHost.getTabWidget().setVisibility(View.VISIBLE);  
            app.tabHostState = 1;
        	if (energyActivity instanceof EnergyActivity) {
        		((EnergyActivity) energyActivity).loadingActivity();
        	}
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "===onResume");	
		
		// The session check needs app.loginInfo, which is only read here when logged in over the
		// network outside virtual mode.
		if (app.isNetLogin && !app.isVirtual) {
			sessionIsVoid();
		} 
		
		startInternetAvailableCheck();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "intent from notification is " + intent);
		Log.i(TAG, "intent from notification url is " + (intent != null ? intent.getData():"null"));
		// An intent carrying a data URI switches to the control tab at index 0; intents without
		// data leave the current tab alone.
		if (intent != null && intent.getData() != null) {
			Log.i(TAG, "intent from notification 's url is not null");
			mTabHost.setCurrentTab(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press shows the video mask on the control screen; cancelling the quit dialog
		// resumes the video.
		Activity currentActivity = getCurrentActivity();
		if(currentActivity instanceof AirControlActivity) {
			((AirControlActivity)currentActivity).showVideoBgMask();
		}
		
		// A repeat count of 0 means only the first event of a held back key opens the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(MainTabHostActivity.this);
			alertbBuilder.setCancelable(false);
			alertbBuilder.create();
			alertbBuilder.setTitle(R.string.prompt);
			alertbBuilder.setMessage(getString(R.string.string_prompt_quit));
			alertbBuilder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Tag "0" is the control tab, fetched by tag because another tab may
							// be in front.
							Activity currentActivity = getLocalActivityManager().getActivity("0");
							if (currentActivity instanceof AirControlActivity) {
								((AirControlActivity)currentActivity).hideVideoBg();
							}
							
							// On quit the socket service is stopped and the message service is
							// started before the process exits.
							Intent i = new Intent(app, RemoteSocketService.class);
							boolean success = app.stopService(i);
							Log.i(TAG, "RemoteSocketService stop success?  " + success);
							
							Intent ii = new Intent(MainTabHostActivity.this, MessageService.class);
							startService(ii);
							
							app.cancelLocalCheckTimer();
							stopAlarm();
							onDestroy();
							// Build.VERSION.SDK is the API level as a string, parsed here to an
							// int.
							int sdkVersion = Integer.valueOf(Build.VERSION.SDK);// 获取当前系统的SDK版本
							ActivityManager activitymanger =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							if (sdkVersion < 8) {
								activitymanger.restartPackage(getPackageName());
								System.exit(0);
							} else {
								System.exit(0);
							}
						}
					});
			alertbBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(currentActivity instanceof AirControlActivity) {
								((AirControlActivity)currentActivity).resumeVideoBg();
							}
							dialog.cancel();
						}
					});
			alertbBuilder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(currentActivity instanceof AirControlActivity) {
						((AirControlActivity)currentActivity).resumeVideoBg();
					}
				}
			});
			alertbBuilder.show();
		}
		// The back key is always reported as handled, so the default back action never runs; other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 触屏监听
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Outside virtual mode touches go straight to the superclass; in virtual mode a fast
		// downward swipe leaves for the login screen.
		if (app.isVirtual==false) {
			result = super.onTouchEvent(event);
		} else {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 创建VelocityTracker对象，并将触摸内容加入到VelocityTracker中
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				// 当手指按下的时候
				mMotionY = event.getY();
				Log.i(TAG, "ACTION_DOWN:" + mMotionY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					Log.i(TAG, "ACTION_MOVE:" + event.getY());
				}

				break;
			case MotionEvent.ACTION_UP:
				// Starts at 1 so that with no tracker the speed test below fails and no switch
				// happens.
				int velocityY = 1;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					// 计算当前的速度
					mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
					velocityY = (int) mVelocityTracker.getYVelocity();
				}
				// 手指抬起时，根据速度和滚动距离来判断是否切换Activity
				if (velocityY > SNAP_VELOCITY
						&& (mMotionY - event.getY()) < SNAP_MINY) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
					finish();
				}

				// Recycled after every up event, so the next down event gets a fresh tracker.
				if (mVelocityTracker != null) {
					// 回收VelocityTracker对象
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "MainTabHostActivity ondestory");
		// 广播反注销
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		if (mSyncReceiver != null) {
			LocalBroadcastManager.getInstance(app).unregisterReceiver(mSyncReceiver);
		}
		mTabHost.removeAllViews();
		if (devbinds != null) {
			devbinds.clear();
			devbinds = null;
		}

		// References are cleared after the views are removed, then app.release() runs last.
		mTabHost = null;
		resolver = null;
		loginResult = null;
		mDialog = null;
		app.release();
	}

	private void showSynchronousCompleteDialog() {

		//同步成功后刷新同步按钮状态
		Activity acAcitvity = getLocalActivityManager().getActivity("0");		
		// Tells the control screen, tag "0", to refresh its sync button state.
		if (acAcitvity instanceof AirControlActivity) {
			((AirControlActivity)acAcitvity).syncData();
		}
		

		this.app.hasSynced = true;

		// Rebuilds the same PendingIntent used by startInternetAvailableCheck so the network-check
		// alarm stops once synced.
		Intent intent = new Intent(this, LocalCheckInternetReceiver.class);
		intent.setAction("repeating");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

	/**
	 * 120000 ms, two minutes, passed as the login request timeout.
	 */
	private static final int TIME_OUT = 120000;

	private void synchronousData() {
		// Nothing happens without a stored user.
		if (this.app.user != null) {
			RequestSender.sendLogin(this, this.app.user, TIME_OUT,
					new LoginReqDataTask.LoginRequestInterface() {
						@Override
						public void onReqSuccess(InputStream in) {
							try {
								// Parsing runs off the main thread; doLogin is then posted to the
								// main thread. If parsing throws, loginResult keeps its earlier
								// value.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											loginResult = XMLParserUtil.getLoginResult(in);
										} catch (Exception e) {
											e.printStackTrace();
											Log.e(TAG, "Login Error");
										}
										handler.post(new Runnable() {
											@Override
											public void run() {
												doLogin();
											}
										});

									}
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, "Login Error");
							}
						}

						@Override
						public void onReqError(AppException e) {
						}
					});
		}
	}

	private void doLogin() {

		// The credentials are saved before the result is checked, so they are kept even when the
		// login fails.
		this.spUtil.saveLastUserName(this.app.user.getUserName());
		this.spUtil.saveLastPassWord(this.app.user.getPass());

		// Any error string ending in "ERROR_OK" counts as success.
		if (loginResult != null && loginResult.getError() != null && loginResult.getError().endsWith("ERROR_OK")) {
			app.loginInfo = loginResult;

			String session = app.loginInfo.getSession();
			spUtil.saveLastUserName(this.app.user.getUserName());
			spUtil.saveLastPassWord(this.app.user.getPass());

			getDeviceList(this.app.user, session);
		}
	}

	private void getDeviceList(final User user, String session) {
		RequestSender.getDeviceList(this, session, new RequestInterface() {
			@Override
			public void onReqSuccess(InputStream in) {
				new Thread(new Runnable() {
					ArrayList<Group> groupDevice = null;
					@Override
					public void run() {
						try {
							groupDevice = XMLParserUtil.getGroupDevice(in, MainTabHostActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A null or empty list leaves the global list, the cache and the
								// login flag as they were.
								if (null != groupDevice && groupDevice.size() > 0) {
									app.setGloableList(groupDevice);
									Log.i(TAG, "sync dev list is: " + groupDevice);
									// The list is cached in shared preferences under the user name
									// as the key.
									spUtil.saveSerializableObj(user.getUserName(), groupDevice);

									// Marking the network login here makes the next onResume run
									// sessionIsVoid instead of scheduling the network alarm.
									app.isNetLogin = true;
									showSynchronousCompleteDialog();
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onReqError(AppException e) {
			}
		});
	}

	private void sessionIsVoid() {
		RequestSender.sendGetUserInfo(this, app.loginInfo.getSession(), false,
				new RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						new Thread(new Runnable() {
							ArrayList<String> result;

							@Override
							public void run() {
								try {
									result = XMLParserUtil.parseBoundAirInfo(in);
								} catch (AppException e) {
									e.printStackTrace();
								}
								handler.post(new Runnable() {

									@Override
									public void run() {
										// Only a first element of "ERROR_SESSION_VOID" starts a
										// fresh login and device sync.
										if (result != null
												&& "ERROR_SESSION_VOID".equals(result.get(0))) {
											synchronousData();
										}
									}
								});
							}
						}).start();
					}

					@Override
					public void onReqError(AppException e) {
					}
				});
	}

	// 发送Updatelog
	private void sendUpdateLog() {
		int updateLog = spUtil.getUpdateLog();
		Log.i(TAG, "updateLog Code：" + updateLog);
		// The version is sent only when it differs from the stored one; on an "ERROR_OK" reply it
		// is stored, so each version code is reported once.
		if (updateLog != getVersion()) {
			RequestSender.sendUpdatelog(this, app.loginInfo.getSession(),String.valueOf(getVersion()), new RequestInterface() {
				@Override
				public void onReqSuccess(InputStream in) {
					new Thread(new Runnable() {
						Map<String, String> parserUpdateLog;
						@Override
						public void run() {
							try {
								parserUpdateLog = XMLParserUtil.parserUpdateLog(in);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (parserUpdateLog != null && "ERROR_OK".equals(parserUpdateLog.get("error"))) {
										spUtil.saveUpdatelog(getVersion());
										Log.i(TAG, "updateLog ：Send Updatelog ERROR_OK");
									}
								}
							});
						}
					}).start();
				}

				@Override
				public void onReqError(AppException e) {
				}
			});
		}
	}
	/*
	 * 自动更新检测app
	 */
	private void appWasUpdate() {
		// Reads app.loginInfo directly, so it is null-checked nowhere before use in processLogic.
		RequestSender.sendUpdateApp(this,this.app.loginInfo.getSession(),
				new RequestInterface() {

					@Override
					public void onReqSuccess(InputStream in) {
						new Thread(new Runnable() {
							Update update;

							@Override
							public void run() {
								try {
									update = XMLParserUtil.parseUpadateApp(in);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Only an update with a non-empty download path reaches the
								// handler; the dialog is shown on the main thread under code
								// APP_UPDATE.
								if (update!=null
										&&update.apppath!=null
										&&update.apppath.length()!=0) {									
									Message msg=new Message();
									msg.what=APP_UPDATE;
									msg.obj=update;
									handler.sendMessage(msg);
								}
							}
						}).start();
					}

					@Override
					public void onReqError(AppException e) {					
						e.getStackTrace();
					}
				});
	}
	/*
	 * 获取应用的版本号
	 */
	private int getVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to 1 when the package info cannot be read.
		return info == null ? 1 : info.versionCode;
	}
	
	/**
	 * 取消下载对话框显示
	 */
	private void dismissDownloding() {
		try {
			// Only a dialog that exists and is showing is dismissed; any exception from dismiss is
			// printed and ignored.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装apk。
	 * 
	 * @param file
	 *            要安装的apk文件的File
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A file URI with the package-archive MIME type makes ACTION_VIEW open the system
		// installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void appUpdateDialog(String content,final String urlString){

		if (content != null && content.length() > 0) {
			// The regex matches a literal backslash followed by n, so the text "a\nb" as two
			// characters becomes two lines.
			content = content.replaceAll("\\\\n", "\n");
		}
		final AppUpdateDialog myDialog=new AppUpdateDialog(this,R.style.app_update_dialog);
		myDialog.setTitleMsg(getString(R.string.app_update_title));
		myDialog.setContent(content);
		myDialog.setPositiveButton(getString(R.string.app_update_download), new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Starting the download also stores the current version as reported, so
				// sendUpdateLog skips it on the next start.
				ApkDownloader downloader = new ApkDownloader(MainTabHostActivity.this, app, urlString,R.drawable.ic_launcher, getString(R.string.app_name));
				downloader.downLoadApp();
				spUtil.saveUpdatelog(getVersion());
				myDialog.dismiss();
			}
		});
		myDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
}
