/*
 * Binds Follower entries to follower_list_item rows through a tagged ViewHolder, alternating two
 * background colors by position. Each bind resolves the avatar URL, attaches a listener on both
 * avatar and name that starts ProfilePage with the follower's userToken, and decides whether the
 * mention button shows. The mention action goes to a static method of FollowersPage when the host
 * activity is one, otherwise to FragmentFollowers, so the adapter relies on whichever of those
 * screens holds the send box.
 */
package com.synoto.icouch.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.FollowersPage;
import com.garnenex.app.ProfilePage;
import com.garnenex.app.R;

import java.util.List;

/**
 * Followers of a program, for FollowersPage and FragmentFollowers: avatar and name open the
 * user's profile, the mention button puts "@name" into the host's send box.
 */
public class FollowerAdapter extends ArrayAdapter<Follower> {
	private static final String TAG = "FollowerAdapter::";

	private FragmentActivity activity;
	private List<Follower> arrFollowers;
	private Typeface typeface, typefaceBold;
	private String reSizeUser;
	private int imgWidthUser;
	/**
	 * Row backgrounds: even positions use chat_box_1 and odd ones chat_box_2, read once from
	 * resources.
	 */
	private int colorBack1, colorBack2;

	static class ViewHolder {
		protected TextView txtUser;
		protected RoundedImageView imgUser;
		protected Button btnMention;
		protected RelativeLayout rlOther;
	}

	public FollowerAdapter(FragmentActivity activity, List<Follower> arrFollowers, int imgWidthUser) {
		super(activity, R.layout.follower_list_item, arrFollowers);
		this.activity = activity;
		this.arrFollowers = arrFollowers;
		this.imgWidthUser = imgWidthUser;
		reSizeUser = "?width=" + imgWidthUser;
		typeface = CustomFont.get(activity);
		typefaceBold = CustomFont.getBold(activity);
		colorBack1 = activity.getResources().getColor(R.color.chat_box_1);
		colorBack2 = activity.getResources().getColor(R.color.chat_box_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.follower_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtUser = (TextView) view.findViewById(R.id.txt_other_follower_name);
				viewHolder.txtUser.setTypeface(typefaceBold);
				viewHolder.imgUser = (RoundedImageView) view.findViewById(R.id.img_other_user);
				// Only the avatar's width is forced; its height stays as the layout sets it.
				viewHolder.imgUser.getLayoutParams().width = imgWidthUser;
				viewHolder.btnMention = (Button) view.findViewById(R.id.btn_other_mention);
				viewHolder.btnMention.setTypeface(typeface);
				viewHolder.rlOther = (RelativeLayout) view.findViewById(R.id.rl_other);
				view.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// Set on every bind, because a recycled row may move from an even to an odd position.
			holder.rlOther.setBackgroundColor(position % 2 == 0 ? colorBack1 : colorBack2);

			final Follower follower = arrFollowers.get(position);
			holder.txtUser.setText(follower.getUserName());

			String image = follower.getImage();
			if (Util.isEmptyString(image)) {
				holder.imgUser.setImageResource(R.drawable.default_user);
			} else {
				// Relative names are profile images on the streaming server.
				if (!image.contains("http://") && !image.contains("https://"))
					image = Util.getServerStreamingUrl(activity) + "img/profile/" + image + reSizeUser;
				UrlImageViewHelper.setUrlDrawable(holder.imgUser, image, R.drawable.default_user);
			}

			// A fresh listener per bind captures this position's follower, replacing the one from
			// the row's previous use.
			View.OnClickListener showProfile = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(activity, ProfilePage.class);
						intent.putExtra("userToken", follower.getUserToken());
						activity.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			};
			holder.imgUser.setOnClickListener(showProfile);
			holder.txtUser.setOnClickListener(showProfile);

			String userToken = Util.getUserTokenNew(activity);
			// The signed-in user's own row hides the mention button; tokens are compared ignoring
			// case, and with no stored token every row shows it.
			if (!Util.isEmptyString(userToken) && userToken.equalsIgnoreCase(follower.getUserToken())) {
				holder.btnMention.setVisibility(View.GONE);
			} else {
				// Visibility is reset here because a recycled row may have been the user's own row
				// with the button hidden.
				holder.btnMention.setVisibility(View.VISIBLE);
				holder.btnMention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity instanceof FollowersPage)
							FollowersPage.mentionUser(follower.getUserName());
						else
							FragmentFollowers.mentionUser(follower.getUserName(), follower.getUserToken());
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}
}
