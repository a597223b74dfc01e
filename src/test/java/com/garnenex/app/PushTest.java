/*
 * Drives the app under Robolectric against an in-process backend whose Store the tests seed and
 * read. Each test delivers a GCM registration intent or a push built from key/value pairs, then
 * checks one of three results: what the app posts to NotificationManager, which transparent popup
 * activity it starts, or which events, answers and reminders reach the store. Shared helpers read
 * Robolectric's records of notifications, alarms and started activities. Results that depend on
 * the backend arrive asynchronously, so those checks wait on a condition through waitFor instead
 * of asserting at once. The checkInApp preference, written by setInApp before a push, decides
 * whether that push becomes a notification or a popup.
 */
package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.google.android.gcm.GCMBaseIntentService;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.interfaces.ProgScheduleActivities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Pushes, the popups and pages they open, the notifications list, and program reminders. */
public class PushTest extends AppTestCase {

	/**
	 * One feed item. Its FeedId, 9001, becomes the TrackingId of the notification built from it.
	 * Because the array has one element, the timeline popup lists exactly one row.
	 */
	private static final String FEED = "[{\"FeedId\":\"9001\",\"FeedType\":\"1\",\"MediaType\":\"0\",\"ProId\":\"1527\","
			+ "\"ProName\":\"Star Singer\",\"Header\":\"\",\"Description\":\"Tonight's line-up\",\"Url\":\"\","
			+ "\"DateTime\":\"2h ago\",\"Likes\":\"5\",\"ReplyCount\":\"2\",\"IsLike\":\"0\"}]";

