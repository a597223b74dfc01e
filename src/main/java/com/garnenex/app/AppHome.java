/*
 * Builds the home screen: a drawer list whose rows open other screens or the invite dialog, and
 * action-bar tabs kept in step with a four-page ViewPager. A tab click moves the pager, and a page
 * swipe selects the tab. The programs passed in the intent feed the program-list page and give the
 * chat-room page its name and room id. A static reference to the drawer view lets
 * adjustDrawerPadding work from anywhere; onResume refreshes it and rebuilds the drawer rows, and
 * onDestroy clears it only if it still points to this instance's drawer. setTabNewCount (from
 * AppHomeActivities) redraws a tab title with a count badge.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.fragment.DialogInviteFriends;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.fragment.FragmentProgList;
import com.synoto.icouch.fragment.FragmentProgSchedule;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.interfaces.AppHomeActivities;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

/**
 * The home screen: action-bar tabs over a pager (programs, timeline, the app's chat room, schedule)
 * and a drawer to the other screens. Extras: "com.garnenex.app.arrProgData" (the loaded programs)
 * and "Tab" (the pager index to show first).
 */
public class AppHome extends TrackedActionBarActivity implements AppHomeActivities, ActionBar.TabListener {

	private static final String TAG = "AppHome::";
	// The app-wide chat room of the home page's chat tab: its program and schedule
	public static final String APP_ROOM_PROG_ID = "1527";
	public static final String APP_ROOM_SCHEDULE_ID = "26296";

	/**
	 * Programs from the launching intent; handed to the program-list page and searched by id when
	 * the chat-room page is built.
	 */
	private ArrayList<Program> arrProgData;
	/**
	 * Static so the static adjustDrawerPadding can reach it; it holds the drawer of whichever
	 * AppHome resumed last (see onResume and onDestroy).
	 */
	private static View viewDrawer;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ViewPager viewPager;
	/**
	 * Titles without badges; setTabNewCount always starts from these, so repeated counts replace
	 * the badge instead of stacking.
	 */
	private String[] arrTabTitles;
	private SharedPreferences sharedPref;

