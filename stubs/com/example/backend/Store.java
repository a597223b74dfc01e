// Stand-in for the app's backend (not the real service): the data it keeps, seeded from stubs/backend-data.json.
package com.example.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Plain fields and maps, so tests can read what the server holds. Guarded by the Store's lock. */
public class Store {

	public static class User {
		public String token, name = "", email = "", mobile = "", image = "", gender = "0", age = "0";
		public String socialId = "", twitter = "", deviceId = "";
		public String isUpdates = "1", isQuizzes = "1", isAll = "1";
		public boolean registered;
	}

	public static class Schedule {
		public String id, progId, description;
		public long start, end;
	}

	public static class Program {
		public String id;
		public JSONObject info; // the seed fields (Name, Image, CatName, ...)
		public List<Schedule> schedules = new ArrayList<Schedule>();
	}

	/** A chat message; a reply has replyTo set. mediaType "0", "103" (video) or "105" (sticker). */
	public static class Chat {
		public String id, scheduleId, token, text = "", mediaType = "0", mediaUrl = "", replyTo = "";
		public long time;
		public boolean deleted;
		public Set<String> likes = new LinkedHashSet<String>();
	}

	public static class Reply {
		public String token, text;
		public long time;
	}

	public static class Feed {
		public String id, progId, bannerId, filter;
		public JSONObject info; // FeedType, MediaType, Header, Description, Url
		public long time;
		public Set<String> likes = new LinkedHashSet<String>();
		public Map<String, Integer> ratings = new LinkedHashMap<String, Integer>();
		public List<Reply> replies = new ArrayList<Reply>();
	}

	/** Type 1 quiz (correct = 1..4), type 2 poll. answers: token → option 1..4. */
	public static class Quiz {
		public String id, scheduleId = "", progId = "", type, name = "", question;
		public String[] options = new String[4];
		public int correct;
		public boolean reviewed = true;
		public Map<String, Integer> answers = new LinkedHashMap<String, Integer>();
	}

	/** to is "" for everyone, else one user's token. */
	public static class Notification {
		public String id, type, description, url = "", header = "", to = "";
		public long time;
	}

	public static class Contestant {
		public String id, progId, name, image;
		public Set<String> voters = new LinkedHashSet<String>();
	}

	/** Tracked actions: setUserActivity, setReminder, setFeedback, setFeedbackUpdate, setChatMention. */
	public static class Event {
		public String kind, token, id, value;
		public long time;
		Event(String kind, String token, String id, String value, long time) {
			this.kind = kind; this.token = token; this.id = id; this.value = value; this.time = time;
		}
	}

	public Map<String, String> authKeys = new HashMap<String, String>();
	public JSONObject config, adunit, appConfig;
	public JSONArray messages, events;
	public Map<String, User> users = new LinkedHashMap<String, User>();
	public Map<String, Program> programs = new LinkedHashMap<String, Program>();
	public Map<String, Schedule> schedules = new LinkedHashMap<String, Schedule>();
	public Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
	public Map<String, Feed> feeds = new LinkedHashMap<String, Feed>();
	public Map<String, Quiz> quizzes = new LinkedHashMap<String, Quiz>();
	public List<Notification> notifications = new ArrayList<Notification>();
	public List<JSONObject> stickers = new ArrayList<JSONObject>(), banners = new ArrayList<JSONObject>(),
			buttons = new ArrayList<JSONObject>();
	public Map<String, Contestant> contestants = new LinkedHashMap<String, Contestant>();
	/** user token → followed program ids */
	public Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** mobile → verification code issued */
	public Map<String, String> codes = new HashMap<String, String>();
	public List<Event> activity = new ArrayList<Event>();
	/** S3 bucket "idubba": key → bytes */
	public Map<String, byte[]> objects = new HashMap<String, byte[]>();
	/** access tokens issued by /auth → app key id; kept across reset() */
	public Map<String, String> accessTokens = new LinkedHashMap<String, String>();
	/** every request seen: "METHOD scheme://host path x-access-token" */
	public List<String> requests = new ArrayList<String>();
	private long nextId = 1;

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	private void seenId(String id) {
		try {
			nextId = Math.max(nextId, Long.parseLong(id) + 1);
		} catch (NumberFormatException e) {
			// not numeric: does not move the counter
		}
	}

	public Set<String> followsOf(String token) {
		Set<String> s = follows.get(token);
		if (s == null) {
			s = new LinkedHashSet<String>();
			follows.put(token, s);
		}
		return s;
	}

	/** The schedule a program shows now: the running one, else the next one, else the last. */
	public Schedule currentSchedule(Program p, long now) {
		Schedule next = null, last = null;
		for (Schedule s : p.schedules) {
			if (s.start <= now && now < s.end) return s;
			if (s.start > now && (next == null || s.start < next.start)) next = s;
			if (s.end <= now && (last == null || s.end > last.end)) last = s;
		}
		return next != null ? next : last;
	}

	public Program programOfSchedule(String scheduleId) {
		Schedule s = schedules.get(scheduleId);
		return s != null ? programs.get(s.progId) : programs.get(scheduleId);
	}

	static long minutes(JSONObject o, String key, long now) {
		return now + o.optLong(key, 0) * 60000L;
	}

	/** The time "Ago" minutes before now. */
	static long ago(JSONObject o, long now) {
		return now - o.optLong("Ago") * 60000L;
	}

