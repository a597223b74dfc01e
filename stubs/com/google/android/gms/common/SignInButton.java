// Stand-in for Play services' Google sign-in button: a plain clickable view with a label; see README.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setBackgroundColor(Color.WHITE);
		TextView label = new TextView(context);
		// A fixed English label, where the library's button takes its text from localized
		// resources.
		label.setText("Sign in with Google");
		label.setTextColor(Color.DKGRAY);
		label.setGravity(Gravity.CENTER);
		label.setPadding(24, 16, 24, 16);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
