/*
 * Draws an energy bar chart with a dashed-grid Y scale, date labels and an optional red average
 * line with its icon. Constructors read the display size, which may shrink the shared plot height.
 * setData must run before the first draw, since drawing reads the item list and the rounded
 * maximum. Each onDraw rebuilds the white paint and draws the Y scale first, because that step
 * sets the vertical scale the bars use.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewEnergyChartView extends View {
	private Context mContext;
	private Paint paint;
	private Bitmap averageImage;
	private ArrayList<EnergyItem> energyItems;
	private float mAveValue;
	private int maxValue;
	private static final float SPACING = 35f;// 实线左右边界与ICONTROLLER边距间隔
	private static final float SAMLLSPACING = 10f;
	private static final float WEIGHT = 20f;// 柱状图的宽/2
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static, so all instances share it; getScreenSize lowers it to 300 for screens under 900
	 * pixels tall. It is the Y coordinate of the X axis.
	 */
	private static float Height = 400;// 图的Y轴长度
	/**
	 * Pixels per Y tick step, set by canvasStrY and read by canvasStrX.
	 */
	private float densityY;   
	private String mUnitX;// X轴单位
	public NewEnergyChartView(Context context) {
		super(context);
		mContext = context;
		getScreenSize();
	}
	public NewEnergyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getScreenSize();
	}
	public NewEnergyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		getScreenSize();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		intiPaint();
		canvas.drawColor(Color.TRANSPARENT);
		initDraw(canvas);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize;
		// Leaves 30 or 60 pixels below the plot for the date labels under the X axis.
		if (Height == 300) {
			heightSize = 330;
		} else {
			heightSize = 460;
		}
		int widthMeasure = measureWidth(widthMeasureSpec);
		setMeasuredDimension(widthMeasure, heightSize);
	}
	/**
	 * Width is 480 when unconstrained, capped at 480 under AT_MOST, and the parent size only when
	 * EXACTLY.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int widthSize = 480;
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			widthSize = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			widthSize = Math.min(widthSize, size);
		}
		return widthSize;
	}
	// 初始化画笔
	private void intiPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2); // 线宽
		paint.setTextSize(14);
	}
	private void initDraw(Canvas canvas) {
		canvasStrY(canvas, 40, maxValue);
		canvasStrX(canvas);
		canvasXY(canvas, mUnitX,
				getResources().getString(R.string.string_degree));
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		canvas.drawLine(screenWidth - SPACING, SPACING + 20,
				screenWidth - SPACING, Height, paint);
	}
	public void setData(ArrayList<EnergyItem> energys, float aveValue,
			String unitX) {
		energyItems = energys;
		mAveValue = aveValue;
		mUnitX = unitX;
		EnergyItemComparator energyItemComparator = new EnergyItemComparator();
		// Collections.max throws on an empty list, so at least one item is needed. Example: a
		// largest value of 13.7 truncates to 13, and the loop raises it to 16, giving labels 16,
		// 12, 8, 4.
		EnergyItem maxstu = Collections.max(energyItems,
				energyItemComparator);
		maxValue = (int) maxstu.value;
		if (maxValue == 0) {
			maxValue = 4;
		}
		while (maxValue % 4 != 0) {
			maxValue++;
		}
	}
	private void canvasXY(Canvas canvas, String unitX, String unitY) {
		float[] pts = { SPACING, SPACING, SPACING, Height, SPACING, Height,
				screenWidth - SPACING, Height };
		canvas.drawLines(pts, paint);
		paint.setTextSize(18);
		canvas.drawText(unitY, 25, 25, paint);
		averageImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.red_ave);
		canvas.drawText(unitX, screenWidth - SPACING + averageImage.getWidth(),
				Height, paint);
	}
	/*
	 * Description: 画X轴的刻度线和柱状图。
	 * 所有要画的刻度线要在Paint对象paint中书写
	 */
	@SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void canvasStrX(Canvas canvas) {
		Paint brush = new Paint();
		brush.setColor(Color.LTGRAY);
		brush.setAntiAlias(true);
		brush.setStrokeWidth(2); // 线宽
		Paint rect = new Paint();
		rect.setColor(mContext.getResources().getColor(R.color.chart_blue));
		rect.setAntiAlias(true);
		rect.setStrokeWidth(2); // 线宽
		int size = energyItems.size();// 刻度值的个数
		float densityX;// X轴刻度值大致所占的长度
		// Fewer than ten items get 70 extra pixels of margin. Example: width 720 and 7 items give
		// (720-140-20)/6 = 93.3 pixels between bars; one item divides by 1, not 0.
		if (size < 10) {
			densityX = (screenWidth - 4 * SPACING - 20) / Math.max(size - 1, 1);
		} else {
			densityX = (screenWidth - 2 * SPACING - 20) / Math.max(size - 1, 1);
		}
		for (int i = 0; i < size; i++) {
			float X = 45 + i * densityX;// X轴刻度点的X坐标

			canvas.drawLine(X, Height - 4, X, Height, paint);// 画X轴刻度线
			if (size < 13) {
				// Short series show only the text after the last '-'; with no '-', lastIndexOf
				// gives -1 and the whole date is used.
				int loction = energyItems.get(i).date.lastIndexOf("-") + 1;// -的位置
				String time = energyItems.get(i).date.substring(loction);// 分割字符串
				canvas.drawText(time, X - 8, Height + 13, paint);
			} else if (i % 5 == 0 || i == size - 1) {
				canvas.drawText(energyItems.get(i).date, X - 8, Height + 13,
						paint);
			}

			// Uses the same scale as the Y labels. With Height 400, densityY is 8.625, and
			// 40*densityY spans the 345 pixels from the top tick to the axis. So value 12 of
			// maxValue 16 reaches 400-258.75 = 141.25, the Y of the '12' label.
			canvas.drawRect(X - WEIGHT / 5, Height - energyItems.get(i).value
					* 40 * densityY / maxValue, X + WEIGHT / 4, Height, rect); // 画柱状图
		}
	}
	/*
	 * Description:画Y轴的刻度，画刻度点线，画刻度值
	 */
	private void canvasStrY(Canvas canvas, int num, int maxValue) {
		// Y轴缩放倍数，值代表Y轴空间所占的距离
		densityY = (Height - WEIGHT - SPACING) / num;
		Paint brush = new Paint();
		brush.setStyle(Paint.Style.STROKE);
		brush.setColor(Color.GRAY);
		brush.setAlpha(80);
		Path path = new Path();
		PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
		brush.setPathEffect(effects);
		// Forty steps from y=55: every tenth gets a long tick, a label and a dashed grid line,
		// every other fifth gets a medium tick, and the rest get a short one.
		for (int i = 0; i < num; i++) {
			float Y = SPACING + 20 + i * densityY;// Y轴刻度的Y坐标
			canvas.drawLine(SPACING, Y, SPACING + 4, Y, paint);
			if (i % 10 == 0) {
				canvas.drawLine(SPACING, Y, SPACING + 12, Y, paint);
				if (maxValue == 0) {
					maxValue = 4;
				}
				// i/10 is integer division, so the labels step down by a quarter of maxValue.
				canvas.drawText(String.valueOf(maxValue - i / 10 * maxValue / 4), 15, Y, paint);
				path.moveTo(SPACING + 12, Y);
				path.lineTo(screenWidth - SPACING, Y);
				canvas.drawPath(path, brush);
			}
			if (i % 5 == 0 && i % 10 != 0) {
				canvas.drawLine(SPACING, Y, SPACING + 8, Y, paint);
			}
		}
		if (mAveValue != 0) {// 如果当前有平均线
			Paint average = new Paint();
			average.setStyle(Paint.Style.STROKE);
			average.setColor(Color.RED);
			// Uses the same scale as the bars, so the line sits where a bar of mAveValue would
			// end.
			float aveY = Height - 40 * mAveValue * densityY / maxValue;
			canvas.drawLine(SPACING, aveY, screenWidth - SPACING, aveY, average);
			// 平均线图标在首次绘制时尚未加载
			if (averageImage == null) {
				averageImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.red_ave);
			}
			canvas.drawBitmap(averageImage, screenWidth - SPACING, aveY - 10,
					average);
		}
	}
	/**
	 * 得到屏幕的大小
	 */
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels; 
		screenHeight = dm.heightPixels;
		if (screenHeight < 900) {
			Height = 300;
		}
	}
	class EnergyItemComparator implements Comparator<EnergyItem> {
		@Override
		public int compare(EnergyItem lhs, EnergyItem rhs) {
			return lhs.value < rhs.value ? -1 : lhs.value == rhs.value ? 0 : 1;
		}
	}
}
