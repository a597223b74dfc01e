/*
 * Shows a paged list of one program's followers, with a message box that posts to that program's
 * chat room, an emoji grid and @-mention support. The first time the fragment becomes visible,
 * setMenuVisibility starts LoadAsync for the first page. Scrolling near the end starts
 * LoadMoreAsync, which appends the next page using the followersLoaded offset, and a swipe starts
 * LoadRefreshAsync, which replaces the list. After each first-page load, checkForUserRow moves the
 * signed-in user's row to the top. The send button runs sendMessage, which either posts through
 * AddMessage or holds the message in msgQueue until onStart finds a user token. The static
 * mentionUser fills the edit box and records tokens in a static map, and AddMessage sends those
 * tokens on once a post succeeds.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.FollowerAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.Follower;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, list scroll listener and observable-scroll callback. The loading
 * and isLoadMore flags decide whether a scroll may start another page.
 */
public class FragmentFollowers extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener , ObservableScrollViewCallbacks {
	
	private static final String TAG = "FragmentFollowers";
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";
	private static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	/**
	 * Static so that the static mentionUser and the emoji grid listener can reach it. It is
	 * reassigned in every onCreateView, so it always refers to the most recently created view.
	 */
	private static FragmentActivity activity = null;
	private static EditTextEmoji editMessage = null;
	private ListView lvFollowers = null;
	private FollowerAdapter adapterFollowers = null;
	private ArrayList<Follower> arrFollowers = new ArrayList<>();
	// Rows the backend has given: the user's own row at the top may not be one of them
	private long followersLoaded = 0L;
	private TextView txtNoData = null;
	private FrameLayout loader = null;
	private FrameLayout loaderMore = null;
	private TextView txtShowFollower = null;
	/**
	 * How many rows from the end the list may be before onScroll asks for the next page. With 30
	 * rows, the next page is requested once the first visible plus visible count reaches 26.
	 */
	private int beforeThreshold = 4;
	/**
	 * Starts true so that onScroll cannot page before the first LoadAsync has finished. Each load
	 * task sets it true in onPreExecute and false in its finally block, so only one load runs at a
	 * time.
	 */
	private boolean loading = true;
	private String progId = null, scheduleId = null;
	/**
	 * Set when setMenuVisibility starts the first load. This stops a second initial load, and
	 * onActivityCreated keeps the rows of a retained instance instead of clearing them.
	 */
	private boolean isLoaded = false;
	/**
	 * Cleared when a page comes back with fewer than pageSize rows, or with none. onScroll then
	 * stops asking for more.
	 */
	private boolean isLoadMore = true;
	private Typeface typeface = null;
	private FrameLayout flSmiley = null;
	private RelativeLayout smileyLayout = null;
	private SharedPreferences sharedPref = null;
	private FrameLayout flKeyboard = null;
	private boolean isFragVisible = false;
	private FrameLayout flSendBtn = null;
	private static RelativeLayout rlSendLayout = null;
	private String ASYNC_LOAD_FOLLOWERS = "LoadFollowers";
	/**
	 * Rows requested per call. A reply shorter than this is taken to be the last page.
	 */
	private int pageSize = 30;
	/**
	 * A message typed before the user had a token. onStart posts it after RegisterHome returns and
	 * a token exists, then sets this back to null so it is sent once.
	 */
	private Message msgQueue = null;
	private String progName = "";
	public ProgressBar loaderSend = null;
	private InputMethodManager inputMgr = null;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * When true, AddMessage shows strNotificationBar instead of the mention toast. onStart sets it
	 * only for a queued message.
	 */
	private boolean isShowNotificationBar = false;
	private String strNotificationBar = "";
	private int screenWidth = 0;
	/**
	 * Maps each mentioned user's token to its mention text. mentionUser fills it, and AddMessage
	 * reads it after a successful post. It is cleared on every new instance, onCreate and
	 * onCreateView, and after the mentions are sent.
	 */
	private static Map<String, String> mapMentionsTokens = new HashMap<>();
    private int imgWidthUser = 0;
    RelativeLayout rlParent;

