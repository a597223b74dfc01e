/*
 * Shows one app notification: its publish time, its description and, depending on its type, an
 * image or a video thumbnail with a play icon. The notification comes in through newInstance and
 * is read in onCreateView, which sizes the image from the screen, fills the views and attaches a
 * click listener to the image area. For images a click opens the header as a link or a zoom
 * screen. For videos a click sends a tracking request to the server, optionally pushes a WizRocket
 * event, and starts the video activity with the id or path taken from the media string. The shared
 * preferences loaded in onCreateView are read later by those click handlers and by the tracking
 * request's headers.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.AdTechVideoActivity;
import com.garnenex.app.R;
import com.garnenex.app.ZoomImageViewActivity;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, but each click reaction comes from the anonymous listeners
 * set on the image area in onCreateView.
 */
public class FragmentNotificationDetail extends Fragment implements OnClickListener {
	
	private static final String TAG = "FragmentNotificationDetail ::";

	private ActionBarActivity activity;
	/**
	 * Shared Volley image loader taken from the application singleton when the fragment is
	 * constructed; every image load first checks it for null and skips loading if it is missing.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface;
	/**
	 * Static, so all instances share the last value assigned in onCreateView; the video click
	 * handler and getHeaders read it later, after onCreateView has run.
	 */
	private static SharedPreferences sharedPref;
	
	//layout variable
	private int imageWidth, imageHeight, screenWidth, screenHeight;
	private int notificationImgWidth;
	private TextView txtNotificationTiming, txtNotificationHeader, txtNotificationDetail;
	private RelativeLayout rlNotificationImage;
	private NetworkImageViewFadeIn imgNotification;
	private ImageView imgPlay;
	private String reSize;
	/**
	 * Set directly by newInstance, or recovered from the arguments bundle in onCreateView.
	 */
	private AppNotification notification;
	
	/**
	 * The notification is kept as a field and in the arguments bundle, from which a fragment
	 * restored after the process was killed takes it again.
	 */
	public static FragmentNotificationDetail newInstance(AppNotification notification) {
		FragmentNotificationDetail fragment = new FragmentNotificationDetail();
		fragment.notification = notification;
		Bundle args = new Bundle();
		args.putParcelable("notification", notification);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only falls back to the arguments when the field is empty, so a retained instance keeps
		// the object it already had.
		if(notification == null && getArguments() != null){
			notification = getArguments().getParcelable("notification");
		}
		Log.e(TAG, "onCreateView is called");
		if(notification != null){
			Log.e(TAG, "notification Type: "+notification.getType());
			Log.e(TAG, "notification Description: "+notification.getDescription());
		} else {
			Log.e(TAG, "notification is null");
		}
		
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_notification_detail, container, false);

			//current activity ref.
			activity = (ActionBarActivity) getActivity();
			typeface = CustomFont.get(activity);

			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			
			//calculate screen height and width of device
			screenWidth = Util.getScreenWidth(activity);
			screenHeight = Util.getScreenHeight(activity);

			// The image spans the full screen width, and this width is also sent to the server as
			// the resize request below.
			imageWidth = screenWidth;
			imageHeight = Util.getElementHeight(screenHeight, 195);
			
