/*
 * A Volley NetworkImageView that, whenever a bitmap is set, can first rescale it to a set width
 * and then fades it in from transparent over FADE_IN_TIME_MS using a two-layer TransitionDrawable.
 */
package com.synoto.icouch.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.synoto.icouch.util.Log;

public class NetworkImageViewFadeIn extends NetworkImageView {
	private static final int FADE_IN_TIME_MS = 800;
	private static final String TAG = "NetworkImageViewFadeIn";
	private int imgWidth;
	private int imgHeight;
	private boolean isLoaded;

	public NetworkImageViewFadeIn(Context context) {
		super(context);
	}

	public NetworkImageViewFadeIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewFadeIn(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A width of zero, the default, turns resizing off; a height of zero means the height is
	 * derived from the aspect ratio.
	 */
	public void setResizeWidth(int w) {
		imgWidth = w;
	}

	public int getResizeWidth() {
		return imgWidth;
	}

	public void setResizeHeight(int h) {
		imgHeight = h;
	}

	public int getResizeHeight() {
		return imgHeight;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		try {
			// Only the width decides whether resizing happens, so a height set on its own is
			// ignored.
			Bitmap resultBitmap = (imgWidth > 0) ? resizeBitmap(bm, imgWidth,
					imgHeight) : bm;

			/**
			 * Draw the first layer transparent, after the image is loaded, for
			 * the second layer draw our original image
			 */
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							new BitmapDrawable(getContext().getResources(),
									resultBitmap) });

			// Set the TransitionDrawable as the content of our ImageView
			setImageDrawable(td);
			// The transition starts only after the drawable is set, so the fade runs on the
			// visible view.
			td.startTransition(FADE_IN_TIME_MS);
			isLoaded = true;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns null for a null bitmap or when scaling throws; the caller then shows a
	 * BitmapDrawable built from that null.
	 */
	private Bitmap resizeBitmap(Bitmap b, int targetWidth, int targetHeight) {
		Bitmap resultBitmap = null;
		if (b != null) {
			try {
				int w = b.getWidth();
				int h = b.getHeight();
				Log.e(TAG, "Original width*height:" + w + "*" + h);
				if (targetHeight == 0) {
					// Multiplying before dividing keeps integer precision; a 1200×800 bitmap with
					// width 600 gives 800 × 600 / 1200 = 400.
					targetHeight = h * targetWidth / w;
				}
				Log.e(TAG, "Resized width*height:" + targetWidth + "*"
						+ targetHeight);
				// Passing false for filter scales without bilinear filtering.
				resultBitmap = Bitmap.createScaledBitmap(b, targetWidth,
						targetHeight, false);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return resultBitmap;
	}
}
