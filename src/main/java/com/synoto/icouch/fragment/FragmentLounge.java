/*
 * Shows a program's lounge page, which puts either a vote fragment or a polls fragment into its
 * container frame. newInstance stores the program details as arguments, onCreate reads them back,
 * and onCreateView builds the views and wires both buttons to onClick. The content loads lazily,
 * once per instance and guarded by isLoaded: setMenuVisibility calls setupLounge when the page
 * becomes visible after its views exist, and onCreateView calls it when the page was visible
 * earlier. setupLounge and onClick first reuse a fragment already registered under "TagFragVote"
 * or "TagFragPolls" and create a new one only when none is found.
 */
package com.synoto.icouch.fragment;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;

public class FragmentLounge extends Fragment implements View.OnClickListener {

	private final static String TAG = "FragmentLounge";

	private ActionBarActivity activity;
	private Typeface typeface;

	/**
	 * position is only written into a log line; launchTabType is only consulted by setupLounge
	 * when the category is NonFiction.
	 */
	private int position, launchTabType;
	private String schedId, progId, progHashTag, progName, category;
	
	/**
	 * Nothing here sets this back to false, so a second setupLounge on the same instance can only
	 * come from a new instance.
	 */
	private boolean isLoaded;
	private LinearLayout llTabsTop;
	private FrameLayout flContainerLounge;
	private ProgressBar progressLounge;
	private TextView txtNoData;
	private Button btnVote, btnPolls;
	
	/**
	 * Set only when this instance creates a new polls fragment, so it stays null when an existing
	 * one is reused by tag; setMenuVisibility forwards visibility to it only when it is set.
	 */
	private FragmentPolls fragmentPolls;

	/**
	 * Measured in onCreateView before setupLounge can run there, so the polls fragment always gets
	 * the measured height rather than 0.
	 */
	int actionBarHeight;

