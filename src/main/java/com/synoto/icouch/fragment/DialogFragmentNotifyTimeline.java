/*
 * Shows one timeline feed in a full-screen popup dialog, lets the user like, reply to, rate, share
 * or answer a quiz on it, and reports what happened to the server. newInstance stores the feed and
 * header in the arguments, onCreate reads them back, and onCreateView wraps the feed in a one-item
 * list behind TimelineFeedAdapter, which calls back into this class through TimelineActivities.
 * Each callback updates the in-memory feed, refreshes the adapter and sends a Volley GET request
 * whose response is mostly only logged. The flag isActionTaken is shared between the action
 * callbacks and onDestroy: onDestroy reads it to decide whether to send the "closed without any
 * action" tracking event. A bottom ad banner is chosen from shared preferences and follows the
 * fragment's resume and pause.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.TimelineFeedAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.interfaces.TimelineActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.garnenex.app.LikesPage;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TimelineActivities so the adapter's row buttons and the replies dialog call back
 * here, and AdBannerActivities for the banner setup and lifecycle.
 */
public final class DialogFragmentNotifyTimeline extends DialogFragment implements View.OnClickListener,
		TimelineActivities, AdBannerActivities {
	/**
	 * Set in onCreateView and used by most callbacks, so it stays null until the view has been
	 * created.
	 */
	public FragmentActivity activity;
	private static final String TAG = "DialogFragmentNotifyTimeline::";

	private static final String INTENT_EXTRA_HEADER = "header";

	/**
	 * Chooser title used by shareFeed; loaded in onCreateView.
	 */
	private String titleShare;
	private Typeface typeface;
	/**
	 * Shown as the popup heading only when non-empty; otherwise the header view is hidden.
	 */
	private String header = "";
	/**
	 * Becomes true when a quiz answer, rating or feedback is submitted; onDestroy sends the
	 * close-tracking event only while it is still false.
	 */
	private boolean isActionTaken = false;

	/**
	 * The feed the popup shows; it is the only item placed in arrFeeds.
	 */
	private TimelineFeed timelineFeed;

	/**
	 * Static, so it holds whatever the most recent onCreateView assigned, across all instances;
	 * the ad, tracking and request-header code all read it.
	 */
	private static SharedPreferences sharedPref;
	/**
	 * Backing list of the adapter; lookups by feed id in this class scan it, and it holds just the
	 * shown feed.
	 */
	private ArrayList<TimelineFeed> arrFeeds = new ArrayList<>();
	private TimelineFeedAdapter adapterFeeds;
	private RelativeLayout rlContent;
	private ListView lvFeeds;
	private ProgressBar loader;
	private TextView txtNoData;
	/**
	 * Passed unchanged both to the adapter and to the replies dialog opened from showDialog.
	 */
	private int timelineListType = 5;
	/**
	 * Read once from the "bitlyUrl" preference in onCreateView and put in front of every link
	 * shared through shareFeed.
	 */
	private String bitlyLink = "";

	private AdtechBannerView adBannerAdTech = null;
	private RelativeLayout rlAdContainer = null;
	private PublisherAdView adViewPub;
	private boolean isAdLoaded = false;

	/**
	 * The feed and header travel in the arguments Bundle so the framework can rebuild the
	 * fragment; the key strings must match those in onCreate and onSaveInstanceState.
	 */
	public static DialogFragmentNotifyTimeline newInstance(TimelineFeed timelineFeed, String header) {
		DialogFragmentNotifyTimeline fragment = new DialogFragmentNotifyTimeline();
		Bundle args = new Bundle();
		args.putParcelable("com.garnenex.app.TimelineFeed", timelineFeed);
		args.putString(INTENT_EXTRA_HEADER, header);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		// Arguments are read first, and saved state then overrides each value it contains.
		Bundle b = getArguments();

		if (b != null) {
			timelineFeed = b.getParcelable("com.garnenex.app.TimelineFeed");
			header = b.getString(INTENT_EXTRA_HEADER);
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("com.garnenex.app.TimelineFeed")) {
				timelineFeed = savedInstanceState.getParcelable("com.garnenex.app.TimelineFeed");
			}
			if (savedInstanceState.containsKey(INTENT_EXTRA_HEADER)) {
				header = savedInstanceState.getString(INTENT_EXTRA_HEADER);
			}
		}
		// Drops the dialog title bar and uses the platform light theme as the dialog's base style.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = inflater.inflate(R.layout.dialog_notify_timeline_layout, container, false);
		// Any failure during setup is logged and the inflated view is still returned, possibly
		// only partly wired.
		try {
			activity = getActivity();
			// Touches outside the dialog are ignored, so the close button is the intended way out.
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.dialog_full_img_back)));

			typeface = CustomFont.get(activity);

			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);

			titleShare = activity.getResources().getString(R.string.title_share_dialog);
			bitlyLink = sharedPref.getString("bitlyUrl", "");

			ImageView imgShare = (ImageView) view.findViewById(R.id.img_popup_share);
			imgShare.setOnClickListener(this);

			ImageView imgClose = (ImageView) view.findViewById(R.id.img_popup_close);
			// Closing dismisses the dialog and also finishes the host activity, so the popup and
			// its screen leave together.
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						getDialog().dismiss();
						activity.finish();
					} catch (Exception e) {
						Log.e(TAG, e);
					} catch (Error e) {
						Log.e(TAG, e);
					}

				}
			});


			loader = (ProgressBar) view.findViewById(R.id.loader);

			TextView txtHeader = (TextView) view.findViewById(R.id.txt_notification_header);
			txtHeader.setTypeface(typeface);
			// An empty header hides the heading view entirely instead of leaving a blank line.
			if (!Util.isEmptyString(header)) {
				txtHeader.setVisibility(View.VISIBLE);
				txtHeader.setText(header);
			} else {
				txtHeader.setVisibility(View.GONE);
			}

			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);

			// A retained popup keeps its list when its view is made again
			if (arrFeeds.isEmpty()) {
				arrFeeds.add(timelineFeed);
			}

			rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
			lvFeeds = (ListView) view.findViewById(R.id.lv_timeline_feeds);

			// The fragment passes itself as the callback target, so like, reply, quiz and share
			// taps in the row come back to the TimelineActivities methods below.
			adapterFeeds = new TimelineFeedAdapter(getActivity(), this, arrFeeds, timelineListType, 0, false);
			lvFeeds.setAdapter(adapterFeeds);

			// The container must be looked up before checkAndShowAdBanner, which places the banner
			// into it and toggles its visibility.
			rlAdContainer = (RelativeLayout) view.findViewById(R.id.rl_admob_container_notify_timeline);
			checkAndShowAdBanner(activity, sharedPref);

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		try {
			// Retaining the instance keeps arrFeeds, isActionTaken and the ad views across a
			// configuration change instead of rebuilding them.
			setRetainInstance(true);
			// Popup shown, once: not again when a rotation brings the retained popup back
			if (savedInstanceState == null) {
				registerTrackingEvent(54, timelineFeed.getId());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onDestroyView() {
		// The retained popup outlives its view on rotation: the old view's dialog must not dismiss it
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
		try {
			outState.putParcelable("com.garnenex.app.TimelineFeed", timelineFeed);
			outState.putString(INTENT_EXTRA_HEADER, header);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the share image uses this listener; the close image has its own anonymous
			// listener.
			switch (v.getId()) {
				case R.id.img_popup_share:
					FlurryAgent.logEvent("SharePopup Click");
					// The preference is read again at click time and falls back to the app URL
					// string resource when empty.
					String strLink = sharedPref.getString("bitlyUrl", "");
					if (Util.isEmptyString(strLink)) {
						strLink = getResources().getString(R.string.appUrl);
					}

					Intent intent = Util.getShareIntent(activity, 2, strLink, "");
					// The share chooser opens only when Util.getShareIntent returns an intent.
					if (intent != null) {
						activity.startActivity(Intent.createChooser(intent,
								getResources().getString(R.string.title_share_dialog)));
					}
					break;

				default:
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adViewPub != null) {
				adViewPub.resume();
			}
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		// The AdMob view is paused before the fragment pauses, and the AdTech banner is stopped
		// after.
		try {
			if (adViewPub != null) {
				adViewPub.pause();
			}
			super.onPause();
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// 1: AdMob, 2: AdTech
				if (1 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {
					initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPopupAdBannerId", ""));
				} else if (2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {
					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPopupAdBannerId", ""));
				}
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Builds and configures the AdTech view and places it in the container without loading it;
	 * startAdTechBanner loads it on resume, and the callback shows the container on success and
	 * hides it on failure.
	 */
	@Override
	public void initAdTechBanner(Activity activity, final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			adBannerAdTech = new AdtechBannerView(activity);
			AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(
					com.adtech.mobilesdk.R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(config);

			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {

				@Override
				public void onAdSuspend() {
				}

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						showAdBanner(rlContainer);
						isAdLoaded = true;
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdResume() {
				}

				@Override
				public void onAdLeave() {
				}

				@Override
				public void onAdFailure(ErrorCause errorCause) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + errorCause.toString());
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			// Clearing the container first keeps a repeated call from stacking two banners.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)
					&& 2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.load();
				} else {
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner is loaded");
			} else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)
					&& 2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.stop();
				} else {
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner stopped");
			} else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {
		try {
			Log.e(TAG, "initAdMobBanner called");
			// A banner left from an earlier call is destroyed before it is replaced, so its
			// resources are released.
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					Log.e(TAG, "onAdLoaded");
					showAdBanner(rlContainer);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					Log.e(TAG, "onAdFailedToLoad");

					// The error codes are only logged; every failure code, listed or not, hides
					// the container below.
					if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL) {
						Log.e(TAG, "error code: no fill");
					}

					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					Log.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed() {
					Log.e(TAG, "onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					Log.e(TAG, "onAdLeftApplication");
				}
			});

			adViewPub.loadAd(adRequest);

			// The view is added after the request is sent; whether the container is visible is
			// decided by the listener callbacks.
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);

		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "showAdBanner called");
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "hideAdBanner called");
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends a popup tracking event as a GET path token/notifyId/eventType, e.g. token "t1", notify
	 * id "abc" and event 54 give a path ending "/t1/abc/54". The token falls back from the user
	 * token to the dummy token and then to "-1". The request is queued without the
	 * "rTagTimelineActivities" tag, so the cancel in onDestroy doesn't drop the close event queued
	 * just before it.
	 */
	private void registerTrackingEvent(final int eventType, String notifyId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			String url = "https://api.example/v1/api/activity/setUserActivity/" + userToken + "/" + notifyId
					+ "/" + eventType;
			// No query parameters are added; the builder only turns the string back into a URL.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Popup Tracking Event: " + eventType + "- " + notifyId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Popup Tracking Event Response: " + eventType + "- "
										+ jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Popup Tracking Event Error: " + eventType + "- " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The AdMob view is destroyed here, not in onDestroyView, because the retained
			// fragment keeps it across view rebuilds.
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			if (!isActionTaken) {
				// Popup closed without any action
				registerTrackingEvent(56, timelineFeed.getId());
				FlurryAgent.logEvent("Track Popup Timeline Closed");
			} else {
				Log.e(TAG, "Action taken");
			}

			// Cancels only requests queued with this tag, the quiz fetch, quiz submit and quiz
			// results calls, so none of their callbacks run after the popup is gone; the like,
			// reply, rating and tracking requests are queued untagged and are not cancelled.
			AppContext.getInstance().cancelPendingRequests("rTagTimelineActivities");
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void setLike(String feedId, boolean isLike) {
		try {
			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				startActivity(intent);
			} else {
				// Nothing happens when the list view has not been created yet.
				if (lvFeeds != null) {
					TimelineFeed timelineFeed = getTimelineFeedById(feedId);
					setLikeVolley(timelineFeed.getId(), isLike);
					long count = timelineFeed.getLikes();
					timelineFeed.setLike(isLike);
					if (isLike) {
						timelineFeed.setLikes(count + 1);
					} else if (count > 0) {
						timelineFeed.setLikes(count - 1);
					}
					adapterFeeds.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void showDialog(String feedId, String header, int feedType, int feedActivityType, String progName, String progId) {
		Log.e(TAG, "header: " + header);
		try {
			String dialogTag = "dialogTagTimelineReplies";
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
				Log.e(TAG, "removed: " + dialogTag);
			}
			// Putting the transaction on the back stack lets Back close the replies dialog and
			// return to this popup.
			ft.addToBackStack(null);

			// Create and show the dialog.
			DialogFragment newFragment = DialogFragmentTimelineFeedReplies.newInstance(this, feedId, header, timelineListType,
					feedType,feedActivityType, progName, progId);
			newFragment.show(ft, dialogTag);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void shareFeed(int type, String strShare, String strLink) {
		try {
			if (!Util.isEmptyString(strLink)) {
				strLink = bitlyLink + " " + strLink;
			} else {
				strLink = bitlyLink;
			}

			if (type == 1) {
				FlurryAgent.logEvent("Timeline Feed Share Text Click");
			} else if (type == 2) {
				FlurryAgent.logEvent("Timeline Feed Share Image Click");
			} else if (type == 3) {
				FlurryAgent.logEvent("Timeline Feed Share Video Click");
			} else if (type == 4) {
				FlurryAgent.logEvent("Timeline Feed Share Link Click");
			} else if (type == 5) {
				FlurryAgent.logEvent("Timeline Feed Share Ad Click");
			}

			// HTML is stripped from the share text before it goes into the intent.
			Intent intent = Util.getShareIntentFeeds(Util.getNoHTMLString(strShare), strLink);
			if (intent != null) {
				startActivity(Intent.createChooser(intent, titleShare));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void getLikedByList(String feedId) {
		try {
			Intent intent = new Intent(activity, LikesPage.class);
			intent.putExtra("listType", 2);
			intent.putExtra("ProgId", "1527");
			intent.putExtra("ScheduleId", "26296");
			intent.putExtra("FeedId", feedId);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void setReplyCount(String feedId, long count) {
		try {
			Log.e(TAG, "setReplies: feedId: " + feedId + " , Replies: " + count);
			if (lvFeeds != null && arrFeeds != null) {
				TimelineFeed timelineFeed = TimelineApi.getTimelineFeedById(arrFeeds, feedId);
				if (timelineFeed != null) {
					timelineFeed.setReplies(count);
					adapterFeeds.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public long getReplyCount(String feedId) {
		try {
			Log.e(TAG, "getReplies: feedId: " + feedId);
			if (lvFeeds != null && arrFeeds != null) {
				TimelineFeed timelineFeed = TimelineApi.getTimelineFeedById(arrFeeds, feedId);
				if (timelineFeed != null) {
					return timelineFeed.getReplies();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return 0;
	}

	@Override
	public void getQuizById(String feedId, String quizId) {
		Log.i(TAG, "Submit Answer called");
		try {
			getQuizVolley(feedId, quizId);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void submitQuizAnswer(Quiz quiz, View btnSubmit, View pbResult) {
		Log.i(TAG, "Submit Answer called");
		try {
			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				activity.startActivity(intent);
			} else {
				if (quiz != null && quiz.getAnswer() > 0) {
					submitQuizAnswerVolley(quiz.getScheduleId(), quiz.getId(), quiz.getAnswer());
					Log.i(TAG, "Answer submitted: " + quiz.getAnswer());
					quiz.setSubmit(true);

					if (btnSubmit != null) {
						btnSubmit.setVisibility(View.GONE);
					}
					if (pbResult != null) {
						pbResult.setVisibility(View.VISIBLE);
					}
					// Marks the popup as acted on so onDestroy skips the close event, and sends
					// the action event (55) right away.
					isActionTaken = true;
					// Action taken on popup
					registerTrackingEvent(55, timelineFeed.getId());
				} else {
					Util.showToast(activity, "Plz. select an option to submit");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void showResults(Quiz quiz) {
		if (quiz != null) {
			try {
				getQuizResultsVolley(quiz);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	@Override
	public void submitRating(String feedId, int ratingVal) {
		try {
			submitRatingTimeline(feedId, ratingVal);
			isActionTaken = true;
			registerTrackingEvent(55, timelineFeed.getId());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void submitFeedback(String feedId, String strFeedback) {
		try {
			if (Util.isUserBlock(activity)) {
				Util.showUserBlockMessage(activity, "", "", true);
			} else if (InternetConnectivity.isInternetConnected(activity)) {
				TimelineReply reply = new TimelineReply(feedId, strFeedback);
				reply.setUserName(sharedPref.getString("user_name", ""));
				reply.setUserImage(sharedPref.getString("user_image", ""));

				try {
					Date dt = new Date();
					// Twelve-hour time with an AM/PM marker in the default locale, e.g. 15:07
					// formats as "03:07 PM" under an English locale.
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
					String time = sdf.format(dt);
					reply.setTime(time);
				} catch (Exception e) {
					Log.e(TAG, e);
				}

				// Update replies in the timeline list
				TimelineFeed timelineFeed = getTimelineFeedById(feedId);
				if (timelineFeed != null) {
					// The reply count goes up by one before the server confirms, and the feedback
					// flag marks the feed as answered for the adapter.
					timelineFeed.setReplies(timelineFeed.getReplies() + 1);
					timelineFeed.setFeedbackSubmit(true);
					adapterFeeds.notifyDataSetChanged();
				}

				// Send reply to server
				addReplyTimeline(reply);
				isActionTaken = true;
				// Here timelineFeed is the local found by feedId, which hides the field; since
				// arrFeeds holds only the shown feed, the id is the same.
				registerTrackingEvent(55, timelineFeed.getId());
			}else {
				Util.showNoInternetDialog(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean isFollowProgram(String progId) {
		return false;
	}

	@Override
	public void setFollowProgram(String progId, boolean isFollow, boolean isShowNotification) {

	}

	@Override
	public void openProgPage(String progId) {
		try {
			Intent intent = new Intent(activity, ProgHome.class);
			intent.putExtra("ProgId", progId);
			intent.putExtra("isLoadProg", true);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public TimelineFeed getTimelineFeedById(String feedId) {
		try {
			if (arrFeeds != null) {
				for (TimelineFeed feed : arrFeeds) {
					if (feedId.equals(feed.getId())) {
						return feed;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	@Override
	public void getUserActivityDetails(TimelineFeed timelineFeed) {

	}

	/**
	 * Sends the like state as the last path segment through Util.getStrFromBool; the response is
	 * only logged, and the request is untagged, so it survives the cancel in onDestroy.
	 */
	private void setLikeVolley(String feedId, boolean isLike) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setFeedLike/" + userToken + "/" + feedId
					+ "/" + Util.getStrFromBool(isLike);
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Like Timeline Feed: " + feedId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Like Timeline Feed Response: " + jsonRes.toString());

							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Like Timeline Feed Response Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Tagged with "rTagTimelineActivities", so onDestroy cancels it if it is still pending; feedId
	 * is final so the response listener can find the feed to update.
	 */
	private void getQuizVolley(final String feedId, String quizId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/quiz/getQuiz/" + userToken + "/" + quizId;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Get Quiz: " + quizId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Quiz Response: " + jsonRes.toString());

								// A response without a "data" array throws inside the listener's
								// try and is logged; only the first element of the array is used.
								JSONArray jsonArrQuizzes = jsonRes.getJSONArray("data");
								if (jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
									JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
									Quiz quizLocal = ChatRoomApi.getQuizFromJson(jsonQuiz);
									if (quizLocal != null) {
										TimelineFeed timelineFeed = getTimelineFeedById(feedId);
										if (timelineFeed != null) {
											timelineFeed.setQuiz(quizLocal);
											adapterFeeds.notifyDataSetChanged();
										}
									}
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Quiz Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineActivities");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * An empty schedule id is sent as "-1", e.g. schedule "", quiz "q9" and answer 2 give a path
	 * ending "/-1/q9/2". The response is parsed only to decide whether to redraw; the parsed quiz
	 * is then discarded.
	 */
	private void submitQuizAnswerVolley(String scheduleId, String quizId, int ansId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setQuizAnswer/" + userToken + "/"
					+ (Util.isEmptyString(scheduleId) ? "-1" : scheduleId) + "/" + quizId + "/" + ansId;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Submit Timeline Quiz: " + quizId + "/" + ansId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Submit Timeline Quiz Response: " + jsonRes.toString());

								boolean isSuccess = false;
								JSONArray jsonArrQuizzes = jsonRes.getJSONArray("data");
								if (jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
									JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
									Quiz quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
									if (quiz != null) {
										isSuccess = true;
									}
								}

								if (isSuccess) {
									adapterFeeds.notifyDataSetChanged();
								}

							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Submit Timeline Quiz Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineActivities");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Fetches results and writes them into the caller's Quiz object, which the adapter draws.
	 * Option vote counts come from the result's option fields parsed as ints, and the correct
	 * answer and submit count are copied too, but only when the quiz has an answer above 0 and is
	 * marked submitted. The adapter is redrawn either way once parsing succeeds.
	 */
	private void getQuizResultsVolley(final Quiz quiz) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/quiz/getQuizResult/" + userToken + "/" + quiz.getId();
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Get Timeline Quiz Result: " + quiz.getId());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Timeline Quiz Result Response: " + jsonRes.toString());

								// An empty or missing "data" array throws here, so the listener
								// logs it and skips the redraw.
								JSONObject jsonQuiz = jsonRes.getJSONArray("data").getJSONObject(0);
								Quiz quizResult = ChatRoomApi.getQuizFromJson(jsonQuiz);
								if (quiz != null && quiz.getAnswer() > 0 && quiz.isSubmit()) {
									quiz.setVotes(Util.parseInt(quizResult.getOpt1()), Util.parseInt(quizResult.getOpt2()),
											Util.parseInt(quizResult.getOpt3()), Util.parseInt(quizResult.getOpt4()));
									quiz.setTxtAnswer(quizResult.getOpt1());
									Log.e(TAG, quiz.getId() + "- Correct correct answer: ");
									quiz.setCorrectAnswer(quizResult.getAnswer());
									quiz.setSubmitCount(quizResult.getSubmitCount());
								}

								adapterFeeds.notifyDataSetChanged();
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Timeline Quiz Result Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineActivities");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The reply text is URL-encoded into the last path segment; the local count was already raised
	 * in submitFeedback, and the response is only logged.
	 */
	private void addReplyTimeline(TimelineReply reply) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setFeedReply/" + userToken + "/" + reply.getFeedId()
					+ "/" + Util.getURLEncodedString(reply.getMessage());
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Add Feedback Timeline Feed: " + reply.getFeedId());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Add Feedback Timeline Feed Response: " + jsonRes.toString());

							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Add Feedback Timeline Feed Response Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * On success the server's "rating" value is stored on the feed through setLinkTitle, which the
	 * adapter then shows; an empty value leaves the feed unchanged, though the list is redrawn
	 * either way.
	 */
	private void submitRatingTimeline(final String feedId, int ratingVal) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setFeedRating/" + userToken + "/" + feedId + "/" + ratingVal;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Submit Rating Timeline Feed: " + feedId + "/" + ratingVal);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Submit Rating Timeline Feed Response: " + jsonRes.toString());

								String ratingResult = Util.getJsonString(jsonRes.getJSONObject("data"), "rating");
								if (!Util.isEmptyString(ratingResult)) {
									TimelineFeed timelineFeed = getTimelineFeedById(feedId);
									if (timelineFeed != null) {
										timelineFeed.setLinkTitle(ratingResult);
									}
								}

								adapterFeeds.notifyDataSetChanged();

							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Submit Rating Timeline Feed Response Error: " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
