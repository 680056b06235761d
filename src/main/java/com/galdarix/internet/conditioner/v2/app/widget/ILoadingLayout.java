/*
 * Interface for setting a loading layout's pull, refreshing and release labels, its loading
 * drawable, its text typeface and its last-updated label.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable loadingDrawable);

	/**
	 * 设置文本加载的字体
	 * 
	 * @param tf
	 *            新的typeface
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * 设置最后更新返回的日期
	 * 
	 * @param label
	 *            新的label
	 */
	public void setLastUpdatedLabel(CharSequence label);

}