	void load(JSONObject d, long now) throws JSONException {
		JSONObject keys = d.getJSONObject("authKeys");
		for (Iterator<String> it = keys.keys(); it.hasNext();) {
			String k = it.next();
			authKeys.put(k, keys.getString(k));
		}
		config = d.getJSONObject("config");
		appConfig = d.getJSONObject("appConfig");
		adunit = d.getJSONObject("adunit");
		messages = d.getJSONArray("message");
		events = d.getJSONArray("event");
		JSONArray a = d.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.token = o.getString("Token");
			u.registered = true;
			u.name = o.optString("Name");
			u.email = o.optString("Email");
			u.mobile = o.optString("Mobile");
			u.gender = o.optString("Gender", "0");
			u.age = o.optString("DOB", "0");
			u.socialId = o.optString("SocialId");
			u.twitter = o.optString("TwitterHandle");
			u.image = o.optString("Image", u.token + ".jpg");
			users.put(u.token, u);
			JSONArray f = o.optJSONArray("Follows");
			for (int j = 0; f != null && j < f.length(); j++) followsOf(u.token).add(f.getString(j));
			seenId(u.token.replaceAll("\\D", ""));
		}
		a = d.getJSONArray("programs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Program p = new Program();
			p.id = o.getString("ProId");
			p.info = o;
			JSONArray sa = o.getJSONArray("Schedules");
			for (int j = 0; j < sa.length(); j++) {
				JSONObject so = sa.getJSONObject(j);
				Schedule s = new Schedule();
				s.id = so.getString("ScheduleId");
				s.progId = p.id;
				s.description = so.optString("Description", o.optString("Name"));
				s.start = minutes(so, "Start", now);
				s.end = s.start + so.optLong("Minutes", 60) * 60000L;
				p.schedules.add(s);
				schedules.put(s.id, s);
			}
			programs.put(p.id, p);
		}
		a = d.getJSONArray("chats");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Chat c = new Chat();
			c.id = o.getString("FeedId");
			c.scheduleId = o.getString("ScheduleId");
			c.token = o.getString("Token");
			c.text = o.optString("Message");
			c.mediaType = o.optString("MediaType", "0");
			c.mediaUrl = o.optString("MediaUrl");
			c.replyTo = o.optString("ReplyTo");
			c.time = ago(o, now);
			addAll(c.likes, o.optJSONArray("Likes"));
			chats.put(c.id, c);
			seenId(c.id);
		}
		addAll(stickers, d.getJSONArray("stickers"));
		a = d.getJSONArray("feeds");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Feed f = new Feed();
			f.id = o.getString("FeedId");
			f.progId = o.optString("ProId", "0");
			f.bannerId = o.optString("BannerId");
			f.filter = o.optString("Filter");
			f.info = o;
			f.time = ago(o, now);
			addAll(f.likes, o.optJSONArray("Likes"));
			putAll(f.ratings, o.optJSONObject("Ratings"));
			JSONArray ra = o.optJSONArray("Replies");
			for (int j = 0; ra != null && j < ra.length(); j++) {
				Reply rep = new Reply();
				rep.token = ra.getJSONObject(j).getString("Token");
				rep.text = ra.getJSONObject(j).getString("Message");
				rep.time = ago(ra.getJSONObject(j), now);
				f.replies.add(rep);
			}
			feeds.put(f.id, f);
			seenId(f.id);
		}
		a = d.getJSONArray("quizzes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Quiz q = new Quiz();
			q.id = o.getString("QuizId");
			q.scheduleId = o.optString("ScheduleId");
			q.progId = o.optString("ProId");
			q.type = o.optString("Type", "2");
			q.name = o.optString("Name");
			q.question = o.optString("Question");
			JSONArray opts = o.getJSONArray("Options");
			for (int j = 0; j < 4; j++) q.options[j] = opts.optString(j, "");
			q.correct = o.optInt("Answer");
			putAll(q.answers, o.optJSONObject("Answers"));
			quizzes.put(q.id, q);
			seenId(q.id);
		}
		a = d.getJSONArray("notifications");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Notification n = new Notification();
			n.id = o.getString("NotId");
			n.type = o.getString("FeedType");
			n.description = o.optString("Description");
			n.url = o.optString("Url");
			n.header = o.optString("Header");
			n.to = o.optString("To");
			n.time = ago(o, now);
			notifications.add(n);
			seenId(n.id);
		}
		a = d.getJSONArray("contestants");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Contestant c = new Contestant();
			c.id = o.getString("Id");
			c.progId = o.getString("ProId");
			c.name = o.getString("Name");
			c.image = o.optString("Image");
			addAll(c.voters, o.optJSONArray("Voters"));
			contestants.put(c.id, c);
		}
		addAll(banners, d.getJSONArray("banners"));
		addAll(buttons, d.getJSONArray("buttons"));
	}

	private static void addAll(Set<String> to, JSONArray from) throws JSONException {
		for (int i = 0; from != null && i < from.length(); i++) to.add(from.getString(i));
	}

	private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
		for (int i = 0; i < from.length(); i++) to.add(from.getJSONObject(i));
	}

	private static void putAll(Map<String, Integer> to, JSONObject from) throws JSONException {
		if (from == null) return;
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			to.put(k, from.getInt(k));
		}
	}
}
