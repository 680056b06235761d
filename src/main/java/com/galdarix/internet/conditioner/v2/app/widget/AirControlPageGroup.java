/*
 * Shows one swipeable control page per device group over a looping background video, and turns
 * title-bar taps, member taps, mode calls and speech results into device commands. A ViewPager
 * holds one AirControlPage per group and, below 16 groups, an "add group" tail page; a dot bar,
 * the activity's title bar and a member bar follow the page in view, while the current group and
 * device indexes live in AppContext. An upward fling slides the whole layout up by a fixed
 * distance and pauses the video, and a touch in the upper area slides it back. Command methods
 * fill a shared key/value map, turn it into a string and run it through CommandTask, while server
 * replies are parsed on worker threads and posted back through the handler. The media player is
 * prepared only between surfaceCreated and surfaceDestroyed, and onDestroy must be the last call
 * made on this view.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.CommandTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.AutoSetResult;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.WeatherInfo;
import com.galdarix.internet.conditioner.v2.app.common.BitmapUtil;
import com.galdarix.internet.conditioner.v2.app.common.DimensionPixelUtil;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.listener.OnAcSwitchInterface;
import com.galdarix.internet.conditioner.v2.app.ui.AdditionalActivity;
import com.galdarix.internet.conditioner.v2.app.ui.AirControlActivity;
import com.galdarix.internet.conditioner.v2.app.ui.AirControlWarnActivity;
import com.galdarix.internet.conditioner.v2.app.ui.LoginActivity;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.itotem.loghandler.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 空调控制显示组件，内部封装了左右滑动切换，上拉下拉手势，背景播放等相关操作
 */
