/*
 * Hides the action bar and fills tutorial_app's ViewPager from a FragmentStatePagerAdapter that
 * builds each page from its index alone, so the fragment chooses its own content. The page-change
 * listener compares the selected index with imgTutorials.length, the one index past the images,
 * and finishes the activity when that page is reached.
 */
package com.garnenex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.synoto.icouch.fragment.FragmentTutorialApp;
import com.synoto.icouch.util.Log;

/**
 * Tutorial pager: one FragmentTutorialApp page per image of imgTutorials, then the blank last
 * page; swiping onto the blank page closes the tutorial.
 */
public class TutorialApp extends TrackedActionBarActivity {
	private static final String TAG = "TutorialApp::";
	public static int[] imgTutorials = { R.drawable.img_tutorial_1, R.drawable.img_tutorial_2,
			R.drawable.img_tutorial_3, R.drawable.img_tutorial_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_app);
		try {
			getSupportActionBar().hide();
			final ViewPager pager = (ViewPager) findViewById(R.id.pager_tutorial);
			pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return FragmentTutorialApp.newInstance(position);
				}

				@Override
				public int getCount() {
					// With four images this is 5: positions 0 to 3 show images and position 4 is
					// the closing page.
					return imgTutorials.length + 1;
				}
			});
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (position == imgTutorials.length) {
						finish();
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
