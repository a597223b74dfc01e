package com.synoto.icouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garnenex.app.R;

import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.NotificationApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.database.ReminderDataSource;
import com.synoto.icouch.model.UrlImageViewVideo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local databases and the parsers of the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private static final String PROGRAMS = "{'data':["
			+ "{'ProId':'1527','ScheduleId':'26296','Type':'1','Name':'Star Singer','IsActive':'1','FollowCount':'4','IsParticipant':'0'},"
			+ "{'ProId':'1528','ScheduleId':'26297','Type':'1','Name':'Dance Star','IsActive':'1','FollowCount':'0','IsParticipant':'0'},"
			+ "{'ProId':'1529','ScheduleId':'26298','Type':'1','Name':'Old Show','IsActive':'0','FollowCount':'0','IsParticipant':'0'}],"
			+ "'followed':[{'ProId':'1528'}]";

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void programsAreStoredFollowedAndFound() throws Exception {
		ArrayList<Program> arrProg = ProgramApi.parseProgramListResponse(new JSONObject(PROGRAMS + "}"));
		ProgDataSource dataSource = new ProgDataSource(context());
		dataSource.open();
		dataSource.deleteAllPrograms();
		dataSource.addAllPrograms(arrProg);

		assertTrue(dataSource.isFollowProg("1528"));
		assertFalse(dataSource.isFollowProg("1527"));
		assertTrue(dataSource.updateFollow("1527", true));
		assertTrue(dataSource.isFollowProg("1527"));
		Program prog = dataSource.getProgramByProgId("1527");
		assertEquals("Star Singer", prog.getName());
		assertEquals("26296", prog.getScheduleId());
		assertEquals(5, prog.getPartCount());

		Cursor c = dataSource.getCursorShowsVideosSearch(new String[] {"star"});
		assertEquals(2, c.getCount());
		c.close();
		// a program id that matches no name is found by the id
		c = dataSource.getCursorShowsSearch(new String[] {"1528"});
		assertEquals(1, c.getCount());
		c.close();
		dataSource.close();
	}

	@Test
	public void reminderIsSetAndFound() {
		Program prog = new Program("1527", "26296", "2026-12-18 08:00PM", "2026-12-18 09:00PM", "Star Singer", "img/prog/1527.png");
		ReminderDataSource dataSource = new ReminderDataSource(context());
		dataSource.open();
		assertFalse(dataSource.isReminderSet("26296"));
		dataSource.addReminder(prog);
		assertTrue(dataSource.isReminderSet("26296"));
		assertFalse(dataSource.isReminderSet("26297"));
		dataSource.close();
	}

	@Test
	public void storeDataPlacesBannersAndAdsAndKeepsTheConfig() throws Exception {
		JSONObject json = new JSONObject(PROGRAMS
				+ ",'banners':[{'BannerId':'7','Text1':'2','ActionType1':'1','PageTitle':'Story'}],"
				+ "'adunit':{'StartIndex':'1','Type':'1','IsRepeat':'1','RepeatAfter':'2','UnitId':'/6499/example'},"
				+ "'config':[{'StreamingUrl':'http://media.example/','UploadUrl':'https://idubba.s3.amazonaws.com/','PostType':'0'}]}");
		ArrayList<Program> arrProg = ProgramApi.parseStoreData(context(), json);

		// the banner at its position 2, then the ad at 1 and again after every 2 rows
		int[] types = new int[arrProg.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = arrProg.get(i).getAdBannerType();
		}
		assertEquals("[1, 0, 3, 1, 0, 0]", java.util.Arrays.toString(types));
		assertEquals("7", arrProg.get(2).getBannerContent().getId());
		assertTrue(arrProg.get(4).isParticipation());
		SharedPreferences sharedPref = context().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		assertEquals("http://media.example/", sharedPref.getString("serverStreamingUrl", ""));
		assertEquals(2, sharedPref.getInt("chatSettignsType", 0));
	}

	@Test
	public void adUnitRepeatingAfterNoRowsIsPlacedOnce() throws Exception {
		JSONObject json = new JSONObject(PROGRAMS
				+ ",'adunit':{'StartIndex':'1','Type':'1','IsRepeat':'1','RepeatAfter':'0','UnitId':'/6499/example'}}");
		assertEquals(4, ProgramApi.parseStoreData(context(), json).size());
	}

	@Test
	public void chatsParseWithMediaAndRequiredFields() throws Exception {
		JSONObject json = new JSONObject("{'data':["
				+ "{'FeedId':'11','Name':'Asha','Message':'hello','MediaType':'0','MediaUrl':'','LikeCount':'3','IsLike':'1'},"
				+ "{'FeedId':'12','Name':'Ravi','Message':'clip','MediaType':'103','MediaUrl':'op=v1.mp4#$URL:img/v1.png'},"
				+ "{'FeedId':'13','Name':'Mira','Message':'pic','MediaType':'0','MediaUrl':'img/feed/a.jpg'},"
				+ "{'FeedId':'14','Message':'no name'}]}");
		ArrayList<Message> arrMsg = ChatRoomApi.parseGetChats(json, "26296", "1527");
		assertEquals(3, arrMsg.size());
		assertEquals(1, arrMsg.get(0).getType());
		assertEquals(3, arrMsg.get(0).getLikeCount());
		assertTrue(arrMsg.get(0).isLike());
		assertEquals("26296", arrMsg.get(0).getScheduleId());
		assertEquals(103, arrMsg.get(1).getType());
		assertEquals("op=v1.mp4", arrMsg.get(1).getMediaPath());
		assertEquals("img/v1.png", arrMsg.get(1).getThumbnail());
		assertEquals(2, arrMsg.get(2).getType());
		assertEquals(0, ChatRoomApi.parseGetChats(new JSONObject("{'data':[]}"), "26296", "1527").size());
	}

	@Test
	public void timelineFeedsParse() throws Exception {
		JSONObject json = new JSONObject("{'data':[{'FeedId':'31','FeedType':'2','MediaType':'3','ProId':'1527','ProName':'Star Singer',"
				+ "'Header':'Title#$URL:Sub','Description':'55','Url':'img/feed/b.jpg#$URL:img/feed/b_t.jpg','Likes':'9','ReplyCount':'2','IsLike':'0'}]}");
		TimelineFeed feed = TimelineApi.parseGetTimelineFeeds(json).get(0);
		assertEquals("31", feed.getId());
		assertEquals(2, feed.getType());
		assertEquals("img/feed/b.jpg", feed.getMediaPath());
		assertEquals("Title", feed.getLinkTitle());
		assertEquals(9, feed.getLikes());
	}

	@Test
	public void notificationsParseAndVideoSplits() throws Exception {
		JSONObject json = new JSONObject("{'data':[{'NotId':'5','FeedType':'3','Description':'Watch','Url':'y=abc#$URL:img/n.png','Header':'New'},"
				+ "{'NotId':'6','FeedType':'1','Description':'Hello','Url':''}]}");
		ArrayList<AppNotification> arr = NotificationApi.parseUserNotificationsData(json);
		assertEquals(2, arr.size());
		assertEquals("y=abc", arr.get(0).getMediaPath());
		assertEquals("img/n.png", arr.get(0).getThumbnail());
		assertEquals(1, arr.get(1).getType());
	}

	@Test
	public void registerResponseGivesTheUserOrTheError() throws Exception {
		User user = RegisterApi.parseRegisterResponse(new JSONObject("{'data':[{'TokenNumber':'u9001','Name':'Mira','Email':'m@example.com',"
				+ "'DOB':'25','Gender':'1','IsUpdates':'1','IsQuizzes':'0','IsAll':'1'}]}"));
		assertEquals("u9001", user.getUserToken());
		assertEquals(25, user.getAge());
		assertFalse(user.getPushSettings().isQuiz());
		User failed = RegisterApi.parseRegisterResponse(new JSONObject("{'error':{'message':'Wrong code'}}"));
		assertFalse(failed.isSuccess());
		assertEquals("Wrong code", failed.getResMsg());
	}

	@Test
	public void videoImageViewKeepsTheImageOfItsLastRequest() throws Exception {
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		UrlImageViewVideo view = new UrlImageViewVideo(context());
		ImageView image = (ImageView) view.getChildAt(0);
		view.setImageDrawable("http://127.0.0.1:" + slow.getLocalPort() + "/old.png", R.drawable.default_prog_img);
		// the view is reused: its new image fails at once and shows its own default
		view.setImageDrawable("http://127.0.0.1:1/new.png", R.drawable.default_user);
		for (int i = 0; i < 500 && image.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Drawable shown = image.getDrawable();
		// then the old download ends
		Socket s = slow.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		while (!in.readLine().isEmpty()) {
		}
		s.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
		s.close();
		slow.close();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, image.getDrawable());
	}
}
