// Stand-in for Google Mobile Ads' DFP banner: an empty view; every load reports no fill through the listener; see README.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {

	private static final String TAG = "PublisherAdView";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;

	private final Runnable noFill = new Runnable() {
		public void run() {
			if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		}
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Nothing checks that the sizes and unit id were set first; the library throws
	 * IllegalStateException then, while here the request is logged with nulls and still answered
	 * with no fill.
	 */
	public void loadAd(PublisherAdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId + " " + Arrays.toString(adSizes) + ": no fill");
		handler.removeCallbacks(noFill);
		handler.post(noFill);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		handler.removeCallbacks(noFill);
		adListener = null;
	}
}