    /**
     * While the action bar is shown, rlParent's top padding is twice this value; while the bar is
     * hidden, the padding is zero.
     */
    int actionBarHeight=0;
	
	public FragmentFollowers() {
		
	}

	/**
	 * Packs the three values into the arguments for onCreate to read. scheduleId uses a literal
	 * key, and the static mention map is cleared so no tokens carry over from an earlier instance.
	 */
	public static FragmentFollowers newInstance(String progId, String progName, String scheduleId) {
		FragmentFollowers fragment = new FragmentFollowers();
		try {
			Bundle args = new Bundle();
			args.putString(BUNDLE_EXTRA_PROG_ID, progId);
			args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
			args.putString("scheduleId", scheduleId);
			fragment.setArguments(args);
			mapMentionsTokens.clear();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Log.e(TAG, "OnCreate called");
			Bundle args = getArguments();
			if(args != null) {
				progId = args.getString(BUNDLE_EXTRA_PROG_ID);
				progName = args.getString(BUNDLE_EXTRA_PROG_NAME);
				scheduleId = args.getString("scheduleId");
			}

			mapMentionsTokens.clear();
			if(savedInstanceState != null) {
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_ID)) {
					progId = savedInstanceState.getString(BUNDLE_EXTRA_PROG_ID);
				}
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_NAME)) {
					progName = savedInstanceState.getString(BUNDLE_EXTRA_PROG_NAME);
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = inflater.inflate(R.layout.fragment_followers, container, false);
		try {
			activity = getActivity();
			mapMentionsTokens.clear();
			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			typeface = CustomFont.get(activity);
			screenWidth = Util.getScreenWidth(activity);
			inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Width for user images derived from the screen width, passed to FollowerAdapter in
			// onActivityCreated.
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);

			loaderSend = (ProgressBar) view.findViewById(R.id.loader_send);
			loader = (FrameLayout) view.findViewById(R.id.loader_followers);
			loaderMore = (FrameLayout) view.findViewById(R.id.loader_followers_more);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_followers);
			txtNoData.setTypeface(typeface);
			flSendBtn = (FrameLayout) view.findViewById(R.id.fl_send_btn);
			flSendBtn.setOnClickListener(this);
			rlSendLayout = (RelativeLayout) view.findViewById(R.id.rl_send_followers);
			editMessage = (EditTextEmoji) view.findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);
			// The constructor registers the watcher on the edit box, so the instance need not be
			// kept in a field.
			new EmoticonHandler(editMessage);
			editMessage.setOnClickListener(this);
			lvFollowers = (ListView) view.findViewById(R.id.lv_followers);
			lvFollowers.setOnScrollListener(this);
			txtShowFollower = (TextView) view.findViewById(R.id.txt_show_followers);
			txtShowFollower.setVisibility(View.VISIBLE);
			txtShowFollower.setText("People following " + progName);
			txtShowFollower.setTypeface(typeface);
			smileyLayout = (RelativeLayout) view.findViewById(R.id.rl_smiley_mentions);
			flSmiley = (FrameLayout) view.findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);
			flKeyboard = (FrameLayout) view.findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);
			GridView gvEmojis = (GridView) view.findViewById(R.id.gridview_faces);
			EmojisAdapter adapterEmoji = new EmojisAdapter(activity, EmojiUtils.FACES, "s");
			gvEmojis.setAdapter(adapterEmoji);
			gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					CharSequence emojiCode = "";
					try {
						emojiCode = EmojiUtils.FACES[position];
					} catch(Exception e) {
						Log.e(TAG, e);
					}
					Log.e(TAG, "EmojiCode: " + emojiCode);

					String value = FragmentFollowers.editMessage.getText().toString() + emojiCode;
					Log.e(TAG, "EmojiCode: " + value);
					FragmentFollowers.editMessage.setText(value);
					FragmentFollowers.editMessage.setSelection(value.length());
				}
			});

            // ObservableScrollView implementation
            rlParent = (RelativeLayout) view.findViewById(R.id.rl_followers);

            actionBarHeight = Util.getActionBarHeight((ActionBarActivity)getActivity());
            // Starts with the padding for a shown action bar. onUpOrCancelMotionEvent later
            // switches between this value and zero.
            rlParent.setPadding(0, actionBarHeight*2, 0, 0);

            ((ObservableListView) lvFollowers).setScrollViewCallbacks(this);

			// Setup refresh listener which triggers new data loading
			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_layout);
			// Configure the refreshing colors
			swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ed037c"), Color.parseColor("#c40053"), Color.parseColor("#51af50"));
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					Log.e(TAG, "RefreshingNumber");
					new LoadRefreshAsync()
							.execute(new String[] { ASYNC_LOAD_FOLLOWERS });
				}
			});

		} catch (Exception e1) {
			Log.e(TAG, "");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		try {
			// retain fragment on configuration changes like screen rotation
			setRetainInstance(true);
			try {
				// The adapter is built on arrFollowers itself, so later changes to that list only
				// need notifyDataSetChanged. A retained instance keeps its rows once loaded.
				if (!isLoaded)
					arrFollowers.clear();
				// A new adapter is built on the same arrFollowers list each time the activity is
				// created, so a retained list reappears without reloading.
				adapterFollowers = new FollowerAdapter(activity, arrFollowers, imgWidthUser);
				lvFollowers.setAdapter(adapterFollowers);
			} catch (Exception e) {
				Log.e(TAG, e);
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance");
		try {
			outState.putString(BUNDLE_EXTRA_PROG_ID, progId);
			outState.putString(BUNDLE_EXTRA_PROG_NAME, progName);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
		    if(rlParent!=null && isFragVisible) {
                final ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
                rlParent.setPadding(0, actionBarHeight * 2, 0, 0);
                ab.show();
                ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            }

			if(!Util.isEmptyString(Util.getUserTokenNew(activity))) {
				if(msgQueue != null) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(R.string.txt_chat_submit_alert);
					new AddMessage().execute(msgQueue);
					msgQueue = null;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}


	/**
	 * Posts one message. Only on a parsed reply does it push the message to FragmentChatRoom,
	 * close the smiley panel and keyboard, show a toast and send any pending mentions; else it
	 * shows the error toast.
	 */
	private class AddMessage extends AsyncTask<Message, Void, Message> {
		/**
		 * The raw reply, kept so that onPostExecute can check it as well as the parsed message.
		 */
		String strMessage = null;

		@Override
		protected void onPreExecute() {
			if(loaderSend != null) {
				loaderSend.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			if(msg != null) {
				
				try {
					if(msg[0] != null) {
						strMessage = ChatRoomApi.sendMessageNew(activity, scheduleId, msg[0], 1, 2);
						try {
							JSONObject jsonMsg = new JSONObject(strMessage);
							msgResult = ChatRoomApi.getMessageFromJson(jsonMsg);
						} catch(Exception e) {
							Log.e(TAG, e);
						}
					}
				} catch(Exception e) {
					Log.e(TAG, e);
				}
			}
			
			return msgResult;
		}

		@Override
		protected void onPostExecute(Message msgResult) {
			try {
				// Needs both a non-empty raw reply and a parsed message; either one missing means
				// nothing is shown as sent and the user is told it failed.
				if(!Util.isEmptyString(strMessage) && msgResult != null) {
					// Hands the posted message to FragmentChatRoom through its static method,
					// keyed by progId.
					FragmentChatRoom.updateChatFromOut(msgResult, progId);
					flKeyboard.setVisibility(View.GONE);
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

					if(isShowNotificationBar){
						Util.showToast(activity,strNotificationBar);
						isShowNotificationBar = false;
						strNotificationBar = "";
					} else {
						Util.showToast(activity,getResources().getString(R.string.txt_mention_submit_alert));
					}

					if(mapMentionsTokens.size() > 0) {
						// Parameters are, in order: user name, mention text built from the map and
						// the posted text, scheduleId, and the new message id. The map is cleared
						// right after, so mentions attach only to this message; after a failed
						// post the map is kept for the next send.
						new SetMentionsAsync().execute(sharedPref.getString("user_name", ""), Util.getMentionsStringFromMap(mapMentionsTokens, msgResult.getMessage()), scheduleId, msgResult.getId());
						mapMentionsTokens.clear();
					}
				} else {
					Util.showToast(activity, getResources().getString(R.string.txt_api_error));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				if(loaderSend != null) {
					loaderSend.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sends the mentions for a message already posted. Its result is always two nulls and is not
	 * used, and failures are only logged.
	 */
	private class SetMentionsAsync extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[]{null,null};
			try {
				ChatRoomApi.setMentions(activity,params[0], params[1], params[2], params[3]);
			} catch(Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
		}
	}

	private void sendMessage() {
		// Trims the text and ignores it when empty. With a token it posts right away; without one
		// it queues the message in msgQueue and opens RegisterHome. The box is cleared in both
		// cases, so a queued message exists only in msgQueue.
		try {
			String strMsg = editMessage.getText().toString().trim();
			
			editMessage.append("");
			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);
				
				if(!Util.isEmptyString(Util.getUserTokenNew(activity))) {
					new AddMessage().execute(msg);
				} else {
					msgQueue = msg;
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				}

                editMessage.setText("");
			} else {
				Log.i(TAG, "Empty Message");
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onClick(View view) {

		try {
			switch (view.getId()) {

			case R.id.fl_keyboard:
				flKeyboard.setVisibility(View.GONE);
				smileyLayout.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
				
			case R.id.fl_smiley:
				flKeyboard.setVisibility(View.VISIBLE);
				flSmiley.setVisibility(View.GONE);
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				
				// Pressing the smiley button toggles the emoji panel. The keyboard button is shown
				// either way.
				if (smileyLayout.getVisibility() == View.VISIBLE) {
					smileyLayout.setVisibility(View.GONE);
				} else {
					smileyLayout.setVisibility(View.VISIBLE);
				}
				break;
				
			case R.id.edit_message:
				smileyLayout.setVisibility(View.GONE);
				flKeyboard.setVisibility(View.GONE);
				flSmiley.setVisibility(View.VISIBLE);
				break;
				
			case R.id.fl_send_btn:
				smileyLayout.setVisibility(View.GONE);
				// This class sets the send row visible again only in mentionUser.
				rlSendLayout.setVisibility(View.GONE);
				if(InternetConnectivity.isInternetConnected(activity)) {
					if(Util.isUserBlock(activity)) {
						Util.showUserBlockMessage(activity, "", "", true);
					} else {
						sendMessage();
					}
				} else {
					Util.showToastNoInternet(activity);
				}
				break;
				
			default:
				break;
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem > 0) {
			try {
				int triggerValue = totalItemCount - beforeThreshold;

				if (!loading && (triggerValue <= (firstVisibleItem + visibleItemCount)) && isLoadMore) {

					new LoadMoreAsync().execute(new String[] { ASYNC_LOAD_FOLLOWERS });
					Log.e(TAG, "Load more async called");
				} else {
					Log.e(TAG, "Load more async not called");
				}
			} catch(Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// no codes
	}

	/**
	 * Fetches the next page after the rows already received and appends it. The short-page test
	 * decides whether paging continues.
	 */
	private class LoadMoreAsync extends AsyncTask<String, Void, List<Follower>> {
		String[] aResult = new String[] { null, null };

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loaderMore != null) {
				loaderMore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Follower> doInBackground(String... params) {
			List<Follower> arrFollowersAsync = null;
			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						aResult[0] = ASYNC_LOAD_FOLLOWERS;

						// The next page continues after the rows the backend has given
						long offset = followersLoaded;

						arrFollowersAsync = ProgramApi.getFollowersByProgram(activity, progId, offset, pageSize);

						Log.i(TAG, "Offset value: " + offset);
						if (arrFollowersAsync != null) {
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {
			try {
				if (aResult != null && aResult[0] != null) {
					if (aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						if (arrFollowersAsync != null && arrFollowersAsync.size() > 0) {
							// The offset counts the rows the backend sent, before the user's row
							// is removed below, so the next request continues from the server's
							// position. Example: two full pages give 60 even if one row was
							// dropped.
							followersLoaded += arrFollowersAsync.size();
							arrFollowers.addAll(arrFollowersAsync);
							// The user's own row stands once, at the top (checkForUserRow)
							String userToken = Util.getUserTokenNew(activity);
							// Runs from the end down to index 1, so the user row that
							// checkForUserRow placed at index 0 survives. Counting down keeps the
							// indices of the rows not yet checked valid after a removal.
							for (int i = arrFollowers.size() - 1; i > 0; i--) {
								if (userToken.equalsIgnoreCase(arrFollowers.get(i).getUserToken()))
									arrFollowers.remove(i);
							}
							adapterFollowers.notifyDataSetChanged();
							Log.e(TAG, "chat updated");

							if (arrFollowersAsync.size() < pageSize) {
								isLoadMore = false;
							} else {
								isLoadMore = true;
							}
						} else {
							isLoadMore = false;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loading = false;
				if (loaderMore != null) {
					loaderMore.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Reloads the first page and replaces the rows. An empty or failed reply leaves arrFollowers
	 * unchanged but hides the list and shows the no-data text.
	 */
	private class LoadRefreshAsync extends AsyncTask<String, Void, List<Follower>> {
		String[] aResult = new String[] { null, null };

		@Override
		protected void onPreExecute() {
			loading = true;
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		protected List<Follower> doInBackground(String... params) {
			List<Follower> arrFollowersAsync = null;
			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						aResult[0] = ASYNC_LOAD_FOLLOWERS;
						arrFollowersAsync = ProgramApi.getFollowersByProgram(activity, progId, 0L, pageSize);
						if (arrFollowersAsync != null) {
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {
			try {
				if (aResult != null && aResult[0] != null) {
					if (aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						if (arrFollowersAsync != null && arrFollowersAsync.size() > 0) {
							arrFollowers.clear();
							arrFollowers.addAll(arrFollowersAsync);
							// Resets the offset to the size of the first page, so later
							// LoadMoreAsync calls continue from it.
							followersLoaded = arrFollowersAsync.size();
							adapterFollowers.notifyDataSetChanged();
							// Runs after the notify so the user's row is moved to the top. It
							// notifies the adapter again itself.
							checkForUserRow();
							lvFollowers.setVisibility(View.VISIBLE);
							txtNoData.setVisibility(View.GONE);

							if (arrFollowersAsync.size() < pageSize) {
								isLoadMore = false;
							} else {
								isLoadMore = true;
							}
						} else {
							isLoadMore = false;
							lvFollowers.setVisibility(View.GONE);
							txtNoData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loading = false;
				swipeRefreshLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * First load, started once from setMenuVisibility. It appends rather than clears, since the
	 * isLoaded gate means the list is still empty. It never sets isLoadMore back to true, because
	 * that flag starts true.
	 */
	private class LoadAsync extends AsyncTask<String, Void, List<Follower>> {
		String[] aResult = new String[] { null, null };

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loader != null) {
				loader.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Follower> doInBackground(String... params) {
			List<Follower> arrFollowersAsync = null;
			if (params != null) {
				try {
					if (params[0] != null && params[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						aResult[0] = ASYNC_LOAD_FOLLOWERS;

						arrFollowersAsync = ProgramApi.getFollowersByProgram(activity, progId, 0L, pageSize);
						if (arrFollowersAsync != null) {
							Log.i(TAG, "List Size: " + arrFollowersAsync.size());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return arrFollowersAsync;
		}

		@Override
		protected void onPostExecute(List<Follower> arrFollowersAsync) {
			try {
				if (aResult != null && aResult[0] != null) {
					if (aResult[0].equalsIgnoreCase(ASYNC_LOAD_FOLLOWERS)) {
						if (arrFollowersAsync != null && arrFollowersAsync.size() > 0) {
							arrFollowers.addAll(arrFollowersAsync);
							followersLoaded = arrFollowersAsync.size();
							adapterFollowers.notifyDataSetChanged();
							checkForUserRow();
							lvFollowers.setVisibility(View.VISIBLE);
							txtNoData.setVisibility(View.GONE);

							if (arrFollowersAsync.size() < pageSize) {
								isLoadMore = false;
							}
						} else {
							isLoadMore = false;
							lvFollowers.setVisibility(View.GONE);
							txtNoData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				loading = false;
				if (loader != null) {
					loader.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Watches the edit box so that removing any part of text under an ImageSpan removes the whole
	 * spanned text. This makes an image emoji behave as a single character.
	 */
	private class EmoticonHandler implements TextWatcher {
	    private final EditText mEditor;
	    private final ArrayList<ImageSpan> mEmoticonsToRemove;
	 
	    public EmoticonHandler(EditText p_editor) {
	        super();
	        mEmoticonsToRemove = new ArrayList<ImageSpan>();
	        mEditor = p_editor;
	        mEditor.addTextChangedListener(this);
	    }
	 
	    /**
	     * Replaces the current selection with p_string and lays an ImageSpan of the drawable over
	     * exactly those characters.
	     */
	    public void insert(String p_string, int emoticonId) {
	        Drawable l_drawable = mEditor.getResources().getDrawable(emoticonId);
	        l_drawable.setBounds(0, 0, l_drawable.getIntrinsicWidth(), l_drawable.getIntrinsicHeight());
	        ImageSpan l_span = new ImageSpan(l_drawable, ImageSpan.ALIGN_BASELINE);
	        int l_cursorPos = mEditor.getSelectionStart();
	        int l_cursorEnd = mEditor.getSelectionEnd();
	        Editable l_message = mEditor.getEditableText();
	        l_message.replace(l_cursorPos, l_cursorEnd, p_string);
	        l_message.setSpan(l_span, l_cursorPos, l_cursorPos + p_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	 
	    @Override
	    public void beforeTextChanged(CharSequence p_text, int p_start, int p_count, int p_after) {
	        // getSpans can also return spans that only touch the removed range, so the overlap
	        // test excludes them. Example: removing [5,6) with a span at [3,5) gives spanEnd 5 > 5
	        // as false, so that span is kept.
	        if (p_count > 0) { // characters removed (or replaced)
	            int i_end = p_start + p_count;
	            Editable l_message = mEditor.getEditableText();
	 
	            ImageSpan[] l_spans = l_message.getSpans(p_start, i_end, ImageSpan.class);
	 
	            for (ImageSpan l_span : l_spans) {
	                int i_spanStart = l_message.getSpanStart(l_span);
	                int i_spanEnd = l_message.getSpanEnd(l_span);
	                if (i_spanStart < i_end && i_spanEnd > p_start) {
	                    mEmoticonsToRemove.add(l_span);
	                }
	            }
	        }
	    }
	 
	    @Override
	    public void afterTextChanged(Editable p_text) {
	        Editable l_message = mEditor.getEditableText();
	        // Each delete below runs this watcher again, so the spans leave the list before it
	        ArrayList<ImageSpan> l_spans = new ArrayList<ImageSpan>(mEmoticonsToRemove);
	        mEmoticonsToRemove.clear();
	 
	        for (ImageSpan l_span : l_spans) {
	            int i_start = l_message.getSpanStart(l_span);
	            int i_end = l_message.getSpanEnd(l_span);
	            l_message.removeSpan(l_span);
	 
	            // A span that has collapsed to zero length has no text left to delete, so only the
	            // span is removed.
	            if (i_start != i_end) {
	                l_message.delete(i_start, i_end);
	            }
	        }
	    }
	 
	    @Override
	    public void onTextChanged(CharSequence p_text, int p_start, int p_before, int p_count) {
	    }
	}

	/**
	 * Static entry point for mentioning a user from elsewhere. It does nothing without mention
	 * text or a live activity. On the UI thread it shows the send row, inserts the mention, or an
	 * empty string when the target is the signed-in user, and records the token either way.
	 */
	public static void mentionUser(final String strMention, final String otherUserToken) {
		try {
			if(!Util.isEmptyString(strMention)) {
				if(activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String userToken = Util.getUserTokenNew(activity);
								rlSendLayout.setVisibility(View.VISIBLE);
								if(userToken.equals(otherUserToken)) {
									Util.mentionOtherUser(activity, editMessage,"");
								} else {
									Util.mentionOtherUser(activity, editMessage,strMention);
								}
								mapMentionsTokens.put(otherUserToken,strMention);
							} catch(Exception e) {
								Log.e(TAG, e);
							}
						}
					});
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns true when the emoji panel is already hidden or was never bound. Otherwise it closes
	 * the panel, restores the smiley button and returns false, so that back press only closes the
	 * panel. Any exception also returns true.
	 */
	public boolean allowBackPressed() {
		boolean backPress = false;
		try {
			if(smileyLayout != null) {
				if(smileyLayout.getVisibility() == View.GONE){
					backPress = true;
				} else {
					smileyLayout.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					flKeyboard.setVisibility(View.GONE);
				}
			} else {
				backPress = true;
			}
		} catch(Exception e) {
			Log.e(TAG, e);
			backPress = true;
		}
		return backPress;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputMgr != null){
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		try {
			if(visible) {
				isFragVisible = true;
				rlParent.setPadding(0, actionBarHeight*2, 0, 0);
				Log.e(TAG, "setMenuVisibility: visible");
				FlurryAgent.logEvent("Tab ProgramFollowers");
				if (isLoaded) {
					checkForUserRow();
				} else {
					isLoaded = true;
					new LoadAsync().execute(new String[]{ASYNC_LOAD_FOLLOWERS});
				}
			} else {
				isFragVisible = false;
				Log.e(TAG, "setMenuVisibility: hidden");
				try {
					InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputMgr != null){
						inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
					}
				 } catch(Exception e) {
					Log.e(TAG, e);
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Only runs with a token and a non-empty list. It removes the first row matching the user's
	 * token, then puts a row built from shared preferences at index 0 if the local database says
	 * the program is followed. Example: a user row at index 12 moves to the top, or after an
	 * unfollow it is simply gone.
	 */
	private void checkForUserRow() {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(!Util.isEmptyString(userToken)) {
				if(arrFollowers != null && arrFollowers.size() > 0) {
					for (int i = 0; i < arrFollowers.size(); i++) {
						Follower follower = arrFollowers.get(i);
						if(userToken.equalsIgnoreCase(follower.getUserToken())) {
							arrFollowers.remove(i);
							break;
						}
					}

					if(isFollowProgram(progId)) {
						Follower follower = new Follower();
						follower.setUserName(sharedPref.getString("user_name", ""));
						follower.setImage(sharedPref.getString("user_image", ""));
						follower.setUserToken(userToken);
						arrFollowers.add(0,follower);
					}

					if(adapterFollowers != null) {
						adapterFollowers.notifyDataSetChanged();
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Opens the local program database for each check. Any exception or error gives false.
	 */
	private boolean isFollowProgram(String progId) {
		boolean isFollow = false;
		try {
			ProgDataSource progDataSource = new ProgDataSource(activity);
			progDataSource.open();
			isFollow = progDataSource.isFollowProg(progId);
			progDataSource.close();
		} catch(Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
		return isFollow;
	}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        final ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
        try {
            if (scrollState == ScrollState.UP) {
                if (ab.isShowing() && isActionBarHideEnabled()) {
                    rlParent.setPadding(0, 0, 0, 0);
                    ab.hide();
                    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!ab.isShowing()) {
                    rlParent.setPadding(0, actionBarHeight * 2, 0, 0);
                    ab.show();
                    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * True unless the last row is on screen and its bottom fits within the list height plus twice
     * actionBarHeight. Example: 10 rows, last visible 9, bottom 900, height 800, bar 56 gives 900
     * > 912 as false, so the bar stays. If the last visible row were 7, it would return true. An
     * exception gives false.
     */
    private boolean isActionBarHideEnabled() {
        boolean enableActionBarHide = false;
        try {
            if (lvFollowers != null) {
                int last = lvFollowers.getLastVisiblePosition();
                if(last != lvFollowers.getCount()-1
                        || lvFollowers.getChildAt(last).getBottom() > lvFollowers.getHeight() + actionBarHeight * 2) {
                    enableActionBarHide = true;
                } else {
                    enableActionBarHide = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return enableActionBarHide;
    }

}
