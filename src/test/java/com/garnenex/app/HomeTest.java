/*
 * Covers the start path, the home program list and the home timeline against the in-process
 * BackendServer. launch runs SplashScreen and captures the intent it starts next. home builds
 * AppHome from that intent, as a real start would. Row lookups search the views on screen for a
 * given text, and timeline and adapter tests drive TimelineFeedAdapter.getView directly to check
 * that recycled rows behave. Log counting and the store's request log check ad banners and the use
 * of https.
 */
package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.synoto.icouch.adapter.ProgListAdapter;
import com.synoto.icouch.adapter.TimelineFeedAdapter;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.TimelineFeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Start, home program list and home timeline against the backend stand-in. */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HomeTest extends AppTestCase {

	/** Starts SplashScreen with the extras and returns the first screen it opens. */
	private Intent launch(Intent extras) {
		// The extras are copied onto the splash intent, so push-style keys reach SplashScreen as
		// if a notification had started it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtras(extras);
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the started intent once it appears.
		waitFor("the splash screen to open the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The splash screen must finish itself after handing over.
		assertTrue(splash.isFinishing());
		return next[0];
	}

	private AppHome home() {
		Intent next = launch(new Intent());
		assertEquals(AppHome.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AppHome.class, next).setup().get();
	}

	private static List<String> texts(View view, List<String> out) {
		// Collects TextView texts depth-first, so the index of a text follows view order; a
		// TextView is not searched further.
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The list row (on screen) showing that text, or null. */
	private static View row(ListView lv, String text) {
		// Searches only the children the ListView has laid out, so rows scrolled out of view give
		// null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i), new ArrayList<String>()).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static ListView list(AppHome home, int id) {
		return (ListView) home.findViewById(id);
	}

	/** The home timeline's adapter, once its rows are in. */
	private static TimelineFeedAdapter timeline(final AppHome home) {
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		// Page 1 of the pager is the timeline, and this text belongs to one of its seeded posts.
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		// Extra idle lets work queued by the rows finish before tests call getView themselves.
		idle();
		return (TimelineFeedAdapter) list(home, R.id.lv_timeline_feeds).getAdapter();
	}

	private static int position(TimelineFeedAdapter adapter, String feedId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (feedId.equals(adapter.getItem(i).getId())) {
				return i;
			}
		}
		// Failing here names the missing feed id, rather than returning -1.
		throw new AssertionError("no feed " + feedId);
	}

	private static int logged(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Counts only messages that begin with the text.
			n += item.msg.startsWith(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void launchOpensHomeWithTheProgramsAndTheAppConfig() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher entry must resolve to SplashScreen.
		assertEquals(SplashScreen.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
		final AppHome home = home();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		ListView lv = list(home, R.id.lv_programs);
		assertNotNull(row(lv, "Star Singer"));
		// The third text in the Kitchen Stars row is its follower count.
		assertEquals("2 Followers", texts(row(lv, "Kitchen Stars"), new ArrayList<String>()).get(2));
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Retro Hits must not be shown, because it is not active.
			assertFalse(texts(lv.getChildAt(i), new ArrayList<String>()).contains("Retro Hits")); // not active
		}
		// getStore's configUrl was fetched into app_config.txt and applied
		assertEquals(BackendServer.store().appConfig.optString("SERVER_MESSAGE_INVITE_FRIENDS"),
				prefs().getString("msgInviteFriends", ""));
		// The contact number must also come from the fetched config.
		assertEquals("+91 22 4000 1234", prefs().getString("serverContactNumber", ""));
		synchronized (BackendServer.store()) {
			// The log entry is "GET" plus the http host, then the path, so this finds any store
			// request that went over plain http.
			assertFalse("the start sent its user token in clear", requested("GET http://api.backend.example /v1/api/store/getStore/"));
		}
	}

	@Test
	public void retryLoadsTheProgramsAfterAStartWithoutTheBackend() {
		// With the server down, the start shows the no-data panel and Retry fails again.
		BackendServer.stop();
		final AppHome home;
		try {
			home = home();
			assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_data).getVisibility());
			home.findViewById(R.id.btn_no_data).performClick(); // fails too: the message and Retry come back
			waitFor("no programs again", () -> home.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
			assertEquals("No programs to show right now.",
					((TextView) home.findViewById(R.id.txt_no_data)).getText().toString());
		} finally {
			// Restarted in finally, so that a failure above cannot leave the shared server stopped
			// for later tests.
			BackendServer.start();
		}
		home.findViewById(R.id.btn_no_data).performClick();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		// Once loaded, the filter buttons exist and the no-data panel is gone.
		assertNotNull(home.findViewById(R.id.btn_filter_1));
		assertEquals(View.GONE, home.findViewById(R.id.rl_no_data).getVisibility());
	}

	@Test
	public void retryAfterAStartWithNoProgramsShowsThePrograms() {
		// An empty program list in the intent must also show the no-data panel, and Retry must
		// then fetch the programs.
		Intent toHome = new Intent(app(), AppHome.class).putParcelableArrayListExtra("com.garnenex.app.arrProgData", new ArrayList<Program>());
		final AppHome home = Robolectric.buildActivity(AppHome.class, toHome).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_data).getVisibility());
		home.findViewById(R.id.btn_no_data).performClick();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
	}

	@Test
	public void programsAndTimelineAreAskedForOverHttps() {
		signIn("u1002"); // follows 1527 only
		final AppHome home = home();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		final List<String> requests = BackendServer.store().requests;
		final int before;
		synchronized (BackendServer.store()) {
			// Store requests are checked only from this index on; the size is read under the
			// store's lock.
			before = requests.size();
		}
		// btn_filter_2 narrows the list to the user's own programs, which makes its own store
		// request.
		home.findViewById(R.id.btn_filter_2).performClick(); // the list's own store request
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		waitFor("my programs", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") == null
				&& row(list(home, R.id.lv_programs), "Star Singer") != null);
		synchronized (BackendServer.store()) {
			for (int i = 0; i < requests.size(); i++) {
				// As written, the condition applies the index bound only to store requests;
				// timeline requests anywhere in the log must also use https.
				if (i >= before && requests.get(i).contains("/store/getStore/") || requests.get(i).contains("/timeline/")) {
					assertTrue(requests.get(i), requests.get(i).startsWith("GET https://"));
				}
			}
		}
	}

	@Test
	public void afterARotationATimelineReplyOpensOnTheNewScreen() {
		signIn("u1003");
		ActivityController<AppHome> controller = Robolectric.buildActivity(AppHome.class, launch(new Intent())).setup();
		// The rebuild happens before the timeline is used, so the reply dialog must open on the
		// new activity.
		controller.recreate();
		final AppHome home = controller.get();
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.").findViewById(R.id.rl_feed_reply).performClick();
		idle();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialogTagTimelineReplies"));
	}

	@Test
	public void followingAProgramReachesTheBackendAndMyPrograms() {
		signIn("u1002"); // follows 1527 only
		final AppHome home = home();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		// u1002 follows only 1527; tapping follow on Kitchen Stars must add 1528 to that user's
		// follows on the server.
		row(list(home, R.id.lv_programs), "Kitchen Stars").findViewById(R.id.fl_follow_prog).performClick();
		waitFor("the follow on the server", () -> BackendServer.store().follows.get("u1002").contains("1528"));
		idle();
		View rowKitchen = row(list(home, R.id.lv_programs), "Kitchen Stars");
		assertEquals(View.VISIBLE, rowKitchen.findViewById(R.id.fl_unfollow_prog).getVisibility());
		// The row switches to its unfollow button and counts one more follower, 3 instead of 2.
		assertTrue(texts(rowKitchen, new ArrayList<String>()).contains("3 Followers"));

		home.findViewById(R.id.btn_filter_2).performClick();
		// Under the own-programs filter, Night News disappears while both followed programs stay.
		waitFor("my programs", () -> row(list(home, R.id.lv_programs), "Night News") == null
				&& row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		assertNotNull(row(list(home, R.id.lv_programs), "Star Singer"));
	}

	@Test
	public void timelineShowsThePostsAndALikeReachesTheBackend() {
		signIn("u1003");
		final AppHome home = home();
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		assertEquals("Timeline", home.getSupportActionBar().getSelectedTab().getText());
		row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.").findViewById(R.id.rl_feed_like).performClick();
		waitFor("the like on the server", () -> BackendServer.store().feeds.get("9001").likes.contains("u1003"));
	}

	@Test
	public void aRecycledRatingRowSubmitsOnlyTheUsersOwnRating() {
		signIn("u1003");
		AppHome home = home();
		TimelineFeedAdapter adapter = timeline(home);
		ListView lv = list(home, R.id.lv_timeline_feeds);
		// A view is made for 9007, which u1003 has not rated, and is then reused for a new feed
		// that user has rated 3.
		View row = adapter.getView(position(adapter, "9007"), null, lv); // not rated by u1003
		adapter.add(new TimelineFeed("9099", 1, 1, "1527", "Star Singer", "", "4.5/3/12", "", "Rate the final", "", "", "", 0, 0, false, 0));
		adapter.getView(adapter.getCount() - 1, row, lv); // rated 3 by u1003
		RatingBar bar = (RatingBar) row.findViewById(R.id.rating_bar_timeline);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.fl_pb_rating_results).getVisibility());
		// The reused row must show that user's 3, with the bar visible and the results hidden.
		assertEquals(3f, bar.getRating(), 0f);

		// Reusing the same view again for 9007; one step right must send exactly 1, which shows
		// the 3 from the previous binding was not carried over.
		adapter.getView(position(adapter, "9007"), row, lv);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)); // the user gives one star
		waitFor("the rating on the server", () -> Integer.valueOf(1).equals(BackendServer.store().feeds.get("9007").ratings.get("u1003")));
	}

	@Test
	public void aRecycledAdRowReleasesTheBannersItReplaces() {
		final AppHome home = home();
		waitFor("program rows", () -> row(list(home, R.id.lv_programs), "Kitchen Stars") != null);
		idle();
		ListView programs = list(home, R.id.lv_programs);
		ProgListAdapter progs = (ProgListAdapter) ((HeaderViewListAdapter) programs.getAdapter()).getWrappedAdapter();
		int progAd = 0;
		// Finds the first program item whose ad banner type is 1.
		while (progs.getItem(progAd).getAdBannerType() != 1) { // the list's DFP banner
			progAd++;
		}
		ShadowLog.clear();
		// Binding the banner row onto a view just made for it must leave one failure report, from
		// the banner on show.
		progs.getView(progAd, progs.getView(progAd, null, programs), programs);
		idle();
		assertEquals(1, logged("ProgListAdapter::", "onAdFailedToLoad"));

		TimelineFeedAdapter adapter = timeline(home);
		ListView lv = list(home, R.id.lv_timeline_feeds);
		int ad = position(adapter, "9005"); // a DFP banner
		ShadowLog.clear();
		// The view is made once, bound again unchanged, then twice more after the item's banner
		// type becomes 2; only the last binding may still report, as the AdTech failure asserted
		// below.
		View row = adapter.getView(ad, null, lv);
		adapter.getView(ad, row, lv);
		adapter.getItem(ad).setAdBannerType(2); // an AdTech banner in the same row
		adapter.getView(ad, row, lv);
		adapter.getView(ad, row, lv);
		idle();
		// only the banner on show still loads and reports; the three it replaced were released
		assertEquals(0, logged("TimelineFeedAdapter::", "onAdFailedToLoad"));
		assertEquals(1, logged("TimelineFeedAdapter::", "Adtech onAdFailure"));
	}

	@Test
	public void theShareLabelSharesAVideoWithItsLink() {
		AppHome home = home();
		TimelineFeedAdapter adapter = timeline(home);
		// The shares label of video post 9003 opens the share dialog.
		adapter.getView(position(adapter, "9003"), null, list(home, R.id.lv_timeline_feeds)).findViewById(R.id.txt_shares).performClick();
		idle();
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogTagShare")).getView().findViewById(R.id.img_watsapp_share).performClick();
		String text = shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must include the video's media path.
		assertTrue(text, text.contains("vid/9003.mp4"));
	}

	@Test
	public void aLinkPostWithoutDescriptionOrThumbnailShowsItsLink() {
		AppHome home = home();
		TimelineFeedAdapter adapter = timeline(home);
		// A type 4 post with a link but no description or thumbnail must still show the
		// description area and its link.
		adapter.add(new TimelineFeed("9098", 4, 0, "1528", "Kitchen Stars", "", "Recipe of the week", "", "", "http://media.example/page/recipe.html", "", "", 0, 0, false, 0));
		View row = adapter.getView(adapter.getCount() - 1, null, list(home, R.id.lv_timeline_feeds));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_feed_description).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_link).getVisibility());
		// The link is shown with the post's title text rather than the raw URL.
		assertEquals("Recipe of the week", ((TextView) row.findViewById(R.id.txt_link)).getText().toString());
	}

	@Test
	public void anEmptyReplyIsNotSent() {
		signIn("u1003");
		final AppHome home = home();
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.").findViewById(R.id.rl_feed_reply).performClick();
		idle();
		View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogTagTimelineReplies")).getView();
		final List<Store.Reply> replies = BackendServer.store().feeds.get("9001").replies;
		int before = replies.size();
		((EditText) dialog.findViewById(R.id.edit_reply_dialog)).setText("   ");
		// The whitespace-only send goes first, then a real one; exactly one reply must arrive, and
		// it must be the real text from u1003.
		dialog.findViewById(R.id.fl_send_btn).performClick();
		((EditText) dialog.findViewById(R.id.edit_reply_dialog)).setText("Great semi-final");
		dialog.findViewById(R.id.fl_send_btn).performClick();
		waitFor("the reply on the server", () -> replies.size() > before);
		idle();
		assertEquals(before + 1, replies.size());
		assertEquals("Great semi-final", replies.get(before).text);
		assertEquals("u1003", replies.get(before).token);
	}

	@Test
	public void repliesGoOverHttpsAndAReplyAfterARotationIsSent() {
		signIn("u1003");
		ActivityController<AppHome> controller = Robolectric.buildActivity(AppHome.class, launch(new Intent())).setup();
		final AppHome home = controller.get();
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(1);
		waitFor("timeline rows", () -> row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.") != null);
		row(list(home, R.id.lv_timeline_feeds), "Four singers, two places in the final.").findViewById(R.id.rl_feed_reply).performClick();
		idle();
		// The activity is rebuilt while the reply dialog is open, and the restored dialog must
		// still send.
		controller.recreate();
		idle();
		View dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogTagTimelineReplies")).getView();
		final List<Store.Reply> replies = BackendServer.store().feeds.get("9001").replies;
		int before = replies.size();
		((EditText) dialog.findViewById(R.id.edit_reply_dialog)).setText("After the rotation");
		dialog.findViewById(R.id.fl_send_btn).performClick();
		waitFor("the reply on the server", () -> replies.size() > before);
		synchronized (BackendServer.store()) {
			for (String r : BackendServer.store().requests) {
				// Every request that loads or posts replies must have used https.
				if (r.contains("/getReplied/") || r.contains("/setFeedReply/")) {
					assertTrue(r, r.startsWith("GET https://"));
				}
			}
		}
	}

	@Test
	public void pushExtrasOpenTheirScreenAndReportTheOpen() {
		Intent next = launch(new Intent().putExtra("LPT", "HomePage").putExtra("LID", "2").putExtra("TrackingId", "9001"));
		// LID counts the tabs from 1, so "2" maps to Tab 1, the timeline.
		assertEquals(1, next.getIntExtra("Tab", 0)); // LID counts the home tabs from 1: the timeline
		AppHome home = Robolectric.buildActivity(AppHome.class, next).setup().get();
		assertEquals("Timeline", home.getSupportActionBar().getSelectedTab().getText());
		waitFor("the opened event", () -> {
			for (Store.Event e : BackendServer.store().activity) {
				// Opening from a push must record an activity event with the TrackingId as its id
				// and the value 58.
				if ("9001".equals(e.id) && "58".equals(e.value)) {
					return true;
				}
			}
			return false;
		});

		// A ScheduleId extra opens AppHome and then ProgHome on its chat tab for the program with
		// that schedule.
		next = launch(new Intent().putExtra("ScheduleId", "26301")); // AppHome with ProgHome on top
		Intent prog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The two intents may arrive in either order, so they are swapped when needed to leave
		// next on AppHome and prog on ProgHome.
		if (next.getComponent().getClassName().equals(ProgHome.class.getName())) {
			Intent first = prog;
			prog = next;
			next = first;
		}
		assertEquals(AppHome.class.getName(), next.getComponent().getClassName());
		assertEquals(ProgHome.class.getName(), prog.getComponent().getClassName());
		assertEquals(ProgHome.TAB_CHAT, prog.getIntExtra("Tab", -1));
		assertEquals("1528", ((Program) prog.getParcelableExtra("com.garnenex.app.ChildData")).getId());
	}

	@Test
	public void theDummyTokenStaysAcrossStarts() {
		prefs().edit().putString("user_dummy_token_new", "server-issued-77").commit();
		((AppContext) RuntimeEnvironment.getApplication()).onCreate(); // the next start of the app
		assertEquals("server-issued-77", prefs().getString("user_dummy_token_new", ""));
	}
}
