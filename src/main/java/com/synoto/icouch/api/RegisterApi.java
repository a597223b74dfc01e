/*
 * Static helpers for the registration flow: they wipe the saved token and mobile-verification
 * values, turn a registration JSON reply into a User, request a verification code over HTTP, and
 * copy a remote image into a local file. parseRegisterResponse reads the first element of the
 * "data" array and passes it to parseUserResponse only when that element carries a non-empty
 * token. When that read throws, it falls back to the reply's "error" message instead. The public
 * methods log exceptions rather than throwing them, so callers see failure only as null, false or
 * a User flagged unsuccessful.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class RegisterApi {
	private static final String TAG = "RegisterApi::";
	
	// clears the stored registration data in shared preferences
	public static void clearUserRegistration(SharedPreferences sharedPref) {
        // A null preferences object is ignored. The keys are overwritten with empty strings and
        // false rather than removed, and commit() writes synchronously before this method returns.
        if (sharedPref != null) {
	        try {
	            SharedPreferences.Editor editor = sharedPref.edit();
	            editor.putString("user_token", "");
	            editor.putString("user_mobile", "");
	            editor.putString("mobile_verify_code", "");
	            editor.putBoolean("isMobileVerified", false);
	            editor.commit();
	        }
	        catch (Exception e) {
	        	Log.e(TAG, e);
	       	}
        }
	}
	
	/**
	 * The result depends on the reply. A non-empty TokenNumber in the first "data" entry gives a
	 * full User, and an empty token gives null. Any exception gives a User holding only the
	 * "error.message" text with success false, and if the reply also lacks an "error" object the
	 * result is null. A null jsonRes reaches that last null case through both catches.
	 */
	public static User parseRegisterResponse(JSONObject jsonRes) {
    	User user = null;
    	boolean isSuccess = false;
    	String resMsg = "";
		try {
            // parse the response in Json array to get user data
            JSONObject jsonUser = jsonRes.getJSONArray("data").getJSONObject(0);
            String userToken = Util.getValidString(jsonUser.getString("TokenNumber"));
            if (!Util.isEmptyString(userToken)) {
            	isSuccess = true;
            	// resMsg is still the empty string here, since a message is only read on the
            	// failure path.
            	user = parseUserResponse(jsonUser, userToken, isSuccess, resMsg);
            }
            else {
            	Log.w(TAG, "Invalid User Token");
            }
		}
		catch (Exception e) {
        	Log.e(TAG, e);
        	try {
        		JSONObject jsonMsg = jsonRes.getJSONObject("error");
        		resMsg = Util.getJsonString(jsonMsg, "message");
	            user = new User(isSuccess, resMsg);
        	}
        	catch (Exception er) {
                Log.e(TAG, er);
        	}
        }
    	return user;
	}

    @SuppressWarnings("deprecation")
	private static User parseUserResponse(JSONObject jsonUser, String userToken,
    	boolean isSuccess, String resMsg) {
        User user = null;
        if (jsonUser != null) {
            try {
                int age = Util.parseInt(Util.getValidString(Util.getJsonString(jsonUser, "DOB")));
                int gender = Util.parseInt(Util.getJsonString(jsonUser, "Gender"));
                user = new User(userToken, Util.getDisplayString(Util.getJsonString(jsonUser, "Name")),
                    Util.getValidString(Util.getJsonString(jsonUser, "Email")),
                    Util.getValidString(Util.getJsonString(jsonUser, "Mobile")),
                    Util.getValidString(Util.getJsonString(jsonUser, "Image")),
                    age, gender,
                    new PushSettings(Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsUpdates")),
                        Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsQuizzes")),
                        Util.getBoolFromStr(Util.getJsonString(jsonUser, "IsAll"))),
                    isSuccess, resMsg,
                    Util.getValidString(Util.getJsonString(jsonUser, "TwitterHandle")));
            }
            catch (Error e) {
                Log.e(TAG, e);
            }
        }
        return user;
	}
    
    /**
     * Requests a code for the given mobile using the dummy user token and the app key stored under
     * "spAppKeyId", or API_DEFAULT_VALUE_STRING when none is stored. It returns data.code from the
     * reply, and null for an empty response, a reply without data.code, or any exception,
     * including a null context.
     */
    public static String getVerificationCode(Context context, String mobile) {
    	String strResult = null;
        try {
        	SharedPreferences sharedPref = context.getSharedPreferences("GarneNexSharedPref",
        		Context.MODE_PRIVATE);
            // fetch user token
            String userToken = Util.getUserDummyTokenNew(context);
            // call the API to get the verification code
      	    String url = "https://api.example/v1/api/register/getCode/" + userToken + "/" + mobile +
      		    "/" + sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING);
      	    // the URL holds the user token and mobile number, so it is not logged
      	    Log.e(TAG, "Get Verification Code requested");
            // get the response in json format
            String strResponse = Util.getResponse(context, url);
            // the response holds the verification code, so its content is not logged
            Log.e(TAG, "Get Verification Code Response received: " + !Util.isEmptyString(strResponse));
            if (!Util.isEmptyString(strResponse)) {
            	strResult = (new JSONObject(strResponse)).getJSONObject("data").
                        getString("code");
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, e);
        }
        catch (Exception e) {
        	Log.e(TAG, e);
        }
        return strResult;
    }
    
    // downloads image for the given url and save to the specified path
    public static boolean downloadImage(String strUrl, String outputFilePath) {
    	InputStream input = null;
		OutputStream output = null;
		// Stays false when any step throws, even after some bytes have already been written to
		// outputFilePath.
		boolean isSuccess = false;
		try {
            Log.e(TAG, "Download image url: " + strUrl);
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			// input stream to read file - with 8k buffer
			input = new BufferedInputStream(url.openStream());
			// output stream to write file
			output = new FileOutputStream(outputFilePath);
			
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// read returns -1 at end of stream. Only count bytes are written on each pass because
			// the last read can fill the 1024-byte array partly; for example, a 2500-byte image is
			// copied in passes of 1024, 1024 and 452.
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}
			output.flush();
			isSuccess = true;
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
		finally {
			// Close errors are logged and do not change the returned result.
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			}
			catch (Exception e) {
				Log.e(TAG, e);
			}
		}
    	return isSuccess;
    }
}
