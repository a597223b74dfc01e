/*
 * Shows a dialog with share icons for a Facebook app invite, WhatsApp and SMS, plus a close icon.
 * Each share tap strips HTML from the share text and starts the matching share flow, then logs the
 * choice to WizRocket and Flurry. The share text and a fallback link come from the arguments
 * Bundle, and the Facebook invite URLs come from shared preferences. If starting a share throws,
 * the dialog opens the fallback link instead. The instance is retained, so it keeps its fields
 * across configuration changes.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;

public final class DialogInviteFriends extends DialogFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and used later by the analytics call, so tracking needs the view to have
	 * been created first.
	 */
	private FragmentActivity activity;
	private String strShare;
	private String strLink;
	private SharedPreferences sharedPref;
	private Typeface typefaceBold;
	private ImageView imgShareFb;
	private ImageView imgShareWhatsapp;
	private ImageView imgShareSMS;
	private static final String TAG = "DialogInviteFriends::";

	/**
	 * Values travel in the arguments Bundle, so a dialog the system restores after its process
	 * ended has them too.
	 */
	public static DialogInviteFriends newInstance(String strShare, String strLink)
	{
		DialogInviteFriends fragment = new DialogInviteFriends();
		Bundle args = new Bundle();
		args.putString("strShare", strShare);
		args.putString("strLink", strLink);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		// getArguments() is never null when built through newInstance, which always sets both
		// keys.
		strShare = getArguments().getString("strShare");
		strLink = getArguments().getString("strLink");
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(TAG)) {

			}
		}

		// Only the Facebook branch of getSpecificShareIntent reads these preferences.
		sharedPref = getActivity().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		// setStyle only takes effect before the dialog is created, which is why it runs in
		// onCreate rather than onCreateView.
		setStyle(STYLE_NO_TITLE, R.style.MyTutorialDialog);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		final View view = inflater.inflate(R.layout.dialog_invite_friends, container, false);
		try {
			activity = getActivity();
			// Outside taps do not close the dialog, so it closes through the close icon or the
			// back key.
			getDialog().setCanceledOnTouchOutside(false);
			typefaceBold = CustomFont.getBold(activity);

			imgShareFb = (ImageView) view.findViewById(R.id.img_fb_share);
			imgShareFb.setOnClickListener(this);
			imgShareWhatsapp = (ImageView) view.findViewById(R.id.img_watsapp_share);
			imgShareWhatsapp.setOnClickListener(this);
			imgShareSMS = (ImageView) view.findViewById(R.id.img_sms_share);
			imgShareSMS.setOnClickListener(this);
			ImageView imgView = (ImageView) view.findViewById(R.id.img_close);
			imgView.setOnClickListener(this);
			TextView txtView = (TextView)view.findViewById(R.id.txt_share_message);
			txtView.setTypeface(typefaceBold);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated called");
		try {
			// With this set, the fragment keeps strShare, strLink and sharedPref across rotation
			// instead of being rebuilt.
			setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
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

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.img_fb_share:
				Log.e(TAG, "In the Fb share click!!!");
				// The codes are 1 for Facebook, 2 for WhatsApp and 3 for SMS. fireShareIntent
				// catches its own errors, so the tracking calls below still run when a share
				// fails.
				fireShareIntent(1, strShare);
				trackInviteFriendsEventWIZ("Facebook");
				FlurryAgent.logEvent("Invite Friends Facebook");
				break;
			case R.id.img_watsapp_share:
				Log.e(TAG, "In the WhatsApp share click!!!");
				fireShareIntent(2, strShare);
				trackInviteFriendsEventWIZ("WhatsApp");
				FlurryAgent.logEvent("Invite Friends WhatsApp");
				break;
			case R.id.img_sms_share:
				Log.e(TAG, "In the SMS share click!!!");
				fireShareIntent(3, strShare);
				trackInviteFriendsEventWIZ("SMS");
				FlurryAgent.logEvent("Invite Friends SMS");
				break;
			case R.id.img_close:
				dismiss();
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void fireShareIntent(int type, String strShare) {
		try {
			Log.e(TAG, "Share text: " + strShare);
			// Turns markup into plain text for the intents: for example "<b>Join</b> &amp; play"
			// becomes "Join & play".
			String parsedStrShare = Html.fromHtml(strShare).toString();
			getSpecificShareIntent(type, parsedStrShare, getActivity());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void getSpecificShareIntent(int type, String strShareText, Context context) {
		String appLinkUrl;
		String previewImageUrl;
		
		try {
			if (type == 1) {

				// Missing keys give empty strings, which are passed to the invite builder as they
				// are.
				appLinkUrl = sharedPref.getString("fbAppLinkUrl", "");
				previewImageUrl = sharedPref.getString("fbAppInviteImageUrl", "");
				
				// If the Facebook invite dialog can't be shown, the tap does nothing.
				if (AppInviteDialog.canShow()) {
					AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl)
							.setPreviewImageUrl(previewImageUrl).build();
					AppInviteDialog.show(this, content);
				}
			} else if (type == 2) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Limiting the intent to this package skips the app chooser. If the app is not
				// installed, startActivity throws and the catch below runs.
				sharingIntent.setPackage("com.whatsapp");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, strShareText);
				context.startActivity(sharingIntent);

			} else if (type == 3) {
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("sms_body", strShareText);
				context.startActivity(smsIntent);
			}

		} catch (Exception e) {
			// The fallback opens strLink with a VIEW intent. This startActivity is outside the
			// try, so if it throws, the exception reaches fireShareIntent's catch and is only
			// logged.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(strLink));
			Log.e(TAG, e);
			context.startActivity(i);
		}
	}

	/**
	 * this method is used for the event to wiz-rocket for Invite Friends
	 */
	private void trackInviteFriendsEventWIZ(String strVia) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			// When strVia is empty, the event is still pushed, with no "Via" property.
			if (!Util.isEmptyString(strVia)) {
				properties.put("Via", strVia);
			}
			wr.event.push("Invite Friends", properties);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

}
