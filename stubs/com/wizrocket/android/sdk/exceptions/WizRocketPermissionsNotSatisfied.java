// Stand-in for the WizRocket SDK's exception for missing permissions; see README.
package com.wizrocket.android.sdk.exceptions;

public class WizRocketPermissionsNotSatisfied extends Exception {
	public WizRocketPermissionsNotSatisfied(String message) {
		super(message);
	}
}
