/*
 * Draws item values as a line chart and lets a finger pick one point, which is then written into
 * caller-supplied text views. Setters that change what the chart shows set mDirty. onDraw then
 * repaints the cached bitmap once through drawChart and copies it to the screen each frame. The
 * red selection marker is drawn over that copy, so moving the selection only needs invalidate().
 * onTouchEvent and setDown change mSelected and call showSelection, which fills the text views and
 * hides or shows the title layout.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Energy curve: one point per item (value in kWh against its date label), joined by a line over a
 * grid with a value scale on the left. The chart is drawn into a bitmap that recycleBitmap()
 * frees; the next draw makes it again. When moving is allowed, holding a finger on the chart
 * marks the nearest point and shows its value and time in the two text views (the title layout
 * is hidden meanwhile); lifting it restores the range text and the total.
 */
public class EnergyCurveView extends View {
	private static final int LINE_COLOR = 0xFF2E9BE6;
	private static final int FILL_COLOR = 0x302E9BE6;
	private static final int GRID_COLOR = 0xFFDDDDDD;
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int GRID_LINES = 4;

	private ArrayList<EnergyItem> mItems;
	private String mStep;
	private boolean mCanMove;
	private boolean mIsSearch;
	private boolean mMustSplit;
	private int mWindowWidth;
	private int mWindowHeight;
	private TextView mTemperatureTextView;
	private TextView mTimeTextView;
	private String mTimeText;
	private LinearLayout mLinearLayout;

	private Bitmap mBitmap;
	/**
	 * True when the bitmap no longer matches the data or options; onDraw clears it after
	 * drawChart.
	 */
	private boolean mDirty = true;
	/**
	 * -1 means no point is marked. Otherwise it is an index into mItems, which onDraw and
	 * showSelection check against count().
	 */
	private int mSelected = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final DecimalFormat mValueFormat = new DecimalFormat("0.##");

	public EnergyCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setData(ArrayList<EnergyItem> items, String step) {
		mItems = items;
		mStep = step;
		mSelected = -1;
		mDirty = true;
	}

	public void setCanMove(boolean canMove) {
		mCanMove = canMove;
	}

	/** false drops the marked point and puts the range text and total back. */
	public void setDown(boolean down) {
		if (!down && mSelected >= 0) {
			mSelected = -1;
			showSelection();
			invalidate();
		}
	}

	public void setWindowsWH(DisplayMetrics dm) {
		mWindowWidth = dm.widthPixels;
		mWindowHeight = dm.heightPixels;
		requestLayout();
	}

	public void setIsSearch(boolean isSearch) {
		mIsSearch = isSearch;
		mDirty = true;
	}

	/** Labels at most about every third of a long (day) range, so the labels stay apart. */
	public void setMustSplit(boolean mustSplit) {
		mMustSplit = mustSplit;
		mDirty = true;
	}

	public void setTemperatureTextView(TextView textView) {
		mTemperatureTextView = textView;
	}

	public void setTimeTextView(TextView textView) {
		mTimeTextView = textView;
	}

	/** The range text shown in the time view while no point is marked. */
	public void setTimeText(String timeText) {
		mTimeText = timeText;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		mLinearLayout = linearLayout;
	}

	public void recycleBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		mDirty = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setWindowsWH the view asks for 320 by 200 dp. Afterwards it asks for the full
		// window width and half its height, and resolveSize still lets the parent's spec limit or
		// override both.
		int width = mWindowWidth > 0 ? mWindowWidth : (int) (320 * mDensity);
		int height = mWindowHeight > 0 ? mWindowHeight / 2 : (int) (200 * mDensity);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private int count() {
		return mItems == null ? 0 : mItems.size();
	}

	private float left() {
		return 44 * mDensity;
	}

	private float right() {
		return getWidth() - 16 * mDensity;
	}

	private float top() {
		return 24 * mDensity;
	}

	private float bottom() {
		return getHeight() - 28 * mDensity;
	}

