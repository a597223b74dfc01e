package com.garnenex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.fragment.DialogShareIntent;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;

public class ZoomImageViewActivity extends TrackedActionBarActivity implements OnClickListener{

	/**
	 * DownloadImage declares its own TAG, which hides this one, so code inside the task logs with
	 * ZoomImageViewActivity.this.TAG.
	 */
	private final String TAG = "ZoomImageViewActivity::";
	private String image;
	private RelativeLayout rlShare, rlDownload;
	/**
	 * For example, a screen width of 1080 gives "?width=1080". It is added only to the displayed
	 * URL, so share and download use the unsized image.
	 */
	private String reSizeFull;
	private int imgWidth;
	private int screenWidth;
	/**
	 * The share click sets this and nothing here clears it. After a share, any later successful
	 * download skips its success toast.
	 */
	private boolean isShare = false;
	/**
	 * The tracking code reads 1 as feed and 2 as chat. Without the extra it stays 0, and the
	 * download event then sends an empty Type.
	 */
	private int zoomType;
	private TimelineFeed timelineFeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoom_image_activity);
		ImageView imgZoom;
		try{
			screenWidth = Util.getScreenWidth(ZoomImageViewActivity.this);
			imgWidth = screenWidth;
			reSizeFull = "?width=" + imgWidth ;
			
			// This extra is read on its own and may be null, in which case the download event
			// carries no program or feed fields.
			timelineFeed = getIntent().getParcelableExtra("com.garnenex.app.TimelineFeed");
			
			Bundle bundle = getIntent().getExtras();
			if (bundle != null){
				image = bundle.getString("ImagePath");
				zoomType = bundle.getInt("zoomType", 0);
			}
			Log.e(TAG,"The media path for the image is ::"+image);
			FrameLayout flBtnClose = (FrameLayout) findViewById(R.id.fl_btn_close_zoom_activity);
			flBtnClose.setOnClickListener(this);
			flBtnClose.requestFocus();

			rlShare = (RelativeLayout) findViewById(R.id.rl_img_options_share);
			rlShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						if (InternetConnectivity.isInternetConnected(ZoomImageViewActivity.this)){
							isShare = true;
							Log.e(TAG,"Share Clicked!!!!!!");
							String imgPath = image;

							// A null image throws here, and the surrounding catch only logs it.
							// For "img/a.jpg" the dialog gets the streaming URL followed by
							// "img/a.jpg".
							if (!image.contains("http://") && !image.contains("https://"))
								imgPath = Util.getServerStreamingUrl(ZoomImageViewActivity.this)
										+ image;

							// Remove existing if any
							String dialogTag = "dialogTagShare";
							// Removing an earlier dialog with the same tag in this same
							// transaction keeps a single share dialog on screen. The back stack
							// entry lets Back close it.
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							Fragment prev = getSupportFragmentManager()
									.findFragmentByTag(dialogTag);
							if (prev != null) {
								ft.remove(prev);
								Log.e(TAG,"removed: " + dialogTag);
							}
							ft.addToBackStack(null);

							DialogFragment newFragment = DialogShareIntent.newInstance(999, "",
									imgPath,zoomType,timelineFeed);
							newFragment.show(ft, dialogTag);

							Log.e(TAG,"The media path for the image is ::"+imgPath);
						}else{
							Util.showToastNoInternet(ZoomImageViewActivity.this);
						}
					}catch(Exception e){
						Log.e(TAG,e);
					}
				}
			});
			rlDownload = (RelativeLayout) findViewById(R.id.rl_img_options_download);
			rlDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						if (InternetConnectivity.isInternetConnected(ZoomImageViewActivity.this)){
							String imgPath = image;

							if (!image.contains("http://") && !image.contains("https://"))
								imgPath = Util.getServerStreamingUrl(ZoomImageViewActivity.this)
										+ image;

							// The file name comes from the full URL, and Util builds the
							// destination path with category 4.
							String mediaFileName = Util.getMediaNameFromServerPath(imgPath);
							// The argument order is marker, source URL, destination path.
							// doInBackground does nothing unless the first argument equals
							// DownloadImage.TAG.
							new DownloadImage()
							.execute(DownloadImage.TAG, imgPath,
									Util.getOutputMediaPath(
											4,
											mediaFileName));
							
							// The tracking runs right after the task starts, so it does not depend
							// on whether the download succeeds.
							trackDownloadImageEventWIZ(zoomType, timelineFeed);
							if(zoomType==1){
								FlurryAgent.logEvent("Download Image Feed");
							}else if(zoomType==2){
								FlurryAgent.logEvent("Download Image Chat");
							}
						}else{
							Util.showToastNoInternet(ZoomImageViewActivity.this);
						}
					}catch(Exception e){
						Log.e(TAG,e);
					}
				}
			});
			imgZoom = (ImageView) findViewById(R.id.img_zoom);

			// With no path, the placeholder is shown and onCreate returns before any network load.
			if (Util.isEmptyString(image)){		
				imgZoom.setImageResource(R.drawable.default_chat_img);
				return;				
			}
		}catch(Exception ex){
			Log.e(TAG,ex);
			// Any setup failure ends onCreate early and leaves the views in whatever state they
			// reached.
			return;
		}
		try{
			String imgPath = image;
			if (!image.contains("http://") && !image.contains("https://"))
				imgPath = Util.getServerStreamingUrl(ZoomImageViewActivity.this)
						+ image + reSizeFull;
			
			Log.e(TAG,"Program Image url: " + imgPath);
			// The helper loads the URL into the view and shows default_chat_img meanwhile.
			UrlImageViewHelper.setUrlDrawable(imgZoom,imgPath,R.drawable.default_chat_img);
		}catch(Exception ex){
			// Fall back to the placeholder image when loading fails
			try{
				imgZoom.setImageResource(R.drawable.default_chat_img);
				Log.e(TAG,ex);
			}catch(Exception e){
				Log.e(TAG,e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_btn_close_zoom_activity:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A single download of a URL to a file. A finished AsyncTask cannot run again, so each click
	 * creates a new one.
	 */
	private class DownloadImage extends AsyncTask<String, Void, String[]> {
		private String imgPath;
		private Bitmap bitmapUserImg;
		private static final String TAG = "DownloadImage";
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			Util.showToast(ZoomImageViewActivity.this,
					getResources().getString(R.string.downloading));
		}

		@Override
		protected String[] doInBackground(String... str) {
			int i = 0;
			// Slot 0 echoes the marker and slot 1 holds the destination. Both stay null when the
			// marker does not match, so onPostExecute does nothing.
			String result[] = { null, null };
			if (str == null)
				return result;

			try {
				if (str[i] != null && str[i].equalsIgnoreCase(TAG)) {
					result[i] = TAG;
					result[i + 1] = str[i + 2];
					// This runs on the background thread, and onPostExecute reads the result once
					// doInBackground has returned.
					isSuccess = RegisterApi.downloadImage(str[i + 1],
							str[i + 2]);
				}
			} catch (Exception ex) {
				Log.e(ZoomImageViewActivity.this.TAG,ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if ((result != null && result[0] != null)
						&& (result[0].equalsIgnoreCase(TAG))) {
					if (isSuccess) {
						imgPath = result[1];
						Log.e(ZoomImageViewActivity.this.TAG,"Sel img path: " + imgPath);
						try {
							if (!isShare)
								Util.showToast(ZoomImageViewActivity.this,
										getResources().getString(
												R.string.download_successfull));

							// The decoded bitmap is used only to check that the file decodes. It
							// is not shown anywhere.
							bitmapUserImg = Util.getBitmapFromFilePath(imgPath);
							if (bitmapUserImg == null) {
								Log.e(ZoomImageViewActivity.this.TAG,"decode file failed");
							}
							// The media scanner is notified so that gallery apps list the new
							// file.
							Util.notifyMediaScannerService(
									ZoomImageViewActivity.this, imgPath);
						} catch (Exception ex) {
							Log.e(ZoomImageViewActivity.this.TAG,ex);
						} catch (Error err) {
							Log.e(ZoomImageViewActivity.this.TAG,err);
						}
					}
				}
			} catch (Exception ex) {
				Log.e(ZoomImageViewActivity.this.TAG,ex);
			}
		}
	}
	
	 @Override
		protected void onStart() {
			super.onStart();
			try{
				FlurryAgent.logEvent("ZoomImage Page");
				// The page view is sent to Mixpanel, then Flurry and Google Analytics also record
				// it, on every onStart.
				MixpanelAPI mixpanel = MixpanelAPI.getInstance(ZoomImageViewActivity.this, "YOUR_MIXPANEL_TOKEN");
				mixpanel.track("ZoomImage Page", null);
				
				trackGoogleAnalytics(ZoomImageViewActivity.this);
			}catch(Exception e){
				Log.e(TAG,e);
			}
		}
	 /**
	  * Builds the props for the "Download Image" event. Program and feed fields are added only
	  * when a feed was passed in. For example, type 2 with no feed sends only Type "Chat".
	  */
	 private void trackDownloadImageEventWIZ(int type,TimelineFeed timelineFeed) {
			try{
				Log.e("WIZ Rocket","trackEventWIZ Is called");
				WizRocketAPI wr = WizRocketAPI.getInstance(ZoomImageViewActivity.this);
				HashMap<String, Object> props = new HashMap<String, Object>();
				
				if(timelineFeed!=null){
					props.put("Program Name",timelineFeed.getProgName());
					props.put("Program Id",timelineFeed.getProgId());
					props.put("Feed Id",timelineFeed.getId());
				}
				String strType ="";
				if(type == 1){
					strType = "Feed";
				}else if(type ==2){
					strType = "Chat";
				}
				props.put("Type",strType);
				wr.event.push("Download Image", props);
	        }catch(Exception e){
	        	Log.e(TAG,e);
	        }
		}
	 private void trackGoogleAnalytics(Context context) {
			try{
				// The cast requires the application object to be AppContext. If it is not, the
				// catch logs the failure and no screen view is sent.
				Tracker tracker =((AppContext)context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);
				tracker.setScreenName(context.getResources().getString(R.string.screenname_zoom_image_page));
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}catch(Exception e){
				Log.e(TAG,e);
			}
		}
}
