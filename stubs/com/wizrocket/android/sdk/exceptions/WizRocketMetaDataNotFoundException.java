// Stand-in for the WizRocket SDK's exception for missing account meta-data; see README.
package com.wizrocket.android.sdk.exceptions;

public class WizRocketMetaDataNotFoundException extends Exception {
	public WizRocketMetaDataNotFoundException(String message) {
		super(message);
	}
}
