/*
 * Binds each timeline feed item to a recycled list row. The feed's type (text, photo, video, link
 * or ad) and its activity type (rating, feedback, poll or quiz) decide which parts of the one
 * shared row layout are shown. getView fills a cached ViewHolder and loads images through the
 * application's Volley image loader. It wires click listeners that either start activities
 * directly or call back into the TimelineActivities host for follows, likes, comments, ratings,
 * feedback and quiz answers. Content banners given through setBannerContentList are matched to
 * feeds by program id, ad banners are built on each bind, and views and taps go to analytics SDKs
 * and to a tracking endpoint through registerTrackingEvent. Because rows are reused, each bind
 * must set the visibility and the listeners of every section it controls.
 */
package com.synoto.icouch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.fragment.DialogShareIntent;
import com.synoto.icouch.interfaces.TimelineActivities;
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
import com.garnenex.app.ContentStoryPage;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;
import com.garnenex.app.WebViewActivity;
import com.garnenex.app.ZoomImageViewActivity;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TimelineFeedAdapter extends ArrayAdapter<TimelineFeed> {

	private static final String TAG = "TimelineFeedAdapter::";
	/**
	 * Passed to the Adtech configuration as its network id in initAdTechBanner; the subnetwork id
	 * set there is fixed at 1.
	 */
	private static final int ADTECH_NETWORK_ID = 0;
	
	/**
	 * Serves as the context for inflation, preferences, intents, toasts and dialogs. Share taps
	 * cast it to ActionBarActivity, so the host must be one for sharing to open its dialog.
	 */
	private Activity activity;
	private TimelineActivities timelineActivities;
	/**
	 * The same list handed to the ArrayAdapter super constructor. getView indexes it directly by
	 * position, so a change to an item shows on that row's next bind.
	 */
	private List<TimelineFeed> arrTimelineFeeds;
	/**
	 * Selects per-list behaviour. Values 1 to 6 choose analytics event names and which header,
	 * bottom time and stats parts show. Only value 1 triggers the per-user activity details
	 * request.
	 */
	private int listType = 0;
	private int feedsFilterType = 0;
	private Typeface typeface, typefaceBold;
	/**
	 * Taken once from the AppContext singleton when the adapter is built. Every image load below
	 * checks it for null and skips loading when it is absent.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	
	private SharedPreferences sharedPref;
	/**
	 * Pixel widths derived from the screen width in the constructor. They become the ?width=
	 * suffixes below, and imgWidth also sets the feed image's resize width.
	 */
	private int screenWidth, imgWidth, imgWidthUser, imgWidthBanner1, imgWidthBanner2;
	/**
	 * The comment labels build both the reply count text and the comment dialog header. A count of
	 * 1 uses strComment, a larger count uses strComments, and zero uses strNoComments.
	 */
	private String resizeImg, resizeUser, strComment = "", strComments = "", strNoComments = "";
	/**
	 * Result row labels: polls use four label rows and quizzes two. All are loaded from string
	 * resources in the constructor.
	 */
	private String strResultPollOp1 = "", strResultPollOp2 = "", strResultPollOp3 = "", strResultPollOp4 = "";
	private String strResultQuizOp1 = "", strResultQuizOp2 = "";
	
	/**
	 * Banners matched against each feed's program id at bind time. The list starts empty and
	 * setBannerContentList replaces it wholesale.
	 */
	private ArrayList<BannerContent> arrBannerContent = new ArrayList<BannerContent>();
	/**
	 * Only matters for list types 5 and 6. When false, those lists hide the stats line and the
	 * like/comment/share bar.
	 */
	private boolean isBottomFeedStrip = false;
	private String resizeBanner1 = "", resizeBanner2 = "";
	
	/**
	 * Read once from shared preferences in the constructor. When isFLikes is set, getFLikes adds a
	 * count that grows at fLikesPerMinute up to maxFLikes to the shown likes, and tapping the
	 * likes count no longer opens the liked-by list.
	 */
	private boolean isFLikes = false;
	private int maxFLikes = 0, fLikesPerMinute = 0;
	
	/**
	 * Captures the collaborators and precomputes what getView reuses on every row: fonts, image
	 * widths with their query suffixes, localized labels and the like settings. Everything runs
	 * inside one try, so a failure part way through is only logged. Fields after the failing step
	 * then keep their defaults (empty strings, zero widths, flags off) instead of failing the
	 * list. Preference changes made after construction are not seen until a new adapter is built.
	 */
	public TimelineFeedAdapter(Activity activity, TimelineActivities timelineActivities, List<TimelineFeed> arrTimelineFeeds, int listType, int feedsFilterType, boolean isBottomFeedStrip) {
		super(activity, R.layout.timeline_feed_item, arrTimelineFeeds);
		try {
			this.activity = activity;
			this.timelineActivities = timelineActivities;
			this.arrTimelineFeeds = arrTimelineFeeds;
			this.listType = listType;
			this.feedsFilterType = feedsFilterType;
			this.isBottomFeedStrip = isBottomFeedStrip;
			
			// The preference file is opened in private mode. Besides the like settings read below,
			// tap handlers read the isEventTrackingWizrocket flag from it on each tap, and
			// registerTrackingEvent reads the stored access token from it.
			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Activity.MODE_PRIVATE);
			
			typeface = CustomFont.get(activity);
			typefaceBold = CustomFont.getBold(activity);
			
			screenWidth = Util.getScreenWidth(activity);
			// Example: if getElementWidth returned 600 here, resizeImg would become "?width=600",
			// which is appended to server-relative feed image paths.
			imgWidth = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_TIMELINE_FEED);
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_TIMELINE_USER);
			// Both banner widths use the same design width of 300, so resizeBanner1 and
			// resizeBanner2 always hold the same suffix.
			imgWidthBanner1 = Util.getElementWidth(screenWidth, 300);
			imgWidthBanner2 = Util.getElementWidth(screenWidth, 300);
			
			resizeImg = "?width=" + imgWidth;
			resizeUser = "?width=" + imgWidthUser;
			resizeBanner1 = "?width=" + imgWidthBanner1;
			resizeBanner2 = "?width=" + imgWidthBanner2;
			
			strComment = activity.getResources().getString(R.string.txt_timeline_comment);
			strComments = activity.getResources().getString(R.string.txt_timeline_comments);
			strNoComments = activity.getResources().getString(R.string.txt_timeline_no_comments);
			
			strResultPollOp1 = activity.getResources().getString(R.string.quiz_result_poll_op1);
			strResultPollOp2 = activity.getResources().getString(R.string.quiz_result_poll_op2);
			strResultPollOp3 = activity.getResources().getString(R.string.quiz_result_poll_op3);
			strResultPollOp4 = activity.getResources().getString(R.string.quiz_result_poll_op4);
			strResultQuizOp1 = activity.getResources().getString(R.string.quiz_result_quiz_op1);
			strResultQuizOp2 = activity.getResources().getString(R.string.quiz_result_quiz_op2);
			
			isFLikes = sharedPref.getBoolean("isFLikes", false);
			maxFLikes = sharedPref.getInt("maxFLikes", 0);
			fLikesPerMinute = sharedPref.getInt("fLikesPerMinute", 0);
			
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
	
	public void setFeedsFilterType(int feedsFilterType){
		this.feedsFilterType = feedsFilterType;
	}

	/**
	 * Replaces the list by reference and does not notify the list view, so rows pick up new
	 * banners on their next bind. Passing null disables banners, because getView checks for null
	 * before matching.
	 */
	public void setBannerContentList(ArrayList<BannerContent> arrBannerContent) {
		this.arrBannerContent = arrBannerContent;
	}
	
	/**
	 * Builds a row or reuses one, then walks fixed stages: the analytics event, the header
	 * (program or ad), the body by feed type, the section by activity type, content banners, and
	 * finally stats with the like/comment/share bar. Any exception thrown while binding is logged
	 * and the partly bound row is still returned. A bad feed therefore shows partial or earlier
	 * content instead of crashing the list.
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		
		try {
	        // Views are looked up and fonts applied only when a new row is inflated. The holder
	        // stored with setTag carries those references to later binds of the same row, so
	        // scrolling skips the lookups.
	        if (null == convertView) {
	            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.timeline_feed_item, parent, false);
	            ViewHolder viewHolder = new ViewHolder();
	            viewHolder.imgUser = (NetworkImageViewFadeIn) row.findViewById(R.id.img_user);
				// The default and error placeholders are the same drawable, so a failed program
				// image looks the same as one still loading.
				viewHolder.imgUser.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgUser.setDefaultImageResId(R.drawable.default_prog_img);
				viewHolder.txtUserName = (TextView) row.findViewById(R.id.txt_user);
				viewHolder.txtUserName.setTypeface(typefaceBold);
				viewHolder.flFollowProg = (FrameLayout) row.findViewById(R.id.fl_follow_prog);
				viewHolder.imgFollowProg = (ImageView) row.findViewById(R.id.img_follow_prog);
				viewHolder.imgUnfollowProg = (ImageView) row.findViewById(R.id.img_unfollow_prog);
				viewHolder.txtTime = (TextView) row.findViewById(R.id.txt_time);
				viewHolder.txtTime.setTypeface(typeface);
				viewHolder.txtDescription = (TextView) row.findViewById(R.id.txt_description);
				viewHolder.txtDescription.setTypeface(typeface);
				viewHolder.txtLink = (TextView) row.findViewById(R.id.txt_link);
				viewHolder.txtLink.setTypeface(typeface);
				viewHolder.imgFeed = (NetworkImageViewFadeIn) row.findViewById(R.id.img_feed);
				viewHolder.imgFeed.setErrorImageResId(R.drawable.default_chat_img);
				viewHolder.imgFeed.setDefaultImageResId(R.drawable.default_chat_img);
				// The feed image gets the precomputed width; the server URLs built below request
				// the same width through resizeImg.
				viewHolder.imgFeed.setResizeWidth(imgWidth);
				viewHolder.imgFeedPlay = (ImageView) row.findViewById(R.id.img_feed_play);
				viewHolder.rlFeedAdMobContainer = (RelativeLayout) row.findViewById(R.id.rl_feed_admob_container);
				viewHolder.txtLinkTitle = (TextView) row.findViewById(R.id.txt_link_title);
				viewHolder.txtLinkTitle.setTypeface(typefaceBold);
				viewHolder.txtLinkSubTitle = (TextView) row.findViewById(R.id.txt_link_sub_title);
				viewHolder.txtLinkSubTitle.setTypeface(typeface);
				viewHolder.ratingBarTimeline = (RatingBar) row.findViewById(R.id.rating_bar_timeline);
				viewHolder.ratingBarResultTimeline = (RatingBar) row.findViewById(R.id.rating_bar_result_timeline);
				viewHolder.flPbRatingResult = (FrameLayout) row.findViewById(R.id.fl_pb_rating_results);
				viewHolder.rlRatingResult = (RelativeLayout) row.findViewById(R.id.rl_rating_result);
				viewHolder.txtRatingAvg = (TextView) row.findViewById(R.id.txt_rating_avg);
				viewHolder.txtRatingAvg.setTypeface(typefaceBold);
				viewHolder.txtRatingCount = (TextView) row.findViewById(R.id.txt_rating_count);
				viewHolder.txtRatingCount.setTypeface(typeface);
				viewHolder.editFeedback = (EditText) row.findViewById(R.id.edit_feed_timeline);
				viewHolder.editFeedback.setTypeface(typeface);
				viewHolder.btnFeedback = (Button) row.findViewById(R.id.btn_feedback_timeline);
				viewHolder.btnFeedback.setTypeface(typeface);
				viewHolder.txtThanksFeedback = (TextView) row.findViewById(R.id.txt_thanks_feedback);
				viewHolder.txtThanksFeedback.setTypeface(typeface);
				viewHolder.txtAdTitle = (TextView) row.findViewById(R.id.txt_ad_title);
				viewHolder.txtAdTitle.setTypeface(typefaceBold);
				viewHolder.btnAd = (Button) row.findViewById(R.id.btn_ad_timeline);
				viewHolder.btnAd.setTypeface(typeface);
				viewHolder.rgQuiz = (RadioGroup) row.findViewById(R.id.rg_quiz);
				viewHolder.rbOption1 = (RadioButton) row.findViewById(R.id.rb_option_1);
				viewHolder.rbOption1.setTypeface(typeface);
				viewHolder.rlResult1 = (RelativeLayout) row.findViewById(R.id.rl_result_1);
				viewHolder.rbOption2 = (RadioButton) row.findViewById(R.id.rb_option_2);
				viewHolder.rbOption2.setTypeface(typeface);
				viewHolder.rlResult2 = (RelativeLayout) row.findViewById(R.id.rl_result_2);
				viewHolder.rbOption3 = (RadioButton) row.findViewById(R.id.rb_option_3);
				viewHolder.rbOption3.setTypeface(typeface);
				viewHolder.rlResult3 = (RelativeLayout) row.findViewById(R.id.rl_result_3);
				viewHolder.rbOption4 = (RadioButton) row.findViewById(R.id.rb_option_4);
				viewHolder.rbOption4.setTypeface(typeface);
				viewHolder.rlResult4 = (RelativeLayout) row.findViewById(R.id.rl_result_4);
				viewHolder.btnQuiz = (Button) row.findViewById(R.id.btn_submit);
				viewHolder.btnQuiz.setTypeface(typeface);
				viewHolder.rlResult = (RelativeLayout) row.findViewById(R.id.rl_results);
				viewHolder.txtResultLabel = (TextView) row.findViewById(R.id.txt_results);
				viewHolder.txtResultLabel.setTypeface(typeface);
				viewHolder.txtResultCount = (TextView) row.findViewById(R.id.txt_result_count);
				viewHolder.txtResultCount.setTypeface(typefaceBold);
				viewHolder.flPbResults = (FrameLayout) row.findViewById(R.id.fl_pb_results);
				viewHolder.txtResult1 = (TextView) row.findViewById(R.id.txt_result_1);
				viewHolder.txtResult1.setTypeface(typeface);
				viewHolder.txtResult2 = (TextView) row.findViewById(R.id.txt_result_2);
				viewHolder.txtResult2.setTypeface(typeface);
				viewHolder.txtResult3 = (TextView) row.findViewById(R.id.txt_result_3);
				viewHolder.txtResult3.setTypeface(typeface);
				viewHolder.txtResult4 = (TextView) row.findViewById(R.id.txt_result_4);
				viewHolder.txtResult4.setTypeface(typeface);
				viewHolder.txtResult5 = (TextView) row.findViewById(R.id.txt_result_5);
				viewHolder.txtResult5.setTypeface(typeface);
				viewHolder.txtResult6 = (TextView) row.findViewById(R.id.txt_result_6);
				viewHolder.txtResult6.setTypeface(typeface);
				viewHolder.txtResult7 = (TextView) row.findViewById(R.id.txt_result_7);
				viewHolder.txtResult7.setTypeface(typeface);
				viewHolder.txtResult8 = (TextView) row.findViewById(R.id.txt_result_8);
				viewHolder.txtResult8.setTypeface(typeface);
				viewHolder.pbResult1 = (ProgressBar) row.findViewById(R.id.progressBar1);
				viewHolder.pbResult2 = (ProgressBar) row.findViewById(R.id.progressBar2);
				viewHolder.pbResult3 = (ProgressBar) row.findViewById(R.id.progressBar3);
				viewHolder.pbResult4 = (ProgressBar) row.findViewById(R.id.progressBar4);
				viewHolder.tbLike = (ToggleButton) row.findViewById(R.id.tb_like);
				viewHolder.txtLike = (TextView) row.findViewById(R.id.txt_like);
				viewHolder.txtLike.setTypeface(typeface);
				viewHolder.imgReply = (ImageView) row.findViewById(R.id.img_reply);
				viewHolder.txtReply = (TextView) row.findViewById(R.id.txt_reply);
				viewHolder.txtReply.setTypeface(typeface);
				viewHolder.imgShares = (ImageView) row.findViewById(R.id.img_shares);
				viewHolder.txtShare = (TextView) row.findViewById(R.id.txt_shares);
				viewHolder.txtShare.setTypeface(typeface);
				viewHolder.txtLikesCount = (TextView) row.findViewById(R.id.txt_like_count);
				viewHolder.txtLikesCount.setTypeface(typeface);
				viewHolder.txtReplyCount = (TextView) row.findViewById(R.id.txt_reply_count);
				viewHolder.txtReplyCount.setTypeface(typeface);
				viewHolder.txtTimeBottom = (TextView) row.findViewById(R.id.txt_time_bottom);
				viewHolder.txtTimeBottom.setTypeface(typeface);
				viewHolder.rlLike = (RelativeLayout) row.findViewById(R.id.rl_feed_like);
				viewHolder.rlReply = (RelativeLayout) row.findViewById(R.id.rl_feed_reply);
				viewHolder.rlShare = (RelativeLayout) row.findViewById(R.id.rl_feed_share);
				viewHolder.txtFeedHeaderAd = (TextView) row.findViewById(R.id.txt_header_ads);
				viewHolder.txtFeedHeaderAd.setTypeface(typeface);
				viewHolder.rlFeedHeaderAd = (RelativeLayout) row.findViewById(R.id.rl_header_ads);
				viewHolder.rlFeedUser = (RelativeLayout) row.findViewById(R.id.rl_feed_user);
				viewHolder.rlFeedDescription = (RelativeLayout) row.findViewById(R.id.rl_feed_description);
				viewHolder.rlFeedImage = (RelativeLayout) row.findViewById(R.id.rl_feed_image);
				viewHolder.rlFeedLink = (RelativeLayout) row.findViewById(R.id.rl_feed_link);
				viewHolder.rlFeedRating = (RelativeLayout) row.findViewById(R.id.rl_feed_rating_bar);
				viewHolder.rlFeedFeedback = (RelativeLayout) row.findViewById(R.id.rl_feed_feedback);
				viewHolder.rlFeedAd = (RelativeLayout) row.findViewById(R.id.rl_feed_ad);
				viewHolder.rlFeedQuiz = (RelativeLayout) row.findViewById(R.id.rl_feed_quiz);
				viewHolder.rlFeedStats = (RelativeLayout) row.findViewById(R.id.rl_feed_stats);
				viewHolder.llFeedBottom = (LinearLayout) row.findViewById(R.id.ll_feed_bottom);
				viewHolder.rlBanner1Top = (RelativeLayout) row.findViewById(R.id.rl_banner1_top);
				viewHolder.txtBanner1Top = (TextView) row.findViewById(R.id.txt_banner1_top);
				viewHolder.txtBanner1Top.setTypeface(typeface);
				viewHolder.imgBanner1Top = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner1_top);
				viewHolder.rlBanner2QuizTop = (RelativeLayout) row.findViewById(R.id.rl_banner2_quiz_top);
				viewHolder.txtBanner2QuizTop = (TextView) row.findViewById(R.id.txt_banner2_quiz_top);
				viewHolder.txtBanner2QuizTop.setTypeface(typeface);
				viewHolder.imgBanner2QuizTop = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner2_quiz_top);
				viewHolder.rlBanner2RatingTop = (RelativeLayout) row.findViewById(R.id.rl_banner2_rating_top);
				viewHolder.txtBanner2RatingTop = (TextView) row.findViewById(R.id.txt_banner2_rating_top);
				viewHolder.txtBanner2RatingTop.setTypeface(typeface);
				viewHolder.imgBanner2RatingTop = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner2_rating_top);
				viewHolder.rlBanner2FeedbackTop = (RelativeLayout) row.findViewById(R.id.rl_banner2_feedback_top);
				viewHolder.txtBanner2FeedbackTop = (TextView) row.findViewById(R.id.txt_banner2_feedback_top);
				viewHolder.txtBanner2FeedbackTop.setTypeface(typeface);
				viewHolder.imgBanner2FeedbackTop = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner2_feedback_top);
				viewHolder.rlBanner2Bottom = (RelativeLayout) row.findViewById(R.id.rl_banner2_bottom);
				viewHolder.txtBanner2Bottom = (TextView) row.findViewById(R.id.txt_banner2_bottom);
				viewHolder.txtBanner2Bottom.setTypeface(typeface);
				viewHolder.imgBanner2Bottom = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner2_bottom);
	            row.setTag(viewHolder);
	        }
	        // A recycled row arrives here with its old holder. timelineFeed is final so the
	        // listeners created below capture this position's feed rather than the earlier one.
	        final ViewHolder holder = (ViewHolder) row.getTag();
			final TimelineFeed timelineFeed = arrTimelineFeeds.get(position);
			
			// An item-view event is logged on every bind, so a row scrolled out and back logs
			// again. List type 5 logs nothing here.
			if(listType == 1){
				FlurryAgent.logEvent("Timeline Item Views");
			} else if(listType == 2){
				FlurryAgent.logEvent("ProgFeeds Item Views");
			} else if(listType == 3){
				FlurryAgent.logEvent("ProgVideos Item Views");
			} else if(listType == 4){
				FlurryAgent.logEvent("ProgTemples Item Views");
			} else if(listType == 6){
				FlurryAgent.logEvent("ContentStoryPage Item Views");
			}
			
			// Header stage. Ads (type 5) show the ad header, and only custom ads (banner type 3)
			// keep the program header, without the follow control and without the time in the main
			// timeline. Other feeds show the program header only in lists outside types 2 to 5.
			if(timelineFeed.getType() == 5){
				holder.rlFeedHeaderAd.setVisibility(View.VISIBLE);
				holder.txtTimeBottom.setVisibility(View.GONE);
				if(timelineFeed.getAdBannerType() != 3){
					holder.rlFeedUser.setVisibility(View.GONE);
				} else {
					holder.rlFeedUser.setVisibility(View.VISIBLE);
					holder.flFollowProg.setVisibility(View.GONE);
					if(imageLoader != null){
						try {
							String img = "";
							if(!timelineFeed.getProgImage().contains("http://") && !timelineFeed.getProgImage().contains("https://")){
								img = Util.getServerStreamingUrl(activity)  + timelineFeed.getProgImage() + resizeUser;
							} else {
								img = timelineFeed.getProgImage();
							}
							holder.imgUser.setImageUrl(img, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
					if(listType == 1){
						holder.txtTime.setVisibility(View.GONE);
					} else {
						holder.txtTime.setVisibility(View.VISIBLE);
						holder.txtTime.setText(timelineFeed.getTime());
					}
					holder.txtUserName.setText(timelineFeed.getProgName());
					// Listeners are cleared so that a row recycled from a timeline feed cannot
					// open that earlier feed's program page from an ad.
					holder.imgUser.setOnClickListener(null);
					holder.txtUserName.setOnClickListener(null);
				}
			} else {
				// In per-program and popup lists the program header is hidden. Only the program
				// feed list (type 2) shows the time at the bottom instead.
				if (listType == 2 
						|| listType == 3 
						|| listType == 4
						|| listType == 5) { // for prog feed/video/temple and popup listing
					holder.rlFeedHeaderAd.setVisibility(View.GONE);
					holder.rlFeedUser.setVisibility(View.GONE);
					if(listType == 5 || listType == 3 || listType == 4){ // no bottom time for popup/video/temple listing
						holder.txtTimeBottom.setVisibility(View.GONE);
					} else {
						holder.txtTimeBottom.setVisibility(View.VISIBLE);
						holder.txtTimeBottom.setText(timelineFeed.getTime());
					}
				} else {// for timeline listing
					holder.rlFeedHeaderAd.setVisibility(View.GONE);
					holder.rlFeedUser.setVisibility(View.VISIBLE);
					holder.txtTimeBottom.setVisibility(View.GONE);
					if(imageLoader != null){
						try {
							String img = "";
							if(!timelineFeed.getProgImage().contains("http://") && !timelineFeed.getProgImage().contains("https://")){
								img = Util.getServerStreamingUrl(activity)  + timelineFeed.getProgImage() + resizeUser;
							} else {
								img = timelineFeed.getProgImage();
							}
							holder.imgUser.setImageUrl(img, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
					// Both the avatar and the name open the program page, but only for a non-empty
					// program id other than "0". The same test hides the follow control below.
					holder.imgUser.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								if(!Util.isEmptyString(timelineFeed.getProgId()) && !"0".equals(timelineFeed.getProgId())){
									timelineActivities.openProgPage(timelineFeed.getProgId());
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}							
						}
					});
					holder.txtUserName.setText(timelineFeed.getProgName());
					holder.txtUserName.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								if(!Util.isEmptyString(timelineFeed.getProgId()) && !"0".equals(timelineFeed.getProgId())){
									timelineActivities.openProgPage(timelineFeed.getProgId());
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					});
					holder.txtTime.setVisibility(View.VISIBLE);
					holder.txtTime.setText(timelineFeed.getTime());
					// The follow control is offered only for a real program id that the host
					// reports as not yet followed; otherwise the whole frame is hidden.
					if(Util.isEmptyString(timelineFeed.getProgId())|| "0".equals(timelineFeed.getProgId()) || timelineActivities.isFollowProgram(timelineFeed.getProgId())){
						holder.flFollowProg.setVisibility(View.GONE);
					} else {
						holder.flFollowProg.setVisibility(View.VISIBLE);
						// A fresh bind always starts with the follow icon, because followed
						// programs never reach this branch. The unfollow icon appears only after a
						// follow tap in this same row.
						holder.imgFollowProg.setVisibility(View.VISIBLE);
						holder.imgUnfollowProg.setVisibility(View.GONE);
						holder.imgFollowProg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									FlurryAgent.logEvent("Timeline Program Follow");
									// The host is told to follow, with both flags true, before the
									// icons swap. If that call throws, the catch leaves the follow
									// icon in place.
									timelineActivities.setFollowProgram(timelineFeed.getProgId(), true, true);
									holder.imgFollowProg.setVisibility(View.GONE);
									holder.imgUnfollowProg.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									Log.e(TAG, e);
								}								
							}
						});
						holder.imgUnfollowProg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// Unfollowing asks for confirmation first. Only Yes swaps back
									// to the follow icon and calls setFollowProgram with both
									// flags false; No just closes the dialog.
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											activity);
		 
									// set dialog message
									alertDialogBuilder
										.setMessage(activity.getResources().getString(R.string.warning_unfollow_prog))
										.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.dismiss();
												holder.imgFollowProg.setVisibility(View.VISIBLE);
												holder.imgUnfollowProg.setVisibility(View.GONE);
												timelineActivities.setFollowProgram(timelineFeed.getProgId(), false, false);
												FlurryAgent.logEvent("Timeline Program Unfollow");
											}
										  })
										.setNegativeButton("No",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.dismiss();
											}
										});
		 
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
		 
									// show it
									alertDialog.show();
								} catch (Exception e) {
									Log.e(TAG, e);
								}								
							}
						});
					}
				}
			}
			// The description is reset before the type branches, which show it again only when it
			// is not empty or holds a link without a thumbnail.
			holder.rlFeedDescription.setVisibility(View.GONE);
			holder.txtDescription.setText("");
			// Body stage. Descriptions are HTML rendered with Html.fromHtml, and
			// LinkMovementMethod makes their links tappable. The separate link label is hidden
			// whenever a description is shown.
			if(timelineFeed.getType() == 1){ // plain text
				holder.rlFeedImage.setVisibility(View.GONE);
				holder.rlFeedLink.setVisibility(View.GONE);
				holder.rlFeedAd.setVisibility(View.GONE);
				if(Util.isEmptyString(timelineFeed.getDescription())){
					holder.rlFeedDescription.setVisibility(View.GONE);
				} else {
					holder.rlFeedDescription.setVisibility(View.VISIBLE);
					holder.txtDescription.setText(Html.fromHtml(timelineFeed.getDescription()));
					holder.txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
					holder.txtLink.setVisibility(View.GONE);
				}				
			} else if(timelineFeed.getType() == 2){ // photos
				holder.rlFeedLink.setVisibility(View.GONE);
				holder.rlFeedAd.setVisibility(View.GONE);
				if(Util.isEmptyString(timelineFeed.getDescription())){
					holder.rlFeedDescription.setVisibility(View.GONE);
				} else {
					holder.rlFeedDescription.setVisibility(View.VISIBLE);
					holder.txtDescription.setText(Html.fromHtml(timelineFeed.getDescription()));
					holder.txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
					holder.txtLink.setVisibility(View.GONE);
				}
				// A photo without a media path hides the image block entirely. Otherwise the play
				// overlay and the ad container are hidden so that only the image shows.
				if(Util.isEmptyString(timelineFeed.getMediaPath())){
					holder.rlFeedImage.setVisibility(View.GONE);
				} else {
					holder.rlFeedImage.setVisibility(View.VISIBLE);
					holder.imgFeed.setVisibility(View.VISIBLE);
					holder.imgFeedPlay.setVisibility(View.GONE);
					holder.rlFeedAdMobContainer.setVisibility(View.GONE);
					if(imageLoader != null){
						try {
							String img = "";
							if(!timelineFeed.getMediaPath().contains("http://") && !timelineFeed.getMediaPath().contains("https://")){
								img = Util.getServerStreamingUrl(activity) + timelineFeed.getMediaPath() + resizeImg;
							} else {
								img = timelineFeed.getMediaPath();
							}
							holder.imgFeed.setImageUrl(img, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
					// Tapping opens the zoom screen with the raw media path, zoom type 1 and the
					// whole feed object as extras. Offline, it only shows the no-internet toast.
					// The analytics call passes video type 0, which registerFlurryEvent does not
					// look at for photos.
					holder.rlFeedImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(InternetConnectivity.isInternetConnected(activity)){
								Intent zoomFeedImgIntent = new Intent(activity, ZoomImageViewActivity.class);
								zoomFeedImgIntent.putExtra("ImagePath", timelineFeed.getMediaPath());
								zoomFeedImgIntent.putExtra("zoomType", 1);
								zoomFeedImgIntent.putExtra("com.garnenex.app.TimelineFeed", timelineFeed);		
								activity.startActivity(zoomFeedImgIntent);
								registerFlurryEvent(listType, timelineFeed.getType(), 0);
							} else {
								Util.showToastNoInternet(activity);
							}						
						}
					});
				}				
			} else if(timelineFeed.getType() == 3){ // videos
				holder.rlFeedLink.setVisibility(View.GONE);
				holder.rlFeedAd.setVisibility(View.GONE);
				if(Util.isEmptyString(timelineFeed.getDescription())){
					holder.rlFeedDescription.setVisibility(View.GONE);
				} else {
					holder.rlFeedDescription.setVisibility(View.VISIBLE);
					holder.txtDescription.setText(Html.fromHtml(timelineFeed.getDescription()));
					holder.txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
					holder.txtLink.setVisibility(View.GONE);
				}
				if(Util.isEmptyString(timelineFeed.getMediaPath())){
					holder.rlFeedImage.setVisibility(View.GONE);
				} else {
					holder.rlFeedImage.setVisibility(View.VISIBLE);
					holder.imgFeed.setVisibility(View.VISIBLE);
					holder.imgFeedPlay.setVisibility(View.VISIBLE);
					holder.rlFeedAdMobContainer.setVisibility(View.GONE);
					String imgPath = "";
					// The video kind is encoded in the media path. op= and u= videos use the
					// feed's thumbnail. y= videos build the YouTube thumbnail address from the id
					// after the first y=; for example, a path ending "watch?y=abc123" yields the
					// id "abc123".
					final String videoUrl = timelineFeed.getMediaPath().trim();
					if(!Util.isEmptyString(videoUrl)){
						// op= and u= are tested together here, but the tap handler tests op=
						// first, so a path containing both plays as type 4.
						if(videoUrl.contains("op=") || videoUrl.contains("u=")){
							if(!timelineFeed.getThumbnail().contains("http://") && !timelineFeed.getThumbnail().contains("https://")){
								imgPath = Util.getServerStreamingUrl(activity) + timelineFeed.getThumbnail() + resizeImg;
							} else {
								imgPath = timelineFeed.getThumbnail();
							}
						} else if(videoUrl.contains("y=")){
							int ytIndex = videoUrl.indexOf("y=");
							String videoId = videoUrl.substring(ytIndex + "y=".length());
							imgPath = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
						}
					}
					
					// imgPath stays empty when the path holds none of the markers, and the image
					// view is still given that empty URL.
					if(imageLoader != null){
						holder.imgFeed.setImageUrl(imgPath, imageLoader);
					}
					holder.rlFeedImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each online tap on a video first sends tracking event 33 for the
							// feed and, if the preference flag is set, a video event, before
							// choosing the player. Offline, only the toast is shown.
							try {
								if(InternetConnectivity.isInternetConnected(activity)){
									registerTrackingEvent(33, timelineFeed.getId());
									if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
										trackVideoEventWIZ(timelineFeed);
									}
									if(!Util.isEmptyString(videoUrl)){
										String videoPath = "";
										// Markers are tested in the order op=, u=, y=, and the
										// text after the first match becomes the path. All three
										// start AdTechVideoActivity and differ only in videoType
										// (4, 1, 2), which is also passed to the analytics call.
										// Example: "list?u=clip.mp4" plays "clip.mp4" as type 1.
										if(videoUrl.contains("op=")){
											registerFlurryEvent(listType, timelineFeed.getType(), 4);
											int opIndex = videoUrl.indexOf("op=");
											videoPath = videoUrl.substring(opIndex + "op=".length());
											Intent intent = new Intent(activity, AdTechVideoActivity.class);
											intent.putExtra("videoPath", videoPath);
											intent.putExtra("videoType", 4);
											intent.putExtra("FeedId", timelineFeed.getId());						
											activity.startActivity(intent);
										} else if(videoUrl.contains("u=")){
											registerFlurryEvent(listType, timelineFeed.getType(), 1);
											int uIndex = videoUrl.indexOf("u=");
											videoPath = videoUrl.substring(uIndex + "u=".length());
											Intent intent = new Intent(activity, AdTechVideoActivity.class);
											intent.putExtra("videoPath", videoPath);
											intent.putExtra("videoType", 1);
											intent.putExtra("FeedId", timelineFeed.getId());						
											activity.startActivity(intent);
										} else if(videoUrl.contains("y=")){
											registerFlurryEvent(listType, timelineFeed.getType(), 2);
											int ytIndex = videoUrl.indexOf("y=");
											String videoId = videoUrl.substring(ytIndex + "y=".length());
											Intent intent = new Intent(activity, AdTechVideoActivity.class);
											intent.putExtra("videoPath", videoId);
											intent.putExtra("videoType", 2);
											intent.putExtra("FeedId", timelineFeed.getId());						
											activity.startActivity(intent);
										}
									}
								} else {
									Util.showToastNoInternet(activity);
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch (Error er) {
								Log.e(TAG, er);
							}
						}
					});
				}
				
			} else if(timelineFeed.getType() == 4){ // link
				holder.rlFeedAd.setVisibility(View.GONE);
				if(Util.isEmptyString(timelineFeed.getDescription())){
					holder.rlFeedDescription.setVisibility(View.GONE);
				} else {
					holder.rlFeedDescription.setVisibility(View.VISIBLE);
					holder.txtDescription.setText(Html.fromHtml(timelineFeed.getDescription()));
					holder.txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
					holder.txtLink.setVisibility(View.GONE);
				}
				// A link without a thumbnail is shown as a text link inside the description block,
				// which is made visible even when the description is empty. Its tap opens the
				// media path in the in-app WebViewActivity. With a thumbnail, the image and the
				// link card instead hand the media path to whatever app handles ACTION_VIEW.
				if(Util.isEmptyString(timelineFeed.getThumbnail())){
					holder.rlFeedImage.setVisibility(View.GONE);
					holder.rlFeedLink.setVisibility(View.GONE);
					holder.rlFeedDescription.setVisibility(View.VISIBLE);
					holder.txtLink.setVisibility(View.VISIBLE);
					holder.txtLink.setText(timelineFeed.getLinkTitle());
					holder.txtLink.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								if(!Util.isEmptyString(timelineFeed.getMediaPath())){
									FlurryAgent.logEvent("Timeline Link Text Click");
									Intent intent = new Intent(activity, WebViewActivity.class);
									intent.putExtra("url", timelineFeed.getMediaPath());			
									activity.startActivity(intent);
								} else {
									Log.e(TAG, "link url is empty");
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					});
				} else {
					holder.rlFeedImage.setVisibility(View.VISIBLE);
					holder.imgFeed.setVisibility(View.VISIBLE);
					holder.imgFeedPlay.setVisibility(View.GONE);
					holder.rlFeedAdMobContainer.setVisibility(View.GONE);
					if(imageLoader != null){
						try {
							String img = "";
							if(!timelineFeed.getThumbnail().contains("http://") && !timelineFeed.getThumbnail().contains("https://")){
								img = Util.getServerStreamingUrl(activity)  + timelineFeed.getThumbnail() + resizeImg;
							} else {
								img = timelineFeed.getThumbnail();
							}
							Log.e("link", "image path: " + img);
							holder.imgFeed.setImageUrl(img, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
					// Image and card taps behave the same: check connectivity, then open the media
					// path outside the app if it is not empty.
					holder.rlFeedImage.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(InternetConnectivity.isInternetConnected(activity)){
								if(!Util.isEmptyString(timelineFeed.getMediaPath())){
									FlurryAgent.logEvent("Timeline Link Image Click");
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(timelineFeed.getMediaPath()));
									activity.startActivity(intent);
								}
							} else {
								Util.showToastNoInternet(activity);
							}							
						}
					});
					// The title and subtitle card shows only when a title exists; within it, the
					// subtitle line is optional.
					if(!Util.isEmptyString(timelineFeed.getLinkTitle())){
						holder.rlFeedLink.setVisibility(View.VISIBLE);
						holder.rlFeedLink.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								if(InternetConnectivity.isInternetConnected(activity)){
									if(!Util.isEmptyString(timelineFeed.getMediaPath())){
										FlurryAgent.logEvent("Timeline Link Image Click");
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(timelineFeed.getMediaPath()));
										activity.startActivity(intent);
									}
								} else {
									Util.showToastNoInternet(activity);
								}							
							}
						});
						holder.txtLinkTitle.setText(timelineFeed.getLinkTitle());
						if(Util.isEmptyString(timelineFeed.getLinkSubTitle())){
							holder.txtLinkSubTitle.setVisibility(View.GONE);
						} else {
							holder.txtLinkSubTitle.setVisibility(View.VISIBLE);
							holder.txtLinkSubTitle.setText(timelineFeed.getLinkSubTitle());
						}
					} else {
						holder.rlFeedLink.setVisibility(View.GONE);
					}
				}
				
			} else if(timelineFeed.getType() == 5){ // ads
				holder.rlFeedLink.setVisibility(View.GONE);
				// Network ads (any banner type other than 3) reuse the image block as their
				// container. The container is hidden before checkAndShowAdBanner runs. For these
				// ads the feed's media path carries the banner height and its description carries
				// the ad unit id or alias.
				if(timelineFeed.getAdBannerType() != 3){
					holder.rlFeedDescription.setVisibility(View.GONE);
					holder.rlFeedImage.setVisibility(View.VISIBLE);
					holder.imgFeed.setVisibility(View.GONE);
					holder.imgFeedPlay.setVisibility(View.GONE);
					holder.rlFeedAdMobContainer.setVisibility(View.GONE);
					checkAndShowAdBanner(holder.rlFeedAdMobContainer, timelineFeed.getAdBannerType(), timelineFeed.getMediaPath(), timelineFeed.getDescription());
					holder.rlFeedAd.setVisibility(View.GONE);
					// The click listener is removed so that a recycled row cannot route taps on
					// this ad to an earlier feed's image handler.
					holder.rlFeedImage.setOnClickListener(null);
				} else { // for custom ads
					// Custom ads show an optional thumbnail plus the ad block with its title and
					// button. The thumbnail, the block and the button each send tracking event 55
					// and open the media path externally when one exists.
					holder.rlFeedDescription.setVisibility(View.GONE);
					if(Util.isEmptyString(timelineFeed.getThumbnail())){
						holder.rlFeedImage.setVisibility(View.GONE);
					} else {
						holder.rlFeedImage.setVisibility(View.VISIBLE);
						holder.imgFeed.setVisibility(View.VISIBLE);
						holder.imgFeedPlay.setVisibility(View.GONE);
						holder.rlFeedAdMobContainer.setVisibility(View.GONE);
						if(imageLoader != null){
							try {
								String img = "";
								if(!timelineFeed.getThumbnail().contains("http://") && !timelineFeed.getThumbnail().contains("https://")){
									img = Util.getServerStreamingUrl(activity)  + timelineFeed.getThumbnail() + resizeImg;
								} else {
									img = timelineFeed.getThumbnail();
								}
								holder.imgFeed.setImageUrl(img, imageLoader);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
						holder.rlFeedImage.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								if(InternetConnectivity.isInternetConnected(activity)){
									if(!Util.isEmptyString(timelineFeed.getMediaPath())){
										registerTrackingEvent(55, timelineFeed.getId());
										FlurryAgent.logEvent("Timeline Ad Click");
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(timelineFeed.getMediaPath()));
										activity.startActivity(intent);
									}
								} else {
									Util.showToastNoInternet(activity);
								}							
							}
						});
					}
					holder.rlFeedAd.setVisibility(View.VISIBLE);
					holder.rlFeedAd.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(InternetConnectivity.isInternetConnected(activity)){
								if(!Util.isEmptyString(timelineFeed.getMediaPath())){
									registerTrackingEvent(55, timelineFeed.getId());
									FlurryAgent.logEvent("Timeline Ad Click");
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(timelineFeed.getMediaPath()));
									activity.startActivity(intent);
								}
							} else {
								Util.showToastNoInternet(activity);
							}
						}
					});
					if(Util.isEmptyString(timelineFeed.getLinkTitle())){
						holder.txtAdTitle.setVisibility(View.GONE);
					} else {
						holder.txtAdTitle.setVisibility(View.VISIBLE);
						holder.txtAdTitle.setText(timelineFeed.getLinkTitle());
					}
					if(Util.isEmptyString(timelineFeed.getLinkSubTitle())){
						holder.btnAd.setVisibility(View.GONE);
					} else {
						holder.btnAd.setVisibility(View.VISIBLE);
						holder.btnAd.setText(timelineFeed.getLinkSubTitle());
						holder.btnAd.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(InternetConnectivity.isInternetConnected(activity)){
									if(!Util.isEmptyString(timelineFeed.getMediaPath())){
										registerTrackingEvent(55, timelineFeed.getId());
										FlurryAgent.logEvent("Timeline Ad Click");
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(timelineFeed.getMediaPath()));
										activity.startActivity(intent);
									}
								} else {
									Util.showToastNoInternet(activity);
								}
							}
						});
					}
					// Event 54 is sent on every bind of a custom ad, so it repeats each time the
					// row scrolls back into view.
					registerTrackingEvent(54, timelineFeed.getId());
				}
			}
			
			// Activity stage. Ads never show rating, feedback or quiz, whatever their activity
			// type. For other feeds the activity type picks one section and the other two are
			// hidden.
			if(timelineFeed.getType() == 5){ // for timeline header ads
				holder.rlFeedFeedback.setVisibility(View.GONE);
				holder.rlFeedRating.setVisibility(View.GONE);
				holder.rlFeedQuiz.setVisibility(View.GONE);
			} else if(timelineFeed.getActivityType() == 1){ // rating
				holder.rlFeedRating.setVisibility(View.VISIBLE);
				holder.ratingBarTimeline.setVisibility(View.VISIBLE);
				holder.rlFeedFeedback.setVisibility(View.GONE);
				holder.rlFeedQuiz.setVisibility(View.GONE);
				
				int selRatingVal = 0, ratingCount = 0;
				float ratingAvg = 0;
				// The link title carries three slash-separated numbers: the average, the user's
				// own rating and the rating count. Example: "3.5/4/120" gives an average of 3.5, a
				// selected value of 4 and a count of 120. Any other shape leaves all three at
				// zero, and the row shows as not yet rated.
				if(!Util.isEmptyString(timelineFeed.getLinkTitle())){
					String[] arrStr = timelineFeed.getLinkTitle().split("/");
					if(arrStr != null && arrStr.length == 3){
						ratingAvg = Util.parseFloat(arrStr[0]);
						selRatingVal = Util.parseInt(arrStr[1]);
						ratingCount = Util.parseInt(arrStr[2]);
					}
				}
				// Results are shown only once the user has rated. A zero average or zero count is
				// shown as blank text rather than 0.
				if(selRatingVal > 0){
					holder.ratingBarTimeline.setRating(selRatingVal);
					holder.rlRatingResult.setVisibility(View.VISIBLE);
					holder.flPbRatingResult.setVisibility(View.GONE);
					if(ratingAvg > 0){
						holder.ratingBarResultTimeline.setRating(ratingAvg);
						holder.txtRatingAvg.setText(String.valueOf(ratingAvg));
					} else {
						holder.ratingBarResultTimeline.setRating(ratingAvg);
						holder.txtRatingAvg.setText("");
					}
					if(ratingCount > 0){
						holder.txtRatingCount.setText(ratingCount + "");
					} else {
						holder.txtRatingCount.setText("");
					}
				} else {
					// Unrated rows reset the bar to 0 and hide both the result block and its
					// spinner.
					holder.ratingBarTimeline.setRating(0f);
					holder.rlRatingResult.setVisibility(View.GONE);
					holder.flPbRatingResult.setVisibility(View.GONE);
				}				
				
				holder.ratingBarTimeline.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {				
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						try {
							Log.e(TAG, "Rate val: " + rating);
							// The star value is truncated to an int, so a value under 1 submits
							// nothing. Registered users see the spinner until submitRating reports
							// back. Unregistered users are sent to RegisterHome and nothing is
							// submitted. Only a change the user makes submits: setRating on a
							// recycled row reaches this listener too.
							int rateVal = (int)rating;
							if(fromUser && rateVal > 0){
								if(Util.isEmptyString(Util.getUserTokenNew(activity))){
									FlurryAgent.logEvent("Timeline Rating Unregister Click");
									Intent intent = new Intent(activity, RegisterHome.class);			
									activity.startActivity(intent);
								} else {
									FlurryAgent.logEvent("Timeline Rating Register Click");
									holder.ratingBarTimeline.setVisibility(View.GONE);
									holder.rlRatingResult.setVisibility(View.GONE);
									holder.flPbRatingResult.setVisibility(View.VISIBLE);
									timelineActivities.submitRating(timelineFeed.getId(), rateVal);
								}								
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}					
					}
				});
				
			} else if(timelineFeed.getActivityType() == 2){ // feedback
	        	holder.rlFeedFeedback.setVisibility(View.VISIBLE);
				holder.rlFeedRating.setVisibility(View.GONE);
				holder.rlFeedQuiz.setVisibility(View.GONE);
				
				// Feedback state comes only from isFeedbackSubmit. The input is cleared on every
				// bind, so text typed into a row is lost when the row is recycled.
				if(timelineFeed.isFeedbackSubmit()){
					holder.editFeedback.setText("");
					holder.editFeedback.setVisibility(View.GONE);
					holder.btnFeedback.setVisibility(View.GONE);
					holder.txtThanksFeedback.setVisibility(View.VISIBLE);
				} else {
					holder.editFeedback.setText("");
					holder.editFeedback.setVisibility(View.VISIBLE);
					holder.btnFeedback.setVisibility(View.VISIBLE);
					holder.txtThanksFeedback.setVisibility(View.GONE);
				}
				holder.btnFeedback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Input is trimmed, and blank text only shows a toast. Unregistered
							// users are sent to RegisterHome and nothing is sent. Otherwise the
							// host gets the feed id and the text, and the row switches to the
							// thanks message at once without waiting for a reply.
							String strFeedback = holder.editFeedback.getText().toString().trim();
							if(Util.isEmptyString(strFeedback)){
								Util.showToast(activity, "Please enter some text");
							} else {
								if(Util.isEmptyString(Util.getUserTokenNew(activity))){
									FlurryAgent.logEvent("Timeline Feedback Unregister Click");
									Intent intent = new Intent(activity, RegisterHome.class);			
									activity.startActivity(intent);
								} else {
									FlurryAgent.logEvent("Timeline Feedback Register Click");
									timelineActivities.submitFeedback(timelineFeed.getId(), strFeedback);
									holder.editFeedback.setText("");
									holder.editFeedback.setVisibility(View.GONE);
									holder.btnFeedback.setVisibility(View.GONE);
									holder.txtThanksFeedback.setVisibility(View.VISIBLE);
									// WIZRROCKET TRACKING COMMENT ON FEED
									if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
										trackCommentEventWIZ(timelineFeed);
									}
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
	        	
			} else if(timelineFeed.getActivityType() == 3 
					|| timelineFeed.getActivityType() == 4){ // poll/quiz
				holder.rlFeedQuiz.setVisibility(View.VISIBLE);
				holder.rlFeedFeedback.setVisibility(View.GONE);
				holder.rlFeedRating.setVisibility(View.GONE);
				holder.rlFeedDescription.setVisibility(View.GONE);
				// The quiz question replaces the feed description, so the description block is
				// hidden first and shown again only for a non-empty question.
				final Quiz quiz = timelineFeed.getQuiz();
				// Without a loaded quiz the row shows a spinner and asks the host to fetch the
				// quiz by feed id, passing the description along. This request is made again on
				// each bind until a quiz with an id is present.
				if(quiz == null || Util.isEmptyString(quiz.getId())){
					holder.rgQuiz.setVisibility(View.GONE);
					holder.btnQuiz.setVisibility(View.GONE);
					holder.rlResult.setVisibility(View.GONE);
					holder.flPbResults.setVisibility(View.VISIBLE);
					timelineActivities.getQuizById(timelineFeed.getId(), timelineFeed.getDescription());
				} else {
					holder.rgQuiz.setVisibility(View.VISIBLE);
					holder.flPbResults.setVisibility(View.GONE);
					holder.btnQuiz.setVisibility(View.GONE);
					holder.rlResult.setVisibility(View.GONE);
					// An empty option hides both its radio button and its result row, so a
					// two-option quiz shows only options 1 and 2.
					if(Util.isEmptyString(quiz.getOpt1())){
						holder.rbOption1.setVisibility(View.GONE);
						holder.rlResult1.setVisibility(View.GONE);
					} else {
						holder.rbOption1.setVisibility(View.VISIBLE);
						holder.rlResult1.setVisibility(View.VISIBLE);
					}
					if(Util.isEmptyString(quiz.getOpt2())){
						holder.rbOption2.setVisibility(View.GONE);
						holder.rlResult2.setVisibility(View.GONE);
					} else {
						holder.rbOption2.setVisibility(View.VISIBLE);
						holder.rlResult2.setVisibility(View.VISIBLE);
					}
					if(Util.isEmptyString(quiz.getOpt3())){
						holder.rbOption3.setVisibility(View.GONE);
						holder.rlResult3.setVisibility(View.GONE);
					} else {
						holder.rbOption3.setVisibility(View.VISIBLE);
						holder.rlResult3.setVisibility(View.VISIBLE);
					}
					if(Util.isEmptyString(quiz.getOpt4())){
						holder.rbOption4.setVisibility(View.GONE);
						holder.rlResult4.setVisibility(View.GONE);
					} else {
						holder.rbOption4.setVisibility(View.VISIBLE);
						holder.rlResult4.setVisibility(View.VISIBLE);
					}
					// On submit, the checked button is mapped to answers 1 to 4; with nothing
					// checked, the quiz keeps its previous answer. The host gets the quiz, the
					// tapped button and the results spinner. The poll event is pushed only for
					// registered users with the preference flag on, and offline taps only show a
					// toast.
					holder.btnQuiz.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(InternetConnectivity.isInternetConnected(activity)){
								int rbSelected = holder.rgQuiz.getCheckedRadioButtonId();
								if(rbSelected == R.id.rb_option_1){
									quiz.setAnswer(1);
								} else if(rbSelected == R.id.rb_option_2){
									quiz.setAnswer(2);
								} else if(rbSelected == R.id.rb_option_3){
									quiz.setAnswer(3);
								} else if(rbSelected == R.id.rb_option_4){
									quiz.setAnswer(4);
								}
								if(timelineActivities != null){
									timelineActivities.submitQuizAnswer(quiz, v, holder.flPbResults);
									// WIZRROCKET TRACKING POLL PLAYED
									if(!Util.isEmptyString(Util.getUserTokenNew(activity))){
										if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
											trackPollEventWIZ(timelineFeed);
										}
									}
								}
							} else {
								Util.showToastNoInternet(activity);
							}
						}
					});
					if(Util.isEmptyString(quiz.getQuestion())){
						holder.rlFeedDescription.setVisibility(View.GONE);
					} else {
						holder.rlFeedDescription.setVisibility(View.VISIBLE);
						holder.txtDescription.setText(Html.fromHtml(quiz.getQuestion()));
						holder.txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
						holder.txtLink.setVisibility(View.GONE);
					}
					
					// A submitted answer hides the submit button. Quizzes (type 1) and polls (type
					// 2) show results once isResult is set; until then a spinner shows and
					// showResults is called again on every bind. Other quiz types show neither
					// results nor a spinner.
					if(quiz.isSubmit()){ // submitted answer					
						holder.btnQuiz.setVisibility(View.GONE);
						holder.rlResult.setVisibility(View.VISIBLE);
						if(quiz.getType() == 1){ // quiz						
							if(quiz.isResult()){
								// set correct answer right drawable
								if(quiz.getCorrectAnswer() == 1){
									// The correct option gets the right-answer icon and the others
									// are cleared. A wrong answer then overwrites the chosen
									// option's icon. Example: with correct answer 2 and answer 3,
									// option 2 shows the right icon and option 3 the wrong one.
									holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
									holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								} else if(quiz.getCorrectAnswer() == 2){
									holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
									holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								} else if(quiz.getCorrectAnswer() == 3){
									holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
									holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								} else if(quiz.getCorrectAnswer() == 4){
									holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
								}
								// set selected wrong answer wrong drawable
								if (quiz.getAnswer() != quiz.getCorrectAnswer()) { // for wrong answer
								    if (quiz.getAnswer() == 1) { // checked 1st option
								    	holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
								    } else if (quiz.getAnswer() == 2) { // checked 2nd option
								    	holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
								    } else if (quiz.getAnswer() == 3) { // checked 3rd option
								    	holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
								    } else if (quiz.getAnswer() == 4) { // checked 4th option
								    	holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
								    }
								}							
								// Once quiz results exist, the spinner is hidden and only the
								// first two result rows stay visible, overriding the per-option
								// visibility set earlier.
								holder.flPbResults.setVisibility(View.GONE);
								holder.rlResult.setVisibility(View.VISIBLE);
								holder.rlResult1.setVisibility(View.VISIBLE);
								holder.rlResult2.setVisibility(View.VISIBLE);
								holder.rlResult3.setVisibility(View.GONE);
								holder.rlResult4.setVisibility(View.GONE);
								// The two quiz result rows show votes[1] and votes[2] with a %
								// sign, and both bars share their sum as maximum. Example: values
								// 30 and 70 fill the bars to 30 of 100 and 70 of 100.
								holder.txtResult1.setText(strResultQuizOp1);
								holder.txtResult3.setText(strResultQuizOp2);
								holder.txtResultCount.setText("" + quiz.getSubmitCount());
								holder.txtResult2.setText(quiz.getVotes()[1] + "%");
								holder.txtResult4.setText(quiz.getVotes()[2] + "%");
								holder.pbResult1.setMax(quiz.getVotes()[1]+quiz.getVotes()[2]);
								holder.pbResult1.setProgress(quiz.getVotes()[1]);
								holder.pbResult2.setMax(quiz.getVotes()[1]+quiz.getVotes()[2]);
								holder.pbResult2.setProgress(quiz.getVotes()[2]);
							} else {
								holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								holder.flPbResults.setVisibility(View.VISIBLE);
								holder.rlResult.setVisibility(View.GONE);
								timelineActivities.showResults(timelineFeed.getQuiz());
							}
						} else if(quiz.getType() == 2){ // Poll	
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							if(quiz.isResult()){
								holder.txtResultCount.setText("" + quiz.getSubmitCount());
								holder.txtResult1.setText(strResultPollOp1);
								holder.txtResult3.setText(strResultPollOp2);
								holder.txtResult5.setText(strResultPollOp3);
								holder.txtResult7.setText(strResultPollOp4);
								// Each poll bar's maximum is the sum of all four vote values, and
								// its progress is that option's value. Example: votes 10, 20, 30
								// and 40 give a maximum of 100 with bars at 10, 20, 30 and 40. The
								// labels show each value with a % sign as given.
								holder.txtResult2.setText(quiz.getVotes()[0] + "%");
								holder.txtResult4.setText(quiz.getVotes()[1] + "%");
								holder.txtResult6.setText(quiz.getVotes()[2] + "%");
								holder.txtResult8.setText(quiz.getVotes()[3] + "%");
								holder.pbResult1.setMax(quiz.getVotes()[0]+quiz.getVotes()[1]+quiz.getVotes()[2]+quiz.getVotes()[3]);
								holder.pbResult1.setProgress(quiz.getVotes()[0]);
								holder.pbResult2.setMax(quiz.getVotes()[0]+quiz.getVotes()[1]+quiz.getVotes()[2]+quiz.getVotes()[3]);
								holder.pbResult2.setProgress(quiz.getVotes()[1]);
								holder.pbResult3.setMax(quiz.getVotes()[0]+quiz.getVotes()[1]+quiz.getVotes()[2]+quiz.getVotes()[3]);
								holder.pbResult3.setProgress(quiz.getVotes()[2]);
								holder.pbResult4.setMax(quiz.getVotes()[0]+quiz.getVotes()[1]+quiz.getVotes()[2]+quiz.getVotes()[3]);
								holder.pbResult4.setProgress(quiz.getVotes()[3]);
								holder.rlResult.setVisibility(View.VISIBLE);
								holder.flPbResults.setVisibility(View.GONE);
							} else {
								holder.rlResult.setVisibility(View.GONE);
								holder.flPbResults.setVisibility(View.VISIBLE);
								timelineActivities.showResults(timelineFeed.getQuiz());
							}
						} else {
							holder.rlResult.setVisibility(View.GONE);
							holder.flPbResults.setVisibility(View.GONE);
							holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					} else { // not submitted answer
						holder.btnQuiz.setVisibility(View.VISIBLE);
						holder.rlResult.setVisibility(View.GONE);
						holder.flPbResults.setVisibility(View.GONE);
						holder.rbOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.rbOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					
					// Options can be changed only before submission; after submission, all four
					// radio buttons are disabled.
					holder.rbOption1.setEnabled(!quiz.isSubmit());
					holder.rbOption2.setEnabled(!quiz.isSubmit());
					holder.rbOption3.setEnabled(!quiz.isSubmit());
					holder.rbOption4.setEnabled(!quiz.isSubmit());
					
					holder.rbOption1.setText(quiz.getOpt1());
					holder.rbOption2.setText(quiz.getOpt2());
					holder.rbOption3.setText(quiz.getOpt3());
					holder.rbOption4.setText(quiz.getOpt4());
					
					// The check is rebuilt from the stored answer. clearCheck first drops any
					// button left checked by the recycled row, then the stored option is checked.
					// Any answer other than 1 to 4 leaves nothing checked.
					if (quiz.getAnswer() == 1) { // checked 1st option
						holder.rgQuiz.clearCheck();
						holder.rbOption1.setChecked(true);	
					} else if (quiz.getAnswer() == 2) { // checked 2nd option
						holder.rgQuiz.clearCheck();
						holder.rbOption2.setChecked(true);	
					} else if (quiz.getAnswer() == 3) { // checked 3rd option
						holder.rgQuiz.clearCheck();
						holder.rbOption3.setChecked(true);	
					} else if (quiz.getAnswer() == 4) { // checked 4th option
						holder.rgQuiz.clearCheck();
						holder.rbOption4.setChecked(true);
					} else {
						holder.rgQuiz.clearCheck();
					}
				}
			} else {
				// Feeds whose activity type is not 1 to 4 hide all three activity sections.
				holder.rlFeedFeedback.setVisibility(View.GONE);
				holder.rlFeedRating.setVisibility(View.GONE);
				holder.rlFeedQuiz.setVisibility(View.GONE);
			}
			
			// Check and bind Content Banner if exist
			BannerContent bannerContent = null;
			// Content banner stage; ads never get one. Every banner whose non-empty program id
			// equals the feed's, ignoring case, is taken, and the loop runs to the end, so with
			// several matches the last one in the list wins.
			if(timelineFeed.getType() != 5 && arrBannerContent != null && arrBannerContent.size() > 0){
				for(BannerContent banner : arrBannerContent){
					if(!Util.isEmptyString(banner.getProgId()) && (banner.getProgId().equalsIgnoreCase(timelineFeed.getProgId()))){
						bannerContent = banner;
					}
				}
			}
			if(bannerContent != null){				
				Log.e(TAG, "Content Banner enabled");
				Log.e(TAG, "Content Banner enabled for feed: " + timelineFeed.getId());
				
				// The top banner needs text1 or image1. Each of the two is then shown or hidden on
				// its own.
				if(Util.isEmptyString(bannerContent.getText1()) && Util.isEmptyString(bannerContent.getImage1())){
					Log.e(TAG, "Content Banner Top is hidden as text1 and image1 is empty");
					holder.rlBanner1Top.setVisibility(View.GONE);
				} else {
					Log.e(TAG, "Content Banner Top is shown");
					holder.rlBanner1Top.setVisibility(View.VISIBLE);
					if(!Util.isEmptyString(bannerContent.getText1())){
						Log.e(TAG, "Content Banner Top text is shown");
						holder.txtBanner1Top.setVisibility(View.VISIBLE);
						holder.txtBanner1Top.setText(bannerContent.getText1());
					} else {
						Log.e(TAG, "Content Banner Top text is hidden as text1 is empty");
						holder.txtBanner1Top.setVisibility(View.GONE);
					}
					if(!Util.isEmptyString(bannerContent.getImage1())){
						Log.e(TAG, "Content Banner Top image is shown");
						holder.imgBanner1Top.setVisibility(View.VISIBLE);
						if(imageLoader != null){
							try {
								String img = "";
								// Unlike feed images, banner images always get the width suffix,
								// even when the path is already a full http or https URL.
								if (!bannerContent.getImage1().contains("http://") && !bannerContent.getImage1().contains("https://")) {
									img = Util.getServerStreamingUrl(activity) + bannerContent.getImage1() + resizeBanner1;
								} else {
									img = bannerContent.getImage1() + resizeBanner1;
								}
								Log.e(TAG, "Banner Image Top: " + img);
								holder.imgBanner1Top.setImageUrl(img, imageLoader);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					} else {
						Log.e(TAG, "Content Banner Top image is hidden as image path is empty");
						holder.imgBanner1Top.setVisibility(View.GONE);
					}
					// The top banner is clickable only when actionType1 is positive. Tracking
					// event 63 is sent on every bind that shows it, and 64 on each tap. A tap
					// passes the banner's own bottom-strip flag, not the adapter's.
					final BannerContent banner = bannerContent;
					if(bannerContent.getActionType1() > 0){
						holder.rlBanner1Top.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startContentBannerAction(banner.getId(), banner.getActionType1(), banner.getActionVal1(), banner.getPageTitle(), banner.getPageText1(), banner.getPageImage1(), banner.isBottomFeedStrip());
								registerTrackingEvent(64, banner.getId());
							}
						});
					} else {
						holder.rlBanner1Top.setOnClickListener(null);
					}
					registerTrackingEvent(63, banner.getId());
				}
				
				if(Util.isEmptyString(bannerContent.getText2()) && Util.isEmptyString(bannerContent.getImage2())){
					Log.e(TAG, "Content Banner Bottom is hidden as text2 and image2 is empty");
					holder.rlBanner2QuizTop.setVisibility(View.GONE);
					holder.rlBanner2RatingTop.setVisibility(View.GONE);
					holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
					holder.rlBanner2Bottom.setVisibility(View.GONE);
				} else {
					Log.e(TAG, "Content Banner Bottom is shown");
					RelativeLayout rlBannerBottom = null; 
					TextView txtBannerBottom = null;
					NetworkImageViewFadeIn imgBannerBottom = null;
					// The second banner goes into the slot inside the activity section when
					// posBanner2 is 1 and the feed has activity type 1 to 4: the quiz slot for 3
					// and 4, the rating slot for 1 and the feedback slot for 2. In every other
					// case it uses the slot at the bottom of the row, and whichever slot is
					// chosen, the other three are hidden.
					if(bannerContent.getPosBanner2() == 1 && (timelineFeed.getActivityType() == 4 
							|| timelineFeed.getActivityType() == 3
							|| timelineFeed.getActivityType() == 1 
							|| timelineFeed.getActivityType() == 2)){
						holder.rlBanner2Bottom.setVisibility(View.GONE);
						if(timelineFeed.getActivityType() == 4 || timelineFeed.getActivityType() == 3){
							rlBannerBottom = holder.rlBanner2QuizTop;
							txtBannerBottom = holder.txtBanner2QuizTop;
							imgBannerBottom = holder.imgBanner2QuizTop;	
							holder.rlBanner2RatingTop.setVisibility(View.GONE);
							holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
						} else if(timelineFeed.getActivityType() == 1){
							rlBannerBottom = holder.rlBanner2RatingTop;
							txtBannerBottom = holder.txtBanner2RatingTop;
							imgBannerBottom = holder.imgBanner2RatingTop;
							holder.rlBanner2QuizTop.setVisibility(View.GONE);
							holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
						} else if(timelineFeed.getActivityType() == 2){
							rlBannerBottom = holder.rlBanner2FeedbackTop;
							txtBannerBottom = holder.txtBanner2FeedbackTop;
							imgBannerBottom = holder.imgBanner2FeedbackTop;
							holder.rlBanner2QuizTop.setVisibility(View.GONE);
							holder.rlBanner2RatingTop.setVisibility(View.GONE);
						}
					} else {				
						rlBannerBottom = holder.rlBanner2Bottom;
						txtBannerBottom = holder.txtBanner2Bottom;
						imgBannerBottom = holder.imgBanner2Bottom;
						holder.rlBanner2QuizTop.setVisibility(View.GONE);
						holder.rlBanner2RatingTop.setVisibility(View.GONE);
						holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
					}
					if(rlBannerBottom != null){
						Log.e(TAG, "Content Banner Bottom is shown");
						rlBannerBottom.setVisibility(View.VISIBLE);
						// Text and image of the second banner are shown independently, as for the
						// top banner, using text2, image2 and resizeBanner2.
						if(!Util.isEmptyString(bannerContent.getText2())){
							Log.e(TAG, "Content Banner Bottom text is shown");
							txtBannerBottom.setVisibility(View.VISIBLE);
							txtBannerBottom.setText(bannerContent.getText2());
						} else {
							Log.e(TAG, "Content Banner Bottom text is hidden as text2 is empty");
							txtBannerBottom.setVisibility(View.GONE);
						}
						if(!Util.isEmptyString(bannerContent.getImage2())){
							Log.e(TAG, "Content Banner Bottom image shown");
							imgBannerBottom.setVisibility(View.VISIBLE);
							if(imageLoader != null){
								try {
									String img = "";
									if (!bannerContent.getImage2().contains("http://") && !bannerContent.getImage2().contains("https://")) {
										img = Util.getServerStreamingUrl(activity) + bannerContent.getImage2() + resizeBanner2;
									} else {
										img = bannerContent.getImage2() + resizeBanner2;
									}
									Log.e(TAG, "Banner Image Bottom: " + img);
									imgBannerBottom.setImageUrl(img, imageLoader);
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						} else {
							Log.e(TAG, "Content Banner Bottom image is hidden as image2 is empty");
							imgBannerBottom.setVisibility(View.GONE);
						}
						final BannerContent banner = bannerContent;
						// Taps use actionType2 and actionVal2, but pass the same page title, text
						// and image fields as the top banner. Event 65 is sent on every bind that
						// shows this banner, and 66 on each tap.
						if(bannerContent.getActionType2() > 0){
							rlBannerBottom.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startContentBannerAction(banner.getId(), banner.getActionType2(), banner.getActionVal2(), banner.getPageTitle(), banner.getPageText1(), banner.getPageImage1(), banner.isBottomFeedStrip());
									registerTrackingEvent(66, banner.getId());
								}
							});
						} else {
							rlBannerBottom.setOnClickListener(null);
						}
						registerTrackingEvent(65, banner.getId());
					} else {
						Log.e(TAG, "Content Banner Bottom image hidden as rlBannerBottom is null");
						holder.rlBanner2QuizTop.setVisibility(View.GONE);
						holder.rlBanner2RatingTop.setVisibility(View.GONE);
						holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
						holder.rlBanner2Bottom.setVisibility(View.GONE);
					}
				}				
			} else {
				// With no matching banner, all five banner slots are hidden so that no recycled
				// banner stays on screen.
				Log.e(TAG, "Content Banner disabled as no prog id mapped");
				holder.rlBanner1Top.setVisibility(View.GONE);
				holder.rlBanner2QuizTop.setVisibility(View.GONE);
				holder.rlBanner2RatingTop.setVisibility(View.GONE);
				holder.rlBanner2FeedbackTop.setVisibility(View.GONE);
				holder.rlBanner2Bottom.setVisibility(View.GONE);
			}
			
			// Stats stage. It is hidden for ads without an activity, and for list types 5 and 6
			// unless the adapter was built with isBottomFeedStrip. Everywhere else the counts and
			// the like/comment/share bar are shown.
			if(timelineFeed.getType() == 5 && timelineFeed.getActivityType() == 0){ // for timeline header ad not show likes, etc
				holder.rlFeedStats.setVisibility(View.GONE);
				holder.llFeedBottom.setVisibility(View.GONE);
			} else if(listType == 5 && !isBottomFeedStrip){
				holder.rlFeedStats.setVisibility(View.GONE);
				holder.llFeedBottom.setVisibility(View.GONE);
			} else if(listType == 6 && !isBottomFeedStrip){
				holder.rlFeedStats.setVisibility(View.GONE);
				holder.llFeedBottom.setVisibility(View.GONE);
			} else {
				holder.rlFeedStats.setVisibility(View.VISIBLE);
				holder.llFeedBottom.setVisibility(View.VISIBLE);
				long tLikes = 0;
				// With isFLikes on, the shown total is the feed's likes plus getFLikes for its
				// time. Example: a total of 1 reads "1 like", 25 reads "25 likes", and 0 hides the
				// count.
				if(isFLikes){
					long fLikes = getFLikes(timelineFeed.getTime());
					tLikes = fLikes + timelineFeed.getLikes();
				} else {
					tLikes = timelineFeed.getLikes();
				}
				if(tLikes < 1){
					holder.txtLikesCount.setVisibility(View.GONE);
				} else {
					holder.txtLikesCount.setVisibility(View.VISIBLE);
					if(tLikes == 1){
						holder.txtLikesCount.setText("1 like");
					} else {
						holder.txtLikesCount.setText(tLikes + " likes");
					}
					if(!isFLikes){
						holder.txtLikesCount.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								timelineActivities.getLikedByList(timelineFeed.getId());
							}
						});
					}
				}
	
				// A reply count of 1 uses the singular label and larger counts use the plural. The
				// count, the reply icon, the label and the area all open the comment dialog with
				// the same header rules, passing the feed's id, type, activity type and program.
				if(timelineFeed.getReplies() < 1){
					holder.txtReplyCount.setVisibility(View.GONE);
				} else {
					holder.txtReplyCount.setVisibility(View.VISIBLE);
					if(timelineFeed.getReplies() == 1){
						holder.txtReplyCount.setText("1 " + strComment);
					} else {
						holder.txtReplyCount.setText(timelineFeed.getReplies() + " " + strComments);
					}
					holder.txtReplyCount.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							String header = "";
							if(timelineFeed.getReplies() == 1){
								header = "1 " + strComment;
							} else if(timelineFeed.getReplies() > 1){
								header = timelineFeed.getReplies() + " " + strComments;
							} else {
								header = strNoComments;
							}
							timelineActivities.showDialog(timelineFeed.getId(), header, timelineFeed.getType(), timelineFeed.getActivityType(), timelineFeed.getProgName(), timelineFeed.getProgId());
						}
					});
				}
	
				// The toggle is set from the model on each bind. By the time onClick runs, the
				// toggle has already flipped, so its new state is what gets sent. Offline or
				// unregistered taps flip it back to the model's value.
				holder.tbLike.setChecked(timelineFeed.isLike());
				holder.tbLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(InternetConnectivity.isInternetConnected(activity)){
							if(Util.isEmptyString(Util.getUserTokenNew(activity))){
								holder.tbLike.setChecked(timelineFeed.isLike());
								Intent intent = new Intent(activity, RegisterHome.class);			
								activity.startActivity(intent);
							} else {
								timelineActivities.setLike(timelineFeed.getId(), holder.tbLike.isChecked());
								// Tracking Like event to WIZROCKET
								if(holder.tbLike.isChecked() && sharedPref.getBoolean("isEventTrackingWizrocket", false)){
									// The like event goes to the analytics SDK only when the
									// result is a like, never when a like is removed.
									trackLikeEventWIZ(timelineFeed);
								}
							}
						} else {
							holder.tbLike.setChecked(timelineFeed.isLike());
							Util.showToastNoInternet(activity);
						}
					}
				});
				holder.txtLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(InternetConnectivity.isInternetConnected(activity)){
							if(Util.isEmptyString(Util.getUserTokenNew(activity))){
								Intent intent = new Intent(activity, RegisterHome.class);			
								activity.startActivity(intent);
							} else {
								// Label and area taps do not toggle by themselves: they set the
								// toggle to the opposite of the model's value and send that state.
								holder.tbLike.setChecked(!timelineFeed.isLike());
								timelineActivities.setLike(timelineFeed.getId(), holder.tbLike.isChecked());
								// Tracking Like event to WIZROCKET
								if(holder.tbLike.isChecked() && sharedPref.getBoolean("isEventTrackingWizrocket", false)){
									trackLikeEventWIZ(timelineFeed);
								}
							}
						} else {
							Util.showToastNoInternet(activity);
						}
					}
				});
				holder.rlLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(InternetConnectivity.isInternetConnected(activity)){
							if(Util.isEmptyString(Util.getUserTokenNew(activity))){
								Intent intent = new Intent(activity, RegisterHome.class);			
								activity.startActivity(intent);
							} else {
								holder.tbLike.setChecked(!timelineFeed.isLike());
								timelineActivities.setLike(timelineFeed.getId(), holder.tbLike.isChecked());
								// Tracking Like event to WIZROCKET
								if(holder.tbLike.isChecked() && sharedPref.getBoolean("isEventTrackingWizrocket", false)){
									trackLikeEventWIZ(timelineFeed);
								}
							}
						} else {
							Util.showToastNoInternet(activity);
						}
					}
				});
				holder.imgReply.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						String header = "";
						if(timelineFeed.getReplies() == 1){
							header = "1 " + strComment;
						} else if(timelineFeed.getReplies() > 1){
							header = timelineFeed.getReplies() + " " + strComments;
						} else {
							header = strNoComments;
						}
						timelineActivities.showDialog(timelineFeed.getId(), header, timelineFeed.getType(), timelineFeed.getActivityType(), timelineFeed.getProgName(), timelineFeed.getProgId());
					}
				});
				holder.txtReply.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						String header = "";
						if(timelineFeed.getReplies() == 1){
							header = "1 " + strComment;
						} else if(timelineFeed.getReplies() > 1){
							header = timelineFeed.getReplies() + " " + strComments;
						} else {
							header = strNoComments;
						}
						timelineActivities.showDialog(timelineFeed.getId(), header, timelineFeed.getType(), timelineFeed.getActivityType(), timelineFeed.getProgName(), timelineFeed.getProgId());
					}
				});
				holder.rlReply.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						String header = "";
						if(timelineFeed.getReplies() == 1){
							header = "1 " + strComment;
						} else if(timelineFeed.getReplies() > 1){
							header = timelineFeed.getReplies() + " " + strComments;
						} else {
							header = strNoComments;
						}
						timelineActivities.showDialog(timelineFeed.getId(), header, timelineFeed.getType(), timelineFeed.getActivityType(), timelineFeed.getProgName(), timelineFeed.getProgId());
					}
				});
	
				holder.imgShares.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							// The share text is the description, or the quiz question for polls
							// and quizzes when a quiz is loaded; the link is the media path.
							String strShare = timelineFeed.getDescription();
							if(timelineFeed.getActivityType() == 3 
									|| timelineFeed.getActivityType() == 4){ // poll/quiz
								Quiz quiz = timelineFeed.getQuiz();
								if(quiz != null){
									strShare = quiz.getQuestion();										
								}
							}
							// Any share dialog already shown under the same tag is removed in the
							// same transaction, and the transaction goes on the back stack, so one
							// share dialog is open at a time and Back closes it. The cast needs an
							// ActionBarActivity host; otherwise the exception is caught and
							// nothing opens.
							String dialogTag = "dialogTagShare";	  
							FragmentTransaction ft = ((ActionBarActivity) activity).getSupportFragmentManager().beginTransaction();
							Fragment prev = ((ActionBarActivity) activity).getSupportFragmentManager().findFragmentByTag(dialogTag);
							if (prev != null) {
								ft.remove(prev);
								Log.e(TAG,"removed: " + dialogTag);
							}
							ft.addToBackStack(null);
							String strLink = timelineFeed.getMediaPath();
							DialogFragment newFragment = DialogShareIntent.newInstance(timelineFeed.getType(), strShare, strLink);
							newFragment.show(ft, dialogTag);
							// Tracking Share event to WIZROCKET
							if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
								trackShareEventWIZ(timelineFeed);
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
				holder.txtShare.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							// The label and area taps pass the media path as the share icon does.
							String strLink = timelineFeed.getMediaPath();
							String strShare = timelineFeed.getDescription();
							if(timelineFeed.getActivityType() == 3 
									|| timelineFeed.getActivityType() == 4){ // poll/quiz
								Quiz quiz = timelineFeed.getQuiz();
								if(quiz != null){
									strShare = quiz.getQuestion();										
								}
							}
							String dialogTag = "dialogTagShare";	  
							FragmentTransaction ft = ((ActionBarActivity) activity).getSupportFragmentManager().beginTransaction();
							Fragment prev = ((ActionBarActivity) activity).getSupportFragmentManager().findFragmentByTag(dialogTag);
							if (prev != null) {
								ft.remove(prev);
								Log.e(TAG,"removed: " + dialogTag);
							}
							ft.addToBackStack(null);
							DialogFragment newFragment = DialogShareIntent.newInstance(timelineFeed.getType(), strShare, strLink);
							newFragment.show(ft, dialogTag);	
							if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
								trackShareEventWIZ(timelineFeed);
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
				holder.rlShare.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							String strLink = timelineFeed.getMediaPath();
							String strShare = timelineFeed.getDescription();
							if(timelineFeed.getActivityType() == 3 
									|| timelineFeed.getActivityType() == 4){ // poll/quiz
								Quiz quiz = timelineFeed.getQuiz();
								if(quiz != null){
									strShare = quiz.getQuestion();										
								}
							}
							String dialogTag = "dialogTagShare";	  
							FragmentTransaction ft = ((ActionBarActivity) activity).getSupportFragmentManager().beginTransaction();
							Fragment prev = ((ActionBarActivity) activity).getSupportFragmentManager().findFragmentByTag(dialogTag);
							if (prev != null) {
								ft.remove(prev);
								Log.e(TAG,"removed: " + dialogTag);
							}
							ft.addToBackStack(null);
							DialogFragment newFragment = DialogShareIntent.newInstance(timelineFeed.getType(), strShare, strLink);
							newFragment.show(ft, dialogTag);
							if(sharedPref.getBoolean("isEventTrackingWizrocket", false)){
								trackShareEventWIZ(timelineFeed);
							}							
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
				// Only the main timeline (type 1) asks the host for per-user activity details, and
				// only for a feed that is neither loaded nor loading. Rebinding a row therefore
				// does not repeat a request already in flight.
				if(listType == 1){
					if(!timelineFeed.isLoaded()){
						if(!timelineFeed.isLoading()){
							timelineActivities.getUserActivityDetails(timelineFeed);
						} else {
							Log.e(TAG, "Feed Activity loading already: " + timelineFeed.getId());
						}
					} else {
						Log.e(TAG, "Feed Activity already loaded: " + timelineFeed.getId());
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return row;
	}
	
	/**
	 * Reports one event for a feed or banner id with a GET request whose result is not used. The
	 * user token falls back to the dummy token and then to "-1". Token, id and event type become
	 * the last three path segments; for example, with no tokens, id "f9" and event 55 the path
	 * ends /-1/f9/55. The request is queued on the application's Volley queue, and its response or
	 * error is only logged.
	 */
	private void registerTrackingEvent(final int eventType, String feedId){
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			
			String url = "https://tracking.example/v1/api/activity/setUserActivity/" + userToken + "/" + feedId + "/" + eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Set Timeline Tracking Event: " + eventType + "- " + feedId);
			
	        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject jsonRes) {
	                    	try {
	                    		Log.e(TAG, "Set Timeline Tracking Event Response: " + eventType + "- " + jsonRes.toString());
	                     	} catch (Exception e) {
								Log.e(TAG, e);
							}
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.e(TAG, "Set Timeline Tracking Event Error: " + eventType + "- " + error.getMessage());			                    	
	                    }
	                }
	                ) {
	            @Override
	            public Map<String, String> getHeaders() throws AuthFailureError {
	                HashMap<String, String> headers = new HashMap<String, String>();
	                headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
	                return headers;
	            }
	        };
			
	        AppContext.getInstance().addToRequestQueue(jsonObjRequest);
	        
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error er) {
			Log.e(TAG, er);
		}
	}
	
	/**
	 * Maps list type, feed type and video type to an analytics event name. Only photos (feed type
	 * 2) and videos (3) log anything. List type 6 has no name for video type 4, and any
	 * combination not listed logs nothing. Example: list 2, feed 3, video 2 logs "ProgramFeeds
	 * Youtube Video Click".
	 */
	private void registerFlurryEvent(int listType, int feedType, int videoType){
		try {
			if(listType == 1){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("Timeline Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 4){ // local/admin db videos	
						FlurryAgent.logEvent("Timeline Client Video Click");
					} else if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("Timeline Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("Timeline Url Video Click");
					}
				}
			} else if(listType == 2){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("ProgramFeeds Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 4){ // local/admin db videos	
						FlurryAgent.logEvent("ProgramFeeds Client Video Click");
					} else if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("ProgramFeeds Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("ProgramFeeds Url Video Click");
					}
				}
			} else if(listType == 3){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("ProgramVideos Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 4){ // local/admin db videos	
						FlurryAgent.logEvent("ProgramVideos Client Video Click");
					} else if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("ProgramVideos Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("ProgramVideos Url Video Click");
					}
				}
			} else if(listType == 4){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("ProgramTemples Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 4){ // local/admin db videos	
						FlurryAgent.logEvent("ProgramTemples Client Video Click");
					} else if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("ProgramTemples Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("ProgramTemples Url Video Click");
					}
				}
			} else if(listType == 6){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("ContentStoryPage Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("ContentStoryPage Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("ContentStoryPage Url Video Click");
					}
				}
			} else if(listType == 5){
				if(feedType == 2){ // photos
					FlurryAgent.logEvent("Timeline Popup Image Click");
				} else if(feedType == 3){ // videos
					if(videoType == 4){ // local/admin db videos	
						FlurryAgent.logEvent("Timeline Popup Client Video Click");
					} else if(videoType == 2){ // youtube videos
						FlurryAgent.logEvent("Timeline Popup Youtube Video Click");
					} else if(videoType == 1){ // url based videos
						FlurryAgent.logEvent("Timeline Popup Url Video Click");
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Pushes a "Liked Feed" event with program name, program id, feed id and a list-type label;
	 * list types without a label, such as 5, send an empty string. Feed Type is added only for
	 * feed types 1 to 3 and Activity Type only for activity types 1 to 4, so those keys are
	 * otherwise absent.
	 */
	private void trackLikeEventWIZ(TimelineFeed timelineFeed){
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", timelineFeed.getProgName());
			properties.put("Program Id", timelineFeed.getProgId());
			properties.put("Feed Id", timelineFeed.getId());
			String strLikeType = "";
			if(listType == 1){
				strLikeType = "Timeline";
			} else if(listType == 2){
				strLikeType = "Program Feeds";
			} else if(listType == 3){
				strLikeType = "Program Videos";
			} else if(listType == 4){
				strLikeType = "Program Temples";
			} else if(listType == 6){
				strLikeType = "Content Story Page";
			}
			properties.put("List Type", strLikeType);
			if(timelineFeed.getType() == 1){ // plain text
				properties.put("Feed Type", "Text");
			} else if(timelineFeed.getType() == 2){ // photos
				properties.put("Feed Type", "Image");
			} else if(timelineFeed.getType() == 3){ // videos
				properties.put("Feed Type", "Video");
			} 
			if(timelineFeed.getActivityType() == 2){
				properties.put("Activity Type", "Feedback");
			} else if(timelineFeed.getActivityType() == 1){
				properties.put("Activity Type", "Rating");
			} else if(timelineFeed.getActivityType() == 3){
				properties.put("Activity Type", "Poll");
			} else if(timelineFeed.getActivityType() == 4){
				properties.put("Activity Type", "Quiz");
			}
			wr.event.push("Liked Feed", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Same property layout as trackLikeEventWIZ, pushed as "Shared Feed" from each of the three
	 * share taps.
	 */
	private void trackShareEventWIZ(TimelineFeed timelineFeed){
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", timelineFeed.getProgName());
			properties.put("Program Id", timelineFeed.getProgId());
			properties.put("Feed Id", timelineFeed.getId());
			String strShareType = "";
			if(listType == 1){
				strShareType = "Timeline";
			} else if(listType == 2){
				strShareType = "Program Feeds";
			} else if(listType == 3){
				strShareType = "Program Videos";
			} else if(listType == 4){
				strShareType = "Program Temples";
			} else if(listType == 6){
				strShareType = "Content Story Page";
			}
			properties.put("List Type", strShareType);
			if(timelineFeed.getType() == 1){ // plain text
				properties.put("Feed Type", "Text");
			} else if(timelineFeed.getType() == 2){ // photos
				properties.put("Feed Type", "Image");
			} else if(timelineFeed.getType() == 3){ // videos
				properties.put("Feed Type", "Video");
			} 
			if(timelineFeed.getActivityType() == 2){
				properties.put("Activity Type", "Feedback");
			} else if(timelineFeed.getActivityType() == 1){
				properties.put("Activity Type", "Rating");
			} else if(timelineFeed.getActivityType() == 3){
				properties.put("Activity Type", "Poll");
			} else if(timelineFeed.getActivityType() == 4){
				properties.put("Activity Type", "Quiz");
			}
			wr.event.push("Shared Feed", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Same properties again, pushed as "Commented". In this adapter it runs only after a
	 * registered user submits feedback.
	 */
	private void trackCommentEventWIZ(TimelineFeed timelineFeed){
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", timelineFeed.getProgName());
			properties.put("Program Id", timelineFeed.getProgId());
			properties.put("Feed Id", timelineFeed.getId());
			String strCommentType = "";
			if(listType == 1){
				strCommentType = "Timeline";
			} else if(listType == 2){
				strCommentType = "Program Feeds";
			} else if(listType == 3){
				strCommentType = "Program Videos";
			} else if(listType == 4){
				strCommentType = "Program Temples";
			} else if(listType == 6){
				strCommentType = "Content Story Page";
			}
			properties.put("List Type", strCommentType);
			if(timelineFeed.getType() == 1){ // plain text
				properties.put("Feed Type", "Text");
			} else if(timelineFeed.getType() == 2){ // photos
				properties.put("Feed Type", "Image");
			} else if(timelineFeed.getType() == 3){ // videos
				properties.put("Feed Type", "Video");
			} 
			if(timelineFeed.getActivityType() == 2){
				properties.put("Activity Type", "Feedback");
			} else if(timelineFeed.getActivityType() == 1){
				properties.put("Activity Type", "Rating");
			} else if(timelineFeed.getActivityType() == 3){
				properties.put("Activity Type", "Poll");
			} else if(timelineFeed.getActivityType() == 4){
				properties.put("Activity Type", "Quiz");
			}
			wr.event.push("Commented", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Pushed as "Poll Played" after a quiz answer is submitted. Its list labels cover types 1, 2,
	 * 5 and 6 only, and Content Type follows the quiz type (2 gives Poll, 1 gives Quiz). Any
	 * failure, including a missing quiz, is caught and logged.
	 */
	private void trackPollEventWIZ(TimelineFeed timelineFeed){
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", timelineFeed.getProgName());
			properties.put("Program Id", timelineFeed.getProgId());
			properties.put("Feed Id", timelineFeed.getId());
			String strPollType = "";
			if(listType == 1){
				strPollType = "Timeline";
			} else if(listType == 2){
				strPollType = "Program Feeds";
			} else if(listType == 6){
				strPollType = "Content Story Page";
			} else if(listType == 5){
				strPollType = "PopupTimeline";
			}
			properties.put("List Type", strPollType);
			if(timelineFeed.getQuiz().getType() == 2){
				properties.put("Content Type", "Poll");
			} else if(timelineFeed.getQuiz().getType() == 1){
				properties.put("Content Type", "Quiz");
			}
			wr.event.push("Poll Played", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Pushed as "Video Viewed" on every online video tap, before the player starts. It carries
	 * only the program, feed and list-type properties.
	 */
	private void trackVideoEventWIZ(TimelineFeed timelineFeed){
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", timelineFeed.getProgName());
			properties.put("Program Id", timelineFeed.getProgId());
			properties.put("Feed Id", timelineFeed.getId());
			String strVideoType = "";
			if(listType == 1){
				strVideoType = "Timeline";
			} else if(listType == 2){
				strVideoType = "Program Feeds";
			} else if(listType == 3){
				strVideoType = "Program Videos";
			} else if(listType == 4){
				strVideoType = "Program Temples";
			} else if(listType == 6){
				strVideoType = "Content Story Page";
			} else if(listType == 5){
				strVideoType = "PopupTimeline";
			}
			properties.put("List Type", strVideoType);
			wr.event.push("Video Viewed", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Dispatches by banner type: 1 builds a Google PublisherAdView, 2 an Adtech banner. Any other
	 * type adds nothing, and the container stays hidden.
	 */
	private void checkAndShowAdBanner(RelativeLayout rlAdContainer, int adBannerType, String adBannerHeight, String adBannerId){
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			if(adBannerType == 1){
				initAdMobBanner(rlAdContainer, adBannerHeight, adBannerId);
			} else if(adBannerType == 2){
				initAdTechBanner(rlAdContainer, adBannerHeight, adBannerId);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Creates a full-width Adtech banner for the given alias and starts loading it before it is
	 * attached. The container stays hidden until onAdSuccess, so a failed or empty ad leaves
	 * nothing on screen; a failure is only logged.
	 */
	private void initAdTechBanner(final RelativeLayout rlContainer, String adBannerHeight, String alias){
		try {
			AdtechBannerView adBannerAdTech = new AdtechBannerView(activity);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // LayoutParams: (int width, int height)
			adBannerAdTech.setLayoutParams(rlp);
			// The configuration is named with the SDK's own app_name string, targets a fixed
			// domain with subnetwork id 1, and lets image banners be resized.
			AdtechAdConfiguration config = new AdtechAdConfiguration(activity.getResources().getString(com.adtech.mobilesdk.R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(ADTECH_NETWORK_ID);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(config);
			// Only success and failure act; the resume, suspend and leave callbacks do nothing.
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback(){
			    @Override
			    public void onAdSuccess(){
			    	try {
			    		Log.e(TAG, "Adtech onAdSuccess");
				    	rlContainer.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			    @Override
			    public void onAdFailure(ErrorCause errorCause){
			    	try {
			    		Log.e(TAG, "Adtech onAdFailure: " + errorCause.toString());
					} catch (Exception e) {
						Log.e(TAG, e);
					}
			    } 
			    @Override
			    public void onAdResume(){
			    	
			    }
			    @Override
			    public void onAdSuspend(){
			    	
			    }
			    @Override
			    public void onAdLeave(){
			    	
			    }
			});
			adBannerAdTech.load();
			// The previous bind's banner is released and removed before the new one is added, so
			// the container holds one view.
			releaseAdBanners(rlContainer);
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Creates a Google PublisherAdView sized from the height string: exactly "50" (case ignored)
	 * gives a standard banner, and any other value, including null, gives a medium rectangle.
	 * Loading starts before the view is attached, and the container is shown at once, before any
	 * ad arrives. A load failure is only logged, with its error code mapped to a readable name.
	 */
	private void initAdMobBanner(final RelativeLayout rlContainer, String adBannerHeight, String adUnitId){
		try {
			PublisherAdView adViewPub = new PublisherAdView(activity);
			if("50".equalsIgnoreCase(adBannerHeight)){
				adViewPub.setAdSizes(AdSize.BANNER);
			} else {
				adViewPub.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			}
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e(TAG, "onAdLoaded");
					
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.e(TAG, "onAdFailedToLoad: " + errorCode);
					if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
						Log.e(TAG, "error code: no fill");
					}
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
			// A new ad view is built on every bind. The one from the previous bind of this
			// recycled row is released, then removeAllViews drops it.
			releaseAdBanners(rlContainer);
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
			rlContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Stops each banner a recycled row's container still holds, as the pages do with their own
	 * banners when they go. ProgListAdapter's rows use it too.
	 */
	static void releaseAdBanners(ViewGroup rlContainer){
		// Only children of the two banner classes are touched: ad views are destroyed and Adtech
		// banners are stopped. Callers then drop all children with removeAllViews.
		for(int i = 0; i < rlContainer.getChildCount(); i++){
			if(rlContainer.getChildAt(i) instanceof PublisherAdView){
				((PublisherAdView) rlContainer.getChildAt(i)).destroy();
			} else if(rlContainer.getChildAt(i) instanceof AdtechBannerView){
				((AdtechBannerView) rlContainer.getChildAt(i)).stop();
			}
		}
	}
	
	/**
	 * Carries out a banner tap by action type. Type 1 opens ContentStoryPage for the banner id
	 * with the page title, text, image and bottom-strip flag. Type 2 opens the trimmed action
	 * value through ACTION_VIEW, and type 3 opens the untrimmed value in WebViewActivity with the
	 * page title as header. An empty id or value, or any other type, only logs; the
	 * isBottomFeedStrip parameter shadows the field.
	 */
	private void startContentBannerAction(String bannerId, int bannerActionType, String bannerActionVal, String pageTitle, String pageText1, String pageImage1, boolean isBottomFeedStrip){
		try {
			if(bannerActionType == 1){ // content story page
				if(!Util.isEmptyString(bannerId)){
					Intent intent = new Intent(activity, ContentStoryPage.class);
					intent.putExtra("BannerId", bannerId);
					intent.putExtra("Title", pageTitle);
					intent.putExtra("PageText1", pageText1);
					intent.putExtra("PageImage1", pageImage1);
					intent.putExtra("IsBottomStrip", isBottomFeedStrip);
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			} else if(bannerActionType == 2){ // external view intent
				if(!Util.isEmptyString(bannerActionVal)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerActionVal.trim()));
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			} else if(bannerActionType == 3){ // in-app web view
				if(!Util.isEmptyString(bannerActionVal)){
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("Header", pageTitle);
					intent.putExtra("url", bannerActionVal);
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Returns an extra like count that grows with the feed's age: fLikesPerMinute times the age in
	 * seconds, divided by 60, then clamped to 0..maxFLikes. It returns 0 when either setting is
	 * not positive, when the time is empty, or when parsing throws. Example: 2 per minute and an
	 * age of 600 s give 2*600/60 = 20; with maxFLikes 15 the result is 15.
	 */
	private long getFLikes(String strFeedDate) {
		long fLikes = 0, diffInSecs = 0;
		String strDate = "";
		try {
			if (maxFLikes <= 0 || fLikesPerMinute <= 0) {
				Log.e(TAG, "Max of per minute f likes is 0");
				return fLikes;
			}
			if (Util.isEmptyString(strFeedDate)) {
				Log.e(TAG, "FeedDate is empty");
				return fLikes;
			}
			int mYear = Calendar.getInstance().get(Calendar.YEAR);
			// Feed times carry no year, so the current year is inserted before the comma to match
			// the parse pattern.
			strDate = Util.getReplacedString(strFeedDate, ",", " " + mYear + ",");
			diffInSecs = Util.getTimeDiffInSecs(strDate, "dd MMM yyyyyy, hh:mma");
			fLikes = (fLikesPerMinute * diffInSecs) / 60;
			if (fLikes > maxFLikes) {
				fLikes = maxFLikes;
			}
			// A feed time in the future gives a negative difference, which is clamped to 0.
			if (fLikes < 0) {
				fLikes = 0;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		Log.e(TAG, "FLikes: " + fLikes + ", DiffInSecs: " + diffInSecs + ", FeedDate: " + strDate);
		return fLikes;
	}

	/**
	 * Holds every view getView touches. The views are found once per inflated row and kept as the
	 * row's tag, and the fields are grouped by widget type, not by section.
	 */
	static class ViewHolder {		
		protected RelativeLayout rlFeedHeaderAd, rlFeedUser, rlFeedDescription, rlFeedImage, rlFeedLink, rlFeedRating, rlFeedFeedback, rlFeedAd, rlFeedQuiz, rlLike, rlReply, rlShare, rlFeedStats;
		protected LinearLayout llFeedBottom;
		protected FrameLayout flFollowProg, flPbRatingResult, flPbResults;
		protected NetworkImageViewFadeIn imgUser, imgFeed, imgBanner1Top, imgBanner2QuizTop, imgBanner2RatingTop, imgBanner2FeedbackTop, imgBanner2Bottom;
		protected ImageView imgFeedPlay, imgReply, imgShares, imgFollowProg, imgUnfollowProg;
		protected ToggleButton tbLike;
		protected TextView txtFeedHeaderAd, txtUserName, txtTime, txtDescription, txtLink, txtLinkTitle, txtLinkSubTitle, txtRatingAvg, txtRatingCount, txtThanksFeedback, txtAdTitle, txtResultLabel, txtResultCount, txtResult1, txtResult2, txtResult3, txtResult4, txtResult5, txtResult6, txtResult7, txtResult8; 
		protected TextView txtLike, txtReply, txtShare, txtLikesCount, txtReplyCount, txtTimeBottom;
		protected TextView txtBanner1Top, txtBanner2QuizTop, txtBanner2RatingTop, txtBanner2FeedbackTop, txtBanner2Bottom;
		protected EditText editFeedback;
		protected Button btnFeedback, btnAd, btnQuiz;
		protected RelativeLayout rlFeedAdMobContainer, rlRatingResult, rlResult, rlResult1, rlResult2, rlResult3, rlResult4, rlBanner1Top, rlBanner2QuizTop, rlBanner2RatingTop, rlBanner2FeedbackTop, rlBanner2Bottom;
		protected RatingBar ratingBarTimeline, ratingBarResultTimeline;
		protected RadioGroup rgQuiz;
		protected RadioButton rbOption1, rbOption2, rbOption3, rbOption4;
		protected ProgressBar pbResult1, pbResult2, pbResult3, pbResult4;
	}
}
