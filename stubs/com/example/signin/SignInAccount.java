// Stand-in helper for the Google and Facebook sign-in stand-ins: reads the one account they sign in from stubs/signin-account.properties; see README.
package com.example.signin;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class SignInAccount {

	private static final String TAG = "SignInAccount";
	private static final String FILE = "signin-account.properties";

	public final String name;
	public final String email;
	public final String id;
	/** "male", "female" or anything else. */
	public final String gender;
	public final String picture;

	private SignInAccount(Properties p) {
		name = p.getProperty("name", "");
		email = p.getProperty("email", "");
		id = p.getProperty("id", "");
		gender = p.getProperty("gender", "");
		picture = p.getProperty("picture", "");
	}

	/** The account, or null when no settings file is found or it names no id. */
	public static SignInAccount load() {
		Properties p = new Properties();
		try {
			String path = System.getProperty("signin.account");
			File file = new File(path != null ? path : "stubs/" + FILE);
			InputStream in = file.isFile() ? new FileInputStream(file)
					: SignInAccount.class.getResourceAsStream("/" + FILE);
			if (in == null) {
				Log.w(TAG, "no " + FILE + " at " + file.getAbsolutePath() + " nor on the class path");
				return null;
			}
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + FILE, e);
			return null;
		}
		SignInAccount account = new SignInAccount(p);
		return account.id.length() == 0 ? null : account;
	}
}
