/*
 * Binds timeline replies to list rows showing an avatar, name, message and time. Rows alternate
 * between no background and a colour. Avatars are loaded from absolute URLs as they are, or from
 * the server's profile image path with a width query built once in the constructor. Tapping the
 * avatar or the name opens ProfilePage for a user token that Util derives from the reply's user
 * image. Widgets are cached per row in a ViewHolder stored in the row's tag.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.ProfilePage;
import com.garnenex.app.R;

import java.util.List;

public class TimelineReplyAdapter extends ArrayAdapter<TimelineReply>
{
	private final String TAG = "TimelineReplyAdapter::";
	private int imageWidth;
	private String reSize;
	private Activity context;
	private List<TimelineReply> arrReplies;
	private Typeface typeface, typefaceBold;
	private int screenWidth, screenHeight, colorBack;
	
	
	public TimelineReplyAdapter(Activity context, List<TimelineReply> arrReplies) 
	{
		super(context, R.layout.timeline_feed_reply_item, arrReplies);
		try
		{
			this.arrReplies = arrReplies;
			this.context = context;
			this.typeface = CustomFont.get(context);
			this.typefaceBold = CustomFont.getBold(context);
			
			this.screenWidth = Util.getScreenWidth(context);
			this.screenHeight = Util.getScreenHeight(context);
			// The width is computed once from the screen width and
			// Constants.IMAGE_WIDTH_CHAT_USER, then sent to the server as "?width=N" so it can
			// size profile images.
			this.imageWidth = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
			this.reSize = "?width="+imageWidth;
			// Background colour for odd positions only.
			this.colorBack = context.getResources().getColor(R.color.chat_box_other);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;
		try
		{
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.timeline_feed_reply_item, parent, false);
				// Widgets are looked up only for freshly inflated rows; recycled rows reuse the
				// holder from their tag.
				final ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.imgUser = (RoundedImageView)row.findViewById(R.id.img_user);
				
				viewHolder.txtName = (TextView)row.findViewById(R.id.txt_name);
				viewHolder.txtName.setTypeface(typefaceBold);
				
				viewHolder.txtMessage = (TextView)row.findViewById(R.id.txt_message);
				viewHolder.txtMessage.setTypeface(typeface);
				
				viewHolder.txtTime = (TextView)row.findViewById(R.id.txt_time);
				viewHolder.txtTime.setTypeface(typeface);
				
				viewHolder.rlParent = (RelativeLayout)row.findViewById(R.id.rl_timeline_feed_reply);
				
				row.setTag(viewHolder);
			}
			else
			{
				row = convertView;
			}
			
			ViewHolder holder = (ViewHolder)row.getTag();
			final TimelineReply reply = arrReplies.get(position);
			
			// Striping follows the list position: positions 0, 2, 4 have their background removed
			// and positions 1, 3, 5 get colorBack. Both branches set the background, so a recycled
			// row never keeps the wrong stripe.
			if(position % 2 == 0)
			{
				holder.rlParent.setBackgroundDrawable(null);
			}
			else
			{
				holder.rlParent.setBackgroundColor(colorBack);
			}
			
			if(!Util.isEmptyString(reply.getUserImage()))
			{
				try
				{
					String img = "";
					// An absolute URL is used as is; otherwise, with an imageWidth of, say, 80, a
					// user image "u1.png" becomes the server streaming URL +
					// "img/profile/u1.png?width=80".
					if(reply.getUserImage().contains("http://") || reply.getUserImage().contains("https://"))
					{
						img = reply.getUserImage();
					}
					else
					{
						img = Util.getServerStreamingUrl(context) + "img/profile/" + reply.getUserImage()+reSize;
					}
					
					UrlImageViewHelper.setUrlDrawable(holder.imgUser, img, R.drawable.default_user);
				}
				catch(Exception e)
				{
					// A failure while building or starting the load falls back to the default
					// avatar.
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			}
			else
			{
				holder.imgUser.setImageResource(R.drawable.default_user);
			}
			
			// A new listener is attached on every bind and captures this reply, so the profile
			// opened always matches the row's current content.
			holder.imgUser.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					showProfilePage(Util.getUserTokenAsImage(reply.getUserImage()));
				}
			});
			
			// The typefaces are set again here on each bind, besides the setup of new rows.
			holder.txtName.setText(reply.getUserName());
			holder.txtName.setTypeface(typefaceBold);
			holder.txtName.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					showProfilePage(Util.getUserTokenAsImage(reply.getUserImage()));
				}
			});
			
			holder.txtMessage.setText(reply.getMessage());
			holder.txtMessage.setTypeface(typeface);
			
			holder.txtTime.setText(reply.getTime());
			holder.txtTime.setTypeface(typeface);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		return row;
	}
	
	/**
	 * Starts ProfilePage with the token in the "userToken" extra; a failure to start it is only
	 * logged.
	 */
	private void showProfilePage(String userToken)
	{
		try
		{
			Intent callProfilePage = new Intent(context, ProfilePage.class);
			callProfilePage.putExtra("userToken", userToken);
			context.startActivity(callProfilePage);
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	static class ViewHolder
	{
		protected RoundedImageView imgUser;
		protected RelativeLayout rlParent;
		protected TextView txtName, txtMessage, txtTime;
	}
}
