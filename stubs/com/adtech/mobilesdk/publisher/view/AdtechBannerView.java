// Stand-in for the AdTech mobile SDK's banner: an empty view; every load reports no ad through the callback; see README.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends FrameLayout {

	private static final String TAG = "AdtechBannerView";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdtechAdConfiguration configuration;
	private AdtechBannerViewCallback callback;

	private final Runnable noAd = new Runnable() {
		public void run() {
			if (callback != null) {
				callback.onAdFailure(ErrorCause.NO_AD);
			}
		}
	};

	public AdtechBannerView(Context context) {
		super(context);
	}

	public void setAdConfiguration(AdtechAdConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setViewCallback(AdtechBannerViewCallback callback) {
		this.callback = callback;
	}

	public void load() {
		Log.i(TAG, "load " + configuration + ": no ad");
		handler.removeCallbacks(noAd);
		handler.post(noAd);
	}

	public void stop() {
		handler.removeCallbacks(noAd);
	}
}
