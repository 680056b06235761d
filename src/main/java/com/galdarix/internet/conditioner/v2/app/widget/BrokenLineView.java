/*
 * Draws one broken-line chart series onto a canvas that another view supplies; the class is a
 * helper and not itself a View. The owner must call onLayout, to give the height and the x
 * position of each point, and setData before onDraw. onDraw first draws tempData in a transparent
 * colour and then data in a colour chosen by lineType. Each value becomes a ring, and neighbouring
 * rings are joined by segments trimmed to start at the ring edges.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.BrokenLineBean;

public class BrokenLineView {

	private BrokenLineBean mLine = null;
	private float mHeight = 0f;
	private Paint mPaint = null;
	private Context mContext = null;
	private int mRadius = -1;
	/**
	 * Null until onLayout runs, so onDraw before onLayout throws.
	 */
	private float mPointXs[] = null;

	public BrokenLineView(Context context) {
		this.mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mRadius = mContext.getResources().getDimensionPixelSize(
				R.dimen.shadow_size);
	}

	public void setData(BrokenLineBean line) {
		mLine = line;
	}

	public void onDraw(Canvas canvas) {
		drawLineTemp(canvas, mLine);
		drawLine(canvas, mLine);
	}

	private void drawLine(Canvas canvas, BrokenLineBean line) {
		// 初始化间距和颜色
		int max = 0;
		// Types 1 and 3 scale values against 100 and type 2 against 40; any other type leaves max
		// at 0 and nothing is drawn.
		if (1 == line.lineType) {
			max = 100;
			mPaint.setColor(mContext.getResources().getColor(R.color.grey));
		} else if (2 == line.lineType) {
			max = 40;
			mPaint.setColor(mContext.getResources().getColor(R.color.haier_color9));
		} else if (3 == line.lineType){
			max = 100;
			mPaint.setColor(mContext.getResources().getColor(R.color.purple));
		}
		if (max <= 0) {
			return;
		}
		mPaint.setStrokeWidth(1);
		// 画边
		float tempX = 0, tempY = 0;
		int tempLength = 0;
		// Only min(point positions, values) points are drawn, so extra values or extra positions
		// are ignored.
		if (mPointXs.length >= line.data.length) {
			tempLength = line.data.length;
		} else {
			tempLength = mPointXs.length;
		}
		for (int i = 0; i < tempLength; i++) {
			float x = mPointXs[i];
			// For example, a height of 200 with type 2 and value 10 gives y = 200 - 200*10/40 =
			// 150.
			float y = mHeight - mHeight * line.data[i] / max;
			// 0.1111F 表示无数据
			if(line.data[i] != 0.1111F){
				drawPoint(canvas, x, y, mPaint);
			}
			// A segment is skipped when either end is the no-data marker, which leaves a gap in
			// the line.
			if (i > 0 && line.data[i-1] != 0.1111F && line.data[i] != 0.1111F) {
				float[] offf = getOffset(tempX, tempY, x, y, 4 + mRadius);
				canvas.drawLine((tempX + offf[0]), tempY + offf[1],
						(x - offf[0]), y - offf[1], mPaint);
			}
			tempX = x;
			tempY = y;
		}
	}

	private void drawLineTemp(Canvas canvas, BrokenLineBean line) {
		// 初始化间距和颜色
		int max = 0;
		if (1 == line.lineType) {
			max = 100;
			mPaint.setColor(mContext.getResources().getColor(R.color.transparent));
		} else if (2 == line.lineType) {
			max = 40;
			mPaint.setColor(mContext.getResources().getColor(R.color.transparent));
		} else if (3 == line.lineType){
			max = 100;
			mPaint.setColor(mContext.getResources().getColor(R.color.transparent));
		}
		if (max <= 0) {
			return;
		}
		mPaint.setStrokeWidth(1);
		// 画边
		float tempX = 0, tempY = 0;
		int tempLength = 0;
		if (mPointXs.length >= line.tempData.length) {
			tempLength = line.tempData.length;
		} else {
			tempLength = mPointXs.length;
		}
		for (int i = 0; i < tempLength; i++) {
			float x = mPointXs[i];
			float y = mHeight - mHeight * line.tempData[i] / max;
			// Unlike drawLine, this draws every value with no check for the no-data marker.
			drawPoint(canvas, x, y, mPaint);
			if (i != 0) {
				float[] offf = getOffset(tempX, tempY, x, y, 4 + mRadius);
				canvas.drawLine((tempX + offf[0]), tempY + offf[1],
						(x - offf[0]), y - offf[1], mPaint);
			}
			tempX = x;
			tempY = y;
		}
	}

	public void onLayout(int height, float[] pointXs) {
		mHeight = height;
		mPointXs = pointXs;
	}

	// 画点
	private void drawPoint(Canvas canvas, float cx, float cy, Paint paint) {
		// These style and width changes stay on the shared paint, so later segments also use width
		// 4.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawCircle(cx, cy, mRadius, paint);
	}

	// 计算间距
	private float[] getOffset(float x, float y, float x1, float y1, float radiu) {
		float kk[] = new float[2];
		// Returns the x and y parts of a length radiu along the segment, for trimming both ends.
		// From (0,0) to (30,40) with radiu 10, k is 4/3, which gives 6 and +8, so the segment runs
		// from (6,8) to (24,32). The x part is always positive, which fits only when the points
		// run from left to right.
		float k = Math.abs((y1 - y) / (x1 - x));
		kk[0] = (float) Math.sqrt(radiu * radiu / (k * k + 1));
		if (y1 > y) {
			kk[1] = (float) Math.sqrt(radiu * radiu * k * k / (k * k + 1));
		} else {
			kk[1] = -(float) Math.sqrt(radiu * radiu * k * k / (k * k + 1));
		}
		return kk;
	}

	public int getValueRadiu() {
		return mRadius;
	}
}
