/*
 * Draws a temperature curve as line segments joined by marker bitmaps, between two guide lines
 * labelled with the highest and lowest value. setData must run before drawing: it picks the plot
 * size from a few exact screen resolutions, loads and shrinks the marker, and computes the range.
 * Each onDraw maps every temperature to a point through initPoint. When type is 1 and a time
 * matches setExecutivePoint, the segments before that point get a highlight color and the rest are
 * gray.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.itotem.loghandler.Log;

import java.util.ArrayList;
import java.util.List;

public class SleepShopLine extends View {

	private static final int SPACE_HEIGHT=20;
	private static final int SPACE_WIDTH=40;
	private static final String TAG=null;
	
	private int height;
	private int width;
	private DisplayMetrics dm;
	private Context context;
	private List<Temperature> temperatures;
	private int maxTemperature;
	private int minTemperature;
	private int space;
	private int type=0;
	private Bitmap defaultBmp ;
	private int defaultBmpWidth;
	private int defaultBmpHeight;
	private ArrayList<Point> points;
	private int exePoint=-1; 
	private String exeTime;

	public SleepShopLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SleepShopLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SleepShopLine(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context=context;
	}

	public void setData(List<Temperature> temperatures,DisplayMetrics dm){
		this.temperatures=temperatures;
		this.dm=dm;
		this.height=80;
		this.width=490;
		// Exact resolutions, in either orientation, override the default 80 by 490 plot; any other
		// screen keeps the default.
		if((dm.widthPixels==320&&dm.heightPixels==480)||(dm.widthPixels==480&&dm.heightPixels==320)){
			this.height=60;
			this.width=350;
			Log.d(TAG,"320*480");
		}
		if((dm.widthPixels==1024&&dm.heightPixels==600)||(dm.widthPixels==600&&dm.heightPixels==1024)){
			this.height=60;
			this.width=630;
			Log.d(TAG,"1024*600");
		}
		if((dm.widthPixels==1184&&dm.heightPixels==720)||(dm.widthPixels==720&&dm.heightPixels==1184)){
			this.height=90;
			this.width=730;
			Log.d(TAG,"1024*600");
		}
		if((dm.widthPixels==720&&dm.heightPixels==1280)||(dm.widthPixels==1280&&dm.heightPixels==720)){
			this.height=90;
			this.width=730;
			Log.d(TAG,"1024*600");
			Log.i(TAG, "scaleBmp:1280*720");
		}
		defaultBmp=BitmapFactory.decodeResource(getResources(),R.drawable.point_default);
		defaultBmp=scaleBmp(defaultBmp,0.7f,0.7f);
		defaultBmpWidth=defaultBmp.getWidth();
		defaultBmpHeight=defaultBmp.getHeight();
		initMaxAndMin(temperatures);
	}

	private void initMaxAndMin(List<Temperature> temperatures){
		// The seeds keep max at least 16 and min at most 30. Readings all equal to 22 still give
		// max = min = 22 and a range of 0, which initPoint handles.
		maxTemperature=16;
		minTemperature=30;
		for (int i = 0; i < temperatures.size(); i++) {
			Temperature temperature=temperatures.get(i);
			maxTemperature=Math.max(maxTemperature, temperature.temperature.intValue());
			minTemperature=Math.min(minTemperature, temperature.temperature.intValue());
		}
		space=maxTemperature-minTemperature;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(20f);
		paint.setColor(Color.rgb(169, 174, 177));
		canvas.drawText(maxTemperature+"°", 15, 30, paint);
		canvas.drawText(minTemperature+"°", 15, height+10, paint);

		paint.setColor(Color.argb(80, 169, 174, 177));
		// The top line at y=25 stands for maxTemperature and the bottom line at height+5 for
		// minTemperature; initPoint scales points between them.
		canvas.drawLine(50, 25, width-80, 25, paint);
		canvas.drawLine(50, height+5, width-80, height+5, paint);

		initPoint();
		
		if(type==0){
			paint.setColor(Color.rgb(117, 117, 117));
		}
		if(type==1&&exePoint!=-1){
			paint.setColor(Color.rgb(221, 34, 146));
		}else{
			paint.setColor(Color.rgb(117, 117, 117));
		}

		paint.setStrokeWidth(3f);
		for (int i = 0; i < points.size(); i++) {
			Point pointAfter=points.get(i);
			// The last point has no following segment, so only its marker is drawn, centred on the
			// point.
			if(i+1==points.size()){
				canvas.drawBitmap(defaultBmp, pointAfter.x+SPACE_WIDTH+10-defaultBmpWidth/2, (pointAfter.y+SPACE_HEIGHT+5-defaultBmpHeight/2)+1, paint);
				break;
			}
			Point pointBefore=points.get(i+1);
			// Switching to gray at the matched index leaves only the segments before the executive
			// point highlighted.
			if(type==1&&exePoint==i){
				paint.setColor(Color.rgb(117, 117, 117));
			}
			canvas.drawLine(pointAfter.x+SPACE_WIDTH+10, pointAfter.y+SPACE_HEIGHT+5, pointBefore.x+SPACE_WIDTH+10, pointBefore.y+SPACE_HEIGHT+5, paint);
			canvas.drawBitmap(defaultBmp, pointAfter.x+SPACE_WIDTH+10-defaultBmpWidth/2, (pointAfter.y+SPACE_HEIGHT+5-defaultBmpHeight/2)+1, paint);
		}
	}

	private void initPoint(){
		points =new ArrayList<Point>();
		int size=temperatures.size();
		// Pixel gap between the two guide lines; once is the pixels per degree, found by integer
		// division.
		int spaceHeight=height+5-25;
		int spaceWidth=width-80-10;
		int once=0;    
		if (space!=0) {
			once=spaceHeight/space;
		}else{
			once=spaceHeight;
		}
		// An empty list has no points, so the width per point is left at 0.
		int pointWidth=size==0?0:spaceWidth/size;
		exePoint=-1;
		// Example: height 80 gives 60 pixels; readings 20 to 26 give once = 10, so 23 has mean 3
		// and y 30, drawn at 55. The value 26 lands on the top line at 25 and 20 on the bottom
		// line at 85. Width 490 with 8 points gives 50 pixels each.
		for (int i = 0; i < temperatures.size(); i++) {
			Temperature temperature=temperatures.get(i);
			int mean=maxTemperature-temperature.temperature.intValue();
			// Each match overwrites exePoint, so the last item with that time wins; a null exeTime
			// matches nothing and leaves -1.
			if(temperature.time.equals(exeTime)){
				exePoint=i;
			}

			Point point =null;
			if (mean<=0) {
				point=new Point(pointWidth*i,once*mean);  
			}else{
				point=new Point(pointWidth*i,once*mean);
			}
			points.add(point);
		}
	}

	public void setType(int type){
		this.type=type;
	}

	/**
	 * Recycles the source bitmap, so callers must not use it afterwards; setData passes 0.7 to
	 * shrink the marker to 70 percent.
	 */
	public Bitmap scaleBmp(Bitmap bitmap,float scaleX,float scaleY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap scaleBmp = Bitmap.createBitmap(bitmap,0,0, width, height, matrix, false);
		bitmap.recycle();
		return scaleBmp;
	}

	public void setExecutivePoint(String exeTime){
		this.exeTime=exeTime;
	}

}
