/*
 * Shows FilterTimeline items in a Spinner, using the same single_select_search_item layout and
 * binding for the closed spinner and for its drop-down list, both routed through getRow. Each row
 * shows the filter's getDisplay text in the app font.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.bean.FilterTimeline;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.util.ArrayList;

/**
 * The timeline's feed-type filters in a Spinner: each row shows a filter's display text.
 */
public class FeedsSpinnerAdapter extends ArrayAdapter<FilterTimeline> {

	private static final String TAG = "FeedsSpinnerAdapter::";
	private Typeface typeface;

	public FeedsSpinnerAdapter(Context context, ArrayList<FilterTimeline> arrFilters) {
		super(context, R.layout.single_select_search_item, arrFilters);
		typeface = CustomFont.get(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.single_select_search_item, parent, false);
			}
			TextView txtItem = (TextView) row.findViewById(R.id.txt_item);
			txtItem.setTypeface(typeface);
			txtItem.setText(getItem(position).getDisplay());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return row;
	}
}
