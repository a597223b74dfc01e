/*
 * Receives GCM registration events and push messages and turns them into backend calls, in-app
 * popups, chat-room updates or system notifications. On registration the id goes to the app's
 * backend, is saved locally, and is handed to the WizRocket and Applozic SDKs. When the user has
 * no login token, the backend reply stores a dummy token that later tracking calls reuse. Each
 * incoming message is offered to WizRocket first, then Applozic, and is otherwise dispatched on
 * its numeric actid extra. Handlers read the shared "GarneNexSharedPref" file and use its
 * checkInApp flag to choose between starting a transparent activity at once and posting a
 * notification that opens SplashScreen, ChatPage or UpdatePage.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.NotificationApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.ChatNotification;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.Update;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.wizrocket.android.sdk.WizRocketAPI;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService::";
    
    public GCMIntentService() {
        // The sender id given to the base class is the project whose registrations and messages
        // this service handles.
        super("YOUR_GCM_SENDER_ID");
    }
    
    @Override
    protected void onRegistered(Context context, String gcmRegId) {
        Log.i(TAG, "Device registered with id: " + gcmRegId);
        
        try {
        	// An empty id is rejected before anything is stored or sent, so neither the backend
        	// nor the SDKs ever receive a blank registration.
        	if (!Util.isEmptyString(gcmRegId)) {
        		
        		SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);	
        		
        		// Submit this registration to our servers
        		setGCMRegId(context, gcmRegId);
        		
        		// The id is saved after the backend request is queued; commit writes
        		// synchronously, so the value is on disk before the SDK registrations below run.
        		SharedPreferences.Editor editor = sharedPref.edit();
        		editor.putString("GCMRegIdPhone", gcmRegId);
        		editor.commit();
        		
        		
        		// WizRocket registration has its own try, so a missing metadata entry or
        		// permission for that SDK is logged without skipping the Applozic registration
        		// that follows.
        		try {
        			// Register GCM Reg. Id to WizRocket Account
        			WizRocketAPI wr = WizRocketAPI.getInstance(context);
        			wr.data.pushGcmRegistrationId(gcmRegId, true);	
        			
        		} catch(WizRocketMetaDataNotFoundException e) {
        			Log.e(TAG, e);    	 			
        		} catch(WizRocketPermissionsNotSatisfied e) {
        			Log.e(TAG, e);    	 			
        		} catch (Exception e) {
        			Log.e(TAG, e);
        		}	 
        		
        		
        		// Both callbacks only log; neither outcome changes stored state or triggers a
        		// retry.
        		PushNotificationTask.TaskListener taskListener = new PushNotificationTask.TaskListener() {
        			@Override
        			public void onSuccess(RegistrationResponse registrationResponse) {			
        				//After successful registration with Applozic server the callback will come here
        				try {
        					Log.e(TAG, "Success: To GCM RegId to AppLozic");
        					
        				} catch(Exception e) {
        					Log.e(TAG, e);    	 			
        				}		
        			}
        			
        			@Override
        			public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
        				//If any failure in registration the callback  will come here
        				try {
        					Log.e(TAG, "Failure: To GCM RegId to AppLozic");
        					
        				} catch(Exception e) {
        					Log.e(TAG, e);    	 			
        				}		
        			}
        		};	
        		
        		PushNotificationTask pushNotificationTask = new PushNotificationTask(gcmRegId, taskListener, context);
        		// The cast makes null a single Void argument rather than a null varargs array; the
        		// task runs asynchronously, so the log line below fires before its callback.
        		pushNotificationTask.execute((Void) null);	
        		Log.e(TAG, "GCM Reg.Id called for AppLozic");
        		
        	} else {
        		Log.w(TAG, "Invalid Device Registration Id");
        	}
        	
        } catch(Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Unregistration is only logged; the saved GCMRegIdPhone value and the backend record are
        // left unchanged.
        Log.i(TAG, "Device unregistered with id: " + registrationId);        
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
        	Log.i(TAG, "On Message Called");
    		// A message without extras has nothing to dispatch and is ignored.
    		Bundle bundle = intent.getExtras();
    		if (bundle != null) {
    			Log.e(TAG, "Bundle: " + bundle);
    			
    			// Routing order matters: the WizRocket flag is tested first, then Applozic's own
    			// payload test, and only pushes that neither SDK claims reach the actid dispatch.
    			String isWizrocket = bundle.getString("wzrk_pn");
    			if ("true".equalsIgnoreCase(isWizrocket)) {
    				Log.e(TAG, "GCM push from WIZRocket");
					
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String messageType = gcm.getMessageType(intent);
					// Only regular messages are rendered; deleted or send-error message types are
					// dropped even when flagged for WizRocket.
					if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
						
						// WizRocket builds and posts the notification from the bundle itself, with
						// no settings check here.
						WizRocketAPI.createNotification(context, bundle);
						Log.e(TAG, "GCM push is handled by WIZRocket");
					}
					
    			} else if(MobiComPushReceiver.isMobiComPushNotification(context, intent)) {	    				
					//If the intent contains key-value matching with applozic notification then call will come here.	
					MobiComPushReceiver.processMessageAsync(context, intent);	
					Log.e(TAG, "GCM push is handled by AppLozic");
					
				} else { 	
	    			// actid picks the branch below; a value that matches no branch falls through
	    			// with no action beyond the log.
	    			int pushType = Util.parseInt(bundle.getString("actid"));
	    			
	    			Log.e(TAG, "Push Type: " + pushType);
	    			
	    			if (pushType == 2) {    			
	    				// Only the start event can produce a notification; a close event is logged
	    				// and otherwise ignored.
	    				boolean isStart = Util.getBoolFromStr(bundle.getString("isstart"));
	    				if (isStart) {
	    					Log.i(TAG, "Chat room started");
	    					
	    					SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);	
	    					// When isShowNotification refuses, the push is dropped with a log
	    					// instead of notifying, and the Flurry event is not logged.
	    					if (Util.isShowNotification(context, pushType, sharedPref)) {	    						
		    					showStartProgNotification(context, bundle, pushType);
		    					FlurryAgent.logEvent("Push Start Show");	
	    						
	    					} else {
	    						Log.e(TAG, "Start Show Notification discarded: notification settings are off");
	    					}
	    					
	    				} else {
	    					Log.i(TAG, "Chat room closed");    					
	    				}
	    				    				
	    			}  else if (pushType == 3) {
	    				// The Flurry event is logged unconditionally after the call, so it is
	    				// counted even when showLaunchPageNotification drops the push because of
	    				// settings.
	    				showLaunchPageNotification(context, bundle, pushType);
	    				FlurryAgent.logEvent("Push Launch Page Shown");
	    			    				
	    			} else if (pushType == 4) {
	    			    				
	    				String strMsgJson = bundle.getString("feed");
	    				// Malformed JSON in the feed extra throws JSONException, which the outer
	    				// catch logs, so nothing is delivered.
	    				JSONObject jsonData = new JSONObject(strMsgJson);
	    				Message msg = ChatRoomApi.getMessageFromJson(jsonData);
	    				if (msg != null) {    					    					
		        			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);
		        			// The message goes to the chat fragment only while checkInLiveChatRoom
		        			// is set; otherwise it is dropped, not queued for later.
		        			if (sharedPref.getBoolean("checkInLiveChatRoom", false)) {	        			
		        				FragmentChatRoom.updateChatFromPushNotification(msg);        				
		        			} else {
		        				Log.e(TAG, "Feed discarded, as checkin is false");
		        			}
	    					
	    				}
	    				
	    			} else if (pushType == 5) {
		    			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);
		    			// This branch only has an in-app effect: with checkInApp false the push
		    			// produces no notification at all.
		    			boolean isAppInForeground = sharedPref.getBoolean("checkInApp", false);
		    			if (isAppInForeground) {
		    				
		    				Log.e(TAG, "App is in foreground");
		    				// The block flag arrives as a string and is converted to a boolean; it
		    				// is passed with the Message text and an empty title.
		    				boolean isUserBlock = Util.getBoolFromStr(bundle.getString("isblock"));
		    				Util.showUserBlockMessage(context, "", Util.getDisplayString(bundle.getString("Message")), isUserBlock);				
		    				
		    			} else {
		    				Log.e(TAG, "App is in Background");  					
		    			}
	    				
	    			} else if (pushType == 6) {		    				
		    			// Like-count pushes go straight to a static FragmentChatRoom method with
		    			// no foreground or settings check; likecount arrives as a string and is
		    			// parsed to a long.
		    			FragmentChatRoom.pushLikeCount(bundle.getString("feedid"), Util.parseLong(bundle.getString("likecount")));
	    			
	    			} else if (pushType == 8) {    			
	    				FragmentChatRoom.pushDeleteMessage(bundle.getString("feedid"));
	    			
	    			} else if (pushType == 28) {
	    				// Types 28 and 29 share one handler and differ in the ChatNotification
	    				// type passed and in getIntentChatPageActivity adding isChatReply for 29.
	    				showChatActivityNotification(context, bundle, pushType, ChatNotification.TYPE_REPLY);
	    				FlurryAgent.logEvent("Push Chat Reply");	
	    					
	    			} else if (pushType == 29) {
	    				showChatActivityNotification(context, bundle, pushType, ChatNotification.TYPE_MENTION);
	    				FlurryAgent.logEvent("Push Chat Mention");
	    			
	    			} else if (pushType == 11 || pushType == 17 || pushType == 19) {
	    				
	    				// The three update types share this path; each requires a parsable quiz
	    				// extra, and a null result from getQuizFromJson drops the push silently.
	    				JSONObject jsonQuiz = new JSONObject(bundle.getString("quiz"));
	    				Quiz quizDynamic = ChatRoomApi.getQuizFromJson(jsonQuiz);
	    				if (quizDynamic != null) {
	    					// The push's message text is stored on the quiz as its on-submit text,
	    					// which later travels in the UpdatePage intent as OnSubmit.
	    					quizDynamic.setTxtOnSubmit(Util.getDisplayString(bundle.getString("message")));
	    					
	    					// Missing display fields get defaults: the header becomes "Update",
	    					// the href becomes an empty string and the button becomes "Ok".
	    					String header = Util.getDisplayString(bundle.getString("Header"));
	    	    			if (Util.isEmptyString(header)) {
	    	    				header = "Update";
	    	    			}
	    	    			
	    	    			String strHref = bundle.getString("href");
	    	    			if (Util.isEmptyString(strHref)) {
	    	    				strHref = "";
	    	    			}
	    	    			
	    	    			String txtButton = Util.getDisplayString(bundle.getString("button"));
	    	    			if (Util.isEmptyString(txtButton)) {
	    	    				txtButton = "Ok";
	    	    			}
	    	    			
	    	    			Update update = new Update(quizDynamic.getId(), quizDynamic.getScheduleId(), quizDynamic.getQuestion(), txtButton, strHref, header, pushType, quizDynamic.getTxtOnSubmit());
	    	    			
	    	    			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);
	    	    			if (Util.isShowNotification(context, pushType, sharedPref)) {	    	    				
	    	    				// The notification id is the update id parsed to an int, so a
	    	    				// repeat push for the same update reuses that id.
	    	    				generateQuizNotification(context, Util.parseInt(update.getId()), header, update.getDescription(), quizDynamic, pushType, strHref, txtButton);
		    					
	    	    			} else {
	    	    				Log.e(TAG, "Update discarded: notification settings are off");
	    	    			}
	    				}
		    			
	    			} else if ((pushType == 1) || (pushType == 32)) {
	    								
						// Types 1 and 32 both parse a notification object from the noti extra;
						// they differ only when checkInApp is false.
						AppNotification appNotification = NotificationApi.getUserNotificationFromJson(new JSONObject(bundle.getString("noti")));	
						if (appNotification != null) {	    			
			    			String header = Util.getDisplayString(bundle.getString("Header"));
			    			Log.e(TAG, "The HeaderValue from onMessage is : " + header);
			    			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);
			    			// With checkInApp true the notification is shown at once as a
			    			// transparent popup activity, and no system notification is posted,
			    			// whatever the notification settings.
			    			if (sharedPref.getBoolean("checkInApp", false)) {
			    				
			    				Log.e(TAG, "App is in foreground");	    				
			    				try {
			    					Intent intentLocal = new Intent(context, TransparentNotificationPage.class);
			    		    	    // Starting an activity from a service context requires
			    		    	    // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws, and
			    		    	    // the inner catch would only log the failure.
			    		    	    intentLocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        	    	 	              
			    		    	    intentLocal.putExtra("com.garnenex.app.Notification", appNotification);
			    		    	    startActivity(intentLocal);
			    					 				
			    				} catch (Exception e) {
			    					Log.e(TAG, e);
			    				}
			    				
			    			} else {	    					
			    				Log.e(TAG, "App is in Background");
			    				
			    				// In the background only type 1 becomes a system notification, and
			    				// only if settings allow it; type 32 is dropped.
			    				if (pushType == 1) {	        					
			    					if (Util.isShowNotification(context, pushType, sharedPref)) {
				    					//Show Normal Update Notification
		    	    					generateNotiNotification(context, Util.parseInt(appNotification.getId()), header, appNotification.getDescription(), appNotification);	    						
				    					
				    				} else {
				    					Log.e(TAG, "Update discarded: notification settings are off");
				    				}			    					
			    					
			    				} else {
			    					Log.e(TAG, "Online Update discarded: as App is in background");
			    				}
			    			}
			    			
			    		}
	    				
	    			} else if ((pushType == 34)) {
	    	    		
	    	    		// Here noti holds a JSON array and only its first element is used; an
	    	    		// empty array makes getJSONObject(0) throw, and the push is lost.
	    	    		JSONArray jsonArr = new JSONArray(bundle.getString("noti"));	    	    		
	    	    		TimelineFeed timelineFeed = TimelineApi.getTimelineFeedFromJson(jsonArr.getJSONObject(0));
	    	    		if (timelineFeed != null) {
		    	    		String header = Util.getDisplayString(bundle.getString("Header"));
		        			String message = Util.getDisplayString(bundle.getString("message"));
		        			
		        			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);	
			    			if (sharedPref.getBoolean("checkInApp", false)) {
			    				Log.e(TAG, "App is in foreground");
			    				try {
			    					Intent intentLocal = new Intent(context, TransparentNotifyTimelinePage.class);
			    		    	    intentLocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        	    	 	              
			    		    	    intentLocal.putExtra("com.garnenex.app.TimelineFeed", timelineFeed);
			    		    	    // The Header extra is added only when non-empty, so the popup
			    		    	    // receives no Header extra rather than a blank one.
			    		    	    if (!Util.isEmptyString(header)) {
			    		    	    	intentLocal.putExtra("Header", header);
			    		    	    }
			    		    	    startActivity(intentLocal);
			    					 				
			    				} catch (Exception e) {
			    					Log.e(TAG, e);
			    				}
			    				
			    			} else {	    					
			    				Log.e(TAG, "App is in Background");
			    				if (Util.isShowNotification(context, pushType, sharedPref)) {	    				    	    	
		    						// The push type is passed as the notify id and the timeline
		    						// feed id as the tracking id; the launch target is fixed to
		    						// HomePage with LID "2" and an empty LID2.
		    						generateLaunchPageNotification(context, pushType, timelineFeed.getId(), header, message, "HomePage", "2", "");
		    						// Tracking is sent only when a system notification is actually
		    						// posted; the foreground popup for this type is not tracked.
		    						registerTrackingEvent(context, 57, timelineFeed.getId());
		    						
		    					} else {
		    						Log.e(TAG, "Update discarded: notification settings are off");
		    					}
			    			}	    	    		
	    	    		}
	    			}	
				}				
    		}    		
    		
		} catch (Exception e) {
			Log.e(TAG, e);					
		} catch(Error e) {
			Log.e(TAG, e);
		}			
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // The base class reports how many messages the server discarded; the count is formatted
        // into the gcm_deleted string and only logged.
        String message = getString(R.string.gcm_deleted, total);
        Log.i(TAG, "Received deleted messages notification: " + message);        
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);        
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Delegating keeps the base class's retry decision for recoverable errors.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Tapping opens SplashScreen with LPT set to NotificationDetailPage and the parsed
     * AppNotification attached; an empty string is passed where other helpers pass a tag such as
     * ChatNotification.
     */
    private void generateNotiNotification(Context context, int notifyId, String header, String message, AppNotification appNotification) {
    	
    	try {    		
    		Intent intent = new Intent(context, SplashScreen.class);	    		    		
    		intent.putExtra("LPT", "NotificationDetailPage");
    		intent.putExtra("com.garnenex.app.Notification", appNotification);
    		
    		Util.generateCustomNotificationStructure(GCMIntentService.this, notifyId, "", R.drawable.app_logo, R.drawable.notification_icon_small, header, message, intent, true, false);
    		
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    }    
    
    private void showChatActivityNotification(Context context, Bundle bundle, int actId, int activityType) {
    	
    	// insertId stays 0 and notifyCount is fixed at 1 and passed through unchanged, so ChatPage
    	// always receives notificationId 0 from this path.
    	long insertId = 0;
    	
    	try {
    		String header = Util.getDisplayString(bundle.getString("Header"));
			String message = Util.getDisplayString(bundle.getString("message"));			
			
			String strMsgJson = bundle.getString("feed");
			JSONObject jsonMsg = new JSONObject(strMsgJson);
			
			// The program name and id are read directly from the feed JSON as well as parsed into
			// a Message, because the ChatPage intent carries them as separate extras.
			String progName = Util.getDisplayString(Util.getJsonString(jsonMsg, "ProName"));
			String progId = Util.getJsonString(jsonMsg, "Id");
			
			Message msg = ChatRoomApi.getMessageFromJson(jsonMsg);  
			if (msg != null) {
				
				int notifyCount = 1;
				
				// The message id parsed to an int becomes the notification id, giving each message
				// its own notification.
				generateChatActivityNotification(context, Util.parseInt(msg.getId()), actId, header, message, msg, progName, progId, activityType, notifyCount, insertId);			
			}	
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
    }    
    
    /**
     * Returns null when msg is null; the shown caller passes only a non-null message, so its
     * notification always gets a ChatPage intent.
     */
    private Intent getIntentChatPageActivity(Context context, Message msg, int pushType, String progName, String progId, long insertId) {
    	Intent intent = null;
    	
    	if (msg != null) {
    		intent = new Intent(context, ChatPage.class);	    		    		
    		intent.putExtra("ScheduleId", msg.getScheduleId());
			intent.putExtra("ProgName", progName);
			intent.putExtra("ProgId", progId);
			intent.putExtra("com.garnenex.app.Message", msg);
			intent.putExtra("notificationId", insertId);
			
			// The push type, not the activity type, decides whether isChatReply is added.
			if (pushType == 29) {
				intent.putExtra("isChatReply", true);
			}    			
    	}
    	
    	return intent;
    }
    
    private void generateChatActivityNotification(Context context, int notifyId, int pushType, String header, String message, Message msg, String progName, String progId, int activityType, int notifyCount, long insertId) {    	
    	try {    		
    		Intent intent = getIntentChatPageActivity(context, msg, pushType, progName, progId, insertId);    		    		
    		// All chat notifications share the ChatNotification tag, and notifyId separates
    		// distinct messages.
    		Util.generateCustomNotificationStructure(GCMIntentService.this, notifyId, "ChatNotification", R.drawable.app_logo, R.drawable.notification_icon_small, header, message, intent, true, false);
    		
    		Log.e(TAG, "ChatNotification Notified...");
    		
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    }
    
    private void showStartProgNotification(Context context, Bundle bundle, int actId) {

    	try {
			String header = Util.getDisplayString(bundle.getString("Header"));
			// A blank header falls back to the app name from resources.
			if (Util.isEmptyString(header)) {
				header = context.getResources().getString(R.string.app_name);
			}
			
			String message = Util.getDisplayString(bundle.getString("message"));
			String scheduleId = bundle.getString("scheduleid");			
			
			int notifyCount = 1;
			// actId, which onMessage always sets to 2, is used as the notification id, so every
			// chat-room start notification shares one id.
			generateChatRoomStartNotification(context, actId, scheduleId, header, message, notifyCount);			
		
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    }
    
    private void showLaunchPageNotification(Context context, Bundle bundle, int pushType) {

    	try {
			String header = Util.getDisplayString(bundle.getString("Header"));
			// The type extra selects the launch target mapped below.
			int pushLaunchPageType = Util.parseInt(bundle.getString("type"));
			
			String buttonText = Util.getValidString(bundle.getString("button"));			
			
			String message = "";	        		
			String progId = "";
			String notificationId = "";
			// Question, ProId and UpdateId come from the quiz extra; UpdateId also serves as the
			// tracking id passed to registerTrackingEvent.
			JSONObject jsonQuiz = new JSONObject(bundle.getString("quiz"));     		
    		if (jsonQuiz != null) {	    			
    			message = Util.getDisplayString(Util.getJsonString(jsonQuiz, "Question"));
    			progId = Util.getValidString(Util.getJsonString(jsonQuiz, "ProId"));
    			notificationId = Util.getValidString(Util.getJsonString(jsonQuiz, "UpdateId"));    			
    		}
    		 
    		//Check for Launch Page Type
    		String launchPageType = "";
    		String launchId = "";
    		String launchId2 = "";
    		
    		// Maps the pushed type to LPT, LID and LID2. Types 1, 2 and 3 open HomePage with LID
    		// "2", "3" and "4"; 4 opens LeaderboardPage; 5 opens ProgramPage for the quiz's
    		// program with LID2 "3"; 6 opens ProgramPolls for that program. For example, type 5
    		// with ProId "77" gives ProgramPage, "77" and "3", and any other type leaves all three
    		// empty.
    		if (pushLaunchPageType == 1) {
    			launchPageType = "HomePage";
    			launchId = "2";  			
    			
    		} else if (pushLaunchPageType == 3) {
    			launchPageType = "HomePage";
    			launchId = "4";
    			
    		} else if (pushLaunchPageType == 2) {
    			launchPageType = "HomePage";
    			launchId = "3";
    		
    		} else if (pushLaunchPageType == 4) {
    			launchPageType = "LeaderboardPage";
    		
    		} else if (pushLaunchPageType == 5) {
    			launchPageType = "ProgramPage";
    			launchId = progId;
    			launchId2 = "3";
    		
    		} else if (pushLaunchPageType == 6) {
    			launchPageType = "ProgramPolls";
    			launchId = progId;
    		} 
    		
    		SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);	
			// A foreground push always shows the popup regardless of notification settings; only
			// the background path consults isShowNotification.
			if (sharedPref.getBoolean("checkInApp", false)) {
				Log.e(TAG, "App is in foreground");
				
				try {
					FlurryAgent.logEvent("Push Launch Popup Shown");
					
					Intent intentLocal = new Intent(context, TransparentNotifyLaunchActivity.class);
		    	    intentLocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    
		    	    intentLocal.putExtra("Header", header);
    	    	    intentLocal.putExtra("description", message);
    	    	    intentLocal.putExtra("buttonText", buttonText);
    	    	    intentLocal.putExtra("notificationId", notificationId);    	    	    
    	    	    intentLocal.putExtra("LPT", launchPageType);
    	    	    intentLocal.putExtra("LID", launchId);
    	    	    intentLocal.putExtra("LID2", launchId2);
    	    	    intentLocal.putExtra("ProgId", progId);
		    	    startActivity(intentLocal);
		    	    
		    	    // Tracking is registered after the popup starts; if startActivity throws, the
		    	    // catch skips tracking as well.
		    	    registerTrackingEvent(context, 57, notificationId);
					 				
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				
			} else {	    					
				Log.e(TAG, "App is in Background");
			
				if (Util.isShowNotification(context, pushType, sharedPref)) {
	    			FlurryAgent.logEvent("Push Launch Notification Shown");	    				    	    	
					// pushType is passed as notifyId, so all launch-page notifications of one push
					// type share a single id.
					generateLaunchPageNotification(context, pushType, notificationId, header, message, launchPageType, launchId, launchId2);
					
					registerTrackingEvent(context, 57, notificationId);	
					
				} else {
					Log.e(TAG, "Launch Page Notification discarded: notification settings are off");
				}
			}	
    		
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    }
    
    /**
     * notificationId travels to SplashScreen as TrackingId and is separate from the integer
     * notifyId used to post the notification.
     */
    private void generateLaunchPageNotification(Context context, int notifyId, String notificationId, String header, String message, String launchPageType, String launchId, String launchId2) {    	
    	try {    		
    		Intent intent = new Intent(context, SplashScreen.class);
    		intent.putExtra("LPT", launchPageType);
    		intent.putExtra("LID", launchId);
    		intent.putExtra("LID2", launchId2);
    		intent.putExtra("TrackingId", notificationId);    		
    		
    		Log.e(TAG, "The HeaderValue is : " + header);
    				    	    	    	    				
    		Util.generateCustomNotificationStructure(GCMIntentService.this, notifyId, "LaunchPage", R.drawable.app_logo, R.drawable.notification_icon_small, header, message, intent, true, false);
    		
    		Log.e(TAG, "LaunchPage Notified...");
    		
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    } 
    
    private void generateChatRoomStartNotification(Context context, int notifyId, String scheduleId, String header, String message, int notifyCount) {
    	
    	try {    		
    		Intent intent = new Intent(context, SplashScreen.class);	    		    		
    		// ScheduleId is attached only when a single notification is shown; the one caller
    		// always passes 1.
    		if (notifyCount == 1) {
    			intent.putExtra("ScheduleId", scheduleId);
    		}    		
    		
    		Util.generateCustomNotificationStructure(GCMIntentService.this, notifyId, "ProgStart", R.drawable.app_logo, R.drawable.notification_icon_small, header, message, intent, true, false);
    		
		} catch (Exception e) {
			Log.e(TAG, e);
		}
    } 
    
    private void generateQuizNotification(Context context, int notifyId, String header, String message, Quiz quiz, int pushType, String strHref, String txtButton) {    	
    	try {
    		String strNotifyTag = "Update";
	    		
    		Intent intent = null;
	    	// The intent is built only for update types 11, 17 and 19; for any other type it
	    	// remains null when handed to the notification builder, and the single caller passes
	    	// only these three types.
	    	if (pushType == 11 || pushType == 17 || pushType == 19) {	    		    		
	    		intent = new Intent(context, UpdatePage.class);	    	    
	    	    intent.putExtra("Description", message);
	    	    intent.putExtra("Header", header);
	    	    intent.putExtra("ButtonText", txtButton);
	    	    intent.putExtra("Href", strHref);
	    	    intent.putExtra("PushType", pushType);
	    	    
	    	    // The quiz extras are optional, so a null quiz still gives a notification with
	    	    // description, header, button text and link.
	    	    if (quiz != null) {		    	    	
	    	    	intent.putExtra("ScheduleId", quiz.getScheduleId());
	    	    	intent.putExtra("UpdateId", quiz.getId());
	    	    	intent.putExtra("OnSubmit", quiz.getTxtOnSubmit());	    	    	
	    	    }	    	   
	    	}	    	    		    				    	    	    
	    			
			Util.generateCustomNotificationStructure(GCMIntentService.this, notifyId, strNotifyTag, R.drawable.app_logo, R.drawable.notification_icon_small, header, message, intent, true, false);		
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}    	
    } 
    
    private void registerTrackingEvent(Context context, int eventType, String notifyId) {
		try {

			// Preferences are opened through the service itself rather than context. The access
			// token is read only when Volley asks for headers, so it reflects the value at send
			// time.
			SharedPreferences sharedPref = getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE); 	
			// Falls back from the user token to the dummy token and then to "-1", so the URL
			// always has an identifier segment. For example, no user token, dummy "abc", notifyId
			// "12" and event 57 give .../setUserActivity/abc/12/57.
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
					
			String url = "https://api.backend.example/v1/api/activity/setUserActivity"+
					"/"+userToken+"/"+notifyId+"/"+eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Set Tracking Event Url: " + eventType + "- " + builder.toString());
			
			// A fire-and-forget GET: both listeners only log, so a failed tracking call is neither
			// retried nor reported.
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {						
						@Override
						public void onResponse(JSONObject jsonRes) {							
							try {								
								Log.e(TAG, "Set Tracking Event Response: " + eventType + "- " + jsonRes.toString());
							
							} catch (Exception e) {
								Log.e(TAG, e);								
							}																					
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {							
							Log.e(TAG, "Set Popup Tracking Event Error: " + eventType + "- " + volleyError.getMessage());														
						}
					}) {

				/**
				 * Passing some request headers
				 * */		
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {	
					
					Map<String, String> headers = new HashMap<String, String>();		
					// x-access-token is an empty string when no token has been saved.
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					
					return headers;
				}
			};
			
			// Adding request to request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);			

		} catch(Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
	}
    
    private void setGCMRegId(Context context, String gcmRegId) {
		try {
				
			SharedPreferences sharedPref = context.getSharedPreferences ("GarneNexSharedPref", Context.MODE_PRIVATE);	
			// userToken is captured once here and reused by the response listener, so the reply is
			// handled according to which of the two URLs was called.
			String userToken = Util.getUserTokenNew(context);
			String strUUID	= "";
			String url = "";
			if (Util.isEmptyString(userToken)) {
				strUUID = Util.getUserDummyTokenNew(context);
				// With no saved token of either kind, a random UUID is generated and committed
				// before the request, so a later registration reuses the same value.
				if (Util.isEmptyString(strUUID)) {
					
					strUUID = UUID.randomUUID().toString();
				    
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("user_dummy_token_new", strUUID);
					editor.commit();
				}
				
				// Unregistered devices call createUnknown with the UUID, the GCM id and
				// spAppKeyId; logged-in users call setDeviceId with their token and the GCM id.
				url = "https://api.backend.example/v1/api/register/createUnknown"+
						"/"+strUUID+"/"+gcmRegId+"/"+sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING);							
				
			} else {
				url = "https://api.backend.example/v1/api/user/setDeviceId"+
						"/"+userToken+"/"+gcmRegId;
			}
			
			
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Set GCMRegId Url: " + builder.toString());
			
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {						
						@Override
						public void onResponse(JSONObject jsonRes) {							
							try {								
								Log.e(TAG, "Set GCMRegId Response: " + jsonRes.toString());																
								
								if (Util.isEmptyString(userToken)) {									
									
									Log.e(TAG, "User is not registered");
									
									// The server's data[0].TokenNumber replaces the stored UUID
									// under user_dummy_token_new; a missing or empty data array
									// throws, is logged, and leaves the UUID in place.
									JSONObject jsonObj = jsonRes.getJSONArray("data").getJSONObject(0);								
									String userDummyTokenNew = Util.getJsonString(jsonObj, "TokenNumber");
									
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("user_dummy_token_new", userDummyTokenNew);
									editor.commit();
									
									// The new dummy token is then attached to Google Analytics as
									// the user id.
									setUserIdGoogleAnalytics(context, userDummyTokenNew);
									
								} else {
									//User is logged in
									Log.e(TAG, "User is registered");									
								}
								
							} catch (Exception e) {
								Log.e(TAG, e);								
							}																					
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {							
							// Failures are only logged; the registration is not retried until the
							// next onRegistered.
							Log.e(TAG, "Set GCMRegId Response Error: " + volleyError.getMessage());	    
						}
					}) {

				/**
				 * Passing some request headers
				 * */		
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {	
					
					Map<String, String> headers = new HashMap<String, String>();		
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					
					return headers;
				}
			};
			
			// Adding request to request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
			
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
    					
	/**
	 * Assumes the application context is AppContext; otherwise the cast throws and the error is
	 * logged.
	 */
	private void setUserIdGoogleAnalytics(Context context, String userId) {
		
		try {
			// Google Analytics Tracker
			Tracker t = ((AppContext) context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);			
			
			// &uid is set on the tracker before sending, so the Dummy User event and later hits
			// from this tracker carry the id.
			t.set("&uid", userId);
			t.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("Dummy User").build());
			
		} catch(Exception e) {
			Log.e(TAG, e);
		}	
	}
}
