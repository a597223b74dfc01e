/*
 * Turns server JSON responses into lists of Program objects and copies server-sent settings into
 * the app's private shared preferences, where other code reads them by key. The store-data path
 * parses the program list, marks followed programs and drops skip-listed IDs. It then splices
 * banner and ad placeholder Program entries into the list at server-given 1-based positions, and
 * saves config, message and event-tracking settings. A separate setup method copies a locally
 * stored config file into the same preferences, and two network calls follow or unfollow a
 * schedule and page through a program's followers. Every public method logs and swallows its
 * exceptions, returning whatever it had built so far, or false.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.bean.AdUnit;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramApi {
	private static final String TAG = "ProgramApi::";
	private static final String TAG_AD_BANNER = "AdBanner";

	/**
	 * Reads app_config.txt from internal storage, parses it as one JSON object and copies each
	 * known key into preferences under an app-side name, turning flags into booleans and counts
	 * into ints. Empty file content leaves preferences untouched. Any exception before commit
	 * discards all pending puts, so no partial config is saved.
	 */
	public static void setupAppConfig(Context context) {
		try {
			// copy the values of the stored config file into shared preferences
			SharedPreferences sharedPref = context.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			String strContent = Util.readTextFileFromInternalStorage(context,
					"app_config.txt");
			if (!Util.isEmptyString(strContent)) {
				JSONObject json = new JSONObject(strContent.trim());
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(
						"urlOfferPrasad",
						Util.getJsonString(json, "SERVER_URL_OFFER_PRASAD"));
				editor.putString("urlPooja",
						Util.getJsonString(json, "SERVER_URL_POOJA"));
				editor.putString("urlZevotion",
						Util.getJsonString(json, "SERVER_URL_ZEVOTION"));
				editor.putString("urlTicket",
						Util.getJsonString(json, "SERVER_URL_DARSHAN_TICKET"));				
				editor.putString("urlAstrology",
						Util.getJsonString(json, "SERVER_URL_ASTROLOGY"));
				editor.putString("urlOffers",
						Util.getJsonString(json, "SERVER_URL_OFFERS"));
				editor.putString("urlBlog",
						Util.getJsonString(json, "SERVER_URL_BLOG"));
				editor.putString("serverContactNumber",
						Util.getJsonString(json, "SERVER_CONTACT_NUMBER"));							
				editor.putString("urlAboutApp",
						Util.getJsonString(json, "SERVER_URL_ABOUT"));
				editor.putString("urlIcouchApp",
						Util.getJsonString(json, "SERVER_URL_ICOUCHAPP"));
				editor.putString(
						"msgInviteFriends",
						Util.getJsonString(json, "SERVER_MESSAGE_INVITE_FRIENDS"));
				editor.putString(
						"msgShareLeaderboard",
						Util.getJsonString(json, "SERVER_MESSAGE_SHARE_LEADERBOARD"));
				editor.putString(
						"fbAppLinkUrl",
						Util.getJsonString(json, "SERVER_FB_APP_LINK_URL"));
				editor.putString(
						"fbAppInviteImageUrl",
						Util.getJsonString(json, "SERVER_FB_APP_INVITE_IMAGE_URL"));
				editor.putBoolean(
						"isFLikes",
						Util.getBoolFromStr(Util.getJsonString(json, "IS_F_LIKES")));
				editor.putInt(
						"maxFLikes",
						Util.parseInt(Util.getJsonString(json, "MAX_F_LIKES")));
				editor.putInt(
						"fLikesPerMinute",
						Util.parseInt(Util.getJsonString(json, "F_LIKES_PER_MINUTE")));
				editor.putString(
						"askAnythingToken",
						Util.getJsonString(json, "ASK_ANYTHING_TOKEN"));
				editor.putString(
						"askAnythingName",
						Util.getDisplayString(Util.getJsonString(json, "ASK_ANYTHING_NAME")));
				// commit writes synchronously on the calling thread, so the values are readable as
				// soon as this method returns.
				editor.commit();				
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Keeps input order and adds the same Program references, not copies. A null or empty input
	 * gives an empty list, and an exception partway returns the programs collected up to that
	 * point.
	 */
	public static ArrayList<Program> getActiveProgramsOnly(
			ArrayList<Program> arrAllProgs) {
		ArrayList<Program> arrActiveProgs = new ArrayList<Program>();
		try {
			if (arrAllProgs != null) {
				if (arrAllProgs.size() > 0) {
					for (Program prog : arrAllProgs) {
						if (prog.isActive()) {
							arrActiveProgs.add(prog);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrActiveProgs;
	}

	/**
	 * Each entry of the "data" array goes through getProgScheduleFromJson, and null results are
	 * skipped. A missing "data" key makes getJSONArray throw, which yields an empty list. A
	 * failure at one entry stops the loop but keeps the entries already added.
	 */
	public static ArrayList<Program> parseScheduleResponse(JSONObject jsonRes) {
		ArrayList<Program> arrProgSchedule = new ArrayList<Program>();
		if (jsonRes != null) {
			try {
				JSONArray arrJson = jsonRes.getJSONArray("data");
				if (arrJson != null) {
					for (int i = 0; i < arrJson.length(); i++) {
						JSONObject jsonProg = arrJson.getJSONObject(i);
						Program prog = getProgScheduleFromJson(jsonProg);
						if (prog != null) {
							arrProgSchedule.add(prog);
						}
					}
				}
			} catch (Exception e) {
				try {
					Log.e(TAG, e);
				} catch (Exception e2) {
					Log.e(TAG, e2);
				}
			}
		}
		return arrProgSchedule;
	}

	/**
	 * Runs two passes. Followed program IDs are gathered first so that participation can be set
	 * while the "data" programs are parsed.
	 */
	public static ArrayList<Program> parseProgramListResponse(
			JSONObject jsonRes) {
		ArrayList<Program> arrProgs = new ArrayList<Program>();
		ArrayList<String> arrFollowed = new ArrayList<String>();
		if (jsonRes != null) {
			try {
				// A missing "followed" array throws here and is only logged, so the programs are
				// still parsed, with participation left as each entry's IsParticipant value.
				JSONArray arrJsonFollowed = jsonRes
						.getJSONArray("followed");
				if (arrJsonFollowed != null && arrJsonFollowed.length() > 0) {
					for (int i = 0; i < arrJsonFollowed.length(); i++) {
						// Each followed entry contributes its ProId string. These are later
						// matched against prog.getId() with contains, so matching is exact string
						// equality.
						arrFollowed.add(Util.getValidString(Util.getJsonString(
								arrJsonFollowed.getJSONObject(i),
								"ProId")));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			try {
				JSONArray arrJson = jsonRes.getJSONArray("data");
				if (arrJson != null) {
					for (int i = 0; i < arrJson.length(); i++) {
						JSONObject jsonProg = arrJson.getJSONObject(i);
						Program prog = getProgFromJson(jsonProg);
						if (prog != null) {
							// Example: followed holds "7" and a program's id is "7", so that
							// program is marked as participating; other programs keep their parsed
							// value.
							if (arrFollowed != null
									&& arrFollowed.size() > 0
									&& arrFollowed.contains(prog.getId())) {
								prog.setParticipation(true);
							}
							// A program whose id is in the skip list is dropped and logged. When
							// the skip list is null or empty, every parsed program is kept.
							if (Constants.ARR_SKIP_PROG_IDS != null && Constants.ARR_SKIP_PROG_IDS.size() > 0) {
								if (!Constants.ARR_SKIP_PROG_IDS.contains(prog.getId())) {
									arrProgs.add(prog);
								} else {
									Log.e(TAG, "Program: " + prog.getName() + " is skipped, as it is added in skip list");
								}
							} else {
								arrProgs.add(prog);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return arrProgs;
	}

	/**
	 * Works through data, banners, ad unit, config, message and event sections in that order. Each
	 * section has its own try, so one missing or malformed section does not stop the later ones.
	 * The returned list holds programs plus any banner or ad placeholder entries.
	 */
	public static ArrayList<Program> parseStoreData(Context context,
			JSONObject jsonRes) {
		ArrayList<Program> arrProgData = new ArrayList<Program>();
		SharedPreferences.Editor editor = null;
		if (jsonRes != null) {
			try {
				SharedPreferences sharedPref = context.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
				try {
					// If "data" is missing this throws, which skips the program list, banners and
					// ad unit together and leaves the returned list empty.
					JSONArray arrJson = jsonRes.getJSONArray("data");
					if (arrJson != null) {
						arrProgData = parseProgramListResponse(jsonRes);
						
						// Parse banner content JSON and add to program in specific location
						try {
							// Banners become placeholder Programs marked active with ad banner
							// type 3. They are inserted in the order the banner list gives them.
							ArrayList<BannerContent> arrBannerContent = BannerContentApi.parseBannerContentList(jsonRes);
							if (arrBannerContent != null && arrBannerContent.size() > 0) {
								for (BannerContent banner: arrBannerContent) {
									Program progBanner = new Program();
									progBanner.setBannerContent(banner);
									progBanner.setActive(true);
									progBanner.setAdBannerType(3);
									// "text1" contains the 1-based position in the list
									int pos = (Util.parseInt(banner.getText1()) - 1); // as 0 is not allowed as position
									// The position must fall inside the current list, so a banner
									// can never go after the last item. Example: text1 "3" gives
									// pos 2, inserted before the third entry. Each insert shifts
									// later items, so a later banner's position counts the
									// placeholders inserted before it.
									if (pos >= 0 && pos < arrProgData.size()) {
										arrProgData.add(pos, progBanner);
									}
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
						
						// Parse ad banner Json and add to program list in specific location
						try {
							// A missing "adunit" object throws here and is only logged, so the
							// list keeps only programs and banners.
							JSONObject jsonAdUnit = jsonRes.getJSONObject("adunit");
							AdUnit adUnit = BannerContentApi.getAdUnitFromJson(jsonAdUnit);
							// A start index of zero or less means no ad is placed.
							if (adUnit != null && adUnit.getStartIndex() > 0) {
								int pos = (adUnit.getStartIndex() - 1); // as 0 is not allowed as position
								Program progAdUnit = new Program();
								progAdUnit.setAdBannerType(adUnit.getType());
								progAdUnit.setActive(true);
								progAdUnit.setAdUnit(adUnit);
								
								if (pos >= 0 && pos < arrProgData.size()) {									
									arrProgData.add(pos, progAdUnit);
									// handle "Repeat after" feature
									if (adUnit.isRepeat() && adUnit.getRepeatAfter() > 0) {
										Log.e(TAG_AD_BANNER, "is repeat is on at:" + adUnit.getRepeatAfter());
										// Example: startIndex 3, repeatAfter 2, list of 10
										// programs. The first ad goes in at 2 and the size becomes
										// 11. count = 2+2+1 = 5, so ads go in at 5, 8 and 11, each
										// after two programs. The loop ends at 14 once the size
										// has grown to 14.
										int count = pos + adUnit.getRepeatAfter() + 1;
										// arrProgData.size() is re-read on each pass, so the bound
										// grows with every insert and repeats can reach the end of
										// the longer list.
										for (int i = count; i < arrProgData.size(); i++) {
											if (i == count) {
												// Each repeat gets a new AdUnit built from the
												// original and its own Program, so no two
												// placeholders hold the same AdUnit object. count
												// then moves by the copy's repeat interval.
												AdUnit adUnitLocal = new AdUnit(adUnit);
												Program progAdUnitLocal = new Program();
												progAdUnitLocal.setAdBannerType(adUnitLocal.getType());
												progAdUnitLocal.setActive(true);
												progAdUnitLocal.setAdUnit(adUnitLocal);
												arrProgData.add(i, progAdUnitLocal);												
												count += (adUnitLocal.getRepeatAfter() + 1);
												Log.e(TAG_AD_BANNER, "banner added  at:" + i);
											} else {
												Log.e(TAG_AD_BANNER, "banner skipped  at:" + i);
											}
										}										
									} else {
										Log.e(TAG_AD_BANNER, "is repeat is off:" + adUnit.getRepeatAfter());
									}
								}  else {
									Log.e(TAG_AD_BANNER, "start index is out of bound");
								}								
							} else {
								Log.e(TAG_AD_BANNER, "start index is 0");
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}

				try {
					// Only the first element of the "config" array is read.
					JSONArray arrApp = jsonRes.getJSONArray("config");
					if (arrApp != null && arrApp.length() > 0) {
						JSONObject jsonApp = arrApp.getJSONObject(0);
						if (jsonApp != null) {
							int postType = Util.parseInt(Util.getJsonString(jsonApp, "PostType"));
							// 0 means, value is missing, so set default post type
							if (postType == 0) {
								postType = 2;
							}

							// The editor is created here. An exception anywhere between here and
							// the commit below discards every config put in this block.
							editor = sharedPref.edit();
							editor.putString("GCMRegIdServer", Util.getJsonString(jsonApp, "DeviceId"));
							editor.putString("appVersionUser", Util.getJsonString(jsonApp, "UserVersion"));
							editor.putString("appVersionServer", Util.getJsonString(jsonApp, "AppVersion"));
							editor.putString("appUpdateMsg", Util.getJsonString(jsonApp, "Message"));
							editor.putBoolean("isAppUpdateMandatory", Util.getBoolFromStr(Util.getJsonString(jsonApp, "Critical")));
							editor.putInt("chatSettignsType", postType);
							editor.putString("serverStreamingUrl", Util.getJsonString(jsonApp, "StreamingUrl"));
							editor.putString("serverUploadUrl", Util.getJsonString(jsonApp, "UploadUrl"));
							editor.putString("appwarpApiKey", Util.getJsonString(jsonApp, "AppwrapApiKey"));
							editor.putString("appwarpSecretKey", Util.getJsonString(jsonApp, "AppwrapSecretKey"));
							editor.putString("bitlyUrl", Util.getJsonString(jsonApp, "BitlyUrl"));
							editor.putString("contactEmail", Util.getJsonString(jsonApp, "ContactEmailId"));
							editor.putString("fbPageUrl", Util.getJsonString(jsonApp, "FacebookPageUrl"));
							editor.putString("twPageUrl", Util.getJsonString(jsonApp, "TwitterPageUrl"));
							editor.putString("termsUrl", Util.getJsonString(jsonApp, "TermsConditionsUrl"));
							
							// live streaming value is taken from the "FacebookAppId" field
							editor.putString("liveStreamUrl", Util.getJsonString(jsonApp, "FacebookAppId"));
							
							// The ad id comes from the "and=" part of the field and the type from
							// its "type=" part. The page ad is enabled only when the id is
							// non-empty; otherwise the id, flag and type are reset so values saved
							// earlier do not linger.
							String strAdId = Util.getFilteredAndroidValueFromServer(Util.getJsonString(jsonApp, "FacebookAdvertismentAppId"), "and=");
							if (!Util.isEmptyString(strAdId)) {
								editor.putString("bottomPageAdBannerId", strAdId);
								editor.putBoolean("isAdBannerEnabledPage", true);
								String strAdType = Util.getFilteredAndroidValueFromServer(Util.getJsonString(jsonApp, "FacebookAdvertismentAppId"), "type=");
								editor.putInt("bottomPageAdBannerType", Util.parseInt(strAdType));
								Log.e(TAG_AD_BANNER, "Ad Bottom Page: id=" + strAdId + ", type=" + strAdType + ", enabled");
							} else {
								editor.putString("bottomPageAdBannerId", "");
								editor.putBoolean("isAdBannerEnabledPage", false);
								editor.putInt("bottomPageAdBannerType", 0);
								Log.e(TAG_AD_BANNER, "Ad Bottom Page: id=" + strAdId + ", disabled");
							}
							
							// Uses the same id/type scheme and reset-on-empty rule as the page ad,
							// but for the popup ad and from a different field.
							strAdId = Util.getFilteredAndroidValueFromServer(Util.getJsonString(jsonApp, "FlurryAppId"), "and=");
							if (!Util.isEmptyString(strAdId)) {
								editor.putString("bottomPopupAdBannerId", strAdId);
								editor.putBoolean("isAdBannerEnabledPopup", true);
								String strAdType = Util.getFilteredAndroidValueFromServer(Util.getJsonString(jsonApp, "FlurryAppId"), "type=");
								editor.putInt("bottomPopupAdBannerType", Util.parseInt(strAdType));
								Log.e(TAG_AD_BANNER, "Ad Bottom Popup: id=" + strAdId + "type=" + strAdType + ", enabled");
							} else {
								editor.putString("bottomPopupAdBannerId", "");
								editor.putBoolean("isAdBannerEnabledPopup", false);
								editor.putInt("bottomPopupAdBannerType", 0);
								Log.e(TAG_AD_BANNER, "Ad Bottom Popup: id=" + strAdId + ", disabled");
							}
													
							// save config value, which decides video ad show/hide; taken from the "AppLogo" field
							String aliasVideo = Util.getJsonString(jsonApp, "AppLogo");
							// The trim check also treats a whitespace-only value as missing, which
							// disables the video ad.
							if (!Util.isEmptyString(aliasVideo) && aliasVideo.trim().length() > 0) {
								editor.putString("adTechAliasVideoPrograms", aliasVideo);
								editor.putBoolean("isVideoAdEnabled", true);
							} else {
								editor.putString("adTechAliasVideoPrograms", "");
								editor.putBoolean("isVideoAdEnabled", false);
							}	
							
							// save config value, which decides interstitial ad show/hide; taken from the "TwitterConsumerKey" field
							String aliasInterstitial = Util.getJsonString(jsonApp, "TwitterConsumerKey");
							// The same rule applies as for the video ad: a blank or
							// whitespace-only value turns the interstitial ad off and clears its
							// stored alias.
							if (!Util.isEmptyString(aliasInterstitial) && aliasInterstitial.trim().length() > 0) {
								editor.putString("adTechAliasInterstitial", aliasInterstitial);
								editor.putBoolean("isInterstitialAdEnabled", true);
							} else {
								editor.putString("adTechAliasInterstitial", "");
								editor.putBoolean("isInterstitialAdEnabled", false);
							}
							
							// save config file path, if it changed
							String newConfigFile = Util.getJsonString(jsonApp, "configUrl");
							// The new path is stored only when it is non-empty and differs,
							// ignoring case, from the stored one. Otherwise the saved path stays
							// as it is.
							if (!Util.isEmptyString(newConfigFile) && !newConfigFile.equalsIgnoreCase(sharedPref.getString("configFilePath", ""))) {
								Log.e(TAG, "Config file saved");
								editor.putString("configFilePath", newConfigFile);
							} else {
								Log.e(TAG, "Config file already saved");
							}
							editor.commit();
						}
					} else {
						Log.i(TAG, "crown array is null");
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}

				try {
					// The editor is created before the array lookup, so the finally block always
					// has an editor to commit. If "message" is missing, an empty edit is
					// committed.
					editor = sharedPref.edit();
					JSONArray arrJson = jsonRes.getJSONArray("message");
					if (arrJson != null) {
						for (int i = 0; i < arrJson.length(); i++) {
							JSONObject jsonMsg = arrJson.getJSONObject(i);
							int msgType = Util.parseInt(Util.getJsonString(jsonMsg, "Type"));
							// retrieve message for type 12, which is register content
							if (msgType == 12) {
								String text = Util.getDisplayString(Util.getJsonString(jsonMsg, "Popup"));
								// If several type-12 entries arrive, the last one's text is what
								// gets committed.
								editor.putString("msgRegisterText", text);
							}
						}
					} else {
						Log.i(TAG, "message array is null");
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				} finally {
					editor.commit();
				}
				
				// retrieve event tracking settings for wizrocket
				try {
					// Follows the same pattern as the message section: a fresh editor is committed
					// in finally. If several matching entries exist, the last one's value wins.
					editor = sharedPref.edit();
					JSONArray arrJson = jsonRes.getJSONArray("event");
					if (arrJson != null) {
						for (int i = 0; i < arrJson.length(); i++) {
							JSONObject jsonEvent = arrJson.getJSONObject(i);
							// The Display value is compared ignoring case.
							if ("wizrocket".equalsIgnoreCase(Util.getJsonString(jsonEvent, "Display"))) {
								editor.putBoolean("isEventTrackingWizrocket", Util.getBoolFromStr(Util.getJsonString(jsonEvent, "Value")));								
							}
						}
					} else {
						Log.e(TAG, "event array is null");
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				} finally {
					editor.commit();
				}				
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		Log.i(TAG, "Program data list size: " + arrProgData.size());
		return arrProgData;
	}

	/**
	 * Returns null for a null input or when construction throws, and the caller then skips the
	 * entry.
	 */
	private static Program getProgScheduleFromJson(JSONObject jsonProg) {
		Program prog = null;
		if (jsonProg != null) {
			try {
				prog = new Program(
						Util.getValidString(Util.getJsonString(jsonProg, "ProId")),
						Util.getValidString(Util.getJsonString(jsonProg, "ScheduleId")),
						Util.getValidString(Util.getJsonString(jsonProg, "StartTime")),
						Util.getValidString(Util.getJsonString(jsonProg, "EndTime")),
						Util.getDisplayString(Util.getJsonString(jsonProg, "Description")),
						Util.getValidString(Util.getJsonString(jsonProg, "Image")));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return prog;
	}

	/**
	 * Arguments are positional and must stay in the Program constructor's order. Numbers go
	 * through parseInt or parseLong, flags through getBoolFromStr and shown text through
	 * getDisplayString, while QuizId and RoomId are passed unfiltered. A null input or an
	 * exception returns null.
	 */
	private static Program getProgFromJson(JSONObject jsonProg) {
		Program prog = null;
		if (jsonProg != null) {
			try {
				prog = new Program(
						Util.getValidString(Util.getJsonString(jsonProg, "ProId")),
						Util.getValidString(Util.getJsonString(jsonProg, "ScheduleId")),
						Util.parseInt(Util.getJsonString(jsonProg, "Type")),
						Util.getDisplayString(Util.getJsonString(jsonProg, "Header")),
						Util.getDisplayString(Util.getJsonString(jsonProg, "Name")),
						Util.getValidString(Util.getJsonString(jsonProg, "Image")),
						Util.getValidString(Util.getJsonString(jsonProg, "BackgroundImage")),
						Util.getValidString(Util.getJsonString(jsonProg, "StartTime")),
						Util.getValidString(Util.getJsonString(jsonProg, "EndTime")),
						Util.getValidString(Util.getJsonString(jsonProg, "ChatStartTime")),
						Util.getValidString(Util.getJsonString(jsonProg, "ChatEndTime")), Util.getValidString(Util.getJsonString(jsonProg, "Duration")),
						"",
						Util.getDisplayString(Util.getJsonString(jsonProg, "ChannelName")),
						Util.getValidString(Util.getJsonString(jsonProg, "ChannelImage")),
						Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsParticipant")),
						Util.parseLong(Util.getJsonString(jsonProg, "FollowCount")),
						Util.getJsonString(jsonProg, "QuizId"),
                        Util.getDisplayString(Util.getJsonString(jsonProg, "TwitterHash")),
                        Util.getJsonString(jsonProg, "RoomId"),
                        Util.getDisplayString(Util.getJsonString(jsonProg, "PartnerImage")),
                        "",
                        Util.getValidString(Util.getJsonString(jsonProg, "ParentId")),
                        Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsTimer")),
                        Util.getDisplayString(Util.getJsonString(jsonProg, "CatName")),
                        Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsActive")));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return prog;
	}

	/**
	 * The token falls back from the user token to the dummy token, then to "-1". The call counts
	 * as successful only when the response's "message" starts with "1". Example: "1 followed"
	 * returns true, and "0 failed" returns false.
	 */
	public static boolean setParticipation(Context context, String scheduleId,
			String isFollow) {
		boolean isSuccess = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
				// if any of the token is available then pass otherwise to -1
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setProgramFollower/" + userToken
					+ "/" + scheduleId + "/" + isFollow;
			Log.e(TAG, "Submit Participation URL: " + ChatRoomApi.maskToken(url, userToken));
			String strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Submit Participation Response: " + strResponse);
			// A response that is not a JSON object throws here and is caught, so the result stays
			// false.
			JSONObject jsonRes = new JSONObject(strResponse);
			if (jsonRes != null) {
				String strMsg = Util.getJsonString(jsonRes, "message");
				if (!Util.isEmptyString(strMsg)
						&& "1"
								.equalsIgnoreCase(strMsg.substring(0, 1))) {
					isSuccess = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return isSuccess;
	}

	// get all followers of the current program
	public static ArrayList<Follower> getFollowersByProgram(Context context,
			String progId, long offset, int pageSize) {
		ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
			String url = "https://api.example/v1/api/programs/getFollowers/"
					+ userToken + "/" + "29" + "/"
					+ progId + "/" + offset + "/" + pageSize;
			Log.e(TAG, "Get FollowersByProgram URL: " + ChatRoomApi.maskToken(url, userToken));
			String strResponse = Util.getResponse(context, url);
			Log.e(TAG, "Get FollowersByProgram Response: " + strResponse);
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonRes = new JSONObject(strResponse);
				if (jsonRes != null) {
					try {
						// A missing "data" array throws into the inner catch. Followers added
						// before a failing entry are kept.
						JSONArray jsonArrFollowers = jsonRes.getJSONArray("data");
						if (jsonArrFollowers.length() > 0) {
							for (int i = 0; i < jsonArrFollowers.length(); i++) {
								JSONObject jsonFollower = jsonArrFollowers.getJSONObject(i);
								Follower follower = new Follower();
								follower.setUserName(Util.getDisplayString(
										Util.getJsonString(jsonFollower, "Name")));
								follower.setImage(Util.getJsonString(jsonFollower,
										"Image"));
								follower.setUserToken(Util.getJsonString(jsonFollower,
										"TokenNumber"));
								arrFollowers.add(follower);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrFollowers;
	}
}