	/**
	 * These values live in the arguments, so an instance the system makes again keeps them.
	 * launchTabType 2 opens polls first for NonFiction; any other value opens vote.
	 */
	public static FragmentLounge newInstance(int position, String schedId,
			String progId, String progHashTag, String progName,
			String category, int launchTabType) {
		FragmentLounge fragmentLounge = new FragmentLounge();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("schedId", schedId);
		args.putString("progId", progId);
		args.putString("progHashTag", progHashTag);
		args.putString("progName", progName);
		args.putString("category", category);
		
		// The key spells "launchTabtype" with a lowercase t, and onCreate must read it with
		// exactly the same spelling or it gets the default 0, which opens vote.
		args.putInt("launchTabtype", launchTabType);
		fragmentLounge.setArguments(args);

		return fragmentLounge;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate called");
		
		// This cast sits outside any try, so a host that is not an ActionBarActivity throws here.
		activity = (ActionBarActivity) getActivity();
		typeface = CustomFont.get(activity);

		// With no arguments, every field keeps its default (0 or null); a null category then makes
		// setupLounge throw into its outer catch, so no content is placed.
		Bundle args = getArguments();
		if (args != null) {
			position = args.getInt("position");
			schedId = args.getString("schedId");
			progId = args.getString("progId");
			progHashTag = args.getString("progHashTag");
			progName = args.getString("progName");
			category = args.getString("category");
			launchTabType = args.getInt("launchTabtype");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLounge = null;
		try {	
			// Read here so that any fragment created afterwards by setupLounge or onClick gets
			// this height.
			actionBarHeight = Util.getActionBarHeight((ActionBarActivity) getActivity());
			Log.e(TAG, "onCreateView called");
			viewLounge = inflater.inflate(R.layout.fragment_lounge, container, false);

			llTabsTop = (LinearLayout) viewLounge.findViewById(R.id.ll_lounge_top);
			// The tab row starts hidden; setupLounge shows it only for the NonFiction category,
			// and a vote click also shows it.
			llTabsTop.setVisibility(View.GONE);

			flContainerLounge = (FrameLayout) viewLounge.findViewById(R.id.container_fragment_lounge);

			progressLounge = (ProgressBar) viewLounge.findViewById(R.id.progress_frag_lounge);
			progressLounge.setVisibility(View.GONE);

			txtNoData = (TextView) viewLounge.findViewById(R.id.txt_no_data_lounge);
			txtNoData.setTypeface(typeface);
			txtNoData.setVisibility(View.GONE);

			btnVote = (Button) viewLounge.findViewById(R.id.btn_vote);
			btnVote.setTypeface(typeface);
			btnVote.setOnClickListener(this);

			btnPolls = (Button) viewLounge.findViewById(R.id.btn_polls);
			btnPolls.setTypeface(typeface);
			btnPolls.setOnClickListener(this);

			// shown before its view was made (a pager's first page): load now that the views exist
			if (!isLoaded && isMenuVisible()) {
				isLoaded = true;
				setupLounge();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return viewLounge;
	}

	@Override
	public void onClick(View v) {

		// The transaction is begun before the switch, so a click on any other view leaves it
		// uncommitted.
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		try {
			switch (v.getId()) {
			case R.id.btn_vote:

				FlurryAgent.logEvent("Filter ProgramVote");

				// The two buttons swap styles so the tapped one looks selected, using the same
				// drawables as setupLounge's vote branch.
				btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
				btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
				btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

				try {
					llTabsTop.setVisibility(View.VISIBLE);
					String tagFragVote = "TagFragVote";

					// Reusing the tagged instance keeps a single vote fragment in the manager
					// instead of stacking new ones on each click.
					Fragment fragVote =  fragmentManager.findFragmentByTag(tagFragVote);
					if (fragVote != null) {
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragVote).commit();
					} else { 
						fragmentTransaction.replace(R.id.container_fragment_lounge, FragmentVote.newInstance(schedId), tagFragVote).commit();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				break;

			case R.id.btn_polls:

				FlurryAgent.logEvent("Filter ProgramPolls");

				btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
				btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
				btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

				try {
					Fragment fragPolls =  fragmentManager.findFragmentByTag("TagFragPolls");
					if (fragPolls != null) {
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragPolls).commit();
						Log.e(TAG, "fragFeedsAll reference is called");
					} else {
						// Keeping the reference lets setMenuVisibility pass later visibility
						// changes on to this polls fragment.
						fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				break;
			default:
				break;
			}
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The lounge content is loaded lazily, the first time this fragment becomes visible once its
	 * view exists (in onCreateView when it was made visible before that).
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		// Calling super first updates isMenuVisible(), which onCreateView checks if it runs after
		// this call.
		super.setMenuVisibility(visible);

		try {
			if (visible) {
				// Forwarding happens only when the page becomes visible; hiding it is only logged.
				Log.e(TAG,"setMenuVisibility: visible, " + position);
				if (fragmentPolls != null) {
					fragmentPolls.setMenuVisibility(visible);
				}
				
				FlurryAgent.logEvent("Tab ProgramLounge");

				// isLoaded is set before setupLounge, so a setup that throws is not retried on
				// later visibility. Before onCreateView there are no views yet: onCreateView loads.
				if (!isLoaded && llTabsTop != null) {
					isLoaded = true;
					setupLounge();
				}
			} else {
				Log.e(TAG, "setMenuVisibility: hidden");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Expects the views from onCreateView to exist; it is only called once they do.
	 */
	private void setupLounge() {
		try {
			FragmentManager fragmentManager = this.getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// The comparison ignores case, so "nonfiction" also takes this branch; for example,
			// category "NonFiction" with launchTabType 2 shows the tab row and opens polls, and
			// with launchTabType 0 it opens vote.
			if (category
					.equalsIgnoreCase("NonFiction")) {
				try {
					llTabsTop.setVisibility(View.VISIBLE);
					
					// Polls is marked selected with btn_fragment_sel here, while a polls click
					// uses btn_episodes_sel.
					if(launchTabType == 2){
						// poll button enabled 
						btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_sel));
						btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
						btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
						btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						// load the poll fragment
						try {

							// The tag lookup is the same as in onClick, so the page reuses
							// whichever polls fragment a click or an earlier setup created.
							Fragment fragPolls =  fragmentManager.findFragmentByTag("TagFragPolls");
							if (fragPolls != null) {
								fragmentTransaction.replace(R.id.container_fragment_lounge, fragPolls).commit();
								Log.e(TAG, "fragFeedsAll reference is called");
							} else {
								fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
								fragmentTransaction.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}else{
						
					btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
					btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
					
					btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
					btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

					
					String tagFragVote = "TagFragVote";
					// The vote fragment gets only schedId, while polls also gets progId,
					// progHashTag, progName and actionBarHeight.
					Fragment fragVote = fragmentManager.findFragmentByTag(tagFragVote);
					if (fragVote != null) {
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragVote).commit();
					} else {
						fragmentTransaction.replace(R.id.container_fragment_lounge, FragmentVote.newInstance(schedId), tagFragVote).commit();
					}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			} else {
				// Every category other than NonFiction hides the tab row and shows only polls,
				// whatever launchTabType is.
				llTabsTop.setVisibility(View.GONE);
				try {

					Fragment fragPolls =  fragmentManager.findFragmentByTag("TagFragPolls");
					if (fragPolls != null) {
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragPolls).commit();
						Log.e(TAG, "fragFeedsAll reference is called");
					} else {
						fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
						fragmentTransaction.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch (Exception e) {
			// A failure outside the inner blocks, such as a null category or fragment manager, is
			// logged here, and because isLoaded is already true, setupLounge is not run again.
			Log.e(TAG, e);
		}
	}
}
