/*
 * Runs the feedback tab: the user types a message, attaches up to three photos from the camera or
 * gallery, and sends them, while earlier messages are listed above with pull-to-refresh. Both the
 * send and the load requests parse the returned stream on a new thread and post the UI update back
 * through mHandler. pictureList, imgLL and content together hold the draft and are cleared only
 * after a send the server reports as "ERROR_OK". A global-layout listener, added in onResume and
 * removed in onPause, hides the host's tab bar while the soft keyboard is open. A successful load
 * stores a timestamp, so onResume reloads only when more than a minute has passed.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.FeedBackListAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.FeedBack;
import com.galdarix.internet.conditioner.v2.app.camera.FBCamera;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.BaseBottomMenu;
import com.galdarix.internet.conditioner.v2.app.widget.FeedBackItemImg;
import com.galdarix.internet.conditioner.v2.app.widget.PullToRefreshBase;
import com.galdarix.internet.conditioner.v2.app.widget.PullToRefreshListView;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class SettingFeedBackActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SettingFeedBackActivity.class.getSimpleName();
	private EditText content;
	private Button mCamera, mSend;
	private ListView mListview;
	private TabWidget mTabWidget;
	/**
	 * File paths of the attached images, in the order they were added; the bottom-menu listeners
	 * refuse a fourth one.
	 */
	private ArrayList<String> pictureList;
	/**
	 * Built when the activity is constructed; its getPath() is read in onActivityResult to find
	 * the stored image.
	 */
	private FBCamera camera = FBCamera.builder(this);
	private FeedBackItemImg mFeedBackItemImg;
	private FeedBackListAdapter mFeedBackListAdapter;
	private LinearLayout imgLL;
	private TextView detailContentNull;
	private PullToRefreshListView feedbackListView;
	
	/**
	 * Created with the activity, so the parser threads post their UI work to the thread that built
	 * it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Re-read from app.loginInfo in processLogic and on every pull-to-refresh; an empty value
	 * makes getData show a warning instead of making a request.
	 */
	private String sessionid;
	private SharedPreferencesUtil spUtil;
	
	private BaseBottomMenu mBottomMenu;
	private View rootView;
	private RelativeLayout bottomLayout;

	@Override
	protected void processLogic() {
		mCamera.setOnClickListener(this);
		mSend.setOnClickListener(this);
		pictureList = new ArrayList<String>();
		// Assumes the activity is hosted inside a TabActivity; the cast fails otherwise.
		mTabWidget = ((TabActivity) getParent()).getTabWidget();
		// Button order sets the indices used in setListener: 0 is the camera and 1 is the gallery.
		initBottomMenu(getString(R.string.string_camera), getString(R.string.string_select_current));
		setListener();
		sessionid = app.loginInfo.getSession();
	}

	@Override
	protected void findViewById() {
		mCamera = (Button) findViewById(R.id.feedback_camera);
		mSend = (Button) findViewById(R.id.feedback_send);
		content = (EditText ) findViewById(R.id.feedback_edit);
		imgLL = (LinearLayout) findViewById(R.id.feedback_img_ll);
		feedbackListView = (PullToRefreshListView) findViewById(R.id.feedback_lv);
		mListview = feedbackListView.getRefreshableView();
		detailContentNull = (TextView) findViewById(R.id.detail_contentNull);
		// The empty-list hint shows until a load returns at least one message.
		detailContentNull.setVisibility(View.VISIBLE);
		detailContentNull.setText(getString(R.string.feedback_toast));
		rootView =findViewById(R.id.rootview);
		mBottomMenu = (BaseBottomMenu) findViewById(R.id.mBottomMenu);
		
		bottomLayout = (RelativeLayout)findViewById(R.id.feedback_bottom);
		// Pull-to-refresh passes its own view into getData so that every result path can end the
		// refresh indicator.
		feedbackListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				sessionid = app.loginInfo.getSession();
				getData(sessionid, refreshView);
			}
		});
	}

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_setting_feedback);
		// spUtil is read later in onResume and showResult for the last-load timestamp.
		spUtil = SharedPreferencesUtil.getInstance(app);
	}


	@Override
	public void onClick(View v) {
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard before either action so the bottom menu or the toast is not covered.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.feedback_camera:
			showBottomMenu();
			break;
		case R.id.feedback_send:
			// In virtual mode checkInVirtual shows a message and nothing is sent.
			if (!checkInVirtual()) {
				sendMsg();
			}
			
			break;
		}
	}
	
	protected void initBottomMenu(String... names) {
		mBottomMenu.addButton(names);
	}

	protected void initBottomMenu(Button... b) {
		mBottomMenu.addButton(b);
	}

	protected void showBottomMenu() {
		mBottomMenu.show();
	}

	protected void dismissBottomMenu() {
		mBottomMenu.dismiss();
	}
	
	protected void setBottomMenuButtonListener(int index, View.OnClickListener listener) {
		mBottomMenu.setListener(index, listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		long currentTime = System.currentTimeMillis();
		long lastTimestamp = spUtil.getFeedBackTimestamp();
		// Reloads only if more than 60 000 ms have passed since the last successful load; resuming
		// 30 s after one skips the request.
		boolean refresh = (currentTime - lastTimestamp) >  60 * 1000;
		if(refresh){
			getData(sessionid,null);
		}
		// Moves focus onto the camera button so the edit box does not take focus and open the
		// keyboard on resume.
		content.clearFocus();
		mCamera.setFocusable(true);
		mCamera.setFocusableInTouchMode(true);
		mCamera.requestFocus();
		mCamera.requestFocusFromTouch();
		if(rootView!=null && rootView.getViewTreeObserver() != null){
			// Paired with the removal in onPause, so only one listener is registered at a time.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("SettingFeedBackActivity", requestCode + "onActivityResult"+ data);

		if (requestCode == 114 || requestCode == 116&& data != null) {

			// The thumbnail and its path are added only when the picture was stored (not for a
			// cancelled camera or pick).
			mFeedBackItemImg = new FeedBackItemImg(this,imgLL,pictureList,camera.getPath());
			if(camera.onActivityResult(mFeedBackItemImg.getImageView(),requestCode, resultCode, data)){
					imgLL.addView(mFeedBackItemImg);
					setImgAndThumbPath(camera.getPath());
			}
		} else if (requestCode == 112) {
			// Request 112 is handed to camera with no image view, so no thumbnail or path is added
			// here.
			camera.onActivityResult(null,requestCode, resultCode, data);
		}
	}

	/**
	 * Treats the view as having a keyboard open when the screen height, minus the view and the tab
	 * bar, is larger than the status bar; e.g. 1920 − 1000 − 120 = 800 px is larger than a 75 px
	 * status bar, so the tabs are hidden.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
		  @Override
		  public void onGlobalLayout() {
		    /**
		     * 当键盘打开的时候、高度差将会非常大、因此mainInvisibleHeight将变得很大；
		     */
		  int mainInvisibleHeight=rootView.getRootView().getHeight()-rootView.getHeight()-mTabWidget.getHeight();
		      if (mainInvisibleHeight > getStatusBarHeight()) {
				if (mTabWidget != null && mTabWidget.getVisibility() == View.VISIBLE) {
					mTabWidget.setVisibility(View.GONE);
				}
			} else {
				if (mTabWidget != null && mTabWidget.getVisibility() != View.VISIBLE) {
					mTabWidget.setVisibility(View.VISIBLE);
				}
			}
	  }
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (rootView != null && rootView.getViewTreeObserver() != null) {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTabWidget != null && mTabWidget.getVisibility() != View.VISIBLE) {
				mTabWidget.setVisibility(View.VISIBLE);
				result = true;
			}
		}
		return result;
	}
		

	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection; any failure
	 * leaves the result at 0.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object object = c.newInstance();
			int height = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
			statusBarHeight = getResources().getDimensionPixelSize(height);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	private void setImgAndThumbPath(String imgPath){
		pictureList.add(imgPath);
	}
	
	private void showResult(FeedBack mFeedBack){
		// Only an "ERROR_OK" response updates the timestamp that onResume uses to skip reloads.
		if(mFeedBack.error.equals("ERROR_OK")){
			spUtil.saveFeedBackTimestamp(System.currentTimeMillis());
			if(mFeedBack.message_info_list!=null && mFeedBack.message_info_list.size()>0){
				detailContentNull.setVisibility(View.GONE);
				mFeedBackListAdapter = new FeedBackListAdapter(this,mFeedBack.message_info_list,sessionid);
				mListview.setAdapter(mFeedBackListAdapter);
				// Keeps the list scrolled to its last row, so the newest message stays in view.
				mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}else{
					detailContentNull.setVisibility(View.VISIBLE);
					detailContentNull.setText(getString(R.string.feedback_toast));
			}
		}else{

			detailContentNull.setVisibility(View.VISIBLE);
			// On a server error the hint view shows the server's error_info text in place of the
			// list hint.
			detailContentNull.setText(mFeedBack.error_info);
		}
	}
	private void showSendResult(ArrayList<String> result){
		// Element 0 of the parsed result is the status code and element 1 is the message shown on
		// failure.
		if(result.get(0).equals("ERROR_OK")){
			Toast.makeText(this, getString(R.string.string_submit_success),Toast.LENGTH_SHORT).show();
			content.setText(null);
			// Clears the draft: the text, the thumbnails and their paths together, then reloads
			// the list so the sent message appears.
			imgLL.removeAllViewsInLayout();
			pictureList.clear();
			getData(sessionid,null);
		}else{
			if (!app.isVirtual) {
				Toast.makeText(this, getString(R.string.string_submit_fail)+	result.get(1).toString(),Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void sendMsg(){
		String msgContent = content.getText().toString().trim();
		// Text is trimmed first, so a message of only spaces is refused as empty.
		if(TextUtils.isEmpty(msgContent)){
			Toast.makeText(this, getString(R.string.content_no_empty),Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestSender.sndSuggestion(this, sessionid, msgContent,pictureList, new ReqDataTask.RequestInterface() {
			@Override
			public void onReqSuccess(final InputStream result) {
				// The response stream is parsed off the calling thread; only showSendResult runs
				// through mHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
						final ArrayList<String> sendFeedbackReslt = XMLParserUtil.sendFeedBackResult(result);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
								 showSendResult(sendFeedbackReslt);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			

			
			@Override
			public void onReqError(AppException e) {
					// The error toast is suppressed in virtual mode.
					e.printStackTrace();
					if (!app.isVirtual) {
						Toast.makeText(SettingFeedBackActivity.this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();	
					}
					
			}
		});
	}
	
	private void getData(String sessionid,final PullToRefreshBase<ListView> refreshView){
		// With no session no request is made; the refresh indicator is still ended so it does not
		// spin.
		if (StringUtils.isEmpty(sessionid)) {
        	detailContentNull.setVisibility(View.VISIBLE);
        	detailContentNull.setText(R.string.warn_get_dev_list_msg_fail);
        	if (refreshView != null) {
				refreshView.onRefreshComplete();
			}
		}else{
			// Each outcome below (success, parse failure, UI failure, request error) ends the
			// refresh indicator when one was passed; onResume and a successful send pass null.
			RequestSender.getFeedBackMsg(this, sessionid, new ReqDataTask.RequestInterface() {
				@Override
				public void onReqSuccess(final InputStream result) {
					new Thread(new Runnable(){
						@Override
						public void run(){
							try{
								final FeedBack mFeedBack = XMLParserUtil.getFeedBackResult(result);
								mHandler.post(new Runnable(){
									@Override
									public void run(){
										try{
											showResult(mFeedBack);
											if (refreshView != null) {
												refreshView.onRefreshComplete();
											}
										}catch(Exception e){
											e.printStackTrace();
											if (refreshView != null) {
												refreshView.onRefreshComplete();
											}
										}
										
									}
								});
							}catch(Exception e){
								e.printStackTrace();
								if (refreshView != null) {
									refreshView.onRefreshComplete();
								}
							}
						}
					}).start();
				}
				@Override
				public void onReqError(final AppException e) {
					e.printStackTrace();
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
					e.makeToast(SettingFeedBackActivity.this, app.isVirtual);
				}
			});
		}
		
	}
	
	/**
	 * Returns app.isVirtual and shows the forbidden-operation message whenever it is true.
	 */
	private boolean checkInVirtual() {
		if (app.isVirtual) {
			showMessage(R.string.string_operation_forbidden_virtual_air);
		}
		return app.isVirtual;
	}
	
	protected void setListener() {
		setBottomMenuButtonListener(0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!checkInVirtual()) {
					// A fourth picture is refused with a toast; the menu is dismissed either way.
					if (pictureList.size() < 3) {
						gotoCamera();	
					} else {
						Toast.makeText(SettingFeedBackActivity.this,
								getString(R.string.picture_num_limit),
								Toast.LENGTH_SHORT).show();
					}
					dismissBottomMenu();
				}
				
			}


		});

		setBottomMenuButtonListener(1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkInVirtual()) {
					if (pictureList.size() < 3) {
						gotoGallery();	
					} else {
						Toast.makeText(SettingFeedBackActivity.this,
								getString(R.string.picture_num_limit),
								Toast.LENGTH_SHORT).show();
					}
					dismissBottomMenu();
					
				}
			}

		});
		
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}
	
	private void gotoCamera() {
		// The formatted time is used as the base name for the image the camera will store.
		CharSequence timeStamp = DateFormat.format("yyyy-MM-dd-kk-mm-ss", new Date());
		camera.setDefultBigImageUri(timeStamp + "");
		camera.startCameraForBigPhoto();
	}

	private void gotoGallery() {
		CharSequence timeStamp = DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());
		camera.setDefultBigImageUri(timeStamp + "");
		camera.startGalleryForBigPhoto();
	}

}
