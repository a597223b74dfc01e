package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.backend.BackendServer;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The app's own api classes and Volley queue against the backend stand-in. */
public class BackendTest extends AppTestCase {

	/** A GET through AppContext's Volley queue, as the fragments make them. */
	private JSONObject getJson(String url) {
		// The response listener runs apart from this method's flow, so the result is handed over
		// through an AtomicReference; null means the request has not been answered yet.
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
				response -> result.set(response), error -> result.set(new JSONObject()));
		AppContext.getInstance().addToRequestQueue(req);
		waitFor(url, () -> result.get() != null);
		return result.get();
	}

	@Test
	public void accessTokenLandsInThePrefs() {
		// The access token reaches the prefs some time after startup, so the test waits for a
		// non-empty value before checking that the server issued that exact token.
		waitFor("access token", () -> !prefs().getString("spAccessToken", "").isEmpty());
		assertTrue(BackendServer.store().accessTokens.containsKey(prefs().getString("spAccessToken", "")));
	}

	@Test
	public void chatPostedComesBackFromGetChats() {
		// The reply must contain a FeedId for the message to count as stored; the test then reads
		// it back with the same getChats URL shape the room uses.
		String response = ChatRoomApi.sendMessageNew(app(), "26296", new Message("hello from the test"), 1, 2);
		assertTrue(response, response.contains("FeedId"));
		String token = Util.getUserDummyTokenNew(app());
		JSONObject json = getJson("http://chatapi.example/v1/api/chats/getChats/" + token + "/29/26296/0/29");
		ArrayList<Message> arrMsg = ChatRoomApi.parseGetChats(json, "26296", "1527");
		// The newly posted message is expected to be the last one parsed.
		assertEquals("hello from the test", arrMsg.get(arrMsg.size() - 1).getMessage());
	}

	@Test
	public void followShowsInTheFollowedList() throws Exception {
		assertTrue(ProgramApi.setParticipation(app(), "26297", Util.getStrFromBool(true)));
		String token = Util.getUserDummyTokenNew(app());
		JSONObject json = new JSONObject(Util.getResponse(app(),
				"http://api.backend.example/v1/api/store/getStore/" + token + "/-29/NA"));
		ArrayList<Program> arrProg = ProgramApi.parseProgramListResponse(json);
		boolean followed = false;
		for (Program prog : arrProg) {
			// The |= keeps the flag set once any program in the list is 1527 and is marked as
			// participated.
			followed |= "1527".equals(prog.getId()) && prog.isParticipation();
		}
		assertTrue(followed);
	}

	@Test
	public void roomWithoutMessagesGivesAnEmptyList() throws Exception {
		// Schedule 999999 has no chats, so the data array is empty and parsing gives an empty list
		// instead of failing.
		JSONObject json = getJson("http://chatapi.example/v1/api/chats/getChats/-1/29/999999/0/29");
		assertEquals(0, json.getJSONArray("data").length());
		assertEquals(0, ChatRoomApi.parseGetChats(json, "999999", "0").size());
	}

	@Test
	public void userCallsGoOverHttpsAndTheirUrlsAreLoggedWithoutTokenOrMobile() {
		signIn("u1002");
		// Only log entries from this index onward belong to the calls below.
		int from = BackendServer.store().requests.size();
		assertTrue(RegisterApi.getVerificationCode(app(), "9876543210") != null);
		assertTrue(UserHomeApi.setPushSettings(app(), new PushSettings(true, false, true)));
		assertTrue(UserHomeApi.setUserDemographic(app(), 1, 25));
		assertTrue(UserHomeApi.setUserFeedback(app(), "Nice show"));
		assertTrue(UserHomeApi.updateUserName(app(), "Vikram S"));
		assertTrue(ProgramApi.setParticipation(app(), "26297", Util.getStrFromBool(true)));
		ProgramApi.getFollowersByProgram(app(), "1527", 0, 29);
		synchronized (BackendServer.store()) {
			int calls = 0;
			for (String r : BackendServer.store().requests.subList(from, BackendServer.store().requests.size())) {
				// Only the register, user, follower-setting and follower-listing paths are
				// counted; the seven calls above are expected to match once each, which gives the
				// 7 asserted below, and each must use https.
				if (r.matches("GET \\S+ /v1/api/(register/getCode|user|activity/setProgramFollower|programs/getFollowers)/.*")) {
					assertTrue(r, r.startsWith("GET https://"));
					calls++;
				}
			}
			assertEquals(7, calls);
		}
		String dummyToken = Util.getUserDummyTokenNew(app());
		// No log line that carries a URL may contain the signed-in token u1002, the current dummy
		// token or the mobile number sent to getVerificationCode.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(" URL: ")) {
				assertFalse(item.msg, item.msg.contains("u1002") || item.msg.contains(dummyToken) || item.msg.contains("9876543210"));
			}
		}
	}

	@Test
	public void quizForReviewFromAGuestSendsTheDummyToken() {
		// The quiz is submitted with no signed-in user, so the expected path carries the dummy
		// token, schedule 26296 and the quiz type 2.
		Quiz quiz = new Quiz("", "26296", "Best song?", "First", "Second", "", "", "");
		quiz.setType(2);
		ChatRoomApi.submitQuizForReview(app(), quiz);
		String path = "/v1/api/activity/setQuiz/" + Util.getUserDummyTokenNew(app()) + "/26296/2/";
		synchronized (BackendServer.store()) {
			boolean sent = false;
			for (String r : BackendServer.store().requests) {
				// The leading space matches the path part of a log entry, which follows the host.
				sent |= r.contains(" " + path);
			}
			assertTrue(BackendServer.store().requests.toString(), sent);
		}
	}
}
