/*
 * Supplies search-suggestion rows from a Cursor, inflating one text item per row and filling it
 * from the cursor's "name" column in the custom font; refill swaps in a new result cursor.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

public class SearchSuggestionAdapter extends CursorAdapter
{
	private static final String TAG = "SearchSuggestionAdapter";
	private TextView titleTextView;
	private Typeface typeface;
	
	public SearchSuggestionAdapter(Context context, Cursor cursor)
	{
		// Flag 0 turns off auto-requery and content-observer registration, so new data arrives
		// only through refill.
		super(context, cursor, 0);
		typeface = CustomFont.get(context);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view = null; 
		try
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.single_select_search_item, parent, false);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		try
		{
			titleTextView = (TextView) view.findViewById(R.id.txt_item);
			titleTextView.setTypeface(typeface);
			
			// The cursor must expose a column named "name", and its value is shown as the
			// suggestion text.
			int titlePos = cursor.getColumnIndex("name");
			titleTextView.setText(cursor.getString(titlePos));
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Only the cursor argument is used; changeCursor replaces the current cursor and closes the
	 * old one.
	 */
	public void refill(Context mContext, Cursor mCursor) 
	{
		changeCursor(mCursor);
	}
}
