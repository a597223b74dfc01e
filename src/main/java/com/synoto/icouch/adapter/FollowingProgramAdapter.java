/*
 * Binds a list of Program items to rows that show the program name, a network image and, only when
 * the list belongs to the viewer's own profile, a follow or unfollow control. The constructor
 * works out fonts, the image size, a width query suffix and strings once. getView reuses rows
 * through a ViewHolder kept in each row's tag and rebinds every field on each call. Follow and
 * unfollow taps go to the supplied ProgramActivities and log an analytics event. A follow also
 * pushes a tracking event when a shared preference flag is set.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.synoto.icouch.interfaces.ProgramActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowingProgramAdapter extends ArrayAdapter<Program> {

	private String TAG = FollowingProgramAdapter.class.getSimpleName();
	private Activity context;
	/**
	 * Receives follow and unfollow requests. It is set once in the constructor and used later from
	 * the click listeners.
	 */
	private ProgramActivities programActivities;
	/**
	 * The same list given to the superclass, so getView can index it by adapter position.
	 */
	private ArrayList<Program> arrProgData;
	private Typeface typeface, typefaceBold;
	private int screenWidth, screenHeight, imageWidth, imageHeight;
	/**
	 * Taken from the application singleton when the adapter is created; getView skips image
	 * loading when it is null.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	/**
	 * Query suffix added to relative image paths; for example, an imageWidth of 300 gives
	 * "?width=300".
	 */
	private String reSize;
	/**
	 * When false, the top-right container is hidden and no follow or unfollow listener is
	 * attached.
	 */
	private boolean isMyProfile;
	private String strWarningUnfollow;
	private SharedPreferences sharedPref;
	private String strFollower = "", strFollowers = "";

	static class ViewHolder {
		protected TextView txtProgName;
		protected NetworkImageViewFadeIn imgProg;
		protected FrameLayout flUnfollow, flFollow;
		protected RelativeLayout rlProgTopRight;
	}

	public FollowingProgramAdapter(@SuppressWarnings("hiding") Activity context,
                                   ProgramActivities programActivities, ArrayList<Program> arrProgData,
                                   boolean isMyProfile) {
		super(context, R.layout.follow_prog_item, arrProgData);

		// Any failure is logged, and fields not yet assigned keep their defaults (null, 0 or the
		// initial empty strings), so getView runs with whatever was loaded.
		try {
			this.context = context;
			this.arrProgData = arrProgData;
			this.programActivities = programActivities;
			this.isMyProfile = isMyProfile;

			typeface = CustomFont.get(context);
			typefaceBold = CustomFont.getBold(context);

			screenWidth = Util.getScreenWidth(context);
			screenHeight = Util.getScreenHeight(context);

			// Both sizes come from the screen width and height through Util helpers. Only the
			// height is applied to the image view; the width is used only to build reSize.
			imageWidth = Util.getElementWidth(screenWidth, 150);
			imageHeight = Util.getElementHeight(screenHeight, 120);

			reSize = "?width=" + imageWidth;
			strWarningUnfollow = context.getResources().getString(
					R.string.warning_unfollow_prog);
			sharedPref = context.getSharedPreferences("GarneNexSharedPref",
					Context.MODE_PRIVATE);
			strFollower = context.getResources().getString(
					R.string.txt_follower_header);
			strFollowers = context.getResources().getString(
					R.string.txt_followers_header);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		try {
			/************ ViewHolder Pattern *************/

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.follow_prog_item, parent, false);

				final ViewHolder viewHolder = new ViewHolder();

				// ********** Initialise Views

				viewHolder.txtProgName = (TextView) row
						.findViewById(R.id.txt_prog_name);
				viewHolder.txtProgName.setTypeface(typefaceBold);				

				viewHolder.imgProg = (NetworkImageViewFadeIn) row
						.findViewById(R.id.img_prog_back);
				viewHolder.imgProg.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgProg.setDefaultImageResId(R.drawable.default_prog_img);
				// Fixed height worked out in the constructor, so every inflated row gets the same
				// image height.
				viewHolder.imgProg.getLayoutParams().height = imageHeight;

				viewHolder.flUnfollow = (FrameLayout) row
						.findViewById(R.id.fl_unfollow_prog);
				viewHolder.flFollow = (FrameLayout) row
						.findViewById(R.id.fl_follow_prog);
				viewHolder.rlProgTopRight = (RelativeLayout) row
						.findViewById(R.id.rl_prog_item_top_right);

				row.setTag(viewHolder);
			} else {
				row = convertView;
			}

			// Valid for both branches, because every row built here carries its ViewHolder as its
			// tag.
			final ViewHolder holder = (ViewHolder) row.getTag();

			final Program prog = arrProgData.get(position);

			/*********** Set Data  ***************************/

			if (!Util.isEmptyString(prog.getName())) {
				holder.txtProgName.setVisibility(View.VISIBLE);
				holder.txtProgName.setText(prog.getName());
			} else {
				holder.txtProgName.setVisibility(View.GONE);
			}			

			/********* Follow / Unfollow ***********************/
			
			if (isMyProfile) {

				holder.rlProgTopRight.setVisibility(View.VISIBLE);

				// Each row shows exactly one of the two frames. The listener is set again on each
				// bind so it captures this row's prog, not the program the recycled view showed
				// earlier.
				if (prog.isParticipation()) {
					holder.flUnfollow.setVisibility(View.VISIBLE);
					holder.flFollow.setVisibility(View.GONE);

					holder.flUnfollow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Unfollow asks for confirmation first. Only "Yes" calls
							// setFollowProgram, passing both flags false; "No" just closes the
							// dialog.
							AlertDialog.Builder dialog = new AlertDialog.Builder(context);
							dialog.setMessage(strWarningUnfollow)
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();

													programActivities
															.setFollowProgram(
																	context,
																	prog.getId(),
																	prog.getScheduleId(),
																	false, false);

													FlurryAgent
															.logEvent("Program Unfollow");

												}
											})
									.setNegativeButton("No",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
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
							// Following needs no confirmation and passes both flags true.
							programActivities.setFollowProgram(context,
									prog.getId(), prog.getScheduleId(), true,
									true);
							FlurryAgent.logEvent("Program Follow");

							// Track Follow Event
							boolean isEventTrackingWizrocket = sharedPref
									.getBoolean("isEventTrackingWizrocket",
											false);
							if (isEventTrackingWizrocket) {
								trackFollowEventWIZ(prog.getName(), prog.getId());
							}
						}
					});
				}

			} else {
				holder.rlProgTopRight.setVisibility(View.GONE);
			}

			/****************** Set Image *******************/
			
			String img = "";
			if (prog.getImage().contains("http://")
					|| prog.getImage().contains("https://")) {
				img = prog.getImage();
			} else {
				img = Util.getServerStreamingUrl(context) + prog.getImage() + reSize;
			}
			
			if (imageLoader != null) {
				// Has its own try block, so a failed image request is only logged.
				try {
					holder.imgProg.setImageUrl(img, imageLoader);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		// Exceptions above are logged, and whatever row was assigned is returned. That is null if
		// the failure came before inflation or reuse.
		return row;

	}

	/**
	 * Pushes a "Followed" event carrying the program name and id through the tracking SDK's shared
	 * instance. Failures are logged and never reach the click handler.
	 */
	private void trackFollowEventWIZ(String progName, String progId) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(context);

			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", progName);
			properties.put("Program Id", progId);

			wr.event.push("Followed", properties);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

}
