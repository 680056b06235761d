package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.galdarix.internet.conditioner.v2.R;

/**
 * Horizontal progress bar with an indicator above the current position that shows the progress as
 * a percentage. Styled by the SaundProgressBar attributes: progressIndicator (drawable),
 * textSize, textColor, textStyle (0 normal, 1 bold, 2 italic), textAlign (0 left, 1 center,
 * 2 right, inside the indicator) and offset (the text's distance from the indicator's bottom).
 */
public class SaundProgressBar extends ProgressBar {
	private Drawable mIndicator;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mOffset;

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SaundProgressBar);
		float density = getResources().getDisplayMetrics().density;
		mIndicator = a.getDrawable(R.styleable.SaundProgressBar_progressIndicator);
		mTextPaint.setTextSize(a.getDimension(R.styleable.SaundProgressBar_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
						getResources().getDisplayMetrics())));
		// Light text suits an indicator drawable behind it, dark text the bare background.
		mTextPaint.setColor(a.getColor(R.styleable.SaundProgressBar_textColor,
				mIndicator != null ? Color.WHITE : Color.DKGRAY));
		mTextPaint.setTypeface(Typeface.defaultFromStyle(a.getInt(
				R.styleable.SaundProgressBar_textStyle, Typeface.BOLD)));
		int align = a.getInt(R.styleable.SaundProgressBar_textAlign, 1);
		mTextPaint.setTextAlign(Paint.Align.values()[Math.max(0, Math.min(2, align))]);
		mOffset = a.getDimensionPixelSize(R.styleable.SaundProgressBar_offset,
				(int) (5 * density));
		a.recycle();
		// The indicator sits in the top padding, above the bar itself.
		setPadding(getPaddingLeft(), getPaddingTop() + getIndicatorHeight(),
				getPaddingRight(), getPaddingBottom());
	}

	private int getIndicatorHeight() {
		if (mIndicator != null) {
			return mIndicator.getIntrinsicHeight();
		}
		return (int) (-mTextPaint.ascent() + mTextPaint.descent() + mOffset);
	}

	private int getIndicatorWidth() {
		if (mIndicator != null) {
			return mIndicator.getIntrinsicWidth();
		}
		return (int) mTextPaint.measureText("100%");
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		float ratio = max > 0 ? (float) getProgress() / max : 0;
		int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int w = getIndicatorWidth();
		int h = getIndicatorHeight();
		int left = getPaddingLeft() + (int) (barWidth * ratio) - w / 2;
		left = Math.max(0, Math.min(getWidth() - w, left));
		if (mIndicator != null) {
			mIndicator.setBounds(left, 0, left + w, h);
			mIndicator.draw(canvas);
		}
		float x;
		switch (mTextPaint.getTextAlign()) {
		case LEFT:
			x = left;
			break;
		case RIGHT:
			x = left + w;
			break;
		default:
			x = left + w / 2f;
			break;
		}
		canvas.drawText(Math.round(ratio * 100) + "%", x, h - mOffset,
				mTextPaint);
	}
}
