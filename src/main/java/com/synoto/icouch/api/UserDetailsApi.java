/*
 * Declares only a private log tag and no methods.
 */
package com.synoto.icouch.api;

public class UserDetailsApi {
	private static final String TAG = "UserDetailsApi::";
}
