/*
 * Converts timeline JSON replies into the app's beans: feed lists, a single feed, reply items, the
 * users who liked a feed and filter options, plus a lookup of a feed by id in an already parsed
 * list. The list parsers read the "data" array and never return null. Their list stays empty on
 * null input, and when a JSONException is thrown partway it keeps the items already added.
 * parseGetTimelineFeeds hands each element to getTimelineFeedFromJson, which splits combined
 * fields at the "#$URL:" marker and treats feed type 5 as an ad. All methods are static and share
 * no state.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.FilterTimeline;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineApi {
	private static final String TAG = "TimelineApi::";

	/**
	 * Builds a reply with an empty string as its first constructor argument and the remaining
	 * fields copied from json. Null input or any exception gives null.
	 */
	public static TimelineReply getTimelineReplyFromJson(JSONObject json) {
		TimelineReply reply = null;
		if(json != null) {
			try {
				reply = new TimelineReply("",
					Util.getJsonString(json, "FeedId"), Util.getJsonString(json, "TokenNumber"),
					Util.getDisplayString(Util.getJsonString(json, "Name")),
					Util.getJsonString(json, "Image"),
					Util.getDisplayString(Util.getJsonString(json, "Message")), Util.getJsonString(json, "DateTime"));
			}
			catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return reply;
	}

    /**
     * Does a linear scan and returns the first feed whose id matches feedId ignoring case, so
     * "AB12" matches "ab12". A null list, an empty id or no match returns null.
     */
    public static TimelineFeed getTimelineFeedById(List<TimelineFeed> arrFeeds, String feedId) {
        if(arrFeeds != null && !Util.isEmptyString(feedId)) {
        	for(TimelineFeed feed : arrFeeds) {
				if(feedId.equalsIgnoreCase(feed.getId())) {
					return feed;
				}
        	}
        }
        return null;
    }

	public static ArrayList<Follower> parseLikedByFeedList(JSONObject jsonRes) {
		ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
		if(jsonRes != null) {
			try {
				Follower follower;
                // parse the Json array of follower data
        		JSONArray jsonArr = jsonRes.getJSONArray("data");
            	if (jsonArr != null && jsonArr.length() > 0) {
            		follower = new Follower();
            		JSONObject jsonFollower;
            		for (int i = 0; i < jsonArr.length(); i++) {
            			jsonFollower = jsonArr.getJSONObject(i);
            			follower = new Follower();
            			follower.setUserName(Util.getDisplayString(Util.getJsonString(jsonFollower, "Name")));
            			// The image name is the token plus ".jpg", so token "u42" gives "u42.jpg".
            			follower.setImage(Util.getJsonString(jsonFollower, "TokenNumber") + ".jpg");
            			follower.setUserToken(Util.getJsonString(jsonFollower, "TokenNumber"));
						arrFollowers.add(follower);
            		}
            	}
			}
			catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		return arrFollowers;
	}

	public static ArrayList<FilterTimeline> parseTimelineFilters(JSONObject jsonRes) {
		ArrayList<FilterTimeline> arrFilterTimeline = new ArrayList<FilterTimeline>();
		if(jsonRes != null) {
			try {
				JSONObject json;
		    	FilterTimeline filter;
                // parse the Json array of filter data
        		JSONArray jsonArr = jsonRes.getJSONArray("data");
            	if (jsonArr != null && jsonArr.length() > 0) {
            		for (int i = 0; i < jsonArr.length(); i++) {
            			json = jsonArr.getJSONObject(i);
        				// Both the label and the value pass through getDisplayString.
        				filter = new FilterTimeline(Util.getDisplayString(Util.getJsonString(json, "DisplayMember")),
        					Util.getDisplayString(Util.getJsonString(json, "ValueMember")));
        				if(filter != null) {
        				    arrFilterTimeline.add(filter);
        				}
            		}
            	}
			}
			catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		Log.e(TAG, "Timeline Filters list size : " + arrFilterTimeline.size());
		return arrFilterTimeline;
	}

	@SuppressWarnings("deprecation")
	public static ArrayList<TimelineFeed> parseGetTimelineFeeds(JSONObject jsonRes) {
		ArrayList<TimelineFeed> arrFeedsLocal = new ArrayList<TimelineFeed>();
		if(jsonRes != null) {
			try {
                // parse the Json array of feed data
        		JSONArray jsonArr = jsonRes.getJSONArray("data");
            	if (jsonArr != null && jsonArr.length() > 0) {
            		TimelineFeed feed;
            		for (int i = 0; i < jsonArr.length(); i++) {
        				// parse Json object to create feed item
        				feed = getTimelineFeedFromJson(jsonArr.getJSONObject(i));
        				// check if feed is valid and add to the array list
        				if(feed != null) {
        					arrFeedsLocal.add(feed);
        				}
            		}
            	}
			}
			catch (JSONException e) {
				Log.e(TAG, e);
			}
		}
		Log.e(TAG, "Timeline Feeds list size : " + arrFeedsLocal.size());
		return arrFeedsLocal;
	}

    @SuppressWarnings("deprecation")
	public static TimelineFeed getTimelineFeedFromJson(JSONObject json) {
        TimelineFeed feed = null;
		try {
			if(json != null) {
				// read media data
        		String url = Util.getValidString(Util.getJsonString(json, "Url")), mediaSource = "",
					mediaThumb = "";
    			if(!Util.isEmptyString(url)) {
    				// Only the first marker splits the value, so "a.mp4#$URL:a.jpg" gives source
    				// "a.mp4" and thumbnail "a.jpg". Without a marker the whole url is the source
    				// and the thumbnail stays empty.
    				int index = url.indexOf("#$URL:");
    				if(index != -1) {
    					mediaSource = url.substring(0, index);
    					mediaThumb = url.substring(index + "#$URL:".length());
    				}
    				else {
    					mediaSource = url;
    				}
    			}
    			// read link data
    			String linkTitle = "", linkSubTitle = "";
    			// adType stays 0 for every feed type other than 5.
    			int adType = 0;
    			int feedType = Util.parseInt(Util.getJsonString(json, "FeedType"));
    			// fetch the header and description for the feed
        		String header = Util.getDisplayString(Util.getJsonString(json, "Header")),
    				desc = Util.getDisplayString(Util.getJsonString(json, "Description"));
        		// check if it is ad feed
        		if(feedType == 5) {
        			adType = Util.parseInt(header);
        			// check for link ads
        			if(adType == 3) {
            			// check if description has a url present
            			if(!Util.isEmptyString(desc)) {
            				int index = desc.indexOf("#$URL:");
            				if(index != -1) {
            					linkTitle = desc.substring(0, index);
            					linkSubTitle = desc.substring(index + "#$URL:".length());
            				}
            				else {
            					linkTitle = desc;
            				}
            			}
        				// reset the description to empty string
        				desc = "";
        			}
        		}
        		else {
        			// check if url is present in header
        			if(!Util.isEmptyString(header)) {
        				int index = header.indexOf("#$URL:");
        				if(index != -1) {
        					linkTitle = header.substring(0, index);
        					linkSubTitle = header.substring(index + "#$URL:".length());
        				}
        				else {
        					linkTitle = header;
        				}
        			}
        		}
				feed = new TimelineFeed(Util.getJsonString(json, "FeedId"), feedType,
					Util.parseInt(Util.getJsonString(json, "MediaType")),
					Util.getJsonString(json, "ProId"),
					Util.getDisplayString(Util.getJsonString(json, "ProName")),
					Util.getValidString(Util.getJsonString(json, "ProImage")),
					linkTitle, linkSubTitle, desc, mediaSource, mediaThumb,
					Util.getValidString(Util.getJsonString(json, "DateTime")),
					Util.parseLong(Util.getJsonString(json, "Likes")),
					Util.parseLong(Util.getJsonString(json, "ReplyCount")),
					Util.getBoolFromStr(Util.getJsonString(json, "IsLike")), adType);
			}
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
		return feed;
    }

    @SuppressWarnings("deprecation")
	public static TimelineFeed parseFeedWithUserActivities(JSONObject jsonArrMsg) {
        TimelineFeed timelineFeed = null;
        if (jsonArrMsg != null) {
            try {
                JSONObject jsonMsg = jsonArrMsg.getJSONArray("data").getJSONObject(0);
                // parse the message json object to get the feed object
                timelineFeed = new TimelineFeed();
                timelineFeed.setLike(Util.getBoolFromStr(Util.getJsonString(jsonMsg, "IsLike")));
                timelineFeed.setLikes(Util.parseLong(Util.getJsonString(jsonMsg, "Likes")));
                timelineFeed.setReplies(Util.parseLong(Util.getJsonString(jsonMsg, "ReplyCount")));
            }
            catch (Exception e) {
                Log.e(TAG, e);
            }
        }
        return timelineFeed;
    }
}
