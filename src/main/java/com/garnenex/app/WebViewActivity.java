/*
 * Reads the "url" and "Header" extras once in onCreate, sets up the action bar with an up arrow,
 * and loads the trimmed URL in a JavaScript-enabled WebView. The progress bar is shown from each
 * page start to its finish through the WebViewClient callbacks. The back key walks the WebView's
 * own history before leaving, while the action-bar up button closes the activity at once.
 */
package com.garnenex.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * In-app browser: loads extra "url" in a WebView, with extra "Header" as the action-bar title (else the app's name).
 */
public class WebViewActivity extends TrackedActionBarActivity {

	private static final String TAG = "WebViewActivity";

	/**
	 * Kept as a field so onBackPressed can consult its history; it stays null if onCreate throws
	 * before findViewById, which the null check there allows for.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		try {
			String url = getIntent().getStringExtra("url");
			String header = getIntent().getStringExtra("Header");

			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(Util.isEmptyString(header) ? getResources().getString(R.string.app_name) : header);

			final ProgressBar loader = (ProgressBar) findViewById(R.id.pb_web_view);
			webView = (WebView) findViewById(R.id.web_view);
			webView.getSettings().setJavaScriptEnabled(true);
			// Links open inside this page, not in another browser.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					loader.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					loader.setVisibility(View.GONE);
				}
			});

			// Without a url the WebView loads nothing and only the title shows.
			if (!Util.isEmptyString(url)) {
				Log.e(TAG, "Load url: " + url);
				webView.loadUrl(url.trim());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