	/**
	 * commit() writes synchronously, so the push that follows already reads the new value: false
	 * leads to posted notifications, true leads to popups.
	 */
	private void setInApp(boolean inApp) {
		prefs().edit().putBoolean("checkInApp", inApp).commit();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent the posted notification (tag, id) opens. */
	private Intent notificationTarget(String tag, int id) {
		// Robolectric's shadow keeps posted notifications by tag and id. Asserting not-null here
		// makes a missing notification fail with the tag and id in the message, rather than on
		// contentIntent.
		Notification notification = shadowOf(notificationManager()).getNotification(tag, id);
		assertNotNull("notification " + tag + " " + id, notification);
		// The saved intent is the one the PendingIntent was built from, so its component and
		// extras can be checked without firing it.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private Intent nextStartedActivity() {
		// Each call removes the oldest recorded start, so successive calls must follow the order
		// in which the app started activities.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Scans the store's activity log for an exact kind, id and value triple. Each caller runs it
	 * inside waitFor, so the log is re-read until the backend has written the event.
	 */
	private boolean hasEvent(String kind, String id, String value) {
		for (Store.Event e : BackendServer.store().activity) {
			if (e.kind.equals(kind) && e.id.equals(id) && e.value.equals(value)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registrationAtLaunchReachesTheBackend() {
		// Launching SplashScreen starts more than one service. The loop pops started services
		// until it reaches the GCM registration one.
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!GCMBaseIntentService.ACTION_REGISTRATION.equals(registration.getAction())) {
			registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The registration id and the dummy token are read before delivery so that the values the
		// backend stores can be compared with them.
		String regId = registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID);
		String dummyToken = prefs().getString("user_dummy_token_new", "");
		deliver(registration);
		// without a user token the device is made an unknown user, whose token the app keeps
		waitFor("createUnknown", () -> BackendServer.store().users.containsKey(dummyToken)
				&& regId.equals(BackendServer.store().users.get(dummyToken).deviceId));
		// After createUnknown, the app has kept the registration id, and its dummy token is
		// unchanged.
		assertEquals(regId, prefs().getString("GCMRegIdPhone", ""));
		assertEquals(dummyToken, prefs().getString("user_dummy_token_new", ""));

		// a registered user's device id is set on that user
		signIn("u1002");
		// Re-delivering the same intent, now with a user token present, takes the signed-in branch
		// rather than createUnknown.
		deliver(registration);
		waitFor("setDeviceId", () -> regId.equals(BackendServer.store().users.get("u1002").deviceId));
	}

	@Test
	public void registrationAndTrackingEventsGoOverHttps() {
		// A hand-built registration intent skips SplashScreen. The registration id extra is what
		// the app reads from it.
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-42");
		deliver(registration);
		waitFor("createUnknown over https", () -> requested("GET https://api.backend.example /v1/api/register/createUnknown/"));
		signIn("u1002");
		deliver(registration);
		waitFor("setDeviceId over https", () -> requested("GET https://api.backend.example /v1/api/user/setDeviceId/u1002/reg-42"));

		// a push shown (57), then opened through SplashScreen (58)
		setInApp(false);
		// UpdateId 77 in the quiz JSON is the id that the setUserActivity requests below carry.
		push("actid", "3", "type", "5", "Header", "Vote now", "button", "Go",
				"quiz", "{\"Question\":\"Vote for your singer\",\"ProId\":\"1527\",\"UpdateId\":\"77\"}");
		waitFor("shown event over https", () -> requested("GET https://api.backend.example /v1/api/activity/setUserActivity/u1002/77/57"));
		// Starting SplashScreen from the notification's saved intent is the tap that sends the
		// opened event, 58.
		Robolectric.buildActivity(SplashScreen.class, notificationTarget("LaunchPage", 3)).setup();
		waitFor("opened event over https", () -> requested("GET https://api.backend.example /v1/api/activity/setUserActivity/u1002/77/58"));
	}

	@Test
	public void pushesInTheBackgroundPostNotificationsThatOpenSplashScreen() {
		setInApp(false);
		// A push with isstart 1 and a scheduleid is posted under tag ProgStart. Its target carries
		// the schedule id in the ScheduleId extra.
		push("actid", "2", "isstart", "1", "scheduleid", "26296", "Header", "Star Singer", "message", "The chat room is open");
		Intent target = notificationTarget("ProgStart", 2);
		assertEquals(SplashScreen.class.getName(), target.getComponent().getClassName());
		assertEquals("26296", target.getStringExtra("ScheduleId"));

		push("actid", "3", "type", "5", "Header", "Vote now", "button", "Go",
				"quiz", "{\"Question\":\"Vote for your singer\",\"ProId\":\"1527\",\"UpdateId\":\"77\"}");
		// A launch-page notification says where to go: LPT names the page, LID and LID2 are its
		// arguments, and TrackingId is the id used by later events.
		target = notificationTarget("LaunchPage", 3);
		assertEquals("ProgramPage", target.getStringExtra("LPT"));
		assertEquals("1527", target.getStringExtra("LID"));
		assertEquals("3", target.getStringExtra("LID2"));
		assertEquals("77", target.getStringExtra("TrackingId"));

		// A feed push is tracked by its FeedId, 9001, and leads to the home page with LID 2.
		push("actid", "34", "Header", "New post", "message", "Tonight's line-up", "noti", FEED);
		target = notificationTarget("LaunchPage", 34);
		assertEquals("HomePage", target.getStringExtra("LPT"));
		assertEquals("2", target.getStringExtra("LID"));
		assertEquals("9001", target.getStringExtra("TrackingId"));

		// A plain notification push is posted with an empty tag and its NotId as id. It carries
		// the whole AppNotification as a parcelable to the detail page.
		push("actid", "1", "Header", "News", "noti", "{\"NotId\":\"101\",\"FeedType\":\"1\",\"Description\":\"Semi-final tonight\","
				+ "\"DateTime\":\"2015-06-01 10:00:00\",\"Url\":\"\",\"Header\":\"\"}");
		target = notificationTarget("", 101);
		assertEquals("NotificationDetailPage", target.getStringExtra("LPT"));
		AppNotification notification = target.getParcelableExtra("com.garnenex.app.Notification");
		assertEquals("Semi-final tonight", notification.getDescription());

		// an in-app-only notification is dropped in the background
		push("actid", "32", "noti", "{\"NotId\":\"102\",\"FeedType\":\"1\",\"Description\":\"In app only\"}");
		// Checked right after the push, as the other notification asserts are. The shown events,
		// by contrast, are asynchronous and are waited for.
		assertNull(shadowOf(notificationManager()).getNotification("", 102));
		// Both tracked pushes, 77 and 9001, log value 57 as shown.
		waitFor("shown events", () -> hasEvent("activity", "77", "57") && hasEvent("activity", "9001", "57"));
	}

	@Test
	public void pushesInTheForegroundOpenPopups() {
		setInApp(true);
		push("actid", "1", "noti", "{\"NotId\":\"101\",\"FeedType\":\"1\",\"Description\":\"Semi-final tonight\","
				+ "\"DateTime\":\"2015-06-01 10:00:00\",\"Url\":\"\",\"Header\":\"\"}");
		// In the foreground a push starts an activity instead of posting a notification. That
		// transparent page hosts the content as a DialogFragment, found by its tag.
		Intent popup = nextStartedActivity();
		assertEquals(TransparentNotificationPage.class.getName(), popup.getComponent().getClassName());
		FragmentActivity page = Robolectric.buildActivity(TransparentNotificationPage.class, popup).setup().get();
		// Lets queued main-thread work, including the page's fragment transaction, run before the
		// dialog is looked up.
		idle();
		DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialogTagNotification");
		assertEquals("Semi-final tonight",
				((TextView) dialog.getView().findViewById(R.id.txt_notification_details)).getText().toString());
		// The foreground path posts nothing for the same NotId, 101.
		assertNull(shadowOf(notificationManager()).getNotification("", 101));

		push("actid", "34", "Header", "New post", "noti", FEED);
		popup = nextStartedActivity();
		assertEquals(TransparentNotifyTimelinePage.class.getName(), popup.getComponent().getClassName());
		// The feed popup receives the parsed TimelineFeed as a parcelable, not the raw JSON.
		assertEquals("9001", ((TimelineFeed) popup.getParcelableExtra("com.garnenex.app.TimelineFeed")).getId());
		page = Robolectric.buildActivity(TransparentNotifyTimelinePage.class, popup).setup().get();
		idle();
		dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialogTagNotifyTimeline");
		assertEquals("New post", ((TextView) dialog.getView().findViewById(R.id.txt_notification_header)).getText().toString());

		// a launch-page popup's button opens the page the push names: here the home page's chat tab
		push("actid", "3", "type", "2", "Header", "Chat is live", "button", "Join",
				"quiz", "{\"Question\":\"Talk to the judges\",\"ProId\":\"\",\"UpdateId\":\"78\"}");
		popup = nextStartedActivity();
		assertEquals(TransparentNotifyLaunchActivity.class.getName(), popup.getComponent().getClassName());
		page = Robolectric.buildActivity(TransparentNotifyLaunchActivity.class, popup).setup().get();
		Button button = (Button) page.findViewById(R.id.btn_popup_action);
		assertEquals("Join", button.getText().toString());
		// The click leaves through SplashScreen with the launch-page extras, and the popup page
		// finishes itself.
		button.performClick();
		Intent next = nextStartedActivity();
		assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("HomePage", next.getStringExtra("LPT"));
		assertEquals("3", next.getStringExtra("LID"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void popupsSurviveARotationAndARestore() {
		setInApp(true);
		push("actid", "34", "Header", "New post", "noti", FEED);
		ActivityController<TransparentNotifyTimelinePage> timeline = Robolectric.buildActivity(TransparentNotifyTimelinePage.class, nextStartedActivity()).setup();
		idle();
		// recreate() destroys and rebuilds the activity with the same intent. The re-added dialog
		// must rebuild its list of one feed.
		timeline.recreate();
		idle();
		DialogFragment dialog = (DialogFragment) timeline.get().getSupportFragmentManager().findFragmentByTag("dialogTagNotifyTimeline");
		assertEquals(1, ((ListView) dialog.getView().findViewById(R.id.lv_timeline_feeds)).getAdapter().getCount());

		// the process is gone while the notification popup shows: the page comes back from its saved state
		push("actid", "1", "noti", "{\"NotId\":\"103\",\"FeedType\":\"1\",\"Description\":\"Final tomorrow\"}");
		Intent popup = nextStartedActivity();
		ActivityController<TransparentNotificationPage> page = Robolectric.buildActivity(TransparentNotificationPage.class, popup).setup();
		idle();
		Bundle saved = new Bundle();
		// Saving state, stopping, and then building a new activity from the same intent with
		// setup(saved) gives that instance only the Bundle and the intent to work from.
		page.saveInstanceState(saved).pause().stop();
		page = Robolectric.buildActivity(TransparentNotificationPage.class, popup).setup(saved);
		idle();
		dialog = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("dialogTagNotification");
		assertEquals("Final tomorrow", ((TextView) dialog.getView().findViewById(R.id.txt_notification_details)).getText().toString());
		// Destroying the page is what logs the closed event, value 41, for NotId 103.
		page.pause().stop().destroy();
		waitFor("closed event", () -> hasEvent("activity", "103", "41"));
	}

	@Test
	public void chatReplyAndMentionPushesOpenChatPage() {
		// The same feed, 5001, is pushed first as a reply and then as a mention. The notification
		// id is the FeedId, so both land on the same tag and id.
		String feed = "{\"FeedId\":\"5001\",\"Name\":\"Asha\",\"Message\":\"@Guest thanks!\",\"ScheduleId\":\"26296\","
				+ "\"ProName\":\"Star Singer\",\"MediaType\":\"0\",\"DateTime\":\"2015-06-01 10:00:00\"}";
		push("actid", "28", "Header", "Asha replied", "message", "thanks!", "feed", feed);
		Intent target = notificationTarget("ChatNotification", 5001);
		assertEquals(ChatPage.class.getName(), target.getComponent().getClassName());
		assertEquals("26296", target.getStringExtra("ScheduleId"));
		assertEquals("Star Singer", target.getStringExtra("ProgName"));
		assertEquals("@Guest thanks!", ((Message) target.getParcelableExtra("com.garnenex.app.Message")).getMessage());
		// With actid 28, isChatReply stays false. The actid 29 push below sets it to true.
		assertFalse(target.getBooleanExtra("isChatReply", false));

		// Clearing everything first means the notification read below can only have come from the
		// second push.
		notificationManager().cancelAll();
		push("actid", "29", "Header", "Asha mentioned you", "message", "thanks!", "feed", feed);
		assertTrue(notificationTarget("ChatNotification", 5001).getBooleanExtra("isChatReply", false));
	}

	@Test
	public void blockPushInTheForegroundBlocksTheUser() {
		setInApp(true);
		// The block push takes effect in the foreground: it sets isUserBlock and toasts the push's
		// Message text.
		push("actid", "5", "isblock", "1", "Message", "You are blocked for spamming");
		assertTrue(prefs().getBoolean("isUserBlock", false));
		assertEquals("You are blocked for spamming", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pollPushOpensUpdatePageWhereTheAnswerShowsResults() {
		signIn("u1004");
		// A poll push opens UpdatePage. The actid goes in as PushType and the message as the
		// OnSubmit text, and the notification id is the QuizId, 301.
		push("actid", "17", "Header", "Poll", "message", "Thanks for voting",
				"quiz", "{\"QuizId\":\"301\",\"ScheduleId\":\"26296\",\"Question\":\"Who sang best tonight?\",\"Option1\":\"Ravi\","
						+ "\"Option2\":\"Priya\",\"Option3\":\"Arjun\",\"Option4\":\"\",\"Type\":\"2\"}");
		Intent target = notificationTarget("Update", 301);
		assertEquals(UpdatePage.class.getName(), target.getComponent().getClassName());
		assertEquals(17, target.getIntExtra("PushType", 0));
		assertEquals("Thanks for voting", target.getStringExtra("OnSubmit"));

		FragmentActivity page = Robolectric.buildActivity(UpdatePage.class, target).setup().get();
		answer(page, R.id.rb_option_2);
		// Answers are stored per user as the option number, so picking rb_option_2 is saved as 2
		// under u1004.
		waitFor("answer saved", () -> Integer.valueOf(2).equals(BackendServer.store().quizzes.get("301").answers.get("u1004")));
		// Ravi 1 vote, Priya 3 of 4
		View row = waitForResults(page);
		// The two result labels show whole percentages: 1 of 4 votes is 25%, and 3 of 4 is 75%.
		assertEquals("25%", ((TextView) row.findViewById(R.id.txt_result_2)).getText().toString());
		assertEquals("75%", ((TextView) row.findViewById(R.id.txt_result_4)).getText().toString());
	}

	/** Picks an option in the quiz popup's row and submits it. */
	private void answer(FragmentActivity page, int optionId) {
		ListView lv = quizList(page);
		// The popup lists a single quiz, so the wait is for exactly one row. The row is bound
		// afresh through getView, and checking the radio before the click decides which option is
		// submitted.
		waitFor("quiz", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		((RadioButton) row.findViewById(optionId)).setChecked(true);
		row.findViewById(R.id.btn_submit).performClick();
	}

	private ListView quizList(FragmentActivity page) {
		// Lets the dialog fragment's transaction run so that findFragmentByTag finds it.
		idle();
		DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialogTagQuiz");
		return (ListView) dialog.getView().findViewById(R.id.lv_quizzes);
	}

	/** Binds the row until its results show, as the list does when it redraws. */
	private View waitForResults(FragmentActivity page) {
		ListView lv = quizList(page);
		// A one-element array lets the lambda hand back the row it bound, since a local variable
		// captured by a lambda must be effectively final.
		View[] row = new View[1];
		waitFor("results", () -> {
			// Re-binding on every try picks up the adapter's current data. A row bound earlier
			// would keep showing the answer form.
			row[0] = lv.getAdapter().getView(0, null, lv);
			return row[0].findViewById(R.id.rl_results).getVisibility() == View.VISIBLE;
		});
		return row[0];
	}

	@Test
	public void notificationsListPagesAndOpensDetailAndQuiz() {
		ListView lv = notificationsFirstPage();
		// The first page holds 30 rows. Selecting row 29, the last one, asks for the next page,
		// after which the list has 46 rows.
		lv.setSelection(29);
		waitFor("next page", () -> lv.getAdapter().getCount() == 46);

		ListAdapter adapter = lv.getAdapter();
		View row = adapter.getView(0, null, lv);
		assertEquals("Star Singer semi-final is live now. Join the chat!",
				((TextView) row.findViewById(R.id.txt_notification_details)).getText().toString());
		// The click goes through the list's item-click listener with position 0, as a tap on the
		// first row would.
		lv.performItemClick(row, 0, 0);
		Intent detail = nextStartedActivity();
		assertEquals(NotificationDetailPage.class.getName(), detail.getComponent().getClassName());
		FragmentActivity detailPage = Robolectric.buildActivity(NotificationDetailPage.class, detail).setup().get();
		assertEquals("Star Singer semi-final is live now. Join the chat!",
				((TextView) detailPage.findViewById(R.id.txt_notification_details)).getText().toString());

		// the video notification plays its own server's video
		lv.performItemClick(adapter.getView(2, null, lv), 2, 2);
		detailPage = Robolectric.buildActivity(NotificationDetailPage.class, nextStartedActivity()).setup().get();
		detailPage.findViewById(R.id.rl_notification_image).performClick();
		Intent video = nextStartedActivity();
		assertEquals(AdTechVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("vid/9003.mp4", video.getStringExtra("videoPath"));
		assertEquals(4, video.getIntExtra("videoType", 0));

		// the quiz notification: u1003 has not played quiz 302, whose answer is Chennai
		lv.performItemClick(adapter.getView(5, null, lv), 5, 5);
		Intent quiz = nextStartedActivity();
		assertEquals(NotificationQuizPage.class.getName(), quiz.getComponent().getClassName());
		FragmentActivity quizPage = Robolectric.buildActivity(NotificationQuizPage.class, quiz).setup().get();
		// User u1003 picks option 3, and the store saves 3 under quiz 302.
		answer(quizPage, R.id.rb_option_3);
		waitFor("answer saved", () -> Integer.valueOf(3).equals(BackendServer.store().quizzes.get("302").answers.get("u1003")));
		row = waitForResults(quizPage);
		// one right of three players
		assertEquals("33%", ((TextView) row.findViewById(R.id.txt_result_2)).getText().toString());
		assertEquals("67%", ((TextView) row.findViewById(R.id.txt_result_4)).getText().toString());
		// Back closes the popup, and its transparent page with it
		((DialogFragment) quizPage.getSupportFragmentManager().findFragmentByTag("dialogTagQuiz")).getDialog().onBackPressed();
		idle();
		assertTrue(quizPage.isFinishing());
	}

	/** The notifications page of u1003, with 40 older notifications on the backend, at its first page. */
	private static ListView notificationsFirstPage() {
		// The older notifications are added before signing in and opening the page, so the first
		// request already sees them.
		addOlderNotifications();
		signIn("u1003");
		FragmentActivity page = Robolectric.buildActivity(NotificationsPage.class).setup().get();
		ListView lv = (ListView) page.findViewById(R.id.lv_notifications);
		waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 30);
		return lv;
	}

	private static void addOlderNotifications() {
		// The store is shared with the backend's thread, so the list is changed while holding the
		// store's monitor.
		synchronized (BackendServer.store()) {
			for (int i = 0; i < 40; i++) {
				Store.Notification n = new Store.Notification();
				n.id = String.valueOf(200 + i);
				n.type = "1";
				n.description = "Older news " + i;
				// Ids run from 200 to 239, each one minute older than the last, starting 100000
				// minutes back. For i = 0 that is 6,000,000,000 ms, which is more than an int
				// holds; the 60000L literal makes the product long.
				n.time = System.currentTimeMillis() - (100000 + i) * 60000L;
				BackendServer.store().notifications.add(n);
			}
		}
	}

	@Test
	public void notificationsComeOverHttpsAndAFailedNextPageIsAskedForAgain() {
		ListView lv = notificationsFirstPage();
		// The first page is requested from offset 0 with count 30. The next-page request below
		// asks from offset 30.
		waitFor("https", () -> requested("GET https://api.example /v1/api/store/getNotifications/u1003/29/0/30 "));
		final List<String> finished = new ArrayList<String>();
		// The listener records the URL of every finished request, failed or not, which is how the
		// failed next-page request is observed.
		AppContext.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
		// With the backend stopped, the next-page request fails. The finally block restarts the
		// backend even if the wait times out, so later tests find it running.
		BackendServer.stop();
		try {
			lv.setSelection(29);
			waitFor("the next page failed", () -> finished.toString().contains("/getNotifications/u1003/29/30/30"));
		} finally {
			BackendServer.start();
		}
		// Another batch of 40 is added before the user scrolls again.
		addOlderNotifications();
		lv.setSelection(28); // the user scrolls on
		// The list reaches the same 46 rows as with a working backend, so the failed page was
		// requested again rather than skipped.
		waitFor("next page", () -> lv.getAdapter().getCount() == 46);
	}

	@Test
	public void notificationDetailIsShownAgainAfterTheProcessIsRestored() {
		AppNotification notification = new AppNotification("101", 1, "Semi-final tonight", "2015-06-01 10:00:00", "", "");
		Intent intent = new Intent(app(), NotificationDetailPage.class).putExtra("com.garnenex.app.Notification", notification);
		ActivityController<NotificationDetailPage> first = Robolectric.buildActivity(NotificationDetailPage.class, intent).setup();
		Bundle state = new Bundle();
		first.saveInstanceState(state).pause().stop();
		// Only the original intent and the saved Bundle reach the restored page, and it must still
		// show the description.
		FragmentActivity restored = Robolectric.buildActivity(NotificationDetailPage.class, intent).setup(state).get();
		assertEquals("Semi-final tonight",
				((TextView) restored.findViewById(R.id.txt_notification_details)).getText().toString());
	}

	/** The system's part of binding ReminderService: hands the client the service's binder. */
	private void bindableReminderService() {
		// The service is created directly and its binder is registered for that component, so a
		// bindService call from the schedule page connects to this instance.
		ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), ReminderService.class), service.onBind(new Intent()));
	}

	private ListView scheduleList(FragmentActivity page) {
		ListView lv = (ListView) page.findViewById(R.id.lv_prog_schedule);
		// The adapter is null until the first load has answered.
		waitFor("schedule", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/**
	 * Row positions shift as pages load, so rows are found by schedule id. An id that is absent
	 * fails the test.
	 */
	private int positionOf(ListView lv, String scheduleId) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Program) lv.getAdapter().getItem(i)).getScheduleId().equals(scheduleId)) {
				return i;
			}
		}
		throw new AssertionError("no schedule " + scheduleId);
	}

	@Test
	public void scheduleReminderSetForAProgramFiresItsNotification() {
		synchronized (BackendServer.store()) {
			for (int i = 0; i < 40; i++) {
				Store.Schedule sc = new Store.Schedule();
				sc.id = String.valueOf(27000 + i);
				sc.progId = "1530";
				sc.description = "Dance Floor: round " + i;
				// Forty rounds of program 1530, with ids 27000 to 27039, three days ahead and an
				// hour apart. For i = 2, the start is now plus 4320 + 120 = 4440 minutes, and each
				// round ends one hour after it starts.
				sc.start = System.currentTimeMillis() + (3 * 1440 + 60 * i) * 60000L;
				sc.end = sc.start + 3600000L;
				BackendServer.store().schedules.put(sc.id, sc);
			}
		}
		bindableReminderService();
		FragmentActivity page = Robolectric.buildActivity(ProgShcedule.class).setup().get();
		ListView lv = scheduleList(page);
		assertEquals(30, lv.getAdapter().getCount());
		lv.setSelection(29);
		waitFor("next page", () -> lv.getAdapter().getCount() == 46);

		// Schedule 26297 comes from the backend's own data and is looked up only after paging,
		// since its position is not fixed.
		int pos = positionOf(lv, "26297");
		Button btnReminder = (Button) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_set_reminder);
		assertEquals("Set reminder", btnReminder.getText().toString());
		btnReminder.performClick();

		AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// Trigger and start are compared in whole minutes, by integer division by 60000.
		assertEquals(BackendServer.store().schedules.get("26297").start / 60000L, alarm.getTriggerAtMs() / 60000L);
		// A freshly bound row shows the new label, so the adapter's data changed, not only the
		// clicked button.
		assertEquals("Reminder set", ((Button) lv.getAdapter().getView(pos, null, lv)
				.findViewById(R.id.btn_set_reminder)).getText().toString());
		waitFor("reminder saved", () -> hasEvent("reminder", "26297", ""));

		// the alarm goes off
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(NotifyServiceReminder.class, fired).create().startCommand(0, 1);
		// The reminder notification's tag is the program id, 1527, and its id is the schedule id.
		Notification notification = shadowOf(notificationManager()).getNotification("1527", 26297);
		assertEquals("Your show is about to start", shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().endsWith(": Star Singer: final"));
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), tapped.getComponent().getClassName());
		assertEquals("26297", tapped.getStringExtra("ScheduleId"));
		// SplashScreen opens that program, though the store lists only its current schedule, 26296
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tapped).setup().get();
		Intent[] prog = new Intent[1];
		// SplashScreen may start other activities first, so starts are popped until ProgHome
		// appears. prog[0] keeps the last popped intent for the assert below.
		waitFor("the program page", () -> (prog[0] = shadowOf(splash).getNextStartedActivity()) != null
				&& ProgHome.class.getName().equals(prog[0].getComponent().getClassName()));
		assertEquals("1527", prog[0].getStringExtra("ProgId"));
	}

