/*
 * Backs a list with an ArrayAdapter of About items, inflating about_list_item rows and setting
 * each row's topic text in the app font, which is loaded once in the constructor.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.bean.About;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.util.ArrayList;

/**
 * Rows of the About screen: one topic text each.
 */
public class AboutPageAdapter extends ArrayAdapter<About> {
	private static final String TAG = "AboutPageAdapter";
	private Typeface typeface;

	public AboutPageAdapter(Context context, ArrayList<About> arrAbout) {
		super(context, R.layout.about_list_item, arrAbout);
		typeface = CustomFont.get(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Inflation happens only when there is no recycled row; the font and text are set on
			// every call, and a row whose binding throws is logged and returned unfilled.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.about_list_item, parent, false);
			}
			TextView txtTopic = (TextView) view.findViewById(R.id.txt_about_topic);
			txtTopic.setTypeface(typeface);
			txtTopic.setText(getItem(position).getAboutTopic());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}
}
