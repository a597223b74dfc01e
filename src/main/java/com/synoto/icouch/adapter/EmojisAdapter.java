package com.synoto.icouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnenex.app.R;

/**
 * The emoji picker grid: one cell per entry of EmojiUtils.FACES, in the same order, so a tapped
 * position indexes FACES. The callers pass "s" as the picker's name; the emoji are Unicode text,
 * drawn by the system font, so it selects nothing here.
 */
public class EmojisAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;

	public EmojisAdapter(Context context, String[] faces, String pickerName) {
		super(context, R.layout.emoji_grid_item, faces);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.emoji_grid_item, parent, false);
		}
		((TextView) view.findViewById(R.id.txt_emoji)).setText(getItem(position));
		return view;
	}
}
