/*
 * Runs the login screen. It fills the username and password fields from preferences and the user
 * content provider, checks the input and sends a network login. The XML reply is parsed on a
 * worker thread and handed back to the main thread through mHandler. A good reply leads to a
 * device-list request and then to MainTabHostActivity, while a request error or parse failure
 * falls back to loginLocal, which compares the typed password with the stored one and opens the
 * main screen offline. An upward swipe starts a virtual login that always ends in virtualLogin
 * building a demo group, and threadStatusMap lets only the newest request's callback go on.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.Constants;
import com.galdarix.internet.conditioner.v2.app.api.LoginReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.DimensionPixelUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.service.MessageService;
import com.galdarix.internet.conditioner.v2.app.widget.CustomScrollView;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 登入验证界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private CustomScrollView scrollView;
	private EditText editTextUserInput;
	private EditText editTextPassInput;
	private Button buttonLogin;
	private CheckBox checkBoxAutoLogin;
	private CheckBox checkBoxRemPass;
	private TextView textViewAutoLogin;
	private TextView textViewRemPass;
	private TextView textViewRegister;
	private TextView textViewUserHelp;

	private ImageView arrow4moreUser;
	private ImageView iv0;
	private ImageView iv1;
	private ImageView iv2;
	private TextView tv0;
	private TextView tv1;
	private TextView tv2;
	/**
	 * Drop-down of up to three recent usernames; the arrow opens it and hideFloatUserSelectWindow
	 * or onItemClick closes it.
	 */
	private LinearLayout layout4lastUser;
	/**
	 * Spacer that the keyboard listener removes while the soft keyboard is open and restores when
	 * it closes.
	 */
	private LinearLayout virtualView;

	private RelativeLayout rl0;
	private RelativeLayout rl1;
	private RelativeLayout rl2;

	private View topView;
	/**
	 * Overlay shown together with the username list; touching it closes the list.
	 */
	private View mask;

	private AlertDialog.Builder alert;
	private ProgressDialog mDialog;
	/**
	 * Written on the login worker thread and read by loginInternet after the handler post, so it
	 * holds the most recently parsed reply.
	 */
	private LoginResult loginResult;
	private AppContext app;
	private SharedPreferencesUtil spUtil;
	/**
	 * Request timeout in milliseconds passed to RequestSender.sendLogin: 20000 when isFirstLogin
	 * returns true, 120000 otherwise.
	 */
	private int timeOut;
	private boolean autoLogin;
	/**
	 * Set by cancelling the progress dialog and by dismissProgress, cleared by showProgress; the
	 * login steps check it, so a cancelled attempt stops before opening the main screen.
	 */
	private boolean isTaskCancelled = false;

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before views are looked up, and processLogic reads
		// and writes those views and may start an auto-login at once.
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		loadViewLayout();// 加载布局文件
		findViewById();// 寻找控件
		processLogic();// 处理界面上可操作控件的交互逻辑
		app.startLocalCheckTimer();
	}

	/**
	 * 在屏幕左上角显示“测试服务器”提示悬浮窗
	 */
	private void createEnvHintView() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0; // 设置悬浮窗口长宽数据

		wmParams.width = 100;
		wmParams.height = 40;
		TextView textView = new TextView(this);
		textView.setTextSize(10);
		textView.setText("测试服务器");
		wm.addView(textView, wmParams);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 当前界面的逻辑
	 */
	protected void processLogic() {
		// spUtil must be set before the SettingActivity branch below and before any click handler
		// uses it.
		spUtil = SharedPreferencesUtil.getInstance(app);
		Intent i = getIntent();
		if (i != null) {
			// Coming back from SettingActivity (extra "from" equal to its simple name) clears both
			// fields, turns auto-login off in preferences and on screen, and empties the saved
			// username, so nothing is prefilled and no automatic login follows.
			String originalActivityName = getIntent().getStringExtra("from");
			if (originalActivityName != null
					&& SettingActivity.class.getSimpleName().equals(
							originalActivityName)) {
				Log.i(TAG, "intent from SettingActivity");
				editTextUserInput.setText("");
				editTextUserInput.requestFocus();
				editTextPassInput.setText("");
				app.startLocalCheckTimer();
				spUtil.saveAutoLogin(false);
				checkBoxAutoLogin.setChecked(false);
				checkBoxRemPass.setChecked(false);
				spUtil.saveLoginTrueUserName("");
			}
		}
		// Both dialogs are built before setListener, which attaches a cancel listener to mDialog.
		alert = new AlertDialog.Builder(this);
		mDialog = new ProgressDialog(this);
		autoLogin = spUtil.getAutoLogin();
		// Set before setListener, so this initial value does not fire the auto-login checkbox
		// listener.
		checkBoxAutoLogin.setChecked(autoLogin);
		setListener();// 给界面上的控件设置监听器
		getSystemInfo();
		// Prefill: the username comes from preferences, then the stored password for it is looked
		// up case-insensitively and Base64-decoded; a row whose password decodes to empty puts
		// focus on the username with the cursor at its end.
		String userName = spUtil.getLoginTrueUserName();
		editTextUserInput.setText(userName);
		Cursor c = null;
		try {
			c = this.getContentResolver().query(HaierProvider.User.CONTENT_URI,
					new String[] { "password" },
					"lower(username)=?",
					new String[] { userName.toLowerCase() }, null);
			if (c != null && c.moveToFirst()) {
				String password = c
						.getString(c.getColumnIndex("password"));
				if (null != password) {
					password = new String(Base64.decodeBase64(password
							.getBytes()));
				}
				// The stored value is Base64 of the remembered password or of an empty string, so
				// an empty result means the password was not remembered.
				if (!StringUtils.isEmpty(password)) {
					editTextPassInput.setText(password);
					editTextPassInput.requestFocus();
					editTextPassInput.setSelection(password.length());
					checkBoxRemPass.setChecked(true);
				} else {
					editTextUserInput.requestFocus();
					editTextUserInput.setSelection(userName.length());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Auto-login reuses the login button handler only when the preference is on and both
		// fields hold text; after returning from SettingActivity the preference was just turned
		// off, so no login starts.
		if (autoLogin && !editTextViewIsEmpty(editTextUserInput)
				&& !editTextViewIsEmpty(editTextPassInput)) {
			onClick(buttonLogin);
		}
	}

	/**
	 * Created with the activity on the main thread; worker threads post parsed results through it
	 * so views and app state are changed on the main thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 注册layout全屏事件，监听顶层view的根view区域，以监测软键盘是否弹出
	 */
	private void registerOnGlobalLayoutListener() {
		// Called once from setListener; the listener then runs on every layout pass of the view
		// tree.
		if (topView != null && topView.getViewTreeObserver() != null) {
			topView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// A root view taller than topView by more than 100 px is taken as the
							// keyboard being open; e.g. root 1920 px and topView 1200 px gives 720
							// > 100. The spacer is then removed, the scroll view intercepts events
							// and scrolls to 50 dp, and an open username list is closed.
							if (topView.getRootView().getHeight()
									- topView.getHeight() > 100) {
								Log.i(TAG, "soft +++");
								virtualView.setVisibility(View.GONE);
								scrollView.setIsEventIntercept(true);
								scrollView.smoothScrollTo(
										0,
										(int) DimensionPixelUtil
												.getDimensionPixelSize(
														TypedValue.COMPLEX_UNIT_DIP,
														50, LoginActivity.this));
								if (layout4lastUser != null
										&& layout4lastUser.isShown()) {
									hideFloatUserSelectWindow();
								}
							} else {
								Log.i(TAG, "soft ---");
								// Restoring the spacer and normal touch handling is posted 10 ms
								// later instead of being done inside this layout pass.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										virtualView.setVisibility(View.VISIBLE);
										scrollView
												.setIsEventIntercept(false);
									}
								}, 10);
							}
						}
					});
		}
	}

	private boolean editTextViewIsEmpty(EditText editText) {
		// Returns false for a null field, so only an existing field with no characters counts as
		// empty.
		return editText != null && editText.length() == 0;
	}

	/**
	 * 初始化控件
	 */
	protected void findViewById() {
		// Must run after setContentView and before processLogic and setListener, which use these
		// fields.
		topView = findViewById(R.id.id_rl_top);
		scrollView = (CustomScrollView) findViewById(R.id.id_scroll);
		editTextUserInput = (EditText) findViewById(R.id.id_et_login_user);
		editTextUserInput.requestFocus();
		editTextPassInput = (EditText) findViewById(R.id.id_et_login_pass);
		buttonLogin = (Button) findViewById(R.id.id_btn_login);
		textViewAutoLogin = (TextView) findViewById(R.id.id_tv_auto_login);
		textViewRemPass = (TextView) findViewById(R.id.id_tv_rem_pass);
		textViewRegister = (TextView) findViewById(R.id.id_tv_regist);
		textViewUserHelp = (TextView) findViewById(R.id.id_tv_usehelp);
		checkBoxAutoLogin = (CheckBox) findViewById(R.id.id_chkbox_auto_login);
		checkBoxRemPass = (CheckBox) findViewById(R.id.id_ckbox_rem_pass);
		arrow4moreUser = (ImageView) findViewById(R.id.id_iv_login_user_more);
		layout4lastUser = (LinearLayout) findViewById(R.id.id_ll_last_users);
		virtualView = (LinearLayout) findViewById(R.id.virtualView);

		rl0 = (RelativeLayout) findViewById(R.id.layout_top);
		rl1 = (RelativeLayout) findViewById(R.id.layout_middle);
		rl2 = (RelativeLayout) findViewById(R.id.layout_bottom);
		tv0 = (TextView) findViewById(R.id.tv_top);
		tv1 = (TextView) findViewById(R.id.tv_middle);
		tv2 = (TextView) findViewById(R.id.tv_bottom);
		iv0 = (ImageView) findViewById(R.id.iv_top);
		iv1 = (ImageView) findViewById(R.id.iv_middle);
		iv2 = (ImageView) findViewById(R.id.iv_bottom);
		mask = findViewById(R.id.mask);

		// Returning true consumes the touch, so it does not reach the views under the mask.
		mask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (layout4lastUser.isShown()) {
					hideFloatUserSelectWindow();
				}
				return true;
			}
		});
	}

	/**
	 * 加载布局文件
	 */
	protected void loadViewLayout() {
		setContentView(R.layout.layout_login);
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for the views registered in setListener; processLogic also calls it
		// directly for auto-login.
		switch (v.getId()) {
		// The three rows of the username list map to positions 0, 1 and 2 for onItemClick.
		case R.id.layout_top:
			onItemClick(0);
			break;
		case R.id.layout_middle:
			onItemClick(1);
			break;
		case R.id.layout_bottom:
			onItemClick(2);
			break;
		case R.id.id_tv_regist: {
			// 跳转到“注册”界面
			Intent intent = new Intent(LoginActivity.this,
					RegistActivity.class);
			// The typed username and the remember-password state are passed to RegistActivity as
			// extras.
			String userName = editTextUserInput.getText().toString();
			intent.putExtra("userName", userName);
			intent.putExtra("remPassBoxIsChecked",
					checkBoxRemPass.isChecked());
			startActivity(intent);
			break;
		}
		case R.id.id_tv_usehelp: {
			// 跳转到本地“使用帮助”界面
			Intent intent = new Intent(LoginActivity.this,
					HelpDocumentWebViewActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.id_btn_login: {

			// Checks in order: non-blank username, no special characters in it as judged by
			// StringUtils.string_special, non-blank password, no special characters in it. Each
			// failure shows a toast and returns without a request; passing input goes to doLogin
			// as a network login.
			String username = editTextUserInput.getText().toString();
			String password = editTextPassInput.getText().toString();
			
			if (username.trim().length() > 0) {
				if (StringUtils.string_special(username)) {
					Toast.makeText(
							LoginActivity.this,
							this.getString(R.string.string_prompt_register_can_not_include_special_characters),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.trim().length() > 0) {
					if (StringUtils.string_special(password)) {
						Toast.makeText(
								LoginActivity.this,
								this.getString(R.string.string_prompt_register_can_not_include_special_characters),
								Toast.LENGTH_SHORT).show();
						return;
					}
					doLogin(app.genUserInfo(username, password), Constants.LOGIN_TYPE_NAT);
				} else {
					Toast.makeText(
							LoginActivity.this,
							this.getString(R.string.prompt_msg_user_or_pass_is_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(
						LoginActivity.this,
						this.getString(R.string.prompt_msg_user_or_pass_is_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		}
		// Tapping the label toggles the box, and the box's own listener then turns auto-login off
		// if it became unchecked.
		case R.id.id_tv_rem_pass:
			if (checkBoxRemPass.isChecked()) {
				checkBoxRemPass.setChecked(false);
			} else {
				checkBoxRemPass.setChecked(true);
			}
			break;
		// Saves the preference here, and the checkbox listener also runs, checking
		// remember-password when auto-login turns on.
		case R.id.id_tv_auto_login:
			if (checkBoxAutoLogin.isChecked()) {
				checkBoxAutoLogin.setChecked(false);
				spUtil.saveAutoLogin(false);
			} else {
				checkBoxAutoLogin.setChecked(true);
				spUtil.saveAutoLogin(true);
			}
			break;
		default:
			break;
		}
	}

	/***
	 * check用户名和密码是否为空
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	private boolean checkUserCorrect(String userName, String password) {
		// Rejects a null or empty username or password with a dialog, while whitespace-only values
		// pass; an exception from showing the dialog is printed and ignored.
		if (userName == null || userName.equals("") || password == null
				|| password.equals("")) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.prompt);
			alert.setMessage(getString(R.string.prompt_msg_user_or_pass_is_empty));
			alert.setNegativeButton(R.string.confirm, null);
			try {
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 登录主流程，可走网络登录也可走虚拟登录，由参数决定
	 * 
	 * @param user
	 * @param type
	 *            login type: 0 network, 1 virtual
	 */
	private void doLogin(final User user, final int type) {
		// Stops early on empty credentials. Without a network, a network login only opens the
		// network selection dialog, while a virtual login still sends its request.
		if (!checkUserCorrect(user.getUserName(), user.getPass())) {
			return;
		}
		Log.i(TAG, "user:" + user + "type: " + type);
		if (!(app.isNetworkConnected()) && type == Constants.LOGIN_TYPE_NAT) {
			Log.i(TAG, "Login with no network");
			app.showNetworkSelectDialog(this);
		} else {
			// Groups from an earlier session are emptied before the new login fills the list.
			if (app.gloableGroupList != null) {
				app.gloableGroupList.clear();
			}
			// loginInternet, loginLocal, saveUserInfo and doGetDevList read app.isVirtual to
			// choose the virtual path.
			if (type == Constants.LOGIN_TYPE_VIRTUAL) {
				app.isVirtual = true;
			} else {
				app.isVirtual = false;
			}
			showProgress();
			if (!isTaskCancelled) {
				// isFirstLogin is true for a user seen before (the last user or a provider row),
				// which gets 20 s; an unseen user gets 120 s.
				if (isFirstLogin(user)) {
					timeOut = 20000;
				} else {
					timeOut = 120000;
				}
				final LoginReqDataTask.LoginRequestInterface req = new LoginReqDataTask.LoginRequestInterface() {

					@Override
					public void onReqSuccess(final InputStream result) {
						// A callback that a newer clearAndPutThreadStatus call marked stale is
						// dropped here.
						if (isNotNecessary(this)) {
							return;
						}
						// XML parsing runs off the main thread; loginResult is set there and
						// loginInternet then runs on the main thread through mHandler, while a
						// parse exception posts loginLocal instead.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									loginResult = XMLParserUtil
											.getLoginResult(result);
									Log.i(TAG,
											"loginResult:"
													+ loginResult);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											loginInternet(user);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG,
											"login error");
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											loginLocal(user, "login parse error");
										}
									});
								}
							}
						}).start();
					}

					@Override
					public void onReqError(AppException e) {
						e.printStackTrace();
						if (isNotNecessary(this)) {
							return;
						}
						// A request error falls back to the offline password check in loginLocal.
						loginLocal(user, "onReqError");
					}
				};
				// Marks earlier pending callbacks stale before sending, so only this request's
				// reply is acted on.
				clearAndPutThreadStatus(req);
				RequestSender.sendLogin(LoginActivity.this, user, timeOut,
						req);
			}
		}
	}

	private void loginInternet(User user) {
		Log.i(TAG, "loginInternet method is called");
		if (!isTaskCancelled) {
			// Success is any error code ending in ERROR_OK. The user and reply become the app
			// session and the user row and password are saved. The group-to-device mapping is
			// reset when the name differs, case-sensitively, from the last saved username.
			if (loginResult.getError().endsWith("ERROR_OK")) {
				app.user = user;
				app.loginInfo = loginResult;
				saveUserInfo(user);
				if (!user.getUserName()
						.equals(spUtil.getLastUserName())) {
					app.initGroupDevMapping();
				}
				if (!app.isVirtual) {// 非虚拟登录时保存用户名密码并获取设备列表
					spUtil.saveLastUserName(user.getUserName());// 将本次用的到用户名保存到SP中去
					spUtil.saveLastPassWord(user.getPass());
					getDeviceList(user, loginResult.getSession());
				} else {
					// The virtual path keeps the server session, which makes the demo device show
					// as online.
					virtualLogin(user, loginResult.getSession());
				}

			} else {
				// A rejected virtual login still goes on with an empty session, so its demo device
				// shows as offline.
				if (app.isVirtual) {
					virtualLogin(user, "");
				} else {
					dismissProgress();
					alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setTitle(R.string.prompt);
					// The lowercased error code is looked up as a string resource name, e.g.
					// ERROR_X becomes error_x; when no such resource exists (id 0) the error_other
					// text is used.
					int id = ResourceUtil.getStringId(LoginActivity.this,
							loginResult.getError().toLowerCase());
					alert.setMessage(getString(R.string.warn_login_error)
							+ getString(id == 0 ? ResourceUtil.getStringId(
									LoginActivity.this, "error_other") : id));
					alert.setNegativeButton(R.string.confirm, null);
					try {
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 保存
	private void saveRemPassToDb(User user) {
		// Only updates an existing row, matched by the trimmed lowercased name, so saveUserInfo
		// inserts the row first. The stored password is Base64 of the trimmed password when
		// remember-password is checked and of an empty string otherwise, so unchecking erases a
		// remembered one; lastlogintime orders the recent-username list.
		CharSequence pass = user.getPass();
		CharSequence userName = user.getUserName();

		if (null != pass) {
			String passTxt = pass.toString().trim();
			if (user != null) {
				Cursor c = null;
				try {
					c = getContentResolver().query(
							HaierProvider.User.CONTENT_URI,
							new String[] { "username" },
							"username=?",
							new String[] { userName.toString().trim()
									.toLowerCase() }, null);
					if (c != null && c.getCount() > 0) {

						ContentValues values = new ContentValues();

						String s;
						if (checkBoxRemPass.isChecked()) {
							s = passTxt;
						} else {
							s = "";
						}
						values.put("password",
								new String(Base64.encodeBase64(s.getBytes())));
						values.put("lastlogintime",
								System.currentTimeMillis());

						this.getContentResolver().update(
								HaierProvider.User.CONTENT_URI, values,
								"username=?",
								new String[] { userName.toString().trim()
										.toLowerCase() });
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
	}

	/**
	 * Maps each pending request callback to whether it is still current: true for the newest,
	 * false for callbacks replaced since.
	 */
	private Hashtable<Object, Boolean> threadStatusMap = new Hashtable<Object, Boolean>();

	private boolean isNotNecessary(Object req) {
		// True when the callback was marked stale; its entry is removed so finished callbacks do
		// not pile up.
		boolean res = !threadStatusMap.get(req);
		threadStatusMap.remove(req);
		return res;
	}

	private void clearAndPutThreadStatus(Object req) {
		// Marks every earlier entry false, then adds req as true; e.g. two quick logins A then B
		// leave A false and B true, so A's reply is dropped and B's is processed.
		for (Map.Entry<Object, Boolean> entry : threadStatusMap.entrySet()) {
			Log.w(TAG, "entry.getKey(): " + entry.getKey());
			threadStatusMap.put(entry.getKey(), false);
		}
		threadStatusMap.put(req, true);
	}

	private boolean isFirstLogin(User user) {
		// True when the name matches the last saved username ignoring case, or when the provider
		// has a row for it in lowercase; doLogin uses true to choose the 20 s timeout.
		boolean res = false;
		String lastUserName = spUtil.getLastUserName();
		if (!StringUtils.isEmpty(lastUserName)
				&& lastUserName.equalsIgnoreCase(user.getUserName())) {
			res = true;
		} else {
			Cursor c = null;
			try {
				c = this.getContentResolver().query(
						HaierProvider.User.CONTENT_URI,
						new String[] { "password" },
						"lower(username)=?",
						new String[] { user.getUserName().toLowerCase() },
						null);
				res = c != null && c.moveToFirst();
				Log.i("hasUser", res + "");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return res;
	}

	private void saveUserInfo(User user) {
		// Does nothing for a virtual login. Otherwise it inserts a lowercased row when none
		// matches case-insensitively, updates its password and login time through saveRemPassToDb,
		// and saves the name as typed for the next prefill.
		if (!app.isVirtual) {// 如果不是虚拟登录，则将用户名密码存入DB
			Uri userUri = HaierProvider.User.CONTENT_URI;
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(userUri,
						new String[] { "username" },
						"lower(username)=?",
						new String[] { user.getUserName().toLowerCase() },
						"lastlogintime DESC");

				if (null != cursor && cursor.getCount() == 0) {// 如果本地没有此帐号
					ContentValues values = new ContentValues();
					values.put("username", user.getUserName()
							.toLowerCase());

					getContentResolver().insert(userUri, values);
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			Log.i("user.getUserName().toLowerCase():", user.getUserName()
					.toLowerCase());
			saveRemPassToDb(user);
			spUtil.saveLoginTrueUserName(user.getUserName());
		}
	}

	/**
	 * 给界面上的控件设置监听器
	 */
	public void setListener() {
		textViewAutoLogin.setOnClickListener(this);
		textViewRegister.setOnClickListener(this);
		textViewUserHelp.setOnClickListener(this);
		textViewRemPass.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		rl0.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);

		// Registered here, after topView and the other views have been found.
		registerOnGlobalLayoutListener();

		// Turning auto-login on also checks remember-password, because auto-login only starts when
		// the password field was prefilled from a remembered password.
		checkBoxAutoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (!checkBoxRemPass.isChecked()) {
								checkBoxRemPass.setChecked(true);
							}
							spUtil.saveAutoLogin(true); // 自动连接
						} else {
							spUtil.saveAutoLogin(false);// 不自动连接
						}
					}
				});

		// Unchecking remember-password turns auto-login off on screen and in preferences; checking
		// it changes nothing else.
		checkBoxRemPass
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							spUtil.saveAutoLogin(false);
							checkBoxAutoLogin.setChecked(false);
						}
					}
				});

		// Cancelling the dialog, e.g. with the back key, only sets the flag; requests still
		// finish, but their handlers stop at the isTaskCancelled checks.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i(TAG, "Dialog onCancel");
				isTaskCancelled = true;
			}
		});

		// Toggles the recent-username list; rows come from the provider with the newest login
		// first, and at most three are shown.
		arrow4moreUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				if (layout4lastUser.isShown()) {
					hideFloatUserSelectWindow();
				} else {
					Uri uri = HaierProvider.User.CONTENT_URI;
					Cursor myCursor = managedQuery(uri, null, null, null,
							"lastlogintime DESC");
					int count = myCursor.getCount();
					if (count > 0) {
						String inputUserName = editTextUserInput.getText()
								.toString();

						if (myCursor.moveToFirst()) {
							// One row hides the middle and bottom slots; two rows put the second
							// name in the bottom slot and hide the middle one; three or more fill
							// all three slots and ignore the rest.
							if (count == 1) {
								rl1.setVisibility(View.GONE);
								rl2.setVisibility(View.GONE);
							}
							String userName = myCursor
									.getString(myCursor
											.getColumnIndex("username"));
							tv0.setText(userName);
							handleHook(iv0, userName, inputUserName);
						}

						if (myCursor.moveToNext()) {
							if (count == 2) {
								rl1.setVisibility(View.GONE);
								// 如果count = 2 则将第二条内容放置到底部一栏
								String userName = myCursor
										.getString(myCursor
												.getColumnIndex("username"));
								tv2.setText(userName);
								handleHook(iv2, userName, inputUserName);
							} else {
								rl1.setVisibility(View.VISIBLE);
								String userName = myCursor
										.getString(myCursor
												.getColumnIndex("username"));
								tv1.setText(userName);
								handleHook(iv1, userName, inputUserName);
							}
						}
						if (myCursor.moveToNext()) {
							String userName = myCursor
									.getString(myCursor
											.getColumnIndex("username"));
							tv2.setText(userName);
							handleHook(iv2, userName, inputUserName);
						}

						// The list, its mask and the up arrow are shown together;
						// hideFloatUserSelectWindow and onItemClick undo all three.
						layout4lastUser.setVisibility(View.VISIBLE);
						mask.setVisibility(View.VISIBLE);
						arrow4moreUser.setImageResource(R.drawable.arrow_up);
					}
				}
			}
		});
	}

	private void hideSoftKeyboard() {
		// Hides the keyboard before the list opens, since the layout listener closes the list
		// while the keyboard is open.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void onItemClick(int position) {
		// Looks up the chosen name exactly as shown (saveUserInfo stores names lowercased) and
		// decodes its password into both fields. Remember-password is checked only when that
		// password is non-empty; the list then closes and the cursor goes to the end of the
		// username.
		TextView tv = null;
		switch (position) {
		case 0:
			tv = tv0;
			break;
		case 1:
			tv = tv1;
			break;
		case 2:
			tv = tv2;
			break;
		default:
			break;
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(HaierProvider.User.CONTENT_URI,
					new String[] { "username", "password" },
					"username=?",
					new String[] { tv.getText().toString().trim() }, null);
			if (c.moveToFirst()) {
				String userName = c.getString(c
						.getColumnIndex("username"));
				String password = new String(Base64.decodeBase64(c.getString(
						c.getColumnIndex("password")).getBytes()));
				editTextUserInput.setText(userName);
				editTextPassInput.setText(password);
				if (!StringUtils.isEmpty(password)) {
					checkBoxRemPass.setChecked(true);
				} else {
					checkBoxRemPass.setChecked(false);
				}

			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		layout4lastUser.setVisibility(View.GONE);
		arrow4moreUser.setImageResource(R.drawable.arrow_down);
		mask.setVisibility(View.GONE);
		editTextUserInput.requestFocus();
		editTextUserInput.setSelection(editTextUserInput.getText().length());
	}

	private void handleHook(ImageView iv, String userName, String inputUserName) {
		// Shows the row's marker image when its name equals the typed name exactly
		// (case-sensitive) and hides it otherwise; if either is null the image keeps its current
		// visibility.
		if (null != userName && null != inputUserName) {
			if (userName.equals(inputUserName)) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取系统信息
	 */
	private void getSystemInfo() {

		// Gathers kernel version, OS release, model, build display string and CPU details for
		// logging only, and an entry stays "null" when it is not read. From a first line such as
		// "Linux version 3.4.0 ..." the third token, 3.4.0, is taken.
		String[] sysInfos = { "null", "null", "null", "null" };
		String str1 = "/proc/version";
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			sysInfos[0] = localBufferedReader.readLine().split("\\s+")[2];
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "获取系统信息时出现IO错误");
		}
		sysInfos[1] = Build.VERSION.RELEASE;
		sysInfos[2] = Build.MODEL;
		sysInfos[3] = Build.DISPLAY;
		Log.i(TAG, "sys info： " + Arrays.toString(sysInfos));
		String[] cpuInfo = getCpuInfo();
		Log.i(TAG, "cpu info： " + Arrays.toString(cpuInfo));
	}

	/**
	 * 获取CPU信息
	 * 
	 * @return
	 */
	public String[] getCpuInfo() {
		// Element 0 joins each token after the second of the first line of /proc/cpuinfo, each
		// followed by a space, and element 1 is the third token of the second line; e.g.
		// "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 ". An IOException leaves whatever was read
		// so far.
		String str1 = "/proc/cpuinfo";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		try {
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			String[] arrayOfString = localBufferedReader.readLine()
					.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}
			arrayOfString = localBufferedReader.readLine().split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	/**
	 * Swipe thresholds for onTouchEvent: vertical speed in px per 500 ms (negative means upward)
	 * and minimum upward travel in px.
	 */
	private static final int SNAP_VELOCITY = -600;
	private static final int SNAP_MINY = 100;
	private VelocityTracker mVelocityTracker;
	private float mMotionY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Starts at 1, above the threshold, so no swipe is detected without a tracker.
		int velocityY = 1;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mVelocityTracker == null) {
				// Obtained on ACTION_DOWN and recycled on ACTION_UP, so each gesture has its own
				// tracker.
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			mMotionY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(500);
				velocityY = (int) mVelocityTracker.getYVelocity();
			}
			// An upward fling starts a virtual login with fixed demo credentials; e.g. down at
			// y=800 and up at y=650 is 150 px of travel (> 100), and a speed of -900 is below
			// -600.
			if (velocityY < SNAP_VELOCITY && (mMotionY - event.getY()) > SNAP_MINY) {
				doLogin(app.genUserInfo(getString(R.string.virtual_air_name),"123456"),
						Constants.LOGIN_TYPE_VIRTUAL);
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open username list and consumes the key; otherwise the activity
		// finishes and the process exits. Repeat events, with a repeat count above 0, go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (layout4lastUser.isShown()) {
				hideFloatUserSelectWindow();
				return true;
			} else {
				finish();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideFloatUserSelectWindow() {
		// Undoes what the arrow click shows: list hidden, arrow pointing down, mask removed.
		layout4lastUser.setVisibility(View.GONE);
		arrow4moreUser.setImageResource(R.drawable.arrow_down);
		mask.setVisibility(View.GONE);
	}

	/**
	 * 获取设备列表，用于登录后请求数据
	 * 
	 * @param user
	 * @param session
	 */
	private void getDeviceList(final User user, final String session) {
		Log.i(TAG, "getDeviceList method is called");
		// Uses the session from the login reply. It follows doLogin's pattern: stale callbacks are
		// dropped, parsing runs off the main thread, and doGetDevList or loginLocal is posted back
		// through mHandler.
		if (!isTaskCancelled) {
			final ReqDataTask.RequestInterface req = new ReqDataTask.RequestInterface() {

				@Override
				public void onReqSuccess(final InputStream result) {
					if (isNotNecessary(this)) {
						return;
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final ArrayList<Group> groupDevice = XMLParserUtil
										.getGroupDevice(result, LoginActivity.this);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										doGetDevList(user, groupDevice);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										loginLocal(user, "doGetDevList parse error");
									}
								});
							}
						}
					}).start();

				}

				@Override
				public void onReqError(AppException e) {
					// The error toast comes before the staleness check, so it also appears for a
					// replaced request.
					e.makeToast(LoginActivity.this, app.isVirtual);
					if (isNotNecessary(this)) {
						return;
					}
					loginLocal(user, "doGetDevList error");
				}
			};
			clearAndPutThreadStatus(req);
			RequestSender.getDeviceList(LoginActivity.this, session, req);
		}
	}

	private void doGetDevList(User user, ArrayList<Group> groupDevice) {
		app.isNetLogin = true;
		if (!isTaskCancelled) {
			// A non-empty list becomes the global list, starts the remote socket service and is
			// cached in preferences under the username for loginLocal's offline login; an empty or
			// null list gets the placeholder group.
			if (groupDevice != null && groupDevice.size() > 0) {
				app.setGloableList(groupDevice);
				Log.i(TAG, "服务端返回设备列表:"
						+ groupDevice);
				app.startRemoteSocketService(TAG);
				spUtil.saveSerializableObj(user.getUserName(), groupDevice);
				startMainActivity();
				dismissProgress();
				if (app.isVirtual) {
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
			} else {
				dismissProgress();
				inflateInvalidGroup();
				startMainActivity();
			}
			// Reset on both branches, so weather info is looked up again after login.
			SharedPreferencesUtil.getInstance(this)
					.saveWeatherLookupedInfo(false);
		}
	}

	private void startMainActivity() {
		// Stops MessageService, opens MainTabHostActivity, stores the global state through
		// app.storeGloableInfo and finishes this screen, so it is no longer on the back stack.
		stopService(new Intent(this, MessageService.class));
		Intent mainActivity = new Intent(this, MainTabHostActivity.class);
		startActivity(mainActivity);
		app.storeGloableInfo();
		finish();
	}

	private void inflateInvalidGroup() {
		// Adds a placeholder group with one device whose mac is FFFFFFFFFFFF to the existing
		// global list, so app.gloableGroupList must be non-null.
		Group group = Group.genInvalidGroup();
		AC dev = new AC();
		dev.mac = "FFFFFFFFFFFF";
		group.add(dev);
		app.gloableGroupList.add(group);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "LoginActivity onDestroy");
	}

	private void showProgress() {
		// Only acts when the dialog is not already showing; opening it starts a new attempt by
		// clearing isTaskCancelled.
		if (mDialog != null && !mDialog.isShowing()) {
			Log.i(TAG, "showProgress");
			mDialog.show();
			mDialog.setMessage(getString(R.string.login_msg));
			isTaskCancelled = false;
		}
	}

	private void dismissProgress() {
		// Setting isTaskCancelled when the dialog closes ends the attempt, so later checks in the
		// chain stop.
		if (mDialog != null && mDialog.isShowing()) {
			Log.i(TAG, "dismissProgress");
			isTaskCancelled = true;
			mDialog.dismiss();
		}
	}

	private void virtualLogin(User user, String session) {
		// Builds a session without server data: a LoginResult with blank fields except session and
		// name, and one group holding a demo device, plus a second demo device when
		// app.isChinese() is true. The global state is set even when cancelled; only opening the
		// main screen is skipped.
		Log.i(TAG, "Login virtual with user" + user);
		app.isNetLogin = false;
		app.loginInfo = new LoginResult();
		app.loginInfo.setError("");
		app.loginInfo.setError_info("");
		app.loginInfo.setSession(session);
		app.loginInfo.setNum("");
		app.loginInfo.setProvince("");
		app.loginInfo.setCity("");
		app.loginInfo.setServer("");
		app.loginInfo.setIp("");
		app.loginInfo.setPort("");
		app.loginInfo.setUrl("");
		app.loginInfo.setName(user.getUserName());
		app.loginInfo.setFamilyId("");
		app.user = user;
		ArrayList<Group> groups = new ArrayList<Group>();
		Group group = new Group();
		group.setGroupName(getString(R.string.virtual_air_name));
		AC dev = new AC();
		// A session is passed only after the server accepted the login, so the demo device shows
		// as online only then.
		dev.setOnline(StringUtils.isEmpty(session) ? false : true);
		dev.setConnectStatus(Device.ConnectStatus.LOCAL);
		dev.isOn = true;
		dev.mac = "FFFFFFFFFFFF";
		dev.ip = "";
		dev.setHasReportedStatus();
		dev.nickName = getString(R.string.virtual_air_name);
		dev.groupName = getString(R.string.virtual_air_name);
		dev.city = "101010100";
		dev.mode = 2;
		dev.lastMode = 2;
		dev.setArroundTemp("20");
		dev.wind = 1;
		dev.temperature = "24";
		dev.envTemperature = "23";
		dev.isVirtual = true;
		dev.setCmdExecuting(true);
		group.add(dev);
		if (app.isChinese()) {
			Purifier dev1 = new Purifier();
			dev1.setOnline(true);
			dev1.setConnectStatus(Device.ConnectStatus.LOCAL);
			dev1.isOn = true;
			dev1.mac = "FFFFFFFFFFF1";
			dev1.ip = "";
			dev1.setHasReportedStatus();
			dev1.nickName = getString(R.string.virtual_pur_name);
			dev1.groupName = getString(R.string.virtual_pur_name);
			dev1.city = "101010100";
			dev1.isVirtual = true;
			dev1.setCmdExecuting(true);
			group.addDev(dev1);
		}
		groups.add(group);
		app.setGloableList(groups);
		if (!isTaskCancelled) {
			dismissProgress();
			startMainActivity();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	private void loginLocal(User user, String msg) {
		// Offline fallback after a request error or parse failure. For the last user (ignoring
		// case) the stored password comes from preferences, otherwise it is Base64-decoded from
		// the provider row. A match starts an offline session with the cached group list or the
		// placeholder group, and resetAirStatus(true) marks devices offline.
		if (!isTaskCancelled) {
			if (app.isVirtual) {
				virtualLogin(user, "");
			} else {
				dismissProgress();
				ArrayList<Group> groups = (ArrayList<Group>) spUtil
						.getSerializableObj(user.getUserName());

				// Compares the field's current text, trimmed, rather than user.getPass().
				String inputPass = editTextPassInput.getText().toString()
						.trim();
				String password = "";
				boolean hasUser = false;
				String lastUserName = spUtil.getLastUserName();
				if (!StringUtils.isEmpty(lastUserName)
						&& lastUserName.equalsIgnoreCase(user.getUserName())) {
					password = spUtil.getLastPassWord();
					hasUser = true;
				} else {
					Cursor c = null;
					try {
						c = this.getContentResolver().query(
								HaierProvider.User.CONTENT_URI,
								new String[] { "password" },
								"lower(username)=?",
								new String[] { user.getUserName().toLowerCase() },
								null);
						if (c != null && c.moveToFirst()) {
							password = new String(Base64.decodeBase64(c
									.getString(c.getColumnIndex("password"))
									.getBytes()));
						}
						hasUser = c.getCount() != 0;
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
				Log.i(TAG, " database password is empty: " + StringUtils.isEmpty(password));
				if (!StringUtils.isEmpty(inputPass) && inputPass.equals(password)) {// 输入密码和本地密码一致
					if (!user.getUserName().equalsIgnoreCase(
							spUtil.getLastUserName())) {
						app.initGroupDevMapping();
					}
					spUtil.saveLastUserName(user.getUserName());
					spUtil.saveLastPassWord(password);
					app.isNetLogin = false;
					app.hasSynced = false;
					app.loginInfo = new LoginResult();
					app.loginInfo.setError("");
					app.loginInfo.setError_info("");
					app.loginInfo.setSession("");
					app.loginInfo.setNum("");
					app.loginInfo.setProvince("");
					app.loginInfo.setCity("");
					app.loginInfo.setServer("");
					app.loginInfo.setIp("");
					app.loginInfo.setPort("");
					app.loginInfo.setUrl("");
					app.loginInfo.setName(user.getUserName());
					app.loginInfo.setFamilyId("");
					app.user = user;
					saveUserInfo(user);
					if (groups != null && !groups.isEmpty()) {
						app.setGloableList(groups);
					} else {
						inflateInvalidGroup();
					}
					app.resetAirStatus(true);// 离线登录，设置空调离线
					startMainActivity();
				} else if (StringUtils.isEmpty(password) && !hasUser) {
					app.showNetworkSelectDialog(LoginActivity.this);
				} else {
					alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setTitle(R.string.prompt);
					alert.setMessage(getString(R.string.prompt_login_fail));
					alert.setNegativeButton(R.string.confirm, null);
					try {
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
