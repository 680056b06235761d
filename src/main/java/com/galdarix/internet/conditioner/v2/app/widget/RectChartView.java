/*
 * Draws a horizontally scrollable line chart: a baseline, evenly spaced x labels, a line drawn by
 * a BrokenLineView, and, while a finger is down, a vertical cursor and a value bubble. setData
 * stores the bean, sizes the view from the label count times a per-unit width, and invalidates.
 * onLayout then computes one x center per data point and passes them with the plotting height to
 * BrokenLineView. onDraw shifts down by the top margin and draws the axis, labels, line, cursor
 * and bubble in that order. Touch moves keep the cursor inside the visible window set through
 * setScrollTo.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.BrokenLineBean;

/**
 * 折线图整体构建
 */
public class RectChartView extends View
{
    /**
     * Chart data; stays null until setData gets a non-null bean, and onDraw draws nothing while it
     * is null.
     */
    private BrokenLineBean LineBean = null;
    /**
     * Set from the label count in setData, then replaced by the real laid-out width in onLayout.
     */
    private int mWidth = 0;
    private Paint mXAxisPaint = null;
    private Paint mTextPaint = null;
    private Paint mRulerLinePaint = null;
    /**
     * Plotting height: the y-axis dimension minus the top margin; the baseline is drawn at this y
     * after the margin translation.
     */
    private int yAxisHeight = 0;
    private int xTextSpacing = 0;
    private BrokenLineView mBrokenLineView = null;
    private Context mContext = null;
    private String mValues = null;

    private boolean mIsDrawRulerLine = false;
    /**
     * Cursor x in this view's coordinates; only onTouchMove changes it.
     */
    private float mCurrentX = -1;

    /**
     * Left edge of the visible part of this view, in its own coordinates.
     */
    private int mScrollTo = 0;
    /**
     * Width of the visible window: screen width minus two y-axis column widths.
     */
    private int mScrollViewWidth = 0;

    /**
     * Fixed vertical offset of the value bubble from the top of the plotting area.
     */
    private int mValueMarginTop = 100;

    private int mMarginTop = 0;

    /**
     * One x center per tempData entry, rebuilt on each layout.
     */
    private float[] mPointXs = null;
    /**
     * Largest point radius reported so far, used as the hit tolerance in setValue.
     */
    private int mRadius = 0;


