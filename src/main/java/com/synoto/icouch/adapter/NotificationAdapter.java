/*
 * Binds AppNotification entries to notification_list_item rows through a tagged ViewHolder whose
 * image view uses Volley's shared ImageLoader from AppContext, with default_prog_img as
 * placeholder and error image. Each bind formats the time as "dd MMM, hh:mma", picks an image path
 * from the notification's type and media path, turns relative paths into streaming server URLs
 * sized to the image width, and shows the play icon only for videos.
 */
package com.synoto.icouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.garnenex.app.R;

import java.util.ArrayList;

/**
 * Rows of the notifications list: description and time, with a thumbnail for image (2) and video
 * (3) notifications. The list is held by reference, so rows added to it show after
 * notifyDataSetChanged.
 */
public class NotificationAdapter extends ArrayAdapter<AppNotification> {
	private static final String TAG = "NotificationAdapter::";

	private ActionBarActivity activity;
	private ArrayList<AppNotification> arrNotifications;
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface;
	/**
	 * Pixel width given to the image view's layout and sent as the "?width=" value for relative
	 * image paths.
	 */
	private int imgWidthNotification;

	static class ViewHolder {
		protected TextView txtDetails, txtTiming;
		protected NetworkImageViewFadeIn imgNotification;
		protected ImageView imgPlay;
	}

	public NotificationAdapter(ActionBarActivity activity, int imgWidthNotification, ArrayList<AppNotification> arrNotifications) {
		super(activity, R.layout.notification_list_item, arrNotifications);
		this.activity = activity;
		this.arrNotifications = arrNotifications;
		this.imgWidthNotification = imgWidthNotification;
		typeface = CustomFont.get(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.notification_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtDetails = (TextView) row.findViewById(R.id.txt_notification_details);
				viewHolder.txtDetails.setTypeface(typeface);
				viewHolder.txtTiming = (TextView) row.findViewById(R.id.txt_notification_timing);
				viewHolder.txtTiming.setTypeface(typeface);
				viewHolder.imgNotification = (NetworkImageViewFadeIn) row.findViewById(R.id.img_notification);
				viewHolder.imgNotification.setDefaultImageResId(R.drawable.default_prog_img);
				viewHolder.imgNotification.setErrorImageResId(R.drawable.default_prog_img);
				viewHolder.imgNotification.getLayoutParams().width = imgWidthNotification;
				viewHolder.imgPlay = (ImageView) row.findViewById(R.id.img_play);
				row.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) row.getTag();
			AppNotification notification = arrNotifications.get(position);

			holder.txtDetails.setText(notification.getDescription());
			holder.txtTiming.setText(Util.getDisplayStringFromDate(notification.getTime(), "dd MMM, hh:mma"));

			// Image: its own path; video: its thumbnail, or YouTube's for a "y=" id. The trimmed
			// path is tested as elsewhere in the app: "op=" or "u=" first, then "y="
			String imgPath = "";
			// Types other than 2 and 3 keep the empty path, so their rows hide the image.
			if (notification.getType() == 2) {
				imgPath = notification.getMediaPath();
			} else if (notification.getType() == 3) {
				String videoUrl = Util.getValidString(notification.getMediaPath()).trim();
				// For a media path "y=abc123" the id is everything after the first "y=", giving
				// YouTube's 0.jpg thumbnail for abc123; a path that also contains "op=" or "u="
				// uses the notification's own thumbnail instead.
				if (!videoUrl.contains("op=") && !videoUrl.contains("u=") && videoUrl.contains("y=")) {
					imgPath = "http://img.youtube.com/vi/" + videoUrl.substring(videoUrl.indexOf("y=") + "y=".length()) + "/0.jpg";
				} else {
					imgPath = notification.getThumbnail();
				}
			}
			// An empty or null path hides the image view; the else branch makes it visible again
			// because rows are recycled.
			if (Util.isEmptyString(imgPath)) {
				holder.imgNotification.setVisibility(View.GONE);
			} else {
				// A relative path such as "n/1.jpg" with width 90 becomes the streaming server URL
				// plus "n/1.jpg?width=90"; full URLs, including the built video thumbnail, are
				// left unchanged.
				if (!imgPath.contains("http://") && !imgPath.contains("https://")) {
					imgPath = Util.getServerStreamingUrl(activity) + imgPath + "?width=" + imgWidthNotification;
				}
				holder.imgNotification.setVisibility(View.VISIBLE);
				holder.imgNotification.setImageUrl(imgPath, imageLoader);
			}
			// The play overlay depends only on the type, so a video with no thumbnail path still
			// shows it while its image is hidden.
			holder.imgPlay.setVisibility(notification.getType() == 3 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return row;
	}
}
