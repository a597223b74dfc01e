/*
 * A TextView that shows text converted by EmojiUtils.getSmiledText and turns web URLs into
 * clickable links in the text_links colour. It keeps the string it was given, so getText returns
 * that raw string rather than the span on screen.
 */
package com.synoto.icouch.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

@SuppressLint("AppCompatCustomView")
public class TextViewEmoji extends TextView {
	private String rawText;
	private Context context;

	/**
	 * Each constructor repeats the same link setup.
	 */
	public TextViewEmoji(Context context) {
		super(context);
		this.context = context;
		setLinksClickable(true);
		setAutoLinkMask(Linkify.WEB_URLS);
		setLinkTextColor(getResources().getColor(R.color.text_links));
	}

	public TextViewEmoji(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLinksClickable(true);
		setAutoLinkMask(Linkify.WEB_URLS);
		setLinkTextColor(getResources().getColor(R.color.text_links));
	}

	public TextViewEmoji(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setLinksClickable(true);
		setAutoLinkMask(Linkify.WEB_URLS);
		setLinkTextColor(getResources().getColor(R.color.text_links));
	}

	public void setText(String text) {
		try {
			// The raw text is stored before conversion, so getText returns it even when
			// getSmiledText throws and the span is never shown.
			this.rawText = text;
			Spannable span = EmojiUtils.getSmiledText(context, text);
			// A Spannable is not a String, so this call goes to TextView's CharSequence overload
			// and does not recurse.
			this.setText(span);
		} catch (Exception e) {
			Log.e("TextViewEmoji", e);
		}
	}

	/**
	 * Returns null until setText(String) has been called, even if text was set from XML or through
	 * the CharSequence overload.
	 */
	@Override
	public String getText() {
		return rawText;
	}
}
