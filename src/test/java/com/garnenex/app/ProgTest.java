/*
 * Drives ProgHome, the program page, through Robolectric: each test builds the activity from an
 * intent carrying a program id and a tab, waits until that tab's pager page has a view, acts on
 * its views and checks both what is shown and what BackendServer's store recorded. The helpers
 * find a pager page by the tag the fragment pager gives it, find child fragments such as the vote
 * and polls lists by their own tags, unwrap header-wrapped list adapters and build single rows
 * through the adapter. Setup before each test saves the streaming URL and signs in a default user;
 * several tests sign in another token on top of it. Rotation tests keep the ActivityController and
 * read the activity again after recreate, since recreate replaces it.
 */
package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.LeaderboardRow;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.fragment.FragmentLounge;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The program page: ProgHome and its tabs, as the user reaches them, against the backend stand-in. */
public class ProgTest extends AppTestCase {

	/**
	 * Runs before every test; the chat banner test expects its web page under this streaming URL,
	 * so changing the value here breaks that assertion.
	 */
	@Before
	public void signInAsKabir() {
		// commit() writes synchronously, so the value is in place before any activity built by a
		// test reads the preferences.
		prefs().edit().putString("serverStreamingUrl", "http://media.example/").commit();
		// Only a default: tests that need another user call signIn again, and the later token is
		// the one whose follows, votes and board rows are checked.
		signIn("u1004");
	}

	/** ProgHome as a timeline row, the schedule or a push opens it: by program id, on a tab. */
	private static ProgHome openProgram(String progId, int tab) {
		// ProgId picks the program, isLoadProg is set true and Tab is the pager index the page
		// opens on; the rotation tests build the same extras by hand so they can keep the
		// controller.
		Intent intent = new Intent(app(), ProgHome.class);
		intent.putExtra("ProgId", progId);
		intent.putExtra("isLoadProg", true);
		intent.putExtra("Tab", tab);
		// setup() runs the activity through create, start, resume and visible, but the tab's
		// fragment view may still come later, hence the wait below.
		final ProgHome progHome = Robolectric.buildActivity(ProgHome.class, intent).setup().get();
		// Returns only once the requested tab has a view, so callers may use page(progHome, tab)
		// without a null check.
		waitFor("page " + tab, () -> page(progHome, tab) != null);
		return progHome;
	}

