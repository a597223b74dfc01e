/*
 * An ImageView that clips its drawing to the largest circle centred in its bounds, reusing one
 * Path for every draw.
 */
package com.synoto.icouch.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (user avatars).
 */
@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends ImageView {

	/**
	 * Reused on every draw so onDraw does not allocate a new Path each time.
	 */
	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Before layout the size is 0, so the image is drawn without clipping.
		if (w > 0 && h > 0) {
			clip.reset();
			// A 100x60 view gets a circle centred at (50, 30) with radius 30.
			clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
			// save and restore keep the clip from affecting anything drawn after this view.
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
