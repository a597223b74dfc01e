package com.garnenex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Plays the video of a feed, chat message or notification (FeedId). videoType 4: a path on the
 * app's own streaming server ("op="), 1: a direct URL ("u="), 2: a YouTube id ("y="), which opens
 * in the browser.
 */
public class AdTechVideoActivity extends TrackedActivity {
	private static final String TAG = "AdTechVideoActivity::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String videoPath = Util.getValidString(getIntent().getStringExtra("videoPath")).trim();
			int videoType = getIntent().getIntExtra("videoType", 0);
			Log.i(TAG, "Video of feed " + getIntent().getStringExtra("FeedId") + ": " + videoType + " " + videoPath);
			if (videoType == 2) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoPath)));
				finish();
				return;
			}
			String url = videoPath;
			if (videoType == 4 && !videoPath.startsWith("http://") && !videoPath.startsWith("https://")) {
				url = Util.getServerStreamingUrl(this) + videoPath;
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.adtech_video_activity);
			VideoView videoView = (VideoView) findViewById(R.id.video_adtech);
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
