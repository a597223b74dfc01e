package com.synoto.icouch.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garnenex.app.R;

/**
 * The emoji picker grid: one cell per entry of EmojiUtils.FACES, in the same order, so a tapped
 * position indexes FACES. The callers pass "s" as the picker's name; the emoji are Unicode text,
 * drawn by the system font, so it selects nothing here.
 */
public class EmojisAdapter extends ArrayAdapter<String> {

	public EmojisAdapter(Context context, String[] faces, String pickerName) {
		super(context, R.layout.emoji_grid_item, R.id.txt_emoji, faces);
	}
}
