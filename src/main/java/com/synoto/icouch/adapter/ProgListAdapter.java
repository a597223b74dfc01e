/*
 * Each Program row is one of three kinds chosen by adBannerType: 3 shows a content banner image, 1
 * and 2 build an ad view into the row's ad container, and any other value shows the program with
 * name, channel and header, follower count, image and a follow or unfollow control. Every bind
 * first hides all three sections and releases and removes the ad views left in the container
 * through TimelineFeedAdapter.releaseAdBanners, so a recycled row carries no old section or ad.
 * Following and unfollowing go through ProgramActivities.setFollowProgram and are logged as Flurry
 * events.
 */
package com.synoto.icouch.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.interfaces.AppHomeActivities;
import com.synoto.icouch.interfaces.ProgramActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

/**
 * Rows of the home program list: programs (with follow / unfollow), content banners (adBannerType 3)
 * and ad units (adBannerType 1 DFP, 2 AdTech). A row's click goes to the host's OnItemClickListener.
 */
public class ProgListAdapter extends ArrayAdapter<Program> {

	private static final String TAG = "ProgListAdapter::";
	private ActionBarActivity activity;
	/**
	 * Receives follow and unfollow requests; the adapter only calls it and does not change the
	 * Program's participation itself.
	 */
	private ProgramActivities programActivities;
	private ArrayList<Program> arrProgData;
	private Typeface typeface, typefaceBold;
	/**
	 * imageWidth is the program image width derived by Util.getElementWidth from the screen width
	 * and 150; bannerWidth is the full screen width. Both are sent as "?width=" for relative image
	 * paths.
	 */
	private int imageWidth, bannerWidth;
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	/**
	 * Resource strings read once: the unfollow confirmation text and the singular and plural
	 * follower labels.
	 */
	private String strWarningUnfollow, strFollower, strFollowers;

	static class ViewHolder {
		protected RelativeLayout rlProg, rlBanner, rlAdContainer;
		protected NetworkImageViewFadeIn imgProg, imgBanner;
		protected TextView txtProgName, txtProgInfo, txtFollowers;
		protected FrameLayout flFollow, flUnfollow;
	}

