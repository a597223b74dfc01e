/*
 * Binds chat messages from a list into recycled rows, each showing one message's author, time,
 * text, media, like, reply and share controls. getView inflates chat_list_item only when no row is
 * passed in for reuse and caches its views in a ViewHolder. On every bind it then rewrites
 * visibility, text, images and click listeners, so a reused row keeps nothing from its previous
 * message. Clicks go to the ChatActivities callback or start other activities. Video clicks also
 * send a tracking request through registerTrackingEvent, and reply clicks open ChatPage through
 * startChatPageActivity.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.fragment.DialogShareIntent;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.TextViewEmoji;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.AdTechVideoActivity;
import com.garnenex.app.ChatPage;
import com.garnenex.app.LikesPage;
import com.garnenex.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageAdapter extends ArrayAdapter<Message> {

	private final String TAG = "MessageAdapter::";

	/**
	 * Taken once from the application singleton; every image branch in getView checks it for null
	 * and leaves the image unloaded rather than failing when it is missing.
	 */
	private ImageLoader imageLoader = AppContext.getInstance()
			.getImageLoader();

	/**
	 * Only used in the constructor to derive imgWidthSticker from Constants.IMAGE_WIDTH_STICKER.
	 */
	private int screenWidth;
	/**
	 * Compared only against 2 in getView; with 2 the reply controls are hidden and no activity
	 * details are requested.
	 */
	private int adapterType;
	private int imgWidth;
	private int imgWidthUser;
	private int imgWidthSticker;

	private String reSize = "";
	private String reSizeUser = "";
	private String reSizeSticker = "";

	/**
	 * The same list handed to the ArrayAdapter superclass, so getView reads exactly the items the
	 * adapter counts.
	 */
	private List<Message> arrMessages;

	/**
	 * Must be an ActionBarActivity for the share click to work, because that listener casts it to
	 * reach the support fragment manager.
	 */
	private Activity context = null;

	private ChatActivities chatActivities = null;

	private int colorBack1;
	private int colorBack2;

	private String progName = "";
	private String progId = "";
	
	private String titleShare;

	private Typeface typefaceBold;
	private Typeface typeface;
	private SharedPreferences sharedPref;

	/**
	 * imgWidth sizes chat images and video thumbnails, and imgWidthUser sizes avatars. progName
	 * and progId are only forwarded as extras to ChatPage and LikesPage.
	 */
	public MessageAdapter(Activity context, ChatActivities chatActivities,
			List<Message> arrMessages, int adapterType, int imgWidth,
			int imgWidthUser, String progName, String progId) {
		super(context, R.layout.chat_list_item, arrMessages);

		this.context = context;
		this.chatActivities = chatActivities;
		this.arrMessages = arrMessages;
		this.adapterType = adapterType;
		this.imgWidth = imgWidth;
		this.imgWidthUser = imgWidthUser;

		this.progName = progName;
		this.progId = progId;

		this.screenWidth = Util.getScreenWidth(context);
		this.imgWidthSticker = Util.getElementWidth(screenWidth,
				Constants.IMAGE_WIDTH_STICKER);

		// Built once here so getView only concatenates and does not format numbers per row.
		this.reSize = "?width=" + imgWidth;
		this.reSizeUser = "?width=" + imgWidthUser;
		this.reSizeSticker = "?width=" + imgWidthSticker;

		this.typeface = CustomFont.get(context);
		this.typefaceBold = CustomFont.getBold(context);
		this.colorBack1 = context.getResources().getColor(R.color.chat_box_1);
		this.colorBack2 = context.getResources().getColor(R.color.chat_box_2);

		this.titleShare = context.getResources()
				.getString(R.string.title_share_dialog);

		// Read later by registerTrackingEvent for the x-access-token header.
		sharedPref = context.getSharedPreferences("GarneNexSharedPref",
				Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		try {
			// The views are looked up once per new row. Fixed widths, placeholder images and
			// long-click flags set here persist across every later reuse of the row.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.chat_list_item, parent,
						false);
				ViewHolder viewHolder = new ViewHolder();

				viewHolder.rlOther = (RelativeLayout) rowView
						.findViewById(R.id.rl_other);
				viewHolder.rlContentOther = (RelativeLayout) rowView
						.findViewById(R.id.rl_other_content);
				viewHolder.txtUserOther = (TextView) rowView
						.findViewById(R.id.txt_other_user);
				viewHolder.txtUserOther.setTypeface(typeface);
				viewHolder.txtUserOther.setTypeface(typefaceBold);
				viewHolder.txtTimeOther = (TextView) rowView
						.findViewById(R.id.txt_other_time);
				viewHolder.txtTimeOther.setTypeface(typeface);
				viewHolder.txtMessageOther = (TextViewEmoji) rowView
						.findViewById(R.id.txt_other_message);
				viewHolder.txtMessageOther.setTypeface(typeface);
				viewHolder.flLikeCountOther = (FrameLayout) rowView
						.findViewById(R.id.fl_txt_other_like_count);
				viewHolder.txtLikeCountOther = (TextView) rowView
						.findViewById(R.id.txt_other_like_count);
				viewHolder.txtLikeCountOther.setTypeface(typeface);
				viewHolder.flReplyCountOther = (FrameLayout) rowView
						.findViewById(R.id.fl_txt_other_reply_count);
				viewHolder.txtReplyCountOther = (TextView) rowView
						.findViewById(R.id.txt_other_reply_count);
				viewHolder.txtReplyCountOther.setTypeface(typeface);
				viewHolder.tbLikeOther = (ToggleButton) rowView
						.findViewById(R.id.tb_other_like);
				viewHolder.imgUserOther = (RoundedImageView) rowView
						.findViewById(R.id.img_other_user);
				viewHolder.imgUserOther.setLongClickable(true);
				viewHolder.imgImageOther = (NetworkImageViewFadeIn) rowView
						.findViewById(R.id.img_other_image);
				// Forces the image container width to the constructor's imgWidth so the layout
				// matches the size requested through reSize.
				viewHolder.imgImageOther.getLayoutParams().width = imgWidth;
				viewHolder.imgImageOther
						.setErrorImageResId(R.drawable.default_chat_img);
				viewHolder.imgImageOther
						.setDefaultImageResId(R.drawable.default_chat_img);
				viewHolder.imgStickerOther = (NetworkImageViewFadeIn) rowView
						.findViewById(R.id.img_other_sticker);
				viewHolder.imgStickerOther.getLayoutParams().width = imgWidthSticker;
				viewHolder.imgStickerOther
                        .setErrorImageResId(R.drawable.default_sticker_img);
                viewHolder.imgStickerOther
                        .setDefaultImageResId(R.drawable.default_sticker_img);
				viewHolder.imgPlayIconOther = (ImageView) rowView
						.findViewById(R.id.img_other_play);
				viewHolder.flLikeOther = (FrameLayout) rowView
						.findViewById(R.id.fl_other_like);
				viewHolder.flReplyOther = (FrameLayout) rowView
						.findViewById(R.id.fl_other_reply);
				viewHolder.flShareOther = (FrameLayout) rowView
						.findViewById(R.id.fl_other_share);
				viewHolder.rlImageOther = (RelativeLayout) rowView
						.findViewById(R.id.rl_other_image);
				viewHolder.rlImageOther.setLongClickable(true);
				viewHolder.imgUserTwitterOther = (ImageView) rowView
						.findViewById(R.id.img_user_twitter);
				rowView.setTag(viewHolder);
			}

			// Assumes every recycled convertView was inflated by this adapter and therefore
			// carries a ViewHolder tag.
			final ViewHolder holder = (ViewHolder) rowView.getTag();

			// Alternates row backgrounds: positions 0, 2, 4 get chat_box_1 and positions 1, 3, 5
			// get chat_box_2. Setting it on every bind keeps reused rows from keeping the wrong
			// shade.
			if ((position % 2) == 0) {
				holder.rlOther.setBackgroundColor(colorBack1);
			} else {
				holder.rlOther.setBackgroundColor(colorBack2);
			}

			final Message msg = arrMessages.get(position);

			holder.rlOther.setVisibility(View.VISIBLE);
			holder.imgUserTwitterOther.setVisibility(View.GONE);

			// A relative avatar name is expanded to the streaming server's img/profile/ folder
			// plus the avatar width. For example, "a.jpg" with imgWidthUser 80 becomes base +
			// "img/profile/a.jpg?width=80". Any failure falls back to default_user.
			if (!Util.isEmptyString(msg.getUserImage())) {
				try {
					String img = "";
					if (!msg.getUserImage().contains("http://")
							&& !msg.getUserImage().contains("https://")) {
						img = Util.getServerStreamingUrl(context)
								+ "img/profile/" + msg.getUserImage()
								+ reSizeUser;
					} else {
						img = msg.getUserImage();
					}
					Log.e(TAG, "Chat User image: " + img);
					UrlImageViewHelper.setUrlDrawable(holder.imgUserOther, img,
							R.drawable.default_user);
				} catch (Exception e) {
					holder.imgUserOther.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				holder.imgUserOther.setImageResource(R.drawable.default_user);
			}
			// Tapping the avatar and tapping the name both open the profile, keyed by the token
			// derived from the user image value. A long press instead inserts a mention and
			// consumes the event by returning true.
			holder.imgUserOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivities.showProfilePage(Util
							.getUserTokenAsImage(msg.getUserImage()));
				}
			});
			holder.imgUserOther.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chatActivities.mentionUser(msg.getUserName(),
							Util.getUserTokenAsImage(msg.getUserImage()));
					return true;
				}
			});

			holder.txtUserOther.setText(msg.getUserName());
			holder.txtUserOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivities.showProfilePage(Util
							.getUserTokenAsImage(msg.getUserImage()));
				}
			});
			holder.txtTimeOther.setText(Util.getDisplayStringFromDate(
					msg.getTime(), "dd MMM, hh:mma"));

			// Type 105 rows never show the text inline even when it is present. Its text is shown
			// in a dialog when the sticker area is tapped.
			if (!Util.isEmptyString(msg.getMessage())
					&& msg.getType() != 105) {
				holder.txtMessageOther.setVisibility(View.VISIBLE);
				holder.txtMessageOther.setText(msg.getMessage());
			} else {
				holder.txtMessageOther.setVisibility(View.GONE);
			}

			// Exactly one media layout is chosen per bind: the 105 branch shows only the sticker
			// view, the 103 branch shows image plus play icon, the third branch shows image only,
			// and otherwise the whole media area is hidden.
			if (msg.getType() == 105) {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.GONE);
				holder.imgPlayIconOther.setVisibility(View.GONE);
				holder.imgStickerOther.setVisibility(View.VISIBLE);
				if (imageLoader != null) {
					try {
						String img = "";
						if (!msg.getMediaPath().contains("http://")
								&& !msg.getMediaPath().contains("https://")) {
							img = Util.getServerStreamingUrl(context)
									+ msg.getMediaPath() + reSizeSticker;
						} else {
							img = msg.getMediaPath();
						}
						holder.imgStickerOther.setImageUrl(img, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isEmptyString(msg.getMessage())) {
							Util.showOkDialog(context, msg.getMessage(), "");
						}
					}
				});
			} else if (msg.getType() == 103) {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.VISIBLE);
				holder.imgPlayIconOther.setVisibility(View.VISIBLE);
				holder.imgStickerOther.setVisibility(View.GONE);
				// The thumbnail source depends on the marker in the media path. "op=" or "u="
				// paths use the message's own thumbnail, resolved against the server when
				// relative. A "y=" path takes everything after "y=" as a YouTube id, so "y=abc"
				// gives the img.youtube.com/vi/abc/0.jpg thumbnail. With no marker, imgPath stays
				// empty.
				final String videoUrl = msg.getMediaPath().trim();
				String imgPath = "";
				if (!Util.isEmptyString(videoUrl)) {
					if (videoUrl.contains("op=") || videoUrl.contains("u=")) {
						if (!msg.getThumbnail().contains("http://")
								&& !msg.getThumbnail().contains("https://")) {
							imgPath = Util.getServerStreamingUrl(context)
									+ msg.getThumbnail() + reSize;
						} else {
							imgPath = msg.getThumbnail();
						}
					} else if (videoUrl.contains("y=")) {
						final String videoId = videoUrl.substring(videoUrl
								.indexOf("y=") + "y=".length());
						imgPath = "http://img.youtube.com/vi/" + videoId
								+ "/0.jpg";
					}
				}
				if (imageLoader != null) {
					try {
						holder.imgImageOther.setImageUrl(imgPath, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				// On tap while online, the markers are checked in order op=, u=, y=, and the first
				// match picks the player mode passed as videoType (4, 1 or 2). The text after the
				// marker is passed as videoPath. The tracking request is sent before any marker
				// check, so it goes out for every non-empty videoUrl.
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (InternetConnectivity
									.isInternetConnected(context)) {
								if (!Util.isEmptyString(videoUrl)) {

									registerTrackingEvent(
											33,
											msg.getId());

									if (videoUrl.contains("op=")) {
										FlurryAgent
												.logEvent("ChatRoom Client Video Click");
										String videoId = videoUrl
												.substring(videoUrl
														.indexOf("op=")
														+ "op=".length());
										Intent intent = new Intent(context,
												AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra("videoType",
												4);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									} else if (videoUrl.contains("u=")) {
										FlurryAgent
												.logEvent("ChatRoom Url Video Click");
										String videoPath = videoUrl
												.substring(videoUrl
														.indexOf("u=")
														+ "u=".length());
										Intent intent = new Intent(context,
												AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoPath);
										intent.putExtra("videoType",
												1);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									} else if (videoUrl.contains("y=")) {
										FlurryAgent
												.logEvent("ChatRoom Youtube Video Click");
										String videoId = videoUrl
												.substring(videoUrl
														.indexOf("y=")
														+ "y=".length());
										Intent intent = new Intent(context,
												AdTechVideoActivity.class);
										intent.putExtra("videoPath", videoId);
										intent.putExtra(
												"videoType",
												2);
										intent.putExtra("FeedId", msg.getId());
										context.startActivity(intent);
									}

								}
								// Runs whenever the device is online, even if videoUrl was empty
								// and no activity was started.
								context.getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							} else {
								Util.showToastNoInternet(context);
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						} catch (Error e) {
							Log.e(TAG, e);
						}
					}
				});
			} else if (msg.getType() == 2
					|| !Util.isEmptyString(msg.getMediaPath())) {
				holder.rlImageOther.setVisibility(View.VISIBLE);
				holder.imgImageOther.setVisibility(View.VISIBLE);
				holder.imgPlayIconOther.setVisibility(View.GONE);
				holder.imgStickerOther.setVisibility(View.GONE);
				if (imageLoader != null) {
					try {
						String img = "";
						if (!msg.getMediaPath().contains("http://")
								&& !msg.getMediaPath().contains("https://")) {
							img = Util.getServerStreamingUrl(context)
									+ msg.getMediaPath() + reSize;
						} else {
							img = msg.getMediaPath();
						}
						holder.imgImageOther.setImageUrl(img, imageLoader);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
				holder.rlImageOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("ChatRoom Image Click");
						chatActivities.zoomImageInDialog(msg);
					}
				});
			} else {
				holder.rlImageOther.setVisibility(View.GONE);
			}

			// The toggle is set from the model on each bind, so a recycled row cannot keep the
			// previous message's like state.
			holder.tbLikeOther.setChecked(msg.isLike());

			// A ToggleButton flips its own checked state before this listener runs, so offline the
			// state is set back to msg.isLike(). Online the flipped button is passed straight to
			// setLike.
			holder.tbLikeOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetConnectivity.isInternetConnected(context)) {
						chatActivities.setLike(v);
					} else {
						holder.tbLikeOther.setChecked(msg.isLike());
						Util.showToastNoInternet(context);
					}
				}
			});
			// The surrounding frame flips the toggle by hand and passes the toggle, not the frame,
			// so setLike receives the same view as with a direct tap.
			holder.flLikeOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetConnectivity.isInternetConnected(context)) {
						holder.tbLikeOther.setChecked(!holder.tbLikeOther
								.isChecked());
						chatActivities.setLike(holder.tbLikeOther);
					} else {
						holder.tbLikeOther.setChecked(msg.isLike());
						Util.showToastNoInternet(context);
					}
				}
			});

			// The reply counter's left margin depends on whether the like counter is visible: 0
			// when there are no likes, and 10dp otherwise. For example, 10dp at density 2.0 gives
			// 20 px. It is reset on both paths so reused rows get the right spacing.
			if (msg.getLikeCount() < 1) {
				holder.flLikeCountOther.setVisibility(View.GONE);
				holder.txtLikeCountOther.setText("");
				Util.setViewMarginsRL(holder.flReplyCountOther, 0, 0, 0, 0);
			} else {
				holder.flLikeCountOther.setVisibility(View.VISIBLE);
				// Singular and plural are picked by hand: a count of 1 reads "1 like", and a count
				// of 5 reads "5 likes".
				if (msg.getLikeCount() == 1) {
					holder.txtLikeCountOther.setText("1 like");
				} else {
					holder.txtLikeCountOther.setText(msg.getLikeCount()
							+ " likes");
				}
				// Only attached when there is at least one like. A hidden counter keeps any
				// earlier listener, but it cannot be tapped.
				holder.flLikeCountOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Likes Click");
						Intent intent = new Intent(context, LikesPage.class);
						intent.putExtra("listType", 1);
						intent.putExtra("ProgId", progId);
						intent.putExtra("ScheduleId", msg.getScheduleId());
						intent.putExtra("FeedId", msg.getId());
						context.startActivity(intent);
						context.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
				
				int marginLeft = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, context
								.getResources().getDisplayMetrics());
				Util.setViewMarginsRL(holder.flReplyCountOther, marginLeft, 0, 0, 0);
			}

			// Replies are not shown inside a reply thread
			if (adapterType != 2) {
				holder.flReplyOther.setVisibility(View.VISIBLE);

				// The counter listener is only set when replies exist. The reply button below is
				// always wired, so a thread can be opened even at zero replies.
				if (msg.getReplyCount() < 1) {
					holder.flReplyCountOther.setVisibility(View.GONE);
					holder.txtReplyCountOther.setText("");
				} else {
					holder.flReplyCountOther.setVisibility(View.VISIBLE);
					if (msg.getReplyCount() == 1) {
						holder.txtReplyCountOther.setText("1 reply");
					} else {
						holder.txtReplyCountOther.setText(msg.getReplyCount()
								+ " replies");
					}
					holder.flReplyCountOther.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startChatPageActivity(msg, true);
							FlurryAgent.logEvent("Reply Click");
						}
					});
				}

				holder.flReplyOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startChatPageActivity(msg, true);
						FlurryAgent.logEvent("Reply Click");
					}
				});

				// Activity details are requested only when the message is neither loaded nor
				// loading. This avoids repeated requests as the same row is rebound while
				// scrolling, provided the callback updates those flags.
				if (!msg.isLoaded()) {
					if (!msg.isLoading()) {
						this.chatActivities.getUserActivityDetails(msg);
					} else {
						Log.e(TAG, "Msg loading already: " + msg.getId());
					}
				} else {
					Log.e(TAG, "Msg already loaded: " + msg.getId());
				}
			} else {
				holder.txtReplyCountOther.setVisibility(View.GONE);
				holder.flReplyOther.setVisibility(View.GONE);
			}

			// Any earlier fragment tagged dialogTagShare is removed in the same transaction before
			// the new dialog is shown, so at most one share dialog is open. Adding to the back
			// stack lets Back undo the transaction.
			holder.flShareOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String dialogTag = "dialogTagShare";
					FragmentTransaction ft = ((ActionBarActivity) context)
							.getSupportFragmentManager().beginTransaction();
					Fragment prev = ((ActionBarActivity) context)
							.getSupportFragmentManager().findFragmentByTag(
									dialogTag);
					if (prev != null) {
						ft.remove(prev);
						Log.e(TAG, "removed: " + dialogTag);
					}
					ft.addToBackStack(null);

					// Create and show the dialog.
					DialogFragment newFragment = DialogShareIntent
							.newInstance(msg.getType(), msg.getMessage(),
									msg.getMediaPath());
					newFragment.show(ft, dialogTag);

				}
			});

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rowView;

	}

	/**
	 * Passes the whole Message as an extra together with the program name and id taken from the
	 * constructor. It then hides the soft keyboard for this activity, and logs and swallows any
	 * failure.
	 */
	private void startChatPageActivity(Message msg, boolean isReply) {
		try {
			Intent intent = new Intent(context, ChatPage.class);
			intent.putExtra("ScheduleId", msg.getScheduleId());
			intent.putExtra("ProgName", progName);
			intent.putExtra("ProgId", progId);
			intent.putExtra("com.garnenex.app.Message", msg);
			intent.putExtra("isChatReply", isReply);
			context.startActivity(intent);
			context.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends a fire-and-forget GET that records eventType for updateId. The response and any error
	 * are only logged.
	 */
	private void registerTrackingEvent(final int eventType,
			final String updateId) {
		try {
			// Falls back from the real user token to the dummy token, and then to "-1" when both
			// are empty, so the URL always has a token segment.
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.example/v1/api/activity/setUserActivity/" + userToken + "/"
					+ updateId + "/" + eventType;
			// The URL is only round-tripped through Uri.Builder and used as built, with no extra
			// query parameters added.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Update Tracking Event Url: " + eventType + "- "
					+ builder.toString());
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Update Tracking Event Response: " + eventType + "- "
										+ jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Update Tracking Event Error: " + eventType + "- "
									+ error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put(
							"x-access-token",
							sharedPref.getString(
									"spAccessToken", ""));
					return params;
				}
			};
			// Volley queues and sends the request asynchronously on the shared application queue,
			// so this method returns without waiting for the response.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Holds the row's view references, created once per inflated row and stored as its tag, so
	 * rebinding skips findViewById.
	 */
	static class ViewHolder {
		protected RelativeLayout rlOther;
		protected RelativeLayout rlContentOther;
		protected TextView txtUserOther;
		protected TextView txtTimeOther;
		protected TextViewEmoji txtMessageOther;
		protected ToggleButton tbLikeOther;
		protected TextView txtLikeCountOther;
		protected TextView txtReplyCountOther;
		protected FrameLayout flLikeOther;
		protected FrameLayout flLikeCountOther;
		protected FrameLayout flReplyOther;
		protected FrameLayout flReplyCountOther;
		protected FrameLayout flShareOther;
		protected RoundedImageView imgUserOther;
		protected NetworkImageViewFadeIn imgImageOther;
		protected NetworkImageViewFadeIn imgStickerOther;
		protected ImageView imgPlayIconOther;
		protected RelativeLayout rlImageOther;
		protected ImageView imgUserTwitterOther;
	}
}
