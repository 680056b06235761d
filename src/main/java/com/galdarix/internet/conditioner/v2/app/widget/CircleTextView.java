/*
 * Draws a square gauge with a counting number in the middle, a unit string to its right and a
 * caption below it, all inside a ring split into up to three coloured segments. Calling
 * setPrimaryValue starts a Handler loop that steps the fill level from 0 to 100 every 10 ms
 * through setCurrentNum, and each invalidate reruns onDraw. The fill level is a percentage of the
 * ring, while the shown number is that percentage of mPrimaryValue, so the text stops at the
 * primary value as the ring closes.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;

public class CircleTextView extends View {

    private static final float DEFAULT_TEXT_SIZE = 15;
    private static final float DEFAULT_ROUND_WIDTH = 5;
    /**
     * Stroke width of the ring, and also the inset of the arc's bounding oval from each edge so
     * the stroke stays inside the view.
     */
    private float mRoundWidth;
    private Paint mPaint;
    /**
     * Fill level of the ring, from 0 to 100, where 100 is a full circle.
     */
    private float mCurrentNum;
    private int mPrimaryColor;
    private int mSecondaryColor;
    private int mThirdlyColor;
    private PointF mCenterPointF;
    /**
     * Segment boundary on the same 0–100 scale as mCurrentNum; it also scales the displayed
     * number.
     */
    private float mPrimaryValue;
    private int mDefaultColor;
    private float mSecondaryValue;
    private float mThirdlyValue;
    /**
     * Next fill level the animation Handler applies; it grows by 1 per message.
     */
    private float tempNum;
    private float mPrimaryTextStringSize;
    private int mPrimaryTextStringColor;
    private float mTextUnitStringSize;
    private float mSecondaryTextStringSize;
    private String mSecondaryTextString;
    private int mSecondaryTextStringColor;
    private String mTextUnitString;
    private AppContext app;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        app = (AppContext) context.getApplicationContext();

        mPrimaryTextStringSize = 30;
        mCenterPointF = new PointF();
        mSecondaryTextString = context.getString(R.string.air_comfort);

        // Attributes are read by raw index into the RoundText styleable, so each index must match
        // that styleable's entry order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundText);

        mLineSpacing = context.getResources().getDimension(R.dimen.view_circle_text_line_spaceing);
        mMarginVerticalCenter = context.getResources().getDimension(R.dimen.view_circle_text_margin_center_vertical_line);
        mRoundWidth = typedArray.getDimension(5, DEFAULT_ROUND_WIDTH);
        mPrimaryTextStringSize = typedArray.getDimension(9, 50);
        mPrimaryTextStringColor = typedArray.getColor(8, 0xFFFFFFFF);

        mTextUnitString = "分";
        mTextUnitStringSize = typedArray.getDimension(13, DEFAULT_TEXT_SIZE + 5);

        mSecondaryTextStringSize = typedArray.getDimension(11, DEFAULT_TEXT_SIZE);
        mSecondaryTextStringColor = typedArray.getColor(10, 0xFF888888);

        mDefaultColor = typedArray.getColor(0,
                0xFF888888);
        mPrimaryColor = typedArray.getColor(1,
                getResources().getColor(R.color.haier_color9));
        mSecondaryColor = typedArray.getColor(2,
                0xFF888888);
        mThirdlyColor = typedArray.getColor(3,
                0xFF888888);
        mPaint = new Paint();

        typedArray.recycle();
    }

    private float mMarginVerticalCenter;
    private float mLineSpacing;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // A zero width is raised to 1, so the view never measures as empty.
        measuredWidth = measuredWidth > 1 ? measuredWidth : 1;
        // Height is forced to the measured width, so the view is square whatever height the layout
        // asked for.
        setMeasuredDimension(measuredWidth, measuredWidth);
        mCenterPointF.set(measuredWidth / 2.0f, measuredWidth / 2.0f);

    }

    private float mMaxCountDownNumWidth;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        // Width is taken from a reference string rather than the current one, so the number and
        // unit keep their positions while the count changes. With mPrimaryValue 80 the reference
        // text is "79" below 100 and "80" from 100 up.
        mPrimaryRect = new Rect();

        paint.setTextSize(mPrimaryTextStringSize);
        if (mCurrentNum < 100) {
            paint.getTextBounds(getNum(99), 0, getNum(99).length(), mPrimaryRect);
        } else {
            paint.getTextBounds(getNum(100), 0, getNum(100).length(), mPrimaryRect);
        }
        mMaxCountDownNumWidth = mPrimaryRect.width();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));

        // Caption bounds depend only on fixed text and size, so they are measured once and cached.
        if (mSecondaryRect == null) {
            paint.reset();
            mSecondaryRect = new Rect();
            paint.setTextSize(mSecondaryTextStringSize);
            paint.getTextBounds(mSecondaryTextString, 0, mSecondaryTextString.length(), mSecondaryRect);
        }

        if (getHeight() <= mPrimaryRect.height() + mSecondaryRect.height()){
            new IllegalArgumentException("view height is too short");
        }

        if (getWidth() <= mPrimaryRect.width() + mSecondaryRect.width()){
            new IllegalArgumentException("view width is too short");
        }

        mPaint.reset();
        mPaint.setTextSize(mPrimaryTextStringSize);
        mPaint.setColor(mPrimaryTextStringColor);
        mPaint.setTypeface(app.getTypeface());
        // The number is drawn left-aligned at a fixed x from getPrimaryLineX, with its baseline
        // mMarginVerticalCenter below the centre.
        canvas.drawText(getNum(), getPrimaryLineX(), (getHeight() / 2 + mMarginVerticalCenter) , mPaint);

        mPaint.reset();
        mPaint.setTextSize(mTextUnitStringSize);
        mPaint.setColor(mSecondaryTextStringColor);
        // The unit starts where the centred reference number would end, at the centre plus half
        // the reference width.
        canvas.drawText(mTextUnitString, (getWidth() + mMaxCountDownNumWidth)/2, (getHeight() / 2 + mMarginVerticalCenter) , mPaint);

        mPaint.reset();
        mPaint.setTextSize(mSecondaryTextStringSize);
        mPaint.setColor(mSecondaryTextStringColor);
        // The caption is centred horizontally and sits below the number, lowered further by the
        // line spacing.
        canvas.drawText(mSecondaryTextString, (getWidth() - mSecondaryRect.width()) / 2, (getHeight() + mSecondaryRect.height()) / 2 + mMarginVerticalCenter + mLineSpacing, mPaint);


        mPaint.reset();
        mPaint.setColor(mDefaultColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);


        RectF oval = new RectF(mRoundWidth, mRoundWidth, getWidth()
                - mRoundWidth, getHeight() - mRoundWidth);
        // Android arc angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. This
        // track covers the unfilled part: at mCurrentNum 25 it starts at 0 degrees and sweeps 270.
        canvas.drawArc(oval, mCurrentNum * 360 / 100 - 90, (100 - mCurrentNum) * 360 / 100, false, mPaint);

        // The colours depend on where the fill level falls. Below mPrimaryValue, only the primary
        // colour is drawn. Below primary plus secondary, the primary segment is full and the
        // secondary one grows after it. Otherwise the third colour fills the rest. For example,
        // with primary 60, secondary 20 and fill 90, the primary colour covers 0–216 degrees, the
        // secondary 216–288 and the third 288–324.
        if (mCurrentNum < mPrimaryValue) {
            mPaint.setColor(mPrimaryColor);

            canvas.drawArc(oval, -90, mCurrentNum * 360 / 100, false, mPaint);
        } else if(mCurrentNum < mSecondaryValue + mPrimaryValue && mCurrentNum >= mPrimaryValue) {
            mPaint.setColor(mPrimaryColor);
            canvas.drawArc(oval, -90, mPrimaryValue * 360 / 100, false, mPaint);

            mPaint.setColor(mSecondaryColor);
            canvas.drawArc(oval, mPrimaryValue * 360 / 100 - 90, (mCurrentNum - mPrimaryValue) * 360 / 100, false, mPaint);

        }else {
            mPaint.setColor(mPrimaryColor);
            canvas.drawArc(oval, -90, mPrimaryValue * 360 / 100, false, mPaint);

            mPaint.setColor(mSecondaryColor);
            canvas.drawArc(oval, mPrimaryValue * 360 / 100 - 90, mSecondaryValue * 360 / 100, false, mPaint);

            mPaint.setColor(mThirdlyColor);
            canvas.drawArc(oval, (mSecondaryValue + mPrimaryValue)
                    * 360 / 100 - 90, (mCurrentNum - mSecondaryValue - mPrimaryValue)
                    * 360 / 100, false, mPaint);
        }

    }

    private Rect mPrimaryRect;

    private Rect mSecondaryRect;


    /**
     * Each message applies tempNum, increments it and reposts itself after INTERVAL_TIME until
     * tempNum passes 100, giving 101 steps of about 10 ms.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(tempNum <= 100){
                setCurrentNum(tempNum);
                tempNum++;
                mHandler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
            }
        }
    };

    public void setCurrentNum(float num) {
        mCurrentNum = num;
        invalidate();
    }

    private String getNum() {
        // The cast truncates toward zero: a fill of 50 with mPrimaryValue 80 gives "40".
        String numString = Integer.toString((int) ((mCurrentNum * mPrimaryValue / 100)));
        return numString;
    }
    private String getNum(int temp) {
        String numString = Integer.toString((int) ((temp * mPrimaryValue / 100)));
        return numString;
    }

    private static final long INTERVAL_TIME = 10;

    public float getPrimaryValue() {
        return mPrimaryValue;
    }

    public void setPrimaryValue(float primaryValue) {
        this.mPrimaryValue = primaryValue;

        // Starts the count-up animation from tempNum's current value.
        mHandler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
    }

    public float getSecondaryValue() {
        return mSecondaryValue;
    }

    public void setSecondaryValue(float secondaryValue) {
        this.mSecondaryValue = secondaryValue;
    }

    public float getThirdlyValue() {
        return mThirdlyValue;
    }

    public void setThirdlyValue(float thirdlyValue) {
        this.mThirdlyValue = thirdlyValue;
    }

    private float getPrimaryLineX(){
        // Half the length of the circle's horizontal chord that lies mMarginVerticalCenter below
        // the centre, found with Pythagoras using radius width/2; the width terms use integer
        // division.
        float temp = (float) Math.sqrt(getWidth()/2 * getWidth()/2 - mMarginVerticalCenter * mMarginVerticalCenter);

        // Shifts the centred position left by the gap between the radius and that half-chord. For
        // example, width 200, margin 60 and text width 60 give a half-chord of 80, a shift of 20,
        // and x = 70 - 20 = 50.
        float result = (getWidth() - mPrimaryRect.width()) / 2 - (getWidth()/2 - temp);

        return result;
    }
}
