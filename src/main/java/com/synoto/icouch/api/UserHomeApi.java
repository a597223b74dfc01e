/*
 * Sends user profile and preference updates to the server: push-notification flags, gender and
 * age, feedback text, and display name. Each method reads the stored user token and builds a URL
 * with its values as path segments, then passes it to Util.getResponse. It logs that URL with the
 * token masked through ChatRoomApi.maskToken and parses the reply as JSON. A call counts as
 * successful only when the reply's "message" starts with "1"; any exception, including an
 * unparsable reply, is logged and returns false.
 */
package com.synoto.icouch.api;

import android.content.Context;

import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import org.json.JSONObject;

public class UserHomeApi {
	private static final String TAG = "UserHomeApi::";

	/**
	 * The path order is update, quiz, all, each converted by getStrFromBool. A null pushSettings
	 * throws inside the try and returns false.
	 */
	public static boolean setPushSettings(Context context, PushSettings pushSettings) {
		boolean isSuccess = false;
    	try {
            // fetch user token
            String userToken = Util.getUserTokenNew(context);
            //create string for push settings - update, quiz, all
            String pushSettingsStr = Util.getStrFromBool(pushSettings.isUpdate()) + "/" +
            	Util.getStrFromBool(pushSettings.isQuiz()) + "/" + Util.getStrFromBool(pushSettings.isAll());
            // call the API to set the push notifications
      	    String url = "https://api.example/v1/api/user/setNotification/" + userToken + "/" + pushSettingsStr;
      	    Log.e(TAG, "Set Push Settings URL: " + ChatRoomApi.maskToken(url, userToken));
            // get the response in json format
        	String strResponse = Util.getResponse(context, url);
            Log.e(TAG, "Set Push Settings Response: " + strResponse);
            // An empty reply makes the JSONObject constructor throw, which lands in the catch and
            // leaves the result false.
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj != null) {
            	String strMsg = Util.getJsonString(jsonObj, "message");
            	// Only the first character is compared, so "1", "1 updated" and "10" all count as
            	// success, while "0" or "Success" do not.
            	if (!Util.isEmptyString(strMsg) && "1".equalsIgnoreCase(strMsg.substring(0, 1))) {
            		isSuccess = true;
            	}
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, e);
        }
        catch (Exception e) {
        	Log.e(TAG, e);
       	}
        return isSuccess;
	}

	/**
	 * gender and age are appended as plain integers without encoding, so gender 1 and age 25 end
	 * the path with "/1/25".
	 */
	public static boolean setUserDemographic(Context context, int gender, int age) {
		boolean isSuccess = false;
    	try {
            // fetch user token
            String userToken = Util.getUserTokenNew(context);
            // call the API to set the user demography
      	    String url = "https://api.example/v1/api/user/setProfile/" + userToken + "/" + gender + "/" + age;
      	    Log.e(TAG, "Set User Demographic URL: " + ChatRoomApi.maskToken(url, userToken));
            // get the response in json format
        	String strResponse = Util.getResponse(context, url);
            Log.e(TAG, "Set User Demographic Response: " + strResponse);
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj != null) {
            	String strMsg = Util.getJsonString(jsonObj, "message");
            	if (!Util.isEmptyString(strMsg) && "1".equalsIgnoreCase(strMsg.substring(0, 1))) {
            		isSuccess = true;
            	}
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, e);
        }
        catch (Exception e) {
        	Log.e(TAG, e);
       	}
        return isSuccess;
	}

	public static boolean setUserFeedback(Context context, String feedback) {
		boolean isSuccess = false;
    	try {
            // fetch user token
            String userToken = Util.getUserTokenNew(context);
            // An empty real token falls back to the dummy token, so feedback is still sent when no
            // user token is stored.
            if(Util.isEmptyString(userToken)) {
            	userToken = Util.getUserDummyTokenNew(context);
            }
            // call the API to set the user feedback
      	    String url = "https://api.example/v1/api/user/setFeedback/" + userToken + "/" + Util.getURLEncodedString(feedback);
      	    Log.e(TAG, "Set Feedback URL: " + ChatRoomApi.maskToken(url, userToken));
            // get the response in json format
        	String strResponse = Util.getResponse(context, url);
            Log.e(TAG, "Set Feedback Response: " + strResponse);
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj != null) {
            	String strMsg = Util.getJsonString(jsonObj, "message");
            	if (!Util.isEmptyString(strMsg) && "1".equalsIgnoreCase(strMsg.substring(0, 1))) {
            		isSuccess = true;
            	}
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, e);
        }
        catch (Exception e) {
        	Log.e(TAG, e);
       	}
        return isSuccess;
	}

	public static boolean updateUserName(Context context, String name) {
        boolean result = false;
        try {
            // fetch user token
            String userToken = Util.getUserTokenNew(context);
            // call the API to update the user name
            String url = "https://api.example/v1/api/user/setName/" + userToken + "/" + Util.getURLEncodedString(name);
            Log.e(TAG, "Set Name URL: " + ChatRoomApi.maskToken(url, userToken));
            // get the response in json format
            String strResponse = Util.getResponse(context, url);
            Log.e(TAG, "Set name Response: " + strResponse);
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj != null) {
            	String strMsg = Util.getJsonString(jsonObj, "message");
            	if (!Util.isEmptyString(strMsg) && "1".equalsIgnoreCase(strMsg.substring(0, 1))) {
            		result = true;
            	}
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, e);
        }
        catch (Exception e) {
        	Log.e(TAG, e);
       	}
        return result;
	}
}