	@Test
	public void reminderSetAfterTheUserCameBackIsScheduled() {
		bindableReminderService();
		ActivityController<ProgShcedule> controller = Robolectric.buildActivity(ProgShcedule.class).setup();
		// Going through the full pause, stop, restart cycle checks that returning to the page
		// binds ReminderService again.
		controller.pause().stop().restart().start().resume(); // the user leaves the app and returns
		ListView lv = scheduleList(controller.get());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// The click sets the reminder through the service bound after the return, and that
		// reminder must still schedule an alarm.
		lv.getAdapter().getView(positionOf(lv, "26297"), null, lv).findViewById(R.id.btn_set_reminder).performClick();
		AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
	}

	@Test
	public void scheduleTabTurnedDuringItsFirstLoadListsEachScheduleOnce() {
		ActivityController<AppHome> controller;
		synchronized (BackendServer.store()) { // the backend answers nothing until the screen has turned
			controller = Robolectric.buildActivity(AppHome.class).setup();
			controller.recreate();
		}
		ListView lv = scheduleList(controller.get());
		// A fixed 1.5 s wait lets the answers to both the first and the recreated activity's
		// requests arrive before duplicates are counted.
		final long end = System.currentTimeMillis() + 1500;
		waitFor("both answers", () -> System.currentTimeMillis() > end);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// HashSet.add returns false for a schedule id that is already present, which fails the
			// test.
			assertTrue(ids.add(((Program) lv.getAdapter().getItem(i)).getScheduleId()));
		}
	}

	@Test
	public void reminderForAProgramAlreadyStartedIsRefused() {
		bindableReminderService();
		FragmentActivity page = Robolectric.buildActivity(ProgShcedule.class).setup().get();
		ListView lv = scheduleList(page);
		Program live = (Program) lv.getAdapter().getItem(positionOf(lv, "26296"));
		ProgScheduleActivities schedule = (ProgScheduleActivities) page.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame_prog_schedule);
		// setReminder is called on the schedule fragment directly, with the program of 26296,
		// which has already started.
		schedule.setReminder(live);
		assertEquals("This program has already started.", ShadowToast.getTextOfLatestToast());
		AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The refusal schedules no alarm.
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
	}
}
