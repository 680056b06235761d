/*
 * Bar chart of EnergyItem values, made of a Y axis with dashed gridlines and four value labels, an
 * X axis with one tick and bar per unit, an optional red average line with a marker bitmap, and
 * two unit labels. setData must run before the first draw, because it supplies the items, the tick
 * count and the maximum rounded up to a multiple of four. Each onDraw resets the paint and calls
 * canvasStrY, then canvasStrX, then canvasXY. canvasStrY must go first because it computes
 * densityY, which scales the bars.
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
import com.galdarix.internet.conditioner.v2.app.common.UnitTransformUtil;
import com.itotem.loghandler.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class EnergyChartView extends View{
	/**X轴单位*/
	private String mUnitX;
	/**X轴单位个数：天、月、小时*/
	private int mSumUnitX;
	private static final float SPACING = 35;//坐标轴边距
	private static final float SAMLLSPACING = 10;//间距
	private static final float WEIGHT = 20;//底部宽
	
	/**
	 * Pixels per Y step, recomputed on each draw; 40 steps lie between the top gridline at y 55
	 * and the axis.
	 */
	private float densityY;
	/**X轴所在高度*/
	private static float Height = 400;
	private Bitmap averageImage;//平均线标识
	/**能耗集合*/
	private ArrayList<EnergyItem> energyItems;
	/**最大能耗数值*/
	private int maxValue;
	/**平均值*/
	private float mAveValue;
	/**上下文*/
	private Context mContext;
	/**画笔*/
	private Paint paint;
	/**屏幕宽度的像素*/
	private int screenWidth;
	/**屏幕的高度*/
	private int screenHeight;
	public EnergyChartView(Context context) {
		super(context);
		this.mContext = context;
		getScreenSize();
	}

	public EnergyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		getScreenSize();
	}

	public EnergyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		getScreenSize();
	}
	protected void onDraw(Canvas canvas) {	
		// The paint is rebuilt each frame because the later steps leave it gray, 1 px wide and at
		// text size 18.
		intiPaint();
		canvas.drawColor(Color.TRANSPARENT);
		initDraw(canvas);
		
	}
	/**
	 * 测量view尺寸
	 */
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// Height is fixed at 460 px, or 330 once getScreenSize has lowered the axis height to 300;
		// only the width follows the parent's spec.
		int h = 460;
		if (Height == 300) {
			h = 330;
		}
		int w = measureWidth(widthMeasureSpec);
		setMeasuredDimension(w, h); 
	} 

	/**
	 * @param measureSpec
	 * @return 控件的宽度
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int defaultWidth = 480;		
		if (specMode == MeasureSpec.EXACTLY) { 
			defaultWidth = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			defaultWidth = Math.min(defaultWidth, specSize);
		}

		return defaultWidth;
	}

	
	/**
	 * 初始化画笔属性
	 */
	private void intiPaint(){
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setTextSize(14.0f);
	}
	/**
	 * 画图
	 */
	private void initDraw(Canvas canvas){
		//画y坐标
		canvasStrY(canvas, 40, maxValue);
		//画x坐标
		canvasStrX(canvas, mSumUnitX);
		//画x、y轴线
		canvasXY(canvas,mUnitX,getResources().getString(R.string.string_degree));
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		/**右侧灰色竖线*/
		canvas.drawLine(screenWidth-35,55,screenWidth-35,Height,paint);	
	}
	
	/**
	 * 接收能耗数据
	 * @param energys 能耗数据
	 * @param aveValue 平均值
	 * @param unitX X轴单位
	 */
	public void setData(ArrayList<EnergyItem> energys,float aveValue,String unitX){
		this.energyItems = energys;
		this.mAveValue = aveValue;
		this.mUnitX = unitX;
		// The unit sets the tick count: the day unit uses the current month's length, the hour
		// unit 24, and the dotted day or month unit the list size; any other unit keeps the
		// previous count. For the first two, energys needs at least that many items, because
		// canvasStrX reads one item per tick.
		if (mUnitX.equals(getResources().getString(R.string.string_day))) {
			mSumUnitX = getCurrentMonthLastDay();
		}else if (mUnitX.equals(getResources().getString(R.string.string_time))) {
			mSumUnitX = 24;
		}else if (mUnitX.equals(getResources().getString(R.string.string_day)+".") ||mUnitX.equals(getResources().getString(R.string.string_month))) {
			mSumUnitX = energys.size();
		}
		EnergyItemComparator energyItemComparator =   new EnergyItemComparator();  
		// Collections.max throws NoSuchElementException on an empty list, so at least one item is
		// required.
		EnergyItem maxstu = Collections.max(energyItems, energyItemComparator);
		// Rounds up to a whole number, and the loop rounds up to a multiple of 4 so the four Y labels are
		// whole numbers: 13.7 gives 14, then 16.
		maxValue = (int)Math.ceil(maxstu.value);
		 // A maximum of 0 stays 0 here; the drawing methods substitute 4, and canvasStrX writes
		 // that 4 back to the field until setData runs again.
		 while(maxValue%4 !=0){
			 maxValue++;
		 }
	}

	/**
	 * 画坐标轴
	 * @param canvas
	 */
	private void canvasXY(Canvas canvas, String x, String y){			
		/**画表轴***/
		float[] pts2 = {SPACING, SPACING, SPACING,/**从左上角画线**/
						Height, SPACING,/**至左下角**/
						Height,SPACING,/**x轴**/
						screenWidth-SPACING, Height};/**至右下角**/
		// drawLines reads four floats per segment, giving the Y axis from (35,35) down to
		// (35,Height), then the X axis from there to screenWidth-35.
		canvas.drawLines(pts2, paint);
		paint.setTextSize(18);
		canvas.drawText(y, 25, 25, paint);
		averageImage = BitmapFactory.decodeResource(getResources(), R.drawable.red_ave);
		if (averageImage != null) {		
			canvas.drawText(x, screenWidth-SPACING +averageImage.getWidth()-UnitTransformUtil.dip2px(mContext, SAMLLSPACING), Height, paint);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("ResourceAsColor") 
	private void canvasStrX(Canvas canvas, int num){
		/**X轴灰色柱状线*/
	   Paint rectPaint = new Paint(); 
	   rectPaint.setColor(Color.LTGRAY);
	   rectPaint.setAntiAlias(true);
	   rectPaint.setStrokeWidth(2);
	   
	   /**X轴蓝色柱状线*/
	   Paint rectPaintOther = new Paint();
	   rectPaintOther.setColor(mContext.getResources().getColor(R.color.chart_blue));
	   rectPaintOther.setAntiAlias(true);
	   rectPaintOther.setStrokeWidth(2);
	    // Splits the usable width into num-1 gaps (one when num is 1): 1080px wide with 31 days gives (1080-70-20)/30
	    // = 33. densityY used below is set by canvasStrY, which initDraw calls first.
	    float densityX = (screenWidth-SPACING*2-WEIGHT)/(num > 1 ? num-1 : 1);
	    Log.i("zzz", "mUnitX = "+mUnitX);
	    Log.i("zzz", "densityX = "+densityX);
			for(int i = 0;i<num;i++){	
				// The first bar sits at 45 px and each next one densityX further on; a bar spans
				// X-4 to X+5 and rises value*40*densityY/maxValue, so a value equal to maxValue
				// reaches the top gridline.
				float X =SPACING+WEIGHT/2+i*densityX;
				   canvas.drawLine(X, Height-4, X, Height, paint);					
					// Every fifth tick gets its 1-based number: ticks 0, 5 and 10 read 1, 6 and
					// 11.
					if (i%5 ==0) {
						 canvas.drawText((i+1)+"", X-8, Height+13, paint);
					}
					if (mUnitX.equals(getResources().getString(R.string.string_day))) {	
						if (maxValue == 0) {
							maxValue = 4;
						}
						if (energyItems.get(i).value > 0) {
							// Tick index i is day i+1, so today's bar is at getNowDay()-1, and it
							// turns blue only when its value is positive.
							if (i == (getNowDay()-1)) {
								   canvas.drawRect(X-4,Height-energyItems.get(i).value*40*densityY/maxValue,X+WEIGHT/4,Height, rectPaintOther);	
							}else {
								   canvas.drawRect(X-4,Height-energyItems.get(i).value*40*densityY/maxValue,X+WEIGHT/4,Height, rectPaint);
							}
						} else {
							canvas.drawRect(X-4,Height-energyItems.get(i).value*40*densityY/maxValue,X+WEIGHT/4,Height, rectPaint);
						}
					}else if (mUnitX.equals(getResources().getString(R.string.string_time)) || mUnitX.equals(getResources().getString(R.string.string_day)+".")||mUnitX.equals(getResources().getString(R.string.string_month))) {
						if (maxValue == 0) {
							maxValue = 4;
						}
						   canvas.drawRect(X-4,Height-energyItems.get(i).value*40*densityY/maxValue,X+WEIGHT/4,Height, rectPaint);	
					}
		}
	}
	
	private void canvasStrY(Canvas canvas, int num, int maxValue){
		 // With Height 400 each step is (400-20-35)/40 = 8.625 px, so the 40 steps span 345 px
		 // from y 55 to the axis.
		 densityY = (Height-WEIGHT-SPACING)/num;
		 /**虚线画笔*/
		 Paint dashPaint=new Paint();
		 dashPaint.setStyle(Paint.Style.STROKE);
		 dashPaint.setColor(Color.GRAY);
		 dashPaint.setAlpha(80);
		 Path path = new Path();
		 PathEffect effects = new DashPathEffect(new float[]{3,3,3,3},3);
		 dashPaint.setPathEffect(effects);
		 for(int i =0;i<num;i++){
			 float Y = SPACING+WEIGHT+densityY*i;
			 // Every step gets a 4 px tick, every tenth a 12 px tick with a label and a dashed
			 // gridline, and every other fifth an 8 px tick.
			 canvas.drawLine(35, Y, 39, Y, paint);
			 //y轴
			 if (i%10 ==0) {
				 canvas.drawLine(35, Y, 47, Y, paint);
				 if (maxValue == 0) {
					maxValue = 4;
				}
				 // Labels fall by quarters of the maximum: with maxValue 16, steps 0, 10, 20 and
				 // 30 read 16, 12, 8 and 4, and the axis itself gets no label.
				 canvas.drawText(String.valueOf(maxValue-(i/10)*maxValue/4), 15, Y, paint);	
				 //灰色虚线
				 path.moveTo(47, Y);
				 path.lineTo(screenWidth-SPACING, Y);
				 canvas.drawPath(path, dashPaint);
			 }
			 if (i%5 ==0&&i%10!=0) {
				 canvas.drawLine(35, Y, 43, Y, paint);	
			}
		 }
		 /**平均线*/
		 if(mAveValue !=0){
			 Paint avePaint= new Paint();
			 avePaint.setStyle(Paint.Style.STROKE);
			 avePaint.setColor(Color.RED);
			 // Uses the bar scale: Height 400, maxValue 16 and average 8 give 400 - 40*8*8.625/16
			 // = 227.5; an average of 0 draws no line.
			 float aveY = Height-(40*mAveValue*densityY)/maxValue;
				 canvas.drawLine(35, aveY, screenWidth-35, aveY, avePaint);
				 // Decoded here because canvasXY, which also loads the bitmap, runs only after
				 // this method on the first draw.
				 if (averageImage == null) {
						averageImage = BitmapFactory.decodeResource(getResources(), R.drawable.red_ave);
				}
				canvas.drawBitmap(averageImage,screenWidth-35,aveY-10, avePaint);		 
		 }
	}
	
	 /**
	 * 获取屏幕的高度和宽度
	 */
	private void getScreenSize(){
		 DisplayMetrics dm = new DisplayMetrics();//获取手机尺寸
		 dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		 screenWidth = dm.widthPixels;
		 screenHeight = dm.heightPixels;
		 // Height is static, so this change applies to every instance and also switches onMeasure
		 // to 330 px.
		 if (screenHeight < 900) {
			Height = 300;
		}
		 Log.i("zzz", "screenWidth = "+screenWidth);
		 Log.i("zzz", "screenHeight = "+screenHeight);
	 }
	/**
	 * 获取本月最大的天数
	 * @return 
	 */
	 private int getCurrentMonthLastDay(){
        Calendar a = Calendar.getInstance();  
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天   
        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是本月最后一天  
        int maxDate = a.get(Calendar.DATE);  
        return maxDate;
	}
	 /**
	  * 获取当天的时间（天）
	  * @return 
	  */
	 private int getNowDay(){
		 Calendar a = Calendar.getInstance(); 
		 return a.get(Calendar.DATE);
	 }
	class EnergyItemComparator implements Comparator<EnergyItem> {
	        @Override  
	        public int compare(EnergyItem lhs, EnergyItem rhs) {  
	            return lhs.value < rhs.value ? -1 : (lhs.value == rhs.value ? 0 : 1);    
	        }  
	 }  
}
