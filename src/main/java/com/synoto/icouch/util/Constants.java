package com.synoto.icouch.util;

import java.util.ArrayList;

public class Constants {

	// Sent as a URL path segment in place of an empty value
	public static final String API_DEFAULT_VALUE_STRING = "NA";

	// Program ids dropped from the store list
	public static final ArrayList<String> ARR_SKIP_PROG_IDS = new ArrayList<String>();

	// Image widths in px at the 480 px design width (see Util.getElementWidth)
	public static final int IMAGE_WIDTH_CHAT_USER = 60;
	public static final int IMAGE_WIDTH_STICKER = 120;
	public static final int IMAGE_WIDTH_MEME = 300;
	public static final int IMAGE_WIDTH_FEED = 440;
	public static final int IMAGE_WIDTH_NOTIFICATION = 100;
	public static final int IMAGE_WIDTH_TIMELINE_FEED = 440;
	public static final int IMAGE_WIDTH_TIMELINE_USER = 60;

	// Program feeds filter: button 1 shows all feeds, button 2 the episodes
	public static final int FEEDS_FILTER_TYPE_ALL = 1;
	public static final int FEEDS_FILTER_TYPE_EPISODES = 2;
}
