/*
 * Fills a sticker grid with images loaded by URL. A size query string is built once from the
 * screen size and appended to relative image paths. Each cell falls back to a default image when a
 * sticker has no image or loading fails.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.List;

public class StickerAdapter extends ArrayAdapter<Sticker> 
{
	private static final String TAG = "StickerAdapter::";
	private Activity activity;
	private List<Sticker> arrStickers;
	private int screenWidth, screenHeight;
	private String reSize = "";
	
	public StickerAdapter(Activity activity, List<Sticker> arrStickers) 
	{
		super(activity, R.layout.sticker_grid_item, arrStickers);
		this.activity = activity;
		this.arrStickers = arrStickers;
		
		screenWidth = Util.getScreenWidth(activity);
		screenHeight = Util.getScreenHeight(activity);
		
		// Built once per adapter as "?width=W&height=H", where W and H come from
		// Util.getElementWidth/Height given the screen size and 120 and 90.
		reSize = "?width="+Util.getElementWidth(screenWidth, 120)+"&height="+Util.getElementHeight(screenHeight, 90);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		ViewHolder holder;
		try
		{
			if(convertView == null)
			{
				view = activity.getLayoutInflater().inflate(R.layout.sticker_grid_item, null);
				holder = new ViewHolder();
			
				holder.imgSticker = (ImageView)view.findViewById(R.id.img_sticker);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
			}
			
			holder = (ViewHolder)view.getTag();
			
			// An empty image path shows the default background image instead of starting a load.
			if(Util.isEmptyString(arrStickers.get(position).getImage()))
			{
				holder.imgSticker.setImageResource(R.drawable.default_img_back);
			}
			else
			{
				try
				{
					String img = "";
					if(arrStickers.get(position).getImage().contains("http://") || arrStickers.get(position).getImage().contains("https://"))
					{
						img = arrStickers.get(position).getImage();
					}
					else
					{
						img = Util.getServerStreamingUrl(activity) + arrStickers.get(position).getImage()+reSize;
					}
					
					UrlImageViewHelper.setUrlDrawable(holder.imgSticker, img, R.drawable.default_img_back);
				}
				catch(Exception e)
				{
					holder.imgSticker.setImageResource(R.drawable.default_img_back);
					Log.e(TAG, e);
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		
		return view;
	}
	
	static class ViewHolder 
	{
		protected ImageView imgSticker;
	}
}
