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

/**
 * Hosts two children in container_fragment_lounge, a vote screen and a polls screen, switched by
 * btnVote and btnPolls. Children are reused through the tags "TagFragVote" and "TagFragPolls".
 */
public class FragmentLounge extends Fragment implements View.OnClickListener {

	private final static String TAG = "FragmentLounge";

	private ActionBarActivity activity;
	private Typeface typeface;

	private int position, launchTabtype;
	private String schedId, progId, progHashTag, progName, category;
	
	private boolean isLoaded;
	private LinearLayout llTabsTop;
	private FrameLayout flContainerLounge;
	private ProgressBar progressLounge;
	private TextView txtNoData;
	private Button btnVote, btnPolls;
	
	private FragmentPolls fragmentPolls;

	int actionBarHeight;

	/**
	 * These values live only in fields, not in arguments. launchTabtype 2 opens polls first for
	 * NonFiction; any other value opens vote.
	 */
	public static FragmentLounge newInstance(int position, String schedId,
			String progId, String progHashTag, String progName,
			String category, int launchTabtype) {
		FragmentLounge fragmentLounge = new FragmentLounge();
		fragmentLounge.position = position;
		fragmentLounge.schedId = schedId;
		fragmentLounge.progId = progId;
		fragmentLounge.progHashTag = progHashTag;
		fragmentLounge.progName = progName;
		fragmentLounge.category = category;
		
		fragmentLounge.launchTabtype = launchTabtype;

		return fragmentLounge;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate called");
		
		activity = (ActionBarActivity) getActivity();
		typeface = CustomFont.get(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLounge = null;
		try {	
			actionBarHeight = Util.getActionBarHeight((ActionBarActivity) getActivity());
			Log.e(TAG, "onCreateView called");
			viewLounge = inflater.inflate(R.layout.fragment_lounge, container, false);

			llTabsTop = (LinearLayout) viewLounge.findViewById(R.id.ll_lounge_top);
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

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return viewLounge;
	}

	@Override
	public void onClick(View v) {

		// One transaction per click, committed at most once. A view id other than the two buttons
		// commits nothing.
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		try {
			switch (v.getId()) {
			case R.id.btn_vote:

				FlurryAgent.logEvent("Filter ProgramVote");

				btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
				btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
				btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

				try {
					llTabsTop.setVisibility(View.VISIBLE);
					String tagFragVote = "TagFragVote";

					// Reuse the tagged child if the manager still holds it. Otherwise create one
					// and add it under the tag so later lookups find it.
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
					// fragmentPolls is only assigned when a new instance is created. On reuse it
					// keeps its earlier value, possibly null.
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
	 * The lounge content is loaded lazily, the first time this fragment becomes visible, rather
	 * than in onCreateView.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);

		try {
			if (visible) {
				Log.e(TAG,"setMenuVisibility: visible, " + position);
				// Visibility is forwarded to the polls child only if this fragment created one.
				if (fragmentPolls != null) {
					fragmentPolls.setMenuVisibility(visible);
				}
				
				FlurryAgent.logEvent("Tab ProgramLounge");

				// isLoaded is set before setupLounge, so a setup that throws is not retried on
				// later visibility.
				if (!isLoaded) {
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
	 * Expects the views from onCreateView to exist. If they don't, the null view throws, is only
	 * logged, and nothing is shown.
	 */
	private void setupLounge() {
		try {
			FragmentManager fragmentManager = this.getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// Only "NonFiction", case-insensitive, shows the tab bar and vote or polls choice.
			// Every other category shows polls only, with the tabs hidden. A null category throws
			// and is caught below.
			if (category
					.equalsIgnoreCase("NonFiction")) {
				try {
					llTabsTop.setVisibility(View.VISIBLE);
					
					// Value 2 starts on polls. Every other value starts on vote.
					if(launchTabtype == 2){
						// poll button enabled 
						btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_sel));
						btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
						btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
						btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						// load the poll fragment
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
					}else{
						
					btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
					btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
					
					btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
					btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

					
					String tagFragVote = "TagFragVote";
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
			Log.e(TAG, e);
		}
	}
}
