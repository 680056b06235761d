/*
 * Starts short view animations: rotations about the view's centre, and slides, fades and scales
 * that also switch visibility. Each public method has a private generator build a configured
 * Animation and then starts it on the view. Slides, fades and scales attach a CommonListener that
 * sets VISIBLE or INVISIBLE when the animation starts and clears it when it ends. Rotations have
 * no listener and keep their end angle through setFillAfter.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ADAnimationUtils {
	/**
	 * 构建向右旋转90度图标
	 * 
	 * @param v
	 */
	public static void rotateRight(View v) {
		v.startAnimation(generateNormalRotate(0, 90));
	}

	/**
	 * 构建从右旋转回来图标
	 * 
	 * @param v
	 */
	public static void rotateBackFromRight(View v) {
		v.startAnimation(generateNormalRotate(90, 0));
	}

	/**
	 * 构建向上旋转180度图标
	 * 
	 * @param v
	 */
	public static void rotateUp(View v) {
		rotateUp(v, false);
	}

	/**
	 * 构建向下旋转180度图标
	 * 
	 * @param v
	 */
	public static void rotateDown(View v) {
		rotateDown(v, false);
	}

	/**
	 * 构建向上旋转180度图标
	 * 
	 * @param v
	 * @param reverse
	 */
	public static void rotateUp(View v, boolean reverse) {
		clearAnimation(v);
		// Positive degrees turn clockwise, so reverse picks the direction of the half turn.
		// Clearing first drops any rotation still held by an earlier fill.
		v.startAnimation(generateNormalRotate(0, reverse ? 180 : -180));
	}

	/**
	 * 构建向下旋转180度图标
	 * 
	 * @param v
	 * @param reverse
	 */
	public static void rotateDown(View v, boolean reverse) {
		clearAnimation(v);
		// Mirrors rotateUp by turning from ±180 back to 0, so a call after rotateUp with the same
		// reverse flag returns the icon to its start.
		v.startAnimation(generateNormalRotate(reverse ? 180 : -180, 0));
	}

	/**
	 * 构建普通旋转效果
	 */
	private static RotateAnimation generateNormalRotate(float from, float to) {
		// Both pivots are 0.5 of the view's own size, so the view spins about its centre for 250
		// ms and holds its final angle.
		RotateAnimation anim = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(250);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * 从上面掉下
	 * 
	 * @param v
	 */
	public static void dropIn(View v) {
		// Offsets are fractions of the view's own size. fromY -1 starts the view one full height
		// above its place, and isIn makes it visible as the slide begins.
		v.startAnimation(generateNormalTranslate(0, 0, -1, 0, true, v));
	}

	/**
	 * 掉出到下方
	 * 
	 * @param v
	 */
	public static void dropOut(View v) {
		v.startAnimation(generateNormalTranslate(0, 0, 0, 1, false, v));
	}

	/**
	 * 从下面升上来
	 * 
	 * @param v
	 */
	public static void raiseIn(View v) {
		v.startAnimation(generateNormalTranslate(0, 0, 1, 0, true, v));
	}

	/**
	 * 升到上面
	 * 
	 * @param v
	 */
	public static void raiseOut(View v) {
		v.startAnimation(generateNormalTranslate(0, 0, 0, -1, false, v));
	}

	/**
	 * 从右边出现
	 * 
	 * @param v
	 */
	public static void rightIn(View v) {
		v.startAnimation(generateNormalTranslate(1, 0, 0, 0, true, v));
	}

	/**
	 * 从右边消失
	 * 
	 * @param v
	 */
	public static void rightOut(View v) {
		v.startAnimation(generateNormalTranslate(0, 1, 0, 0, false, v));
	}

	/**
	 * 构建普通移动动画
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 */
	private static TranslateAnimation generateNormalTranslate(float fromX,
			float toX, float fromY, float toY, boolean isIn, View v) {

		TranslateAnimation t = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF,
				toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		t.setDuration(350);
		t.setFillAfter(true);
		t.setAnimationListener(new CommonListener(v, isIn));
		return t;
	}

	/**
	 * 渐现
	 * 
	 * @param v
	 */
	public static void fadeIn(View v) {
		v.startAnimation(generateNormalAlpha(v, true));
	}

	/**
	 * 渐隐
	 * 
	 * @param v
	 */
	public static void fadeOut(View v) {
		v.startAnimation(generateNormalAlpha(v, false));
	}

	/**
	 * 渐变动画
	 * 
	 * @param isIn
	 */
	private static AlphaAnimation generateNormalAlpha(View v, boolean isIn) {

		// Alpha runs from 0 to 1 to show the view or from 1 to 0 to hide it, over 1000 ms, slowing
		// toward the end.
		AlphaAnimation animation = new AlphaAnimation(isIn ? 0.0f : 1.0f,
				isIn ? 1.0f : 0.0f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new CommonListener(v, isIn));
		return animation;
	}

	// 渐变完成的监听器
	private static class CommonListener implements Animation.AnimationListener {
		private View v = null;
		private boolean isIn = false;

		public CommonListener(View v, boolean isIn) {
			super();
			this.v = v;
			this.isIn = isIn;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Clearing removes the held end transform. After an out animation the view therefore
			// rests INVISIBLE at its layout position, not displaced or transparent.
			v.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

			// Visibility is set when the animation starts, so an entering view is shown before its
			// first frame.
			v.setVisibility(isIn ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public enum ZoomAnchor {
		LeftBottom, RightBottom, LeftTop, RightTop, Center;
	}

	/**
	 * 从锚点放大显示视图
	 * 
	 * @param v
	 */
	public static void zoomOut(View v, ZoomAnchor type) {

		float fromXPercent = 0.0f;
		float fromYPercent = 0.0f;

		// The anchor becomes the scale pivot, given as fractions of the view's size. RightBottom,
		// for example, gives (1, 1), the lower right corner; LeftTop and the default both leave
		// (0, 0).
		switch (type) {
		case LeftBottom:
			fromYPercent = 1f;
			break;
		case Center:
			fromXPercent = 0.5f;
			fromYPercent = 0.5f;
			break;
		case LeftTop:
			break;
		case RightBottom:
			fromXPercent = 1f;
			fromYPercent = 1f;
			break;
		case RightTop:
			fromXPercent = 1f;
			break;
		default:
			break;
		}
		// Scales both axes from 0 to 1 about the anchor over 200 ms and makes the view visible, so
		// it grows out of that point.
		v.startAnimation(generateNormalScale(v, true, fromXPercent,
				fromYPercent));
	}

	/**
	 * 向锚点缩小隐藏视图
	 * 
	 * @param v
	 */
	public static void zoomIn(View v, ZoomAnchor type) {

		float fromXPercent = 0.0f;
		float fromYPercent = 0.0f;

		switch (type) {
		case LeftBottom:
			fromYPercent = 1f;
			break;
		case Center:
			fromXPercent = 0.5f;
			fromYPercent = 0.5f;
			break;
		case LeftTop:
			break;
		case RightBottom:
			fromXPercent = 1f;
			fromYPercent = 1f;
			break;
		case RightTop:
			fromXPercent = 1f;
			break;
		default:
			break;
		}
		// Scales from 1 to 0 toward the anchor; the listener marks the view INVISIBLE as the
		// animation starts.
		v.startAnimation(generateNormalScale(v, false, fromXPercent,
				fromYPercent));
	}

	/*
	 * 构建如伸缩动画
	 */
	private static ScaleAnimation generateNormalScale(View v, boolean isIn,
			float fromXPercent, float fromYPercent) {
		ScaleAnimation anim = new ScaleAnimation(isIn ? 0 : 1,
				isIn ? 1 : 0, isIn ? 0 : 1, isIn ? 1 : 0, Animation.RELATIVE_TO_SELF, fromXPercent,
				Animation.RELATIVE_TO_SELF, fromYPercent);
		anim.setDuration(200);
		anim.setFillAfter(true);
		anim.setAnimationListener(new CommonListener(v, isIn));
		return anim;
	}

	/**
	 * 清除动画
	 * 
	 * @param v
	 */
	private static void clearAnimation(View v) {
		if (v.getAnimation() != null) {
			v.clearAnimation();
		}
	}
}
