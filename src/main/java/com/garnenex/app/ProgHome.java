package com.garnenex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentAbout;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.fragment.FragmentLeaderboard;
import com.synoto.icouch.fragment.FragmentLounge;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import org.json.JSONObject;

/**
 * The program page: action-bar tabs over a pager with About, Lounge, the program's posts, videos
 * and temples, its followers, the leaderboard and its chat room. Opened with the Program
 * ("com.garnenex.app.ChildData"), or with "ProgId" and isLoadProg, then the program is read from
 * the local DB or the store. Optional int "Tab" opens a page (TAB_* below); "LaunchTabType" 2
 * opens the lounge on its polls.
 */
public class ProgHome extends TrackedActionBarActivity implements ActionBar.TabListener {

	private static final String TAG = "ProgHome";

	public static final int TAB_ABOUT = 0, TAB_LOUNGE = 1, TAB_POSTS = 2, TAB_VIDEOS = 3, TAB_TEMPLES = 4,
			TAB_FOLLOWERS = 5, TAB_LEADERBOARD = 6, TAB_CHAT = 7;

	/**
	 * Static so FragmentAbout can keep the page's program in step through setProgParticipation.
	 */
	private static Program program;

	private ActionBar actionBar;
	private ViewPager viewPager;
	private ProgPagerAdapter adapterPager;
	private ProgressBar loader;
	private TextView txtNoData;
	private int launchTab, launchTabType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar and its tabs overlay the pages; the pages pad themselves below them.
		supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.prog_home);
		try {
			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle("");

			viewPager = (ViewPager) findViewById(R.id.pager_prog_home);
			loader = (ProgressBar) findViewById(R.id.pb_prog_home);
			txtNoData = (TextView) findViewById(R.id.txt_no_prog);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				launchTab = extras.getInt("Tab", TAB_ABOUT);
				launchTabType = extras.getInt("LaunchTabType", 0);
				Program prog = extras.getParcelable("com.garnenex.app.ChildData");
				if (prog != null) {
					setupProgram(prog);
				} else if (extras.getBoolean("isLoadProg", false)) {
					loadProgram(extras.getString("ProgId"));
				} else {
					setupProgram(null);
				}
			} else {
				setupProgram(null);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Reads the program from the local DB; a program not stored there is looked up in the store.
	 */
	private void loadProgram(final String progId) {
		try {
			Program prog = null;
			ProgDataSource progDataSource = new ProgDataSource(this);
			try {
				progDataSource.open();
				prog = progDataSource.getProgramByProgId(progId);
			} finally {
				progDataSource.close();
			}
			if (prog != null) {
				setupProgram(prog);
				return;
			}

			loader.setVisibility(View.VISIBLE);
			SplashScreen.requestStore(this, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonRes) {
					Program progFound = null;
					try {
						progFound = Util.getProgDataById(ProgramApi.parseProgramListResponse(jsonRes), progId);
					} catch (Exception e) {
						Log.e(TAG, e);
					} finally {
						loader.setVisibility(View.GONE);
						setupProgram(progFound);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Get Program Error: " + error.getMessage());
					loader.setVisibility(View.GONE);
					setupProgram(null);
				}
			}, "rTagProgHome");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void setupProgram(Program prog) {
		try {
			program = prog;
			if (prog == null) {
				txtNoData.setVisibility(View.VISIBLE);
				return;
			}
			actionBar.setTitle(prog.getName());
			adapterPager = new ProgPagerAdapter();
			viewPager.setAdapter(adapterPager);
			// Every page is kept, so a tab's view exists before the tab is shown (the fragments
			// take setMenuVisibility(true) as "shown" and load then).
			viewPager.setOffscreenPageLimit(adapterPager.getCount() - 1);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					actionBar.setSelectedNavigationItem(position);
				}
			});

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			for (int i = 0; i < adapterPager.getCount(); i++) {
				actionBar.addTab(actionBar.newTab().setText(adapterPager.getPageTitle(i)).setTabListener(this));
			}

			// Moved to the requested tab after the pager's first layout has made the pages.
			if (launchTab > 0 && launchTab < adapterPager.getCount()) {
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(launchTab, false);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Keeps the participation of this page's program in step when it has this schedule id.
	 */
	public static void setProgParticipation(boolean isFollow, String scheduleId) {
		try {
			if (program != null && program.getScheduleId().equals(scheduleId))
				program.setParticipation(isFollow);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (viewPager != null)
			viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onBackPressed() {
		try {
			// The chat and followers pages first close an open emoji panel.
			if (adapterPager != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
				Object page = adapterPager.instantiateItem(viewPager, viewPager.getCurrentItem());
				if ((page instanceof FragmentChatRoom && !((FragmentChatRoom) page).allowBackPressed())
						|| (page instanceof FragmentFollowers && !((FragmentFollowers) page).allowBackPressed()))
					return;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ProgPagerAdapter extends FragmentPagerAdapter {
		private final int[] titles = { R.string.tab_prog_about, R.string.tab_prog_lounge, R.string.tab_prog_posts,
				R.string.tab_prog_videos, R.string.tab_prog_temples, R.string.tab_prog_followers,
				R.string.tab_prog_leaderboard, R.string.tab_prog_chat };

		ProgPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_ABOUT:
				return FragmentAbout.newInstance(program);
			case TAB_LOUNGE:
				return FragmentLounge.newInstance(position, program.getScheduleId(), program.getId(),
						program.getHashTag(), program.getName(), program.getCategory(), launchTabType);
			case TAB_POSTS:
				return FragmentTimelineFeeds.newInstance(position, 2, program.getId(), 1, true);
			case TAB_VIDEOS:
				return FragmentTimelineFeeds.newInstance(position, 3, program.getId(), 3, true);
			case TAB_TEMPLES:
				return FragmentTimelineFeeds.newInstance(position, 4, program.getId(), 2, true);
			case TAB_FOLLOWERS:
				return FragmentFollowers.newInstance(program.getId(), program.getName(), program.getScheduleId());
			case TAB_LEADERBOARD:
				return FragmentLeaderboard.newInstance();
			default:
				return FragmentChatRoom.newInstance(program.getId(), program.getScheduleId(),
						program.getScheduleId(), program.getName(), program.getRoomId(), program.isLiveChat(),
						program.getChatScheduleId());
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titles[position]);
		}
	}
}
