/*
 * Turns a JSON response's "data" array into a list of AppNotification beans.
 * parseUserNotificationsData builds each bean through getUserNotificationFromJson, which splits a
 * type 3 media path at "#$URL:" into media path and thumbnail. The caller then checks the media
 * path for the marker again. Any exception ends parsing early.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationApi {
	
	private static final String TAG = "NotificationApi::";
	
	/**
	 * Never returns null; a null response gives an empty list.
	 */
	public static ArrayList<AppNotification> parseUserNotificationsData(JSONObject jsonRes){
		ArrayList<AppNotification> arrNotifications = new ArrayList<AppNotification>();
		if(jsonRes != null){
			try{
				JSONArray arrJson = jsonRes.getJSONArray("data");
				if(arrJson != null){
					// Notifications keep the order of the array; null results are dropped below.
					for(int i = 0; i < arrJson.length(); i++){
						JSONObject jsonNotification = arrJson.getJSONObject(i);
						AppNotification notification = getUserNotificationFromJson(jsonNotification);
						if(notification != null){
							if(notification.getType() == 3){
								String strPath = notification.getMediaPath();
								if (!Util.isEmptyString(strPath)) {
									
									// The path was already split in getUserNotificationFromJson,
									// so this only acts if the remainder still holds a second
									// "#$URL:".
									int index = notification.getMediaPath().indexOf(
											"#$URL:");
									if (index != -1) {
										notification.setMediaPath(strPath
												.substring(0, index));
										notification.setThumbnail(strPath
												.substring(index + "#$URL:".length()));
									}
								}
							}
							arrNotifications.add(notification);
						}
					}
				}
				
			}catch(Exception e){
				// Parsing stops at the first failing element, but notifications added before it
				// are still returned.
				Log.e(TAG, e);
			}
		}
		return arrNotifications;
	}

	public static AppNotification getUserNotificationFromJson(JSONObject jsonNotification) {
		// Stays null for null input, which the caller skips.
		AppNotification notification = null;
		if (jsonNotification != null) {
			notification = new AppNotification(
					Util.getValidString(Util.getJsonString(jsonNotification,
							"NotId")), Util.parseInt(Util.getJsonString(
							jsonNotification, "FeedType")),
					Util.getValidString(Util.getJsonString(jsonNotification,
							"Description")), Util.getValidString(Util
							.getJsonString(jsonNotification, "DateTime")),
					Util.getValidString(Util.getJsonString(jsonNotification,
							"Url")), Util.getValidString(Util.getJsonString(
							jsonNotification, "Header")));

			// For type 3 the url holds the media path and the thumbnail, separated by "#$URL:"
			if (notification.getType() == 3) {
				String url = notification.getMediaPath();
				if (!Util.isEmptyString(url)) {
					// For "v.mp4#$URL:t.jpg", index is 5, so the media path becomes "v.mp4" and
					// the thumbnail "t.jpg".
					int index = url.indexOf("#$URL:");
					if (index != -1) {
						String mediaPath = url.substring(0, index);
						String thumbnail = url.substring(index
								+ "#$URL:".length());
						notification.setMediaPath(mediaPath);
						notification.setThumbnail(thumbnail);
					}
				}
			}
		}
		// Paths without the marker are left unchanged and no thumbnail is set.
		return notification;
	}
	
}