			//notification image
			imgNotification = (NetworkImageViewFadeIn) view.findViewById(R.id.img_notification);
			imgNotification.setErrorImageResId(R.drawable.default_prog_img);
			imgNotification.setDefaultImageResId(R.drawable.default_prog_img);
			imgNotification.getLayoutParams().height = imageHeight;
			notificationImgWidth = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_FEED);
			// Query suffix appended only to server-relative media paths; for example, a
			// 1080-pixel-wide screen gives "?width=1080".
			reSize = "?width=" + imageWidth;


			//notification detail text
			txtNotificationDetail = (TextView)view.findViewById(R.id.txt_notification_details);
			txtNotificationDetail.setTypeface(typeface);
			
			//notification header
			txtNotificationHeader = (TextView) view.findViewById(R.id.txt_notification_header);
			txtNotificationHeader.setTypeface(typeface);
			// Hidden for every type; in the image case the header is used as a link target instead
			// of being displayed.
			txtNotificationHeader.setVisibility(View.GONE);

			//notification timings
			txtNotificationTiming = (TextView) view.findViewById(R.id.txt_notification_timing);
			txtNotificationTiming.setTypeface(typeface);

			//media play button
			imgPlay = (ImageView) view.findViewById(R.id.img_play);

			//notification image
			rlNotificationImage = (RelativeLayout)view.findViewById(R.id.rl_notification_image);

			//get notification publish time
			String strTime = notification.getTime(); 
			// An empty time hides the timing row, so no blank line is shown.
			if(!Util.isEmptyString(strTime)){
				txtNotificationTiming.setVisibility(View.VISIBLE);
				txtNotificationTiming.setText(strTime);
			} else {
				txtNotificationTiming.setVisibility(View.GONE);
			}

			//Set data according to the type of notification
			if(notification.getType() == 1){ //Text
				imgNotification.setVisibility(View.GONE);
				imgPlay.setVisibility(View.GONE);

				txtNotificationDetail.setText(notification.getDescription());

			} else if(notification.getType() == 2){ //Image
				// With an empty media path none of the views in this branch are changed, so they
				// keep their layout defaults and the description is not set.
				if(!Util.isEmptyString(notification.getMediaPath())){
					imgNotification.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.GONE);

					txtNotificationDetail.setText(notification.getDescription());

					if (imageLoader != null && !Util.isEmptyString(notification
							.getMediaPath())) {
						Log.e(TAG,notification.getMediaPath());
						String img ="";
						// A path with no http or https scheme is treated as relative to the
						// streaming server and gets the resize suffix; for example, "img/a.jpg"
						// becomes the server base, then "img/a.jpg?width=1080". A full address is
						// used unchanged, without resizing.
						if(!notification.getMediaPath().contains("http://") &&
								!notification.getMediaPath().contains("https://")){
							img = Util.getServerStreamingUrl(activity) + notification.getMediaPath() + reSize;
						} else {
							img = notification.getMediaPath();
						}
						imgNotification.setImageUrl(img, imageLoader);
					}

					rlNotificationImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (InternetConnectivity.isInternetConnected(activity)) {
								try {
									FlurryAgent.logEvent("Notification Image Click");

									// open the header link if present, otherwise show the image zoomed
									if (!Util.isEmptyString(notification.getHeader())) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getHeader().trim()));
										activity.startActivity(browserIntent);
									} else {
										Intent zoomFeedImgIntent = new Intent(activity, ZoomImageViewActivity.class);
										zoomFeedImgIntent.putExtra("ImagePath", notification.getMediaPath());
										zoomFeedImgIntent.putExtra("zoomType", 1);
										activity.startActivity(zoomFeedImgIntent);
									}
								} catch (Exception e) {
									Log.e(TAG, e);
								}
								FlurryAgent.logEvent("NotificationImage Click");
							} else {
								Util.showToastNoInternet(activity);
							}
						}
					});
				}

			} else if(notification.getType() == 3){ //Video
				if(!Util.isEmptyString(notification.getMediaPath())){
					imgNotification.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.VISIBLE);

					txtNotificationDetail.setText(notification.getDescription());
					// Built the URL depending on thumbnail url
					/*
					 * Video url formats: op=... client video id, u=... direct video url,
					 * y=... YouTube video id
					 */
					String imgPath = "";
					// Trimmed once and captured as final so that the click listener below sees the
					// same string.
					final String videoUrl = notification.getMediaPath().trim();

					if (!Util.isEmptyString(videoUrl)) {
						// Client-video and direct-URL forms carry their own thumbnail, made
						// absolute in the same way as image paths. If no marker matches, imgPath
						// stays empty.
						if (videoUrl.contains("op=") || videoUrl.contains("u=")) {
							if(!notification.getThumbnail().contains("http://") &&
									!notification.getThumbnail().contains("https://")){
								imgPath = Util.getServerStreamingUrl(activity) + 
										notification.getThumbnail() + reSize;
							} else {
								imgPath = notification.getThumbnail();
							}
						} else if (videoUrl.contains("y=")) {
							// Everything after the first "y=" is taken as the id; for example,
							// "y=abc123" gives "abc123", from which YouTube's standard thumbnail
							// address is built.
							String videoId = videoUrl.substring(videoUrl.indexOf("y=") + "y=".length());
							imgPath = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
						}
					}	

					if (imageLoader != null) {
						try {
							imgNotification.setImageUrl(imgPath, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}

					rlNotificationImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {										
								if (InternetConnectivity.isInternetConnected(activity)) {
									if (!Util.isEmptyString(videoUrl)) {

										//log event video viewed
										registerTrackingEvent(33,
												notification.getId());

										//WIZ ROCKET Event Tracking
										if (sharedPref.getBoolean("isEventTrackingWizrocket", false)) {
											trackVideoEventWIZ(notification.getId());
										}

										// The markers are tested in this order, so a string
										// containing both "op=" and "u=" opens as a client video.
										// In each branch the text after the marker becomes
										// videoPath, with a different videoType so that
										// AdTechVideoActivity can tell the forms apart.
										if (videoUrl.contains("op=")) {
											FlurryAgent.logEvent("Notification Client Video Click");
											String videoId = videoUrl.substring(videoUrl.indexOf("op=") + "op=".length());
											Intent iAdTechVideo = new Intent(activity, AdTechVideoActivity.class);
											iAdTechVideo.putExtra("videoPath", videoId);
											iAdTechVideo.putExtra("videoType", 4);
											iAdTechVideo.putExtra("FeedId",  notification.getId());
											activity.startActivity(iAdTechVideo);
										}
										else if (videoUrl.contains("u=")) {
											FlurryAgent.logEvent("Notification Url Video Click");
											String videoPath = videoUrl.substring(videoUrl.indexOf("u=") + "u=".length());
											Intent iAdTechVideo = new Intent(activity, AdTechVideoActivity.class);
											iAdTechVideo.putExtra("videoPath", videoPath);
											iAdTechVideo.putExtra("videoType", 1);
											iAdTechVideo.putExtra("FeedId", notification.getId());
											activity.startActivity(iAdTechVideo);
										}
										else if (videoUrl.contains("y=")) {
											FlurryAgent.logEvent("Notification Youtube Video Click");
											String videoId = videoUrl.substring(videoUrl.indexOf("y=") + "y=".length());
											Intent iAdTechVideo = new Intent(activity, AdTechVideoActivity.class);
											iAdTechVideo.putExtra("videoPath", videoId);
											iAdTechVideo.putExtra("videoType", 2);
											iAdTechVideo.putExtra("FeedId", notification.getId());
											activity.startActivity(iAdTechVideo);
										}
									}
								}	else {
									Util.showToastNoInternet(activity);
								}
								
								
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch(Error e)
							{
								Log.e(TAG, e);
							}
						}
					});
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		try {
			// Keeps this instance across configuration changes, so the notification field survives
			// and onCreateView does not need the arguments again.
			setRetainInstance(true);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Logs a user activity event for the given update to the server.
	 * 
	 * @param eventType
	 * @param updateId
	 */
	private void registerTrackingEvent(final int eventType, String updateId) {

		try {
			// built request url
			String strURL = null;
			// The token falls back from the user token to the dummy token and then to the literal
			// "-1", so the URL path never has an empty token segment.
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			// The path carries, in order, the token, the update id and the event type; the request
			// sends no body.
			strURL = "https://tracking.example/v1/api/activity/setUserActivity/" + userToken
					+ "/" + updateId + "/" + eventType;

			Uri.Builder uriBuilder = Uri.parse(strURL).buildUpon();
			Log.e(TAG,"Set Update Tracking Event: "+eventType+"- "+updateId);
			// Request a JSON response from the provided URL.
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, uriBuilder.toString(), null,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonRes) {
					try {
						Log.e(TAG, "Set Update Tracking Event Response: "+eventType+"- "+jsonRes.toString());
					} catch (Exception e) {
						Log.e(TAG, e);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Set Update Tracking Event Error: "+eventType+"- "+error.getMessage());

				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					String accessToken = sharedPref.getString("spAccessToken", "");
					headers.put("x-access-token", accessToken);
					return headers;
				}
			};

			// Add the request to the request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest); 
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch(Error e){
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends a Video Viewed event for Wiz Rocket
	 * 
	 * @param feedId
	 */
	private void trackVideoEventWIZ(String feedId){
		try{        	

			Log.e("WIZ Rocket","trackEventWIZ Is called");
			// Pushes a single "Video Viewed" event tagged with the feed id and the "Notification"
			// list type; any exception is only logged.
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Feed Id", feedId);
			properties.put("List Type", "Notification");
			wr.event.push("Video Viewed", properties);

		}catch(Exception e)
		{
			Log.e(TAG,e);
		}

	}


}