	private float pointX(int i) {
		int n = count();
		// A single point sits in the middle. Otherwise the points are spread evenly from left() to
		// right(): five points across 300 px of plot lie 75 px apart.
		return n <= 1 ? (left() + right()) / 2 : left() + i * (right() - left()) / (n - 1);
	}

	/** The top of the scale: 1, 2 or 5 times a power of ten, at least the largest value. */
	private float scaleMax() {
		float max = 0;
		for (int i = 0; i < count(); i++) {
			max = Math.max(max, mItems.get(i).value);
		}
		if (max <= 0) {
			return 1;
		}
		// With a largest value of 37 the power is 10; 10 and 20 are too small, so 50 is returned
		// and the grid reads 0, 12.5, 25, 37.5 and 50.
		float power = (float) Math.pow(10, Math.floor(Math.log10(max)));
		for (int m : new int[] { 1, 2, 5, 10 }) {
			if (m * power >= max) {
				return m * power;
			}
		}
		return 10 * power;
	}

	private float pointY(int i, float scaleMax) {
		// A value of 0 lands on bottom() and scaleMax lands on top().
		return bottom() - mItems.get(i).value / scaleMax * (bottom() - top());
	}

	/** The short x-axis form of a date: the part after the year ("2015-04" gives "04"). */
	private String shortLabel(String date) {
		if (date == null) {
			return "";
		}
		int dash = date.indexOf('-');
		// A date with no dash, or ending in its first dash, is returned whole; "2015-04-12" gives
		// "04-12".
		return dash >= 0 && dash < date.length() - 1 ? date.substring(dash + 1) : date;
	}

	private int labelStep() {
		int n = count();
		if (n <= 1) {
			return 1;
		}
		mPaint.setTextSize(11 * mDensity);
		float widest = 0;
		for (int i = 0; i < n; i++) {
			widest = Math.max(widest, mPaint.measureText(shortLabel(mItems.get(i).date)));
		}
		float spacing = (right() - left()) / (n - 1);
		// The step is the number of point gaps one label needs, including 6 dp of space. At
		// density 1, a 30 px label with 20 px spacing needs ceil(36 / 20) = 2, so every second
		// point is labelled.
		int step = Math.max(1, (int) Math.ceil((widest + 6 * mDensity) / spacing));
		if (mMustSplit && n > 10) {
			step = Math.max(step, 3);
		}
		return step;
	}

