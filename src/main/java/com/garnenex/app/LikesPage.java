/*
 * Shows who liked a post, using one Volley GET made when the screen is created, and ends with
 * either the list or a "no likes" text. The endpoint is chosen by listType and built from a user
 * token and the feed id. The token is the signed-in one, else a dummy token, else "-1". The
 * request sends the stored access token as a header. The reply goes through the chat or the
 * timeline parser, matching the endpoint, and replaces the adapter's list.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.LikesAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Who liked a post: a chat message (extra listType 1) or a timeline post (listType 2), given by
 * the extra FeedId.
 */
public class LikesPage extends TrackedActionBarActivity {
	private static final String TAG = "LikesPage::";

	private static final int LIST_TYPE_CHAT = 1;

	/**
	 * Any value other than 1 selects the timeline endpoint and parser.
	 */
	private int listType = LIST_TYPE_CHAT;
	private String feedId = "";
	private ArrayList<Follower> arrLikes = new ArrayList<Follower>();
	private LikesAdapter adapterLikes;
	private ListView lvLikes;
	private ProgressBar progressLikes;
	private TextView txtNoLikes;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.likes_page);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				listType = extras.getInt("listType", LIST_TYPE_CHAT);
				feedId = extras.getString("FeedId");
			}
			sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_likes));

			lvLikes = (ListView) findViewById(R.id.lv_likes);
			progressLikes = (ProgressBar) findViewById(R.id.progress_likes);
			txtNoLikes = (TextView) findViewById(R.id.txt_no_likes);
			txtNoLikes.setTypeface(CustomFont.get(this));

			int imgWidthUser = Util.getElementWidth(Util.getScreenWidth(this),
					Constants.IMAGE_WIDTH_CHAT_USER);
			adapterLikes = new LikesAdapter(this, arrLikes, imgWidthUser);
			lvLikes.setAdapter(adapterLikes);

			getLikesFromServer();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void getLikesFromServer() {
		// Offline: no request is made and the empty state shows at once.
		if (!InternetConnectivity.isInternetConnected(this)) {
			Util.showToastNoInternet(this);
			showNoLikes();
			return;
		}
		// Fallback chain for the path token: signed-in token, then dummy token, then "-1".
		String userToken = Util.getUserTokenNew(this);
		if (Util.isEmptyString(userToken)) {
			userToken = Util.getUserDummyTokenNew(this);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
		}
		String url;
		if (listType == LIST_TYPE_CHAT) {
			url = "https://chatapi.example/v1/api/chats/getChatLikes/" + userToken + "/" + feedId;
		} else {
			url = "https://feeds.example/v1/api/timeline/getFeedLikes/" + userToken + "/" + feedId;
		}
		progressLikes.setVisibility(View.VISIBLE);
		Log.e(TAG, "Get Likes Url: " + url);
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonRes) {
						try {
							Log.e(TAG, "Get Likes Response: " + jsonRes.toString());
							ArrayList<Follower> arrLocal;
							if (listType == LIST_TYPE_CHAT) {
								arrLocal = ChatRoomApi.parseLikedByChatList(jsonRes);
							} else {
								arrLocal = TimelineApi.parseLikedByFeedList(jsonRes);
							}
							// Clear then add, so a response replaces the list instead of appending
							// to it.
							arrLikes.clear();
							arrLikes.addAll(arrLocal);
							adapterLikes.notifyDataSetChanged();
							if (arrLikes.size() > 0) {
								lvLikes.setVisibility(View.VISIBLE);
								txtNoLikes.setVisibility(View.GONE);
							} else {
								showNoLikes();
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						} finally {
							// Hides the spinner even when parsing throws; the list then stays as
							// it was.
							progressLikes.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Get Likes Response Error: " + error.getMessage());
						progressLikes.setVisibility(View.GONE);
						showNoLikes();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// An empty value is sent when no access token is stored.
				headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
				return headers;
			}
		};
		// Runs on the app's shared Volley queue; the listeners above are called on the main
		// thread, so they can touch views.
		AppContext.getInstance().addToRequestQueue(jsonObjRequest);
	}

	/**
	 * One empty state for offline, request error and zero likers.
	 */
	private void showNoLikes() {
		lvLikes.setVisibility(View.GONE);
		txtNoLikes.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Likes Page");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
