/*
 * Builds path-segment request URLs for a chat room backend, covering chat messages, replies,
 * likes, mentions, stickers, quizzes or polls, and feedback. It sends them through
 * Util.getResponse and turns the JSON replies into Message, Quiz and Follower objects. Every
 * networked method first resolves a user token with the same fallback chain, embeds it as the
 * first path segment, and logs the URL through maskToken. Per-item parsing goes through
 * getMessageFromJson and getQuizFromJson, which the list and send methods call on elements of the
 * response's "data" array. Every networked method catches any Exception and logs it, so callers
 * see failure only as null, false or an empty list.
 */
package com.synoto.icouch.api;

import android.content.Context;

import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomApi {
	
	private static final String TAG = "ChatRoomApi::";
	
	// Hides the user token when a request URL is written to the log
	static String maskToken(String url, String userToken){
		if(url == null || Util.isEmptyString(userToken)){
			return url;
		}
		return url.replace(userToken, "****");
	}
	
	/**
	 * Returns null for null input or when a constructor argument throws; if an exception comes
	 * after construction, the partly filled quiz is still returned because it is already assigned.
	 * Question, options and name pass through Util.getDisplayString, while the ids stay raw.
	 */
	public static Quiz getQuizFromJson(JSONObject jsonQuiz){
		Quiz quiz = null;
		try {
			if(jsonQuiz != null){
				quiz = new Quiz(Util.getJsonString(jsonQuiz, "QuizId"), Util.getJsonString(jsonQuiz, "ScheduleId"), 
						Util.getDisplayString(Util.getJsonString(jsonQuiz, "Question")), Util.getDisplayString(Util.getJsonString(jsonQuiz, "Option1")), 
						Util.getDisplayString(Util.getJsonString(jsonQuiz, "Option2")), Util.getDisplayString(Util.getJsonString(jsonQuiz, "Option3")), 
						Util.getDisplayString(Util.getJsonString(jsonQuiz, "Option4")), Util.getDisplayString(Util.getJsonString(jsonQuiz, "Name")));
				// Only a positive AnswerId marks the quiz as already answered; zero or a negative
				// value leaves it unsubmitted with no answer set.
				int ansId = Util.parseInt(Util.getJsonString(jsonQuiz, "AnswerId"));
				if(ansId > 0){
					quiz.setSubmit(true);
					quiz.setAnswer(ansId);
				}
				quiz.setType(Util.parseInt(Util.getJsonString(jsonQuiz, "Type")));
				// Type 1 gets the "Quiz" header and every other value, including 0, gets "Poll".
				if(quiz.getType() == 1){
					quiz.setHeader("Quiz");
				}else{
					quiz.setHeader("Poll");
				}
				quiz.setSubmitCount(Util.parseLong(Util.getJsonString(jsonQuiz, "PlayCount")));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return quiz;
	}
	
	/**
	 * Returns the raw response text, or null if anything throws. User name and mention are
	 * URL-encoded, but scheduleId and feedId go into the path as given, so they must already be
	 * path-safe.
	 */
	public static String setMentions(Context context, String userName, String strMention, String scheduleId, String feedId){
		String strResponse = null;
		try {
			// Token fallback used by every request here: the stored user token, then the dummy
			// token, then the literal "-1", so the first path segment is never empty.
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/activity/setChatMention/" + userToken + "/" +
					Util.getURLEncodedString(userName) + "/" + Util.getURLEncodedString(strMention) + "/" + scheduleId + "/" +feedId;
			// Only the URL is masked; the response is logged as received.
			Log.e(TAG, "Set Mentions URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Set Mentions Response: " + strResponse);
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	
	/**
	 * Works on an already parsed response and stamps every parsed message with the caller's
	 * scheduleId and progId, overriding any ScheduleId from the JSON. Items that
	 * getMessageFromJson rejects are skipped. A JSONException, such as a missing "data" key or a
	 * non-object element, ends the loop but keeps the messages collected so far.
	 */
	public static ArrayList<Message> parseGetChats(JSONObject jsonRes, String scheduleId, String progId){
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		if(jsonRes != null){
			try {
				JSONArray jsonArr = jsonRes.getJSONArray("data");
				if(jsonArr != null && jsonArr.length() > 0){
					JSONObject jsonMsg = null;
					Message msg = null;
					for(int i = 0; i < jsonArr.length(); i++){
						jsonMsg = jsonArr.getJSONObject(i);
						msg = ChatRoomApi.getMessageFromJson(jsonMsg);
						if(msg != null){
							msg.setScheduleId(scheduleId);
							msg.setProgId(progId);
							arrMessages.add(msg);
						}
						msg = null;
						jsonMsg = null;
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		Log.e(TAG, "Chats list size : " + arrMessages.size());
		return arrMessages;
	}
	
	/**
	 * Returns null for null input, and also when FeedId, Name or Message is missing, because
	 * getString throws and the outer catch swallows it.
	 */
	public static Message getMessageFromJson(JSONObject jsonMsg){
		Message msg = null;
		try {
			if(jsonMsg != null){
				int mediaType = Util.parseInt(Util.getJsonString(jsonMsg, "MediaType"));
				String userImage = Util.getJsonString(jsonMsg, "Image");
				// Defaults are message type 1 and user type 1. The branches below pick the message
				// type from MediaType and MediaUrl.
				int msgType = 1;
				int userType = 1;
				boolean isChangeUserType = true;
				// Case trace: MediaType 103 gives msgType 103 with userType pinned to 2. MediaType
				// 105 gives msgType 105 and userType 105. MediaType 4 with a non-empty MediaUrl
				// gives msgType 2 and userType 4. MediaType 0 without a MediaUrl keeps 1 and 1.
				if(mediaType == 103){
					msgType = 103;
					isChangeUserType = false;
					userType = 2;
				}else if(mediaType == 105){
					msgType = 105;
				}else{
					String strMediaUrl = Util.getJsonString(jsonMsg, "MediaUrl");
					if(!Util.isEmptyString(strMediaUrl)){
						msgType = 2;
					}
				}
				// Any positive MediaType except 103 becomes the user type.
				if(mediaType > 0 && isChangeUserType){
					userType = mediaType;
				}
				String scheduleId = "";
				// ScheduleId is read in its own try, so a failure leaves it as "" and the message
				// is still built.
				try {
					scheduleId = Util.getJsonString(jsonMsg, "ScheduleId");
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				msg = new Message(scheduleId, 
						jsonMsg.getString("FeedId"), 
						msgType, 
						Util.getDisplayString(jsonMsg.getString("Name")), 
						userImage, 
						Util.getDisplayString(jsonMsg.getString("Message")), 
						Util.getJsonString(jsonMsg, "DateTime"), 
						Util.getJsonString(jsonMsg, "MediaUrl"), 
						Util.parseLong(Util.getJsonString(jsonMsg, "LikeCount")), 
						Util.parseLong(Util.getJsonString(jsonMsg, "ReplyCount")), 
						Util.getBoolFromStr(Util.getJsonString(jsonMsg, "IsLike")), 
						Util.getBoolFromStr(Util.getJsonString(jsonMsg, "IsSpam")), 
						userType, 
						Util.parseInt(Util.getJsonString(jsonMsg, "IsFlag")));
				if(msgType == 103){
					// Media URL may carry a thumbnail URL after the "#$URL:" separator
					String url = msg.getMediaPath();
					if(!Util.isEmptyString(url)){
						// Only the first separator splits the value. For example,
						// "a.mp4#$URL:b.jpg" becomes media path "a.mp4" and thumbnail "b.jpg".
						// Without a separator, the media path stays whole and no thumbnail is set.
						int index = url.indexOf("#$URL:");
						if(index != -1){
							String mediaPath = url.substring(0, index);
							String thumbnail = url.substring(index + "#$URL:".length());
							msg.setMediaPath(mediaPath);
							msg.setThumbnail(thumbnail);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return msg;
	}
	
	/**
	 * Reads only the first element of "data" and fills a bare Message with just the like flag,
	 * like count and reply count. An empty array makes getJSONObject(0) throw before the Message
	 * is created, so null is returned.
	 */
	public static Message parseMessageWithUserActivities(JSONObject jsonArrMsg){
		Message msg = null;
		try {
			if(jsonArrMsg != null){
				JSONArray jsonArr = jsonArrMsg.getJSONArray("data");
				JSONObject jsonMsg = jsonArr.getJSONObject(0);
				msg = new Message();
				msg.setLike(Util.getBoolFromStr(Util.getJsonString(jsonMsg, "IsLike")));
				msg.setLikeCount(Util.parseLong(Util.getJsonString(jsonMsg, "LikeCount")));
				msg.setReplyCount(Util.parseLong(Util.getJsonString(jsonMsg, "ReplyCount")));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return msg;
	}
	
	/**
	 * Returns the replies to msgId, or an empty list when the response is empty, unparseable or
	 * fails.
	 */
	public static ArrayList<Message> getMessageReplies(Context context, String scheduleId, String msgId, long offset, int pageSize){
		String strResponse = null;
		ArrayList<Message> arrMessages = new ArrayList<Message>();
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/chats/getReplied/" + userToken + "/" + msgId;
			Log.e(TAG, "Get MessageReplies URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Get MessageReplies Response: " + strResponse);
			if(!Util.isEmptyString(strResponse)){
				JSONObject object = new JSONObject(strResponse);
				// The inner try keeps replies parsed before a failing element; the outer try
				// covers a response that is not a JSON object.
				try {
					JSONArray jsonArrMessages = object.getJSONArray("data");
					if(jsonArrMessages != null && jsonArrMessages.length() > 0){
						JSONObject jsonMsg = null;
						Message msg = null;
						for(int i = 0; i < jsonArrMessages.length(); i++){
							jsonMsg = jsonArrMessages.getJSONObject(i);
							msg = ChatRoomApi.getMessageFromJson(jsonMsg);
							if(msg != null){
								// Replies whose ScheduleId is empty or "0" inherit the caller's
								// scheduleId, while replies that carry their own keep it.
								if(Util.isEmptyString(msg.getScheduleId()) || msg.getScheduleId().equalsIgnoreCase("0")){
									msg.setScheduleId(scheduleId);
								}
								arrMessages.add(msg);
							}
							jsonMsg = null;
							msg = null;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrMessages;
	}
	
	
	/**
	 * Builds one Follower per "data" element from Name and TokenNumber. A JSONException partway
	 * through keeps the followers added before it.
	 */
	public static ArrayList<Follower> parseLikedByChatList(JSONObject jsonRes){
		ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
		if(jsonRes != null){
			try {
				JSONArray jsonArr = jsonRes.getJSONArray("data");
				if(jsonArr != null && jsonArr.length() > 0){
					JSONObject jsonFollower = null;
					Follower follower = new Follower();
					for(int i = 0; i < jsonArr.length(); i++){
						jsonFollower = jsonArr.getJSONObject(i);
						follower = new Follower();
						follower.setUserName(Util.getDisplayString(Util.getJsonString(jsonFollower, "Name")));
						// The image name is derived from the token, e.g. TokenNumber "123" gives
						// image "123.jpg".
						follower.setImage(Util.getJsonString(jsonFollower, "TokenNumber") + ".jpg");
						follower.setUserToken(Util.getJsonString(jsonFollower, "TokenNumber"));
						arrFollowers.add(follower);
						jsonFollower = null;
						follower = null;
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		return arrFollowers;
	}
	
	
	/**
	 * Posts a message or reply and parses the first element of the returned "data" into a new
	 * Message. The result is null when msg is null, the response is empty, "data" is empty, or
	 * anything throws.
	 */
	public static Message sendMessage(Context context, String scheduleId, Message msg, int feedType, int settingType){
		Message msgResult = null;
		String strResponse = null;
		if(msg != null){
			try {
				String userToken = Util.getUserTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = Util.getUserDummyTokenNew(context);
					if(Util.isEmptyString(userToken)){
						userToken = "-1";
					}
				}
				// A settingType of 0 is sent as 2; other values pass through unchanged.
				if(settingType == 0){
					settingType = 2;
				}
				// Empty message text and media path are replaced with
				// Constants.API_DEFAULT_VALUE_STRING, and an empty id with "-1". This keeps every
				// positional path segment non-empty instead of producing "//".
				String strMsg = Util.getURLEncodedString(msg.getMessage());
				if(Util.isEmptyString(strMsg)){
					strMsg = Constants.API_DEFAULT_VALUE_STRING;
				}
				String mediaPath = Util.getURLEncodedString(msg.getMediaPath());
				if(Util.isEmptyString(mediaPath)){
					mediaPath = Constants.API_DEFAULT_VALUE_STRING;
				}
				// The message's own id goes into the reply-id segment, so callers building a reply
				// set it to the id of the message being answered.
				String replyMsgId = Util.getURLEncodedString(msg.getId());
				if(Util.isEmptyString(replyMsgId)){
					replyMsgId = "-1";
				}
				String url = "https://chat.example/v1/api/activity/setChat/" + userToken + "/" + scheduleId + "/" +  
						strMsg + "/" + settingType + "/" + feedType + "/" + mediaPath + "/" + replyMsgId;
				Log.e(TAG, "Send Message URL: " + maskToken(url, userToken));
				strResponse = Util.getResponse(context, url);
				Log.e(TAG, "Send Message Response: " + strResponse);
				if(!Util.isEmptyString(strResponse)){
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null){
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if(jsonArrMessages != null && jsonArrMessages.length() > 0){
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
							msgResult = ChatRoomApi.getMessageFromJson(jsonMsg);
						}
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return msgResult;
	}
	
	/**
	 * Sends the same request as sendMessage with the same defaults, but returns the first "data"
	 * element as raw JSON text instead of a parsed Message. The result is null on empty or failed
	 * responses.
	 */
	public static String sendMessageNew(Context context, String scheduleId, Message msg, int feedType, int settingType){
		String strResult = null;
		String strResponse = null;
		if(msg != null){
			try {
				String userToken = Util.getUserTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = Util.getUserDummyTokenNew(context);
					if(Util.isEmptyString(userToken)){
						userToken = "-1";
					}
				}
				if(settingType == 0){
					settingType = 2;
				}
				String strMsg = Util.getURLEncodedString(msg.getMessage());
				if(Util.isEmptyString(strMsg)){
					strMsg = Constants.API_DEFAULT_VALUE_STRING;
				}
				String mediaPath = Util.getURLEncodedString(msg.getMediaPath());
				if(Util.isEmptyString(mediaPath)){
					mediaPath = Constants.API_DEFAULT_VALUE_STRING;
				}
				String replyMsgId = Util.getURLEncodedString(msg.getId());
				if(Util.isEmptyString(replyMsgId)){
					replyMsgId = "-1";
				}
				String url = "https://chat.example/v1/api/activity/setChat/" + userToken + "/" + scheduleId + "/" +  
						strMsg + "/" + settingType + "/" + feedType + "/" + mediaPath + "/" + replyMsgId;
				Log.e(TAG, "Send Message URL: " + maskToken(url, userToken));
				strResponse = Util.getResponse(context, url);
				Log.e(TAG, "Send Message Response: " + strResponse);
				if(!Util.isEmptyString(strResponse)){
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null){
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if(jsonArrMessages != null && jsonArrMessages.length() > 0){
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
							if(jsonMsg != null){
								strResult = jsonMsg.toString();
							}
						}
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return strResult;
	}
	
	/**
	 * Does nothing and returns null when stickerImage is empty. The message text is URL-encoded
	 * but stickerImage is inserted as given. The trailing segment is fixed at 105, the same code
	 * that getMessageFromJson maps to message type 105. On success, returns the first "data"
	 * element as JSON text.
	 */
	public static String sendSticker(Context context, String scheduleId, String stickerImage, String message, int settingType){
		String strResult = null;
		String strResponse = null;
		try {
			if(!Util.isEmptyString(stickerImage)){
				if(settingType == 0){
					settingType = 2;
				}
				String userToken = Util.getUserTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = Util.getUserDummyTokenNew(context);
					if(Util.isEmptyString(userToken)){
						userToken = "-1";
					}
				}
				String url = "https://chat.example/v1/api/activity/setChatSticker/" + userToken + "/" + scheduleId + "/" + 
						Util.getURLEncodedString(message) + "/" + stickerImage + "/" + settingType + "/105";
				Log.e(TAG, "Send Sticker URL: " + maskToken(url, userToken));
				strResponse = Util.getResponse(context, url);
				Log.e(TAG, "Send Sticker Response: " + strResponse);
				if(!Util.isEmptyString(strResponse)){
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null){
						JSONArray jsonArrMessages = jsonData.getJSONArray("data");
						if(jsonArrMessages != null && jsonArrMessages.length() > 0){
							JSONObject jsonMsg = jsonArrMessages.getJSONObject(0);
							if(jsonMsg != null){
								strResult = jsonMsg.toString();
							}
						}
					}
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResult;
	}
	
	/**
	 * Success is read from the first character of the "message" field, e.g. "1 deleted" gives true
	 * and "0 failed" gives false. A response that does not parse as a JSON object throws and is
	 * caught, leaving false.
	 */
	public static boolean deleteMessage(Context context, String scheduleId, String msgId){
		boolean result = false;
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/activity/deleteChat/" + userToken + "/" + scheduleId 
					+ "/" + msgId;
			Log.e(TAG, "Delete Chat URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Delete Chat Response: " + strResponse);
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null){
				String strMsg = Util.getJsonString(jsonObj, "message");
				if(!Util.isEmptyString(strMsg) && "1".equalsIgnoreCase(strMsg.substring(0, 1))){
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	
	/**
	 * likeValue is inserted without encoding. The raw response text, or null on failure, is handed
	 * back for the caller to interpret.
	 */
	public static String setLike(Context context, String scheduleId, String msgId, String likeValue){
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/activity/setChatLike/" + userToken + "/" + msgId + "/" + likeValue;
			Log.e(TAG, "Submit Like URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Submit Like Response: " + strResponse);
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	
	/**
	 * The path carries a fixed "-1" segment after showId, then offset and pageSize for paging.
	 * Each "data" element goes through getQuizFromJson, and null results are skipped.
	 */
	public static ArrayList<Quiz> getAllQuizzes(Context context, String showId, int offset, int pageSize){
		String strResponse = null;
		ArrayList<Quiz> arrQuizzes = new ArrayList<Quiz>();
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/quiz/getQuizzes/" + userToken + "/" + showId + "/-1" + "/" + offset + "/" + pageSize;
			Log.e(TAG, "Get Quizzes URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Get Quizzes Response: " + strResponse);
			if(!Util.isEmptyString(strResponse)){
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null){
					JSONArray jsonArrQuizzes = jsonData.getJSONArray("data");
					if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0){
						JSONObject jsonQuiz = null;
						Quiz quiz = null;
						for(int i = 0; i < jsonArrQuizzes.length(); i++){
							jsonQuiz = jsonArrQuizzes.getJSONObject(i);
							quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
							if(quiz != null){
								arrQuizzes.add(quiz);
							}
							jsonQuiz = null;
							quiz = null;
						}
					}
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrQuizzes;
	}
	
	
	/**
	 * An empty scheduleId is sent as "-1". Success means only that the first returned "data"
	 * element parsed into a Quiz; its contents are not checked against the submitted answer.
	 */
	public static boolean submitQuizAnswer(Context context, String scheduleId, String quizId, String answerId){
		boolean result = false;
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/activity/setQuizAnswer/" + userToken + "/" 
			+ (Util.isEmptyString(scheduleId)?"-1":scheduleId) + "/" + quizId + "/" + answerId;
			Log.e(TAG, "Submit Quiz Answer URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Submit Quiz Answer Response: " + strResponse);
			if(!Util.isEmptyString(strResponse)){
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null){
					JSONArray jsonArrQuizzes = jsonData.getJSONArray("data");
					if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0){
						JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
						Quiz quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
						if(quiz != null){
							result = true;
						}
					}
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	
	/**
	 * Only quizId and the token reach the URL. Chaining getJSONArray("data").getJSONObject(0)
	 * throws on a missing or empty array, which the catch turns into a null result.
	 */
	public static Quiz getQuizResult(Context context, String scheduleId, String quizId, int quizType){
		Quiz quiz = null;
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/quiz/getQuizResult/" + userToken + "/" 
					+ quizId;
			Log.e(TAG, "Get Quiz Result URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Get Quiz Result Response: " + strResponse);
			if(!Util.isEmptyString(strResponse)){
				JSONObject jsonData = new JSONObject(strResponse);
				if(jsonData != null){
					JSONObject jsonQuiz = jsonData.getJSONArray("data").getJSONObject(0);
					quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return quiz;
	}
	
	
	/**
	 * getJSONObject throws rather than returning null, so the result is true exactly when the
	 * response parses and holds a "success" key whose value is a JSON object.
	 */
	public static boolean setFeedbackUpdate(Context context, String scheduleId, String feedback){
		boolean result = false;
		String strResponse = null;
		try {
			String userToken = Util.getUserTokenNew(context);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			String url = "https://chat.example/v1/api/activity/setFeedbackUpdate/" + userToken + "/" + scheduleId + "/" 
					+ Util.getURLEncodedString(feedback);
			Log.e(TAG, "Set Feedback Update URL: " + maskToken(url, userToken));
			strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Set Feedback Update Response: " + strResponse);
			JSONObject jsonObj = new JSONObject(strResponse);
			if(jsonObj != null){
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if(jsonSuccess != null){
					result = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}
	
	
	/**
	 * Empty options are replaced with Constants.API_DEFAULT_VALUE_STRING so the four option
	 * segments stay positional. The question is encoded without a fallback, and the quiz's answer
	 * goes last.
	 */
	public static Quiz submitQuizForReview(Context context, Quiz quiz){
		Quiz resultQuiz = null;
		if(quiz != null){
			try {
				String userToken = Util.getUserTokenNew(context);
				if(Util.isEmptyString(userToken)){
					userToken = Util.getUserDummyTokenNew(context);
					if(Util.isEmptyString(userToken)){
						userToken = "-1";
					}
				}
				String strOpt1 = Util.getURLEncodedString(quiz.getOpt1());
				if(Util.isEmptyString(strOpt1)){
					strOpt1 = Constants.API_DEFAULT_VALUE_STRING;
				}
				String strOpt2 = Util.getURLEncodedString(quiz.getOpt2());
				if(Util.isEmptyString(strOpt2)){
					strOpt2 = Constants.API_DEFAULT_VALUE_STRING;
				}
				String strOpt3 = Util.getURLEncodedString(quiz.getOpt3());
				if(Util.isEmptyString(strOpt3)){
					strOpt3 = Constants.API_DEFAULT_VALUE_STRING;
				}
				String strOpt4 = Util.getURLEncodedString(quiz.getOpt4());
				if(Util.isEmptyString(strOpt4)){
					strOpt4 = Constants.API_DEFAULT_VALUE_STRING;
				}
				String url = "https://chat.example/v1/api/activity/setQuiz/" + 
						userToken + "/" + quiz.getScheduleId() + "/" + quiz.getType() + "/" + 
						Util.getURLEncodedString(quiz.getQuestion()) + "/" +
						strOpt1 + "/" + strOpt2 + "/" + strOpt3 + "/" + strOpt4 + "/" + quiz.getAnswer();
				Log.e(TAG, "Submit Quiz For Review URL: " + maskToken(url, userToken));
				String strResponse = Util.getResponse(context, url);
				Log.e(TAG, "Submit Quiz For Review Response: " + strResponse);
				if(!Util.isEmptyString(strResponse)){
					JSONObject jsonData = new JSONObject(strResponse);
					if(jsonData != null){
						// Unlike the other endpoints, this reply's "data" is read as a single
						// object, not an array. If it is absent, getJSONObject throws and the
						// method returns null.
						JSONObject jsonQuiz = jsonData.getJSONObject("data");
						resultQuiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return resultQuiz;
	}
	
}
