/*
 * Shows a share dialog with Facebook and WhatsApp buttons and turns a tap into an ACTION_SEND
 * intent aimed at that app, with shareType 1 meaning Facebook and 2 meaning WhatsApp throughout.
 * For text shares, getShareUrl builds the link from the short link read in onCreate, shareFeed
 * logs a Flurry event, and fireShareIntent strips HTML before getSpecificShareIntent starts the
 * app. For list type 999 the image at strLink is first fetched by the DownloadImage task, whose
 * onPostExecute stores the local path in imgSharePath before calling shareImage. The fragment
 * retains itself, so its fields outlive rotation while the progress dialog is rebuilt for each new
 * activity.
 */
package com.synoto.icouch.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;

public final class DialogShareIntent extends DialogFragment implements View.OnClickListener {

	private static final String TAG = "DialogShareIntent::";
	/**
	 * Picks the share path: 999 downloads and shares an image, 3 and 103 add a video link to the
	 * text, and 1 to 5 name the Flurry event.
	 */
	private int listType;
	private String strShare;
	private String strLink;
	/**
	 * Short link from the shared preference bitlyUrl, loaded in onCreate; it leads every text
	 * share and is empty when the preference is unset.
	 */
	private String bitlyLink;
	private Typeface typefaceBold;

	private ImageView imgShareFb;
	private ImageView imgShareWhatsapp;
	private SharedPreferences sharedPref;

	private FragmentActivity activity;
	private ProgressDialog mProgressDialog;

	/**
	 * Local file path of the downloaded image, set only after a successful download and read by
	 * shareImage.
	 */
	private String imgSharePath;
	/**
	 * 1 marks a share from a feed and 2 from a chat; it picks the Flurry event name and the Type
	 * property of the image-share event.
	 */
	private int zoomType;
	private TimelineFeed timelineFeed;
	private int postType;

	public DialogShareIntent() {
		this.bitlyLink = "";
	}

	/**
	 * Fields are set directly, not through an arguments Bundle, and they survive rotation because
	 * the instance is retained in onActivityCreated.
	 */
	public static DialogShareIntent newInstance(int listType, String strShare,
			String strLink, int zoomType, TimelineFeed timelineFeed) {
		DialogShareIntent dialogShareIntent = new DialogShareIntent();
		dialogShareIntent.listType = listType;
		dialogShareIntent.strShare = strShare;
		dialogShareIntent.strLink = strLink;
		dialogShareIntent.zoomType = zoomType;
		dialogShareIntent.timelineFeed = timelineFeed;
		return dialogShareIntent;
	}

