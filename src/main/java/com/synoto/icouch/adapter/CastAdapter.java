/*
 * Binds ProgButtonData entries to cast_item rows through a ViewHolder stored in each row's tag, so
 * view lookups, fonts and the square image size are set only when a row is first inflated. Each
 * bind sets the name, renders the description as HTML, and loads the image through
 * UrlImageViewHelper with default_user as placeholder.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.List;

/**
 * One row per judge or cast member of a program button: image, name and the HTML description.
 */
public class CastAdapter extends ArrayAdapter<ProgButtonData> {
	private static final String TAG = "CastAdapter::";

	private Activity activity;
	private List<ProgButtonData> arrCast;
	private Typeface typeface, typefaceBold;
	/**
	 * Side length in pixels of the round image, applied to both width and height and also sent to
	 * the server as the requested width.
	 */
	private int imgWidthUser;
	private String reSizeUser;

	static class ViewHolder {
		protected RoundedImageView imgCast;
		protected TextView txtName, txtDescription;
	}

	public CastAdapter(Activity activity, List<ProgButtonData> arrCast, int imgWidthUser) {
		super(activity, R.layout.cast_item, arrCast);
		this.activity = activity;
		this.arrCast = arrCast;
		this.imgWidthUser = imgWidthUser;
		// For a width of 120 this is "?width=120", appended only to relative image paths.
		reSizeUser = "?width=" + imgWidthUser;
		typeface = CustomFont.get(activity);
		typefaceBold = CustomFont.getBold(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.cast_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgCast = (RoundedImageView) view.findViewById(R.id.img_cast);
				viewHolder.imgCast.getLayoutParams().width = imgWidthUser;
				viewHolder.imgCast.getLayoutParams().height = imgWidthUser;
				viewHolder.txtName = (TextView) view.findViewById(R.id.txt_cast_name);
				viewHolder.txtName.setTypeface(typefaceBold);
				viewHolder.txtDescription = (TextView) view.findViewById(R.id.txt_cast_description);
				viewHolder.txtDescription.setTypeface(typeface);
				view.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			ProgButtonData cast = arrCast.get(position);

			holder.txtName.setText(cast.getName());
			// Html.fromHtml is called only for non-empty text; otherwise the empty string clears
			// whatever a recycled row showed before.
			holder.txtDescription.setText(Util.isEmptyString(cast.getDescription()) ? ""
					: Html.fromHtml(cast.getDescription()));

			String image = cast.getImage();
			if (Util.isEmptyString(image)) {
				holder.imgCast.setImageResource(R.drawable.default_user);
			} else {
				// A path without a scheme, such as "cast/a.jpg", becomes the streaming server URL
				// plus "cast/a.jpg?width=120" for a width of 120; full URLs pass unchanged.
				if (!image.contains("http://") && !image.contains("https://"))
					image = Util.getServerStreamingUrl(activity) + image + reSizeUser;
				UrlImageViewHelper.setUrlDrawable(holder.imgCast, image, R.drawable.default_user);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}
}
