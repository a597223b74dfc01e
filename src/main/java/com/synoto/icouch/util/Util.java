package com.synoto.icouch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: strings and JSON values from the server, tokens and
 * settings from the prefs "GarneNexSharedPref", dates, screen scaling, toasts, dialogs,
 * notifications, images and files.
 */
public class Util {
	private static final String TAG = "Util::";

	private static final String PREF_NAME = "GarneNexSharedPref";

	// DateTime of chats from the server
	private static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
	// Chat start and end times of a program from the store
	private static final String DATE_FORMAT_PROG = "dd-MM-yyyy HH:mm:ss";
	// Start and end times of a schedule
	private static final String DATE_FORMAT_SCHEDULE = "yyyy-MM-dd hh:mma";

	// Sizes in the code are px on a 480 x 800 design screen
	private static final float DESIGN_WIDTH = 480f;
	private static final float DESIGN_HEIGHT = 800f;

	private static final int TIMEOUT_CONNECT = 15000;
	private static final int TIMEOUT_READ = 45000;

	private static final String DEFAULT_BLOCK_MESSAGE = "You have been blocked from posting.";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/* ---------- strings and values ---------- */

	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String getValidString(String str) {
		if (str == null || "null".equalsIgnoreCase(str.trim())) {
			return "";
		}
		return str;
	}

