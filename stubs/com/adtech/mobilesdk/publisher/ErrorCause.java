// Stand-in for the AdTech mobile SDK's ad failure causes; see README.
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
	NO_AD
}
