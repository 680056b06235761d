/*
 * Lets the user pick the days of the week a sleep curve repeats on. The incoming "date" extra is
 * split on a separator, and each matching day name makes that day's check mark visible. Tapping a
 * day button flips its check mark. The back button builds a new string from the visible marks in
 * Monday-to-Sunday order, returns it as the "date" extra and closes the screen. The check marks'
 * visibility is the only selection state, so the string read in and the string sent back share one
 * format.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.R;
import com.itotem.loghandler.Log;

/**
 * 时间选择界面
 */
public class SleepCurveEditorDate extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "SleepCurveEditorDate";
	/**
	 * Sent as the result code, not as a request code; the caller sees 30 in its result callback.
	 */
	private final static int REQUEST_CODE_EDIT = 30;
	
	private Button backBtn;
	
	private ImageButton mMonday,mTuesday,mWednesday,mThursday,mFriday,mSaturday,mSunday;
	/**
	 * Check-mark images, one per day; whether each one is shown is the selection state that
	 * onClick reads back.
	 */
	private ImageView hook_monday,hook_tuesday,hook_wednesday,hook_thursday,hook_friday,hook_saturday,hook_sunday;
	
	@Override
	protected void processLogic() {
		// Listeners are attached to the views that findViewById assigned, so those fields must
		// already be set.
		setAllClickListener();
		String date = getIntent().getStringExtra("date");
		Log.i(TAG, date);
		initHook(date);
	}

	/**
	 * 初始化
	 * @param date 日期
	 */
	private void initHook(String date){
		// Splits on the same separator that onClick appends. String.split drops trailing empty
		// pieces, so Monday, separator, Tuesday, separator yields two names. Pieces that match no
		// localized day name are ignored.
		String[] day = date.split("　");
		for(int i=0;i<day.length;i++){
			if(day[i].equals(getString(R.string.string_monday))){
				hook_monday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_tuesday))){
				hook_tuesday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_wednesday))){
				hook_wednesday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_thursday))){
				hook_thursday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_friday))){
				hook_friday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_saturday))){
				hook_saturday.setVisibility(View.VISIBLE);
			}else if(day[i].equals(getString(R.string.string_sunday))){
				hook_sunday.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/** ****************************************** 添加单击事件****************************************** */
	
	private void setAllClickListener() {
		backBtn.setOnClickListener(this);
		
		mMonday.setOnClickListener(this);
		mTuesday.setOnClickListener(this);
		mWednesday.setOnClickListener(this);
		mThursday.setOnClickListener(this);
		mFriday.setOnClickListener(this);
		mSaturday.setOnClickListener(this);
		mSunday.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.title_child_left);
		
		mMonday=(ImageButton) findViewById(R.id.sleepcurve_date_monday);
		mTuesday=(ImageButton) findViewById(R.id.sleepcurve_date_tuesday);
		mWednesday=(ImageButton) findViewById(R.id.sleepcurve_date_wednesday);
		mThursday=(ImageButton) findViewById(R.id.sleepcurve_date_thursday);
		mFriday=(ImageButton) findViewById(R.id.sleepcurve_date_friday);
		mSaturday=(ImageButton) findViewById(R.id.sleepcurve_date_saturday);
		mSunday=(ImageButton) findViewById(R.id.sleepcurve_date_sunday);
		
		
		hook_monday=(ImageView) findViewById(R.id.hook_monday);
		hook_tuesday=(ImageView) findViewById(R.id.hook_tuesday);
		hook_wednesday=(ImageView) findViewById(R.id.hook_wednesday);
		hook_thursday=(ImageView) findViewById(R.id.hook_thursday);
		hook_friday=(ImageView) findViewById(R.id.hook_friday);
		hook_saturday=(ImageView) findViewById(R.id.hook_saturday);
		hook_sunday=(ImageView) findViewById(R.id.hook_sunday);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_sleepcurve_date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left://按钮确认重复周期
			StringBuffer sb = new StringBuffer();
			// Days are appended in fixed Monday-to-Sunday order whatever the click order, each
			// followed by the separator except Sunday; with no day marked the extra is an empty
			// string.
			if(hook_monday.isShown()){
				sb.append(getString(R.string.string_monday)).append("　");
			}
			if (hook_tuesday.isShown()) {
				sb.append(getString(R.string.string_tuesday)).append("　");
			}
			if (hook_wednesday.isShown()) {
				sb.append(getString(R.string.string_wednesday)).append("　");
			}
			if (hook_thursday.isShown()) {
				sb.append(getString(R.string.string_thursday)).append("　");
			}
			if (hook_friday.isShown()) {
				sb.append(getString(R.string.string_friday)).append("　");
			}
			if (hook_saturday.isShown()) {
				sb.append(getString(R.string.string_saturday)).append("　");
			}
			if (hook_sunday.isShown()) {
				sb.append(getString(R.string.string_sunday));
			}
			Intent intent = new Intent();
			intent.putExtra("date", sb.toString());
			// The result code comes from REQUEST_CODE_EDIT rather than RESULT_OK.
			setResult(REQUEST_CODE_EDIT, intent);
			finish();
			break;
		case R.id.sleepcurve_date_monday://按钮周一
			// Toggles the mark: a shown mark becomes INVISIBLE, which keeps its layout space, and
			// anything not shown becomes VISIBLE. The other six cases repeat this for their own
			// day.
			if(hook_monday.isShown()){
				hook_monday.setVisibility(View.INVISIBLE);
			}else {
				hook_monday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_tuesday://按钮周二
			if(hook_tuesday.isShown()){
				hook_tuesday.setVisibility(View.INVISIBLE);
			}else {
				hook_tuesday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_wednesday://按钮周三
			if(hook_wednesday.isShown()){
				hook_wednesday.setVisibility(View.INVISIBLE);
			}else {
				hook_wednesday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_thursday://按钮周四
			if(hook_thursday.isShown()){
				hook_thursday.setVisibility(View.INVISIBLE);
			}else {
				hook_thursday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_friday://按钮周五
			if(hook_friday.isShown()){
				hook_friday.setVisibility(View.INVISIBLE);
			}else {
				hook_friday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_saturday://按钮周六
			if(hook_saturday.isShown()){
				hook_saturday.setVisibility(View.INVISIBLE);
			}else {
				hook_saturday.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sleepcurve_date_sunday://按钮周日
			if(hook_sunday.isShown()){
				hook_sunday.setVisibility(View.INVISIBLE);
			}else {
				hook_sunday.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
}
