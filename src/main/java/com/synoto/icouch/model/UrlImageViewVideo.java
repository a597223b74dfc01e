/*
 * Shows an image downloaded from a URL, with a centred spinner while loading and a centred play
 * icon once loaded. setImageDrawable starts a background thread that fetches through
 * getDrawableFromUrl and posts the result to imageLoadedHandler. The handler runs on the looper of
 * the thread that built the view, where it shows the image and icon and hides the spinner. Each
 * load call takes a new mLoadId, and the handler drops any result whose id is no longer the
 * latest.
 */
package com.synoto.icouch.model;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageViewVideo extends RelativeLayout {

	private ImageView mImage;
	private ImageView mPlayIcon;
	private ProgressBar mSpinner;
	private Drawable mDrawable;
	// Counts the load calls; a result is shown only if no later call has started.
	private int mLoadId;
	private Context mContext;

	public UrlImageViewVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UrlImageViewVideo(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Children are added image first, so the spinner and play icon draw above the image, which
	 * stays hidden until a load succeeds.
	 */
	private void init(Context context) {
		mContext = context;
		mImage = new ImageView(mContext);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImage.setLayoutParams(imageViewParams);
		mImage.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Spinner and play icon share these params, so both sit centred.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(layoutParams);
		mSpinner.setIndeterminate(true);

		mPlayIcon = new ImageView(mContext);
		mPlayIcon.setLayoutParams(layoutParams); 
		mPlayIcon.setImageResource(R.drawable.img_play_video);
		mPlayIcon.setVisibility(ImageView.GONE);

		this.addView(mImage);
		this.addView(mSpinner);
		this.addView(mPlayIcon);
	}

	/**
	 * A value of zero or below keeps that dimension; for example, setSize(300, 0) sets the width
	 * to 300 and leaves the height as WRAP_CONTENT.
	 */
	public void setSize(int newWidth, int newHeight) {
		if (mImage != null) {
			if(newWidth > 0){
				mImage.getLayoutParams().width = newWidth;
			}
			if(newHeight > 0){
				mImage.getLayoutParams().height = newHeight;
			}
		}
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.requestLayout(); 
		this.invalidate();
	}

	public void setScaleType(ScaleType scaleType) {

		mImage.setScaleType(scaleType);
	}

	/**
	 * Each call starts its own thread; if calls overlap, only the last call's image is shown,
	 * in whatever order they finish.
	 */
	public void setImageDrawable(final String imageUrl) {

		// The id is captured in a final local, so the thread never reads mLoadId, which only
		// changes on the calling thread.
		final int loadId = ++mLoadId;
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mPlayIcon.setVisibility(View.GONE);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Drawable drawable = getDrawableFromUrl(imageUrl);
					// A failed download comes back as null and cancels, as an exception would.
					imageLoadedHandler.obtainMessage(drawable != null ? RESULT_OK : RESULT_CANCELED, loadId, 0, drawable).sendToTarget();
				} catch (MalformedURLException e) {
					// The handler ignores anything but RESULT_OK, so after a cancel the spinner
					// stays visible and the image stays hidden.
					imageLoadedHandler.sendEmptyMessage(RESULT_CANCELED);

				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(RESULT_CANCELED);

				}
			}
		};
		thread.start();
	}

	/**
	 * The id is bumped even for an empty URL, so a download still in flight is discarded and
	 * cannot replace the default image.
	 */
	public void setImageDrawable(final String imageUrl, final int defaultResId) {

		final int loadId = ++mLoadId;
		if (imageUrl == null || imageUrl.length() <= 0) {
			// This path does not change visibility, so the image shows only if an earlier load
			// left it visible.
			mImage.setImageResource(defaultResId);
			return;
		}

		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mPlayIcon.setVisibility(View.GONE);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Drawable drawable = getDrawableFromUrl(imageUrl);
					// A failed download falls back to the default resource, so this path always
					// posts RESULT_OK.
					if (drawable == null)
						drawable = getResources().getDrawable(defaultResId);
					imageLoadedHandler.obtainMessage(RESULT_OK, loadId, 0, drawable).sendToTarget();
				} catch (MalformedURLException e) {
					mImage.setImageResource(defaultResId);
					imageLoadedHandler.sendEmptyMessage(RESULT_CANCELED);

				} catch (IOException e) {
					mImage.setImageResource(defaultResId);
					imageLoadedHandler.sendEmptyMessage(RESULT_CANCELED);

				}
			}
		};
		thread.start();
	}

	/**
	 * Sets the image directly with no thread, no visibility change and no new load id, so a
	 * pending download can still overwrite it.
	 */
	public void setImageBitmap(Bitmap bitmap, int defaultResId) {

		try {
			if (bitmap != null) {
				mImage.setImageBitmap(bitmap);
			} else {
				mImage.setImageResource(defaultResId);
			}
		} catch (Exception e) {
			Log.e("UrlImageView", e);
		} catch (Error e) {
			Log.e("UrlImageView", e);
		}
	}

	public void setImageResource(int defaultResId) {
		try {
			mImage.setImageResource(defaultResId);
		} catch (Exception e) {
			Log.e("UrlImageView", e);
		} catch (Error e) {
			Log.e("UrlImageView", e);
		}
	}

	/**
	 * Every Exception and Error is caught and logged, so a failed fetch or decode returns null
	 * instead of throwing.
	 */
	private static Drawable getDrawableFromUrl(String url)
			throws IOException, MalformedURLException {

		Drawable d = null;
		try {
			InputStream in = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(in, "name");
			in.close();
		} catch (Exception e) {
			Log.e("UrlImageView::", e);
		} catch (Error e) {
			Log.e("UrlImageView::", e);
		}
		return d;
	}

	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_OK:
				// If call 1 finishes after call 2 has started, arg1 is 1 while mLoadId is 2, so
				// the older image is dropped.
				if (msg.arg1 != mLoadId) {
					break;
				}
				mDrawable = (Drawable) msg.obj;
				mImage.setImageDrawable(mDrawable);
				mImage.setVisibility(View.VISIBLE);
				mPlayIcon.setVisibility(View.VISIBLE);
				mSpinner.setVisibility(View.GONE);
				break;
			// RESULT_CANCELED lands here and changes nothing on screen.
			default:
				break;
			}
			return true;
		}
	});
}
