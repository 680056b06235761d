/*
 * Shows a swipeable user guide of five pages, with a sixth added when app.isChinese() is true.
 * addView inflates the pages into the views list, the PagerAdapter serves views from that list,
 * and setclick wires buttons as each page is instantiated. A skip button on the first page and a
 * start button on the last one both finish the activity. MyOnPageChangeListener moves the focused
 * dot among the page indicator images.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.R;

import java.util.ArrayList;

/**
 * 用户说明书
 */
public class SettingIntroduceActivity extends BaseActivity {
	// ================View====================
	private ViewPager mViewPager;
	private ImageView mPage0, mPage1, mPage2, mPage3, mPage4, mPage5;
	/**
	 * Holds the inflated pages; the adapter reads from it by position, so it must be filled in
	 * addView before the adapter is set.
	 */
	private ArrayList<View> views;
	private View view1, view2, view3, view4, view5, view6;
	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mPage4 = (ImageView) findViewById(R.id.page4);
		mPage5 = (ImageView) findViewById(R.id.page5);
		// The sixth dot is shown only when the sixth page exists, keeping the dots in step with
		// the page count.
		mPage5.setVisibility(app.isChinese()?View.VISIBLE:View.GONE);
	}

	@Override
	protected void processLogic() {
		addView(app.isChinese());
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so identity identifies a page.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				View view = views.get(position);
				// Buttons are wired each time a page is instantiated, not once at inflation.
				setclick(app.isChinese(),position,view);				
				
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_setting_specification);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void addView(boolean ischanese) {
		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.spl1, null);
		view2 = mLi.inflate(R.layout.spl2, null);
		view3 = mLi.inflate(R.layout.spl3, null);
		view4 = mLi.inflate(R.layout.spl4, null);
		view5 = mLi.inflate(R.layout.spl5, null);
		
		if (ischanese) {
			// Only the Chinese guide has a sixth page, which makes index 5 its last page instead
			// of 4.
			view6 = mLi.inflate(R.layout.spl6, null);
		}
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		if (ischanese) {
			views.add(view6);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Marks the selected dot as focused and resets only its neighbours; this assumes the pager
		 * moves one page at a time, e.g. selecting 2 resets dots 1 and 3.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				mPage0.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_focused));
				mPage1.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				mPage3.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				break;
			case 3:
				mPage3.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_focused));
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				break;
			case 4:
				mPage4.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_focused));
				mPage3.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				mPage5.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				break;
			case 5:
				mPage5.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_focused));
				mPage4.setImageDrawable(getResources().getDrawable( R.drawable.page_indicator_unfocused));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The last page differs by language: index 5 for Chinese, index 4 otherwise, and in the second
	 * case its start button is also made visible.
	 */
	private void setclick(boolean isChinese,int position,View view){
		if (isChinese) {
			if (position == 5) {
				Button start_btn = (Button) view.findViewById(R.id.start_Btn);
				start_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		//英文
		}else {
			if (position == 4) {
				Button start_btn = (Button) view.findViewById(R.id.start_Btn);
				start_btn.setVisibility(View.VISIBLE);
				start_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		// The first page's skip button closes the guide from the start.
		if (position == 0) {
			Button skip_btn = (Button) view.findViewById(R.id.skip_btn);
			skip_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

}