public class AirControlPageGroup extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener,
		RecognizerDialogListener, OnAcSwitchInterface {

	/**
	 * Posted 2000 ms after the first seek of mode 1 completes; the handler plays the current
	 * page's GIF only while the layout is not slid up.
	 */
	public static final int HANDLER_MSG_WHAT_PLAY_GIF_ANIM = 0x12c;

	private static final String TAG = "AirControlPageGroup";
	/**
	 * 滑动触发的最小速度
	 */
	private static final int SNAP_VELOCITY = 300;

	/**
	 * Compared in onInterceptTouchEvent with the horizontal travel: an upward fling must drift
	 * less than 100 px sideways.
	 */
	private static final int SNAP_Y_MIN_DISTANCE = 100;
	/**
	 *  手势监听器
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Prefix of the URI initPlayer builds to load the background video from this app's own
	 * package.
	 */
	private static final String URI_RESOURCE_PROTOCAL = "android.resource://";

	/**
	 * Loop message: sent after each completed seek with a per-mode delay, and handled by seeking
	 * back into the tail of the current mode's segment; also sent 400 ms after the layout slides
	 * back down.
	 */
	public static final int HANDLER_MSG_WHAT_VIDEO_REPLAY = 0xc8;

	/**
	 * Handled by hiding the static background mask so the video shows, as long as video playback
	 * is still supported.
	 */
	private static final int HANDLER_MSG_WHAT_CHECK_VIDEO_ERROR = 100;

	/**
	 * Limit for the navigation dots: setNavPointRes treats index MAX_GROUP_SIZE-1 specially, and
	 * addPages uses the same value 16 to stop adding the tail page.
	 */
	private static final int MAX_GROUP_SIZE = 16;
	
	/**
	 * Index of the selected pager page, set in onPageSelected and resetCurPageNo; the gesture code
	 * compares it with the last item index to spot the tail page.
	 */
	private int mCurPageNo;

	private ImageView mGloableMask;

	private AppContext mApp;

	/**
	 * Distance in pixels (110 dp) the whole layout scrolls up on an upward fling; also subtracted
	 * from the screen height when mRectF is built.
	 */
	private int mScrollDis;

	private Scroller mScroller;

	private float mLastMotionX, mLastMotionY;

	/**
	 * Length of the background video in milliseconds; playBgVideo and playLastBgVideo split it
	 * into five equal 9800 ms segments, one per mode index 0 to 4.
	 */
	private int videoDuration = 49000;// 49s

	/**
	 * 是否第一次在本地控制云模式
	 */
	private boolean isFirstControlLocalCloud = false;

	/**
	 * Bound to the looper of the thread that constructs the view, so worker threads post their
	 * results here before touching views; onDestroy removes every pending message and callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// isUp is checked again at delivery time because it can change between posting and
			// handling.
			case HANDLER_MSG_WHAT_PLAY_GIF_ANIM:
				Log.i("AirControlPageGroup", "isUp:" + isUp);
				if (!isUp)
					playGifAnim();
				break;

			// Reveals the video: the global mask goes when the current device has no warnings, and
			// the static mask when the device is operable; the seek into the mode's looping part
			// then leads to the next onSeekComplete and the next replay.
			case HANDLER_MSG_WHAT_VIDEO_REPLAY:
				if (mCtx.getWarnSize(mApp.curDevMac, true) == 0
						&& mGloableMask.isShown()) {
					mGloableMask.setVisibility(View.INVISIBLE);
				}
				if (isVideoSuppport) {
					if (mApp.curDevCanOpera())
						mBgMask.setVisibility(View.INVISIBLE);
					playLastBgVideo();
				}
				break;
			// Exposes the video by hiding the static background mask, unless a player error has
			// already cleared isVideoSuppport.
			case HANDLER_MSG_WHAT_CHECK_VIDEO_ERROR:
				if (isVideoSuppport)
					mBgMask.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	private AirControlActivity mCtx;

	/**
	 *  页面是否已上拉
	 */
	private boolean isUp = false;

	/**
	 * Cleared by the first onPageChange on a device page; until then resumeVideoBg does not call
	 * networkOpera.
	 */
	private boolean isFirst = true;

	/**
	 * Screen area (from 0,0, full width, screen height minus mScrollDis and mTabDis) where, while
	 * slid up, any intercepted touch slides the layout back down.
	 */
	private RectF mRectF;

	private int mTabDis;

	private boolean isVocieCommand = false;
	private SynthesizerPlayer player;
	private SynthesizerPlayer mSynthesizerPlayer;
	private SynthesizerPlayerListener ttsPlayerListener;
	RecognizerDialog iatDialog;
	RecognizerDialogListener iatListener;
	UploadDialog uploadDialog;
	private SharedPreferencesUtil spUtil;
	private String resultVoiceText;
	private ProgressDialog progressDialog;
	Device mCurrentDev;
	private MediaPlayer mMediaPlayer;
	SynthesizerPlayerListener ttsPlayListener;
	private SurfaceHolder surfaceHolder;
	/**
	 * Collects the text pieces of one recognition session from onResults; onEnd sends them to the
	 * server and then empties the buffer.
	 */
	private StringBuilder command = new StringBuilder();
	private SurfaceView mBg;
	protected boolean vpPrepared = false;
	boolean isFirstPlay;
	/**
	 * Set to false by the player's error listener and never set back; once false, playBgVideo
	 * returns early and none of the mask-hiding paths run.
	 */
	protected boolean isVideoSuppport = true;
	/**
	 * The last posted handleResult callback, kept so cancelVoicePlay can remove it before it runs.
	 */
	Runnable resultRunnable;
	// 播放动画的背景选择
	private int _videoAnimBgRes[] = { R.drawable.bg_video_mode_cloud,
			R.drawable.bg_video_mode_zhileng, R.drawable.bg_video_mode_zhire,
			R.drawable.bg_video_mode_chushi, R.drawable.bg_video_mode_songfeng };

	private Button pAdditional;

	private ImageView pTitleBtnMain;

	private Button pAirWarn;

	private ImageView mBgMask;

	/**
	 * Mode index of the running background segment, 0 to 4 in setAcMode's order (cloud, cooling,
	 * heating, dehumidify, fan), or -1 when no mode is shown or the device cannot be operated.
	 */
	private int mCurModeIndex = -1;

	boolean hasVpSeek = false;

	private ImageView pAdditionalMask;

	private LinearLayout pAirMembers;
	
	private CustomViewPager mChild1;

	private AirPageAdapter adapter;

	/**
	 * Pager items in page order: one AirControlPage per group, then optionally the tail
	 * RelativeLayout from addTailPage; mApp.curGroupIndex indexes into it directly.
	 */
	private List mItems = new ArrayList();

	private LinearLayout mChild2;

	/**
	 * Once addTailPage sets it, isLastAirPage and the gesture checks treat the last item as the
	 * "add" page.
	 */
	private boolean mHasTailPage = false;

	private ImageView titleMask;

	/**
	 * Spoken confirmation built while a voice command is parsed; onVoiceCommandSuccess reads it
	 * aloud after the command succeeds.
	 */
	private StringBuilder curExeCmd = new StringBuilder();

	/**
	 * Shared map that every command builder clears, fills and converts with genGroupCmdString; the
	 * voice sleep dialog reads its size again when the user answers.
	 */
	HashMap<String, String> cmdMap = new HashMap<String, String>();

	/**
	 * The context must be an AirControlActivity whose application is an AppContext, or the casts
	 * fail. mScrollDis and mTabDis are computed before mRectF because the rectangle's height
	 * subtracts both.
	 */
	public AirControlPageGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = (AirControlActivity) context;
		mApp = (AppContext) mCtx.getApplication();
		spUtil = SharedPreferencesUtil.getInstance(mApp);

		// Cancelling the waiting dialog hides the page's text panel, forgets the pending reply
		// text, re-enables the voice button and stops speech synthesis.
		progressDialog = new ProgressDialog(context,true,new ProgressDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				Log.i(TAG,"player cancel!");
				hideVoiceTextPannel();
				resultVoiceText = null;
				setVoiceBtnEnable("ttsPlayerListener>onCancel");
				player.cancel();
			}
		});
		
		mScroller = new Scroller(context);
		mScrollDis = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 110, mCtx);
		mTabDis = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 100, mCtx);
		// Example: on a 1080x1920 screen at density 2, mScrollDis is 220 px and mTabDis 200 px, so
		// the rectangle spans 0..1080 by 0..1500.
		mRectF = new RectF(0, 0, getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels - mScrollDis
						- mTabDis);

		initSelfView();

		initKdaVoiceComponent();
	}

	public boolean isGloableShown() {
		return mGloableMask.isShown();
	}

	public AirControlPageGroup(Context context) {
		this(context, null);
	}

	/**
	 * Sets up the recognizer dialog and the speech synthesizer with the same app id string; the
	 * recognizer reports back to this view through onResults and onEnd.
	 */
	private void initKdaVoiceComponent() {

		// 1.创建RecognizerDialog对象
		String params = "appid=" + mCtx.getString(R.string.app_id_KDXF);
		
		iatDialog = new RecognizerDialog(mCtx, params);

		params = "appid=" + mCtx.getString(R.string.app_id_KDXF);
		player = SynthesizerPlayer.createSynthesizerPlayer(mCtx, params);

		player.setVoiceName("vivivils");
		// Shared listener for every voicePlayText call: when speech starts with pending reply
		// text, the waiting dialog closes and the text is shown; when speech ends, panel, text and
		// voice button are reset.
		ttsPlayerListener = new SynthesizerPlayerListener() {

			@Override
			public void onPlayBegin() {
				if (resultVoiceText != null && !"".equals(resultVoiceText)) {
					dismissVoiceSynthesizerProgressDialog();
					showTextPannel(resultVoiceText);
				}
			}

			@Override
			public void onBufferPercent(int arg0, int arg1, int arg2) {

			}

			@Override
			public void onPlayPaused() {

			}

			@Override
			public void onPlayResumed() {

			}

			@Override
			public void onPlayPercent(int arg0, int arg1, int arg2) {

			}

			@Override
			public void onEnd(SpeechError arg0) {
				hideVoiceTextPannel();
				resultVoiceText = null;
				setVoiceBtnEnable("ttsPlayerListener>onEnd");
			}
		};
		iatDialog.setListener(this);
		// When the recognizer closes, the voice button is re-enabled only if no reply text is
		// pending; otherwise the synthesizer listener re-enables it when speech ends.
		iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Log.i(TAG,"onDismiss - itaDialog");
				if(resultVoiceText == null){
					setVoiceBtnEnable("iatDialog>dismiss");
				}
			}
		});

		iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				setVoiceBtnEnable("iatDialog>onCancel");
			}
		});
	}

	/**
	 * Dismisses only a showing dialog; any exception from dismiss is printed and swallowed.
	 */
	private void dismissVoiceSynthesizerProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the other small page helpers, forwards to the page of the current group and does
	 * nothing on the tail page or when the group index is past the list.
	 */
	private void hideVoiceTextPannel() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.hideVoiceTextPannel();
		}
	}

	public boolean isVoiceTextPannelDisplay() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			return curPage.isVoiceTextPannelDisplay();
		} else {
			return false;
		}
	}

	public void showTextPannel(String string) {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.showTextPannel(string);
		}
	}

	public void updateAdditionalFuncUI() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.setAddiFuncUi(mApp.getCurrentDev());
		}
	}

	/**
	 * Re-enables the current page's voice button and closes the waiting dialog; msg only names the
	 * caller in the log.
	 */
	public void setVoiceBtnEnable(String msg) {
		Log.i(TAG, "setVoiceBtnEnable method is called with msg:" + msg);

		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null)
			curPage.setVoiceBtnEnable();
		dismissVoiceSynthesizerProgressDialog();
	}

	@SuppressLint("ResourceAsColor")
	private void initSelfView() {
		setBackgroundDrawable(null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mBg = new SurfaceView(mCtx);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBg.setLayoutParams(params);
		addView(mBg);
		surfaceHolder = mBg.getHolder();
		// The push-buffer type lets the media player draw into this surface, and the callback ties
		// player creation and reset to the surface's lifetime.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mBgMask = new ImageView(mCtx);
		mBgMask.setLayoutParams(params1);
		mBgMask.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mBgMask);

		mChild1 = new CustomViewPager(mCtx, null);
		addView(mChild1, params1);

		// onPageSelected fires as soon as a page is chosen, but onPageChange should run only once
		// scrolling settles, so the selection is remembered and delivered when the scroll state
		// returns to 0 (idle).
		mChild1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private boolean isRealPageChange;

			private int mPosition;

			// state == 0: 滑动结束，且确实切换了页面
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == 0 && isRealPageChange) {
					isRealPageChange = false;
					onPageChange(mPosition);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				mCurPageNo = position;
				displayTitleView(position);
				// Selecting a group page refreshes the shown device at once; selecting the tail
				// page only refreshes the warning display.
				if (!isLastAirPage(position)) {
					refreshCurDisplayDev("onPageSelected");
				} else {
					mCtx.refreshWarnDisplay();
				}
				isRealPageChange = true;
			}

		});

		// Holds the navigation dots, one per pager item; inflateNavGroup fills it and navChange
		// restyles it.
		mChild2 = new LinearLayout(mCtx);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, 30);
		mChild2.setGravity(Gravity.CENTER);
		params2.addRule(ALIGN_PARENT_BOTTOM);
		params2.addRule(CENTER_HORIZONTAL);
		addView(mChild2, params2);

		// Top overlay shown while the layout is slid up and the device can be operated; the replay
		// message hides it again when there are no warnings.
		mGloableMask = new ImageView(mCtx);
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mGloableMask.setBackgroundResource(R.drawable.main_focus_down);
		mGloableMask.setScaleType(ImageView.ScaleType.FIT_XY);
		hideGloableMask("initSelfView");
		addView(mGloableMask, params3);

		// Asks the view tree to gather its transparent region over the full screen, the mechanism
		// used when a SurfaceView sits below other views.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
		Region region = new Region();
		region.set(rect);
		gatherTransparentRegion(region);
	}

	/**
	 * Runs once paging settles on a device page: reloads the AC's network state and page widgets,
	 * and lets resumeVideoBg refresh the network state from then on.
	 */
	public void onPageChange(int position) {
		if (!isLastAirPage(position)) {
			onDevSwitch(mApp.getCurrentDev());
			isFirst = false;
		}
	}

	/**
	 * Index-checked forwarding to the page at a given group index; indexes past the list and the
	 * tail page are ignored.
	 */
	public void hideVoiceIcon(int whichGroupIndex) {
		if (mItems.size() > whichGroupIndex) {
			View child = (View) mItems.get(whichGroupIndex);
			if (child instanceof AirControlPage) {
				((AirControlPage) child).hideVoiceIcon();
			}
		}
	}

	/**
	 * Shows the voice icon only for a Chinese UI; every caller here passes mApp.curGroupIndex.
	 */
	public void showVoiceIcon(int whichGroupIndex) {
		if (mApp.isChinese() && mItems.size() > mApp.curGroupIndex) {
			View child = (View) mItems.get(whichGroupIndex);
			if (child instanceof AirControlPage) {
				((AirControlPage) child).showVoiceIcon();
			}
		}
	}

	public void displayAirWarnButton() {
		if (pAirWarn != null && !pAirWarn.isShown() && !mApp.isInValidGroup()) {
			pAirWarn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the title bar for the page in view. On the tail page the power, left and right
	 * buttons stop responding and the title mask blocks touches; on a group page
	 * mApp.curGroupIndex moves to pageNo, and every getCurrentChildPage lookup then follows it.
	 * The dot bar is restyled last.
	 */
	public void displayTitleView(int pageNo) {
		boolean isAdd = false;
		pTitleBtnMain.setImageResource(R.drawable.off);
		if (isLastAirPage(pageNo)) {
			pTitleBtnMain.setClickable(false);
			if (!pAirWarn.isShown()) {
				pAirWarn.setVisibility(View.VISIBLE);
			}
			pAirWarn.setText(R.string.new_group);
			pAdditional.setClickable(false);
			pAirWarn.setClickable(false);

			showTitleMask();

			isAdd = true;
		} else {
			mApp.curGroupIndex = pageNo;
			pTitleBtnMain.setClickable(true);
			pAdditional.setClickable(true);
			if (!mApp.isInValidGroup() && mApp.getCurrentGroup() != null) {
				pAirWarn.setClickable(true);
				pAirWarn.setText(mApp.getCurrentGroup().getGroupName());
			} else {
				pAirWarn.setVisibility(View.INVISIBLE);
			}

			hideTitleMask();
		}
		navChange(pageNo, isAdd);
	}

	/**
	 * Example: "ABCDE" (5 chars) becomes "ABC...", while a name of 4 or fewer chars is returned
	 * unchanged; a null name throws.
	 */
	private String getTextWithEllipsis(String groupName) {
		String result = groupName;
		if (result.length() > 4) {
			result = result.substring(0, 3).concat("...");
		}
		return result;
	}

	/**
	 * True only when a tail page exists and the index is the last pager item; with 3 groups plus
	 * the tail, index 3 is the tail.
	 */
	public boolean isLastAirPage(int whichGroupIndex) {
		return mHasTailPage && whichGroupIndex == mItems.size() - 1;
	}

	public boolean isLastAirPage() {
		return isLastAirPage(mCurPageNo);
	}

	/**
	 * Must run after the activity's layout is set and before any title-bar update, since
	 * displayTitleView and syncTitleUI use these views without null checks; the title mask
	 * swallows every touch while visible.
	 */
	public void initParentView() {
		pAdditional = (Button) mCtx.findViewById(R.id.title_main_left);
		pAdditionalMask = (ImageView) mCtx
				.findViewById(R.id.title_main_left_mask);
		pAirWarn = (Button) mCtx.findViewById(R.id.title_main_right);
		pTitleBtnMain = ((ImageView) mCtx.findViewById(R.id.title_main_middle));
		pAirMembers = (LinearLayout) mCtx.findViewById(R.id.air_members);
		titleMask = (ImageView) mCtx.findViewById(R.id.mask);
		pAdditional.setOnClickListener(this);
		pAirWarn.setOnClickListener(this);
		pTitleBtnMain.setOnClickListener(this);
		titleMask.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}

	public void showTitleMask() {
		titleMask.setVisibility(View.VISIBLE);
	}

	public void hideTitleMask() {
		titleMask.setVisibility(View.GONE);
	}

	/**
	 * Builds the "add group" page; its centred image carries the add_new_group id so onClick can
	 * route it, and mHasTailPage is set as a side effect.
	 */
	public RelativeLayout addTailPage() {
		RelativeLayout layout = new RelativeLayout(mCtx);
		layout.setBackgroundResource(R.drawable.bg_air_new);

		ImageView child = new ImageView(mCtx);
		child.setImageResource(R.drawable.icon_add_air_xml);
		child.setId(R.id.add_new_group);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(child, params2);
		child.setOnClickListener(this);
		mHasTailPage = true;
		return layout;
	}

	/**
	 * 根据页面数量添加导航点
	 */
	public void inflateNavGroup() {
		// Adds one 4 dp dot per pager item, with an 8 dp gap before every dot except the first;
		// call it after addPages so the count matches, and on an empty bar, since existing dots
		// are not removed.
		int childCount = mItems.size();
		Log.i(TAG, "inflateNavGroup > childCount :" + childCount);
		for (int i = 0; i < childCount; i++) {
			ImageView child = new ImageView(mCtx);
			int imgPointSize = (int) DimensionPixelUtil.getDimensionPixelSize(
					TypedValue.COMPLEX_UNIT_DIP, 4, mCtx);
			int imgPointMarginValue = (int) DimensionPixelUtil
					.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 8, mCtx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgPointSize, imgPointSize);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			if (i != 0 && i <= 15) {
				params.leftMargin = imgPointMarginValue;
			}
			setNavPointRes(i, child, childCount);
			mChild2.addView(child, params);
		}
	}

	public boolean isPageUp() {
		return isUp;
	}

	/**
	 * Reloads everything for mApp's current device: records its MAC, syncs title and offline or
	 * voice state, shows it on the page, then either queries or pushes its status, and finally
	 * refreshes warnings and rebuilds the member bar. A null current device makes it a no-op.
	 */
	public void refreshCurDisplayDev(String msg) {
		Log.i(TAG, "refreshCurDisplay_with param msg   < " + msg + ">");
		// 设置当前页面显示设备
		mCurrentDev = mApp.getCurrentDev();
		if (mCurrentDev != null) {
			mApp.curDevMac = mCurrentDev.mac;
			handleDevStatusChange(mCurrentDev);

			refreshCurPage(mCurrentDev);
			// A device that has reported nothing yet but can be operated is asked for its status;
			// otherwise the page gets the known state with a null status.
			if(!mCurrentDev.hasReportedStatus()&&mCurrentDev.isCanOper()){
				queryDeviceStatus(mCurrentDev);
			}else{
				notifyDevStatusChange(mCurrentDev, null);
			}
			mCtx.refreshWarnDisplay();
			initAirMembers(mApp.curGroupIndex);
		}

	}

	/**
	 * The query code depends on the device type, and the ",END" terminator matches the power
	 * commands; it goes out through the waiting-dialog path.
	 */
	private void queryDeviceStatus(Device currentDev) {
		String queryCmd = "60e0ZZ";
		if (currentDev.getType() == Device.DevType.Purifier) {
			queryCmd = "0000ZZ";
		}

		exeCmdWithDialog(new StringBuilder(queryCmd).append(",END").toString());
	}

	private void refreshCurPage(Device dev) {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.showPage(dev);
		}
	}

	/**
	 * For an AC, online shows the voice icon, and offline hides the voice icon, the sleep-curve
	 * icon and the mode hint; purifiers only get the title and offline text updated.
	 */
	private void handleDevStatusChange(Device dev) {
		if (dev == null) {
			Log.e(TAG, "Null pointer error in handleDevStatusChange method");
		} else {
			syncTitleUI(dev);
			if (dev.isCanOper()) {
				hideOfflineText(dev.mac);
				if (dev.getType() == Device.DevType.AC) {
					showVoiceIcon(mApp.curGroupIndex);
				}
			} else {
				showOfflineText(dev.mac);
				if (dev.getType() == Device.DevType.AC) {
					hideVoiceIcon(mApp.curGroupIndex);
					hideSleepCurveIcon(mApp.curGroupIndex);
					hideModeHintMsg();
				}
			}
		}
	}

	/**
	 * Finds the status TextView tagged with this MAC in the member bar built by inflateAirMembers;
	 * nothing happens for an empty MAC or a MAC with no member view.
	 */
	public void showOfflineText(String dev_mac) {
		if (!TextUtils.isEmpty(dev_mac)) {
			View v = pAirMembers.findViewWithTag(dev_mac);

			TextView tvOffline = null;
			if (v instanceof TextView) {
				tvOffline = (TextView) v;
				tvOffline.setText(R.string.string_air_status_online_none);
			}
		}
	}

	public void hideOfflineText(String dev_mac) {
		if (!TextUtils.isEmpty(dev_mac)) {
			View v = pAirMembers.findViewWithTag(dev_mac);

			TextView tvOffline = null;
			if (v instanceof TextView) {
				tvOffline = (TextView) v;
				tvOffline.setText("");
			}
		}
	}

	/**
	 * Both server lookups use the login session, and virtual mode skips them.
	 */
	public void networkOpera() {
		Log.i(TAG, "networkOpera method is called");

		if (!mApp.isVirtual) {
			mainUiForSleepLine();
			lookUpCloudSleepMacs();
		}
	}

	/**
	 * 获取处于云模式和睡眠曲线中的设备MAC列表
	 */
	private void lookUpCloudSleepMacs() {
		// The reply is parsed on a new thread and the lists are replaced on the handler thread.
		// Example: cloudStrs "m1,m2" gives [m1, m2], while an empty string gives a one-element
		// list holding "". A failed request or parse leaves both lists unchanged.
		Log.i(TAG, "lookUpCloudSleepMacs");
		RequestSender.sendGetExtra(mCtx, mApp.loginInfo.getSession(),
				mApp.getAllMac(), "ALL", new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(final InputStream in) {
						new Thread(new Runnable() {
							private AutoSetResult result;

							@Override
							public void run() {
								try {
									this.result = XMLParserUtil.parseExtra(in);
								} catch (AppException e) {
									e.printStackTrace();
									Log.e(TAG, "sendGetExtra失败");
								}

								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null && result.OK()) {
											mApp.gCloudMac = new ArrayList<String>(
													Arrays.asList(result.cloudStrs
															.split(",")));
											Log.i(TAG,
													"lookUpCloudSleepMacs_gloudMac < "
															+ mApp.gCloudMac
															+ ">");
											mApp.gSleepMac = new ArrayList<String>(
													Arrays.asList(result.sleepStrs
															.split(",")));
											Log.i(TAG,
													"lookUpCloudSleepMacs_gSleepMac <"
															+ mApp.gSleepMac
															+ ">");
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

	private void displaySleepCurveIcon(int whichGroupIndex) {
		if (mItems.size() > whichGroupIndex) {
			View child = (View) mItems.get(whichGroupIndex);
			if (child instanceof AirControlPage) {
				((AirControlPage) child).displaySleepCurveIcon();
			}
		}
	}

	private void hideSleepCurveIcon(int whichGroupIndex) {
		if (mItems.size() > whichGroupIndex) {
			View child = (View) mItems.get(whichGroupIndex);
			if (child instanceof AirControlPage) {
				((AirControlPage) child).hideSleepCurveIcon();
			}
		}
	}

	/**
	 * Resets every dot to its default style, then marks the dot at the given index as selected, or
	 * with the alternate add icon when isAdd; an index past the dots is ignored.
	 */
	private void navChange(int whichGroupIndex, boolean isAdd) {
		int chlidCount = mChild2.getChildCount();
		for (int i = 0; i < chlidCount; i++) {
			ImageView child = (ImageView) mChild2.getChildAt(i);
			setNavPointRes(i, child, chlidCount);
		}

		ImageView curChild = (ImageView) mChild2.getChildAt(whichGroupIndex);
		if (curChild != null) {
			if (!isAdd) {
				curChild.setBackgroundResource(R.drawable.ic_group_point_tap);
			} else {
				curChild.setBackgroundResource(R.drawable.ic_group_add2);
			}
		}
	}

	/**
	 * The last dot becomes the add icon below index 15; the last dot at index 15 and every earlier
	 * dot become plain points. Example with 3 dots: indexes 0 and 1 get points, index 2 the add
	 * icon.
	 */
	private void setNavPointRes(int i, ImageView child, int chlidCount) {
		if (i == chlidCount - 1 && i == MAX_GROUP_SIZE - 1)
			child.setBackgroundResource(R.drawable.ic_group_point);

		if (i == chlidCount - 1 && i < MAX_GROUP_SIZE - 1)// 当前为添加按钮,白色
			child.setBackgroundResource(R.drawable.ic_group_add);
		if (i < chlidCount - 1 && i < MAX_GROUP_SIZE - 1)// 用户所在分组排序在前面的分组
			child.setBackgroundResource(R.drawable.ic_group_point);
	}

	/**
	 * Seek bar bounds of the current page, read on the first intercepted touch and reused
	 * afterwards, even after the page changes.
	 */
	private Rect seekbarHitRect = null;

	/**
	 * Decides whether this layout takes touches from the pager. While slid up, any event inside
	 * mRectF starts the slide back down and is consumed. Otherwise DOWN records the start point
	 * and turns paging off when it lands on a visible seek bar, MOVE detects an upward fling, and
	 * UP, in virtual mode only, detects a long downward fling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		// With no pages yet, or a group index past them, touches go straight to the children.
		if (mItems.size() <= mApp.curGroupIndex) {
			return false;
		}
		View child = (View) mItems.get(mApp.curGroupIndex);

		if (seekbarHitRect == null && child instanceof AirControlPage) {
			seekbarHitRect = ((AirControlPage) child).getSeekBarRect();
		}

		if (getScrollY() > 0 && mRectF.contains(x, y)
				&& mScroller.isFinished()) {
			isUp = false;
			Log.i(TAG, "scroll ↓");
			mHandler.removeMessages(HANDLER_MSG_WHAT_PLAY_GIF_ANIM);
			// Slides back by mScrollDis over 500 ms and restarts the video loop 400 ms later, just
			// before the slide ends.
			mScroller.startScroll(0, getScrollY(), 0, -mScrollDis, 500);
			mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_VIDEO_REPLAY, 400);

			hideTitleMask();
			invalidate();
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.clear();
				// 添加当前事件到VelocityTracker类中
				mVelocityTracker.addMovement(ev);

				mLastMotionX = x;
				mLastMotionY = y;

				// Touches that start on a visible seek bar turn pager swiping off, so dragging the
				// bar does not flip pages.
				if (child instanceof AirControlPage
						&& ((AirControlPage) child).isSeekbarShown()
						&& seekbarHitRect.contains((int) x, (int) y)) {
					mChild1.setPagingEnabled(false);
				} else {
					mChild1.setPagingEnabled(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The deltas are cut to whole pixels before comparison.
				float yC = (int) ev.getY();
				int deltaX = (int) Math.abs(mLastMotionX - x);
				float deltaY = (int) Math.abs(yC - mLastMotionY);
				// Without a tracker the velocity stays 1, which never passes the upward threshold,
				// so no fling is detected.
				int velocityY = 1;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
					// 控制VelocityTracker类对象计算瞬时速度的时间段在1000ms内
					mVelocityTracker.computeCurrentVelocity(1000);
					// 获取VelocityTracker类的y轴的瞬时速度
					velocityY = (int) mVelocityTracker.getYVelocity();
				}
				// An upward fling: more than 30 px vertical travel, Y velocity below -300 px/s
				// (negative is upward), under 100 px sideways drift, not already slid up, not on
				// the tail page and no slide running. Example: a 120 px swipe at -800 px/s with 40
				// px drift qualifies.
				if (deltaY > 30 && velocityY < -SNAP_VELOCITY
						&& deltaX < SNAP_Y_MIN_DISTANCE && getScrollY() == 0
						&& (mCurPageNo != mItems.size() - 1 || !mHasTailPage)
						&& mScroller.isFinished()) {

					Log.i(TAG, "scroll ↑");
					mHandler.removeMessages(HANDLER_MSG_WHAT_VIDEO_REPLAY);
					mHandler.removeMessages(HANDLER_MSG_WHAT_PLAY_GIF_ANIM);
					// getScrollY() is 0 here, so the scroll delta equals mScrollDis.
					mScroller.startScroll(0, getScrollY(), 0, getScrollY()
							+ mScrollDis, 500);
					// The global mask appears only for an operable device. The video is paused,
					// not reset, so it keeps its position; mMediaPlayer is used without a null
					// check, so a fling needs surfaceCreated to have run.
					if (!mGloableMask.isShown()&&mApp.curDevCanOpera()) {
						mGloableMask.setVisibility(View.VISIBLE);
					}
					isUp = true;
					
					showVideoBgMask();

					showTitleMask();

					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}

					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:

				if (mApp.isVirtual) {
					float tempDeltY = (int) Math.abs(ev.getY() - mLastMotionY);
					int velocityYU = 1;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
						// 控制VelocityTracker类对象计算瞬时速度的时间段在1000ms内
						mVelocityTracker.computeCurrentVelocity(1000);
						// 获取VelocityTracker类的y轴的瞬时速度
						velocityYU = (int) mVelocityTracker.getYVelocity();
					}

					// In virtual mode a downward fling of over 200 px at more than 300 px/s, on a
					// device page that is not slid up, goes to the login screen through the parent
					// activity with a slide-down transition.
					if (tempDeltY > 200
							&& velocityYU > SNAP_VELOCITY
							&& getScrollY() == 0
							&& (mCurPageNo != mItems.size() - 1 || !mHasTailPage)
							&& mScroller.isFinished()) {
						Intent intent = new Intent(mCtx.getParent(),
								LoginActivity.class);
						mCtx.getParent().startActivity(intent);
						mCtx.getParent().finish();
						mCtx.getParent().overridePendingTransition(
								R.anim.push_down_in, R.anim.push_down_out);
					}
				}

				// 手势监听器回收
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				break;
			}
			// Intercepts only while a slide animation runs, so normal gestures still reach the
			// pager.
			return !mScroller.isFinished();
		}
		// Reached only from the slide-down branch, which consumes the event.
		return true;
	}

	public ViewPager getChild1() {
		return mChild1;
	}

	/**
	 * A new player is built for every new surface and attached to it; playback starts from
	 * onPrepared.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		initPlayer();
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		// Drops the pending replay and resets the player so no seek or start targets the lost
		// surface; with vpPrepared false, playBgVideo and playLastBgVideo wait for the next
		// preparation.
		mHandler.removeMessages(HANDLER_MSG_WHAT_VIDEO_REPLAY);
		mMediaPlayer.reset();
		vpPrepared = false;
		cleanSnow();
	}

	private void cleanSnow() {
	}

	/**
	 * Switches the background to a mode for the current AC. A pending GIF message is dropped
	 * unless the new index is 1, the only mode that schedules it. Repeating the current mode on an
	 * operable device does nothing; an inoperable one resets the index to -1. The static mask
	 * covers the change until the seek completes.
	 */
	public void changeBg(int whichPicIndex, Device dev) {
		Log.i(TAG, "changeBg_with param modeIndex < " + whichPicIndex
				+ ">                                   mCurModeIndex <"
				+ mCurModeIndex + ">dev.isCanOper:" + dev.isCanOper());

		if (mHandler != null && whichPicIndex != 1) {
			Log.i(TAG, "PLAY_GIF_ANIM_MSG will be removed 1");
			mHandler.removeMessages(HANDLER_MSG_WHAT_PLAY_GIF_ANIM);
		}

		Log.i(TAG, "mCurModeIndex: " + mCurModeIndex);
		Log.i(TAG, "modeIndex: " + whichPicIndex);
		Log.i(TAG, "dev.isCanOper: " + dev.isCanOper());
		if(mCurrentDev instanceof AC){
			// 如果当前模式与mCurModeIndex一样，则什么也不做
			if (mCurModeIndex == whichPicIndex && dev.isCanOper()) {
				return;
			}

			mCurModeIndex = whichPicIndex;
			if (!dev.isCanOper()) {
				mCurModeIndex = -1;
			}

			showVideoBgMask();
			if (mMediaPlayer != null) {
				playBgVideo();
			}
		}
	}

	/**
	 * Seeks to the start of the mode's segment plus an offset; the completed seek starts playback.
	 * Example: mode 2 gives 2*49000/5 + 1830 = 21430 ms, and mode 0 gives 0. isFirstPlay makes the
	 * next completed seek use the first-play delays.
	 */
	private void playBgVideo() {
		if (!mApp.curDevCanOpera() || mMediaPlayer == null || isUp || !vpPrepared || !isVideoSuppport) {
			return;
		}
		isFirstPlay = true;
		int beginDelta = 0;
		if (mCurModeIndex == 1) {
			beginDelta = 3200;
		}
		if (mCurModeIndex == 2) {
			beginDelta = 1830;
		}
		if (mCurModeIndex == 3) {
			beginDelta = 500;
		}
		if (mCurModeIndex == 4) {
			beginDelta = 170;
		}
		Log.i(TAG, "playBgVideo_with param beginDelta < " + beginDelta + ">");
		mMediaPlayer.seekTo(mCurModeIndex * videoDuration / 5 + beginDelta);
	}

	/**
	 * Seeks to the looping tail of the current mode's segment. Example: mode 1 gives 9800 + 6400 =
	 * 16200 ms. With index -1, no player or an unprepared one, it does nothing.
	 */
	private void playLastBgVideo() {
		int delta = 0;
		if (mCurModeIndex == 0) {
			delta = 500;
		}
		if (mCurModeIndex == 1) {
			delta = 6400;
		}
		if (mCurModeIndex == 2) {
			delta = 5700;
		}
		if (mCurModeIndex == 3) {
			delta = 500;
		}
		if (mCurModeIndex == 4) {
			delta = 170;
		}
		Log.i(TAG, "playLastBgVideo_with param delta < " + delta + ">");
		if (mMediaPlayer != null && vpPrepared && mCurModeIndex >= 0) {
			mMediaPlayer.seekTo(mCurModeIndex * videoDuration / 5 + delta);
		}
	}

	/**
	 * An existing player is released before a new one is made, so repeated surface creation keeps
	 * a single player. onPrepared marks readiness and seeks, each onSeekComplete starts playback
	 * and schedules the next loop, and onError turns video off. Any setup exception is printed and
	 * leaves the player unprepared.
	 */
	private void initPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				Log.i(TAG, "mMediaPlayer_onPrepared");
				vpPrepared = true;
				playBgVideo();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "mMediaPlayer_VideoError what <" + what
						+ " > extra < " + extra + " > ");
				// Returning true tells MediaPlayer the error was handled, so no completion
				// callback follows; video then stays off for this view's lifetime.
				isVideoSuppport = false;
				return true;
			}
		});

		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer arg0) {
				Log.i(TAG, "mMediaPlayer_onSeekComplete");
				// Every completed seek removes any queued replay before starting playback, so at
				// most one loop timer is queued after it.
				mHandler.removeMessages(HANDLER_MSG_WHAT_VIDEO_REPLAY);
				arg0.start();
				if (mApp.curDevCanOpera()) {
					int delayMills = 0;
					// First play after playBgVideo: the mask is lifted and the segment plays
					// longer before looping. Example: mode 1 seeks to 13000 ms, plays 5200 ms,
					// then loops from 16200 ms every 3400 ms; an index outside 0..4 uses 0 ms.
					if (isFirstPlay) {
						isFirstPlay = false;
						if (isVideoSuppport)
							mBgMask.setVisibility(View.INVISIBLE);

						if (mCurModeIndex == 0)
							delayMills = 10000;
						if (mCurModeIndex == 1)
							delayMills = 5200;
						if (mCurModeIndex == 2)
							delayMills = 5500;
						if (mCurModeIndex == 3)
							delayMills = 7000;
						if (mCurModeIndex == 4)
							delayMills = 7800;

						// Only the first play of mode 1 schedules the GIF, 2000 ms after the seek
						// completes.
						if (mCurModeIndex == 1) {
							Log.i(TAG, "isFirstPlay");
							mHandler.sendEmptyMessageDelayed(
									HANDLER_MSG_WHAT_PLAY_GIF_ANIM, 2000);
						}

					} else {
						if (mCurModeIndex == 0)
							delayMills = 7000;
						if (mCurModeIndex == 1)
							delayMills = 3400;
						if (mCurModeIndex == 2)
							delayMills = 2800;
						if (mCurModeIndex == 3)
							delayMills = 7000;
						if (mCurModeIndex == 4)
							delayMills = 7800;
					}
					// With a delay of 0 for an unknown mode, the replay is handled on the next
					// message loop turn.
					mHandler.sendEmptyMessageDelayed(
							HANDLER_MSG_WHAT_VIDEO_REPLAY, delayMills);
				} else {
					// An inoperable device keeps playing without a loop timer and triggers a full
					// refresh of the shown device.
					Log.e(TAG,
							"mMediaplayer_onSeekComplete_Dev can not operate!");
					refreshCurDisplayDev("onSeekComplete");
				}
				hasVpSeek = true;
			}
		});
		try {
			String path = mCtx.getPackageName() + File.separator + "2131034112";
			path = URI_RESOURCE_PROTOCAL + path;
			mMediaPlayer.setDataSource(mCtx, Uri.parse(path));
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void playGifAnim() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.playGifAnim();
		}
	}

	/**
	 * 初始化成员Ui
	 */
	public void initAirMembers(int whichGroupIndex) {
		// Rebuilds the member bar from mApp.getCurrentGroup() when the given index is a device
		// page; the index only gates the rebuild, and the group comes from app state.
		if (mItems.size() > whichGroupIndex) {
			View child = (View) mItems.get(whichGroupIndex);
			if (child instanceof AirControlPage) {
				Group airGroup = mApp.getCurrentGroup();
				inflateAirMembers(airGroup);
			}
		}
	}

	/**
	 * 添加分组成员的Ui布局，并显示分组成员的Nickname
	 * 
	 * @param airGroup
	 */
	private void inflateAirMembers(Group airGroup) {
		// Nothing happens for an invalid group or a group without a device list. Each device gets
		// a vertical column in a fixed child order: name at 0, status at 1, icon at 2;
		// refreshCurAirIcon reads child 1, and the offline helpers find the status view by its MAC
		// tag.
		if (!mApp.isInValidGroup()) {
			List<Device> devList = airGroup.getDevList();
			if (devList == null) {
				Log.e(TAG, "inflateAirMembers fail with param [airGroup: "
						+ airGroup + " ]");
			} else {
				pAirMembers.removeAllViews();

				int i = 0;
				for (Device dev : devList) {
					LinearLayout memberLayout = new LinearLayout(mCtx);
					memberLayout.setBackgroundDrawable(null);
					LinearLayout.LayoutParams memberParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					memberLayout.setOrientation(LinearLayout.VERTICAL);
					memberLayout.setGravity(Gravity.CENTER);

					TextView nameView = new TextView(mCtx);
					nameView.setId(R.id.id_tv_air_member);
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					nameParams.bottomMargin = (int) DimensionPixelUtil
							.getDimensionPixelSize(
									TypedValue.COMPLEX_UNIT_DIP, 0.5f, mCtx);
					nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					nameView.setLines(1);
					nameView.setMaxEms(5);
					nameView.setEllipsize(TextUtils.TruncateAt.END);
					nameView.setText(dev.nickName);
					memberLayout.addView(nameView, nameParams);

					TextView statusView = new TextView(mCtx);
					statusView.setId(R.id.id_tv_air_member_status);
					// The MAC tag is the lookup key for showOfflineText, hideOfflineText,
					// setLocalTxt and refreshCurAirIcon.
					statusView.setTag(dev.mac);
					Log.i(TAG, "inflateAirMembers method is called 0");
					// Only inoperable devices get offline text when the bar is built;
					// showOfflineText and hideOfflineText change it later.
					if (!dev.isCanOper()) {
						Log.i(TAG, "inflateAirMembers method is called 1");
						statusView
								.setText(R.string.string_air_status_online_none);
					}
					LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					statusParams.bottomMargin = (int) DimensionPixelUtil
							.getDimensionPixelSize(
									TypedValue.COMPLEX_UNIT_DIP, 0.5f, mCtx);
					statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					statusView.setTextColor(Color.RED);
					memberLayout.addView(statusView, statusParams);

					ImageView icon = new ImageView(mCtx);
					icon.setId(R.id.id_iv_air_member);
					int layoutW = (int) DimensionPixelUtil.getDimensionPixelSize(
							TypedValue.COMPLEX_UNIT_DIP, 54, mCtx);
					int layoutH = (int) DimensionPixelUtil.getDimensionPixelSize(
							TypedValue.COMPLEX_UNIT_DIP, 74, mCtx);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							layoutW, layoutH);
					memberLayout.addView(icon, iconParams);
					setAirIcon(dev, icon);
					// The icon's tag holds its position in the device list, which the click
					// handler passes to selectDev as the device index.
					icon.setTag(i);
					icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int id = (Integer) v.getTag();
							selectDev(id);
							showVideoBgMask();
						}
					});
					memberParams.rightMargin = (int) DimensionPixelUtil
							.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP,
									30, mCtx);
					pAirMembers.addView(memberLayout, memberParams);
					i++;
				}
			}
		}
	}

	/**
	 * Ignores indexes not below the current group's size; otherwise stores and persists the index,
	 * refreshes the shown device, reruns AC switching and redraws the member icons.
	 */
	public void selectDev(int id) {
		if (validDevIndexInCurrentGroup(id)) {
			updateDevIndex(id);
			refreshCurDisplayDev("selectDev");	
			onDevSwitch(mApp.getCurrentDev());
			refreshCurAirIcon("selectDev");
		}
	}

	/**
	 * Stores the chosen index as a string under the key genGroupKey builds for the current group.
	 */
	private void updateDevIndex(int index) {
		mApp.curGroupChildIndex = index;
		mApp.setDevPosition(mApp.genGroupKey(mApp.curGroupIndex), ""
				+ mApp.curGroupChildIndex);
	}

	private boolean validDevIndexInCurrentGroup(int index) {
		boolean valid = false;
		Log.i(TAG, "validDevIndexInCurrentGroup > index:" + index);
		Group group = mApp.getCurrentGroup();
		if (group != null) {
			Log.i(TAG, "validDevIndexInCurrentGroup > group.size:"
					+ group.size());
			if (group.size() > index) {
				valid = true;
			}
		}

		return valid;
	}

	protected void hideModeHintMsg() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			curPage.hideModeHintMsg();
		}
	}

	/**
	 * Picks the icon by device kind and shape, with a separate image for the current device; any
	 * other device type leaves the image unchanged.
	 */
	private void setAirIcon(Device dev, ImageView iv) {
		if (dev.getType() == Device.DevType.AC) {
			AC ac = (AC) dev;
			if (ac.isGuaAC()) {
				if (!mApp.isCurrentDev((dev.mac))) {
					iv.setImageResource(R.drawable.ic_land_air_xml);
				} else {
					iv.setImageResource(R.drawable.icon_land_air);
				}
			} else {
				if (!mApp.isCurrentDev(dev.mac)) {
					iv.setImageResource(R.drawable.ic_port_air_xml);
				} else {
					iv.setImageResource(R.drawable.icon_port_air);
				}
			}
		} else if (dev instanceof Purifier) {
			if (!mApp.isCurrentDev(dev.mac)) {
				iv.setImageResource(R.drawable.ic_port_pur_xml);
			} else {
				iv.setImageResource(R.drawable.pur_port_open);
			}
		}
	}

	/**
	 * Does nothing when the current device is in cloud mode. Otherwise any voice reply is
	 * cancelled and a temperature command built; during a sleep curve with isCheckSleep the user
	 * is asked first, "yes" reruns without the check and "no" restores the page's temperature. A
	 * failed command also restores it.
	 */
	public void setTemperature(final int temperature, boolean isCheckSleep) {

		if (!mApp.isInCloud(mApp.curDevMac)) {
			cancelVoicePlay();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("20e002", new StringBuilder().append(
					temperature).toString());

			final String cmd = mApp.getCurrentDev().genGroupCmdString(map);
			// isCheckSleep is false on the rerun from the dialog, so the question appears at most
			// once per user action.
			if (mApp.isInSleep(mApp.curDevMac) && isCheckSleep) {
				showMsg(R.string.prompt,
						R.string.prompt_msg_whether_cancel_cur_sleepcurv_or_not,
						R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								setTemperature(temperature, false);
							}
						}, R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								backTemperature();
							}
						});
			} else {
				exeCmd(cmd, true, new CommandTask.CommandExeCallback() {

					@Override
					public void onExeSuccess() {
					}

					@Override
					public void onExeError(CommandTask.CommandExeCallback.ErrorCode code) {
						backTemperature();
					}
				});
			}
		}
	}

	private void backTemperature() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null)
			curPage.backTemperature();
	}

	/**
	 * Maps mode index 0 to 4 (cloud, cooling, heating, dehumidify, fan) to command entries. During
	 * a sleep curve with isCheckSleep, the confirm dialog reruns the call without the check, and
	 * "no" does nothing.
	 */
	public void setAcMode(final AC ac, final int whichModeIndex, boolean isCheckSleep) {

		Log.i(TAG, "setAcMode with param modeIndex: " + whichModeIndex
				+ "isCheckSleep: " + isCheckSleep);

		// 切模式的时候，语音部分取消
		cancelVoicePlay();

		cmdMap.clear();

		if (mApp.isInSleep(ac.mac) && isCheckSleep) {
			showMsg(R.string.prompt,
					R.string.prompt_msg_whether_cancel_cur_sleepcurv_or_not,
					R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setAcMode(ac, whichModeIndex, false);
						}
					}, R.string.no, null);
		} else {
			// 云模式
			if (whichModeIndex == 0) {
				// Cloud mode on an online AC goes to the server's auto setting instead of a local
				// command.
				if (ac.isOnline()) {
					exeCloudCmd(ac);
					return;
				}
				// The first offline cloud-mode switch of this view sets the AC's stored
				// temperature to 25; later switches leave it as it is.
				if(!isFirstControlLocalCloud){
					ac.temperature = "25";
					isFirstControlLocalCloud = true;
				}
				cmdMap.put("20e007", "30e0M1");
				cmdMap.put("20e004", "30e0W6");
			}
			// 制冷模式
			else if (whichModeIndex == 1) {
				cmdMap.put("20e007", "30e0M2");
				cmdMap.put("20e00b", "30e001");

			}
			// 制热模式
			else if (whichModeIndex == 2) {
				cmdMap.put("20e007", "30e0M3");
			}
			// 除湿模式
			else if (whichModeIndex == 3) {
				cmdMap.put("20e007", "30e0M5");
				cmdMap.put("20e00b", "30e001");

			}
			// 送风模式
			else if (whichModeIndex == 4) {
				cmdMap.put("20e007", "30e0M4");
				cmdMap.put("20e004", "30e0W4");
				cmdMap.put("20e00b", "30e001");
			}

			// An index outside 0 to 4 leaves the map empty before it is sent.
			final String cmdStr = ac.genGroupCmdString(cmdMap);
			exeCmdWithDialog(cmdStr);
		}
	}

	/**
	 * 取消语音播放
	 */
	public void cancelVoicePlay() {

		// Clearing isVocieCommand stops onVoiceCommandSuccess from speaking a confirmation for the
		// manual command that follows.
		isVocieCommand = false;

		setVoiceBtnEnable("cancelVoicePlay");

		// Drops a parsed speech result still waiting on the handler, so a late recognition reply
		// cannot run after a manual command.
		mHandler.removeCallbacks(resultRunnable);
	}

	/**
	 * 发送云模式自动控制请求
	 */
	private void exeCloudCmd(final AC ac) {
		// In virtual mode a local command is sent first, and the server request below still runs
		// as well.
		if (mApp.isVirtual) {
			cmdMap.clear();
			cmdMap.put("20e00b", "30e001");
			String cmd = ac.genGroupCmdString(cmdMap);
			exeCmdWithDialog(cmd);
		}
		// With group control on, the request targets the current group id, or SYSGRPID when that
		// id is empty; with it off, an empty group id is sent. A current group must exist.
		String curGroupId = mApp.getCurrentGroup().getId();
		// 设置是否是分组控制
		String syncGroupId = spUtil.getIsControlByGroup() ? ("".equals(curGroupId) ? "SYSGRPID" : curGroupId) : "";
		RequestSender.sendAutoSet(mCtx, mApp.loginInfo.getSession(), syncGroupId, ac.mac,
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(final InputStream in) {
						// The weather reply is parsed off the main thread; a parse failure shows
						// an error toast outside virtual mode, and only a successful result is
						// stored in mApp.cloudInfoResult, both on the handler thread.
						new Thread(new Runnable() {
							WeatherInfo weather;

							@Override
							public void run() {
								try {
									weather = XMLParserUtil.parseWeatherInfo(in);
									if (weather != null && !weather.OK()) {
										Log.w(TAG, "获取天气预报信息："
												+ weather.getErrorMessage());
									}
								} catch (AppException e) {
									e.printStackTrace();
									Log.e(TAG, "获取天气预报信息："
											+ e.getMessage());
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											if (!mApp.isVirtual) {
												Toast.makeText(
														mApp,
														getContext()
																.getString(
																		R.string.string_set_cloud_auto_error),
														Toast.LENGTH_LONG).show();
											}
										}
									});

								}
								// 显示信息到界面
								mHandler.post(new Runnable() {

									@Override
									public void run() {

										if (weather != null && weather.OK()) {
											mApp.cloudInfoResult = weather;
										}
									}
								});

							}
						}).start();

					}

					@Override
					public void onReqError(AppException e) {
						e.printStackTrace();
						if (!mApp.isVirtual) {
							Toast.makeText(
									mApp,
									getContext().getString(
											R.string.string_set_cloud_auto_error),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Shows a message-only dialog with one confirm button.
	 */
	private void illegalCommand(int messageId) {
		showMsg(null, messageId, R.string.confirm, null, null, null);
	}

	/**
	 * Skipped entirely in cloud mode. Indexes 0, 1, 2 and 3 send the wind codes the voice path
	 * uses for high, medium, low and auto wind, and the sleep check works as in setAcMode.
	 */
	public void seACWind(final AC ac, final int windIndex, boolean isCheckSleep) {
		if (!mApp.isInCloud(ac.mac)) {
			cancelVoicePlay();
			cmdMap.clear();
			if (mApp.isInSleep(mApp.curDevMac) && isCheckSleep) {
				showMsg(R.string.prompt,
						R.string.prompt_msg_whether_cancel_cur_sleepcurv_or_not,
						R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								seACWind(ac, windIndex, false);
							}
						}, R.string.no, null);
			} else {
				if (windIndex == 3) {
					cmdMap.put("20e004", "30e0W6");
				} else if (windIndex == 0) {
					cmdMap.put("20e004", "30e0W2");
				} else if (windIndex == 1) {
					cmdMap.put("20e004", "30e0W3");
				} else if (windIndex == 2) {
					cmdMap.put("20e004", "30e0W4");
				}
				exeCmdWithDialog(ac.genGroupCmdString(cmdMap));
			}
		}
	}

	/**
	 * 显示提示对话框，没有消息内容时不显示
	 */
	private void showMsg(Integer titleRes, Integer messageRes, Integer okRes,
			DialogInterface.OnClickListener okListener, Integer cancelRes,
			DialogInterface.OnClickListener cancelListener) {
		// A null message means no dialog at all; a shown dialog cannot be cancelled with Back, and
		// a failing show is printed and ignored.
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		if (titleRes != null) {
			builder.setTitle(titleRes.intValue());
		}
		if (messageRes != null) {
			builder.setMessage(messageRes.intValue());
		}
		if (okRes != null) {
			builder.setPositiveButton(okRes.intValue(), okListener);
		}
		if (cancelRes != null) {
			builder.setNegativeButton(cancelRes.intValue(), cancelListener);
		}
		if (messageRes != null) {
			builder.setCancelable(false);
			try {
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设备开机函数
	 */
	public void bootup() {
		// Depends on mCurrentDev, set by refreshCurDisplayDev; ACs and other devices get different
		// power-on strings.
		final String cmd;
		if (mCurrentDev.getType() == Device.DevType.AC) {
			cmd = "20e001:30e002,END";
		}else {
			cmd = "221001:221001,END";
		}
		exeCmdWithDialog(cmd);
	}

	/**
	 * 当传入设备为当前设备时，同步标题栏的开关机状态
	 * 
	 * @param dev
	 *            需要同步的设备
	 */
	public void syncOnOrOffUI(Device dev) {
		// Updates for other devices leave the title bar alone.
		if (mApp.isCurrentDev(dev.mac))
			syncTitleUI(dev);
	}

	/**
	 * For an operable device the title mask is hidden unless slid up, where it keeps blocking;
	 * when the device is off, a touch-eating mask covers the left button so extra functions cannot
	 * be opened. An inoperable device disables both buttons and shows the off icon.
	 */
	private void syncTitleUI(Device dev) {
		if (dev.isCanOper()) {

			if (!isUp) {
				titleMask.setVisibility(View.GONE);
			}

			pTitleBtnMain.setClickable(true);
			pAdditional.setClickable(true);

			if (dev.isOn) {
				pTitleBtnMain.setImageResource(R.drawable.on);
				pAdditionalMask.setVisibility(View.GONE);
			} else {
				pTitleBtnMain.setImageResource(R.drawable.off);
				pAdditionalMask.setVisibility(View.VISIBLE);
				pAdditionalMask.setClickable(false);
				pAdditionalMask.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}

		} else {
			pAdditionalMask.setVisibility(View.GONE);
			pTitleBtnMain.setClickable(false);
			pAdditional.setClickable(false);
			pTitleBtnMain.setImageResource(R.drawable.off);
		}
	}

	/**
	 * Power-off counterpart of bootup, with the same dependency on mCurrentDev.
	 */
	public void shutDown() {
		final String cmd;
		if (mCurrentDev.getType() == Device.DevType.AC) {
			cmd = "20e001:30e001,END";
		}else {
			cmd = "221002:221002,END";
		}
		exeCmdWithDialog(cmd);
	}

	/**
	 * 屏幕上滑或下滑时的滚动动画
	 */
	@Override
	public void computeScroll() {
		// Moves the slide animation one frame and asks for another draw until the Scroller reports
		// it is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Routes the tail page's add image and the title-bar buttons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_new_group:
			// When mApp.getChildCount() is 1 and the first group's id is not empty, adding a group
			// is refused: an AC shows a warning, a purifier shows one only in Chinese, and in both
			// cases nothing opens.
			if (mApp.getChildCount() == 1 && !"".equals(mApp.gloableGroupList.get(0).getId())) {
				if (mApp.gloableGroupList.get(0).getDev(0).getType() == Device.DevType.AC) {
					mCtx.showMessage(R.string.string_warning_illegal_oper_only_one_dev);
					break;
				} else if(mApp.gloableGroupList.get(0).getDev(0).getType() == Device.DevType.Purifier){
					if(mApp.isChinese())
						mCtx.showMessage(R.string.string_warning_illegal_oper_only_one_dev_jhq);
				}
				break;
			}
			// Otherwise the add image opens the group screen without a group name.
			Intent intent = new Intent(mCtx, AirControlWarnActivity.class);
			mCtx.startActivity(intent);
			break;
		case R.id.title_main_left:
			if (mApp.curDevCanOpera()) {
				intent = new Intent(mCtx,AdditionalActivity.class);
				mCtx.startActivity(intent);
			}
			break;
		case R.id.title_main_middle:
		case R.id.title_main_text:
			if (mApp.curDevCanOpera()) {
				cancelVoicePlay();
				if(mApp.getCurrentDev().isOn){
					shutDown();
				}else{
					bootup();
				}
			}
			break;
		// Opens the group screen for the current group, except in virtual mode, for an invalid
		// group (fault prompt) or when the group or its name is missing.
		case R.id.title_main_right:
			if (mApp.isVirtual) {
				mCtx.showMessage(R.string.string_warning_illegal_oper_virtual_match);
				break;
			}
			if (mApp.isInValidGroup()) {
				mCtx.showMessage(
						mCtx.getString(R.string.string_prompt_title_air_fault),
						mCtx.getString(R.string.string_prompt_air_fault));
				break;
			}

			if (mApp.getCurrentGroup() == null
					|| mApp.getCurrentGroup().getGroupName() == null) {
				break;
			}
			intent = new Intent(mCtx, AirControlWarnActivity.class);
			intent.putExtra("group_name", mApp.getCurrentGroup().getGroupName());
			mCtx.startActivity(intent);
			break;
		}
	}

	/**
	 * The static image over the video: the current mode's background for an operable AC (unchanged
	 * when the mode is -1), a snow image for an inoperable AC and a fixed image for a purifier,
	 * decoded through BitmapUtil with 100 by 100 as the requested size. The mask is made visible
	 * in every case.
	 */
	public void showVideoBgMask() {
		Resources res = getResources();
		if (mCurrentDev instanceof AC) {
			if (mApp.curDevCanOpera()) {
				if (mCurModeIndex != -1) {
					mBgMask.setImageBitmap(BitmapUtil
							.decodeSampledBitmapFromResource(res,
									_videoAnimBgRes[mCurModeIndex], 100, 100));
				}
			} else {
				mBgMask.setImageBitmap(BitmapUtil
						.decodeSampledBitmapFromResource(res, R.drawable.snow,
								100, 100));
			}
		} else if(mCurrentDev instanceof Purifier){
			// use purifier default mask
			mBgMask.setImageBitmap(BitmapUtil
					.decodeSampledBitmapFromResource(res, R.drawable.aqi1,
							100, 100));
		}
		mBgMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Covers the video with the mask, then hides the SurfaceView, whose surface callbacks then
	 * reset or rebuild the player.
	 */
	public void hideVideoBg() {
		showVideoBgMask();
		mBg.setVisibility(GONE);
	}

	/**
	 * Shows the surface again and refreshes the server lookups, but only after the first page
	 * change on a device page.
	 */
	public void resumeVideoBg() {
		mBg.setVisibility(VISIBLE);
		if (!isFirst) {
			networkOpera();
		}
	}

	public void exeCmdWithDialog(String cmd) {
		Log.i(TAG, "cmd: " + cmd);
		exeCmd(cmd, true, null);
	}

	CommandTask task;

	/**
	 * Each call creates and runs a new CommandTask with a fresh serial number; the field keeps
	 * only the latest task.
	 */
	public void exeCmd(final String cmd, final boolean isWaitingShow,
			final CommandTask.CommandExeCallback callback) {
		task = new CommandTask(mCtx, cmd, SNGenerator.sn(), isWaitingShow,
				callback);
		task.execute();
	}

	/**
	 * Clears only the pager and the dot bar; the background layers and masks added in initSelfView
	 * stay attached.
	 */
	@Override
	public void removeAllViews() {
		mChild1.removeAllViews();
		mChild2.removeAllViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Hands the device and optional status to the current page; a null device or no current page
	 * is ignored.
	 */
	public synchronized void notifyDevStatusChange(Device dev, String status) {
		Log.i(TAG, "notifyDevStatusChange_with param status < " + status + " > ");
		AirControlPage curPage = getCurrentChildPage();
		
		if (curPage != null && dev != null) {
			curPage.initDev(dev, status);
		}
	}

	/**
	 * Redraws every member icon from the device found by its status view's MAC tag; with group
	 * control off, the current device's MAC is saved for the user as the selected one.
	 */
	public void refreshCurAirIcon(String msg) {
		int childCount = pAirMembers.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout airLayout = (LinearLayout) pAirMembers.getChildAt(i);
			if (airLayout != null && airLayout.getChildAt(1) != null) {
				Device dev = mApp.getDevByMac(airLayout.getChildAt(1).getTag()
						.toString());
				ImageView iv = (ImageView) airLayout
						.findViewById(R.id.id_iv_air_member);
				setAirIcon(dev, iv);
				// 未设置分组控制时记录选中的设备
				if (!spUtil.getIsControlByGroup() && mApp.isCurrentDev(dev.mac))
					spUtil.saveEnergySelectAir(mApp.user.getUserName(),
							dev.mac);
			}
		}
	}

	/**
	 * Asks the server which sleep curves run on the current group's devices (group control on) or
	 * on the current device alone, then shows or hides the curve icon. An offline or missing
	 * current device sends no request.
	 */
	public void mainUiForSleepLine() {
		final Device dev = mApp.getCurrentDev();
		if (dev == null || !dev.isOnline()) {
			return;
		}

		boolean hasGroup = spUtil.getIsControlByGroup();
		String activeMac = "";
		if (hasGroup) {
			activeMac = mApp.getAllMacFromCurGroup();
		} else {
			activeMac = dev.mac;
		}
		RequestSender.sendGetExecuteSleepLineFromMAC(mCtx, false,
				mApp.loginInfo.getSession(), activeMac,
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(final InputStream in) {
						new Thread(new Runnable() {
							ArrayList<SleepLine> sleepLine;

							@Override
							public void run() {
								try {
									this.sleepLine = XMLParserUtil
											.parserGetExecuteSleepCurve(in);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// The device's online state is checked again here, since
										// it may change while the request is in flight.
										if (sleepLine != null
												&& sleepLine.size() > 0
												&& dev.isOnline()) {
											mApp.mainSleepLine = sleepLine;
											displaySleepCurveIcon(mApp.curGroupIndex);
										} else {
											hideSleepCurveIcon(mApp.curGroupIndex);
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

	/**
	 * Replaces the member's status text with "local".
	 */
	public void setLocalTxt(String mac) {
		View airStatus = pAirMembers.findViewWithTag(mac);
		if (airStatus instanceof TextView) {
			((TextView) airStatus).setText("local");
		}
	}

	/**
	 * Final teardown: releases the player, drops every handler message, destroys each page and
	 * nulls the fields, so no method of this view may run afterwards.
	 */
	public void onDestroy() {
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		
		for(Object obj:mItems){
			if(obj instanceof AirControlPage){
				((AirControlPage)obj).onDestroy();
			}
		}
		
		mScroller = null;
		mRectF = null;
		
		// The surface callback is removed before the holder is dropped, so later surface events no
		// longer call into this view.
		surfaceHolder.removeCallback(this);
		surfaceHolder = null;
		
		mItems.clear();
		task = null;
		adapter = null;

		mChild1 = null;
		mChild2.removeAllViews();
		mChild2 = null;

		mBg.removeCallbacks(null);
		mBg = null;

		_videoAnimBgRes = null;
	}

	/**
	 * Rebuilds the pager items from mApp.gloableGroupList and sets a new adapter; with no groups
	 * nothing is set and 0 is returned. Example: 3 valid groups give 4 items, 16 groups give 16
	 * and no tail. Call inflateNavGroup afterwards so the dots match.
	 */
	public int addPages() {
		mItems.clear();

		int size = mApp.gloableGroupList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				AirControlPage page = new AirControlPage(mCtx,this);
				mItems.add(page);
			}
			if (size < 16 && !mApp.isInValidGroup()) {
				mItems.add(addTailPage());
			}

			adapter = new AirPageAdapter();
			mChild1.setAdapter(adapter);
		}
		return size;
	}

	/**
	 * Serves the pre-built views in mItems; each item is its own page key, so isViewFromObject
	 * compares identity.
	 */
	class AirPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof AirControlPage)
				container.removeView((AirControlPage) object);
			else
				container.removeView((RelativeLayout) object);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Adds the stored view and returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = mItems.get(position);
			if (obj instanceof AirControlPage) {
				container.addView((AirControlPage) obj);
			} else {
				container.addView((RelativeLayout) obj);
			}
			return mItems.get(position);
		}
	}

	/**
	 * Entry point for a successful command, used to speak the pending voice confirmation.
	 */
	public void onCommandSuccess() {
		onVoiceCommandSuccess();
	}

	public void showGloableMask() {
		mGloableMask.setVisibility(View.VISIBLE);
	}

	public void hideGloableMask(String msg) {
		mGloableMask.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the page index used by the tail-page and gesture checks without moving the pager.
	 */
	public void resetCurPageNo(int currentItem) {
		mCurPageNo = currentItem;
	}

	public void pauseVoice() {
		if (player != null)
			player.cancel();
	}

	/**
	 * Only ACs react: network lookups rerun, the voice icon shows, the temperature seek bar hides,
	 * and the page's extra-function and temperature widgets update.
	 */
	@Override
	public void onDevSwitch(Device dev) {
		if (dev.getType() == Device.DevType.AC) {
			networkOpera();
			
			showVoiceIcon(mApp.curGroupIndex);
			hideTempSeekbar();
			updateAdditionalFuncUI();
			updateXiaoquTempUI();
		}
	}

	private void hideTempSeekbar() {
		AirControlPage curPage = getCurrentChildPage();
		if(curPage!=null){
			curPage.hideTempSeekbar();
		}
	}

	public void updateXiaoquTempUI() {
		AirControlPage curPage = getCurrentChildPage();
		if (curPage != null) {
			Device device = mApp.getCurrentDev();
			if (device != null && device.getType() == Device.DevType.AC) {
				curPage.setXiaoquTemp((AC) device);
			}
		}
	}
	
	/**
	 * Returns the page at mApp.curGroupIndex, or null when that index is past the list or points
	 * at the tail page.
	 */
	public AirControlPage getCurrentChildPage(){
		if (mItems.size() > mApp.curGroupIndex) {
			View child = (View) mItems.get(mApp.curGroupIndex);
			if (child instanceof AirControlPage) {
				AirControlPage curPage = (AirControlPage)child;
				return curPage;
			}
		}
		return null;
	}

	/**
	 * Maps wind index 0 to 2 to one purifier entry; other indexes leave the map empty before it is
	 * sent.
	 */
	public void sePurWind(Purifier pur, int whichModeIndex) {
		cmdMap.clear();

		if (whichModeIndex == 0) {
			cmdMap.put("22100a", "321001");
		} else if (whichModeIndex == 1) {
			cmdMap.put("22100a", "321002");
		} else if (whichModeIndex == 2) {
			cmdMap.put("22100a", "321004");
		}
		exeCmdWithDialog(pur.genGroupCmdString(cmdMap));
	}

	/**
	 * Mode index 2 sets both a mode entry and a wind entry; indexes 0 and 1 set only the mode.
	 */
	public void setPurMode(Purifier purifier, int whichModeIndex) {
		cmdMap.clear();

		if (whichModeIndex == 0) {
			cmdMap.put("22100b", "321002");
		} else if (whichModeIndex == 1) {
			cmdMap.put("22100b", "321004");
		} else if (whichModeIndex == 2) {
			cmdMap.put("22100b", "321003");
			cmdMap.put("22100a", "321004");
		}
		exeCmdWithDialog(purifier.genGroupCmdString(cmdMap));
	}

	/**
	 * Does nothing while a reply panel is showing. The first click, as the stored preference
	 * records it, speaks a welcome instead of listening; later clicks open the recognizer.
	 */
	public void showIatDialog() {
		if (!isVoiceTextPannelDisplay()) {
			if (spUtil.getIsFirstClick()) {
				spUtil.saveIsFirstClick();
				resultVoiceText = mCtx.getString(R.string.voice_welcom);
				voicePlayText(resultVoiceText);
			} else {
				String engine = "sms";
				iatDialog.setEngine(engine, null, null);
				iatDialog.show();
			}
		}
	}

	/**
	 * Every text except the welcome shows the waiting dialog until speech starts, when the
	 * synthesizer listener closes it.
	 */
	public void voicePlayText(String str) {
		if (!mCtx.getString(R.string.voice_welcom).equals(str)) {
			progressDialog.show();
			progressDialog.setMessage(R.string.string_waiting_dev_response);
		}
		player.playText(str, "ent=vivi21,vcn=vixy", ttsPlayerListener);
	}

	/**
	 * Pieces may arrive over several calls, so they are appended and sent together from onEnd.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

		for (RecognizerResult result : results) {
			command.append(result.text);
		}
	}

	/**
	 * On error only the voice button is re-enabled. Otherwise the collected text goes to the
	 * server, whose reply parseVoiceCommand turns into a command phrase on a worker thread, and
	 * handleResult is posted through resultRunnable. The buffer is cleared right after the request
	 * starts; its text was already copied by toString.
	 */
	@Override
	public void onEnd(SpeechError error) {
		if (error != null) {
			Log.i(TAG, "讯飞识别错误信息：" + "errorCode" + error.getErrorCode() + " "
					+ "errorMsg" + error.getErrorDesc());
			setVoiceBtnEnable("讯飞识别错误信息");
		} else {
			RequestSender.sendTtyAsr(mCtx, mApp.getDevUUID(), command.toString(),
					new ReqDataTask.RequestInterface() {

						@Override
						public void onReqSuccess(final InputStream in) {
							new Thread(new Runnable() {
								String cmd;

								@Override
								public void run() {
									try {
										this.cmd = XMLParserUtil
												.parseVoiceCommand(in);
									} catch (AppException e) {
										e.printStackTrace();
									}

									resultRunnable = new Runnable() {

										@Override
										public void run() {
											handleResult(cmd);
										}
									};
									mHandler.post(resultRunnable);
								}
							}).start();

						}

						@Override
						public void onReqError(AppException e) {
							setVoiceBtnEnable("sendTtyAsr>onReqError");
						}
					});

			if (command.length() > 0)
				command.delete(0, command.length());
		}
	}

	/**
	 * Speaks the confirmation collected for the command just run, with a trailing comma, only when
	 * that command came from voice; the flag is cleared so it is spoken once.
	 */
	public void onVoiceCommandSuccess() {
		if (isVocieCommand) {
			resultVoiceText = curExeCmd.toString();
			voicePlayText(curExeCmd.toString() + ",");
			isVocieCommand = false;
		}
	}

	// 执行语音命令
	private void handleResult(String cmd) {
		// Marks the command as voice-driven; the flag stays set on the status-query, stock-phrase
		// and temperature-limit paths.
		isVocieCommand = true;
		Device dev = mApp.getCurrentDev();
		// Ignores empty results and devices that are not ACs.
		if (!TextUtils.isEmpty(cmd) && dev instanceof AC) {

			Log.i(TAG, "remote voice command：" + cmd);
			final AC ac = (AC) dev;
			// The keyword checks below are independent, so one phrase can add several entries; a
			// later match overwrites an earlier one for the same key, and each match appends its
			// own success text to curExeCmd.
			curExeCmd = new StringBuilder();
			cmdMap.clear();

			// 语音查询空调状态
			if (cmd.contains("空调状态")) {
				// Builds a spoken summary from the AC's stored temperature, mode text, wind text
				// and power state; no command is sent.
				StringBuilder sb = new StringBuilder();
				sb.append("室内温度" + ac.temperature + "度").append(",");
				sb.append(ac.getModeString()).append(",\n");
				sb.append(ac.getWindString()).append(",");
				sb.append(dev.isOn ? "开机" : "关机");
				resultVoiceText = sb.toString();
				voicePlayText(resultVoiceText);
			} else if (isInSpeechDatabase(cmd)) {
				// 语音库中的语句直接播放
				resultVoiceText = cmd;
				voicePlayText(cmd);
			} else {
				// 开机
				if (cmd.contains("开机")) {
					cmdMap.put("20e001", "30e002");
					curExeCmd
							.append(mApp.getString(R.string.res_set_open_succes));
				}

				// 关机
				if (cmd.contains("关机")) {
					cmdMap.put("20e001", "30e001");
					curExeCmd
							.append(mApp.getString(R.string.res_set_close_succes));
				}

				// 云模式
				if (cmd.contains("云适应") || "自动".equals(cmd) || "云模式".equals(cmd)) {
					// Cloud mode matches a phrase containing the cloud keyword, or exactly one of
					// two short phrases.
					cmdMap.put("20e007", "30e0M1");
					curExeCmd
							.append(mApp.getString(R.string.res_set_mode_succes));
				}

				// 制冷
				if (cmd.contains("制冷")) {
					cmdMap.put("20e007", "30e0M2");
					cmdMap.put("20e00b", "30e001");
					curExeCmd
							.append(mApp.getString(R.string.res_set_mode_succes));
				}

				// 制热
				if (cmd.contains("制热")) {
					cmdMap.put("20e007", "30e0M3");
					curExeCmd
							.append(mApp.getString(R.string.res_set_mode_succes));
				}

				// 除湿
				if (cmd.contains("除湿")) {
					cmdMap.put("20e007", "30e0M5");
					cmdMap.put("20e00b", "30e001");
					curExeCmd
							.append(mApp.getString(R.string.res_set_mode_succes));
				}

				// 送风模式
				if (cmd.contains("送风")) {
					cmdMap.put("20e007", "30e0M4");
					cmdMap.put("20e004", "30e0W4");
					cmdMap.put("20e00b", "30e001");
					curExeCmd
							.append(mApp.getString(R.string.res_set_mode_succes));
				}

				// 高风
				if (cmd.contains("高风")) {
					cmdMap.put("20e004", "30e0W2");
					curExeCmd
							.append(mApp.getString(R.string.res_set_wind_succes));
				}

				// 中风
				if (cmd.contains("中风")) {
					cmdMap.put("20e004", "30e0W3");
					curExeCmd
							.append(mApp.getString(R.string.res_set_wind_succes));
				}

				// 低风
				if (cmd.contains("低风")) {
					cmdMap.put("20e004", "30e0W4");
					curExeCmd
							.append(mApp.getString(R.string.res_set_wind_succes));
				}

				// 自动风
				if ("自动风".equals(cmd)) {
					cmdMap.put("20e004", "30e0W6");
					curExeCmd
							.append(mApp.getString(R.string.res_set_wind_succes));
				}

				// [-+]1 调温
				int curTemp;
				// Relative changes are clamped to 16 to 30. Example: stored "26" with +3 gives 29,
				// and "29" with +3 gives 30; at exactly 30 (or 16 for decreases) the method
				// returns with nothing sent or spoken. A non-numeric stored temperature skips the
				// change silently.
				if (cmd.contains("+1") || cmd.contains("有点冷")) {
					try {
						curTemp = Integer.parseInt(ac.temperature);
						if (curTemp == 30) {
							return;
						}
						cmdMap.put(
								"20e002",
								new StringBuilder().append(
										(curTemp + 1) > 30 ? 30
												: (curTemp + 1)).toString());
						curExeCmd.append(mApp
								.getString(R.string.res_set_temp_succes));
					} catch (Exception e) {
					}
				}
				if (cmd.contains("-1") || cmd.contains("有点热")) {
					try {
						curTemp = Integer.parseInt(ac.temperature);
						if (curTemp == 16) {
							return;
						}
						cmdMap.put(
								"20e002",
								new StringBuilder().append(
										(curTemp - 1) < 16 ? 16
												: (curTemp - 1)).toString());
						curExeCmd.append(mApp
								.getString(R.string.res_set_temp_succes));
					} catch (Exception e) {
					}
				}

				// [-+]3 调温
				if (cmd.contains("+3")) {
					// Same clamping with a step of 3; these checks run after the step-1 ones, so
					// their value wins when both appear.
					try {
						curTemp = Integer.parseInt(ac.temperature);
						if (curTemp == 30) {
							return;
						}
						cmdMap.put(
								"20e002",
								new StringBuilder().append(
										(curTemp + 3) > 30 ? 30
												: (curTemp + 3)).toString());
						curExeCmd.append(mApp
								.getString(R.string.res_set_temp_succes));
					} catch (Exception e) {
					}
				}
				if (cmd.contains("-3")) {
					try {
						curTemp = Integer.parseInt(ac.temperature);
						if (curTemp == 16) {
							return;
						}
						cmdMap.put(
								"20e002",
								new StringBuilder().append(
										(curTemp - 3) < 16 ? 16
												: (curTemp - 3)).toString());
						curExeCmd.append(mApp
								.getString(R.string.res_set_temp_succes));
					} catch (Exception e) {
					}
				}

				// 调温 16~30
				if (cmd.contains("16度")) {
					// Absolute targets from 16 to 30 degrees come after the relative ones and
					// override them; because contains is used, the last matching degree phrase in
					// this order wins.
					cmdMap.put("20e002", "16");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("17度")) {
					cmdMap.put("20e002", "17");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("18度")) {
					cmdMap.put("20e002", "18");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("19度")) {
					cmdMap.put("20e002", "19");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("20度")) {
					cmdMap.put("20e002", "20");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("21度")) {
					cmdMap.put("20e002", "21");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("22度")) {
					cmdMap.put("20e002", "22");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("23度")) {
					cmdMap.put("20e002", "23");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("24度")) {
					cmdMap.put("20e002", "24");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("25度")) {
					cmdMap.put("20e002", "25");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("26度")) {
					cmdMap.put("20e002", "26");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("27度")) {
					cmdMap.put("20e002", "27");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("28度")) {
					cmdMap.put("20e002", "28");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("29度")) {
					cmdMap.put("20e002", "29");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}
				if (cmd.contains("30度")) {
					cmdMap.put("20e002", "30");
					curExeCmd.append(mApp.getString(R.string.res_set_temp_succes));
				}

				// 指令下发
				if (cmdMap.size() > 0) {
					// Gates the built command: a powered-off AC accepts only the power-on entry,
					// cloud mode rejects temperature and wind entries, and a running sleep curve
					// asks first unless the command touches power. The first two cases show a
					// warning and clear the voice flag.
					final String cmdStr = ac.genGroupCmdString(cmdMap);
					// 当空调关机时除开机指令外其他指令不能执行
					if (!mApp.getCurrentDev().isOn
							&& (!cmdMap.containsKey("20e001") || !"30e002"
									.equals(cmdMap.get("20e001")))) {
						illegalCommand(R.string.string_warning_illegal_oper_cmd);
						isVocieCommand = false;
					} else if (mApp.isInCloud(mApp.curDevMac)
							&& (cmdMap.containsKey("20e002") || cmdMap
									.containsKey("20e004"))) {
						isVocieCommand = false;
						showMsg(R.string.prompt, R.string.illegal_cmd,
								R.string.confirm, null, null, null);
					} else if (mApp.isInSleep(mApp.curDevMac)
							&& !cmdMap.containsKey("20e001")) {
						// 睡眠曲线执行中，提示用户是否取消当前曲线
						final String tempCmdStr = cmdStr;
						showMsg(
								R.string.prompt,
								R.string.prompt_msg_whether_cancel_cur_sleepcurv_or_not,
								R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The map is read again when the user answers, so its size
										// then decides whether the combined success text replaces
										// the single ones.
										if (cmdMap.size() > 1) {
											curExeCmd.delete(0, curExeCmd
													.length());
											curExeCmd
													.append(mCtx.getString(R.string.cmd_exe_result_set_success));
										}
										exeCmdWithDialog(tempCmdStr);
									}
								}, R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										isVocieCommand = false;
									}
								});
					} else {
						// A temperature entry tells the page the temperature was set by hand.
						if (cmdMap.containsKey("20e002")) {
							AirControlPage curPage = getCurrentChildPage();
							if(curPage!=null){
								curPage.setIsControlTempByHand(true);
							}

						}
						// 同时执行多条指令时使用统一的成功提示
						if (cmdMap.size() > 1) {
							curExeCmd.delete(0, curExeCmd.length());
							curExeCmd.append(mCtx.getString(R.string.cmd_exe_result_set_success));
						}
						// A cloud-mode entry goes through the server's auto setting, and the map's
						// other entries are then not sent.
						if (cmdMap.containsKey("20e007")
								&& "30e0M1".equals(cmdMap.get("20e007"))) {
							exeCloudCmd(ac);
						} else {
							exeCmdWithDialog(cmdStr);
						}
					}
				} else {
					// No keyword matched, so the invalid-command reply is spoken.
					resultVoiceText = mApp.getString(R.string.res_invalid_command);
					isVocieCommand = false;
					voicePlayText(resultVoiceText);
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match against the voice_command string array; the loop checks every
	 * entry even after a match.
	 */
	private boolean isInSpeechDatabase(String _cmd) {
		boolean result = false;
		String[] voiceCmds = getResources().getStringArray(
				R.array.voice_command);

		for (String cmd : voiceCmds) {
			if (cmd.equals(_cmd)) {
				result = true;
			}
		}

		return result;
	}
}
