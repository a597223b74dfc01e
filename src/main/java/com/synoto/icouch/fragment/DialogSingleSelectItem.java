/*
 * Shows a titled list dialog for picking an age or a gender and passes the tapped value to the
 * target fragment. newInstance stores type and title in the arguments, onCreate reads them, and
 * onCreateView fills the list: type 1 gives the ages 13 to 100 as strings, type 2 the two gender
 * labels. A tap calls setAgeGender on the target fragment, which has to implement
 * SingleSelectListener; the shown code does not dismiss the dialog after a pick.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.adapter.CustomSingleSelectAdapter;
import com.synoto.icouch.interfaces.SingleSelectListener;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogSingleSelectItem extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "DialogProfileSettings :";
	private String dialogTitle;
	private int dialogType;
	private Typeface typeface;
	private SharedPreferences sharedPref;
	/**
	 * Backs the adapter; created empty in the constructor and refilled in onCreateView.
	 */
	private List<String> arrObj ;

	public static DialogSingleSelectItem newInstance(int dialogType, String dialogTitle) {
		DialogSingleSelectItem fragment = new DialogSingleSelectItem();
		// Kept in the arguments, so a dialog the system recreates keeps its list and title
		Bundle args = new Bundle();
		args.putInt("dialogType", dialogType);
		args.putString("dialogTitle", dialogTitle);
		fragment.setArguments(args);
		return fragment;
	}

	public DialogSingleSelectItem() {
		arrObj = new ArrayList<String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogType = getArguments().getInt("dialogType");
		dialogTitle = getArguments().getString("dialogTitle");
		typeface = CustomFont.get(getActivity());
		sharedPref = getActivity().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.dialog_single_select_item, container,
					false);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_dialog_title);
			txtTitle.setTypeface(typeface);
			txtTitle.setText(dialogTitle);
			
			ListView lvSingleSelect = (ListView) view.findViewById(R.id.lv_single_select);
			
			
			
			// Example: type 1 yields 88 entries, "13" at position 0 to "100" at position 87; types
			// other than 1 and 2 add nothing.
			if(dialogType == 1)
			{
				arrObj.clear();
				for(int i =13; i<= 100; i++)
				{
					arrObj.add(i+"");
				}
				Log.e(TAG, "ArrayAge arrObj : " + arrObj.size());
			}else if(dialogType == 2){
				String[] arrGender = { getResources().getString(R.string.gender_male),
						getResources().getString(R.string.gender_female) };
				arrObj.clear();
				arrObj.addAll(Arrays.asList(arrGender));
				Log.e(TAG, "ArrayGender arrObj : " + arrObj.size());
			}
			ArrayAdapter<String> adapter = new CustomSingleSelectAdapter(getActivity(), arrObj);
			lvSingleSelect.setAdapter(adapter);
			lvSingleSelect.setOnItemClickListener(DialogSingleSelectItem.this);
			// Position 12 holds "25" in the age list; the two-row gender list has no such
			// position.
			lvSingleSelect.setSelection(12);
		} catch (Exception exception) {
			Log.e(TAG, exception);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adptVw, View view, int pos, long id) {
		try{
			switch(adptVw.getId()){
			case R.id.lv_single_select:{
				try{
					// The value is the shown string, so an age arrives as text such as "25" along
					// with dialogType to tell age from gender. An unset target or one that is not
					// a SingleSelectListener throws, and the exception is only logged.
					String strSelected = adptVw.getItemAtPosition(pos).toString();
					((SingleSelectListener) getTargetFragment()).setAgeGender(dialogType, strSelected);
						
				}catch (Exception exception) {
					Log.e(TAG, exception);
				}
			}
			}
		}catch (Exception exception) {
			Log.e(TAG, exception);
		}
	}
}