	/** The value under key as a string, "" when the object or key is missing or null. */
	public static String getJsonString(JSONObject json, String key) {
		try {
			if (json != null && key != null && json.has(key) && !json.isNull(key)) {
				return json.optString(key, "");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return "";
	}

	/** Server text comes back as getURLEncodedString made it; plain text passes unchanged. */
	public static String getDisplayString(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static String getURLEncodedString(String str) {
		if (isEmptyString(str)) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return "";
	}

	public static String getNoHTMLString(String str) {
		if (isEmptyString(str)) {
			return "";
		}
		return Html.fromHtml(str).toString().trim();
	}

	public static String getReplacedString(String str, String target, String replacement) {
		if (str == null) {
			return "";
		}
		if (isEmptyString(target)) {
			return str;
		}
		return str.replace(target, replacement == null ? "" : replacement);
	}

	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean getBoolFromStr(String str) {
		return str != null && ("1".equals(str.trim()) || "true".equalsIgnoreCase(str.trim()));
	}

	public static String getStrFromBool(boolean value) {
		return value ? "1" : "0";
	}

	/**
	 * Reads a value out of a config field packed for several platforms, e.g.
	 * "ios=abc;and=ca-app-1;type=2" with key "and=" gives "ca-app-1". "" when the key is absent.
	 */
	public static String getFilteredAndroidValueFromServer(String str, String key) {
		if (isEmptyString(str) || isEmptyString(key)) {
			return "";
		}
		for (String part : str.split(";")) {
			part = part.trim();
			if (part.startsWith(key)) {
				return part.substring(key.length()).trim();
			}
		}
		return "";
	}

	/* ---------- user and settings ---------- */

	public static String getUserTokenNew(Context context) {
		return getPrefs(context).getString("user_token_new", "");
	}

	public static String getUserDummyTokenNew(Context context) {
		return getPrefs(context).getString("user_dummy_token_new", "");
	}

	public static boolean isMyToken(Context context, String userToken) {
		return !isEmptyString(userToken) && userToken.equals(getUserTokenNew(context));
	}

	/** A profile image is named after its user: "123.jpg" gives "123". */
	public static String getUserTokenAsImage(String userImage) {
		if (isEmptyString(userImage)) {
			return "";
		}
		String name = userImage.substring(userImage.lastIndexOf('/') + 1);
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	/** The AppWarp user of this device: the user token, else the dummy token, else "". */
	public static String getAppWarpUsername(SharedPreferences sharedPref) {
		String userName = sharedPref.getString("user_token_new", "");
		if (isEmptyString(userName)) {
			userName = sharedPref.getString("user_dummy_token_new", "");
		}
		return userName == null ? "" : userName;
	}

	public static boolean isUserBlock(Context context) {
		return getPrefs(context).getBoolean("isUserBlock", false);
	}

	public static String getServerStreamingUrl(Context context) {
		return getBaseUrl(getPrefs(context).getString("serverStreamingUrl", ""));
	}

	public static String getServerUploadUrl(Context context) {
		return getBaseUrl(getPrefs(context).getString("serverUploadUrl", ""));
	}

	// Callers append relative paths, so a base URL ends with "/"
	private static String getBaseUrl(String url) {
		if (isEmptyString(url)) {
			return "";
		}
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * Push settings of the user: "pushQuizzes" governs quizzes and polls (11, 17), "pushUpdates"
	 * the updates, notifications and launch pages (19, 1, 3, 34), "pushAll" the chat room
	 * pushes (2, 28, 29). Each is on unless the user turned it off.
	 */
	public static boolean isShowNotification(Context context, int pushType, SharedPreferences sharedPref) {
		switch (pushType) {
		case 11:
		case 17:
			return sharedPref.getBoolean("pushQuizzes", true);
		case 1:
		case 3:
		case 19:
		case 34:
			return sharedPref.getBoolean("pushUpdates", true);
		case 2:
		case 28:
		case 29:
			return sharedPref.getBoolean("pushAll", true);
		default:
			return true;
		}
	}

	/** Stores the user's push choices in the prefs isShowNotification reads. */
	public static void savePushSettings(SharedPreferences sharedPref, com.synoto.icouch.bean.PushSettings pushSettings) {
		sharedPref.edit().putBoolean("pushUpdates", pushSettings.isUpdate())
				.putBoolean("pushQuizzes", pushSettings.isQuiz())
				.putBoolean("pushAll", pushSettings.isAll()).commit();
	}

	/* ---------- server ---------- */

	/** GET of url with the access token; the body whatever the status, null when none came. */
	public static String getResponse(Context context, String strUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setRequestProperty("x-access-token", getPrefs(context).getString("spAccessToken", ""));
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return in == null ? null : readStream(in);
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public static String readTextFileFromInternalStorage(Context context, String fileName) {
		try {
			return readStream(context.openFileInput(fileName));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	private static String readStream(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/* ---------- chat messages and programs ---------- */

	/**
	 * A message in the server's JSON (the fields ChatRoomApi.getMessageFromJson reads), to relay
	 * to other clients. The own like is put in only with isWithUserActivity.
	 */
	public static String getJsonFromMessage(Message msg, boolean isWithUserActivity) {
		try {
			if (msg != null) {
				int type = msg.getType();
				String mediaUrl = msg.getMediaPath() == null ? "" : msg.getMediaPath();
				if (type == 103 && !isEmptyString(msg.getThumbnail())) {
					mediaUrl = mediaUrl + "#$URL:" + msg.getThumbnail();
				}
				JSONObject json = new JSONObject();
				json.put("FeedId", msg.getId());
				json.put("ScheduleId", msg.getScheduleId() == null ? "" : msg.getScheduleId());
				json.put("Name", getURLEncodedString(msg.getUserName()));
				json.put("Image", msg.getUserImage() == null ? "" : msg.getUserImage());
				json.put("Message", getURLEncodedString(msg.getMessage()));
				json.put("DateTime", msg.getTime() == null ? "" : msg.getTime());
				json.put("MediaType", (type == 103 || type == 105) ? String.valueOf(type) : "0");
				json.put("MediaUrl", mediaUrl);
				json.put("LikeCount", String.valueOf(msg.getLikeCount()));
				json.put("ReplyCount", String.valueOf(msg.getReplyCount()));
				json.put("IsLike", getStrFromBool(isWithUserActivity && msg.isLike()));
				json.put("IsSpam", "0");
				json.put("IsFlag", "0");
				return json.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return "";
	}

	public static int getPositionById(List<Message> arrMessages, String msgId) {
		if (arrMessages != null && !isEmptyString(msgId)) {
			for (int i = 0; i < arrMessages.size(); i++) {
				if (msgId.equals(arrMessages.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int getPositionByMsg(List<Message> arrMessages, Message msg) {
		return msg == null ? -1 : getPositionById(arrMessages, msg.getId());
	}

	public static Message getMessageById(List<Message> arrMessages, String msgId) {
		int pos = getPositionById(arrMessages, msgId);
		return pos == -1 ? null : arrMessages.get(pos);
	}

	public static Program getProgDataByScheduleId(List<Program> arrPrograms, String scheduleId) {
		if (arrPrograms != null && !isEmptyString(scheduleId)) {
			for (Program prog : arrPrograms) {
				if (prog != null && scheduleId.equals(prog.getScheduleId())) {
					return prog;
				}
			}
		}
		return null;
	}

	/** The first program with that id, or null. */
	public static Program getProgDataById(List<Program> arrPrograms, String progId) {
		if (arrPrograms != null && !isEmptyString(progId)) {
			for (Program prog : arrPrograms) {
				if (prog != null && progId.equals(prog.getId())) {
					return prog;
				}
			}
		}
		return null;
	}

	/** Inserts "@mention " at the cursor; an empty mention only focuses the box. */
	public static void mentionOtherUser(Activity activity, EditText editMessage, String mention) {
		try {
			if (!isEmptyString(mention)) {
				String strMention = "@" + mention.trim() + " ";
				int start = Math.max(editMessage.getSelectionStart(), 0);
				int end = Math.max(editMessage.getSelectionEnd(), 0);
				editMessage.getText().replace(Math.min(start, end), Math.max(start, end), strMention);
			}
			editMessage.requestFocus();
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(editMessage, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/** The tokens of the mentioned users whose name is still in the message, joined by ",". */
	public static String getMentionsStringFromMap(Map<String, String> mapMentions, String message) {
		StringBuilder builder = new StringBuilder();
		if (mapMentions != null && message != null) {
			for (Map.Entry<String, String> entry : mapMentions.entrySet()) {
				if (!isEmptyString(entry.getKey()) && !isEmptyString(entry.getValue())
						&& message.contains(entry.getValue().trim())) {
					if (builder.length() > 0) {
						builder.append(",");
					}
					builder.append(entry.getKey());
				}
			}
		}
		return builder.toString();
	}

	/** After a send, the box starts again with the room's hashtag, or empty. */
	public static void appendHashTag(Activity activity, EditText editMessage, String hashTag) {
		String text = isEmptyString(hashTag) ? "" : hashTag.trim() + " ";
		editMessage.setText(text);
		editMessage.setSelection(text.length());
	}

	/* ---------- dates ---------- */

	private static Date parseDate(String str, String format) {
		if (isEmptyString(str) || isEmptyString(format)) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(str.trim());
		} catch (Exception e) {
			Log.e(TAG, "Date '" + str + "' does not fit '" + format + "'");
		}
		return null;
	}

	// strNow in the given format, or the current time when empty
	private static Date getNow(String strNow, String format) {
		return isEmptyString(strNow) ? new Date() : parseDate(strNow, format);
	}

	/** The date reformatted from inFormat to outFormat, "" when it does not parse. */
	public static String getStringFromDate(String str, String inFormat, String outFormat) {
		Date date = parseDate(str, inFormat);
		return date == null ? "" : new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
	}

	/** A server DateTime ("yyyy-MM-dd HH:mm:ss") in outFormat; other text is shown as it came. */
	public static String getDisplayStringFromDate(String str, String outFormat) {
		Date date = parseDate(str, DATE_FORMAT_SERVER);
		if (date == null) {
			return str == null ? "" : str;
		}
		return new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
	}

	/** Seconds from the date to now, negative for a future date; 0 when it does not parse. */
	public static long getTimeDiffInSecs(String str, String format) {
		Date date = parseDate(str, format);
		return date == null ? 0 : (System.currentTimeMillis() - date.getTime()) / 1000;
	}

	/** Whether now (or strNow) lies within a schedule's start and end in the given format. */
	public static boolean isScheduleRunning(String strStart, String strEnd, String strNow, String format) {
		Date start = parseDate(strStart, format);
		Date end = parseDate(strEnd, format);
		Date now = getNow(strNow, format);
		return start != null && end != null && now != null && !now.before(start) && !now.after(end);
	}

	/** The same for a program's chat times ("dd-MM-yyyy HH:mm:ss"). */
	public static boolean isChatRunning(String strStart, String strEnd, String strNow) {
		return isScheduleRunning(strStart, strEnd, strNow, DATE_FORMAT_PROG);
	}

	public static boolean isChatEnded(String strEnd, String strNow) {
		Date end = parseDate(strEnd, DATE_FORMAT_PROG);
		Date now = getNow(strNow, DATE_FORMAT_PROG);
		return end != null && now != null && now.after(end);
	}

	/** Whether a schedule's start ("yyyy-MM-dd hh:mma") has come; false when it does not parse. */
	public static boolean isReminderTimeExpires(String strStart) {
		Date start = parseDate(strStart, DATE_FORMAT_SCHEDULE);
		return start != null && !start.after(new Date());
	}

	/** The alarm time in ms: a schedule's start less minutesBefore; 0 when it does not parse. */
	public static long getReminderTime(String strStart, int minutesBefore) {
		Date start = parseDate(strStart, DATE_FORMAT_SCHEDULE);
		return start == null ? 0 : start.getTime() - minutesBefore * 60000L;
	}

	/* ---------- screen ---------- */

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** A width in design px scaled to the screen width. */
	public static int getElementWidth(int screenWidth, int designWidth) {
		return Math.round(designWidth * screenWidth / DESIGN_WIDTH);
	}

	/** A height in design px scaled to the screen height. */
	public static int getElementHeight(int screenHeight, int designHeight) {
		return Math.round(designHeight * screenHeight / DESIGN_HEIGHT);
	}

	public static int getActionBarHeight(ActionBarActivity activity) {
		try {
			TypedValue tv = new TypedValue();
			if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)
					|| activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return 0;
	}

	public static void setViewMarginsRL(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	/* ---------- toasts, dialogs, notifications ---------- */

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastNoInternet(Context context) {
		showToast(context, "No internet connection. Please try again.");
	}

	public static void showNoInternetDialog(Context context) {
		showOkDialog(context, "Please check your internet connection and try again.", "No Internet");
	}

	public static void showOkDialog(Context context, String message, String title) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (!isEmptyString(title)) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Keeps the user's block state (pref "isUserBlock") and tells the user: a dialog over a
	 * running activity, else a toast (a push arrives in a service). A block with no message gets
	 * a default one.
	 */
	public static void showUserBlockMessage(final Context context, final String title, String msg, boolean isBlock) {
		if (isUserBlock(context) != isBlock) {
			getPrefs(context).edit().putBoolean("isUserBlock", isBlock).commit();
		}
		final String message = (isBlock && isEmptyString(msg)) ? DEFAULT_BLOCK_MESSAGE : msg;
		if (isEmptyString(message)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					showOkDialog(context, message, title);
				} else {
					showToastLong(context, message);
				}
			}
		});
	}

	/** Posts a notification (tag, id) that opens target when tapped. */
	public static void generateCustomNotificationStructure(Context context, int notifyId, String tag,
			int largeIconRes, int smallIconRes, String title, String message, Intent target,
			boolean isAutoCancel, boolean isOngoing) {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(smallIconRes)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
					.setContentTitle(title)
					.setContentText(message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setWhen(System.currentTimeMillis())
					.setDefaults(android.app.Notification.DEFAULT_SOUND)
					.setAutoCancel(isAutoCancel)
					.setOngoing(isOngoing);
			if (target != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, notifyId, target,
						PendingIntent.FLAG_UPDATE_CURRENT));
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(tag, notifyId, builder.build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/* ---------- sharing ---------- */

	/** Shares text with a link; type 2 shares the app, with the invite message when no text is given. */
	public static Intent getShareIntent(Context context, int shareType, String link, String text) {
		if (shareType == 2 && isEmptyString(text)) {
			text = getPrefs(context).getString("msgInviteFriends", "");
		}
		return getShareIntentFeeds(text, link);
	}

	public static Intent getShareIntentLeaderboard(String text, String link) {
		return getShareIntentFeeds(text, link);
	}

	/** A plain-text share of the text and the link below it; null when both are empty. */
	public static Intent getShareIntentFeeds(String text, String link) {
		String strShare = isEmptyString(text) ? "" : text.trim();
		if (!isEmptyString(link)) {
			strShare = strShare.length() > 0 ? strShare + "\n" + link.trim() : link.trim();
		}
		if (strShare.length() == 0) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, strShare);
		return intent;
	}

	/* ---------- images and files ---------- */

	/** The file name of a server path: "http://h/img/feed/a.jpg?width=40" gives "a.jpg". */
	public static String getMediaNameFromServerPath(String path) {
		if (isEmptyString(path)) {
			return "";
		}
		String name = path.trim();
		int index = name.indexOf('?');
		if (index != -1) {
			name = name.substring(0, index);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * The path for a media file in the app's folder of the shared pictures directory. Callers
	 * use type 4, a downloaded image; the folder is the same for every type.
	 */
	public static String getOutputMediaPath(int mediaType, String fileName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GarneNex");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "Cannot create " + dir);
		}
		return new File(dir, fileName).getPath();
	}

	public static void notifyMediaScannerService(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/** Saves a bitmap as a JPEG in the app's external pictures folder; its Uri, or null. */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		try {
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = context.getFilesDir();
			}
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					if (!isEmptyString(path)) {
						return path;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	/** A preview of the image, sampled down to at most 1024 px a side. */
	public static Bitmap getBitmapFromPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromFilePath(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}
}
