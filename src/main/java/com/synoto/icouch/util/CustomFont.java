package com.synoto.icouch.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font, loaded once from assets/fonts/app_font.ttf. The bold face is the same font in
 * bold style. When the asset cannot be loaded the system default is used.
 */
public class CustomFont {
	private static final String TAG = "CustomFont::";
	private static final String FONT_PATH = "fonts/app_font.ttf";

	private static Typeface typeface = null;
	private static Typeface typefaceBold = null;

	public static synchronized Typeface get(Context context) {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
			} catch (Exception e) {
				Log.e(TAG, e);
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

	public static synchronized Typeface getBold(Context context) {
		if (typefaceBold == null) {
			typefaceBold = Typeface.create(get(context), Typeface.BOLD);
		}
		return typefaceBold;
	}
}
