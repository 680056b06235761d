package com.galdarix.internet.conditioner.v2.app.common;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed to Html.fromHtml for an &lt;img&gt;. URLImageParser loads the picture in the
 * background, stores it in {@link #drawable} and sets the bounds; until then nothing is drawn.
 */
@SuppressWarnings("deprecation")
public class URLDrawable extends BitmapDrawable {

	public Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
