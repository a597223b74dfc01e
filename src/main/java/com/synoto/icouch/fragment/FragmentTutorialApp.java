/*
 * Renders one page of an app tutorial pager, showing the image from TutorialApp.imgTutorials at
 * the page index taken from the fragment arguments; page 4 shows no image.
 */
package com.synoto.icouch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoto.icouch.util.Log;
import com.garnenex.app.R;
import com.garnenex.app.TutorialApp;

public class FragmentTutorialApp extends Fragment {

    private static final String TAG = "FragmentTutorialApp::";
    private int position;

    public FragmentTutorialApp() {

    }


    /**
     * position is a fragment argument, so an instance re-created by the system through the empty
     * constructor keeps its page.
     */
    public static FragmentTutorialApp newInstance(int pos) {
        FragmentTutorialApp fragmentTutorialApp = new FragmentTutorialApp();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragmentTutorialApp.setArguments(args);
        return fragmentTutorialApp;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // Without a "position" argument the exception is logged and a null view is returned.
            position = getArguments().getInt("position");
            view = inflater.inflate(R.layout.fragment_tutorial_app, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_app_tutorial);
            // The last tutorial page shows no image
            if (position == 4) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // Any page other than 4 indexes imgTutorials directly, so an index outside that
                // array is logged and ends with the layout inflated but no image set.
                imageView.setImageDrawable(getResources().getDrawable(TutorialApp.imgTutorials[position]));
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return view;
    }

}
