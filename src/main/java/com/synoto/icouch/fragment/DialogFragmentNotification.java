/*
 * Shows one notification as a full-screen dialog without a title, with a layout chosen by the
 * notification type. Type 4 shows a button that opens the media path as a link, type 2 loads an
 * image from it, and type 3 shows a thumbnail with a play icon that starts a video screen. Any
 * other type, or any type with an empty media path, shows text only. newInstance puts the
 * notification in the arguments, and onCreate reads it back for the views and every tracking call.
 * A shown event is sent when the view is first built, an action event is sent through
 * triggerTrackPopupAction when a link, image or video is opened, and onDestroy sends a closed
 * event only if no action was recorded. A bottom ad banner is chosen from shared preferences in
 * onCreateView and is resumed, loaded, paused, stopped or destroyed from onResume, onPause and
 * onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.garnenex.app.AdTechVideoActivity;
import com.garnenex.app.R;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements AdBannerActivities, so the ad methods at the end follow that interface. It is also
 * the click listener, but only for the share icon.
 */
public final class DialogFragmentNotification extends DialogFragment implements OnClickListener, AdBannerActivities {
	private static final String TAG = "DialogFragmentNotification::";

	/**
	 * Assigned from getActivity in onCreateView; every click handler, intent and tracking call
	 * uses it, so they depend on onCreateView having run first.
	 */
	public Activity activity;
	/**
	 * Static, so every instance shares one handle; it is set in onCreateView and read by the share
	 * click, the tracking request headers and the ad methods called from onResume and onPause.
	 */
	private static SharedPreferences sharedPref;
	private AppNotification notification = null;
	/**
	 * Taken from the app-wide context; the null checks below skip image loading instead of
	 * failing.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface;
	private PublisherAdView adViewPub;
	private int screenWidth;
	private int imgWidth;
	/**
	 * Set by triggerTrackPopupAction and read in onDestroy: once true, no closed event is sent for
	 * this popup.
	 */
	private boolean isActionTaken = false;
	/**
	 * Query suffix added only to server-relative image paths, e.g. an imgWidth of 480 gives
	 * "?width=480"; it stays empty if onCreateView fails before setting it.
	 */
	private String reSize = "";
	private AdtechBannerView adBannerAdTech = null;
	private RelativeLayout rlAdContainer = null;
	/**
	 * Set true when either ad network reports a loaded ad and false when AdMob reports a failure.
	 */
	private boolean isAdLoaded = false;

