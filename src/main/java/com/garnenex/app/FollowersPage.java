/*
 * Shows the followers of a program in a paged list and lets the user post a chat message, with
 * emoji, to that program's schedule. onCreate resolves the program and schedule ids, wires the
 * views and starts LoadAsync for the first page. onScroll then starts LoadMoreAsync near the end
 * of the list, and both tasks append to arrFollowers, which the adapter shares, under the loading
 * and isLoadMore flags. sendMessage either runs AddMessage at once or, without a user token, parks
 * the message in msgQueue and opens registration, and onStart sends the parked message on return.
 * The static mentionUser reaches the latest instance to insert a mention, and onDestroy clears
 * those statics.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.FollowerAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowersPage extends TrackedActionBarActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "FollowersPage::";
	
	/**
	 * Program passed as a parcelable extra; when it is null, progId and scheduleId come only from
	 * the plain extras.
	 */
	public Program prog = null;
	/**
	 * Backing list handed to FollowerAdapter; both loaders append to this same object and notify
	 * the adapter, so it must be changed in place, never replaced.
	 */
	private ArrayList<Follower> arrFollowers = new ArrayList<Follower>();
	private ActionBar actionBar = null;
	private ListView lvFollowers;
	private FollowerAdapter adapterFollowers;
	private FrameLayout loaderMore = null;
	/**
	 * Load-more starts once the last visible row is within this many rows of the end of the list.
	 */
	private int beforeThreshold = 4;
	/**
	 * Starts true so onScroll cannot start a load-more before the first page has arrived;
	 * LoadAsync clears it in its finally block.
	 */
	private boolean loading = true;
	/**
	 * Cleared once a page comes back shorter than pageSize, or the first page is empty, which
	 * stops further load-more requests.
	 */
	private boolean isLoadMore = true;
	private ImageView imgLoader;
	private CountDownTimer timerLoader;
	private Typeface typeface = null;
	private TextView txtShowFollower;
	/**
	 * Tag passed to both loaders; each acts only when its first parameter matches it, ignoring
	 * case.
	 */
	private String ASYNC_LOAD_FOLLOWERS = "LoadFollowers";
	private String titleFollowers = "";
	private int screenWidth = 0;
	private int imgWidthUser = 0;
	/**
	 * Rows asked for per request, and also the test for the last page: a shorter reply means no
	 * more followers.
	 */
	private int pageSize = 30;
	/**
	 * Message typed before the user had a token; sent by onStart once a token exists.
	 */
	private Message msgQueue = null;
	/**
	 * These statics let mentionUser, which is static, reach the most recently created instance and
	 * its views until it is destroyed.
	 */
	private static FollowersPage activity = null;
	public ProgressBar loaderSend;
	/**
	 * Static so the static mentionUser can write into the current instance's message box.
	 */
	private static EditTextEmoji editMessage;
	private RelativeLayout smileyLayout;
	private FrameLayout flKeyboard;
	private FrameLayout flSmiley;
	private FrameLayout flSendBtn;
	private String progId;
	private String scheduleId;
	private InputMethodManager inputMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followers_layout);
		try {
			// Published before the views are looked up, so mentionUser can target this instance
			// from now until onDestroy.
			activity = this;
			Log.e(TAG, "OnCreate called");
			
			typeface = CustomFont.get(getApplicationContext());
			screenWidth = Util.getScreenWidth(this);
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);
			
			titleFollowers = getResources().getString(R.string.title_followers);
			
			prog = getIntent().getParcelableExtra("com.garnenex.app.ChildData");

			// ids passed as extras take precedence over the program's own
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				scheduleId = extras.getString("ScheduleId");
				progId = extras.getString("ProgId");
			}

			// Program values fill in only the ids that the extras left null or empty.
			if (prog != null) {
				if (Util.isEmptyString(scheduleId))
					scheduleId = prog.getScheduleId();

				if (Util.isEmptyString(progId))
					progId = prog.getId();
			}

			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(titleFollowers);

			loaderSend = (ProgressBar) findViewById(R.id.loader_send);
			imgLoader = (ImageView) findViewById(R.id.img_loader);
			loaderMore = (FrameLayout) findViewById(R.id.loader_followers_more);

			txtNoData = (TextView) findViewById(R.id.txt_no_followers);
			txtNoData.setTypeface(typeface);
			
			flSendBtn = (FrameLayout) findViewById(R.id.fl_send_btn);
			flSendBtn.setOnClickListener(this);
			
			rlSendLayout = (RelativeLayout) findViewById(R.id.rl_send_followers);
			editMessage = (EditTextEmoji) findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);
			// The handler registers itself as a text watcher in its constructor, so no reference
			// needs to be kept.
			new EmoticonHandler(editMessage);
			editMessage.setOnClickListener(this);

			lvFollowers = (ListView) findViewById(R.id.lv_followers);
			lvFollowers.setOnScrollListener(this);
			
			txtShowFollower=(TextView)findViewById(R.id.txt_show_timing);
			if (prog != null)
				txtShowFollower.setText("People following "+prog.getName());
			txtShowFollower.setTypeface(typeface);
			
			inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			
			try {
				arrFollowers.clear();

				// Adapter is built over the shared list while it is still empty; the loaders fill
				// it later.
				adapterFollowers = new FollowerAdapter(this,
						arrFollowers,imgWidthUser);

				lvFollowers.setAdapter(adapterFollowers);

			} catch (Exception e) {
				Log.e(TAG , e);
			}

			smileyLayout = (RelativeLayout) findViewById(R.id.rl_smiley_mentions);

			flSmiley = (FrameLayout) findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);

			flKeyboard = (FrameLayout) findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);

			GridView gvEmojis = (GridView) findViewById(R.id.gridview_faces);
			EmojisAdapter adapterEmoji = new EmojisAdapter(this,
					EmojiUtils.FACES, "s");
			gvEmojis.setAdapter(adapterEmoji);

			// Emoji are appended at the end of the text, not at the cursor, and the cursor is then
			// moved to the end.
			gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// append the selected emoji to the current text
					CharSequence emojiCode = "";

					try {

						// A position outside FACES is caught and logged, leaving emojiCode empty,
						// so the text is left unchanged.
						emojiCode = EmojiUtils.FACES[position];

					} catch (Exception e) {
						Log.e(TAG , e);
					}

					Log.e(TAG , "EmojiCode: " + emojiCode);

					String value = editMessage.getText().toString() + emojiCode;
					Log.e(TAG , "EmojiCode: " + value);
					editMessage.setText(value);
					editMessage.setSelection(value.length());

				}
			});
			
			// Fetches the first page; loading stays true until it finishes, which keeps onScroll
			// from overlapping it.
			new LoadAsync().execute(ASYNC_LOAD_FOLLOWERS);
		} catch (Exception e) {
			Log.e(TAG , e);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.logEvent("Followers Page");
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
			mixpanel.track("Followers Page", null);
			trackGoogleAnalytics(this);

			// check for user token and send the queued message
			if (!Util.isEmptyString(Util.getUserTokenNew(getApplicationContext())) && msgQueue != null) {
				new AddMessage().execute(msgQueue);
				// Cleared right after starting the send so a later onStart does not send the
				// message again.
				msgQueue = null;
			}
		} catch (Exception e) {
			Log.e(TAG , e);
		}
	}

	private void sendMessage() {
		try {
			// Trimmed, so a message of only spaces counts as empty and is not sent.
			String strMsg = editMessage.getText().toString().trim();
			editMessage.append("");

			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);

				// Check for user registration
				if (!Util.isEmptyString(Util.getUserTokenNew(getApplicationContext()))) {
					new AddMessage().execute(msg);
				} else {
					// Kept until registration returns and onStart finds a token; a later message
					// typed before then replaces it.
					msgQueue = msg;
					Intent intent = new Intent(this, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				// Cleared in both branches, since the text now lives in the Message object.
				editMessage.setText("");
			} else {
				Log.i(TAG , "Empty Message");
			}
		} catch (Exception e) {
			Log.e(TAG , e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}
		// Returns true for every item, so no menu selection falls through to the default handling.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Whatever the new configuration, the screen is forced back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View view) {

		try {

			switch (view.getId()) {

			// Switches from the emoji panel back to the soft keyboard.
			case R.id.fl_keyboard:

				flKeyboard.setVisibility(View.GONE);
				smileyLayout.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;

			// Hides the keyboard and toggles the emoji panel; the keyboard button stays visible so
			// the user can switch back.
			case R.id.fl_smiley:
				inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				flKeyboard.setVisibility(View.VISIBLE);
				flSmiley.setVisibility(View.GONE);

				if (smileyLayout.getVisibility() == View.VISIBLE) {
					smileyLayout.setVisibility(View.GONE);
				} else {
					smileyLayout.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.edit_message:
				smileyLayout.setVisibility(View.GONE);
				break;

			// Sending needs a connection; without one only a toast is shown and the text stays in
			// the box.
			case R.id.fl_send_btn:
				smileyLayout.setVisibility(View.GONE);

				if (InternetConnectivity.isInternetConnected(this)) {
					sendMessage();
				} else {
					Util.showToastNoInternet(this);
				}
				break;
			}

		} catch (Exception e) {
			Log.e(TAG , e);
		}

	}

	/**
	 * Keeps emoji images whole: when an edit touches part of an image span, the whole span and its
	 * text are removed after the edit.
	 */
	private class EmoticonHandler implements TextWatcher {

		private final EditText mEditor;

		/**
		 * List used to keep track of ImageSpan instances that need to be
		 * removed once the text change has been applied.
		 */
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

		public EmoticonHandler(EditText editor) {

			mEditor = editor;

			// Attach the handler to listen for text changes.

			mEditor.addTextChangedListener(this);

		}

		/**
		 * Replaces the current selection with the emoticon text and covers it with an image span;
		 * for example, with the cursor at 3 and ":)" inserted, the span runs from 3 to 5.
		 */
		public void insert(String emoticon, int resource) {

			Drawable drawable = mEditor.getResources().getDrawable(resource);

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),

			drawable.getIntrinsicHeight());

			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

			int start = mEditor.getSelectionStart();

			int end = mEditor.getSelectionEnd();

			Editable message = mEditor.getEditableText();

			message.replace(start, end, emoticon);

			// Exclusive on both ends, so text typed right before or after the emoticon does not
			// join the image span.
			message.setSpan(span, start, start + emoticon.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// count above zero means existing characters are being replaced or deleted; pure
			// insertions cannot break an image.
			if (count > 0) {

				int end = start + count;

				Editable message = mEditor.getEditableText();

				ImageSpan[] list = message.getSpans(start, end, ImageSpan.class);

				for (ImageSpan span : list) {

					int spanStart = message.getSpanStart(span);

					int spanEnd = message.getSpanEnd(span);

					// Overlap test; for a span from 5 to 7, deleting the character at 6 (start 6,
					// end 7) gives 5 < 7 and 7 > 6, so the whole emoticon is queued for removal.
					if ((spanStart < end) && (spanEnd > start)) {
						// emoticons touched by the change are removed after it is applied
						mEmoticonsToRemove.add(span);

					}

				}

			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable text) {

			Editable message = mEditor.getEditableText();
			// Each delete below runs this watcher again, so the spans leave the list before any is deleted
			ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>(mEmoticonsToRemove);
			mEmoticonsToRemove.clear();

			for (ImageSpan span : spans) {

				int start = message.getSpanStart(span);

				int end = message.getSpanEnd(span);

				message.removeSpan(span);

				// A span that has shrunk to zero length has no text left, so only the span itself
				// is removed.
				if (start != end) {

					message.delete(start, end);

				}

			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// No load-more while the first row is visible, which also covers the empty list before the
		// first page arrives.
		if (firstVisibleItem > 0) {

			try {
				// Example: 30 rows, threshold 4, first visible 20 and 7 visible gives 26 <= 27, so
				// the next page is requested if nothing is loading and more may exist.
				if (!loading && (totalItemCount - beforeThreshold) <= (firstVisibleItem + visibleItemCount) && isLoadMore) {

					new LoadMoreAsync().execute(ASYNC_LOAD_FOLLOWERS);
					Log.e(TAG , "Load more async called");

				} else {
					Log.e(TAG , "Load more async not called");
				}
			} catch (Exception e) {
				Log.e(TAG , e);
			}
		}
	}

	class LoadAsync extends AsyncTask<String, Void, List<Follower>> {

		/**
		 * Set on the background thread only when the tag matched, so onPostExecute acts only on a
		 * recognized request.
		 */
		String[] aResult = new String[] { null, null };

		@Override
		protected List<Follower> doInBackground(String... params) {

			List<Follower> arrFollowersAsync = null;

			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						// First page always starts at offset 0.
						arrFollowersAsync = ProgramApi.getFollowersByProgram(
								FollowersPage.this, progId, 0, pageSize);
						if (arrFollowersAsync != null) {
							Log.i(TAG , "List Size: "
									+ arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG , e);
				}
			}

			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {

			try {
				if (aResult != null && aResult[0] != null
						&& aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {

					if (arrFollowersAsync != null
							&& arrFollowersAsync.size() > 0) {
						arrFollowers.addAll(arrFollowersAsync);
						adapterFollowers.notifyDataSetChanged();
						lvFollowers.setVisibility(View.VISIBLE);
						txtNoData.setVisibility(View.GONE);
						// A short first page, for example 12 of 30, is the last one, so no
						// load-more follows.
						if (arrFollowersAsync.size() < pageSize) {
							isLoadMore = false;
						}
					} else {
						// An empty or failed first page hides the list and shows the no-followers
						// text.
						isLoadMore = false;
						lvFollowers.setVisibility(View.GONE);
						txtNoData.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception e) {
				Log.e(TAG , e);
			} finally {
				// Runs even if the update throws, so onScroll is never blocked for good.
				loading = false;
			}

		}

		@Override
		protected void onPreExecute() {
			loading = true;
		}

	}

	class LoadMoreAsync extends AsyncTask<String, Void, List<Follower>> {

		String[] aResult = new String[] { null, null };

		@Override
		protected List<Follower> doInBackground(String... params) {

			List<Follower> arrFollowersAsync = null;

			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						long offset = 0;
						if (arrFollowers != null) {
							// The offset is the number of rows already held; with 30 loaded, the
							// next request starts at 30.
							offset = arrFollowers.size();
						}
						arrFollowersAsync = ProgramApi.getFollowersByProgram(
								FollowersPage.this, progId, offset, pageSize);
						Log.i(TAG , "Offset value: " + offset);
						if (arrFollowersAsync != null) {
							Log.i(TAG , "List Size: "
									+ arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG , e);
				}
			}

			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {

			try {
				if (aResult != null && aResult[0] != null
						&& aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {

					// An empty or failed page leaves isLoadMore unchanged, so a later scroll can
					// ask for the same offset again.
					if (arrFollowersAsync != null
							&& arrFollowersAsync.size() > 0) {
						arrFollowers.addAll(arrFollowersAsync);
						adapterFollowers.notifyDataSetChanged();
						Log.e(TAG , "chat updated");

						if (arrFollowersAsync.size() < pageSize) {
							isLoadMore = false;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG , e);
			} finally {
				// Clears the flag and hides the footer spinner whatever happened while updating.
				loading = false;

				if (loaderMore != null)
					loaderMore.setVisibility(View.GONE);

			}
		}

		@Override
		protected void onPreExecute() {
			// Set before the background work starts, so further scroll events during the request
			// do not start a second task.
			loading = true;

			if (loaderMore != null)
				loaderMore.setVisibility(View.VISIBLE);
		}

	}
	
	private class AddMessage extends AsyncTask<Message, Void, Message> {
		String strMessage = null;

		@Override
		protected Message doInBackground(Message... msg) {

			Message msgResult = null;

			if (msg != null) {
				try {
					if (msg[0] != null) {
						// Posts the message to the current scheduleId; the response string is kept
						// for the check in onPostExecute.
						strMessage = ChatRoomApi.sendMessageNew(FollowersPage.this, scheduleId, msg[0], 1, 2);
						try {
							// A response that is not valid JSON is caught here, leaving msgResult
							// null, so no chat update follows.
							JSONObject jsonMsg = new JSONObject(strMessage);
							msgResult = ChatRoomApi.getMessageFromJson(jsonMsg);
						} catch (Exception e) {
							Log.e(TAG , e);
						}
					}
				} catch (Exception e) {
					Log.e(TAG , e);
				}

			}

			return msgResult;
		}

		@Override
		protected void onPostExecute(Message msgResult) {

			try {

				// Only a non-empty response that parsed into a message is forwarded to the chat
				// room for progId and closes the input panels.
				if (!Util.isEmptyString(strMessage) && msgResult != null) {
					FragmentChatRoom.updateChatFromOut(msgResult,progId);
					flKeyboard.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

				}

			} catch (Exception e) {
				Log.e(TAG , e);
			} finally {
				// The send spinner is hidden whether or not the send succeeded.
				if (loaderSend != null)
					loaderSend.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onPreExecute() {
			if (loaderSend != null)
				loaderSend.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Static views shared with mentionUser; onDestroy sets them to null.
	 */
	private static TextView txtNoData;
	private static RelativeLayout rlSendLayout;

	public static void mentionUser(final String strMention) {

		try {
			// Does nothing when no instance is alive or it is finishing; the work is posted to the
			// UI thread because it touches views.
			if (!Util.isEmptyString(strMention) && activity != null
					&& !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.e(TAG , "Mentionc called");
							// Makes the send bar visible before the mention is inserted into the
							// message box.
							rlSendLayout.setVisibility(View.VISIBLE);
							Util.mentionOtherUser(activity, editMessage,
									strMention);
						} catch (Exception e) {
							Log.e(TAG , e);
						}

					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG , e);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that the statics point to clears them, so destroying an older instance
		// leaves a newer one working.
		if (activity == this) {
			activity = null;
			editMessage = null;
			txtNoData = null;
			rlSendLayout = null;
		}
	}

	@Override
	public void onBackPressed() {
		try {			

			// Back closes an open emoji panel first; only a second press leaves the screen.
			if (smileyLayout.getVisibility() == View.VISIBLE) {
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();				
			}

		} catch (Exception e) {
			Log.e(TAG , e);
			// If the panel check throws, back still leaves the screen.
			super.onBackPressed();
		}

	}
	
	private void trackGoogleAnalytics(Context context)
	{
		try{
			// Requires the application object to be AppContext; a failed cast is caught and only
			// logged.
			Tracker t = ((AppContext)context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(R.string.screenname_followers_page));
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){
			Log.e(TAG , e);
		}
	}

}