	/** The view of a pager page (each page has its own copies of ids such as txt_no_data). */
	private static View page(ProgHome progHome, int tab) {
		// The tag has the form "android:switcher:<pager id>:<position>", the one the support
		// FragmentPagerAdapter gives its pages; looking a page up this way reaches its own view
		// even though ids repeat across pages.
		Fragment fragment = progHome.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_prog_home + ":" + tab);
		// Null while the fragment is not added or has no view yet, which the waitFor conditions
		// rely on to keep waiting.
		return fragment == null ? null : fragment.getView();
	}

	/**
	 * Finds a child fragment such as TagFragVote or TagFragPolls through the activity's fragment
	 * manager and returns its view, or null while it is absent.
	 */
	private static View child(Activity activity, String tag) {
		Fragment fragment = ((ProgHome) activity).getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : fragment.getView();
	}

	/**
	 * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, whose
	 * positions count the headers too; unwrapping gives data rows only, so with one header list
	 * position 1 is adapter position 0.
	 */
	private static Adapter adapterOf(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView asks for a new row; the row is not attached to the list, so
		// tests call row again to see state that changed after a click.
		return adapterOf(list).getView(position, null, list);
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass; an id missing from the view
	 * gives a NullPointerException on getText.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void programListOpensProgHomeWithTheProgram() throws Exception {
		// The response is fetched with the app's own Util.getResponse and parsed with ProgramApi,
		// so AppHome receives programs in the form the app itself produces.
		JSONObject store = new JSONObject(Util.getResponse(app(),
				"http://api.backend.example/v1/api/store/getStore/u1004/29/NA"));
		ArrayList<Program> programs = ProgramApi.parseStoreData(app(), store);
		Intent toHome = new Intent(app(), AppHome.class).putParcelableArrayListExtra("com.garnenex.app.arrProgData", programs);
		AppHome home = Robolectric.buildActivity(AppHome.class, toHome).setup().get();
		idle();
		ListView programList = (ListView) home.findViewById(R.id.lv_programs);
		// The last row named Kitchen Stars wins; items that are not Program, such as header data,
		// are skipped by the instanceof check.
		int position = -1;
		for (int i = 0; i < programList.getCount(); i++) {
			Object item = programList.getItemAtPosition(i);
			if (item instanceof Program && "Kitchen Stars".equals(((Program) item).getName()))
				position = i;
		}
		programList.performItemClick(null, position, 0);
		// The intent AppHome started is used unchanged to build ProgHome, so the test covers the
		// extras AppHome puts in, not ones written by the test.
		Intent toProgram = nextStarted(home, ProgHome.class);

		final ProgHome progHome = Robolectric.buildActivity(ProgHome.class, toProgram).setup().get();
		assertEquals("Kitchen Stars", progHome.getSupportActionBar().getTitle());
		waitFor("about page", () -> page(progHome, ProgHome.TAB_ABOUT) != null);
		View about = page(progHome, ProgHome.TAB_ABOUT);
		assertEquals("Kitchen Stars", text(about, R.id.txt_prog_name));
		// The name is checked at once, but the description may arrive later, so only its text is
		// waited on.
		waitFor("description", () -> text(about, R.id.txt_prog_details).contains("street-food"));
		assertEquals(8, progHome.getSupportActionBar().getTabCount());
	}

	@Test
	public void followFromAboutReachesTheBackend() {
		// Signs in over the default user, so the follow below must be stored under u1003.
		signIn("u1003");
		ProgHome progHome = openProgram("1527", ProgHome.TAB_ABOUT);
		View about = page(progHome, ProgHome.TAB_ABOUT);
		about.findViewById(R.id.fl_img_follow).performClick();
		// Checks the backend store rather than the screen, so a click that only swapped the icons
		// would not pass.
		waitFor("follow stored", () -> BackendServer.store().followsOf("u1003").contains("1527"));
		// Once the follow is stored the two frames swap: unfollow is shown and follow is gone.
		assertEquals(View.VISIBLE, about.findViewById(R.id.fl_img_unfollow).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.fl_img_follow).getVisibility());
	}

	@Test
	public void judgesButtonOpensTheCastList() {
		final ProgHome progHome = openProgram("1530", ProgHome.TAB_ABOUT);
		final View about = page(progHome, ProgHome.TAB_ABOUT);
		// The click is made only after the button is visible, so it does not act on a hidden view.
		waitFor("judges button", () -> about.findViewById(R.id.btn_judges).getVisibility() == View.VISIBLE);
		about.findViewById(R.id.btn_judges).performClick();
		idle();
		// The cast list is looked up on the whole activity rather than the about page, since the
		// click may place it in another fragment.
		ListView judges = (ListView) progHome.findViewById(R.id.lv_judges);
		assertEquals(2, judges.getCount());
		assertEquals("Nina Das", text(row(judges, 0), R.id.txt_cast_name));
		// trim() lets the description carry surrounding whitespace without failing the comparison.
		assertEquals("Dancer.", text(row(judges, 1), R.id.txt_cast_description).trim());
	}

	@Test
	public void voteIsTalliedAndStaysVoted() {
		final ProgHome progHome = openProgram("1527", ProgHome.TAB_LOUNGE);
		// The vote fragment is a child found by its tag TagFragVote; it counts as ready only once
		// its list holds all three contestants.
		waitFor("contestants", () -> {
			View vote = child(progHome, "TagFragVote");
			return vote != null && ((ListView) vote.findViewById(R.id.lv_contestants)).getCount() == 3;
		});
		View vote = child(progHome, "TagFragVote");
		ListView contestants = (ListView) vote.findViewById(R.id.lv_contestants);
		// Selects the third contestant, whose store entry is checked under the key "3" below, then
		// submits.
		row(contestants, 2).findViewById(R.id.rl_vote_item).performClick();
		vote.findViewById(R.id.btn_submit_vote).performClick();
		waitFor("vote stored", () -> BackendServer.store().contestants.get("3").voters.contains("u1004"));
		// After a stored vote the submit button is hidden.
		waitFor("voted shown", () -> vote.findViewById(R.id.btn_submit_vote).getVisibility() == View.GONE);

		// Opened again, the lounge knows the vote is given.
		final ProgHome again = openProgram("1527", ProgHome.TAB_LOUNGE);
		// A fresh ProgHome must learn the vote from the backend; the message uses the
		// txt_no_contestants view, so both its text and its visibility are checked.
		waitFor("voted again", () -> {
			View voteAgain = child(again, "TagFragVote");
			return voteAgain != null && text(voteAgain, R.id.txt_no_contestants).equals("You have voted.")
					&& voteAgain.findViewById(R.id.txt_no_contestants).getVisibility() == View.VISIBLE;
		});
		assertEquals(View.GONE, child(again, "TagFragVote").findViewById(R.id.btn_submit_vote).getVisibility());
	}

	@Test
	public void pollAnswerIsTalliedAndTheResultsShown() {
		final ProgHome progHome = openProgram("1527", ProgHome.TAB_LOUNGE);
		// btn_polls sits on the lounge page itself; its click is expected to add the child tagged
		// TagFragPolls.
		page(progHome, ProgHome.TAB_LOUNGE).findViewById(R.id.btn_polls).performClick();
		waitFor("polls", () -> {
			View polls = child(progHome, "TagFragPolls");
			return polls != null && ((ListView) polls.findViewById(R.id.lv_polls)).getCount() == 1;
		});
		final ListView polls = (ListView) child(progHome, "TagFragPolls").findViewById(R.id.lv_polls);
		View poll = row(polls, 0);
		assertEquals("Who sang best tonight?", text(poll, R.id.txt_question));
		// Option 3 is chosen, and the store keeps each answer as the option number under the
		// user's token, so 3 is expected below.
		poll.findViewById(R.id.rb_option_3).performClick();
		poll.findViewById(R.id.btn_submit).performClick();
		// Integer.valueOf(3).equals(...) is false while no answer is stored, where comparing to an
		// unboxed int would throw on the null.
		waitFor("answer stored", () -> Integer.valueOf(3).equals(BackendServer.store().quizzes.get("301").answers.get("u1004")));
		// The row is rebuilt on each check so the condition sees the adapter's current state, not
		// the row made before submitting.
		waitFor("results", () -> row(polls, 0).findViewById(R.id.rl_results).getVisibility() == View.VISIBLE);
		View results = row(polls, 0);
		assertEquals("25%", text(results, R.id.txt_result_6));
		assertEquals("50%", text(results, R.id.txt_result_4));
		// Once results show, the options are disabled, so the same row cannot answer again.
		assertFalse(results.findViewById(R.id.rb_option_1).isEnabled());
	}

	@Test
	public void loungeTurnedWithTheScreenStillOffersThePolls() {
		Intent intent = new Intent(app(), ProgHome.class).putExtra("ProgId", "1527").putExtra("isLoadProg", true)
				.putExtra("Tab", ProgHome.TAB_LOUNGE);
		ActivityController<ProgHome> controller = Robolectric.buildActivity(ProgHome.class, intent).setup();
		// Waiting for the vote child makes sure the lounge has added its children before the
		// rotation, the state under test.
		waitFor("vote", () -> child(controller.get(), "TagFragVote") != null);
		// recreate() saves state, destroys the activity and builds a new one; controller.get()
		// below returns the new ProgHome, so views from before must not be reused.
		controller.recreate();
		final ProgHome progHome = controller.get();
		waitFor("lounge", () -> page(progHome, ProgHome.TAB_LOUNGE) != null);
		idle();
		// After recreation the top of the lounge must still be visible, and the polls button on it
		// must still add the polls child.
		assertEquals(View.VISIBLE, page(progHome, ProgHome.TAB_LOUNGE).findViewById(R.id.ll_lounge_top).getVisibility());
		page(progHome, ProgHome.TAB_LOUNGE).findViewById(R.id.btn_polls).performClick();
		waitFor("polls", () -> {
			View polls = child(progHome, "TagFragPolls");
			return polls != null && ((ListView) polls.findViewById(R.id.lv_polls)).getCount() == 1;
		});
	}

	@Test
	public void loungeShownBeforeItsViewIsMadeLoadsWithTheView() {
		// ProgShcedule is only the host with a fragment manager; the lounge goes straight into its
		// content view, with no pager around it.
		final ProgShcedule host = Robolectric.buildActivity(ProgShcedule.class).setup().get();
		FragmentLounge lounge = FragmentLounge.newInstance(0, "26296", "1527", "#StarSinger", "Star Singer", "NonFiction", 0);
		lounge.setMenuVisibility(true); // as a pager does with its first page before making its view
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lounge).commit();
		waitFor("contestants", () -> {
			// Passes only if the lounge loads its children once its view exists, even though its
			// menu visibility was set before that.
			Fragment vote = host.getSupportFragmentManager().findFragmentByTag("TagFragVote");
			return vote != null && ((ListView) vote.getView().findViewById(R.id.lv_contestants)).getCount() == 3;
		});
	}

	@Test
	public void followersPageMentionsAndPostsToTheProgramsOwnChat() {
		signIn("u1001");
		final ProgHome progHome = openProgram("1528", ProgHome.TAB_FOLLOWERS);
		final View followers = page(progHome, ProgHome.TAB_FOLLOWERS);
		final ListView list = (ListView) followers.findViewById(R.id.lv_followers);
		waitFor("followers", () -> list.getCount() > 0);
		// Stays -1 if no row carries that name, so the click below would not reach a real row.
		int meera = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("Meera Iyer".equals(text(row(list, i), R.id.txt_other_follower_name)))
				meera = i;
		}
		row(list, meera).findViewById(R.id.btn_other_mention).performClick();
		idle();
		// The message box and the send bar belong to the followers page, not to the row whose
		// mention button was clicked.
		EditText message = (EditText) followers.findViewById(R.id.edit_message);
		assertEquals(View.VISIBLE, followers.findViewById(R.id.rl_send_followers).getVisibility());
		message.append("see you in the chat");
		followers.findViewById(R.id.fl_send_btn).performClick();
		// Every stored chat is searched for the text, and the one found must carry schedule 26301,
		// which the test takes as program 1528's own chat.
		waitFor("chat posted to the program's schedule", () -> {
			for (Store.Chat chat : BackendServer.store().chats.values()) {
				if (chat.text.contains("see you in the chat"))
					return "26301".equals(chat.scheduleId);
			}
			return false;
		});
	}

	/** 40 more registered users, u3000 to u3039, who follow 1528. */
	private static void addFansOf1528() {
		// Holds the store's lock while adding, so code that locks the same object sees all 40
		// users or none.
		synchronized (BackendServer.store()) {
			for (int i = 0; i < 40; i++) {
				Store.User u = new Store.User();
				// Tokens run u3000 to u3039; u3035 is signed in by one test and found among them.
				u.token = "u" + (3000 + i);
				u.name = "Fan " + i;
				u.registered = true;
				BackendServer.store().users.put(u.token, u);
				// Adds to the collection followsOf returns, so each fan follows program 1528.
				BackendServer.store().followsOf(u.token).add("1528");
			}
		}
	}

	@Test
	public void followersPagesShowEachFollowerOnceAndTheUsersRowOnTop() {
		addFansOf1528();
		signIn("u3035"); // on the backend's second page
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get(); // the launch keeps the follows
		// The launch activity starting its next activity marks that it has finished loading, so
		// the follows are in place before the program opens.
		waitFor("the store", () -> shadowOf(splash).getNextStartedActivity() != null);
		final ProgHome progHome = openProgram("1528", ProgHome.TAB_FOLLOWERS);
		final ListView list = (ListView) page(progHome, ProgHome.TAB_FOLLOWERS).findViewById(R.id.lv_followers);
		waitFor("followers", () -> list.getCount() > 0);
		// Same steps as toTheEnd: the last row is selected and the list is laid out at a fixed
		// size so it reaches its end.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// More than 31 rows is taken as the next page having been appended.
		waitFor("the next page", () -> list.getCount() > 31);
		ArrayList<String> tokens = new ArrayList<String>();
		// Reads the wrapped adapter, so header rows are not counted as followers.
		for (int i = 0; i < adapterOf(list).getCount(); i++)
			tokens.add(((Follower) adapterOf(list).getItem(i)).getUserToken());
		// The signed-in user's own row must be first even though the backend returns that user on
		// a later page.
		assertEquals("u3035", tokens.get(0));
		// Counts the user's token so a second copy from the later page fails; the message prints
		// every token to show where.
		assertEquals(tokens.toString(), 1, tokens.stream().filter("u3035"::equals).count());
		// All 40 fans present shows no page was skipped while paging.
		for (int i = 0; i < 40; i++)
			assertTrue("u" + (3000 + i), tokens.contains("u" + (3000 + i)));
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	private static void toTheEnd(ListView list) {
		// Measuring and laying out at 480 by 800 makes the list place its rows after setSelection,
		// so scroll handling can see that the last row is reached.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void followersStayAfterARotation() {
		signIn("u1001");
		Intent intent = new Intent(app(), ProgHome.class).putExtra("ProgId", "1528").putExtra("isLoadProg", true)
				.putExtra("Tab", ProgHome.TAB_FOLLOWERS);
		ActivityController<ProgHome> controller = Robolectric.buildActivity(ProgHome.class, intent).setup();
		waitFor("followers", () -> page(controller.get(), ProgHome.TAB_FOLLOWERS) != null
				&& ((ListView) page(controller.get(), ProgHome.TAB_FOLLOWERS).findViewById(R.id.lv_followers)).getCount() > 0);
		controller.recreate();
		// The page is found through controller.get() on each check because recreate replaced the
		// activity.
		waitFor("followers after the rotation", () -> page(controller.get(), ProgHome.TAB_FOLLOWERS) != null
				&& ((ListView) page(controller.get(), ProgHome.TAB_FOLLOWERS).findViewById(R.id.lv_followers)).getCount() > 0);
	}

	@Test
	public void aRefreshAfterTheLastPageLetsPagingGoOn() throws Exception {
		addFansOf1528();
		ProgHome progHome = openProgram("1528", ProgHome.TAB_FOLLOWERS);
		View followers = page(progHome, ProgHome.TAB_FOLLOWERS);
		final ListView list = (ListView) followers.findViewById(R.id.lv_followers);
		waitFor("followers", () -> list.getCount() > 0);
		toTheEnd(list);
		waitFor("the last page", () -> list.getCount() > 31);
		// The full count after the last page, used to check that paging after the refresh ends at
		// the same place.
		final int all = list.getCount();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) followers.findViewById(R.id.swipe_to_refresh_layout);
		// Reflection reaches SwipeRefreshLayout's private listener field so the refresh runs
		// without a drag gesture; renaming that field in the support library would break this
		// line.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // a pull down to refresh
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor("the refresh", () -> !swipe.isRefreshing());
		toTheEnd(list);
		// Paging to the end again must give the same count, neither stopping after the first page
		// nor repeating rows.
		waitFor("the last page again", () -> list.getCount() == all);
	}

	@Test
	public void deletingInsideAnEmoticonDeletesItWhole() {
		ProgHome progHome = openProgram("1528", ProgHome.TAB_FOLLOWERS);
		EditText message = (EditText) page(progHome, ProgHome.TAB_FOLLOWERS).findViewById(R.id.edit_message);
		message.setText("hi :-)");
		// "hi :-)" has six characters; the span from 3 to 6 covers exactly ":-)".
		message.getText().setSpan(new ImageSpan(new ColorDrawable()), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.getText().delete(4, 5); // a backspace inside the emoticon
		// delete(4, 5) removes only the "-" at index 4, inside the span, yet the whole emoticon
		// must go, leaving "hi " with its space.
		assertEquals("hi ", message.getText().toString());
	}

	@Test
	public void leaderboardLoadsTheUsersPlaceOverHttps() {
		signIn("u1003");
		ProgHome progHome = openProgram("1527", ProgHome.TAB_LEADERBOARD);
		final View leaderboard = page(progHome, ProgHome.TAB_LEADERBOARD);
		waitFor("the user's place", () -> text(leaderboard, R.id.txt_header_leaderboard).contains("you are #"));
		// The request is matched as one exact string, so scheme, host, path with the user's token
		// and the trailing space must all agree with what requested records.
		waitFor("https", () -> requested("GET https://api.leaderboard.example /v1/api/leaderboard/getWinners/u1003/29 "));
	}

	@Test
	public void leaderboardShowsTheWinnersAndMarksTheUsersRow() {
		signIn("u1003");
		ProgHome progHome = openProgram("1527", ProgHome.TAB_LEADERBOARD);
		final ListView board = (ListView) page(progHome, ProgHome.TAB_LEADERBOARD).findViewById(R.id.lv_leaderboard);
		// Returns true as soon as any row is marked as the user's own.
		waitFor("own row", () -> {
			Adapter rows = board.getAdapter() == null ? null : adapterOf(board);
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				if (((LeaderboardRow) rows.getItem(i)).isMine())
					return true;
			}
			return false;
		});
		Adapter rows = adapterOf(board);
		// u1003 is among the four winners, so no extra row is added.
		assertEquals(4, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			LeaderboardRow row = (LeaderboardRow) rows.getItem(i);
			// Each row is marked exactly when its user id is u1003, so no other row is marked.
			assertEquals("u1003".equals(row.getUserId()), row.isMine());
		}
	}

	@Test
	public void userNotOnTheBoardGetsTheOwnRowAtTheEnd() {
		signIn("u5555");
		ProgHome progHome = openProgram("1527", ProgHome.TAB_LEADERBOARD);
		final ListView board = (ListView) page(progHome, ProgHome.TAB_LEADERBOARD).findViewById(R.id.lv_leaderboard);
		// Five rows: the board's four plus the user's own row appended last.
		waitFor("own row appended", () -> board.getAdapter() != null && adapterOf(board).getCount() == 5);
		LeaderboardRow own = (LeaderboardRow) adapterOf(board).getItem(4);
		assertTrue(own.isMine());
		assertEquals("5", own.getCol1());
	}

	@Test
	public void programPostsTabListsThatProgramsPosts() {
		ProgHome progHome = openProgram("1527", ProgHome.TAB_POSTS);
		final ListView posts = (ListView) page(progHome, ProgHome.TAB_POSTS).findViewById(R.id.lv_timeline_feeds);
		waitFor("posts", () -> posts.getAdapter() != null && adapterOf(posts).getCount() > 0);
		ArrayList<String> ids = new ArrayList<String>();
		Adapter feeds = adapterOf(posts);
		// Ids come from the wrapped adapter, so header rows are left out.
		for (int i = 0; i < feeds.getCount(); i++)
			ids.add(((TimelineFeed) feeds.getItem(i)).getId());
		assertTrue(ids.toString(), ids.contains("9001"));
		assertFalse(ids.toString(), ids.contains("9003")); // a video of the same program
		assertFalse(ids.toString(), ids.contains("9004")); // another program's post
	}

	@Test
	public void aDateWithNoPostsCanBeCleared() {
		ProgHome progHome = openProgram("1527", ProgHome.TAB_TEMPLES);
		final ListView temples = (ListView) page(progHome, ProgHome.TAB_TEMPLES).findViewById(R.id.lv_timeline_feeds);
		waitFor("temples", () -> temples.getAdapter() != null && adapterOf(temples).getCount() > 0);
		// Cast to FragmentTimelineFeeds, so the temples tab's fragment must be that class or the
		// cast fails.
		FragmentTimelineFeeds fragment = (FragmentTimelineFeeds) progHome.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_prog_home + ":" + ProgHome.TAB_TEMPLES);
		fragment.setDate("2001-01-01"); // as the date picker does
		final View noData = page(progHome, ProgHome.TAB_TEMPLES).findViewById(R.id.rl_no_data);
		// A date with no posts must show rl_no_data.
		waitFor("no temples that day", () -> noData.getVisibility() == View.VISIBLE);
		View clear = page(progHome, ProgHome.TAB_TEMPLES).findViewById(R.id.img_date_filter_close);
		// isShown needs the view and every ancestor to be visible, so the clear button must really
		// be on screen.
		assertTrue(clear.isShown());
		clear.performClick();
		// Clearing the date must reload the full list and show it again.
		waitFor("temples again", () -> adapterOf(temples).getCount() > 0 && temples.isShown());
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void leaderboardBannerOpensItsContentStoryPage() {
		ProgHome progHome = openProgram("1527", ProgHome.TAB_LEADERBOARD);
		final View leaderboard = page(progHome, ProgHome.TAB_LEADERBOARD);
		waitFor("banner", () -> leaderboard.findViewById(R.id.ll_leaderbaord_content).getVisibility() == View.VISIBLE
				&& leaderboard.findViewById(R.id.rl_banner1_top).getVisibility() == View.VISIBLE);
		leaderboard.findViewById(R.id.rl_banner1_top).performClick();
		// nextStarted returns the intent the banner click started, which then builds the story
		// page.
		Intent toStory = nextStarted(progHome, ContentStoryPage.class);
		ContentStoryPage story = Robolectric.buildActivity(ContentStoryPage.class, toStory).setup().get();
		assertEquals("Top fans", story.getSupportActionBar().getTitle());
		assertEquals("Chat, like and play to climb the board.", text(story.getWindow().getDecorView(), R.id.txt_banner1_top));
	}

	@Test
	public void chatBannerOpensTheWebPage() {
		ProgHome progHome = openProgram("1527", ProgHome.TAB_CHAT);
		final View chat = page(progHome, ProgHome.TAB_CHAT);
		waitFor("banner", () -> chat.findViewById(R.id.rl_banner1_top).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.rl_banner1_top).performClick();
		Intent toWeb = nextStarted(progHome, WebViewActivity.class);
		// The Header extra is added by the test, so the title check covers reading that extra, not
		// what the banner sends.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toWeb.putExtra("Header", "Vote")).setup().get();
		assertEquals("Vote", web.getSupportActionBar().getTitle());
		assertEquals("http://media.example/page/vote.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
