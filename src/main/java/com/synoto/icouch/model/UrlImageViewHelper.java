/*
 * Loads images from URLs into ImageViews with a memory cache and two background threads.
 * setUrlDrawable first tags the view with the URL, then serves a cached bitmap right away, or
 * shows the default image and queues a download. A finished download is cached and posted to the
 * main thread, where it is applied only if the view's tag still holds that URL.
 */
package com.synoto.icouch.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView off the main thread. The default image shows
 * meanwhile and stays when the load fails. Loaded bitmaps are kept in a small memory cache. A
 * recycled view (list rows) only takes the image of the URL it was last given.
 */
public class UrlImageViewHelper {

	private static final String TAG = "UrlImageViewHelper";

	/**
	 * Two worker threads, so at most two downloads run at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The cache is limited to 4 MiB counted in bitmap bytes: a 100x100 bitmap with 400-byte rows
	 * counts as 40,000.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static void setUrlDrawable(final ImageView imageView, final String url, final int defaultResId) {
		if (imageView == null) {
			return;
		}
		// The tag is set first, so a newer call on the same view wins over an older download still
		// running.
		imageView.setTag(R.id.tag_image_url, url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		// With a null or empty URL the default image stays and nothing is downloaded.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					Log.e(TAG, "Image not loaded: " + url);
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// The tag check drops results meant for a URL the view no longer shows.
						if (url.equals(imageView.getTag(R.id.tag_image_url))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null, so the default image stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Image not loaded: " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
