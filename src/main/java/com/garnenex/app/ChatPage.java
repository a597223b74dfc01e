/*
 * Shows a chat message followed by its replies in one list, with the parent at index 0 and replies
 * after it. On create the parent is shown at once, and LoadRepliesAsync fetches the replies and
 * replaces everything after index 0; AddReplyAsync appends each reply the server accepts. Both
 * write the resulting reply count to the parent and, through FragmentChatRoom's static update
 * calls, to the chat room list. As ChatActivities it takes MessageAdapter's row callbacks: likes
 * change the row first and are sent in the background, images open zoomed, and user names open
 * profiles; the other callbacks do nothing here.
 */
package com.garnenex.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoto.icouch.adapter.MessageAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat message with its reply thread, opened from a message's reply link (MessageAdapter) or
 * a reply / mention push (GCMIntentService). The message comes in the extra
 * com.garnenex.app.Message, with ScheduleId, ProgName and ProgId; isChatReply opens the
 * keyboard to write a reply. A reply is posted with setChat, naming the message it answers.
 */
public class ChatPage extends TrackedActionBarActivity implements ChatActivities, View.OnClickListener {
	private static final String TAG = "ChatPage::";

	// MessageAdapter's reply-thread type: no reply links inside the thread
	private static final int ADAPTER_TYPE_REPLIES = 2;