	private void drawChart(Canvas canvas) {
		// The bitmap is reused between redraws, so the old chart has to be wiped first.
		canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
		float scaleMax = scaleMax();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(11 * mDensity);
		for (int g = 0; g <= GRID_LINES; g++) {
			float y = bottom() - g * (bottom() - top()) / GRID_LINES;
			mPaint.setColor(GRID_COLOR);
			canvas.drawLine(left(), y, right(), y, mPaint);
			mPaint.setColor(TEXT_COLOR);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mValueFormat.format(scaleMax * g / GRID_LINES), left() - 6 * mDensity,
					y + 4 * mDensity, mPaint);
		}
		int n = count();
		if (n == 0) {
			return;
		}
		Path line = new Path();
		Path area = new Path();
		// The fill runs down to the baseline under the first and last points, so it covers only
		// the area below the line.
		area.moveTo(pointX(0), bottom());
		for (int i = 0; i < n; i++) {
			float x = pointX(i);
			float y = pointY(i, scaleMax);
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
			area.lineTo(x, y);
		}
		area.lineTo(pointX(n - 1), bottom());
		area.close();
		mPaint.setColor(FILL_COLOR);
		canvas.drawPath(area, mPaint);
		mPaint.setColor(LINE_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawPath(line, mPaint);
		// Stroke width is set back and style set to fill so the dots and labels below are filled,
		// not outlined.
		mPaint.setStrokeWidth(0);
		mPaint.setStyle(Paint.Style.FILL);
		int step = labelStep();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			float x = pointX(i);
			float y = pointY(i, scaleMax);
			mPaint.setColor(LINE_COLOR);
			canvas.drawCircle(x, y, 3 * mDensity, mPaint);
			// Every point gets a dot, but labels only go at indices 0, step, 2·step and so on.
			if (i % step == 0) {
				mPaint.setColor(TEXT_COLOR);
				canvas.drawText(shortLabel(mItems.get(i).date), x, bottom() + 18 * mDensity, mPaint);
				// The search screen cannot be touched, so it writes the values at the points.
				if (mIsSearch) {
					canvas.drawText(mValueFormat.format(mItems.get(i).value), x,
							y - 6 * mDensity, mPaint);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// A missing, recycled or wrongly sized bitmap is replaced. recycleBitmap also sets mDirty,
		// so the new bitmap always gets the chart drawn into it.
		if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getWidth() != getWidth()
				|| mBitmap.getHeight() != getHeight()) {
			recycleBitmap();
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}
		if (mDirty) {
			drawChart(new Canvas(mBitmap));
			mDirty = false;
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// The marker goes on the screen canvas, not the cached bitmap, so it vanishes on the next
		// frame once mSelected is -1.
		if (mSelected >= 0 && mSelected < count()) {
			float x = pointX(mSelected);
			float y = pointY(mSelected, scaleMax());
			mPaint.setColor(Color.RED);
			canvas.drawLine(x, top(), x, bottom(), mPaint);
			canvas.drawCircle(x, y, 5 * mDensity, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without moving enabled or data, touches get the default View handling.
		if (!mCanMove || count() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture while the finger moves
				// along the chart.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Only horizontal distance counts. With the strict comparison, a touch exactly between
			// two points keeps the lower index.
			int nearest = 0;
			for (int i = 1; i < count(); i++) {
				if (Math.abs(pointX(i) - event.getX()) < Math.abs(pointX(nearest) - event.getX())) {
					nearest = i;
				}
			}
			// The text views are only rewritten and the view only redrawn when a different point
			// becomes nearest.
			if (nearest != mSelected) {
				mSelected = nearest;
				showSelection();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling drops the mark and puts the range text and total back.
			setDown(false);
			return true;
		}
		// All other actions, such as extra pointers, are consumed without effect.
		return true;
	}

	/** Writes the marked point, or with none marked the range text and the one-decimal total. */
	private void showSelection() {
		// Appended after both the point value and the total.
		String degree = getContext().getString(R.string.string_degree);
		if (mSelected >= 0 && mSelected < count()) {
			EnergyItem item = mItems.get(mSelected);
			if (mTemperatureTextView != null) {
				mTemperatureTextView.setText(mValueFormat.format(item.value) + degree);
			}
			if (mTimeTextView != null) {
				String time = item.date;
				// Hourly items get ":00" after their date, with the range text and a space in
				// front when one is set. Daily items get the range text in front only when it is
				// set.
				if ("STEP_HOUR".equals(mStep)) {
					time = (mTimeText == null ? "" : mTimeText + " ") + item.date + ":00";
				} else if ("STEP_DAY".equals(mStep) && mTimeText != null) {
					time = mTimeText + " " + item.date;
				}
				mTimeTextView.setText(time);
			}
			if (mLinearLayout != null) {
				// The title layout hides while a point is shown, so it does not compete with the
				// point's value.
				mLinearLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			// The total is the sum of all values. BigDecimal rounds it half-up to one decimal, so
			// 12.25 shows as 12.3, and with no items it shows 0.0.
			float sum = 0;
			for (int i = 0; i < count(); i++) {
				sum += mItems.get(i).value;
			}
			if (mTemperatureTextView != null) {
				mTemperatureTextView.setText(new BigDecimal(sum).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue() + degree);
			}
			if (mTimeTextView != null && mTimeText != null) {
				mTimeTextView.setText(mTimeText);
			}
			// The title layout returns once no point is marked.
			if (mLinearLayout != null) {
				mLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