	/**
	 * With this variant zoomType stays 0 and timelineFeed null, so an image share logs no Flurry
	 * event and sends the tracking event with an empty Type and no feed properties.
	 */
	public static DialogShareIntent newInstance(int listType, String strShare,
			String strLink) {
		DialogShareIntent dialogShareIntent = new DialogShareIntent();
		dialogShareIntent.listType = listType;
		dialogShareIntent.strShare = strShare;
		dialogShareIntent.strLink = strLink;
		return dialogShareIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(TAG)) {
			}
		}

		// Read on every create, so a bitlyUrl stored after one dialog was shown is used by the
		// next one.
		sharedPref = getActivity().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);

		bitlyLink = sharedPref.getString("bitlyUrl", "");

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyTutorialDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = inflater.inflate(R.layout.dialog_share_intent, container,
				false);

		try {
			activity = getActivity();

			// Made for each activity the retained dialog is shown over
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading...");

			// Taps outside do not close the dialog, so a pending download keeps its dialog until
			// onPostExecute.
			getDialog().setCanceledOnTouchOutside(false);

			typefaceBold = CustomFont.getBold(activity);

			imgShareFb = (ImageView) view.findViewById(R.id.img_fb_share);
			imgShareFb.setOnClickListener(this);

			imgShareWhatsapp = (ImageView) view
					.findViewById(R.id.img_watsapp_share);
			imgShareWhatsapp.setOnClickListener(this);

			ImageView imgView = (ImageView) view.findViewById(R.id.img_close);
			imgView.setOnClickListener(this);

			TextView txtView = (TextView) view
					.findViewById(R.id.txt_share_message);
			txtView.setTypeface(typefaceBold);

		} catch (Exception exception) {
			Log.e(TAG, exception);
		}

		return view;
	}

	private String getShareUrl(int shareType) {
		String childSharingUrl = "";
		String shareUrl;
		if (listType == 3 || listType == 103) {
			String videoUrl = strLink.trim();
			if (!Util.isEmptyString(videoUrl)) {
				// These markers are checked before y=, so a link holding both is treated as a
				// server stream; a relative one gets the server streaming URL prefixed.
				if (videoUrl.contains("op=") || videoUrl.contains("u=")) {
					// url is on our own server
					if (strLink.contains("http://")
							|| strLink.contains("https://")) {
						childSharingUrl = strLink;
					} else {
						childSharingUrl = Util
								.getServerStreamingUrl(activity) + strLink;
					}
				} else if (videoUrl.contains("y=")) {
					// this is a case for youtube video url
					int index = videoUrl.indexOf("y=") + "y=".length();
					String videoId = videoUrl.substring(index);
					childSharingUrl = "https://www.youtube.com/watch?v="
							+ videoId;
				}
			}

			if (shareType == 1) {
				shareUrl = bitlyLink;
			} else {
				// If the video link was empty or matched no marker, childSharingUrl is still empty
				// and the result ends in a trailing space.
				shareUrl = bitlyLink + " " + childSharingUrl;
			}

		} else {
			if (shareType == 1) {
				shareUrl = bitlyLink;
			} else {
				shareUrl = bitlyLink;
			}
		}

		return shareUrl;
	}

	/**
	 * List types outside 1 to 5, such as 103, log no Flurry event but still share.
	 */
	private void shareFeed(int shareType) {
		try {
			String childSharingUrl = getShareUrl(shareType);
			if (listType == 1)
				FlurryAgent.logEvent("Timeline Feed Share Text Click");
			else if (listType == 2)
				FlurryAgent.logEvent("Timeline Feed Share Image Click");
			else if (listType == 3)
				FlurryAgent.logEvent("Timeline Feed Share Video Click");
			else if (listType == 4)
				FlurryAgent.logEvent("Timeline Feed Share Link Click");
			else if (listType == 5)
				FlurryAgent.logEvent("Timeline Feed Share Ad Click");
			fireShareIntent(shareType, strShare, childSharingUrl);
		} catch (Exception exception) {
			Log.e(TAG, exception);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated called");
		try {
			// Keeps the fields set by newInstance and imgSharePath across rotation; onDestroyView
			// checks this flag.
			setRetainInstance(true);
		} catch (Exception exception) {
			Log.e(TAG, exception);

		}

	}

	@Override
	public void onDestroyView() {
		// The retained dialog outlives its view on rotation: the old view's dialog must not dismiss it
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
	}

	/**
	 * Image shares stay open during the download and are dismissed in DownloadImage.onPostExecute;
	 * other shares dismiss right after the intent is fired.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.img_fb_share: {

				Log.e(TAG, "In the Fb share click!!!");

				if (listType == 999) {
					String mediaName = Util.getMediaNameFromServerPath(strLink);
					// The last element tells onPostExecute which app to target, "1" for Facebook
					// and "2" for WhatsApp; the third is the local file path built from the name
					// in the server path.
					new DownloadImage()
							.execute(new String[] {
									"DownloadImage",
									strLink,
									Util.getOutputMediaPath(
											4,
											mediaName), "1" });
					// Tracking runs when the download starts, so it is sent even if the download
					// later fails.
					trackShareImageEventWIZ(zoomType, "Facebook", timelineFeed);
					if(zoomType == 1)
						FlurryAgent.logEvent("Share Image Feed Facebook");
					else if(zoomType ==2)
						FlurryAgent.logEvent("Share Image Chat Facebook");
				} else {
					shareFeed(1);
					dismiss();
				}
				break;
			}
			case R.id.img_watsapp_share: {
				Log.e(TAG, "In the WhatsApp share click!!!");

				if (listType == 999) {

					String mediaName = Util.getMediaNameFromServerPath(strLink);

					new DownloadImage()
							.execute(new String[] {
									"DownloadImage",
									strLink,
									Util.getOutputMediaPath(
											4,
											mediaName), "2" });
					trackShareImageEventWIZ(zoomType, "WhatsApp", timelineFeed);
					if(zoomType == 1)
						FlurryAgent.logEvent("Share Image Feed WhatsApp");
					else if(zoomType ==2)
						FlurryAgent.logEvent("Share Image Chat WhatsApp");
				} else {
					shareFeed(2);
					dismiss();
				}
				break;
			}

			case R.id.img_close: {
				dismiss();
				break;
			}
			}
		} catch (Exception exception) {
			Log.e(TAG, exception);
		}
	}

	private void shareImage(int shareType) {
		String childSharingUrl = "";
		try {

			if (shareType == 2) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("image/*");
				sharingIntent
						.setPackage("com.whatsapp");
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + imgSharePath));

				startActivity(Intent.createChooser(sharingIntent,
						"Share image using"));

			} else if (shareType == 1) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("image/*");
				sharingIntent.setPackage("com.facebook.katana");

				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + imgSharePath));

				startActivity(Intent.createChooser(sharingIntent,
						"Share image using"));
			}

		} catch (Exception exception) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(childSharingUrl));
			Log.e(TAG, exception);
			startActivity(intent);
		}
	}

	/**
	 * Html.fromHtml turns the caption's markup and entities into plain text before it goes into
	 * the intent.
	 */
	private void fireShareIntent(int type, String strShare, String strLink) {
		try {
			Log.e(TAG, "Share text: " + strShare);
			Log.e(TAG, "Share url: " + strLink);

			String parsedStrShare = Html.fromHtml(strShare).toString();

			getSpecificShareIntent(type, parsedStrShare, getActivity(), strLink);
		} catch (Exception exception) {
			Log.e(TAG, exception);
		}
	}

	/**
	 * For Facebook the caption goes in the subject and only the link in the text; for WhatsApp
	 * caption and link are joined by a space, or the link is sent alone when the caption is empty.
	 * Facebook starts through the fragment, WhatsApp through the given context.
	 */
	private void getSpecificShareIntent(int type, String strShareText,
			Context context, String shareUrl) {
		String childSharingUrl = "";
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);

			if (type == 1) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, strShareText);
				intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
				intent.setPackage("com.facebook.katana");
				startActivity(intent);
			} else if (type == 2) {
				sharingIntent.setType("text/plain");
				sharingIntent
						.setPackage("com.whatsapp");
				if (Util.isEmptyString(strShareText))
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
				else
					sharingIntent.putExtra(Intent.EXTRA_TEXT, strShareText
							+ " " + shareUrl);
				context.startActivity(sharingIntent);

			}
		} catch (Exception exception) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(childSharingUrl));
			Log.e(TAG, exception);
			context.startActivity(intent);
		}
	}
	/**
	 * Adds program and feed ids only when a feed is given, Type Feed or Chat for type 1 or 2 and
	 * empty otherwise, and Via only when non-empty, then pushes a Share Image event.
	 */
	private void trackShareImageEventWIZ(int type, String strVia, TimelineFeed timelineFeed) {
		try {
			
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			
			if (timelineFeed != null) {
				properties.put("Program Name", timelineFeed.getProgName());
				properties.put("Program Id", timelineFeed.getProgId());
				properties.put("Feed Id", timelineFeed.getId());
			}
			String strType = "";
			if (type == 1)
				strType = "Feed";
			else if (type == 2)
				strType = "Chat";
			properties.put("Type", strType);
			if(!Util.isEmptyString(strVia))
			properties.put("Via", strVia);
			wr.event.push("Share Image", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	/**
	 * isSuccess is written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * the background step finishes.
	 */
	private class DownloadImage extends AsyncTask<String, Void, String[]> {

		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String[] doInBackground(String... values) {

			// Slots hold the tag, the local path and the target app; all stay null unless the
			// first value is DownloadImage, and then onPostExecute skips everything.
			String[] result = new String[] { null, null, null };

			if (values != null)
				try {
					if (values[0] != null
							&& values[0]
									.equalsIgnoreCase("DownloadImage")) {
						result[0] = "DownloadImage";
						// values[2] is the local path the file is written to and values[3] the
						// target app.
						result[1] = values[2];
						result[2] = values[3];
						isSuccess = RegisterApi.downloadImage(values[1],
								values[2]);
					}
				} catch (Exception exception) {
					Log.e(TAG, exception);
				}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {

			try {
				if (result != null
						&& result[0] != null
						&& result[0]
								.equalsIgnoreCase("DownloadImage")) {
					// On failure only the progress dialog is closed and the share dialog stays
					// open for another try.
					if (isSuccess) {

						imgSharePath = result[1];
						Log.e(TAG, "Sel img path: " + imgSharePath);
						try {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							if (result[2]
									.equalsIgnoreCase("1"))
								shareImage(1);
							else if (result[2]
									.equalsIgnoreCase("2"))
								shareImage(2);

							// The share dialog closes only after the intent is started; the media
							// scanner is then told about the new file so it shows in the gallery.
							getDialog().dismiss();
							Util.notifyMediaScannerService(getActivity(),
									imgSharePath);
						} catch (Exception exception) {
							Log.e(TAG, exception);

						} catch (Error e) {
							Log.e(TAG, e);
						}
					} else if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			} catch (Exception exception) {
				Log.e(TAG, exception);
			}
		}

	}

}
