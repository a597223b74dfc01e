// Stand-in for the AdTech mobile SDK's banner callbacks; see README.
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public abstract class AdtechBannerViewCallback {
	public void onAdSuccess() {
	}

	public void onAdFailure(ErrorCause cause) {
	}

	public void onAdSuspend() {
	}

	public void onAdResume() {
	}

	public void onAdLeave() {
	}
}
