/*
 * Hosts a chart built from an inflated layout: fixed Y-axis labels in a LeftLineChartView next to
 * a RectChartView inside a HorizontalScrollView. setData builds the X labels for a day, week or
 * month view from a search date, writes them and matching zero-filled data arrays into the bean,
 * sizes the scrollable content and passes the bean on to both charts. Scroll positions, whether
 * from the seek bar listener or from setScrollTo, are forwarded to RectChartView.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.BrokenLineBean;

import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: LayoutView
 * @Description LayoutView左右上下滚动图表控件
 *
 */
public class LayoutView extends LinearLayout {
    private Context mContext = null;
    private LeftLineChartView mChartRight = null;
    private RectChartView mRectChartView = null;
    private LinearLayout mLayout = null;
    private HorizontalScrollView mHorizontalScrollView = null;
    private SeekBar mSeekBar = null;
    private TextView x_unit;
    int mChartViewHeight = 0;

    private String[] labels_week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private String[] labels_day = null;
    private String[] labels_month = null;
    private float[] tempData_day;
    private float[] tempData_week;
    private float[] tempData_month = null;
    /**
     * Total scrollable width in pixels: the per-label unit width times the label count, set by
     * setData.
     */
    private int mContentLength;

    /**
     * @Title: LayoutView
     * @Description: 实例化LayoutView
     * @param context
     * @param attrs
     */
    public LayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches view_chart's children to this LinearLayout, so
        // the lookups below search those children.
        mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.view_chart, this);
        mChartViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.chart_view_height);
        mRectChartView = (RectChartView) mLayout
                .findViewById(R.id.chartView);
        mChartRight = (LeftLineChartView) mLayout
                .findViewById(R.id.chart_right);
        mHorizontalScrollView = (HorizontalScrollView) mLayout
                .findViewById(R.id.horizontalScrollView);
        x_unit = (TextView) mLayout.findViewById(R.id.x_unit);

        mSeekBar = (SeekBar) mLayout.findViewById(R.id.mSeekBar);
        // The seek bar starts hidden; its listener still maps any progress change to a scroll
        // position.
        mSeekBar.setVisibility(View.GONE);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Maps progress 0–100 onto the scrollable range, which is the content length minus
                // the viewport width. A content length of 1200, a viewport of 400 and progress 50
                // give x 400.
                int x = (int) ((mContentLength - mHorizontalScrollView
                        .getWidth()) * progress / 100.0f);

                mHorizontalScrollView.scrollTo(x,
                        mHorizontalScrollView.getHeight());
                setScrollTo(x);
            }
        });
    }

    public void setData(BrokenLineBean LineBean, int timeType, Date searchTime) {
        // A null bean leaves both charts untouched.
        if (LineBean != null) {
            // Rebuilds every label and data array from searchTime's month on each call.
            getLabels_day(searchTime);
            // timeType 1 means 12 two-hour slots, 2 means the seven week labels and 3 means each
            // day of the month. Any other value leaves the bean's labels and data, and
            // mContentLength, as they were.
            if (timeType == 1) {
                mContentLength = (int) (getResources().getDimensionPixelSize(R.dimen.x_unit_width1) * labels_day.length);
                LineBean.labels = labels_day;
                // The bean's data array is replaced by the freshly allocated one, whose entries
                // are all 0.
                LineBean.tempData = tempData_day;
            } else if (timeType == 2) {
                mContentLength = (int) (getResources().getDimensionPixelSize(R.dimen.x_unit_width2) * labels_week.length);
                LineBean.labels = labels_week;
                LineBean.tempData = tempData_week;
            } else if (timeType == 3) {
                mContentLength = (int) (getResources().getDimensionPixelSize(R.dimen.x_unit_width3) * labels_month.length);
                LineBean.labels = labels_month;
                LineBean.tempData = tempData_month;
            }

            mChartRight.setVisibility(View.VISIBLE);
            mChartRight.setData(LineBean.lineType);

            // The x_unit label is shown only for the day view.
            if (timeType == 1) {
                x_unit.setVisibility(View.VISIBLE);
            } else {
                x_unit.setVisibility(View.GONE);
            }
            mRectChartView.setData(LineBean, timeType);
        }
    }

    private void getLabels_day(Date tempTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(tempTime);

        // Days in searchTime's month, for example 28 for February of a non-leap year or 31 for
        // January.
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        tempData_month = new float[maxDay];
        tempData_week = new float[7];
        tempData_day = new float[12];

        labels_month = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            // Zero-pads days 1–9, giving "01" to "09" and then "10" upward.
            if (i < 9) {
                labels_month[i] = "0" + (i + 1);
            } else {
                labels_month[i] = "" + (i + 1);
            }
        }
        labels_day = new String[12];
        for (int i = 0; i < 12; i++) {
            // Labels are the even hours from 2 to 24: i 0 gives "02", i 3 gives "08", i 4 gives
            // "10" and i 11 gives "24".
            if (i < 4) {
                labels_day[i] = "0" + (i * 2 + 2);
            } else {
                labels_day[i] = "" + (i * 2 + 2);
            }
        }
    }

    /**
     * @Title: setScrollTo
     * @Description: LayoutView控件左右滑动后剩余X坐标的宽度距离
     * @param x
     * @return void
     */
    public void setScrollTo(int x) {
        // x is the horizontal scroll offset in pixels.
        mRectChartView.setScrollTo(x);
    }
}
