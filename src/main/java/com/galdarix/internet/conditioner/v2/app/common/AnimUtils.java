package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Expand animation for the foldable sections of the timing form. The caller sets the section's
 * visibility first; a section that is now VISIBLE grows from 0 to its full height, a hidden one
 * is left as it is.
 */
public class AnimUtils {

	/**
	 * @param revealWhenDone true for a section near the bottom: once expanded, it asks its
	 *            scrolling parent to bring the whole section on screen.
	 */
	public static void startAnim(Context context, final View view, final boolean revealWhenDone) {
		if (view.getVisibility() != View.VISIBLE) {
			view.clearAnimation();
			return;
		}
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return;
		}
		final int originalHeight = lp.height;
		int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();
		if (targetHeight <= 0) {
			return;
		}

		lp.height = 1;
		view.requestLayout();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				lp.height = interpolatedTime >= 1f ? originalHeight
						: Math.max(1, (int) (targetHeight * interpolatedTime));
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Whatever happened, the section ends at its own layout height.
				lp.height = originalHeight;
				view.requestLayout();
				if (revealWhenDone) {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
						}
					});
				}
			}
		});
		view.startAnimation(anim);
	}

}
