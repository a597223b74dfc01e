package com.synoto.icouch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoto.icouch.adapter.CastAdapter;
import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.ArrayList;

/**
 * Lists the judges passed to newInstance in lv_judges, one CastAdapter row each, with images sized
 * from the screen width.
 */
public class FragmentJudges extends Fragment {

	private final static String TAG = "FragmentJudges";
	
	private ArrayList<ProgButtonData> arrProgButtonData = new ArrayList<ProgButtonData>();
	
	private ListView lvJudges;
	
	private Activity activity;
	private int screenWidth, imgWidthUser;

    /**
     * Creates the fragment with the given list of judges passed as arguments
     * @param arrProgButtonData list of judges to show
     * @return the new fragment
     */
	public static FragmentJudges newInstance(ArrayList<ProgButtonData> arrProgButtonData) {
		FragmentJudges fragmentJudges = new FragmentJudges();
		
		try {
			Bundle bundle = new Bundle();
	  		// onCreate and onSaveInstanceState read and write this same key, so all three must
	  		// stay identical.
	  		bundle.putParcelableArrayList("com.garnenex.app.arrProgButtonData", arrProgButtonData);
			fragmentJudges.setArguments(bundle);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return fragmentJudges;
	}

    /**
     * Override the default onCreate method
     * @param savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle bundle = this.getArguments();

			if (bundle != null) {
				// If the bundle has no list under this key, arrProgButtonData becomes whatever
				// getParcelableArrayList returns rather than the empty default.
				arrProgButtonData = bundle.getParcelableArrayList("com.garnenex.app.arrProgButtonData");
			}

			// Saved state is read after the arguments, so on recreation the saved list takes
			// precedence.
			if (savedInstanceState != null && savedInstanceState.containsKey("com.garnenex.app.arrProgButtonData")) {
				arrProgButtonData = savedInstanceState.getParcelableArrayList("com.garnenex.app.arrProgButtonData");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

    /**
     * Override the default onCreateView() method
     * @param inflater Object of the {@link LayoutInflater}
     * @param container {@link ViewGroup} root element
     * @param savedInstanceState {@link Bundle} object having the saved state
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null if inflation or lookup throws; the error is only logged.
		View viewJudges = null;
		try {
			activity = getActivity();

			screenWidth = Util.getScreenWidth(activity);
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);

			viewJudges = inflater.inflate(R.layout.fragment_judges,	container, false);

			lvJudges = (ListView) viewJudges.findViewById(R.id.lv_judges);

			CastAdapter adapterJudges = new CastAdapter(activity, arrProgButtonData, imgWidthUser);
			lvJudges.setAdapter(adapterJudges);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return viewJudges;
	}

    /**
     * Override the default onActivityCreated method
     * @param savedInstanceState {@link Bundle} object having the temporary data
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.i(TAG, "onActivityCreated");
 		try {
 		    // A retained instance survives configuration changes, so arrProgButtonData is kept
 		    // without relying on the saved bundle.
 		    setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
		try {
			outState.putParcelableArrayList("com.garnenex.app.arrProgButtonData", arrProgButtonData);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
