/*
 * Turns server JSON into BannerContent and AdUnit beans. The two public parse methods take a whole
 * response and pass each banner object to getBannerContentFromJson. That method reads every field
 * through Util.getJsonString and converts some of them to int or boolean. Parse errors are logged
 * rather than thrown, so callers get null or a partial list.
 */
package com.synoto.icouch.api;

import com.synoto.icouch.bean.AdUnit;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerContentApi {

	private static final String TAG = "BannerContentApi::";

	/**
	 * Reads the "banners" array of a whole response (store list, timelines). Returns null when the
	 * response has none.
	 */
	public static ArrayList<BannerContent> parseBannerContentList(JSONObject jsonRes) {
		// Null tells the caller the key was absent; a present but empty array gives an empty list.
		ArrayList<BannerContent> arrBanners = null;
		if (jsonRes != null) {
			try {
				// optJSONArray returns null when the key is missing or isn't an array, without
				// throwing.
				JSONArray arrJson = jsonRes.optJSONArray("banners");
				if (arrJson != null) {
					arrBanners = new ArrayList<BannerContent>();
					for (int i = 0; i < arrJson.length(); i++) {
						// getJSONObject throws on an element that isn't an object; the catch below
						// then returns the banners already added.
						BannerContent banner = getBannerContentFromJson(arrJson.getJSONObject(i));
						if (banner != null) {
							arrBanners.add(banner);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return arrBanners;
	}

	/**
	 * Reads the "banner" object of a whole response (chats, leaderboard). Returns null when the
	 * response has none.
	 */
	public static BannerContent parseBannerContentData(JSONObject jsonRes) {
		BannerContent banner = null;
		if (jsonRes != null) {
			try {
				// A missing "banner" key gives null from optJSONObject, and so a null banner.
				banner = getBannerContentFromJson(jsonRes.optJSONObject("banner"));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return banner;
	}

	private static BannerContent getBannerContentFromJson(JSONObject jsonBanner) {
		BannerContent banner = null;
		if (jsonBanner != null) {
			// Text fields pass through getDisplayString; ids, images and action values stay raw;
			// action types and PosBanner2 are parsed to int. Arguments must keep the constructor's
			// order.
			banner = new BannerContent(Util.getJsonString(jsonBanner, "BannerId"),
					Util.getJsonString(jsonBanner, "ProId"),
					Util.getDisplayString(Util.getJsonString(jsonBanner, "Text1")),
					Util.getJsonString(jsonBanner, "Image1"),
					Util.parseInt(Util.getJsonString(jsonBanner, "ActionType1")),
					Util.getJsonString(jsonBanner, "ActionVal1"),
					Util.getDisplayString(Util.getJsonString(jsonBanner, "Text2")),
					Util.getJsonString(jsonBanner, "Image2"),
					Util.parseInt(Util.getJsonString(jsonBanner, "ActionType2")),
					Util.getJsonString(jsonBanner, "ActionVal2"),
					Util.getDisplayString(Util.getJsonString(jsonBanner, "PageTitle")),
					Util.getDisplayString(Util.getJsonString(jsonBanner, "PageText1")),
					Util.getJsonString(jsonBanner, "PageImage1"),
					Util.getBoolFromStr(Util.getJsonString(jsonBanner, "IsBottomFeedStrip")),
					Util.parseInt(Util.getJsonString(jsonBanner, "PosBanner2")));
		}
		return banner;
	}

	/**
	 * Reads the store's "adunit" object. Returns null for a null object.
	 */
	public static AdUnit getAdUnitFromJson(JSONObject jsonAdUnit) {
		AdUnit adUnit = null;
		if (jsonAdUnit != null) {
			// Arguments follow the constructor's order: start index, type, repeat flag, repeat
			// interval and unit id.
			adUnit = new AdUnit(Util.parseInt(Util.getJsonString(jsonAdUnit, "StartIndex")),
					Util.parseInt(Util.getJsonString(jsonAdUnit, "Type")),
					Util.getBoolFromStr(Util.getJsonString(jsonAdUnit, "IsRepeat")),
					Util.parseInt(Util.getJsonString(jsonAdUnit, "RepeatAfter")),
					Util.getJsonString(jsonAdUnit, "UnitId"));
		}
		return adUnit;
	}
}