	public ProgListAdapter(ActionBarActivity activity, ProgramActivities programActivities,
			ArrayList<Program> arrProgData, AppHomeActivities appHomeActivities) {
		super(activity, R.layout.prog_list_item, arrProgData);
		// A failure here is only logged, leaving the later fields at their defaults, null strings
		// and zero widths, for the rows.
		try {
			this.activity = activity;
			this.programActivities = programActivities;
			this.arrProgData = arrProgData;
			typeface = CustomFont.get(activity);
			typefaceBold = CustomFont.getBold(activity);
			int screenWidth = Util.getScreenWidth(activity);
			imageWidth = Util.getElementWidth(screenWidth, 150);
			bannerWidth = screenWidth;
			strWarningUnfollow = activity.getResources().getString(R.string.warning_unfollow_prog);
			strFollower = activity.getResources().getString(R.string.txt_follower_header);
			strFollowers = activity.getResources().getString(R.string.txt_followers_header);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			if (row == null) {
				row = LayoutInflater.from(activity).inflate(R.layout.prog_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.rlProg = (RelativeLayout) row.findViewById(R.id.rl_prog_item);
				viewHolder.rlBanner = (RelativeLayout) row.findViewById(R.id.rl_banner_item);
				viewHolder.rlAdContainer = (RelativeLayout) row.findViewById(R.id.rl_ad_container_item);
				viewHolder.imgProg = (NetworkImageViewFadeIn) row.findViewById(R.id.img_prog_item);
				viewHolder.imgProg.setDefaultImageResId(R.drawable.default_prog_img);
				viewHolder.imgProg.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgBanner = (NetworkImageViewFadeIn) row.findViewById(R.id.img_banner_item);
				viewHolder.imgBanner.setDefaultImageResId(R.drawable.default_img_back);
				viewHolder.txtProgName = (TextView) row.findViewById(R.id.txt_prog_name);
				viewHolder.txtProgName.setTypeface(typefaceBold);
				viewHolder.txtProgInfo = (TextView) row.findViewById(R.id.txt_prog_info);
				viewHolder.txtProgInfo.setTypeface(typeface);
				viewHolder.txtFollowers = (TextView) row.findViewById(R.id.txt_prog_followers);
				viewHolder.txtFollowers.setTypeface(typeface);
				viewHolder.flFollow = (FrameLayout) row.findViewById(R.id.fl_follow_prog);
				viewHolder.flUnfollow = (FrameLayout) row.findViewById(R.id.fl_unfollow_prog);
				row.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) row.getTag();
			final Program prog = arrProgData.get(position);

			// Each branch below reveals at most one section; the ad container stays hidden until
			// its ad reports success.
			holder.rlProg.setVisibility(View.GONE);
			holder.rlBanner.setVisibility(View.GONE);
			holder.rlAdContainer.setVisibility(View.GONE);
			// The previous ad views are released and then detached before a new ad may be added,
			// so ads from the row's earlier use are not kept.
			TimelineFeedAdapter.releaseAdBanners(holder.rlAdContainer);
			holder.rlAdContainer.removeAllViews();

			if (prog.getAdBannerType() == 3) {
				// A content banner row without BannerContent leaves all sections hidden.
				if (prog.getBannerContent() != null) {
					holder.rlBanner.setVisibility(View.VISIBLE);
					holder.imgBanner.setImageUrl(getImageUrl(prog.getBannerContent().getImage1(), bannerWidth), imageLoader);
				}
			} else if (prog.getAdBannerType() == 1 || prog.getAdBannerType() == 2) {
				// An ad row without an AdUnit likewise stays empty; otherwise the unit id goes to
				// the DFP or AdTech builder.
				if (prog.getAdUnit() != null) {
					if (prog.getAdBannerType() == 1) {
						initAdMobBanner(holder.rlAdContainer, prog.getAdUnit().getUnitId());
					} else {
						initAdTechBanner(holder.rlAdContainer, prog.getAdUnit().getUnitId());
					}
				}
			} else {
				holder.rlProg.setVisibility(View.VISIBLE);
				holder.txtProgName.setText(prog.getName());
				String info = Util.getValidString(prog.getChannelName());
				if (!Util.isEmptyString(prog.getHeader())) {
					// Channel "C1" and header "Live" give "C1 | Live"; no channel gives "Live"; no
					// header gives "C1".
					info = Util.isEmptyString(info) ? prog.getHeader() : info + " | " + prog.getHeader();
				}
				holder.txtProgInfo.setText(info);
				// Only exactly 1 uses the singular label, so 0 and 2 both take the plural one.
				holder.txtFollowers.setText(prog.getPartCount() + " " + (prog.getPartCount() == 1 ? strFollower : strFollowers));
				holder.imgProg.setImageUrl(getImageUrl(prog.getImage(), imageWidth), imageLoader);

				// Both controls' visibility is set on each bind, since a recycled row may have
				// shown the other one.
				if (prog.isParticipation()) {
					holder.flFollow.setVisibility(View.GONE);
					holder.flUnfollow.setVisibility(View.VISIBLE);
					holder.flUnfollow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unfollow asks first with literal "Yes" and "No" buttons; only "Yes"
							// calls setFollowProgram with false, false and logs "Program
							// Unfollow".
							new AlertDialog.Builder(activity).setMessage(strWarningUnfollow)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											programActivities.setFollowProgram(activity, prog.getId(), prog.getScheduleId(), false, false);
											FlurryAgent.logEvent("Program Unfollow");
										}
									})
									.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
						}
					});
				} else {
					holder.flUnfollow.setVisibility(View.GONE);
					holder.flFollow.setVisibility(View.VISIBLE);
					holder.flFollow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Follow happens without confirmation, passing true, true.
							programActivities.setFollowProgram(activity, prog.getId(), prog.getScheduleId(), true, true);
							FlurryAgent.logEvent("Program Follow");
						}
					});
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return row;
	}

	/**
	 * Null becomes empty through getValidString; an absolute URL is returned as is, while a
	 * relative one such as "p/7.jpg" with width 150 gives the streaming server URL plus
	 * "p/7.jpg?width=150".
	 */
	private String getImageUrl(String image, int width) {
		image = Util.getValidString(image);
		if (image.contains("http://") || image.contains("https://")) {
			return image;
		}
		return Util.getServerStreamingUrl(activity) + image + "?width=" + width;
	}

	/**
	 * Builds a standard-size DFP banner for adUnitId inside rlContainer and requests an ad at
	 * once; the container, hidden by getView, becomes visible only on onAdLoaded and is hidden
	 * again on failure, with the error code logged.
	 */
	private void initAdMobBanner(final RelativeLayout rlContainer, String adUnitId) {
		try {
			PublisherAdView adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					rlContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.e(TAG, "onAdFailedToLoad: " + errorCode);
					rlContainer.setVisibility(View.GONE);
				}
			});
			rlContainer.addView(adViewPub);
			adViewPub.loadAd(new PublisherAdRequest.Builder().build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Builds an AdTech banner whose configuration is named after the app and uses alias as the
	 * placement alias along with fixed domain, network and subnetwork values, then loads it. As
	 * with the DFP banner, success shows the container and failure hides it and logs the cause;
	 * the suspend, resume and leave callbacks do nothing.
	 */
	private void initAdTechBanner(final RelativeLayout rlContainer, String alias) {
		try {
			AdtechBannerView adBannerAdTech = new AdtechBannerView(activity);
			AdtechAdConfiguration config = new AdtechAdConfiguration(activity.getResources().getString(R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			adBannerAdTech.setAdConfiguration(config);
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				@Override
				public void onAdSuccess() {
					rlContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailure(ErrorCause errorCause) {
					Log.e(TAG, "Adtech onAdFailure: " + errorCause);
					rlContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAdSuspend() {
				}

				@Override
				public void onAdResume() {
				}

				@Override
				public void onAdLeave() {
				}
			});
			rlContainer.addView(adBannerAdTech);
			adBannerAdTech.load();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