	/**
	 * Null without the extra: no replies are then loaded, and sending is refused.
	 */
	private Message msgParent;
	private String scheduleId = "";
	private String progName = "";
	private String progId = "";
	/**
	 * Shared with the adapter; the parent must stay at index 0, since subList(1, …) and "size - 1"
	 * below count replies from index 1.
	 */
	private ArrayList<Message> arrMessages = new ArrayList<Message>();
	private MessageAdapter adapterMessages;
	private ListView lvReplies;
	private ProgressBar progressReplies, loaderSend;
	private TextView txtNoReplies;
	private EditTextEmoji editReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_page);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				msgParent = extras.getParcelable("com.garnenex.app.Message");
				scheduleId = extras.getString("ScheduleId");
				progName = extras.getString("ProgName");
				progId = extras.getString("ProgId");
				if (extras.getBoolean("isChatReply", false)) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			}
			// Without a ScheduleId extra, the parent's own schedule id is used for loading,
			// sending and likes.
			if (Util.isEmptyString(scheduleId) && msgParent != null) {
				scheduleId = msgParent.getScheduleId();
			}

			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(Util.isEmptyString(progName)
					? getResources().getString(R.string.title_replies) : progName);

			lvReplies = (ListView) findViewById(R.id.lv_chat_replies);
			progressReplies = (ProgressBar) findViewById(R.id.progress_replies);
			loaderSend = (ProgressBar) findViewById(R.id.loader_send_reply);
			txtNoReplies = (TextView) findViewById(R.id.txt_no_replies);
			editReply = (EditTextEmoji) findViewById(R.id.edit_reply);
			editReply.setTypeface(CustomFont.get(this));
			FrameLayout flSend = (FrameLayout) findViewById(R.id.fl_send_reply);
			flSend.setOnClickListener(this);

			int screenWidth = Util.getScreenWidth(this);
			adapterMessages = new MessageAdapter(this, this, arrMessages, ADAPTER_TYPE_REPLIES,
					Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_MEME),
					Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER),
					progName, progId);
			lvReplies.setAdapter(adapterMessages);

			// The replies task starts only with a parent present, so its parent-based steps always
			// have one.
			if (msgParent != null) {
				arrMessages.add(msgParent);
				adapterMessages.notifyDataSetChanged();
				new LoadRepliesAsync().execute();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Chat Reply Page");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.fl_send_reply) {
				String strReply = editReply.getText().toString().trim();
				// Checks run in order: empty text or no parent, offline, blocked user, signed out.
				// Each stops before any request, and only the last branch posts.
				if (Util.isEmptyString(strReply) || msgParent == null) {
					Log.i(TAG, "Empty reply");
				} else if (!InternetConnectivity.isInternetConnected(this)) {
					Util.showToastNoInternet(this);
				} else if (Util.isUserBlock(this)) {
					Util.showUserBlockMessage(this, "", "", true);
				} else if (Util.isEmptyString(Util.getUserTokenNew(this))) {
					startActivity(new Intent(this, RegisterHome.class));
				} else {
					// The id is the message replied to: sendMessage puts it in setChat's last segment
					Message reply = new Message(scheduleId, msgParent.getId(), 1, "", "", strReply,
							"", "", 0, 0, false, false, 1, 0);
					new AddReplyAsync().execute(reply);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class LoadRepliesAsync extends AsyncTask<Void, Void, List<Message>> {
		protected void onPreExecute() {
			progressReplies.setVisibility(View.VISIBLE);
		}

		protected List<Message> doInBackground(Void... params) {
			// Fixed arguments 0 and 30 and no further paging on this screen, so the count set
			// below is the number this call returns.
			return ChatRoomApi.getMessageReplies(ChatPage.this, scheduleId, msgParent.getId(), 0, 30);
		}

		protected void onPostExecute(List<Message> replies) {
			try {
				progressReplies.setVisibility(View.GONE);
				// Drops every earlier reply but keeps the parent, so a reload does not duplicate
				// rows.
				arrMessages.subList(1, arrMessages.size()).clear();
				arrMessages.addAll(replies);
				adapterMessages.notifyDataSetChanged();
				txtNoReplies.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
				// For example, 7 replies set the parent's count to 7, and the chat room row with
				// the same message id shows 7 too.
				msgParent.setReplyCount(replies.size());
				FragmentChatRoom.updateReplyCount(msgParent.getId(), replies.size());
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	private class AddReplyAsync extends AsyncTask<Message, Void, Message> {
		protected void onPreExecute() {
			loaderSend.setVisibility(View.VISIBLE);
		}

		protected Message doInBackground(Message... msg) {
			return ChatRoomApi.sendMessage(ChatPage.this, scheduleId, msg[0], 1, 2);
		}

		protected void onPostExecute(Message msgResult) {
			try {
				loaderSend.setVisibility(View.GONE);
				if (msgResult != null) {
					// The reply is stamped with this page's schedule and program; setLike later
					// reads the schedule id from each row.
					msgResult.setScheduleId(scheduleId);
					msgResult.setProgId(progId);
					arrMessages.add(msgResult);
					adapterMessages.notifyDataSetChanged();
					// Scrolls to the reply just added, the last row.
					lvReplies.setSelection(arrMessages.size() - 1);
					txtNoReplies.setVisibility(View.GONE);
					editReply.setText("");
					// The count is taken from the list: parent plus 3 replies gives 4 - 1 = 3.
					long count = arrMessages.size() - 1;
					msgParent.setReplyCount(count);
					FragmentChatRoom.updateReplyCount(msgParent.getId(), count);
					FlurryAgent.logEvent("Chat Reply Send");
				} else {
					Util.showToast(ChatPage.this, getResources().getString(R.string.txt_api_error));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	@Override
	public void setLike(View view) {
		try {
			// The row holding the toggle; -1 (a view not in the list) or a stale position ends the
			// call.
			int pos = lvReplies.getPositionForView(view);
			if (pos < 0 || pos >= arrMessages.size()) {
				return;
			}
			ToggleButton tb = (ToggleButton) view;
			Message msg = arrMessages.get(pos);
			if (Util.isEmptyString(Util.getUserTokenNew(this))) {
				// Signed out: the toggle is put back to the stored state and the register screen
				// opens.
				tb.setChecked(msg.isLike());
				startActivity(new Intent(this, RegisterHome.class));
				return;
			}
			long count = msg.getLikeCount();
			msg.setLike(tb.isChecked());
			// Updated before the server answers, for example 5 becomes 6 on like, and an unlike at
			// 0 stays 0; the request's result is not read.
			msg.setLikeCount(tb.isChecked() ? count + 1 : Math.max(0, count - 1));
			adapterMessages.notifyDataSetChanged();
			new SetLikeAsync().execute(msg.getScheduleId(), msg.getId(),
					Util.getStrFromBool(tb.isChecked()));
			// Only the parent's like is copied to the chat room list.
			if (msg == msgParent) {
				FragmentChatRoom.updateLikeCount(msg.getId(), msg.isLike(), msg.getLikeCount());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class SetLikeAsync extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... params) {
			// Arguments in order: schedule id, message id, liked flag as a string.
			ChatRoomApi.setLike(ChatPage.this, params[0], params[1], params[2]);
			return null;
		}
	}

	@Override
	public void zoomImageInDialog(Message msg) {
		Intent intent = new Intent(this, ZoomImageViewActivity.class);
		intent.putExtra("ImagePath", msg.getMediaPath());
		intent.putExtra("zoomType", 2);
		startActivity(intent);
	}

	@Override
	public void showProfilePage(String userToken) {
		Intent intent = new Intent(this, ProfilePage.class);
		intent.putExtra("userToken", userToken);
		startActivity(intent);
	}

	@Override
	public void getUserActivityDetails(Message message) {
		// Not asked for in a reply thread (MessageAdapter type 2)
	}

	@Override
	public void onItemLongPress(int pos) {
		// No row menu in the reply thread
	}

	@Override
	public void delete(int pos, String scheduleId, String msgId) {
		// Messages are deleted from the chat room only
	}

	@Override
	public void mentionUser(String userName, String userToken) {
		// Mentions are written in the chat room only
	}
}
