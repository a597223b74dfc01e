/*
 * Binds Follower items to rows showing an avatar, a name and a mention button, with alternating
 * background colors. Tapping the avatar or the name opens the profile page for that follower's
 * token. The mention button is hidden on the viewer's own row. Otherwise it opens a conversation
 * screen, or the registration screen if no token is stored at tap time. Rows are reused through a
 * ViewHolder kept in the view tag.
 */
package com.synoto.icouch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.ProfilePage;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.util.List;

public class LikesAdapter extends ArrayAdapter<Follower> {
	private final String TAG = "FollowerAdapter::";

	private Context context;
	private List<Follower> arrFollowers;
	private Typeface typeface, typefaceBold;
	/**
	 * Pixel width for the avatar view and for the width query; for example, 120 gives
	 * "?width=120".
	 */
	private int imgWidthUser;
	private String reSizeUser;
	/**
	 * Viewer's token, read once at construction and used to hide the mention button on the
	 * viewer's own row.
	 */
	private String userToken = "";

	// Alternate Color for Parent Layout
	private int colorBack1, colorBack2;

	static class ViewHolder {
		protected TextView txtUser;
		protected RoundedImageView imgUser;
		protected Button btnMention;
		protected RelativeLayout rlOther;
	}

	public LikesAdapter(Context context, List<Follower> arrFollowers,
                        int imgWidthUser) {

		super(context, R.layout.likes_list_item, arrFollowers);

		this.context = context;
		this.arrFollowers = arrFollowers;
		this.imgWidthUser = imgWidthUser;

		reSizeUser = "?width=" + imgWidthUser;
		typeface = CustomFont.get(context);
		typefaceBold = CustomFont.getBold(context);

		colorBack1 = context.getResources().getColor(R.color.chat_box_1);
		colorBack2 = context.getResources().getColor(R.color.chat_box_2);

		userToken = Util.getUserTokenNew(context);

	}


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from the recycled view. Only when there is none are views inflated, looked up and
		// styled, once.
		View view = convertView;
		try {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.follower_list_item, parent,
						false);

				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.txtUser = (TextView) view
						.findViewById(R.id.txt_other_follower_name);
				viewHolder.txtUser.setTypeface(typeface);
				viewHolder.txtUser.setTypeface(typefaceBold);

				viewHolder.imgUser = (RoundedImageView) view
						.findViewById(R.id.img_other_user);
				viewHolder.imgUser.getLayoutParams().width = imgWidthUser;

				viewHolder.btnMention = (Button) view
						.findViewById(R.id.btn_other_mention);
				viewHolder.btnMention.setTypeface(typeface);

				viewHolder.rlOther = (RelativeLayout) view
						.findViewById(R.id.rl_other);

				view.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();

			/************* Set Alternate Color *********************/
			
			if (position % 2 == 0) {
				holder.rlOther.setBackgroundColor(colorBack1);
			} else {
				holder.rlOther.setBackgroundColor(colorBack2);
			}

			/**************** Set Data ******************/
			
			final Follower follower = arrFollowers.get(position);

			// An empty image value falls back to the default avatar. A relative name such as
			// "u.png" becomes the base URL + "img/profile/u.png" + the width query, and absolute
			// URLs are used as given.
			if (!Util.isEmptyString(follower.getImage())) {
				try {
					String img = "";
					if (follower.getImage().contains("http://")
							|| follower.getImage().contains("https://")) {
						img = follower.getImage();
					} else {
						img = Util.getServerStreamingUrl(context) + "img/profile/"
								+ follower.getImage() + reSizeUser;
					}

					UrlImageViewHelper.setUrlDrawable(holder.imgUser, img,
							R.drawable.default_user);

				} catch (Exception e) {
					// Any failure while building or loading the URL still leaves the default
					// avatar in place.
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			} else {
				holder.imgUser.setImageResource(R.drawable.default_user);
			}

			// Listeners are reattached on every bind so they capture this row's follower, not one
			// a recycled view showed earlier.
			holder.imgUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProfilePage(follower.getUserToken());
				}
			});

			holder.txtUser.setText(follower.getUserName());

			holder.txtUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProfilePage(follower.getUserToken());
				}
			});

			// The comparison ignores case. When isEmptyString reports the stored token empty, the
			// button is shown.
			if (!Util.isEmptyString(userToken)
					&& userToken.equalsIgnoreCase(follower.getUserToken())) {
				holder.btnMention.setVisibility(View.GONE);
			} else {

				holder.btnMention.setVisibility(View.VISIBLE);

				holder.btnMention.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The token is read again at tap time, so it reflects a login that
							// happened after the list was built.
							String myToken = Util
									.getUserTokenNew(context);
							if (Util.isEmptyString(myToken)) {
								Intent intent = new Intent(context,
										RegisterHome.class);
								context.startActivity(intent);

							} else {
								String userId = follower.getUserToken();
								String displayName = follower
										.getUserName();

								Intent intent = new Intent(
										context,
										ConversationActivity.class);
								// The user extras are added only for another user's token; if the
								// tokens match, the conversation screen opens without them.
								if (!myToken.equalsIgnoreCase(follower
										.getUserToken())) {
									intent.putExtra("userId", userId);
									intent.putExtra("displayName",
											displayName);

								}
								context.startActivity(intent);

							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});

			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return view;

	}

	/**
	 * Opens the profile screen with the given token in the "userToken" extra; failures are logged.
	 */
	private void showProfilePage(String userToken) {
		try {
			Intent intent = new Intent(context, ProfilePage.class);
			intent.putExtra("userToken", userToken);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

}
