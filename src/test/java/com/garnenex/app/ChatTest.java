/*
 * Exercises the chat screens end to end. It signs user u1001 in through the prefs and starts real
 * activities, mainly AppHome on its chat tab, with the store data the splash screen would load. It
 * then acts on views and waits for effects both in the list and in BackendServer's Store. Extra
 * WarpClient instances play other viewers so that live relay can be checked in both directions.
 * Every ActivityController a test starts is kept in started, so the @After step can pause, stop
 * and destroy each one.
 */
package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The chat area: the room (AppHome's chat tab), live relay, pushes, replies, likes, photos, profiles, followers, image viewer. */
public class ChatTest extends AppTestCase {

	/**
	 * Schedule id of the app-wide room; stored chats and relayed payloads are checked against it.
	 */
	private static final String SCHEDULE = "26296";
	/**
	 * AppWarp room name that the extra test clients join and subscribe to.
	 */
	private static final String ROOM = "room1527";

	/**
	 * Controllers in start order; tests that close one themselves must remove it, so that
	 * leaveRooms does not tear it down a second time.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private AppHome home;
	private FragmentChatRoom room;
	private ListView lvChat;

	@After
	public void leaveRooms() {
		// Pausing leaves the AppWarp room, so the next test's client starts disconnected
		for (ActivityController<?> c : started) {
			// The full pause, stop, destroy sequence runs for each controller before idle lets
			// queued work finish.
			c.pause().stop().destroy();
		}
		idle();
	}

	private static Store store() {
		return BackendServer.store();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume before it is returned.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Signed in as u1001, with the store data and settings the splash screen loads. */
	private static ArrayList<Program> signIn() throws Exception {
		// Writing the token and name straight into the prefs signs the user in without the
		// register flow.
		prefs().edit().putString("user_token_new", "u1001").putString("user_name", "Asha Rao").commit();
		String store = Util.getResponse(app(), "http://api.backend.example/v1/api/store/getStore/u1001/29/NA");
		// Fetches the store JSON over the plain-http URL and parses it into the program list that
		// AppHome expects in its intent.
		return ProgramApi.parseStoreData(app(), new JSONObject(store));
	}

	/** AppHome on its chat tab. */
	private void openRoom() throws Exception {
		ArrayList<Program> progs = signIn();
		Intent intent = new Intent(app(), AppHome.class);
		intent.putParcelableArrayListExtra("com.garnenex.app.arrProgData", progs);
		// Tab 2 selects the chat tab.
		intent.putExtra("Tab", 2);
		home = start(AppHome.class, intent);
		FragmentChatRoom room = null;
		// Scans the fragments that are attached; if more than one is a FragmentChatRoom, the last
		// one found is used.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentChatRoom) {
				room = (FragmentChatRoom) f;
			}
		}
		this.room = room;
		lvChat = (ListView) room.getView().findViewById(R.id.lv_chat);
		// The room loads its messages in the background, so the test waits until the adapter has
		// at least one row.
		waitFor("the room's messages", () -> lvChat.getAdapter().getCount() > 0);
	}

	private View roomView(int id) {
		return home.findViewById(id);
	}

	private int position(String msgId) {
		// The adapter may still be null before the room loads, so the null check makes this return
		// -1 instead of throwing.
		for (int i = 0; lvChat.getAdapter() != null && i < lvChat.getAdapter().getCount(); i++) {
			if (msgId.equals(((Message) lvChat.getAdapter().getItem(i)).getId())) {
				return i;
			}
		}
		// -1 means the message is not in the list.
		return -1;
	}

	private Message message(String msgId) {
		// Expects the message to be present; position returns -1 when it is not.
		return (Message) lvChat.getAdapter().getItem(position(msgId));
	}

	private int rowsWithText(String text) {
		// Counts exact text matches, so a duplicated message shows up as 2.
		int n = 0;
		for (int i = 0; i < lvChat.getAdapter().getCount(); i++) {
			if (text.equals(((Message) lvChat.getAdapter().getItem(i)).getMessage())) {
				n++;
			}
		}
		return n;
	}

	/** The row of a message, laid out with every row on screen. */
	private View row(String msgId) {
		// A 480 by 5000 px layout is tall enough for every row to get a child view, so position
		// maps directly onto a child index.
		lvChat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lvChat.layout(0, 0, 480, 5000);
		// Subtracting the first visible position turns the adapter index into a child index; for a
		// missing message the index is out of range and getChildAt returns null, which callers use
		// as "not shown yet".
		return lvChat.getChildAt(position(msgId) - lvChat.getFirstVisiblePosition());
	}

	private Store.Chat chatWithText(String text) {
		// Returns the first stored chat whose text matches, or null; the scan runs under the
		// store's lock.
		synchronized (store()) {
			for (Store.Chat c : store().chats.values()) {
				if (text.equals(c.text)) {
					return c;
				}
			}
			return null;
		}
	}

	@Test
	public void messageTypedAndSentShowsInRoomAndBackendAndReachesAnotherClient() throws Exception {
		openRoom();
		// Another viewer's device in the same room
		final List<ChatEvent> received = new ArrayList<ChatEvent>();
		// A second client stands for another viewer in the same room.
		WarpClient other = WarpClient.newClientForTest();
		other.addNotificationListener((NotifyListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { NotifyListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onChatReceived")) {
						received.add((ChatEvent) args[0]);
					}
					// The proxy records each onChatReceived event; equals is answered by identity
					// so the client can still compare listeners, and every other call returns
					// null.
					return method.getName().equals("equals") ? proxy == args[0] : null;
				}));
		// Connect, join and subscribe must happen in this order before the client receives room
		// chats; idle lets these steps complete.
		other.connectWithUserName("u1002");
		other.joinRoom(ROOM);
		other.subscribeRoom(ROOM);
		idle();

		EditText edit = (EditText) roomView(R.id.edit_message);
		edit.setText("Hello room ");
		roomView(R.id.fl_smiley).performClick();
		GridView smileys = (GridView) roomView(R.id.gridview_smileys);
		// Tapping the first smiley appends EmojiUtils.FACES[0] after the typed text, which gives
		// the expected string below.
		smileys.performItemClick(null, 0, 0);
		final String text = "Hello room " + EmojiUtils.FACES[0];
		assertEquals(text, edit.getText().toString());
		roomView(R.id.fl_send_btn).performClick();

		// Passes only once the row appears exactly once and the other client has received at least
		// one event.
		waitFor("the message in the room and at the other client",
				() -> rowsWithText(text) == 1 && !received.isEmpty());
		Store.Chat sent = chatWithText(text);
		assertEquals("u1001", sent.token);
		assertEquals(SCHEDULE, sent.scheduleId);
		assertEquals("", edit.getText().toString());
		// The relayed payload is JSON whose FeedId must equal the id the server gave the stored
		// chat.
		JSONObject relayed = new JSONObject(received.get(0).getMessage());
		assertEquals(sent.id, relayed.getString("FeedId"));
		assertEquals("u1001", received.get(0).getSender());
		// The sender's own copy came back too and was dropped
		idle();
		// Still one row after idling, so the sender's echoed copy did not add a second row.
		assertEquals(1, rowsWithText(text));

		// The raw JSON shape an incoming live chat uses; the room must add it as a new row.
		other.sendChat("{\"FeedId\":\"7001\",\"Name\":\"Vikram Shah\",\"Message\":\"Hi from the sofa\","
				+ "\"ScheduleId\":\"" + SCHEDULE + "\",\"Image\":\"u1002.jpg\"}");
		waitFor("the other client's message in the room", () -> rowsWithText("Hi from the sofa") == 1);
	}

	@Test
	public void homeChatTabTakesItsRoomBackAfterAProgramsRoom() throws Exception {
		openRoom();
		// AppHome is paused and stopped but not destroyed, as it would be under another activity.
		ActivityController<?> homeController = started.get(0).pause().stop();
		ProgHome prog = start(ProgHome.class, new Intent(app(), ProgHome.class).putExtra("ProgId", "1528")
				.putExtra("isLoadProg", true).putExtra("Tab", ProgHome.TAB_CHAT));
		// the room's tab is made once ProgHome has loaded the program
		waitFor("the program's room", () -> prog.findViewById(R.id.lv_chat) != null
				&& ((ListView) prog.findViewById(R.id.lv_chat)).getAdapter() != null
				&& ((ListView) prog.findViewById(R.id.lv_chat)).getAdapter().getCount() == 2);
		// Index 1 is ProgHome; removing it from started here keeps leaveRooms from destroying it
		// twice.
		started.remove(1).pause().stop().destroy(); // Back
		homeController.restart().start().resume();
		// The home room must show message 5001 again, and message 5011 must no longer be listed.
		waitFor("the app-wide room again", () -> position("5001") >= 0 && position("5011") == -1);
		assertNotNull(row("5001"));

		((EditText) roomView(R.id.edit_message)).setText("Back in the app room");
		roomView(R.id.fl_send_btn).performClick();
		waitFor("the message stored", () -> chatWithText("Back in the app room") != null);
		// A message sent after returning must be stored under the app-wide schedule, not the
		// program's.
		assertEquals(SCHEDULE, chatWithText("Back in the app room").scheduleId);
		WarpClient other = WarpClient.newClientForTest();
		other.connectWithUserName("u1002");
		other.joinRoom(ROOM);
		other.subscribeRoom(ROOM);
		other.sendChat("{\"FeedId\":\"7003\",\"Name\":\"Vikram Shah\",\"Message\":\"Live here\","
				+ "\"ScheduleId\":\"" + SCHEDULE + "\",\"Image\":\"u1002.jpg\"}");
		waitFor("the live message", () -> rowsWithText("Live here") == 1);
		// Equal counts show that the ListView was notified of the adapter change, not just the
		// adapter updated.
		assertEquals(lvChat.getAdapter().getCount(), lvChat.getCount()); // the list on screen was told
		assertNotNull(row("7003"));
	}

	@Test
	public void plusPercentAndAmpersandShowAsTyped() throws Exception {
		openRoom();
		// The text holds +, & and a literal "%25"; the stored text and the shown row must match it
		// exactly, so "%25" must not arrive as "%" and "+" must not arrive as a space.
		final String text = "2+2 is four, C++ fans & 50%25 more";
		((EditText) roomView(R.id.edit_message)).setText(text);
		roomView(R.id.fl_send_btn).performClick();
		waitFor("the message as the server returned it", () -> rowsWithText(text) == 1);
		assertEquals(text, chatWithText(text).text);
	}

	@Test
	public void longPressOnAUsersPictureMentionsThatUser() throws Exception {
		openRoom();
		// Long-pressing the avatar in message 5002's row writes the mention text into the input
		// box.
		row("5002").findViewById(R.id.img_other_user).performLongClick(); // Vikram Shah's
		idle();
		EditText edit = (EditText) roomView(R.id.edit_message);
		assertEquals("@Vikram Shah ", edit.getText().toString());
		edit.append("see you at the final");
		// Sending reads focus from the input box, so the focus the mention gave is set again on
		// the shadow.
		shadowOf(home).setCurrentFocus(edit); // the box has the focus, as the mention gave it
		roomView(R.id.fl_send_btn).performClick();
		waitFor("the mention notification", () -> {
			for (Store.Notification n : store().notifications) {
				// Passes once a notification to u1002 ends with "mentioned you: " followed by the
				// sent text.
				if ("u1002".equals(n.to) && n.description.endsWith("mentioned you: @Vikram Shah see you at the final")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void stickerPickedIsSentToTheRoomAndBackend() throws Exception {
		openRoom();
		roomView(R.id.fl_smiley).performClick();
		((TabHost) roomView(R.id.th_emoji_chat)).setCurrentTabByTag("tabStickers");
		final GridView stickers = (GridView) roomView(R.id.gridview_stickers);
		// The sticker grid fills in the background after its tab is shown.
		waitFor("the stickers", () -> stickers.getAdapter().getCount() > 0);
		Sticker sticker = (Sticker) stickers.getAdapter().getItem(0);
		stickers.performItemClick(null, 0, 0);
		waitFor("the sticker in the room", () -> {
			for (Store.Chat c : store().chats.values()) {
				// Looks for a chat with media type 105 from u1001 that is also in the room list,
				// and compares its media URL with the picked sticker's image.
				if ("105".equals(c.mediaType) && "u1001".equals(c.token) && position(c.id) >= 0) {
					return sticker.getImage().equals(c.mediaUrl);
				}
			}
			return false;
		});
	}

	@Test
	public void scrollingUpToTheTopLoadsTheOlderPage() throws Exception {
		// Posts 35 messages m0 to m34 from u1002 into the room's schedule, on top of its 6 older
		// seed messages.
		for (int i = 0; i < 35; i++) {
			Util.getResponse(app(), "https://chat.example/v1/api/activity/setChat/u1002/" + SCHEDULE + "/m" + i + "/2/1/NA/-1");
		}
		openRoom();
		// The first page holds the newest 30 of the 41 messages, so its oldest row is m5.
		assertEquals(30, lvChat.getAdapter().getCount());
		assertEquals("m5", ((Message) lvChat.getAdapter().getItem(0)).getMessage());
		// Moves down the list, then back near the top; each step ends with an idle scroll state,
		// which is the point where the room checks whether to load older messages.
		scrollTo(29);
		scrollTo(2);
		scrollTo(1);
		// The 6 seed messages are older than the 35 new ones
		waitFor("the older page", () -> lvChat.getAdapter().getCount() == 41);
		assertEquals("5001", ((Message) lvChat.getAdapter().getItem(0)).getId());
	}

	/** Lays the list out on a phone-sized screen with that row selected, and ends the scroll. */
	private void scrollTo(int position) {
		lvChat.setSelection(position);
		lvChat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lvChat.layout(0, 0, 480, 800);
		// Calls the room's scroll listener directly, since nothing in the test ends a real fling.
		room.onScrollStateChanged(lvChat, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		openRoom();
		// Only log entries added after this index are checked below.
		int requests = store().requests.size();
		((EditText) roomView(R.id.edit_message)).setText("   ");
		roomView(R.id.fl_send_btn).performClick();
		idle();
		// The pause gives a send started in the background time to reach the server before the log
		// is read.
		Thread.sleep(300);
		idle();
		synchronized (store()) {
			for (String r : store().requests.subList(requests, store().requests.size())) {
				// A whitespace-only message must not produce any setChat request.
				assertFalse(r, r.contains("/setChat/"));
			}
		}
	}

	@Test
	public void likeAndDeleteChangeTheBackend() throws Exception {
		openRoom();
		// Once the row has its like state from the server (the row asks when it is first shown)
		waitFor("the row's likes", () -> row("5004") != null && message("5004").isLoaded());
		row("5004").findViewById(R.id.tb_other_like).performClick();
		waitFor("the like saved and counted", () -> store().chats.get("5004").likes.contains("u1001")
				&& message("5004").getLikeCount() == 1);

		// Own message: long press, Delete, Yes
		int pos = position("5008");
		// Calls the list's long-click listener directly with row 5008's view and position, which
		// opens the options dialog.
		lvChat.getOnItemLongClickListener().onItemLongClick(lvChat, row("5008"), pos, pos);
		// Item 0 of the options dialog is Delete; the next dialog asks for confirmation, and its
		// positive button confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server marks the chat deleted rather than dropping it from the store.
		waitFor("the delete saved", () -> store().chats.get("5008").deleted);
		assertEquals(-1, position("5008"));
	}

	@Test
	public void pushesUpdateTheRoom() throws Exception {
		openRoom();
		// A push with actid 4 carries a full message in feed, which must be added as a row.
		push("actid", "4", "feed", "{\"FeedId\":\"7002\",\"Name\":\"Meera Iyer\",\"Message\":\"Pushed in\",\"ScheduleId\":\""
				+ SCHEDULE + "\",\"Image\":\"u1003.jpg\"}");
		waitFor("the pushed message", () -> rowsWithText("Pushed in") == 1);
		// A push with actid 6 sets a message's like count from likecount.
		push("actid", "6", "feedid", "5002", "likecount", "9");
		waitFor("the pushed like count", () -> message("5002").getLikeCount() == 9);
		// A push with actid 8 removes the message named in feedid.
		push("actid", "8", "feedid", "5001");
		waitFor("the pushed delete", () -> position("5001") == -1);
	}

	@Test
	public void replyThreadShowsTheRepliesAndPostsOne() throws Exception {
		openRoom();
		row("5001").findViewById(R.id.fl_other_reply).performClick();
		ChatPage page = start(ChatPage.class, nextStarted(home, ChatPage.class));
		final ListView lv = (ListView) page.findViewById(R.id.lv_chat_replies);
		// Three rows: message 5001 itself first, then its two replies.
		waitFor("the thread", () -> lv.getAdapter().getCount() == 3);
		assertEquals("Agreed, best show this season", ((Message) lv.getAdapter().getItem(1)).getMessage());
		assertEquals("Me too!", ((Message) lv.getAdapter().getItem(2)).getMessage());

		((EditText) page.findViewById(R.id.edit_reply)).setText("Loved it");
		page.findViewById(R.id.fl_send_reply).performClick();
		waitFor("the reply", () -> lv.getAdapter().getCount() == 4);
		Store.Chat reply = chatWithText("Loved it");
		assertEquals("5001", reply.replyTo);
		assertEquals(SCHEDULE, reply.scheduleId);
		// The room's message counts it
		waitFor("the room's reply count", () -> message("5001").getReplyCount() == 3);
		// The reply raises message 5001's reply count to 3 but is not listed in the room as a
		// separate row.
		assertEquals(-1, position(reply.id));
	}

	@Test
	public void likedByListsTheLikers() throws Exception {
		openRoom();
		waitFor("like count shown", () -> row("5001").findViewById(R.id.fl_txt_other_like_count).getVisibility() == View.VISIBLE);
		row("5001").findViewById(R.id.fl_txt_other_like_count).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Tapping a chat message's like count opens LikesPage with listType 1; the likers come
		// back in the order asserted.
		assertEquals(1, intent.getIntExtra("listType", 0));
		assertEquals(Arrays.asList("Vikram Shah", "Kabir Sen"), likers(start(LikesPage.class, intent)));

		// A timeline post's likers (FragmentTimelineFeeds opens the page so)
		intent = new Intent(app(), LikesPage.class).putExtra("listType", 2).putExtra("FeedId", "9001");
		assertEquals(Arrays.asList("Asha Rao", "Vikram Shah"), likers(start(LikesPage.class, intent)));
		synchronized (store()) {
			// the room's chats and like states, and both likers lists, went out over https
			assertFalse(requested("GET http://chatapi.example"));
			assertFalse(requested("GET http://feeds.example"));
		}
	}

	private static List<String> likers(LikesPage page) {
		final ListView lv = (ListView) page.findViewById(R.id.lv_likes);
		waitFor("likers", () -> lv.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built with no recycled view, so names are read without laying out the
			// list.
			View v = lv.getAdapter().getView(i, null, lv);
			names.add(((TextView) v.findViewById(R.id.txt_other_follower_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void profileShowsFollowedProgramsAndSetsOwnAge() throws Exception {
		signIn();
		ProfilePage other = start(ProfilePage.class, new Intent(app(), ProfilePage.class).putExtra("userToken", "u1003"));
		final ListView lv = (ListView) other.findViewById(R.id.lv_following_progs);
		final TextView name = (TextView) other.findViewById(R.id.txt_profile_name);
		// Another user's profile must list two followed programs and show their name.
		waitFor("the profile", () -> lv.getAdapter().getCount() == 2 && "Meera Iyer".equals(name.getText().toString()));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			ids.add(((Program) lv.getAdapter().getItem(i)).getId());
		}
		assertEquals(Arrays.asList("1528", "1529"), ids);
		// The age and gender section is hidden on other users' profiles and shown on one's own.
		assertEquals(View.GONE, other.findViewById(R.id.ll_profile_demographic).getVisibility());

		final ProfilePage own = start(ProfilePage.class, new Intent(app(), ProfilePage.class).putExtra("userToken", "u1001"));
		waitFor("own profile", () -> own.findViewById(R.id.ll_profile_demographic).getVisibility() == View.VISIBLE);
		own.findViewById(R.id.txt_profile_age).performClick();
		idle();
		Fragment dialog = own.getSupportFragmentManager().findFragmentByTag("dialogTagAgeGender");
		ListView ages = (ListView) dialog.getView().findViewById(R.id.lv_single_select);
		// The age list starts at 13, so row 17 stands for 30; the server then holds age 30, and
		// gender 2 is expected stored with it.
		ages.performItemClick(null, 17, 17); // 13 + 17
		waitFor("age saved", () -> "30".equals(store().users.get("u1001").age));
		assertEquals("2", store().users.get("u1001").gender);
		waitFor("age shown", () -> ((TextView) own.findViewById(R.id.txt_profile_age)).getText().toString().endsWith("30"));
	}

	@Test
	public void photoFromTheGalleryIsUploadedAndPostedToTheRoom() throws Exception {
		openRoom();
		File photo = new File(app().getCacheDir(), "photo.jpg");
		// Known bytes are written so that the uploaded object can be compared byte for byte.
		byte[] bytes = "a photo from the gallery".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();

		roomView(R.id.fl_capture).performClick();
		// Item 1 of the capture dialog is the gallery; the pick result is fed back as if a file
		// had been chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Gallery
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picked file's path goes on to CaptureImage in the ImagePath extra.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(photo.getPath(), intent.getStringExtra("ImagePath"));
		CaptureImage capture = start(CaptureImage.class, intent);

		((EditText) capture.findViewById(R.id.edit_capture)).setText("From my sofa");
		capture.findViewById(R.id.rl_send_btn).performClick();
		waitFor("the image message in the room", () -> rowsWithText("From my sofa") == 1);
		Store.Chat posted = chatWithText("From my sofa");
		assertTrue(posted.mediaUrl, posted.mediaUrl.startsWith("https://idubba.s3.amazonaws.com/img/feed/"));
		// Removing the bucket host from the media URL gives the object key under which the upload
		// was stored.
		String key = posted.mediaUrl.substring("https://idubba.s3.amazonaws.com/".length());
		assertTrue(Arrays.equals(bytes, store().objects.get(key)));
		// The posted row is an image message of type 2, and CaptureImage closes after sending.
		assertEquals(2, message(posted.id).getType());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void followersPageMentionsAFollowerAndPostsToTheChat() throws Exception {
		Program prog = null;
		// Picks program 1527 from the signed-in store data, to be handed to FollowersPage as
		// ChildData.
		for (Program p : signIn()) {
			if ("1527".equals(p.getId())) {
				prog = p;
			}
		}
		final FollowersPage page = start(FollowersPage.class,
				new Intent(app(), FollowersPage.class).putExtra("com.garnenex.app.ChildData", prog));
		final ListView lv = (ListView) page.findViewById(R.id.lv_followers);
		waitFor("the followers", () -> lv.getAdapter().getCount() == 3);
		int other = -1;
		for (int i = 0; i < 3; i++) {
			if ("u1002".equals(((Follower) lv.getAdapter().getItem(i)).getUserToken())) {
				other = i;
			}
		}
		// Only u1002's row is built and its mention button clicked, which must reveal the send bar
		// with "@" plus the follower's name in the box.
		lv.getAdapter().getView(other, null, lv).findViewById(R.id.btn_other_mention).performClick();
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_send_followers).getVisibility());
		EditText edit = (EditText) page.findViewById(R.id.edit_message);
		assertEquals("@Vikram Shah ", edit.getText().toString());
		edit.append("see you in the chat");
		page.findViewById(R.id.fl_send_btn).performClick();
		waitFor("the post", () -> chatWithText("@Vikram Shah see you in the chat") != null);
		// A post from the followers page lands in the app-wide schedule.
		assertEquals(SCHEDULE, chatWithText("@Vikram Shah see you in the chat").scheduleId);
	}

	@Test
	public void followersPageOpenedWithIdsOnlyListsTheFollowers() throws Exception {
		signIn();
		final FollowersPage page = start(FollowersPage.class, new Intent(app(), FollowersPage.class)
				.putExtra("ProgId", "1527").putExtra("ScheduleId", SCHEDULE));
		final ListView lv = (ListView) page.findViewById(R.id.lv_followers);
		// Opened with only ProgId and ScheduleId, the page has no adapter until it has loaded,
		// hence the null check.
		waitFor("the followers", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
	}

	@Test
	public void imageViewerShowsSharesAndDownloadsTheChatImage() throws Exception {
		openRoom();
		row("5004").findViewById(R.id.rl_other_image).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The viewer is given the image's relative path, not a full URL.
		assertEquals("img/feed/5004.png", intent.getStringExtra("ImagePath"));
		ZoomImageViewActivity zoom = start(ZoomImageViewActivity.class, intent);
		final ImageView img = (ImageView) zoom.findViewById(R.id.img_zoom);
		// The served image is 480 px wide, the placeholder is not
		waitFor("the image", () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 480);

		zoom.findViewById(R.id.rl_img_options_share).performClick();
		idle();
		assertNotNull(zoom.getSupportFragmentManager().findFragmentByTag("dialogTagShare"));

		// Download target path for 5004.png from Util.getOutputMediaPath with kind 4.
		final File file = new File(Util.getOutputMediaPath(4, "5004.png"));
		zoom.findViewById(R.id.rl_img_options_download).performClick();
		waitFor("the download", () -> file.length() > 0);
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(file);
		in.read(head);
		in.close();
		// Bytes 1 to 3 of a PNG file's signature are the ASCII letters PNG, which shows that the
		// real image was saved.
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));

		// turned while the share dialog shows: its image share still goes out, over the new page
		@SuppressWarnings("unchecked")
		ActivityController<ZoomImageViewActivity> controller = (ActivityController<ZoomImageViewActivity>) started.get(started.size() - 1);
		// recreate stands for a rotation: the activity is rebuilt and the share dialog fragment is
		// restored onto the new instance.
		controller.recreate();
		idle();
		final ZoomImageViewActivity turned = controller.get();
		Fragment share = turned.getSupportFragmentManager().findFragmentByTag("dialogTagShare");
		share.getView().findViewById(R.id.img_watsapp_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog must be shown over the recreated activity, not over the one that was
		// replaced.
		assertEquals(turned, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		waitFor("the image shared", () -> shadowOf(turned).getNextStartedActivity() != null);
	}
}
