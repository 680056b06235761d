/*
 * Tab view that inflates an icon, a label and a divider line, tinting the label blue when enabled
 * and pressed, checked or selected, and black otherwise. Tabs are meant to sit side by side as the
 * only children of a LinearLayout: setCheckedWithOtherChanged gives the calling tab a background
 * and hides its divider, clears the background of every sibling, and hides the divider only of the
 * sibling just before it. A divider turned off at construction stays off for good, because each
 * visibility change is ANDed with that flag.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

/**
 * 自定义的Tab页签控件
 *
 */
public class CustomTabView extends FrameLayout {

    private ImageView mIcon;
    private TextView mLabel;
    private View mDividerLine;

    /** 是否显示自身的分割线 */
    private boolean mDividerVisible = true;

    public CustomTabView(Context context) {
        super(context);
        initialize();
    }

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomTabView(Context context, int drawbleResId, int labelResId) {
        this(context, drawbleResId, labelResId, true);
    }

    public CustomTabView(Context context, int drawbleResId, int labelResId,
                         boolean dividerLineVisible) {
        // Chains to the one-argument constructor so the views exist before resources and the
        // divider are set.
        this(context);
        setResources(drawbleResId, labelResId);
        setDividerVisibleBoolean(dividerLineVisible);
        setDividerLineVisibility(dividerLineVisible);
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_spec, this, true);
        mIcon = (ImageView) findViewById(R.id.img);
        mLabel = (TextView) findViewById(R.id.text);
        mDividerLine = findViewById(R.id.dividerLine);
        setDefaultTextColor();
    }

    /**
     * 设置tab文字默认颜色
     */
    private void setDefaultTextColor() {
        // ColorStateList takes the first state set that matches, and the empty set matches
        // anything, so it must stay last as the black fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{}
        };

        int[] colors = new int[]{0xFF2592C4, 0xFF2592C4, 0xFF2592C4, Color.BLACK};
        ColorStateList myList = new ColorStateList(states, colors);
        mLabel.setTextColor(myList);
    }

    /**
     * 设置分割线显示或者隐藏
     * @param dividerLineVisibility
     */
    private void setDividerLineVisibility(boolean dividerLineVisibility) {
        mDividerLine.setVisibility(mDividerVisible && dividerLineVisibility ? VISIBLE : GONE);
    }

    /**
     * 设置控件资源ID
     * @param drawbleResId 图片drawble资源ID
     * @param labelResId   文字string资源ID
     */
    public void setResources(int drawbleResId, int labelResId) {
        mIcon.setImageResource(drawbleResId);
        mLabel.setText(labelResId);
    }

    /**
     * 当选中状态改变这个控件应该改变样式
     */
    public void setCheckedWithOtherChanged() {
        // Needs a LinearLayout parent whose children are all CustomTabView, since both casts throw
        // otherwise.
        LinearLayout groupLayout = (LinearLayout) getParent();
        final int currentIndex = groupLayout.indexOfChild(this);
        final int childCout = groupLayout.getChildCount();
        for (int i = 0; i < childCout; i++) {
            final boolean isRight = (currentIndex != i);
            if (isRight) {
                CustomTabView tabView = (CustomTabView) groupLayout.getChildAt(i);
                final int nextIndex = i + 1;
                // With four tabs and index 2 current, tab 1 gets false and hides its divider,
                // while tabs 0 and 3 get true and show theirs unless they were built without one.
                tabView.removeTagWithDividerLineDisappear((currentIndex != nextIndex));

            } else {
                setDividerLineVisibility(false);
                setBackgroundResource(R.drawable.down_left);
            }
        }
    }

    /**
     * Tab设置为不选中状态
     * @param back    是否显示分割线
     */
    public void removeTagWithDividerLineDisappear(boolean back) {
        setDividerLineVisibility(back);
        // Resource id 0 removes the background that was set while the tab was current.
        setBackgroundResource(0);
    }

    private void setDividerVisibleBoolean(boolean visible) {
        mDividerVisible = visible;
    }

}
