/*
 * Draws a fixed column of Y-axis value labels for one of three chart types, spaced according to
 * the view's own laid-out height. onLayout records the size, setData picks the type and styles the
 * Paint, and onDraw writes the labels from the bottom edge upward. Until setData is called with
 * one of the three types, nothing is drawn.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.internet.conditioner.v2.R;

/**
 * @ClassName: LeftLineChartView
 * @Description LeftLineChartView左方固定Y坐标点
 *
 */
public class LeftLineChartView extends View {
    public static final int TYPE_PM = 1;
    public static final int TYPE_TEMP = 2;
    public static final int TYPE_HUMI = 3;


    private int width = 0;
    private int height = 0;

    private Paint paint;
    private int mTextPaddingLeft = 0;
    private int marginTop = 0;
    /**
     * Current chart type; -1 matches none of the TYPE constants, so drawInteger draws nothing.
     */
    private int TYPE_NOW = -1;

    public LeftLineChartView(Context context) {
        super(context);
        init(context);
    }

    public LeftLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        // The top label lands about this far below the top edge.
        marginTop = context.getResources().getDimensionPixelSize(R.dimen.default_margin_top);
    }

    public void setData(int type) {
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#898989"));
        paint.setStrokeWidth(2);
        // Stores the type and invalidates, so onDraw redraws the labels for it.
        this.TYPE_NOW = type;
        invalidate();
    }

    public void setTextPaddingLeft(int padding) {
        // x of every label's left edge; no redraw is requested here, so the change shows at the
        // next draw.
        this.mTextPaddingLeft = padding;
    }

    /**
     * @Description 绘制Y坐标轴数据
     *
     */
    private void drawInteger(Canvas canvas) {
        // Labels start with their baseline at the bottom edge and move up in equal integer steps,
        // so the last one sits near marginTop. For example, height 300 and marginTop 50 give five
        // steps of 50 and baselines at 300, 250, …, 50.
        int y = height;
        if (TYPE_PM == TYPE_NOW) {
            for (int i = 0; i < 6; i++) {

                // Integer整数
                if (i != 5)
                    canvas.drawText(" " + i * 20, mTextPaddingLeft, y, paint);
                else
                    canvas.drawText("" + i * 20, mTextPaddingLeft, y, paint);// y轴

                y -= (height - marginTop) / 5;
            }

        } else if (TYPE_TEMP == TYPE_NOW) {
            // Nine labels from 0 to 40 in steps of 5, spread over eight intervals.
            for (int i = 0; i < 9; i++) {
                // Integer整数
                canvas.drawText("" + i * 5, mTextPaddingLeft, y, paint);// y轴

                y -= (height - marginTop) / 8;
            }

        } else if (TYPE_HUMI == TYPE_NOW) {
            for (int i = 0; i < 6; i++) {

                // Integer整数
                if (i != 5)
                    canvas.drawText(" " + i * 20, mTextPaddingLeft, y, paint);
                else
                    canvas.drawText("" + i * 20, mTextPaddingLeft, y, paint);// y轴

                y -= (height - marginTop) / 5;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawInteger(canvas);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = this.getWidth();
        // Height cached for drawInteger; it stays 0 until the first layout.
        height = this.getHeight();
    }

}
