/*
 * Draws a day's temperature curve over 48 fixed-width time slots on a wide canvas and lets the
 * user drag a point up or down, changing its value one degree at a time within 16 to 30. setData
 * stores the Temperature list and builds screen points through setPoints, which maps each slot
 * index to an x and each temperature to one of 15 horizontal levels; onDraw then paints grid, time
 * labels and the curve from those points. onTouch hit-tests a point, moves it with the finger,
 * edits the shared Temperature object and, on release, rebuilds the points so the marker snaps to
 * its level. setWindowsWH must run before setData and before the first draw, because the bitmap
 * sizes it loads feed mean and every coordinate, and setScroll must run before any touch.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MoveLine extends View implements View.OnTouchListener {
    private final static String TAG = "MoveLine";
    private Bitmap bgLine;
    private float lineBmpWidth;
    private float lineBmpHight;
    private Paint paint;
    private Context context;
    /**
     * Screen positions of the curve, index-aligned with temperatures but possibly shorter, since
     * setPoints stops at the first slot whose temperature is 0.
     */
    private List<Point> points;
    private PointF point;
    private boolean isSelected = false;
    /**
     * Index of the last point hit by a touch; -1 until the first hit. It is not cleared on
     * release, so the value box stays drawn over that point after the finger lifts.
     */
    private int num = -1;
    HorizontalScrollViewCustom editorScroll;
    private List<Temperature> temperatures;
    private int textSize;
    /**
     * Slot spacing in dp; interval holds it in pixels, and all slot x positions and the measured
     * width are multiples of that pixel value.
     */
    private static final int INTERVAL = 80;
    private int interval;
    private Bitmap pointBmp;
    private float pointBmpWidth;
    private float pointBmpHight;
    private Bitmap downBmp;
    private float downBmpWidth;
    private float downBmpHight;
    private Bitmap defaultBmp;
    private int defaultBmpWidth;
    private Bitmap pointBox;
    private float pointBoxWidth;
    private float pointBoxHight;
    /**
     * Pixels per degree: the line image height split into 14 steps for the 15 levels from 16 to
     * 30, truncated to int in setPoints.
     */
    private int mean;
    private DisplayMetrics dm;
    private int defaultBmpHeight;
    private float currentY;
    private float downX;
    private float downY;
    /**
     * When false, points are drawn with defaultBmp and MOVE events never move a point or change a
     * temperature.
     */
    private boolean canDrag = false;
    private int pointWidth;
    private int pointHeight;
    /**
     * Y of the previous MOVE event after clamping, compared with the new y to tell whether the
     * finger is going up or down.
     */
    float lastY;
    /**
     * Whole mean-sized steps from downY counted at the last check; reset to 0 on release so each
     * drag counts from its own down position.
     */
    int flagMove;

    public MoveLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public MoveLine(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public MoveLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        setOnTouchListener(this);
        // Converted once here; getPointWidth, onMeasure and drawHorizontalLine all read the pixel
        // value.
        interval = DensityUtil.dip2px(context, INTERVAL);
    }

    /**
     * 判断触屏落下的坐标是否在某个点的图片范围内.如果在就返回true,否则返回false
     *
     * @param downPoint
     * @return
     */
    private boolean isInPoint(PointF downPoint) {
        /**
         * 用电脑屏幕坐标系的通用表示方法. 在第一象限: RectF rectF=new RectF(left, top, right, bottom);
         * left<right top<bottom
         */
        int x = (int) downPoint.x;
        // Tests every slot that has a point (the empty slots past the curve's end have none) at its
        // level position from getPointHeight, not at the dragged y in points. The first hit wins and
        // sets num; a miss leaves num unchanged.
        for (int i = 0; i < points.size(); i++) {
            Temperature temperature = temperatures.get(i);
            int w = getPointWidth(i);
            int h = getPointHeight(temperature.temperature, mean);
            // The hit box is one pointBmp size centred on the slot, with strict bounds, so a touch
            // exactly on an edge misses. Example: centre (500, 126) and a 30 px marker accept x
            // truncated to 486..514 and y strictly between 111 and 141.
            if (w - pointBmpWidth / 2 < x && w + pointBmpWidth / 2 > x && h - pointBmpHight / 2 < downPoint.y
                    && h + pointBmpHight / 2 > downPoint.y) {
                num = i;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Returns true for every action so the view keeps receiving MOVE and UP even after a DOWN
        // that hits no point; invalidate runs after every event.
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置起点坐标
                downX = me.getX();
                downY = me.getY();
                // lastY starts at the down position so the first MOVE compares against it.
                lastY = downY;
                point = new PointF(downX, downY);
                /**
                 * 判断点击的点是否是原点
                 */
                isSelected = isInPoint(point);
                if (isSelected) {
                    // 设置原点滑动的时候，scrollview禁止左右滑动
                    editorScroll.setCanMove(false);
                }
                Log.i("ACTION_DOWN", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                if (isSelected) {
                    // Rebuilding points from the edited temperatures replaces the finger's raw y
                    // with the level of the new value, so the dragged marker snaps onto a grid
                    // line.
                    if (canDrag)
                        setPoints(temperatures);
                }
                flagMove = 0;
                isSelected = false;
                //移开后可以左右滑动
                editorScroll.setCanMove(true);
                Log.i("ACTION_UP:", "ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = me.getY();
                if (isSelected) {
                    if (canDrag) {
                        Point selectPoint = points.get(num);
                        selectPoint.y = (int) currentY;
                        // The y is clamped to the band between the 30 level (pointBmpHight/2) and
                        // the 16 level (lineBmpHight + pointBmpHight/2); currentY is clamped too,
                        // so lastY and the step count use the clamped value.
                        if (currentY > lineBmpHight + pointBmpHight / 2)
                            selectPoint.y = (int) (currentY = lineBmpHight + pointBmpHight / 2);
                        if (currentY < pointBmpHight / 2)
                            selectPoint.y = (int) (currentY = pointBmpHight / 2);
                        int flag;
                        // Each time the rounded number of mean steps from downY changes, the
                        // temperature moves by exactly one, capped at 30 going up. Example with
                        // mean 20 and downY 200: y 185 gives round(0.75) = 1, differing from 0, so
                        // 24 becomes 25; y 180 gives 1 again and nothing changes; y 160 gives 2
                        // and the value becomes 26. A jump of several steps in one event still
                        // changes the value by only one.
                        if (lastY > currentY) {
                            // 上滑
                            flag = Math.round((downY - currentY) / mean);
                            if (flag != flagMove) {
                                if (temperatures.get(num).temperature + 1 <= 30)
                                    temperatures.get(num).temperature = temperatures.get(num).temperature + 1;
                            }
                            flagMove = flag;
                        }
                        // Moving down mirrors this, measuring currentY - downY and stopping at 16.
                        if (lastY < currentY) {
                            // 下滑
                            flag = Math.round((currentY - downY) / mean);
                            if (flag != flagMove) {
                                if (temperatures.get(num).temperature - 1 >= 16)
                                    temperatures.get(num).temperature = temperatures.get(num).temperature - 1;
                            }
                            flagMove = flag;
                        }
                        lastY = currentY;
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(231, 239, 242));
        // A new Paint is made on every draw; the three helpers share it and each sets the colour
        // it needs, and their order decides what lies on top: grid, then labels and vertical
        // lines, then the curve.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(20.0f);
        // px2dip is 17 dp in pixels, used as the left offset of each time label and its rounded
        // rectangle from the slot centre.
        int px2dip = DensityUtil.dip2px(context, 17.0f);
        paint.setColor(Color.argb(50, 129, 144, 148));
        // 绘制灰线
        drawHorizontalLine(canvas);
        paint.setColor(Color.rgb(129, 144, 148));
        // 绘制时间和圆角矩形和竖线
        drawTextAndVerticalLine(canvas, px2dip);
        // 线的粗细
        paint.setStrokeWidth(6);
        // 设置画笔绘制颜色
        paint.setColor(Color.rgb(12, 140, 230));
        // 描点画线
        drawPointAndLine(canvas);
    }

    /**
     * 绘制横线：
     *
     * @param canvas
     */
    private void drawHorizontalLine(Canvas canvas) {
        // Draws 15 lines, one per level from 30 at the top to 16 at the bottom, each as wide as
        // the measured view.
        for (int i = 0; i < 15; i++) {
            // The top line is pinned to pointBmpHight/2, matching getPointHeight for 30, rather
            // than lineBmpHight - 14 * mean, because mean is truncated: with lineBmpHight 300,
            // mean is 21 and 14 * 21 is 294, which would sit 6 px low.
            if (i == 0)
                canvas.drawLine(0, pointBmpHight / 2, interval * 48 + downBmpWidth, pointBmpHight / 2, paint);
            else if (i == (15 - 1)) {
                canvas.drawLine(0, lineBmpHight + pointBmpHight / 2,
                        interval * 48 + downBmpWidth, lineBmpHight
                                + pointBmpHight / 2, paint);
            } else {
                canvas.drawLine(0, lineBmpHight - mean * i + pointBmpHight / 2,
                        interval * 48 + downBmpWidth, lineBmpHight - mean * i
                                + pointBmpHight / 2, paint);
            }
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * 绘制点和点之间的连线
     *
     * @param canvas
     */
    private void drawPointAndLine(Canvas canvas) {
        // Each pass draws the segment to the next point, then the selected point's value box, then
        // the marker, so every marker is painted over both segments touching it.
        for (int i = 0; i < points.size(); i++) {
            Point pointStrat = points.get(i);
            if (i + 1 != points.size()) {
                Point pointStop = points.get(i + 1);
                // 设置画笔绘制颜色
                paint.setColor(Color.rgb(12, 140, 230));
                canvas.drawLine(pointStrat.x, pointStrat.y, pointStop.x, pointStop.y,
                        paint);
                // 选中的点上显示温度和时间
                if (i == num) {
                    // The box goes above the point when it fits below the top edge, otherwise
                    // below it. Example: with a 60 px box and a 40 px pressed marker, a point at y
                    // 70 gives 70 - 60 - 20 = -10, so the box is drawn under the point.
                    if (pointStrat.y - pointBoxHight - downBmpHight / 2 > 0) {
                        // 如果坐标x-width/2<0的话
                        if (pointStrat.x - pointBoxWidth / 2 < 0) {
                            // Near the left edge the box is pinned to x 0 and both texts start at
                            // the point's own x.
                            canvas.drawBitmap(pointBox, 0,
                                    pointStrat.y - pointBoxHight - pointBmpHight / 2, paint);
                            // 画出显示温度和时间
                            Temperature temperature = temperatures.get(i);
                            textSize = DensityUtil.dip2px(context, 28);
                            paint.setColor(Color.GRAY);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.temperature + "\u00b0",
                                    pointStrat.x, pointStrat.y - pointBoxHight / 3 * 2,
                                    paint);
                            textSize = DensityUtil.dip2px(context, 14);
                            paint.setColor(Color.WHITE);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.time, pointStrat.x, pointStrat.y
                                    - pointBoxHight / 3, paint);
                        }
                        else {
                            // Centred case: the 28 dp value text is shifted left by textSize/2 +
                            // 10 and the 14 dp time by 1.5 times its size; the value sits two
                            // thirds of the box height above the point, the time one third.
                            canvas.drawBitmap(pointBox, pointStrat.x - pointBoxWidth / 2,
                                    pointStrat.y - pointBoxHight - pointBmpHight / 2, paint);
                            // 画出显示温度和时间
                            Temperature temperature = temperatures.get(i);
                            textSize = DensityUtil.dip2px(context, 28);
                            paint.setColor(Color.GRAY);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.temperature + "\u00b0",
                                    pointStrat.x - textSize / 2 - 10, pointStrat.y
                                            - pointBoxHight / 3 * 2, paint);
                            textSize = DensityUtil.dip2px(context, 14);
                            paint.setColor(Color.WHITE);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.time, pointStrat.x
                                    - textSize - textSize / 2, pointStrat.y - pointBoxHight
                                    / 3, paint);
                        }
                    }
                    if (pointStrat.y - pointBoxHight - downBmpHight / 2 <= 0) {
                        // 如果坐标x-width/2<0的话
                        if (pointStrat.x - pointBoxWidth / 2 < 0) {
                            canvas.drawBitmap(pointBox, 0,
                                    pointStrat.y + pointBmpHight / 2, paint);
                            // 画出显示温度和时间
                            Temperature temperature = temperatures.get(i);
                            textSize = DensityUtil.dip2px(context, 28);
                            paint.setColor(Color.GRAY);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.temperature + "\u00b0",
                                    pointStrat.x, pointStrat.y + pointBoxHight / 3
                                            + pointBmpHight, paint);
                            textSize = DensityUtil.dip2px(context, 14);
                            paint.setColor(Color.WHITE);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.time, pointStrat.x, pointStrat.y
                                    + pointBoxHight / 3 * 2 + pointBmpHight, paint);
                        }
                        else {
                            canvas.drawBitmap(pointBox, pointStrat.x - pointBoxWidth / 2,
                                    pointStrat.y + pointBmpHight / 2, paint);
                            // 画出显示温度和时间
                            Temperature temperature = temperatures.get(i);
                            textSize = DensityUtil.dip2px(context, 28);
                            paint.setColor(Color.GRAY);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.temperature + "\u00b0",
                                    pointStrat.x - textSize / 2 - 10, pointStrat.y
                                            + pointBoxHight / 3 + pointBmpHight, paint);
                            textSize = DensityUtil.dip2px(context, 14);
                            paint.setColor(Color.WHITE);
                            paint.setTextSize(textSize);
                            canvas.drawText(temperature.time, pointStrat.x
                                    - textSize - textSize / 2, pointStrat.y
                                    + pointBoxHight / 3 * 2 + pointBmpHight, paint);
                        }
                    }

                }
                // 绘图点背景图
                if (canDrag) {
                    // With dragging enabled the editable marker is drawn, plus the pressed image
                    // while this point is held; otherwise the default marker.
                    canvas.drawBitmap(pointBmp, pointStrat.x - pointBmpWidth / 2,
                            pointStrat.y - pointBmpHight / 2, paint);
                    // 绘制选中效果
                    if (i == num) {
                        if (isSelected)
                            canvas.drawBitmap(downBmp, pointStrat.x - downBmpWidth / 2,
                                    pointStrat.y - downBmpHight / 2, paint);
                    }
                } else {
                    canvas.drawBitmap(defaultBmp, pointStrat.x - defaultBmpWidth / 2,
                            pointStrat.y - defaultBmpHeight / 2, paint);
                }
            } else {
                // The last point has no right neighbour and no left-edge case, so its box is
                // always centred on it.
                if (i == num) {
                    if (pointStrat.y - pointBoxHight - downBmpHight / 2 > 0) {
                        canvas.drawBitmap(pointBox, pointStrat.x - pointBoxWidth / 2,
                                pointStrat.y - pointBoxHight - pointBmpHight / 2, paint);
                        // 画出显示温度和时间
                        Temperature temperature = temperatures.get(i);
                        textSize = DensityUtil.dip2px(context, 28);
                        paint.setColor(Color.GRAY);
                        paint.setTextSize(textSize);
                        canvas.drawText(temperature.temperature + "\u00b0",
                                pointStrat.x - textSize / 2 - 10, pointStrat.y
                                        - pointBoxHight / 3 * 2, paint);
                        textSize = DensityUtil.dip2px(context, 14);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(textSize);
                        canvas.drawText(temperature.time, pointStrat.x - textSize
                                - textSize / 2, pointStrat.y - pointBoxHight / 3, paint);
                    }
                    if (pointStrat.y - pointBoxHight - downBmpHight / 2 <= 0) {
                        canvas.drawBitmap(pointBox, pointStrat.x - pointBoxWidth / 2,
                                pointStrat.y + pointBmpHight / 2, paint);
                        // 画出显示温度和时间
                        Temperature temperature = temperatures.get(i);
                        textSize = DensityUtil.dip2px(context, 28);
                        paint.setColor(Color.GRAY);
                        paint.setTextSize(textSize);
                        canvas.drawText(temperature.temperature + "\u00b0",
                                pointStrat.x - textSize / 2 - 10, pointStrat.y
                                        + pointBoxHight / 3 + pointBmpHight, paint);
                        textSize = DensityUtil.dip2px(context, 14);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(textSize);
                        canvas.drawText(temperature.time, pointStrat.x - textSize
                                - textSize / 2, pointStrat.y + pointBoxHight / 3 * 2
                                + pointBmpHight, paint);
                    }
                }
                // 绘图点背景图
                if (canDrag) {
                    canvas.drawBitmap(pointBmp, pointStrat.x - pointBmpWidth / 2,
                            pointStrat.y - pointBmpHight / 2, paint);
                    // 绘制选中效果
                    if (i == num & isSelected)
                        canvas.drawBitmap(downBmp, pointStrat.x - downBmpWidth / 2,
                                pointStrat.y - downBmpHight / 2, paint);
                } else {
                    canvas.drawBitmap(defaultBmp, pointStrat.x - defaultBmpWidth / 2,
                            pointStrat.y - defaultBmpHeight / 2, paint);
                }
                break;
            }
        }
    }

    /**
     * 绘制点和线下的时间
     *
     * @param canvas
     * @param px2dip
     */
    private void drawTextAndVerticalLine(Canvas canvas, int px2dip) {
        // Runs over every slot in temperatures, not just those with points, so slots after the
        // curve's end still get a label and vertical line; only the x of getPoint is used here.
        for (int i = 0; i < temperatures.size(); i++) {
            Point pointStrat = getPoint(temperatures.get(i), i);
            paint.setColor(Color.rgb(129, 144, 148));
            paint.setAntiAlias(true);
            // The rounded rectangle is 58 px wide, starting 3 px left of the label's x, with its
            // bottom at lineBmpHight + 2 * defaultBmpWidth and its top 25 px above that.
            RectF rectf = new RectF(pointStrat.x - px2dip - 3, lineBmpHight + defaultBmpWidth
                    * 2 - 25, pointStrat.x - px2dip + 55, lineBmpHight
                    + defaultBmpWidth * 2);
            // The label colour then becomes black for slots holding a temperature and white for
            // slots holding 0.
            canvas.drawRoundRect(rectf, 5, 5, paint);
            // 字体颜色
            if (temperatures.get(i).temperature != 00)
                paint.setColor(Color.BLACK);
            else
                paint.setColor(Color.WHITE);
            if (i + 1 == temperatures.size()) {
                canvas.drawBitmap(bgLine, pointStrat.x - lineBmpWidth / 2,
                        pointBmpHight / 2, paint);
                if (canDrag)
                    canvas.drawText(temperatures.get(i).time, pointStrat.x - px2dip,
                            lineBmpHight + pointBmpHight + DensityUtil.dip2px(context, 5), paint);
                else
                    canvas.drawText(temperatures.get(i).time, pointStrat.x - px2dip,
                            lineBmpHight + defaultBmpWidth * 2 - 5, paint);
            }
            // bgLine hangs from pointBmpHight/2, the 30 level, and spans the line image height
            // down to the 16 level.
            canvas.drawBitmap(bgLine, pointStrat.x - lineBmpWidth / 2,
                    pointBmpHight / 2, paint);
            // The time sits just under the bottom level when dragging is enabled, otherwise 5 px
            // above the bottom of the rounded rectangle.
            if (canDrag)
                canvas.drawText(temperatures.get(i).time, pointStrat.x - px2dip,
                        lineBmpHight + pointBmpHight + DensityUtil.dip2px(context, 5), paint);
            else
                canvas.drawText(temperatures.get(i).time, pointStrat.x - px2dip,
                        lineBmpHight + defaultBmpWidth * 2 - 5, paint);
        }
    }

    /**
     * 宽度为48个时间间隔加上选中点图片的宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width depends only on interval and downBmpWidth, so it is correct only after
        // setWindowsWH has loaded the bitmaps; before that downBmpWidth is 0. Example: interval
        // 160 px gives 48 * 160 = 7680 px plus the pressed-marker width.
        setMeasuredDimension((int) (interval * 48 + downBmpWidth), heightMeasureSpec);
    }

    /**
     * 初始化背景和点的图片 并获得到各自的高度
     */
    public void setImageRes() {
        // dm must already be set, which setWindowsWH ensures. Only the exact screen sizes listed,
        // in either orientation, stretch the line image vertically; 480x854 and any other size
        // keep it as decoded.
        bgLine = BitmapFactory.decodeResource(getResources(), R.drawable.point_line);
        // 按屏幕分辨率缩放背景图
        if ((dm.widthPixels == 480 && dm.heightPixels == 800)
                || (dm.widthPixels == 800 && dm.heightPixels == 480)) {
            float gradientLineScaleOfY = 0.88f;
            bgLine = scaleBmp(bgLine, 1, gradientLineScaleOfY);
            Log.i(TAG, "scaleBmp:480*800");
        }
        if ((dm.widthPixels == 600 && dm.heightPixels == 1024)
                || (dm.widthPixels == 1024 && dm.heightPixels == 600)) {
            float gradientLineScaleOfY = 1.25f;
            bgLine = scaleBmp(bgLine, 1, gradientLineScaleOfY);
            Log.i(TAG, "scaleBmp:600*1024");
        }
        if ((dm.widthPixels == 480 && dm.heightPixels == 854)
                || (dm.widthPixels == 854 && dm.heightPixels == 480)) {
            Log.i(TAG, "scaleBmp:480*854");
        }
        if ((dm.widthPixels == 320 && dm.heightPixels == 480)
                || (dm.widthPixels == 480 && dm.heightPixels == 320)) {
            float gradientLineScaleOfY = 0.75f;
            bgLine = scaleBmp(bgLine, 1, gradientLineScaleOfY);
            Log.i(TAG, "scaleBmp:320*480");
        }
        if ((dm.widthPixels == 720 && dm.heightPixels == 1280)
                || (dm.widthPixels == 1280 && dm.heightPixels == 720)) {
            float gradientLineScaleOfY = 1.18f;
            bgLine = scaleBmp(bgLine, 1, gradientLineScaleOfY);
            Log.i(TAG, "scaleBmp:1280*720");
        }
        // Every scaleBmp call recycles its input, so each field is reassigned to the returned copy
        // and the decoded original is not used again.
        pointBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.point_change);
        pointBmp = scaleBmp(pointBmp, (float) 0.7, (float) 0.7);
        downBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.point_down);
        downBmp = scaleBmp(downBmp, (float) 0.7, (float) 0.7);
        defaultBmp = BitmapFactory.decodeResource(getResources(),R.drawable.point_default);
        // Width and height are read before the 1.2 scale, so these two fields hold the unscaled
        // size, while the sizes read below come from the scaled bitmaps.
        defaultBmpWidth = defaultBmp.getWidth();
        defaultBmpHeight = defaultBmp.getHeight();
        defaultBmp = scaleBmp(defaultBmp, (float) 1.2, (float) 1.2);
        pointBox = BitmapFactory.decodeResource(getResources(),
                R.drawable.point_box);
        pointBox = scaleBmp(pointBox, (float) 0.8, (float) 0.8);
        // These sizes drive all geometry: lineBmpHight sets mean and the level band, the pointBmp
        // size sets the hit box and level offsets, and downBmpWidth sets the left margin and view
        // width.
        lineBmpWidth = bgLine.getWidth();
        lineBmpHight = bgLine.getHeight();
        pointBmpWidth = pointBmp.getWidth();
        pointBmpHight = pointBmp.getHeight();
        downBmpWidth = downBmp.getWidth();
        downBmpHight = downBmp.getHeight();
        pointBoxWidth = pointBox.getWidth();
        pointBoxHight = pointBox.getHeight();
    }

    /**
     * 传递数据
     *
     * @param temperatures 传递数据
     * @param canDrag      功能是否可用
     */
    public void setData(List<Temperature> temperatures, boolean canDrag) {
        // The list is kept by reference and drags write into its Temperature objects, so the
        // caller sees edited values; setWindowsWH must have run, since setPoints derives mean from
        // lineBmpHight.
        this.temperatures = temperatures;
        this.canDrag = canDrag;
        setPoints(temperatures);
    }

    private void setPoints(List<Temperature> temperatures) {
        points = new ArrayList<Point>();
        // 根据背景设置数据
        mean = (int) (lineBmpHight / 14.0f);
        for (int i = 0; i < temperatures.size(); i++) {
            Temperature temperature = temperatures.get(i);
            int x = getPointWidth(i);
            // The first slot with temperature 0 ends the curve; later slots get no point even if
            // they hold values, which keeps points index-aligned with temperatures.
            if ((int) (temperature.temperature) == 0)
                break;
            int y = getPointHeight(temperature.temperature, mean);
            Point point = new Point(x, y);
            points.add(point);
        }
    }

    /**
     * Combines slot x and level y without touching points; it reads the current mean, so setPoints
     * must have run first.
     */
    private Point getPoint(Temperature temperature, int timeNum) {
        int x = getPointWidth(timeNum);
        int y = getPointHeight(temperature.temperature, mean);
        Point point = new Point(x, y);
        return point;
    }

    /**
     * Maps 30 to pointBmpHight/2 and each lower degree one mean further down, reaching
     * lineBmpHight + pointBmpHight/2 for 16; any other value, 0 included, gives 0. Example:
     * lineBmpHight 300, mean 21, pointBmpHight 30 and 25 degrees give 300 - 189 + 15 = 126. The
     * result is also stored in pointHeight.
     */
    private int getPointHeight(int temperature, int mean) {
        pointHeight = 0;
        switch (temperature) {
            case 30:
                pointHeight = (int) (pointBmpHight / 2);
                break;
            case 29:
                pointHeight = (int) (lineBmpHight - mean * 13 + pointBmpHight / 2);
                break;
            case 28:
                pointHeight = (int) (lineBmpHight - mean * 12 + pointBmpHight / 2);
                break;
            case 27:
                pointHeight = (int) (lineBmpHight - mean * 11 + pointBmpHight / 2);
                break;
            case 26:
                pointHeight = (int) (lineBmpHight - mean * 10 + pointBmpHight / 2);
                break;
            case 25:
                pointHeight = (int) (lineBmpHight - mean * 9 + pointBmpHight / 2);
                break;
            case 24:
                pointHeight = (int) (lineBmpHight - mean * 8 + pointBmpHight / 2);
                break;
            case 23:
                pointHeight = (int) (lineBmpHight - mean * 7 + pointBmpHight / 2);
                break;
            case 22:
                pointHeight = (int) (lineBmpHight - mean * 6 + pointBmpHight / 2);
                break;
            case 21:
                pointHeight = (int) (lineBmpHight - mean * 5 + pointBmpHight / 2);
                break;
            case 20:
                pointHeight = (int) (lineBmpHight - mean * 4 + pointBmpHight / 2);
                break;
            case 19:
                pointHeight = (int) (lineBmpHight - mean * 3 + pointBmpHight / 2);
                break;
            case 18:
                pointHeight = (int) (lineBmpHight - mean * 2 + pointBmpHight / 2);
                break;
            case 17:
                pointHeight = (int) (lineBmpHight - mean + pointBmpHight / 2);
                break;
            case 16:
                pointHeight = (int) (lineBmpHight + pointBmpHight / 2);
                break;
            default:
                break;
        }
        return pointHeight;

    }

    /**
     * Slot centres start half a pressed-marker width from the left edge so that image fits: with
     * downBmpWidth 40 and interval 160, slot 3 is at 20 + 480 = 500. The result is also stored in
     * pointWidth.
     */
    private int getPointWidth(int timeNum) {
        pointWidth = (int) (downBmpWidth / 2 + interval * timeNum);
        return pointWidth;
    }

    /**
     * Needed before any touch: onTouch turns the container's scrolling off while a point is held
     * and back on at every release.
     */
    public void setScroll(HorizontalScrollViewCustom editorScroll) {
        this.editorScroll = editorScroll;
    }

    /**
     * Builds a new bitmap from the whole source through a scale matrix and recycles the source, so
     * callers must replace their reference with the result.
     */
    public Bitmap scaleBmp(Bitmap bitmap, float scaleX, float scaleY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaleBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
        bitmap.recycle();
        return scaleBmp;
    }

    /**
     * Setup entry point: stores the display metrics, then loads and scales all bitmaps through
     * setImageRes; call it before setData.
     */
    public void setWindowsWH(DisplayMetrics dmx) {
        dm = dmx;
        Log.i(TAG, "dm:x" + dm.widthPixels + "dm:y" + dm.heightPixels);
        setImageRes();
    }

}
