package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

/**
 * Wraps a scrollable view T under a header. Pulling down while T is at its top drags the header
 * into sight ("pull to refresh", then "release to refresh"); releasing beyond the header's height
 * keeps it shown with a spinner and calls the OnRefreshListener, until onRefreshComplete() hides
 * it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel per pixel of header travel. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 250;

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mIsRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private float mInitialX;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(padding, 0, 0, 0);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeader.addView(mHeaderText);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its very top, so a downward drag may pull the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends the refresh: hides the header and allows the next pull. */
	public void onRefreshComplete() {
		mIsRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		smoothScrollTo(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A negative top padding of the header's height keeps the header above the top edge, and
		// the wrapped view still gets the whole height.
		mHeader.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeader.getMeasuredHeight();
		if (getPaddingTop() != -headerHeight) {
			setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getHeaderHeight() {
		return mHeader.getHeight();
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mIsRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			float dx = Math.abs(event.getX() - mInitialX);
			if (dy > mTouchSlop && dy > dx && isReadyForPull()) {
				mInitialY = event.getY();
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				if (event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mIsBeingDragged = true;
					mInitialY = event.getY();
				}
				return true;
			}
			int scroll = Math.min(0, Math.round((mInitialY - event.getY()) / FRICTION));
			scrollTo(0, scroll);
			mHeaderText.setText(-scroll >= getHeaderHeight() ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			if (-getScrollY() >= getHeaderHeight() && mOnRefreshListener != null) {
				mIsRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				smoothScrollTo(-getHeaderHeight());
				mOnRefreshListener.onRefresh(this);
			} else {
				smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}
}