	/** Top padding of the drawer, so it sits under the action bar (0 while the bar is hidden). */
	public static void adjustDrawerPadding(int px) {
		try {
			// Null while no AppHome holds a live drawer, and the call then does nothing.
			if (viewDrawer != null) {
				viewDrawer.setPadding(0, px, 0, 0);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Marks the program of that schedule followed or not in the home program list (the list its
	 * adapter shows, which after a re-creation is not the one this page was started with), and
	 * counts the follower in or out.
	 */
	public static void setProgParticipation(boolean isFollow, String scheduleId) {
		try {
			Program prog = Util.getProgDataByScheduleId(FragmentProgList.arrProgData, scheduleId);
			// Acts only on a real change, so a repeated follow or unfollow for the same schedule
			// is not counted twice.
			if (prog != null && prog.isParticipation() != isFollow) {
				prog.setParticipation(isFollow);
				// Clamped at zero: unfollowing with a count of 0 gives max(0, -1) = 0.
				prog.setPartCount(Math.max(0, prog.getPartCount() + (isFollow ? 1 : -1)));
				FragmentProgList.notifyProgListAdapter();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before super.onCreate and setContentView; with overlay mode the bar
		// sits over the content, which is why the drawer gets top padding below.
		supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_home);
		try {
			sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			// null when the store did not load: the program list then loads it on Retry
			arrProgData = getIntent().getParcelableArrayListExtra("com.garnenex.app.arrProgData");

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			viewDrawer = findViewById(R.id.lv_drawer);
			((ListView) viewDrawer).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The drawer closes first, so it is not still open when the user comes back
					// from the opened screen.
					drawerLayout.closeDrawer(GravityCompat.START);
					onDrawerItemClick(position);
				}
			});
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
			// With the toggle as listener, the home icon follows the drawer's slides; syncState in
			// onPostCreate sets its starting state.
			drawerLayout.setDrawerListener(drawerToggle);

			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setTitle(getResources().getString(R.string.app_name));
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			viewPager = (ViewPager) findViewById(R.id.pager_app_home);
			// With four pages, a limit of 3 keeps every page alive, so switching tabs does not
			// rebuild fragments.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					getSupportActionBar().setSelectedNavigationItem(position);
				}
			});
			arrTabTitles = getResources().getStringArray(R.array.arr_tabs_app_home);
			// Tab i is added at position i, so a tab position and a pager index are the same
			// number; onTabSelected and onPageSelected both rely on this.
			for (String title : arrTabTitles) {
				ab.addTab(ab.newTab().setText(title).setTabListener(this));
			}
			// Tab 0, or a value outside the titles, keeps the first page; for example Tab=2 opens
			// the chat-room page.
			int tab = getIntent().getIntExtra("Tab", 0);
			if (tab > 0 && tab < arrTabTitles.length) {
				viewPager.setCurrentItem(tab);
			}
			// Two action-bar heights: room for the overlaid bar and its tab row, so the drawer's
			// list starts below them.
			adjustDrawerPadding(Util.getActionBarHeight(this) * 2);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore, so the indicator matches a drawer that was restored open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Another AppHome (started from a push) may have taken it meanwhile
			viewDrawer = findViewById(R.id.lv_drawer);
			String[] arrItems = getResources().getStringArray(R.array.arr_drawer_app_home);
			// A signed-out user sees the register row first; onDrawerItemClick's case 0 makes the
			// same token test to choose the screen.
			if (Util.isEmptyString(Util.getUserTokenNew(this))) {
				arrItems[0] = getResources().getString(R.string.drawer_register);
			}
			((ListView) viewDrawer).setAdapter(new ArrayAdapter<String>(this, R.layout.single_select_search_item, R.id.txt_item, arrItems));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only while it still refers to this activity's drawer, so destroying an
		// older AppHome does not unset a newer one's drawer.
		if (viewDrawer == findViewById(R.id.lv_drawer)) {
			viewDrawer = null;
		}
	}

	private void onDrawerItemClick(int position) {
		try {
			String userToken = Util.getUserTokenNew(this);
			Intent intent = null;
			// Positions follow the order of arr_drawer_app_home; any other position leaves intent
			// null, so nothing starts.
			switch (position) {
			case 0:
				if (Util.isEmptyString(userToken)) {
					intent = new Intent(this, RegisterHome.class);
				} else {
					intent = new Intent(this, ProfilePage.class);
					intent.putExtra("userToken", userToken);
				}
				break;
			case 1:
				intent = new Intent(this, NotificationsPage.class);
				break;
			case 2:
				intent = new Intent(this, ProgShcedule.class);
				break;
			case 3:
				final String dialogTag = "dialogTagInviteFriends";
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// A previous invite dialog is removed in the same transaction, so at most one is
				// shown; the back-stack entry makes Back undo the transaction.
				Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogTag);
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// The invite text and link come from shared preferences, as empty strings if never
				// stored.
				DialogFragment dialogInvite = DialogInviteFriends.newInstance(sharedPref.getString("msgInviteFriends", ""),
						sharedPref.getString("bitlyUrl", ""));
				dialogInvite.show(ft, dialogTag);
				break;
			case 4:
				intent = new Intent(this, ContactUsPage.class);
				break;
			case 5:
				intent = new Intent(this, AboutPage.class);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setTabNewCount(int tabIndex, int newCount, int max) {
		try {
			String title = arrTabTitles[tabIndex];
			if (newCount > max) {
				title = title + " (" + max + "+)";
			} else if (newCount > 0) {
				title = title + " (" + newCount + ")";
			}
			getSupportActionBar().getTabAt(tabIndex).setText(title);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (viewPager != null) {
			viewPager.setCurrentItem(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private class HomePagerAdapter extends FragmentPagerAdapter {

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position;
			// after a re-creation the restored fragments are reused instead.
			if (position == 0) {
				return FragmentProgList.newInstance(arrProgData, AppHome.this, true);
			} else if (position == 1) {
				return FragmentTimelineFeeds.newInstance(position, 1, "", 0, true);
			} else if (position == 2) {
				// With the app room's program not in the list, the page gets the app name and an
				// empty room id.
				Program prog = Util.getProgDataById(arrProgData, APP_ROOM_PROG_ID);
				String progName = prog == null ? getResources().getString(R.string.app_name) : prog.getName();
				String roomId = prog == null ? "" : prog.getRoomId();
				return FragmentChatRoom.newInstance(APP_ROOM_PROG_ID, APP_ROOM_SCHEDULE_ID, APP_ROOM_SCHEDULE_ID,
						progName, roomId, true, "");
			}
			return FragmentProgSchedule.newInstance();
		}

		@Override
		public int getCount() {
			// Fixed count: positions 0 to 2 are matched above, and every other position gets the
			// schedule page.
			return 4;
		}
	}
}
