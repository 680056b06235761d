/*
 * Screen where a new account is created and then signed into. A tap on the register button checks
 * the name, password and confirmation locally, sends a register request, parses the XML reply on a
 * worker thread and shows the outcome on the UI thread through mHandler. Confirming the success
 * dialog posts REGIST_OK, which runs doLogin with the same name and password. A successful login
 * stores the user in app state, the content provider and shared preferences, then opens
 * MainTabHostActivity. Only the newest login callback is marked live in threadStatusMap, and
 * isTaskCancelled ties login handling to the progress dialog being open.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.Constants;
import com.galdarix.internet.conditioner.v2.app.api.LoginReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.RegistResult;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * 注册界面
 * 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "RegistActivity";
	private AlertDialog.Builder alert;
	private Button regist_agreement;//阅读免责声明按钮
	private Button btn_regist;//注册按钮
	private TextView tv_login;//设置点击底部已同意注册文字，则跳转到登录界面
	private TextView tv_agreement;
	private TextView regist_pwd_text;
	private TextView regist_user_text;
	private CheckBox regist_checked;
	private EditText regist_user;
	private EditText regist_pwd;
	private EditText regist_verify_pass;
	private String registName;
	private boolean isTaskCancelled = false;
	private SharedPreferencesUtil spUtil;
	/**
	 * Character class of ASCII and full-width punctuation and symbols, including the space. It is
	 * used with Matcher.find, so a single matching character anywhere in the input rejects it.
	 */
	private final static String VALID_USERNAME_REGEX ="[`~!@#$%^&*()+ =|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]";
	private final static String VALID_PASSWORD_REGEX ="[`~!@#$%^&*()+ =|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]";
	private ProgressDialog mDialog;
	private String registVerifyPwd;
	private String registPwd;
	private RegistResult registResult;
	private LoginResult loginResult;//登录结果
	/**
	 * Read from the launching intent. When false, saveRemPassToDb stores an encoded empty string
	 * instead of the password.
	 */
	private boolean remPassBoxIsChecked;
	/**
	 * Message codes handled by mHandler. The two USER codes show or hide the username hint,
	 * REGIST_IS and REGIST_NO do the same for the password hint, and REGIST_OK starts the login
	 * after registration.
	 */
	protected static final int REGIST_USER_GONE = 88;
	protected static final int REGIST_USER_VISIBLE = 89;
	protected static final int REGIST_IS = 200;
	protected static final int REGIST_NO = 400;
	protected static final int REGIST_OK = 10;
	/**
	 * Login request timeout in milliseconds, chosen in doLogin from isFirstLogin.
	 */
	private int timeOut;
	/**
	 * Keyed by login callback object. clearAndPutThreadStatus sets the newest callback to true and
	 * every older one to false, and isNotNecessary reads and removes an entry when its reply
	 * arrives.
	 */
	private Hashtable<Object, Boolean> threadStatusMap = new Hashtable<Object, Boolean>();

	/**
	 * Moves work from text watchers and dialog buttons onto the handler's thread. Case 10 is the
	 * same value as REGIST_OK.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Logs in with the name and password just registered, which are still held in
				// registName and registPwd from onClick.
				doLogin(app.genUserInfo(registName,registPwd),Constants.LOGIN_TYPE_NAT);
				
				break;
			case REGIST_USER_GONE:
				regist_user_text.setVisibility(View.GONE);
				break;
			case REGIST_USER_VISIBLE:
				regist_user_text.setVisibility(View.VISIBLE);
				break;
				case REGIST_IS:
					regist_pwd_text.setVisibility(View.GONE);
					break;
				case REGIST_NO:
					regist_pwd_text.setVisibility(View.VISIBLE);
					break;
			default:
				break;
			}
		}
	};


	@Override
	protected void processLogic() {
		// Creates the progress dialog and the preferences helper before listeners are attached,
		// because login handling uses both.
		mDialog = new ProgressDialog(this);
		spUtil=SharedPreferencesUtil.getInstance(app);
		setAllOnClick();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"RegistActivity onDestory");
	}

	@Override
	protected void findViewById() {
		
		regist_user=(EditText)findViewById(R.id.regist_user);
		regist_pwd=(EditText)findViewById(R.id.regist_pwd);
		regist_verify_pass=(EditText)findViewById(R.id.regist_verify_pass);
		regist_checked=(CheckBox)findViewById(R.id.regist_checked);
		regist_agreement=(Button)findViewById(R.id.regist_agreement);
		btn_regist=(Button)findViewById(R.id.btn_regist);
		tv_login=(TextView)findViewById(R.id.tv_login);
		tv_agreement=(TextView)findViewById(R.id.tv_agreement);
		regist_pwd_text=(TextView)findViewById(R.id.regist_pwd_text);
		regist_user_text=(TextView)findViewById(R.id.regist_user_text);
		// Depends on loadViewLayout having already read the userName extra. A passed name is
		// prefilled with the cursor at its end, and the empty-field hint is hidden.
		if(!TextUtils.isEmpty(registName)){
			regist_user.setText(registName);
			regist_user.setSelection(registName.length());
			regist_user_text.setVisibility(View.GONE);
		}

	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_regist);
		registName=getIntent().getStringExtra("userName");
		// Defaults to false when the extra is absent, so the password is then not remembered.
		remPassBoxIsChecked=getIntent().getBooleanExtra("remPassBoxIsChecked", false);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
		case R.id.regist_agreement:
		{
			Intent intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_regist:
			// Hides the soft keyboard so that any validation dialog that follows is not covered.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// The disclaimer box must be ticked before any field is checked.
			if(!regist_checked.isChecked()){
				showMessage(getString(R.string.regist),getString(R.string.string_prompt_read_disclaimer));
				break;
			}
			registName = regist_user.getText().toString();
			registPwd = regist_pwd.getText().toString();
			registVerifyPwd = regist_verify_pass.getText().toString();
			// 逻辑判断
			if (registName != null && !"".equals(registName)) {
				// The length test uses the trimmed name, but the character test below uses the raw
				// text. Because space is in the rejected set, a name such as "ab c" passes the
				// length test yet is rejected for the space.
				if (registName.trim().length() < 3) {
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_length_3_to_5));
					break;
				} else if (registName.trim().length() > 15) {
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_length_3_to_5));
					break;
				}
				Pattern pattern = Pattern.compile(VALID_USERNAME_REGEX);// 正则表达式
				Matcher m = pattern.matcher(registName);// 操作的字符串
				boolean b1 = m.find();
				if(b1){
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_can_not_include_special_characters));
					break;
				}
			} else {
				showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_username_must_not_be_empty));
				break;
			}
			// Password checks run in order: forbidden characters, then trimmed length from 6 to
			// 255, then an exact match with the confirmation field. Each failure shows one message
			// and stops.
			if (registPwd != null && !registPwd.equals("")) {
				Pattern pattern2 = Pattern.compile(VALID_PASSWORD_REGEX);
				Matcher m2 = pattern2.matcher(registPwd);
				boolean b2 = m2.find();
				if(b2){
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_password_can_not_include_special_characters));
					break;
				}
				if (registPwd.trim().length() < 6) {
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_password_length_6_to_255));
					break;
				} else if (registPwd.trim().length() > 255) {
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_password_length_6_to_255));
					break;
				} else if (!registPwd.equals(registVerifyPwd)) {
					showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_password_inconsistent));
					break;
				}
			} else{
				showMessage(getString(R.string.prompt), getString(R.string.string_prompt_register_password_is_null));
				break;
			}
			User user = new User();
			user.setUserName(registName);
			user.setPass(registPwd);
			// Every account registered here is sent with user type "1".
			user.setUsertype("1");
			
			sendRegist(user);

			break;
		case R.id.tv_login://注册界面跳到登陆界面
		{
			 Intent intent = new Intent(this,LoginActivity.class);
	         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivity(intent);
	         finish();
	         	         
			break;
		}
		default:
			break;
		}
	}

	private void sendRegist(User user) {
		RequestSender.sendRegister(this, user, new ReqDataTask.RequestInterface() {
			
			@Override
			public void onReqSuccess(final InputStream result) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							registResult = XMLParserUtil
									.getRegistResult(result);
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									doRegister();
								}
								
							});
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									showMessage(getString(R.string.prompt), getString(R.string.warn_register_fail_head)+getString(ResourceUtil.getStringId(RegistActivity.this, "error_other")));
								}
							});
						}
					
						
					}
					
				}).start();

				
			}
			
			@Override
			public void onReqError(AppException cause) {
				// Transport errors only show a toast. No dialog is opened and no state changes.
				cause.makeToast(RegistActivity.this, app.isVirtual);			
			}
		});
	}
	private void doRegister() {
		// Clears the global group list before the outcome is shown, whether registration succeeded
		// or failed.
		app.gloableGroupList.clear();
		String error = registResult.getError();
		alert=new AlertDialog.Builder(this);
			if("ERROR_OK".equals(error)){
				alert.setMessage(getString(R.string.prompt_msg_register_success));
		        alert.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming the success dialog sends REGIST_OK, which chains into
						// doLogin. Dismissing the dialog another way skips the login.
						Message msg = Message.obtain();
						msg.what = REGIST_OK;
	    				mHandler.sendMessage(msg );
						
					}
				});
		       
		        alert.show();
			}else {
				int error_id;
				// The server error code is lowercased and looked up as a string resource name, so
				// "ERROR_X" maps to "error_x". A result of 0 means no such resource exists, and
				// the text of "error_other" is shown instead.
				error_id=ResourceUtil.getStringId(this, error.toLowerCase());
				alert.setMessage(getString(R.string.warn_register_fail_head)+getString(error_id != 0 ? error_id : ResourceUtil.getStringId(this, "error_other")));
		        alert.setNegativeButton(R.string.confirm,null);
		        alert.show();
			}
		
	}
	
	/**
	 * 为了能动态判断用户密码的状态
	 */
	public void setAllOnClick() {
		btn_regist.setOnClickListener(this);
		
		tv_agreement.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		regist_agreement.setOnClickListener(this);
		regist_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// An empty password field shows its hint through REGIST_NO, and any text hides it
				// through REGIST_IS.
				if(arg0.length()==0){
					mHandler.sendEmptyMessage(REGIST_NO);
				}else{
					mHandler.sendEmptyMessage(REGIST_IS);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			
			}
		});

		regist_user.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The username hint follows the same rule: visible only while the field is empty.
				if(arg0.length()==0){
					mHandler.sendEmptyMessage(REGIST_USER_VISIBLE);
				}else{
					mHandler.sendEmptyMessage(REGIST_USER_GONE);
				}
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void doLogin(final User user,int type) {
		//判断账号密码是否不为空
		if(checkUserCorrect(user.getUserName(),user.getPass())){
			Log.i(TAG,"user:"+user+"type: "+type);
			// Only a LOGIN_TYPE_NAT login needs the network. Other login types continue offline.
			if (!app.isNetworkConnected() && type == Constants.LOGIN_TYPE_NAT) {//实体用户没有网络
				Log.i(TAG,"Login with no network");
			    netWorkNotAvailable();			    
				return;
			}else{
				if(app.gloableGroupList!=null){
					app.gloableGroupList.clear();
				}
				// app.isVirtual is set before the request, because error toasts and saveUserInfo
				// read it later.
				if(type == Constants.LOGIN_TYPE_VIRTUAL)
					app.isVirtual = true;
				else
					app.isVirtual = false;

			    // showProgress resets isTaskCancelled only when the dialog was not already
			    // showing.
			    this.showProgress();
			    if(!isTaskCancelled){
			    	// A user already known on this device gets a 20 000 ms timeout. An unknown
			    	// user gets 2*60*1000 = 120 000 ms.
			    	if(isFirstLogin(user))
			    		timeOut = 20*1000;
			    	else
			    		timeOut = 2*60*1000;
			    	LoginReqDataTask.LoginRequestInterface req = new LoginReqDataTask.LoginRequestInterface(){

						@Override
						public void onReqSuccess(final InputStream result) {
							// Replies for a callback that a newer login has replaced are dropped
							// here, before any parsing.
							if(isNotNecessary(this))
								return;
							new Thread(new Runnable(){

								@Override
								public void run() {
									try {
										loginResult = XMLParserUtil.getLoginResult(result);
										Log.i(TAG,"loginResult:"+String.valueOf(loginResult) );
										mHandler.post(new Runnable(){

											@Override
											public void run() {
												loginInternet(user); 
											}
											
										});
									}catch (Exception e) {
										e.printStackTrace();
										Log.e(TAG,"login error");
										mHandler.post(new Runnable(){
											@Override
											public void run() {
												dismissProgress();
												showMessage(getString(R.string.prompt), getString(R.string.warn_login_error)+getString(ResourceUtil.getStringId(RegistActivity.this, "error_other")));
											}
										});
									}
								}
								
							}).start();

							
						}

						@Override
						public void onReqError(AppException cause) {
							cause.printStackTrace();
							// The toast appears even for a stale request. Only the current request
							// dismisses the progress dialog.
							cause.makeToast(context, app.isVirtual);
							if(isNotNecessary(this)){
								return;
							}
							dismissProgress();
						}
						
					};
					// Registers this callback as the only live one before sending, so a reply that
					// arrives quickly still finds its entry.
					clearAndPutThreadStatus(req);
					RequestSender.sendLogin(this,user,timeOut,req);
			    }
			}
		}
	}

	private boolean checkUserCorrect(String username, String password) {

		// Null and empty count the same. A failed check shows its own dialog and returns false, so
		// doLogin does nothing more.
		if(username == null || username.equals("") || password == null || password.equals("")){
			alert=new AlertDialog.Builder(this);
			alert.setTitle(R.string.prompt);
			alert.setMessage(getString(R.string.prompt_msg_user_or_pass_is_empty));
			alert.setNegativeButton(R.string.confirm,null);
			// An exception thrown while showing the dialog is printed and ignored.
			try{
			alert.show();
			}catch(Exception e){
				e.printStackTrace();
			}

			return false;
		}
		return true;
		
	}
	private void netWorkNotAvailable(){
		// Reuses the builder last stored in alert and overwrites its title, message and both
		// buttons.
		alert.setTitle(R.string.prompt_no_network);
		alert.setMessage(getString(R.string.prompt_msg_no_network));
		alert.setNegativeButton(R.string.cancel, null);
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();
				// On API levels above 10 the general Settings screen opens. On level 10 and below
				// the wireless settings screen opens.
				if (Build.VERSION.SDK_INT > 10) {
					intent.setClassName("com.android.settings", "com.android.settings.Settings");
				} else {
					intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				}

				startActivity(intent);

			}
		});
		try{
		alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void showProgress() {
		if(mDialog!=null&&!mDialog.isShowing()){
			Log.i(TAG, "showProgress");
			mDialog.show();
			// The message is set after show, and the task flag is cleared so loginInternet will
			// handle the reply.
			mDialog.setMessage(getString(R.string.login_msg));
			isTaskCancelled = false;
		}
	}
	/**
	 * Returns true when the account is already known: either it matches the last saved user name,
	 * ignoring case, or a row with that lowercase name exists in the user table. Returns false
	 * only when both tests fail.
	 */
	private boolean isFirstLogin(User user) {
		boolean hasUser = true;
		
		String luser = spUtil.getLastUserName();
		if(StringUtils.isEmpty(luser) || !luser.equalsIgnoreCase(user.getUserName())){
			Cursor c = null;
			try{
				c = getContentResolver().query(
					HaierProvider.User.CONTENT_URI,
						new String[] { "password" },
						"lower(username)=?",
						new String[] { user
								.getUserName().toLowerCase() }, null);
				// A null cursor or an empty result both count as no stored user.
				if (c == null || !c.moveToFirst()){
					hasUser = false;
				}
				
			} finally {
				if (c != null)
					c.close();
			}
		}
		Log.i("hasUser",String.valueOf(hasUser));
		
		return hasUser;
	}

	private boolean isNotNecessary(Object req) {
		// True when a newer request has marked this callback false. The entry is then removed, so
		// each callback is checked only once.
		boolean notNecessary = !threadStatusMap.get(req); 
		threadStatusMap.remove(req);
		return notNecessary; 
	}
	private void clearAndPutThreadStatus(Object req) {

		// Changing values of existing keys while iterating does not change the map's structure, so
		// the loop can mark every earlier callback stale in place.
		for(Map.Entry<Object, Boolean> entry:threadStatusMap.entrySet()){
			Log.w(TAG,"entry.getKey(): "+entry.getKey());
			threadStatusMap.put(entry.getKey(), false);
		}
		threadStatusMap.put(req, true);
	}
	
	private void loginInternet(User user) {
		Log.i(TAG,"loginInternet method is called");
		// A reply that arrives after the progress dialog was dismissed is ignored. dismissProgress
		// then sets the flag, so only the first handled reply acts.
		if(!isTaskCancelled){
			
			dismissProgress();
			// Success here means any error code ending in "ERROR_OK", while doRegister requires an
			// exact match.
			if (loginResult.getError().endsWith("ERROR_OK")) {
				//保存user信息
				app.user = user;
				app.loginInfo = loginResult; 
				saveUserInfo(user);
				// The new name is compared with the stored last name before saveLastUserName
				// overwrites it. Group mappings are rebuilt only when the account has changed.
				if(!user.getUserName().equals(spUtil.getLastUserName())){
					app.initGroupDevMapping();
				}
				spUtil.saveLastUserName(user.getUserName());
				spUtil.saveLastPassWord(user.getPass());
				///更新全局组
				inflateInvalidGroup();
			    Intent mainActivity = new Intent(RegistActivity.this,MainTabHostActivity.class);
			    startActivity(mainActivity);
			    //保存天气查询信息
			    SharedPreferencesUtil.getInstance(RegistActivity.this).saveWeatherLookupedInfo(false);
			    finish();
			}else{//登入有错
				
				alert=new AlertDialog.Builder(this);
		        alert.setTitle(R.string.prompt);
		        // Error codes map to resource names as in doRegister, with "error_other" as the
		        // fallback.
		        int error_id = ResourceUtil.getStringId(this, loginResult.getError().toLowerCase());
		        alert.setMessage(getString(R.string.warn_login_error)+getString(error_id != 0 ? error_id : ResourceUtil.getStringId(this, "error_other")));
		        alert.setNegativeButton(R.string.confirm,null);
		        try{
		        alert.show();
		        }catch(Exception e){
		        	e.printStackTrace();
		        }

			}
		}
	}
	
	private void dismissProgress() {
		if(mDialog != null && mDialog.isShowing()){
			Log.i(TAG, "dismissProgress");
			// Setting isTaskCancelled here is what makes later login replies skip loginInternet.
			this.isTaskCancelled = true;
			mDialog.dismiss();
		}
	}
	private void inflateInvalidGroup(){
    	//更新全局组
    	Group invaildGroup = Group.genInvalidGroup();
    	AC dev = new AC();
    	// The placeholder device gets a fixed MAC of twelve F characters and is the only member of
    	// that group.
    	dev.mac = "FFFFFFFFFFFF";
    	invaildGroup.add(dev);
    	app.gloableGroupList.add(invaildGroup);
    }
	
	private void saveUserInfo(User user) {
			// save user infomation to database
			//如果不是做体验用户才保存
			if(app.isVirtual == false){
				Cursor cursor = null;
				Uri userUri = HaierProvider.User.CONTENT_URI;
				try{
					cursor = getContentResolver().query(userUri,
							new String[]{"username"}, "lower(username)=?",
							new String[]{user.getUserName().toLowerCase()}, "lastlogintime DESC");
					// A row is inserted with the lowercase name only when no row with that name
					// exists. This makes sure saveRemPassToDb below has a row to update.
					if(cursor != null && cursor.getCount() == 0){
						ContentValues values = new ContentValues();
						values.put("username", user.getUserName().toLowerCase());
						getContentResolver().insert(userUri, values);
					}
				}finally{
					if(cursor != null)
						cursor.close();
				}
				Log.i("user.getUserName().toLowerCase():", user.getUserName().toLowerCase()+"");
				saveRemPassToDb(user);

				spUtil.saveLoginTrueUserName(user.getUserName());

			}
	}
	private void saveRemPassToDb(User user){
		String pass = user.getPass();
		String userName = user.getUserName();
		
		if(pass != null){
			pass = pass.toString().trim();
			if(user != null){
				Cursor c = null;
				try {
					c = getContentResolver().query( HaierProvider.User.CONTENT_URI,
								new String[]{"username"},
								"username=?",
								new String[]{userName.toString().trim().toLowerCase()}, null);
					// Matches the trimmed, lowercased name exactly, which is the form inserted by
					// saveUserInfo. With no matching row, nothing is written.
					if(c != null && c.getCount() > 0){
						ContentValues values = new ContentValues();
						String remPassTxt;
						if(remPassBoxIsChecked)
							remPassTxt = pass;
						else
							remPassTxt = "";
						// The password, or an empty string when remembering is off, is
						// Base64-encoded from its default-charset bytes. lastlogintime is stamped
						// so the newest login sorts first in queries ordered by that column.
						values.put("password", new String(Base64.encodeBase64(remPassTxt.getBytes())));
						values.put("lastlogintime", System.currentTimeMillis());
						getContentResolver().update(HaierProvider.User.CONTENT_URI, values, "username=?",
											new String[]{userName.toString().trim().toLowerCase()});
					}
				} finally{
					if(c != null)
						c.close();
				}
			}
		}
	}

}
