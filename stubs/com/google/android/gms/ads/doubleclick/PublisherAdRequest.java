// Stand-in for Google Mobile Ads' DFP ad request; see README.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

public final class PublisherAdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = AdRequest.ERROR_CODE_INTERNAL_ERROR;
	public static final int ERROR_CODE_INVALID_REQUEST = AdRequest.ERROR_CODE_INVALID_REQUEST;
	public static final int ERROR_CODE_NETWORK_ERROR = AdRequest.ERROR_CODE_NETWORK_ERROR;
	public static final int ERROR_CODE_NO_FILL = AdRequest.ERROR_CODE_NO_FILL;

	private PublisherAdRequest() {
	}

	/**
	 * Unlike the real Builder, this one has only build(), with no targeting setters.
	 */
	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