	/**
	 * Create a new instance of the dialog showing the given notification.
	 */
	public static DialogFragmentNotification newInstance(AppNotification notification) {
		DialogFragmentNotification dialogFragment = new DialogFragmentNotification();

		// Every view and tracking call reads the notification, so it travels in the arguments,
		// which the system gives back when it restores the dialog.
		Bundle args = new Bundle();
		args.putParcelable("com.garnenex.app.Notification", notification);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate called");
		// Reads back the parcel stored by newInstance, so both places must use the same key
		// string.
		notification = getArguments().getParcelable("com.garnenex.app.Notification");

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(TAG)) {
			}
		}

		// setStyle takes effect only before the dialog is created, which is why it is called here;
		// no title plus a full light theme makes the popup fill the screen.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = inflater.inflate(R.layout.dialog_notification_update, container,
				false);

		try {

			activity = getActivity();

			// Touches outside the popup do not close it, so closing goes through the close icon or
			// the back key.
			getDialog().setCanceledOnTouchOutside(false);

			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.dialog_full_img_back)));

			typeface = CustomFont.get(activity);

			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);

			// The image width comes from the screen width and is used twice: as the fade-in view's
			// resize width and in the width suffix for server images.
			screenWidth = Util.getScreenWidth(getActivity());
			imgWidth = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_TIMELINE_FEED);
			reSize = "?width=" + imgWidth;

			ImageView imgShare = (ImageView) view
					.findViewById(R.id.img_popup_share);
			imgShare.setOnClickListener(this);

			ImageView imgClose = (ImageView) view
					.findViewById(R.id.img_popup_close);
			imgClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						// Dismiss the dialog
						getDialog().dismiss();
						// Dismissing removes the fragment, so onDestroy later sends the closed
						// event unless an action was taken; the host activity is finished as well.
						activity.finish();

					} catch (Exception ex) {
						Log.e(TAG, ex);
					} catch (Error err) {
						Log.e(TAG, err);
					}
				}
			});

			NetworkImageViewFadeIn imgNotification = (NetworkImageViewFadeIn) view
					.findViewById(R.id.img_notification);

			// The same drawable is shown while the image loads and when loading fails.
			imgNotification.setErrorImageResId(R.drawable.default_chat_img);
			imgNotification.setDefaultImageResId(R.drawable.default_chat_img);
			
			imgNotification.setResizeWidth(imgWidth);

			TextView txtNotificationDetail = (TextView) view
					.findViewById(R.id.txt_notification_details);
			txtNotificationDetail.setTypeface(typeface);

			ImageView imgPlay = (ImageView) view.findViewById(R.id.img_play);

			RelativeLayout rlNotificationImage = (RelativeLayout) view.findViewById(R.id.rl_notification_image);

			Button btnSubmit = (Button) view.findViewById(R.id.btn_submit_popup);
			btnSubmit.setTypeface(typeface);

			// The description view takes no space when the text is empty.
			if (!Util.isEmptyString(notification.getDescription())) {
				txtNotificationDetail.setVisibility(View.VISIBLE);
				txtNotificationDetail.setText(notification.getDescription());
			} else {
				txtNotificationDetail.setVisibility(View.GONE);
			}

			// Link popup
			if (notification.getType() ==
					4 && !Util.isEmptyString(notification.getMediaPath())) {

				// The button label falls back to "Ok" when the header is empty. For this type the
				// header is only a label, while for the image type it is the link to open.
				btnSubmit.setVisibility(View.VISIBLE);
				rlNotificationImage.setVisibility(View.GONE);
				String strBtnText = "Ok";
				if (!Util.isEmptyString(notification.getHeader())) {
					strBtnText = notification.getHeader();
				}

				btnSubmit.setText(strBtnText);
				btnSubmit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							FlurryAgent.logEvent("Popup Link Click");

							// The path is trimmed before parsing. If no activity can handle the
							// URI, startActivity throws, the catch logs it, and no action event is
							// sent because triggerTrackPopupAction comes after.
							Intent browseIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(notification.getMediaPath().trim()));
							activity.startActivity(browseIntent);

							// Update tracking
							triggerTrackPopupAction();

						} catch (Exception ex) {
							Log.e(TAG, ex);
						}
					}
				});

				// Image popup
			} else if (notification.getType() ==
					2 && !Util.isEmptyString(notification.getMediaPath())) {

				// Image type: the button and the play icon are hidden, and only the image area is
				// shown.
				btnSubmit.setVisibility(View.GONE);
				rlNotificationImage.setVisibility(View.VISIBLE);
				imgPlay.setVisibility(View.GONE);
				if (imageLoader != null) {

					try {

						String img = "";

						if (!Util.isEmptyString(notification.getMediaPath())) {

							Log.e(TAG, notification.getMediaPath());
							if (!notification.getMediaPath().contains("http://") && !notification.getMediaPath().contains("https://")) {
								img = Util.getServerStreamingUrl(activity) + notification.getMediaPath() + reSize;
							} else {
								img = notification.getMediaPath();
							}

							imgNotification.setImageUrl(img, imageLoader);
						}
					} catch (Exception ex) {
						Log.e(TAG, ex);
					}
				}

				// The header holds the link opened when the image is tapped
				if (!Util.isEmptyString(notification.getHeader())) {

					// The image is made clickable only when a header exists; without one, tapping
					// does nothing and no action event can be recorded for this popup.
					rlNotificationImage
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									try {

										FlurryAgent.logEvent("Notification Popup Image Click");

										Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri
														.parse(notification.getHeader()
																.trim()));
										activity.startActivity(browseIntent);

										// Update tracking
										triggerTrackPopupAction();

									} catch (Exception ex) {
										Log.e(TAG, ex);
									} catch (Error err) {
										Log.e(TAG, err);
									}
								}
							});
				}
				// Video popup
			} else if (notification.getType() ==
					3 && !Util.isEmptyString(notification.getMediaPath())) {

				btnSubmit.setVisibility(View.GONE);
				rlNotificationImage.setVisibility(View.VISIBLE);
				imgPlay.setVisibility(View.VISIBLE);

				String imgPath = "";
				// Trimmed once and held in a final variable so the click listener below can
				// capture it.
				final String videoUrl = notification.getMediaPath().trim();

				if (!Util.isEmptyString(videoUrl)) {

					// The thumbnail source depends on the marker in the video URL. With op= or u=,
					// the notification's thumbnail is used, and relative paths get the server base
					// and width suffix as images do. With y=, a YouTube thumbnail URL is built.
					// Otherwise imgPath stays empty.
					if (videoUrl.contains("op=") || videoUrl.contains("u=")) {
						if (!notification.getThumbnail().contains("http://") && !notification.getThumbnail().contains("https://")) {
							imgPath = Util.getServerStreamingUrl(activity) + notification.getThumbnail() + reSize;
						} else {
							imgPath = notification.getThumbnail();
						}
					} else if (videoUrl.contains("y=")) {
						// Everything after the first y= is taken as the id, e.g. "y=abc123" gives
						// "abc123".
						String videoId = videoUrl.substring(videoUrl
								.indexOf("y=") + "y=".length());

						imgPath = "http://img.youtube.com/vi/" + videoId
								+ "/0.jpg";
					}

					if (imageLoader != null) {
						imgNotification.setImageUrl(imgPath, imageLoader);
					}
				}

				// The play handler first checks connectivity and shows a no-internet toast instead
				// of opening anything when offline.
				rlNotificationImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {

							if (InternetConnectivity.isInternetConnected(activity)) {

								if (!Util.isEmptyString(videoUrl)) {

									// Event 33 and the optional WizRocket push are sent before the
									// marker is inspected, so both happen even if no marker
									// matches and no video opens.
									registerTrackingEvent(33, notification.getId());
									if (sharedPref.getBoolean("isEventTrackingWizrocket", false)) {
										trackVideoEventWIZ(notification.getId());
									}

									Intent videoIntent = null;
									// Markers are tested in the order op=, u=, y=, so a URL
									// holding several is handled by the first test that matches,
									// not by the first marker in the string. Each branch passes
									// the text after its marker, with videoType 4, 1 or 2 and the
									// notification id as FeedId.
									if (videoUrl.contains("op=")) {
										FlurryAgent.logEvent("Notification Popup Client Video Click");

										String videoId = videoUrl
												.substring(videoUrl.indexOf("op=") + "op=".length());

										videoIntent = new Intent(activity, AdTechVideoActivity.class);
										videoIntent.putExtra("videoPath",
												videoId);

										videoIntent
												.putExtra("videoType", 4);
										videoIntent.putExtra("FeedId", notification.getId());
										activity.startActivity(videoIntent);

									} else if (videoUrl.contains("u=")) {

										FlurryAgent.logEvent("Notification Popup Url Video Click");

										String videoPath = videoUrl
												.substring(videoUrl.indexOf("u=") + "u=".length());

										videoIntent = new Intent(activity, AdTechVideoActivity.class);
										videoIntent.putExtra("videoPath",
												videoPath);

										videoIntent
												.putExtra("videoType", 1);
										videoIntent.putExtra("FeedId", notification.getId());
										activity.startActivity(videoIntent);

									} else if (videoUrl.contains("y=")) {

										FlurryAgent.logEvent("Notification Popup Youtube Video Click");

										String videoId = videoUrl
												.substring(videoUrl.indexOf("y=") + "y=".length());

										videoIntent = new Intent(activity, AdTechVideoActivity.class);
										videoIntent.putExtra("videoPath",
												videoId);

										videoIntent
												.putExtra("videoType", 2);

										videoIntent.putExtra("FeedId", notification.getId());
										activity.startActivity(videoIntent);
									}

									// Update tracking, when a video started
									if (videoIntent != null) {
										triggerTrackPopupAction();
									}
								}
							} else {

								Util.showToastNoInternet(activity);
							}
						} catch (Exception ex) {
							Log.e(TAG, ex);
						} catch (Error err) {
							Log.e(TAG, err);
						}
					}
				});
			} else {

				// Text only: hide the button and the image
				btnSubmit.setVisibility(View.GONE);
				rlNotificationImage.setVisibility(View.GONE);
			}

			// Register tracking event (Notification popup shown), once
			if (savedInstanceState != null) {
				// A rotation brought the retained popup back: it was shown already
			} else if (notification.getType() == 1) {
				// Shown events use ids 40, 42, 45 and 48 for types 1 to 4, and any other type
				// sends none. The matching closed ids are in onDestroy and the action ids in
				// triggerTrackPopupAction.
				registerTrackingEvent(40, notification.getId());
				FlurryAgent.logEvent("Track Popup Text Shown");
			} else if (notification.getType() == 2) {
				registerTrackingEvent(42, notification.getId());
				FlurryAgent.logEvent("Track Popup Image Shown");
			} else if (notification.getType() == 3) {
				registerTrackingEvent(45, notification.getId());
				FlurryAgent.logEvent("Track Popup Video Shown");
			} else if (notification.getType() == 4) {
				registerTrackingEvent(48, notification.getId());
				FlurryAgent.logEvent("Track Popup Link Shown");
			}

			// The container must be found before checkAndShowAdBanner, which hands it to the ad
			// initializers or to hideAdBanner.
			rlAdContainer = (RelativeLayout) view.findViewById(R.id.rl_admob_container_notification_update);
			checkAndShowAdBanner(activity, sharedPref);

		} catch (Exception ex) {
			// Any failure while building is only logged, and the partly prepared view is still
			// returned, so later steps such as the shown event or the ad banner may not have run.
			Log.e(TAG, ex);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(TAG, "onActivityCreated called");

		try {

			// Retaining the instance keeps this same object across configuration changes, so
			// onDestroy does not run on such a change and a rotation does not send the closed
			// event.
			setRetainInstance(true);
		} catch (Exception ex) {
			Log.e(TAG, ex);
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
	}

	@Override
	public void onClick(View view) {

		try {

			// Only the share icon is routed here; the close icon, button and image area have their
			// own listeners.
			switch (view.getId()) {

			case R.id.img_popup_share:

				FlurryAgent.logEvent("SharePopup Click");

				// The stored short link is shared if present, otherwise the app URL string
				// resource; a null intent from Util.getShareIntent means nothing is shared.
				String strLink = sharedPref.getString("bitlyUrl", "");
				if (Util.isEmptyString(strLink)) {
					strLink = getResources().getString(R.string.appUrl);
				}

				Intent shareIntent = Util.getShareIntent(activity,
						2, strLink, "");

				if (shareIntent != null) {
					activity.startActivity(Intent.createChooser(shareIntent,
							getResources().getString(R.string.title_share_dialog)));
				}

				break;
			}

		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {

			// Resume the AdMob Ad
			if (adViewPub != null) {
				// Resumes the AdMob banner created in initAdMobBanner; it stays null when another
				// banner type or none is configured.
				adViewPub.resume();
			}

			// The AdTech view is only created in onCreateView, so this call, which runs on every
			// resume, is what loads it, and loads it again each time the popup comes back.
			startAdTechBanner();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {

		try {

			// Pause the AdMob ad
			if (adViewPub != null) {
				adViewPub.pause();
			}
			super.onPause();

			// Stops the AdTech banner that onResume loaded, keeping load and stop paired for each
			// resume and pause.
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	// Register event for tracking: Set user activity
	private void registerTrackingEvent(final int eventId, String notifyId) {

		try {

			// Get user token
			String userToken = Util.getUserTokenNew(activity);

			if (Util.isEmptyString(userToken)) {

				userToken = Util.getUserDummyTokenNew(activity);

				if (Util.isEmptyString(userToken)) {

					userToken = "-1";
				}
			}

			// Prepare URL
			String url = "https://api.example/v1/api/activity/setUserActivity/" + userToken + "/"
					+ notifyId + "/" + eventId;

			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Popup Tracking Event: " + eventId + "- "
					+ notifyId);

			// A GET without a body whose response and errors are only logged; callers never wait
			// for it or see its result.
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {

							try {
								try {
									Log.e(TAG, "Set Popup Tracking Event Response: " + eventId + "- " + jsonRes.toString());

								} catch (Exception ex) {
									Log.e(TAG, ex);
								}
							} catch (Throwable t) {
								throw t;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Popup Tracking Event Error: " + eventId + "- " + error.getMessage());
						}
					}) {

				// Passing some request headers
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// The access token is read when Volley asks for headers, not when the request
					// is queued, and an empty string is sent if none is stored.
					Map<String, String> headers = new HashMap<String, String>();
					headers.put(
							"x-access-token",
							sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			// Adding request to request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);

		} catch (Exception ex) {
			Log.e(TAG, ex);
		} catch (Error err) {
			Log.e(TAG, err);
		}
	}

	@Override
	public void onDestroy() {

		// Because the instance is retained, this runs only when the popup is really removed, not
		// on rotation, so the closed event below is sent at most once.
		super.onDestroy();

		try {

			if (adViewPub != null) {
				adViewPub.destroy();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		// Register tracking events (Popup closed)
		if (!isActionTaken) {

			// Closed events use ids 41, 44, 47 and 50 for types 1 to 4; any other type sends
			// nothing.
			if (notification.getType() == 1) {
				registerTrackingEvent(41, notification.getId());
				FlurryAgent.logEvent("Track Popup Text Closed");
			} else if (notification.getType() == 2) {
				registerTrackingEvent(44, notification.getId());
				FlurryAgent.logEvent("Track Popup Image Closed");
			} else if (notification.getType() == 3) {
				registerTrackingEvent(47, notification.getId());
				FlurryAgent.logEvent("Track Popup Video Closed");
			} else if (notification.getType() == 4) {
				registerTrackingEvent(50, notification.getId());
				FlurryAgent.logEvent("Track Popup Link Closed");
			}

		} else {

			Log.e(TAG, "Action taken");
		}
	}

	// Update tracking: Some action is taken on popup notification. eg video
	// click, link click,
	private void triggerTrackPopupAction() {

		try {

			// The flag is set before anything that can throw, so onDestroy skips the closed event
			// even if sending the action event fails.
			isActionTaken = true;

			// Action events use ids 43, 46 and 49 for types 2, 3 and 4; this is called only from
			// the link, image and video handlers built in onCreateView.
			if (notification.getType() == 2) {
				registerTrackingEvent(43, notification.getId());
				FlurryAgent.logEvent("Track Popup Image Click");
			} else if (notification.getType() == 3) {
				registerTrackingEvent(46, notification.getId());

				FlurryAgent.logEvent("Track Popup Video Played");
			} else if (notification.getType() == 4) {
				registerTrackingEvent(49, notification.getId());

				FlurryAgent.logEvent("Track Popup Link Click");
			}

		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	// Push a video viewed event to WizRocket
	private void trackVideoEventWIZ(String feedId) {

		try {

			Log.e("WIZ Rocket", "trackEventWIZ Is called");

			// Sends a "Video Viewed" event with the feed id and a fixed list type; it is called
			// only from the video handler, and only when the isEventTrackingWizrocket preference
			// is true.
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);

			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Feed Id", feedId);
			properties.put("List Type", "PopupNotification");

			wr.event.push("Video Viewed", properties);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {

		try {

			Log.e(TAG, "checkAndShowAdBanner called");
			// Both the enable flag and the banner type come from preferences. Type 1 selects AdMob
			// and type 2 selects AdTech, and both use bottomPopupAdBannerId as their id. Any other
			// type with the flag on adds no ad and leaves the container as the layout set it.
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)) {

				Log.e(TAG, "Ad Banner is enabled");

				// If AdMob ad is enabled
				if (1 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {

					initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPopupAdBannerId", ""));

					// If AdTech ad is enabled
				} else if (2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {

					initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPopupAdBannerId", ""));
				}
			} else {

				Log.e(TAG, "Ad Banner is disabled");
				// Hide the ad layout
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(Activity activity, final RelativeLayout rlContainer, String alias) {

		try {

			Log.e(TAG, "initAdTechBanner called");

			// This method only builds and attaches the view; loading waits for startAdTechBanner
			// in onResume.
			adBannerAdTech = new AdtechBannerView(activity);

			AdtechAdConfiguration config = new AdtechAdConfiguration(
					getResources().getString(com.adtech.mobilesdk.R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);

			adBannerAdTech.setAdConfiguration(config);
			

			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {

				@Override
				public void onAdSuccess() {
					
					try {
						
						Log.e(TAG, "Adtech onAdSuccess");
						// The container is shown on success and hidden on failure, so its
						// visibility follows the latest AdTech result.
						showAdBanner(rlContainer);
						isAdLoaded = true;
						
					} catch(Exception e) {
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
				public void onAdFailure(ErrorCause cause) {
					
					try {
						
						Log.e(TAG, "Adtech onAdFailure: " + cause.toString());
						hideAdBanner(rlContainer);
						
					} catch(Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdSuspend() {

				}

			});

			// Clearing first ensures the container holds only this new banner.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {

		try {

			// Repeats the checks from checkAndShowAdBanner so that only an enabled type 2 banner
			// is loaded. The null branch covers a view that was never created, for example when
			// onCreateView failed early.
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)) {
				if (2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {

					if (adBannerAdTech != null) {
						adBannerAdTech.load();
					} else {
						Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
					}
					Log.e(TAG, "Ad Tech Banner is loaded");

				} else {

					Log.e(TAG, "Ad Tech Banner is not loaded");
				}
			} else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error err) {
			Log.e(TAG, err);
		}
	}

	@Override
	public void stopAdTechBanner() {

		try {

			// Mirrors startAdTechBanner, so onPause stops only the banner that onResume loaded.
			if (sharedPref.getBoolean("isAdBannerEnabledPopup", false)) {
				if (2 == sharedPref.getInt("bottomPopupAdBannerType", 0)) {

					if (adBannerAdTech != null) {
						adBannerAdTech.stop();
					} else {
						Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
					}
					Log.e(TAG, "Ad Tech Banner stopped");

				} else {

					Log.e(TAG, "Ad Tech Banner not stopped");
				}
			} else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error err) {
			Log.e(TAG, err);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {

		try {

			Log.e(TAG, "initAdMobBanner called");

			// Create an ad, in place of the one an earlier view of this retained dialog had.
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			// Uses the fixed BANNER size and the id from preferences; an empty id is passed on
			// unchanged.
			adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);

			// Create an ad request.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

			// The listener is set before loadAd so the first result is delivered to it. A loaded
			// ad shows the container and any failure hides it, while the error-code branches only
			// log.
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
					if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
						Log.e(TAG, "error code: no fill");
					}

					// Hide the ad container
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

			// Start loading the ad in the background.
			adViewPub.loadAd(adRequest);

			// The view is attached after loading has started, and removeAllViews drops any banner
			// the container held before.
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
				// Only visibility changes here; the ad view stays attached to the container.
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
				// GONE rather than INVISIBLE, so an empty or failed banner takes no layout space.
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
