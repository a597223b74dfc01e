/*
 * Shows a list of plain strings in single_select_item rows, each in the app font loaded once in
 * the constructor; getItem supplies the text, so the list passed in is the one the adapter shows.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.util.List;

/**
 * Rows of DialogSingleSelectItem: one item text each (an age or a gender).
 */
public class CustomSingleSelectAdapter extends ArrayAdapter<String> {
	private static final String TAG = "CustomSingleSelectAdapter";
	private Typeface typeface;

	public CustomSingleSelectAdapter(Context context, List<String> arrItems) {
		super(context, R.layout.single_select_item, arrItems);
		typeface = CustomFont.get(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Inflation happens only without a recycled row; typeface and text are set on every
			// call.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.single_select_item, parent, false);
			}
			TextView txtItem = (TextView) view.findViewById(R.id.txt_single_select);
			txtItem.setTypeface(typeface);
			txtItem.setText(getItem(position));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}
}
