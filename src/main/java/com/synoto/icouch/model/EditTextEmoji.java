package com.synoto.icouch.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box. Emoji are Unicode characters (see EmojiUtils), so the text the user picks
 * from the emoji grids is kept as typed and drawn by the system font.
 */
@SuppressLint("AppCompatCustomView")
public class EditTextEmoji extends EditText {

	public EditTextEmoji(Context context) {
		super(context);
	}

	public EditTextEmoji(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextEmoji(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