    public RectChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        mMarginTop = context.getResources().getDimensionPixelSize(R.dimen.default_margin_top);
        yAxisHeight = context.getResources().getDimensionPixelSize(R.dimen.axist_y_height) - mMarginTop;
        // Reads AppContext.screenWidth, so it must already hold the screen width when the view is
        // constructed.
        mScrollViewWidth = AppContext.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.chart_y_width) * 2;
        mXAxisPaint = new Paint();
        mTextPaint = new Paint();
        mRulerLinePaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mXAxisPaint.setAntiAlias(true);
        mRulerLinePaint.setAntiAlias(true);
        mRulerLinePaint.setColor(Color.parseColor("#aa9fd7"));
        mRulerLinePaint.setStrokeWidth(4);

        // Never added to the view tree; this view calls its onLayout and onDraw directly.
        mBrokenLineView = new BrokenLineView(context);

    }

    /**
     * @param LineBean  折线图数据
     * @param timeType  决定X轴单位宽度，取值1、2、3
     */
    public void setData(BrokenLineBean LineBean, int timeType)
    {
        if (LineBean != null)
        {
            this.LineBean = LineBean;

            mXAxisPaint.setStrokeWidth(2);
            mXAxisPaint.setColor(Color.parseColor("#898989"));
            mTextPaint.setColor(Color.parseColor("#898989"));
            mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_title));
            mBrokenLineView.setData(LineBean);
            // A timeType other than 1, 2 or 3 leaves mWidth unchanged. Example: a 50px unit width
            // and 7 labels give 350px.
            if(timeType == 1)
                mWidth = (mContext.getResources().getDimensionPixelSize(R.dimen.x_unit_width1)) * LineBean.labels.length;
            else if(timeType == 2)
                mWidth = (mContext.getResources().getDimensionPixelSize(R.dimen.x_unit_width2)) * LineBean.labels.length;
            else if(timeType == 3)
                mWidth = (mContext.getResources().getDimensionPixelSize(R.dimen.x_unit_width3)) * LineBean.labels.length;

            // Before the view has layout params, the new width is not applied.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null)
            {
                params.width = mWidth;
                setLayoutParams(params);
            }
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        initPointx();
        mBrokenLineView.onLayout(yAxisHeight, mPointXs);
        // Keeps the maximum, so the hit tolerance never shrinks.
        int r = mBrokenLineView.getValueRadiu();
        if (r > mRadius)
        {
            mRadius = r;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (LineBean != null)
        {
            // Restoring to this count at the end undoes the margin translation for later drawing.
            int index = canvas.save();

            canvas.translate(0, mMarginTop);
            drawXAxisLine(canvas);
            drawXAxisText(canvas);
            mBrokenLineView.onDraw(canvas);
            int idx = canvas.save();
            canvas.translate(0, yAxisHeight);
            canvas.restoreToCount(idx);

            drawRulerLine(canvas);
            drawValue(canvas);

            canvas.restoreToCount(index);
        }

    }

    /**
     * 绘制横坐标
     *
     * @param canvas
     */
    private void drawXAxisLine(Canvas canvas)
    {
        for (int i = 0; i < 7; i++)
        {
            int index2 = canvas.save();
            canvas.translate(0, -i * yAxisHeight / 6);
            // Only the i == 0 pass draws, with no translation, so a single baseline spans the full
            // width.
            if (i == 0)
                canvas.drawLine(0, yAxisHeight, mWidth, yAxisHeight, mXAxisPaint);
            canvas.restoreToCount(index2);
        }
    }

    /**
     * 绘制X轴数据
     *
     * @param canvas
     */
    private void drawXAxisText(Canvas canvas)
    {
        mTextPaint.setColor(Color.parseColor("#9b9b9b"));
        // Integer division; an empty labels array would throw ArithmeticException here. Example:
        // width 700 and 7 labels give a spacing of 100.
        xTextSpacing = getWidth() / LineBean.labels.length;
        for (int i = 0; i < LineBean.labels.length; i++)
        {
            Rect rect = new Rect();
            mTextPaint.getTextBounds(LineBean.labels[i], 0, LineBean.labels[i].length(), rect);
            int strwid = rect.width();
            // Centers each label in its slot and shifts it 2px left. Example: spacing 100, text
            // width 40, i = 2 gives 200 + 30 - 2 = 228.
            int x = i * xTextSpacing + (xTextSpacing - strwid) / 2 - 2;
            // The text baseline sits one text height plus 10px below the axis line.
            int y = yAxisHeight + rect.height() + 10;
            canvas.drawText(LineBean.labels[i], x, y, mTextPaint);
        }

    }

    /**
     * 绘制游标
     *
     * @param canvas
     */
    private void drawRulerLine(Canvas canvas)
    {
        if (mIsDrawRulerLine)
        {
            System.out.println("mCurrentX   " + mCurrentX + "  " + yAxisHeight);
            // Spans from the top of the plotting area down to the baseline.
            canvas.drawLine(mCurrentX, 0, mCurrentX, yAxisHeight, mRulerLinePaint);
        }
    }

    private void drawValue(Canvas canvas)
    {

        // A bubble is drawn only for a non-empty value; onTouchUp clears it.
        if (mValues != null && mValues.length() > 0)
        {
            Rect textRect = new Rect();
            mTextPaint.getTextBounds(mValues, 0, mValues.length(), textRect);

            Rect bkRect;

            // Compares the cursor with the middle of the visible window. Example: scroll 300 and
            // width 600 give a threshold of 600, so a cursor at 650 puts the bubble on its left.
            if (mCurrentX > (mScrollTo + mScrollViewWidth / 2))
            { //处于scroll右半部分，气泡向左画

                // The right edge sits 5px left of the cursor, and the box is the text width plus
                // 20px wide.
                bkRect = new Rect(-textRect.width() - 25 + (int) mCurrentX, textRect.top + mValueMarginTop - 10, (int) mCurrentX - 5, textRect.top + (textRect.height() + 5) + mValueMarginTop + 10);
            } else
            { //左半部，向右画

                bkRect = new Rect(textRect.left + 10 + (int) mCurrentX, textRect.top + mValueMarginTop - 10, textRect.right + 25 + (int) mCurrentX, textRect.top + (textRect.height() + 5) + mValueMarginTop + 10);
            }
            // One paint serves for both background and text, so its color must be reset to white
            // before drawText.
            mTextPaint.setColor(Color.parseColor("#a0aa9fd7"));
            canvas.drawRect(bkRect, mTextPaint);
            mTextPaint.setColor(Color.parseColor("#ffffffff"));

            if (mCurrentX > (mScrollTo + mScrollViewWidth / 2))
            {
                // Text offsets match the bubble edges chosen above, keeping the text inside the
                // box.
                canvas.drawText(mValues, mCurrentX - textRect.width() - 20, mValueMarginTop + (textRect.height() + 5), mTextPaint);
            } else
            {
                canvas.drawText(mValues, mCurrentX + 20, mValueMarginTop + (textRect.height() + 5), mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for down, move, up and cancel keeps the rest of the gesture coming to
        // this view.
        boolean ret = true;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;

            default:
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    private void onTouchDown(MotionEvent ev)
    {
        Log.d("devlog", "ontouch down " + ev.getX());
        if (this.getParent() != null)
        {
            // Stops the parent from taking over the gesture for scrolling while the cursor is
            // shown.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        mIsDrawRulerLine = true;
        setValue();
        invalidate();
    }

    private void onTouchMove(MotionEvent event)
    {
        if (this.getParent() != null)
        {
            this.getParent().requestDisallowInterceptTouchEvent(true);

            // Clamps to the visible window. Example: scroll 300 and width 600 turn x = 200 into
            // 301 and x = 950 into 897.
            if (event.getX() < mScrollTo)
            {
                mCurrentX = mScrollTo + 1;
            } else if (event.getX() > mScrollTo + mScrollViewWidth)
            {
                mCurrentX = mScrollTo + mScrollViewWidth - 3;
            } else
            {
                mCurrentX = event.getX();
            }

            setValue();
            invalidate();

        }

    }

    private void onTouchUp(MotionEvent ev)
    {
        Log.d("devlog", "ontouch up " + ev.getX());
        // Up and cancel both hide the cursor and the bubble.
        mIsDrawRulerLine = false;
        mValues = null;
        invalidate();
    }

    /**
     * 记录外层滚动视图当前的滚动位置。
     *
     * @param x
     */
    public void setScrollTo(int x)
    {
        // Should be updated on every scroll so the touch clamping and the bubble side match what
        // is on screen.
        mScrollTo = x;
    }


    private void initPointx(){
        if(LineBean != null){
            int tempLen = LineBean.tempData.length;
            if(tempLen > 0){
                mPointXs = new float[tempLen];
                for (int sum = 0; sum < tempLen; sum++) {
                    // Integer arithmetic puts each point at the center of its equal slot. Example:
                    // width 700 and 7 points put sum = 2 at 1400 / 7 + 50 = 250.
                    mPointXs[sum] = mWidth * sum/tempLen + (mWidth / tempLen / 2);
                }
            }else{
                // With no data points, setValue finds nothing to match.
                mPointXs = null;
            }
        }
    }

    private void setValue(){
        // Looks for the first point whose x is strictly within mRadius of the cursor; index stays
        // -1 when none is, and always when mRadius is 0.
        if(!(LineBean == null || mPointXs == null || mPointXs.length <= 0)){
            int index = -1;
            for (int i = 0; i < mPointXs.length; i++) {
                if(mCurrentX > mPointXs[i] - mRadius && mCurrentX < mPointXs[i] + mRadius){
                    index = i;
                    break;
                }
            }
        }

    }
}
